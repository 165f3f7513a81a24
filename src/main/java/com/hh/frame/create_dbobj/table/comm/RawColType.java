/*
 * Raw column categories that decide how length information is attached to a column type.
 */
package com.hh.frame.create_dbobj.table.comm;

public enum RawColType {
    /**
     * 无长度
     */
    NO_LEN,
    /**
     * 一个长度
     */
    ONE_LEN,
    /**
     * 两个长度
     */
    TWO_LEN,
    /**
     * 时间类型
     */
    TIME_ZONE
}
