package com.hh.frame.create_dbobj.obj_query;

import com.hh.frame.common.base.DBTypeEnum;

import org.apache.commons.lang3.StringUtils;

public class ObjPageQueryUtil {

    public static String getPageQuerySql(DBTypeEnum dbTypeEnum, String sql, int pageNum, int pageSize) {
        // A trailing semicolon is removed so the statement can be nested as a subquery.
        sql = StringUtils.removeEnd(sql, ";");
        switch (dbTypeEnum) {
            case oracle:
            case dm:
                // select * from (SELECT a.*,rownum rn FROM  (original_sql) a) WHERE pageSize*pageNum >= rn and (pageNum-1)*pageSize < rn
                return String.format("select * from (SELECT a.*,rownum rn FROM  (%s) a) WHERE %d*%d >= rn and (%d-1)*%d < rn", sql, pageSize, pageNum, pageNum, pageSize);
            case mysql:
            case mariadb:
                // SELECT * FROM  (origin_sql) a  LIMIT (pageNum-1)*pageSize, pageSize
                return String.format("SELECT * FROM  (%s) a  LIMIT %d, %d", sql, (pageNum - 1) * pageSize, pageSize);
            case pgsql:
            case hhdb:
            case oscar:
            case cirrodata:
            case kingbase:
            case maxcompute:
                // SELECT * FROM  (origin_sql) a limit pageSize offset (pageNum-1)*pageSize
                return String.format("SELECT * FROM  (%s) a limit %d offset %d", sql, pageSize, (pageNum - 1) * pageSize);
            case db2:
            case sqlserver:
                // SELECT t.*  FROM (SELECT a.*,ROW_NUMBER() OVER(ORDER BY a.name ) AS ROWID FROM  (original_sql) a) as t where ROWID > (pageNum-1)*pageSize AND ROWID<= pageNum*pageSize
                return String.format("SELECT t.*  FROM (SELECT a.*,ROW_NUMBER() OVER(ORDER BY a.name ) AS ROWID FROM  (%s) a) as t where ROWID > %d AND ROWID<= %d", sql, (pageNum - 1) * pageSize, pageNum * pageSize);
            case informix:
                // SELECT SKIP (pageNum-1)*pageSize LIMIT pageSize * FROM (origin_sql) a
                return String.format("SELECT SKIP %d LIMIT %d * FROM (%s) a", (pageNum - 1) * pageSize, pageSize, sql);
            default:
                throw new RuntimeException("暂不支持的数据库类型");
        }
    }
    /**
     * This wraps the query to count all of its rows, ignoring paging.
     */
    public static String getCountQuerySql(String sql) {
        sql = StringUtils.removeEnd(sql, ";");
        return String.format("SELECT COUNT(1) FROM (%s) a", sql);
    }
}
