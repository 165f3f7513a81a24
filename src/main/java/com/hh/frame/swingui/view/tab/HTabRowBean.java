/*
 * Holds one table row's original values, mapping column name to value. It keeps the map reference
 * it is given.
 */
package com.hh.frame.swingui.view.tab;

import java.util.Map;

/**
 * 表格中的一行
 */
public class HTabRowBean {

    /**
     * 行的原始数据，列名到值
     */
    private final Map<String, String> oldRow;

    public HTabRowBean(Map<String, String> oldRow) {
        this.oldRow = oldRow;
    }

    public Map<String, String> getOldRow() {
        return oldRow;
    }
}
