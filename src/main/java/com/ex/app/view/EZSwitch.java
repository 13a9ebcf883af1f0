/*
 * A switch whose checked state is written and read as the strings "1" and "0", so it can be bound
 * to string data.
 */
package com.ex.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ez08.view.EzCustomView;
import com.kyleduo.switchbutton.SwitchButton;

public class EZSwitch extends SwitchButton implements EzCustomView {

    private boolean check;

    public EZSwitch(Context context) {
        super(context);
    }

    public EZSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EZSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setContentData(Object data) {
        // Any value other than the strings "0" or "1" leaves the state unchanged.
        if (data instanceof String) {
            if (data.equals("0")) {
                this.setChecked(false);
            } else if (data.equals("1")) {
                this.setChecked(true);
            }
        }

    }

    /**
     * Gives "1" when checked and "0" otherwise, matching setContentData.
     */
    public String getCheck() {
        if (isChecked()) return "1";
        else
            return "0";
    }
}
