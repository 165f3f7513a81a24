/*
 * Time types with time zone information reuse the one-length rendering, so length 6 gives the type
 * name followed by "(6)", but they report the TIME_ZONE raw category.
 */
package com.hh.frame.create_dbobj.table.base.type;

import com.hh.frame.create_dbobj.table.comm.RawColType;

/**
 * 带有时区信息 时间类型
 */
public abstract class AbsTimeZoneCol extends AbsOneLenCol {

    public AbsTimeZoneCol() {
    }

    public AbsTimeZoneCol(Integer length) {
        super(length);
    }

    public AbsTimeZoneCol(String name, Integer length) {
        super(name,length);
    }

    @Override
    public abstract Enum<?> getType();

    @Override
    public RawColType getRawType() {
        return RawColType.TIME_ZONE;
    }
}
