/*
 * Bundles a request code, result code and Intent, the three values an Android activity result
 * delivers.
 */
package com.ez08.module.zone.model;

import android.content.Intent;

/**
 * 选取图片返回
 */

public class SelectHeadEvent {
    public int requestCode;
    public int resultCode;
    public Intent data;
}
