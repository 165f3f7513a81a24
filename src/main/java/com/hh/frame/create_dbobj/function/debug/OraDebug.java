/*
 * Drives an adp_debug step debugger for PL/SQL code text, using two connections: connRun runs the
 * code with session debugging enabled, and connCrtl controls it. runProc asks for a port on
 * connRun, starts the code on a worker thread, then enables output and starts the debugger on
 * connCrtl with that port. The step commands return the next line, or -1 when no line comes back.
 * The server reports breakpoints as "id,line,name" records separated by "|". getBreakPoints
 * rebuilds breakPointsMaps from them, and the remove methods look up breakpoint ids there. Each
 * set or remove refreshes that map in a finally block.
 */
package com.hh.frame.create_dbobj.function.debug;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.swingui.view.util.PopPaneUtil;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OraDebug extends AbsDebug {

    /**
     * The code exactly as executed; getSource returns it, and it is null before runProc.
     */
    private String finalProc;//执行的sql
    /**
     * Kept as text, as returned by start_debugee and as passed to start_debugger.
     */
    private String portNum="-1";//测试的占用的端口号 runProc里获取
    /**
     * Object name, with "Script" for anonymous blocks, mapped to line text, mapped to breakpoint
     * id.
     */
    private Map<String,Map<String,String>> breakPointsMaps= new LinkedHashMap<>();
    /**
     * 构造
     * @param jdbcBean
     * @throws Exception
     */
    public OraDebug(JdbcBean jdbcBean) throws Exception {
        // No procID is used, because the code is identified by its text.
        super(jdbcBean, "");
        // Enables PL/SQL debugging for the session that will execute the code.
        SqlExeUtil.executeUpdate(connRun,"alter session set plsql_debug=true");
    }

    @Override
    public String getSource() throws SQLException {
        return finalProc;
    }

    @Override
    public void runProc(String proc,Object... param )  throws Exception{
        // The code is formatted only when parameters are given, so a % in it (%TYPE, LIKE 'a%')
        // is kept as written.
        finalProc = param != null && param.length > 0 ? String.format(proc, param) : proc;
        //获取测试端口
        try {
            // Runs on connRun before the code starts there. Any failure, including an empty
            // result, becomes the generic exception.
            portNum= SqlQueryUtil.selectOneColumn(connRun, "select adp_debug.start_debugee from dual").get(0);
        }catch (Exception e){
            throw new Exception("不能获取运行窗口");
        }


        //控制台连接
        connCrtl = ConnUtil.getConn(jdbcBean);

        //执行代码
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks until the code finishes or is aborted, so runProc returns while it is
                    // still running.
                    SqlExeUtil.executeUpdate(connRun,finalProc);
                } catch (Exception e) {
                    // On failure both connections close; the popup is skipped after stop().
                    close();
                    e.printStackTrace();
                    if (!receStop)
                        PopPaneUtil.error(e.getMessage());
                }
            }
        }).start();

        // Gives the worker time to start the code before the debugger attaches.
        Thread.sleep(500L);
        //打开监听
        CallableStatement sta = connCrtl.prepareCall("{call sys.dbms_output.enable(30000)}");
        // Output buffer size is 30000.
        sta.execute();

        sta = connCrtl.prepareCall("{call adp_debug.start_debugger(?)}");
        sta.setString(1,portNum);
        // Attaches the control connection to the waiting session through the port.
        sta.execute();

    }


    @Override
    public int stepInto() throws Exception {
        // Example: a reply of " 12 " gives 12, and a null value gives -1.
        List<String> list = SqlQueryUtil.selectOneColumn(connCrtl,"select adp_debug.step_into from dual");
        if(null==list||list.get(0)==null) return -1;
            return Integer.parseInt(list.get(0).trim());
    }

    @Override
    public int stepOver() throws Exception {
        List<String> list = SqlQueryUtil.selectOneColumn(connCrtl,"select adp_debug.step from dual");
        if(null==list||list.get(0)==null) return -1;
        System.out.println("stepOver return="+list.get(0));
        return Integer.parseInt(list.get(0).trim());
    }

    @Override
    public int contineGo() throws SQLException {
        List<String> list = SqlQueryUtil.selectOneColumn(connCrtl,"select adp_debug.continue from dual");
        if(null==list||list.get(0)==null) return  -1;
        System.out.println("contineGo return="+list.get(0));
        return Integer.parseInt(list.get(0).trim());
    }

    @Override
    public List<Integer> getBreakPoints() throws Exception {
        // The map is reset first, so if the query fails no stale ids remain.
        breakPointsMaps=new LinkedHashMap<>();
        List<Integer> bpList = new ArrayList<>();
        List<String> list = SqlQueryUtil.selectOneColumn(connCrtl,"select adp_debug.breakpoints from dual");
        if(null==list) return new ArrayList<>();
        if(null!=list.get(0)){
            //格式: id,行号,名称|id,行号,名称
            String[]str= list.get(0).split("\\|");
            // Example: "3,10,<anonymous>|4,22,PKG_A" gives [10, 22] and {Script={10=3},
            // PKG_A={22=4}}. A record with fewer than three fields throws
            // ArrayIndexOutOfBoundsException.
            for (String s : str) {
                String id = s.split(",")[0].trim();
                String lin = s.split(",")[1].trim();
                String name = s.split(",")[2].trim();
                // The name is matched case-insensitively, and anonymous blocks are stored under
                // "Script", the key the list-based rmBreakPoints reads.
                name = name.toUpperCase().contains("<ANONYMOUS>")?"Script":name;

                // Lines from all objects go into one list, so the same number can appear twice.
                bpList.add(Integer.valueOf(lin));
                Map<String, String> map = breakPointsMaps.get(name);
                map=null==map?new HashMap<>():map;
                map.put(lin, id);
                breakPointsMaps.put(name,map);
            }
        }
        System.out.println(breakPointsMaps);
        return bpList;
    }

    @Override
    public void setBreakPoints(List<Integer> lines) throws Exception {
        try {
            for (Integer line : lines) {
                // A reply containing "set_breakpoint:" counts as an error. Lines already set stay
                // set, and the finally block refreshes the map either way.
                String info=SqlQueryUtil.selectOneColumn(connCrtl,String.format("select adp_debug.set_breakpoint(%s) as info from dual", line)).get(0);
                System.out.println("["+info+"]");
                if(info.contains("set_breakpoint:"))throw new Exception(info);

            }
        }finally {
            getBreakPoints();
        }
    }

    /**
     * Sets breakpoints in a stored object, binding line, name, owner, type and ns as call
     * parameters. Errors are detected the same way as in setBreakPoints.
     */
    public void setBreakPoints(List<Integer> lines,String name,String owner,String type,String ns) throws Exception {
        try {
            for (Integer line : lines) {
                CallableStatement sta = connCrtl.prepareCall("{ ? = call adp_debug.set_breakpoint(?,?,?,?,?) }");
                sta.registerOutParameter(1, Types.VARCHAR);
                sta.setInt(2,line);
                sta.setString(3,name);
                sta.setString(4,owner);
                sta.setString(5,type);
                sta.setString(6,ns);
                sta.execute();
                String info = sta.getString(1);
                System.out.println(info);
                if(info.contains("set_breakpoint:"))throw new Exception(info);
            }
        }finally {
            getBreakPoints();
        }
    }

    @Override
    public void rmBreakPoints(List<Integer> lines) throws Exception {
        try {
            for (Integer line : lines) {
                // Ids are looked up under "Script", the executed block. Only a reply containing
                // "breakpoint deleted" counts as success.
                String info =SqlQueryUtil.selectOneColumn(connCrtl,String.format("select adp_debug.delete_bp(%s) from dual",breakPointsMaps.get("Script").get(line.toString()))).get(0);
                if (!info.contains("breakpoint deleted"))throw new Exception(info);
            }
        }finally {
            getBreakPoints();
        }
    }

    public void rmBreakPoints(String name,Integer line) throws Exception {
        try {
                // Looks the id up under the given object name in the map from the last refresh.
                String info =SqlQueryUtil.selectOneColumn(connCrtl,String.format("select adp_debug.delete_bp(%s) from dual",breakPointsMaps.get(name).get(line.toString()))).get(0);
                if (!info.contains("breakpoint deleted"))throw new Exception(info);
        }finally {
            getBreakPoints();
        }
    }

    @Override
    public List<Map<String, String>> getVarNames() throws Exception {
         //调试器未实现
        return new ArrayList<>();
    }

    @Override
    public String getVarValue(String name) throws Exception {
        //单引号转义，防止SQL注入
        String safeName = name == null ? null : name.replace("'", "''");
        List<String> l=SqlQueryUtil.selectOneColumn(connCrtl,String.format("select adp_debug.print_var('%s') from dual", safeName));
        return l.get(0);
    }

    public String showStack() throws Exception {
        List<String> list = SqlQueryUtil.selectOneColumn(connCrtl,"select adp_debug.get_stack from dual");
        System.out.println("stack->"+list.get(0));
        // A null value gives an empty string.
        if(null==list||list.get(0)==null) return "";
        return list.get(0);
    }

    public void showOutput() throws Exception {

        // Keeps polling with no delay and prints each line until the "EOF" marker arrives. An
        // empty or null reply just polls again.
        while (true ) {
            List<String> l = SqlQueryUtil.selectOneColumn(connCrtl,"select adp_debug.get_dblog from dual");
            if (l.size()==0||l.get(0)==null){
                System.out.println("dbms->");


            }else {
                String info=l.get(0);
                if(info.equals("EOF"))break;
                System.out.println("dbms->"+info);
            }
        }
    }


    @Override
    public List<Map<String, String>> getStack() throws Exception {
        // Returns null rather than an empty list, so callers must handle null.
        return null;
    }

    @Override
    public void stop() throws Exception {
        // Set before the abort, so the worker's resulting failure shows no popup.
        this.receStop = true;
        CallableStatement sta = connCrtl.prepareCall("{call adp_debug.abort}");
        sta.execute();
    }

    @Override
    public void close() {
        ConnUtil.close(connCrtl);
        ConnUtil.close(connRun);
    }

    public void addDebugInfo(String type,String name) throws Exception {
        // The type must be letter words separated by single spaces, such as "PACKAGE BODY". The
        // name stays unquoted when it is a simple identifier, so PACKAGE BODY with MY_PKG gives
        // "ALTER PACKAGE BODY MY_PKG COMPILE DEBUG".
        if (type == null || !type.trim().matches("[A-Za-z]+( [A-Za-z]+)*")) {
            throw new SQLException("Invalid object type: " + type);
        }
        Statement  update = connCrtl.createStatement();
        update.execute("ALTER "+type.trim()+" " + update.enquoteIdentifier(name, false) + " COMPILE DEBUG");
    }

    public boolean isDebugable(String type,String name) throws Exception {
       try {
           //单引号转义，防止SQL注入
           String safeType = type == null ? null : type.replace("'", "''");
           String safeName = name == null ? null : name.replace("'", "''");
           // Returns true only when the plsql_debug column equals "TRUE". Any exception is printed
           // and yields false.
           String sql="select plsql_debug from user_plsql_object_settings where type='"+safeType+"' and name='"+safeName+"'";
           List<String> l = SqlQueryUtil.selectOneColumn(connCrtl,sql);

           if (l.size()>0||l.get(0)!=null)
           {
               if(l.get(0).equals("TRUE")){
                   return true;
               }
           }
       }catch (Exception ex){
           System.out.println(ex.getMessage());
       }

        return false;

    }

}
