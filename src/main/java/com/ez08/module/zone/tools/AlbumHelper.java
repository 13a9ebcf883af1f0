/*
 * Scans the device's MediaStore images into albums keyed by bucket id and caches the result in one
 * shared instance. init must be called with a context before the first scan; without it the scan
 * has no resolver and returns no albums. getImagesBucketList rescans when asked to or on first
 * use, and returns a new list over the cached buckets. Callers can change that list, but they
 * share the ImageBucket objects inside it.
 */
package com.ez08.module.zone.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.ez08.module.zone.model.ImageBucket;
import com.ez08.module.zone.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册帮助类：从 MediaStore 读取设备上的图片，按相册（bucket）分组
 */
public class AlbumHelper {

    private static final String TAG = "AlbumHelper";
    /**
     * The single instance, created on first use by getHelper under the class lock.
     */
    private static AlbumHelper instance;

    private ContentResolver cr;
    /**
     * The linked map keeps insertion order, and rows arrive newest first, so albums are ordered by
     * their newest image.
     */
    private final LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
    /**
     * Set only after a scan finishes. A missing resolver, a null cursor or an exception leaves it
     * false, so the next call scans again.
     */
    private boolean hasBuildImagesBucketList = false;

    private AlbumHelper() {
    }

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        if (cr == null) {
            // Holds the application's resolver, so the singleton keeps no reference to an
            // Activity.
            cr = context.getApplicationContext().getContentResolver();
        }
    }

    /**
     * 得到图片集。refresh 为 true 时重新扫描，否则第一次扫描后直接返回缓存结果。
     * Albums keep the order of their newest image; images in an album are newest first.
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || !hasBuildImagesBucketList) {
            buildImagesBucketList();
        }
        return new ArrayList<ImageBucket>(buckets.values());
    }

    private void buildImagesBucketList() {
        // Cleared first, so a rescan that fails leaves an empty result instead of the old albums.
        buckets.clear();
        if (cr == null) {
            return;
        }
        String[] columns = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED
        };
        Cursor cur = null;
        try {
            // Sorting by DATE_ADDED in descending order puts the newest image first, both in the
            // row order and in each album's list.
            cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cur == null) {
                return;
            }
            int idIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int bucketIdIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            int bucketNameIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dataIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int dateIndex = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
            while (cur.moveToNext()) {
                String path = cur.getString(dataIndex);
                // Rows without a readable file (deleted, or not on this storage) are skipped.
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                String bucketId = cur.getString(bucketIdIndex);
                String bucketName = cur.getString(bucketNameIndex);
                if (bucketId == null) {
                    // Images with a null bucket id are grouped into one album under the empty key.
                    bucketId = "";
                }
                ImageBucket bucket = buckets.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    // When the display name is null, the folder name is used:
                    // /sdcard/DCIM/Camera/a.jpg gives "Camera".
                    bucket.bucketName = bucketName != null ? bucketName : new File(path).getParentFile().getName();
                    bucket.imageList = new ArrayList<ImageItem>();
                    buckets.put(bucketId, bucket);
                }
                ImageItem item = new ImageItem();
                item.imageId = cur.getString(idIndex);
                item.imagePath = path;
                // The thumbnail path is the image file itself, because no separate thumbnail is
                // queried.
                item.thumbnailPath = path;
                item.imageTime = cur.getDouble(dateIndex);
                bucket.imageList.add(item);
                // count is updated after every add, so it always equals the list size.
                bucket.count = bucket.imageList.size();
            }
            hasBuildImagesBucketList = true;
        } catch (RuntimeException e) {
            // Without the storage permission the query throws SecurityException; the list stays
            // empty.
            Log.e(TAG, "getImagesBucketList", e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }
}
