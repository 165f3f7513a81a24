/*
 * Lists DM schema objects under a tree node one page at a time: tables, views, materialized views,
 * functions, procedures, sequences, types, triggers and packages. Each branch builds a catalog
 * query whose inner select numbers rows with ROW_NUMBER ordered by name and wraps it as a derived
 * table. getPageQuerySql then adds a Row_Id range on the outer select. The page number comes from
 * the node's existing child count, and rows are fetched through queryData. Each row becomes a node
 * appended to the caller's list, followed by a More node when the page came back full.
 */
package com.hh.frame.create_dbobj.page_query;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.CreateDbObjUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * DM分页查找
 * 
 */
public class DmPageQuery extends AbsPageQuery {

    public DmPageQuery(JdbcBean jdbcBean) {
        super(jdbcBean);
    }

    @Override
    public void getTreeNodes(Connection conn, TreeMrNode treeMrNode, List<TreeMrNode> tms, String filter) {
        String icon = null;
        TreeMrType type = null;
        // Only the function and procedure branches set this flag; it makes the loop below choose
        // the type and icon per row instead of per branch.
        boolean isFuncOrProc = false;
        // With pageSize 100, a node that already holds 100 children requests page 2, rows 101 to
        // 200.
        int pageNum = treeMrNode.getChildSize() / this.pageSize + 1;
        List<Map<String, String>> lists = new ArrayList<>();
        switch (treeMrNode.getType()) {
        // A More node is handled as a table group, so paging continues with the table query for
        // its schema.
        case MORE:
        case SCHEMA:
        case TABLE_GROUP:
            // filterStr and sql are declared in this first case and reused by the later cases,
            // which share the scope of the switch block.
            String filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "t.table_name", filter, true);
            // The inner join with all_tab_COMMENTS on name and owner means a table appears only if
            // it has a matching comment row.
            String sql = String.format("SELECT name, Row_Id FROM\n"
                            + "(select t.table_name name, ROW_NUMBER() OVER(Order by t.table_name) Row_Id\n"
                            + "from all_tables t,all_tab_COMMENTS tc \n" + "where %s t.table_name=tc.table_name \n"
                            + "and t.owner=tc.owner and t.owner='%s' \n"
                            + "order by t.table_name) as t",
                    filterStr, escapeLiteral(treeMrNode.getSchemaName()));
            lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
            type = TreeMrType.TABLE;
            icon = "poptables.png";
            break;
        case VIEW_GROUP:
            filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "a.view_name", filter, true);
            // Views are taken from all_views joined to all_objects of type VIEW. Any name found in
            // user_mviews for this schema is left out, which keeps materialized views for their
            // own group. The schema name fills both the owner check and the schema lookup in
            // all_objects.
            sql = String.format(
                    "SELECT name, Row_Id FROM\n" + "(select a.view_name name, ROW_NUMBER() OVER(Order by a.view_name) Row_Id\n"
                            + "from all_views a,all_objects c \n"
                            + "where %s a.owner='%s' and a.owner=c.owner and c.object_name=a.view_name and c.object_type='VIEW'\n"
                            + "and not exists(\n"
                            + "select 1 from user_mviews b where b.schid in(select object_id from all_objects where object_name='%s' and object_type='SCH') \n"
                            + "and b.mview_name= a.view_name)\n" + "order by a.view_name) as t ",
                    filterStr, escapeLiteral(treeMrNode.getSchemaName()), escapeLiteral(treeMrNode.getSchemaName()));
            lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
            type = TreeMrType.VIEW;
            icon = "view.png";
            break;
        case M_VIEW_GROUP:
            filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "mview_name", filter, true);
            // Materialized views are read from user_mviews and restricted to the schema id found
            // by looking up the schema name as an object of type SCH. The schema name fills the
            // constant owner column and the lookup, and the filter is applied inside the
            // all_objects lookup.
            sql = String.format("select name, row_id from (\n"
                            + "\tselect mview_name name ,'%s' as owner, ROW_NUMBER() OVER(Order by mview_name) Row_Id \n"
                            + "\tfrom user_mviews where schid in(select object_id from all_objects\n"
                            + "\twhere %s object_name='%s' and object_type='SCH')\n"
                            + "\torder by mview_name) as t ",
                    escapeLiteral(treeMrNode.getSchemaName()), filterStr, escapeLiteral(treeMrNode.getSchemaName()));
            lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
            type = TreeMrType.M_VIEW;
            icon = "view2.png";
            break;
        case FUNCTION_GROUP:
            filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "object_name", filter, true);
            // Functions and procedures select object_type and object_id so the loop can set each
            // node's type and id from its row.
            sql = String.format(
                    "SELECT name,type,id, Row_Id FROM\n" + "(select  object_name as name, object_type type,object_id id, ROW_NUMBER() OVER(Order by object_name) Row_Id \n"
                            + "from all_objects where %s owner='%s' and object_type in ('FUNCTION') order by object_name) as t ",
                    filterStr, escapeLiteral(treeMrNode.getSchemaName()));
            lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
            type = TreeMrType.FUNCTION;
            icon = "function.png";
            isFuncOrProc = true;
            break;
        case PROCEDURE_GROUP:
            filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "object_name", filter, true);
            sql = String.format(
                    "SELECT name,type,id, Row_Id FROM\n" + "(select  object_name as name, object_type type,object_id id, ROW_NUMBER() OVER(Order by object_name) Row_Id \n"
                            + "from all_objects where %s owner='%s' and object_type in ('PROCEDURE') order by object_name) as t ",
                    filterStr, escapeLiteral(treeMrNode.getSchemaName()));
            lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
            type = TreeMrType.PROCEDURE;
            icon = "procedure.png";
            isFuncOrProc = true;
            break;
        case SEQUENCE_GROUP:
            filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "object_name", filter, true);
            sql = String.format("SELECT name, Row_Id FROM\n"
                            + "(select object_name as name, ROW_NUMBER() OVER(Order by object_name) Row_Id \n"
                            + "from all_objects where %s owner='%s' and object_type='SEQUENCE' order by object_name) as t ",
                    filterStr, escapeLiteral(treeMrNode.getSchemaName()));
            lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
            type = TreeMrType.SEQUENCE;
            icon = "sequence.png";
            break;
        case TYPE_GROUP:
            filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "object_name", filter, true);
            // Types include objects of type CLASS as well as TYPE.
            sql = String.format(
                "select name, row_id from (\n" 
                    + "select object_name as name,owner,\n"
                    + "ROW_NUMBER() OVER(Order by object_name) Row_Id\n"
                    + "from all_objects \n"  
                    + "where %s owner='%s' \n" 
                    + "and object_type in('CLASS','TYPE')\n" 
                    + "order by object_name)  t ",
            filterStr, escapeLiteral(treeMrNode.getSchemaName()));
            lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
            type = TreeMrType.TYPE;
            icon = "dbtype.png";
            break;
        case TRIGGER_GROUP:
            filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "object_name", filter, true);
            // GENERATED = 'N' keeps only triggers flagged as not generated.
            sql = String.format(
                "select name, row_id from (\n" 
                    + "select object_name as name,owner,\n"
                    + "ROW_NUMBER() OVER(Order by object_name) Row_Id\n"
                    + "from all_objects \n"  
                    + "where %s owner='%s' \n" 
                    + "and object_type='TRIGGER' \n" 
                    + "and GENERATED = 'N' \n"
                    + "order by object_name) as t ",
            filterStr, escapeLiteral(treeMrNode.getSchemaName()));
            lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
            type = TreeMrType.TRIGGER;
            icon = "trigger.png";
            break;
        case PACKAGE_GROUP:
            filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "object_name", filter, true);
            sql = String.format("SELECT name, Row_Id FROM\n"
                            + "(select object_name as name, ROW_NUMBER() OVER(Order by object_name) Row_Id \n"
                            + "from all_objects where %s owner='%s' and object_type='PACKAGE' order by object_name) as t ",
                    filterStr, escapeLiteral(treeMrNode.getSchemaName()));
            lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
            type = TreeMrType.PACKAGE;
            icon = "package.png";
            break;
        // Unhandled node types leave lists empty, so nothing is appended, not even a More node.
        default:
            break;
        }
        for (Map<String, String> map : lists) {
            // Rows whose type is FUNCTION become function nodes; any other value becomes a
            // procedure node.
            if (isFuncOrProc) {
                type = "FUNCTION".equals(map.get("type")) ? TreeMrType.FUNCTION : TreeMrType.PROCEDURE;
                icon = "FUNCTION".equals(map.get("type"))?"function.png":"procedure.png";
            }
            // id is null except for function and procedure rows, which carry object_id.
            TreeMrNode node = new TreeMrNode(map.get("name"), map.get("id"), type, icon);
            tms.add(node);
        }
        // A full page means more rows may exist. If the total is an exact multiple of pageSize,
        // the next request returns nothing.
        if (lists.size() == pageSize) {
            TreeMrNode node = new TreeMrNode("More", TreeMrType.MORE, "more.png");
            tms.add(node);
        }
    }

    private String getPageQuerySql(String sql, int pageNum, int pageSize) {
        // Example: page 3 with size 50 gives Row_Id > 100 AND Row_Id <= 150.
        return String.format("%s where Row_Id > %d AND Row_Id <= %d", sql, (pageNum - 1) * pageSize,
                pageNum * pageSize);
    }

    private String escapeLiteral(String value) {
        // Doubles single quotes so schema names stay inside their literals; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

}
