/*
 * Shows an error message in a modal dialog with no parent window. When no display is available, it
 * prints the message to standard error.
 */
package com.hh.frame.swingui.view.util;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * 弹出提示框；没有显示器时写到错误输出
 */
public class PopPaneUtil {

    public static void error(String msg) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(msg);
        } else {
            JOptionPane.showMessageDialog(null, msg, "错误", JOptionPane.ERROR_MESSAGE);
        }
    }

    public static void error(Exception e) {
        // Shows only the exception's message, without its type or stack trace.
        error(e.getMessage());
    }
}
