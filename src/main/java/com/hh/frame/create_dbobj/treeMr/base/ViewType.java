/*
 * Picks the tree's root: DBA gives ADMIN_ROOT, anything else ROOT.
 */
package com.hh.frame.create_dbobj.treeMr.base;

/**
 * 查看类型
 */
public enum ViewType {
    USER,
    DBA;
}
