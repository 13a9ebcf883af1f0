package com.ez08.module.agore.view;

import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Helpers for moving video views between containers.
 */
public class VideoViewAdapterUtil {

    /**
     * Detaches view from its parent, so it can be added to another container.
     */
    public static void stripView(SurfaceView view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
