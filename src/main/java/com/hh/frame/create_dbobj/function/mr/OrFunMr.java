/*
 * Reads an Oracle standalone function or procedure for the tree node it is built with. The CREATE
 * statement is rebuilt by joining the routine's source lines from ALL_SOURCE. Parameters come from
 * SYS.ALL_ARGUMENTS in position order. getFunAllPar turns those rows into a name-keyed map of type
 * and mode, and getFunInPar keeps only the IN and IN/OUT entries of that map.
 */
package com.hh.frame.create_dbobj.function.mr;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.json.JsonObject;

import java.sql.Connection;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc oracle数据库
 **/
public class OrFunMr extends AbsFunMr {
    public OrFunMr(TreeMrNode treeNode) {this.treeNode = treeNode;}


    @Override
    public List<String> getDataType() throws Exception {

        return Arrays.asList(
                "CHAR", "VARCHAR2", "VARCHAR", "CLOB", "NCHAR",
                "NVARCHAR2", "NCLOB", "NUMBER", "DATE", "INTERVAL DAY TO SECOND",
                "INTERVAL DAY TO MONTH", "TIMESTAMP", "TIMESTAMP WITH TIME ZONE", "TIMESTAMP WITH LOCAL TIME ZONE", "BLOB",
                "BFILE", "RAW", "BINARY FLOAT", "BINARY DOUBLE", "CHARACTER",
                "CHARACTER VARYING", "CHAR VARYING", "NOTIONAL CHARACTER", "NOTIONAL CHAR", "NOTIONAL CHARACTER VARYING",
                "NOTIONAL CHAR VARYING", "NCHAR VARYING", "NUMERIC", "DECIMAL", "INTEGER",
                "INT", "SMALLINT", "FLOAT", "DOUBLE PRECISION", "REAL"
        );
    }

    @Override
    public String getCreateSql(Connection conn) throws Exception {
        String result = "";
        // The query matches both PROCEDURE and FUNCTION source by name and owner, whatever the
        // node type. It orders by line so the text comes back in source order.
        String sql = "SELECT  A.TEXT FROM ALL_SOURCE  A WHERE  A.TYPE IN ( 'PROCEDURE', 'FUNCTION' ) AND A.name='" + literal(treeNode.getName()) + "' and A.owner ='" + literal(treeNode.getSchemaName()) + "' ORDER BY A.NAME, A.LINE";
        List<Map<String, Object>> mapList = SqlQueryUtil.select(true, conn, sql);
        // With no rows the result stays empty. Otherwise each line is appended as stored, so the
        // lines "PROCEDURE P AS" and "BEGIN NULL; END;" give "CREATE OR REPLACE PROCEDURE P AS"
        // followed by the body.
        if (mapList != null && mapList.size() > 0) {
            result = "CREATE OR REPLACE ";
            for (Map<String, Object> map : mapList) {
                result += map.get("TEXT").toString();
            }
        }
        return result;
    }

    @Override
    public String checkFunction(Connection conn) throws Exception {
        return null;
    }

    @Override
    public List<Map<String, Object>> getFunParameter(Connection conn) throws Exception {
        // DATA_LEVEL = 0 keeps only top-level arguments and leaves out attributes of composite
        // types. PACKAGE_NAME IS NULL limits the rows to standalone routines.
        String sql = "SELECT ARGUMENT_NAME, IN_OUT, PLS_TYPE, DEFAULT_VALUE, TYPE_OWNER, TYPE_NAME FROM SYS.ALL_ARGUMENTS WHERE OWNER = '" + literal(treeNode.getSchemaName()) + "' AND OBJECT_NAME = '" + literal(treeNode.getName()) + "' AND DATA_LEVEL = 0 AND PACKAGE_NAME IS NULL ORDER BY POSITION";
        return SqlQueryUtil.select(true, conn, sql);

    }

    @Override
    public Map<String, String> getFunInPar(Connection conn) throws Exception {
        Map<String, String> imap = new LinkedHashMap<String, String>();
        Map<String, JsonObject> jmap = getFunAllPar(conn);
        if (null != jmap) {
            for (String key : jmap.keySet()) {
                JsonObject jsb = jmap.get(key);
                // Oracle reports two-way parameters as "IN/OUT", so both that and "IN" count as
                // inputs; OUT parameters are left out.
                if (jsb != null && (jsb.getString("out_in").equals("IN") || jsb.getString("out_in").equals("IN/OUT"))) {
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
            // Rows with no argument name, such as the return value of a function, are skipped.
            if (map.get("ARGUMENT_NAME") == null) {
                continue;
            }
            String name = map.get("ARGUMENT_NAME").toString();
            JsonObject jsb = new JsonObject();
            // An object or collection parameter has no PLS_TYPE and is typed by its owner and name.
            jsb.add("type", map.get("PLS_TYPE") != null ? map.get("PLS_TYPE").toString() : map.get("TYPE_OWNER") + "." + map.get("TYPE_NAME"));
            // When a name is seen again, the later row replaces the earlier entry, which keeps its
            // original position in the map. Its mode is set to IN rather than read from the row.
            if (jmap.get(name) == null) {
                jsb.add("out_in", map.get("IN_OUT").toString());
            } else {
                jsb.add("out_in", "IN");
            }
            jmap.put(name, jsb);
        }
        return jmap;
    }

    /**
     * Only single quotes are doubled, so O'Neil becomes O''Neil inside the quoted literal.
     */
    private static String literal(String value) {
        return value == null ? null : value.replace("'", "''");
    }


}
