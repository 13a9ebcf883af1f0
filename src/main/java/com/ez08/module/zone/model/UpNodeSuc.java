package com.ez08.module.zone.model;

public class UpNodeSuc {

    /**
     * uid : 0
     * pid : 0
     * nid : 0
     * fid : 703506
     * uri : public://2016-11/item_1.jpg
     */

    public String uid;
    public String pid;
    public String nid;
    public String fid;
    public String uri;
    /**
     * 0:照片，1附件
     */
    public String type;

}
