/*
 * Adds a precision beside the length and reports TWO_LEN, changing only how the parenthesised part
 * is written; the surrounding order comes from AbsOneLenCol.toString.
 */
package com.hh.frame.create_dbobj.table.base.type;

import com.hh.frame.create_dbobj.table.comm.CreateStrCommon;
import com.hh.frame.create_dbobj.table.comm.RawColType;

/**
 * 有两个长度信息列 example number(2) double(2,10)
 */
public abstract class AbsTwoLenCol extends AbsOneLenCol {
    /**
     * 精确度
     */
    protected Integer precision;

    public AbsTwoLenCol() {
    }

    public AbsTwoLenCol(String name, Integer length, Integer precision) {
        super(name, length);
        this.precision = precision;
    }

    @Override
    public RawColType getRawType() {
        return RawColType.TWO_LEN;
    }

    public Integer getPrecision() {
        return precision;
    }

    public void setPrecision(Integer precision) {
        this.precision = precision;
    }

    @Override
    protected void appendLen(StringBuilder sb) {
        // Without a length nothing is written, even if precision is set; length 10 with precision
        // 2 gives "(10,2)", and with no precision it gives "(10)".
        if (this.length == null) {
            return;
        }
        String ps = this.precision != null ? CreateStrCommon.COMMA + this.precision : CreateStrCommon.EMPTY;
        sb.append(CreateStrCommon.B_OPEN).append(this.length).append(ps).append(CreateStrCommon.B_CLOSE);
    }

}
