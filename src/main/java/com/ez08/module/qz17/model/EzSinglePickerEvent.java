/*
 * Plain holder of an int request code and an int location.
 */
package com.ez08.module.qz17.model;

public class EzSinglePickerEvent {
    public int requestCode;
    public int location;
}
