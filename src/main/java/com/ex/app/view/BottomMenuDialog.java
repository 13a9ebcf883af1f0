/*
 * Builds the bottom sheet entirely in code. create() lays out a vertical grey root that holds a
 * white block of menu rows, separated by 1px lines, and below it, 8dp lower, a separate cancel
 * row. It then pins the window to the bottom edge at full width. The Builder's two lists stay
 * aligned by index because addMenu appends to both together.
 */
package com.ex.app.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu that opens at the bottom of the screen: one row per entry added to the Builder, then a
 * "取消" row that closes it. A tap on an entry runs that entry's listener; the listener closes the
 * dialog itself when it wants to.
 */
public class BottomMenuDialog extends Dialog {

    /**
     * Private, so instances come only from Builder.create().
     */
    private BottomMenuDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        /**
         * names and listeners are parallel lists: entry i's label and its listener share index i.
         */
        private final List<String> names = new ArrayList<>();
        private final List<View.OnClickListener> listeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addMenu(String name, View.OnClickListener listener) {
            names.add(name);
            listeners.add(listener);
            return this;
        }

        /**
         * Each call builds a new dialog from the entries added so far and does not show it.
         */
        public BottomMenuDialog create() {
            final BottomMenuDialog dialog = new BottomMenuDialog(context);
            // Must come before setContentView, because window features can only be requested
            // before content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.parseColor("#F0F0F0"));

            LinearLayout menus = new LinearLayout(context);
            menus.setOrientation(LinearLayout.VERTICAL);
            menus.setBackgroundColor(Color.WHITE);
            for (int i = 0; i < names.size(); i++) {
                // A divider goes above every row except the first, so n entries give n - 1 lines.
                // With no entries the white block is empty and only 取消 shows.
                if (i > 0) {
                    View line = new View(context);
                    line.setBackgroundColor(Color.parseColor("#E5E5E5"));
                    menus.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                TextView item = newRow(names.get(i));
                // Copied into a final local so the anonymous click handler captures this entry's
                // listener.
                final View.OnClickListener listener = listeners.get(i);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(v);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                menus.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            root.addView(menus, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView cancel = newRow("取消");
            cancel.setBackgroundColor(Color.WHITE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The grey root background shows through this gap and separates the cancel row from
            // the menu block.
            cancelParams.topMargin = dp(8);
            root.addView(cancel, cancelParams);

            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                // The transparent window background removes the default dialog frame. setLayout,
                // applied after setContentView, stretches the window to full screen width.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        private TextView newRow(String text) {
            TextView row = new TextView(context);
            row.setText(text);
            row.setGravity(Gravity.CENTER);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setTextColor(Color.parseColor("#333333"));
            row.setPadding(0, dp(14), 0, dp(14));
            return row;
        }

        private int dp(int value) {
            // dp is converted to px rounded to the nearest pixel. For example, 14dp at density
            // 2.75 gives 38.5 + 0.5 = 39px.
            return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
