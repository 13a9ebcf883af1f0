/*
 * Holds a LinkedList of path strings; it is null until assigned.
 */
package com.ez08.module.qz17.model;

import java.util.LinkedList;

public class SelectPhotoEvent {
    public LinkedList<String> paths;
}
