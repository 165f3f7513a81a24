/*
 * Base for SQL-fragment builders; each subclass must implement toString to render its fragment.
 */
package com.hh.frame.create_dbobj.table.base;

import com.hh.frame.create_dbobj.table.comm.CreateStrCommon;

/**
 * 创建
 */
public abstract class AbsCreateObj extends CreateStrCommon {

	@Override
	public abstract String toString();
}
