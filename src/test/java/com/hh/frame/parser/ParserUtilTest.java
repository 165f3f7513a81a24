/*
 * Runs the Oracle statement splitter and the package-spec scanner on small PL/SQL sources. The
 * assertions pin down how quoting, comments and overloads are handled.
 */
package com.hh.frame.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hh.frame.dbobj2.ora.pack.PackParserTool;
import com.hh.frame.parser.ora.create.CreateFun;
import com.hh.frame.parser.ora.create.CreateProc;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ParserUtilTest {

    @Test
    public void splitsStatementsAndReadsFunctionResult() {
        // Semicolons inside string literals and after "--" must not end a statement. The "/" line
        // closes the procedure block.
        String src = "insert into t values ('a;b');\n"
                + "CREATE OR REPLACE PROCEDURE \"HR\".\"P1\" (a IN NUMBER) AS\n"
                + "  v_name VARCHAR2(20) := 'x;y'; -- note; here\n"
                + "  v_cnt NUMBER(10, 2);\n"
                + "BEGIN\n  NULL;\nEND;\n/\n"
                + "create function f2 return varchar2 deterministic is begin return 'a'; end;";
        List<AbsStmt> stmts = ParserUtil.getOraStmts(src);
        // The source holds an insert, a procedure and a function.
        assertEquals(3, stmts.size());
        assertEquals("insert into t values ('a;b');", stmts.get(0).toString());
        assertTrue(stmts.get(1) instanceof CreateProc);
        CreateFun fun = (CreateFun) stmts.get(2);
        // The first declaration of the function body renders as name plus return type once it is
        // renamed.
        fun.getFun().getBody().getDecls().get(0).setName("RESULT");
        assertEquals("RESULT varchar2", fun.getFun().getBody().getDecls().get(0).toString());
        // The function text runs through its final "end;" even without a trailing "/".
        assertTrue(stmts.get(2).toString().endsWith("end;"));
    }

    @Test
    public void listsPackageMembers() {
        PackParserTool tool = new PackParserTool("PACKAGE pay AS\n"
                + "  TYPE t_rec IS RECORD (id NUMBER, name emp.name%TYPE);\n"
                + "  SUBTYPE t_id IS NUMBER;\n"
                + "  FUNCTION calc(a NUMBER) RETURN NUMBER;\n"
                + "  FUNCTION calc(a VARCHAR2) RETURN NUMBER;\n"
                + "  /* PROCEDURE hidden; */\n"
                + "  PROCEDURE \"Run\";\n"
                + "END pay;");
        // The two overloads of calc give one name, and the procedure inside the block comment is
        // ignored.
        assertEquals(Arrays.asList("calc"), tool.getFunNames());
        // The quotes around "Run" are removed and its case is kept.
        assertEquals(Arrays.asList("Run"), tool.getProcNames());
        // RECORD and SUBTYPE declarations are both reported, in source order.
        assertEquals(Arrays.asList("t_rec", "t_id"), tool.getTypeNames());
    }
}
