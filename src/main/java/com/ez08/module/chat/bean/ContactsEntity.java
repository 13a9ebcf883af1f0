package com.ez08.module.chat.bean;

import com.ez08.module.chat.EZContactsInterface;

import java.io.Serializable;

/**
 * One named contact for EzContactsListView; it is sorted and indexed by its name.
 */
public class ContactsEntity implements EZContactsInterface, Serializable {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getWords() {
        return name;
    }
}
