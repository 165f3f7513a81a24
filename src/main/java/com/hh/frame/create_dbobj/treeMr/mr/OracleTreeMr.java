/*
 * Builds the Oracle branch of a database object tree and the context menus for its nodes.
 * getChildNodeList expands one node at a time by its type in one of three ways: it adds a fixed
 * set of category nodes, it maps rows from a catalog helper (users, roles, tablespaces, columns,
 * indexes, constraints, package members) into child nodes, or it hands the object-list groups to
 * OraclePageQuery for paged loading. getRightMenu and getMultiRightMenu map a node type to an
 * ordered menu of events, and some choices depend on live checks against the connection settings.
 * getSchemas reuses the user list as the schema list. All methods read the inherited jdbc
 * settings, and paged loading also uses the inherited pageSize.
 */
package com.hh.frame.create_dbobj.treeMr.mr;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.page_query.OraclePageQuery;
import com.hh.frame.create_dbobj.treeMr.TreeMrUtil;
import com.hh.frame.create_dbobj.treeMr.base.EventType;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.ora.OraRole;
import com.hh.frame.dbobj2.ora.OraSchema;
import com.hh.frame.dbobj2.ora.OraSessionEnum;
import com.hh.frame.dbobj2.ora.OraTableSpace;
import com.hh.frame.dbobj2.ora.OraUser;
import com.hh.frame.dbobj2.ora.pack.OraPackObj;
import com.hh.frame.dbobj2.ora.tab.OraTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class OracleTreeMr extends AbsTreeMr {

    /**
     * Hands the connection settings to the parent; they are later read as jdbc for the owner name,
     * the DBA check and the package-body and debug-info lookups.
     */
    public OracleTreeMr(JdbcBean jdbc) {
        super(jdbc);
    }

    @Override
    public List<TreeMrNode> getChildNodeList(TreeMrNode treeMrNode, Connection conn, String filter) throws SQLException {
        List<TreeMrNode> tms = new ArrayList<>();
        String ownerName;
        // The owner is the configured schema when it has text, or else the login user. For example
        // a schema of "HR" gives owner "HR", while a null, empty or all-space schema falls back to
        // the user name.
        String schema = jdbc.getSchema();
        if (StringUtils.isBlank(schema)) {
            ownerName = jdbc.getUser();
        } else {
            ownerName = schema;
        }
        switch (treeMrNode.getType()) {
            case ROOT:
                // The root has exactly one child, named after the owner, and expanding it leads to
                // the object categories below.
                tms.add(new TreeMrNode(ownerName, TreeMrType.ROOT_DATA_MODEL, "database.png"));
                break;
            case ADMIN_ROOT:
                // The admin root always shows the same three groups: users, roles and tablespaces.
                tms.add(new TreeMrNode("用户集合", TreeMrType.ROOT_USER_GROUP, "profile-icon.png"));
                tms.add(new TreeMrNode("角色集合", TreeMrType.ROOT_ROLE_GROUP, "usercollection.png"));
                tms.add(new TreeMrNode(getLang("tableSpaceGroup"), TreeMrType.ROOT_TABLE_SPACE_GROUP, "tablespace.png"));
                break;
            case ROOT_USER_GROUP: {
                // Each row's "user_name" value becomes a USER node, kept in the order the query
                // returns.
                new OraUser(conn).getAllUser().stream().map(item ->
                        new TreeMrNode(item.get("user_name"), TreeMrType.USER, "profile-icon.png")
                ).forEach(tms::add);
                break;
            }
            case ROOT_ROLE_GROUP:
                new OraRole(conn).getAllRole().stream().map(item ->
                        new TreeMrNode(item.get("role_name"), TreeMrType.ROLE, "usercollection.png")
                ).forEach(tms::add);
                break;
            // Adds 22 fixed category nodes in display order. Every one of these group types is
            // expanded later by the paged OraclePageQuery branch, so a new category must be added
            // both here and to that case list.
            case ROOT_DATA_MODEL: {
                tms.add(new TreeMrNode(getLang("table"), TreeMrType.TABLE_GROUP, "poptables.png"));
                tms.add(new TreeMrNode(getLang("view"), TreeMrType.VIEW_GROUP, "view.png"));
                tms.add(new TreeMrNode(getLang("materializedView"), TreeMrType.M_VIEW_GROUP, "view2.png"));
                tms.add(new TreeMrNode(getLang("materializedViewLog"), TreeMrType.M_VIEW_LOG_GROUP, "mv_log.png"));
                tms.add(new TreeMrNode(getLang("function"), TreeMrType.FUNCTION_GROUP, "function.png"));
                tms.add(new TreeMrNode(getLang("procedure"), TreeMrType.PROCEDURE_GROUP, "procedure.png"));
                tms.add(new TreeMrNode(getLang("sequence"), TreeMrType.SEQUENCE_GROUP, "sequenceindex.png"));
                tms.add(new TreeMrNode(getLang("type"), TreeMrType.TYPE_GROUP, "type.png"));
                tms.add(new TreeMrNode(getLang("typeBody"), TreeMrType.TYPE_BODY_GROUP, "type_body.png"));
                tms.add(new TreeMrNode(getLang("trigger"), TreeMrType.TRIGGER_GROUP, "triggers.png"));
                tms.add(new TreeMrNode(getLang("package"), TreeMrType.PACKAGE_GROUP, "packages.png"));
                tms.add(new TreeMrNode(getLang("synonym"), TreeMrType.SYNONYM_GROUP, "synonym.png"));
                tms.add(new TreeMrNode(getLang("dblink"), TreeMrType.DBLINK_GROUP, "dblink.png"));
                tms.add(new TreeMrNode(getLang("cluster"), TreeMrType.CLUSTER_GROUP, "cluster.png"));
                tms.add(new TreeMrNode(getLang("window_group"), TreeMrType.WINDOW_GROUPS_GROUP, "window_group.png"));
                tms.add(new TreeMrNode(getLang("window"), TreeMrType.WINDOW_GROUP, "window.png"));
                tms.add(new TreeMrNode(getLang("schedule"), TreeMrType.SCHEDULE_GROUP, "schedule.png"));
                tms.add(new TreeMrNode(getLang("program"), TreeMrType.PROGRAM_GROUP, "program.png"));
                tms.add(new TreeMrNode(getLang("chain"), TreeMrType.CHAIN_GROUP, "chain.png"));
                tms.add(new TreeMrNode(getLang("job"), TreeMrType.JOB_GROUP, "job.png"));
                tms.add(new TreeMrNode(getLang("job_class"), TreeMrType.JOB_CLASS_GROUP, "job_class.png"));
                tms.add(new TreeMrNode(getLang("recycle_bin"), TreeMrType.RECYCLE_BIN_GROUP, "recycle_bin.png"));
                break;
            }
            case ROOT_TABLE_SPACE_GROUP:
                // Each tablespace row's "tablespace_name" becomes a TABLE_SPACE child.
                new OraTableSpace(conn).getAllTableSpace().stream().map(item ->
                        new TreeMrNode(item.get("tablespace_name"), TreeMrType.TABLE_SPACE, "tablespace.png")
                ).forEach(tms::add);
                break;
            case TABLE:
                // A table node only gets these three group children. Their own expansion reads the
                // table name from the group node, so that name has to be present on the node being
                // expanded.
                tms.add(new TreeMrNode(getLang("columnGroup"), TreeMrType.COLUMN_GROUP, "table_column.png"));
                tms.add(new TreeMrNode(getLang("constraintGroup"), TreeMrType.CONSTRAINT_GROUP, "constraints.png"));
                tms.add(new TreeMrNode(getLang("indexGroup"), TreeMrType.INDEX_GROUP, "indexs.png"));
                break;
            case COLUMN_GROUP: {
                // Lists the columns of the node's table under the resolved owner and uses each
                // row's "column_name" as the label.
                new OraTable(conn, ownerName, treeMrNode.getTableName()).getAllColumn().stream().map(item ->
                        new TreeMrNode(item.get("column_name"), TreeMrType.COLUMN, "column.png")
                ).forEach(tms::add);
                break;
            }
            case INDEX_GROUP: {
                new OraTable(conn, ownerName, treeMrNode.getTableName()).getAllIndex().stream().map(item ->
                        new TreeMrNode(item.get("index_name"), TreeMrType.INDEX, "index.png")
                ).forEach(tms::add);
                break;
            }
            case CONSTRAINT_GROUP:
                // These four groups hold no data themselves. Each key group below loads the
                // table's constraints again on its own expansion and keeps only one constraint
                // type.
                tms.add(new TreeMrNode(getLang("check_key_group"), TreeMrType.CHECK_KEY_GROUP, "constraints.png"));
                tms.add(new TreeMrNode(getLang("primary_key_group"), TreeMrType.PRIMARY_KEY_GROUP, "constraints.png"));
                tms.add(new TreeMrNode(getLang("unique_key_group"), TreeMrType.UNIQUE_KEY_GROUP, "constraints.png"));
                tms.add(new TreeMrNode(getLang("foreign_key_group"), TreeMrType.FOREIGN_KEY_GROUP, "constraints.png"));
                break;
            case CHECK_KEY_GROUP: {
                // "C" is the Oracle constraint-type code for check constraints. Rows of the other
                // types are dropped, so a table with no check constraints gives an empty list.
                new OraTable(conn, ownerName, treeMrNode.getTableName()).getAllConstraint().stream().
                        filter(item -> "C".equals(item.get("type"))).map(item ->
                        new TreeMrNode(item.get("constraint_name"), TreeMrType.CHECK_KEY, "constraints.png")
                ).forEach(tms::add);
                break;
            }
            case PRIMARY_KEY_GROUP: {
                // "P" keeps only the primary key, so at most one child is expected for a normal
                // table.
                new OraTable(conn, ownerName, treeMrNode.getTableName()).getAllConstraint().stream().
                        filter(item -> "P".equals(item.get("type"))).map(item ->
                        new TreeMrNode(item.get("constraint_name"), TreeMrType.PRIMARY_KEY, "constraints.png")
                ).forEach(tms::add);
                break;
            }
            case UNIQUE_KEY_GROUP: {
                // "U" keeps unique constraints only.
                new OraTable(conn, ownerName, treeMrNode.getTableName()).getAllConstraint().stream().
                        filter(item -> "U".equals(item.get("type"))).map(item ->
                        new TreeMrNode(item.get("constraint_name"), TreeMrType.UNIQUE_KEY, "constraints.png")
                ).forEach(tms::add);
                break;
            }
            case FOREIGN_KEY_GROUP: {
                // "R" is Oracle's code for referential (foreign key) constraints.
                new OraTable(conn, ownerName, treeMrNode.getTableName()).getAllConstraint().stream().
                        filter(item -> "R".equals(item.get("type"))).map(item ->
                        new TreeMrNode(item.get("constraint_name"), TreeMrType.FOREIGN_KEY, "constraints.png")
                ).forEach(tms::add);
                break;
            }
            case PACKAGE: {
                OraSchema oraSchema = new OraSchema(conn, ownerName);
                // Reads the validity rows for this package. Each row carries a "type" ("PACKAGE"
                // or "PACKAGE BODY") and a "status".
                List<Map<String, String>> maps = oraSchema.queryIsVaild(treeMrNode.getName());

                TreeMrNode headNode = new TreeMrNode(getLang("head"), TreeMrType.PACKAGE_HEAD, "head.png");
                TreeMrNode bodyNode = new TreeMrNode(getLang("body"), TreeMrType.PACKAGE_BODY, "body.png");
                String inValid = "INVALID";
                // Both nodes start with the normal icon. Only a status of exactly "INVALID"
                // switches to the error icon. If there is no row for the body, the body node is
                // still added with the normal icon.
                for (Map<String, String> map : maps) {
                    String status = map.get("status");
                    if ("PACKAGE".equals(map.get("type"))) {
                        headNode.setIcon(inValid.equals(status) ? "head_error.png" : "head.png");
                    } else if ("PACKAGE BODY".equals(map.get("type"))) {
                        bodyNode.setIcon(inValid.equals(status) ? "body_error.png" : "body.png");
                    }
                }

                tms.add(headNode);
                tms.add(bodyNode);
                break;
            }
            case PACKAGE_HEAD:
                tms.add(new TreeMrNode(getLang("function"), TreeMrType.PACKAGE_FUNCTION_GROUP, "function.png"));
                tms.add(new TreeMrNode(getLang("procedure"), TreeMrType.PACKAGE_PROCEDURE_GROUP, "procedure.png"));
                tms.add(new TreeMrNode(getLang("type"), TreeMrType.PACKAGE_TYPE_GROUP, "dbtype.png"));
                tms.add(new TreeMrNode(getLang("references"), TreeMrType.PACKAGE_HEAD_REFERENCES_GROUP, "references.png"));
                break;
            case PACKAGE_BODY:
                tms.add(new TreeMrNode(getLang("references"), TreeMrType.PACKAGE_BODY_REFERENCES_GROUP, "references.png"));
                break;
            case PACKAGE_FUNCTION_GROUP:
            case PACKAGE_PROCEDURE_GROUP: {
                // Functions and procedures share this branch. isFunc chooses both the name list
                // and the child node type, for example PACKAGE_PROCEDURE_GROUP gives
                // PACKAGE_PROCEDURE nodes from getProcNames.
                boolean isFunc = treeMrNode.getType() == TreeMrType.PACKAGE_FUNCTION_GROUP;
                String packageName = treeMrNode.getPackageName();
                // A qualified package name overrides the owner for this call only. "HR.PAY_PKG"
                // gives owner "HR" and package "PAY_PKG". With more than one dot only the first
                // two parts are used, so "A.B.C" gives owner "A" and package "B".
                if (packageName.contains(".")) {
                    ownerName = packageName.split("\\.")[0];
                    packageName = packageName.split("\\.")[1];
                }
                OraPackObj oraPackObj = new OraPackObj(conn, ownerName, packageName);
                for (String name : isFunc ? oraPackObj.getFunNames() : oraPackObj.getProcNames()) {
                    TreeMrNode node = new TreeMrNode(name, isFunc ? TreeMrType.PACKAGE_FUNCTION : TreeMrType.PACKAGE_PROCEDURE, "function.png");
                    // The icon given in the constructor is replaced here, so procedure nodes end
                    // up with the procedure icon.
                    node.setIcon(isFunc ? "function.png" : "procedure.png");
                    tms.add(node);
                }
                break;
            }
            case PACKAGE_HEAD_REFERENCES_GROUP:
            case PACKAGE_BODY_REFERENCES_GROUP: {
                String packageName = treeMrNode.getPackageName();
                // Same qualified-name split as above, so that head and body references resolve
                // against the package's own owner.
                if (packageName.contains(".")) {
                    ownerName = packageName.split("\\.")[0];
                    packageName = packageName.split("\\.")[1];
                }
                OraPackObj oraPackObj;
                // Head references come from the package spec. Body references are built with
                // OraSessionEnum.packbody, so that the dependencies of the body are read instead.
                if (TreeMrType.PACKAGE_HEAD_REFERENCES_GROUP.equals(treeMrNode.getType())) {
                    //包头依赖
                    oraPackObj = new OraPackObj(conn, ownerName, packageName);
                } else {
                    //包体依赖
                    oraPackObj = new OraPackObj(conn, ownerName, OraSessionEnum.packbody, packageName);
                }
                // LinkedHashMap iteration keeps the order getRefs produced, so children appear in
                // that order.
                LinkedHashMap<String, OraSessionEnum> refMaps = oraPackObj.getRefs();
                for (String key : refMaps.keySet()) {
                    // getDbType() has to return the exact name of a TreeMrType constant, because
                    // valueOf throws IllegalArgumentException otherwise and the whole expansion
                    // fails. The icon file name is the constant's string form plus ".png".
                    TreeMrType treeMrType = TreeMrType.valueOf(refMaps.get(key).getDbType());
                    tms.add(new TreeMrNode(key, treeMrType, treeMrType + ".png"));
                }
                break;
            }
            case PACKAGE_TYPE_GROUP: {
                // Same owner and package split as the branches above, then each type declared in
                // the package becomes a PACKAGE_TYPE child.
                String packageName = treeMrNode.getPackageName();
                if (packageName.contains(".")) {
                    ownerName = packageName.split("\\.")[0];
                    packageName = packageName.split("\\.")[1];
                }
                OraPackObj oraPackObj = new OraPackObj(conn, ownerName, packageName);
                for (String name : oraPackObj.getTypeNames()) {
                    tms.add(new TreeMrNode(name, TreeMrType.PACKAGE_TYPE, "dbtype.png"));
                }
                break;
            }
            case FUNCTION_GROUP:
            case PROCEDURE_GROUP:
            case TABLE_GROUP:
            case VIEW_GROUP:
            case M_VIEW_GROUP:
            case M_VIEW_LOG_GROUP:
            case TYPE_GROUP:
            case TYPE_BODY_GROUP:
            case TRIGGER_GROUP:
            case SEQUENCE_GROUP:
            case RECYCLE_BIN_GROUP:
            case PACKAGE_GROUP:
            case SYNONYM_GROUP:
            case DBLINK_GROUP:
            case CLUSTER_GROUP:
            case WINDOW_GROUPS_GROUP:
            case WINDOW_GROUP:
            case SCHEDULE_GROUP:
            case PROGRAM_GROUP:
            case CHAIN_GROUP:
            case JOB_GROUP:
            case JOB_CLASS_GROUP:
                // These group types are listed by OraclePageQuery, which gets the page size, the
                // node being expanded, the filter and this list, and adds its children to tms in
                // place.
                OraclePageQuery query = new OraclePageQuery(jdbc);
                query.setPageSize(pageSize);
                query.getTreeNodes(conn, treeMrNode, tms, filter);
                break;
            // Any other type, leaf objects included, adds nothing, so the empty list is returned.
            default:
        }
        return tms;
    }

    @Override
    public Map<String, EventType> getRightMenu(TreeMrNode treeMrNode) {
        switch (treeMrNode.getType()) {
            case ROOT:
                // Only the root node offers connect and disconnect.
                return TreeMrUtil.createMenuList(EventType.CONNECT, EventType.DISCONNECT, EventType.ATTRIBUTE);
            case ADMIN_ROOT:
            case CLUSTER:
            case WINDOW_GROUPS:
            case WINDOW:
            case SCHEDULE:
            case PROGRAM:
            case CHAIN:
            case JOB_CLASS:
                return TreeMrUtil.createMenuList(EventType.ATTRIBUTE);
            case ROOT_USER_GROUP:
            case ROOT_ROLE_GROUP:
            case ROOT_TABLE_SPACE_GROUP:
                return TreeMrUtil.createMenuList(EventType.ADD, EventType.REFRESH, EventType.ATTRIBUTE);
            case ROOT_DATA_MODEL:
                return TreeMrUtil.createMenuList(EventType.BACKUP, EventType.RESTORE, EventType.SEP, EventType.TRUNCATE_DB, EventType.SEP, EventType.REFRESH);
            case FUNCTION_GROUP:
            case PROCEDURE_GROUP:
            case TABLE_GROUP:
            case VIEW_GROUP:
            case M_VIEW_GROUP:
            case TYPE_GROUP:
            case TYPE_BODY_GROUP:
            case TRIGGER_GROUP:
            case SEQUENCE_GROUP:
            case PACKAGE_GROUP:
            case SYNONYM_GROUP:
            case DBLINK_GROUP:
            case COLUMN_GROUP:
            case INDEX_GROUP:
            case CHECK_KEY_GROUP:
            case PRIMARY_KEY_GROUP:
            case UNIQUE_KEY_GROUP:
            case FOREIGN_KEY_GROUP:
                // The main object groups and the table subgroups allow adding, filtering and
                // refreshing. The groups in the next case allow filtering and refreshing but no
                // adding.
                return TreeMrUtil.createMenuList(EventType.ADD, EventType.FILTER, EventType.REFRESH, EventType.ATTRIBUTE);
            case M_VIEW_LOG_GROUP:
            case CLUSTER_GROUP:
            case WINDOW_GROUPS_GROUP:
            case WINDOW_GROUP:
            case SCHEDULE_GROUP:
            case PROGRAM_GROUP:
            case CHAIN_GROUP:
            case JOB_GROUP:
            case JOB_CLASS_GROUP:
                return TreeMrUtil.createMenuList(EventType.FILTER, EventType.REFRESH, EventType.ATTRIBUTE);
            case RECYCLE_BIN_GROUP:
                // The option to purge the DBA-wide recycle bin is added only when the login is
                // judged to be a DBA. Other users only get the option to purge their own recycle
                // bin.
                if (TreeMrUtil.idOracleDba(jdbc)) {
                    return TreeMrUtil.createMenuList(EventType.PURGE_RECYCLE_BIN, EventType.PURGE_DBA_RECYCLE_BIN, EventType.SEP, EventType.FILTER, EventType.REFRESH, EventType.ATTRIBUTE);
                }
                return TreeMrUtil.createMenuList(EventType.PURGE_RECYCLE_BIN, EventType.SEP, EventType.FILTER, EventType.REFRESH, EventType.ATTRIBUTE);
            case TABLE:
                return TreeMrUtil.createMenuList(EventType.OPEN, EventType.SEP, EventType.GEN_DATA, EventType.SEP, EventType.TRUNCATE, EventType.DELETE, EventType.SEP, EventType.RENAME, EventType.REFRESH, EventType.ATTRIBUTE);
            case CONSTRAINT_GROUP:
                return TreeMrUtil.createMenuList(EventType.REFRESH);
            case PACKAGE:
            case INDEX:
            case FOREIGN_KEY:
            case PRIMARY_KEY:
            case UNIQUE_KEY:
            case CHECK_KEY:
            case TABLE_SPACE:
            case M_VIEW_LOG:
            case JOB:
                return TreeMrUtil.createMenuList(EventType.DELETE, EventType.ATTRIBUTE);
            case PACKAGE_HEAD:
                return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.COMPILE);
            case PACKAGE_BODY:
                // Compile and delete are offered only when a body exists for the package in the
                // node's schema. Otherwise only design is offered.
                if (TreeMrUtil.isPackageBodyExists(jdbc, treeMrNode.getSchemaName(), treeMrNode.getPackageName())) {
                    return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.COMPILE, EventType.DELETE);
                }
                return TreeMrUtil.createMenuList(EventType.DESIGN);
            case PACKAGE_FUNCTION_GROUP:
            case PACKAGE_PROCEDURE_GROUP:
                return TreeMrUtil.createMenuList(EventType.REFRESH);
            case USER:
                return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.AUTHORIZE_MANAGEMENT, EventType.RENAME, EventType.DELETE, EventType.ATTRIBUTE);
            case ROLE:
                return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.AUTHORIZE_MANAGEMENT, EventType.DELETE, EventType.ATTRIBUTE);
            case TRIGGER:
            case DBLINK:
            case TYPE:
            case TYPE_BODY:
            case SYNONYM:
                return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.DELETE, EventType.ATTRIBUTE);
            case VIEW:
                return TreeMrUtil.createMenuList(EventType.OPEN, EventType.DESIGN, EventType.SEP, EventType.DELETE, EventType.SEP, EventType.ATTRIBUTE);
            case M_VIEW:
                return TreeMrUtil.createMenuList(EventType.OPEN, EventType.DESIGN, EventType.SEP, EventType.DELETE, EventType.SEP, EventType.REFRESH_DATA, EventType.ATTRIBUTE);
            case FUNCTION:
            case PROCEDURE:
                // The node type name, such as "FUNCTION" or "PROCEDURE", and the object name are
                // used to check for debug info. The "add debug info" entry appears only when that
                // check returns false.
                if (TreeMrUtil.checkOraFuncOrProcedureIsAddedDebugInfo(jdbc, treeMrNode.getType().name(), treeMrNode.getName())) {
                    return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.COMPILE, EventType.DEBUG, EventType.RUN, EventType.DELETE, EventType.SEP, EventType.ATTRIBUTE);
                }
                return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.COMPILE, EventType.DEBUG, EventType.RUN, EventType.ADD_DEBUG_INFO, EventType.DELETE, EventType.SEP, EventType.ATTRIBUTE);
            case SEQUENCE:
            case COLUMN:
                return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.DELETE, EventType.RENAME, EventType.ATTRIBUTE);
            case RECYCLE_BIN_TABLE:
                // Dropped tables can be restored, restored under a new name, or purged. Dropped
                // indexes can only be purged.
                return TreeMrUtil.createMenuList(EventType.FLASHBACK_TABLE, EventType.FLASHBACK_RENAME, EventType.PURGE_OBJECT);
            case RECYCLE_BIN_INDEX:
                return TreeMrUtil.createMenuList(EventType.PURGE_OBJECT);
            case PACKAGE_FUNCTION:
            case PACKAGE_PROCEDURE:
                // Functions and procedures inside a package can only be run, not edited or deleted
                // one by one.
                return TreeMrUtil.createMenuList(EventType.RUN);
            default:
        }
        return TreeMrUtil.createMenuList();
    }

    @Override
    public Map<String, EventType> getMultiRightMenu(TreeMrNode treeMrNode) {
        switch (treeMrNode.getType()) {
            case TABLE:
            case PACKAGE:
            case TRIGGER:
            case DBLINK:
            case TYPE:
            case TYPE_BODY:
            case SYNONYM:
            case M_VIEW_LOG:
            case JOB:
                return TreeMrUtil.createMenuList(EventType.DELETE);
            case VIEW:
            case M_VIEW:
            case FUNCTION:
            case PROCEDURE:
            case SEQUENCE:
            case COLUMN:
                return TreeMrUtil.createMenuList(EventType.DELETE);
            default:
        }
        return TreeMrUtil.createMenuList();
    }

    @Override
    public List<Map<String, String>> getSchemas(Connection conn) {
        List<Map<String, String>> schemas;
        try {
            schemas = new OraUser(conn).getAllUser();
        } catch (SQLException throwables) {
            // A query failure is printed and turned into an empty list, so callers cannot tell an
            // error apart from having no users.
            throwables.printStackTrace();
            return new ArrayList<>();
        }
        // Copies each "user_name" into a "schema_name" key on the same row maps. The returned rows
        // therefore carry both keys.
        schemas.forEach(item -> {
            String s = item.put("schema_name", item.get("user_name"));
        });
        return schemas;
    }
}
