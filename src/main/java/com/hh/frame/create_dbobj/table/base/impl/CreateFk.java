/*
 * Concrete foreign-key builder. It formats the referenced schema and table names with
 * CreateTableUtil.formatMark and supplies a double quote as the mark for the referenced column
 * list.
 */
package com.hh.frame.create_dbobj.table.base.impl;

import com.hh.frame.create_dbobj.table.base.AbsCreateFk;
import com.hh.frame.create_dbobj.table.base.type.AbsCreateCol;
import com.hh.frame.create_dbobj.table.comm.CreateTableUtil;

import java.util.List;

public class CreateFk extends AbsCreateFk {

	public CreateFk() {
		super();
	}

	public CreateFk(List<AbsCreateCol> cols, String schemaName, String tableName, List<String> foreignColNames) {
		super(cols, schemaName, tableName, foreignColNames);
	}

	public CreateFk(AbsCreateCol col, String schemaName, String tableName, String foreignColName) {
		super(col, schemaName, tableName, foreignColName);
	}

	@Override
	public String formatName(String name) {
		return CreateTableUtil.formatMark(name);
	}
	
	@Override
	public String getMark() {
		// Passed to CreateTableUtil.combinationNames only for the referenced columns; the local
		// key columns get no mark.
		return "\"";
	}
}
