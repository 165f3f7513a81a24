/*
 * Holds the declarations of a procedure or function body in a list created empty for each
 * instance.
 */
package com.hh.frame.parser.ora.procfun;

import com.hh.frame.parser.base.AbsDecl;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储过程或函数的体中的声明
 */
public class OraBody {

    private final List<AbsDecl> decls = new ArrayList<>();

    /**
     * Returns the live list, so callers add declarations to it directly.
     */
    public List<AbsDecl> getDecls() {
        return decls;
    }
}
