/*
 * Names the kinds of node the database object tree can hold; tree classes switch on it to decide
 * which children to load when a node expands and which menu actions it offers. Many kinds come in
 * pairs of a group node and the object nodes listed beneath it, such as TABLE_GROUP and TABLE.
 */
package com.hh.frame.create_dbobj.treeMr.base;

/**
 * 树类型
 */
public enum TreeMrType {
    /**
     * AbsTreeMr.getRootNode makes a root of this kind for any view type other than DBA, and
     * ADMIN_ROOT for DBA.
     */
    ROOT,
    ADMIN_ROOT,
    ROOT_DATABASE_GROUP,
    DATABASE,

    /**
     * Db2TreeMr puts a node of this kind, named after the server, directly under ROOT.
     */
    ROOT_DATA_MODEL,
    DATA_MODEL_SCHEMA_GROUP,
    DATA_ALL_SCHEMA,
    SCHEMA,


    TABLE_GROUP,
    PARTITION_TABLE,
    PARTITION_TABLE_CHILD,
    TABLE,

    TRIGGER_GROUP,
    TRIGGER,

    COLUMN_GROUP,
    COLUMN,


    /**
     * In Db2TreeMr this node only holds the four key groups below and offers refresh alone.
     */
    CONSTRAINT_GROUP,
    FOREIGN_KEY_GROUP,
    UNIQUE_KEY_GROUP,
    CHECK_KEY_GROUP,
    PRIMARY_KEY_GROUP,

    FOREIGN_KEY,
    UNIQUE_KEY,
    CHECK_KEY,
    PRIMARY_KEY,

    RULE_GROUP,
    RULE,

    INDEX_GROUP,
    INDEX,


    SYNONYM_GROUP,
    SYNONYM,


    VIEW_GROUP,
    VIEW,

    M_VIEW_GROUP,
    M_VIEW,


    M_VIEW_LOG_GROUP,
    M_VIEW_LOG,

    FUNCTION_GROUP,
    FUNCTION,

    AGGREGATE_FUNCTION,

    PROCEDURE_GROUP,
    PROCEDURE,

    TRIGGER_FUNCTION,


    TYPE_GROUP,
    TYPE,

    TYPE_BODY_GROUP,
    TYPE_BODY,

    SEQUENCE_GROUP,
    SEQUENCE,

    PACKAGE_GROUP,
    PACKAGE,
    PACKAGE_HEAD,
    PACKAGE_BODY,
    PACKAGE_FUNCTION_GROUP,
    PACKAGE_PROCEDURE_GROUP,
    PACKAGE_TYPE_GROUP,
    PACKAGE_HEAD_REFERENCES_GROUP,
    PACKAGE_BODY_REFERENCES_GROUP,

    PACKAGE_FUNCTION,
    PACKAGE_PROCEDURE,
    PACKAGE_TYPE,
    PACKAGE_REFERENCES,

    DEF_GROUP,
    DEF,

    DBLINK_GROUP,
    DBLINK,

    JOB_GROUP,
    JOB,

    RECYCLE_BIN_GROUP,
    RECYCLE_BIN,
    RECYCLE_BIN_TABLE,
    RECYCLE_BIN_INDEX,


    DATA_MODEL_EXTENSION_GROUP,
    EXTENSION,

    ROOT_TABLE_SPACE_GROUP,
    TABLE_SPACE,

    ROOT_ROLE_GROUP,
    SUPER_ROLE_GROUP,
    SUPER_ROLE,
    DATABASE_ROLE_GROUP,
    DATABASE_ROLE,
    AUTHORIZER_ROLE_GROUP,
    AUTHORIZER_ROLE,
    DISABLE_ROLE_GROUP,
    DISABLE_ROLE,
    CUSTOM_ROLE_GROUP,
    CUSTOM_ROLE,
    ROLE,

    ROOT_USER_GROUP,
    USER,

    MORE,
    CLUSTER_GROUP,
    CLUSTER,


    WINDOW_GROUPS_GROUP,
    WINDOW_GROUPS,
    WINDOW_GROUP,
    WINDOW,

    SCHEDULE_GROUP,
    SCHEDULE,

    PROGRAM_GROUP,
    PROGRAM,

    CHAIN_GROUP,
    CHAIN,

    JOB_CLASS_GROUP,
    JOB_CLASS,

}
