/*
 * Manager for hhdb views, built on the PostgreSQL one. Its root node, materialized-view support
 * and create or update SQL come from PgViewMr, while tables, schemas and view sessions use hhdb
 * objects with the hh prefix. Child nodes and view definitions come from those objects.
 */
package com.hh.frame.create_dbobj.viewMr.mr;

import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.page_query.HhPgPageQuery;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.hhdb.HHdbDatabase;
import com.hh.frame.dbobj2.hhdb.HHdbSessionEnum;
import com.hh.frame.dbobj2.hhdb.HHdbSessionObj;
import com.hh.frame.dbobj2.hhdb.tab.HHdbTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HHViewMr extends PgViewMr {

    public HHViewMr(JdbcBean jdbc) {
        super(jdbc);
    }


    @Override
    public List<TreeMrNode> getChildNode(TreeMrNode treeMrNode, Connection conn) throws SQLException {
        List<TreeMrNode> nodeList = new ArrayList<>();
        switch (treeMrNode.getType()) {
            case DATABASE:
                //查询所有schema
                new HHdbDatabase(conn, treeMrNode.getName(), HHdbPgsqlPrefixEnum.hh).getAllSchema().stream().filter(item -> !item.get("name").startsWith("hh"))
                        .map(item -> new TreeMrNode(item.get("name"), item.get("id"), TreeMrType.SCHEMA, "schema")).forEach(nodeList::add);

                break;
            case MORE:
            case SCHEMA:
                new HhPgPageQuery(jdbc).getTreeNodes(conn, treeMrNode, nodeList);
                break;
            default:
                break;
        }
        return nodeList;
    }


    @Override
    public List<Map<String, String>> getCols(String schemaName, String tableName, Connection conn) throws SQLException {
        HHdbTable hhTable = new HHdbTable(conn, schemaName, tableName, HHdbPgsqlPrefixEnum.hh);
        return hhTable.getAllColumn();
    }


    @Override
    public String getViewDefineSql(Connection conn, String schemaName, String viewName, boolean isMaterialized) throws SQLException {
        // The session object type follows isMaterialized: view for plain views and mview
        // otherwise. The definition is the define entry of its property map.
        HHdbSessionObj viewObj = new HHdbSessionObj(conn, schemaName, viewName, null
                , !isMaterialized ? HHdbSessionEnum.view : HHdbSessionEnum.mview, HHdbPgsqlPrefixEnum.hh);
        Map<String, String> map = viewObj.getProp("");
        return map.get("define");
    }

}
