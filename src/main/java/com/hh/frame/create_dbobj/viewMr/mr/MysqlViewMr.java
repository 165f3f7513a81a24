/*
 * MySQL view manager: the root node is the connected database, typed as a schema so that opening
 * it goes straight to paging through MysqlPageQuery. Materialized views are not supported, and
 * view creation and update use the base class SQL.
 */
package com.hh.frame.create_dbobj.viewMr.mr;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.page_query.MysqlPageQuery;
import com.hh.frame.create_dbobj.treeMr.TreeMrUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.mysql.MysqlSessionEnum;
import com.hh.frame.dbobj2.mysql.MysqlSessionObj;
import com.hh.frame.dbobj2.mysql.tab.MysqlTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MysqlViewMr extends AbsViewMr {

  public MysqlViewMr(JdbcBean jdbc) {
    super(jdbc);
  }

  @Override
  public boolean isSupportMView() {
    return false;
  }



  @Override
  public List<TreeMrNode> getChildNode(TreeMrNode treeMrNode, Connection conn) throws SQLException {
    List<TreeMrNode> nodeList = new ArrayList<>();
    // Only schema and more-page nodes have children; any other node yields an empty list.
    if (treeMrNode.getType() == TreeMrType.SCHEMA || treeMrNode.getType() == TreeMrType.MORE) {
      new MysqlPageQuery(jdbc).getTreeNodes(conn, treeMrNode, nodeList);
    }
    return nodeList;
  }

  @Override
  public TreeMrNode getRootNode(Connection conn) {
    return new TreeMrNode(TreeMrUtil.getMysqlDbName(conn, jdbc), TreeMrType.SCHEMA, "database");
  }


  @Override
  public List<Map<String, String>> getCols(String schemaName, String tableName, Connection conn)
      throws SQLException {
    MysqlTable hhTable = new MysqlTable(conn, schemaName, tableName);
    return hhTable.getAllColumn();
  }


  @Override
  public String getViewDefineSql(Connection conn, String schemaName, String viewName,
      boolean isMaterialized) throws SQLException {
    // isMaterialized is ignored here; the define entry of the view session object is returned.
    MysqlSessionObj viewObj = new MysqlSessionObj(conn, schemaName, MysqlSessionEnum.view,
        viewName);
    Map<String, String> map = viewObj.getProp();
    return map.get("define");
  }

}
