/*
 * Renders one Oracle timestamp column definition as text: the trimmed column name, the keyword
 * TIMESTAMP, an optional precision in parentheses, then whatever remains of the chosen type's
 * formatted name, and finally the null clause written by the base class.
 */
package com.hh.frame.create_dbobj.table.ora;

import com.hh.frame.create_dbobj.table.base.type.AbsTimeZoneCol;
import com.hh.frame.create_dbobj.table.comm.CreateTableUtil;

import org.apache.commons.lang3.StringUtils;

public class OraDefTimeZoneType extends AbsTimeZoneCol {

    public Enum<?> type;

    public OraDefTimeZoneType() { }

    public OraDefTimeZoneType(Enum<?> type) {
        this.type = type;
    }

    @Override
    public Integer getLength() {
        return length;
    }

    @Override
    public void setLength(Integer length) {
        this.length = length;
    }

    @Override
    public Enum<?> getType() {
        return this.type;
    }

    public void setType(Enum<?> type) {
        this.type = type;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A column without a name renders as an empty string, so no partial definition is emitted.
        if (StringUtils.isBlank(name)) {
            return sb.toString();
        }
        appendBase(sb);
        super.appendNullDef(sb);
        return sb.toString();
    }

    @Override
    protected void appendBase(StringBuilder sb) {
        sb.append(name.trim()).append(" ");
        sb.append(OraDataTypeEnum.TIMESTAMP);
        if (getLength() != null) {
            sb.append("(").append(getLength()).append(")");
        }
        // The precision has to sit right after TIMESTAMP, so the type name is split. TIMESTAMP is
        // written first, and then every occurrence of TIMESTAMP is stripped from the formatted
        // name to get the suffix. For plain TIMESTAMP the suffix is empty, giving for example
        // "created TIMESTAMP(6)".
        String end = CreateTableUtil.formatTypeName(getType()).replaceAll(OraDataTypeEnum.TIMESTAMP.name(), "");
        sb.append(end);
    }

}
