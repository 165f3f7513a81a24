/*
 * Answers attribute and DDL requests for nodes of a MySQL object tree. getAttribution reads the
 * node's type, schema, table and name and queries the live connection. Group nodes return one row
 * per child object, and those row keys match the columns that getTableHeader lists for that group.
 * Single objects return their property map, which AttrUtil.map2List turns into rows that fit the
 * default attribute/value header. getCreateSql returns DDL for a few object types, and the two
 * private helpers turn node types into the session kind and constraint-type text that the queries
 * need.
 */
package com.hh.frame.create_dbobj.attributeMr.mr;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.attributeMr.AttrMrNode;
import com.hh.frame.create_dbobj.attributeMr.AttrUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.create_dbobj.userMr.UsrMrUtil;
import com.hh.frame.dbobj2.mysql.MysqlDatabase;
import com.hh.frame.dbobj2.mysql.MysqlSchema;
import com.hh.frame.dbobj2.mysql.MysqlSessionEnum;
import com.hh.frame.dbobj2.mysql.MysqlSessionObj;
import com.hh.frame.dbobj2.mysql.MysqlUser;
import com.hh.frame.dbobj2.mysql.tab.MysqlColum;
import com.hh.frame.dbobj2.mysql.tab.MysqlFK;
import com.hh.frame.dbobj2.mysql.tab.MysqlIndex;
import com.hh.frame.dbobj2.mysql.tab.MysqlPk;
import com.hh.frame.dbobj2.mysql.tab.MysqlTable;
import com.hh.frame.dbobj2.mysql.tab.MysqlUK;
import com.hh.frame.dbobj2.version.VersionUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MysqlAttrMr extends AbsAttributeMr {
    public MysqlAttrMr(JdbcBean jdbcBeanPara) {
        super(jdbcBeanPara);
    }
    @Override
    public List<Map<String, String>> getAttribution(AttrMrNode attrMrNode, Connection conn) throws Exception {
        // The inherited versionBean field is read again from this connection on every call, before
        // the switch, because the ROOT cases pass it to AttrUtil.getRootInfo.
        versionBean = VersionUtil.getDbVersion(conn);
        TreeMrType type = attrMrNode.getType();
        String schemaName = attrMrNode.getSchemaName();
        String tableName = attrMrNode.getTableName();
        String name = attrMrNode.getName();

        // Node types with no case here, and cases that fall out of the switch, get the empty list
        // at the end, so callers always receive a list.
        switch (type){
            case ROOT:
            case ADMIN_ROOT:
                return AttrUtil.map2List(AttrUtil.getRootInfo(conn, jdbcBean, versionBean), this);
            case ROOT_DATABASE_GROUP:
                return new MysqlDatabase(conn).getAllSchema();
            case DATABASE:
                return AttrUtil.map2List(new MysqlDatabase(conn).getProp(name), this);
            case ROOT_TABLE_SPACE_GROUP:
                return new MysqlDatabase(conn).getAllTableSpace();
            case ROOT_USER_GROUP:
                return new MysqlUser(conn).getAllUser();
            case USER:
                // Only these six keys are kept from the user property map, and any other
                // properties are dropped before the map becomes rows. Collectors.toMap gives no
                // promise about key order, so the order of these attribute rows is not fixed.
                List<String> keyList = Arrays.asList("user_name", "password_expired", "password_last_changed",
                        "password_lifetime", "plugin", "account_locked");
                // null values are replaced with "" because Collectors.toMap rejects nulls
                return AttrUtil.map2List(
                        new MysqlUser(conn).getUserProp(name).entrySet().stream()
                        .filter(item->keyList.contains(item.getKey()))
                                .peek(item->item.setValue(item.getValue()==null?"":item.getValue()))
                                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)),
                        this);
            case TABLE_GROUP:
                // Each group case returns the query rows unchanged, so their keys must match the
                // ones that getTableHeader lists for the same group type.
                return new MysqlSchema(conn, schemaName).getAllTable();
            case VIEW_GROUP:
                return new MysqlSchema(conn, schemaName).getAllView();
            case FUNCTION_GROUP:
                return new MysqlSchema(conn, schemaName).getAllFunction();
            case PROCEDURE_GROUP:
                return new MysqlSchema(conn, schemaName).getAllProcedure();
            case TABLE:
            case VIEW:
            case FUNCTION:
            case PROCEDURE:
                // All four object types go through MysqlSessionObj, tables included.
                // getSessionType accepts exactly these four types, so its "Type error" branch
                // cannot be reached from here.
                return AttrUtil.map2List(new MysqlSessionObj(conn, schemaName, getSessionType(type), name).getProp(), this);
            case COLUMN_GROUP:
                return new MysqlTable(conn, schemaName, tableName).getAllColumn();
            case INDEX_GROUP:
                return new MysqlTable(conn, schemaName, tableName).getAllIndex();
            case TRIGGER_GROUP:
                return new MysqlTable(conn, schemaName, tableName).getAllTrigger();
            case INDEX:
                return AttrUtil.map2List(new MysqlIndex(conn, schemaName, tableName).getProp(name), this);
            case PRIMARY_KEY_GROUP:
            case UNIQUE_KEY_GROUP:
            case FOREIGN_KEY_GROUP:
                // The three constraint groups share one query for all of the table's constraints
                // and keep only the rows whose constraint_type equals the text for the group. For
                // example, UNIQUE_KEY_GROUP keeps the rows whose type is "UNIQUE" and drops those
                // with "PRIMARY KEY" or "FOREIGN KEY".
                return new MysqlTable(conn, schemaName, tableName).getAllConstraint().stream().
                        filter(item -> item.get("constraint_type").equals(getConstraintType(type))).
                        collect(Collectors.toList());
            case PRIMARY_KEY:
                return AttrUtil.map2List(new MysqlPk(conn, schemaName, tableName).getProp(name), this);
            case UNIQUE_KEY:
                return AttrUtil.map2List(new MysqlUK(conn, schemaName, tableName).getProp(name), this);
            case FOREIGN_KEY:
                return AttrUtil.map2List(new MysqlFK(conn, schemaName, tableName).getProp(name), this);
            case TABLE_SPACE:
                return AttrUtil.map2List(new MysqlDatabase(conn).getTableSpaceProp(name), this);
            case TRIGGER:
                return AttrUtil.map2List(new MysqlTable(conn, schemaName, tableName).getTriggerProp(name), this);
            case COLUMN:
                return AttrUtil.map2List(new MysqlColum(conn, schemaName, tableName).getProp(name), this);
        }
        return new ArrayList<>();
    }

    @Override
    public Map<String, String> getTableHeader(AttrMrNode attrMrNode) {
        // A LinkedHashMap keeps the keys in array order, so the header columns appear in the order
        // written below rather than in hash order.
        Map<String, String> resMap = new LinkedHashMap<>();
        String[] keyArr;
        switch (attrMrNode.getType()){
            case ROOT_DATABASE_GROUP:
                keyArr = new String[]{
                        "database_name", "default_character", "sort_type"
                };
                break;
            case ROOT_TABLE_SPACE_GROUP:
                keyArr = new String[]{
                        "tablespace_name", "page_size", "zip_page_size", "space_type", "file_size",
                        "allocated_size", "server_version", "state"
                };
                break;
            case ROOT_USER_GROUP:
                // User rows carry both host and user, because a MySQL account is identified by the
                // pair of the two.
                keyArr = new String[]{"host", "user", "user_name", "max_questions", "max_updates", "max_connections"};
                break;
            case TABLE_GROUP:
                keyArr = new String[]{"table_name", "table_schema", "table_type", "engine", "version",
                        "table_rows", "table_collation", "create_time"};
                break;
            case VIEW_GROUP:
                keyArr = new String[]{"table_name", "table_schema", "view_definition",
                        "character_set_client", "collation_connection", "is_updatable", "definer"
                };
                break;
            case FUNCTION_GROUP:
            case PROCEDURE_GROUP:
                keyArr = new String[]{"name", "db","definer", "created",
                        "character_set_client", "collation_connection"};
                break;
            case COLUMN_GROUP:
                keyArr = new String[]{
                        "column_name", "table_name", "column_default", "is_nullable", "data_type",
                        "character_maximum_length", "character_octet_length", "numeric_precision",
                        "numeric_scale", "column_type", "column_comment"
                };
                break;
            case INDEX_GROUP:
                keyArr = new String[]{"index_name", "index_schema", "column_name", "collation", "cardinality", "index_type"};
                break;
            case TRIGGER_GROUP:
                keyArr = new String[]{"trigger_name", "table_name", "definition"};
                break;
            case PRIMARY_KEY_GROUP:
            case UNIQUE_KEY_GROUP:
            case FOREIGN_KEY_GROUP:
                keyArr = new String[]{"constraint_name", "constraint_schema", "table_schema", "table_name"};
                break;
            // This case covers every single-object node and the root. Their rows come from
            // AttrUtil.map2List, so they are shown as two columns, attribute and value.
            default:
                keyArr = new String[]{"attribute", "value"};
                break;
        }
        // Each key is mapped to its display label through getLang. The key itself stays the map
        // key, so that it can be matched against the keys of the data rows.
        Arrays.asList(keyArr).forEach(k->resMap.put(k, getLang(k)));
        return resMap;
    }

    @Override
    public String getCreateSql(AttrMrNode attrMrNode, Connection conn) throws Exception {
        String schemaName = attrMrNode.getSchemaName();
        String tableName = attrMrNode.getTableName();
        String name = attrMrNode.getName();
        TreeMrType type = attrMrNode.getType();

        // Only the database, user, table, view, function, procedure and index nodes produce DDL,
        // and every other type returns an empty string.
        switch (type){
            case DATABASE:
                return new MysqlDatabase(conn).getCreateSql(name);
            case USER:
                // The node name is passed through UsrMrUtil.toMysqlUsrHost before the lookup, so
                // the user query does not receive the raw tree label.
                return new MysqlUser(conn).getUserCreateSql(UsrMrUtil.toMysqlUsrHost(name));
            case TABLE:
                // For a table node the table is the node itself, so its name is passed in the
                // table-name position and tableName is not used.
                return new MysqlTable(conn, schemaName, name).getCreateSql();
            case VIEW:
            case FUNCTION:
            case PROCEDURE:
                return new MysqlSessionObj(conn, schemaName, getSessionType(type), name).getCreateSql();
            case INDEX:
                // A one-element list asks MysqlIndex for this index alone, so element 0 of the
                // returned statements is its CREATE statement.
                return new MysqlIndex(conn, schemaName, tableName, Collections.singletonList(name)).getCreateSqls().get(0);
        }
        return "";
    }
    /**
     * Turns the four object node types into MysqlSessionEnum values for MysqlSessionObj, and any
     * other type throws. Both callers pass only types from this set.
     */
    private MysqlSessionEnum getSessionType(TreeMrType type) throws Exception {
        switch (type){
            case TABLE:
                return MysqlSessionEnum.table;
            case VIEW:
                return MysqlSessionEnum.view;
            case FUNCTION:
                return MysqlSessionEnum.function;
            case PROCEDURE:
                return MysqlSessionEnum.procedure;
            default:
                throw new Exception("Type error");
        }
    }
    /**
     * Gives the constraint_type text that the filter in getAttribution compares against. A group
     * and its single-key type map to the same text, and any other type yields "", which would keep
     * only rows with an empty constraint type.
     */
    private String getConstraintType(TreeMrType type){
        switch (type){
            case PRIMARY_KEY_GROUP:
            case PRIMARY_KEY:
                return "PRIMARY KEY";
            case UNIQUE_KEY_GROUP:
            case UNIQUE_KEY:
                return "UNIQUE";
            case FOREIGN_KEY_GROUP:
            case FOREIGN_KEY:
                return "FOREIGN KEY";
        }
        return "";
    }
}
