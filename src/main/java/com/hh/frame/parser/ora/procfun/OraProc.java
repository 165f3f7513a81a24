/*
 * Pairs a procedure or function name with its own body, which is created empty and filled by
 * callers through getBody.
 */
package com.hh.frame.parser.ora.procfun;

/**
 * 存储过程或函数：名称和体。存储过程的体为空；
 * 函数的体中是它的返回值，一个以函数名为名、以返回类型为类型的声明
 */
public class OraProc {

    private final String name;

    private final OraBody body = new OraBody();

    public OraProc(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public OraBody getBody() {
        return body;
    }
}
