package com.ez08.module.zone.model;

/**
 * Declares an empty class with no fields or methods, so an instance carries only its type.
 */
public class ImageMaxEvent {
}
