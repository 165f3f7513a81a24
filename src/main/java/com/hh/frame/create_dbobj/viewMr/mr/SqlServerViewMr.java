/*
 * SQL Server version of the view manager. A DATABASE root named by TreeMrUtil.getSqlServerDbName
 * expands to schemas, and SCHEMA or MORE nodes are paged by SqlserverPageQuery. Materialized views
 * are reported as unsupported, and no method in this class reads the isMaterialized flag. View
 * text is cut out of the full CREATE statement, and createView and updateView are overridden to
 * run CREATE VIEW and ALTER VIEW directly.
 */
package com.hh.frame.create_dbobj.viewMr.mr;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.create_dbobj.page_query.SqlserverPageQuery;
import com.hh.frame.create_dbobj.treeMr.TreeMrUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.sqlserver.SqlServerDatabase;
import com.hh.frame.dbobj2.sqlserver.SqlServerTable;
import com.hh.frame.dbobj2.sqlserver.SqlSessionEnum;
import com.hh.frame.dbobj2.sqlserver.SqlSessionObj;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SqlServerViewMr extends AbsViewMr {

  public SqlServerViewMr(JdbcBean jdbc) {
    super(jdbc);
  }

  @Override
  public boolean isSupportMView() {
    return false;
  }

  @Override
  public List<TreeMrNode> getChildNode(TreeMrNode treeMrNode, Connection conn) {
    List<TreeMrNode> nodeList = new ArrayList<>();
    // Any exception is printed and swallowed, so callers receive whatever nodes were added before
    // the failure, possibly none, instead of an error.
    try {
      switch (treeMrNode.getType()) {
        // Schema nodes are built from the schema_name column only, with no id.
        case DATABASE:
          SqlServerDatabase db = new SqlServerDatabase(conn);
          db.getAllSchema().stream()
              .map(item -> new TreeMrNode(item.get("schema_name"),
                  TreeMrType.SCHEMA, "schema"))
              .forEach(nodeList::add);
          break;
        case MORE:
        case SCHEMA:
          SqlserverPageQuery pageQuery = new SqlserverPageQuery(jdbc);
          pageQuery.getTreeNodes(conn, treeMrNode, nodeList);
          break;
        default:
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return nodeList;
  }

  @Override
  public TreeMrNode getRootNode(Connection conn) {
    return new TreeMrNode(TreeMrUtil.getSqlServerDbName(jdbc),
        TreeMrType.DATABASE, "database");
  }

  @Override
  public List<Map<String, String>> getCols(String schemaName, String tableName,
      Connection conn) throws SQLException {
    SqlServerTable hhTable = new SqlServerTable(conn, schemaName, tableName);
    return hhTable.getAllColumn();
  }

  @Override
  public String getViewDefineSql(Connection conn, String schemaName, String viewName,
      boolean isMaterialized) throws SQLException {
    SqlSessionObj obj = new SqlSessionObj(conn, schemaName,
        SqlSessionEnum.view, viewName);
    // Example: "CREATE VIEW [dbo].[v1] AS SELECT 1" loses everything through "] AS " and leaves
    // "SELECT 1". The character before AS must be whitespace, ')', ']' or a quote, so a name such
    // as dbo.has is not cut early. Text with no match comes back unchanged.
    String define = obj.getCreateSql();
    // keep only the query part after "CREATE VIEW ... AS", which may begin with a WITH clause
    return define.replaceFirst("(?is)^.*?\\bCREATE\\s+VIEW\\s.*?[\\s)\\]\"]AS\\s+", "");
  }

  @Override
  public void createView(Connection conn, String schemaName, String viewName,
      String defineSql, boolean isMaterialized) throws SQLException {
    // Schema and view names are inserted as given, without bracket quoting, so names that need
    // quoting must arrive already quoted.
    String sql = "CREATE VIEW %s.%s  AS %s";
    SqlExeUtil.executeUpdate(conn,
        String.format(sql, schemaName, viewName, defineSql));
  }

  @Override
  public void updateView(Connection conn, String schemaName, String viewName,
      String defineSql, boolean isMaterialized) throws SQLException {
    // ALTER VIEW changes an existing view in place and fails if the view does not exist, so this
    // is only for views that createView or an earlier step has already made.
    String sql = String.format("ALTER VIEW  %s.%s AS %s", schemaName, viewName,
        defineSql);
    SqlExeUtil.executeUpdate(conn, sql);
  }

}
