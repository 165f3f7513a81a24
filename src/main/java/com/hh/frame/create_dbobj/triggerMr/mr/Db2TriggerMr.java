/*
 * Renders a DB2 CREATE TRIGGER skeleton from a Trigger's name, timing, events, schema-qualified
 * table and optional scope. It then adds MODE DB2SQL and a placeholder BEGIN ATOMIC body for the
 * user to fill in. The trigger's own define, columns, WHEN condition and function fields are not
 * read.
 */
package com.hh.frame.create_dbobj.triggerMr.mr;

import com.hh.frame.create_dbobj.triggerMr.base.Trigger;
import com.hh.frame.create_dbobj.triggerMr.base.TriggerEvent;

import java.sql.Connection;
import java.util.List;

public class Db2TriggerMr extends AbsTriggerMr{
    @Override
    public String getTriggerCreateSql(Trigger trigger) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("CREATE TRIGGER ").append(trigger.getName());
        buffer.append(System.lineSeparator()).append("  ").append(trigger.getFire().fireKey).append(" ");
        List<TriggerEvent> eventDatas = trigger.getEvent();
        int count = 0;
        // count puts OR between events, so [INSERT, UPDATE] renders as INSERT OR UPDATE. fire and
        // events must be non-null.
        for (TriggerEvent event : eventDatas) {
            if (count > 0) {
                buffer.append(" OR ");
            }
            buffer.append(event.name());
            count++;
        }
        buffer.append(System.lineSeparator()).append("  ON ");
        buffer.append(trigger.getSchemaName()).append(".").append(trigger.getTableName());
        // With no scope set, the FOR EACH line is left out and MODE DB2SQL follows the table name
        // directly.
        if (trigger.getForEach() != null) {
            buffer.append(System.lineSeparator()).append("  FOR EACH ").append(trigger.getForEach().name());
        }
        buffer.append(" MODE DB2SQL ").append(System.lineSeparator()).append(getDefaultDefine());
        return buffer.toString();
    }

    @Override
    public String getTriggerUpdateSql(Trigger trigger, Trigger oldTrigger) {
        //具体实现待完善
        return null;
    }

    @Override
    public Trigger getTriggerInfo(Connection con, String triggerName, String tableName, String schemaName) throws Exception {
        //具体实现待完善
        return null;
    }

    private String getDefaultDefine() {
        return "BEGIN ATOMIC" + System.lineSeparator() +
                "--type define here" + System.lineSeparator() + System.lineSeparator() +
                "END;";
    }
}
