/*
 * Shows 是 when the data is "1" and 否 otherwise, accepting a String or an ArrayList whose first
 * element is compared; any other data type leaves the text unchanged.
 */
package com.ex.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ez08.view.EzCustomView;

import java.util.ArrayList;

public class EzSwichTextView extends TextView implements EzCustomView {

    public EzSwichTextView(Context context) {
        super(context);
    }

    public EzSwichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EzSwichTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setContentData(Object data) {
        if (data instanceof String) {
            if (((String) data).equals("1")) {
                setText("是");
            } else {
                setText("否");
            }
        } else if (data instanceof ArrayList) {
            // An empty list shows 否. A first element that is not a String throws
            // ClassCastException.
            if (!((ArrayList) data).isEmpty() && ((String) ((ArrayList) data).get(0)).equals("1")) {
                setText("是");
            } else {
                setText("否");
            }
        }
    }
}
