/*
 * Holds a request code and a location as plain ints, both zero unless set.
 */
package com.ez08.module.zone.model;

public class EzMutilPickerEvent {
    public int requestCode;
    public int location;
}
