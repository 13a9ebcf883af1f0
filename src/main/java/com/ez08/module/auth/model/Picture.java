/*
 * A plain holder of an uploaded picture's file name and uri.
 */
package com.ez08.module.auth.model;

/**
 * 头像上传应答里的图片信息（AlterPicSuc.picture_upload）：文件名与地址
 */
public class Picture {
    public String field_file_name;
    public String uri;
}
