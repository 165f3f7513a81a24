/*
 * Oracle version of the view manager: it builds a navigation tree rooted at one schema, reads
 * column lists, and fetches the text of views and materialized views from the data dictionary. The
 * root is a SCHEMA node, so getChildNode is first called with that node and hands its children to
 * OraclePageQuery, which appends into the list it is given. Materialized views are reported as
 * supported, and getViewDefineSql picks ALL_VIEWS or ALL_MVIEWS by the isMaterialized flag.
 */
package com.hh.frame.create_dbobj.viewMr.mr;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;
import com.hh.frame.create_dbobj.page_query.OraclePageQuery;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.ora.tab.OraTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class OrViewMr extends AbsViewMr {

  public OrViewMr(JdbcBean jdbc) {
    super(jdbc);
  }

  @Override
  public boolean isSupportMView() {
    return true;
  }

  @Override
  public List<TreeMrNode> getChildNode(TreeMrNode treeMrNode, Connection conn) throws Exception {
    List<TreeMrNode> nodeList = new ArrayList<>();
    // Only SCHEMA and MORE nodes have children here; any other type returns an empty list, and
    // unlike the other managers there is no DATABASE level above the schema.
    if (treeMrNode.getType() == TreeMrType.SCHEMA 
        || treeMrNode.getType() == TreeMrType.MORE) {
      OraclePageQuery pageQuery = new OraclePageQuery(jdbc);
      pageQuery.getTreeNodes(conn, treeMrNode, nodeList);
    }
    return nodeList;
  }

  @Override
  public TreeMrNode getRootNode(Connection conn) {
    String schema = jdbc.getSchema();
    // A null, empty or all-space schema falls back to the login user, so schema "" with user APP
    // gives a root node named APP.
    String ownerName = StringUtils.isBlank(schema) ? jdbc.getUser() : schema;
    return new TreeMrNode(ownerName, TreeMrType.SCHEMA, "database");
  }

  @Override
  public List<Map<String, String>> getCols(String schemaName, String tableName, Connection conn)
      throws SQLException {
    OraTable hhTable = new OraTable(conn, schemaName, tableName);
    return hhTable.getAllColumn();
  }

  @Override
  public String getViewDefineSql(Connection conn, String schemaName, String viewName,
      boolean isMaterialized) throws SQLException {
    if (!isMaterialized) {
      String sql = String.format(
          "select text from  ALL_VIEWS where view_name = '%s' and owner='%s'",
          SqlStrUtil.toWhereStr(DBTypeEnum.oracle, viewName),
          SqlStrUtil.toWhereStr(DBTypeEnum.oracle, schemaName));
      Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql);
      // An empty map means no row matched; the name and owner comparison is exact, so both must be
      // spelled as stored in the dictionary.
      if (!map.isEmpty()) {
        return map.get("text");
      }
    } else {
      String sql = String.format(
          "select query from  ALL_MVIEWS where MVIEW_NAME = '%s'  and owner='%s'",
          SqlStrUtil.toWhereStr(DBTypeEnum.oracle, viewName),
          SqlStrUtil.toWhereStr(DBTypeEnum.oracle, schemaName));
      Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql);
      if (!map.isEmpty()) {
        return map.get("query");
      }
    }
    // Reached when no dictionary row matches, so callers get an empty string rather than null.
    return "";
  }
}
