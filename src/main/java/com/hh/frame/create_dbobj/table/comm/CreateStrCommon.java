/*
 * Shared string pieces used to assemble SQL create statements. Keyword constants carry a trailing
 * space so they can be concatenated one after another. Punctuation, SPACE, EMPTY and the quote
 * marks have none, so the caller must add spacing around them.
 */
package com.hh.frame.create_dbobj.table.comm;

/**
 * 创建表相关通用内容
 */
public class CreateStrCommon {
    public static final String CREATE = "CREATE ";
    public static final String UPDATE = "UPDATE ";
    public static final String DELETE = "DELETE ";
    public static final String TABLE = "TABLE ";
    public static final String COLUMN = "COLUMN ";
    public static final String COMMENT = "COMMENT ";
    public static final String NOT_NULL = "NOT NULL ";
    public static final String DEFAULT = "DEFAULT ";
    public static final String CONSTRAINT = "CONSTRAINT ";
    /**
     * Line feed only, without a carriage return.
     */
    public static final String NEW_LINE = "\n";
    public static final String UNIQUE = "UNIQUE ";
    public static final String REFERENCES = "REFERENCES ";
    public static final String PRIMARY = "PRIMARY ";
    public static final String FOREIGN = "FOREIGN ";
    public static final String KEY = "KEY ";
    public static final String ON = "ON ";
    public static final String IS = "IS ";
    public static final String SPACE = " ";
    public static final String EMPTY = "";
    public static final String B_OPEN = "(";
    public static final String COMMA = ",";
    public static final String B_CLOSE = ")";
    public static final String DOT = ".";
    public static final String SEMI_COLON = ";";
    /**
     * QUOTES, DOUBLE_QUOTES and BACK_QUOTE are single characters; CreateTableUtil.formatMark wraps
     * names in DOUBLE_QUOTES by default.
     */
    public static final String QUOTES = "'";
    public static final String DOUBLE_QUOTES = "\"";
    public static final String EQUAL = "=";
    public static final String BACK_QUOTE = "`";
    public static final String BUILD_ERROR = "build_error";

}
