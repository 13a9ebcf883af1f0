// Stand-in for the Agora RTC SDK (not served): VideoCanvas, the binding of a render view to a uid.
package io.agora.rtc.video;

import android.view.View;

/**
 * Ties a render view to the uid whose video it shows. The stand-in RtcEngine keeps the canvases it
 * is given; no frames are drawn into the view.
 */
public class VideoCanvas {
    /** Fill the view and crop the video to keep its aspect ratio. */
    public static final int RENDER_MODE_HIDDEN = 1;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
