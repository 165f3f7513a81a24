/*
 * PostgreSQL version of the view manager, built on the HHdb object classes with the pg prefix. The
 * tree starts at a DATABASE node named via TreeMrUtil.getMysqlDbName. That node expands to its
 * schemas, and SCHEMA or MORE nodes are paged by HhPgPageQuery into the list passed in. Column
 * lists and view definitions are read through HHdbTable and HHdbSessionObj, and materialized views
 * are supported.
 */
package com.hh.frame.create_dbobj.viewMr.mr;

import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.page_query.HhPgPageQuery;
import com.hh.frame.create_dbobj.treeMr.TreeMrUtil;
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

/**
 * pgsql views and materialized views
 */
public class PgViewMr extends AbsViewMr {

  public PgViewMr(JdbcBean jdbc) {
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
      case DATABASE: {
        // Unlike the Oracle and SQL Server trees, schema nodes here carry the id from getAllSchema
        // as well as the name.
        HHdbDatabase db = new HHdbDatabase(conn, treeMrNode.getName(), HHdbPgsqlPrefixEnum.pg);
        // schemas starting with "hh" are left out
        db.getAllSchema().stream()
            .filter(item -> !item.get("name").startsWith("hh"))
            .map(item -> new TreeMrNode(item.get("name"), item.get("id"), TreeMrType.SCHEMA,
                "schema")).forEach(nodeList::add);
        break;
      }
      case SCHEMA:
      case MORE:
        HhPgPageQuery pageQuery = new HhPgPageQuery(jdbc);
        pageQuery.getTreeNodes(conn, treeMrNode, nodeList);
        break;
      // Any other node type is a leaf and yields an empty list.
      default:
        break;
    }
    return nodeList;
  }

  @Override
  public TreeMrNode getRootNode(Connection conn) {
    return new TreeMrNode(TreeMrUtil.getMysqlDbName(conn, jdbc), TreeMrType.DATABASE, "database");
  }

  @Override
  public List<Map<String, String>> getCols(String schemaName, String tableName, Connection conn)
      throws SQLException {
    HHdbTable hhTable = new HHdbTable(conn, schemaName, tableName, HHdbPgsqlPrefixEnum.pg);
    return hhTable.getAllColumn();
  }

  @Override
  public String getViewDefineSql(Connection conn, String schemaName, String viewName,
      boolean isMaterialized) throws SQLException {
    // The flag picks the object kind: false reads a plain view, true a materialized view, and the
    // definition then comes from one property map for either kind.
    HHdbSessionObj viewObj = new HHdbSessionObj(conn, schemaName, viewName, null,
        isMaterialized == false ? HHdbSessionEnum.view : HHdbSessionEnum.mview,
        HHdbPgsqlPrefixEnum.pg);
    Map<String, String> map = viewObj.getProp("");
    // There is no empty-string fallback here; the result is whatever the property map holds under
    // the define key.
    return map.get("define");
  }
}
