/*
 * Tree-list record of an id, a parent id and display text. TreeListViewAdapter reads these three
 * values to build Node objects and link them.
 */
package com.ex.app.treelist;

/**
 * 树形列表的一项数据：自身 id、父 id（0 表示根）和显示文字
 */
public class Bean {

    private int id;
    private int pId;
    private String label;

    public Bean(int id, int pId, String label) {
        this.id = id;
        this.pId = pId;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public String getLabel() {
        return label;
    }
}
