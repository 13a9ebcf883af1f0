// Stand-in for xUtils 2 BitmapDisplayConfig (com.lidroid.xutils, not served by Maven Central):
// the display settings handed to load callbacks; the stand-in keeps no settings.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {

    public BitmapDisplayConfig() {
    }
}
