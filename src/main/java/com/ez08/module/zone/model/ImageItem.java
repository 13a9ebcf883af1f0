package com.ez08.module.zone.model;

import java.io.Serializable;

/**
 * Describes one image by id, thumbnail path, full path, a double time and a selected flag that
 * starts false.
 */
public class ImageItem implements Serializable {
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;
    public double imageTime;
}
