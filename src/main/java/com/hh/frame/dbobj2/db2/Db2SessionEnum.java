/*
 * Lists the kinds of Db2 schema object that Db2SessionObj can produce creation SQL for.
 */
package com.hh.frame.dbobj2.db2;

/**
 * 模式下的对象种类
 */
public enum Db2SessionEnum {
    table, view, function, procedure, trigger, sequence
}
