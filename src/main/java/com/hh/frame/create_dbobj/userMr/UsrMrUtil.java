/*
 * Turns a user@host string into MySQL's backquoted `user`@`host` account form, doubling any
 * backquotes inside each part.
 */
package com.hh.frame.create_dbobj.userMr;

public class UsrMrUtil {

    public static String toMysqlUsrHost(String userHost) {
        return String.format("`%s`@`%s`", subMysqlUsr(userHost).replaceAll("`", "``"), subMysqlHost(userHost).replaceAll("`", "``"));
    }

    public static String subMysqlUsr(String userHost) {
        // Splits at the last @, so "a@b@h" gives user "a@b" and host "h"; with no @, or with a
        // trailing @, the host is empty.
        if (userHost.contains("@")) {
            return userHost.substring(0, userHost.lastIndexOf("@"));
        }
        return userHost;
    }

    public static String subMysqlHost(String userHost) {
        if (userHost.contains("@") && !userHost.endsWith("@")) {
            return userHost.substring(userHost.lastIndexOf("@") + 1);
        }
        return "";
    }
}
