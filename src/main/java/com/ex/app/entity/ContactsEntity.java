package com.ex.app.entity;

import com.ez08.tools.MapItem;

/**
 * A contact-list row that also keeps the full data of the row it stands for. It is sorted and
 * indexed by its name like the chat contact, and the row view and click handler read the MapItem.
 */
public class ContactsEntity extends com.ez08.module.chat.bean.ContactsEntity {

    private MapItem mapItem;

    public MapItem getMapItem() {
        return mapItem;
    }

    public void setMapItem(MapItem mapItem) {
        this.mapItem = mapItem;
    }
}
