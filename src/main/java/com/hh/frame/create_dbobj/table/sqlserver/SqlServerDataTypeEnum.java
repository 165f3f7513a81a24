/*
 * Lists the SQL Server column type names offered. `SqlServerTableFunImpl` lower-cases them for
 * display and upper-cases typed input to look them up.
 */
package com.hh.frame.create_dbobj.table.sqlserver;

public enum SqlServerDataTypeEnum {

    BIGINT, BINARY, BIT,

    CHAR, DATE, DATETIME, DATETIME2, DATETIMEOFFSET, DECIMAL,

    FLOAT, GEOMETRY, GEOGRAPHY,

    HIERARCHYID,

    IMAGE, INT,

    MONEY,

    NCHAR, NTEXT, NUMERIC, NVARCHAR,

    REAL,

    SMALLDATETIME, SMALLINT, SMALLMONEY, SQL_VARIANT, SYSNAME,

    TEXT, TIME, TIMESTAMP, TINYINT,

    UNIQUEIDENTIFIER,

    VARBINARY, VARCHAR,

    XML;

}
