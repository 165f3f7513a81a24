/*
 * Builds a SQL LIKE condition fragment for fuzzy search by wrapping the keyword in % wildcards and
 * quoting it, so the result can be concatenated into a query string.
 */
package com.hh.frame.create_dbobj;

/**
 * @classDesc: 功能描述:(工具类)
 */
public class CreateDbObjUtil {

    /**
     * 获取--模糊查询--的sql语句
     *
     * @param ignoreCase 是否忽略大小写
     * @param param      参数字段名
     * @param keyword    关键字
     * @param isBehind   是否写在后面
     * @return 模糊查询条件
     */
    public static String getLikeStr(boolean ignoreCase, String param, String keyword, boolean isBehind) {
        String likeStr;
        // Wildcards are added only where missing: "ab" becomes "%ab%", while "%ab" gains only a
        // trailing "%". A null keyword throws here.
        if (!keyword.endsWith("%")) {
            keyword += "%";
        }
        if (!keyword.startsWith("%")) {
            keyword = "%" + keyword;
        }
        // 转义单引号,防止拼接sql时被截断
        keyword = "'" + keyword.replace("'", "''") + "'";
        if (!ignoreCase) {
            likeStr = String.format(" %s %s like %s %s", isBehind ? "" : "and", param, keyword, isBehind ? " and " : "");
        } else {
            String upKeyword = keyword.toUpperCase();
            String lowKeyword = keyword.toLowerCase();
            // Case-insensitive matching ORs three patterns: the keyword as given, fully
            // upper-cased and fully lower-cased. For example, "'%Ab%'" also tries "'%AB%'" and
            // "'%ab%'". With isBehind the fragment ends in " and " so another condition can
            // follow; otherwise it starts with "and" so it can follow one.
            likeStr = String.format(" %s (%s like %s or %s like %s or %s like %s) %s", isBehind ? "" : " and ", param, keyword, param, upKeyword, param, lowKeyword, isBehind ? " and " : "");

        }
        return likeStr;
    }

}
