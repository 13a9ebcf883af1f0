/*
 * Adds nothing to Bean; its constructor only passes on the id, parent id and label.
 */
package com.ex.app.treelist;

/**
 * 树形列表的一个节点数据（如诊断术语：tid、父 tid、名称）
 */
public class FileBean extends Bean {

    public FileBean(int id, int pId, String label) {
        super(id, pId, label);
    }
}
