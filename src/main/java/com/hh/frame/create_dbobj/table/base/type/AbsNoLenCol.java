/*
 * Base for column types written without any length part, reporting the NO_LEN raw category.
 */
package com.hh.frame.create_dbobj.table.base.type;

import com.hh.frame.create_dbobj.table.comm.RawColType;

/**
 * 无长度信息  类型定义类
 * example datetime\date\clob\text
 */
public abstract class AbsNoLenCol extends AbsCreateCol {

    @Override
    public RawColType getRawType() {
        return RawColType.NO_LEN;
    }
}
