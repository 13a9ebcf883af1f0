package com.ex.app.somenew;

/**
 * Data of a home tile: the same map of the block's JSON keys as com.ez08.tools.MapItem, under the
 * name the main window's views import.
 */
public class MapItem extends com.ez08.tools.MapItem {

    private static final long serialVersionUID = 1L;
}
