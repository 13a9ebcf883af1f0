/*
 * Contract with one method, getWords, returning a String.
 */
package com.ez08.module.chat;

public interface EZContactsInterface {
    String getWords();
}
