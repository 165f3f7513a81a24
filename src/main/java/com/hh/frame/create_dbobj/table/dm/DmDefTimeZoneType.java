package com.hh.frame.create_dbobj.table.dm;

import com.hh.frame.create_dbobj.table.ora.OraDefTimeZoneType;

/**
 * DM timestamp column; like Oracle, its precision goes right after TIMESTAMP, before the time zone clause.
 */
public class DmDefTimeZoneType extends OraDefTimeZoneType {

    /**
     * Adds no behaviour; all formatting comes from OraDefTimeZoneType.
     */
    public DmDefTimeZoneType(Enum<?> type) {
        super(type);
    }
}
