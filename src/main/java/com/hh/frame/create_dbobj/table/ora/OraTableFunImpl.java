/*
 * Supplies the Oracle dialect to the table builder. It groups `OraDataTypeEnum` constants into
 * lists by how a type is sized or stored, converts typed text back to a constant, and gives
 * default lengths and foreign key action choices. It also reads schema, table and column names
 * from a live connection. The list methods build new lists on each call; only the two name-lookup
 * methods write the shared `colName` field, each just before passing it to `genList`.
 */
package com.hh.frame.create_dbobj.table.ora;

import com.hh.frame.create_dbobj.table.base.AbsTableObjFun;
import com.hh.frame.create_dbobj.table.comm.CreateTableUtil;
import com.hh.frame.dbobj2.ora.OraSchema;
import com.hh.frame.dbobj2.ora.OraSessionEnum;
import com.hh.frame.dbobj2.ora.OraUser;
import com.hh.frame.dbobj2.ora.tab.OraTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.EnumUtils;

public class OraTableFunImpl extends AbsTableObjFun {

    /**
     * Holds the row key that `genList` reads names from. It is overwritten by `getAllSchemas` and
     * `getAllTables`, so each call sets it again before use.
     */
    private String colName;

    @Override
    public List<String> getAllTypeStr() {
        // Upper-casing before `distinct` merges any constants whose formatted names differ only in
        // case.
        return Arrays.stream(OraDataTypeEnum.values())
                .map(CreateTableUtil::formatTypeName).map(String::toUpperCase).distinct().collect(Collectors.toList());
    }

    @Override
    public List<String> getNeedLengthType() {
        // These are the types that must be given a length. Each of them is also in
        // `getOneLengthType`, which adds CHAR, NCHAR and FLOAT, whose length is optional.
        return enumsToList(OraDataTypeEnum.NVARCHAR2, OraDataTypeEnum.RAW, OraDataTypeEnum.VARCHAR, OraDataTypeEnum.VARCHAR2);
    }

    @Override
    public List<String> getOneLengthType() {
        return enumsToList(OraDataTypeEnum.CHAR, OraDataTypeEnum.FLOAT, OraDataTypeEnum.NCHAR, OraDataTypeEnum.NVARCHAR2, OraDataTypeEnum.RAW,
                OraDataTypeEnum.VARCHAR, OraDataTypeEnum.VARCHAR2);
    }

    @Override
    public List<String> getTwoLengthType() {
        return enumsToList(OraDataTypeEnum.DECIMAL, OraDataTypeEnum.NUMBER, OraDataTypeEnum.NUMERIC);
    }

    @Override
    public List<String> getTimeZoneType() {
        return enumsToList(OraDataTypeEnum.TIMESTAMP, OraDataTypeEnum.TIMESTAMP_WITH_TIME_ZONE, OraDataTypeEnum.TIMESTAMP_WITH_LOCAL_TIME_ZONE);
    }

    @Override
    public List<String> getDateTimeType() {
        // Oracle time types are reported through `getTimeZoneType`, so this category is left
        // empty.
        return new ArrayList<>();
    }

    @Override
    public List<String> getBlobType() {
        return enumsToList(OraDataTypeEnum.BLOB, OraDataTypeEnum.RAW, OraDataTypeEnum.LONG_RAW);
    }

    @Override
    public List<String> getClobType() {
        return enumsToList(OraDataTypeEnum.CLOB, OraDataTypeEnum.NCLOB);
    }

    @Override
    public Enum<?> typeToEnum(String type) {
        // Spaces become underscores and case is ignored, so " timestamp with time zone" resolves
        // to TIMESTAMP_WITH_TIME_ZONE. A name with no matching constant yields null.
        return EnumUtils.getEnum(OraDataTypeEnum.class, type.trim().replaceAll(" ", "_").toUpperCase());
    }

    @Override
    public String getDefaultType() {
        return OraDataTypeEnum.VARCHAR2.name();
    }

    @Override
    public String[] getOnUpdateArray() {
        // No ON UPDATE actions are offered for this dialect.
        return new String[0];
    }

    @Override
    public String[] getOnDelArray() {
        return new String[]{"", "CASCADE", "SET NULL"};
    }

    @Override
    public Integer getTypeDefaultLength(Enum<?> oraDataTypeEnum) {
        Integer length = null;
        // An enum from another dialect has no Oracle default, so it gets null rather than a cast
        // error.
        if (!(oraDataTypeEnum instanceof OraDataTypeEnum)) {
            return length;
        }
        // CHAR and NCHAR default to 16, and the variable-length character types default to 255.
        // Every other type falls through with null, meaning no default length.
        switch ((OraDataTypeEnum) oraDataTypeEnum) {
            case CHAR:
            case NCHAR:
                length = 16;break;
            case VARCHAR:
            case VARCHAR2:
            case NVARCHAR2:
                length = 255;break;
            default:break;
        }
        return length;
    }

    @Override
    public List<String> getAllSchemas(Connection conn) throws SQLException {
        // Each user row is read by its "user_name" key.
        this.colName = "user_name";
        OraUser oraUser = new OraUser(conn);
        List<Map<String, String>> allUser = oraUser.getAllUser();
        return genList(colName, allUser);
    }

    @Override
    public List<String> getAllTables(Connection conn, String schema) throws SQLException {
        this.colName = "table_name";
        OraSchema orSchema = new OraSchema(conn, schema);
        List<Map<String, String>> tableList = orSchema.getChildList(OraSessionEnum.table);
        return genList(colName, tableList);
    }

    @Override
    public List<String> getAllColNames(Connection conn, String schema, String table) throws SQLException {
        OraTable oraTable = new OraTable(conn, schema, table);
        // The column names are copied into a new `ArrayList`, so the caller gets a list of its
        // own.
        return new ArrayList<>(oraTable.getColumnNameList());
    }

    @Override
    public List<String> getCharacterStringType() {
        return enumsToList(OraDataTypeEnum.VARCHAR, OraDataTypeEnum.VARCHAR2, OraDataTypeEnum.NVARCHAR2, OraDataTypeEnum.CHAR, OraDataTypeEnum.NCHAR);
    }

    @Override
    public List<String> getBigTextColType() {
        return enumsToList(OraDataTypeEnum.LONG, OraDataTypeEnum.VARCHAR, OraDataTypeEnum.VARCHAR2, OraDataTypeEnum.NVARCHAR2);
    }
}
