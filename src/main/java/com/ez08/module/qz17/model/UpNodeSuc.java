/*
 * Six public String fields, each null until set, with no behaviour.
 */
package com.ez08.module.qz17.model;

public class UpNodeSuc {
    public String nid;
    public String type;
    public String fid;
    public String uri;
    public String pid;
    public String uid;
}
