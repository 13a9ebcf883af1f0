/*
 * Pairs a body string with a long _id, both unset by default.
 */
package com.ez08.module.zone.model;

/**
 * 发送节点失败事件
 */

public class SendNodeFailure {
   public String body;
   public long _id;
}
