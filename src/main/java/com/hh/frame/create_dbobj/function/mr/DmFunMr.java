/*
 * Reads a Dameng stored function or procedure. getCreateSql fetches its create statement through
 * DmSessionObj, and getFunParameter queries its arguments from SYS.ALL_ARGUMENTS. getFunAllPar
 * turns those rows into a map from name to type and mode, which getFunInPar filters down to
 * inputs. getRunSql parses the create statement with the Oracle parser and builds an anonymous
 * block that declares one variable per argument, calls the object with named arguments and can
 * print the results.
 */
package com.hh.frame.create_dbobj.function.mr;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.dm.DmSessionEnum;
import com.hh.frame.dbobj2.dm.DmSessionObj;
import com.hh.frame.json.JsonObject;
import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.ParserUtil;
import com.hh.frame.parser.base.AbsDecl;
import com.hh.frame.parser.ora.create.CreateFun;
import com.hh.frame.parser.ora.create.CreateProc;
import com.hh.frame.parser.ora.procfun.OraProc;
import com.hh.frame.parser.ora.procfun.decl.OraBasicDecl;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Description: 获取达梦数据库函数方法
 *
 */
public class DmFunMr extends AbsFunMr {

	public DmFunMr(TreeMrNode treeNode) {
		this.treeNode = treeNode;
	}

	@Override
	public List<String> getDataType() throws Exception {
		return Arrays.asList("BFILE", "BINARY_DOUBLE", "BINARY_FLOAT", "BLOB", "CHAR", "DATE", "DECIMAL",
				"DOUBLE_PRECISION", "FLOAT", "INT", "INTEGER", "LONG", "LONG_RAW", "LONG_VARCHAR", "NUMBER", "NUMERIC",
				"RAW", "ROWID", "SMALLINT", "TIMESTAMP", "TIMESTAMP_WITH_LOCAL_TIME_ZONE", "TIMESTAMP_WITH_TIME_ZONE",
				"VARCHAR", "VARCHAR2");
	}

	@Override
	public String getCreateSql(Connection sbox) throws Exception {
		// The create statement is fetched as a procedure for a procedure node and as a function
		// otherwise, by name rather than by id.
		return new DmSessionObj(sbox, treeNode.getSchemaName(),
				treeNode.getType() == TreeMrType.PROCEDURE ? DmSessionEnum.procedure : DmSessionEnum.function, treeNode.getName())
				.getCreateSql();
	}

	@Override
	public String checkFunction(Connection sbox) throws Exception {
		return null;
	}

	@Override
	public List<Map<String, Object>> getFunParameter(Connection sbox) throws Exception {
		// Single quotes are doubled so the names stay inside the string literals below; a null
		// name stays null and is spliced in as the text null.
		String schemaName = treeNode.getSchemaName() == null ? null : treeNode.getSchemaName().replace("'", "''");
		String objectName = treeNode.getName() == null ? null : treeNode.getName().replace("'", "''");
		// DATA_LEVEL = 0 keeps only top-level arguments, PACKAGE_NAME IS NULL leaves out package
		// members, and rows come back in POSITION order.
		String str = "SELECT ARGUMENT_NAME, IN_OUT, DATA_TYPE," + " DEFAULT_VALUE, TYPE_OWNER, TYPE_NAME"
				+ " FROM SYS.ALL_ARGUMENTS" + " WHERE OWNER = '" + schemaName + "' AND OBJECT_NAME = '"
				+ objectName + "' AND DATA_LEVEL = 0" + " AND PACKAGE_NAME IS NULL" + " ORDER BY POSITION";
		return SqlQueryUtil.select(true, sbox, str);
	}

	@Override
	public Map<String, String> getFunInPar(Connection sbox) throws Exception {
		Map<String, String> imap = new HashMap<String, String>();
		Map<String, JsonObject> jmap = getFunAllPar(sbox);
		if (null != jmap) {
			for (String key : jmap.keySet()) {
				JsonObject jsb = jmap.get(key);
				if (jsb == null)
					continue;
				// Only the modes IN and IN/OUT count as input; the map is a HashMap, so
				// declaration order is not kept.
				if (jsb.getString("out_in").equals("IN") || jsb.getString("out_in").equals("IN/OUT"))
					imap.put(key, jsb.getString("type"));
			}
		}
		return imap;
	}

	@Override
	public Map<String, JsonObject> getFunAllPar(Connection sbox) throws Exception {
		Map<String, JsonObject> jmap = new HashMap<String, JsonObject>();
		List<Map<String, Object>> list = getFunParameter(sbox);
		for (Map<String, Object> map : list) {
			if (map.get("ARGUMENT_NAME") == null)
				continue;
			String name = map.get("ARGUMENT_NAME").toString();
			JsonObject jsb = new JsonObject();
			jsb.add("type", map.get("DATA_TYPE").toString());
			// When a name repeats, the later row replaces the earlier entry and its mode is forced
			// to IN.
			if (jmap.get(name) == null) {
				jsb.add("out_in", map.get("IN_OUT").toString());
			} else {
				jsb.add("out_in", "IN");
			}
			jmap.put(name, jsb);
		}
		return jmap;
	}

	/**
	 * 
	 * 返回可执行的测试过程源码
	 * 
	 * @param conn       数据库连接
	 * @param inparValue 输入参数的值
	 * @param bool       是否输出返回值和输出参数
	 */
	public String getRunSql(Connection conn, Map<String, String> inparValue, boolean bool) throws Exception{
		String sql = getCreateSql(conn);
		List<AbsStmt> lis = null;
		try {
			//防解析错误
			lis = ParserUtil.getOraStmts(sql);
		}catch(Exception e) {
			return null;
		}
		// A parse error, or any count of statements other than one, gives null.
		if(lis.size()!=1) return null;
		AbsStmt stmt = lis.get(0);
		OraProc proc = stmt instanceof CreateProc ? ((CreateProc) stmt).getProc() : ((CreateFun) stmt).getFun();
		if(proc!=null) {
			List<AbsDecl> decls = new ArrayList<AbsDecl>();
			Map<String, JsonObject> jmap = getFunAllPar(conn);
			for(String key:jmap.keySet()) {
				// Each declaration renders as the quoted name and its type, with VARCHAR2 widened
				// to VARCHAR2 ( 4000 ). IN and IN/OUT arguments get the supplied value with its
				// quotes doubled, or 0 when none is given; for example, a NUMBER argument a in
				// mode IN with value 5 gives "a" NUMBER := '5'.
				OraBasicDecl obd  = new OraBasicDecl() {
					@Override
				   public String toString() {
					   String type = jmap.get(key).getString("type").equals("VARCHAR2") ? "VARCHAR2 ( 4000 )" : jmap.get(key).getString("type");
					   String str =  "\""+key+"\" "+type;
					   if(jmap.get(key).getString("out_in").equals("IN") || jmap.get(key).getString("out_in").equals("IN/OUT")) {
						   str += (inparValue==null || inparValue.get(key)==null) ? " := 0" : (" := '"+inparValue.get(key).replace("'", "''")+"'");
					   }
					   return str;
				   }
				};
				decls.add(obd);
			}
			StringBuffer sb = new StringBuffer();
			// For a function, each declaration of the parsed body is renamed RESULT and added
			// after the argument variables.
			if(treeNode.getType() == TreeMrType.FUNCTION) 
				proc.getBody().getDecls().forEach(decl -> {
					decl.setName("RESULT");
					decls.add(decl);
				});
			if(decls.size()>0) {
				sb.append("DECLARE\n");
				decls.forEach(decl->sb.append("\t"+decl.toString()+";\n"));
			}
			sb.append("BEGIN\n");
			if(treeNode.getType()==TreeMrType.FUNCTION) 
				sb.append("\tRESULT :=");
			sb.append(treeNode.getType()==TreeMrType.FUNCTION ? " " : "\t").append("\""+treeNode.getSchemaName()+"\".\""+treeNode.getName()+"\" (");
			StringBuffer string = new StringBuffer();
			// The length test puts a comma before every pair but the first, giving named notation
			// such as "a" => "a","b" => "b".
			jmap.keySet().forEach(argName -> string.append(string.length()>1 ? ",":"").append("\""+argName+"\" => \""+argName+"\""));
			sb.append(string).append(");\n");
			// When bool is set, the function result and each OUT or IN/OUT argument are printed
			// through DBMS_OUTPUT.
			if(bool) {
				if(treeNode.getType()==TreeMrType.FUNCTION) 
				sb.append("\tDBMS_OUTPUT.PUT_LINE ( 'Return' || ' = ' || RESULT );\n");
				for(String key:jmap.keySet()) {
					if(jmap.get(key).getString("out_in").equals("OUT") || jmap.get(key).getString("out_in").equals("IN/OUT")) {
					   sb.append("\tDBMS_OUTPUT.PUT_LINE ( '"+key+"' || ' = ' || "+key+" );\n");
					}
				}
			}
			// For function S.F with one IN argument a of type NUMBER and no value, the block is
			// DECLARE, then "a" NUMBER := 0; before the RESULT declaration, then BEGIN, RESULT :=
			// "S"."F" ("a" => "a"); and END;.
			return sb.append("END;\n").toString();
		}
		return null;
	}
	
}
