/*
 * Holds the column list of a key constraint and writes the column names as a parenthesised list.
 * Subclasses add the keyword in front of it in toString.
 */
package com.hh.frame.create_dbobj.table.base;

import com.hh.frame.create_dbobj.table.base.type.AbsCreateCol;
import com.hh.frame.create_dbobj.table.comm.CreateTableUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public abstract class AbsCreateKey extends AbsCreateObj {
	public List<AbsCreateCol> cols;

	public AbsCreateKey() {}

	public AbsCreateKey(List<AbsCreateCol> cols) {
		this.cols = cols;
	}

	/**
	 * Creates the list on first use. A list that already exists, including one passed to the
	 * constructor, must accept additions.
	 */
	public void addCol(AbsCreateCol... col) {
		if (cols == null) {
			cols = new ArrayList<>();
		}
		cols.addAll(Arrays.asList(col));
	}

	@Override
	public abstract String toString();

	protected void appendKeys(StringBuilder sb) {
		if (cols == null || cols.size() == 0) {
			return;
		}
		// Only the column names are used, and they are joined with no mark.
		List<String> collect = cols.stream().map(AbsCreateCol::getName).collect(Collectors.toList());
		sb.append("(").append(CreateTableUtil.combinationNames(collect, null)).append(")");
	}

}
