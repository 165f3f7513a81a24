/*
 * Builds the Db2 object tree: getChildNodeList switches on the expanded node's kind and either
 * adds fixed group nodes with localized names or lists catalog objects through the Db2 object
 * classes, trimming each name. Large groups (tables, views, sequences, functions, procedures) are
 * filled page by page through Db2PageQuery using the inherited page size and filter. Schema and
 * table names come from the node being expanded, which AbsTreeMr.getChildNode has copied down from
 * its ancestors. getRightMenu and getMultiRightMenu map node kinds to ordered action lists, and
 * getSchemas reuses the schema listing used for the schema group.
 */
package com.hh.frame.create_dbobj.treeMr.mr;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.page_query.Db2PageQuery;
import com.hh.frame.create_dbobj.treeMr.TreeMrUtil;
import com.hh.frame.create_dbobj.treeMr.base.EventType;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.TabObjEnum;
import com.hh.frame.dbobj2.db2.Db2Database;
import com.hh.frame.dbobj2.db2.Db2Role;
import com.hh.frame.dbobj2.db2.Db2Session;
import com.hh.frame.dbobj2.db2.Db2SessionEnum;
import com.hh.frame.dbobj2.db2.Db2Tablespace;
import com.hh.frame.dbobj2.db2.tab.Db2Table;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * db2树
 */
public class Db2TreeMr extends AbsTreeMr {
    public Db2TreeMr(JdbcBean jdbc) {
        super(jdbc);
    }

    @Override
    public List<TreeMrNode> getChildNodeList(TreeMrNode treeMrNode, Connection conn, String filter) throws SQLException {
        // Kinds not handled below, such as COLUMN or ROLE, fall through the switch and get an
        // empty list, so they show as leaves.
        List<TreeMrNode> nodeList = new ArrayList<>();
        // Read once; the schema-level and table-level cases pass it to their catalog queries.
        String schema = treeMrNode.getSchemaName();
        switch (treeMrNode.getType()) {
            case ROOT:
                // The user root goes straight to a data-model node named after the server, with no
                // DATABASE level in between.
                nodeList.add(new TreeMrNode(TreeMrUtil.getDb2ServerName(jdbc), TreeMrType.ROOT_DATA_MODEL, "database.png"));
                break;
            case ADMIN_ROOT:
                // The DBA root shows only tablespaces and roles, in that order.
                nodeList.add(new TreeMrNode(getLang("tableSpaceGroup"), TreeMrType.ROOT_TABLE_SPACE_GROUP, "tablespace.png"));
                nodeList.add(new TreeMrNode(getLang("role"), TreeMrType.ROOT_ROLE_GROUP, "quser.png"));
                break;
            case ROOT_ROLE_GROUP:
                // Each returned row is a map read by the key role_name; names are trimmed so
                // surrounding blanks in stored names don't reach the tree labels.
                new Db2Role(conn).getAllRole().stream().map(item -> new TreeMrNode(item.get("role_name").trim(), TreeMrType.ROLE, "usercollection.png")).forEach(nodeList::add);
                break;
            case ROOT_TABLE_SPACE_GROUP:
                new Db2Tablespace(conn).getAllTablespace().stream().map(item -> new TreeMrNode(item.get("tablespace_name").trim(), TreeMrType.TABLE_SPACE, "tablespace.png")).forEach(nodeList::add);
                break;
            case ROOT_DATA_MODEL:
                nodeList.add(new TreeMrNode(getLang("schema"), TreeMrType.DATA_MODEL_SCHEMA_GROUP, "schemaindex.png"));
                break;
            case DATA_MODEL_SCHEMA_GROUP:
                // Same schema source as getSchemas; each SCHEMA node is named by the trimmed
                // schema_name.
                new Db2Database(conn).getAllSchema().stream().map(item -> new TreeMrNode(item.get("schema_name").trim(), TreeMrType.SCHEMA, "schema.png")).forEach(nodeList::add);
                break;
            case SCHEMA:
                // The six groups appear in this order under every schema; labels are looked up
                // through getLang.
                nodeList.add(new TreeMrNode(getLang("table"), TreeMrType.TABLE_GROUP, "poptables.png"));
                nodeList.add(new TreeMrNode(getLang("view"), TreeMrType.VIEW_GROUP, "view.png"));
                nodeList.add(new TreeMrNode(getLang("function"), TreeMrType.FUNCTION_GROUP, "function.png"));
                nodeList.add(new TreeMrNode(getLang("procedure"), TreeMrType.PROCEDURE_GROUP, "procedure.png"));
                nodeList.add(new TreeMrNode(getLang("triggerGroup"), TreeMrType.TRIGGER_GROUP, "triggers.png"));
                nodeList.add(new TreeMrNode(getLang("sequence"), TreeMrType.SEQUENCE_GROUP, "sequenceindex.png"));
                break;
            case TRIGGER_GROUP:
                // Triggers are listed per schema through a session object rather than per table.
                new Db2Session(conn, schema).getSubObjNames(Db2SessionEnum.trigger).stream().map(item -> new TreeMrNode(item.trim(), TreeMrType.TRIGGER, "trigger.png")).forEach(nodeList::add);
                break;
            case TABLE_GROUP:
            case VIEW_GROUP:
            case SEQUENCE_GROUP:
            case FUNCTION_GROUP:
            case PROCEDURE_GROUP: {
                // A new page query per expansion, given the current pageSize; getTreeNodes
                // receives nodeList and adds to it in place, also taking the parent node and
                // filter, so nothing is returned here.
                Db2PageQuery query = new Db2PageQuery(jdbc);
                query.setPageSize(pageSize);
                query.getTreeNodes(conn, treeMrNode, nodeList, filter);
                break;
            }
            case TABLE:
                // A table opens into columns, constraints and indexes; each group later queries by
                // the table name this node hands down.
                nodeList.add(new TreeMrNode(getLang("columnGroup"), TreeMrType.COLUMN_GROUP, "table_column.png"));
                nodeList.add(new TreeMrNode(getLang("constraintGroup"), TreeMrType.CONSTRAINT_GROUP, "constraints.png"));
                nodeList.add(new TreeMrNode(getLang("indexGroup"), TreeMrType.INDEX_GROUP, "indexs.png"));
                break;
            case COLUMN_GROUP:
                // Table name comes from the group node, which received it from its TABLE parent
                // through AbsTreeMr.getChildNode.
                new Db2Table(conn, schema, treeMrNode.getTableName()).getSubObjNames(TabObjEnum.COLUMN).stream().map(item -> new TreeMrNode(item.trim(), TreeMrType.COLUMN, "column.png")).forEach(nodeList::add);
                break;
            case CONSTRAINT_GROUP:
                // Only fixed sub-groups here, check first then primary, foreign and unique, each
                // listing its own constraint kind when expanded.
                nodeList.add(new TreeMrNode(getLang("check_key_group"), TreeMrType.CHECK_KEY_GROUP, "constraints.png"));
                nodeList.add(new TreeMrNode(getLang("primary_key_group"), TreeMrType.PRIMARY_KEY_GROUP, "constraints.png"));
                nodeList.add(new TreeMrNode(getLang("foreign_key_group"), TreeMrType.FOREIGN_KEY_GROUP, "constraints.png"));
                nodeList.add(new TreeMrNode(getLang("unique_key_group"), TreeMrType.UNIQUE_KEY_GROUP, "constraints.png"));
                break;
            case INDEX_GROUP:
                new Db2Table(conn, schema, treeMrNode.getTableName()).getSubObjNames(TabObjEnum.INDEX).stream().map(item -> new TreeMrNode(item.trim(), TreeMrType.INDEX, "index.png")).forEach(nodeList::add);
                break;
            case PRIMARY_KEY_GROUP:
                // Primary, foreign and check keys are listed by name through the tab Db2Table with
                // the matching TabObjEnum value.
                new Db2Table(conn, schema, treeMrNode.getTableName()).getSubObjNames(TabObjEnum.PK).stream().map(item -> new TreeMrNode(item.trim(), TreeMrType.PRIMARY_KEY, "constraints.png")).forEach(nodeList::add);
                break;
            case FOREIGN_KEY_GROUP:
                new Db2Table(conn, schema, treeMrNode.getTableName()).getSubObjNames(TabObjEnum.FK).stream().map(item -> new TreeMrNode(item.trim(), TreeMrType.FOREIGN_KEY, "constraints.png")).forEach(nodeList::add);
                break;
            case CHECK_KEY_GROUP:
                new Db2Table(conn, schema, treeMrNode.getTableName()).getSubObjNames(TabObjEnum.CK).stream().map(item -> new TreeMrNode(item.trim(), TreeMrType.CHECK_KEY, "constraints.png")).forEach(nodeList::add);
                break;
            case UNIQUE_KEY_GROUP:
                // Unique keys use the other Db2Table class, fully qualified to keep it apart from
                // the imported one, passing this node's kind to getAllConstraint and reading
                // constraint_name from each row.
                new com.hh.frame.dbobj2.db2.Db2Table(conn, schema, treeMrNode.getTableName()).getAllConstraint(treeMrNode.getType()).stream().map(item -> new TreeMrNode(item.get("constraint_name").trim(), TreeMrType.UNIQUE_KEY, "constraints.png")).forEach(nodeList::add);
                break;
        }
        return nodeList;
    }

    @Override
    public Map<String, EventType> getRightMenu(TreeMrNode treeMrNode) {
        // Returns the ordered actions for one node; SEP entries mark breaks between action groups,
        // and any kind not listed gets an empty menu from createMenuList with no arguments.
        switch (treeMrNode.getType()) {
            case ROOT:
                return TreeMrUtil.createMenuList(EventType.CONNECT, EventType.DISCONNECT, EventType.ATTRIBUTE);
            case DATABASE:
                return TreeMrUtil.createMenuList(EventType.DELETE, EventType.ATTRIBUTE);
            case ADMIN_ROOT:
                return TreeMrUtil.createMenuList(EventType.ATTRIBUTE);
            case ROOT_ROLE_GROUP:
            case RULE_GROUP:
            case TYPE_GROUP:
                return TreeMrUtil.createMenuList(EventType.REFRESH, EventType.ATTRIBUTE);
            case ROLE:
            case TABLE_SPACE:
                return TreeMrUtil.createMenuList(EventType.DELETE, EventType.ATTRIBUTE);
            case ROOT_TABLE_SPACE_GROUP:
            case DATA_MODEL_SCHEMA_GROUP:
            case TRIGGER_GROUP:
            case COLUMN_GROUP:
            case INDEX_GROUP:
            case PRIMARY_KEY_GROUP:
            case FOREIGN_KEY_GROUP:
            case CHECK_KEY_GROUP:
            case UNIQUE_KEY_GROUP:
            case ROOT_USER_GROUP:
            case ROOT_DATABASE_GROUP:
            case M_VIEW_GROUP:
                // These groups get add, refresh and properties but, unlike the paged groups, no
                // filter.
                return TreeMrUtil.createMenuList(EventType.ADD, EventType.REFRESH, EventType.ATTRIBUTE);
            case CONSTRAINT_GROUP:
            case DATA_MODEL_EXTENSION_GROUP:
                // These groups only refresh; constraint groups offer no add at this level.
                return TreeMrUtil.createMenuList(EventType.REFRESH);
            case EXTENSION:
                return TreeMrUtil.createMenuList(EventType.INSTALL, EventType.UNINSTALL, EventType.ATTRIBUTE);
            case SCHEMA:
                // A schema's menu falls in three sections: design and delete, backup and restore,
                // then truncating the whole schema with refresh and properties.
                return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.DELETE, EventType.SEP, EventType.BACKUP, EventType.RESTORE, EventType.SEP, EventType.TRUNCATE_DB, EventType.REFRESH, EventType.ATTRIBUTE);
            case TABLE_GROUP:
            case VIEW_GROUP:
            case SEQUENCE_GROUP:
            case FUNCTION_GROUP:
            case PROCEDURE_GROUP:
                // Only the paged groups offer FILTER, matching the filter argument
                // getChildNodeList passes to Db2PageQuery for these same kinds.
                return TreeMrUtil.createMenuList(EventType.ADD, EventType.FILTER, EventType.REFRESH, EventType.ATTRIBUTE);
            case USER:
                return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.AUTHORIZE_MANAGEMENT, EventType.RENAME, EventType.DELETE, EventType.SEP, EventType.ATTRIBUTE);
            case TABLE:
                // Tables get data generation and truncate but no DESIGN entry, unlike views and
                // columns.
                return TreeMrUtil.createMenuList(EventType.OPEN, EventType.GEN_DATA, EventType.SEP, EventType.TRUNCATE, EventType.DELETE, EventType.SEP, EventType.RENAME, EventType.REFRESH, EventType.ATTRIBUTE);
            case PARTITION_TABLE:
                return TreeMrUtil.createMenuList(EventType.OPEN, EventType.DESIGN, EventType.ADD_PARTITION, EventType.DELETE, EventType.RENAME, EventType.SEP, EventType.REFRESH, EventType.ATTRIBUTE);
            case PARTITION_TABLE_CHILD:
                return TreeMrUtil.createMenuList(EventType.OPEN, EventType.DELETE, EventType.REMOVE_PARTITION, EventType.REFRESH, EventType.ATTRIBUTE);
            case COLUMN:
                return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.RENAME, EventType.DELETE, EventType.ATTRIBUTE);
            case PRIMARY_KEY:
            case UNIQUE_KEY:
            case FOREIGN_KEY:
            case CHECK_KEY:
            case INDEX:
            case RULE:
            case TRIGGER:
            case TYPE:
                // Key, index, rule, trigger and type objects share one menu of delete and
                // properties.
                return TreeMrUtil.createMenuList(EventType.DELETE, EventType.ATTRIBUTE);
            case VIEW:
                return TreeMrUtil.createMenuList(EventType.OPEN, EventType.DESIGN, EventType.SEP, EventType.DELETE, EventType.ATTRIBUTE);
            case M_VIEW:
                return TreeMrUtil.createMenuList(EventType.OPEN, EventType.DESIGN, EventType.SEP, EventType.DELETE, EventType.SEP, EventType.REFRESH_DATA, EventType.ATTRIBUTE);
            case FUNCTION:
            case PROCEDURE:
            case SEQUENCE:
                return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.SEP, EventType.DELETE, EventType.ATTRIBUTE);
            default:
                return TreeMrUtil.createMenuList();
        }
    }

    @Override
    public Map<String, EventType> getMultiRightMenu(TreeMrNode treeMrNode) {
        // With several nodes selected, only delete is offered, and only for these six kinds;
        // everything else gets an empty menu.
        switch (treeMrNode.getType()) {
            case TABLE:
            case TRIGGER:
            case COLUMN:
            case VIEW:
            case FUNCTION:
            case PROCEDURE:
                return TreeMrUtil.createMenuList(EventType.DELETE);
            default:
                return TreeMrUtil.createMenuList();

        }
    }

    @Override
    public List<Map<String, String>> getSchemas(Connection conn) {
        try {
            // Errors are printed and turned into an empty list, so a caller sees a failed query
            // the same way as a database with no schemas.
            return new Db2Database(conn).getAllSchema();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
