/*
 * Thin wrappers over java.util.logging. Errors go at SEVERE level to the logger named after the
 * given class; info goes to LM's own logger.
 */
package com.hh.frame.common.util;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 日志
 */
public class LM {

    public static void error(Class<?> clazz, Throwable e) {
        Logger.getLogger(clazz.getName()).log(Level.SEVERE, e.getMessage(), e);
    }

    public static void error(Class<?> clazz, String msg) {
        Logger.getLogger(clazz.getName()).severe(msg);
    }

    /**
     * msg is a MessageFormat pattern, so {0} is replaced by args[0].
     */
    public static void info(String title, String msg, Object[] args) {
        Logger.getLogger(LM.class.getName()).info(title + ": " + MessageFormat.format(msg, args));
    }
}
