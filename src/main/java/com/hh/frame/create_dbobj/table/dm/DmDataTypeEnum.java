package com.hh.frame.create_dbobj.table.dm;

/**
 * DM column types; underscores stand for the spaces in multi-word type names such as TIMESTAMP WITH TIME ZONE.
 */
public enum DmDataTypeEnum {
    /**
     * Underscored names such as TIME_WITH_TIME_ZONE match in typeToEnum after spaces become
     * underscores.
     */
    BIGINT, BINARY, BIT, BLOB, BYTE,

    CHAR, CHARACTER, CLOB,

    DATE, DATETIME, DECIMAL, DOUBLE, DOUBLE_PRECISION,

    FLOAT,

    IMAGE, INT, INTEGER,

    LONGVARBINARY, LONGVARCHAR,

    NUMBER, NUMERIC,

    RAW, REAL,

    SMALLINT,

    TEXT, TIME, TIME_WITH_TIME_ZONE, TIMESTAMP, TIMESTAMP_WITH_LOCAL_TIME_ZONE, TIMESTAMP_WITH_TIME_ZONE, TINYINT,

    VARBINARY, VARCHAR, VARCHAR2;
}
