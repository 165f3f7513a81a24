/*
 * Turns constraint descriptions into ALTER TABLE statements for the database type given at
 * construction and runs them on the given connection. The constructor picks the identifier quote
 * once: a backtick for MySQL and a double quote for the other listed types. getSql puts that quote
 * around schema and table names and, for MySQL, swaps double quotes in the supplied column and
 * table text. saveConstraint builds the whole script with getSql and executes it. delConst runs
 * the list from getDelSql, whose statements depend on the database type and, for MySQL, on the
 * constraint type.
 */
package com.hh.frame.create_dbobj.constraint;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.create_dbobj.treeMr.base.TreeMrType;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 处理约束类
 */
public class Constraint {
    /**
     * 数据库类型
     */
    private final DBTypeEnum dbTypeEnum;

    /**
     * Connection
     */
    private final Connection conn;

    /**
     * 引号
     */
    private String quotMark;

    /**
     * The quote is fixed here and never changes afterwards; types outside the two groups below
     * leave it unset.
     */
    public Constraint(DBTypeEnum dbTypeEnum, Connection conn) {
        this.dbTypeEnum = dbTypeEnum;
        this.conn = conn;
        switch (dbTypeEnum) {
            case hhdb:
            case pgsql:
            case oracle:
            case sqlserver:
            case db2:
            case dm:
                quotMark = "\"";
                break;
            case mysql:
                quotMark = "`";
                break;
        }
    }

    /**
     * 获取约束语句
     */
    public String getSql(List<ConstModel> constModels) {
        StringBuilder sql = new StringBuilder();
        for (ConstModel constModel : constModels) {
            String schema = constModel.getSchema();
            // Example for MySQL with schema s and table t: ALTER TABLE `s`.`t` ADD, then the
            // optional name and the type text.
            sql.append("ALTER TABLE ").append(quotMark).append(schema).append(quotMark).append(".")
                    .append(quotMark).append(constModel.getTableName()).append(quotMark).append(" ADD");
            if (StringUtils.isNotEmpty(constModel.getConstName())) {
                // The constraint name is appended without quotes, unlike schema and table.
                sql.append(" CONSTRAINT ").append(constModel.getConstName());
            }
            sql.append(constModel.getConstType());
            String columns = constModel.getColumns();
            String backQuote = "`";
            // Only MySQL needs the swap, because column text arrives with double quotes, e.g.
            // ("a","b") becomes (`a`,`b`).
            if (quotMark.equals(backQuote)) {
                columns = columns.replace("\"", "`");
            }
            sql.append(columns);

            // 假如关联外键表
            if (StringUtils.isNotEmpty(constModel.getForeTableName())) {
                // The referenced table is always qualified with the same schema as the constrained
                // table.
                sql.append(" REFERENCES ").append(quotMark).append(schema).append(quotMark).append(".");
                String foreTableName = constModel.getForeTableName();
                String foreTableColumns = constModel.getForeTableColumns();
                if (quotMark.equals(backQuote)) {
                    foreTableName = foreTableName.replace("\"", "`");
                    foreTableColumns = foreTableColumns.replace("\"", "`");
                }
                // Unlike the constrained table, the referenced name is not wrapped in quotMark
                // here, so it must arrive already quoted.
                sql.append(foreTableName).append(foreTableColumns);

                if (StringUtils.isNotEmpty(constModel.getOnUpdate())) {
                    sql.append(" ON UPDATE ").append(constModel.getOnUpdate());
                }
                if (StringUtils.isNotEmpty(constModel.getOnDelete())) {
                    sql.append(" ON DELETE ").append(constModel.getOnDelete());
                }
            }
            // saveConstraint relies on this semicolon to split the script back into single
            // statements.
            sql.append(";").append(constModel.getLinkBreak());
        }
        return sql.toString();
    }


    /**
     * 保存新建的约束信息
     *
     * @param constModels 约束
     * @throws SQLException 异常
     */
    public void saveConstraint(List<ConstModel> constModels) throws SQLException {
        String  sql      = getSql(constModels);
        // Example: two models with an empty line break give "A;B;", which splits into [A, B] and
        // goes through one batch; a single model gives [A] and a plain update.
        String[] sqlLists = sql.split(";");
        for (int i = 0; i < sqlLists.length; i++) {
            sqlLists[i] = sqlLists[i].replace(";", "");
        }
        if (sqlLists.length > 1) {
            SqlExeUtil.batchExecute(conn, Arrays.asList(sqlLists));
        } else {
            SqlExeUtil.executeUpdate(conn, sqlLists[0]);
        }
    }


    /**
     * 删除约束信息
     *
     * @throws SQLException 异常
     */
    public void delConst(String constType, String schema, String table, String constName)
            throws SQLException {
        List<String> list = getDelSql(constType, schema, table, constName);
        // Statements run one by one in list order, and an exception stops the rest; for Db2 this
        // keeps the reorg after the column change.
        for (String sql : list) {
            SqlExeUtil.executeUpdate(conn, sql);
        }
    }

    /**
     * 获取删除约束语句
     */
    public List<String> getDelSql(String constType, String schema, String table, String constName) throws IllegalStateException {
        List<String> list = new ArrayList<>();
        String       sql  = "";
        // Most types share one double-quoted DROP CONSTRAINT form; Db2 and MySQL branch off.
        switch (dbTypeEnum) {
            case hhdb:
            case pgsql:
            case oracle:
            case sqlserver:
            case dm:
                sql = String.format("ALTER TABLE \"%s\".\"%s\" DROP CONSTRAINT \"%s\"", schema, table, constName);
                break;
            case db2:
                // For Db2 a dotted name is read as a column reference: quotes are removed and the
                // second dot-separated part is taken as the column, e.g. "T"."C" gives C. That
                // column's NOT NULL is then dropped instead of a named constraint.
                if (constName.contains(".")) {
                    String column = constName.replace("\"", "").split("\\.")[1];
                    list.add(String.format("ALTER TABLE \"%s\".\"%s\" ALTER COLUMN \"%s\" DROP NOT NULL", schema, table, column));
                    // The reorg is a second statement added after the column change, so delConst
                    // executes the two in this order.
                    list.add(String.format("CALL SYSPROC.ADMIN_CMD('reorg table \"%s\".\"%s\"')", schema, table));
                    return list;
                }
                sql = String.format("ALTER TABLE \"%s\".\"%s\" DROP CONSTRAINT \"%s\"", schema, table, constName);
                break;
            case mysql:
                // valueOf throws IllegalArgumentException when constType names no TreeMrType
                // constant. MySQL drops each kind with its own clause and leaves the name
                // unquoted, and the primary-key form needs no name.
                switch (TreeMrType.valueOf(constType)) {
                    case UNIQUE_KEY:
                        sql = String.format("ALTER TABLE `%s`.`%s` DROP key %s", schema, table, constName);
                        list.add(sql);
                        return list;
                    case FOREIGN_KEY:
                        sql = String.format("ALTER TABLE `%s`.`%s` DROP FOREIGN KEY %s", schema, table, constName);
                        list.add(sql);
                        return list;
                    case PRIMARY_KEY:
                        sql = String.format("ALTER TABLE `%s`.`%s` DROP PRIMARY KEY", schema, table);
                        list.add(sql);
                        return list;
                    case CHECK_KEY:
                        sql = String.format("ALTER TABLE `%s`.`%s` DROP CONSTRAINT %s", schema, table, constName);
                        list.add(sql);
                        return list;
                }
                break;
            default:
                // Types outside the listed ones get no statement and raise this error.
                throw new IllegalStateException("Unexpected value: " + dbTypeEnum);
        }
        list.add(sql);
        return list;
    }

}
