/*
 * Builds the attribute views for nodes of an Oracle object tree: for a node it returns either the
 * child rows of a group or the property rows of one object, the column headers that label those
 * rows, and the DDL text that creates the object. getAttribution and getCreateSql both switch on
 * the node's TreeMrType, resolve a schema object kind through getSessionType where needed, and
 * hand the SQL work to Ora* helper classes built on the caller's Connection. Single-object
 * property maps become rows through AttrUtil.map2List. getTableHeader supplies, per group type,
 * the ordered row keys and their display labels. Most lookups use ownerName, fixed at
 * construction, and getAttribution refreshes the inherited versionBean on every call.
 */
package com.hh.frame.create_dbobj.attributeMr.mr;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.attributeMr.AttrMrNode;
import com.hh.frame.create_dbobj.attributeMr.AttrUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.ora.OraRole;
import com.hh.frame.dbobj2.ora.OraSchema;
import com.hh.frame.dbobj2.ora.OraSessionEnum;
import com.hh.frame.dbobj2.ora.OraSessionObj;
import com.hh.frame.dbobj2.ora.OraTableSpace;
import com.hh.frame.dbobj2.ora.OraUser;
import com.hh.frame.dbobj2.ora.pack.OracleCompileTool;
import com.hh.frame.dbobj2.ora.tab.OraCK;
import com.hh.frame.dbobj2.ora.tab.OraColum;
import com.hh.frame.dbobj2.ora.tab.OraFK;
import com.hh.frame.dbobj2.ora.tab.OraIndex;
import com.hh.frame.dbobj2.ora.tab.OraPk;
import com.hh.frame.dbobj2.ora.tab.OraTable;
import com.hh.frame.dbobj2.ora.tab.OraUK;
import com.hh.frame.dbobj2.version.VersionUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * 属性mr
 */
public class OracleAttrMr extends AbsAttributeMr {

	/**
	 * Schema whose objects are listed and read; users, roles, tablespaces and root info are
	 * fetched without it.
	 */
	private final String ownerName;

	/**
	 * 未指定schema时以登录用户作为owner
	 */
	public OracleAttrMr(JdbcBean jdbcBean) {
		super(jdbcBean);
		String schema = jdbcBean.getSchema();
		// isBlank treats null, empty and whitespace-only schema as absent, so a schema of " " also
		// falls back to the login user.
		ownerName = StringUtils.isBlank(schema) ? jdbcBean.getUser() : schema;
	}

	@Override
	public List<Map<String, String>> getAttribution(AttrMrNode attrMrNode, Connection conn) throws Exception {
		// The version is read from this connection and stored in the inherited field before
		// dispatch, because the root case passes it on to AttrUtil.getRootInfo.
		versionBean = VersionUtil.getDbVersion(conn);
		// tableName is only used by column, constraint and index nodes, which live under a table;
		// name identifies the selected node itself.
		String tableName = attrMrNode.getTableName();
		String name = attrMrNode.getName();
		TreeMrType type = attrMrNode.getType();
		switch (type) {
		case ROOT:
		case ADMIN_ROOT:
			// Root info comes back as a single map, and map2List turns it into rows, with this
			// instance passed along.
			return AttrUtil.map2List(AttrUtil.getRootInfo(conn, jdbcBean, versionBean), this);
		case ROOT_TABLE_SPACE_GROUP:
			return new OraTableSpace(conn).getAllTableSpace();
		case TABLE_SPACE:
			return AttrUtil.map2List(new OraTableSpace(conn).getProp(name), this);
		case TABLE_GROUP:
		case VIEW_GROUP:
		case M_VIEW_GROUP:
		case M_VIEW_LOG_GROUP:
		case TYPE_BODY_GROUP:
		case DBLINK_GROUP:
		case FUNCTION_GROUP:
		case PROCEDURE_GROUP:
		case SEQUENCE_GROUP:
		case TYPE_GROUP:
		case TRIGGER_GROUP:
		case PACKAGE_GROUP:
		case SYNONYM_GROUP:
		case CLUSTER_GROUP:
		case WINDOW_GROUPS_GROUP:
		case WINDOW_GROUP:
		case SCHEDULE_GROUP:
		case PROGRAM_GROUP:
		case CHAIN_GROUP:
		case JOB_GROUP:
		case JOB_CLASS_GROUP:
			// Each group node lists every object of one kind in the owner's schema; getSessionType
			// maps the group to its kind, e.g. VIEW_GROUP gives view and WINDOW_GROUPS_GROUP gives
			// window_group.
			return new OraSchema(conn, ownerName).getChildList(getSessionType(attrMrNode.getType()));
		case RECYCLE_BIN_GROUP:
			// The recycle bin query takes the login user in addition to ownerName.
			return new OraSchema(conn, ownerName).getRecycleBinObjs(jdbcBean.getUser());
		case TABLE:
			// TABLE passes the table kind directly; getSessionType would return the same value.
			return AttrUtil.map2List(new OraSessionObj(conn, ownerName, OraSessionEnum.table, name).getProp(), this);
		case VIEW:
		case M_VIEW:
		case M_VIEW_LOG:
		case FUNCTION:
		case PROCEDURE:
		case SEQUENCE:
		case TYPE:
		case TYPE_BODY:
		case TRIGGER:
		case PACKAGE:
		case SYNONYM:
		case DBLINK:
		case CLUSTER:
		case WINDOW_GROUPS:
		case WINDOW:
		case SCHEDULE:
		case PROGRAM:
		case CHAIN:
		case JOB:
		case JOB_CLASS:
			// Every type in this case list has a matching entry in getSessionType, so its
			// exception is not reached from here.
			return AttrUtil.map2List(new OraSessionObj(conn, ownerName, getSessionType(type), name).getProp(), this);
		case COLUMN_GROUP:
			return new OraTable(conn, ownerName, tableName).getAllColumn();
		case CHECK_KEY_GROUP:
		case FOREIGN_KEY_GROUP:
		case PRIMARY_KEY_GROUP:
		case UNIQUE_KEY_GROUP:
			// All constraints of the table are fetched once and filtered by the one-letter code;
			// e.g. FOREIGN_KEY_GROUP keeps rows whose type is "R". Each row must carry a "type"
			// entry, since a missing one makes equals throw.
			return new OraTable(conn, ownerName, tableName).getAllConstraint().stream()
					.filter(item -> item.get("type").equals(getConstraintType(type))).collect(Collectors.toList());
		case INDEX_GROUP:
			return new OraTable(conn, ownerName, tableName).getAllIndex();
		case COLUMN:
			return AttrUtil.map2List(new OraColum(conn, ownerName, tableName).getProp(name), this);
		case PRIMARY_KEY:
			// The constraint and index helpers take a list of names; a singleton list restricts
			// them to the selected object.
			return AttrUtil.map2List(
					new OraPk(conn, ownerName, tableName, Collections.singletonList(name)).getProp(),
					this);
		case FOREIGN_KEY:
			return AttrUtil.map2List(
					new OraFK(conn, ownerName, tableName, Collections.singletonList(name)).getProp(),
					this);
		case CHECK_KEY:
			return AttrUtil.map2List(
					new OraCK(conn, ownerName, tableName, Collections.singletonList(name)).getProp(),
					this);
		case UNIQUE_KEY:
			return AttrUtil.map2List(
					new OraUK(conn, ownerName, tableName, Collections.singletonList(name)).getProp(),
					this);
		case INDEX:
			return AttrUtil.map2List(
					new OraIndex(conn, ownerName, tableName, Collections.singletonList(name)).getProp(), this);
		case ROOT_USER_GROUP:
			return new OraUser(conn).getAllUser();
		case USER:
			return AttrUtil.map2List(new OraUser(conn).getUserProp(name), this);
		case ROOT_ROLE_GROUP:
			return new OraRole(conn).getAllRole();
		case ROLE:
			return AttrUtil.map2List(new OraRole(conn).getRoleProp(name), this);
		// Types with no attribute view get an empty mutable list rather than null.
		default:
			return new ArrayList<>();
		}
	}

	/**
	 * Maps a constraint group to the constraint type code used in the "type" entry of constraint
	 * rows: C check, R foreign key, P primary key, U unique; other types get "", and only the four
	 * group cases call it.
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
		default:
			return "";
		}
	}

	@Override
	public Map<String, String> getTableHeader(AttrMrNode attrMrNode) {
		// A LinkedHashMap keeps the keyArr order, so headers appear in the order listed.
		Map<String, String> resMap = new LinkedHashMap<>();
		String[] keyArr;
		switch (attrMrNode.getType()) {
		case ROOT_TABLE_SPACE_GROUP:
			keyArr = new String[] { "tablespace_name", "cur_size", "max_size", "tbs_local", "online_status", "autoextensible" };
			break;
		case TABLE_GROUP:
			keyArr = new String[] { "table_name", "owner", "table_space", "comment" };
			break;
		case VIEW_GROUP:
			keyArr = new String[] { "view_name", "owner", "comment" };
			break;
		case M_VIEW_GROUP:
			keyArr = new String[] { "mview_name", "owner", "comment" };
			break;
		case M_VIEW_LOG_GROUP:
			keyArr = new String[] { "mview_log_name", "owner", "master" };
			break;
		case TYPE_BODY_GROUP:
			keyArr = new String[] { "id", "type_body_name", "owner", "create_time", "last_ddl_time" };
			break;
		case DBLINK_GROUP:
			keyArr = new String[] { "owner", "dblink_name", "username", "host", "create_time" };
			break;
		case FUNCTION_GROUP:
		case PROCEDURE_GROUP:
			// Functions and procedures share one header, both keyed by function_name.
			keyArr = new String[] { "id", "function_name" };
			break;
		case SEQUENCE_GROUP:
			keyArr = new String[] { "sequence_name", "owner" };
			break;
		case TYPE_GROUP:
			keyArr = new String[] { "type_name", "type", "owner" };
			break;
		case TRIGGER_GROUP:
			keyArr = new String[] { "trigger_name", "type", "owner", "table_name" };
			break;
		case PACKAGE_GROUP:
			keyArr = new String[] { "id", "package_name", "owner", "create_time", "last_ddl_time" };
			break;
		case SYNONYM_GROUP:
			keyArr = new String[] { "synonym_name", "owner", "table_owner", "table_name", "db_link" };
			break;
		case CLUSTER_GROUP:
			keyArr = new String[] { "cluster_name", "owner", "tablespace_name", "pct_free", "pct_used", "key_size", "ini_trans", "max_trans", "initial_extent",
					"next_extent", "min_extents", "max_extents", "pct_increase", "freelists", "freelist_groups", "avg_blocks_per_key", "cluster_type", "function",
					"hashkeys", "degree", "instances", "cache", "buffer_pool", "flash_cache", "cell_flash_cache", "single_table", "dependencies" };
			break;
		case WINDOW_GROUPS_GROUP:
			keyArr = new String[] { "window_group_name", "enabled", "number_of_windows", "next_start_date", "comments" };
			break;
		case WINDOW_GROUP:
			keyArr = new String[] { "window_name", "resource_plan", "schedule_owner", "schedule_name", "schedule_type", "start_date", "repeat_interval",
					"end_date", "duration", "window_priority", "next_start_date", "last_start_date", "enabled", "active", "manual_open_time", "manual_duration",
					"comments" };
			break;
		case SCHEDULE_GROUP:
			keyArr = new String[] { "schedule_name", "owner", "schedule_type", "start_date", "repeat_interval", "event_queue_owner", "event_queue_name",
					"event_queue_agent", "event_condition", "file_watcher_owner", "file_watcher_name", "end_date", "comments" };
			break;
		case PROGRAM_GROUP:
			keyArr = new String[] { "program_name", "owner", "program_type", "program_action", "number_of_arguments", "enabled", "detached", "schedule_limit",
					"priority", "weight", "max_runs", "max_failures", "max_run_duration", "nls_env", "comments" };
			break;
		case CHAIN_GROUP:
			keyArr = new String[] { "chain_name", "owner", "rule_set_owner", "rule_set_name", "number_of_rules", "number_of_steps", "enabled", "evaluation_interval",
					"user_rule_set", "comments" };
			break;
		case JOB_GROUP:
			keyArr = new String[] { "flags", "owner", "job_name", "job_subname", "job_style", "job_creator", "client_id", "global_uid", "program_owner", "program_name",
					"job_type", "job_action", "number_of_arguments", "schedule_owner", "schedule_name", "schedule_type", "start_date", "repeat_interval",
					"event_queue_owner", "event_queue_name", "event_queue_agent", "event_condition", "event_rule", "file_watcher_owner", "file_watcher_name", "end_date",
					"job_class", "enabled", "auto_drop", "restartable", "state", "job_priority", "run_count", "max_runs", "failure_count", "max_failures", "retry_count",
					"last_start_date", "last_run_duration", "next_run_date", "schedule_limit", "max_run_duration", "logging_level", "stop_on_window_close",
					"instance_stickiness", "raise_events", "system", "job_weight", "nls_env", "source", "number_of_destinations", "destination_owner", "destination",
					"credential_owner", "credential_name", "instance_id", "deferred_drop", "allow_runs_in_restricted_mode", "comments" };
			break;
		case JOB_CLASS_GROUP:
			keyArr = new String[] { "job_class_name", "resource_consumer_group", "service", "logging_level", "log_history", "comments" };
			break;
		case RECYCLE_BIN_GROUP:
			keyArr = new String[] { "object_name", "original_name", "operation", "type", "createtime", "droptime" };
			break;
		case COLUMN_GROUP:
			keyArr = new String[] { "column_name", "data_type", "is_null_value", "default_value", "comment" };
			break;
		case CHECK_KEY_GROUP:
		case FOREIGN_KEY_GROUP:
		case PRIMARY_KEY_GROUP:
		case UNIQUE_KEY_GROUP:
			// The four constraint groups share one header because their rows all come from
			// getAllConstraint.
			keyArr = new String[] { "constraint_name", "type", "deferrable", "condition" };
			break;
		case INDEX_GROUP:
			keyArr = new String[] { "oid", "index_name", "table_name", "type", "column_name" };
			break;
		case ROOT_USER_GROUP:
			keyArr = new String[] { "user_id", "user_name", "create_time" };
			break;
		case ROOT_ROLE_GROUP:
			keyArr = new String[] { "role_name", "auth_type" };
			break;
		default:
			// Single-object nodes and any type not listed fall back to a two-column
			// attribute/value header.
			keyArr = new String[] { "attribute", "value" };
		}
		Arrays.asList(keyArr).forEach(k -> {
			// A label containing "ERROR" is treated as missing for that key.
			String value = getLang(k);
			if (value.contains("ERROR")) {
				// The fallback upper-cases only the first character, e.g. "owner" gives "Owner"
				// and "table_name" gives "Table_name".
				value = k.substring(0, 1).toUpperCase() + k.substring(1);
			}
			resMap.put(k, value);
		});
		return resMap;
	}

	@Override
	public String getCreateSql(AttrMrNode attrMrNode, Connection conn) {
		String tableName = attrMrNode.getTableName();
		String name = attrMrNode.getName();
		TreeMrType type = attrMrNode.getType();
		// Any exception below, including one from getSessionType or from get(0) on an empty list,
		// is printed and turned into "".
		try {
			switch (type) {
			case TABLE:
				// For a TABLE node the table is the node's own name, not tableName.
				return new OraTable(conn, ownerName, name).getCreateSql();
			case VIEW:
			case M_VIEW:
			case M_VIEW_LOG:
			case FUNCTION:
			case PROCEDURE:
			case SEQUENCE:
			case TYPE:
			case TYPE_BODY:
			case TRIGGER:
			case SYNONYM:
			case DBLINK:
			case JOB:
				// Only these session object kinds produce DDL here; cluster, window, schedule,
				// program, chain and job class nodes reach the default and get "".
				return new OraSessionObj(conn, ownerName, getSessionType(type), name).getCreateSql();
			case PACKAGE:
				// Packages go through OracleCompileTool.getErrorMsg(true) instead of
				// OraSessionObj.
				return new OracleCompileTool(conn, ownerName, OraSessionEnum.pack, name)
						.getErrorMsg(true);
			case PRIMARY_KEY:
				// With a singleton name list the first statement belongs to the selected
				// constraint; an empty list throws and yields "" through the catch.
				return new OraPk(conn, ownerName, tableName, Collections.singletonList(name)).getAlterSqls()
						.get(0);
			case FOREIGN_KEY:
				return new OraFK(conn, ownerName, tableName, Collections.singletonList(name)).getAlterSqls()
						.get(0);
			case CHECK_KEY:
				return new OraCK(conn, ownerName, tableName, Collections.singletonList(name)).getAlterSqls()
						.get(0);
			case UNIQUE_KEY:
				return new OraUK(conn, ownerName, tableName, Collections.singletonList(name)).getAlterSqls()
						.get(0);
			case INDEX:
				// Indexes use getCreateSqls where constraints use getAlterSqls, again keeping only
				// the first entry.
				return new OraIndex(conn, ownerName, tableName, Collections.singletonList(name))
						.getCreateSqls().get(0);
			case USER:
				return new OraUser(conn).getUserCreateSql(name);
			case ROLE:
				return new OraRole(conn).getRoleCreateSql(name);
			default:
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Failures give an empty string, the same value as an unsupported type, so callers
			// cannot tell the two apart.
			return "";
		}
	}

	/**
	 * Maps both the group form and the single-object form of each kind to the same OraSessionEnum
	 * value; RECYCLE_BIN_GROUP has no single form. Unknown types throw a checked Exception, which
	 * getAttribution propagates and getCreateSql swallows.
	 */
	private OraSessionEnum getSessionType(TreeMrType type) throws Exception {
		switch (type) {
		case TABLE_GROUP:
		case TABLE:
			return OraSessionEnum.table;
		case VIEW_GROUP:
		case VIEW:
			return OraSessionEnum.view;
		case M_VIEW_GROUP:
		case M_VIEW:
			return OraSessionEnum.mview;
		case M_VIEW_LOG_GROUP:
		case M_VIEW_LOG:
			return OraSessionEnum.mviewlog;
		case TYPE_BODY_GROUP:
		case TYPE_BODY:
			return OraSessionEnum.typebody;
		case DBLINK_GROUP:
		case DBLINK:
			return OraSessionEnum.dblink;
		case FUNCTION_GROUP:
		case FUNCTION:
			return OraSessionEnum.function;
		case PROCEDURE_GROUP:
		case PROCEDURE:
			return OraSessionEnum.procedure;
		case SEQUENCE_GROUP:
		case SEQUENCE:
			return OraSessionEnum.sequence;
		case TYPE_GROUP:
		case TYPE:
			return OraSessionEnum.type;
		case TRIGGER_GROUP:
		case TRIGGER:
			return OraSessionEnum.trigger;
		case PACKAGE_GROUP:
		case PACKAGE:
			return OraSessionEnum.pack;
		case SYNONYM_GROUP:
		case SYNONYM:
			return OraSessionEnum.synonym;
		case CLUSTER_GROUP:
		case CLUSTER:
			return OraSessionEnum.cluster;
		case WINDOW_GROUPS_GROUP:
		case WINDOW_GROUPS:
			// WINDOW_GROUPS names Oracle window groups, while WINDOW_GROUP below is the group node
			// listing single windows.
			return OraSessionEnum.window_group;
		case WINDOW_GROUP:
		case WINDOW:
			return OraSessionEnum.window;
		case SCHEDULE_GROUP:
		case SCHEDULE:
			return OraSessionEnum.schedule;
		case PROGRAM_GROUP:
		case PROGRAM:
			return OraSessionEnum.program;
		case CHAIN_GROUP:
		case CHAIN:
			return OraSessionEnum.chain;
		case JOB_GROUP:
		case JOB:
			return OraSessionEnum.job;
		case JOB_CLASS_GROUP:
		case JOB_CLASS:
			return OraSessionEnum.job_class;
		case RECYCLE_BIN_GROUP:
			return OraSessionEnum.recycle_bin;
		default:
			throw new Exception("OraSessionEnum Not Found");
		}
	}
}
