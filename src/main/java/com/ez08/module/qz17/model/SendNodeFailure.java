/*
 * Holds an int type and a String body, with no behaviour.
 */
package com.ez08.module.qz17.model;

public class SendNodeFailure {
    public int type;
    public String body;
}
