/*
 * Splits Oracle source into statements on top of the OraLexer tokens, using token offsets to cut
 * out each statement's original text. A CREATE PROCEDURE or FUNCTION becomes CreateProc or
 * CreateFun holding an OraProc, and everything else becomes OtherStmt. For a function, toStmt
 * records the text between the parameter list and the first IS, AS or option keyword as a
 * declaration named after the function.
 */
package com.hh.frame.parser;

import com.hh.frame.parser.OraLexer.Token;
import com.hh.frame.parser.ora.create.CreateFun;
import com.hh.frame.parser.ora.create.CreateProc;
import com.hh.frame.parser.ora.procfun.OraProc;
import com.hh.frame.parser.ora.procfun.decl.OraBasicDecl;

import java.util.ArrayList;
import java.util.List;

/**
 * PL/SQL 语句的切分与识别：CREATE PROCEDURE、CREATE FUNCTION 之外的语句只保留原文
 */
public class ParserUtil {

    /**
     * 其余语句
     */
    private static class OtherStmt extends AbsStmt {
        OtherStmt(String text) {
            super(text);
        }
    }

    /**
     * 把源码切成语句。CREATE 存储过程、函数到单独一行的 / 或源码末尾为止，其余语句到分号为止
     */
    public static List<AbsStmt> getOraStmts(String sql) {
        List<Token> tokens = OraLexer.tokens(sql);
        List<AbsStmt> stmts = new ArrayList<>();
        int i = 0;
        while (i < tokens.size()) {
            int start = i;
            int end = i;
            int next;
            // A unit ends at the token before a / that stands alone on its line. next skips that
            // slash, and the slash is left out of the statement text. Without such a line the unit
            // runs to the last token.
            if (isPlsqlUnit(tokens, i)) {
                while (end < tokens.size() && !isSlashLine(sql, tokens.get(end))) {
                    end++;
                }
                next = end + 1;
            } else {
                while (end < tokens.size() && !tokens.get(end).is(";")) {
                    end++;
                }
                // The semicolon is included in the statement. A trailing statement with no
                // semicolon ends at the last token.
                end = Math.min(end + 1, tokens.size());
                next = end;
            }
            // Offsets come from tokens, so comments and whitespace between statements are dropped,
            // while those inside a statement are kept.
            String text = sql.substring(tokens.get(start).start, tokens.get(end - 1).end);
            stmts.add(toStmt(text, tokens.subList(start, end)));
            i = next;
        }
        return stmts;
    }

    private static boolean isSlashLine(String sql, Token token) {
        if (!token.is("/")) {
            return false;
        }
        // Finds the token's line. The token counts only if that line trimmed is exactly "/", so a
        // division inside a line such as a / b does not end a unit.
        int lineStart = sql.lastIndexOf('\n', token.start - 1) + 1;
        int lineEnd = sql.indexOf('\n', token.end);
        return sql.substring(lineStart, lineEnd < 0 ? sql.length() : lineEnd).trim().equals("/");
    }

    /**
     * CREATE [OR REPLACE] [EDITIONABLE | NONEDITIONABLE] 之后的对象种类所在位置，不是 CREATE 语句时为 -1
     */
    private static int kindIndex(List<Token> tokens, int i) {
        if (!tokens.get(i).is("CREATE")) {
            return -1;
        }
        i++;
        if (i + 1 < tokens.size() && tokens.get(i).is("OR") && tokens.get(i + 1).is("REPLACE")) {
            i += 2;
        }
        if (i < tokens.size() && (tokens.get(i).is("EDITIONABLE") || tokens.get(i).is("NONEDITIONABLE"))) {
            i++;
        }
        // Returns -1 when CREATE and its optional words are the last tokens.
        return i < tokens.size() ? i : -1;
    }

    private static boolean isPlsqlUnit(List<Token> tokens, int i) {
        int k = kindIndex(tokens, i);
        if (k < 0) {
            return false;
        }
        return tokens.get(k).is("PROCEDURE") || tokens.get(k).is("FUNCTION");
    }

    private static AbsStmt toStmt(String text, List<Token> tokens) {
        int k = kindIndex(tokens, 0);
        boolean isProc = k >= 0 && tokens.get(k).is("PROCEDURE");
        boolean isFun = k >= 0 && tokens.get(k).is("FUNCTION");
        if (!isProc && !isFun) {
            return new OtherStmt(text);
        }
        int i = k + 1;
        // Walks dotted names to the last part, so "S"."F" gives F with the quotes removed.
        String name = tokens.get(i).name();
        while (i + 2 < tokens.size() && tokens.get(i + 1).is(".")) {
            i += 2;
            name = tokens.get(i).name();
        }
        i++;
        i = skipParens(tokens, i);
        OraProc proc = new OraProc(name);
        if (isFun) {
            // For CREATE FUNCTION F(x NUMBER) RETURN NUMBER IS, i is at RETURN after the
            // parentheses. from is the token after it, the scan stops at IS, and the return part
            // is NUMBER.
            int from = i + 1;
            while (i < tokens.size() && !isAny(tokens.get(i), "IS", "AS", "DETERMINISTIC", "PIPELINED", "PARALLEL_ENABLE",
                    "RESULT_CACHE", "AUTHID", "AGGREGATE")) {
                i++;
            }
            // The declaration's text is the original source between those tokens, and is empty
            // when nothing lies between them.
            proc.getBody().getDecls().add(new OraBasicDecl(name, join(text, tokens, from, i)));
            return new CreateFun(text, proc);
        }
        return new CreateProc(text, proc);
    }

    /**
     * 跳过从 i 开始的一对括号（不是左括号时不动）
     */
    private static int skipParens(List<Token> tokens, int i) {
        if (i >= tokens.size() || !tokens.get(i).is("(")) {
            return i;
        }
        int depth = 0;
        do {
            // Counts depth over nested parentheses and returns the index just past the matching
            // close. Unbalanced input runs to the end.
            depth += tokens.get(i).is("(") ? 1 : tokens.get(i).is(")") ? -1 : 0;
            i++;
        } while (i < tokens.size() && depth > 0);
        return i;
    }

    private static boolean isAny(Token token, String... words) {
        for (String word : words) {
            if (token.is(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 第 from 到第 to（不含）个单词之间的原文
     */
    private static String join(String text, List<Token> tokens, int from, int to) {
        // The text starts at the first token's offset, so offsets are shifted by that base before
        // slicing.
        int base = tokens.get(0).start;
        return from >= to ? "" : text.substring(tokens.get(from).start - base, tokens.get(to - 1).end - base);
    }
}
