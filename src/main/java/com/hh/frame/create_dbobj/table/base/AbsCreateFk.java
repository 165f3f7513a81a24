/*
 * Renders a FOREIGN KEY constraint clause. The local columns come from the AbsCreateKey list,
 * followed by REFERENCES with the target schema, table and column names, and then the optional ON
 * UPDATE and ON DELETE actions. Subclasses decide how names are written: formatName handles the
 * schema and table, and getMark is used for the referenced column list.
 */
package com.hh.frame.create_dbobj.table.base;

import com.hh.frame.create_dbobj.table.base.type.AbsCreateCol;
import com.hh.frame.create_dbobj.table.comm.CreateTableUtil;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class AbsCreateFk extends AbsCreateKey {
	protected String schemaName;
	protected String tableName;
	protected List<String> foreignColNames;

	/**
	 * Action text is appended exactly as given. Blank values, such as the empty first entry of
	 * AbsTableObjFun's action array, produce no clause.
	 */
	protected String onUpdate;
	protected String onDelete;

	public AbsCreateFk() {
	}

	public AbsCreateFk(List<AbsCreateCol> cols, String schemaName, String tableName, List<String> foreignColNames) {
		super(cols);
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.foreignColNames = foreignColNames;
	}

	public AbsCreateFk(AbsCreateCol col, String schemaName, String tableName, String foreignColName) {
		// Wraps both arguments in one-element lists from Collections.singletonList, which cannot
		// be added to later.
		this(Collections.singletonList(col), schemaName, tableName, Collections.singletonList(foreignColName));
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public List<String> getForeignColNames() {
		return foreignColNames;
	}

	public void setForeignColNames(List<String> foreignColNames) {
		this.foreignColNames = foreignColNames;
	}

	public String getOnUpdate() {
		return onUpdate;
	}

	public void setOnUpdate(String onUpdate) {
		this.onUpdate = onUpdate;
	}

	public String getOnDelete() {
		return onDelete;
	}

	public void setOnDelete(String onDelete) {
		this.onDelete = onDelete;
	}

	@Override
	public String toString() {
		StringBuilder sql = new StringBuilder();

		// With no local columns the whole clause is an empty string, even when a target table is
		// set.
		if (cols == null || cols.size() == 0) {
			return sql.toString();
		}

		sql.append("FOREIGN ").append("KEY ");
		// Local key columns are joined with a null mark, while referenced columns use getMark, so
		// only the referenced side gets the subclass mark.
		super.appendKeys(sql);

		sql.append(" ").append("REFERENCES ");

		// A null schema or table just leaves that part out; a blank but non-null value is still
		// passed to formatName.
		sql.append(schemaName != null ? formatName(schemaName) + "." : "");
		sql.append(tableName != null ? formatName(tableName) : "");

		if (foreignColNames != null && foreignColNames.size() > 0) {
			sql.append(" ").append("(").append(formatColNames(foreignColNames)).append(")");
		}

		if (StringUtils.isNoneBlank(onUpdate)) {
			sql.append(" ").append("ON ").append("UPDATE ").append(onUpdate);
		}

		if (StringUtils.isNoneBlank(onDelete)) {
			sql.append(" ").append("ON ").append("DELETE ").append(onDelete);
		}

		return sql.toString();
	}

	protected String formatColNames(List<String> foreignColNames) {
		return CreateTableUtil.combinationNames(foreignColNames, getMark());
	}

	public abstract String getMark();

	public abstract String formatName(String name);
}
