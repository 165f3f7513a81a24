/*
 * Lists the children of a database-browser tree node for an Oracle connection, one page at a time.
 * getTreeNodes picks a data-dictionary query by the parent node's group type, adds the optional
 * name filter, and wraps the query with getPageQuerySql so only the requested page is fetched.
 * Each result row becomes a TreeMrNode whose type and icon are fixed per group or chosen per row.
 * A trailing "More" node is added when a full page came back. The page number comes from how many
 * children the parent already holds, so repeated calls walk forward through the list.
 */
package com.hh.frame.create_dbobj.page_query;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.CreateDbObjUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * oracle分页处理
 *
 */
public class OraclePageQuery extends AbsPageQuery {

    /**
     * Hands the connection settings to the parent class; isDba reads the user name from them.
     */
    public OraclePageQuery(JdbcBean jdbcBean) {
        super(jdbcBean);
    }

    /**
     * Appends at most pageSize object nodes, plus possibly one "More" node, to tms. It does not
     * clear tms. If the node type matches no case, lists stays empty and nothing is added.
     */
    @Override
    public void getTreeNodes(Connection conn, TreeMrNode treeMrNode, List<TreeMrNode> tms, String filter) {
        String icon = null;
        TreeMrType type = null;
        boolean isFuncOrProc = false;
        boolean isRecycleBin = false;
        boolean isType = false;
        boolean isWindow = false;
        boolean isJob = false;
        // Integer division turns the children already loaded into the next page to fetch. For
        // example, with pageSize 50 and 100 children the result is 100/50+1 = 3, so rows 101 to
        // 150 are requested.
        int pageNum = treeMrNode.getChildSize() / pageSize + 1;
        List<Map<String, String>> lists = new ArrayList<>();
        // Every branch builds its SQL with the filter text placed straight after WHERE, ahead of
        // the fixed conditions. A null filter therefore leaves the plain query unchanged.
        switch (treeMrNode.getType()) {
            case CLUSTER_GROUP:
            case SCHEDULE_GROUP:
            case PROGRAM_GROUP:
            case CHAIN_GROUP:
            case JOB_CLASS_GROUP:
                // These five groups share one ALL_OBJECTS query and differ only in the OBJECT_TYPE
                // value, the node type and the icon set by the inner switch.
                String objectType = "";
                switch (treeMrNode.getType()) {
                    case CLUSTER_GROUP:
                        icon = "cluster.png";
                        type = TreeMrType.CLUSTER;
                        objectType = "CLUSTER";
                        break;
                    case SCHEDULE_GROUP:
                        icon = "schedule.png";
                        type = TreeMrType.SCHEDULE;
                        objectType = "SCHEDULE";
                        break;
                    case PROGRAM_GROUP:
                        icon = "program.png";
                        type = TreeMrType.PROGRAM;
                        objectType = "PROGRAM";
                        break;
                    case CHAIN_GROUP:
                        icon = "chain.png";
                        type = TreeMrType.CHAIN;
                        objectType = "CHAIN";
                        break;
                    case JOB_CLASS_GROUP:
                        icon = "job_class.png";
                        type = TreeMrType.JOB_CLASS;
                        objectType = "JOB CLASS";
                        break;
                    default:
                        break;
                }
                String filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "OBJECT_NAME", filter, true);
                // The schema name is passed through escapeLiteral because it is pasted into a
                // quoted SQL literal. A name such as O'X becomes 'O''X'.
                String sql = String.format("select OBJECT_NAME NAME from all_objects where %s object_type = '%s' AND OWNER = '%s' ORDER BY OBJECT_NAME",
                        filterStr, objectType, escapeLiteral(treeMrNode.getSchemaName()));
                lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
                break;
            case WINDOW_GROUP:
                // Scheduler windows are not filtered by schema. The "1 = 1" keeps the WHERE clause
                // valid when the filter is empty. The enabled column is read later to pick the
                // icon.
                filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "WINDOW_NAME", filter, true);
                sql = String.format("select WINDOW_NAME name, enabled from all_scheduler_windows where %s 1 = 1 order by window_name",
                        filterStr);
                lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
                type = TreeMrType.WINDOW;
                isWindow = true;
                break;
            // A MORE node runs the same table query as SCHEMA and TABLE_GROUP. Its child count
            // sets which page of tables is loaded.
            case MORE:
            case SCHEMA:
            case TABLE_GROUP:
                filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "T.TABLE_NAME", filter, true);
                type = TreeMrType.TABLE;
                icon = "poptables.png";
                // Nested and secondary tables are left out. Tables whose name matches a
                // materialized view of the same owner are also left out, because those appear
                // under M_VIEW_GROUP.
                sql = String.format("SELECT T.TABLE_NAME as name FROM SYS.ALL_ALL_TABLES T \nWHERE %s T.NESTED = 'NO' AND T.SECONDARY = 'N' AND T.OWNER = '%s' AND T.TABLE_NAME NOT IN (SELECT MVIEW_NAME FROM SYS.ALL_MVIEWS WHERE OWNER='%s')\n" +
                        "ORDER BY T.TABLE_NAME", filterStr, escapeLiteral(treeMrNode.getSchemaName()), escapeLiteral(treeMrNode.getSchemaName()));
                lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
                break;
            case VIEW_GROUP:
                filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "V.VIEW_NAME", filter, true);
                sql = String.format("SELECT V.VIEW_NAME as name FROM SYS.ALL_VIEWS V \n" +
                        "WHERE %s V.OWNER = '%s' ORDER BY V.VIEW_NAME", filterStr, escapeLiteral(treeMrNode.getSchemaName()));
                lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
                type = TreeMrType.VIEW;
                icon = "view.png";
                break;
            case M_VIEW_GROUP:
                filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "MVIEW_NAME", filter, true);
                sql = String.format("SELECT MVIEW_NAME as name FROM ALL_MVIEWS WHERE %s OWNER='%s' ORDER BY MVIEW_NAME", filterStr, escapeLiteral(treeMrNode.getSchemaName()));
                lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
                type = TreeMrType.M_VIEW;
                icon = "view2.png";
                break;
            case M_VIEW_LOG_GROUP:
                filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "MASTER", filter, true);
                // Each log is listed under the name of its master table, not the log table. The
                // log table is used only for ordering.
                sql = String.format("select master as name from ALL_MVIEW_LOGS where %s LOG_OWNER = '%s' order by log_table",
                        filterStr, escapeLiteral(treeMrNode.getSchemaName()));
                lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
                type = TreeMrType.M_VIEW_LOG;
                icon = "mv_log.png";
                break;
            case TYPE_GROUP:
                filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "OBJECT_NAME", filter, true);
                // STATUS is selected so the loop can show an error icon for TYPE rows that are not
                // VALID.
                sql = String.format("SELECT T.OWNER owner, T.OBJECT_NAME NAME, T.STATUS\n" +
                        "FROM ALL_OBJECTS T\n" +
                        "WHERE %s T.OWNER = '%s'\n" +
                        "AND OBJECT_TYPE = 'TYPE'\n" +
                        "ORDER BY T.OBJECT_NAME", filterStr, escapeLiteral(treeMrNode.getSchemaName()));
                lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
                type = TreeMrType.TYPE;
                icon = "type.png";
                isType = true;
                break;
            case TYPE_BODY_GROUP:
                filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "OBJECT_NAME", filter, true);
                sql = String.format("SELECT OBJECT_ID id, OBJECT_NAME AS NAME, OWNER, STATUS, CREATED create_time, LAST_DDL_TIME FROM ALL_OBJECTS WHERE %s OWNER = '%s'\n" +
                        " AND OBJECT_TYPE = 'TYPE BODY' ORDER BY OBJECT_NAME", filterStr, escapeLiteral(treeMrNode.getSchemaName()));
                lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
                type = TreeMrType.TYPE_BODY;
                icon = "type_body.png";
                isType = true;
                break;
            case TRIGGER_GROUP:
                filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "TRIGGER_NAME", filter, true);
                // The constant 1 fills the id column so trigger nodes get a non-null id.
                sql = String.format("SELECT AT.TRIGGER_NAME     as \"name\", " +
                        "       AT.OWNER            AS \"owner\", " +
                        "       AT.BASE_OBJECT_TYPE AS \"type\", " +
                        "       AT.TABLE_NAME       AS \"table_name\", " +
                        "       1                   as \"id\" " +
                        "FROM SYS.ALL_TRIGGERS AT " +
                        "WHERE %s AT.OWNER = '%s' ORDER BY AT.TRIGGER_NAME ", filterStr, escapeLiteral(treeMrNode.getSchemaName()));
                lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
                type = TreeMrType.TRIGGER;
                icon = "triggers.png";
                break;
            case FUNCTION_GROUP:
                filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "O.OBJECT_NAME", filter, true);
                // The left join to user_errors marks objects that have errors. NVL2 yields the
                // object type with "2" appended when an error row matches, for example FUNCTION2,
                // and the plain type otherwise. That value becomes the icon. DISTINCT collapses
                // the duplicates produced when one object has several error rows. Objects still in
                // the recycle bin are excluded.
                sql = String.format("SELECT distinct O.OBJECT_NAME as name, O.OBJECT_TYPE as type, O.OBJECT_ID as id, " +
                                "NVL2(E.NAME, O.OBJECT_TYPE || 2, O.OBJECT_TYPE) icon\n" +
                                " FROM SYS.ALL_OBJECTS O\n" +
                                "left join user_errors e on o.OBJECT_TYPE = e.type and o.OBJECT_NAME = e.name\n" +
                                "WHERE %s O.OBJECT_TYPE IN ('FUNCTION') AND O.OWNER = '%s'\n" +
                                "AND O.OBJECT_ID NOT IN (SELECT PURGE_OBJECT FROM RECYCLEBIN)\n" +
                                "ORDER BY O.OBJECT_TYPE, O.OBJECT_NAME",
                        filterStr, escapeLiteral(treeMrNode.getSchemaName()));
                lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
                isFuncOrProc = true;
                break;
            case PROCEDURE_GROUP:
                filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "O.OBJECT_NAME", filter, true);
                sql = String.format("SELECT distinct O.OBJECT_NAME as name, O.OBJECT_TYPE as type, O.OBJECT_ID as id, " +
                                "NVL2(E.NAME, O.OBJECT_TYPE || 2, O.OBJECT_TYPE) icon\n" +
                                " FROM SYS.ALL_OBJECTS O\n" +
                                "left join user_errors e on o.OBJECT_TYPE = e.type and o.OBJECT_NAME = e.name\n" +
                                "WHERE %s O.OBJECT_TYPE IN ('PROCEDURE') AND O.OWNER = '%s'\n" +
                                "AND O.OBJECT_ID NOT IN (SELECT PURGE_OBJECT FROM RECYCLEBIN)\n" +
                                "ORDER BY O.OBJECT_TYPE, O.OBJECT_NAME",
                        filterStr, escapeLiteral(treeMrNode.getSchemaName()));
                lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
                isFuncOrProc = true;
                break;
            case SEQUENCE_GROUP:
                filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "SEQUENCE_NAME", filter, true);
                sql = String.format("SELECT SEQUENCE_NAME as name FROM SYS.ALL_SEQUENCES \n" +
                        "WHERE %s SEQUENCE_OWNER = '%s' ORDER BY SEQUENCE_NAME ", filterStr, escapeLiteral(treeMrNode.getSchemaName()));
                lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
                type = TreeMrType.SEQUENCE;
                icon = "sequence.png";
                break;
            case RECYCLE_BIN_GROUP:
                filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "ORIGINAL_NAME", filter, true);
                // Reads the whole recycle bin when the user appears in V$PWFILE_USERS, and only
                // the user's own bin otherwise. No schema condition is applied.
                sql = String.format("select original_name name, TYPE from %s where %s 1 = 1 order by original_name",
                        isDba(conn, jdbcBean.getUser()) ? "dba_recyclebin" : "user_recyclebin", filterStr);
                lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
                icon = "sequence.png";
                isRecycleBin = true;
                break;
            case PACKAGE_GROUP:
                filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "O.OBJECT_NAME", filter, true);
                // DISTINCT merges a package spec and its body into a single node.
                sql = String.format("SELECT DISTINCT O.OBJECT_NAME as name FROM ALL_OBJECTS O WHERE %s O.OBJECT_TYPE IN ('PACKAGE', 'PACKAGE BODY') \n" +
                        "AND O.OWNER = '%s' ORDER BY O.OBJECT_NAME", filterStr, escapeLiteral(treeMrNode.getSchemaName()));
                lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
                icon = "package.png";
                type = TreeMrType.PACKAGE;
                break;
            case SYNONYM_GROUP:
                filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "O.OBJECT_NAME", filter, true);
                sql = String.format("SELECT DISTINCT O.OBJECT_NAME as name FROM ALL_OBJECTS O WHERE %s O.OBJECT_TYPE = 'SYNONYM' \n" +
                        "AND O.OWNER = '%s' ORDER BY O.OBJECT_NAME", filterStr, escapeLiteral(treeMrNode.getSchemaName()));
                lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
                icon = "synonym.png";
                type = TreeMrType.SYNONYM;
                break;
            case DBLINK_GROUP:
                filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "DB_LINK", filter, true);
                // Each name is shown as owner.link, so public links and the schema's own links
                // stay distinct.
                sql = String.format("select owner || '.' || db_link name from all_db_links where %s owner in ('%s', 'PUBLIC') order by owner, db_link",
                        filterStr, escapeLiteral(treeMrNode.getSchemaName()));
                lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
                icon = "dblink.png";
                type = TreeMrType.DBLINK;
                break;
            case WINDOW_GROUPS_GROUP:
                filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "WINDOW_GROUP_NAME", filter, true);
                sql = String.format("select WINDOW_GROUP_NAME name from all_scheduler_window_groups where %s 1 = 1 order by window_group_name",
                        filterStr);
                lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
                icon = "window_group.png";
                type = TreeMrType.WINDOW_GROUPS;
                break;
            case JOB_GROUP:
                filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "JOB_NAME", filter, true);
                // The enabled column drives the job icon in the loop below.
                sql = String.format("select JOB_NAME NAME, enabled from ALL_SCHEDULER_JOBS where %s owner = '%s' order by JOB_NAME",
                        filterStr, escapeLiteral(treeMrNode.getSchemaName()));
                lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
                type = TreeMrType.JOB;
                isJob = true;
                break;
            default:
                break;
        }
        // The flags set in the switch let a single loop give group-fixed values to most nodes and
        // override type and icon per row where a column decides them.
        for (Map<String, String> map : lists) {
            if (isFuncOrProc) {
                // Any row whose type is not FUNCTION becomes a PROCEDURE node. The icon is the
                // NVL2 value from the query.
                type = "FUNCTION".equals(map.get("type")) ? TreeMrType.FUNCTION : TreeMrType.PROCEDURE;
                icon = map.get("icon");
            }
            if (isRecycleBin) {
                // Only TABLE rows become table entries. Every other recycle-bin type is shown as
                // an index with the constraints icon.
                type = "TABLE".equals(map.get("type")) ? TreeMrType.RECYCLE_BIN_TABLE : TreeMrType.RECYCLE_BIN_INDEX;
                icon = "TABLE".equals(map.get("type")) ? "poptables.png" : "constraints.png";
            }
            if (isType) {
                // The same isType flag serves both type groups, so the parent type decides between
                // the type and type-body icon sets.
                if (TreeMrType.TYPE_GROUP.equals(treeMrNode.getType())) {
                    icon = "VALID".equals(map.get("status")) ? "type.png" : "type_error.png";
                } else {
                    icon = "VALID".equals(map.get("status")) ? "type_body.png" : "type_body_error.png";
                }
            }
            if (isWindow) {
                // Scheduler views report enabled as the text TRUE or FALSE. Any other value, null
                // included, gets the disabled icon.
                icon = ("TRUE".equals(map.get("enabled"))) ? "window2.png" : "window.png";
            }
            if (isJob) {
                icon = ("TRUE".equals(map.get("enabled"))) ? "job2.png" : "job.png";
            }
            // The id is null for rows whose query selects no id column. Keys are read in lower
            // case: name, id, type, status, enabled, icon.
            TreeMrNode node = new TreeMrNode(map.get("name"), map.get("id"), type, icon);
            tms.add(node);
        }

        // 如果最后一页的数量等于每页的数量，则增加一个more节点
        if (lists.size() == pageSize) {
            // When the last page is exactly full, for example 50 rows with pageSize 50, this node
            // still appears, and expanding it returns an empty page.
            TreeMrNode node = new TreeMrNode("More", TreeMrType.MORE, "more.png");
            tms.add(node);
        }
    }


    /**
     * 获取分页查询Sql
     *
     * @param sql
     * @param pageNum
     * @param pageSize
     * @return
     */
    private String getPageQuerySql(String sql, int pageNum, int pageSize) {
        // 第n页取 rownum 在 ((n - 1) * pageSize, n * pageSize] 之间的行
        return String.format("SELECT * FROM ( SELECT a.*, rownum rn FROM (%s) a) WHERE %d*%d >= rn and (%d-1)*%d < rn"
                , sql, pageSize, pageNum, pageNum, pageSize);
    }

    /**
     * Reports DBA access by checking whether the user has a row in V$PWFILE_USERS. A query failure
     * is printed and treated as "not a DBA", so the user's own recycle bin is used instead.
     */
    private boolean isDba(Connection conn, String user) {
        try {
            String sql = "select * from V$PWFILE_USERS where username = '%s'";
            return SqlQueryUtil.selectStrMapList(conn, String.format(sql, escapeLiteral(user))).size() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Doubles each single quote so the value can sit inside a '...' SQL literal. Null is returned
     * unchanged.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
