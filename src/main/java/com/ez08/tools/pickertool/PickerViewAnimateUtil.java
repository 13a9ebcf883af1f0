package com.ez08.tools.pickertool;

import android.view.Gravity;

import ez08.com.R;

/**
 * Maps a popup gravity to the slide animation used when it appears or disappears.
 */
public class PickerViewAnimateUtil {

    /**
     * Returned for any gravity without an animation; it is not a valid animation resource id.
     */
    private static final int INVALID = -1;

    /**
     * 底部弹出和消失的动画
     * @param gravity the {@link android.view.Gravity} which can be {@link Gravity#BOTTOM}
     * @param isInAnimation Whether the animation is used to enter or exit
     * @return the resource of the animation, if that will be {@link #INVALID} when the gravity is error
     */
    public static int getAnimationResource(int gravity, boolean isInAnimation){
        int animID;
        switch(gravity){
            // Only BOTTOM has animations: slide in when entering, slide out when exiting.
            case  Gravity.BOTTOM:
                animID = isInAnimation?R.anim.slide_in_bottom:R.anim.slide_out_bottom;
                break;
            default:
                animID = INVALID;
                break;
        }
        return animID;
    }
}
