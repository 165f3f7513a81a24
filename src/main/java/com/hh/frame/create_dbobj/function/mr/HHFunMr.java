package com.hh.frame.create_dbobj.function.mr;

import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.dbobj2.version.VersionUtil;
import com.hh.frame.json.JsonObject;

import java.sql.Connection;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 校验方法实现类
 * 
 */
public class HHFunMr extends AbsFunMr {

	/**
	 * The prefix is the enum name. It builds catalog names such as pg_proc and
	 * pg_catalog.pg_get_function_arguments.
	 */
	private String prefix;
	
	public HHFunMr(TreeMrNode treeNode, HHdbPgsqlPrefixEnum prefixEnum) {
		this.treeNode = treeNode;
		this.prefix = prefixEnum.name();
	}

	public List<String> getDataType() throws Exception {
		return Arrays.asList("void", "serial", "int2", "int", "int8", "float", "float8", "char", "varchar", "text",
				"date", "timestamp", "boolean", "bytea", "xml", "record", "refcursor", "trigger");
	}

	public String getCreateSql(Connection sbox) throws Exception {
		String RESULT = "";
		String type = "FUNCTION";
		// The prokind column is selected only on major version 11 and later. Older servers always
		// produce FUNCTION.
		int Ver = VersionUtil.getDbVersion(sbox).getBigVer();
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT proname,p.prosrc,l.lanname," + prefix + "_catalog." + prefix
				+ "_get_function_result(p.oid) AS result_type,");
		sb.append(prefix + "_catalog." + prefix + "_get_function_arguments(p.oid) AS arguments");
		if (Ver >= 11) {
			sb.append(",prokind");
		}
		sb.append(" FROM " + prefix + "_proc p," + prefix
				+ "_language l WHERE p.prolang = l.oid AND p.oid = " + treeNode.getId());
		// Without a row the result is ""; with several rows the last one wins.
		for (Map<String, Object> map : SqlQueryUtil.select(true, sbox, sb.toString())) {
			if (Ver >= 11) {
				if (map.get("prokind").equals("p")) {
					type = "PROCEDURE";
				}
			}
			RESULT = "CREATE OR REPLACE " + type + " \"" + treeNode.getSchemaName() + "\".\"" + treeNode.getName()
					+ "\"(" + map.get("arguments") + ")";
			if (type.equals("FUNCTION"))
				RESULT += (" RETURNS " + map.get("result_type"));
			// The source is wrapped in $BODY$ dollar quotes, so quotes inside it need no escaping.
			RESULT += " AS $BODY$ ";
			RESULT += map.get("prosrc");
			RESULT += ("$BODY$ LANGUAGE " + map.get("lanname") + ";");
		}
		return RESULT;
	}

	public String checkFunction(Connection sbox) throws Exception {
		String sql = " SELECT count(*) as num FROM " + prefix + "_proc p," + prefix
				+ "_language l WHERE p.prolang = l.oid and l.lanname='pl"+prefix+"sql' and p.oid=" + treeNode.getId();
		// The count itself tells whether the function is written in PL/pgSQL.
		if (((Number) SqlQueryUtil.selectList(true, sbox, sql).get(0).get("num")).intValue() > 0) {
			// The result column carries the check function's name, so the map key below is built
			// the same way.
			sql = " SELECT pl"+prefix+"sql_check_function(p.oid) FROM " + prefix + "_proc p," + prefix+ "_language l WHERE p.prolang = l.oid and l.lanname='pl"+prefix+"sql' and p.oid=" + treeNode.getId();
			StringBuffer  sb = new StringBuffer();
			for (Map<String, Object> map1 : SqlQueryUtil.select(true, sbox, sql)) {
				sb.append(map1.get("pl"+prefix+"sql_check_function"));
			}
			String string = null;
			if (sb.length() > 0) {
				string = sb.toString();
			} else {
				string = "";
			}
			// A blank check result is replaced by the language text under key inerrancy.
			return StringUtils.isNotBlank(string) ? string :getLang("inerrancy");
		} else {
			throw new Exception(getLang("inerrancy2"));
		}
	}

	public List<Map<String, Object>> getFunParameter(Connection sbox) throws Exception {
		String str = "SELECT proname,oid," + prefix + "_catalog." + prefix + "_get_function_arguments(oid) AS arguments,prosrc " + "FROM "
				+ prefix + "_proc where oid=" + treeNode.getId() + ";";
		return SqlQueryUtil.select(true, sbox, str);
	}

	public Map<String, String> getFunInPar(Connection sbox) throws Exception {
		Map<String, String> imap = new LinkedHashMap<String, String>();
		Map<String, JsonObject> jmap = this.getFunAllPar(sbox);
		if (null != jmap) {
			for (String key : jmap.keySet()) {
				JsonObject jsb = jmap.get(key);
				if (jsb == null)
					continue;
				// INOUT counts as input. Parameters written without a mode are stored as IN by
				// setJsonMap.
				if (jsb.getString("out_in").equals("IN") || jsb.getString("out_in").equals("INOUT")) {
					imap.put(key, jsb.getString("type"));
				}
			}
		}
		return imap;
	}

	public Map<String, JsonObject> getFunAllPar(Connection sbox) throws Exception {
		Map<String, JsonObject> jmap = new LinkedHashMap<String, JsonObject>();
		List<Map<String, Object>> list = getFunParameter(sbox);
		for (Map<String, Object> map : list) {
			// An empty argument list returns null instead of an empty map. getFunInPar handles
			// that null.
			String str = !"".equals(map.get("arguments").toString().trim()) ? map.get("arguments").toString() : null;
			if (null == str)
				return null;
			if (str.contains(",")) {
				// Commas inside quotes or brackets belong to a default, as in DEFAULT 'x,y'.
				for (String string : str.split(",(?![^(\\[]*[)\\]])(?=(?:[^']*'[^']*')*[^']*$)")) {
					setJsonMap(jmap, string.trim().split(" "));
				}
			} else {
				setJsonMap(jmap, str.trim().split(" "));
			}
		}
		return jmap;
	}

	/**
	 * With a leading mode token the name is s[1] and the type starts at s[2]. Otherwise the name
	 * is s[0] and the type starts at s[1]. Type words are rejoined with single spaces, e.g. "OUT
	 * total double precision" gives total, type "double precision", mode OUT. The type ends
	 * before a DEFAULT clause, and a type with no name, such as a single word or "character
	 * varying", is an unnamed parameter, named $n after its position.
	 */
	private static void setJsonMap(Map<String, JsonObject> jmap, String[] s) {
		JsonObject jsb = new JsonObject();
		boolean bool = false;
		if (s[0].toUpperCase().equals("IN") || s[0].toUpperCase().equals("INOUT")
				|| s[0].toUpperCase().equals("OUT")) {
			bool = true;
		}
		int end = Arrays.asList(s).indexOf("DEFAULT");
		end = end < 0 ? s.length : end;
		// An argument name that is one of these type words is written in quotes, so unquoted they
		// begin the type of an unnamed parameter.
		boolean unnamed = end == (bool ? 2 : 1) || String.join(" ", Arrays.copyOfRange(s, bool ? 1 : 0, end))
				.matches("(bit|character|time|timestamp|interval) .*|double precision(\\[\\])*");
		StringBuilder type = new StringBuilder();
		for (int i = (bool ? 2 : 1) - (unnamed ? 1 : 0); i < end; i++) {
			type.append(type.length() > 0 ? " " + s[i] : s[i]);
		}
		jsb.add("type", type.toString());
		jsb.add("out_in", bool ? s[0] : "IN");
		jmap.put(unnamed ? "$" + (jmap.size() + 1) : bool ? s[1] : s[0], jsb);
	}

}
