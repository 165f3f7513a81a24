/*
 * Answers attribute-panel requests for HHdb and PostgreSQL connections by switching on a tree
 * node's TreeMrType and delegating to the matching HHdb object class. Group nodes return that
 * class's list of child rows as it is, while single-object nodes return a property map flattened
 * by AttrUtil.map2List. getTableHeader labels the columns for the same node types, and
 * getCreateSql produces DDL text for one object. The constructor fixes the hh or pg prefix once,
 * and every object class built here receives it. getAttribution stores the server version in
 * versionBean, and getCreateSql reuses that field for table nodes.
 */
package com.hh.frame.create_dbobj.attributeMr.mr;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.create_dbobj.attributeMr.AttrMrNode;
import com.hh.frame.create_dbobj.attributeMr.AttrUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.hhdb.HHdbDatabase;
import com.hh.frame.dbobj2.hhdb.HHdbObjSqlUtil;
import com.hh.frame.dbobj2.hhdb.HHdbRole;
import com.hh.frame.dbobj2.hhdb.HHdbSchema;
import com.hh.frame.dbobj2.hhdb.HHdbSessionEnum;
import com.hh.frame.dbobj2.hhdb.HHdbSessionObj;
import com.hh.frame.dbobj2.hhdb.HHdbTablespace;
import com.hh.frame.dbobj2.hhdb.HHdbTrigger;
import com.hh.frame.dbobj2.hhdb.HHdbUser;
import com.hh.frame.dbobj2.hhdb.tab.HHdbCk;
import com.hh.frame.dbobj2.hhdb.tab.HHdbColumn;
import com.hh.frame.dbobj2.hhdb.tab.HHdbFk;
import com.hh.frame.dbobj2.hhdb.tab.HHdbIndex;
import com.hh.frame.dbobj2.hhdb.tab.HHdbPk;
import com.hh.frame.dbobj2.hhdb.tab.HHdbRule;
import com.hh.frame.dbobj2.hhdb.tab.HHdbTable;
import com.hh.frame.dbobj2.hhdb.tab.HHdbUk;
import com.hh.frame.dbobj2.version.VersionUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class HhAndPgAttrMr extends AbsAttributeMr {
    /**
     * Chosen once per instance from the connection's JdbcBean, so every query this mapper issues
     * uses the same catalogue dialect.
     */
    private final HHdbPgsqlPrefixEnum prefix;

    public HhAndPgAttrMr(JdbcBean jdbcBean) {
        super(jdbcBean);
        DBTypeEnum type = DriverUtil.getDbType(jdbcBean);
        // Only a driver type of hhdb selects the hh prefix; any other type reported by DriverUtil
        // falls back to pg.
        prefix = (type == DBTypeEnum.hhdb)
                ? HHdbPgsqlPrefixEnum.hh
                : HHdbPgsqlPrefixEnum.pg;
    }

    @Override
    public List<Map<String, String>> getAttribution(AttrMrNode attrMrNode, Connection conn) throws Exception {
        // Re-read from the connection on every call and kept in the field, so the HHdbTable built
        // below and a later getCreateSql for a table use this version.
        versionBean = VersionUtil.getDbVersion(conn);

        // Which node fields matter depends on the type: name identifies the object itself, while
        // databaseName, schemaName and tableName locate its parents, e.g. for COLUMN, tableName is
        // the owning table and name is the column.
        String databaseName = attrMrNode.getDatabaseName();
        String schemaName = attrMrNode.getSchemaName();
        String tableName = attrMrNode.getTableName();
        String name = attrMrNode.getName();
        String id = attrMrNode.getId();
        TreeMrType type = attrMrNode.getType();
        switch (type) {
            case ROOT:
            case ADMIN_ROOT:
                // Both root kinds show the same server-level information.
                return AttrUtil.map2List(AttrUtil.getRootInfo(conn, jdbcBean, versionBean), this);
            case ROOT_TABLE_SPACE_GROUP:
                return new HHdbTablespace(conn, prefix).getAllTableSpace();
            case TABLE_SPACE:
                return AttrUtil.map2List(new HHdbTablespace(conn, prefix).getProp(name), this);
            case ROOT_DATABASE_GROUP:
                return new HHdbDatabase(conn, name, prefix).getAllDatabase();
            case DATABASE:
                return AttrUtil.map2List(new HHdbDatabase(conn, name, prefix).getProp(), this);
            case DATA_MODEL_SCHEMA_GROUP:
                // A schema group sits under a database, so the parent databaseName is used rather
                // than the node's own name.
                return new HHdbDatabase(conn, databaseName, prefix).getAllSchema();
            case SCHEMA:
                return AttrUtil.map2List(new HHdbSchema(conn, name, prefix).getProp(), this);
            case TABLE_GROUP:
            case VIEW_GROUP:
            case M_VIEW_GROUP:
            case FUNCTION_GROUP:
            case PROCEDURE_GROUP:
            case SEQUENCE_GROUP:
            case TYPE_GROUP:
                // The node type is translated to a session enum; each of the seven group cases
                // above has a mapping in getSessionType, so it does not throw for them.
                return new HHdbSchema(conn, schemaName, prefix).getChildList(getSessionType(attrMrNode.getType()));
            case TABLE:
            case PARTITION_TABLE:
            case PARTITION_TABLE_CHILD:
                // Plain, partitioned and child-partition tables all read properties through the
                // version-aware HHdbTable constructor, while the group lookups below use the
                // constructor without a version.
                return AttrUtil.map2List(new HHdbTable(conn, schemaName, name, prefix, versionBean).getProp(), this);
            case VIEW:
            case M_VIEW:
            case FUNCTION:
            case TRIGGER_FUNCTION:
            case PROCEDURE:
            case SEQUENCE:
            case TYPE:
                // The node id is passed along with the name for every kind handled here.
                return AttrUtil.map2List(new HHdbSessionObj(conn, schemaName, name, id, getSessionType(attrMrNode.getType()), prefix).getProp(""), this);
            case COLUMN_GROUP:
                return new HHdbTable(conn, schemaName, tableName, prefix).getAllColumn();
            case INDEX_GROUP:
                return new HHdbTable(conn, schemaName, tableName, prefix).getAllIndex();
            case RULE_GROUP:
                return new HHdbTable(conn, schemaName, tableName, prefix).getAllRule();
            case TRIGGER_GROUP:
                return new HHdbTable(conn, schemaName, tableName, prefix).getAllTrigger();
            case COLUMN:
                return AttrUtil.map2List(new HHdbColumn(conn, schemaName, tableName, prefix).getProp(name), this);
            case INDEX:
                // HHdbIndex takes a list of names, so the single index is wrapped in a one-element
                // list; the key and constraint cases below do the same.
                return AttrUtil.map2List(new HHdbIndex(conn, schemaName, tableName, Collections.singletonList(name), prefix).getProp(), this);
            case RULE:
                return AttrUtil.map2List(new HHdbRule(conn, schemaName, tableName, name).getProp(), this);
            case TRIGGER:
                return AttrUtil.map2List(new HHdbTrigger(conn, schemaName, tableName, name).getProp(), this);
            case UNIQUE_KEY_GROUP:
            case CHECK_KEY_GROUP:
            case FOREIGN_KEY_GROUP:
            case PRIMARY_KEY_GROUP:
                // This filters the table's whole constraint list by its single-letter contype; a row
                // without "contype" throws a NullPointerException here.
                return new HHdbTable(conn, schemaName, tableName, prefix).getAllConstraint().stream()
                        .filter(item -> item.get("contype").equals(getConstraintType(type)))
                        .collect(Collectors.toList());
            case UNIQUE_KEY:
                return AttrUtil.map2List(new HHdbUk(conn, schemaName, tableName, Collections.singletonList(name), prefix).getProp(), this);
            case CHECK_KEY:
                return AttrUtil.map2List(new HHdbCk(conn, schemaName, tableName, Collections.singletonList(name), prefix).getProp(), this);
            case FOREIGN_KEY:
                return AttrUtil.map2List(new HHdbFk(conn, schemaName, tableName, Collections.singletonList(name), prefix).getProp(), this);
            case PRIMARY_KEY:
                return AttrUtil.map2List(new HHdbPk(conn, schemaName, tableName, Collections.singletonList(name), prefix).getProp(), this);
            case SUPER_ROLE_GROUP:
            case DATABASE_ROLE_GROUP:
            case AUTHORIZER_ROLE_GROUP:
            case DISABLE_ROLE_GROUP:
                // The tree type itself is handed to HHdbRole to choose which group of roles to
                // list.
                return new HHdbRole(conn, prefix).getUserTypeList(type);
            case ROOT_USER_GROUP:
                return new HHdbUser(conn, prefix).getAllUser();
            case SUPER_ROLE:
            case DATABASE_ROLE:
            case AUTHORIZER_ROLE:
            case DISABLE_ROLE:
            case USER:
                // Every role kind and plain users are read through HHdbUser by name.
                return AttrUtil.map2List(new HHdbUser(conn, prefix).getProp(name), this);
            case DATA_MODEL_EXTENSION_GROUP:
                return new HHdbDatabase(conn, databaseName, prefix).getAllExtension();
            case EXTENSION:
                return AttrUtil.map2List(new HHdbDatabase(conn, databaseName, prefix).getExtensionInfo(name), this);

            default:
                // Types such as ROLE and CUSTOM_ROLE reach this branch, since only getCreateSql
                // has cases for them.
                return new ArrayList<>();
        }
    }

    /**
     * Maps a key-group type to the letter compared with each constraint row's contype, e.g.
     * FOREIGN_KEY_GROUP gives "f", so only rows with contype "f" are kept; any other type gives an
     * empty string.
     */
    private String getConstraintType(TreeMrType type) {
        switch (type) {
            case UNIQUE_KEY_GROUP:
                return "u";
            case CHECK_KEY_GROUP:
                return "c";
            case FOREIGN_KEY_GROUP:
                return "f";
            case PRIMARY_KEY_GROUP:
                return "p";
            default:
                return "";
        }
    }

    /**
     * Group and single-object variants map to the same session enum, e.g. both FUNCTION_GROUP and
     * TRIGGER_FUNCTION give function; any type not listed throws, and callers let that exception
     * propagate.
     */
    private HHdbSessionEnum getSessionType(TreeMrType type) throws Exception {
        switch (type) {
            // 表
            case TABLE_GROUP:
            case TABLE:
                return HHdbSessionEnum.table;
            // 视图
            case VIEW_GROUP:
            case VIEW:
                return HHdbSessionEnum.view;
            // 物化视图
            case M_VIEW_GROUP:
            case M_VIEW:
                return HHdbSessionEnum.mview;
            // 函数
            case FUNCTION_GROUP:
            case FUNCTION:
            case TRIGGER_FUNCTION:
                return HHdbSessionEnum.function;
            // 存储过程
            case PROCEDURE_GROUP:
            case PROCEDURE:
                return HHdbSessionEnum.procedure;
            // 序列
            case SEQUENCE_GROUP:
            case SEQUENCE:
                return HHdbSessionEnum.sequence;
            // 类型
            case TYPE_GROUP:
            case TYPE:
                return HHdbSessionEnum.type;
            // 触发器
            case TRIGGER_GROUP:
            case TRIGGER:
                return HHdbSessionEnum.trigger;

            default:
                throw new Exception("HHdbSessionEnum Not Found");
        }
    }

    @Override
    public Map<String, String> getTableHeader(AttrMrNode attrMrNode) {
        TreeMrType type = attrMrNode.getType();
        String[] keyArr;
        Map<String, String> resMap = new LinkedHashMap<>();
        switch (type) {
            case ROOT_TABLE_SPACE_GROUP:
                keyArr = new String[]{"id", "tablespace_name", "description", "size", "tbs_local"};
                break;
            case ROOT_DATABASE_GROUP:
                keyArr = new String[]{"database_name", "owner", "encoding", "conn_limit", "table_space"};
                break;
            case DATA_MODEL_SCHEMA_GROUP:
                keyArr = new String[]{"id", "name", "owner"};
                break;
            case TABLE_GROUP:
                keyArr = new String[]{"oid", "table_name", "owner", "comment", "type", "partition_type"};
                break;
            case VIEW_GROUP:
                keyArr = new String[]{"oid", "view_name", "owner", "comment"};
                break;
            case M_VIEW_GROUP:
                keyArr = new String[]{"oid", "mview_name", "owner", "comment"};
                break;
            case FUNCTION_GROUP:
            case PROCEDURE_GROUP:
                keyArr = new String[]{"oid", "function_name"};
                break;
            case SEQUENCE_GROUP:
                keyArr = new String[]{"oid", "sequence_name", "owner", "comment"};
                break;
            case TYPE_GROUP:
                keyArr = new String[]{"oid", "type_name", "type"};
                break;
            case COLUMN_GROUP:
                keyArr = new String[]{"column_name", "type", "is_null_value", "default_value", "primary", "comment"};
                break;
            case INDEX_GROUP:
                keyArr = new String[]{"index_id", "index_name", "owner", "index_function", "primary", "is_unique", "cluster", "definition", "index_field"};
                break;
            case RULE_GROUP:
                keyArr = new String[]{"oid", "rule_name", "table_name", "type", "enabled", "instead", "definition", "comment"};
                break;
            case TRIGGER_GROUP:
                keyArr = new String[]{"oid", "trigger_name", "table_name", "definition", "comment"};
                break;
            case UNIQUE_KEY_GROUP:
            case CHECK_KEY_GROUP:
            case FOREIGN_KEY_GROUP:
            case PRIMARY_KEY_GROUP:
                // All four constraint groups share one header because their rows come from the
                // same getAllConstraint list, filtered only by contype.
                keyArr = new String[]{"constraint_name", "condefer_able", "tablename", "constraint_definition", "id", "description"};
                break;
            case SUPER_ROLE_GROUP:
            case DATABASE_ROLE_GROUP:
            case AUTHORIZER_ROLE_GROUP:
            case DISABLE_ROLE_GROUP:
                keyArr = new String[]{"id", "name"};
                break;
            case ROOT_USER_GROUP:
                keyArr = new String[]{"oid", "username", "is_superuser", "time",};
                break;
            case DATA_MODEL_EXTENSION_GROUP:
                keyArr = new String[]{"extension_name", "is_install", "comment",};
                break;
            default:
                // Any other type, including every single-object node, gets a two-column attribute
                // and value header.
                keyArr = new String[]{"attribute", "value"};
        }
        Arrays.asList(keyArr).forEach(k -> resMap.put(k, getLang(k)));
        return resMap;
    }

    @Override
    public String getCreateSql(AttrMrNode attrMrNode, Connection conn) {
        String schemaName = attrMrNode.getSchemaName();
        String tableName = attrMrNode.getTableName();
        String name = attrMrNode.getName();
        try {
            switch (attrMrNode.getType()) {
                case TABLE_SPACE:
                    return new HHdbTablespace(conn, prefix).getCreateSql(name);
                case DATABASE:
                    return new HHdbDatabase(conn, name, prefix).getCreateSql();
                case SCHEMA:
                    return new HHdbSchema(conn, name, prefix).getCreateSql();
                case TABLE:
                case PARTITION_TABLE:
                case PARTITION_TABLE_CHILD:
                    // Passes the versionBean that getAttribution last stored on this instance.
                    return new HHdbTable(conn, schemaName, name, prefix, versionBean).getCreateSql();
                case VIEW:
                case M_VIEW:
                case FUNCTION:
                case TRIGGER_FUNCTION:
                case PROCEDURE:
                case SEQUENCE:
                case TYPE:
                    return new HHdbSessionObj(conn, schemaName, name, attrMrNode.getId(), getSessionType(attrMrNode.getType()), prefix).getCreateSql();
                case INDEX:
                    // Only the first statement generated for the single named index is returned;
                    // an empty list would throw IndexOutOfBoundsException, which the catch below
                    // turns into an empty string.
                    return new HHdbIndex(conn, schemaName, tableName, Collections.singletonList(name), prefix).getCreateSqls().get(0);
                case RULE:
                    return new HHdbRule(conn, schemaName, tableName, name).getCreateSql();
                case TRIGGER:
                    return new HHdbTrigger(conn, schemaName, tableName, name).getCreateSql();
                case UNIQUE_KEY:
                    // Keys and checks are rendered as the first ALTER statement for the named
                    // constraint, not as a standalone CREATE.
                    return new HHdbUk(conn, schemaName, tableName, Collections.singletonList(name), prefix).getAlterSqls().get(0);
                case CHECK_KEY:
                    return new HHdbCk(conn, schemaName, tableName, Collections.singletonList(name), prefix).getAlterSqls().get(0);
                case FOREIGN_KEY:
                    return new HHdbFk(conn, schemaName, tableName, Collections.singletonList(name), prefix).getAlterSqls().get(0);
                case PRIMARY_KEY:
                    return new HHdbPk(conn, schemaName, tableName, Collections.singletonList(name), prefix).getAlterSqls().get(0);
                case SUPER_ROLE:
                case DATABASE_ROLE:
                case AUTHORIZER_ROLE:
                case DISABLE_ROLE:
                case USER:
                case ROLE:
                // Role and user kinds, including ROLE and CUSTOM_ROLE, share one statement that is
                // built without querying the connection.
                case CUSTOM_ROLE:
                    // The role statement is built from the name alone, with the password masked.
                    return "CREATE ROLE " + HHdbObjSqlUtil.quote(name) + " PASSWORD '*******' ;";


                default:
                    // Group nodes, columns, extensions and root nodes have no DDL here and return
                    // an empty string.
                    return "";
            }
        } catch (Exception e) {
            // Exceptions from every branch, including getSessionType's and those thrown by get(0),
            // are printed and end here.
            e.printStackTrace();
            return "";
        }
    }
}
