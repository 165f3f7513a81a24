package com.hh.frame.create_dbobj.table.db2;

import com.hh.frame.create_dbobj.table.base.impl.CreatePk;
import com.hh.frame.create_dbobj.table.base.type.AbsCreateCol;

import java.util.List;

/**
 * DB2 takes a primary key only over NOT NULL columns, so every key column is made NOT NULL.
 */
public class Db2CreatePk extends CreatePk {

	public Db2CreatePk(List<AbsCreateCol> cols) {
		super(cols);
		// Changes the caller's column objects after the superclass has received the list.
		cols.forEach(col -> col.setIsNoNull(true));
	}
}
