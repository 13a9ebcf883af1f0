// Stand-in for PopOneListView of the warmtel ExpandTabView widget (com.warmtel.expandtab, not
// served): a one-level list of KeyValueBean values shown in an ExpandPopTabView drop-down. A tap
// selects the entry, shows its value on the tab, closes the drop-down and tells the listener.
package com.warmtel.expandtab;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PopOneListView extends LinearLayout {

    public interface OnSelectListener {
        void getValue(KeyValueBean keyValueBean);
    }

    private final ListView mListView;
    private final List<KeyValueBean> mData = new ArrayList<>();
    private String mDefaultValue;
    private int mSelected = -1;
    private ArrayAdapter<KeyValueBean> mAdapter;

    public PopOneListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mListView = new ListView(context);
        addView(mListView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setDefaultSelectByValue(String value) {
        mDefaultValue = value;
    }

    public void setCallBackAndData(List<KeyValueBean> data, final ExpandPopTabView expandPopTabView, final OnSelectListener listener) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        mSelected = -1;
        for (int i = 0; i < mData.size(); i++) {
            if (mDefaultValue != null && mDefaultValue.equals(mData.get(i).getValue())) {
                mSelected = i;
                break;
            }
        }
        mAdapter = new ArrayAdapter<KeyValueBean>(getContext(), android.R.layout.simple_list_item_1, mData) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setText(getItem(position).getValue());
                textView.setBackgroundColor(position == mSelected ? 0xffeeeeee : Color.TRANSPARENT);
                return textView;
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelected = position;
                mAdapter.notifyDataSetChanged();
                KeyValueBean bean = mData.get(position);
                if (expandPopTabView != null) {
                    expandPopTabView.setToggleButtonText(PopOneListView.this, bean.getValue());
                    expandPopTabView.onExpandPopView();
                }
                if (listener != null) {
                    listener.getValue(bean);
                }
            }
        });
    }
}
