/*
 * Holds a reply's single result field as a string, such as "true", not as a boolean.
 */
package com.ez08.module.auth.model;

/**
 * 验证短信码与邀请码的应答：{"result":"true"}
 */
public class Result {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
