/*
 * Loads language text once at class initialization and returns values keyed under this base
 * class's name, shared by all subclasses.
 */
package com.hh.frame.create_dbobj.function;

import com.hh.frame.lang.LangMgr2;

import java.io.IOException;

public abstract class AbsMr {

    static {
        try {
            LangMgr2.loadMerge(AbsMr.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public  String getLang(String key){
        return LangMgr2.getValue(AbsMr.class.getName(), key);
    }
}
