package com.ex.app.somenew;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Data of a home tile: a map of the block's JSON keys. Nested actions ("ezAction") are MapItems
 * too. Serializable because tiles pass it as the "cell" extra, so its values must be too.
 */
public class MapItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, Object> map = new HashMap<String, Object>();

    public MapItem() {
    }

    /**
     * Never null and mutable.
     */
    public Map<String, Object> getMap() {
        if (map == null) {
            map = new HashMap<String, Object>();
        }
        return map;
    }

    /**
     * null gives a new empty map.
     */
    public void setMap(Map<String, Object> map) {
        this.map = map != null ? map : new HashMap<String, Object>();
    }

    @Override
    public String toString() {
        return "MapItem" + getMap();
    }
}
