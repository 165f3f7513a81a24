/*
 * Helpers for the right-hand attribute table. connInformation splits a JDBC URL into ip, port and
 * dbName according to the driver's database type. getRootInfo combines those parts with the user,
 * the version text and the live connection status to form the root node's properties. map2List
 * turns any property map into the {attribute, value} rows the table shows, labelling each key
 * through AbsAttributeMr.getLang.
 */
package com.hh.frame.create_dbobj.attributeMr;

import com.hh.frame.common.base.DBTypeEnum;
import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.DriverUtil;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.create_dbobj.attributeMr.mr.AbsAttributeMr;
import com.hh.frame.dbobj2.version.VersionBean;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @classDesc: 功能描述:(右侧表格工具类)
 */
public class AttrUtil {

    /**
     * 获取连接信息
     */
    public static Map<String, String> connInformation(JdbcBean jdbcBean) {
        DBTypeEnum type = DriverUtil.getDbType(jdbcBean);

        Map<String, String> map = new HashMap<>();
        // A URL whose type cannot be resolved yields an empty map, so callers reading ip, port or
        // dbName get null. Unlisted types also fall through to an empty map.
        if (type == null) {
            return map;
        }
        switch (type) {
            case oracle:
                // "jdbc:oracle:thin:@ip:port/dbName"
                String[] strings = jdbcBean.getDbUrl().split(":");
                // Splitting "jdbc:oracle:thin:@host:1521/orcl" on ":" gives [jdbc, oracle, thin,
                // @host, 1521/orcl]. The host is the part of index 3 after "@", and index 4 holds
                // the port and the service name on either side of "/".
                map.put("ip", strings[3].split("@")[1]);
                map.put("port", strings[4].split("/")[0]);
                map.put("dbName", strings[4].split("/")[1]);
                break;

            case hhdb:
            case pgsql:
            case mysql:
            case db2:
            case dm:
                // "jdbc:hhdb://ip:port/dbName"
                // "jdbc:postgresql://ip:port/dbName?param=value"
                String str = jdbcBean.getDbUrl().split("//")[1];
                map.put("ip", str.split(":")[0]);
                map.put("port", str.split(":")[1].split("/")[0]);
                String fullDbName = str.split(":")[1].split("/")[1];

                int index = fullDbName.indexOf("?");
                String realDbName = index > -1 ? fullDbName.substring(0, index) : fullDbName;
                map.put("dbName", realDbName);
                break;
            case sqlserver:
                // "jdbc:sqlserver://ip:port;databaseName=dbName;..."
                String[] tmpArr = jdbcBean.getDbUrl().split(";");
                map.put("dbName", tmpArr.length < 2 ? "master" : tmpArr[1].split("=")[1]);
                // The first piece split on ":" is [jdbc, sqlserver, //host, 1433], so the host
                // needs its leading "//" removed.
                strings = tmpArr[0].split(":");
                map.put("ip", strings[2].replace("//", ""));
                map.put("port", strings[3]);
                break;
            default:
                break;
        }
        return map;
    }

    /**
     * 将Map集合转成List集合并加上多语言支持
     *
     * @param data       数据
     * @param attributeMr 数据库实现对应的子类
     * @return {@link List<Map<String, String>>}
     */
    public static List<Map<String, String>> map2List(Map<String, String> data, AbsAttributeMr attributeMr) {
        List<Map<String, String>> resData = new ArrayList<>();
        // Row order follows the input map's iteration order. Each row holds exactly the keys
        // "attribute" and "value", matching the default header from Db2AttrMr.getTableHeader.
        data.forEach((k, v) -> {
            resData.add(new HashMap<String, String>(2) {
                private static final long serialVersionUID = -5699162987010587015L;

                {
                    String value = AbsAttributeMr.getLang(k);
                    //没找到就使用首字母大写的原key
                    if (value.contains("ERROR")) {
                        value = k.substring(0, 1).toUpperCase() + k.substring(1);
                    }
                    put("attribute", value);
                    put("value", v);
                }
            });
        });
        return resData;
    }

    /**
     * 拿到根目录基本信息
     */
    public static Map<String, String> getRootInfo(Connection conn, JdbcBean jdbcBean, VersionBean dbVersion) {
        Map<String, String> loginInfo = connInformation(jdbcBean);
        // These keys are language keys too, so map2List can label them. ip, port and database are
        // null when connInformation could not resolve the URL's type, and dbVersion must not be
        // null.
        return new HashMap<String, String>(5) {
            private static final long serialVersionUID = 7813112118552984685L;

            {
                put("server_host", loginInfo.get("ip"));
                put("port", loginInfo.get("port"));
                put("username", jdbcBean.getUser());
                put("database", loginInfo.get("dbName"));
                put("database_version", dbVersion.getVersionText());
                // The connection is checked on every call, so the status reflects the moment the
                // root node is shown.
                put("conn_status", ConnUtil.isConnected(conn) ? AbsAttributeMr.getLang("normal") : AbsAttributeMr.getLang("disconnect"));
            }
        };
    }
}
