/*
 * Draws each visible node as a simple_list_item_1 row. Its text starts with "+ " for a collapsed
 * branch, "- " for an expanded one and nothing for a leaf, and its left padding grows with the
 * node's level.
 */
package com.ex.app.treelist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * 树形列表的简单行：一行文字，按层级缩进，有子节点的项前面标出展开状态
 */
public class SimpleTreeAdapter<T extends Bean> extends TreeListViewAdapter<T> {

    public SimpleTreeAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel) {
        super(tree, context, datas, defaultExpandLevel);
    }

    @Override
    public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is. The text and left padding are set below on every
            // call, so old values do not carry over.
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView label = (TextView) convertView.findViewById(android.R.id.text1);
        String mark = node.isLeaf() ? "" : (node.isExpand() ? "- " : "+ ");
        label.setText(mark + node.getName());
        int indent = (int) (20 * mContext.getResources().getDisplayMetrics().density);
        // Level + 1 gives roots one step of indent too. At density 2 a level-1 node gets 2 × 40 =
        // 80 px.
        convertView.setPadding(indent * (node.getLevel() + 1), convertView.getPaddingTop(),
                convertView.getPaddingRight(), convertView.getPaddingBottom());
        return convertView;
    }
}
