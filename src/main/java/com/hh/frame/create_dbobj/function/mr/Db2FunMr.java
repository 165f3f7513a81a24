package com.hh.frame.create_dbobj.function.mr;

import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.db2.Db2SessionEnum;
import com.hh.frame.dbobj2.db2.Db2SessionObj;
import com.hh.frame.json.JsonObject;

import java.sql.Connection;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * DB2 implementation. Parameters are parsed out of the create statement text instead of being
 * queried from a catalog.
 */
public class Db2FunMr extends AbsFunMr {

	public Db2FunMr(TreeMrNode treeNode) {
		this.treeNode = treeNode;
	}

	@Override
	public List<String> getDataType() throws Exception {
		return Arrays.asList("ARRAY", "BIGINT", "BINARY", "BLOB", "BOOLEAN", "CHARACTER", "CLOB", "CURSOR", "DATE",
				"DBCLOB", "DECFLOAT", "DECIMAL", "DOUBLE", "GRAPHIC", "INTEGER", "LONG VARCHAR", "LONG VARGRAPHIC",
				"REAL", "REFERENCE", "ROW", "SMALLINT", "TIME", "TIMESTAMP", "TABLE", "VARBINARY", "VARCHAR",
				"VARGRAPHIC", "XML");
	}

	@Override
	public String getCreateSql(Connection sbox) throws Exception {
		// Function nodes are looked up as functions and every other node as a procedure. The
		// object is identified by node id, not by name.
		Db2SessionObj obj = new Db2SessionObj(sbox, treeNode.getSchemaName(),
				treeNode.getType() == TreeMrType.FUNCTION ? Db2SessionEnum.function : Db2SessionEnum.procedure,
				treeNode.getId());
		return obj.getCreateSql();
	}

	@Override
	public String checkFunction(Connection sbox) throws Exception {
		return null;
	}

	@Override
	public List<Map<String, Object>> getFunParameter(Connection sbox) throws Exception {
		return null;
	}

	@Override
	public Map<String, String> getFunInPar(Connection sbox) throws Exception {
		Map<String, String> imap = new LinkedHashMap<String, String>();
		Map<String, JsonObject> jmap = getFunAllPar(sbox);
		if (null != jmap) {
			for (String key : jmap.keySet()) {
				JsonObject jsb = jmap.get(key);
				if (jsb == null)
					continue;
				// OUT is the only mode skipped. INOUT and parameters with no mode (out_in "")
				// count as input, in the order they are declared.
				if (jsb.getString("out_in").toUpperCase().equals("OUT"))
					continue;
				imap.put(key, jsb.getString("type"));
			}
		}
		return imap;
	}

	@Override
	public Map<String, JsonObject> getFunAllPar(Connection sbox) throws Exception {
		Map<String, JsonObject> jmap = new LinkedHashMap<String, JsonObject>();
		// This keyword ends the parameter list: BEGIN for procedures, RETURNS for functions. Any
		// spelling of it is rewritten to upper case before the search.
		String type = treeNode.getType() == TreeMrType.PROCEDURE ? "BEGIN" : "RETURNS";
		String str = this.getCreateSql(sbox);
		str = str.replaceAll("(?i)\\b" + type + "\\b", type);
		// Keeps only the text before the first keyword. For the sample in main this is CREATE OR
		// REPLACE FUNCTION "TTTTT"."hs1"(a BIGINT,b BIGINT).
		str = str.substring(0, str.indexOf(type)).split(type)[0];
		// Takes the text between the first "(" and the last ")", which gives "a BIGINT,b BIGINT";
		// a procedure declared without parentheses has no parameters.
		str = str.contains("(") ? str.substring(str.indexOf("(") + 1, str.lastIndexOf(")")) : "";
		if (str.contains(",")) {
			// Commas inside brackets, as in DECIMAL(10,2), do not end a parameter.
			for (String string : str.split(",(?![^(]*\\))")) {
				JsonObject jsb = new JsonObject();
				// Tokens are split on single spaces outside brackets, so DECIMAL(10, 2) stays one
				// token, and the type is always the last token. The
				// name is the first token, or the token after IN/OUT/INOUT. For example "a BIGINT"
				// gives name a, type BIGINT and an empty mode.
				String[] s = string.trim().split(" (?![^(]*\\))");
				jsb.add("type", s[s.length - 1]);
				if (s[0].toUpperCase().equals("OUT") || s[0].toUpperCase().equals("INOUT")
						|| s[0].toUpperCase().equals("IN")) {
					jsb.add("out_in", s[0]);
					String two = string.trim().substring(s[0].length() + 1).trim();
					jmap.put(two.split(" ")[0], jsb);
				}else {
					jsb.add("out_in", "");
					jmap.put(s[0], jsb);
				}
			}
		} else if (str.contains(" ")) {
			JsonObject jsb = new JsonObject();
			String[] s = str.trim().split(" ");
			jsb.add("type", s[s.length - 1]);
			if (s[0].toUpperCase().equals("OUT") || s[0].toUpperCase().equals("INOUT")
					|| s[0].toUpperCase().equals("IN")) {
				jsb.add("out_in", s[0]);
				String two = str.trim().substring(s[0].length() + 1).trim();
				jmap.put(two.split(" ")[0], jsb);
			}else {
				jsb.add("out_in", "");
				jmap.put(s[0], jsb);
			}
		}
		return jmap;
	}

	/**
	 * Runs the same parsing on a fixed function text and prints the map: entries a and b, both
	 * BIGINT, with an empty mode.
	 */
	public static void main(String[] args) {
		String str = "CREATE OR REPLACE FUNCTION \"TTTTT\".\"hs1\"(a BIGINT,b BIGINT)\n" + 
				"returns BIGINT\n" + 
				"\tLANGUAGE SQL\n" + 
				"BEGIN ATOMIC\n" + 
				"\t\treturn a + b;\n" + 
				"END;";
		  Map<String, JsonObject> jmap = new LinkedHashMap<String, JsonObject>();
	        String type = "RETURNS";
	        str = str.replace("returns", type);
	        str = str.substring(0, str.indexOf(type)).split(type)[0];
	        str = str.substring(str.indexOf("(") + 1, str.lastIndexOf(")"));
	        if (str.contains(",")) {
	            for (String string : str.split(",")) {
	                JsonObject jsb = new JsonObject();
	                String[] s = string.trim().split(" ");
	                jsb.add("type", s[s.length - 1]);
	                if (s[0].toUpperCase().equals("OUT") || s[0].toUpperCase().equals("INOUT")
	                        || s[0].toUpperCase().equals("IN")) {
	                    jsb.add("out_in", s[0]);
	                    String two = string.trim().substring(s[0].length() + 1).trim();
	                    jmap.put(two.split(" ")[0], jsb);
	                } else {
	                    jsb.add("out_in", "");
	                    jmap.put(s[0], jsb);
	                }
	            }
	        } else if (str.contains(" ")) {
	            JsonObject jsb = new JsonObject();
	            String[] s = str.trim().split(" ");
	            jsb.add("type", s[s.length - 1]);
	            if (s[0].toUpperCase().equals("OUT") || s[0].toUpperCase().equals("INOUT")
	                    || s[0].toUpperCase().equals("IN")) {
	                jsb.add("out_in", s[0]);
	                String two = str.trim().substring(s[0].length() + 1).trim();
	                jmap.put(two.split(" ")[0], jsb);
	            } else {
	                jsb.add("out_in", "");
	                jmap.put(s[0], jsb);
	            }
	        }
	        System.out.println(jmap);
	}

}
