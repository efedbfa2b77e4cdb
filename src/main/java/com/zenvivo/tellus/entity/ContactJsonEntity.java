/*
 * Mutable message carrying an action code, an optional contact list and a keyword, with three
 * constructors taking successively more of these.
 */
package com.zenvivo.tellus.entity;

import java.util.List;

public final class ContactJsonEntity {
    public int action;
    public List<ContactEntity> contacts;
    public String keyWord;

    public ContactJsonEntity(int action) {
        // The -1 written here is overwritten two lines later by the argument, so action always
        // ends up as passed.
        this.action = -1;
        this.keyWord = "";
        this.action = action;
    }

    public ContactJsonEntity(int action, List<ContactEntity> contacts) {
        this.action = -1;
        this.keyWord = "";
        this.action = action;
        // Stores the caller's list reference as is; null is accepted.
        this.contacts = contacts;
    }

    public ContactJsonEntity(int action, List<ContactEntity> contacts, String keyWords) {
        this.action = -1;
        this.keyWord = "";
        this.action = action;
        this.contacts = contacts;
        // Replaces the keyword set above, so a null argument leaves keyWord null.
        this.keyWord = keyWords;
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
