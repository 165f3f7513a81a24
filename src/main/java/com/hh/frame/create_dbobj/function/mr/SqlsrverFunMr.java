/*
 * Reads a SQL Server function or procedure for the tree node it is built with. getCreateSql finds
 * the module definition by schema, name and object type code, and as a side effect stores that
 * code in the inherited ftype field. getFunParameter reads information_schema.PARAMETERS and calls
 * getCreateSql first, so ftype is filled whenever parameters are loaded. getFunAllPar builds a
 * name-keyed map of type and mode from those rows, and getFunInPar keeps every entry's type
 * whatever its mode.
 */
package com.hh.frame.create_dbobj.function.mr;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.json.JsonObject;

import java.sql.Connection;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * @desc sqlServer数据库
 **/
public class SqlsrverFunMr extends AbsFunMr {
    public SqlsrverFunMr(TreeMrNode treeNode) {this.treeNode = treeNode;}

    @Override
    public List<String> getDataType() throws Exception {
        return Arrays.asList(
                "bigint", "binary", "bit", "char", "date", "datetime", "datetime2",
                "datetimeoffset", "decimal", "float", "geography", "geometry", "hierarchyid", "image",
                "int", "money", "nchar", "ntext", "numeric", "nvarchar",
                "real", "smalldatetime", "smallint", "smallmoney", "sql_variant", "sysname",
                "text", "time", "timestamp", "tinyint", "uniqueidentifier", "varbinary", "varchar", "xml", "REAL"
        );
    }

    @Override
    public String getCreateSql(Connection conn) throws Exception {
        // FN, IF and TF are the scalar, inline table-valued and multi-statement table-valued
        // function codes; P is a stored procedure.
        String type = treeNode.getType() == TreeMrType.FUNCTION ? "'FN', 'IF','TF'" : "'P'";
        StringBuffer sb = new StringBuffer();
        sb.append("select m.definition,obj.xtype from  sysobjects obj ");
        // sysobjects is joined to sys.objects by name and id to reach the schema, and to
        // sys.sql_modules for the definition text.
        sb.append(" left join sys.objects o on (obj.name=o.name and obj.id=o.object_id) ");
        sb.append(" left join sys.schemas s on o.schema_id=s.schema_id ");
        sb.append(" left join sys.sql_modules m on m.object_id=obj.id ");
        sb.append("WHERE  obj.xtype IN (" + type + ") AND s.name='" + literal(treeNode.getSchemaName()) + "' AND obj.name='" + literal(treeNode.getName()) + "'");

        Map<String, String> map = SqlQueryUtil.selectOneStrMap(conn, sb.toString());
        // The xtype of the matched object is kept in the inherited field before the definition is
        // returned.
        ftype = map.get("xtype");
        return map.get("definition");

    }

    @Override
    public String checkFunction(Connection conn) throws Exception {
        return null;
    }

    @Override
    public List<Map<String, Object>> getFunParameter(Connection conn) throws Exception {

        // The filter uses schema and name only, with no routine type.
        String sql = "SELECT PARAMETER_MODE in_out,PARAMETER_NAME name,CHARACTER_MAXIMUM_LENGTH length,DATA_TYPE type " +
                "FROM information_schema.PARAMETERS " +
                "WHERE SPECIFIC_SCHEMA = '" + literal(treeNode.getSchemaName()) + "' AND SPECIFIC_NAME = '" + literal(treeNode.getName()) + "'";
        // The returned definition is discarded; the call is made so that ftype is set.
        getCreateSql(conn);
        return SqlQueryUtil.select(true, conn, sql);

    }

    @Override
    public Map<String, String> getFunInPar(Connection conn) throws Exception {
        Map<String, String> imap = new LinkedHashMap<String, String>();
        Map<String, JsonObject> jmap = getFunAllPar(conn);
        if (null != jmap) {
            for (String key : jmap.keySet()) {
                JsonObject jsb = jmap.get(key);
                // No mode test is made here, so OUT and INOUT parameters are returned alongside IN
                // ones.
                if (jsb != null) {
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
            // Rows with a blank name are skipped, which drops the result row SQL Server lists for
            // a scalar function.
            if (!StringUtils.isNotBlank(map.get("name").toString()))
                continue;

            JsonObject jsb = new JsonObject();
            // A length is appended when present, so nvarchar with length 50 becomes "nvarchar(50)"
            // and int stays "int".
            jsb.add("type", null == map.get("length") ? map.get("type").toString() : map.get("type").toString() + "(" + map.get("length").toString() + ")");
            jsb.add("out_in", map.get("in_out").toString());
            jmap.put(map.get("name").toString(), jsb);
        }
        return jmap;
    }

    private static String literal(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
