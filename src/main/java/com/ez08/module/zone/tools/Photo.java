/*
 * Builds and launches the system crop request for a picture file, and routes activity results to a
 * hosted fragment. zoomPhoto asks for a square 300×300 JPEG written to outUri rather than returned
 * as bitmap data. handToFragment passes the matching result to whatever fragment currently fills
 * the container.
 */
package com.ez08.module.zone.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.io.File;

/**
 * 头像裁剪：用系统裁剪界面把图片裁成正方形，结果写到 outUri，
 * 返回时走调用方的 onActivityResult(requestCode)，结果里也带 "imgUri" = outUri。
 */
public class Photo {

    /**
     * Width and height in pixels of the cropped output, passed as both outputX and outputY.
     */
    private static final int OUTPUT_SIZE = 300;

    /**
     * 裁剪 path 指向的图片；没有可用的裁剪界面时提示并不返回结果
     */
    public static void zoomPhoto(Activity activity, String path, Uri outUri, int requestCode) {
        if (activity == null || path == null) {
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        // Grants the crop screen access to the source and output URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", OUTPUT_SIZE);
        intent.putExtra("outputY", OUTPUT_SIZE);
        intent.putExtra("scale", true);
        // With return-data false, the crop screen writes to EXTRA_OUTPUT instead of putting the
        // bitmap in the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.putExtra("imgUri", outUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "无法裁剪图片", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 由 Activity 启动的剪切（及拍照、图库）的结果回到 Activity，交给 containerId 里的 fragment；
     * fragment 自己启动的请求（高 16 位非 0）已由系统交给它
     */
    public static void handToFragment(FragmentActivity activity, int containerId, int requestCode, int resultCode, Intent data) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(containerId);
        // Example: requestCode 0x10003 has upper bits set and is skipped, while 3 is forwarded; a
        // missing fragment also skips.
        if (fragment != null && (requestCode & 0xffff0000) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
