/*
 * Serializable holder of three Strings: id, name and img.
 */
package com.ez08.module.qz17.model;

import java.io.Serializable;

public class Qz17AtModel implements Serializable {
    public String id;
    public String name;
    public String img;
}
