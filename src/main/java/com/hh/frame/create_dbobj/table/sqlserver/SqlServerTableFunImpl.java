/*
 * Supplies the SQL Server dialect to the table builder. It sorts `SqlServerDataTypeEnum` constants
 * into sizing and storage categories and maps typed names back to constants. It also offers a
 * default type, default lengths, foreign key actions and bracket quoting for schema names, and
 * reads table and column names through the connection. Type names shown to the user are lower
 * case, while the category lists hold the upper-case constant names.
 */
package com.hh.frame.create_dbobj.table.sqlserver;

import com.hh.frame.create_dbobj.table.base.AbsTableObjFun;
import com.hh.frame.create_dbobj.table.comm.CreateTableUtil;
import com.hh.frame.dbobj2.sqlserver.SqlSession;
import com.hh.frame.dbobj2.sqlserver.SqlSessionEnum;
import com.hh.frame.dbobj2.sqlserver.tab.SqlTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.EnumUtils;

public class SqlServerTableFunImpl extends AbsTableObjFun {

    /**
     * The same array instance is returned for both ON UPDATE and ON DELETE, so a change made
     * through one getter shows in the other.
     */
    protected String[] onUpdateOrDelArray = new String[]{"", "NO ACTION", "CASCADE", "SET NULL", "SET DEFAULT"};

    @Override
    public List<String> getAllTypeStr() {
        // Display names are lower case, for example "nvarchar". `getDefaultType` follows the same
        // form.
        return Stream.of(SqlServerDataTypeEnum.values())
                .map(Enum::toString).map(String::toLowerCase).distinct().collect(Collectors.toList());
    }

    @Override
    public List<String> getNeedLengthType() {
        // Only CHAR is listed as needing a length. The other sized types in `getOneLengthType` may
        // omit it.
        return Collections.singletonList(SqlServerDataTypeEnum.CHAR.name());
    }

    @Override
    public List<String> getOneLengthType() {
        return enumsToList(
                SqlServerDataTypeEnum.BINARY, SqlServerDataTypeEnum.CHAR, SqlServerDataTypeEnum.DATETIME2,
                SqlServerDataTypeEnum.DATETIMEOFFSET, SqlServerDataTypeEnum.FLOAT, SqlServerDataTypeEnum.NCHAR,
                SqlServerDataTypeEnum.NVARCHAR, SqlServerDataTypeEnum.TIME, SqlServerDataTypeEnum.VARBINARY,
                SqlServerDataTypeEnum.VARCHAR);
    }

    @Override
    public List<String> getTwoLengthType() {
        return enumsToList(SqlServerDataTypeEnum.DECIMAL, SqlServerDataTypeEnum.NUMERIC);
    }

    @Override
    public List<String> getTimeZoneType() {
        // No type is treated as a time-zone type here; DATETIMEOFFSET is reported among the
        // date-time types instead.
        return new ArrayList<>();
    }

    @Override
    public List<String> getDateTimeType() {
        return enumsToList(
                SqlServerDataTypeEnum.DATE, SqlServerDataTypeEnum.DATETIME, SqlServerDataTypeEnum.DATETIME2,
                SqlServerDataTypeEnum.DATETIMEOFFSET, SqlServerDataTypeEnum.SMALLDATETIME, SqlServerDataTypeEnum.TIME,
                SqlServerDataTypeEnum.TIMESTAMP);
    }

    @Override
    public List<String> getBlobType() {
        return enumsToList(
                SqlServerDataTypeEnum.BINARY, SqlServerDataTypeEnum.IMAGE, SqlServerDataTypeEnum.VARBINARY,
                SqlServerDataTypeEnum.GEOMETRY, SqlServerDataTypeEnum.GEOGRAPHY);
    }

    @Override
    public List<String> getClobType() {
        return enumsToList(
                SqlServerDataTypeEnum.TEXT, SqlServerDataTypeEnum.NTEXT, SqlServerDataTypeEnum.XML);
    }

    @Override
    public Integer getTypeDefaultLength(Enum<?> sqlServerDataTypeEnum) {
        Integer length = null;
        // The argument must be a `SqlServerDataTypeEnum`. NVARCHAR and VARCHAR default to 255, and
        // every other type gets null.
        switch ((SqlServerDataTypeEnum) sqlServerDataTypeEnum) {
            case NVARCHAR: case VARCHAR:length = 255;break;
            default:;
        }
        return length;
    }

    @Override
    public List<String> getAllSchemas(Connection conn) throws SQLException {
        // Schema names are not read from the connection for this dialect, so the list is always
        // empty.
        return new ArrayList<>();
    }

    @Override
    public List<String> getAllTables(Connection conn, String schema) throws SQLException {
        SqlSession sqlSession = new SqlSession(conn, schema);
        return new ArrayList<>(sqlSession.getSubObjNames(SqlSessionEnum.table));
    }

    @Override
    public List<String> getAllColNames(Connection conn, String schema, String table) throws SQLException {
        SqlTable sqlTable = new SqlTable(conn, schema, table);
        return new ArrayList<>(sqlTable.getColumnNameList(schema));
    }

    @Override
    public Enum<?> typeToEnum(String type) {
        // Input is only upper-cased, not trimmed. "nvarchar" resolves to NVARCHAR, while "
        // nvarchar" or an unknown name yields null.
        return EnumUtils.getEnum(SqlServerDataTypeEnum.class, type.toUpperCase());
    }

    @Override
    public String getDefaultType() {
        // Lower case, so the default matches an entry of `getAllTypeStr`.
        return SqlServerDataTypeEnum.NVARCHAR.name().toLowerCase();
    }

    @Override
    public String[] getOnUpdateArray() {
        return this.onUpdateOrDelArray;
    }

    @Override
    public String[] getOnDelArray() {
        return this.onUpdateOrDelArray;
    }

    @Override
    public String formatSchemaName(String schemaName) {
        // Wraps the schema name in square brackets through `CreateTableUtil.formatMark`.
        return CreateTableUtil.formatMark(schemaName, "[", "]");
    }

    @Override
    public List<String> enumsToList(Enum<?>... ts) {
        // Keeps each constant's declared name in argument order and drops repeats, so the category
        // lists hold upper-case names such as "VARCHAR".
        return Stream.of(ts).map(Enum::toString).distinct().collect(Collectors.toList());
    }

    @Override
    public List<String> getCharacterStringType() {
        return enumsToList(SqlServerDataTypeEnum.CHAR, SqlServerDataTypeEnum.NCHAR, SqlServerDataTypeEnum.VARCHAR, SqlServerDataTypeEnum.NVARCHAR);
    }

    @Override
    public List<String> getBigTextColType() {
        // Only the variable-length character types count as big text columns.
        return enumsToList(SqlServerDataTypeEnum.VARCHAR, SqlServerDataTypeEnum.NVARCHAR);
    }
}
