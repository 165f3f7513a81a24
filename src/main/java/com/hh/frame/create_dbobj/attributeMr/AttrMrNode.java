/*
 * A tree node that also records which database it belongs to. The database name is set once at
 * construction and used when showing an object's properties.
 */
package com.hh.frame.create_dbobj.attributeMr;

import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

/**
 * 查看属性的节点：树节点加上所在的数据库名
 */
public class AttrMrNode extends TreeMrNode {

    private String databaseName;

    public AttrMrNode(String name, String id, TreeMrType type, String icon, String databaseName) {
        super(name, id, type, icon);
        this.databaseName = databaseName;
    }

    public String getDatabaseName() {
        return databaseName;
    }
}
