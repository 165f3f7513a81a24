/*
 * Adds an optional length to a column and renders it in parentheses right after the type name;
 * AbsTwoLenCol overrides appendLen and keeps this same toString order.
 */
package com.hh.frame.create_dbobj.table.base.type;

import com.hh.frame.create_dbobj.table.comm.CreateStrCommon;
import com.hh.frame.create_dbobj.table.comm.RawColType;

import org.apache.commons.lang3.StringUtils;

/**
 * 有一个指定长度 类型定义基本类  example varchar()
 */
public abstract class AbsOneLenCol extends AbsCreateCol {
    /**
     * 长度信息
     */
    protected Integer length;

    public AbsOneLenCol() {
    }

    public AbsOneLenCol(String name, Integer length) {
        super(name);
        this.length = length;
    }

    public AbsOneLenCol(Integer length) {
        this.length = length;
    }

    @Override
    public RawColType getRawType() {
        return RawColType.ONE_LEN;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Same blank-name rule as the base class; the order base, length, then default and NOT
        // NULL yields "CODE VARCHAR(10) NOT NULL " for length 10.
        if (StringUtils.isBlank(this.name)) {
            return sb.toString();
        }
        super.appendBase(sb);
        appendLen(sb);
        super.appendNullDef(sb);
        return sb.toString();
    }

    protected void appendLen(StringBuilder sb) {
        // With no length the type is written bare, as in "CODE VARCHAR".
        if (this.length == null) {
            return;
        }
        sb.append(CreateStrCommon.B_OPEN).append(this.length).append(CreateStrCommon.B_CLOSE);
    }
}
