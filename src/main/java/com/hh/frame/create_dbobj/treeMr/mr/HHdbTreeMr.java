/*
 * Builds the navigation tree for an HHdb or PostgreSQL connection. Given a node, it returns the
 * node's children, the right-click menu for one node, and the menu for a multi-selection; it can
 * also list the schemas. getChildNodeList picks a catalog prefix from the driver type, then
 * switches on the node type. Fixed group nodes are built directly with labels from getLang, while
 * object lists are read through the HHdb catalog helpers on the caller's Connection and mapped to
 * TreeMrNode. Paged groups go through HhPgPageQuery with pageSize, and versionBean, which is not
 * declared in this class, controls the version-dependent children and menu entries.
 */
package com.hh.frame.create_dbobj.treeMr.mr;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.HHdbPgsqlPrefixEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.create_dbobj.page_query.HhPgPageQuery;
import com.hh.frame.create_dbobj.treeMr.TreeMrUtil;
import com.hh.frame.create_dbobj.treeMr.base.EventType;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.TabObjEnum;
import com.hh.frame.dbobj2.hhdb.HHdbDatabase;
import com.hh.frame.dbobj2.hhdb.HHdbRole;
import com.hh.frame.dbobj2.hhdb.HHdbSchema;
import com.hh.frame.dbobj2.hhdb.HHdbSessionEnum;
import com.hh.frame.dbobj2.hhdb.HHdbTablespace;
import com.hh.frame.dbobj2.hhdb.HHdbUser;
import com.hh.frame.dbobj2.hhdb.tab.HHdbTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 树菜单实现工具类
 * 
 */


public class HHdbTreeMr extends AbsTreeMr {

	/**
	 * The JdbcBean goes to the base class and is later read back as jdbc, both to choose the
	 * catalog prefix and to build paged queries.
	 */
	public HHdbTreeMr(JdbcBean jdbc) {
		super(jdbc);
	}

	/**
	 * Node types with no case in the switch fall through and return an empty list. The filter
	 * argument only affects the paged object groups. A failing catalog query propagates as
	 * SQLException and no partial list is returned.
	 */
	@Override
	public List<TreeMrNode> getChildNodeList(TreeMrNode treeMrNode, Connection conn, String filter) throws SQLException {
		DBTypeEnum type = DriverUtil.getDbType(jdbc);
		// Only the pgsql driver type selects the pg prefix, and every other type selects hh. Each
		// catalog helper below receives this prefix.
		HHdbPgsqlPrefixEnum prefix = type == DBTypeEnum.pgsql ? HHdbPgsqlPrefixEnum.pg : HHdbPgsqlPrefixEnum.hh;
		List<TreeMrNode> nodeList = new ArrayList<>();
		switch (treeMrNode.getType()){
			case ROOT:
				// The single child of ROOT is labelled with the database name that
				// TreeMrUtil.getMysqlDbName reads from this connection and jdbc.
				nodeList.add(new TreeMrNode(TreeMrUtil.getMysqlDbName(conn, jdbc), TreeMrType.ROOT_DATA_MODEL, "database.png"));
				break;
			case ADMIN_ROOT:
				nodeList.add(new TreeMrNode(getLang("dbGroup"), TreeMrType.ROOT_DATABASE_GROUP, "database.png"));
				nodeList.add(new TreeMrNode(getLang("tableSpaceGroup"), TreeMrType.ROOT_TABLE_SPACE_GROUP, "tablespace.png"));
				nodeList.add(new TreeMrNode(getLang("role"), TreeMrType.ROOT_ROLE_GROUP, "quser.png"));
				nodeList.add(new TreeMrNode(getLang("loginUserGroup"), TreeMrType.ROOT_USER_GROUP, "profile-icon.png"));
				break;
			case ROOT_DATABASE_GROUP:
				// The filter runs after mapping, on the node name. Databases named exactly
				// template0 or template1 are dropped, and the comparison is case-sensitive.
				new HHdbDatabase(conn, treeMrNode.getName(), prefix).getAllDatabase().stream()
						.map(item -> new TreeMrNode(item.get("database_name"), TreeMrType.DATABASE, "database.png"))
						.filter(item -> !"template0".equals(item.getName()) && !"template1".equals(item.getName()))
						.forEach(nodeList::add);
				break;
			case ROOT_TABLE_SPACE_GROUP:
				new HHdbTablespace(conn, prefix).getAllTableSpace().stream()
						.map(item -> new TreeMrNode(item.get("tablespace_name"), TreeMrType.TABLE_SPACE, "tablespace.png"))
						.forEach(nodeList::add);
				break;
			case ROOT_ROLE_GROUP:
				// These four group nodes have no names from the database. Their children are
				// loaded later by the shared role case below, keyed on each group's type.
				nodeList.add(new TreeMrNode(getLang("superRole"), TreeMrType.SUPER_ROLE_GROUP, "quser.png"));
				nodeList.add(new TreeMrNode(getLang("dbRole"), TreeMrType.DATABASE_ROLE_GROUP, "quser.png"));
				nodeList.add(new TreeMrNode(getLang("authorizedRole"), TreeMrType.AUTHORIZER_ROLE_GROUP, "quser.png"));
				nodeList.add(new TreeMrNode(getLang("forbiddenRole"), TreeMrType.DISABLE_ROLE_GROUP, "quser.png"));
				break;
			case SUPER_ROLE_GROUP:
			case DATABASE_ROLE_GROUP:
			case AUTHORIZER_ROLE_GROUP:
			case DISABLE_ROLE_GROUP:
				// The child type is the group type with its last underscore segment removed. For
				// example, SUPER_ROLE_GROUP becomes SUPER_ROLE and DISABLE_ROLE_GROUP becomes
				// DISABLE_ROLE. A new group type therefore needs a matching TreeMrType constant,
				// or valueOf throws IllegalArgumentException.
				String typeName = treeMrNode.getType().name();
				String childType = typeName.substring(0, typeName.lastIndexOf("_"));
				// The helper is passed the group type to select which roles to list. Roles whose
				// name starts with "hh" are left out of the tree.
				new HHdbRole(conn, prefix).getUserTypeList(treeMrNode.getType()).stream()
						.filter(item -> !item.get("name").startsWith("hh"))
						.map(item -> new TreeMrNode(item.get("name"), TreeMrType.valueOf(childType), "profile-icon.png"))
						.forEach(nodeList::add);
				break;
			case ROOT_USER_GROUP:
				new HHdbUser(conn, prefix).getAllUser().stream()
						.map(item -> new TreeMrNode(item.get("username"), TreeMrType.USER, "usercollection.png"))
						.forEach(nodeList::add);
				break;
			case ROOT_DATA_MODEL:
				nodeList.add(new TreeMrNode(getLang("schema"), TreeMrType.DATA_MODEL_SCHEMA_GROUP, "schemaindex.png"));
				nodeList.add(new TreeMrNode(getLang("extension"), TreeMrType.DATA_MODEL_EXTENSION_GROUP, "extend.png"));
				break;
			case DATA_MODEL_SCHEMA_GROUP:
				// Schema nodes carry both the name and the id from the catalog row. The database
				// name comes from this group node's own name.
				new HHdbDatabase(conn, treeMrNode.getName(), prefix).getAllSchema().stream()
						.map(item -> new TreeMrNode(item.get("name"), item.get("id"), TreeMrType.SCHEMA, "schema.png"))
						.forEach(nodeList::add);
				break;
			case DATA_ALL_SCHEMA:
				// This case builds the same SCHEMA nodes as the schema group but fetches them with
				// getAllSchemas instead of getAllSchema.
				new HHdbDatabase(conn, treeMrNode.getName(), prefix).getAllSchemas().stream()
						.map(item -> new TreeMrNode(item.get("name"), item.get("id"), TreeMrType.SCHEMA, "schema.png"))
						.forEach(nodeList::add);
				break;
			case DATA_MODEL_EXTENSION_GROUP:
				// Boolean.parseBoolean yields true only for "true" in any case; any other value,
				// null included, gives the extend2.png icon.
				new HHdbDatabase(conn, treeMrNode.getName(), prefix).getAllExtension().stream()
						.map(item -> new TreeMrNode(item.get("extension_name"), item.get("id"), TreeMrType.EXTENSION,
								Boolean.parseBoolean(item.get("is_install")) ? "extend.png" : "extend2.png"))
						.forEach(nodeList::add);
				break;
			case SCHEMA:
				nodeList.add(new TreeMrNode(getLang("table"), TreeMrType.TABLE_GROUP, "poptables.png"));
				nodeList.add(new TreeMrNode(getLang("view"), TreeMrType.VIEW_GROUP, "view.png"));
				nodeList.add(new TreeMrNode(getLang("materializedView"), TreeMrType.M_VIEW_GROUP, "view2.png"));
				nodeList.add(new TreeMrNode(getLang("function"), TreeMrType.FUNCTION_GROUP, "function.png"));
				// The procedure group appears only when the major version is above 10. For
				// example, version 11 shows it and version 10 does not.
				if(versionBean.getBigVer() > 10)
					nodeList.add(new TreeMrNode(getLang("procedure"), TreeMrType.PROCEDURE_GROUP, "procedure.png"));
				nodeList.add(new TreeMrNode(getLang("sequence"), TreeMrType.SEQUENCE_GROUP, "sequenceindex.png"));
				nodeList.add(new TreeMrNode(getLang("type"), TreeMrType.TYPE_GROUP, "dbtype.png"));
				break;
			case TABLE_GROUP:
			case VIEW_GROUP:
			case FUNCTION_GROUP:
			case PROCEDURE_GROUP:
			case SEQUENCE_GROUP:
				// These groups are filled by HhPgPageQuery, which appends directly to nodeList and
				// uses pageSize and the filter. The caller therefore sees the page that the query
				// loads, not a full catalog listing.
				HhPgPageQuery query = new HhPgPageQuery(jdbc);
				query.setPageSize(pageSize);
				query.getTreeNodes(conn, treeMrNode, nodeList, filter);
				break;
			case M_VIEW_GROUP:
				// Materialized views and types are not paged and ignore the filter. Their schema
				// comes from the node's getSchemaName, and the oid or id column becomes the node
				// id.
				new HHdbSchema(conn, treeMrNode.getSchemaName(), prefix).getChildList(HHdbSessionEnum.mview).stream()
						.map(item -> new TreeMrNode(item.get("mview_name"), item.get("oid"), TreeMrType.M_VIEW, "view2.png"))
						.forEach(nodeList::add);
				break;
			case TYPE_GROUP:
				new HHdbSchema(conn, treeMrNode.getSchemaName(), prefix).getChildList(HHdbSessionEnum.type).stream()
						.map(item -> new TreeMrNode(item.get("type_name"), item.get("id"), TreeMrType.TYPE, "dbtype.png"))
						.forEach(nodeList::add);
				break;
			case TABLE:
				// The five table subgroups are fixed. Each is expanded later through its own case,
				// using the schema and table names carried by the node.
				nodeList.add(new TreeMrNode(getLang("columnGroup"), TreeMrType.COLUMN_GROUP, "table_column.png"));
				nodeList.add(new TreeMrNode(getLang("constraintGroup"), TreeMrType.CONSTRAINT_GROUP, "constraints.png"));
				nodeList.add(new TreeMrNode(getLang("indexGroup"), TreeMrType.INDEX_GROUP, "indexs.png"));
				nodeList.add(new TreeMrNode(getLang("ruleGroup"), TreeMrType.RULE_GROUP, "rules.png"));
				nodeList.add(new TreeMrNode(getLang("triggerGroup"), TreeMrType.TRIGGER_GROUP, "triggers.png"));
				break;
			case COLUMN_GROUP:
				// Column, rule, trigger and index lists read named columns from each catalog row.
				// Constraint names, by contrast, come back as plain strings.
				new HHdbTable(conn, treeMrNode.getSchemaName(), treeMrNode.getTableName(), prefix).getAllColumn().stream()
						.map(item -> new TreeMrNode(item.get("column_name"), TreeMrType.COLUMN, "column.png"))
						.forEach(nodeList::add);
				break;
			case CONSTRAINT_GROUP:
				// The constraint kinds are split into four groups so that each can be listed with
				// its own TabObjEnum code.
				nodeList.add(new TreeMrNode(getLang("check_key_group"), TreeMrType.CHECK_KEY_GROUP, "constraints.png"));
				nodeList.add(new TreeMrNode(getLang("primary_key_group"), TreeMrType.PRIMARY_KEY_GROUP, "constraints.png"));
				nodeList.add(new TreeMrNode(getLang("unique_key_group"), TreeMrType.UNIQUE_KEY_GROUP, "constraints.png"));
				nodeList.add(new TreeMrNode(getLang("foreign_key_group"), TreeMrType.FOREIGN_KEY_GROUP, "constraints.png"));
				break;
			case FOREIGN_KEY_GROUP:
				// Each constraint group passes its TabObjEnum value (FK, PK, CK or UK) to
				// getSubObjNames and turns every returned name directly into a leaf node.
				new HHdbTable(conn, treeMrNode.getSchemaName(), treeMrNode.getTableName(), prefix).getSubObjNames(TabObjEnum.FK).stream()
						.map(item -> new TreeMrNode(item, TreeMrType.FOREIGN_KEY, "constraints.png"))
						.forEach(nodeList::add);
				break;
			case PRIMARY_KEY_GROUP:
				new HHdbTable(conn, treeMrNode.getSchemaName(), treeMrNode.getTableName(), prefix).getSubObjNames(TabObjEnum.PK).stream()
						.map(item -> new TreeMrNode(item, TreeMrType.PRIMARY_KEY, "constraints.png"))
						.forEach(nodeList::add);
				break;
			case CHECK_KEY_GROUP:
				new HHdbTable(conn, treeMrNode.getSchemaName(), treeMrNode.getTableName(), prefix).getSubObjNames(TabObjEnum.CK).stream()
						.map(item -> new TreeMrNode(item, TreeMrType.CHECK_KEY, "constraints.png"))
						.forEach(nodeList::add);
				break;
			case UNIQUE_KEY_GROUP:
				new HHdbTable(conn, treeMrNode.getSchemaName(), treeMrNode.getTableName(), prefix).getSubObjNames(TabObjEnum.UK).stream()
						.map(item -> new TreeMrNode(item, TreeMrType.UNIQUE_KEY, "constraints.png"))
						.forEach(nodeList::add);
				break;
			case RULE_GROUP:
				new HHdbTable(conn, treeMrNode.getSchemaName(), treeMrNode.getTableName(), prefix).getAllRule().stream()
						.map(item -> new TreeMrNode(item.get("rule_name"), TreeMrType.RULE, "rule.png"))
						.forEach(nodeList::add);
				break;
			case TRIGGER_GROUP:
				new HHdbTable(conn, treeMrNode.getSchemaName(), treeMrNode.getTableName(), prefix).getAllTrigger().stream()
						.map(item -> new TreeMrNode(item.get("trigger_name"), TreeMrType.TRIGGER, "trigger.png"))
						.forEach(nodeList::add);
				break;
			case INDEX_GROUP:
				new HHdbTable(conn, treeMrNode.getSchemaName(), treeMrNode.getTableName(), prefix).getAllIndex().stream()
						.map(item -> new TreeMrNode(item.get("index_name"), TreeMrType.INDEX, "index.png"))
						.forEach(nodeList::add);
				break;
		}
		// The list comes back in the order the cases added entries, after any rows the catalog
		// returned.
		return nodeList;
	}
	
	/**
	 * Maps a node type to the ordered events passed to TreeMrUtil.createMenuList. Types with no
	 * case, such as EXTENSION_GROUP-like containers not listed here, reach the default and get
	 * createMenuList with no events.
	 */
	@Override
	public Map<String, EventType> getRightMenu(TreeMrNode treeMrNode) {
		switch (treeMrNode.getType()){
			case ROOT:
				return TreeMrUtil.createMenuList(EventType.CONNECT, EventType.DISCONNECT, EventType.ATTRIBUTE);
			case ADMIN_ROOT:
			case SUPER_ROLE:
			case CUSTOM_ROLE:
			case AUTHORIZER_ROLE:
			case DATABASE_ROLE:
			case DISABLE_ROLE:
			case ROLE:
				// Role leaves and the admin root only expose attributes, so the same single-entry
				// menu is shared across them.
				return TreeMrUtil.createMenuList(EventType.ATTRIBUTE);
			case ROOT_DATABASE_GROUP:
			case ROOT_TABLE_SPACE_GROUP:
			case ROOT_USER_GROUP:
			case DATA_MODEL_SCHEMA_GROUP:
			case COLUMN_GROUP:
			case FOREIGN_KEY_GROUP:
			case PRIMARY_KEY_GROUP:
			case CHECK_KEY_GROUP:
			case UNIQUE_KEY_GROUP:
			case RULE_GROUP:
			case TRIGGER_GROUP:
			case INDEX_GROUP:
				// Groups that list concrete objects allow ADD and REFRESH, while the purely
				// structural groups below only allow REFRESH, with or without ATTRIBUTE.
				return TreeMrUtil.createMenuList(EventType.ADD, EventType.REFRESH, EventType.ATTRIBUTE);
			case ROOT_ROLE_GROUP:
			case DATA_MODEL_EXTENSION_GROUP:
			case CONSTRAINT_GROUP:
				return TreeMrUtil.createMenuList(EventType.REFRESH);
			case SUPER_ROLE_GROUP:
			case DATABASE_ROLE_GROUP:
			case AUTHORIZER_ROLE_GROUP:
			case DISABLE_ROLE_GROUP:
			case TYPE_GROUP:
				return TreeMrUtil.createMenuList(EventType.REFRESH, EventType.ATTRIBUTE);
			case SCHEMA:
				return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.DELETE, EventType.SEP,
						EventType.BACKUP, EventType.RESTORE, EventType.SEP, EventType.TRUNCATE_DB, EventType.REFRESH, EventType.ATTRIBUTE);
			case TABLE_GROUP:
			case VIEW_GROUP:
			case FUNCTION_GROUP:
			case PROCEDURE_GROUP:
			case SEQUENCE_GROUP:
			case M_VIEW_GROUP:
				// The paged groups and the materialized-view group are the only groups offering
				// FILTER, which matches the filter argument used when paging.
				return TreeMrUtil.createMenuList(EventType.ADD, EventType.FILTER, EventType.REFRESH, EventType.ATTRIBUTE);
			case TABLE:
				// ADD_TO_PARTITION is offered only when the major version is above 9. For example,
				// 10 gets it and 9 gets the same list without that entry.
				if(versionBean.getBigVer() > 9)
					return TreeMrUtil.createMenuList(EventType.OPEN, EventType.ADD_TO_PARTITION,
							EventType.GEN_DATA, EventType.TRUNCATE, EventType.DELETE, EventType.SEP, EventType.IMPORT_DATA, EventType.SEP,
							EventType.RENAME, EventType.REFRESH, EventType.ATTRIBUTE);
				else
					return TreeMrUtil.createMenuList(EventType.OPEN,
							EventType.GEN_DATA, EventType.TRUNCATE, EventType.DELETE, EventType.SEP, EventType.IMPORT_DATA, EventType.SEP,
							EventType.RENAME, EventType.REFRESH, EventType.ATTRIBUTE);
			case EXTENSION:
				return TreeMrUtil.createMenuList(EventType.INSTALL, EventType.UNINSTALL, EventType.ATTRIBUTE);
			case DATABASE:
			case TABLE_SPACE:
			case PRIMARY_KEY:
			case UNIQUE_KEY:
			case FOREIGN_KEY:
			case CHECK_KEY:
			case INDEX:
			case RULE:
			case TYPE:
				// Leaf objects with no editor in this menu only support delete and attributes;
				// TRIGGER adds DESIGN below.
				return TreeMrUtil.createMenuList(EventType.DELETE, EventType.ATTRIBUTE);
			case TRIGGER:
				return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.DELETE, EventType.ATTRIBUTE);
			case USER:
				return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.AUTHORIZE_MANAGEMENT, EventType.RENAME,
						EventType.DELETE, EventType.SEP, EventType.ATTRIBUTE);
			case PARTITION_TABLE:
				return TreeMrUtil.createMenuList(EventType.OPEN, EventType.DESIGN, EventType.ADD_PARTITION,
						EventType.DELETE, EventType.RENAME, EventType.SEP, EventType.REFRESH, EventType.ATTRIBUTE);
			case PARTITION_TABLE_CHILD:
				return TreeMrUtil.createMenuList(EventType.OPEN, EventType.DELETE, EventType.REMOVE_PARTITION,
						EventType.REFRESH, EventType.ATTRIBUTE);
			case COLUMN:
				return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.RENAME, EventType.DELETE, EventType.ATTRIBUTE);
			case VIEW:
				return TreeMrUtil.createMenuList(EventType.OPEN, EventType.DESIGN, EventType.SEP, EventType.DELETE, EventType.ATTRIBUTE);
			case M_VIEW:
				return TreeMrUtil.createMenuList(EventType.OPEN, EventType.DESIGN, EventType.SEP,
						EventType.DELETE, EventType.SEP, EventType.REFRESH_DATA, EventType.ATTRIBUTE);
			case FUNCTION:
				return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.SEP, EventType.DEBUG,
						EventType.RUN, EventType.AUTH, EventType.DELETE, EventType.ATTRIBUTE);
			case PROCEDURE:
				return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.SEP, EventType.DEBUG,
						EventType.RUN, EventType.DELETE, EventType.ATTRIBUTE);
			case AGGREGATE_FUNCTION:
			case TRIGGER_FUNCTION:
				return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.SEP, EventType.DELETE, EventType.ATTRIBUTE);
			case SEQUENCE:
				return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.RENAME,
						EventType.SEP, EventType.DELETE, EventType.SEP, EventType.REFRESH, EventType.ATTRIBUTE);
			default:
				return TreeMrUtil.createMenuList();
		}
	}

	@Override
	public Map<String, EventType> getMultiRightMenu(TreeMrNode treeMrNode) {
		// For a multi-selection, the types listed here get a menu holding only DELETE, and every
		// other type gets an empty menu.
		switch (treeMrNode.getType()){
			case SCHEMA:
			case TABLE:
			case DATABASE:
			case TYPE:
			case COLUMN:
			case VIEW:
			case M_VIEW:
			case FUNCTION:
			case PROCEDURE:
			case TRIGGER_FUNCTION:
			case SEQUENCE:
				return TreeMrUtil.createMenuList(EventType.DELETE);
			default:
				return TreeMrUtil.createMenuList();
		}
	}

	/**
	 * Reads the schemas with an empty database name. On SQLException the stack trace is printed
	 * and an empty list is returned, so callers cannot tell a failure from a database with no
	 * schemas.
	 */
	@Override
	public List<Map<String, String>> getSchemas(Connection conn){
		DBTypeEnum type = DriverUtil.getDbType(jdbc);
		HHdbPgsqlPrefixEnum prefix = type == DBTypeEnum.pgsql ? HHdbPgsqlPrefixEnum.pg : HHdbPgsqlPrefixEnum.hh;
		List<Map<String, String>> schemas ;
		try {
			schemas = new HHdbDatabase(conn, "", prefix).getAllSchema();
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
		// Each row's name value is copied under schema_name, so callers can read either key. This
		// requires the returned maps to accept put.
		schemas.forEach(item ->{ item.put("schema_name", item.get("name")); });
		return schemas;
	}
}
