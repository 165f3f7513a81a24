package com.hh.frame.create_dbobj.table.base.impl;

import com.hh.frame.create_dbobj.table.base.type.AbsOneLenCol;

/**
 * Column with one length whose type is a database-specific enum, e.g. VARCHAR(10).
 */
public class DefOneLenCol extends AbsOneLenCol {

	public Enum<?> type;

	/**
	 * This form leaves type null, so getType() returns null.
	 */
	public DefOneLenCol() {
		super();
	}

	public DefOneLenCol(Enum<?> type) {
		super();
		this.type = type;
	}

	@Override
	public Enum<?> getType() {
		return type;
	}
}
