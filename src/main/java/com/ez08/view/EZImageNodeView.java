package com.ez08.view;

/**
 * @module 图片结点视图接口
 */
public interface EZImageNodeView {
    /**
     * 获取图片资源链接数组
     *
     * @return
     */
    public String[] getImageUri();


    /**
     * 设置图片资源链接数组
     *
     * @param images
     */
    public void setImages(String[] images);

    /**
     * 设置图片最大容纳个数
     *
     * @param number
     */
    public void setEzMaxImagesNumber(int number);
}
