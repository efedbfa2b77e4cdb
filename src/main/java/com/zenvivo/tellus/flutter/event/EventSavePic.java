/*
 * Serializable event pairing a data string with a file name; both are stored as given, with no
 * check of their format or that either is non-null.
 */
package com.zenvivo.tellus.flutter.event;

import java.io.Serializable;

public final class EventSavePic implements Serializable {
    public String data;
    public String fileName;

    public EventSavePic(String data, String fileName) {
        this.data = data;
        this.fileName = fileName;
    }

    public final String getData() {
        return this.data;
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final void setData(String data) {
        this.data = data;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
