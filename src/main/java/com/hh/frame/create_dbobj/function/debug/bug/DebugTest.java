/*
 * Drives one OraDebug session against the test database: it loads an anonymous PL/SQL block that
 * calls FN_MYMONTH, sets breakpoints in the block and in that function, removes two of them, then
 * steps in, continues, steps over and prints the call stack. The session is stopped and closed in
 * the finally block whatever happens.
 */
package com.hh.frame.create_dbobj.function.debug.bug;

import com.hh.frame.create_dbobj.function.debug.OraDebug;
import com.hh.frame.test.FrameTestUtil;

import java.util.Arrays;

import org.junit.Test;

public class DebugTest{
	
	@Test
	public void debugTest() throws Exception {
		OraDebug debug = null;
		try {
			debug = new OraDebug(FrameTestUtil.getJdbcBean());
			debug.runProc("declare \n" + 
					"  v_result varchar2(200);\n" + 
					"  oridate date;\n" + 
					"begin\n" + 
					"  oridate:= to_date('2021/10/16','yyyy/MM/dd');\n" + 
					"  v_result := fn_mymonth(oridate);\n" + 
					"  dbms_output.put_line('调试完成');\n" + 
					"  dbms_output.put_line(v_result);\n" + 
					"end;");
			System.out.println(debug.getSource());
			
			System.out.println("给当前代码块设置断点");
			debug.setBreakPoints(Arrays.asList(6, 9));

			System.out.println("给子函数设置断点");
			// FN_MYMONTH is recompiled with debug information only when isDebugable reports that
			// it is not, before breakpoints are set inside it.
			if(!debug.isDebugable("FUNCTION", "FN_MYMONTH")) {
				System.out.println("重编译FN_MYMONTH为调试版本");
				debug.addDebugInfo("FUNCTION", "FN_MYMONTH");
			}
			debug.setBreakPoints(Arrays.asList(9, 11), "FN_MYMONTH", FrameTestUtil.getJdbcBean().getUser().toUpperCase(), "FUNCTION", "TOP_LEVEL");

			System.out.println(debug.getBreakPoints());
			debug.rmBreakPoints(Arrays.asList(9));
			System.out.println(debug.getBreakPoints());

			debug.rmBreakPoints("FN_MYMONTH",9);
			System.out.println(debug.getBreakPoints());
			
			System.out.println("当前行："+debug.stepInto());
			System.out.println("跳转到代码块断点，当前行："+debug.contineGo());
			debug.showStack();			
			
			System.out.println("进入子函数,当前行："+debug.stepInto());
			debug.showStack();	
			
			System.out.println("下一行，当前行："+debug.stepOver());
			
			debug.setBreakPoints(Arrays.asList(8));
			
			debug.showStack();
		} finally {
			// debug stays null when the constructor throws, and then nothing is stopped; stop runs
			// before close.
			if (debug != null) {
				debug.stop();
				debug.close();
			}
		}
	}

}
