/*
 * Column definition that stores its type enum and RawColType in public fields and returns them
 * through the AbsCreateCol getters getType and getRawType.
 */
package com.hh.frame.create_dbobj.table.base.impl;

import com.hh.frame.create_dbobj.table.base.type.AbsCreateCol;
import com.hh.frame.create_dbobj.table.comm.RawColType;

public class DefCreateCol extends AbsCreateCol{

	public Enum<?> type;
	public RawColType  rawColType;

	public DefCreateCol() {
		super();
	}

	public DefCreateCol(String name) {
		super(name);
	}

	/**
	 * Sets only the type and the length category; the name is left to the superclass default
	 * constructor.
	 */
	public DefCreateCol(Enum<?> type, RawColType  rawColType) {
		super();
		this.type = type;
		this.rawColType = rawColType;
	}

	@Override
	public Enum<?> getType() {
		return type;
	}

	public void setType(Enum<?> type) {
		this.type = type;
	}

	@Override
	public RawColType  getRawType() {
		return rawColType;
	}

	public void setRawColType(RawColType  rawColType) {
		this.rawColType = rawColType;
	}
}
