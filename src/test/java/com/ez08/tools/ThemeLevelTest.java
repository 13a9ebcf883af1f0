package com.ez08.tools;

import android.content.Intent;
import android.widget.TextView;

import com.ez08.CoreTest;
import com.ez08.module.auth.activity.TextSizeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class ThemeLevelTest extends CoreTest {
    private float textSizeSp() {
        TextSizeActivity screen = Robolectric.buildActivity(TextSizeActivity.class,
                new Intent(app(), TextSizeActivity.class)).setup().get();
        TextView text = (TextView) screen.findViewById(ez08.com.R.id.aa);
        return text.getTextSize() / screen.getResources().getDisplayMetrics().scaledDensity;
    }

    @Test
    public void chosenLevelSetsTheScreensTextSize() throws Exception {
        loggedIn("13800000086");
        ThemeUtils.updateTheme(2);
        assertEquals(2, ThemeUtils.getTheme());
        assertEquals(22f, textSizeSp(), 0.01f);
        ThemeUtils.updateTheme(-3);
        assertEquals(12f, textSizeSp(), 0.01f);
    }
}
