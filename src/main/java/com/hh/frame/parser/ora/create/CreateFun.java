/*
 * Statement that keeps the source text of a CREATE FUNCTION along with the OraProc parsed from it.
 */
package com.hh.frame.parser.ora.create;

import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.ora.procfun.OraProc;

/**
 * CREATE FUNCTION
 */
public class CreateFun extends AbsStmt {

    private final OraProc fun;

    public CreateFun(String text, OraProc fun) {
        super(text);
        this.fun = fun;
    }

    public OraProc getFun() {
        return fun;
    }
}
