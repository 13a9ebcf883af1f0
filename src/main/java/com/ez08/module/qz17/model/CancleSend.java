/*
 * Fieldless class; an instance carries nothing but its type.
 */
package com.ez08.module.qz17.model;

public class CancleSend {

}
