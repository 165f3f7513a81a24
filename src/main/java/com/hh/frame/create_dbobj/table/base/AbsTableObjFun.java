/*
 * Describes the column-type catalogue and metadata lookups for one database type, as used by a
 * table designer. Subclasses supply the type lists for each length category, default lengths, the
 * allowed foreign-key actions, and schema, table and column listings read over a JDBC Connection.
 * From those lists the base class works out the no-length types and sorts a type name into a
 * RawColType. Name formatting and several optional lists have defaults that subclasses may
 * override.
 */
package com.hh.frame.create_dbobj.table.base;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.create_dbobj.table.comm.CreateTableUtil;
import com.hh.frame.create_dbobj.table.comm.RawColType;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public abstract class AbsTableObjFun {
	protected DBTypeEnum typeEnum;
	/**
	 * Candidate ON UPDATE and ON DELETE actions. The leading empty string means no action clause,
	 * because AbsCreateFk skips blank actions.
	 */
	protected String[] onUpdateOrDelArray = { "", "RESTRICT", "NO ACTION", "CASCADE", "SET NULL", "SET DEFAULT", };

	/**
	 * 获取数据库所有类型
	 */
	public abstract List<String> getAllTypeStr();

	/**
	 * 获取需要长度的类型
	 */
	public abstract List<String> getNeedLengthType();

	/**
	 * 获取无长度类型
	 */
	public List<String> getNoLengthType() {
		// Merges every type that takes a length or a time zone; a type that appears in more than
		// one of these lists is kept once by the set.
		Set<String> needLengths = new LinkedHashSet<>(getOneLengthType());
		needLengths.addAll(getTwoLengthType());
		needLengths.addAll(getTimeZoneType());

		Set<String> allSet = new LinkedHashSet<>(getAllTypeStr());
		// Removes those types from the full list while keeping the getAllTypeStr order. Example:
		// all types [A, B, C, D], one-length [B] and two-length [C] give [A, D].
		allSet.removeAll(needLengths);

		return new ArrayList<>(allSet);
	}

	/**
	 * 获取需要设置长度
	 */
	public abstract List<String> getOneLengthType();

	/**
	 * 获取需要设置精确长度
	 */
	public abstract List<String> getTwoLengthType();

	/**
	 * 获取带时区长度的类型
	 */
	public abstract List<String> getTimeZoneType();

	/**
	 * 获取日期时间类型
	 */
	public abstract List<String> getDateTimeType();

	/**
	 * 获取大对象类型
	 */
	public abstract List<String> getBlobType();

	/**
	 * 获取字符大对象类型
	 */
	public abstract List<String> getClobType();

	/**
	 * 获取列类型默认长度
	 */
	public abstract Integer getTypeDefaultLength(Enum<?> type);

	/**
	 * 获取所有模式名称
	 */
	public abstract List<String> getAllSchemas(Connection conn) throws SQLException;

	/**
	 * 获取所有表名称
	 */
	public abstract List<String> getAllTables(Connection conn, String schemaName) throws SQLException;

	/**
	 * 获取所有列名称
	 */
	public abstract List<String> getAllColNames(Connection conn, String schemaName, String tableName)
			throws SQLException;

	/**
	 * 类型名转枚举
	 */
	public abstract Enum<?> typeToEnum(String typeName);

	/**
	 * 格式化名称
	 */
	public String formatCreateTableName(String tableName) {
		return tableName;
	}

	/**
	 * 格式化名称
	 */
	public String formatSchemaName(String schemaName) {
		return CreateTableUtil.formatMark(schemaName);
	}

	/**
	 * 获取默认类型
	 */
	public abstract String getDefaultType();

	/**
	 * 获取原始类型
	 */
	public RawColType getRawColType(String type) {
		RawColType rawColType;
		// The checks run in this order, so a type listed under both one-length and two-length
		// counts as ONE_LEN. A type found in none of the three lists is NO_LEN.
		if (getOneLengthType().contains(type)) {
			rawColType = RawColType.ONE_LEN;
		} else if (getTwoLengthType().contains(type)) {
			rawColType = RawColType.TWO_LEN;
		} else if (getTimeZoneType().contains(type)) {
			rawColType = RawColType.TIME_ZONE;
		} else {
			rawColType = RawColType.NO_LEN;
		}
		return rawColType;
	}

	/**
	 * 获取更新动作数组
	 */
	public abstract String[] getOnUpdateArray();

	/**
	 * 获取删除动作数组
	 */
	public abstract String[] getOnDelArray();

	/**
	 * 获取数字类型列表
	 */
	public List<String> getNumberTypeList() {
		// Returns a new empty list on each call; subclasses override it to supply real entries.
		return new ArrayList<>();
	}

	/**
	 * 获取字符串类型列表
	 */
	public List<String> getCharacterStringType() {
		return new ArrayList<>();
	}

	/**
	 * 获取大文本列类型
	 */
	public List<String> getBigTextColType() {
		return new ArrayList<>();
	}

	public List<String> enumsToList(Enum<?>... enums) {
		// Formats each constant with CreateTableUtil.formatTypeName and drops repeated results,
		// keeping the first occurrence in order.
		return Stream.of(enums).map(CreateTableUtil::formatTypeName).distinct().collect(Collectors.toList());
	}

	public List<String> genList(String name, List<Map<String, String>> data) {
		// Reads the value stored under name in every row, trims it and sorts the results. Each row
		// must hold a non-null value for name, or trim throws NullPointerException.
		return data.stream().map(item -> item.get(name).trim()).sorted().collect(Collectors.toList());
	}

	public DBTypeEnum getTypeEnum() {
		return typeEnum;
	}

	public void setTypeEnum(DBTypeEnum typeEnum) {
		this.typeEnum = typeEnum;
	}
	
	/**
	 * 是否显示自动增长设置
	 */
	public boolean showAutoIncrement() {
		return false;
	}

}
