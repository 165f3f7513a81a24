/*
 * One node of the database object tree. Name, type and id are set at construction. The icon, child
 * count and owning schema, table and package are changed later through setters.
 */
package com.hh.frame.create_dbobj.treeMr.base;

/**
 * 对象树的节点
 */
public class TreeMrNode {

    private String name;

    private TreeMrType type;

    /**
     * 图标文件名
     */
    private String icon;

    /**
     * 对象在数据库中的标识，如 oid
     */
    private String id;

    /**
     * 已加载的子节点数，分页时用作偏移
     */
    private int childSize;

    /**
     * The schema, table and package names locate the node's object; each stays null until set.
     */
    private String schemaName;

    private String tableName;

    private String packageName;

    /**
     * Leaves id null; use the four-argument form when the object has a database id.
     */
    public TreeMrNode(String name, TreeMrType type, String icon) {
        this.name = name;
        this.type = type;
        this.icon = icon;
    }

    public TreeMrNode(String name, String id, TreeMrType type, String icon) {
        this(name, type, icon);
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public TreeMrType getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public int getChildSize() {
        return childSize;
    }

    /**
     * Per the field's role as an offset, this holds the count already loaded; for example, after
     * 40 children are loaded, 40 is where the next load starts.
     */
    public void setChildSize(int childSize) {
        this.childSize = childSize;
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

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
