package com.ez08.view;

/**
 * @module 自定义视图接口
 */
public interface EzCustomView {

    /**
     * 自定义数据设置接口
     *
     * @param data
     */
    public void setContentData(Object data);
}
