/*
 * Builds a CREATE DATABASE script from a JSON description for the database type given at
 * construction and runs it on the given connection. getSql hands the JSON to one builder per
 * supported type and returns an empty string for the rest. Each builder reads its own set of keys
 * and adds optional clauses only when their values are present. addDatabase splits the script
 * wherever a semicolon ends a line, so a builder that emits several statements puts a newline
 * after each semicolon except the last.
 */
package com.hh.frame.create_dbobj.database;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.json.Json;
import com.hh.frame.json.JsonArray;
import com.hh.frame.json.JsonObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 处理数据库的新建
 */
public class Database {

    /**
     * 数据库类型
     */
    private final DBTypeEnum dbTypeEnum;

    /**
     * Connection
     */
    private final Connection conn;


    public Database(DBTypeEnum dbTypeEnum, Connection conn) {
        this.dbTypeEnum = dbTypeEnum;
        this.conn = conn;
    }


    /**
     * 获取数据库语句
     *
     * @return sql
     */
    public String getSql(JsonObject data) {
        // Any type not listed here, such as oracle or dm, falls through to the empty result.
        switch (dbTypeEnum) {
            case hhdb:
            case pgsql:
                return getHhPgSql(data);
            case mysql:
                return getMysqlSql(data);
            case sqlserver:
                return getSqlServerSql(data);
            case db2:
                return getDb2Sql(data);
            default:
                break;
        }
        return "";
    }

    /**
     * 获取hhdb pgsql语句
     */
    private String getHhPgSql(JsonObject data) {
        // Names are inserted as given, without quotes; the keys read are dbName, owner, spaceName
        // and the optional comment.
        String sql = "create database " + data.getString("dbName")
                + " with owner = " + data.getString("owner")
                + " tablespace = " + data.getString("spaceName") + ";";
        // The comment statement starts after a newline that follows the first semicolon, which is
        // where addDatabase splits it off.
        if (StringUtils.isNotBlank(data.getString("comment"))) {
            // 注释中的单引号需转义
            sql += "\ncomment on database " + data.getString("dbName")
                    + " is '" + data.getString("comment").replace("'", "''") + "';";
        }
        return sql;
    }

    /**
     * 获取mysql语句
     */
    private String getMysqlSql(JsonObject data) {
        // Character set and collation clauses are each added only when the value is not blank,
        // e.g. dbName shop with charSet utf8mb4 gives create database shop default character set
        // utf8mb4;
        String sql = "create database " + data.getString("dbName");
        if (StringUtils.isNotBlank(data.getString("charSet"))) {
            sql += " default character set " + data.getString("charSet");
        }
        if (StringUtils.isNotBlank(data.getString("collate"))) {
            sql += " default collate " + data.getString("collate");
        }
        sql += ";";
        return sql;
    }

    /**
     * 获取sqlServer语句
     */
    private String getSqlServerSql(JsonObject json) {
        // 数据库名称
        String dbName = json.getString("dbName");
        // 所有者
        String owner = json.getString("owner");
        // 数据
        String data = json.getString("data");
        // 负责转换字符串:
        JsonArray array = Json.parse(data).asArray();
        // The data key holds JSON array text. Element 0 describes the data file and element 1 the
        // log file, and each element's auto_incr key holds JSON object text with maxSize and
        // fileGrowth.
        JsonObject rowOne = array.get(0).asObject();
        JsonObject rowOneJson = Json.parse(rowOne.getString("auto_incr")).asObject();
        JsonObject rowTwo = array.get(1).asObject();
        JsonObject rowTwoJson = Json.parse(rowTwo.getString("auto_incr")).asObject();

        String name = rowOne.getString("file_name");
        StringBuilder builder = new StringBuilder("CREATE DATABASE [").append(dbName).append("] ON PRIMARY ")
                .append("\n").append("( NAME = N'").append(name).append("',")
                .append(" FILENAME = N'").append(rowOne.getString("file_path")).append("\\")
                .append(name).append(".mdf' , SIZE = ").append(
                        Integer.parseInt(rowOne.getString("init_size")) * 1024).append("KB");
        // MAXSIZE is optional and upper-cased, e.g. 100mb becomes 100MB, while FILEGROWTH below is
        // always written.
        String maxSize = rowOneJson.getString("maxSize");
        if (StringUtils.isNotEmpty(maxSize)) {
            builder.append(", MAXSIZE = ").append(maxSize.toUpperCase());
        }
        // The log file is named like the data file, as file_path plus a backslash plus file_name,
        // but with .ldf instead of .mdf.
        name = rowTwo.getString("file_name");
        builder.append(", FILEGROWTH = ").append(rowOneJson.getString("fileGrowth").toUpperCase()).append(")\n")
                .append("LOG ON \n").append("( NAME = N'").append(name).append("',")
                .append(" FILENAME = N'").append(rowTwo.getString("file_path")).append("\\")
                .append(name).append(".ldf', SIZE = ").append(
                        Integer.parseInt(rowTwo.getString("init_size")) * 1024).append("KB");
        maxSize = rowTwoJson.getString("maxSize");
        if (StringUtils.isNotEmpty(maxSize)) {
            builder.append(", MAXSIZE = ").append(maxSize.toUpperCase());
        }
        builder.append(", FILEGROWTH = ").append(rowTwoJson.getString("fileGrowth").toUpperCase()).append(");");
        // The owner change follows a blank line after ");", so addDatabase splits it into its own
        // statement; it has no trailing semicolon of its own.
        if (StringUtils.isNotEmpty(owner)) {
            builder.append("\n\nEXEC [").append(dbName).append("].dbo.sp_changedbowner @loginame = N'")
                    .append(owner).append("', @map = false\n");
        }

        return builder.toString();
    }

    /**
     * 获取db2语句
     */
    private String getDb2Sql(JsonObject data) {
        // Builds one line in command-line form, starting with db2 and ending with no semicolon, so
        // addDatabase runs it as a single statement. Every clause, the database name included, is
        // added only when its value is non-empty.
        StringBuilder builder = new StringBuilder();
        String dbName      = data.getString("dbName");
        if (StringUtils.isNotEmpty(dbName)) {
            builder.append("db2 CREATE DATABASE ").append(dbName);
        }
        String autoStorage = data.getString("autoStorage");
        if (StringUtils.isNotEmpty(autoStorage)) {
            builder.append(" AUTOMATIC STORAGE ").append(autoStorage);
        }
        String autoStoragePath = data.getString("autoStoragePath");
        if (StringUtils.isNotEmpty(autoStoragePath)) {
            builder.append(" ON '").append(autoStoragePath).append("'");
        }
        String dbPath = data.getString("dbPath");
        if (StringUtils.isNotEmpty(dbPath)) {
            builder.append(" DBPATH ON '").append(dbPath).append("'");
        }
        String codeSet = data.getString("codeSet");
        if (StringUtils.isNotEmpty(codeSet)) {
            builder.append(" USING CODESET ").append(codeSet);
        }
        String territory = data.getString("territory");
        if (StringUtils.isNotEmpty(territory)) {
            builder.append(" TERRITORY ").append(territory);
        }
        String pageSize = data.getString("pageSize");
        if (StringUtils.isNotEmpty(pageSize)) {
            builder.append(" COLLATE USING SYSTEM PAGESIZE ").append(pageSize);
        }
        return builder.toString();
    }

    /**
     * 新建数据库
     *
     * @param json 信息
     * @throws SQLException 异常
     */
    public void addDatabase(JsonObject json) throws SQLException {
        String sql  = getSql(json);
        // Statements end with a semicolon at the end of a line, so one inside a comment stays
        String[] sqls = sql.split(";\\s*\\n");
        // Example: "create database a ...;\ncomment on database a is 'x';" splits into "create
        // database a ..." and "comment on database a is 'x';". The last piece keeps its semicolon
        // because no newline follows it, and removeEnd strips it.
        for (int i = 0; i < sqls.length; i++) {
            sqls[i] = StringUtils.removeEnd(sqls[i], ";");
        }
        // Several statements go as one batch, and a single one as a plain update.
        if (sqls.length > 1) {
            SqlExeUtil.batchExecute(conn, Arrays.asList(sqls));
        } else {
            SqlExeUtil.executeUpdate(conn, sqls[0]);
        }
    }
}
