/*
 * Maps tree node types to schema object kinds and holds, for each kind, the quoted sys.objects
 * type codes that queries paste into IN lists.
 */
package com.hh.frame.dbobj2.sqlserver;

import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

/**
 * 模式下的对象种类；objTypes 为 sys.objects.type 的取值，type 在 sys.types 中
 */
public enum SqlSessionEnum {
    table("'U'"), view("'V'"), function("'FN', 'IF', 'TF', 'FS', 'FT'"), procedure("'P', 'PC'"), sequence("'SO'"),
    synonym("'SN'"), rule("'R'"), trigger("'TR'"), type(null);

    public final String objTypes;

    SqlSessionEnum(String objTypes) {
        this.objTypes = objTypes;
    }

    /**
     * 树节点类型对应的种类，如 TABLE_GROUP、TABLE 都为 table
     */
    public static SqlSessionEnum of(TreeMrType type) {
        // For example, SEQUENCE_GROUP becomes "sequence"; a name with no matching constant makes
        // valueOf throw.
        return valueOf(type.name().replace("_GROUP", "").toLowerCase());
    }
}
