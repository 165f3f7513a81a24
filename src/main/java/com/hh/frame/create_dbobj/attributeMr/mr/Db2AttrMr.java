/*
 * Supplies the attribute table for DB2 tree nodes. getAttribution dispatches on the node type:
 * group nodes return ready-made row lists from the DB2 database, role, tablespace, schema and
 * table helpers, while single objects return a property map that AttrUtil.map2List turns into
 * attribute/value rows. getTableHeader returns, for the same node type, the ordered column keys
 * with their localized labels; headers line up with rows only when those helpers use the same
 * keys. getCreateSql returns DDL for tables, views, functions, triggers, sequences and procedures,
 * and an empty string for any other type.
 */
package com.hh.frame.create_dbobj.attributeMr.mr;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.attributeMr.AttrMrNode;
import com.hh.frame.create_dbobj.attributeMr.AttrUtil;
import com.hh.frame.dbobj2.db2.Db2Database;
import com.hh.frame.dbobj2.db2.Db2Role;
import com.hh.frame.dbobj2.db2.Db2Schema;
import com.hh.frame.dbobj2.db2.Db2SessionEnum;
import com.hh.frame.dbobj2.db2.Db2SessionObj;
import com.hh.frame.dbobj2.db2.Db2Table;
import com.hh.frame.dbobj2.db2.Db2Tablespace;
import com.hh.frame.dbobj2.version.VersionUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @classDesc: 功能描述:(DB2)
 */
public class Db2AttrMr extends AbsAttributeMr {

    public Db2AttrMr(JdbcBean jdbcBean) {
        super(jdbcBean);
    }

    @Override
    public List<Map<String, String>> getAttribution(AttrMrNode attrMrNode, Connection conn) throws Exception {
        // Refreshes the shared static versionBean from this connection on every call, before the
        // root case reads it. Because the field is static, this also changes what other instances
        // see.
        versionBean = VersionUtil.getDbVersion(conn);
        List<Map<String, String>> resData;
        // Schema, table and name are read once up front, and which of them matters depends on the
        // type. For example, a COLUMN node uses all three, while a ROLE node uses only the name.
        String schemaName = attrMrNode.getSchemaName();
        String tableName = attrMrNode.getTableName();
        String name = attrMrNode.getName();
        switch (attrMrNode.getType()) {
            case ROOT:
            case ADMIN_ROOT:
                // ROOT and ADMIN_ROOT show the same connection summary, built from the URL, the
                // user, the refreshed version and the connection state.
                resData = AttrUtil.map2List(AttrUtil.getRootInfo(conn, jdbcBean, versionBean), this);
                break;

            case DATA_MODEL_SCHEMA_GROUP:
                resData = new Db2Database(conn).getAllSchema();
                break;

            case ROOT_ROLE_GROUP:
                resData = new Db2Role(conn).getAllRole();
                break;

            case ROOT_TABLE_SPACE_GROUP:
                resData = new Db2Tablespace(conn).getAllTablespace();
                break;

            case TABLE_SPACE:
                resData = AttrUtil.map2List(new Db2Tablespace(conn).getProp(name), this);
                break;

            case ROLE:
                resData = AttrUtil.map2List(new Db2Role(conn).getProp(name), this);
                break;

            case SCHEMA:
                resData = AttrUtil.map2List(new Db2Database(conn).getSchemaProp(name), this);
                break;

            case TABLE_GROUP:
                resData = new Db2Schema(conn, schemaName).getAllTable();
                break;

            case VIEW_GROUP:
                resData = new Db2Schema(conn, schemaName).getAllView();
                break;

            case FUNCTION_GROUP:
                resData = new Db2Schema(conn, schemaName).getAllFunction();
                break;

            case TRIGGER_GROUP:
                resData = new Db2Schema(conn, schemaName).getAllTrigger();
                break;

            case SEQUENCE_GROUP:
                resData = new Db2Schema(conn, schemaName).getAllSequence();
                break;

            case PROCEDURE_GROUP:
                resData = new Db2Schema(conn, schemaName).getAllProcedure();
                break;

            case COLUMN_GROUP:
                resData = new Db2Table(conn, schemaName, tableName).getAllColumn();
                break;

            case CHECK_KEY_GROUP:
                resData = new Db2Table(conn, schemaName, tableName).getAllCheckKey();
                break;

            case FOREIGN_KEY_GROUP:
            case PRIMARY_KEY_GROUP:
            case UNIQUE_KEY_GROUP:
                // Foreign, primary and unique key groups share one query, with the node type
                // telling the helper which constraint kind to list. Check keys have their own
                // method.
                resData = new Db2Table(conn, schemaName, tableName).getAllConstraint(attrMrNode.getType());
                break;

            case INDEX_GROUP:
                resData = new Db2Table(conn, schemaName, tableName).getAllIndex();
                break;

            case TABLE:
            case VIEW:
            case FUNCTION:
            case TRIGGER:
            case SEQUENCE:
            case PROCEDURE:
                // Single schema objects share one property lookup keyed by node type and name,
                // whereas each of their group nodes has its own list method.
                resData = AttrUtil.map2List(new Db2Schema(conn, schemaName).getProp(attrMrNode.getType(), name), this);
                break;

            case CHECK_KEY:
                // Constraint and column properties come from the table helper built from schema
                // and table, with the node name selecting the object.
                resData = AttrUtil.map2List(new Db2Table(conn, schemaName, tableName).getCheckKeyProp(name), this);
                break;

            case PRIMARY_KEY:
            case FOREIGN_KEY:
            case UNIQUE_KEY:
                resData = AttrUtil.map2List(new Db2Table(conn, schemaName, tableName).getConstraintProp(attrMrNode.getType(), name), this);
                break;

            case COLUMN:
                resData = AttrUtil.map2List(new Db2Table(conn, schemaName, tableName).getColumnProp(name), this);
                break;

            case INDEX:
                resData = AttrUtil.map2List(new Db2Table(conn, schemaName, tableName).getIndexProp(name), this);
                break;

            default:
                // Any other node type gets an empty list rather than null, so the table renders
                // empty.
                resData = new ArrayList<>();
                break;
        }
        return resData;
    }

    @Override
    public Map<String, String> getTableHeader(AttrMrNode attrMrNode) {
        // LinkedHashMap keeps the keys in array order, which becomes the column order of the
        // table.
        Map<String, String> resMap = new LinkedHashMap<>();
        String[] keyArr;
        switch (attrMrNode.getType()) {
            case DATA_MODEL_SCHEMA_GROUP:
                keyArr = new String[]{"schema_name", "owner", "definer", "create_time", "comment"};
                break;
            case ROOT_ROLE_GROUP:
                keyArr = new String[]{"id", "role_name", "create_time"};
                break;
            case ROOT_TABLE_SPACE_GROUP:
                keyArr = new String[]{"id", "tablespace_name", "usable_page", "used_page", "use_rate"};
                break;
            case TABLE_GROUP:
                keyArr = new String[]{"id", "table_name", "schema_name", "tablespace_name", "owner", "create_time", "alter_time", "comment"};
                break;
            case VIEW_GROUP:
                keyArr = new String[]{"view_name", "schema_name", "owner", "view_check", "readonly", "valid", "define"};
                break;
            case FUNCTION_GROUP:
                keyArr = new String[]{"id", "function_name", "schema_name", "owner", "user_type", "return_typeschema", "return_typemodule", "return_typename", "function_type", "param_count", "language", "definer", "comment"};
                break;
            case TRIGGER_GROUP:
                keyArr = new String[]{"trigger_name", "schema_name", "table_name", "trigger_time", "trigger_event", "valid", "comment"};
                break;
            case SEQUENCE_GROUP:
                keyArr = new String[]{"sequence_name", "definer", "owner", "type", "increment", "start_value", "max_value", "min_value", "is_cycle", "is_order", "type_name"};
                break;
            case PROCEDURE_GROUP:
                keyArr = new String[]{"id", "procedure_name", "schema_name", "owner", "user_type", "return_typeschema", "return_typemodule", "return_typename", "procedure_type", "param_count", "language", "definer", "comment"};
                break;
            case COLUMN_GROUP:
                keyArr = new String[]{"column_name", "table_name", "table_schema", "column_type", "length", "scale", "default_value", "is_null_value", "comment"};
                break;
            // All four key groups use the same columns, though getAttribution fetches check keys
            // through a separate method.
            case CHECK_KEY_GROUP:
            case FOREIGN_KEY_GROUP:
            case PRIMARY_KEY_GROUP:
            case UNIQUE_KEY_GROUP:
                keyArr = new String[]{"constraint_name", "schema_name", "table_name", "column_name", "owner", "definer", "comment"};
                break;
            case INDEX_GROUP:
                keyArr = new String[]{"index_name", "owner", "table_name", "column_name", "create_time", "definer", "comment"};
                break;
            default:
                // Nodes that show one object's properties, including root, role, tablespace and
                // schema, use the two columns that AttrUtil.map2List produces.
                keyArr = new String[]{"attribute", "value"};
        }
        // Each key maps to its localized text. Unlike map2List, there is no capitalized fallback
        // here when a translation is missing.
        Arrays.asList(keyArr).forEach(k -> resMap.put(k, getLang(k)));
        return resMap;
    }

    @Override
    public String getCreateSql(AttrMrNode attrMrNode, Connection conn) throws Exception {
        String createSql;
        String schemaName = attrMrNode.getSchemaName();
        String name = attrMrNode.getName();
        switch (attrMrNode.getType()) {
            case TABLE:
                // Tables use the Db2Table from the tab package, a different class from the
                // imported Db2Table that getAttribution queries.
                createSql = new com.hh.frame.dbobj2.db2.tab.Db2Table(conn, schemaName, name).getCreateSql();
                break;
            case VIEW:
                createSql = new Db2SessionObj(conn, schemaName, Db2SessionEnum.view, name).getCreateSql();
                break;
            case FUNCTION:
                // Functions and procedures are identified by the node's id, whereas views,
                // triggers and sequences are identified by name.
                createSql = new Db2SessionObj(conn, schemaName, Db2SessionEnum.function, attrMrNode.getId()).getCreateSql();
                break;
            case TRIGGER:
                createSql = new Db2SessionObj(conn, schemaName, Db2SessionEnum.trigger, name).getCreateSql();
                break;
            case SEQUENCE:
                createSql = new Db2SessionObj(conn, schemaName, Db2SessionEnum.sequence, name).getCreateSql();
                break;
            case PROCEDURE:
                createSql = new Db2SessionObj(conn, schemaName, Db2SessionEnum.procedure, attrMrNode.getId()).getCreateSql();
                break;
            default:
                // Other node types have no DDL and get an empty string, never null.
                createSql = "";
        }
        return createSql;
    }

}
