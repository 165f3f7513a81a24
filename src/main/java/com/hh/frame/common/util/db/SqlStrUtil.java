/*
 * Escapes text and names for SQL built by string concatenation, treating MySQL and MariaDB apart
 * from the other databases.
 */
package com.hh.frame.common.util.db;

import com.hh.frame.common.base.DBTypeEnum;

/**
 * 拼接 SQL 时的名称与字符串转义
 */
public class SqlStrUtil {

    /**
     * 单引号字符串中的内容：单引号双写，mysql 的反斜杠也双写
     */
    public static String toWhereStr(DBTypeEnum type, String str) {
        String value = str.replace("'", "''");
        // For example, a'b\c becomes a''b\\c for mysql or mariadb, and a''b\c otherwise.
        return type == DBTypeEnum.mysql || type == DBTypeEnum.mariadb ? value.replace("\\", "\\\\") : value;
    }

    /**
     * 加单引号的字符串常量
     */
    public static String dealSingleQuote(DBTypeEnum type, String str) {
        return "'" + toWhereStr(type, str) + "'";
    }

    /**
     * 加引号的名称：mysql 用反引号，其余用双引号，名称中的引号双写
     */
    public static String dealDoubleQuote(DBTypeEnum type, String name) {
        String quote = type == DBTypeEnum.mysql || type == DBTypeEnum.mariadb ? "`" : "\"";
        // For example, my`t becomes `my``t` on mysql.
        return quote + name.replace(quote, quote + quote) + quote;
    }
}
