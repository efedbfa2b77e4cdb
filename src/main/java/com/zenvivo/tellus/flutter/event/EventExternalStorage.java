package com.zenvivo.tellus.flutter.event;

import android.net.Uri;

import java.io.Serializable;

/**
 * Pairs a content Uri with the seleChange flag. Both are mutable after construction.
 */
public final class EventExternalStorage implements Serializable {
    public Uri contentUri;
    public boolean seleChange;

    public EventExternalStorage(Uri contentUri, boolean seleChange) {
        this.contentUri = contentUri;
        this.seleChange = seleChange;
    }

    public final Uri getContentUri() {
        return this.contentUri;
    }

    public final boolean getSeleChange() {
        return this.seleChange;
    }

    public final void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

    public final void setSeleChange(boolean seleChange) {
        this.seleChange = seleChange;
    }
}
