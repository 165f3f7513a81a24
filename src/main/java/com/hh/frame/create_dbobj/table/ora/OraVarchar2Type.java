/*
 * A VARCHAR2 column whose length is clamped to 255. A null, negative or larger value is replaced
 * by 255, so 4000 or -1 both become 255, while 100 is kept.
 */
package com.hh.frame.create_dbobj.table.ora;

import com.hh.frame.create_dbobj.table.base.impl.DefOneLenCol;

public class OraVarchar2Type extends DefOneLenCol {

    int defLength = 255;
    @Override
    public void setLength(Integer length) {
        if (length == null) {
            length = defLength;
        }
        if (length < 0 || length > defLength) {
            length = defLength;
        }
        super.setLength(length);
    }

    @Override
    public OraDataTypeEnum getType() {
        return OraDataTypeEnum.VARCHAR2;
    }
}
