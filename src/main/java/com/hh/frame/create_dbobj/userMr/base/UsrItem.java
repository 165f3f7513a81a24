/*
 * Keys of the field maps handed to getCreateSql and getUpdateSql; the MySQL builder reads the
 * name, password, host and four limit keys.
 */
package com.hh.frame.create_dbobj.userMr.base;

public enum UsrItem {
    usr_name, usr_pwd, usr_rePwd, max_cons, expired_time, login_role, db_role, auth_role, super_role, host_limit, max_query
    , con_cons, max_update, default_table_space, tmp_table_space, profile
    , password_authentication, authentication_type, pwd_force_expired, pwd_force_strategy, default_language
    , default_database, allow_login
}
