/*
 * Holds the name, nullability, default value and comment of one table column and renders its
 * definition through toString. toString writes the name and type name first, then the default and
 * NOT NULL parts. Subclasses reuse appendBase and appendNullDef to put length information between
 * those two parts, and each concrete subclass supplies the type enum and its raw category.
 */
package com.hh.frame.create_dbobj.table.base.type;

import com.hh.frame.create_dbobj.table.base.AbsCreateObj;
import com.hh.frame.create_dbobj.table.comm.CreateStrCommon;
import com.hh.frame.create_dbobj.table.comm.RawColType;

import org.apache.commons.lang3.StringUtils;

/**
 * 创建字段 基本类
 * CREATE TABLE table_name
 * (column_name column_type);
 * 示例：CPU_NO VARCHAR(10) NOT NULL
 */
public abstract class AbsCreateCol extends AbsCreateObj {
    /**
     * 字段名
     */
    public String name;
    /**
     * 是否非空
     */
    public Boolean isNoNull;
    /**
     * 默认值
     */
    public String defValue;

    public String colComment;

    public AbsCreateCol() {
    }

    public AbsCreateCol(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getIsNoNull() {
        return isNoNull;
    }

    public void setIsNoNull(Boolean isNoNull) {
        this.isNoNull = isNoNull;
    }

    public String getDefValue() {
        return defValue;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    public String getColComment() {
        return colComment;
    }

    public void setColComment(String colComment) {
        this.colComment = colComment;
    }

    public abstract Enum<?> getType();

    /**
     * 获取基础类型
     */
    public abstract RawColType getRawType();

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A blank name yields an empty string rather than a partial definition.
        if (StringUtils.isBlank(this.name)) {
            return sb.toString();
        }
        appendBase(sb);
        appendNullDef(sb);
        return sb.toString();
    }

    protected void appendBase(StringBuilder sb) {
        sb.append(this.name.trim()).append(CreateStrCommon.SPACE);
        // The enum constant name is written as is, so underscores stay; name " CPU_NO " with
        // VARCHAR gives "CPU_NO VARCHAR".
        sb.append(this.getType().name());
    }

    protected void appendNullDef(StringBuilder sb) {
        // DEFAULT already ends with a space, so the value follows directly, as in " DEFAULT 'a'".
        // A null isNoNull counts as nullable and adds nothing, while true appends " NOT NULL "
        // with its trailing space.
        if (StringUtils.isNoneBlank(this.defValue)) {
            sb.append(CreateStrCommon.SPACE).append(CreateStrCommon.DEFAULT).append(this.defValue);
        }
        if (this.isNoNull != null && this.isNoNull) {
            sb.append(CreateStrCommon.SPACE).append(CreateStrCommon.NOT_NULL);
        }
    }
}
