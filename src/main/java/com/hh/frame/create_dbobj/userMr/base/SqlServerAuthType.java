/*
 * Two constants naming SQL Server authentication types: windows and sqlserver.
 */
package com.hh.frame.create_dbobj.userMr.base;

public enum SqlServerAuthType {
    windows, sqlserver
}
