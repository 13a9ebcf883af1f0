package com.ez08.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Data of one EzViewFrame: the values (map), which value goes to which child tag (ezContentMap)
 * and the action of a tap (ezAction).
 */
public class CustomItemModel implements Serializable {

    private Map<String, Object> map = new HashMap<>();
    private Map<String, String> ezContentMap;
    private EzAction ezAction;

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }

    public Map<String, String> getEzContentMap() {
        return ezContentMap;
    }

    public void setEzContentMap(Map<String, String> ezContentMap) {
        this.ezContentMap = ezContentMap;
    }

    public EzAction getEzAction() {
        return ezAction;
    }

    public void setEzAction(EzAction ezAction) {
        this.ezAction = ezAction;
    }
}
