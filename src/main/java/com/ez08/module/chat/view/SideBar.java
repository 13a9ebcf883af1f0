package com.ez08.module.chat.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Letter index bar like SideBar2, but the letters shown can be replaced with setData (for example
 * only the initials the list really has).
 */
public class SideBar extends SideBar2 {

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Letters to show, top to bottom. Null or empty keeps the current letters.
     */
    public void setData(List<String> letters) {
        if (letters != null && !letters.isEmpty()) {
            mLetters = new ArrayList<String>(letters);
            mChoose = -1;
            invalidate();
        }
    }
}
