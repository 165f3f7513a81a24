/*
 * Thin wrapper over a JSONObject for building members by name and reading them back as text.
 */
package com.hh.frame.json;

import org.json.JSONObject;

/**
 * JSON 对象
 */
public class JsonObject {

    private final JSONObject object;

    public JsonObject() {
        this(new JSONObject());
    }

    JsonObject(JSONObject object) {
        this.object = object;
    }

    public JsonObject add(String name, String value) {
        // Returns this so that calls can be chained. org.json removes the key when the value is
        // null.
        object.put(name, value);
        return this;
    }

    /**
     * 成员的文本；没有该成员或为 null 时返回 null
     */
    public String getString(String name) {
        Object value = object.opt(name);
        // Non-string members are turned into text by toString, so the number 5 reads as "5".
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

}
