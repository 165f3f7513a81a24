/*
 * Reads a MySQL stored function or procedure for the tree node it is built with. Its CREATE
 * statement comes from a session object, and its parameters come from
 * information_schema.PARAMETERS, filtered by schema, name and routine type. getFunAllPar turns the
 * parameter rows into a name-keyed map of type and mode. getFunInPar narrows that map to IN and
 * INOUT parameters, so each call runs the parameter query once. Every lookup depends on the schema
 * name, name and type of the inherited tree node.
 */
package com.hh.frame.create_dbobj.function.mr;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.mysql.MysqlSessionEnum;
import com.hh.frame.dbobj2.mysql.MysqlSessionObj;
import com.hh.frame.json.JsonObject;

import java.sql.Connection;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc mysql数据库
 **/
public class MysqlFunMr extends AbsFunMr {

    public MysqlFunMr(TreeMrNode treeNode) {this.treeNode = treeNode;}

    @Override
    public List<String> getDataType() throws Exception {
        return Arrays.asList(
                "tinyint", "smallint", "mediumint", "int", "integer",
                "bigint", "bit", "real", "double", "float",
                "decimal", "numeric", "char", "varchar", "date",
                "time", "year", "timestamp", "datetime", "tinyblob",
                "blob", "mediumblob", "longblob", "tinytext", "text",
                "mediumtext", "longtext", "enum", "set", "binary", "varbinary"
        );
    }

    @Override
    public String getCreateSql(Connection conn) throws Exception {

        // A FUNCTION node is read as a function; any other node type is read as a procedure.
        MysqlSessionObj mysql = new MysqlSessionObj(conn, treeNode.getSchemaName(), treeNode.getType() == TreeMrType.FUNCTION ? MysqlSessionEnum.function : MysqlSessionEnum.procedure, treeNode.getName());
        return mysql.getCreateSql();
    }

    @Override
    public String checkFunction(Connection conn) throws Exception {
        return null;
    }

    @Override
    public List<Map<String, Object>> getFunParameter(Connection conn) throws Exception {
        // The aliases in_out, name, length and type become the row keys that getFunAllPar reads.
        String sql = "SELECT PARAMETER_MODE in_out,PARAMETER_NAME name,CHARACTER_MAXIMUM_LENGTH length,DATA_TYPE type " +
                "FROM information_schema.PARAMETERS " +
                "WHERE SPECIFIC_SCHEMA = '" + literal(treeNode.getSchemaName()) + "' " +
                "AND SPECIFIC_NAME = '" + literal(treeNode.getName()) + "' " +
                "AND ROUTINE_TYPE = '" + (treeNode.getType() == TreeMrType.FUNCTION ? MysqlSessionEnum.function.getDbType() : MysqlSessionEnum.procedure.getDbType()) + "'";
        return SqlQueryUtil.select(true, conn, sql);

    }

    @Override
    public Map<String, String> getFunInPar(Connection conn) throws Exception {
        Map<String, String> imap = new LinkedHashMap<String, String>();
        Map<String, JsonObject> jmap = getFunAllPar(conn);
        if (null != jmap) {
            for (String key : jmap.keySet()) {
                JsonObject jsb = jmap.get(key);
                // Matching is exact and case-sensitive, so OUT parameters are left out. The
                // LinkedHashMap keeps the order the query returned.
                if (jsb.getString("out_in").equals("IN") || jsb.getString("out_in").equals("INOUT")) {
                    imap.put(key, jsb.getString("type"));
                }
            }
        }
        return imap;
    }

    @Override
    public Map<String, JsonObject> getFunAllPar(Connection conn) throws Exception {
        Map<String, JsonObject> jmap = new LinkedHashMap<String, JsonObject>();
        List<Map<String, Object>> list = getFunParameter(conn);
        for (Map<String, Object> map : list) {
            // Rows with a null name are skipped, which drops the row MySQL lists for a function's
            // return value.
            if (null == map.get("name")) {
                continue;
            }
            JsonObject jsb = new JsonObject();
            // A character length is appended when present: varchar with length 50 becomes
            // "varchar(50)", while int, whose length is null, stays "int".
            jsb.add("type", null == map.get("length") ? map.get("type").toString() : map.get("type").toString() + "(" + map.get("length").toString() + ")");
            jsb.add("out_in", map.get("in_out").toString());
            jmap.put(map.get("name").toString(), jsb);
        }
        return jmap;
    }

    /**
     * Backslashes are doubled as well as quotes because MySQL treats a backslash as an escape
     * inside a quoted string. O'Neil becomes O''Neil, and one backslash becomes two.
     */
    private static String literal(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

}
