package com.ez08.module.zone.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes local pictures at a reduced size for thumbnails.
 */
public class BitmapCache {

    /**
     * Longest side of a decoded picture, in pixels.
     */
    private static final int MAX_SIDE = 1000;

    /**
     * The picture at path, halved until its longest side is at most MAX_SIDE; null if the file
     * cannot be decoded.
     */
    public static Bitmap revitionImageSize(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
