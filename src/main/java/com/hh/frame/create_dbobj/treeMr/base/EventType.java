/*
 * Lists the actions a tree node's context menu can offer; tree classes such as Db2TreeMr pass
 * chosen constants in order to TreeMrUtil.createMenuList for each node kind and get back a map
 * from String to these values.
 */
package com.hh.frame.create_dbobj.treeMr.base;

/**
 * 树菜单类型
 */
public enum EventType {
    /**
     * Placed between groups of actions in the menu lists, and may appear more than once in one
     * list.
     */
    SEP,
    ADD,
    ADD_OBJ,
    ADD_COLLECT,
    ATTRIBUTE,
    FILTER,
    REFRESH,
    SCRIPT_MANA,
    RUN_SCRIPT,
    DELETE,
    REMOVE_PARTITION,
    BACKUP,
    RESTORE,
    COPY,
    PASTE,
    OPEN,
    DESIGN,
    ADD_TO_PARTITION,
    ADD_PARTITION,
    TRUNCATE,
    TRUNCATE_DB,
    CASCADE_TRUNCATE,
    CASCADE_DELETE,
    IMPORT_DATA,
    RENAME,
    AUTH,
    DEBUG,
    RUN,
    AUTHORIZE_MANAGEMENT,
    INSTALL,
    UNINSTALL,
    REFRESH_DATA,
    GEN_DATA,


    ///RECYCLE_BIN

    /**
     * 清空回收站
     */
    PURGE_RECYCLE_BIN,
    /**
     * 清空DBA回收站
     */
    PURGE_DBA_RECYCLE_BIN,
    /**
     * 闪回表
     */
    FLASHBACK_TABLE,
    /**
     * 闪回重命名
     */
    FLASHBACK_RENAME,
    /**
     * 清空对象
     */
    PURGE_OBJECT,

    /**
     * 添加支持调试信息
     */
    ADD_DEBUG_INFO,


    ///VIEW

    /**
     * VIEW
     */
    VIEW,

    ///COMPILE

    /**
     * COMPILE
     */
    COMPILE,

    ///CONNECT

    /**
     * CONNECT
     */
    CONNECT,
    /**
     * DISCONNECT
     */
    DISCONNECT

}
