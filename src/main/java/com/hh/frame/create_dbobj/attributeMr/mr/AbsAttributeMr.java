/*
 * Base for per-database providers of the attribute table. genAttrMr picks a subclass from the JDBC
 * database type. Each subclass supplies three things for a tree node: its property rows, the
 * ordered column headers for those rows, and its CREATE statement. Language texts are merged once
 * when the class initializes and are looked up under this class's name, so all subclasses and
 * AttrUtil share one set of labels. versionBean is static, so the instance that last refreshed it
 * decides the value every instance sees.
 */
package com.hh.frame.create_dbobj.attributeMr.mr;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.create_dbobj.attributeMr.AttrMrNode;
import com.hh.frame.dbobj2.version.VersionBean;
import com.hh.frame.lang.LangMgr2;

import java.io.IOException;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * @classDesc: 功能描述:(用于获取其他数据库的右侧表格属性)
 */
public abstract class AbsAttributeMr {

    /**
     * Every lookup uses this class's fully qualified name as the language domain, matching the
     * resources merged in the static block.
     */
    private static final String DOMAIN_NAME = AbsAttributeMr.class.getName();
    /**
     * jdbc信息
     */
    protected JdbcBean jdbcBean;
    /**
     * 数据库版本信息
     */
    protected static VersionBean versionBean;

    //加载语言
    static {
        try {
            // Runs once at class initialization. If loading fails, the stack trace is only printed
            // and initialization still completes.
            LangMgr2.loadMerge(AbsAttributeMr.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public AbsAttributeMr(JdbcBean jdbcBean) {
        this.jdbcBean = jdbcBean;
    }

    /**
     * 根据数据库类型生成对应的属性获取实现
     *
     * @param jdbc jdbc信息
     * @return 对应的实现,不支持的类型返回null
     */
    public static AbsAttributeMr genAttrMr(JdbcBean jdbc) {
        DBTypeEnum type = DriverUtil.getDbType(jdbc);
        if (type == null) {
            return null;
        }
        switch (type) {
            // hhdb and pgsql share one implementation. An unresolved or unlisted type returns
            // null, so callers must check the result.
            case hhdb:
            case pgsql:
                return new HhAndPgAttrMr(jdbc);
            case oracle:
                return new OracleAttrMr(jdbc);
            case mysql:
                return new MysqlAttrMr(jdbc);
            case db2:
                return new Db2AttrMr(jdbc);
            case sqlserver:
                return new SqlServerAttrMr(jdbc);
            case dm:
                return new DmAttrMr(jdbc);
            default:
                break;
        }
        return null;
    }

    /**
     * 获取属性
     *
     * @param attrMrNode 树节点
     * @throws Exception 异常
     */
    public abstract List<Map<String, String>> getAttribution(AttrMrNode attrMrNode, Connection conn) throws Exception;

    /**
     * 获取表头
     */
    public abstract Map<String, String> getTableHeader(AttrMrNode attrMrNode);

    /**
     * 获取创建语句,只有表、视图、序列、触发器、函数、过程需要获取创建语句
     *
     * @param attrMrNode 节点
     */
    public abstract String getCreateSql(AttrMrNode attrMrNode,Connection conn) throws Exception;

    /**
     * 拿到语言,根据语言所在的类的类路径来加载语言
     *
     * @return 语言value
     */
    public static String getLang(String key) {
        return LangMgr2.getValue(DOMAIN_NAME, key);
    }

}
