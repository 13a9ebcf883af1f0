/*
 * Serializable holder of an image's id, thumbnail and full paths, with isSelected starting false.
 */
package com.ez08.module.qz17.model;

import java.io.Serializable;

public class ImageItem implements Serializable{
    public String imageId;
    public String thumbnailPath;
    public String imagePath;
    public boolean isSelected = false;
}
