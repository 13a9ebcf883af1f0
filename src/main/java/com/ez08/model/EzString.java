/*
 * Mutable holder for a single public String value, null until assigned.
 */
package com.ez08.model;

public class EzString {
    public String value;

}
