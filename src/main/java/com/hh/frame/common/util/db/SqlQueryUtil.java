/*
 * Runs parameterised queries and returns the rows as maps keyed by column label, as string maps,
 * as one column, or as a yes/no existence check. Every variant calls prepare to bind params. The
 * map forms all go through rows and differ only in the ValueReader: getObject for the select
 * family, getString for the StrMap family. Statements and result sets are closed by
 * try-with-resources; the connection is left open.
 */
package com.hh.frame.common.util.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询工具：params 依次绑定到语句中的 ?；列名默认转为小写，keepCase 为 true 时保留驱动返回的列名
 */
public class SqlQueryUtil {

    public static List<Map<String, Object>> select(Connection conn, String sql, Object... params) throws SQLException {
        return select(false, conn, sql, params);
    }

    public static List<Map<String, Object>> select(boolean keepCase, Connection conn, String sql, Object... params) throws SQLException {
        return rows(keepCase, ResultSet::getObject, conn, sql, params);
    }

    /**
     * 每一行为列名到 reader 所读之值的 map
     */
    private static <T> List<Map<String, T>> rows(boolean keepCase, ValueReader<T> reader, Connection conn, String sql, Object... params) throws SQLException {
        List<Map<String, T>> list = new ArrayList<>();
        try (PreparedStatement stmt = prepare(conn, sql, params); ResultSet rs = stmt.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                // LinkedHashMap keeps the select-list column order.
                Map<String, T> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    // Labels honour SQL aliases. A repeated label keeps one key whose value comes
                    // from the later column; for example, select a.id, b.id yields a single id
                    // entry holding b.id.
                    String name = md.getColumnLabel(i);
                    row.put(keepCase ? name : name.toLowerCase(), reader.read(rs, i));
                }
                list.add(row);
            }
        }
        return list;
    }

    /**
     * Lets rows share one loop while choosing how each cell is read.
     */
    private interface ValueReader<T> {
        T read(ResultSet rs, int column) throws SQLException;
    }

    public static List<Map<String, Object>> selectList(boolean keepCase, Connection conn, String sql) throws SQLException {
        // Same as select with no bound parameters.
        return select(keepCase, conn, sql);
    }

    /**
     * 第一行，没有数据时为空 map
     */
    public static Map<String, Object> selectOne(Connection conn, String sql, Object... params) throws SQLException {
        List<Map<String, Object>> list = select(conn, sql, params);
        // The whole result is read before the first row is taken. The empty case gets a fresh map,
        // not a shared one.
        return list.isEmpty() ? new LinkedHashMap<>() : list.get(0);
    }

    public static List<Map<String, String>> selectStrMapList(Connection conn, String sql, Object... params) throws SQLException {
        return selectStrMapList(false, conn, sql, params);
    }

    /**
     * 值为驱动自己的文本（ResultSet.getString），如 PostgreSQL 布尔值为 t/f，SQL Server bit 为 0/1
     */
    private static List<Map<String, String>> selectStrMapList(boolean keepCase, Connection conn, String sql, Object... params) throws SQLException {
        return rows(keepCase, ResultSet::getString, conn, sql, params);
    }

    public static Map<String, String> selectOneStrMap(Connection conn, String sql, Object... params) throws SQLException {
        return selectOneStrMap(false, conn, sql, params);
    }

    public static Map<String, String> selectOneStrMap(boolean keepCase, Connection conn, String sql, Object... params) throws SQLException {
        List<Map<String, String>> list = selectStrMapList(keepCase, conn, sql, params);
        return list.isEmpty() ? new LinkedHashMap<>() : list.get(0);
    }

    /**
     * 第一列的值
     */
    public static List<String> selectOneColumn(Connection conn, String sql, Object... params) throws SQLException {
        List<String> list = new ArrayList<>();
        try (PreparedStatement stmt = prepare(conn, sql, params); ResultSet rs = stmt.executeQuery()) {
            while (rs.next()) {
                // A SQL NULL in the first column is kept as a null entry.
                list.add(rs.getString(1));
            }
        }
        return list;
    }

    public static boolean existData(Connection conn, String sql, Object... params) throws SQLException {
        try (PreparedStatement stmt = prepare(conn, sql, params); ResultSet rs = stmt.executeQuery()) {
            // Only the first row is fetched; true means the query returned at least one row.
            return rs.next();
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        // JDBC parameters are 1-based, so params[0] binds to the first ?. The number of params
        // must match the number of placeholders.
        for (int i = 0; i < params.length; i++) {
            stmt.setObject(i + 1, params[i]);
        }
        return stmt;
    }
}
