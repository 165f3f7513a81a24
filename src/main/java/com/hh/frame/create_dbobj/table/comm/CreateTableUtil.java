/*
 * Factory and formatting helpers that turn a database dialect plus a type string into column,
 * primary key, foreign key and comment objects. getDateType picks the per-dialect AbsTableObjFun
 * that knows type names, raw categories, and required and default lengths. getCreateCol uses it to
 * validate the type, then builds either a dialect-specific column or a default one-length,
 * two-length or plain column, and fills in the length. The key and comment factories only switch
 * on the dialect, and the remaining helpers quote and join names for generated SQL.
 */
package com.hh.frame.create_dbobj.table.comm;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.create_dbobj.table.base.AbsComment;
import com.hh.frame.create_dbobj.table.base.AbsCreateFk;
import com.hh.frame.create_dbobj.table.base.AbsTableObjFun;
import com.hh.frame.create_dbobj.table.base.impl.CreateFk;
import com.hh.frame.create_dbobj.table.base.impl.CreatePk;
import com.hh.frame.create_dbobj.table.base.impl.DefComment;
import com.hh.frame.create_dbobj.table.base.impl.DefCreateCol;
import com.hh.frame.create_dbobj.table.base.impl.DefOneLenCol;
import com.hh.frame.create_dbobj.table.base.impl.DefTwoLenCol;
import com.hh.frame.create_dbobj.table.base.type.AbsCreateCol;
import com.hh.frame.create_dbobj.table.base.type.AbsOneLenCol;
import com.hh.frame.create_dbobj.table.db2.Db2CreatePk;
import com.hh.frame.create_dbobj.table.db2.Db2TableFunImpl;
import com.hh.frame.create_dbobj.table.dm.DmDataTypeEnum;
import com.hh.frame.create_dbobj.table.dm.DmDefTimeZoneType;
import com.hh.frame.create_dbobj.table.dm.DmTableFunImpl;
import com.hh.frame.create_dbobj.table.dm.DmVarchar2Type;
import com.hh.frame.create_dbobj.table.hh.HhComment;
import com.hh.frame.create_dbobj.table.hh.HhCreateFk;
import com.hh.frame.create_dbobj.table.hh.HhTableFunImpl;
import com.hh.frame.create_dbobj.table.mysql.MySqlCreateFk;
import com.hh.frame.create_dbobj.table.mysql.MySqlTableFunImpl;
import com.hh.frame.create_dbobj.table.ora.OraDataTypeEnum;
import com.hh.frame.create_dbobj.table.ora.OraDefTimeZoneType;
import com.hh.frame.create_dbobj.table.ora.OraTableFunImpl;
import com.hh.frame.create_dbobj.table.ora.OraVarchar2Type;
import com.hh.frame.create_dbobj.table.sqlserver.SqlServerComment;
import com.hh.frame.create_dbobj.table.sqlserver.SqlServerTableFunImpl;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class CreateTableUtil {

    /**
     * 获取支持的类型字典
     */
    public static List<String> getColTypes(DBTypeEnum dbType) {
        // Returns null when the dialect has no type table.
        AbsTableObjFun dateType = getDateType(dbType);
        if (dateType != null) {
            return dateType.getAllTypeStr();
        }
        return null;
    }

    public static RawColType getRawType(DBTypeEnum dbType, String type) {
        // Checked first because getDateType switches on the enum, and a switch on a null enum
        // throws NullPointerException.
        if (dbType == null || StringUtils.isBlank(type)) {
            return null;
        }
        AbsTableObjFun dateType = getDateType(dbType);
        if (dateType == null) {
            return null;
        }
        return dateType.getRawColType(type);
    }

    public static AbsCreateCol getCreateCol(DBTypeEnum dbType, String type, String colName) throws Exception {
        return getCreateCol(dbType, type, colName, null, null);
    }

    public static AbsCreateCol getCreateCol(DBTypeEnum dbType, String type, String colName, Integer length) throws Exception {
        return getCreateCol(dbType, type, colName, length, null);
    }

    public static AbsCreateCol getCreateCol(DBTypeEnum dbType, String type,
                                            String colName, Integer length, Integer ps) throws Exception {
        AbsCreateCol createCol = null;
        // Returns null rather than throwing for a null dialect, a dialect without a type table, or
        // a blank type.
        AbsTableObjFun dateType = dbType == null ? null : getDateType(dbType);
        if (dateType == null || StringUtils.isBlank(type)) {
            return createCol;
        }
        // Lookups use the upper-cased name, so "varchar2" and "VARCHAR2" resolve alike; the
        // upper-cased value is also what getSpecialCol receives.
        type = type.toUpperCase();
        Enum<?> typeEnum = dateType.typeToEnum(type);
        RawColType rawColType = dateType.getRawColType(type);
        if (typeEnum == null || rawColType == null) {
            throw new Exception("不支持该类型");
        }
        // This check runs before any default length is filled in, so a type listed as needing a
        // length fails here even if the dialect has a default for it.
        if (length == null && dateType.getNeedLengthType().contains(typeEnum.name())) {
            throw new Exception("该类型必须填写长度:" + typeEnum);
        }
        // Dialect-specific columns come back with their length already set and skip the generic
        // path below; the ps argument is not applied to them.
        createCol = getSpecialCol(dbType, dateType, type, length);
        if (createCol != null) {
            createCol.setName(colName);
            return createCol;
        }
        //实例化基础对象
        switch (rawColType) {
            case ONE_LEN:
            case TIME_ZONE:
                createCol = new DefOneLenCol(typeEnum);
                break;
            case TWO_LEN:
                createCol = new DefTwoLenCol(typeEnum);
                ((DefTwoLenCol) createCol).setPrecision(ps);
                break;
            default:
                createCol = new DefCreateCol(typeEnum, rawColType);
                break;
        }
        // For every category except NO_LEN, a missing length falls back to getTypeDefaultLength.
        // The length is stored only when the instance is an AbsOneLenCol.
        if (rawColType != RawColType.NO_LEN) {
            if (length == null) {
                length = dateType.getTypeDefaultLength(typeEnum);
            }
            if (createCol instanceof AbsOneLenCol) {
                ((AbsOneLenCol) createCol).setLength(length);
            }
        }
        createCol.setName(colName);
        return createCol;
    }

    public static AbsCreateFk getCreateFk(DBTypeEnum dbType,
                                          AbsCreateCol col, String foreignSchemaName,
                                          String foreignTableName, String foreignColName) {
        // Wraps the single column and the single foreign column name into one-element lists and
        // delegates.
        return getCreateFk(dbType, Collections.singletonList(col),
                foreignSchemaName, foreignTableName,
                Collections.singletonList(foreignColName));
    }

    public static AbsCreateFk getCreateFk(DBTypeEnum dbType, Collection<String> colNames,
                                          String foreignSchemaName,
                                          String foreignTableName, List<String> foreignColNames) {
        // Each name is turned into a DefCreateCol through its String constructor before
        // delegating.
        return getCreateFk(dbType, colNames.stream().map(DefCreateCol::new).collect(Collectors.toList()),
                foreignSchemaName, foreignTableName, foreignColNames);
    }

    public static AbsCreateFk getCreateFk(DBTypeEnum dbType, List<AbsCreateCol> cols,
                                          String foreignSchemaName,
                                          String foreignTableName,
                                          List<String> foreignColNames) {
        AbsCreateFk fk = null;
        // mysql and hhdb/pgsql get their own key builders, and every other dialect uses the
        // generic CreateFk; a null dialect throws NullPointerException at this switch.
        switch (dbType) {
            case mysql:
                fk = new MySqlCreateFk(cols, foreignSchemaName, foreignTableName, foreignColNames);
                break;
            case hhdb:
            case pgsql:
                fk = new HhCreateFk(cols, foreignSchemaName, foreignTableName, foreignColNames);
                break;
            default:
                fk = new CreateFk(cols, foreignSchemaName, foreignTableName, foreignColNames);
                break;
        }
        return fk;
    }

    public static CreatePk getCreatePk(DBTypeEnum dbType, AbsCreateCol... cols) {
        // Only db2 gets its own primary key class; the varargs columns are passed as a fixed-size
        // list view of the array.
        if (dbType == DBTypeEnum.db2) {
            return new Db2CreatePk(Arrays.asList(cols));
        }
        return new CreatePk(Arrays.asList(cols));
    }

    public static AbsComment getCreateComment(DBTypeEnum dbType, AbsComment.CommentType type,
                                              String schemaName, String tableName, String colName, String value) {
        AbsComment comment = null;
        // For mysql the result is null, so callers must not assume a comment object. sqlserver and
        // hhdb/pgsql have dedicated classes, and the rest use DefComment.
        switch (dbType) {
            case mysql:
                break;
            case hhdb:
            case pgsql:
                comment = new HhComment(type, schemaName, tableName, colName, value);
                break;
            case sqlserver:
                comment = new SqlServerComment(type, schemaName, tableName, colName, value);
                break;
            default:
                comment = new DefComment(type, schemaName, tableName, colName, value);
                break;
        }
        return comment;
    }

    /**
     * 获取目标数据库的特殊类型对象
     */
    private static AbsCreateCol getSpecialCol(DBTypeEnum dbType, AbsTableObjFun dateType, String type, Integer length) {
        AbsOneLenCol createCol = null;
        // The enum is cast to the Oracle or DM type enum only inside the matching dialect check.
        // Types not listed in these switches leave createCol null, so getCreateCol falls back to
        // the generic classes.
        Enum<?> typeEnum = dateType.typeToEnum(type);
        if (dbType == DBTypeEnum.oracle) {
            switch ((OraDataTypeEnum) typeEnum) {
                case VARCHAR2:
                    createCol = new OraVarchar2Type();
                    break;
                case TIMESTAMP:
                case TIMESTAMP_WITH_TIME_ZONE:
                case TIMESTAMP_WITH_LOCAL_TIME_ZONE:
                    createCol = new OraDefTimeZoneType(typeEnum);
                    break;
            }
        }
        if (dbType == DBTypeEnum.dm) {
            switch ((DmDataTypeEnum) typeEnum) {
                case VARCHAR2:
                    createCol = new DmVarchar2Type();
                    break;
                case TIMESTAMP:
                case TIMESTAMP_WITH_TIME_ZONE:
                case TIMESTAMP_WITH_LOCAL_TIME_ZONE:
                    createCol = new DmDefTimeZoneType(typeEnum);
                    break;
            }
        }
        if (createCol != null) {
            // Same default-length rule as getCreateCol: a null length takes the dialect default
            // for this type.
            if (length == null) {
                length = dateType.getTypeDefaultLength(typeEnum);
            }
            createCol.setLength(length);
        }
        return createCol;
    }

    /**
     * 获取类型对象
     */
    public static AbsTableObjFun getDateType(DBTypeEnum dbType) {
        // A new instance is made on every call; dialects without a case return null, and a null
        // dialect throws NullPointerException at the switch.
        AbsTableObjFun dateType = null;
        switch (dbType) {
            case mysql:
                dateType = new MySqlTableFunImpl();
                break;
            case hhdb:
            case pgsql:
                dateType = new HhTableFunImpl();
                break;
            case sqlserver:
                dateType = new SqlServerTableFunImpl();
                break;
            case oracle:
                dateType = new OraTableFunImpl();
                break;
            case db2:
                dateType = new Db2TableFunImpl();
                break;
            case dm:
                dateType = new DmTableFunImpl();
                break;
            default:
        }
        if (dateType != null) {
            // Tells the implementation which dialect it serves, since hhdb and pgsql share
            // HhTableFunImpl.
            dateType.setTypeEnum(dbType);
        }
        return dateType;
    }

    public static String formatMark(String name) {
        // Wraps the name in double quotes by default.
        return formatMark(name, CreateStrCommon.DOUBLE_QUOTES, CreateStrCommon.DOUBLE_QUOTES);
    }

    public static String formatMark(String name, String markStart, String markEnd) {
        // Null or blank names are returned untouched. Otherwise the trimmed name is wrapped unless
        // it both starts and ends with the marks. With marks "[" and "]", " t " becomes "[t]",
        // "[t]" stays, and "[t" becomes "[[t]" because only the start matched.
        if (StringUtils.isNoneBlank(name)) {
            name = name.trim();
            if (!name.startsWith(markStart) || !name.endsWith(markEnd)) {
                name = markStart + name + markEnd;
            }
        }
        return name;
    }

    public static String formatTypeName(Enum<?> type) {
        // replaceAll takes a regex, but an underscore has no special meaning there, so each one is
        // replaced literally: TIMESTAMP_WITH_TIME_ZONE becomes "TIMESTAMP WITH TIME ZONE".
        String name = type.name();
        String firstChar = "_";
        if (name.contains(firstChar)) {
            name = name.replaceAll(firstChar, CreateStrCommon.SPACE);
        }
        return name;
    }

    /**
     * 组合名称
     */
    public static String combinationNames(List<String> colNames, String mark) {
        StringBuilder sb = new StringBuilder();
        // A null mark means names are joined without wrapping.
        mark = mark == null ? CreateStrCommon.EMPTY : mark;
        for (int i = 0; i < colNames.size(); i++) {
            String colName = colNames.get(i);
            // Blank entries are skipped, and the comma is added only once something has been
            // written. So ["", " a ", "b"] with a backquote mark gives "`a`,`b`", with no leading
            // comma and no spaces.
            if (StringUtils.isNoneBlank(colName)) {
                sb.append(sb.length() > 0 ? CreateStrCommon.COMMA : CreateStrCommon.EMPTY)
                        .append(mark).append(colName.trim()).append(mark);
            }
        }
        return sb.toString();

    }

    public static boolean isMysql(DBTypeEnum dbTyp) {
        return dbTyp == DBTypeEnum.mysql;
    }
}
