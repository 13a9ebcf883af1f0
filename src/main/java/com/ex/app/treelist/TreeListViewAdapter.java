/*
 * Turns the bean list into Node trees once in the constructor and flattens them in pre-order into
 * mAllNodes. mNodes is the subset whose ancestors are all expanded, and it is what the ListView
 * shows. The constructor installs the item click listener, which toggles a branch, rebuilds mNodes
 * and notifies the list before passing the node to the optional OnTreeNodeClickListener.
 * Subclasses only supply getConvertView to draw one node.
 */
package com.ex.app.treelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 树形 ListView 的适配器：把 Bean 列表按 id / pId 连成树，只显示父节点都已展开的节点。
 * 点击有子节点的项展开或收起，并把点击的节点交给 OnTreeNodeClickListener。
 */
public abstract class TreeListViewAdapter<T extends Bean> extends BaseAdapter {

    public interface OnTreeNodeClickListener {
        void onClick(Node node, int position);
    }

    protected Context mContext;
    protected LayoutInflater mInflater;
    /** 按树的先序排列的全部节点 */
    protected List<Node> mAllNodes = new ArrayList<Node>();
    /** 当前可见的节点 */
    protected List<Node> mNodes = new ArrayList<Node>();
    /**
     * Optional; while it is null, clicks only expand and collapse.
     */
    private OnTreeNodeClickListener onTreeNodeClickListener;

    /**
     * defaultExpandLevel：层级小于它的节点一开始就展开（根为 0 层）
     */
    public TreeListViewAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        buildTree(datas, defaultExpandLevel);
        filterVisible();
        // Replaces any click listener already set on the ListView; a listener set on it later
        // would replace this one.
        tree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Node node = mNodes.get(position);
                if (!node.isLeaf()) {
                    // Collapsing also collapses all descendants through Node.setExpand, so
                    // reopening a branch shows only its direct children.
                    node.setExpand(!node.isExpand());
                    // mNodes is rebuilt before notifying the list. The clicked node keeps its
                    // position, because toggling only adds or removes nodes after it.
                    filterVisible();
                    notifyDataSetChanged();
                }
                if (onTreeNodeClickListener != null) {
                    onTreeNodeClickListener.onClick(node, position);
                }
            }
        });
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
        this.onTreeNodeClickListener = onTreeNodeClickListener;
    }

    private void buildTree(List<T> datas, int defaultExpandLevel) {
        // Ids are map keys, so for a repeated id the last bean wins as the parent its children
        // attach to.
        Map<Integer, Node> byId = new HashMap<Integer, Node>();
        List<Node> nodes = new ArrayList<Node>();
        if (datas != null) {
            for (T bean : datas) {
                Node node = new Node(bean.getId(), bean.getpId(), bean.getLabel());
                byId.put(node.getId(), node);
                nodes.add(node);
            }
        }
        List<Node> roots = new ArrayList<Node>();
        for (Node node : nodes) {
            Node parent = byId.get(node.getpId());
            // A parent id that matches no bean, or a node naming itself as its parent, makes the
            // node a root. So parent id 0 means root only when no bean has id 0.
            if (parent != null && parent != node) {
                node.setParent(parent);
                parent.getChildren().add(node);
            } else {
                // Roots keep their input order, and children keep their input order under each
                // parent.
                roots.add(node);
            }
        }
        for (Node root : roots) {
            addNode(root, defaultExpandLevel);
        }
    }

    private void addNode(Node node, int defaultExpandLevel) {
        mAllNodes.add(node);
        // Levels come from the parent links, so all linking must finish before addNode runs. With
        // 1 only roots start open, and with 0 every node starts collapsed.
        if (node.getLevel() < defaultExpandLevel) {
            node.setExpand(true);
        }
        for (Node child : node.getChildren()) {
            addNode(child, defaultExpandLevel);
        }
    }

    private void filterVisible() {
        mNodes.clear();
        for (Node node : mAllNodes) {
            // Because mAllNodes is in pre-order, each visible child directly follows its parent
            // and earlier siblings' subtrees.
            if (node.isParentExpand()) {
                mNodes.add(node);
            }
        }
    }

    @Override
    public int getCount() {
        return mNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return mNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the node's own id as the row id.
        return mNodes.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getConvertView(mNodes.get(position), position, convertView, parent);
    }

    public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);
}
