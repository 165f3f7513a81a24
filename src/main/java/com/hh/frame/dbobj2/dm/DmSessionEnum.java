/*
 * Lists DM schema object kinds, each convertible to the Oracle kind with the same constant name.
 */
package com.hh.frame.dbobj2.dm;

import com.hh.frame.dbobj2.ora.OraSessionEnum;

/**
 * 模式下的对象种类，达梦的数据字典与 Oracle 的同名视图一致，查询交给对应的 {@link OraSessionEnum}
 */
public enum DmSessionEnum {
    table, view, mview, function, procedure, sequence, type, trigger, pack;

    public OraSessionEnum toOra() {
        // valueOf throws if OraSessionEnum has no constant with exactly this name.
        return OraSessionEnum.valueOf(name());
    }
}
