/*
 * Drives the user and role SQL builders for PostgreSQL and MySQL. A builder is chosen from the
 * database type and the server version. Its methods take EnumMaps of UsrItem values and return
 * scripts that can hold several statements, which the run helper splits before executing. Each
 * live test creates a user, updates it from an old and a changed map, grants and revokes one
 * privilege, renames the user and cleans up. The last test checks MySQL 8 and later output as
 * text, with no connection.
 */
package com.hh.frame.create_dbobj.userMr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.userMr.base.UsrFormType;
import com.hh.frame.create_dbobj.userMr.base.UsrItem;
import com.hh.frame.create_dbobj.userMr.mr.AbsUsrMr;
import com.hh.frame.dbobj2.version.VersionBean;
import com.hh.frame.dbobj2.version.VersionUtil;
import com.hh.frame.test.TestDb;

import java.sql.Connection;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UsrMrTest {

    /**
     * Arguments alternate name, value. Each name must match a UsrItem constant, otherwise valueOf
     * throws IllegalArgumentException. An odd count throws ArrayIndexOutOfBoundsException when the
     * last value is read.
     */
    private static Map<UsrItem, String> data(String... pairs) {
        Map<UsrItem, String> map = new EnumMap<>(UsrItem.class);
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(UsrItem.valueOf(pairs[i]), pairs[i + 1]);
        }
        return map;
    }

    private static void run(Connection conn, String sql) throws Exception {
        // The script is split on every semicolon and every newline, so each generated statement
        // runs on its own.
        SqlExeUtil.batchExecute(conn, Arrays.asList(sql.split("[;\\n]")));
    }

    private static String grant(List<Map<String, String>> privs, String perm) {
        // Returns the grant column of the row whose perm matches, which is "true" or "false" in
        // these tests. If the perm is absent, the test fails with an AssertionError.
        return privs.stream().filter(p -> perm.equals(p.get("perm"))).findFirst().orElseThrow(AssertionError::new).get("grant");
    }

    @Test
    public void postgresUserLifecycle() throws Exception {
        try (Connection conn = TestDb.conn(TestDb.pg())) {
            SqlExeUtil.executeUpdate(conn, "drop role if exists u_a, u_b");
            AbsUsrMr mr = AbsUsrMr.genUsrSqlMr(DBTypeEnum.pgsql, VersionUtil.getDbVersion(conn));
            // The password holds an apostrophe to exercise the quoting in the create SQL.
            Map<UsrItem, String> old = data("usr_name", "u_a", "usr_pwd", "p'1", "max_cons", "3", "expired_time", "",
                    "login_role", "true", "super_role", "false", "db_role", "false", "auth_role", "false");
            run(conn, mr.getCreateSql(UsrFormType.usr, old));
            Map<UsrItem, String> changed = new EnumMap<>(old);
            // Only max_cons and db_role are checked after this update, but the update with an
            // empty password must still run without error.
            changed.put(UsrItem.usr_pwd, "");
            changed.put(UsrItem.max_cons, "5");
            changed.put(UsrItem.db_role, "true");
            run(conn, mr.getUpdateSql(UsrFormType.usr, old, changed));
            assertEquals(Arrays.asList("5", "t"), Arrays.asList(SqlQueryUtil.selectOneStrMap(conn,
                    "select rolconnlimit, rolcreatedb from pg_roles where rolname = 'u_a'").values().toArray()));
            // For PostgreSQL the privilege argument is a database name. Revoking it turns its
            // grant flag to "false", and granting it back turns the flag to "true".
            run(conn, mr.getRevokeSql("dbobj_test", "u_a"));
            assertEquals("false", grant(mr.getUsrServerPrivs(conn, "u_a"), "dbobj_test"));
            run(conn, mr.getGrantSql("dbobj_test", "u_a"));
            assertEquals("true", grant(mr.getUsrServerPrivs(conn, "u_a"), "dbobj_test"));
            // The new name comes first and the old name second. The MySQL test below uses the same
            // order, renaming u_b back to u_a.
            mr.reNameUsr("u_b", "u_a", conn);
            assertTrue(SqlQueryUtil.existData(conn, "select 1 from pg_roles where rolname = 'u_b'"));
            // PostgreSQL refuses to drop a role that still holds privileges, so the role's connect
            // privilege is revoked before the drop.
            SqlExeUtil.batchExecute(conn, Arrays.asList("grant connect on database dbobj_test to public",
                    "revoke connect on database dbobj_test from u_b", "drop role u_b"));
        }
    }

    @Test
    public void mysqlUserLifecycle() throws Exception {
        try (Connection conn = TestDb.conn(TestDb.mysql())) {
            SqlExeUtil.batchExecute(conn, Arrays.asList("drop user if exists 'u_a'@'%'", "drop user if exists 'u_b'@'%'"));
            AbsUsrMr mr = AbsUsrMr.genUsrSqlMr(DBTypeEnum.mysql, VersionUtil.getDbVersion(conn));
            Map<UsrItem, String> old = data("usr_name", "u_a", "host_limit", "%", "usr_pwd", "p'1", "max_query", "10",
                    "max_cons", "", "max_update", "", "con_cons", "");
            run(conn, mr.getCreateSql(UsrFormType.usr, old));
            Map<UsrItem, String> changed = new EnumMap<>(old);
            // One update script has to rename the user, change the password and set the update
            // limit together. The row read under u_b still shows the old query limit 10 next to
            // the new update limit 7.
            changed.put(UsrItem.usr_name, "u_b");
            changed.put(UsrItem.usr_pwd, "p2");
            changed.put(UsrItem.max_update, "7");
            run(conn, mr.getUpdateSql(UsrFormType.usr, old, changed));
            assertEquals(Arrays.asList("10", "7"), Arrays.asList(SqlQueryUtil.selectOneStrMap(conn,
                    "select max_questions, max_updates from mysql.user where user = 'u_b'").values().toArray()));
            // On MySQL an account is passed as one user@host string.
            run(conn, mr.getGrantSql("SELECT", "u_b@%"));
            assertEquals("true", grant(mr.getUsrServerPrivs(conn, "u_b@%"), "SELECT"));
            run(conn, mr.getRevokeSql("SELECT", "u_b@%"));
            assertEquals("false", grant(mr.getUsrServerPrivs(conn, "u_b@%"), "SELECT"));
            mr.reNameUsr("u_a@%", "u_b@%", conn);
            assertTrue(SqlQueryUtil.existData(conn, "select 1 from mysql.user where user = 'u_a'"));
            SqlExeUtil.executeUpdate(conn, "drop user 'u_a'@'%'");
        }
    }

    @Test
    public void mysqlEightAndLaterSetPasswordAndLimitsThroughUserStatements() {
        // A VersionBean with major version 8 selects the builder whose output sets the password
        // and the limits through CREATE USER and ALTER USER.
        AbsUsrMr mr = AbsUsrMr.genUsrSqlMr(DBTypeEnum.mysql, new VersionBean(8, "8.4.3"));
        Map<UsrItem, String> old = data("usr_name", "u", "host_limit", "%", "usr_pwd", "p", "max_query", "10",
                "max_cons", "", "max_update", "", "con_cons", "");
        // Only the non-empty limit appears in the WITH clause; the three empty ones are left out.
        assertEquals("CREATE USER `u`@`%` IDENTIFIED BY 'p'  WITH  MAX_QUERIES_PER_HOUR 10 ;\n", mr.getCreateSql(UsrFormType.usr, old));
        Map<UsrItem, String> changed = new EnumMap<>(old);
        changed.put(UsrItem.usr_pwd, "q");
        changed.put(UsrItem.max_query, "20");
        // The change produces two ALTER USER statements: one for the new password and one for the
        // limits, with MAX_QUERIES_PER_HOUR raised to 20.
        assertEquals("ALTER USER `u`@`%` IDENTIFIED BY 'q'; \nALTER USER `u`@`%`  WITH  MAX_QUERIES_PER_HOUR 20 ;\n",
                mr.getUpdateSql(UsrFormType.usr, old, changed));
    }
}
