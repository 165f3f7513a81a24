/*
 * Builds one SQL Server catalog query for each requested tree object type and returns the queries
 * keyed by type, without running them. Each query lists object names in the query schema that
 * match the keyword. The keyword and schema are quote-escaped once up front and then spliced into
 * every statement as string literals. Every statement returns a name column, and the index and key
 * statements also return the owning table as table_name.
 */
package com.hh.frame.create_dbobj.obj_query.impl;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.create_dbobj.obj_query.AbsObjQuery;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;
import com.hh.frame.dbobj2.TabObjEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SqlServer数据库对象查询
 * 
 */
public class SqlServerObjQuery extends AbsObjQuery {

    /**
     * The keyword becomes the LIKE pattern of every query built here, while querySchemaName is
     * matched exactly against the schema name.
     */
    public SqlServerObjQuery(JdbcBean jdbcBean, String querySchemaName, List<TreeMrType> queryTypeList,
            String keyWord) {
        super(jdbcBean, querySchemaName, queryTypeList, keyWord);
    }

    @Override
    public Map<TreeMrType, String> getSqlMap() {
        // Holds one entry per distinct type; a type listed twice just overwrites its entry with
        // the same SQL.
        Map<TreeMrType, String> resMap = new HashMap<>();
        // Doubling single quotes keeps the values inside the SQL string literals. LIKE wildcards
        // such as % and _ pass through unchanged, so a keyword like T% matches every name starting
        // with T.
        String keyWord = escapeLiteral(this.keyWord);
        String querySchemaName = escapeLiteral(this.querySchemaName);
        // Only the types in getQueryTypeList() can receive an entry.
        for (TreeMrType treeMrType : this.getQueryTypeList()) {
            String sql;
            switch (treeMrType) {
            case TABLE:
                // The join to sys.sysindexes keeps index id 0 or 1, the heap or clustered-index
                // row, so each table appears once rather than once per index.
                sql = "SELECT obj.name as name FROM sys.sysobjects obj LEFT JOIN sys.objects o ON obj.name= o.name AND obj.id= o.object_id\n"
                        + "LEFT JOIN sys.schemas s ON o.schema_id = s.schema_id INNER JOIN sys.sysindexes AS i on obj.id = i.id\n"
                        + "WHERE obj.name like '" + keyWord + "' and obj.xtype = 'U'AND(i.indid IN (0, 1)) AND s.name = '"
                        + querySchemaName + "'";
                break;
            case VIEW:
                sql = "SELECT o.name as name FROM sys.sysobjects o LEFT JOIN sys.schemas s ON s.schema_id=o.uid where o.name like '"
                        + keyWord + "' and s.name='" + querySchemaName + "' and xtype='V'";
                break;
            case FUNCTION:
                sql = "SELECT o.name as name FROM sys.sysobjects o LEFT JOIN sys.schemas s ON s.schema_id=o.uid where o.name like '"
                        + keyWord + "' and s.name='" + querySchemaName + "' and xtype='FN'";
                break;
            case PROCEDURE:
                sql = "SELECT o.name as name FROM sys.sysobjects o LEFT JOIN sys.schemas s ON s.schema_id=o.uid where o.name like '"
                        + keyWord + "' and s.name='" + querySchemaName + "' and xtype='P' ";
                break;
            case SEQUENCE:
                sql = "SELECT o.name as name FROM sys.sysobjects o LEFT JOIN sys.schemas s ON s.schema_id=o.uid where o.name like '"
                        + keyWord + "' and s.name='" + querySchemaName + "' and xtype='SO'";
                break;
            case TYPE:
                // User types come from sys.types rather than sys.sysobjects, and is_user_defined =
                // 1 leaves the built-in types out.
                sql = "SELECT t.name as name FROM sys.types t LEFT JOIN sys.schemas s ON t.schema_id = s.schema_id WHERE t.name LIKE '"
                        + keyWord + "' and t.is_user_defined = 1 AND s.name = '" + querySchemaName + "'";
                break;
            case TRIGGER:
                sql = "select top 100 percent o.name as name from sys.sysobjects o LEFT JOIN sys.schemas s ON s.schema_id=o.uid where s.name = '"
                        + querySchemaName + "' and o.name like '" + keyWord + "' and xtype = 'TR' order by o.name";
                break;
            case SYNONYM://同义词
                sql = "select top 100 percent o.name as name from sys.sysobjects o LEFT JOIN sys.schemas s ON s.schema_id=o.uid where s.name = '"
                        + querySchemaName + "' and o.name like '" + keyWord + "' and xtype = 'SN' order by o.name";
                break;
            case RULE://sqlserver规则
                sql = "select top 100 percent o.name as name from sys.sysobjects o LEFT JOIN sys.schemas s ON s.schema_id=o.uid where s.name = '"
                        + querySchemaName + "' and o.name like '" + keyWord + "' and xtype = 'R' order by o.name";
                break;
            case INDEX:
                // Each index row is paired with its table, so the caller receives table_name
                // alongside each index name.
                sql = "select a.name table_name, b.name as name from sys.tables a inner join sys.indexes b on a.object_id=b.object_id inner JOIN sys.schemas s ON a.schema_id=s.schema_id where s.name='"
                        + querySchemaName + "' and b.name like '" + keyWord + "' ";
                break;
            case CHECK_KEY:
            case PRIMARY_KEY:
            case UNIQUE_KEY:
            case FOREIGN_KEY:
                // Check keys are matched against a set of b.type codes, while the other three key
                // kinds compare b.type with the sqlserver type name that TabObjEnum returns.
                boolean isCk = treeMrType==TreeMrType.CHECK_KEY;
                String type = treeMrType == TreeMrType.FOREIGN_KEY ? TabObjEnum.getDBTypeName(TabObjEnum.FK, DBTypeEnum.sqlserver)
                        : treeMrType == TreeMrType.PRIMARY_KEY ? TabObjEnum.getDBTypeName(TabObjEnum.PK, DBTypeEnum.sqlserver)
                                : TabObjEnum.getDBTypeName(TabObjEnum.UK, DBTypeEnum.sqlserver);
                // version comes from the base class. Below major version 8 the statement has no
                // b.type condition, so every child object of a table whose name matches is
                // returned, whatever its kind.
                if (version.getBigVer() < 8) {
                    sql = "select a.name table_name, b.name as name from sys.sysobjects a, sys.objects b LEFT JOIN sys.schemas s ON s.schema_id = b.schema_id\n"
                            + "where b.name like '" + keyWord + "' and a.ID = b.parent_object_id " + "and b.name is not null and s.name = '" + querySchemaName + "' ";
                } else {
                    sql = "select a.name table_name, b.name as name from sys.sysobjects a,sys.objects b  LEFT JOIN sys.schemas s ON s.schema_id=b.schema_id where b.name like '"
                            + keyWord + "' and a.ID=b.parent_object_id AND s.name='" + querySchemaName + "' AND b.type " + (isCk?"in ('C','R','D') ":" = '" + type + "'");
                }
                break;
            default:
                // Types without a case here get no map entry, so callers must expect missing keys.
                continue;
            }
            resMap.put(treeMrType, sql);
        }
        // An empty query type list yields an empty map.
        return resMap;
    }

    /**
     * Null input returns null, so a null keyword or schema is concatenated into the SQL as the
     * text null.
     */
    private String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
