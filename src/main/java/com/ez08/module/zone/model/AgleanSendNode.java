/*
 * Declares an empty class with no fields or methods, so an instance carries only its type.
 */
package com.ez08.module.zone.model;

public class AgleanSendNode {
}
