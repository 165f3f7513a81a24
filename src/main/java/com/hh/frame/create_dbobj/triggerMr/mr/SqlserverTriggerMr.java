/*
 * Builds a SQL Server CREATE TRIGGER skeleton from a Trigger. It writes schema-qualified trigger
 * and table names, then one fire clause listing the events separated by commas, then a placeholder
 * BEGIN…END body for the user to fill in.
 */
package com.hh.frame.create_dbobj.triggerMr.mr;

import com.hh.frame.create_dbobj.triggerMr.base.Trigger;
import com.hh.frame.create_dbobj.triggerMr.base.TriggerEvent;

import java.sql.Connection;
import java.util.List;

public class SqlserverTriggerMr extends AbsTriggerMr {

    @Override
    public String getTriggerCreateSql(Trigger trigger) {
        StringBuilder buffer = new StringBuilder();
        buffer.append("CREATE TRIGGER ").append(trigger.getSchemaName()).append(".").append(trigger.getName());
        buffer.append(System.lineSeparator());
        buffer.append("  ON ").append(trigger.getSchemaName()).append(".").append(trigger.getTableName());
        buffer.append(System.lineSeparator());
        // count marks the first event, which is preceded by the fire keyword (FOR when none is
        // set); later events get only a comma. With fire null and events INSERT, UPDATE the line
        // reads "  FOR INSERT,UPDATE".
        int count = 0;
        List<TriggerEvent> eventDatas = trigger.getEvent();
        for (TriggerEvent event : eventDatas) {
            if (count > 0) {
                buffer.append(",");
            } else {
                if (trigger.getFire() != null) {
                    buffer.append("  ").append(trigger.getFire().fireKey).append(" ");
                } else {
                    buffer.append("  FOR ");
                }
            }
            buffer.append(event.name());
            count++;
            // The line break follows the last event only; an empty event list writes no fire
            // clause and no break before AS.
            if (count == eventDatas.size()) {
                buffer.append(System.lineSeparator());
            }
        }
        buffer.append(" AS ");
        buffer.append(System.lineSeparator());
        buffer.append(getDefaultDefine());

        return buffer.toString();
    }

    @Override
    public String getTriggerUpdateSql(Trigger trigger, Trigger oldTrigger) {
        return null;
    }

    @Override
    public Trigger getTriggerInfo(Connection conn, String triggerName, String tableName, String schemaName) throws Exception {
        return null;
    }

    /**
     * 获取默认的内容
     */
    private String getDefaultDefine() {
        return "BEGIN" + System.lineSeparator()
                + "--Type the sql here" + System.lineSeparator()
                + System.lineSeparator()
                + "END;";
    }
}
