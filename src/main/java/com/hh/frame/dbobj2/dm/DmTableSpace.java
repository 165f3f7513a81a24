/*
 * Reuses the Oracle tablespace queries unchanged on a DM connection.
 */
package com.hh.frame.dbobj2.dm;

import com.hh.frame.dbobj2.ora.OraTableSpace;

import java.sql.Connection;

/**
 * 表空间，取自与 Oracle 同名的 DBA_TABLESPACES、DBA_DATA_FILES
 */
public class DmTableSpace extends OraTableSpace {

    public DmTableSpace(Connection conn) {
        super(conn);
    }
}
