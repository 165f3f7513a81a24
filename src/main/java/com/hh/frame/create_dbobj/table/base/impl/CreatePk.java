/*
 * Renders a PRIMARY KEY clause followed by the parenthesised names of the key columns.
 */
package com.hh.frame.create_dbobj.table.base.impl;

import com.hh.frame.create_dbobj.table.base.AbsCreateKey;
import com.hh.frame.create_dbobj.table.base.type.AbsCreateCol;

import java.util.Collections;
import java.util.List;

public class CreatePk extends AbsCreateKey {

	public CreatePk(List<AbsCreateCol> cols) {
		super(cols);
	}

	public CreatePk(AbsCreateCol col) {
		this(Collections.singletonList(col));
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("PRIMARY ").append("KEY ");
		// Unlike AbsCreateFk, there is no empty check here: with no columns the result is only the
		// keyword text PRIMARY KEY.
		super.appendKeys(sb);

		return sb.toString();
	}
}
