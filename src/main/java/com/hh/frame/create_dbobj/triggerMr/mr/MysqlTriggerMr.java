/*
 * Renders CREATE TRIGGER text from a Trigger: its name, its timing, its events joined with OR, the
 * schema-qualified table and an optional FOR EACH scope. The body is the trigger's own define
 * text, unlike the other builders, which write placeholder bodies.
 */
package com.hh.frame.create_dbobj.triggerMr.mr;

import com.hh.frame.create_dbobj.triggerMr.base.Trigger;
import com.hh.frame.create_dbobj.triggerMr.base.TriggerEvent;

import java.sql.Connection;
import java.util.List;

public class MysqlTriggerMr extends AbsTriggerMr {
    @Override
    public String getTriggerCreateSql(Trigger trigger) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("CREATE TRIGGER ").append(trigger.getName());
        buffer.append(System.lineSeparator()).append("  ").append(trigger.getFire().fireKey).append(" ");
        List<TriggerEvent> eventDatas = trigger.getEvent();
        int count = 0;
        // count puts OR between events, so [INSERT, DELETE] gives INSERT OR DELETE, and a single
        // event gets no OR.
        for (TriggerEvent event : eventDatas) {
            if (count > 0) {
                buffer.append(" OR ");
            }
            buffer.append(event.name());
            count++;
        }
        buffer.append(System.lineSeparator()).append("  ON ");
        buffer.append(trigger.getSchemaName()).append(".").append(trigger.getTableName());
        if (trigger.getForEach() != null) {
            buffer.append(System.lineSeparator()).append("  FOR EACH ").append(trigger.getForEach().name());
        }
        // define is appended unchanged after a line break; a null define is written as the word
        // null by StringBuilder.
        buffer.append(System.lineSeparator()).append(trigger.getDefine());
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
}
