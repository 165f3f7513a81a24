/*
 * Describes the indexes of one MySQL table. getProp picks one index's row out of
 * MysqlTable.getAllIndex, and getCreateSqls rebuilds DDL from information_schema.statistics for
 * each name given at construction. With the three-argument constructor the name list is empty, so
 * getCreateSqls returns an empty list.
 */
package com.hh.frame.dbobj2.mysql.tab;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表的索引
 */
public class MysqlIndex {

    private final Connection conn;

    private final String schemaName;

    private final String tableName;

    private final List<String> names;

    public MysqlIndex(Connection conn, String schemaName, String tableName) {
        this(conn, schemaName, tableName, new ArrayList<>());
    }

    public MysqlIndex(Connection conn, String schemaName, String tableName, List<String> names) {
        this.conn = conn;
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.names = names;
    }

    public Map<String, String> getProp(String indexName) throws SQLException {
        // Fetches every index of the table and keeps the first one with a matching index_name. An
        // unknown name gives an empty map rather than null.
        return new MysqlTable(conn, schemaName, tableName).getAllIndex().stream()
                .filter(row -> indexName.equals(row.get("index_name"))).findFirst().orElseGet(HashMap::new);
    }

    /**
     * 构造时给出的各个索引的建索引语句；主键为 ALTER TABLE ... ADD PRIMARY KEY
     */
    public List<String> getCreateSqls() throws SQLException {
        String table = quote(schemaName) + "." + quote(tableName);
        List<String> sqls = new ArrayList<>();
        for (String name : names) {
            List<Map<String, String>> cols = SqlQueryUtil.selectStrMapList(conn, "select column_name, sub_part, collation, non_unique, "
                    + "index_type, index_comment from information_schema.statistics where table_schema = ? and table_name = ? "
                    + "and index_name = ? order by seq_in_index", schemaName, tableName, name);
            // A name with no statistics rows, such as one that is not on this table, is skipped
            // and yields no statement.
            if (cols.isEmpty()) {
                continue;
            }
            List<String> parts = new ArrayList<>();
            // Each part is the quoted column, followed by its prefix length when sub_part is set
            // and by DESC when collation is D. For example, sub_part 10 with collation D gives the
            // quoted column followed by (10) DESC.
            cols.forEach(col -> parts.add(quote(col.get("column_name")) + (col.get("sub_part") == null ? "" : "(" + col.get("sub_part") + ")")
                    + ("D".equals(col.get("collation")) ? " DESC" : "")));
            Map<String, String> first = cols.get(0);
            String type = first.get("index_type");
            if ("PRIMARY".equals(name)) {
                sqls.add("ALTER TABLE " + table + " ADD PRIMARY KEY (" + String.join(", ", parts) + ");");
                continue;
            }
            // FULLTEXT and SPATIAL become the keyword itself. Otherwise non_unique equal to the
            // string 0 gives UNIQUE, and anything else gives an empty prefix.
            String kind = "FULLTEXT".equals(type) || "SPATIAL".equals(type) ? type + " " : "0".equals(first.get("non_unique")) ? "UNIQUE " : "";
            // USING is added only for plain and unique indexes. A unique BTREE index i on a, b
            // gives CREATE UNIQUE INDEX i ON s.t (a, b) USING BTREE, with names quoted.
            String sql = "CREATE " + kind + "INDEX " + quote(name) + " ON " + table + " (" + String.join(", ", parts) + ")"
                    + (kind.isEmpty() || "UNIQUE ".equals(kind) ? " USING " + type : "");
            if (first.get("index_comment") != null && !first.get("index_comment").isEmpty()) {
                sql += " COMMENT " + SqlStrUtil.dealSingleQuote(DBTypeEnum.mysql, first.get("index_comment"));
            }
            sqls.add(sql + ";");
        }
        return sqls;
    }

    private static String quote(String name) {
        return SqlStrUtil.dealDoubleQuote(DBTypeEnum.mysql, name);
    }
}
