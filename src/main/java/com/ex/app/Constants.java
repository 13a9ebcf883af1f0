/*
 * Copies ExApplication.WX_APP_ID once, when this class first initializes.
 */
package com.ex.app;

public class Constants {

    // APP_ID 为应用从官方网站申请到的appId
    public static final String APP_ID = ExApplication.WX_APP_ID;
}
