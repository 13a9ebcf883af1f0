/*
 * Carries a successful send's raw response JSON and the local row _id.
 */
package com.ez08.module.newzone.bean;

/**
 * 发图文成功，给出返回的json和本地_id
 *
 */
public class SendNodeSuccessEvent {
    public String json;
    public long _id;
}
