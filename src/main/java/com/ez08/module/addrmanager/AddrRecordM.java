/*
 * Plain holder of receiver, mobile number and address strings, with no behavior.
 */
package com.ez08.module.addrmanager;

public class AddrRecordM {
    public String receiver;
    public String mobile;
    public String addr;
}
