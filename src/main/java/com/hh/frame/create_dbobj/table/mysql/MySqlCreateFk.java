/*
 * Describes a foreign key for MySQL table creation, built from one or several local columns and
 * the referenced schema, table and column names. Backticks are the identifier mark.
 */
package com.hh.frame.create_dbobj.table.mysql;

import com.hh.frame.create_dbobj.table.base.AbsCreateFk;
import com.hh.frame.create_dbobj.table.base.type.AbsCreateCol;
import com.hh.frame.create_dbobj.table.comm.CreateTableUtil;

import java.util.List;

/**
 * mysql格式创建表结构中的外键
 */
public class MySqlCreateFk extends AbsCreateFk {

    public MySqlCreateFk() {
        super();
    }

    public MySqlCreateFk(List<AbsCreateCol> cols, String schemaName, String tableName, List<String> foreignColNames) {
        super(cols, schemaName, tableName, foreignColNames);
    }

    public MySqlCreateFk(AbsCreateCol col, String schemaName, String tableName, String foreignColName) {
        super(col, schemaName, tableName, foreignColName);
    }

    @Override
    public String formatName(String name) {
        // Wraps the name in a backtick on each side through CreateTableUtil.formatMark, the same
        // mark getMark reports.
        return CreateTableUtil.formatMark(name, "`", "`");
    }

    @Override
    public String getMark() {
        return "`";
    }

}
