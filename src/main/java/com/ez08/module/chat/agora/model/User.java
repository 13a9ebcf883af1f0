/*
 * Immutable pairing of a numeric uid with a display name.
 */
package com.ez08.module.chat.agora.model;

public class User {
    public final String name;
    public final int uid;

    public User(int uid, String name) {
        this.uid = uid;
        this.name = name;
    }
}
