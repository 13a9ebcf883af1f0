/*
 * Shows a title and a wrapping set of clickable text chips built from one string, and passes the
 * text of a clicked chip to the registered listener. The string has the form "title：a|b|c" and is
 * split at the full-width colon and then at each pipe. Every call clears the view, re-inflates the
 * layout into it and rebuilds the chips.
 */
package com.ex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ex.app.R;
import com.ez08.view.EzCustomView;

public class CharacterSelectorView extends RelativeLayout implements EzCustomView {

    private View view;
    OnStringClickListener listener;
    Context mContext;

    public CharacterSelectorView(Context context) {
        super(context);
        mContext = context;
    }

    public CharacterSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CharacterSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    public void setContentData(Object data) {
        String str = (String) data;
        // The data needs at least one full-width colon so that string[1] exists; text after a
        // second colon is dropped.
        String[] string = str.split("：");

        String title = string[0];

        String chname = string[1];
        // The pipe is escaped because split takes a regex; "Size：S|M|L" gives the title "Size" and
        // the chips S, M and L.
        String[] ch = chname.split("\\|");

        // Inflates and attaches to this view on every call, in place of the copy of an earlier call.
        removeAllViews();
        view = LayoutInflater.from(mContext).inflate(R.layout.character_selector, this);
        WarpLinearLayout warplinearlayout = (WarpLinearLayout) view.findViewById(R.id.warpLinearLayout);
        TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
        txt_name.setText(title + ":");

        for (final String text : ch) {
            TextView tv = new TextView(mContext);
            tv.setText(text);
            tv.setTextColor(getResources().getColor(R.color.color_deep_default));
            tv.setTextSize(15);
            tv.setBackgroundResource(R.drawable.shape_edittext_white);

            tv.setPadding(20, 10, 20, 10);  //设置Padding需要在设置完背景后，否则设置无效
            warplinearlayout.addView(tv);
            // The listener field is read at click time, so setOnStringClickListener may be called
            // before or after setContentData.
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.OnStringClick(tv.getText().toString());
                }
            });
        }
    }

    public void setOnStringClickListener(OnStringClickListener listener) {
        this.listener = listener;
    }

    public interface OnStringClickListener {
        void OnStringClick(String str);

    }
}
