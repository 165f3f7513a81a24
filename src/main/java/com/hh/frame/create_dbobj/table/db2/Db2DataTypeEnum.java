package com.hh.frame.create_dbobj.table.db2;

/**
 * DB2 column types; underscores stand for the spaces in multi-word type names such as LONG VARCHAR.
 */
public enum Db2DataTypeEnum {
    /**
     * typeToEnum turns long varchar into LONG_VARCHAR by uppercasing and replacing spaces with
     * underscores.
     */
    BIGINT, BINARY, BLOB, BOOLEAN,

    CHAR, CHARACTER, CLOB,

    DATE, DBCLOB, DECFLOAT, DECIMAL, DOUBLE,

    FLOAT,

    GRAPHIC,

    INT, INTEGER,

    LONG_VARCHAR,

    NUMERIC,

    REAL,

    SMALLINT,

    TIME, TIMESTAMP,

    VARBINARY, VARCHAR, VARGRAPHIC,

    XML;
}
