/*
 * Manages the image scratch directory at SDPATH. deleteDir clears it, delFile removes one file by
 * name inside it, and delFile2Path removes one file by its full path.
 */
package com.ez08.module.zone.tools;

import android.os.Environment;

import java.io.File;

/**
 * 图片临时目录：拍照、压缩和旋转后的图片都放在 SDPATH 下
 */
public class FileUtils {

    /**
     * A direct child of the external storage root, so a single mkdir creates it. Ends with "/".
     */
    public static String SDPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ezimages/";

    /**
     * 删除临时目录下的所有文件和目录本身
     */
    public static void deleteDir() {
        File dir = new File(SDPATH);
        // A missing path, or a plain file with that name, leaves nothing to do.
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only plain files are removed and subdirectories stay, so File.delete on the
                // directory returns false while any remain.
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
        dir.delete();
    }

    /**
     * 删除临时目录下名为 fileName 的文件
     */
    public static void delFile(String fileName) {
        if (fileName == null) {
            return;
        }
        // fileName is appended directly, so "a.jpg" resolves to SDPATH + "a.jpg"; SDPATH already
        // ends with a slash.
        File file = new File(SDPATH + fileName);
        if (file.isFile()) {
            file.delete();
        }
    }

    /**
     * 按完整路径删除文件
     */
    public static void delFile2Path(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }
}
