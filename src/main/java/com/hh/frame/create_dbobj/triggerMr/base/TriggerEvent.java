/*
 * Data-change events a trigger can fire on, written into SQL by their constant names.
 */
package com.hh.frame.create_dbobj.triggerMr.base;

public enum TriggerEvent {
    INSERT, UPDATE, DELETE;

}
