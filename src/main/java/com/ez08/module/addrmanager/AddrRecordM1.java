/*
 * Serializable address row, filled from address_list JSON and carried between screens as the
 * "addr" or "node" Intent extra.
 */
package com.ez08.module.addrmanager;

import java.io.Serializable;

public class AddrRecordM1 implements Serializable {
    public String nid;           // 地址id

    public String uid;

    public String title;           // 收件人

    public String field_ai_area;              // 地区

    public String field_ai_mobile;         // 联系方式

    public String field_ai_address;        // 详细地址

}
