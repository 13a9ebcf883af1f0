/*
 * Reaches the text size screen through the personal centre and settings, then taps the slider at
 * its right edge. It expects the theme level to become LEVEL_THEME7 and the sample text to be
 * shown at 24sp.
 */
package com.ez08.module.auth.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ez08.module.auth.AuthAppTest;
import com.ez08.tools.ThemeUtils;
import com.ez08.view.custom.EzSliderBar;

import org.junit.Test;

import java.util.ArrayList;

import static ez08.com.R.id.aa;
import static ez08.com.R.id.bar;
import static ez08.com.R.id.setting;
import static org.junit.Assert.assertEquals;

/** Text size: settings' "字体大小" row opens TextSizeActivity; the largest tick is kept as the theme level. */
public class TextSizeTest extends AuthAppTest {
    @Test
    public void largestTickIsKept() throws Exception {
        cacheUser("13800000089");
        restartApp();
        PersonCenterActivity center = accountCentre();
        click(center, setting);
        SettingActivity settings = next(center, SettingActivity.class);
        ArrayList<View> rows = new ArrayList<>();
        // The row is found by its label text, and the click below goes to the label's parent,
        // which is the row.
        settings.getWindow().getDecorView().findViewsWithText(rows, "字体大小", View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent()).performClick();
        TextSizeActivity sizes = next(settings, TextSizeActivity.class);
        EzSliderBar slider = (EzSliderBar) sizes.findViewById(bar);
        // The last pixel before the right padding, so the tap lands on the largest tick.
        float x = slider.getWidth() - slider.getPaddingRight() - 1;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
        assertEquals(ThemeUtils.LEVEL_THEME7, ThemeUtils.getTheme());
        TextView sample = (TextView) sizes.findViewById(aa);
        // Dividing the size in pixels by scaledDensity gives sp: at a scaledDensity of 2, 48px
        // gives 24.
        assertEquals(24f, sample.getTextSize() / sizes.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }
}
