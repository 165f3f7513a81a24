/*
 * Drives a step debugger for one stored function through the server's pldbg_ functions, using two
 * connections: connRun executes the debugged call and connCrtl sends the debugger commands. The
 * constructor marks the function on connRun. runProc then starts the call on a worker thread,
 * reads the debug port from the statement's first warning, and attaches connCrtl to that port to
 * get sessionNum. Every later step, breakpoint, variable and stack query passes sessionNum, so
 * they only work after runProc returns. getInfo collects server messages and, once the worker has
 * finished, the call's result.
 */
package com.hh.frame.create_dbobj.function.debug;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.ConnUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.swingui.view.util.PopPaneUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * @ClassName HHdbDebug
 * 每个接口都需要判断连接 不然报错退出了
 */
public class HHdbDebug extends AbsDebug {

    /**
     * Parsed from the first warning the running call raises; stays -1 until runProc gets that far.
     */
    private int portNum=-1;//测试的占用的端口号 runProc里获取
    /**
     * Returned by pldbg_attach_to_port and inserted into every control query.
     */
    private int sessionNum=-1;//测试的会话, 第二个链接， 每一个接口需要加上
    /**
     * Written by the worker thread from Statement.execute; getInfo reads it only after isEnd is
     * set.
     */
    private boolean hasResult;//用于执行存储过程后的结果接收
    /**
     * Set only when execute returns normally, so it stays false if the call fails or is aborted.
     */
    public boolean isEnd=false;//用于在存储过程执行完毕后， 线程结束，按钮恢复可用

    /**
     * Kept in a field so the main thread can poll its warnings while the worker thread is blocked
     * in execute.
     */
    private Statement stmt;//与hhdbCore 连接
    private ResultSet rs;

    /**
     * super opens connRun; pldbg_oid_debug then runs on that same connection, with procID inserted
     * unquoted into the SQL text.
     */
    public HHdbDebug(JdbcBean jdbcBean, String procID) throws Exception {
        super(jdbcBean, procID);
        SqlQueryUtil.select(connRun,String.format("select pldbg_oid_debug(%s)", procID));
    }

    /**
     * SESSION = SELECT pldbg_attach_to_port(PORT);
     * @param proc
     * @param param
     * @throws Exception
     */
    @Override
    public void runProc(String proc,Object... param) throws Exception {
       // The code is formatted only when parameters are given, so a % in it is kept as written.
       if (param!=null && param.length > 0){
           // Example: "select f(%s)" with param 7 becomes "select f(7)".
           proc=String.format(proc,param);
       }

       stmt = connRun.createStatement(); //调用语句的连接

       // A second connection is needed because connRun stays busy inside the debugged call.
       connCrtl = ConnUtil.getConn(jdbcBean); //控制台连接

       String sql=proc;

       // The call pauses inside the server until control commands resume it, so it runs on its own
       // thread and runProc returns while it is still running.
       new Thread(()-> {
               try {

                   hasResult = stmt.execute(sql);
                   //hold住不能有其他堵塞的接口调用

                   isEnd = true;

               } catch (SQLException e) {
                   // Any failure closes every connection; the popup is skipped when stop() caused
                   // the failure.
                   close();
                   e.printStackTrace();
                   if (!receStop) {
                       PopPaneUtil.error(e.getMessage());
                   }
               }
       }).start();

        // Gives the worker time to enter execute before warnings are polled.
        Thread.sleep(500L);

        //在运行后从warning中获取端口号码
       SQLWarning warning = stmt.getWarnings();
       long time = System.currentTimeMillis();
       // Polls without sleeping; if no warning appears within 5000 ms of the first check, it
       // throws.
       while (warning==null){
           //这里update后就知道运行成功 开启了多少端口
           warning = stmt.getWarnings();
           if (System.currentTimeMillis()-time>5000)throw new Exception("不能获取运行窗口");
       }
       try {
           // The first 11 characters of the message are dropped and the rest is parsed as the
           // port; a shorter message or a non-numeric tail raises the same generic exception.
           portNum = Integer.parseInt(warning.getMessage().substring(11));
       }catch (Exception e){
           throw new Exception("不能获取运行窗口");
       }

        // The result is cast to int, so the column must come back as an Integer.
        Map<String, Object> map = SqlQueryUtil.selectOne(connCrtl,String.format("select pldbg_attach_to_port(%s)", portNum));
        sessionNum= (int) map.get("pldbg_attach_to_port");

    }

    @Override
    public String getSource() throws SQLException {
        //获取整段代码行数
        Map<String, String> map = SqlQueryUtil.selectOneStrMap(connCrtl,String.format("select pldbg_get_source(%s,%s)", sessionNum, procID));
        return map.get("pldbg_get_source");

    }

    /**
     * A blank id (null, empty or whitespace) falls back to procID; any other id fetches the source
     * of that function in the same session.
     */
    public String getSource(String id) throws SQLException {
        //获取整段代码行数
        Map<String, String> map = SqlQueryUtil.selectOneStrMap(connCrtl,String.format("select pldbg_get_source(%s,%s)", sessionNum,StringUtils.isNotBlank(id)?id:procID));
        return map.get("pldbg_get_source");
    }


    /**
     * Returns the line where execution stops next; the unboxing cast throws if linenumber is
     * missing.
     */
    @Override
    public int stepOver() throws Exception {
        Map<String, Object> map = SqlQueryUtil.selectOne(connCrtl,String.format("select linenumber FROM pldbg_step_over(%s);", sessionNum));
        return (int) map.get("linenumber");
    }

    @Override
    public int stepInto() throws Exception {
        Map<String, Object> map = SqlQueryUtil.selectOne(connCrtl,String.format("select linenumber FROM pldbg_step_into(%s);", sessionNum));
        return (int) map.get("linenumber");
    }

    @Override
    public int contineGo() throws SQLException {
        Map<String, Object> map = SqlQueryUtil.selectOne(connCrtl,String.format("select linenumber FROM pldbg_continue(%s);", sessionNum));
        return (int) map.get("linenumber");
    }

    /**
     * Line numbers arrive as text and are parsed; non-numeric text throws NumberFormatException.
     */
    @Override
    public List<Integer> getBreakPoints() throws Exception {
        List<String> list = SqlQueryUtil.selectOneColumn(connCrtl,String.format("select linenumber from pldbg_get_breakpoints(%s);", sessionNum));
        return list.stream().map(Integer::valueOf).collect(Collectors.toList());
    }

    /**
     * -1 entries are skipped. Each line is a separate query, so lines before a failing one stay
     * set.
     */
    @Override
    public void setBreakPoints(List<Integer> lines) throws Exception {
        for (Integer line : lines) {
            if (-1!=line){
                SqlQueryUtil.selectOne(connCrtl,String.format("SELECT * FROM pldbg_set_breakpoint(%s,%s,%s); ", sessionNum, procID,line));
            }
        }
    }

    /**
     * Same as setBreakPoints, but targets the given function id instead of procID.
     */
    public void setBreakPoints(List<Integer> lines,String id) throws Exception {
        for (Integer line : lines) {
            if (-1!=line){
                SqlQueryUtil.selectOne(connCrtl,String.format("SELECT * FROM pldbg_set_breakpoint(%s,%s,%s); ", sessionNum, id,line));
            }
        }
    }

    @Override
    public void rmBreakPoints(List<Integer> lines) throws Exception {
        for (Integer line : lines) {
            if (-1!=line){
                SqlQueryUtil.selectOne(connCrtl,String.format("SELECT * FROM pldbg_drop_breakpoint(%s,%s,%s); ", sessionNum, procID,line));
            }
        }
    }

    /**
     * Single-line overload for a given function id; -1 is ignored.
     */
    public void rmBreakPoints(Integer line,String id) throws Exception {

            if (-1!=line){
                SqlQueryUtil.selectOne(connCrtl,String.format("SELECT * FROM pldbg_drop_breakpoint(%s,%s,%s); ", sessionNum, id,line));
            }
    }


    @Override
    public List<Map<String, String>> getVarNames() throws Exception {
        // Each map holds name, type (rendered by format_type) and value.
        List<Map<String, String>> maps = SqlQueryUtil.selectStrMapList(connCrtl, String.format("select name,format_type(dtype, NULL) as type,value from pldbg_get_variables(%s)", sessionNum));
        return maps;
    }

    @Override
    public String getVarValue(String name) throws Exception {
        //单引号转义，防止SQL注入
        String safeName = name == null ? null : name.replace("'", "''");
        List<String> l = SqlQueryUtil.selectOneColumn(connCrtl, String.format("select value from pldbg_get_variables(%s) where name='%s'", sessionNum, safeName));
        // An empty result, for example a name not visible at the current line, yields null.
        if(l.size()==0) return null;
        return l.get(0);
    }

    @Override
    public List<Map<String, String>> getStack() throws Exception {
        List<Map<String, String>> li = new LinkedList<>();

        // Once the call has ended, an empty list is returned and no query is sent.
        if (!isEnd) {
            li = SqlQueryUtil.selectStrMapList(connCrtl, String.format("SELECT level, func as oid, targetname as name,args as value,linenumber as row FROM pldbg_get_stack(%s) ORDER BY level", sessionNum));
        }

        return li;
    }

    @Override
    public void stop() throws Exception {
        // Set before the abort, so the SQLException the worker then gets does not pop up.
        receStop = true;
        SqlQueryUtil.selectOne(connCrtl,String.format("SELECT * FROM pldbg_abort_target(%s); ", sessionNum));
    }

    @Override
    public void close() {
        // Closes in order. The first exception skips the remaining closes and shows a popup.
        try {
            if (rs != null) rs.close();
            if (stmt != null) stmt.close();
            ConnUtil.close(connCrtl);
            ConnUtil.close(connRun);
        } catch (Exception e) {
            e.printStackTrace();
            PopPaneUtil.error(e.getMessage());
        }
    }

    /**
     * Appends each warning message plus a newline to str. When the call has finished with a result
     * set, the rows are read into the map keyed by column label. Later rows overwrite earlier
     * ones, so for rows a=1 and then a=2 the map ends as {a=2}.
     */
    public Map<String,String> getInfo(StringBuffer str) throws Exception {
        Map<String,String> map=new LinkedHashMap<>();

        SQLWarning warn = stmt.getWarnings();
        if (warn!=null)
            warn.forEach(ite->{
                  str.append(ite.getMessage()+"\n");
                });

        if (isEnd&&hasResult) {
                // Stored in the field so close() releases it.
                rs = stmt.getResultSet(); //获取结果集

                while (rs.next()) {
                    ResultSetMetaData rsmd = rs.getMetaData(); // 获得结果集列名和类型相关数据的对象
                    for (int i = 0; i < rsmd.getColumnCount(); i++) {
                        // JDBC columns are 1-based, hence i + 1.
                        map.put(rsmd.getColumnLabel(i + 1), rs.getString(i + 1));
                    }
                }
            }




        return map;
    }

}
