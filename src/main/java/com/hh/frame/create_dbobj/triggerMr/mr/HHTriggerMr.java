/*
 * Runs the PostgreSQL trigger logic with catalog names built from the hh prefix.
 */
package com.hh.frame.create_dbobj.triggerMr.mr;

import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;

public class HHTriggerMr extends PgTriggerMr {
    HHTriggerMr() {
        super(HHdbPgsqlPrefixEnum.hh);
    }
}
