/*
 * A DM VARCHAR2 column whose type is always VARCHAR2 and whose length falls back to 255 when out
 * of range.
 */
package com.hh.frame.create_dbobj.table.dm;

import com.hh.frame.create_dbobj.table.base.impl.DefOneLenCol;

/**
 * VARCHAR2 column whose length is held to 0..255, as for Oracle.
 */
public class DmVarchar2Type extends DefOneLenCol {

    int defLength = 255;
    @Override
    public void setLength(Integer length) {
        // Values are not clamped to the nearest bound: -1 and 300 both become 255.
        if (length == null || length < 0 || length > defLength) {
            length = defLength;
        }
        super.setLength(length);
    }

    @Override
    public DmDataTypeEnum getType() {
        return DmDataTypeEnum.VARCHAR2;
    }
}
