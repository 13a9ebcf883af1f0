// Stand-in for KeyValueBean of the warmtel ExpandTabView widget (com.warmtel.expandtab, not served;
// the app uses a customised copy that also carries a MapItem): one entry of a drop-down list.
package com.warmtel.expandtab;

import com.ez08.tools.MapItem;

import java.io.Serializable;

public class KeyValueBean implements Serializable {

    private String key;
    private String value;
    private MapItem mapItem;

    public KeyValueBean() {
    }

    public KeyValueBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public MapItem getMapItem() {
        return mapItem;
    }

    public void setMapItem(MapItem mapItem) {
        this.mapItem = mapItem;
    }
}
