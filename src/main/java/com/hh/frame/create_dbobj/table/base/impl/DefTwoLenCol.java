package com.hh.frame.create_dbobj.table.base.impl;

import com.hh.frame.create_dbobj.table.base.type.AbsTwoLenCol;

/**
 * Column with a length and a precision whose type is a database-specific enum, e.g. NUMBER(10,2).
 */
public class DefTwoLenCol extends AbsTwoLenCol {

	public Enum<?> type;

	/**
	 * The type passed here is what getType() reports; null is accepted.
	 */
	public DefTwoLenCol(Enum<?> type) {
		super();
		this.type = type;
	}

	@Override
	public Enum<?> getType() {
		return type;
	}
}
