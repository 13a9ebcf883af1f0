/*
 * Carries an int type and an optional reason; the no-argument constructor leaves type 0 and reason
 * null.
 */
package com.ez08.model;

public class LoginArgument {
    public int type;
    public String reason;

    public LoginArgument() {
    }
    public LoginArgument(int type) {
        this.type = type;
    }

    public LoginArgument(int type, String reason) {
        this.reason = reason;
        this.type = type;
    }
}
