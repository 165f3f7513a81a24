/*
 * Kinds of table sub-object, with a lookup of each constraint kind's type code in a given
 * database's catalog.
 */
package com.hh.frame.dbobj2;

import com.hh.frame.common.base.DBTypeEnum;

/**
 * 表的子对象：列、索引与各类约束
 */
public enum TabObjEnum {
    COLUMN, INDEX, PK, FK, UK, CK;

    /**
     * 约束在数据库系统表中的类型代码，如 sqlserver 的 sys.objects.type
     */
    public static String getDBTypeName(TabObjEnum obj, DBTypeEnum type) {
        // COLUMN and INDEX give null for every database. For example, FK on sqlserver gives F, CK
        // on db2 gives K, and any database not listed gets the lowercase letters.
        switch (type) {
            case sqlserver:
                return obj == PK ? "PK" : obj == FK ? "F" : obj == UK ? "UQ" : obj == CK ? "C" : null;
            case db2:
                return obj == PK ? "P" : obj == FK ? "F" : obj == UK ? "U" : obj == CK ? "K" : null;
            case mysql:
                return obj == PK ? "PRIMARY KEY" : obj == FK ? "FOREIGN KEY" : obj == UK ? "UNIQUE" : obj == CK ? "CHECK" : null;
            default:
                return obj == PK ? "p" : obj == FK ? "f" : obj == UK ? "u" : obj == CK ? "c" : null;
        }
    }
}
