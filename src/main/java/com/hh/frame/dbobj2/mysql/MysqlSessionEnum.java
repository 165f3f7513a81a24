/*
 * Maps each MySQL schema object kind to its information_schema type name and its SHOW CREATE
 * keyword. Only table differs between the two, with BASE TABLE against TABLE.
 */
package com.hh.frame.dbobj2.mysql;

/**
 * 库下的对象种类；dbType 为 information_schema 中的类型名，showName 为 SHOW CREATE 后的对象名
 */
public enum MysqlSessionEnum {
    table("BASE TABLE", "TABLE"), view("VIEW", "VIEW"), function("FUNCTION", "FUNCTION"), procedure("PROCEDURE", "PROCEDURE");

    private final String dbType;

    private final String showName;

    MysqlSessionEnum(String dbType, String showName) {
        this.dbType = dbType;
        this.showName = showName;
    }

    public String getDbType() {
        return dbType;
    }

    public String getShowName() {
        return showName;
    }
}
