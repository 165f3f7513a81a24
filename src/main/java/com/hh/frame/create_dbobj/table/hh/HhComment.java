/*
 * Builds table and column comment statements for the H format. It reuses the default comment logic
 * and changes only how the schema name is written, quoting it by the pgsql double-quote rule.
 */
package com.hh.frame.create_dbobj.table.hh;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlStrUtil;
import com.hh.frame.create_dbobj.table.base.AbsComment;
import com.hh.frame.create_dbobj.table.base.impl.DefComment;

/**
 * pgsql注释语句创建工具
 */
public class HhComment extends DefComment {

    public HhComment(AbsComment.CommentType type, String schemaName, String tableName, String comment) {
        super(type, schemaName, tableName, comment);
    }

    public HhComment(AbsComment.CommentType type, String schemaName, String tableName, String colName, String comment) {
        super(type, schemaName, tableName, colName, comment);
    }

    @Override
    protected String formatSchemaName(String schemaName) {
        return SqlStrUtil.dealDoubleQuote(DBTypeEnum.pgsql, schemaName);
    }
}
