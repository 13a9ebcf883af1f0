/*
 * Event carrying the grid index and the path of one selected image; the setters store the values
 * without checking them.
 */
package com.ez08.module.zone.model;

/**
 * 图片选中事件：index 为图片在网格中的位置，path 为图片路径
 */
public class ImageSelectEvent {
    private int index;
    private String path;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
