/*
 * Renders a UNIQUE constraint as the keyword followed by the parenthesised column names from
 * AbsCreateKey; with no columns only the keyword is returned.
 */
package com.hh.frame.create_dbobj.table.base.impl;

import com.hh.frame.create_dbobj.table.base.AbsCreateKey;
import com.hh.frame.create_dbobj.table.base.type.AbsCreateCol;

import java.util.Collections;
import java.util.List;

public class CreateUk extends AbsCreateKey {

	public CreateUk() {
		super();
	}

	public CreateUk(List<AbsCreateCol> cols) {
		super(cols);
	}

	public CreateUk(AbsCreateCol col) {
		this(Collections.singletonList(col));
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("UNIQUE ");
		super.appendKeys(sb);

		return sb.toString();
	}
}
