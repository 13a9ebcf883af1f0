package com.ez08.module.zone.model;

import java.util.List;

/**
 * Groups a bucket name, an ImageItem list and a separate count that starts at zero.
 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
