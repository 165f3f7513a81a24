/*
 * Holds a MySQL column type with up to two length values, adding an auto-increment flag to the
 * name, length and precision kept by AbsTwoLenCol.
 */
package com.hh.frame.create_dbobj.table.mysql;

import com.hh.frame.create_dbobj.table.base.type.AbsTwoLenCol;

/**
 * mysql中的自增类型封装
 **/
public class MySqlAutoType extends AbsTwoLenCol {

    /**
     * 是否自增
     */
    protected boolean autoIncrement;

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public void setAutoIncrement(boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    public MySqlAutoType() {
        super();
    }

    public MySqlAutoType(String name, Integer length, Integer precision, boolean autoIncrement) {
        super(name, length, precision);
        this.autoIncrement = autoIncrement;
    }

    @Override
    public Enum<?> getType() {
        // No enum constant is tied to this type, so null is returned.
        return null;
    }
}
