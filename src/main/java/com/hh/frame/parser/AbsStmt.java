/*
 * Base for parsed statements, keeping the statement's source text and returning it unchanged from
 * toString.
 */
package com.hh.frame.parser;

/**
 * 一条语句
 */
public abstract class AbsStmt {

    /**
     * 语句的源码
     */
    protected final String text;

    protected AbsStmt(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
