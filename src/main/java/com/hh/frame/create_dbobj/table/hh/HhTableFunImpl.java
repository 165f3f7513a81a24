/*
 * Supplies the H format type catalog and metadata lookups to the shared table-building base class.
 * The type-group methods pick HhDataTypeEnum constants and turn them into name lists with
 * enumsToList. getAllSchemas, getAllTables and getAllColNames open HHdb metadata objects on a live
 * connection and let genList pull one keyed value out of each returned row. The inherited typeEnum
 * chooses the naming prefix those objects use: hh for hhdb, pg for anything else.
 */
package com.hh.frame.create_dbobj.table.hh;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.util.db.SqlStrUtil;
import com.hh.frame.create_dbobj.table.base.AbsTableObjFun;
import com.hh.frame.create_dbobj.table.comm.CreateTableUtil;
import com.hh.frame.dbobj2.hhdb.HHdbDatabase;
import com.hh.frame.dbobj2.hhdb.HHdbSchema;
import com.hh.frame.dbobj2.hhdb.HHdbSessionEnum;
import com.hh.frame.dbobj2.hhdb.tab.HHdbTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.EnumUtils;

/**
 * H格式这里大部分和PSQL一样写
 */
public class HhTableFunImpl extends AbsTableObjFun {
    /**
     * Row key passed to genList. Each metadata lookup overwrites it just before its own call, so
     * it only holds the key of the latest lookup.
     */
    private String colName;

    @Override
    public List<String> getAllTypeStr() {
        // Every constant is formatted and lowercased, and repeats that result after formatting are
        // dropped, keeping enum order for first occurrences.
        return Stream.of(HhDataTypeEnum.values()).map(CreateTableUtil::formatTypeName)
                .map(String::toLowerCase).distinct().collect(Collectors.toList());
    }

    /**
     * 需要长度的类型
     * @return
     */
    @Override
    public List<String> getNeedLengthType() {
        // Empty: no H type is put in the group that requires a length.
        return new ArrayList<>();
    }

    /**
     * 长度类型只有一个值的
     * @return
     */
    @Override
    public List<String> getOneLengthType() {
        return enumsToList(HhDataTypeEnum.BIT, HhDataTypeEnum.BIT_VARYING, HhDataTypeEnum.CHAR,
                HhDataTypeEnum.INTERVAL, HhDataTypeEnum.VARCHAR);
    }

    /**
     * 长度类型有两个个值的
     * @return
     */
    @Override
    public List<String> getTwoLengthType() {
        return enumsToList(HhDataTypeEnum.DECIMAL, HhDataTypeEnum.NUMERIC);
    }

    /**
     * 带时区选项的类型
     * @return
     */
    @Override
    public List<String> getTimeZoneType() {
        return enumsToList(HhDataTypeEnum.TIME, HhDataTypeEnum.TIMESTAMP, HhDataTypeEnum.TIMESTAMPTZ);
    }

    @Override
    public List<String> getDateTimeType() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getBlobType() {
        // BYTEA is the only blob type and keeps its uppercase enum name, unlike the lowercase
        // names from getAllTypeStr.
        return Collections.singletonList(HhDataTypeEnum.BYTEA.name());
    }

    @Override
    public List<String> getClobType() {
        return new ArrayList<>();
    }

    @Override
    public Integer getTypeDefaultLength(Enum<?> e) {
        Integer length = null;
        // Only VARCHAR gets a default length, 255, and every other constant yields null. A
        // non-HhDataTypeEnum argument throws ClassCastException, and a null one throws
        // NullPointerException in the switch.
        switch ((HhDataTypeEnum) e) {
            case VARCHAR:
                length = 255;
                break;
            default:
                break;
        }
        return length;
    }

    /**
     * 获取连接下的所有模式名
     * @param conn
     * @return
     * @throws SQLException
     */
    @Override
    public List<String> getAllSchemas(Connection conn) throws SQLException {
        colName = "name";
        // The prefix is hh when typeEnum is hhdb and pg for any other type; genList then reads
        // each schema row's "name" entry.
        HHdbDatabase database = new HHdbDatabase(conn, "",
                typeEnum == DBTypeEnum.hhdb ? HHdbPgsqlPrefixEnum.hh : HHdbPgsqlPrefixEnum.pg);
        return genList(colName, database.getAllSchema());
    }

    @Override
    public List<String> getAllTables(Connection conn, String schema) throws SQLException {
        colName = "table_name";
        // The same hh or pg choice applies here, and the table children are read by their
        // "table_name" entry.
        HHdbSchema hhSchema = new HHdbSchema(conn, schema, typeEnum == DBTypeEnum.hhdb ?
                HHdbPgsqlPrefixEnum.hh : HHdbPgsqlPrefixEnum.pg);
        // 获取所有表
        return genList(colName, hhSchema.getChildList(HHdbSessionEnum.table));
    }

    @Override
    public List<String> getAllColNames(Connection conn, String schema, String table) throws SQLException {
        colName = "column_name";
        HHdbTable hhTable = new HHdbTable(conn, schema, table, typeEnum == DBTypeEnum.hhdb ?
                HHdbPgsqlPrefixEnum.hh : HHdbPgsqlPrefixEnum.pg);
        // Each column row is a map, and genList takes its "column_name" value.
        List<Map<String, String>> allColumn = hhTable.getAllColumn();
        return genList(colName, allColumn);
    }

    @Override
    public Enum<?> typeToEnum(String type) {
        // Input is normalized before lookup: " bit varying " trims to "bit varying", becomes
        // "bit_varying", then "BIT_VARYING". EnumUtils.getEnum returns null for an unknown name
        // instead of throwing, while a null type throws at trim.
        return EnumUtils.getEnum(HhDataTypeEnum.class, type.trim().replaceAll(" ", "_").toUpperCase());
    }

    /**
     * 默认字段类型
     */
    @Override
    public String getDefaultType() {
        // Yields "varchar", the lowercase enum name.
        return HhDataTypeEnum.VARCHAR.name().toLowerCase();
    }

    @Override
    public String[] getOnUpdateArray() {
        // Update and delete share the inherited onUpdateOrDelArray, and both getters return that
        // same array instance.
        return onUpdateOrDelArray;
    }

    @Override
    public String[] getOnDelArray() {
        return onUpdateOrDelArray;
    }

    /**
     * @return 获取所有字符文本格式 的类型名称
     */
    @Override
    public List<String> getCharacterStringType() {
        return enumsToList(HhDataTypeEnum.CHAR, HhDataTypeEnum.CHARACTER_VARYING, HhDataTypeEnum.TEXT,
                HhDataTypeEnum.VARCHAR);
    }

    @Override
    public List<String> getBigTextColType() {
        return enumsToList(HhDataTypeEnum.VARCHAR, HhDataTypeEnum.CHARACTER_VARYING, HhDataTypeEnum.TEXT,
                HhDataTypeEnum.XML);
    }

    @Override
    public String formatSchemaName(String schemaName) {
        // Quotes by the connection type from getTypeEnum, while HhComment and HhCreateFk always
        // quote by the pgsql rule.
        return SqlStrUtil.dealDoubleQuote(getTypeEnum(), schemaName);
    }
}
