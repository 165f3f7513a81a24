/*
 * Collects the names of one kind of schema object from the child rows of an HHdbSchema built with
 * the same connection, schema name and prefix.
 */
package com.hh.frame.dbobj2.hhdb;

import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * 模式下的对象名
 */
public class HHdbSession {

    private final HHdbSchema schema;

    public HHdbSession(Connection conn, String schemaName, HHdbPgsqlPrefixEnum prefix) {
        this.schema = new HHdbSchema(conn, schemaName, prefix);
    }

    public LinkedHashSet<String> getSubObjNames(HHdbSessionEnum type) throws SQLException {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (Map<String, String> row : schema.getChildList(type)) {
            // A name that repeats is kept once, in first-seen order.
            names.add(row.get(type.nameKey));
        }
        return names;
    }
}
