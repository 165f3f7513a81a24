/*
 * Describes a foreign key for H format table creation. It is built from one column or a list of
 * columns, plus the referenced schema, table and column names. Names are trimmed and quoted by the
 * pgsql double-quote rule, and formatColNames joins several referenced names into one
 * comma-separated list.
 */
package com.hh.frame.create_dbobj.table.hh;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlStrUtil;
import com.hh.frame.create_dbobj.table.base.AbsCreateFk;
import com.hh.frame.create_dbobj.table.base.type.AbsCreateCol;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * H格式创建表结构中的外键
 */
public class HhCreateFk extends AbsCreateFk {

    public HhCreateFk(List<AbsCreateCol> cols, String schemaName, String tableName, List<String> foreignColNames) {
        super(cols, schemaName, tableName, foreignColNames);
    }

    public HhCreateFk(AbsCreateCol col, String schemaName, String tableName, String foreignColName) {
        super(col, schemaName, tableName, foreignColName);
    }

    @Override
    public String formatName(String name) {
        // Trimming runs before quoting, so " id " and "id" produce the same quoted name; a null
        // name throws NullPointerException at trim.
        return SqlStrUtil.dealDoubleQuote(DBTypeEnum.pgsql, name.trim());
    }

    @Override
    public String getMark() {
        // The double quote is reported as the mark because formatName quotes with the pgsql rule.
        return "\"";
    }

    /**
     * Blank names are skipped, and a comma goes before each name after the first one written, e.g.
     * ["a","b",""] gives "\"a\",\"b\"".
     */
    @Override
    protected String formatColNames(List<String> colNames) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < colNames.size(); i++) {
            String colName = colNames.get(i);
            // With a single argument isNoneBlank is true only for a non-null name holding a
            // non-whitespace character, so null, empty and all-space entries are dropped.
            if (StringUtils.isNoneBlank(colName)) {
                sb.append(sb.length() > 0 ? "," : "").append(formatName(colName));
            }
        }
        return sb.toString();
    }
}
