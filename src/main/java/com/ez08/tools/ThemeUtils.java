/*
 * Keeps the chosen theme level in shared preferences under "app_theme" and applies the matching
 * style to an Activity. setTheme reads the stored level on every call, so updateTheme affects only
 * activities that call setTheme afterwards. Android applies a theme set this way only to views
 * created after the call.
 */
package com.ez08.tools;

import android.app.Activity;

import ez08.com.R;

public class ThemeUtils {
    /**
     * The seven levels are consecutive integers from -3 to 3, matching LevelTheme1 through
     * LevelTheme7.
     */
    public static final int LEVEL_THEME1 = -3;
    public static final int LEVEL_THEME2 = LEVEL_THEME1 + 1;
    public static final int LEVEL_THEME3 = LEVEL_THEME2 + 1;
    public static final int LEVEL_THEME4 = LEVEL_THEME3 + 1;
    public static final int LEVEL_THEME5 = LEVEL_THEME4 + 1;
    public static final int LEVEL_THEME6 = LEVEL_THEME5 + 1;
    public static final int LEVEL_THEME7 = LEVEL_THEME6 + 1;

    /**
     * A stored value outside -3 to 3 matches no branch, so the activity keeps its current theme.
     */
    public static void setTheme(Activity activity) {
        int themeLevel = getTheme();
        if (themeLevel == LEVEL_THEME1) {
            activity.setTheme(R.style.LevelTheme1);
        } else if (themeLevel == LEVEL_THEME2) {
            activity.setTheme(R.style.LevelTheme2);
        } else if (themeLevel == LEVEL_THEME3) {
            activity.setTheme(R.style.LevelTheme3);
        } else if (themeLevel == LEVEL_THEME4) {
            activity.setTheme(R.style.LevelTheme4);
        } else if (themeLevel == LEVEL_THEME5) {
            activity.setTheme(R.style.LevelTheme5);
        } else if (themeLevel == LEVEL_THEME6) {
            activity.setTheme(R.style.LevelTheme6);
        }else if (themeLevel == LEVEL_THEME7) {
            activity.setTheme(R.style.LevelTheme7);
        }
    }

    public static void updateTheme(int themeFlag) {
        SharedPreferencesHelper sp=SharedPreferencesHelper.getInstance(EZGlobalProperties.mApplication);
        sp.setValue("app_theme",themeFlag);
    }

    public static int getTheme() {
        return SharedPreferencesHelper.getInstance(EZGlobalProperties.mApplication).getIntValue("app_theme");
    }
}
