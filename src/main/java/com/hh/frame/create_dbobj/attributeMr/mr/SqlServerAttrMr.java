/*
 * Reads attributes, object lists and DDL for a SQL Server connection, choosing the work by the
 * node's type. getAttribution sends each type to a SqlServer* helper built on the given
 * connection. Group types return that helper's rows as they are, and single objects return one
 * property map, which AttrUtil.map2List turns into a list. getTableHeader gives the header keys
 * and getLang labels to show with those rows. getCreateSql covers only the types that have DDL.
 * getAttribution refreshes the inherited versionBean from the connection on every call, before
 * anything else runs.
 */
package com.hh.frame.create_dbobj.attributeMr.mr;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.attributeMr.AttrMrNode;
import com.hh.frame.create_dbobj.attributeMr.AttrUtil;
import com.hh.frame.dbobj2.sqlserver.SqlServerDatabase;
import com.hh.frame.dbobj2.sqlserver.SqlServerRole;
import com.hh.frame.dbobj2.sqlserver.SqlServerSchema;
import com.hh.frame.dbobj2.sqlserver.SqlServerTable;
import com.hh.frame.dbobj2.sqlserver.SqlServerUser;
import com.hh.frame.dbobj2.sqlserver.tab.SqlTable;
import com.hh.frame.dbobj2.version.VersionUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SqlServerAttrMr
 * @description 数据库对像属性获取
 **/
public class SqlServerAttrMr extends AbsAttributeMr{

    /**
     * jdbcBean is kept by the superclass, and the ROOT cases later pass it to
     * AttrUtil.getRootInfo.
     */
    public SqlServerAttrMr(JdbcBean jdbcBean) {
        super(jdbcBean);
    }

    @Override
    public List<Map<String, String>> getAttribution(AttrMrNode attrMrNode, Connection conn) throws Exception {
        // The version is read before the switch so that root info uses the version of this
        // connection rather than one left over from an earlier call.
        versionBean = VersionUtil.getDbVersion(conn);
        String schemaName = attrMrNode.getSchemaName();
        String tableName = attrMrNode.getTableName();
        String name = attrMrNode.getName();
        switch (attrMrNode.getType()) {
            case ROOT:
            case ADMIN_ROOT:
                // ROOT and ADMIN_ROOT give the same root info.
                return AttrUtil.map2List(AttrUtil.getRootInfo(conn, jdbcBean, versionBean), this);
            case ROOT_DATABASE_GROUP:
                return new SqlServerDatabase(conn).getAllDatabase();
            case DATABASE:
                return AttrUtil.map2List(new SqlServerDatabase(conn, name).getProp(), this);
            case ROOT_USER_GROUP:
                return new SqlServerUser(conn).getAllUser();
            case USER:
                return AttrUtil.map2List(new SqlServerUser(conn).getProp(name), this);
            case ROLE:
                return AttrUtil.map2List(new SqlServerRole(conn).getProp(name), this);
            case ROOT_ROLE_GROUP:
                return new SqlServerRole(conn).getAllRole();
            case DATA_MODEL_SCHEMA_GROUP:
                return new SqlServerDatabase(conn).getAllSchema();
            case TABLE_GROUP:
            case VIEW_GROUP:
            case FUNCTION_GROUP:
            case PROCEDURE_GROUP:
            case SEQUENCE_GROUP:
            case SYNONYM_GROUP:
            case RULE_GROUP:
            case TRIGGER_GROUP:
                // These group types share one call, and the node type passed in tells the schema
                // helper which kind of child to list.
                return new SqlServerSchema(conn, schemaName).getAllChild(attrMrNode.getType());
            case TYPE_GROUP:
                // Types are listed by their own method, not through getAllChild.
                return new SqlServerSchema(conn, schemaName).getAllType();
            case SCHEMA:
                // Schema properties come from the database helper, with the node's name used as
                // the schema name.
                return AttrUtil.map2List(new SqlServerDatabase(conn).getSchemaProp(name), this);
            case TABLE:
            case VIEW:
            case FUNCTION:
            case PROCEDURE:
            case SEQUENCE:
            case SYNONYM:
            case TRIGGER:
            case RULE:
                // The node type again picks the object kind, and name picks the object within
                // schemaName.
                return AttrUtil.map2List(new SqlServerSchema(conn, schemaName).getChildProp(attrMrNode.getType(), name), this);
            case TYPE:
                return AttrUtil.map2List(new SqlServerSchema(conn, schemaName).getTypeProp(name), this);
            case COLUMN_GROUP:
                // Column, index and constraint nodes need both schemaName and tableName from the
                // node, and name selects the member in the single-item cases.
                return new SqlServerTable(conn, schemaName, tableName).getAllColumn();
            case INDEX_GROUP:
                return new SqlServerTable(conn, schemaName, tableName).getAllIndex();
            case COLUMN:
                return AttrUtil.map2List(new SqlServerTable(conn, schemaName, tableName).getColumnProp(name), this);
            case INDEX:
                return AttrUtil.map2List(new SqlServerTable(conn, schemaName, tableName).getIndexProp(name), this);
            case CHECK_KEY_GROUP:
            case FOREIGN_KEY_GROUP:
            case PRIMARY_KEY_GROUP:
            case UNIQUE_KEY_GROUP:
                // All four constraint group types go through one method, which is told the kind by
                // the node type.
                return new SqlServerTable(conn, schemaName, tableName).getAllConstraint(attrMrNode.getType());
            case CHECK_KEY:
            case FOREIGN_KEY:
            case UNIQUE_KEY:
            case PRIMARY_KEY:
                return AttrUtil.map2List(new SqlServerTable(conn, schemaName, tableName).getConstraintProp(attrMrNode.getType(), name), this);
            default:
                // Any type not listed gets an empty mutable list, never null.
                return new ArrayList<>();
        }
    }

    @Override
    public Map<String, String> getTableHeader(AttrMrNode attrMrNode) {
        // LinkedHashMap keeps the keys in array order, so header columns appear in the order
        // written below.
        Map<String, String> resMap = new LinkedHashMap<>();
        String[] keyArr;
        switch (attrMrNode.getType()) {
            case ROOT_DATABASE_GROUP:
                keyArr = new String[]{"id", "database_name", "status", "create_time", "cmptlevel", "filename", "version"};
                break;
            case ROOT_USER_GROUP:
                keyArr = new String[]{"user_name", "database_name", "status", "language"};
                break;
            case ROOT_ROLE_GROUP:
                keyArr = new String[]{"id", "role_name", "is_disabled", "create_time", "alter_time"};
                break;
            case DATA_MODEL_SCHEMA_GROUP:
                keyArr = new String[]{"id", "schema_name", "owner"};
                break;
            case TABLE_GROUP:
            case VIEW_GROUP:
            case FUNCTION_GROUP:
            case PROCEDURE_GROUP:
            case SEQUENCE_GROUP:
            case SYNONYM_GROUP:
            case RULE_GROUP:
            case TRIGGER_GROUP:
                // All eight schema child groups share one header layout.
                keyArr = new String[]{"id", "name", "schema_name", "owner", "create_time", "alter_time"};
                break;
            case TYPE_GROUP:
                keyArr = new String[]{"id", "type_name", "schema_name", "length", "precision", "is_null_value", "is_user_defined"};
                break;
            case COLUMN_GROUP:
                keyArr = new String[]{"id", "column_name", "length", "precision", "scale", "is_null_value", "column_type"};
                break;
            case INDEX_GROUP:
                keyArr = new String[]{"id", "index_name", "column_name", "is_unique", "is_disabled", "allow_row_locks", "allow_page_locks"};
                break;
            case CHECK_KEY_GROUP:
            case FOREIGN_KEY_GROUP:
            case PRIMARY_KEY_GROUP:
            case UNIQUE_KEY_GROUP:
                keyArr = new String[]{"name", "table_name", "schema_name", "create_time", "alter_time"};
                break;
            default:
                // Every other type, including the single-object types, gets a two-column
                // attribute/value header.
                keyArr = new String[]{"attribute", "value"};
                break;
        }
        // Each key maps to its getLang label. For example, ROOT_ROLE_GROUP yields five entries in
        // order, starting with id and role_name.
        Arrays.asList(keyArr).forEach(k -> resMap.put(k, getLang(k)));
        return resMap;
    }

    @Override
    public String getCreateSql(AttrMrNode attrMrNode, Connection conn) throws Exception{
        String schemaName = attrMrNode.getSchemaName();
        String name = attrMrNode.getName();
        switch (attrMrNode.getType()) {
            case DATABASE:
                return new SqlServerDatabase(conn, name).getCreateSql();
            case SCHEMA:
                return new SqlServerDatabase(conn).getSchemaCreateSql(name);
            case TABLE:
                // Tables get their DDL from SqlTable, not from the schema helper used for the
                // other child kinds.
                return new SqlTable(conn, schemaName, name).getCreateSql();
            case VIEW:
            case FUNCTION:
            case PROCEDURE:
            case SYNONYM:
            case RULE:
            case TYPE:
                return new SqlServerSchema(conn, schemaName).getChildCreateSql(attrMrNode.getType(), name);
            default:
                // SEQUENCE, TRIGGER and every other unlisted type return an empty string, not
                // null.
                return "";
        }
    }
}
