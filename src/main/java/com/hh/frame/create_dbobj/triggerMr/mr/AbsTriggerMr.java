/*
 * Base for the per-database trigger builders. genTriggerMr maps a database type to a new concrete
 * builder. Callers then use that builder to render CREATE SQL, to produce an update script from a
 * new and an old Trigger, or to read a Trigger from a live connection. Any database type without a
 * case here ends in IllegalStateException.
 */
package com.hh.frame.create_dbobj.triggerMr.mr;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.create_dbobj.triggerMr.base.Trigger;

import java.sql.Connection;

public abstract class AbsTriggerMr {
    public static AbsTriggerMr genTriggerMr(DBTypeEnum dbType) {
        switch (dbType) {
            case oracle:
                return new OracleTriggerMr();
            case mysql:
                return new MysqlTriggerMr();
            case pgsql:
                return new PgTriggerMr();
            case hhdb:
                return new HHTriggerMr();
            case sqlserver:
                return new SqlserverTriggerMr();
            case db2:
                return new Db2TriggerMr();
            case dm:
                return new DmTriggerMr();

        }
        throw new IllegalStateException("Unexpected value: " + dbType);
    }

    public abstract String getTriggerCreateSql(Trigger trigger);

    public abstract String getTriggerUpdateSql(Trigger trigger, Trigger oldTrigger);

    public abstract Trigger getTriggerInfo(Connection con, String triggerName, String tableName, String schemaName) throws Exception;
}
