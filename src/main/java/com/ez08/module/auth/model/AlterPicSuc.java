package com.ez08.module.auth.model;

/**
 * Field names mirror the JSON keys in the sample below.
 */
public class AlterPicSuc {

    /**
     * uid : 11214
     * picture_upload : {"field_file_name" :" android 98516.jpeg","uri" : "http://cms.example/cms/sites/default/files/pictures/picture-98516.png"}
     */

    public String uid;
    public Picture picture_upload;

}
