/*
 * Holds two stateless helpers for the object search. The first maps a database type to the object
 * kinds that can be searched in it. The second builds a LIKE condition on a name column. Neither
 * keeps state, so they can be called in any order.
 */
package com.hh.frame.create_dbobj.obj_query;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

import java.util.Arrays;
import java.util.List;

/**
 * 对象查询工具类
 *
 */
public class ObjQueryUtil {

    /**
     * 获得类型集合
     * @param dbTypeEnum 数据库类型
     * @return 类型列表
     */
    public static List<TreeMrType> getFullTypeList(DBTypeEnum dbTypeEnum) {
        // Starts as an empty array, so a database type with no case below falls to default and
        // yields an empty list rather than null; a null dbTypeEnum throws NullPointerException at
        // the switch.
        TreeMrType[] treeMrTypes = new TreeMrType[0];
        switch (dbTypeEnum){
            case oracle:
                // The returned list keeps the array order, so this sequence is the order in which
                // the kinds reach the caller.
                treeMrTypes = new TreeMrType[]{
                        TreeMrType.TABLE, TreeMrType.VIEW, TreeMrType.M_VIEW, TreeMrType.M_VIEW_LOG,
                        TreeMrType.FUNCTION, TreeMrType.PROCEDURE, TreeMrType.SEQUENCE, TreeMrType.TYPE,
                        TreeMrType.PACKAGE, TreeMrType.PACKAGE_BODY, TreeMrType.JOB, TreeMrType.TYPE_BODY,
                        TreeMrType.DBLINK, TreeMrType.SYNONYM, TreeMrType.PRIMARY_KEY,
                        TreeMrType.CHECK_KEY, TreeMrType.UNIQUE_KEY, TreeMrType.FOREIGN_KEY,
                        TreeMrType.INDEX, TreeMrType.TRIGGER};
                break;
            case mysql:
                treeMrTypes = new TreeMrType[]{
                        TreeMrType.TABLE, TreeMrType.VIEW,
                        TreeMrType.FUNCTION, TreeMrType.PROCEDURE,
                        TreeMrType.PRIMARY_KEY, TreeMrType.CHECK_KEY, TreeMrType.UNIQUE_KEY,
                        TreeMrType.FOREIGN_KEY, TreeMrType.INDEX, TreeMrType.TRIGGER};
                break;
            case db2:
                treeMrTypes = new TreeMrType[]{
                        TreeMrType.TABLE, TreeMrType.VIEW,
                        TreeMrType.FUNCTION, TreeMrType.PROCEDURE,
                        TreeMrType.SEQUENCE, TreeMrType.PRIMARY_KEY,
                        TreeMrType.CHECK_KEY, TreeMrType.UNIQUE_KEY,
                        TreeMrType.FOREIGN_KEY, TreeMrType.INDEX,
                        TreeMrType.TRIGGER};
                break;
            case oscar:
                treeMrTypes = new TreeMrType[]{
                        TreeMrType.TABLE, TreeMrType.VIEW,
                        TreeMrType.FUNCTION, TreeMrType.PROCEDURE,
                        TreeMrType.SEQUENCE, TreeMrType.TRIGGER, TreeMrType.TYPE,
                        TreeMrType.TYPE_BODY, TreeMrType.PACKAGE, TreeMrType.PACKAGE_BODY,
                        TreeMrType.M_VIEW, TreeMrType.M_VIEW_LOG,
                        TreeMrType.SYNONYM, TreeMrType.DBLINK, TreeMrType.JOB};
                break;
            case pgsql:
                treeMrTypes = new TreeMrType[]{
                        TreeMrType.TABLE, TreeMrType.VIEW, TreeMrType.M_VIEW,
                        TreeMrType.FUNCTION, TreeMrType.SEQUENCE, TreeMrType.TYPE,
                        TreeMrType.PRIMARY_KEY, TreeMrType.CHECK_KEY, TreeMrType.UNIQUE_KEY,
                        TreeMrType.FOREIGN_KEY, TreeMrType.INDEX, TreeMrType.RULE, TreeMrType.TRIGGER};
                break;
            case kingbase:
                treeMrTypes = new TreeMrType[]{
                        TreeMrType.TABLE, TreeMrType.VIEW,
                        TreeMrType.FUNCTION, TreeMrType.PROCEDURE, TreeMrType.SEQUENCE, TreeMrType.TRIGGER,
                        TreeMrType.TYPE,
                        TreeMrType.PACKAGE, TreeMrType.PACKAGE_BODY,
                        TreeMrType.M_VIEW, TreeMrType.SYNONYM};
                break;
            case dm:
                treeMrTypes = new TreeMrType[]{
                        TreeMrType.TABLE, TreeMrType.VIEW, TreeMrType.M_VIEW,
                        TreeMrType.FUNCTION, TreeMrType.PROCEDURE,
                        TreeMrType.SEQUENCE, TreeMrType.TYPE,
                        TreeMrType.PACKAGE, TreeMrType.PRIMARY_KEY,
                        TreeMrType.CHECK_KEY, TreeMrType.UNIQUE_KEY,
                        TreeMrType.FOREIGN_KEY, TreeMrType.INDEX, TreeMrType.TRIGGER};
                break;
            case sqlserver:
                treeMrTypes = new TreeMrType[]{
                        TreeMrType.TABLE, TreeMrType.VIEW,
                        TreeMrType.FUNCTION, TreeMrType.PROCEDURE,
                        TreeMrType.SEQUENCE, TreeMrType.TYPE, TreeMrType.PRIMARY_KEY,
                        TreeMrType.CHECK_KEY, TreeMrType.UNIQUE_KEY, TreeMrType.FOREIGN_KEY,
                        TreeMrType.INDEX, TreeMrType.RULE, TreeMrType.TRIGGER};
                break;
            case informix:
                treeMrTypes = new TreeMrType[]{
                        TreeMrType.TABLE, TreeMrType.VIEW, TreeMrType.FUNCTION,
                        TreeMrType.PROCEDURE, TreeMrType.SEQUENCE, TreeMrType.TRIGGER, TreeMrType.TYPE,
                        TreeMrType.SYNONYM};
                break;
            case oceanbase:
                treeMrTypes = new TreeMrType[]{
                        TreeMrType.TABLE, TreeMrType.VIEW, TreeMrType.SEQUENCE,
                        TreeMrType.SYNONYM};
                break;
            // Same kinds in the same order as the pgsql case, which fits HhObjQuery reusing the
            // PostgreSQL query builder.
            case hhdb:
                treeMrTypes = new TreeMrType[]{
                        TreeMrType.TABLE, TreeMrType.VIEW, TreeMrType.M_VIEW,
                        TreeMrType.FUNCTION, TreeMrType.SEQUENCE, TreeMrType.TYPE,
                        TreeMrType.PRIMARY_KEY, TreeMrType.CHECK_KEY, TreeMrType.UNIQUE_KEY,
                        TreeMrType.FOREIGN_KEY, TreeMrType.INDEX, TreeMrType.RULE, TreeMrType.TRIGGER};
                break;
            default:
                break;
        }
        // Arrays.asList wraps the array in a fixed-size list, so add or remove on the result
        // throws UnsupportedOperationException; copy it first if it must grow.
        return Arrays.asList(treeMrTypes);
    }

    /**
     * 获得like sql
     * @param ignoreCase 是否忽略大小写
     * @param columnName 字段名
     * @param keyWord 关键字
     * @return like 条件语句
     */
    public static String getLikeSql(boolean ignoreCase, String columnName, String keyWord){
        // Doubles each single quote so the keyword stays inside its quoted literal, e.g. O'K
        // becomes O''K. Escaping happens before the case changes, so all three variants carry it.
        // A null keyWord throws NullPointerException here.
        keyWord = keyWord.replace("'", "''");
        if(ignoreCase){
            // Tries the keyword as given, lower-cased and upper-cased, so a name stored in one of
            // those three casings matches; other mixed casings do not. Example: column t.name and
            // keyword Ab% give AND (t.name LIKE 'Ab%' OR t.name LIKE 'ab%' OR t.name LIKE 'AB%').
            return String.format("AND (%s LIKE '%s' OR %s LIKE '%s' OR %s LIKE '%s')",
                    columnName, keyWord, columnName, keyWord.toLowerCase(), columnName, keyWord.toUpperCase());
        }
        else {
            // No wildcards are added, so the match is exact unless the caller puts % or _ in the
            // keyword. The leading AND means the result must follow an existing WHERE clause, and
            // columnName goes in unescaped.
            return String.format("AND %s LIKE '%s'", columnName, keyWord);
        }
    }
}
