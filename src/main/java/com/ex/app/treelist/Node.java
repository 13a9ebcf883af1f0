/*
 * A tree node with an id, parent id, name, expand flag, parent link and child list;
 * TreeListViewAdapter sets the links. Level and visibility are not stored but worked out on each
 * call by walking up the parent links.
 */
package com.ex.app.treelist;

import java.util.ArrayList;
import java.util.List;

/**
 * 树的节点：由 Bean 生成，记下父子关系、层级和展开状态
 */
public class Node {

    private int id;
    private int pId;
    private String name;
    /**
     * False by default, so every new node starts collapsed.
     */
    private boolean expand;
    private Node parent;
    private List<Node> children = new ArrayList<Node>();

    public Node(int id, int pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    /**
     * A leaf is a node that has no children now; the adapter adds children only while it builds
     * the tree.
     */
    public boolean isLeaf() {
        return children.size() == 0;
    }

    /**
     * 根为 0 层，子节点逐层加 1
     */
    public int getLevel() {
        // Recursive over the ancestors. A node with a parent and a grandparent returns 2.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isExpand() {
        return expand;
    }

    /**
     * 收起时一并收起所有子孙
     */
    public void setExpand(boolean expand) {
        this.expand = expand;
        if (!expand) {
            for (Node child : children) {
                child.setExpand(false);
            }
        }
    }

    /**
     * 父节点都展开时才可见
     */
    public boolean isParentExpand() {
        // True only when every ancestor is expanded; a root is always visible.
        return parent == null || (parent.isExpand() && parent.isParentExpand());
    }
}
