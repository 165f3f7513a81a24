package com.hh.frame.create_dbobj.function.debug;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.db.ConnUtil;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * A debugger works over two sessions. connRun executes the code being debugged, and connCrtl
 * steers it from a second session.
 */
public abstract class AbsDebug {

    protected JdbcBean jdbcBean;
    protected Connection connCrtl = null;//控制台
    protected Connection connRun = null;//被调试方
    protected String procID;//执行函数标识
    /**
     * stop() sets this flag before aborting the run, so the run thread's resulting SQL error is
     * not shown as a popup.
     */
    protected boolean receStop = false;



    /**
     * 构造
     */
    public AbsDebug(){

    }

    /**
     * 构造
     * @param jdbcBean
     * @param procID
     * @throws Exception
     */
    public  AbsDebug(JdbcBean jdbcBean, String procID)throws Exception{
        this.jdbcBean = jdbcBean;
        this.procID = procID;
        // Only connRun is opened here. connCrtl stays null until a subclass's runProc opens it, so
        // the control calls depend on runProc having run.
        this.connRun = ConnUtil.getConn(jdbcBean);
    }


    /**
     * 运行
     * @throws Exception
     */
    public abstract void runProc(String proc,Object ...param ) throws Exception;

    /**
     * 行+1
     * @return
     * @throws Exception
     */
    public abstract int stepOver() throws Exception ;


    /**
     * 行+1的方式进入方法
     * @return
     * @throws Exception
     */
    public abstract int stepInto() throws Exception ;

    /**
     * 获取源代码文本
     * @return
     * @throws Exception
     */
    public abstract String getSource() throws Exception ;

    /**
     * 继续执行到下个断点中
     * @return
     * @throws Exception
     */
    public abstract int contineGo() throws Exception ;

    /**
     * 获取所有断点
     * @return
     * @throws Exception
     */
    public abstract List<Integer> getBreakPoints() throws Exception ;

    /**
     * 设置断点
     * @param lines
     * @throws Exception
     */
    public abstract void setBreakPoints(List<Integer> lines ) throws Exception ;

    /**
     * 移除断点
     * @param lines
     * @throws Exception
     */
    public abstract void rmBreakPoints(List<Integer> lines ) throws Exception ;

    /**
     * 获取所有变量名和类型
     * @return String数组 col：名称 type
     * @throws Exception
     */
    public abstract List<Map<String,String>> getVarNames() throws Exception;

    /**
     * 获取变量值
     * @param varName
     * @return null：该行获取不到改变量值，请稍后再试
     * @throws Exception
     */
    public abstract String getVarValue(String varName) throws Exception;

    /**
     * 获取调用栈
     * @return
     * @throws Exception
     */
    public abstract List<Map<String,String>> getStack() throws Exception;

    /**
     * 停止，终止
     * @throws Exception
     */
    public abstract void stop() throws Exception;

    /**
     * Takes no exception, so callers can use it from error handlers.
     */
    public abstract void close();

}
