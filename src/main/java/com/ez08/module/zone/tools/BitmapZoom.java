/*
 * Compresses or rotates local pictures. Both operations decode a power-of-two subsample through
 * decode, transform the bitmap and write a JPEG through save. Each returns the new file's path, or
 * the path it was given when any step fails. readPictureDegree turns the EXIF orientation into the
 * degree value that toturn1 expects. Each bitmap is recycled once the one that replaces it exists.
 */
package com.ez08.module.zone.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩与旋转。结果写到 FileUtils.SDPATH 下的新文件，原图不动；
 * 处理失败时返回原路径。
 */
public class BitmapZoom {

    private static final String TAG = "BitmapZoom";
    /**
     * Longest side of a compressed picture, in pixels.
     */
    private static final int MAX_SIDE = 1280;
    /**
     * Longest side decoded for a rotation, so very large photos do not run out of memory.
     */
    private static final int MAX_TURN_SIDE = 2048;
    private static final int QUALITY = 80;

    /**
     * 读取图片的旋转角度（EXIF），返回 0、90、180 或 270
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        // A missing or empty path gives 0, the same as no rotation, without opening the file.
        if (path == null || path.length() == 0 || !new File(path).isFile()) {
            return degree;
        }
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // If the EXIF data cannot be read, the error is logged and the degree stays 0.
            Log.e(TAG, "readPictureDegree " + path, e);
        }
        return degree;
    }

    /**
     * 压缩图片：长边缩到 MAX_SIDE 以内，按 JPEG 质量 QUALITY 写出，返回新文件路径
     */
    public static String compress(Context context, String path) {
        // decode can return a long side of up to about twice MAX_SIDE, so the result is scaled
        // down further below.
        Bitmap bitmap = decode(path, MAX_SIDE);
        if (bitmap == null) {
            return path;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longSide = Math.max(width, height);
        if (longSide > MAX_SIDE) {
            // Continuing the 4000x3000 example from decode, the decoded 2000x1500 gives a scale of
            // 1280 / 2000 = 0.64, which yields 1280x960. Math.max(1, …) keeps both sides at least
            // 1 px.
            float scale = (float) MAX_SIDE / longSide;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
            // createScaledBitmap can return the same object, so the source is recycled only when a
            // new bitmap was made.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        String out = save(bitmap, "compress_", path);
        bitmap.recycle();
        return out != null ? out : path;
    }

    /**
     * 按 degree 顺时针旋转图片，返回新文件路径
     */
    public static String toturn1(String path, int degree) {
        // Any multiple of 360, including 0 and -360, returns the path unchanged and writes
        // nothing.
        if (degree % 360 == 0) {
            return path;
        }
        Bitmap bitmap = decode(path, MAX_TURN_SIDE);
        if (bitmap == null) {
            return path;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap turned;
        try {
            // A 90 or 270 degree rotation swaps the width and height; the filter flag smooths the
            // rotated pixels.
            turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "toturn1 " + path, e);
            bitmap.recycle();
            return path;
        }
        // createBitmap can return the source itself, so the source is recycled only when they
        // differ.
        if (turned != bitmap) {
            bitmap.recycle();
        }
        String out = save(turned, "turn_", path);
        turned.recycle();
        return out != null ? out : path;
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps the longest side at or above
     * maxSide, so the result is at most about twice maxSide.
     */
    private static Bitmap decode(String path, int maxSide) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The bounds-only decode leaves the width or height non-positive when the file is not a
        // decodable image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Example: a long side of 4000 with maxSide 1280. First 4000 / 2 = 2000 ≥ 1280, so sample
        // becomes 2; then 4000 / 4 = 1000 < 1280, so the loop stops and the decoded long side is
        // 2000.
        while (longSide / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decode " + path, e);
            return null;
        }
    }

    private static String save(Bitmap bitmap, String prefix, String source) {
        File dir = new File(FileUtils.SDPATH);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String name = new File(source).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name such as ".jpg" whole instead of leaving it empty.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        // The millisecond timestamp keeps repeated results from the same source from overwriting
        // each other, giving a name such as compress_<ms>_IMG_1.jpg.
        File file = new File(dir, prefix + System.currentTimeMillis() + "_" + name + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The output is always JPEG at QUALITY 80, whatever the source format was, which
            // matches the .jpg name.
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "save " + file, e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
