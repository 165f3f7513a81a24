/*
 * Builds the SQL Server object tree for a connection: child nodes for each kind of node,
 * right-click menus for one or many selected nodes, and the list of user schemas. getChildNodeList
 * switches on the node type. Container nodes get fixed, localized group children. Other nodes are
 * filled by querying SqlServerDatabase, SqlServerUser, SqlSession or SqlTable, and five large
 * groups are paged through SqlserverPageQuery. The inherited jdbc, pageSize and versionBean are
 * read on every expansion, and the schema-name filter appears both in the tree and in getSchemas.
 */
package com.hh.frame.create_dbobj.treeMr.mr;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.page_query.SqlserverPageQuery;
import com.hh.frame.create_dbobj.treeMr.TreeMrUtil;
import com.hh.frame.create_dbobj.treeMr.base.EventType;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.TabObjEnum;
import com.hh.frame.dbobj2.sqlserver.SqlServerDatabase;
import com.hh.frame.dbobj2.sqlserver.SqlServerUser;
import com.hh.frame.dbobj2.sqlserver.SqlSession;
import com.hh.frame.dbobj2.sqlserver.SqlSessionEnum;
import com.hh.frame.dbobj2.sqlserver.tab.SqlTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * sqlserver树操作
 * 
 */
public class SqlServerTreeMr extends AbsTreeMr {

    /**
     * The bean goes to the base class, and this class reads it back as jdbc to resolve the
     * database name and to build page queries.
     */
    public SqlServerTreeMr(JdbcBean jdbc) {
        super(jdbc);
    }

    /**
     * Returns the children of one expanded node, or an empty list for any type without a case
     * below, such as a COLUMN leaf. Schema and table names come from the node itself, so nodes
     * under a schema or table must carry them for the queries to hit the right object.
     */
    @Override
    public List<TreeMrNode> getChildNodeList(TreeMrNode treeMrNode,
            Connection conn, String filter) throws SQLException {
        List<TreeMrNode> nodeList = new ArrayList<>();

        String schemaName = treeMrNode.getSchemaName();
        String tableName = treeMrNode.getTableName();
        // Resolved from the connection bean on every call, even for branches that do not use it.
        String dbName = TreeMrUtil.getSqlServerDbName(jdbc);
        switch (treeMrNode.getType()) {
        case ROOT:
            // The root has exactly one child, labelled with the configured database name, which
            // opens the data-model branch.
            nodeList.add(
                    new TreeMrNode(dbName, TreeMrType.ROOT_DATA_MODEL, "database.png"));
            break;
        case ROOT_DATA_MODEL:
            nodeList.add(new TreeMrNode(getLang("schema"),
                    TreeMrType.DATA_MODEL_SCHEMA_GROUP, "schemaindex.png"));
            break;
        // The admin root splits into a database group and a user group, each listed by its own
        // query below.
        case ADMIN_ROOT:
            nodeList.add(new TreeMrNode(getLang("dbGroup"),
                    TreeMrType.ROOT_DATABASE_GROUP, "database.png"));
            nodeList.add(new TreeMrNode(getLang("userGroup"),
                    TreeMrType.ROOT_USER_GROUP, "profile-icon.png"));
            break;
        case ROOT_DATABASE_GROUP:
            // Each returned row becomes a DATABASE node labelled by its "database_name" value; a
            // row without that key yields a null label, since Map.get returns null.
            SqlServerDatabase db = new SqlServerDatabase(conn, "");
            List<Map<String, String>> list = db.getAllDatabase();
            list.stream()
                    .map(item -> new TreeMrNode(item.get("database_name"),
                            TreeMrType.DATABASE, "database.png"))
                    .forEach(nodeList::add);
            break;
        case ROOT_USER_GROUP:
            // Same pattern as databases, but rows are keyed by "user_name" and become USER nodes.
            SqlServerUser user = new SqlServerUser(conn);
            List<Map<String, String>> userList = user.getAllUser();
            userList.stream()
                    .map(item -> new TreeMrNode(item.get("user_name"),
                            TreeMrType.USER, "quser.png"))
                    .forEach(nodeList::add);
            break;
        case DATA_MODEL_SCHEMA_GROUP:
            // System schemas are hidden: names starting with "db_", plus "sys" and
            // "INFORMATION_SCHEMA", are dropped. For rows dbo, sys, db_owner, sales, only dbo and
            // sales become SCHEMA nodes. getSchemas applies the same three tests, so change both
            // together.
            SqlServerDatabase sdb = new SqlServerDatabase(conn, dbName);
            List<Map<String, String>> sdbList = sdb.getAllSchema();
            sdbList.stream()
                    .filter(item -> !item.get("schema_name").startsWith("db_")
                            && !"sys".equals(item.get("schema_name"))
                            && !"INFORMATION_SCHEMA"
                                    .equals(item.get("schema_name")))
                    .map(item -> new TreeMrNode(item.get("schema_name"),
                            TreeMrType.SCHEMA, "schema.png"))
                    .forEach(nodeList::add);
            break;

        case SCHEMA:
            // A schema expands into fixed group nodes, added in this order: tables, views,
            // functions, procedures, sequences (when allowed), types, rules, synonyms, triggers.
            // Functions and procedures share one icon.
            nodeList.add(new TreeMrNode(getLang("table"),
                    TreeMrType.TABLE_GROUP, "poptables.png"));

            nodeList.add(new TreeMrNode(getLang("view"), TreeMrType.VIEW_GROUP,
                    "view.png"));

            nodeList.add(new TreeMrNode(getLang("function"),
                    TreeMrType.FUNCTION_GROUP, "function.png"));

            nodeList.add(new TreeMrNode(getLang("procedure"),
                    TreeMrType.PROCEDURE_GROUP, "function.png"));

            // The sequence group appears only when the server's major version is 11 or higher;
            // older servers list no sequences.
            if (versionBean.getBigVer() >= 11) {
                nodeList.add(new TreeMrNode(getLang("sequence"),
                        TreeMrType.SEQUENCE_GROUP, "sequenceindex.png"));
            }

            nodeList.add(new TreeMrNode(getLang("type"), TreeMrType.TYPE_GROUP,
                    "dbtype.png"));

            nodeList.add(new TreeMrNode(getLang("ruleGroup"),
                    TreeMrType.RULE_GROUP, "rules.png"));

            nodeList.add(new TreeMrNode(getLang("synonymGroup"),
                    TreeMrType.SYNONYM_GROUP, "synonym.png"));

            nodeList.add(new TreeMrNode(getLang("trigger"),
                    TreeMrType.TRIGGER_GROUP, "triggers.png"));

            break;

        // These five groups can be large, so they are fetched a page at a time. The page query
        // appends straight into nodeList, and this is the only branch that uses the filter
        // argument.
        case TABLE_GROUP:
        case VIEW_GROUP:
        case FUNCTION_GROUP:
        case PROCEDURE_GROUP:
        case SEQUENCE_GROUP:
            SqlserverPageQuery pmq = new SqlserverPageQuery(jdbc);
            // The page size is set before getTreeNodes, so each expansion returns at most pageSize
            // entries per request.
            pmq.setPageSize(pageSize);
            pmq.getTreeNodes(conn, treeMrNode, nodeList, filter);
            break;

        // Each of these four cases sits in braces so its own session variable can reuse the name.
        // The names are listed per schema via SqlSession, unpaged and unfiltered, and mapped
        // one-to-one to leaf nodes.
        case TYPE_GROUP: {
            SqlSession session = new SqlSession(conn, schemaName);
            List<String> types = session.getSubObjNames(SqlSessionEnum.type);
            types.stream().map(
                    item -> new TreeMrNode(item, TreeMrType.TYPE, "dbtype.png"))
                    .forEach(nodeList::add);
        }
            break;
        case TRIGGER_GROUP: {
            SqlSession session = new SqlSession(conn, schemaName);
            List<String> triggers = session
                    .getSubObjNames(SqlSessionEnum.trigger);
            triggers.stream()
                    .map(item -> new TreeMrNode(item, TreeMrType.TRIGGER,
                            "trigger.png"))
                    .forEach(nodeList::add);
        }
            break;
        case SYNONYM_GROUP: {
            SqlSession session = new SqlSession(conn, schemaName);
            List<String> synonyms = session
                    .getSubObjNames(SqlSessionEnum.synonym);
            synonyms.stream()
                    .map(item -> new TreeMrNode(item, TreeMrType.SYNONYM,
                            "synonym.png"))
                    .forEach(nodeList::add);
        }
            break;
        case RULE_GROUP: {
            SqlSession session = new SqlSession(conn, schemaName);
            List<String> rules = session.getSubObjNames(SqlSessionEnum.rule);
            rules.stream()
                    .map(item -> new TreeMrNode(item, TreeMrType.RULE,
                            "rule.png"))
                    .forEach(nodeList::add);
        }
            break;
        // A table expands into three fixed groups; their contents are queried only when each group
        // is itself expanded.
        case TABLE:
            nodeList.add(new TreeMrNode(getLang("columnGroup"),
                    TreeMrType.COLUMN_GROUP, "table_column.png"));

            nodeList.add(new TreeMrNode(getLang("constraintGroup"),
                    TreeMrType.CONSTRAINT_GROUP, "constraints.png"));

            nodeList.add(new TreeMrNode(getLang("indexGroup"),
                    TreeMrType.INDEX_GROUP, "indexs.png"));

            break;
        case COLUMN_GROUP:
            // Column, index and key lookups build a SqlTable from both the schema and table name
            // held on the group node, so both must be set when these groups are created.
            SqlTable st = new SqlTable(conn, schemaName, tableName);
            List<String> cols = st.getSubObjNames(TabObjEnum.COLUMN);
            cols.stream().map(item -> new TreeMrNode(item, TreeMrType.COLUMN,
                    "column.png")).forEach(nodeList::add);
            break;

        case CONSTRAINT_GROUP:
            // Constraints are split into four fixed subgroups, each filled by its own SqlTable
            // query (CK, PK, FK, UK) when expanded.
            nodeList.add(new TreeMrNode(getLang("check_key_group"),
                    TreeMrType.CHECK_KEY_GROUP, "constraints.png"));

            nodeList.add(new TreeMrNode(getLang("primary_key_group"),
                    TreeMrType.PRIMARY_KEY_GROUP, "constraints.png"));

            nodeList.add(new TreeMrNode(getLang("foreign_key_group"),
                    TreeMrType.FOREIGN_KEY_GROUP, "constraints.png"));

            nodeList.add(new TreeMrNode(getLang("unique_key_group"),
                    TreeMrType.UNIQUE_KEY_GROUP, "constraints.png"));

            break;
        case INDEX_GROUP: {
            SqlTable table = new SqlTable(conn, schemaName, tableName);
            List<String> indexs = table.getSubObjNames(TabObjEnum.INDEX);

            indexs.stream().map(item -> new TreeMrNode(item, TreeMrType.INDEX,
                    "index.png")).forEach(nodeList::add);
            break;
        }

        case CHECK_KEY_GROUP: {
            SqlTable table = new SqlTable(conn, schemaName, tableName);
            List<String> ks = table.getSubObjNames(TabObjEnum.CK);

            ks.stream()
                    .map(item -> new TreeMrNode(item, TreeMrType.CHECK_KEY,
                            "constraints.png"))
                    .forEach(nodeList::add);
            break;
        }

        case FOREIGN_KEY_GROUP: {
            SqlTable table = new SqlTable(conn, schemaName, tableName);
            List<String> ks = table.getSubObjNames(TabObjEnum.FK);

            ks.stream()
                    .map(item -> new TreeMrNode(item,
                            TreeMrType.FOREIGN_KEY, "constraints.png"))
                    .forEach(nodeList::add);
            break;
        }

        case PRIMARY_KEY_GROUP: {
            SqlTable table = new SqlTable(conn, schemaName, tableName);
            List<String> ks = table.getSubObjNames(TabObjEnum.PK);

            ks.stream()
                    .map(item -> new TreeMrNode(item,
                            TreeMrType.PRIMARY_KEY, "constraints.png"))
                    .forEach(nodeList::add);
            break;
        }

        case UNIQUE_KEY_GROUP: {
            SqlTable table = new SqlTable(conn, schemaName, tableName);
            List<String> ks = table.getSubObjNames(TabObjEnum.UK);

            ks.stream()
                    .map(item -> new TreeMrNode(item,
                            TreeMrType.UNIQUE_KEY, "constraints.png"))
                    .forEach(nodeList::add);
            break;
        }

        // Leaf types and unlisted types fall through here and produce no children.
        default:
            break;
        }
        return nodeList;
    }

    /**
     * Maps a node type to the ordered actions of its context menu. SEP entries mark separators
     * between action groups, and any type without a case gets an empty menu.
     */
    @Override
    public Map<String, EventType> getRightMenu(TreeMrNode treeMrNode) {
        switch (treeMrNode.getType()) {

        // Connection-level actions appear only on the data-model root; the admin root offers just
        // its properties.
        case ROOT:
            return TreeMrUtil.createMenuList(EventType.CONNECT,
                    EventType.DISCONNECT, EventType.ATTRIBUTE);
        case ADMIN_ROOT:
            return TreeMrUtil.createMenuList(EventType.ATTRIBUTE);

        // These cases fall through to one shared menu of add, refresh and properties. The trigger
        // group is listed here and so offers ADD, unlike the type, synonym and rule groups below.
        case ROOT_DATABASE_GROUP:
        case ROOT_USER_GROUP:
        case DATA_MODEL_SCHEMA_GROUP:
        case TRIGGER_GROUP:
        case COLUMN_GROUP:
        case INDEX_GROUP:
        case CHECK_KEY_GROUP:
        case FOREIGN_KEY_GROUP:
        case PRIMARY_KEY_GROUP:
        case UNIQUE_KEY_GROUP:

        case ROOT_TABLE_SPACE_GROUP:
        case M_VIEW_GROUP:
            return TreeMrUtil.createMenuList(EventType.ADD, EventType.REFRESH,
                    EventType.ATTRIBUTE);

        // The schema menu carries database-wide actions (backup, restore, truncate) split into
        // three blocks by separators.
        case SCHEMA:
            return TreeMrUtil.createMenuList(EventType.DESIGN,
                    EventType.DELETE, EventType.SEP,
                    EventType.BACKUP, EventType.RESTORE, EventType.SEP,
                    EventType.TRUNCATE_DB, EventType.REFRESH,
                    EventType.ATTRIBUTE);
        // These are the paged groups, and only they offer FILTER, which matches the filter string
        // consumed by the page query in getChildNodeList.
        case TABLE_GROUP:
        case VIEW_GROUP:
        case FUNCTION_GROUP:
        case PROCEDURE_GROUP:
        case SEQUENCE_GROUP:
            return TreeMrUtil.createMenuList(EventType.ADD,
                    EventType.FILTER, EventType.REFRESH, EventType.ATTRIBUTE);
        // Listed without paging in getChildNodeList, so these groups offer only refresh and
        // properties.
        case TYPE_GROUP:
        case SYNONYM_GROUP:
        case RULE_GROUP:
            return TreeMrUtil.createMenuList(EventType.REFRESH,
                    EventType.ATTRIBUTE);
        case TABLE:
            return TreeMrUtil.createMenuList(EventType.OPEN,
                    EventType.GEN_DATA, EventType.SEP, EventType.TRUNCATE,
                    EventType.DELETE, EventType.SEP, EventType.RENAME,
                    EventType.REFRESH, EventType.ATTRIBUTE);
        case CONSTRAINT_GROUP:
        case DATA_MODEL_EXTENSION_GROUP:
            return TreeMrUtil.createMenuList(EventType.REFRESH);

        // Simple leaf objects can only be deleted or inspected; triggers add DESIGN below.
        case DATABASE:
        case PRIMARY_KEY:
        case UNIQUE_KEY:
        case FOREIGN_KEY:
        case CHECK_KEY:
        case INDEX:
        case RULE:
        case SYNONYM:
        case TYPE:
            return TreeMrUtil.createMenuList(EventType.DELETE,
                    EventType.ATTRIBUTE);

        case TRIGGER:
            return TreeMrUtil.createMenuList(EventType.DESIGN,
                    EventType.DELETE, EventType.ATTRIBUTE);

        case EXTENSION:
            return TreeMrUtil.createMenuList(EventType.INSTALL,
                    EventType.UNINSTALL, EventType.ATTRIBUTE);

        case USER:
            return TreeMrUtil.createMenuList(EventType.DESIGN,
                    EventType.AUTHORIZE_MANAGEMENT, EventType.RENAME,
                    EventType.DELETE, EventType.SEP, EventType.ATTRIBUTE);

        case PARTITION_TABLE: // 父表
            return TreeMrUtil.createMenuList(EventType.OPEN,
                    EventType.DESIGN,
                    EventType.ADD_PARTITION, EventType.DELETE,
                    EventType.RENAME,
                    EventType.SEP, EventType.REFRESH, EventType.ATTRIBUTE);

        case PARTITION_TABLE_CHILD: // 子表
            return TreeMrUtil.createMenuList(EventType.OPEN,
                    EventType.DELETE, EventType.REMOVE_PARTITION,
                    EventType.REFRESH, EventType.ATTRIBUTE);

        case COLUMN:
            return TreeMrUtil.createMenuList(EventType.DESIGN,
                    EventType.RENAME, EventType.DELETE,
                    EventType.ATTRIBUTE);
        case VIEW:
            return TreeMrUtil.createMenuList(EventType.OPEN,
                    EventType.DESIGN, EventType.SEP, EventType.DELETE,
                    EventType.ATTRIBUTE);
        case M_VIEW:
            return TreeMrUtil.createMenuList(EventType.OPEN,
                    EventType.DESIGN, EventType.SEP, EventType.DELETE,
                    EventType.SEP, EventType.REFRESH_DATA,
                    EventType.ATTRIBUTE);
        case FUNCTION:
        case PROCEDURE:
            return TreeMrUtil.createMenuList(EventType.DESIGN,
                    EventType.RUN, EventType.SEP, EventType.DELETE,
                    EventType.ATTRIBUTE);
        case TRIGGER_FUNCTION:
            return TreeMrUtil.createMenuList(EventType.DESIGN,
                    EventType.SEP,
                    EventType.DELETE, EventType.ATTRIBUTE);
        case SEQUENCE:
            return TreeMrUtil.createMenuList(EventType.DESIGN,
                    EventType.RENAME,
                    EventType.SEP, EventType.DELETE, EventType.SEP,
                    EventType.REFRESH, EventType.ATTRIBUTE);
        default:
            return TreeMrUtil.createMenuList();
        }
    }

    /**
     * Menu for a multi-selection: only DELETE is offered, and only for the types listed; every
     * other type gets an empty menu, so mixed actions are not offered in bulk.
     */
    @Override
    public Map<String, EventType> getMultiRightMenu(TreeMrNode treeMrNode) {
        switch (treeMrNode.getType()) {
        case TABLE:
        case RULE:
        case SYNONYM:
        case TYPE:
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

    /**
     * Returns the raw schema rows for the configured database, filtered like the
     * DATA_MODEL_SCHEMA_GROUP branch but keeping whole maps instead of building nodes.
     */
    @Override
    public List<Map<String, String>> getSchemas(Connection conn) {
        String dbName = TreeMrUtil.getSqlServerDbName(jdbc);
        List<Map<String, String>> retMaps = new ArrayList<>();
        List<Map<String, String>> sdbList;
        try {
            sdbList = new SqlServerDatabase(conn, dbName).getAllSchema();
            for (Map<String, String> item : sdbList) {
                // Keeps a row unless its schema_name starts with "db_" or equals "sys" or
                // "INFORMATION_SCHEMA"; other keys in the row are passed through unchanged.
                if (!item.get("schema_name").startsWith("db_")
                        && !"sys".equals(item.get("schema_name"))
                        && !"INFORMATION_SCHEMA"
                                .equals(item.get("schema_name"))) {
                    retMaps.add(item);
                }
            }
        } catch (SQLException e) {
            // A query failure is printed and then returned as an empty list, so a caller sees the
            // same result as a database with no user schemas.
            e.printStackTrace();
            // A new empty list is returned rather than retMaps, so no rows gathered before the
            // exception reach the caller.
            return new ArrayList<>();
        }

        return retMaps;
    }

}
