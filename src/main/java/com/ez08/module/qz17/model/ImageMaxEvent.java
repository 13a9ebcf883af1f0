/*
 * Fieldless class; an instance carries nothing but its type.
 */
package com.ez08.module.qz17.model;

public class ImageMaxEvent {
//  图片个数超出警告
}
