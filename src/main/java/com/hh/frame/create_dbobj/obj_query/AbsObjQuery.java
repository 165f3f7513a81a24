/*
 * Runs a keyword search for database objects such as tables, views and procedures on many database
 * types. getInstance picks the dialect subclass, whose constructor stores the connection settings,
 * schema and requested types, builds three LIKE patterns from the keyword and reads the database
 * version. doQuery then starts an ObjQueryThread, which runs the subclass's getSqlMap queries on
 * its own connection, appends one map per match to resList and sets isDone when it finishes.
 * Callers poll getDone and read resList while the worker fills it. stop sets the same flag.
 */
package com.hh.frame.create_dbobj.obj_query;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.obj_query.impl.Db2ObjQuery;
import com.hh.frame.create_dbobj.obj_query.impl.DmObjQuery;
import com.hh.frame.create_dbobj.obj_query.impl.HhObjQuery;
import com.hh.frame.create_dbobj.obj_query.impl.InformixObjQuery;
import com.hh.frame.create_dbobj.obj_query.impl.KingbaseObjQuery;
import com.hh.frame.create_dbobj.obj_query.impl.MaxComputeObjQuery;
import com.hh.frame.create_dbobj.obj_query.impl.MysqlObjQuery;
import com.hh.frame.create_dbobj.obj_query.impl.OceanBaseObjQuery;
import com.hh.frame.create_dbobj.obj_query.impl.OracleObjQuery;
import com.hh.frame.create_dbobj.obj_query.impl.OscarObjQuery;
import com.hh.frame.create_dbobj.obj_query.impl.PgObjQuery;
import com.hh.frame.create_dbobj.obj_query.impl.SqlServerObjQuery;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.version.VersionBean;
import com.hh.frame.dbobj2.version.VersionUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * @description 模糊查询表,根据关键字同时模糊查找表,视图,存储过程
 */
public abstract class AbsObjQuery {
    /**
     * 数据库连接参数
     */
    protected JdbcBean jdbcBean;
    /**
     * 查询的模式名
     */
    protected String querySchemaName;

    /**
     * 查询的类型
     */
    protected List<TreeMrType> queryTypeList;

    /**
     * 关键字
     */
    protected String keyWord;

    /**
     * 大写关键字
     */
    public String upKeyWord;

    /**
     * 小写关键字
     */
    public String lowerKeyWord;

    /**
     * 版本信息
     */
    protected VersionBean version;

    /**
     * 是否忽略大小写
     */
    protected boolean ignoreCase;

    /**
     * 是否查询完成
     */
    protected Boolean isDone = false;

    /**
     * 查询结果集
     */
    public List<Map<String, String>> resList = new ArrayList<>();

    /* =========================================== fun ===================================================== */

    /**
     * @description 获取该实现类的实例对象
     */
    public static AbsObjQuery getInstance(DBTypeEnum dbTypeEnum, JdbcBean jdbcBean, String querySchemaName, List<TreeMrType> queryTypeList, String keyWord) throws Exception {
        // Types with no case here, such as mariadb or cirrodata, get an exception instead of a
        // query object.
        switch (dbTypeEnum) {
            case hhdb:
                return new HhObjQuery(jdbcBean, querySchemaName, queryTypeList, keyWord);
            case pgsql:
                return new PgObjQuery(jdbcBean, querySchemaName, queryTypeList, keyWord);
            case oracle:
                return new OracleObjQuery(jdbcBean, querySchemaName, queryTypeList, keyWord);
            case sqlserver:
                return new SqlServerObjQuery(jdbcBean, querySchemaName, queryTypeList, keyWord);
            case db2:
                return new Db2ObjQuery(jdbcBean, querySchemaName, queryTypeList, keyWord);
            case dm:
                return new DmObjQuery(jdbcBean, querySchemaName, queryTypeList, keyWord);
            case mysql:
                return new MysqlObjQuery(jdbcBean, querySchemaName, queryTypeList, keyWord);
            case oscar:
                return new OscarObjQuery(jdbcBean, querySchemaName, queryTypeList, keyWord);
            case kingbase:
                return new KingbaseObjQuery(jdbcBean, querySchemaName, queryTypeList, keyWord);
            case informix:
                return new InformixObjQuery(jdbcBean, querySchemaName, queryTypeList, keyWord);
            case oceanbase:
                return new OceanBaseObjQuery(jdbcBean, querySchemaName, queryTypeList, keyWord);
            case maxcompute:
                return new MaxComputeObjQuery(jdbcBean, querySchemaName, queryTypeList, keyWord);
            default:
                throw new Exception("数据库暂未适配");
        }
    }

    public void stop() {
        // Sets the flag that getDone reports; the worker also sets it when it finishes.
        isDone = true;
    }

    public Boolean getDone() {
        // Returns a Boolean that starts as false and is only ever set to true.
        return isDone;
    }

    /**
     * @description 构造函数,初始化参数
     */
    public AbsObjQuery(JdbcBean jdbcBean, String querySchemaName, List<TreeMrType> queryTypeList, String keyWord) {
        // ObjQueryThread uses jdbcBean to open the worker's own connection.
        this.jdbcBean = jdbcBean;
        // The schema name and keywords are kept as given; each dialect escapes them once where it
        // inlines them into SQL string literals. This throws if the schema name is null.
        this.querySchemaName = querySchemaName;
        this.queryTypeList = queryTypeList;
        // The keywords are wrapped in % for a LIKE match; for example, ab'c becomes %AB'C%,
        // %ab'c% and %ab'c%.
        this.upKeyWord = "%" + keyWord.toUpperCase() + "%";
        this.lowerKeyWord = "%" + keyWord.toLowerCase() + "%";
        // keyWord keeps the original case; doQuery strips its first and last characters again to
        // test for a blank keyword. A null keyword throws a NullPointerException at the
        // toUpperCase call above.
        this.keyWord = "%" + keyWord + "%";
        // The version is read during construction, so it is set before any other method of the
        // object runs.
        version = VersionUtil.getDbVersion(jdbcBean);
    }

    /**
     * @description 执行查询
     */
    public void doQuery() {
        // The keyword inside the % wrapping is tested, so a blank keyword starts no search.
        if (StringUtils.isBlank(keyWord.substring(1, keyWord.length() - 1))) {
            // No thread is started, so resList stays as it was.
            return;
        }
        try {
            // The thread's constructor opens the connection and calls getSqlMap before start, so a
            // connection failure lands in the catch below.
            new ObjQueryThread(this).start();
        } catch (SQLException | ClassNotFoundException e) {
            // No thread runs, so the search is over and callers polling getDone stop waiting.
            isDone = true;
            e.printStackTrace();
        }
    }

    /* =========================================== abstract ===================================================== */

    /**
     * @description 获取模糊查询sql
     */
    public abstract Map<TreeMrType, String> getSqlMap();

    /* =========================================== getter ===================================================== */

    public List<TreeMrType> getQueryTypeList() {
        return queryTypeList;
    }

    public List<Map<String, String>> getResList() {
        // Returns the same list the worker appends to, not a copy.
        return resList;
    }

    public boolean getIgnoreCase() {
        return ignoreCase;
    }

    public void setIgnoreCase(boolean ignoreCase) {
        // ignoreCase is false unless set here.
        this.ignoreCase = ignoreCase;
    }
}
