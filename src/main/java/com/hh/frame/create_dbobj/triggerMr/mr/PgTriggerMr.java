/*
 * Builds and reads triggers for PostgreSQL-style databases, with catalog object names formed from
 * a prefix that defaults to pg and that a subclass can replace. Creation joins the CREATE
 * statement, an optional COMMENT ON statement and an ALTER TABLE enable or disable, each ending in
 * a line separator. Updating uses contentEqual to choose between dropping the old trigger and
 * recreating the new one, or only altering the comment and enabled state. getTriggerInfo rebuilds
 * a Trigger from a connection with one query on the prefixed trigger, class and proc catalogs and
 * one query on information_schema.triggers.
 */
package com.hh.frame.create_dbobj.triggerMr.mr;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.common.util.db.SqlStrUtil;
import com.hh.frame.create_dbobj.triggerMr.base.Trigger;
import com.hh.frame.create_dbobj.triggerMr.base.TriggerEvent;
import com.hh.frame.create_dbobj.triggerMr.base.TriggerFire;
import com.hh.frame.create_dbobj.triggerMr.base.TriggerFor;
import com.hh.frame.create_dbobj.triggerMr.base.TriggerType;
import com.hh.frame.dbobj2.hhdb.HHdbObjSqlUtil;
import com.hh.frame.dbobj2.hhdb.tab.HHdbTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class PgTriggerMr extends AbsTriggerMr {

    /**
     * Prefix placed before catalog names such as _trigger, _class, _proc and _get_triggerdef, and
     * passed on to the table helpers.
     */
    HHdbPgsqlPrefixEnum prefix;

    PgTriggerMr() {
        this.prefix = HHdbPgsqlPrefixEnum.pg;
    }

    PgTriggerMr(HHdbPgsqlPrefixEnum prefixEnum) {
        this.prefix = prefixEnum;
    }

    @Override
    public String getTriggerCreateSql(Trigger trigger) {
        // The comment and enable parts can each be empty, so the script holds one to three
        // statements.
        return getCreateSql(trigger) + getCommentSql(trigger) + getEnableTriggerSql(trigger);
    }

    @Override
    public String getTriggerUpdateSql(Trigger trigger, Trigger oldTrigger) {
        StringBuilder buffer = new StringBuilder();
        // Any content difference drops the trigger under the old name and table, then recreates it
        // from the new one, because the CREATE has no OR REPLACE. The comment and enabled state
        // are reapplied afterwards.
        if (!trigger.contentEqual(oldTrigger)) {
            buffer.append(getDropTriggerSql(oldTrigger));
            buffer.append(getCreateSql(trigger));
            buffer.append(getCommentSql(trigger));
            buffer.append(getEnableTriggerSql(trigger));
        } else {
            // Only the comment and enabled state can differ here, so each is changed in place and
            // the trigger itself is kept.
            if (!Objects.equals(trigger.getComment(), oldTrigger.getComment())) {
                // A cleared comment is removed by setting it to NULL.
                buffer.append(StringUtils.isBlank(trigger.getComment()) ? String.format("COMMENT ON TRIGGER %s ON %s.%s IS NULL;%s",
                        trigger.getName(), trigger.getSchemaName(), trigger.getTableName(), System.lineSeparator()) : getCommentSql(trigger));
            }
            if (trigger.isEnable() != oldTrigger.isEnable()) {
                buffer.append(getEnableTriggerSql(trigger));
            }
        }
        return buffer.toString();
    }

    @Override
    public Trigger getTriggerInfo(Connection conn, String triggerName, String tableName, String schemaName) throws SQLException {
        Trigger trigger = new Trigger();
        DBTypeEnum type = DriverUtil.getDbType(conn);
        // Matching on the table's oid keeps a same-named trigger on another table from being
        // picked up.
        String id = HHdbObjSqlUtil.getTableOid(conn, schemaName, tableName, prefix);
        String sql = "select t.oid as oid,t.tgname as trigger_name,t.tgattr as colindexs,t.tgenabled ," +
                "p.proname as proname, c.relname as table_name, " +
                prefix + "_get_triggerdef(t.oid, TRUE) as definition, " +
                "obj_description(t.oid,'" + prefix + "_trigger') as comment ";
        sql += " from " + prefix + "_trigger t";
        // tgisinternal = FALSE leaves out triggers that the system creates internally, such as
        // those backing constraints.
        sql += " inner join " + prefix + "_class c on t.tgrelid = c.oid and t.tgisinternal = FALSE ";
        sql += " inner join " + prefix + "_proc p on p.oid = t.tgfoid";
        sql += " where t.tgname='%s' and c.oid = '%s'";
        sql += " ORDER BY 1,2";
        Map<String, String> maps = SqlQueryUtil.selectOneStrMap(true, conn,
                String.format(sql,SqlStrUtil.toWhereStr(type,triggerName),id));
        trigger.setName(triggerName);
        trigger.setTableName(tableName);
        trigger.setSchemaName(schemaName);
        // Name, table and schema are set first, but a missing row still ends in SQLException, so
        // callers never get back a trigger that does not exist.
        if (maps.isEmpty()) {
            throw new SQLException("trigger not exist," + schemaName + "." + triggerName);
        }
        // The table's column list supplies the attnum and column_name pairs used to translate
        // tgattr.
        HHdbTable table = new HHdbTable(conn, schemaName, tableName, prefix);
        List<Map<String, String>> colMaps = table.getAllColumn();

        List<String> colList = new ArrayList<String>();
        String indexs = maps.get("colindexs");
        //tgattr 为以空格分隔的列序号（从1开始）
        if (!StringUtils.isBlank(indexs)) {
            for (String index : indexs.split(" ")) {
                // tgattr holds column numbers, matched against each column's attnum, so a dropped
                // column in between does not shift them. For example, "2 4" maps to the columns
                // numbered 2 and 4.
                colMaps.stream().filter(col -> index.equals(col.get("attnum"))).forEach(col -> colList.add(col.get("column_name")));
            }
        }
        trigger.setColumns(colList);
        // Only "D" reads as disabled; any other tgenabled value, or none at all, counts as
        // enabled.
        trigger.setEnable(!"D".equals(maps.get("tgenabled")));
        trigger.setComment(maps.get("comment"));

        // information_schema.triggers has one row per event, so a trigger on INSERT OR UPDATE
        // comes back as two rows.
        List<Map<String, String>> infos =
                SqlQueryUtil.selectStrMapList(conn, String.format("select trigger_schema as schema, trigger_name as name," +
                                "event_manipulation as event,event_object_table as table,action_orientation as orient," +
                                "action_timing as timing, action_condition as condition, action_statement as statement " +
                                "from information_schema.triggers where event_object_table='%s' and trigger_schema='%s' " +
                                "and trigger_name='%s' ", SqlStrUtil.toWhereStr(type,tableName),
                        SqlStrUtil.toWhereStr(type,schemaName), SqlStrUtil.toWhereStr(type,triggerName))
                );

        List<TriggerEvent> events = new ArrayList<TriggerEvent>();
        // Each row sets the type, scope, timing, condition and function fields again, while events
        // gains one entry per row. With no rows, these fields stay null and the type is never set.
        for (Map<String, String> info : infos) {
            trigger.setType(TriggerType.TABLE);
            // Scope and event texts must match TriggerFor and TriggerEvent names exactly, or
            // valueOf throws IllegalArgumentException.
            trigger.setForEach(TriggerFor.valueOf(info.get("orient")));
            events.add(TriggerEvent.valueOf(info.get("event")));
            trigger.setEvent(events);
            // The timing "INSTEAD OF" is the constant INSTEAD_OF.
            trigger.setFire(TriggerFire.valueOf(info.get("timing").replace(' ', '_')));
            trigger.setFunWhen(info.get("condition"));

            // Double quotes and the EXECUTE PROCEDURE or EXECUTE FUNCTION prefix are stripped, so
            // EXECUTE FUNCTION "s"."f"('a', 'b') becomes s.f('a', 'b').
            String statement = info.get("statement").replaceAll("\"", "").replaceAll("EXECUTE PROCEDURE ", "");
            statement = statement.replaceAll("EXECUTE FUNCTION ", "");
            String funName;
            // A dot gives the function's schema, as in s.f('a'), which yields schema s and name f.
            // Without a dot the schema is set to public.
            if (statement.contains(".")) {
                trigger.setFunSchema(statement.substring(0, statement.indexOf(".")));
                funName = statement.substring(statement.indexOf(".") + 1, statement.indexOf("("));
            } else {
                trigger.setFunSchema("public");
                funName = statement.substring(0, statement.indexOf("("));
            }
            trigger.setFunName(funName);
            // Arguments are the text between the first "(" and the first ")", with single quotes
            // removed, so ('a', 'b') becomes a, b, which is the form getCreateSql quotes again.
            String funParam = statement.substring(statement.indexOf("(") + 1, statement.indexOf(")"));
            trigger.setFunParam(funParam.replaceAll("'", ""));
        }
        return trigger;
    }

    /**
     * Renders one CREATE TRIGGER statement ending in a semicolon and a line separator; fire and
     * events must be non-null.
     */
    private String getCreateSql(Trigger trigger) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("CREATE TRIGGER ").append(trigger.getName());
        buffer.append(System.lineSeparator()).append("  ").append(trigger.getFire().fireKey).append(" ");
        List<TriggerEvent> eventDatas = trigger.getEvent();
        int count = 0;
        for (TriggerEvent event : eventDatas) {
            if (count > 0) {
                buffer.append(" OR ");
            }
            buffer.append(event.name());
            StringBuilder columnBuffer = new StringBuilder();
            // Only UPDATE takes the OF list, so columns must be non-null whenever UPDATE is among
            // the events. For example, columns [a, b] give UPDATE OF  "a" , "b" .
            if (event == TriggerEvent.UPDATE) {
                List<String> columns = trigger.getColumns();
                for (String column : columns) {
                    // An empty columnBuffer marks the first column, which gets OF; later columns
                    // get a comma. Double quotes keep each name's case.
                    if (columnBuffer.toString().isEmpty()) {
                        columnBuffer.append(" OF ");
                    } else {
                        columnBuffer.append(",");
                    }
                    columnBuffer.append(String.format(" \"%s\" ", column));
                }
            }
            buffer.append(columnBuffer);
            count++;
        }
        buffer.append(System.lineSeparator()).append("  ON ");
        buffer.append(trigger.getSchemaName()).append(".").append(trigger.getTableName());
        if (trigger.getForEach() != null) {
            buffer.append(System.lineSeparator()).append("  FOR EACH ").append(trigger.getForEach().name());
        }
        // A blank condition leaves out the WHEN clause entirely.
        if (!StringUtils.isBlank(trigger.getFunWhen())) {
            buffer.append(System.lineSeparator()).append("  WHEN ").append(trigger.getFunWhen());
        }
        buffer.append(System.lineSeparator()).append("  EXECUTE PROCEDURE ");
        buffer.append(trigger.getFunSchema()).append(".").append(trigger.getFunName());
        // Each comma-separated parameter is wrapped as its own quoted literal, so "a, b" gives
        // ('a', 'b'); a blank parameter gives empty parentheses.
        buffer.append(String.format("(%s)", StringUtils.isBlank(trigger.getFunParam()) ?
                "" : "'" + trigger.getFunParam().trim().replaceAll("\\s*,\\s*", "', '") + "'"));
        buffer.append(";");
        buffer.append(System.lineSeparator());
        return buffer.toString();
    }

    private String getCommentSql(Trigger trigger) {
        // Single quotes are doubled so that the text stays one SQL literal, e.g. it's becomes
        // 'it''s'.
        if (!StringUtils.isBlank(trigger.getComment())) {
            return String.format("COMMENT ON TRIGGER %s ON %s.%s IS '%s';%s",
                    trigger.getName(), trigger.getSchemaName(), trigger.getTableName(),
                    trigger.getComment().replace("'", "''"),
                    System.lineSeparator());
        }
        // A blank comment produces no statement; an update removes a cleared comment itself.
        return "";
    }

    /**
     * Drops the trigger by name on its schema-qualified table, the form PostgreSQL requires for
     * DROP TRIGGER.
     */
    private String getDropTriggerSql(Trigger trigger) {
        return String.format("DROP TRIGGER %s ON %s.%s;%s", trigger.getName(),
                trigger.getSchemaName(), trigger.getTableName(), System.lineSeparator());
    }

    /**
     * Emits either ENABLE or DISABLE, so a created trigger's state matches the flag explicitly;
     * a trigger on a view gets neither, because ALTER TABLE does not apply to a view.
     */
    private String getEnableTriggerSql(Trigger trigger) {
        if (trigger.getType() == TriggerType.VIEW) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        if (trigger.isEnable()) {
            buffer.append(String.format("ALTER TABLE %s.%s ENABLE TRIGGER %s;%s",
                    trigger.getSchemaName(), trigger.getTableName(), trigger.getName(),
                    System.lineSeparator()));
        } else {
            buffer.append(String.format("ALTER TABLE %s.%s DISABLE TRIGGER %s;%s",
                    trigger.getSchemaName(), trigger.getTableName(), trigger.getName(),
                    System.lineSeparator()));
        }
        return buffer.toString();
    }

}
