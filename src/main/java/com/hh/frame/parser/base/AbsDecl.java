/*
 * Holds a declaration's name and the source that follows it, and prints both separated by one
 * space.
 */
package com.hh.frame.parser.base;

/**
 * 一个声明：名称加其余部分，toString 按 "名称 其余部分" 输出
 */
public abstract class AbsDecl {

    protected String name;

    /**
     * 名称之后的源码，如 NUMBER(10) := 0
     */
    protected String rest;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // With either field unset, string concatenation prints it as null.
        return name + " " + rest;
    }
}
