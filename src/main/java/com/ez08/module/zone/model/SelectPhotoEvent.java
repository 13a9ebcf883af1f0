/*
 * Holds picked paths as a LinkedList of strings, null until assigned.
 */
package com.ez08.module.zone.model;

import java.util.LinkedList;

/**
 * 选取图片返回
 */

public class SelectPhotoEvent {
    public LinkedList<String> paths;
}
