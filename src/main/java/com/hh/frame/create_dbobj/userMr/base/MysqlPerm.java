/*
 * Lists the MySQL global privileges with the keyword each one takes in GRANT and REVOKE text.
 * Declaration order sets the order of the lists built from values(). Each constant name,
 * lowercased, is the key read from a user's property map.
 */
package com.hh.frame.create_dbobj.userMr.base;

public enum MysqlPerm {

    Alter_priv("ALTER"),
    Alter_routine_priv("ALTER ROUTINE"),
    Create_priv("CREATE"),
    Create_routine_priv("CREATE ROUTINE"),
    Create_tablespace_priv("CREATE TABLESPACE"),
    Create_tmp_table_priv("CREATE TEMPORARY TABLES"),
    Create_user_priv("CREATE USER"),
    Create_view_priv("CREATE VIEW"),
    Delete_priv("DELETE"),
    Drop_priv("DROP"),
    Event_priv("EVENT"),
    Execute_priv("EXECUTE"),
    File_priv("FILE"),
    Grant_priv("GRANT OPTION"),
    Index_priv("INDEX"),
    Insert_priv("INSERT"),
    Lock_tables_priv("LOCK TABLES"),
    Process_priv("PROCESS"),
    References_priv("REFERENCES"),
    Reload_priv("RELOAD"),
    Repl_client_priv("REPLICATION CLIENT"),
    Repl_slave_priv("REPLICATION SLAVE"),
    Select_priv("SELECT"),
    Show_db_priv("SHOW DATABASES"),
    Show_view_priv("SHOW VIEW"),
    Shutdown_priv("SHUTDOWN"),
    Super_priv("SUPER"),
    Trigger_priv("TRIGGER"),
    Update_priv("UPDATE");

    /**
     * Keyword written into privilege lists and statements, e.g. GRANT OPTION for Grant_priv.
     */
    private final String permKey;

    MysqlPerm(String permKey) {
        this.permKey = permKey;
    }

    public String getPermKey() {
        return permKey;
    }
}
