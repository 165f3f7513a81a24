/*
 * Base for per-database object trees: genTreeMr picks a subclass from the connection's database
 * type, getRootNode makes the top node, and each expansion goes through getChildNode, which calls
 * the subclass's getChildNodeList and then copies the parent's schema and table names onto every
 * child. Subclasses also map node kinds to right-click actions and list schemas, reading the JDBC
 * settings, version and page size kept here.
 */
package com.hh.frame.create_dbobj.treeMr.mr;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.create_dbobj.treeMr.base.EventType;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.create_dbobj.treeMr.base.ViewType;
import com.hh.frame.dbobj2.version.VersionBean;
import com.hh.frame.dbobj2.version.VersionUtil;
import com.hh.frame.lang.LangMgr2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 树抽象类
 */
public abstract class AbsTreeMr {

    private static final String DOMAIN_NAME = AbsTreeMr.class.getName();

    static {
        try {
            // Runs once when the class loads; an IOException is only printed, so the class still
            // loads.
            LangMgr2.loadMerge(AbsTreeMr.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rows per page handed to page queries for large groups; it is read when a node expands, so
     * set it before then, and it is not checked for zero or negative values.
     */
    protected int pageSize = 100;

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    protected JdbcBean jdbc;

    protected VersionBean versionBean;

    public AbsTreeMr(JdbcBean jdbc) {
        this.jdbc = jdbc;
        // Version is resolved once here from the connection settings and kept for subclasses; it
        // is not refreshed later.
        versionBean = VersionUtil.getDbVersion(jdbc);
    }

    /**
     * 获取对应数据库的实现类
     */
    public static Optional<AbsTreeMr> genTreeMr(JdbcBean jdbc) {
        DBTypeEnum type = DriverUtil.getDbType(jdbc);
        if (type == null) {
            return Optional.empty();
        }
        AbsTreeMr treeMr;
        switch (type) {
            // Both hhdb and pgsql share one tree class; a null or any other type yields an empty
            // Optional rather than an exception.
            case hhdb:
            case pgsql:
                treeMr = new HHdbTreeMr(jdbc);
                break;
            case oracle:
                treeMr = new OracleTreeMr(jdbc);
                break;
            case mysql:
                treeMr = new MysqlTreeMr(jdbc);
                break;
            case db2:
                treeMr = new Db2TreeMr(jdbc);
                break;
            case sqlserver:
                treeMr = new SqlServerTreeMr(jdbc);
                break;
            case dm:
                treeMr = new DmTreeMr(jdbc);
                break;
            default:
                return Optional.empty();
        }
        return Optional.of(treeMr);
    }

    /**
     * 获取多语言
     */
    public String getLang(String key) {
        // Looks keys up under this base class's name, so subclasses calling it share one set of
        // language keys.
        return LangMgr2.getValue(DOMAIN_NAME, key);
    }

    /**
     * 获取子节点
     *
     * @param treeMrNode 父节点
     * @param conn       数据库连接
     * @param filter     过滤条件
     * @return 子树节点列表
     * @throws SQLException
     */
    public abstract List<TreeMrNode> getChildNodeList(TreeMrNode treeMrNode, Connection conn, String filter) throws SQLException;

    /**
     * 获取节点
     *
     * @param treeMrNode 父节点
     * @param conn       数据库连接
     * @param filter     过滤条件
     * @return 子节点列表
     */
    public List<TreeMrNode> getChildNode(TreeMrNode treeMrNode, Connection conn, String filter) {

        // Starts as an empty list so a SQLException, which is only printed, leaves the caller with
        // no children instead of an error.
        List<TreeMrNode> resList = new ArrayList<>();
        try {
            resList = getChildNodeList(treeMrNode, conn, filter);
            resList.forEach(item -> {
                // Children inherit the parent's schema and table names, which is how deeper nodes
                // such as a table's column group later know which table to query.
                item.setSchemaName(treeMrNode.getSchemaName());
                item.setTableName(treeMrNode.getTableName());
            });
        } catch (SQLException throwables) {
            throwables.printStackTrace();
        }
        return resList;
    }

    /**
     * 获取节点
     *
     * @param treeMrNode 父节点
     * @param conn       数据库连接
     * @return 子节点列表
     */
    public List<TreeMrNode> getChildNode(TreeMrNode treeMrNode, Connection conn) {
        return getChildNode(treeMrNode, conn, null);
    }

    /**
     * 获取节点的右键
     *
     * @param treeMrNode 树节点
     * @return 右键菜单
     */
    public abstract Map<String, EventType> getRightMenu(TreeMrNode treeMrNode);

    /**
     * 获取多选右键
     *
     * @param treeMrNode 树节点
     * @return 右键菜单
     */
    public abstract Map<String, EventType> getMultiRightMenu(TreeMrNode treeMrNode);

    /**
     * 获取顶层树节点
     *
     * @param nodeName 节点的名字
     * @param viewType 查看类型
     * @return 节点
     */
    public TreeMrNode getRootNode(String nodeName, ViewType viewType) {
        DBTypeEnum type = DriverUtil.getDbType(jdbc);
        // Icon is the lower-cased type name plus .png, e.g. type db2 gives db2.png; an unknown
        // type gives localhost.png.
        String icon = type == null ? "localhost.png" : type.name().toLowerCase() + ".png";
        return new TreeMrNode(nodeName, viewType == ViewType.DBA ? TreeMrType.ADMIN_ROOT : TreeMrType.ROOT, icon);
    }

    /**
     * 方案 schemas
     *
     * @param connection 数据库连接
     * @return 模式列表
     */
    public abstract List<Map<String, String>> getSchemas(Connection connection);
}
