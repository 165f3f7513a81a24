/*
 * Db2 view manager: lists schemas under the server node, pages schema contents through
 * Db2PageQuery, reads columns via Db2Table, and reads and creates views. Materialized views are
 * created as Db2 tables with DATA INITIALLY DEFERRED REFRESH IMMEDIATE. getDefine pulls their
 * query back out of the stored text. Errors while building child nodes are printed, and whatever
 * nodes were collected so far are returned.
 */
package com.hh.frame.create_dbobj.viewMr.mr;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.page_query.Db2PageQuery;
import com.hh.frame.create_dbobj.treeMr.TreeMrUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.db2.Db2Database;
import com.hh.frame.dbobj2.db2.Db2Table;
import org.apache.commons.lang3.StringUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Db2ViewMr extends AbsViewMr {

    public Db2ViewMr(JdbcBean jdbc) {
        super(jdbc);
    }

    @Override
    public boolean isSupportMView() {
        return true;
    }

    @Override
    public List<TreeMrNode> getChildNode(TreeMrNode treeMrNode, Connection conn) {
        List<TreeMrNode> nodeList = new ArrayList<>();
        try {

            // Schema and more-page nodes are both filled by the page query, which appends into
            // nodeList; other node types get no children.
            switch (treeMrNode.getType()) {
                case DATABASE:
                    //查询所有schema
                    new Db2Database(conn).getAllSchema().stream().map(item -> {
                        return new TreeMrNode(item.get("schema_name"), TreeMrType.SCHEMA, "schema");
                    }).forEach(nodeList::add);
                    break;
                case MORE:
                case SCHEMA:
                    new Db2PageQuery(jdbc).getTreeNodes(conn, treeMrNode, nodeList);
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
        return new TreeMrNode(TreeMrUtil.getDb2ServerName(jdbc), TreeMrType.DATABASE, "database");
    }

    @Override
    public List<Map<String, String>> getCols(String schemaName, String tableName, Connection conn) throws SQLException {
        Db2Table hhTable = new Db2Table(conn, schemaName, tableName);
        return hhTable.getAllColumn();
    }

    /**
     * 物化视图以 CREATE TABLE ... DATA INITIALLY DEFERRED REFRESH IMMEDIATE 方式创建
     */
    @Override
    public void createView(Connection conn, String schemaName, String viewName, String defineSql, boolean isMaterialized) throws SQLException {
        if (isMaterialized) {
            // The query is wrapped in parentheses, as the AS clause of this statement requires.
            String sql = "CREATE TABLE %s  AS (%s) DATA INITIALLY DEFERRED REFRESH IMMEDIATE";
            ConnUtil.setCurrentSchema(conn, schemaName);
            SqlExeUtil.executeUpdate(conn, String.format(sql, viewName, defineSql));
        } else {
            super.createView(conn, schemaName, viewName, defineSql, isMaterialized);
        }

    }



    /**
     * 获取视图 定义
     */
    @Override
    public String getViewDefineSql(Connection conn, String schemaName, String viewName, boolean isMaterialized) throws SQLException {
        // Plain and materialized views are both looked up by this one query; single quotes in
        // names are doubled.
        String sql = String.format("SELECT text FROM syscat.views WHERE viewschema='%s' AND viewname='%s'"
                , StringUtils.replace(schemaName, "'", "''"), StringUtils.replace(viewName, "'", "''"));
        Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sql);
        if (!isMaterialized) {
            if (!map.isEmpty()) {
                // The query part after "CREATE VIEW ... AS", which may begin with a WITH clause
                return map.get("text").replaceFirst("(?is)^.*?\\bCREATE\\s+VIEW\\s.*?[\\s)\"]AS\\s+", "");
            }
        } else {
            if (!map.isEmpty()) {
                return getDefine(map.get("text"));
            }
        }
        // Returns an empty string when no row is found, and getDefine returns one when the text
        // does not match.
        return "";
    }

    /**
     * Example: CREATE TABLE M AS (SELECT * FROM T) DATA INITIALLY DEFERRED REFRESH IMMEDIATE gives
     * SELECT * FROM T, with the optional parentheses left outside the group. A match can only
     * start where SELECT directly follows AS and an optional parenthesis.
     */
    private String getDefine(String define) {
        // The whole query of AS (query) DATA INITIALLY ..., over any number of lines
        String pattern = "(?is)\\bAS\\s*\\(?\\s*(SELECT.*?)\\)?\\s*DATA\\s+INITIALLY";
        // 创建 Pattern 对象
        Pattern r = Pattern.compile(pattern);
        // 现在创建 matcher 对象
        Matcher m = r.matcher(define);
        if (m.find() && m.groupCount() > 0) {
            return m.group(1);
        }
        return "";
    }
}
