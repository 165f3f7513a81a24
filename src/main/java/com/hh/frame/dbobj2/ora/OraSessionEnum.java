/*
 * Lists the Oracle schema object kinds, each carrying three names that callers use for different
 * lookups. The seven scheduler kinds share metaType PROCOBJ, and recycle_bin reuses TABLE for both
 * objectType and metaType.
 */
package com.hh.frame.dbobj2.ora;

/**
 * 用户（模式）下的对象种类。dbType 为对应的树节点类型名（TreeMrType），objectType 为 ALL_OBJECTS、
 * ALL_DEPENDENCIES、ALL_ERRORS 中的对象类型，metaType 为 DBMS_METADATA.GET_DDL 的对象类型
 */
public enum OraSessionEnum {
    table("TABLE", "TABLE", "TABLE"),
    view("VIEW", "VIEW", "VIEW"),
    mview("M_VIEW", "MATERIALIZED VIEW", "MATERIALIZED_VIEW"),
    mviewlog("M_VIEW_LOG", "MATERIALIZED VIEW LOG", "MATERIALIZED_VIEW_LOG"),
    typebody("TYPE_BODY", "TYPE BODY", "TYPE_BODY"),
    dblink("DBLINK", "DATABASE LINK", "DB_LINK"),
    function("FUNCTION", "FUNCTION", "FUNCTION"),
    procedure("PROCEDURE", "PROCEDURE", "PROCEDURE"),
    sequence("SEQUENCE", "SEQUENCE", "SEQUENCE"),
    type("TYPE", "TYPE", "TYPE_SPEC"),
    trigger("TRIGGER", "TRIGGER", "TRIGGER"),
    pack("PACKAGE", "PACKAGE", "PACKAGE_SPEC"),
    packbody("PACKAGE_BODY", "PACKAGE BODY", "PACKAGE_BODY"),
    synonym("SYNONYM", "SYNONYM", "SYNONYM"),
    cluster("CLUSTER", "CLUSTER", "CLUSTER"),
    window_group("WINDOW_GROUPS", "WINDOW GROUP", "PROCOBJ"),
    window("WINDOW", "WINDOW", "PROCOBJ"),
    schedule("SCHEDULE", "SCHEDULE", "PROCOBJ"),
    program("PROGRAM", "PROGRAM", "PROCOBJ"),
    chain("CHAIN", "CHAIN", "PROCOBJ"),
    job("JOB", "JOB", "PROCOBJ"),
    job_class("JOB_CLASS", "JOB CLASS", "PROCOBJ"),
    /**
     * Shares table's objectType, which is why ofObjectType skips it.
     */
    recycle_bin("RECYCLE_BIN", "TABLE", "TABLE");

    private final String dbType;

    private final String objectType;

    private final String metaType;

    OraSessionEnum(String dbType, String objectType, String metaType) {
        this.dbType = dbType;
        this.objectType = objectType;
        this.metaType = metaType;
    }

    public String getDbType() {
        return dbType;
    }

    public String getObjectType() {
        return objectType;
    }

    public String getMetaType() {
        return metaType;
    }

    /**
     * ALL_OBJECTS 等视图中的对象类型对应的种类，没有时为 null
     */
    public static OraSessionEnum ofObjectType(String objectType) {
        // Returns the first match in declaration order, so TABLE maps to table. A null or unknown
        // argument matches nothing, because equals returns false for null.
        for (OraSessionEnum e : values()) {
            if (e.objectType.equals(objectType) && e != recycle_bin) {
                return e;
            }
        }
        return null;
    }
}
