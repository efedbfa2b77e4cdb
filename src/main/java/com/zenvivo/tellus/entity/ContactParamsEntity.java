/*
 * Mutable holder with the same fields as ContactJsonEntity but only a no-argument constructor:
 * action starts at -1 and contacts stays null until setContacts is called.
 */
package com.zenvivo.tellus.entity;

import java.util.List;

public final class ContactParamsEntity {
    public int action;
    public List<ContactEntity> contacts;
    public String keyWord;

    public ContactParamsEntity() {
        this.action = -1;
        this.keyWord = "";
    }

    public final int getAction() {
        return this.action;
    }

    public final List<ContactEntity> getContacts() {
        return this.contacts;
    }

    public final String getKeyWord() {
        return this.keyWord;
    }

    public final void setAction(int action) {
        this.action = action;
    }

    public final void setContacts(List<ContactEntity> contacts) {
        this.contacts = contacts;
    }

    public final void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
