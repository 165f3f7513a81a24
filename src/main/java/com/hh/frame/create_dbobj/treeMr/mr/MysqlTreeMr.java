/*
 * Builds the MySQL object tree for a database browser and picks the context-menu actions for its
 * nodes. getChildNodeList expands one node into its children by switching on the node's type.
 * Fixed group nodes get labels from getLang. Object lists come from live queries on the given
 * Connection through MysqlDatabase, MysqlUser, MysqlTable or a paged MysqlPageQuery. getRightMenu
 * and getMultiRightMenu map a node type to the actions offered for one selected node or for
 * several. getSchemas lists the databases in the row shape that callers read by the key
 * schema_name.
 */
package com.hh.frame.create_dbobj.treeMr.mr;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.page_query.MysqlPageQuery;
import com.hh.frame.create_dbobj.treeMr.TreeMrUtil;
import com.hh.frame.create_dbobj.treeMr.base.EventType;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.TabObjEnum;
import com.hh.frame.dbobj2.mysql.MysqlDatabase;
import com.hh.frame.dbobj2.mysql.MysqlUser;
import com.hh.frame.dbobj2.mysql.tab.MysqlTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * MySQL version of AbsTreeMr; it reads the inherited jdbc bean and pageSize and holds no state of
 * its own.
 */
public class MysqlTreeMr extends AbsTreeMr{

    public MysqlTreeMr(JdbcBean jdbcBean) {
        super(jdbcBean);
    }

    @Override
    public List<TreeMrNode> getChildNodeList(TreeMrNode treeMrNode, Connection conn, String filter) throws SQLException {
        List<TreeMrNode> tms = new ArrayList<>();
        switch (treeMrNode.getType())
        {
            case ROOT:
                // The schema name from the connection settings may be quoted in MySQL backticks;
                // when it starts with one, every backtick is removed, so "`shop`" becomes "shop"
                // for the node label.
                String schema = jdbc.getSchema();
                if (schema.startsWith("`")) {
                    schema = schema.replace("`", "");
                }
                // The root has exactly one child, the current schema. Expanding that child
                // (ROOT_DATA_MODEL) gives the four object groups below.
                tms.add(new TreeMrNode(schema, TreeMrType.ROOT_DATA_MODEL,"database.png"));
                break;
            case ADMIN_ROOT:
                tms.add(new TreeMrNode(getLang("userGroup"),TreeMrType.ROOT_USER_GROUP,"usercollection.png"));
                tms.add(new TreeMrNode(getLang("dbGroup"),TreeMrType.ROOT_DATABASE_GROUP,"database.png"));
                break;
            // Each row of getAllSchema becomes a DATABASE node named by its database_name column.
            case ROOT_DATABASE_GROUP:new MysqlDatabase(conn).getAllSchema().stream().
                    map(item -> new TreeMrNode(item.get("database_name"),TreeMrType.DATABASE,"database.png")).forEach(tms::add);
                break;
            case ROOT_TABLE_SPACE_GROUP:
                new MysqlDatabase(conn).getAllTableSpace().stream().
                        map(item -> new TreeMrNode(item.get("tablespace_name"),TreeMrType.TABLE_SPACE,"tablespace.png")).forEach(tms::add);
                break;
            case ROOT_USER_GROUP:new MysqlUser(conn).getAllUser().stream().
                    map(item -> new TreeMrNode(item.get("user_name"),TreeMrType.USER,"usercollection.png")).forEach(tms::add);
                break;
            // Fixed children that need no query: one group node each for tables, views, functions
            // and procedures.
            case ROOT_DATA_MODEL:tms.add(new TreeMrNode(getLang("table"), TreeMrType.TABLE_GROUP,"poptables.png"));
                tms.add(new TreeMrNode(getLang("view"), TreeMrType.VIEW_GROUP,"view.png"));
                tms.add(new TreeMrNode(getLang("function"), TreeMrType.FUNCTION_GROUP,"function.png"));
                tms.add(new TreeMrNode(getLang("procedure"), TreeMrType.PROCEDURE_GROUP,"procedure.png"));
                break;

            case TABLE_GROUP: case VIEW_GROUP: case FUNCTION_GROUP: case PROCEDURE_GROUP:
                // These four group types share one paged query. It fetches the object names of the
                // kind given by the node's type and appends them straight to tms.
                MysqlPageQuery query = new MysqlPageQuery(jdbc);
                // The page size must be set before getTreeNodes runs, or the inherited pageSize
                // would not limit the fetch.
                query.setPageSize(pageSize);
                query.getTreeNodes(conn,treeMrNode,tms,filter);
                break;

            case TABLE:
                // A table expands into four fixed sub-groups. Their contents are only queried
                // later, when each sub-group is expanded.
                tms.add(new TreeMrNode(getLang("columnGroup"),TreeMrType.COLUMN_GROUP,"table_column.png"));
                tms.add(new TreeMrNode(getLang("constraintGroup"),TreeMrType.CONSTRAINT_GROUP,"constraints.png"));
                tms.add(new TreeMrNode(getLang("indexGroup"),TreeMrType.INDEX_GROUP,"indexs.png"));
                tms.add(new TreeMrNode(getLang("triggerGroup"),TreeMrType.TRIGGER_GROUP,"triggers.png"));
                break;

            // The group node itself carries the schema and table names that MysqlTable needs, so
            // sub-group nodes must keep them from their table. Each returned column row yields one
            // COLUMN node named by column_name.
            case COLUMN_GROUP: new MysqlTable(conn,treeMrNode.getSchemaName(),treeMrNode.getTableName()).getAllColumn().stream().
                    map(item -> new TreeMrNode(item.get("column_name"),TreeMrType.COLUMN,"column.png")).forEach(tms::add);
                break;

            case CONSTRAINT_GROUP:
                // Constraint groups for primary, unique and foreign keys; each one is filled on
                // expansion by getSubObjNames with the matching TabObjEnum.
                tms.add(new TreeMrNode(getLang("primary_key_group"),TreeMrType.PRIMARY_KEY_GROUP,"constraints.png"));
                tms.add(new TreeMrNode(getLang("unique_key_group"),TreeMrType.UNIQUE_KEY_GROUP,"constraints.png"));
                tms.add(new TreeMrNode(getLang("foreign_key_group"),TreeMrType.FOREIGN_KEY_GROUP,"constraints.png"));
                break;

            // getSubObjNames returns plain name strings, so each item is used directly as the node
            // label instead of being read from a row map.
            case CHECK_KEY_GROUP:new MysqlTable(conn,treeMrNode.getSchemaName(),treeMrNode.getTableName()).getSubObjNames(TabObjEnum.CK).stream().
                    map(item -> new TreeMrNode(item,TreeMrType.CHECK_KEY,"constraints.png")).forEach(tms::add);
                break;
            case PRIMARY_KEY_GROUP:new MysqlTable(conn,treeMrNode.getSchemaName(),treeMrNode.getTableName()).getSubObjNames(TabObjEnum.PK).stream().
                    map(item -> new TreeMrNode(item,TreeMrType.PRIMARY_KEY,"constraints.png")).forEach(tms::add);
                break;
            case UNIQUE_KEY_GROUP:new MysqlTable(conn,treeMrNode.getSchemaName(),treeMrNode.getTableName()).getSubObjNames(TabObjEnum.UK).stream().
                    map(item -> new TreeMrNode(item,TreeMrType.UNIQUE_KEY,"constraints.png")).forEach(tms::add);
                break;
            case FOREIGN_KEY_GROUP:new MysqlTable(conn,treeMrNode.getSchemaName(),treeMrNode.getTableName()).getSubObjNames(TabObjEnum.FK).stream().
                    map(item -> new TreeMrNode(item,TreeMrType.FOREIGN_KEY,"constraints.png")).forEach(tms::add);
                break;
            // Indexes and triggers come back as row maps, so their names are read from the
            // index_name and trigger_name keys.
            case INDEX_GROUP:new MysqlTable(conn,treeMrNode.getSchemaName(),treeMrNode.getTableName()).getAllIndex().stream().
                    map(item -> new TreeMrNode(item.get("index_name"),TreeMrType.INDEX,"index.png")).forEach(tms::add);
                break;
            case TRIGGER_GROUP:new MysqlTable(conn,treeMrNode.getSchemaName(),treeMrNode.getTableName()).getAllTrigger().stream().
                    map(item -> new TreeMrNode(item.get("trigger_name"),TreeMrType.TRIGGER,"trigger.png")).forEach(tms::add);
                break;
            default:
                break;
        }
        return tms;
    }

    /**
     * Returns the actions for a single selected node, keyed by String. Types with no case, such as
     * TABLE_SPACE_GROUP-like types not listed, get an empty menu. SEP marks a separator between
     * groups of entries.
     */
    @Override
    public Map<String, EventType> getRightMenu(TreeMrNode treeMrNode)
    {
        switch (treeMrNode.getType())
        {
            case ROOT:return TreeMrUtil.createMenuList(EventType.CONNECT,EventType.DISCONNECT,EventType.ATTRIBUTE);
            case ADMIN_ROOT:
                return TreeMrUtil.createMenuList(EventType.ATTRIBUTE);
            case ROOT_DATABASE_GROUP:
            case ROOT_TABLE_SPACE_GROUP:
            case ROOT_USER_GROUP:
            case COLUMN_GROUP:
            case CHECK_KEY_GROUP:
            case PRIMARY_KEY_GROUP:
            case UNIQUE_KEY_GROUP:
            case FOREIGN_KEY_GROUP:
            case INDEX_GROUP:
            case TRIGGER_GROUP:
            case DATA_MODEL_SCHEMA_GROUP:
                // Group nodes whose children are plain listings all share the same add, refresh
                // and attribute actions.
                return TreeMrUtil.createMenuList(EventType.ADD,EventType.SEP,EventType.REFRESH,EventType.ATTRIBUTE);
            case ROOT_DATA_MODEL:
                return TreeMrUtil.createMenuList(EventType.BACKUP,EventType.RESTORE,EventType.TRUNCATE_DB,EventType.REFRESH);
            case TABLE_GROUP:case VIEW_GROUP:case FUNCTION_GROUP:case PROCEDURE_GROUP:
                // Only the four paged groups offer FILTER, which matches the filter that
                // getChildNodeList applies to them.
                return TreeMrUtil.createMenuList(EventType.ADD,EventType.FILTER,EventType.REFRESH,EventType.ATTRIBUTE);
            case TABLE:
                return TreeMrUtil.createMenuList(EventType.OPEN,EventType.RENAME,EventType.GEN_DATA,
                        EventType.DELETE,EventType.TRUNCATE,EventType.SEP,EventType.ATTRIBUTE);
            // The constraint group holds only fixed sub-groups, so refresh is its only action.
            case CONSTRAINT_GROUP: return TreeMrUtil.createMenuList(EventType.REFRESH);
            case TABLE_SPACE:case DATABASE:
            case FOREIGN_KEY:case PRIMARY_KEY:case CHECK_KEY:case UNIQUE_KEY:
            case TRIGGER: return TreeMrUtil.createMenuList(EventType.DELETE,EventType.ATTRIBUTE);
            case USER: return TreeMrUtil.createMenuList(EventType.DESIGN,EventType.AUTHORIZE_MANAGEMENT,
                    EventType.DELETE,EventType.ATTRIBUTE);
            case SCHEMA:
                return TreeMrUtil.createMenuList(EventType.DESIGN,EventType.DELETE,EventType.SEP,
                        EventType.BACKUP,EventType.RESTORE,EventType.SEP,EventType.ATTRIBUTE);
            case VIEW: return TreeMrUtil.createMenuList(EventType.OPEN,EventType.DESIGN,
                    EventType.DELETE,EventType.SEP,EventType.ATTRIBUTE);
            case FUNCTION:
            case PROCEDURE:
                return TreeMrUtil.createMenuList(EventType.DESIGN,EventType.RUN,
                        EventType.DELETE,EventType.SEP,EventType.ATTRIBUTE);
            case COLUMN:
                return TreeMrUtil.createMenuList(EventType.DESIGN,EventType.RENAME,
                        EventType.DELETE,EventType.SEP,EventType.ATTRIBUTE);
            case INDEX:
                return TreeMrUtil.createMenuList(EventType.DELETE,EventType.SEP,EventType.ATTRIBUTE);
            default:return TreeMrUtil.createMenuList();
        }
    }

    @Override
    public Map<String, EventType> getMultiRightMenu(TreeMrNode treeMrNode)
    {
        switch (treeMrNode.getType())
        {
            case TABLE:case DATABASE:case SCHEMA:case VIEW:
            case FUNCTION:case PROCEDURE:
            case COLUMN:case M_VIEW:case SEQUENCE:
            case TYPE:
            case TRIGGER_FUNCTION:
                return TreeMrUtil.createMenuList(EventType.DELETE);
            default:return TreeMrUtil.createMenuList();
        }
    }

    @Override
    public List<Map<String, String>> getSchemas(Connection conn)
    {
        List<Map<String, String>> schemas;
        try
        {
            schemas = new MysqlDatabase(conn).getAllSchema();
        } catch (SQLException throwables)
        {
            throwables.printStackTrace();
            return new ArrayList<>();
        }
        // Copies each row's database_name into a schema_name key in the same map, so the rows also
        // carry schema_name. The returned rows are the ones getAllSchema produced, changed in
        // place.
        schemas.forEach(item -> {
            String s = item.put("schema_name", item.get("database_name"));
        });
        return schemas;
    }
}
