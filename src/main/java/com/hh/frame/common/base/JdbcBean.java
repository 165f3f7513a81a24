/*
 * Holds the five settings needed to open a JDBC connection, as ConnUtil does. All are set at
 * construction and only read back afterwards.
 */
package com.hh.frame.common.base;

/**
 * 数据库连接信息
 */
public class JdbcBean {

    /**
     * 驱动类名
     */
    private String clazz;

    private String dbUrl;

    private String user;

    private String password;

    /**
     * 当前模式
     */
    private String schema;

    /**
     * Any argument may be null. A blank driver class makes ConnUtil skip loading a driver
     * explicitly.
     */
    public JdbcBean(String clazz, String dbUrl, String user, String password, String schema) {
        this.clazz = clazz;
        this.dbUrl = dbUrl;
        this.user = user;
        this.password = password;
        this.schema = schema;
    }

    public String getClazz() {
        return clazz;
    }

    public String getDbUrl() {
        return dbUrl;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getSchema() {
        return schema;
    }
}
