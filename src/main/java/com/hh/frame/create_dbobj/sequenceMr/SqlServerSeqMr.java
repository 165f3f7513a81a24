/*
 * Reads SQL Server sequence metadata and turns edited sequence settings into CREATE, ALTER, DROP
 * and rename statements. getSeqInfo runs two single-row queries and maps their columns onto
 * SeqItem keys: one on sys.sequences joined to sys.schemas, and one on
 * INFORMATION_SCHEMA.SEQUENCES for the data type. getAddSeqSql and getDesignSeqSql take such
 * SeqItem maps and emit clauses only for values that are present or have changed. Generated DDL
 * wraps the schema and sequence names in double quotes. getRenameSeqSql returns a template whose
 * %s the caller fills with the new name.
 */
package com.hh.frame.create_dbobj.sequenceMr;

import com.hh.frame.common.util.LM;
import com.hh.frame.common.util.db.SqlQueryUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 功能解释: sqlserver版
 */
public class SqlServerSeqMr extends AbsSeqMr {

    /**
     * Collects one sequence's settings keyed by SeqItem. last_value is taken from current_value,
     * and last_used_value is selected but never mapped. A SQLException is only logged, and any map
     * that was not filled stays empty, so its entries come back null. For example, a failure on
     * the first query skips the second as well, leaving every item null.
     */
    @Override
    public Map<SeqItem, String> getSeqInfo(String schema, String seqName, Connection conn) {
        Map<String, String> prop = new HashMap<>();
        Map<String, String> prop1 = new HashMap<>();
        Map<SeqItem, String> seqInfo = new HashMap<>();
        String sql = "select a.name as name"
                + ",cast(a.start_value as varchar) as start_value"
                + ",cast(a.increment as varchar) as increment"
                + ",cast(a.minimum_value as varchar) as minimum_value"
                + ",cast(a.maximum_value as varchar) as maximum_value"
                + ",a.is_cycling as is_cycling"
                + ",a.is_cached as is_cached"
                + ",a.cache_size as cache_size"
                + ",cast(a.current_value as varchar) as current_value"
                + ",cast(a.last_used_value as varchar) as last_used_value"
                + " from sys.sequences a"
                + " left join sys.schemas b on a.schema_id=b.schema_id"
                + " where  b.name='%s' and a.name='%s'";
        String sql1 = "select DATA_TYPE as type from INFORMATION_SCHEMA.SEQUENCES where SEQUENCE_SCHEMA='%s' and SEQUENCE_NAME='%s';";
        try {
            // Single quotes in the schema and name are doubled before being formatted into the
            // string literals of both queries, so a'b becomes a''b.
            prop = SqlQueryUtil.selectOneStrMap(conn, String.format(sql, schema.replaceAll("'", "''"), seqName.replaceAll("'", "''")));
            prop1 = SqlQueryUtil.selectOneStrMap(conn, String.format(sql1, schema.replaceAll("'", "''"), seqName.replaceAll("'", "''")));
        } catch (SQLException ex) {
            LM.error(this.getClass(), ex);
        }
        // Every key here matches an alias in the first query; type is the only item taken from the
        // second query.
        seqInfo.put(SeqItem.sequence_name, prop.get("name"));
        seqInfo.put(SeqItem.start_value, prop.get("start_value"));
        seqInfo.put(SeqItem.increment, prop.get("increment"));
        seqInfo.put(SeqItem.min_value, prop.get("minimum_value"));
        seqInfo.put(SeqItem.max_value, prop.get("maximum_value"));
        seqInfo.put(SeqItem.is_cycle, prop.get("is_cycling"));
        seqInfo.put(SeqItem.is_cache, prop.get("is_cached"));
        seqInfo.put(SeqItem.cache, prop.get("cache_size"));
        seqInfo.put(SeqItem.last_value, prop.get("current_value"));
        seqInfo.put(SeqItem.type, prop1.get("type"));
        return seqInfo;
    }

    /**
     * Adds AS, START WITH, INCREMENT BY, MINVALUE and MAXVALUE in that order, each only when its
     * value is not blank. Both flags are true only for the exact string "true"; null or anything
     * else counts as false.
     */
    @Override
    public String getAddSeqSql(Map<SeqItem, String> datas, String schema, String seqName) {
        String INCREMENT = datas.get(SeqItem.increment);
        String START = datas.get(SeqItem.start_value);
        String MINVALUE = datas.get(SeqItem.min_value);
        String MAXVALUE = datas.get(SeqItem.max_value);
        String CACHE = datas.get(SeqItem.cache);
        String TYPE = datas.get(SeqItem.type);
        boolean CYCLE = "true".equals(datas.get(SeqItem.is_cycle));
        boolean ISCACHE = "true".equals(datas.get(SeqItem.is_cache));
        String sql = "CREATE SEQUENCE \"" + schema + "\".\"" + seqName + "\"";
        if (!StringUtils.isBlank(TYPE)) {
            sql += " AS " + TYPE;
        }
        if (!StringUtils.isBlank(START)) {
            sql += "\n START WITH " + START;
        }
        if (!StringUtils.isBlank(INCREMENT)) {
            sql += "\n INCREMENT BY " + INCREMENT;
        }
        if (!StringUtils.isBlank(MINVALUE)) {
            sql += "\n MINVALUE " + MINVALUE;
        }
        if (!StringUtils.isBlank(MAXVALUE)) {
            sql += "\n MAXVALUE " + MAXVALUE;
        }
        // A false cycle flag adds no clause at all rather than NO CYCLE.
        if (CYCLE) {
            sql += "\n CYCLE ";
        }
        // An is_cache of "true" yields NO CACHE. Anything else yields CACHE, followed by the size
        // when one is given, or a bare CACHE when it is blank. For example, is_cache null with
        // cache "50" gives a line CACHE 50.
        if (!ISCACHE) {
            if (StringUtils.isBlank(CACHE)) {
                sql += "\n CACHE ";
            } else {
                sql += "\n CACHE " + CACHE;
            }
        } else {
            sql += "\n NO CACHE";
        }
        return sql;
    }

    /**
     * Compares new settings with the stored ones and returns a map whose updateSQL entry holds one
     * ALTER SEQUENCE. That entry is an empty string when increment, min, max, last value, cycle
     * and cache all match. The old increment, min, max and last value must be non-null, because
     * equals is called on them. Example: old increment "1", new "2", everything else equal, gives
     * ALTER SEQUENCE "s"."q" followed by a line INCREMENT BY 2.
     */
    @Override
    public Map<String, String> getDesignSeqSql(Map<SeqItem, String> datas, Map<SeqItem, String> oldData, String schema, String seqname) {
        String oldIncrease = oldData.get(SeqItem.increment);
        String oldMin = oldData.get(SeqItem.min_value);
        String oldMax = oldData.get(SeqItem.max_value);
        // A missing old cache size becomes "" so it can be compared. flag2 is also set whenever
        // the new cache text differs, even if the cache mode is unchanged.
        String oldCache = oldData.get(SeqItem.cache) == null ? "" : oldData.get(SeqItem.cache);
        String oldLastValue = oldData.get(SeqItem.last_value);
        // Stored flags are read as "1"/"0" values, while new flags go through Boolean.valueOf,
        // where only "true" in any case is true. An old is_cached of "0" maps to true, matching
        // the rule that a true is_cache produces NO CACHE.
        Boolean oldCYCLE = "1".equals(oldData.get(SeqItem.is_cycle));
        Boolean oldIsCache = "0".equals(oldData.get(SeqItem.is_cache));
        String INCREMENT = datas.get(SeqItem.increment);
        String MINVALUE = datas.get(SeqItem.min_value);
        String MAXVALUE = datas.get(SeqItem.max_value);
        String CACHE = datas.get(SeqItem.cache);
        String LASTVALUE = datas.get(SeqItem.last_value);
        Boolean CYCLE = Boolean.valueOf(datas.get(SeqItem.is_cycle));
        Boolean ISCACHE = Boolean.valueOf(datas.get(SeqItem.is_cache));
        Map<String, String> map = new HashMap<>();
        String sql = "";
        boolean flag1 = !oldCYCLE.equals(CYCLE);
        boolean flag2 = !oldIsCache.equals(ISCACHE) || !oldCache.equals(CACHE);
        if (!oldIncrease.equals(INCREMENT)
                || !oldMin.equals(MINVALUE)
                || !oldMax.equals(MAXVALUE)
                || !oldLastValue.equals(LASTVALUE)
                || flag1
                || flag2) {
            sql = "ALTER SEQUENCE \"" + schema + "\".\"" + seqname + "\"";
            // A changed last value becomes RESTART WITH that value, placed before every other
            // clause.
            if (!oldLastValue.equals(LASTVALUE)) {
                sql += "\n RESTART WITH " + LASTVALUE;
            }
            if (!oldIncrease.equals(INCREMENT)) {
                sql += "\n INCREMENT BY " + INCREMENT;
            }
            if (!oldMin.equals(MINVALUE)) {
                sql += "\n MINVALUE " + MINVALUE;
            }
            if (!oldMax.equals(MAXVALUE)) {
                sql += "\n MAXVALUE " + MAXVALUE;
            }
            if (flag1) {
                if (CYCLE) {
                    sql += "\n CYCLE";
                } else {
                    sql += "\n NO CYCLE";
                }
            }
            if (flag2) {
                if (!ISCACHE) {
                    if (StringUtils.isBlank(CACHE)) {
                        sql += "\n CACHE ";
                    } else {
                        sql += "\n CACHE " + CACHE;
                    }
                } else {
                    sql += "\n NO CACHE";
                }
            }
        }

        map.put(SeqItem.updateSQL.name(), sql);
        return map;
    }

    /**
     * Returns DROP SEQUENCE on the double-quoted, schema-qualified name.
     */
    @Override
    public String getDeleteSeqSql(String schema, String seqname) {
        String sql = "drop sequence \"" + schema + "\".\"" + seqname + "\"";
        return sql;
    }

    /**
     * Returns an sp_rename call whose second argument is a literal %s; the caller must replace it
     * with the new name before running the statement.
     */
    @Override
    public String getRenameSeqSql(String schema, String seqName) {
        String sql = "exec sp_rename '\"" + schema + "\".\"" + seqName + "\"','%s'";
        return sql;
    }

}
