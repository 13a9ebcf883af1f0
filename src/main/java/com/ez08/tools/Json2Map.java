/*
 * Reads flat key-value text into a HashMap of strings, wrapping bare text in braces and letting
 * org.json parse it.
 */
package com.ez08.tools;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 把 {"key":"value"} 形式的映射文本转成 Map<String,String>。
 * 外层花括号可以省略（如 "title:t1,time:t2"），键值可以不加引号。
 */
public class Json2Map {

    /**
     * 输入为 null、空或无法解析时返回空 map
     */
    public static Map<String, String> convert(String json) {
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        String text = json.trim();
        if (!text.startsWith("{")) {
            // Only a missing opening brace triggers wrapping: "a:1" becomes "{a:1}".
            text = "{" + text + "}";
        }
        try {
            JSONObject object = new JSONObject(text);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns non-string values into text, so {"n":1} gives "1" and a nested
                // object gives its JSON text.
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
}
