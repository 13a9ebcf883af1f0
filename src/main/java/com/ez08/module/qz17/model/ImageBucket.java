/*
 * Groups a named list of ImageItem entries with a count that starts at 0 and is not derived from
 * the list.
 */
package com.ez08.module.qz17.model;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
