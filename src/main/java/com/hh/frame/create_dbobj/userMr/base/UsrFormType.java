/*
 * Kinds of account form passed to the create and update SQL builders: role, usr, login.
 */
package com.hh.frame.create_dbobj.userMr.base;

public enum UsrFormType {
    role, usr, login
}
