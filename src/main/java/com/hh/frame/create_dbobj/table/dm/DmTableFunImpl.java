/*
 * Supplies the DM answers that the table-creation code asks AbsTableObjFun for: type names and
 * their length, precision and time zone groups, the default type and lengths, and foreign key
 * actions. It also gives the character and large text groups, and reads schema, table and column
 * names through DmUser, DmSchema and DmTable. typeToEnum maps user text back to DmDataTypeEnum.
 */
package com.hh.frame.create_dbobj.table.dm;

import com.hh.frame.create_dbobj.table.base.AbsTableObjFun;
import com.hh.frame.create_dbobj.table.comm.CreateTableUtil;
import com.hh.frame.dbobj2.dm.DmSchema;
import com.hh.frame.dbobj2.dm.DmSessionEnum;
import com.hh.frame.dbobj2.dm.DmUser;
import com.hh.frame.dbobj2.dm.tab.DmTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.EnumUtils;

public class DmTableFunImpl extends AbsTableObjFun {

    @Override
    public List<String> getAllTypeStr() {
        return Arrays.stream(DmDataTypeEnum.values())
                .map(CreateTableUtil::formatTypeName).map(String::toUpperCase).distinct().collect(Collectors.toList());
    }

    @Override
    public List<String> getNeedLengthType() {
        // Only VARCHAR and VARCHAR2 require a length, though both also appear in the one-length
        // list.
        return enumsToList(DmDataTypeEnum.VARCHAR, DmDataTypeEnum.VARCHAR2);
    }

    @Override
    public List<String> getOneLengthType() {
        // FLOAT is listed among the one-length types here, unlike in the DB2 list.
        return enumsToList(DmDataTypeEnum.BINARY, DmDataTypeEnum.CHAR, DmDataTypeEnum.CHARACTER, DmDataTypeEnum.FLOAT,
                DmDataTypeEnum.RAW, DmDataTypeEnum.VARBINARY, DmDataTypeEnum.VARCHAR, DmDataTypeEnum.VARCHAR2);
    }

    @Override
    public List<String> getTwoLengthType() {
        return enumsToList(DmDataTypeEnum.DECIMAL, DmDataTypeEnum.NUMBER, DmDataTypeEnum.NUMERIC);
    }

    @Override
    public List<String> getTimeZoneType() {
        // Plain TIMESTAMP counts as a time zone type, while TIME_WITH_TIME_ZONE is not in this
        // list.
        return enumsToList(DmDataTypeEnum.TIMESTAMP, DmDataTypeEnum.TIMESTAMP_WITH_TIME_ZONE, DmDataTypeEnum.TIMESTAMP_WITH_LOCAL_TIME_ZONE);
    }

    @Override
    public List<String> getDateTimeType() {
        // Empty because DM timestamps are handled as time zone types instead.
        return new ArrayList<>();
    }

    @Override
    public List<String> getBlobType() {
        return enumsToList(DmDataTypeEnum.BLOB, DmDataTypeEnum.IMAGE, DmDataTypeEnum.LONGVARBINARY);
    }

    @Override
    public List<String> getClobType() {
        return enumsToList(DmDataTypeEnum.CLOB, DmDataTypeEnum.TEXT, DmDataTypeEnum.LONGVARCHAR);
    }

    @Override
    public Enum<?> typeToEnum(String type) {
        // For example, timestamp with time zone becomes TIMESTAMP_WITH_TIME_ZONE; names not in the
        // enum give null.
        return EnumUtils.getEnum(DmDataTypeEnum.class, type.trim().replaceAll(" ", "_").toUpperCase());
    }

    @Override
    public String getDefaultType() {
        return DmDataTypeEnum.VARCHAR2.name();
    }

    @Override
    public String[] getOnUpdateArray() {
        // Update and delete offer the same choices.
        return new String[]{"", "CASCADE", "SET NULL", "SET DEFAULT"};
    }

    @Override
    public String[] getOnDelArray() {
        return new String[]{"", "CASCADE", "SET NULL", "SET DEFAULT"};
    }

    @Override
    public Integer getTypeDefaultLength(Enum<?> dmDataTypeEnum) {
        if (!(dmDataTypeEnum instanceof DmDataTypeEnum)) {
            return null;
        }
        // Only the character types get defaults. DECIMAL, NUMBER and NUMERIC fall to null, unlike
        // DB2, which gives its decimal types 10.
        switch ((DmDataTypeEnum) dmDataTypeEnum) {
            case CHAR:
            case CHARACTER:
                return 16;
            case VARCHAR:
            case VARCHAR2:
                return 255;
            default:
                return null;
        }
    }

    @Override
    public List<String> getAllSchemas(Connection conn) throws SQLException {
        // The key name must match the column in the schema rows DmUser returns.
        return genList("name", new DmUser(conn).getAllSchema());
    }

    @Override
    public List<String> getAllTables(Connection conn, String schema) throws SQLException {
        // table_name must likewise match the column in DmSchema's table rows.
        return genList("table_name", new DmSchema(conn, schema).getChildList(DmSessionEnum.table));
    }

    @Override
    public List<String> getAllColNames(Connection conn, String schema, String table) throws SQLException {
        // The names are copied into a new ArrayList, so the caller can change the list freely.
        return new ArrayList<>(new DmTable(conn, schema, table).getColumnNameList());
    }

    @Override
    public List<String> getCharacterStringType() {
        return enumsToList(DmDataTypeEnum.CHAR, DmDataTypeEnum.CHARACTER, DmDataTypeEnum.VARCHAR, DmDataTypeEnum.VARCHAR2);
    }

    @Override
    public List<String> getBigTextColType() {
        // VARCHAR and VARCHAR2 belong both here and to the character string group.
        return enumsToList(DmDataTypeEnum.TEXT, DmDataTypeEnum.LONGVARCHAR, DmDataTypeEnum.VARCHAR, DmDataTypeEnum.VARCHAR2);
    }
}
