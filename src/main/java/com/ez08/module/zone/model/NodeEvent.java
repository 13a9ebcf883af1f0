package com.ez08.module.zone.model;

/**
 * Holds a single action string as its only state, null until set.
 */
public class NodeEvent {
    public String action;// 0删除节点
}
