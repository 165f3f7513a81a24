/*
 * Scans PL/SQL source in one left-to-right pass. Each token is recorded with its start and end
 * offsets, so callers can cut the original text back out with substring.
 */
package com.hh.frame.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * PL/SQL 词法：把源码切成单词、带引号的名称、字符串和符号，注释与空白丢弃；每个单词记下它在源码中的起止位置
 */
public class OraLexer {

    /**
     * 一个单词
     */
    public static class Token {

        public final String text;

        public final int start;

        public final int end;

        Token(String text, int start, int end) {
            this.text = text;
            this.start = start;
            this.end = end;
        }

        /**
         * 不区分大小写地比较关键字；带引号的名称、字符串不算关键字
         */
        public boolean is(String word) {
            return text.equalsIgnoreCase(word);
        }

        /**
         * 名称本身：去掉双引号
         */
        public String name() {
            // Doubled quotes inside collapse to one, so the token "a""b" gives a"b.
            return text.startsWith("\"") ? text.substring(1, text.length() - 1).replace("\"\"", "\"") : text;
        }
    }

    public static List<Token> tokens(String src) {
        List<Token> list = new ArrayList<>();
        int i = 0;
        int n = src.length();
        while (i < n) {
            char c = src.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            }
            // Skips to the newline but not past it, and the whitespace branch then consumes it. A
            // comment on the last line runs to the end of the source.
            if (src.startsWith("--", i)) {
                i = src.indexOf('\n', i);
                i = i < 0 ? n : i;
                continue;
            }
            if (src.startsWith("/*", i)) {
                // An unclosed block comment swallows the rest of the source.
                i = src.indexOf("*/", i + 2);
                i = i < 0 ? n : i + 2;
                continue;
            }
            // A doubled quote character is kept inside the literal, so 'it''s' is one token. An
            // unclosed literal runs to the end of the source.
            if (c == '\'' || c == '"') {
                i++;
                while (i < n) {
                    if (src.charAt(i++) == c) {
                        if (i < n && src.charAt(i) == c) {
                            i++;
                            continue;
                        }
                        break;
                    }
                }
            } else if (Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#') {
                while (i < n && (Character.isLetterOrDigit(src.charAt(i)) || "_$#".indexOf(src.charAt(i)) >= 0)) {
                    i++;
                }
            } else {
                i++;
                // Every other character is a one-character symbol unless it begins :=, => or ..,
                // which are kept as two-character tokens.
                if (i < n && (src.startsWith(":=", start) || src.startsWith("=>", start) || src.startsWith("..", start))) {
                    i++;
                }
            }
            list.add(new Token(src.substring(start, i), start, i));
        }
        return list;
    }
}
