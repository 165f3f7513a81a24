/*
 * Concrete declaration with a name and rest text. The no-argument constructor leaves both fields
 * unset.
 */
package com.hh.frame.parser.ora.procfun.decl;

import com.hh.frame.parser.base.AbsDecl;

/**
 * 变量、常量等普通声明
 */
public class OraBasicDecl extends AbsDecl {

    public OraBasicDecl() {
    }

    public OraBasicDecl(String name, String rest) {
        this.name = name;
        this.rest = rest;
    }
}
