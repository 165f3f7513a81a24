/*
 * Wraps a value parsed by org.json and hands it out as an object or array view.
 * JSONTokener.nextValue can also yield a string, number, boolean or JSONObject.NULL.
 */
package com.hh.frame.json;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 一个 JSON 值，由 parse 读出
 */
public class Json {

    private final Object value;

    Json(Object value) {
        this.value = value;
    }

    public static Json parse(String text) {
        return new Json(new JSONTokener(text).nextValue());
    }

    public JsonObject asObject() {
        // A plain cast, so calling it on a non-object value throws ClassCastException. asArray
        // behaves the same way for non-arrays.
        return new JsonObject((JSONObject) value);
    }

    public JsonArray asArray() {
        return new JsonArray((JSONArray) value);
    }
}
