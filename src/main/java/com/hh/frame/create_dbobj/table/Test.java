/*
 * Demonstrates building a MySQL CREATE TABLE for TEST.T1 with an INT id, a VARCHAR name and a
 * TIMESTAMP column. It adds a primary key, a two-column unique key, a foreign key to TEST2.T2.ID
 * and a table comment. It prints the available types, each column's editable length or precision
 * and the final SQL. Because the type is MySQL, the column and table comments appear inline in the
 * printed statement.
 */
package com.hh.frame.create_dbobj.table;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.create_dbobj.table.base.AbsCreateFk;
import com.hh.frame.create_dbobj.table.base.impl.CreatePk;
import com.hh.frame.create_dbobj.table.base.impl.CreateUk;
import com.hh.frame.create_dbobj.table.base.type.AbsCreateCol;
import com.hh.frame.create_dbobj.table.base.type.AbsOneLenCol;
import com.hh.frame.create_dbobj.table.base.type.AbsTwoLenCol;
import com.hh.frame.create_dbobj.table.comm.CreateTableUtil;
import com.hh.frame.create_dbobj.table.comm.RawColType;
import com.hh.frame.create_dbobj.table.mysql.MySqlDataTypeEnum;

import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * 功能解释: 测试类
 */
public class Test {

    /**
     * 建表工具的使用示列: 表名、表字段、字段长度、字段不为空、字段默认值、约束和注释
     */
    public static void main(String args[]) throws Exception {
        DBTypeEnum dbType = DBTypeEnum.mysql;
        String tabName = "T1", schemaName = "TEST";
        String numberType = MySqlDataTypeEnum.INT.name(), idColName = "ID";
        Integer len = 9;
        String vatCharType = MySqlDataTypeEnum.VARCHAR.name(), nameColName = "NAME";
        Integer nameLength = 20;
        String timeZone = MySqlDataTypeEnum.TIMESTAMP.name(), timeColName = "C_TIME";
        Integer timePs = 3;

        /* 输出可用类型 */
        System.out.println("初始和如下类型");
        System.out.println(CreateTableUtil.getColTypes(dbType));
        
        /* 添加字段信息 */
        AbsCreateCol idCol = CreateTableUtil.getCreateCol(dbType, numberType, idColName, len);
        //字段注释
        idCol.setColComment("主键");
        AbsCreateCol nameCol = CreateTableUtil.getCreateCol(dbType, vatCharType, nameColName, nameLength);
        //字段注释
        nameCol.setColComment("姓名");
        AbsCreateCol timeCol = CreateTableUtil.getCreateCol(dbType, timeZone, timeColName, timePs);
        //不为空
        timeCol.setIsNoNull(true);
        //默认值
        timeCol.setDefValue("sysdate");

        /* 添加列信息 */
        CreateTableTool cTool = new CreateTableTool(dbType, schemaName, tabName);
        cTool.addCol(idCol, nameCol, timeCol);

        for (AbsCreateCol col : cTool.getCols()) {
            System.out.println(getTypeStr(col));

        }
        /* 添加约束信息 */
        System.out.println("为用户添加主键");
        // Keys are written in the order added, so the output lists the primary key, then the
        // unique key, then the foreign key.
        cTool.addKey(new CreatePk(idCol));
        AbsCreateFk fk = CreateTableUtil.getCreateFk(dbType, idCol, "TEST2", "T2", "ID");
        System.out.println("为用户添加外键:" + fk.toString());
        CreateUk uk = new CreateUk(Stream.of(idCol, nameCol).collect(Collectors.toList()));
        System.out.println("为用户添加唯一键:" + uk.toString());
        cTool.addKey(uk);
        cTool.addKey(fk);
        /* 表注释 */
        cTool.addTableComment("测试表");
        System.out.println("==============生成SQL如下================");
        // Printing cTool calls its toString, which generates the whole statement.
        System.out.println(cTool);
    }

    /**
     * 模拟根据字段类型,返回给用户的可输入信息
     */
    private static String getTypeStr(AbsCreateCol col) {
        /**
         * 根据用户选择反显数据中已定义的类型,用于用户显示
         */
        Enum<?> type = col.getType();
        System.out.println("用户选择" + col.getType());
        /**
         * 根据字段类型,返回用户可操作的数据(仅限于是长度和精度)
         */
        RawColType rawType = col.getRawType();
        StringBuilder str = new StringBuilder();
        // The raw type decides what the user may edit. TIME_ZONE and ONE_LEN columns are handled
        // as one-length columns, and TWO_LEN columns also report a precision. Any other raw type
        // is reported as NO_LEN with nothing editable. Each cast depends on the column class
        // matching its raw type.
        switch (rawType) {
            case TIME_ZONE:
                getOneStr((AbsOneLenCol) col, type, str, RawColType.TIME_ZONE);
                break;
            case ONE_LEN:
                getOneStr((AbsOneLenCol) col, type, str, RawColType.ONE_LEN);
                break;
            case TWO_LEN:
                getOneStr((AbsOneLenCol) col, type, str, RawColType.TWO_LEN);
                // Precision is shown only when set; a null precision adds nothing.
                Integer precision = ((AbsTwoLenCol) col).getPrecision();
                if (precision != null) {
                    str.append(",可以输入一个整数精度:").append(precision);
                }
                break;
            default:
                str.append(type.name()).append(" rawColType属于").append(RawColType.NO_LEN).append(",无法输入长度和精度");
                break;
        }
        return str.toString();
    }

    /**
     * Appends the type name and raw category, plus the length when it is positive. length must be
     * non-null because the comparison unboxes it, and a length of 0 adds no length text.
     */
    private static void getOneStr(AbsOneLenCol col, Enum<?> type, StringBuilder str, RawColType colType) {
        Integer length = col.getLength();
        str.append(type.name()).append(" rawColType属于").append(colType.name());
        if (length > 0) {
            str.append(",可以输入一个整数长度:").append(length);
        }
    }


}
