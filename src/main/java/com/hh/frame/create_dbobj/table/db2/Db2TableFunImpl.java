/*
 * Supplies the DB2 answers that the table-creation code asks AbsTableObjFun for: which type names
 * exist, how they group by length and precision, the default type and lengths, and the allowed
 * foreign key actions. It also reads schema, table and column names from the DB2 catalog. Type
 * names come from Db2DataTypeEnum, and typeToEnum turns user text back into those constants.
 */
package com.hh.frame.create_dbobj.table.db2;

import com.hh.frame.create_dbobj.table.base.AbsTableObjFun;
import com.hh.frame.create_dbobj.table.comm.CreateTableUtil;
import com.hh.frame.dbobj2.TabObjEnum;
import com.hh.frame.dbobj2.db2.Db2Database;
import com.hh.frame.dbobj2.db2.Db2Session;
import com.hh.frame.dbobj2.db2.Db2SessionEnum;
import com.hh.frame.dbobj2.db2.tab.Db2Table;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.EnumUtils;

public class Db2TableFunImpl extends AbsTableObjFun {

    @Override
    public List<String> getAllTypeStr() {
        // distinct drops names that become equal after formatting, keeping the position of the
        // first one.
        return Arrays.stream(Db2DataTypeEnum.values())
                .map(CreateTableUtil::formatTypeName).map(String::toUpperCase).distinct().collect(Collectors.toList());
    }

    @Override
    public List<String> getNeedLengthType() {
        // These three types also appear in getOneLengthType, so a type may sit in both lists.
        return enumsToList(Db2DataTypeEnum.VARBINARY, Db2DataTypeEnum.VARCHAR, Db2DataTypeEnum.VARGRAPHIC);
    }

    @Override
    public List<String> getOneLengthType() {
        return enumsToList(Db2DataTypeEnum.BINARY, Db2DataTypeEnum.BLOB, Db2DataTypeEnum.CHAR, Db2DataTypeEnum.CHARACTER,
                Db2DataTypeEnum.CLOB, Db2DataTypeEnum.DBCLOB, Db2DataTypeEnum.GRAPHIC, Db2DataTypeEnum.VARBINARY,
                Db2DataTypeEnum.VARCHAR, Db2DataTypeEnum.VARGRAPHIC);
    }

    @Override
    public List<String> getTwoLengthType() {
        return enumsToList(Db2DataTypeEnum.DECIMAL, Db2DataTypeEnum.NUMERIC);
    }

    @Override
    public List<String> getTimeZoneType() {
        return enumsToList(Db2DataTypeEnum.TIMESTAMP);
    }

    @Override
    public List<String> getDateTimeType() {
        return enumsToList(Db2DataTypeEnum.DATE, Db2DataTypeEnum.TIME);
    }

    @Override
    public List<String> getBlobType() {
        return enumsToList(Db2DataTypeEnum.BLOB);
    }

    @Override
    public List<String> getClobType() {
        return enumsToList(Db2DataTypeEnum.CLOB, Db2DataTypeEnum.DBCLOB);
    }

    @Override
    public Enum<?> typeToEnum(String type) {
        // Each space becomes one underscore: long varchar gives LONG_VARCHAR. Two spaces give a
        // double underscore, and that, like any unknown name, gives null.
        return EnumUtils.getEnum(Db2DataTypeEnum.class, type.trim().replaceAll(" ", "_").toUpperCase());
    }

    @Override
    public String getDefaultType() {
        return Db2DataTypeEnum.VARCHAR.name();
    }

    @Override
    public String[] getOnUpdateArray() {
        // Updates offer fewer actions than deletes: CASCADE and SET NULL appear only in
        // getOnDelArray.
        return new String[]{"", "NO ACTION", "RESTRICT"};
    }

    @Override
    public String[] getOnDelArray() {
        return new String[]{"", "NO ACTION", "RESTRICT", "CASCADE", "SET NULL"};
    }

    @Override
    public Integer getTypeDefaultLength(Enum<?> db2DataTypeEnum) {
        // An enum of another database, such as DmDataTypeEnum, gets no default.
        if (!(db2DataTypeEnum instanceof Db2DataTypeEnum)) {
            return null;
        }
        switch ((Db2DataTypeEnum) db2DataTypeEnum) {
            case CHAR:
            case CHARACTER:
            case GRAPHIC:
            case BINARY:
                return 16;
            case VARCHAR:
            case VARGRAPHIC:
            case VARBINARY:
                return 255;
            case DECIMAL:
            case NUMERIC:
                return 10;
            // BLOB, CLOB and the other types without a default length land here, even where they
            // accept a length.
            default:
                return null;
        }
    }

    @Override
    public List<String> getAllSchemas(Connection conn) throws SQLException {
        // The key schema_name matches the alias in Db2Database's query, whose keys are lowercased,
        // so renaming one requires renaming the other.
        return genList("schema_name", new Db2Database(conn).getAllSchema());
    }

    @Override
    public List<String> getAllTables(Connection conn, String schema) throws SQLException {
        // Names come back sorted by tabname.
        return new Db2Session(conn, schema).getSubObjNames(Db2SessionEnum.table);
    }

    @Override
    public List<String> getAllColNames(Connection conn, String schema, String table) throws SQLException {
        return new Db2Table(conn, schema, table).getSubObjNames(TabObjEnum.COLUMN);
    }
}
