/*
 * Holds an Intent together with its request and result codes.
 */
package com.ez08.module.qz17.model;

import android.content.Intent;

public class SelectHeadEvent {
    public Intent data;
    public int requestCode;
    public int resultCode;
}
