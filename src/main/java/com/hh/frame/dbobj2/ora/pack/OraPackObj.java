/*
 * Inspects one package: the head source is fetched from all_source and handed to PackParserTool to
 * list declared functions, procedures and types, while getRefs reads all_dependencies for the
 * objects the head or body uses. Each public call queries the database again, and nothing is
 * cached between calls.
 */
package com.hh.frame.dbobj2.ora.pack;

import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.dbobj2.ora.OraSessionEnum;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 包：包头中的成员和包头或包体引用的对象
 */
public class OraPackObj {

    private final Connection conn;

    private final String owner;

    /**
     * pack 为包头，packbody 为包体
     */
    private final OraSessionEnum type;

    private final String name;

    public OraPackObj(Connection conn, String owner, String name) {
        this(conn, owner, OraSessionEnum.pack, name);
    }

    public OraPackObj(Connection conn, String owner, OraSessionEnum type, String name) {
        this.conn = conn;
        this.owner = owner;
        this.type = type;
        this.name = name;
    }

    /**
     * Source is always read from the PACKAGE (head) rows, whatever the type field holds, and the
     * lines are concatenated in line order with no separator.
     */
    private PackParserTool parseHead() throws SQLException {
        List<String> lines = SqlQueryUtil.selectOneColumn(conn, "select text from all_source where owner = ? and name = ? "
                + "and type = 'PACKAGE' order by line", owner, name);
        return new PackParserTool(String.join("", lines));
    }

    public List<String> getFunNames() throws SQLException {
        return parseHead().getFunNames();
    }

    public List<String> getProcNames() throws SQLException {
        return parseHead().getProcNames();
    }

    public List<String> getTypeNames() throws SQLException {
        return parseHead().getTypeNames();
    }

    /**
     * 引用的对象：名称（其他用户的对象为 用户.名称）到对象种类，按名称排序，没有对应种类的略去
     */
    public LinkedHashMap<String, OraSessionEnum> getRefs() throws SQLException {
        LinkedHashMap<String, OraSessionEnum> refs = new LinkedHashMap<>();
        for (Map<String, String> row : SqlQueryUtil.selectStrMapList(conn, "select referenced_owner, referenced_name, referenced_type "
                + "from all_dependencies where owner = ? and name = ? and type = ? order by referenced_name",
                owner, name, type.getObjectType())) {
            // Reference kinds that have no OraSessionEnum match come back null and are skipped.
            OraSessionEnum refType = OraSessionEnum.ofObjectType(row.get("referenced_type"));
            if (refType != null) {
                // Objects of the package's own owner keep the bare name and all others get an
                // owner prefix; for example, owner HR referencing SYS's DBMS_OUTPUT gives the key
                // SYS.DBMS_OUTPUT. The order follows referenced_name, not the prefixed key.
                String refName = owner.equals(row.get("referenced_owner")) ? row.get("referenced_name")
                        : row.get("referenced_owner") + "." + row.get("referenced_name");
                // A repeated key overwrites the kind but keeps its first position in the map.
                refs.put(refName, refType);
            }
        }
        return refs;
    }
}
