// Stand-in for the Umeng Share SDK (not served): a share-board entry.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
