/*
 * Lists the column types offered for H format tables; an underscore stands for a space, since
 * typeToEnum maps "bit varying" to BIT_VARYING.
 */
package com.hh.frame.create_dbobj.table.hh;

/**
 * 数据库类型枚举
 */
public enum HhDataTypeEnum {
    BIGINT, BIGSERIAL, BIT, BIT_VARYING, BOOLEAN, BOX, BYTEA, CHAR, CHARACTER_VARYING, CIDR, CIRCLE, DATE, DECIMAL,
    FLOAT4, FLOAT8, INET, INTEGER, INTERVAL, JSON, NUMERIC, MONEY, SMALLINT, SERIAL2, SERIAL4, TEXT, TIME,
    TIMESTAMP, TIMESTAMPTZ, TXID_SNAPSHOT, UUID, XML, VARCHAR
}
