/*
 * Statement that keeps the source text of a CREATE PROCEDURE along with the OraProc parsed from
 * it, without any further parsing.
 */
package com.hh.frame.parser.ora.create;

import com.hh.frame.parser.AbsStmt;
import com.hh.frame.parser.ora.procfun.OraProc;

/**
 * CREATE PROCEDURE
 */
public class CreateProc extends AbsStmt {

    private final OraProc proc;

    public CreateProc(String text, OraProc proc) {
        super(text);
        this.proc = proc;
    }

    public OraProc getProc() {
        return proc;
    }
}
