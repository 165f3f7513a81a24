package com.hh.frame.create_dbobj.triggerMr.base;

/**
 * Scope the trigger is attached to.
 */
public enum TriggerType {
    //表触发器
    TABLE,
    //视图触发器
    VIEW,
    //模式触发器
    SCHEMA,
    //数据库触发器
    DATABASE
}
