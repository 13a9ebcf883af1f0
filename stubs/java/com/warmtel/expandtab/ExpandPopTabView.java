// Stand-in for ExpandPopTabView of the warmtel ExpandTabView widget (com.warmtel.expandtab, not
// served): a row of tab buttons; tapping one shows its content view in a drop-down popup below the
// row, tapping it again (or choosing an entry) closes it.
package com.warmtel.expandtab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ExpandPopTabView extends LinearLayout {

    private final List<TextView> mTabs = new ArrayList<>();
    private final List<View> mContents = new ArrayList<>();
    private PopupWindow mPopupWindow;
    private int mSelected = -1;

    public ExpandPopTabView(Context context) {
        this(context, null);
    }

    public ExpandPopTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItemToExpandTab(String title, View contentView) {
        final int index = mTabs.size();
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        tab.setPadding(pad, pad, pad, pad);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelected == index && mPopupWindow != null && mPopupWindow.isShowing()) {
                    onExpandPopView();
                } else {
                    showPopup(index);
                }
            }
        });
        addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mTabs.add(tab);
        mContents.add(contentView);
    }

    private void showPopup(int index) {
        onExpandPopView();
        mSelected = index;
        View content = mContents.get(index);
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.showAsDropDown(this);
    }

    /**
     * Closes the open drop-down, if any.
     */
    public void onExpandPopView() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Shows the chosen entry's text on the tab whose drop-down holds the given view.
     */
    public void setToggleButtonText(View contentView, String text) {
        int index = mContents.indexOf(contentView);
        if (index >= 0) {
            mTabs.get(index).setText(text);
        }
    }
}
