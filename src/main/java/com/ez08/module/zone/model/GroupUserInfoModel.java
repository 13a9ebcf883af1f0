package com.ez08.module.zone.model;

import java.util.List;

/**
 * picture is typed Object, unlike the other fields, so callers check its runtime type; company and
 * signature may be null, as in the sample.
 */
public class GroupUserInfoModel {

    /**
     * Uid : 33
     * name :
     * nickname :
     * Createdate : 1456469065
     * lastaccess : 1463388460
     * lastlogin : 1458114360
     * email :
     * mobile :
     * Userdepart : [""]
     * picture :
     * company : null
     * signature : null
     */

    public String Uid;
    public String name;
    public String nickname;
    public String Createdate;
    public String lastaccess;
    public String lastlogin;
    public String email;
    public String mobile;
    public Object picture;
    public String company;
    public String signature;
    public List<String> Userdepart;
}
