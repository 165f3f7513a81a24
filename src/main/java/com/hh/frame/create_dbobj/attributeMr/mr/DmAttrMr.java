/*
 * Answers attribute-panel requests for a Dameng (DM) database object tree. Given a tree node, it
 * decides what data to load, which column headers to show and which DDL text to return.
 * getAttribution switches on the node type. Group nodes return row maps from the DM helper
 * objects. Single objects return their property maps, flattened by AttrUtil.map2List.
 * getTableHeader gives the ordered header keys and labels for the same node types, and
 * getCreateSql produces DDL. getConstraintType and getSessionType turn tree types into a
 * constraint code and a session object kind that the other methods use.
 */
package com.hh.frame.create_dbobj.attributeMr.mr;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.attributeMr.AttrMrNode;
import com.hh.frame.create_dbobj.attributeMr.AttrUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.dm.DmSchema;
import com.hh.frame.dbobj2.dm.DmSessionEnum;
import com.hh.frame.dbobj2.dm.DmSessionObj;
import com.hh.frame.dbobj2.dm.DmUser;
import com.hh.frame.dbobj2.dm.tab.DmCK;
import com.hh.frame.dbobj2.dm.tab.DmColum;
import com.hh.frame.dbobj2.dm.tab.DmFK;
import com.hh.frame.dbobj2.dm.tab.DmIndex;
import com.hh.frame.dbobj2.dm.tab.DmPk;
import com.hh.frame.dbobj2.dm.tab.DmTable;
import com.hh.frame.dbobj2.dm.tab.DmUK;
import com.hh.frame.dbobj2.ora.OraRole;
import com.hh.frame.dbobj2.ora.OraUser;
import com.hh.frame.dbobj2.version.VersionUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 达梦属性图
 */
public class DmAttrMr extends AbsAttributeMr {
	public DmAttrMr(JdbcBean jdbcBean) {
		// Hands the connection settings to the parent, which holds them as jdbcBean; the ROOT
		// branch of getAttribution passes that field on to AttrUtil.getRootInfo.
		super(jdbcBean);
	}
	
	@Override
	public List<Map<String, String>> getAttribution(AttrMrNode node, Connection conn) throws Exception {
		// The inherited versionBean is re-read from the connection on every call, before the ROOT
		// branch passes it to getRootInfo, so it always reflects the database behind conn.
		versionBean = VersionUtil.getDbVersion(conn);
		String schemaName = node.getSchemaName();
		String tableName = node.getTableName();
		String name = node.getName();
		TreeMrType type = node.getType();
		switch (type) {
		/**
		 * root,system用户
		 */
			case ROOT:
			case ADMIN_ROOT:
				return AttrUtil.map2List(AttrUtil.getRootInfo(conn, jdbcBean, versionBean), this);
			
		/**
		 * schema group
		 */
			case DATA_MODEL_SCHEMA_GROUP:
				return new DmUser(conn).getAllSchema();
			
		/**
		 * schema child group
		 */
			// 以下xx_group,调用getChildList,根据enum获取group
			case TABLE_GROUP:
			case VIEW_GROUP:
			case M_VIEW_GROUP:
			case FUNCTION_GROUP:
			case PROCEDURE_GROUP:
			case SEQUENCE_GROUP:
			case TYPE_GROUP:
			case TRIGGER_GROUP:
			case PACKAGE_GROUP:
				// The group type picks the child kind; for example, VIEW_GROUP maps to
				// DmSessionEnum.view. Every type listed here has a mapping, so getSessionType does
				// not throw on these branches.
				return new DmSchema(conn, schemaName).getChildList(getSessionType(node.getType()));
			
		/**
		 * schema
		 */
			case SCHEMA:
				return AttrUtil.map2List(new DmSchema(conn, schemaName).getProp(), this);
			
		/**
		 * schema child
		 */
			case TABLE:
				// For a TABLE node the table is named by getName, while table-child nodes below
				// take it from getTableName.
				return AttrUtil.map2List(new DmTable(conn, schemaName, name).getProp(), this);
			case VIEW:
			case M_VIEW:
			case FUNCTION:
			case PROCEDURE:
			case SEQUENCE:
			case TYPE:
			case TRIGGER:
			case PACKAGE:
				return AttrUtil.map2List(new DmSessionObj(conn, schemaName, getSessionType(type), name).getProp(), this);
			
		/**
		 * table child group
		 */
			case COLUMN_GROUP:
				return new DmTable(conn, schemaName, tableName).getAllColumn();
			
			case CHECK_KEY_GROUP:
			case FOREIGN_KEY_GROUP:
			case PRIMARY_KEY_GROUP:
			case UNIQUE_KEY_GROUP:
				// All constraints of the table are loaded, then only rows whose "type" value
				// equals the group's code are kept. For example, FOREIGN_KEY_GROUP gives "R", so
				// only rows with type "R" remain. Each row must carry a "type" key, or equals is
				// called on null.
				return new DmTable(conn, schemaName, tableName).getAllConstraint()
				                     .stream()
				                     .filter(item -> item.get("type").equals(getConstraintType(type)))
				                     .collect(Collectors.toList());
			case INDEX_GROUP:
				return new DmTable(conn, schemaName, tableName).getAllIndex();
			
		/**
		 * column,constraint,index
		 */
			case COLUMN:
				return AttrUtil.map2List(new DmColum(conn, schemaName, tableName).getProp(name), this);
			
			case PRIMARY_KEY:
				// The constraint and index helpers take a list of names; a one-element list
				// narrows them to this node's object.
				return AttrUtil.map2List(new DmPk(conn, schemaName, tableName, Collections.singletonList(name)).getProp(), this);
			
			case FOREIGN_KEY:
				return AttrUtil.map2List(new DmFK(conn, schemaName, tableName, Collections.singletonList(name)).getProp(), this);
			
			case CHECK_KEY:
				return AttrUtil.map2List(new DmCK(conn, schemaName, tableName, Collections.singletonList(name)).getProp(), this);
			
			case UNIQUE_KEY:
				return AttrUtil.map2List(new DmUK(conn, schemaName, tableName, Collections.singletonList(name)).getProp(), this);
			
			case INDEX:
				return AttrUtil.map2List(new DmIndex(conn, schemaName, tableName, Collections.singletonList(name)).getProp(), this);
			
		/**
		 * role & user
		 */
			case ROOT_USER_GROUP:
				// User and role nodes are served by the OraUser and OraRole helpers on the same DM
				// connection.
				return new OraUser(conn).getAllUser();
			
			case USER:
				return AttrUtil.map2List(new OraUser(conn).getUserProp(name), this);
			
		case ROOT_ROLE_GROUP:
			return new OraRole(conn).getAllRole();
		
			case ROLE:
				return AttrUtil.map2List(new OraRole(conn).getRoleProp(name), this);
	
		}
		
		// Any node type without a case above yields an empty list rather than an error.
		return new ArrayList<>();
	}
	
	/**
	 * Returns the one-letter code compared against each constraint row's "type": C, R, P or U. Any
	 * other type gives an empty string, which matches no row.
	 */
	private String getConstraintType(TreeMrType type) {
		switch (type) {
		
			case CHECK_KEY_GROUP:
				return "C";
			case FOREIGN_KEY_GROUP:
				return "R";
			case PRIMARY_KEY_GROUP:
				return "P";
			case UNIQUE_KEY_GROUP:
				return "U";
		}
		return "";
	}
	
	@Override
	public Map<String, String> getTableHeader(AttrMrNode node) {
		// LinkedHashMap keeps keyArr's order, so the header columns come out in exactly the order
		// listed.
		Map<String, String> resMap = new LinkedHashMap<>();
		String[] keyArr = null;
		switch (node.getType()) {
			
			case DATA_MODEL_SCHEMA_GROUP:
				keyArr = new String[]{"id", "name", "owner"};
				break;
			
			case TABLE_GROUP:
				keyArr = new String[]{"table_name", "owner", "table_space", "comment"};
				break;
			
			case VIEW_GROUP:
				keyArr = new String[]{"view_name", "owner", "comment"};
				break;
			
			case M_VIEW_GROUP:
				keyArr = new String[]{"mview_name", "owner", "comment"};
				break;
			
			case FUNCTION_GROUP:
			case PROCEDURE_GROUP:
				keyArr = new String[]{"id", "function_name"};
				break;
			
			case SEQUENCE_GROUP:
				keyArr = new String[]{"sequence_name", "owner"};
				break;
			
			case TYPE_GROUP:
				keyArr = new String[]{"type_name", "type", "owner"};
				break;
			
			case TRIGGER_GROUP:
				keyArr = new String[]{"trigger_name", "type", "owner", "table_name"};
				break;
			
			case PACKAGE_GROUP:
				keyArr = new String[]{"id", "package_name", "owner", "create_time", "last_ddl_time"};
				break;
			
			case COLUMN_GROUP:
				keyArr = new String[]{"column_name", "data_type", "is_null_value", "default_value", "comment"};
				break;
			
			case CHECK_KEY_GROUP:
			case FOREIGN_KEY_GROUP:
			case PRIMARY_KEY_GROUP:
			case UNIQUE_KEY_GROUP:
				keyArr = new String[]{"constraint_name", "type", "deferrable", "condition"};
				break;
			
			case INDEX_GROUP:
				keyArr = new String[]{"oid", "index_name", "table_name", "type", "column_name"};
				break;
			
			case ROOT_USER_GROUP:
				keyArr = new String[]{"user_id", "user_name", "create_time"};
				break;
			
		case ROOT_ROLE_GROUP:
			keyArr = new String[]{"role_name", "auth_type"};
			break;
			
			case ROOT_TABLE_SPACE_GROUP:
				keyArr = new String[]{"tablespace_name", "cur_size", "max_size", "tbs_local", "online_status", "autoextensible"};
				break;
			
			case RECYCLE_BIN_GROUP:
				keyArr = new String[]{"object_name", "original_name", "operation", "type", "createtime", "droptime"};
				break;
			
			// Single-object nodes and any unlisted type fall to the two-column attribute/value
			// layout.
			default:
				keyArr = new String[]{"attribute", "value"};
		}
		Arrays.asList(keyArr)
		      .forEach(k -> {
			      // Each header key is mapped to its label from getLang, so the key names must
			      // match the keys in the rows returned by getAttribution.
			      String s = resMap.put(k, getLang(k));
		      });
		return resMap;
	}
	
	@Override
	public String getCreateSql(AttrMrNode node, Connection conn) {
		String schemaName = node.getSchemaName();
		String tableName = node.getTableName();
		String name = node.getName();
		TreeMrType type = node.getType();
		// Any exception from the lookups is printed and turned into an empty string, so callers
		// see "" both for unsupported types and for failures.
		try {
			switch (type) {
				case SCHEMA:
					// Unlike the other branches, SCHEMA takes the schema name from getName, not
					// getSchemaName.
					return new DmSchema(conn, name).getCreateSql();
				
				case TABLE:
					return new DmTable(conn, schemaName, name).getCreateSql();
				
				case VIEW:
				case M_VIEW:
				case FUNCTION:
				case PROCEDURE:
				case SEQUENCE:
				case TYPE:
				case TRIGGER:
				case PACKAGE:
					return new DmSessionObj(conn, schemaName, getSessionType(type), name).getCreateSql();
				
				case PRIMARY_KEY:
					// Only the first statement from the one-name list is returned. If the list is
					// empty, the resulting exception is caught below and "" is returned.
					return new DmPk(conn, schemaName, tableName, Collections.singletonList(name)).getAlterSqls()
					                                                                             .get(0);
				
				case FOREIGN_KEY:
					return new DmFK(conn, schemaName, tableName, Collections.singletonList(name)).getAlterSqls()
					                                                                             .get(0);
				
				case CHECK_KEY:
					return new DmCK(conn, schemaName, tableName, Collections.singletonList(name)).getAlterSqls()
					                                                                             .get(0);
				
				case UNIQUE_KEY:
					return new DmUK(conn, schemaName, tableName, Collections.singletonList(name)).getAlterSqls()
					                                                                             .get(0);
				
				case INDEX:
					return new DmIndex(conn, schemaName, tableName, Collections.singletonList(name)).getCreateSqls()
					                                                                                .get(0);
				case USER:
					// User DDL comes from DmUser, while role DDL below comes from OraRole.
					return new DmUser(conn).getUserCreateSql(name);
				
				case ROLE:
					return new OraRole(conn).getRoleCreateSql(name);
			}
			// Types with no case, such as group nodes, have no DDL and return an empty string.
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Group and single-object types share one kind; for example, PACKAGE_GROUP and PACKAGE both
	 * map to pack. Any other type throws. getAttribution lets that exception propagate, while
	 * getCreateSql catches it and returns "".
	 */
	private DmSessionEnum getSessionType(TreeMrType type) throws Exception {
		switch (type) {
			case TABLE_GROUP:
			case TABLE:
				return DmSessionEnum.table;
			case VIEW_GROUP:
			case VIEW:
				return DmSessionEnum.view;
			case M_VIEW_GROUP:
			case M_VIEW:
				return DmSessionEnum.mview;
			case FUNCTION_GROUP:
			case FUNCTION:
				return DmSessionEnum.function;
			case PROCEDURE_GROUP:
			case PROCEDURE:
				return DmSessionEnum.procedure;
			case SEQUENCE_GROUP:
			case SEQUENCE:
				return DmSessionEnum.sequence;
			case TYPE_GROUP:
			case TYPE:
				return DmSessionEnum.type;
			case TRIGGER_GROUP:
			case TRIGGER:
				return DmSessionEnum.trigger;
			case PACKAGE_GROUP:
			case PACKAGE:
				return DmSessionEnum.pack;
		}
		throw new Exception("DmSessionEnum Not Found");
	}
}
