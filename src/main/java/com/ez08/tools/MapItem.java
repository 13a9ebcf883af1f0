package com.ez08.tools;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 通用数据模型：包装一个 Map<String,Object>，用于列表行、plist 配置和 Intent 传值。
 * 由 EzParseJson2Map / EzPlistHandler 填充：嵌套对象为 MapItem，数组为 List，标量为 String。
 * 作为 Intent extra 传递，所以放入的值也必须可序列化。
 */
public class MapItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, Object> map = new HashMap<String, Object>();

    public MapItem() {
    }

    /**
     * 从不返回 null，调用方可以直接 put
     */
    public Map<String, Object> getMap() {
        if (map == null) {
            map = new HashMap<String, Object>();
        }
        return map;
    }

    /**
     * 传入 null 时清空为一个新的空 map
     */
    public void setMap(Map<String, Object> map) {
        this.map = map != null ? map : new HashMap<String, Object>();
    }

    @Override
    public String toString() {
        return "MapItem" + getMap();
    }
}
