package com.ex.app.utils;

import android.text.TextUtils;

import com.ex.app.somenew.BlockModel;
import com.ex.app.somenew.MapItem;
import com.ez08.tools.EzParseJson2Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON of the home tiles to BlockModels, and MapItem lists back to JSON.
 * <p>
 * Values: strings and numbers become Strings, JSON null "", objects com.ex.app.somenew.MapItem,
 * arrays Lists. A string starting with "@{" is an action written as JSON after the "@"
 * (e.g. "ezAction": "@{\"targetClass\":\"TeamActivity\"}") and becomes a MapItem.
 */
public class EzParseJson2Map1 {

    /**
     * Blocks of a JSON array; each keeps its own JSON as blockJson. null, empty or bad input gives
     * an empty list; elements that are not objects are skipped.
     */
    public static List<BlockModel> paresJsonFromArray(String json) {
        List<BlockModel> list = new ArrayList<BlockModel>();
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(json.trim());
            for (int i = 0; i < array.length(); i++) {
                Object o = array.opt(i);
                if (o instanceof JSONObject) {
                    list.add(toBlock((JSONObject) o));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * One block from a JSON object; null on bad input.
     */
    public static BlockModel parseJsonFromObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return toBlock(new JSONObject(json.trim()));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A list of MapItems (com.ez08.tools or com.ex.app.somenew) as a JSON array of objects.
     */
    public static JSONArray paresMapItemToJsonArray(List<?> items) {
        JSONArray array = new JSONArray();
        if (items == null) {
            return array;
        }
        for (Object o : items) {
            if (o instanceof com.ez08.tools.MapItem) {
                array.put(EzParseJson2Map.parseMapItem2Json((com.ez08.tools.MapItem) o));
            } else if (o instanceof MapItem) {
                com.ez08.tools.MapItem item = new com.ez08.tools.MapItem();
                item.setMap(((MapItem) o).getMap());
                array.put(EzParseJson2Map.parseMapItem2Json(item));
            } else if (o != null) {
                array.put(o);
            }
        }
        return array;
    }

    private static BlockModel toBlock(JSONObject obj) {
        BlockModel block = new BlockModel();
        block.setMap(toMap(obj));
        block.setBlockJson(obj.toString());
        return block;
    }

    private static Map<String, Object> toMap(JSONObject obj) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(obj.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return "";
        } else if (value instanceof JSONObject) {
            MapItem item = new MapItem();
            item.setMap(toMap((JSONObject) value));
            return item;
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        } else if (value instanceof String && ((String) value).startsWith("@{")) {
            try {
                MapItem item = new MapItem();
                item.setMap(toMap(new JSONObject(((String) value).substring(1))));
                return item;
            } catch (JSONException e) {
                e.printStackTrace();
                return value;
            }
        }
        return value.toString();
    }
}
