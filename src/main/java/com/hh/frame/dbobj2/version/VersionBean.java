/*
 * Immutable holder for a database's major version number and the full version text that the server
 * reports, both set once in the constructor.
 */
package com.hh.frame.dbobj2.version;

/**
 * 数据库版本
 */
public class VersionBean {

    /**
     * 主版本号
     */
    private final int bigVer;

    /**
     * 服务器给出的版本全文，如 8.0.36、15.4
     */
    private final String versionText;

    public VersionBean(int bigVer, String versionText) {
        this.bigVer = bigVer;
        this.versionText = versionText;
    }

    public int getBigVer() {
        return bigVer;
    }

    public String getVersionText() {
        return versionText;
    }
}
