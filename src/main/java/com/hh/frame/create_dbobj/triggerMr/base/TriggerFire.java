/*
 * Trigger timings; INSTEAD_OF maps to the two-word keyword and the others map to their own names.
 */
package com.hh.frame.create_dbobj.triggerMr.base;

public enum TriggerFire {


    BEFORE("BEFORE"), AFTER("AFTER"), INSTEAD_OF("INSTEAD OF"),;

    //关键字在 CREATE TRIGGER 语句中的写法
    public String fireKey;

    TriggerFire(String fire) {
        fireKey = fire;
    }
}
