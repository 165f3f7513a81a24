/*
 * Holds one database trigger as plain mutable fields covering its target table, timing, events,
 * scope, the called function with its schema, condition and arguments, definition text, comment
 * and enabled state. The builders read these fields to render SQL, and PgTriggerMr fills them from
 * the catalog. equals checks the name first and then calls contentEqual. contentEqual compares
 * every field except name, comment and enable. PgTriggerMr uses that split to choose between
 * recreating a trigger and only altering its comment or enabled state.
 */
package com.hh.frame.create_dbobj.triggerMr.base;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Trigger {

    private String name;

    private TriggerType type;

    private TriggerFire fire;

    private TriggerFor forEach;

    /**
     * Events the trigger fires on. contentEqual treats the list as unordered, so [INSERT, UPDATE]
     * matches [UPDATE, INSERT].
     */
    private List<TriggerEvent> event;

    private String schemaName;

    private String tableName;

    /**
     * Column names that an UPDATE event is limited to. PgTriggerMr writes them as an OF list after
     * UPDATE, and reads back an empty list when the catalog names none.
     */
    private List<String> columns;

    /**
     * Function argument text as comma-separated values without quotes, e.g. "a, b". PgTriggerMr
     * quotes each value again when rendering.
     */
    private String funParam;

    private String funWhen;

    private String funName;

    private String funSchema;

    private String define;

    private String comment;

    /**
     * Enabled flag. PgTriggerMr emits ENABLE or DISABLE from it, and reads it as false only for
     * catalog state "D".
     */
    private boolean enable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TriggerType getType() {
        return type;
    }

    public void setType(TriggerType type) {
        this.type = type;
    }

    public TriggerFire getFire() {
        return fire;
    }

    public void setFire(TriggerFire fire) {
        this.fire = fire;
    }

    public TriggerFor getForEach() {
        return forEach;
    }

    public void setForEach(TriggerFor forEach) {
        this.forEach = forEach;
    }

    public List<TriggerEvent> getEvent() {
        return event;
    }

    public void setEvent(List<TriggerEvent> event) {
        this.event = event;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public List<String> getColumns() {
        return columns;
    }

    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    public String getFunParam() {
        return funParam;
    }

    public void setFunParam(String funParam) {
        this.funParam = funParam;
    }

    public String getFunWhen() {
        return funWhen;
    }

    public void setFunWhen(String funWhen) {
        this.funWhen = funWhen;
    }

    public String getFunName() {
        return funName;
    }

    public void setFunName(String funName) {
        this.funName = funName;
    }

    public String getFunSchema() {
        return funSchema;
    }

    public void setFunSchema(String funSchema) {
        this.funSchema = funSchema;
    }

    public String getDefine() {
        return define;
    }

    public void setDefine(String define) {
        this.define = define;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Trigger t = (Trigger) o;
        // name is dereferenced directly, so this side must have a non-null name.
        if (!name.equals(t.name)) return false;
        return this.contentEqual(t);
    }

    /**
     * Dereferences schemaName, tableName, event and columns on both sides, so all four must be
     * non-null on both triggers.
     */
    public boolean contentEqual(Trigger t) {
        if (!this.schemaName.equals(t.schemaName)) return false;
        if (!this.tableName.equals(t.tableName)) return false;
        // For define, funSchema and funName, null on both sides counts as equal, and null on one
        // side only is a mismatch.
        if ((this.define != null && !this.define.equals(t.define)) || (this.define == null && t.define != null))
            return false;
        if (
                (this.funSchema != null && !this.funSchema.equals(t.funSchema)) ||
                        (this.funSchema == null && t.funSchema != null)
        )
            return false;
        if ((this.funName != null && !this.funName.equals(t.funName)) || (this.funName == null && t.funName != null))
            return false;
        // funWhen and funParam are compared only when this side is non-blank. An empty or
        // whitespace value here matches any value on the other side, while null here matches only
        // null.
        if (
                (!StringUtils.isBlank(this.funWhen) && !this.funWhen.equals(t.funWhen)) ||
                        (this.funWhen == null && t.funWhen != null)
        )
            return false;
        if (
                (!StringUtils.isBlank(this.funParam) && !this.funParam.equals(t.funParam)) ||
                        (this.funParam == null && t.funParam != null)
        )
            return false;
        if (this.type != t.type) return false;
        if (this.fire != t.fire) return false;
        if (this.forEach != t.forEach) return false;
        // Sizes are checked first so that the membership loops below cannot accept a shorter list
        // that is only a subset of the other.
        if (this.event.size() != t.event.size()) return false;
        if (this.columns.size() != t.columns.size()) return false;
        for (String cols : this.columns) {
            if (!t.columns.contains(cols)) return false;
        }
        for (TriggerEvent e : this.event) {
            if (!t.event.contains(e)) return false;
        }
        return true;
    }
}
