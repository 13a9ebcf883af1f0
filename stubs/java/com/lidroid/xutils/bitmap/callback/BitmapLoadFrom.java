// Stand-in for xUtils 2 BitmapLoadFrom (com.lidroid.xutils, not served by Maven Central): where a
// loaded bitmap came from.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    MEMORY_CACHE, DISK_CACHE, URI
}
