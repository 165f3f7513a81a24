/*
 * Builds the lazily expanded object tree for one database connection and the context menus for its
 * nodes. getChildNodeList takes a parent node and an open Connection and returns that node's
 * children. Fixed group nodes are created in place. Schemas, users, roles, tablespaces, columns,
 * indexes and constraints are read through the dbobj2 helper classes. Listings of schema objects
 * are paged through DmPageQuery using the inherited pageSize, and package contents come from the
 * package source and its reference lookup. getRightMenu and getMultiRightMenu map a node type to
 * its menu events, and getSchemas lists schemas for callers outside the tree.
 */
package com.hh.frame.create_dbobj.treeMr.mr;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.create_dbobj.page_query.DmPageQuery;
import com.hh.frame.create_dbobj.treeMr.TreeMrUtil;
import com.hh.frame.create_dbobj.treeMr.base.EventType;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrNode;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.dm.DmRole;
import com.hh.frame.dbobj2.dm.DmSchema;
import com.hh.frame.dbobj2.dm.DmTableSpace;
import com.hh.frame.dbobj2.dm.DmUser;
import com.hh.frame.dbobj2.dm.tab.DmTable;
import com.hh.frame.dbobj2.ora.OraSessionEnum;
import com.hh.frame.dbobj2.ora.pack.OraPackObj;
import com.hh.frame.dbobj2.ora.pack.PackParserTool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DmTreeMr extends AbsTreeMr {

   /**
    * The JdbcBean passed up is the jdbc used below: its user is the default owner, and it is
    * handed to the paged queries and to the package body existence check.
    */
   public DmTreeMr(JdbcBean jdbc) {
      super(jdbc);
   }

   @Override
   public List<TreeMrNode> getChildNodeList(TreeMrNode treeMrNode, Connection conn, String filter) throws SQLException {
      List<TreeMrNode> tms = new ArrayList<>();
      String schema = treeMrNode.getSchemaName();
      // A node without a schema is read as belonging to the connected user; for example, a blank
      // schema on a connection as user APP gives the owner APP.
      String ownerName = StringUtils.isBlank(schema) ? jdbc.getUser() : schema;
      switch (treeMrNode.getType()) {
         case ROOT:
            // The root has exactly one child, a data model node labelled with the owner name.
            tms.add(new TreeMrNode(ownerName, TreeMrType.ROOT_DATA_MODEL, "database.png"));
            break;
         case ROOT_DATA_MODEL:            //数据对象模型 子节点-->数据对象模型下的子节点 提供schema
            tms.add(new TreeMrNode(getLang("schema"), TreeMrType.DATA_MODEL_SCHEMA_GROUP, "schemaindex.png"));
            break;
         case DATA_MODEL_SCHEMA_GROUP: // 数据模型下的schema组 用于提供schema结点
            // Each schema row yields a node carrying both the row's name and its id.
            new DmUser(conn).getAllSchema().stream().map(item -> new TreeMrNode(item.get("name"), item.get("id"), TreeMrType.SCHEMA, "schema.png")).forEach(tms::add);
            break;
         case ADMIN_ROOT:
            tms.add(new TreeMrNode("用户集合", TreeMrType.ROOT_USER_GROUP, "profile-icon.png"));
            tms.add(new TreeMrNode("角色集合", TreeMrType.ROOT_ROLE_GROUP, "usercollection.png"));
            tms.add(new TreeMrNode(getLang("tableSpaceGroup"), TreeMrType.ROOT_TABLE_SPACE_GROUP, "tablespace.png")); //管理员对象 子节点-->用户组、角色组和表空间组
            break;
         case ROOT_USER_GROUP: //用户组 提供用户
            new DmUser(conn).getAllUser().stream().map(item -> new TreeMrNode(item.get("user_name"), TreeMrType.USER, "profile-icon.png")).forEach(tms::add);
            break;
         case ROOT_ROLE_GROUP: //角色组 提供角色
            new DmRole(conn).getAllRole().stream().map(item -> new TreeMrNode(item.get("role_name"), TreeMrType.ROLE, "usercollection.png")).forEach(tms::add);
            break;
         case ROOT_TABLE_SPACE_GROUP: //表空间组 提供表空间结点
            new DmTableSpace(conn).getAllTableSpace().stream().map(item -> new TreeMrNode(item.get("tablespace_name"), TreeMrType.TABLE_SPACE, "tablespace.png")).forEach(tms::add);
            break;
         case SCHEMA: // schema结点
            tms.add(new TreeMrNode(getLang("table"), TreeMrType.TABLE_GROUP, "poptables.png"));
            tms.add(new TreeMrNode(getLang("view"), TreeMrType.VIEW_GROUP, "view.png"));
            tms.add(new TreeMrNode(getLang("materializedView"), TreeMrType.M_VIEW_GROUP, "view2.png"));
            tms.add(new TreeMrNode(getLang("function"), TreeMrType.FUNCTION_GROUP, "function.png"));
            tms.add(new TreeMrNode(getLang("procedure"), TreeMrType.PROCEDURE_GROUP, "procedure.png"));
            tms.add(new TreeMrNode(getLang("sequence"), TreeMrType.SEQUENCE_GROUP, "sequenceindex.png"));
            tms.add(new TreeMrNode(getLang("type"), TreeMrType.TYPE_GROUP, "dbtype.png"));
            tms.add(new TreeMrNode(getLang("trigger"), TreeMrType.TRIGGER_GROUP, "triggers.png"));
            tms.add(new TreeMrNode(getLang("package"), TreeMrType.PACKAGE_GROUP, "package.png"));
            break;
         case TABLE_GROUP:
         case VIEW_GROUP:
         case M_VIEW_GROUP:
         case FUNCTION_GROUP:
         case PROCEDURE_GROUP:
         case SEQUENCE_GROUP:
         case TYPE_GROUP:
         case TRIGGER_GROUP:
         case PACKAGE_GROUP:
            // A new pager is built for each expansion, and its page size must be set before
            // getTreeNodes runs. getTreeNodes appends the matching objects for this group type
            // straight into tms, applying the filter.
            DmPageQuery query = new DmPageQuery(jdbc);
            query.setPageSize(pageSize);
            query.getTreeNodes(conn, treeMrNode, tms, filter);
            break;
         case TABLE:// 表结点 提供字段组、约束组、索引组
            tms.add(new TreeMrNode(getLang("columnGroup"), TreeMrType.COLUMN_GROUP, "table_column.png"));
            tms.add(new TreeMrNode(getLang("constraintGroup"), TreeMrType.CONSTRAINT_GROUP, "constraints.png"));
            tms.add(new TreeMrNode(getLang("indexGroup"), TreeMrType.INDEX_GROUP, "indexs.png"));
            break;
         case COLUMN_GROUP:
            // group 子节点 column
            new DmTable(conn, treeMrNode.getSchemaName(), treeMrNode.getTableName()).getAllColumn().stream().map(item -> new TreeMrNode(item.get("column_name"), TreeMrType.COLUMN, "column.png")).forEach(tms::add);
            break;
         case INDEX_GROUP:
            new DmTable(conn, treeMrNode.getSchemaName(), treeMrNode.getTableName()).getAllIndex().stream().map(item -> new TreeMrNode(item.get("index_name"), TreeMrType.INDEX, "index.png")).forEach(tms::add);
            break;
         case CONSTRAINT_GROUP:
            tms.add(new TreeMrNode(getLang("check_key_group"), TreeMrType.CHECK_KEY_GROUP, "constraints.png"));
            tms.add(new TreeMrNode(getLang("primary_key_group"), TreeMrType.PRIMARY_KEY_GROUP, "constraints.png"));
            tms.add(new TreeMrNode(getLang("unique_key_group"), TreeMrType.UNIQUE_KEY_GROUP, "constraints.png"));
            tms.add(new TreeMrNode(getLang("foreign_key_group"), TreeMrType.FOREIGN_KEY_GROUP, "constraints.png"));
            break;
         // Each key group re-reads every constraint of the table and keeps only one type code: C
         // for check, P for primary, U for unique and R for foreign. Rows with any other code
         // appear in no group.
         case CHECK_KEY_GROUP:
            new DmTable(conn, treeMrNode.getSchemaName(), treeMrNode.getTableName()).getAllConstraint().stream().filter(item -> "C".equals(item.get("type"))).map(item -> new TreeMrNode(item.get("constraint_name"), TreeMrType.CHECK_KEY, "constraints.png")).forEach(tms::add);
            break;
         case PRIMARY_KEY_GROUP:
            new DmTable(conn, treeMrNode.getSchemaName(), treeMrNode.getTableName()).getAllConstraint().stream().filter(item -> "P".equals(item.get("type"))).map(item -> new TreeMrNode(item.get("constraint_name"), TreeMrType.PRIMARY_KEY, "constraints.png")).forEach(tms::add);
            break;
         case UNIQUE_KEY_GROUP:
            new DmTable(conn, treeMrNode.getSchemaName(), treeMrNode.getTableName()).getAllConstraint().stream().filter(item -> "U".equals(item.get("type"))).map(item -> new TreeMrNode(item.get("constraint_name"), TreeMrType.UNIQUE_KEY, "constraints.png")).forEach(tms::add);
            break;
         case FOREIGN_KEY_GROUP:
            new DmTable(conn, treeMrNode.getSchemaName(), treeMrNode.getTableName()).getAllConstraint().stream().filter(item -> "R".equals(item.get("type"))).map(item -> new TreeMrNode(item.get("constraint_name"), TreeMrType.FOREIGN_KEY, "constraints.png")).forEach(tms::add);
            break;
         case PACKAGE: //head body
         {
            DmSchema dmSchema = new DmSchema(conn, ownerName);
            // Rows are the status records for objects with this package's name in ownerName. They
            // decide only the icons of the head and body nodes.
            List<Map<String, String>> maps = dmSchema.queryIsVaild(treeMrNode.getName());
            TreeMrNode headNode = new TreeMrNode(getLang("head"), TreeMrType.PACKAGE_HEAD, "head.png");
            TreeMrNode bodyNode = new TreeMrNode(getLang("body"), TreeMrType.PACKAGE_BODY, "body.png");
            String inValid = "INVALID";
            // When several rows share a type, the last one read sets that node's icon. With no
            // rows, both nodes keep their default icons. Head and body are added in every case.
            for (Map<String, String> map : maps) {
               String status = map.get("status");
               if ("PACKAGE".equals(map.get("type"))) {
                  headNode.setIcon(inValid.equals(status) ? "head_error.png" : "head.png");
                  // The continue skips the body test, because a row typed PACKAGE cannot also be
                  // PACKAGE BODY.
                  continue;
               }
               if ("PACKAGE BODY".equals(map.get("type"))) {
                  bodyNode.setIcon(inValid.equals(status) ? "body_error.png" : "body.png");
               }
            }
            tms.add(headNode);
            tms.add(bodyNode);
            break;
         }
         case PACKAGE_BODY:
            tms.add(new TreeMrNode(getLang("references"), TreeMrType.PACKAGE_BODY_REFERENCES_GROUP, "references.png"));
            break;
         case PACKAGE_HEAD:
            tms.add(new TreeMrNode(getLang("function"), TreeMrType.PACKAGE_FUNCTION_GROUP, "function.png"));
            tms.add(new TreeMrNode(getLang("procedure"), TreeMrType.PACKAGE_PROCEDURE_GROUP, "procedure.png"));
            tms.add(new TreeMrNode(getLang("type"), TreeMrType.PACKAGE_TYPE_GROUP, "dbtype.png"));
            tms.add(new TreeMrNode(getLang("references"), TreeMrType.PACKAGE_HEAD_REFERENCES_GROUP, "references.png"));
            break;
         case PACKAGE_HEAD_REFERENCES_GROUP:
         case PACKAGE_BODY_REFERENCES_GROUP: {
            String packageName = treeMrNode.getPackageName();
            // A qualified package name overrides the owner. For example, HR.PAY gives owner HR and
            // package PAY. Only the first two parts are used, so A.B.C gives owner A and package
            // B.
            if (packageName.contains(".")) {
               ownerName = packageName.split("\\.")[0];
               packageName = packageName.split("\\.")[1];
            }
            OraPackObj oraPackObj;
            // A head group builds the reference helper with the plain constructor. A body group
            // passes OraSessionEnum.packbody so that the references are read from the body.
            if (TreeMrType.PACKAGE_HEAD_REFERENCES_GROUP.equals(treeMrNode.getType())) {
               oraPackObj = new OraPackObj(conn, ownerName, packageName);
            } else {
               oraPackObj = new OraPackObj(conn, ownerName, OraSessionEnum.packbody, packageName);
            }
            // The LinkedHashMap keeps the order in which getRefs lists the references, and the
            // children appear in that order.
            LinkedHashMap<String, OraSessionEnum> refMaps = oraPackObj.getRefs();
            for (String key : refMaps.keySet()) {
               // The node type is the TreeMrType constant named by the reference's getDbType, and
               // the icon file is that constant's name plus .png; for example, TABLE gives
               // TABLE.png. If getDbType names no constant, valueOf throws
               // IllegalArgumentException and no list is returned.
               TreeMrType treeMrType = TreeMrType.valueOf(refMaps.get(key).getDbType());
               tms.add(new TreeMrNode(key, treeMrType, treeMrType + ".png"));
            }
            break;
         }
         case PACKAGE_FUNCTION_GROUP:
         case PACKAGE_PROCEDURE_GROUP:
         case PACKAGE_TYPE_GROUP: {
            String packageName = treeMrNode.getPackageName();
            if (packageName.contains(".")) {
               ownerName = packageName.split("\\.")[0];
               packageName = packageName.split("\\.")[1];
            }
            // Single quotes in the names are doubled so that they stay literal inside the SQL
            // strings; for example, O'X becomes O''X. Only the spec source (type PACKAGE) is read,
            // so the function, procedure and type lists reflect what the head declares.
            String sql = String.format("select text from all_source where name = '%s' and owner = '%s' and type = 'PACKAGE' order by line", packageName.replace("'", "''"), ownerName.replace("'", "''"));
            // all_source holds one row per line of the package spec; the lines, joined in line
            // order, are the input to the parser below.
            PackParserTool tool = new PackParserTool(String.join("\n", SqlQueryUtil.selectOneColumn(conn, sql)));
            List<String> nameLists;
            TreeMrType treeMrType;
            String icon;
            // The inner switch picks the parser list, child type and icon for the group. Its
            // default cannot be reached, because the outer case admits only these three types.
            switch (treeMrNode.getType()) {
               case PACKAGE_FUNCTION_GROUP:
                  nameLists = tool.getFunNames();
                  treeMrType = TreeMrType.PACKAGE_FUNCTION;
                  icon = "function.png";
                  break;
               case PACKAGE_PROCEDURE_GROUP:
                  nameLists = tool.getProcNames();
                  treeMrType = TreeMrType.PACKAGE_PROCEDURE;
                  icon = "procedure.png";
                  break;
               case PACKAGE_TYPE_GROUP:
                  nameLists = tool.getTypeNames();
                  treeMrType = TreeMrType.PACKAGE_TYPE;
                  icon = "dbtype.png";
                  break;
               default:
                  throw new IllegalStateException("Unexpected value: " + treeMrNode.getType());
            }
            // Names are added in the order the parser returns them, without deduplication.
            for (String name : nameLists) {
               TreeMrNode node = new TreeMrNode(name, treeMrType, icon);
               tms.add(node);
            }
            break;
         }
         default:
            break;
      }
      return tms;
   }

   @Override
   public Map<String, EventType> getRightMenu(TreeMrNode treeMrNode) {
      // Maps each node type to the events for a single selected node. Types without a case, such
      // as PACKAGE_TYPE_GROUP or ROOT_DATA_MODEL, get createMenuList with no events. Apart from
      // PACKAGE_BODY, no case touches the database.
      switch (treeMrNode.getType()) {
         case PACKAGE_FUNCTION_GROUP:
         case PACKAGE_PROCEDURE_GROUP:
            return TreeMrUtil.createMenuList(EventType.REFRESH);
         case ROOT:
            return TreeMrUtil.createMenuList(EventType.CONNECT, EventType.DISCONNECT, EventType.ATTRIBUTE);
         case ADMIN_ROOT:
            return TreeMrUtil.createMenuList(EventType.ATTRIBUTE);
         case SCHEMA:
            return TreeMrUtil.createMenuList(EventType.DELETE, EventType.SEP, EventType.BACKUP, EventType.RESTORE, EventType.SEP, EventType.TRUNCATE_DB, EventType.REFRESH, EventType.ATTRIBUTE);
         case TABLE_GROUP:
         case VIEW_GROUP:
         case M_VIEW_GROUP:
         case FUNCTION_GROUP:
         case PROCEDURE_GROUP:
         case SEQUENCE_GROUP:
         case TRIGGER_GROUP:
         case PACKAGE_GROUP:
         case COLUMN_GROUP:
         case INDEX_GROUP:
         case CHECK_KEY_GROUP:
         case PRIMARY_KEY_GROUP:
         case UNIQUE_KEY_GROUP:
         case FOREIGN_KEY_GROUP:
            // Group nodes that list objects offer ADD and FILTER. FILTER ties to the filter
            // argument that getChildNodeList passes to the pager. TYPE_GROUP, handled separately
            // below, has no ADD.
            return TreeMrUtil.createMenuList(EventType.ADD, EventType.FILTER, EventType.REFRESH, EventType.ATTRIBUTE);
         case CONSTRAINT_GROUP:
            return TreeMrUtil.createMenuList(EventType.REFRESH);
         case TYPE_GROUP:
            return TreeMrUtil.createMenuList(EventType.FILTER, EventType.REFRESH, EventType.ATTRIBUTE);
         case DATA_MODEL_SCHEMA_GROUP:
         case ROOT_ROLE_GROUP:
         case ROOT_USER_GROUP:
         case ROOT_TABLE_SPACE_GROUP:
            return TreeMrUtil.createMenuList(EventType.REFRESH, EventType.ATTRIBUTE);
         case PACKAGE_HEAD:
            return TreeMrUtil.createMenuList(EventType.DESIGN);
         case PACKAGE_BODY:
            // This is the only menu case that queries the database, using the schema and package
            // names stored on the node. DELETE is offered only when the body exists. DESIGN is
            // offered either way, so a missing body can still be opened.
            if (TreeMrUtil.isPackageBodyExists(jdbc, treeMrNode.getSchemaName(), treeMrNode.getPackageName())) {
               return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.DELETE);
            }
            return TreeMrUtil.createMenuList(EventType.DESIGN);
         case TABLE:
            return TreeMrUtil.createMenuList(EventType.OPEN, EventType.SEP, EventType.GEN_DATA, EventType.TRUNCATE, EventType.DELETE, EventType.SEP, EventType.RENAME, EventType.REFRESH, EventType.ATTRIBUTE);
         case VIEW:
            return TreeMrUtil.createMenuList(EventType.OPEN, EventType.DESIGN, EventType.SEP, EventType.DELETE, EventType.SEP, EventType.ATTRIBUTE);
         case PACKAGE:
            return TreeMrUtil.createMenuList(EventType.DELETE, EventType.COMPILE, EventType.ATTRIBUTE);
         case M_VIEW:
            return TreeMrUtil.createMenuList(EventType.OPEN, EventType.DESIGN, EventType.SEP, EventType.DELETE, EventType.SEP, EventType.REFRESH_DATA, EventType.ATTRIBUTE);
         case USER:
            return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.AUTHORIZE_MANAGEMENT, EventType.RENAME, EventType.DELETE, EventType.ATTRIBUTE);
         case ROLE:
            return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.AUTHORIZE_MANAGEMENT, EventType.DELETE, EventType.ATTRIBUTE);
         case FUNCTION:
         case PROCEDURE:
            return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.COMPILE, EventType.DELETE, EventType.ATTRIBUTE);
         case SEQUENCE:
            return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.DELETE, EventType.ATTRIBUTE);
         case TRIGGER:
            return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.DELETE, EventType.ATTRIBUTE);
         case TYPE:
         case INDEX:
         case FOREIGN_KEY:
         case PRIMARY_KEY:
         case UNIQUE_KEY:
         case CHECK_KEY:
         case TABLE_SPACE:
            return TreeMrUtil.createMenuList(EventType.DELETE, EventType.ATTRIBUTE);
         case COLUMN:
            return TreeMrUtil.createMenuList(EventType.DESIGN, EventType.DELETE, EventType.RENAME, EventType.ATTRIBUTE);
         case PACKAGE_PROCEDURE:
         case PACKAGE_FUNCTION:
            return TreeMrUtil.createMenuList(EventType.RUN);
         default:
            return TreeMrUtil.createMenuList();
      }
   }

   @Override
   public Map<String, EventType> getMultiRightMenu(TreeMrNode treeMrNode) {

      // When several nodes are selected, only object-level types offer DELETE; every other type
      // gets an empty menu.
      switch (treeMrNode.getType()) {
         case TABLE:
         case VIEW:
         case M_VIEW:
         case FUNCTION:
         case PROCEDURE:
         case PACKAGE:
         case SEQUENCE:
         case TYPE:
         case TRIGGER:
         case COLUMN:
            return TreeMrUtil.createMenuList(EventType.DELETE);
         default:
            return TreeMrUtil.createMenuList();
      }
   }

   @Override
   public List<Map<String, String>> getSchemas(Connection conn) {
      // The schema rows are copied into a "schema_name" key from "name", the common key that the
      // other trees give.
      List<Map<String, String>> schemas;
      // On a SQLException the stack trace is printed and an empty list is returned, so callers see
      // no schemas rather than an error.
      try {
         schemas = new DmUser(conn).getAllSchema();
      } catch (SQLException e) {
         e.printStackTrace();
         return new ArrayList<>();
      }
      // Rows are changed in place: schema_name is added next to the existing name key, which is
      // kept.
      schemas.forEach(item -> item.put("schema_name", item.get("name")));
      return schemas;
   }
}
