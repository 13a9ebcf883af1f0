package com.ex.app.event;

/**
 * Empty class with no fields, so only its type carries meaning.
 */
public class ChengFangListNode {
}
