/*
 * Concrete comment statement that keeps the default formatting: schema names go through
 * CreateTableUtil.formatMark, while table and column names are written unchanged.
 */
package com.hh.frame.create_dbobj.table.base.impl;

import com.hh.frame.create_dbobj.table.base.AbsComment;

public class DefComment extends AbsComment {

	public DefComment(CommentType type, String schemaName, String tableName, String comment) {
		super(type, schemaName, tableName, comment);
	}

	public DefComment(CommentType type, String schemaName, String tableName, String colName, String comment) {
		super(type, schemaName, tableName, colName, comment);
	}
}
