/*
 * Lists the children of a database-browser tree node for a SQL Server connection, one page at a
 * time. getTreeNodes chooses a catalog query by the parent's group type, each query numbering its
 * rows with ROW_NUMBER into a RowId column. getPageQuerySql then appends a RowId range to that
 * derived table so only the requested page is returned. Each row becomes a TreeMrNode with a type
 * and icon fixed by the group. A "More" node follows any full page.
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

public class SqlserverPageQuery extends AbsPageQuery {

    public SqlserverPageQuery(JdbcBean jdbcBean) {
        super(jdbcBean);
    }

    /**
     * 获取下方的节点
     *
     * @param treeMrNode 树节点
     * @param tms        要返回的节点
     */
    @Override
    public void getTreeNodes(Connection conn, TreeMrNode treeMrNode, List<TreeMrNode> tms, String filter) {
        // The filter text is pasted right after WHERE, before the fixed conditions, so an empty
        // string leaves each query intact.
        String filterStr = "";
        String icon = null;
        TreeMrType type = null;
        // Integer division maps the children already loaded to the next page. For example, 40
        // children with pageSize 20 gives page 3, which getPageQuerySql turns into RowId > 40 AND
        // RowId <= 60.
        int pageNum = treeMrNode.getChildSize() / pageSize + 1;
        List<Map<String, String>> lists = new ArrayList<>();
        switch (treeMrNode.getType()) {
            case MORE:
            case SCHEMA:
            case TABLE_GROUP:
                filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "obj.name", filter, true);
                // Each query ends with "as t" and no WHERE of its own, because getPageQuerySql
                // appends the RowId condition after it. The join to sysindexes keeps only index
                // rows with indid 0 or 1, so each table yields one row.
                String sql = String.format("SELECT name, RowId FROM\n" +
                                "(SELECT obj.name,ROW_NUMBER() OVER(Order by obj.name ) AS RowId\n" +
                                "FROM sys.sysobjects obj LEFT JOIN sys.objects o ON obj.name= o.name AND obj.id= o.object_id\n" +
                                "LEFT JOIN sys.schemas s ON o.schema_id = s.schema_id INNER JOIN sys.sysindexes AS i on obj.id = i.id\n" +
                                "WHERE %s obj.xtype = 'U'AND(i.indid IN (0, 1)) AND s.NAME = '%s') as t ",
                        filterStr, escapeLiteral(treeMrNode.getSchemaName()));
                lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
                type = TreeMrType.TABLE;
                icon = "poptables.png";
                break;
            case VIEW_GROUP:
                filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "o.name", filter, true);
                sql = String.format("SELECT name, RowId FROM\n" +
                                "(SELECT o.name,ROW_NUMBER() OVER(Order by o.name ) AS RowId\n" +
                                "FROM sys.sysobjects o LEFT JOIN sys.schemas s ON s.schema_id=o.uid   \n" +
                                "where %s s.name='%s' and xtype='V') as t",
                        filterStr, escapeLiteral(treeMrNode.getSchemaName()));
                lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
                type = TreeMrType.VIEW;
                icon = "view.png";
                break;
            case FUNCTION_GROUP:
                filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "o.name", filter, true);
                // Scalar, inline and table-valued functions (FN, IF, TF) are all labelled 'FN' and
                // all become FUNCTION nodes.
                sql = String.format("SELECT name, type, id, RowId FROM\n" +
                                "(SELECT o.name,'FN' type, id,ROW_NUMBER() OVER(Order by o.name ) AS RowId\n" +
                                "FROM sys.sysobjects o LEFT JOIN sys.schemas s ON s.schema_id=o.uid   \n" +
                                "where %s s.name='%s' and xtype in ('FN', 'IF','TF')) as t ",
                        filterStr, escapeLiteral(treeMrNode.getSchemaName()));
                lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
                type = TreeMrType.FUNCTION;
                icon = "function.png";
                break;
            case PROCEDURE_GROUP:
                filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "o.name", filter, true);
                sql = String.format("SELECT name, type, id, RowId FROM\n" +
                                "(SELECT o.name,'P' type, id,ROW_NUMBER() OVER(Order by o.name ) AS RowId\n" +
                                "FROM sys.sysobjects o LEFT JOIN sys.schemas s ON s.schema_id=o.uid   \n" +
                                "where %s s.name='%s' and xtype='P') as t ",
                        filterStr, escapeLiteral(treeMrNode.getSchemaName()));
                lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
                type = TreeMrType.PROCEDURE;
                icon = "procedure.png";
                break;
            case SEQUENCE_GROUP:
                filterStr = filter == null ? "" : CreateDbObjUtil.getLikeStr(true, "o.name", filter, true);
                // The id column is selected only for functions, procedures and sequences. Table
                // and view nodes therefore get a null id.
                sql = String.format("SELECT name, type, id, RowId FROM\n" +
                                "(SELECT o.name,'SO' type, id,ROW_NUMBER() OVER(Order by o.name ) AS RowId\n" +
                                "FROM sys.sysobjects o LEFT JOIN sys.schemas s ON s.schema_id=o.uid   \n" +
                                "where %s s.name='%s' and xtype='SO') as t ",
                        filterStr, escapeLiteral(treeMrNode.getSchemaName()));
                lists = queryData(conn, getPageQuerySql(sql, pageNum, pageSize));
                type = TreeMrType.SEQUENCE;
                icon = "sequence.png";
                break;
            default:
                break;
        }
        // Every row receives the node type and icon set by its group. An unmatched parent type
        // leaves lists empty and adds nothing.
        for (Map<String, String> map : lists) {
            TreeMrNode node = new TreeMrNode(map.get("name"), map.get("id"), type, icon);
            tms.add(node);
        }

        // 如果最后一页的数量等于每页的数量，则增加一个more节点
        if (lists.size() == pageSize) {
            // When the final page is exactly full, this node still appears, and the next request
            // returns no rows.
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
        // RowId > m * (n - 1) and RowId <= m * n
        return String.format("%s where RowId > %d AND RowId<= %d", sql, (pageNum - 1) * pageSize, pageNum * pageSize);
    }

    /**
     * Doubles each single quote so a schema name can sit inside a quoted literal. Null passes
     * through unchanged.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }


}
