/*
 * Converts between org.json text and MapItem trees in both directions. Reading starts at
 * paresJsonFromArray or parseJsonFromObject and recurses through parseValue, which hands objects
 * to parseObject and arrays to parseArray; writing goes through parseMapItem2Json and toJsonValue.
 * Because scalars are stored as strings, a round trip changes their JSON type: {"n":5} reads as
 * "5" and writes back as {"n":"5"}.
 */
package com.ez08.tools;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON 与 MapItem 互转。
 * 对象 -> MapItem，数组 -> List（元素为 MapItem、String 或嵌套 List），
 * 数字、布尔等标量一律转成 String，JSON null 转成 ""。
 * 数组的 toString() 是它原来的 JSON 文本（读者按 ["a","b"] 切分）。
 */
public class EzParseJson2Map {

    /**
     * 解析出的数组：元素同 List，toString() 给出 JSON 文本
     */
    static class JsonList extends ArrayList<Object> {
        /**
         * Captured once at construction from the source array, so adding to or removing from the
         * list afterwards does not change what toString returns.
         */
        private final String json;

        JsonList(String json) {
            this.json = json;
        }

        @Override
        public String toString() {
            return json;
        }
    }

    /**
     * 解析 JSON 数组；输入为空或不是数组时返回空 list
     */
    public static List<MapItem> paresJsonFromArray(String json) {
        List<MapItem> list = new ArrayList<MapItem>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json.trim());
            for (int i = 0; i < array.length(); i++) {
                Object value = array.opt(i);
                // Example: [1,{"a":2}] yields two MapItems, {value="1"} and {a="2"}.
                if (value instanceof JSONObject) {
                    list.add(parseObject((JSONObject) value));
                } else {
                    // 非对象的元素包成 {"value": ...}，保证 list 中都是 MapItem
                    MapItem item = new MapItem();
                    item.getMap().put("value", parseValue(value));
                    list.add(item);
                }
            }
        } catch (JSONException e) {
            // Only the JSONArray constructor can throw here, so bad input leaves the list empty
            // rather than half filled.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析 JSON 对象；输入为空或不是合法对象时返回 null
     */
    public static MapItem parseJsonFromObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Callers must handle null here; unlike paresJsonFromArray, failure does not give an
            // empty result.
            return parseObject(new JSONObject(json.trim()));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * MapItem 转回 JSONObject：MapItem -> 对象，List/数组 -> JSONArray，其它值原样放入
     */
    public static JSONObject parseMapItem2Json(MapItem item) {
        JSONObject object = new JSONObject();
        if (item == null) {
            return object;
        }
        for (Map.Entry<String, Object> entry : item.getMap().entrySet()) {
            try {
                // A put that throws loses only that entry; the remaining entries are still copied.
                object.put(entry.getKey(), toJsonValue(entry.getValue()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * 把 string-array 资源转成 map，每一项写作 "key:value"（按第一个冒号分开）；
     * 没有冒号的项以整项为 key，值为 ""
     */
    public static Map<String, String> parseStringArray(Context context, int arrayResId) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        String[] items = context.getResources().getStringArray(arrayResId);
        for (String s : items) {
            if (s == null) {
                continue;
            }
            // Split at the first colon only: "a:b:c" gives key "a" and value "b:c"; a repeated key
            // keeps its first position in the LinkedHashMap but takes the later value.
            int index = s.indexOf(':');
            if (index < 0) {
                map.put(s.trim(), "");
            } else {
                map.put(s.substring(0, index).trim(), s.substring(index + 1).trim());
            }
        }
        return map;
    }

    static MapItem parseObject(JSONObject object) {
        MapItem item = new MapItem();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // MapItem keeps its keys in a HashMap, so the JSON key order is not preserved.
            item.getMap().put(key, parseValue(object.opt(key)));
        }
        return item;
    }

    static List<Object> parseArray(JSONArray array) {
        // array.toString() is org.json's compact text, for example ["a","b"], which
        // JsonList.toString returns later.
        List<Object> list = new JsonList(array.toString());
        for (int i = 0; i < array.length(); i++) {
            list.add(parseValue(array.opt(i)));
        }
        return list;
    }

    static Object parseValue(Object value) {
        // A missing element and JSON null both become "", so the two cannot be told apart after
        // parsing.
        if (value == null || value == JSONObject.NULL) {
            return "";
        } else if (value instanceof JSONObject) {
            return parseObject((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return parseArray((JSONArray) value);
        } else {
            // Other scalars keep org.json's text form: 1.5 gives "1.5", true gives "true".
            return value.toString();
        }
    }

    static Object toJsonValue(Object value) {
        if (value == null) {
            // Java null is written as JSON null rather than skipped, so the key stays present.
            return JSONObject.NULL;
        } else if (value instanceof MapItem) {
            return parseMapItem2Json((MapItem) value);
        } else if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    // String.valueOf turns any key into a name; a null key becomes "null".
                    object.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return object;
        } else if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object o : (List<?>) value) {
                array.put(toJsonValue(o));
            }
            return array;
        } else if (value instanceof Object[]) {
            JSONArray array = new JSONArray();
            for (Object o : (Object[]) value) {
                array.put(toJsonValue(o));
            }
            return array;
        }
        // Strings, numbers and booleans go in unchanged, since JSONObject.put and JSONArray.put
        // accept them directly.
        return value;
    }
}
