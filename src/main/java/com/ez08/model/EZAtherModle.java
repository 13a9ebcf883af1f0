/*
 * Serializable wrapper exposing one mutable string-to-string map as a public field.
 */
package com.ez08.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EZAtherModle implements Serializable {
    public Map<String ,String> map = new HashMap<>();
}
