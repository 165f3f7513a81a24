package com.hh.frame.common.base;

/**
 * 系统表前缀：hhdb 为 hh（hh_class），pgsql 为 pg（pg_class）
 */
public enum HHdbPgsqlPrefixEnum {
    /**
     * Each constant name is the prefix itself, e.g. hh for hh_class.
     */
    hh, pg
}
