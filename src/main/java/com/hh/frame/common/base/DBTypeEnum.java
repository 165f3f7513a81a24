/*
 * Lists the database kinds the program tells apart; DriverUtil maps JDBC URLs onto them.
 */
package com.hh.frame.common.base;

/**
 * 数据库类型
 */
public enum DBTypeEnum {
    oracle, mysql, sqlserver, hhdb, pgsql, db2, dm, oscar, kingbase, informix, oceanbase, maxcompute, mariadb, cirrodata
}
