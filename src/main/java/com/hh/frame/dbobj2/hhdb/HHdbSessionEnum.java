/*
 * Kinds of schema objects, each naming the result column that holds the object's name; function
 * and procedure share one column.
 */
package com.hh.frame.dbobj2.hhdb;

/**
 * 模式下的对象种类，nameKey 为列表中名称所在的列
 */
public enum HHdbSessionEnum {
    table("table_name"), view("view_name"), mview("mview_name"), function("function_name"), procedure("function_name"),
    sequence("sequence_name"), type("type_name"), trigger("trigger_name");

    public final String nameKey;

    HHdbSessionEnum(String nameKey) {
        this.nameKey = nameKey;
    }
}
