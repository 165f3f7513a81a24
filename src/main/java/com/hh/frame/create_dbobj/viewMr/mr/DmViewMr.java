/*
 * DM view manager: lists schemas with their ids under the database node, pages schema contents
 * through DmPageQuery, reads columns via DmTable, and fetches view definitions from the data
 * dictionary. Creating and updating views use the shared SQL of the base class. Unlike the Db2
 * manager, exceptions raised while building child nodes reach the caller.
 */
package com.hh.frame.create_dbobj.viewMr.mr;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;
import com.hh.frame.create_dbobj.page_query.DmPageQuery;
import com.hh.frame.create_dbobj.treeMr.TreeMrUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.dm.DmUser;
import com.hh.frame.dbobj2.dm.tab.DmTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DmViewMr extends AbsViewMr {

  public DmViewMr(JdbcBean jdbc) {
    super(jdbc);
  }

  @Override
  public boolean isSupportMView() {
    return true;
  }

  @Override
  public List<TreeMrNode> getChildNode(TreeMrNode treeMrNode, Connection conn) throws Exception {
    List<TreeMrNode> nodeList = new ArrayList<>();
    switch (treeMrNode.getType()) {
      // Schema nodes carry both the name and the id from the schema list.
      case DATABASE:
        //查询所有schema
        new DmUser(conn).getAllSchema().stream().map(item -> {
          return new TreeMrNode(item.get("name"), item.get("id"), TreeMrType.SCHEMA, "schema.png");
        }).forEach(nodeList::add);

        break;
      case MORE:
      case SCHEMA:
        new DmPageQuery(jdbc).getTreeNodes(conn, treeMrNode, nodeList);
        break;
      default:
        break;
    }
    return nodeList;
  }

  @Override
  public TreeMrNode getRootNode(Connection conn) {
    return new TreeMrNode(TreeMrUtil.getDmDbName(conn), TreeMrType.DATABASE, "database");
  }


  @Override
  public List<Map<String, String>> getCols(String schemaName, String tableName, Connection conn)
      throws SQLException {
    DmTable hhTable = new DmTable(conn, schemaName, tableName);
    return hhTable.getAllColumn();
  }

  /**
   * 获取视图 定义：普通视图查 all_views，物化视图查 user_mviews
   */
  @Override
  public String getViewDefineSql(Connection conn, String schemaName, String viewName,
      boolean isMaterialized) throws SQLException {
    // Names pass through dealSingleQuote for the dm type before they are placed in the SQL.
    if (!isMaterialized) {
      StringBuffer sql = new StringBuffer();
      // Plain views are looked up by owner (the schema) and view name, and the stored text is
      // returned as is.
      sql.append("select text from all_views where owner=")
          .append(SqlStrUtil.dealSingleQuote(DBTypeEnum.dm, schemaName)).append(" ");
      sql.append(" and view_name = ").append(SqlStrUtil.dealSingleQuote(DBTypeEnum.dm, viewName))
          .append("");
      Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql.toString());
      if (!map.isEmpty()) {
        return map.get("text");
      }
    } else {
      // Materialized views are matched by schema id. The subquery finds the object of type SCH
      // with the schema name, and its id must equal schid in user_mviews.
      StringBuffer sql = new StringBuffer("select t1.query from user_mviews t1 ");
      sql.append("   where t1.schid = (select object_id from all_objects where object_name=");
      sql.append(SqlStrUtil.dealSingleQuote(DBTypeEnum.dm, schemaName))
          .append(" and object_type='SCH') ");
      sql.append(" and t1.mview_name=").append(SqlStrUtil.dealSingleQuote(DBTypeEnum.dm, viewName))
          .append(" ");
      Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql.toString());
      if (!map.isEmpty()) {
        return map.get("query");
      }
    }
    // Returns an empty string when no row matches.
    return "";
  }

}
