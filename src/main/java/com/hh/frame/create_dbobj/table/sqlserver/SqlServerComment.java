/*
 * Builds the SQL Server statement that stores a table or column description as the MS_Description
 * extended property. It passes the comment text, then SCHEMA, TABLE and COLUMN level name pairs,
 * each only when that name is present.
 */
package com.hh.frame.create_dbobj.table.sqlserver;

import com.hh.frame.create_dbobj.table.base.AbsComment;
import com.hh.frame.create_dbobj.table.base.impl.DefComment;

import org.apache.commons.lang3.StringUtils;

public class SqlServerComment extends DefComment {

    public SqlServerComment(AbsComment.CommentType type, String schemaName, String tableName, String comment) {
        super(type, schemaName, tableName, comment);
    }

    public SqlServerComment(AbsComment.CommentType type, String schemaName, String tableName, String colName, String comment) {
        super(type, schemaName, tableName, colName, comment);
    }

    @Override
    public String toString() {
        StringBuilder sql = new StringBuilder();
        sql.append("exec ").append("sp_addextendedproperty ").append("'MS_Description'");
        // With a blank comment, only the bare procedure call naming the property is returned, with
        // no value or target names.
        if (StringUtils.isNoneBlank(comment)) {
            // single quotes are doubled so the values stay inside the N'...' literals
            sql.append(", N'").append(comment.replace("'", "''")).append("'");
            if (StringUtils.isNoneBlank(schemaName)) {
                sql.append(", 'SCHEMA', ").append("N'").append(schemaName.replace("'", "''")).append("'");
            }
            if (StringUtils.isNoneBlank(tableName)) {
                sql.append(", 'TABLE', ").append("N'").append(tableName.replace("'", "''")).append("'");
            }
            // The COLUMN level is added only for column comments. A table comment that happens to
            // carry a column name still targets the table.
            if (this.getType() == AbsComment.CommentType.COLUMN && StringUtils.isNoneBlank(colName)) {
                sql.append(", 'COLUMN', ").append("N'").append(colName.replace("'", "''")).append("' ");
            }
        }
        return sql.toString();
    }

}
