/*
 * Base for per-database view managers that build the object tree, list columns, read view
 * definitions, and create or replace views. genViewMr picks the subclass for the database type of
 * the JDBC settings. Subclasses supply the tree, column and definition lookups, and may override
 * the default create and update SQL defined here. Language texts are loaded once, when the class
 * is first initialised, and are read through getLang.
 */
package com.hh.frame.create_dbobj.viewMr.mr;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.lang.LangMgr2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbsViewMr {

  private final static String DOMAIN_NAME = AbsViewMr.class.getName();

  protected JdbcBean jdbc;
  protected int pageSize = 100;

  static {
    try {
      // A failed load is only printed, so the class still initialises and later lookups may find
      // no text.
      LangMgr2.loadMerge(AbsViewMr.class);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public AbsViewMr(JdbcBean jdbc) {
    this.jdbc = jdbc;
  }

  /**
   * Returns null both when the type cannot be determined and for types that have no manager.
   */
  public static AbsViewMr genViewMr(JdbcBean jdbc) {
    DBTypeEnum type = DriverUtil.getDbType(jdbc);
    if (type == null) {
      return null;
    }
    switch (type) {
      case hhdb:
        return new HHViewMr(jdbc);
      case pgsql:
        return new PgViewMr(jdbc);
      case oracle:
        return new OrViewMr(jdbc);
      case mysql:
        return new MysqlViewMr(jdbc);
      case sqlserver:
        return new SqlServerViewMr(jdbc);
      case db2:
        return new Db2ViewMr(jdbc);
      case dm:
        return new DmViewMr(jdbc);
      default:
        return null;
    }

  }

  public abstract boolean isSupportMView();

  public String getLang(String key) {
    return LangMgr2.getValue(DOMAIN_NAME, key);
  }

  public abstract List<TreeMrNode> getChildNode(TreeMrNode treeMrNode, Connection conn)
      throws Exception;

  public abstract TreeMrNode getRootNode(Connection conn);

  public abstract List<Map<String, String>> getCols(String schemaName, String tableName,
      Connection conn) throws SQLException;

  /**
   * 获取 视图/物化视图的 定义脚本
   */
  public abstract String getViewDefineSql(Connection conn, String schemaName, String viewName,
      boolean isMaterialized) throws SQLException;

  public void createView(Connection conn, String schemaName, String viewName, String defineSql,
      boolean isMaterialized) throws SQLException {
    String sql = null;
    if (isMaterialized) {
      sql = "CREATE MATERIALIZED VIEW  %s  AS %s";
    } else {
      sql = "CREATE VIEW %s  AS %s";
    }
    // The schema is set on the connection first so that an unqualified view name is created in
    // that schema.
    ConnUtil.setCurrentSchema(conn, schemaName);
    SqlExeUtil.executeUpdate(conn, String.format(sql, viewName, defineSql));
  }

  public void updateView(Connection conn, String schemaName, String viewName, String defineSql,
      boolean isMaterialized) throws SQLException {
    ConnUtil.setCurrentSchema(conn, schemaName);
    if (isMaterialized) {
      // The temporary view is named mv_ followed by the current time in milliseconds. Creating it
      // first means a definition that fails to run stops here, before the existing view is
      // dropped. The batch then drops both views and recreates the original name with the new
      // query.
      String name = "mv_" + System.currentTimeMillis();
      //create temp view
      SqlExeUtil.executeUpdate(conn,
          String.format("CREATE MATERIALIZED VIEW  %s  AS %s", name, defineSql));
      //drop old
      List<String> arr = new ArrayList<>();
      arr.add(String.format("DROP MATERIALIZED VIEW %s", viewName));
      //drop temp
      arr.add(String.format("DROP MATERIALIZED VIEW %s", name));
      //create old
      arr.add(String.format("CREATE MATERIALIZED VIEW  %s AS %s", viewName, defineSql));
      SqlExeUtil.batchExecute(conn, arr);
    } else {
      // Plain views are replaced in a single statement that keeps the same name.
      String
          sql = String.format("CREATE OR REPLACE VIEW  %s AS %s", viewName, defineSql);
      SqlExeUtil.executeUpdate(conn, sql);
    }

  }
}
