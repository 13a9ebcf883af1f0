package com.ez08.module.zone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import ez08.com.R;

/**
 * 底部弹出的选择框（拍照 / 相册）。内容视图由调用者传入并自行设置按钮的点击；
 * 构造时即在 parent 所在窗口的底部显示，点击外部、返回键或取消按钮关闭。
 */
public class SelectPopupWindow extends PopupWindow {

    public SelectPopupWindow(View parent, Context context, View contentView) {
        super(context);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(android.R.style.Animation_InputMethod);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        View cancel = contentView.findViewById(R.id.btn_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        if (parent == null) {
            return;
        }
        if (parent.getWindowToken() == null && context instanceof Activity) {
            // A view that is never put on screen (the talk screen's hidden image picker) shows the
            // popup over its activity instead.
            parent = ((Activity) context).getWindow().getDecorView();
        }
        if (parent.getWindowToken() != null) {
            showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            // Not attached yet: show once the parent is laid out in its window.
            final View anchor = parent;
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    if (anchor.getWindowToken() != null) {
                        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                }
            });
        }
    }
}
