/*
 * Builds and runs CREATE TABLESPACE statements for the dialect given at construction, reading the
 * fields it needs from a JSON object. getSql picks a per-dialect builder, and addTableSpace splits
 * the result on ';' and runs the pieces on the shared connection. The Oracle builder also queries
 * that connection to decide between creating a tablespace and adding a datafile to one that
 * already exists. Hence conn must be open before getSql runs, not only before execution.
 */
package com.hh.frame.create_dbobj.tablespace;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.json.JsonObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class TableSpace {

    /**
     * Fixed at construction, and the only input to the dialect choice in getSql.
     */
    private final DBTypeEnum dbTypeEnum;

    /**
     * Used by the Oracle existence query and by both addTableSpace methods; nothing in this class
     * closes it.
     */
    private final Connection conn;

    public TableSpace(DBTypeEnum dbTypeEnum, Connection conn){
        this.dbTypeEnum = dbTypeEnum;
        this.conn = conn;
    }

    /**
     * hhdb and pgsql share one syntax. Any other dialect yields an empty string, which
     * addTableSpace passes on as a single statement.
     */
    public String getSql(JsonObject data) throws SQLException {
        switch (this.dbTypeEnum){
            case hhdb:
            case pgsql: return getHhPgSql(data);
            case mysql: return getMysqlSql(data);
            case oracle: return getOracleSql(data);
            case db2: return getDb2Sql(data);
            default: return "";
        }
    }

    /**
     * Ends in ';', so addTableSpace splits it into one part and runs it with executeUpdate.
     */
    private String getHhPgSql(JsonObject data){
        return String.format(
                "create tablespace %s owner %s location '%s';",
                data.getString("spaceName"), data.getString("owner"), data.getString("location")
        );
    }

    /**
     * Has no trailing ';', so it always reaches addTableSpace as a single statement.
     */
    private String getMysqlSql(JsonObject data){
        return String.format(
                "create tablespace %s add datafile '%s'",
                data.getString("spaceName"), data.getString("location")
        );
    }

    private String getOracleSql(JsonObject data) throws SQLException {
        String spaceName = data.getString("spaceName");
        String owner = data.getString("owner");
        String location = data.getString("location");
        String size = data.getString("size");
        // 表空间存在 数据文件追加策略, 不存在直接创建
        String sql = "select tablespace_name,file_name from dba_data_files where tablespace_name = '" + spaceName.toUpperCase().replace("'", "''") + "'";
        if(SqlQueryUtil.existData(conn, sql)) {
            sql = String.format(
                    "alter tablespace %s add datafile '%s' size %s;",
                    spaceName, location, size
            );
        }else{
            sql = String.format(
                    "create tablespace %s datafile '%s' size %s;",
                    spaceName, location, size
            );
        }

        // The owner clause is a second ';'-terminated statement. For example, owner scott with ts1
        // gives "create tablespace ts1 datafile '…' size 100M;\r\n\nalter user scott default
        // tablespace ts1;", which addTableSpace splits in two and batches.
        if(!StringUtils.isEmpty(owner)) sql += String.format(
                    "\r\n\n" +
                    "alter user %s default tablespace %s;",
                    owner, spaceName
            );
        return sql;
    }

    /**
     * Clauses go one per line and only when their field is non-empty. USING is written only when
     * type, filePath and fileSize are all present. With no ';', the result is one statement.
     */
    private String getDb2Sql(JsonObject data){
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE REGULAR TABLESPACE ").append(data.getString("spaceName"));
        String pageSize = data.getString("pageSize");
        if (StringUtils.isNotEmpty(pageSize)){
            builder.append("\nPAGESIZE ").append(pageSize);
        }
        String managedBy = data.getString("managedBy");
        if (StringUtils.isNotEmpty(managedBy)){
            builder.append("\nMANAGED BY ").append(managedBy);
        }
        String type = data.getString("type");
        String filePath = data.getString("filePath");
        String fileSize = data.getString("fileSize");
        if (StringUtils.isNotEmpty(type) && StringUtils.isNotEmpty(filePath) && StringUtils.isNotEmpty(fileSize)){
            builder.append("\nUSING (").append(type).append(" '").append(filePath).append("' ").append(fileSize).append(") ");
        }
        String extentSize = data.getString("extentSize");
        if (StringUtils.isNotEmpty(extentSize)){
            builder.append("\nEXTENTSIZE ").append(extentSize);
        }
        String prefetchSize = data.getString("prefetchSize");
        if (StringUtils.isNotEmpty(prefetchSize)){
            builder.append("\nPREFETCHSIZE ").append(prefetchSize);
        }
        String bufferPool = data.getString("bufferPool");
        if (StringUtils.isNotEmpty(bufferPool)){
            builder.append("\nBUFFERPOOL ").append(bufferPool);
        }
        String overhead = data.getString("overhead");
        if (StringUtils.isNotEmpty(overhead)){
            builder.append("\nOVERHEAD ").append(overhead);
        }
        String transferRate = data.getString("transferRate");
        if (StringUtils.isNotEmpty(transferRate)){
            builder.append("\nTRANSFERRATE ").append(transferRate);
        }
        String fileSystem = data.getString("fileSystem");
        if (StringUtils.isNotEmpty(fileSystem)){
            builder.append("\nFILE SYSTEM ").append(fileSystem);
        }
        String recovery = data.getString("recovery");
        if (StringUtils.isNotEmpty(recovery)){
            builder.append("\nDROPPED TABLE RECOVERY ").append(recovery);
        }
        return builder.toString();
    }

    /**
     * String.split drops trailing empty pieces. So "a;" yields one part, run by executeUpdate, and
     * "a;\r\n\nb;" yields two parts, sent together through batchExecute.
     */
    public void addTableSpace(JsonObject data) throws SQLException {
        String sql = this.getSql(data);
        String[] sqls = sql.split(";");
        for(int i = 0 ;i < sqls.length ;i ++) {
            sqls[i] = sqls[i].replace(";","");
        }
        if(sqls.length > 1){
            SqlExeUtil.batchExecute(conn, Arrays.asList(sqls));
        }else{
            SqlExeUtil.executeUpdate(conn, sqls[0]);
        }
    }

    /**
     * Same split and dispatch as the JSON overload, for SQL the caller already has, skipping
     * getSql.
     */
    public void addTableSpace(String sql) throws SQLException {
        String[] sqls = sql.split(";");
        for(int i = 0 ;i < sqls.length ;i ++) {
            sqls[i] = sqls[i].replace(";","");
        }
        if(sqls.length > 1){
            SqlExeUtil.batchExecute(conn, Arrays.asList(sqls));
        }else{
            SqlExeUtil.executeUpdate(conn, sqls[0]);
        }
    }

}
