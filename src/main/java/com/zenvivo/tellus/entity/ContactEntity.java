/*
 * Mutable contact record with a name, one phone number plus a list of numbers, two pinyin strings,
 * a first letter, a short name and a flag. It derives and checks nothing itself: every field is
 * stored and returned as given.
 */
package com.zenvivo.tellus.entity;

import java.util.List;

public final class ContactEntity {
    /**
     * Primitive, so a new entity has id 0, while the boxed contactId below starts as null.
     */
    public long id;
    public Long contactId;
    public String name;
    public String phoneNumber;
    /**
     * Held apart from phoneNumber; nothing here keeps the two consistent.
     */
    public List<String> phoneNumberArray;
    public String pinyin;
    public String pinyin2;
    public String firstLetter;
    public String shortName;
    /**
     * Boxed, so setFlag(null) is accepted even though the constructor starts it at -1.
     */
    public Integer flag;

    public ContactEntity() {
        this.flag = -1;
    }

    public final Long getContactId() {
        return this.contactId;
    }

    public final String getFirstLetter() {
        return this.firstLetter;
    }

    public final long getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final Integer getFlag() {
        return this.flag;
    }

    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    public final List<String> getPhoneNumberArray() {
        return this.phoneNumberArray;
    }

    public final String getPinyin() {
        return this.pinyin;
    }

    public final String getPinyin2() {
        return this.pinyin2;
    }

    public final String getShortName() {
        return this.shortName;
    }

    public final void setContactId(Long contactId) {
        this.contactId = contactId;
    }

    public final void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public final void setFlag(Integer flag) {
        this.flag = flag;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getPhoneNumberArray.
     */
    public final void setPhoneNumberArray(List<String> phoneNumberArray) {
        this.phoneNumberArray = phoneNumberArray;
    }

    public final void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public final void setPinyin2(String pinyin2) {
        this.pinyin2 = pinyin2;
    }

    public final void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
