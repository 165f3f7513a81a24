/*
 * Index access into a parsed array, wrapping each element back into a Json so that nested values
 * can be viewed again.
 */
package com.hh.frame.json;

import org.json.JSONArray;

/**
 * JSON 数组
 */
public class JsonArray {

    private final JSONArray array;

    JsonArray(JSONArray array) {
        this.array = array;
    }

    public Json get(int index) {
        return new Json(array.get(index));
    }
}
