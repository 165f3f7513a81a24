/*
 * Runs a keyword search in the background. The constructor opens a dedicated connection and takes
 * the requested types and the per-type SQL from the AbsObjQuery, and run executes the queries in
 * request order. Each result row becomes a map with name, type and object_name, plus packageName
 * for package members, and is appended to the query's resList. After all types are processed, run
 * marks the query done and closes the connection.
 */
package com.hh.frame.create_dbobj.obj_query;

import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hsqldb.lib.StringUtil;

/**
 * @description 模糊查询线程类
 */
public class ObjQueryThread extends Thread {
    /**
     * sql集合
     */
    private final Map<TreeMrType, String> sqlMap;
    /**
     * 类型集合
     */
    private final List<TreeMrType> typeList;
    /**
     * 连接对象
     */
    private final Connection connection;
    /**
     * 模糊查询对象
     */
    private final AbsObjQuery absObjQuery;

    public ObjQueryThread(AbsObjQuery absObjQuery) throws SQLException, ClassNotFoundException {
        this.absObjQuery = absObjQuery;
        // The connection is opened here, before start, so AbsObjQuery.doQuery can catch
        // SQLException or ClassNotFoundException on the calling thread.
        this.connection = ConnUtil.getConn(absObjQuery.jdbcBean);
        this.typeList = absObjQuery.getQueryTypeList();
        this.sqlMap = absObjQuery.getSqlMap();
    }

    @Override
    public void run() {

        for (TreeMrType treeMrType : typeList) {
            // A type with no SQL entry is skipped, together with any package variant it would add.
            if (!sqlMap.containsKey(treeMrType)) {
                continue;
            }
            switch (treeMrType) {
                // Procedures and functions also search their package-level counterparts, whose
                // results follow the plain ones.
                case PROCEDURE:
                    doQuery(treeMrType);
                    doQuery(TreeMrType.PACKAGE_PROCEDURE);
                    break;
                case FUNCTION:
                    doQuery(treeMrType);
                    doQuery(TreeMrType.PACKAGE_FUNCTION);
                    break;
                default:
                    doQuery(treeMrType);
            }
        }
        // Set only after every requested type has run.
        absObjQuery.isDone = true;
        ConnUtil.close(connection);
    }

    private void doQuery(TreeMrType treeMrType) {
        String sql = sqlMap.get(treeMrType);
        try {
            // An empty SQL string skips the type without using the connection.
            if (StringUtil.isEmpty(sql)) {
                return;
            }
            // SQLException is caught per type below, so one failing query does not stop the
            // remaining types.
            List<Map<String, String>> dataList = SqlQueryUtil.selectStrMapList(connection, sql);
            for (Map<String, String> lineMap : dataList) {
                Map<String, String> itemMap = new HashMap<>();
                itemMap.put("name", lineMap.get("name"));
                // type holds the enum name, for example PACKAGE_FUNCTION.
                itemMap.put("type", treeMrType.name());
                // object_name names the owning object: the row's own name for tables and views,
                // its table_name column for procedures, keys, triggers, indexes, rules and package
                // members, and an empty string for other types.
                switch (treeMrType) {
                    case TABLE:
                    case VIEW:
                        itemMap.put("object_name", lineMap.get("name"));
                        break;
                    case PROCEDURE:
                    case FUNCTION:
                    case PRIMARY_KEY:
                    case UNIQUE_KEY:
                    case FOREIGN_KEY:
                    case CHECK_KEY:
                    case TRIGGER:
                    case INDEX:
                    case PACKAGE_FUNCTION:
                    case PACKAGE_PROCEDURE:
                    case RULE:
                        itemMap.put("object_name", lineMap.get("table_name"));
                        break;
                    default:
                        itemMap.put("object_name", "");
                }
                if (treeMrType == TreeMrType.PACKAGE_FUNCTION || treeMrType == TreeMrType.PACKAGE_PROCEDURE) {
                    System.out.println(lineMap.get("package_name"));
                    itemMap.put("packageName", lineMap.get("package_name"));
                    // Package members are shown qualified: package PKG with name P gives PKG.P,
                    // and the bare package name is kept under packageName.
                    itemMap.put("name", lineMap.get("package_name") + "." + lineMap.get("name"));
                }
                absObjQuery.resList.add(itemMap);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
