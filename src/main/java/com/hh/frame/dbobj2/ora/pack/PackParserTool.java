/*
 * Scans the lexer tokens of a package head and records the token after each FUNCTION, PROCEDURE,
 * TYPE or SUBTYPE keyword that directly follows a semicolon, IS or AS. Insertion-ordered sets keep
 * first-seen order and drop duplicates, so an overloaded name appears once.
 */
package com.hh.frame.dbobj2.ora.pack;

import com.hh.frame.parser.OraLexer;
import com.hh.frame.parser.OraLexer.Token;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 从包头源码中取出声明的函数、存储过程和类型的名称（重载的同名函数只列一次）
 */
public class PackParserTool {

    private final Set<String> funNames = new LinkedHashSet<>();

    private final Set<String> procNames = new LinkedHashSet<>();

    private final Set<String> typeNames = new LinkedHashSet<>();

    /**
     * 声明以 IS、AS 或上一个声明末尾的分号开头，其后的 FUNCTION、PROCEDURE、TYPE、SUBTYPE 之后是名称
     */
    public PackParserTool(String text) {
        // Null text is lexed as an empty string, which gives three empty lists.
        List<Token> tokens = OraLexer.tokens(text == null ? "" : text);
        // Starting at 1 gives each candidate a preceding token, and stopping one before the end
        // keeps a following token for the name, so a keyword that is the last token is ignored.
        for (int i = 1; i + 1 < tokens.size(); i++) {
            Token prev = tokens.get(i - 1);
            if (!prev.is(";") && !prev.is("IS") && !prev.is("AS")) {
                continue;
            }
            Token token = tokens.get(i);
            String name = tokens.get(i + 1).name();
            if (token.is("FUNCTION")) {
                funNames.add(name);
            } else if (token.is("PROCEDURE")) {
                procNames.add(name);
            } else if (token.is("TYPE") || token.is("SUBTYPE")) {
                typeNames.add(name);
            }
        }
    }

    public List<String> getFunNames() {
        // Each getter returns a new list, so callers cannot change the sets.
        return new ArrayList<>(funNames);
    }

    public List<String> getProcNames() {
        return new ArrayList<>(procNames);
    }

    public List<String> getTypeNames() {
        return new ArrayList<>(typeNames);
    }
}
