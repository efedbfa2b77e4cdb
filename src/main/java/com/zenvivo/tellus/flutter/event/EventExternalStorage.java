/*
 * Mutable event value with no checks of its own: the constructor and setters store whatever is
 * passed, including null for contentUri.
 */
package com.zenvivo.tellus.flutter.event;

import android.net.Uri;

import java.io.Serializable;

/**
 * Pairs a content Uri with the selfChange flag. Both are mutable after construction.
 */
public final class EventExternalStorage implements Serializable {
    public Uri contentUri;
    public boolean selfChange;

    public EventExternalStorage(Uri contentUri, boolean selfChange) {
        this.contentUri = contentUri;
        this.selfChange = selfChange;
    }

    public final Uri getContentUri() {
        return this.contentUri;
    }

    public final boolean getSelfChange() {
        return this.selfChange;
    }

    public final void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

    public final void setSelfChange(boolean selfChange) {
        this.selfChange = selfChange;
    }
}
