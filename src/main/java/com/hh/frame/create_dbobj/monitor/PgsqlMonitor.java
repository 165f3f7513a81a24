/*
 * Supplies the PostgreSQL side of the session monitor: column definitions reused from HHdbMonitor,
 * session and lock rows read from pg_stat_activity and pg_locks as lists of string maps, ending of
 * selected sessions, and SQL text for the session, transaction, write, read and IO counters. When
 * a query fails, the error is printed and shown in an error popup, and the caller gets an empty
 * list rather than an exception. Every counter query returns a single row and looks only at the
 * database named postgres.
 */
package com.hh.frame.create_dbobj.monitor;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.swingui.view.tab.HTabRowBean;
import com.hh.frame.swingui.view.util.PopPaneUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @description Pgsql会话管理实现类
 */
public class PgsqlMonitor extends AbsDbMonitor {
    @Override
    public LinkedHashMap<String, String> getColumns(boolean isHistory) {
        // A fresh HHdbMonitor supplies the column definitions, so this monitor shows that
        // monitor's columns in both modes.
        return new HHdbMonitor().getColumns(isHistory);
    }

    @Override
    public LinkedHashMap<String, String> getLockColumns() {
        return new HHdbMonitor().getLockColumns();
    }

    @Override
    public List<Map<String, String>> getData(Connection conn, JdbcBean jdbcBean, boolean isHistory) {
        List<Map<String, String>> retLists = new ArrayList<>();
        // retLists is replaced only when a query succeeds, so after a SQLException the empty list
        // created above is returned.
        try {
            if (isHistory) {
                // History mode lists every session attached to a database, newest query start
                // first, idle ones included.
                retLists = SqlQueryUtil.selectStrMapList(conn, "select pid ,client_addr client,datname destDatabase,state status,query_start queryStartTime,query runSql from pg_stat_activity where datname is not null order by query_start desc");
            } else {
                // Live mode keeps only non-idle sessions whose current statement started more than
                // one second ago; queryTime is the elapsed interval, so a statement begun three
                // seconds earlier shows 00:00:03.
                retLists = SqlQueryUtil.selectStrMapList(conn, "select pid ,client_addr client,datname destDatabase,state status,now() - pg_stat_activity.query_start as queryTime,query runSql from pg_stat_activity where datname is not null and query <> ' '::text  and now() - pg_stat_activity.query_start > interval '1 second' and state <> 'idle';");
            }
        } catch (SQLException e) {
            e.printStackTrace();
            PopPaneUtil.error(e);
        }
        return retLists;
    }

    @Override
    public List<Map<String, String>> getLockData(Connection conn) {
        List<Map<String, String>> retLists = new ArrayList<>();
        try {
            // The inner join to pg_class keeps only locks on relations, and the left join keeps a
            // lock even when its pid has no activity row, leaving the session columns null.
            // Distinct folds repeated rows, and the lock mode is returned under the key schema.
            retLists = SqlQueryUtil.selectStrMapList(conn, "select distinct c.pid ,c.datname as database,c.usename as user,c.client_addr client,a.locktype,a.mode as schema,c.query_start queryStartTime,c.query runSql from pg_locks a  join pg_class b on a.relation = b.oid  left join pg_stat_activity c on a.pid = c.pid;");
        } catch (SQLException e) {
            e.printStackTrace();
            PopPaneUtil.error(e);
        }
        return retLists;
    }

    @Override
    public void endProcess(Connection conn, List<HTabRowBean> rowBeans) throws SQLException {
        // Sessions are ended one at a time. A SQLException propagates and stops the loop, so
        // sessions earlier in the list are already ended.
        for (HTabRowBean rowBean : rowBeans) {
            Map<String, String> map = rowBean.getOldRow();
            // The pid is read from the row as it was first loaded (getOldRow).
            SqlQueryUtil.select(conn, "select pg_terminate_backend('" + map.get("pid") + "')");
        }
    }


    @Override
    public String getQuerySessionSql() {
        // Counts sessions on the postgres database in one row: all sessions, active ones and idle
        // ones. Sessions in other states, such as idle in transaction, appear only in total.
        return "SELECT (SELECT count(*) FROM pg_stat_activity WHERE datname = 'postgres') as total," +
                "(SELECT count(*) FROM pg_stat_activity WHERE state = 'active' AND datname = 'postgres') as active," +
                "(SELECT count(*) FROM pg_stat_activity WHERE state = 'idle' AND datname = 'postgres') as idle;";
    }

    @Override
    public String getQueryTransactionSql() {
        // pg_stat_database counters accumulate since the last statistics reset, and transactions
        // is commits plus rollbacks; for example, 90 commits and 10 rollbacks give 100.
        return "SELECT " +
                "(SELECT sum(xact_commit) + sum(xact_rollback) FROM pg_stat_database WHERE datname = 'postgres') AS transactions," +
                "(SELECT sum(xact_commit) FROM pg_stat_database WHERE datname = 'postgres') AS commits ," +
                "(SELECT sum(xact_rollback) FROM pg_stat_database WHERE datname = 'postgres') rollbacks; ";
    }

    @Override
    public String getQueryWriteSql() {
        // Inserted, updated and deleted row counts are cumulative, like the transaction counters.
        return "SELECT " +
                "(SELECT sum(tup_inserted) FROM pg_stat_database WHERE datname ='postgres') AS inserts," +
                "(SELECT sum(tup_updated) FROM pg_stat_database WHERE datname ='postgres') AS updates," +
                "(SELECT sum(tup_deleted) FROM pg_stat_database WHERE datname ='postgres') AS deletes; ";
    }

    @Override
    public String getQueryReadSql() {
        // fetched counts rows fetched by queries, and returned counts rows returned by scans, both
        // cumulative.
        return "SELECT (SELECT sum(tup_fetched) FROM pg_stat_database WHERE datname = 'postgres') AS fetched," +
                "(SELECT sum(tup_returned) FROM pg_stat_database WHERE datname = 'postgres') AS returned; ";
    }

    @Override
    public String getQueryIoSql() {
        // reads counts blocks read from disk and hits counts blocks found in the buffer cache, so
        // a hit ratio is hits / (reads + hits).
        return "SELECT (SELECT sum(blks_read) FROM pg_stat_database WHERE datname ='postgres') AS reads," +
                "(SELECT sum(blks_hit) FROM pg_stat_database WHERE datname ='postgres') AS hits; ";
    }

}
