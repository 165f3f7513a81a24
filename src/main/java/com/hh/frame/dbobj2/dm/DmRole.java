/*
 * Reuses the Oracle role queries unchanged on a DM connection.
 */
package com.hh.frame.dbobj2.dm;

import com.hh.frame.dbobj2.ora.OraRole;

import java.sql.Connection;

/**
 * 角色，取自与 Oracle 同名的 DBA_ROLES
 */
public class DmRole extends OraRole {

    public DmRole(Connection conn) {
        super(conn);
    }
}
