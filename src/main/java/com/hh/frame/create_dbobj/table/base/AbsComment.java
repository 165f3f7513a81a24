/*
 * Builds a COMMENT ON TABLE or COMMENT ON COLUMN statement from a schema, table, optional column
 * and comment text, all put together in toString. Subclasses can override the three format hooks
 * to change how names are written; by default only the schema goes through
 * CreateTableUtil.formatMark.
 */
package com.hh.frame.create_dbobj.table.base;

import com.hh.frame.create_dbobj.table.comm.CreateTableUtil;

import org.apache.commons.lang3.StringUtils;

public abstract class AbsComment extends AbsCreateObj {
	protected String schemaName;
	protected String tableName;
	protected String colName;

	protected String comment;

	/**
	 * Set by the constructor; its enum constant name is printed right after COMMENT ON, so
	 * renaming a constant changes the generated SQL.
	 */
	protected CommentType type;

	public enum CommentType {
		COLUMN, TABLE
	}

	public AbsComment(CommentType type, String schemaName, String tableName, String comment) {
		super();
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.comment = comment;
		this.type = type;
	}

	public AbsComment(CommentType type, String schemaName, String tableName, String colName, String comment) {
		super();
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.colName = colName;
		this.comment = comment;
		this.type = type;
	}

	public String getColName() {
		return colName;
	}

	public void setColName(String colName) {
		this.colName = colName;
	}

	public CommentType getType() {
		return type;
	}

	public void setType(CommentType type) {
		this.type = type;
	}

	/**
	 * Example: type TABLE, schema s, table t and comment it's give COMMENT ON TABLE <formatted
	 * s>.t IS 'it''s'. A blank schema drops both the qualifier and its dot.
	 */
	public String toString() {
		StringBuilder sql = new StringBuilder();
		sql.append("COMMENT ").append("ON ").append(getType()).append(" ");

		if (StringUtils.isNoneBlank(schemaName)) {
			sql.append(formatSchemaName(schemaName)).append(".");
		}

		if (StringUtils.isNoneBlank(tableName)) {
			sql.append(formatTableName(tableName));
		}

		// Only COLUMN adds the column part, so the four-argument constructor, which sets no
		// column, suits TABLE comments.
		if (getType() == CommentType.COLUMN) {
			sql.append(".").append(formatColName(colName));
		}

		sql.append(" ").append("IS ").append("\'").append(escapeLiteral(comment)).append("\'");

		return sql.toString();
	}

	protected String formatSchemaName(String schemaName) {
		return CreateTableUtil.formatMark(schemaName);
	}

	/**
	 * Doubles each single quote so the whole text stays inside one SQL string literal.
	 */
	private static String escapeLiteral(String text) {
		return String.valueOf(text).replace("\'", "\'\'");
	}

	protected String formatTableName(String tableName) {
		return tableName;
	}

	protected String formatColName(String colName) {
		return colName;
	}

}
