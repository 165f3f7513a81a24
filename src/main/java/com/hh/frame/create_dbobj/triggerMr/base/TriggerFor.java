/*
 * Trigger scope, written after FOR EACH and parsed from information_schema action_orientation.
 */
package com.hh.frame.create_dbobj.triggerMr.base;

public enum TriggerFor {
    ROW, STATEMENT
}
