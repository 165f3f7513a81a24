/*
 * Holds the parts of one table constraint as plain strings, filled through setters and read by
 * Constraint.getSql to build one ALTER TABLE ... ADD statement per instance. getSql quotes only
 * the schema and table name itself. The type text, column list, referenced table and referenced
 * columns are appended verbatim with no separator added, so each must carry its own spacing,
 * parentheses and double-quote quoting, which becomes backticks for MySQL. The optional name and
 * the update and delete actions are written only when non-empty, and the line break follows each
 * statement's semicolon.
 */
package com.hh.frame.create_dbobj.constraint;

/**
 * @description: 约束模型
 */
public class ConstModel {

    /**
     * 模式
     */
    private String schema;

    /**
     * 表名
     */
    private String tableName;

    /**
     * 约束类型 TreeMrType
     */
    private String constType;

    /**
     * 约束名
     */
    private String constName;

    /**
     * 列信息
     */
    private String columns;

    /**
     * 所关联的表
     */
    private String foreTableName;

    /**
     * 所关联的表列信息
     */
    private String foreTableColumns;

    /**
     * 更新时操作
     */
    private String onUpdate;

    /**
     * 删除时操作
     */
    private String onDelete;

    /**
     * 换行符
     */
    private String linkBreak;

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * The returned text is put directly after ADD or after the constraint name with no space
     * added, so it must start with its own leading space.
     */
    public String getConstType() {
        return constType;
    }

    public void setConstType(String constType) {
        this.constType = constType;
    }

    public String getConstName() {
        return constName;
    }

    public void setConstName(String constName) {
        this.constName = constName;
    }

    /**
     * Expected with its own parentheses and double quotes, e.g. ("id","code"); for MySQL getSql
     * turns each double quote into a backtick.
     */
    public String getColumns() {
        return columns;
    }

    public void setColumns(String columns) {
        this.columns = columns;
    }

    public String getForeTableName() {
        return foreTableName;
    }

    public void setForeTableName(String foreTableName) {
        this.foreTableName = foreTableName;
    }

    /**
     * Read only when a referenced table name is set, and appended straight after that name.
     */
    public String getForeTableColumns() {
        return foreTableColumns;
    }

    public void setForeTableColumns(String foreTableColumns) {
        this.foreTableColumns = foreTableColumns;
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

    /**
     * Written after each statement's semicolon, so after saveConstraint splits on semicolons this
     * text begins the next piece.
     */
    public String getLinkBreak() {
        return linkBreak;
    }

    public void setLinkBreak(String linkBreak) {
        this.linkBreak = linkBreak;
    }

    /**
     * Prints every field, including ones never set.
     */
    @Override
    public String toString() {
        return "ConstModel{" +
                "schema='" + schema + '\'' +
                ", tableName='" + tableName + '\'' +
                ", constType='" + constType + '\'' +
                ", constName='" + constName + '\'' +
                ", columns='" + columns + '\'' +
                ", foreTableName='" + foreTableName + '\'' +
                ", foreTableColumns='" + foreTableColumns + '\'' +
                ", onUpdate='" + onUpdate + '\'' +
                ", onDelete='" + onDelete + '\'' +
                ", linkBreak='" + linkBreak + '\'' +
                '}';
    }
}
