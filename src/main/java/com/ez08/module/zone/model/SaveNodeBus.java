/*
 * Holds one long createTime, zero until a sender sets it.
 */
package com.ez08.module.zone.model;

/**
 * 保存提交节点bus
 */

public class SaveNodeBus {
    public long createTime;
}
