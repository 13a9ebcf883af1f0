/*
 * Lets an item report how many columns it occupies.
 */
package com.ez08.module.drag;

public abstract interface IMess {
	abstract int occupiedColumn();
}
