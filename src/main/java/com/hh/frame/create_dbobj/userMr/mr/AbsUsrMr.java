/*
 * Abstract base for per-database user and privilege SQL builders. genUsrSqlMr picks a subclass for
 * the database type and hands it the server version, which subclasses read through versionBean to
 * vary their syntax. Subclasses generate create, update, grant and revoke statements and query
 * roles and privileges over a JDBC Connection. Language strings are merged once when the class
 * loads and are looked up under this class's name.
 */
package com.hh.frame.create_dbobj.userMr.mr;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.create_dbobj.userMr.base.UsrFormType;
import com.hh.frame.create_dbobj.userMr.base.UsrItem;
import com.hh.frame.dbobj2.version.VersionBean;
import com.hh.frame.lang.LangMgr2;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public abstract class AbsUsrMr {

    private static final String DOMAIN_NAME = AbsUsrMr.class.getName();

    static {
        try {
            LangMgr2.loadMerge(AbsUsrMr.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Server version given at construction; subclasses read it to pick version-specific syntax.
     */
    protected VersionBean versionBean;

    public AbsUsrMr(VersionBean bean) {
        versionBean = bean;
    }

    public static AbsUsrMr genUsrSqlMr(DBTypeEnum dbTypeEnum, VersionBean version) {
        switch (dbTypeEnum) {
            case hhdb:
                return new HHUsrMr(version);
            case pgsql:
                return new PgUsrMr(version);
            case oracle:
                return new OrUsrMr(version);
            case mysql:
                return new MysqlUsrMr(version);
            case sqlserver:
                return new SqlServerUsrMr(version);
            default:
                // Any other database type yields null, so callers must check the result.
                return null;
        }
    }

    public abstract String getCreateSql(UsrFormType type, Map<UsrItem, String> datas);

    public abstract String getUpdateSql(UsrFormType type, Map<UsrItem, String> oldData, Map<UsrItem, String> newData);

    public abstract String getGrantSql(String privsName, String usr);

    public abstract String getRevokeSql(String privsName, String usr);

    protected abstract List<String> getServerPrivs(Connection conn) throws SQLException;

    protected abstract List<String> getRoles(Connection conn) throws SQLException;

    public abstract List<Map<String, String>> getUsrRoles(Connection conn, String usrName) throws SQLException;

    /**
     * 获取用户的授权
     */
    public abstract List<Map<String, String>> getUsrServerPrivs(Connection conn, String usrName) throws SQLException;

    public abstract int reNameUsr(String newName, String oldName, Connection conn) throws SQLException;

    /**
     * Looks up key in the language domain named after this class, which all subclasses share.
     */
    public String getLang(String key) {
        return LangMgr2.getValue(DOMAIN_NAME, key);
    }
}
