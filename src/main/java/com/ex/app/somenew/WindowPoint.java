package com.ex.app.somenew;

/**
 * A tile's position on the home grid now (pointX/pointY) and before a move (beforeX/beforeY),
 * used for the slide animation.
 */
public class WindowPoint {
    public float pointX;
    public float pointY;
    public float beforeX;
    public float beforeY;

    public WindowPoint() {
    }
}
