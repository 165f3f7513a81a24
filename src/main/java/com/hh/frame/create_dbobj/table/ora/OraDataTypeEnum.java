/*
 * Lists the Oracle column type names offered for table definitions; multi-word types use
 * underscores, which `OraTableFunImpl.typeToEnum` maps spaces onto.
 */
package com.hh.frame.create_dbobj.table.ora;

public enum OraDataTypeEnum {
    BFILE, BINARY_DOUBLE, BINARY_FLOAT, BLOB,

    CHAR, CLOB,

    DATE, DECIMAL, DOUBLE_PRECISION,

    FLOAT,

    INT, INTEGER,

    LONG, LONG_RAW, LONG_VARCHAR,

    NCLOB, NCHAR, NUMBER, NUMERIC, NVARCHAR2,

    RAW, ROWID,

    SMALLINT,

    TIMESTAMP, TIMESTAMP_WITH_LOCAL_TIME_ZONE, TIMESTAMP_WITH_TIME_ZONE,

    VARCHAR, VARCHAR2;
}
