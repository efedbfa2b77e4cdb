/*
 * Carries one string, downloadUrl, in a Serializable object; the public field and getDownloadUrl
 * both give the constructor's value.
 */
package com.zenvivo.tellus.flutter.event;

import java.io.Serializable;

public final class EventDownloadApk implements Serializable {
    public String downloadUrl;

    public EventDownloadApk(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public final String getDownloadUrl() {
        return this.downloadUrl;
    }
}
