/*
 * Assembles CREATE TABLE text from a table name, an optional schema, column and constraint
 * objects, optional comments and trailing options. Callers configure it through the constructors,
 * addCol, addKey, addTableComment and setOther, then call toString. toString picks a
 * database-specific helper from typeEnum to format the names. For MySQL, column and table comments
 * go inline; for other types they become separate statements after the CREATE, table comment
 * first, each ending in a semicolon.
 */
package com.hh.frame.create_dbobj.table;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.create_dbobj.table.base.AbsComment;
import com.hh.frame.create_dbobj.table.base.AbsCreateKey;
import com.hh.frame.create_dbobj.table.base.AbsTableObjFun;
import com.hh.frame.create_dbobj.table.base.type.AbsCreateCol;
import com.hh.frame.create_dbobj.table.comm.CreateStrCommon;
import com.hh.frame.create_dbobj.table.comm.CreateTableUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能解释: 创建表
 */
public class CreateTableTool extends CreateStrCommon {
    /**
     * 表名
     */
    private String tableName;

    /**
     * 模式名
     */
    private String schemaName;

    /**
     * 表注释
     */
    private String tableComment;

    /**
     * 其他属性,拼接在建表语句之后
     */
    private String other;

    /**
     * 列定义
     */
    private List<AbsCreateCol> cols = new ArrayList<>();
    /**
     * 约束字段集合
     */
    private List<AbsCreateKey> keys = new ArrayList<>();
    /**
     * 数据库类型
     */
    private DBTypeEnum typeEnum;

    /**
     * Helper cached by getTableObjFun on its first call; toString ignores this cache and resolves
     * its own helper on every call.
     */
    private AbsTableObjFun tableObjFun;

    public CreateTableTool() {
    }

    public CreateTableTool(DBTypeEnum typeEnum) {
        this();
        this.typeEnum = typeEnum;
    }

    /**
     * 创建工具类
     *
     * @param typeEnum  数据库类型
     * @param tableName 表名
     */
    public CreateTableTool(DBTypeEnum typeEnum, String tableName) {
        this();
        this.typeEnum = typeEnum;
        this.tableName = tableName;
    }

    public CreateTableTool(DBTypeEnum typeEnum, String schemaName, String tableName) {
        this(typeEnum, tableName);
        this.schemaName = schemaName;
    }

    /**
     * 添加字段信息
     */
    public void addCol(AbsCreateCol... col) {
        // A null varargs array is ignored, but null elements inside a non-null array are still
        // added.
        if (col != null) {
            cols.addAll(Arrays.asList(col));
        }
    }

    /**
     * 添加约束字段
     */
    public void addKey(AbsCreateKey... key) {
        // keys is null only after setKeys(null); a fresh list is then created before adding.
        if (keys == null) {
            keys = new ArrayList<>();
        }
        keys.addAll(Arrays.asList(key));
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<AbsCreateCol> getCols() {
        return cols;
    }

    public void setCols(List<AbsCreateCol> cols) {
        this.cols = cols;
    }

    public List<AbsCreateKey> getKeys() {
        return keys;
    }

    public void setKeys(List<AbsCreateKey> keys) {
        this.keys = keys;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }


    /**
     * 添加其他属性
     */
    public void setOther(String other) {
        this.other = other;
    }

    public String getOther() {
        return other;
    }

    public void addTableComment(String tableComment) {
        this.tableComment = tableComment;
    }

    public DBTypeEnum getTypeEnum() {
        return typeEnum;
    }

    public void setTypeEnum(DBTypeEnum typeEnum) {
        this.typeEnum = typeEnum;
    }

    public AbsTableObjFun getTableObjFun() {
        // Resolved lazily from typeEnum, so changing typeEnum after the first call leaves the
        // cached helper unchanged.
        if (tableObjFun == null) {
            tableObjFun = CreateTableUtil.getDateType(typeEnum);
        }
        return tableObjFun;
    }

    /**
     * Builds the text in this order: header with optional schema, column lines, constraint lines,
     * closing parenthesis, MySQL table comment, other text, a single semicolon, then the non-MySQL
     * comment statements.
     */
    @Override
    public String toString() {
        AbsTableObjFun tableObjFun = CreateTableUtil.getDateType(typeEnum);
        boolean isMysql = CreateTableUtil.isMysql(getTypeEnum());
        List<AbsComment> colCommentList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE ").append("TABLE ");
        if (StringUtils.isNoneBlank(schemaName)) {
            sb.append(tableObjFun.formatSchemaName(schemaName)).append(".");
        }
        sb.append(tableObjFun.formatCreateTableName(tableName));
        sb.append("(").append("\n");
        //字段处理
        if (cols != null) {
            for (int i = 0; i < cols.size(); i++) {
                AbsCreateCol col = cols.get(i);
                StringBuilder cs = new StringBuilder(col.toString().trim());
                String colComment = col.getColComment();
                if (StringUtils.isNoneBlank(colComment)) {
                    if (isMysql) {//如果是mysql,注释写在create语句中
                        // Single quotes in the comment are doubled so it stays one SQL literal;
                        // it's becomes it''s.
                        cs.append(" COMMENT '").append(colComment.trim().replace("'", "''")).append("'");
                    } else {//其他类型的注释需单独处理
                        AbsComment comment = CreateTableUtil.getCreateComment(getTypeEnum(),
                                AbsComment.CommentType.COLUMN, schemaName, tableName, col.getName(), colComment.trim());
                        colCommentList.add(comment);
                    }
                }
                // Commas go only between columns, so the last column gets no comma here; each
                // constraint instead adds its own leading comma when columns exist.
                sb.append(cs).append(i < cols.size() - 1 ? ",\n" : "");
            }
            //添加约束
            for (AbsCreateKey key : keys) {
                // Example: columns a and b with key k give the lines "a,", "b," and "k" inside the
                // parentheses. With an empty column list, keys follow with no leading comma; if
                // cols is null, no constraints are written at all.
                sb.append(cols.size() > 0 ? "," : "").append("\n").append(key.toString().trim());
            }
        }
        sb.append("\n").append(")");
        if (isMysql && StringUtils.isNoneBlank(tableComment)) {//注释写在里面
            sb.append(" ").append("COMMENT ").append("=").append(" ").append("'").append(tableComment.trim().replace("'", "''")).append("'");
        }
        // other is appended right after the closing parenthesis or MySQL table comment with no
        // separating space, so it must carry its own leading space.
        if (StringUtils.isNoneBlank(other)) {//如果有拼接的，与 mysql 的表注释一起写
            sb.append(other);
        }
        // A semicolon is added unless the text already ends with one, which happens only when
        // other ends with a semicolon.
        sb.append(sb.length() > 0 && !sb.toString().endsWith(";") ? ";" : "");
        //添加注释
        if (!isMysql) {
            if (StringUtils.isNoneBlank(tableComment)) {
                //表注释
                AbsComment tabComment = CreateTableUtil.getCreateComment(getTypeEnum(),
                        AbsComment.CommentType.TABLE, schemaName, tableName, null, tableComment.trim());
                // Inserted at the head of the queue so the table comment comes before any column
                // comment.
                colCommentList.add(0, tabComment);
            }
            for (AbsComment colComment : colCommentList) {
                // Null comment objects are skipped.
                if (colComment != null) {
                    sb.append("\n").append(colComment.toString()).append(";");//字段注释
                }
            }
        }
        return sb.toString();
    }

}
