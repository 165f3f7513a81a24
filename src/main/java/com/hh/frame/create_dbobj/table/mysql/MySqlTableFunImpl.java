/*
 * Supplies MySQL's type catalog and metadata lookups to the shared table-building base class. Type
 * groups are picked from MySqlDataTypeEnum and turned into name lists by enumsToList.
 * getAllSchemas, getAllTables and getAllColNames open MySQL metadata objects on a live connection
 * and read one key per row through genList, using the shared colName field. The class also
 * declares its own foreign-key action list and reports true from showAutoIncrement.
 */
package com.hh.frame.create_dbobj.table.mysql;

import com.hh.frame.create_dbobj.table.base.AbsTableObjFun;
import com.hh.frame.create_dbobj.table.comm.CreateTableUtil;
import com.hh.frame.dbobj2.mysql.MysqlDatabase;
import com.hh.frame.dbobj2.mysql.MysqlSchema;
import com.hh.frame.dbobj2.mysql.tab.MysqlTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.EnumUtils;

/**
 * MySql这里大部分和PSQL一样写
 */
public class MySqlTableFunImpl extends AbsTableObjFun {
    private String colName;
    /**
     * Choices for ON UPDATE and ON DELETE, led by an empty entry. The field hides the base class
     * field of the same name, so both getters below return this array.
     */
    protected String[] onUpdateOrDelArray = new String[] {"", "RESTRICT", "NO ACTION", "CASCADE", "SET NULL"};

    @Override
    public List<String> getAllTypeStr() {
        return Stream.of(MySqlDataTypeEnum.values()).map(CreateTableUtil::formatTypeName)
                .map(String::toLowerCase).distinct().collect(Collectors.toList());
    }

    /**
     * 需要长度的类型
     * @return
     */
    @Override
    public List<String> getNeedLengthType() {
        return new ArrayList<>();
    }

    /**
     * 长度类型只有一个值的
     * @return
     */
    @Override
    public List<String> getOneLengthType() {
        // Integer, binary, string and the DATETIME, TIME and TIMESTAMP types all take a single
        // length value here.
        return enumsToList(MySqlDataTypeEnum.BIGINT, MySqlDataTypeEnum.BINARY, MySqlDataTypeEnum.BIT,
                MySqlDataTypeEnum.CHAR, MySqlDataTypeEnum.DATETIME, MySqlDataTypeEnum.INT, MySqlDataTypeEnum.INTEGER,
                MySqlDataTypeEnum.SMALLINT, MySqlDataTypeEnum.MEDIUMINT, MySqlDataTypeEnum.TIME, MySqlDataTypeEnum.TIMESTAMP,
                MySqlDataTypeEnum.TINYINT, MySqlDataTypeEnum.VARBINARY, MySqlDataTypeEnum.VARCHAR);
    }

    @Override
    public List<String> getNumberTypeList() {
        // The LinkedHashSet merges the two-length types with the integer types, dropping repeats
        // while keeping insertion order, so DECIMAL, NUMERIC, DOUBLE and FLOAT come first.
        Set<String> all = new LinkedHashSet<>(getTwoLengthType());
        all.addAll(
                enumsToList(MySqlDataTypeEnum.BIGINT, MySqlDataTypeEnum.INT, MySqlDataTypeEnum.INTEGER,
                        MySqlDataTypeEnum.SMALLINT, MySqlDataTypeEnum.MEDIUMINT, MySqlDataTypeEnum.TINYINT));
        return new ArrayList<>(all);
    }

    /**
     * 长度类型有两个个值的
     * @return
     */
    @Override
    public List<String> getTwoLengthType() {
        // DOUBLE and FLOAT count as two-value types, which also puts them in getNumberTypeList.
        return enumsToList(MySqlDataTypeEnum.DECIMAL, MySqlDataTypeEnum.NUMERIC,
                MySqlDataTypeEnum.DOUBLE, MySqlDataTypeEnum.FLOAT);
    }

    /**
     * 带时区选项的类型
     * @return
     */
    @Override
    public List<String> getTimeZoneType() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getDateTimeType() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getBlobType() {
        // BINARY and VARBINARY appear here and also in the one-length group.
        return enumsToList(MySqlDataTypeEnum.TINYBLOB, MySqlDataTypeEnum.BLOB,
                MySqlDataTypeEnum.MEDIUMBLOB, MySqlDataTypeEnum.LONGBLOB,
                MySqlDataTypeEnum.BINARY, MySqlDataTypeEnum.VARBINARY);
    }

    @Override
    public List<String> getClobType() {
        return new ArrayList<>();
    }

    @Override
    public Integer getTypeDefaultLength(Enum<?> e) {
        Integer length = null;
        // Only VARCHAR gets a default length, 255. A non-MySqlDataTypeEnum argument throws
        // ClassCastException and a null one throws NullPointerException.
        switch ((MySqlDataTypeEnum) e) {
            case VARCHAR:
                length = 255;
                break;
            default:
                break;
        }
        return length;
    }

    /**
     * 获取连接下的所有数据库名
     * @param conn
     * @return
     * @throws SQLException
     */
    @Override
    public List<String> getAllSchemas(Connection conn) throws SQLException {
        // MySQL databases fill the schema role, and each row's "database_name" value is returned.
        colName = "database_name";
        MysqlDatabase database = new MysqlDatabase(conn);
        return genList(colName, database.getAllSchema());
    }

    @Override
    public List<String> getAllTables(Connection conn, String schema) throws SQLException {
        colName = "table_name";
        MysqlSchema mysqlSchema = new MysqlSchema(conn, schema);
        return genList(colName, mysqlSchema.getAllTable());
    }

    @Override
    public List<String> getAllColNames(Connection conn, String schema, String table) throws SQLException {
        colName = "column_name";
        MysqlTable mysqlTable = new MysqlTable(conn, schema, table);
        return genList(colName, mysqlTable.getAllColumn());
    }

    @Override
    public Enum<?> typeToEnum(String type) {
        // Uses the same normalization as the H helper, so " varchar " becomes "VARCHAR"; an
        // unknown name yields null.
        return EnumUtils.getEnum(MySqlDataTypeEnum.class, type.trim().replaceAll(" ", "_").toUpperCase());
    }

    @Override
    public String getDefaultType() {
        return MySqlDataTypeEnum.VARCHAR.name().toLowerCase();
    }

    @Override
    public String[] getOnUpdateArray() {
        return onUpdateOrDelArray;
    }

    @Override
    public String[] getOnDelArray() {
        return onUpdateOrDelArray;
    }

    @Override
    public String formatSchemaName(String schemaName) {
        // Schema names get backticks, matching the mark in MySqlCreateFk.
        return CreateTableUtil.formatMark(schemaName, "`", "`");
    }

    @Override
    public boolean showAutoIncrement() {
        return true;
    }

    /**
     * @return 获取所有字符文本格式 的类型名称
     */
    @Override
    public List<String> getCharacterStringType() {
        return enumsToList(MySqlDataTypeEnum.CHAR, MySqlDataTypeEnum.VARCHAR);
    }

    /**
     * @return 获取所有大文本格式 的类型名称
     */
    @Override
    public List<String> getBigTextColType() {
        // VARCHAR is listed here and also among the character-string types.
        return enumsToList(MySqlDataTypeEnum.VARCHAR, MySqlDataTypeEnum.TEXT, MySqlDataTypeEnum.LONGTEXT,
                MySqlDataTypeEnum.MEDIUMTEXT, MySqlDataTypeEnum.TINYTEXT);
    }

}
