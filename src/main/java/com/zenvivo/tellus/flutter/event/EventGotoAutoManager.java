/*
 * Carries a single int, key, in a Serializable object; the field is public, so getKey is optional.
 */
package com.zenvivo.tellus.flutter.event;

import java.io.Serializable;

public final class EventGotoAutoManager implements Serializable {
    public int key;

    public EventGotoAutoManager(int key) {
        this.key = key;
    }

    public final int getKey() {
        return this.key;
    }
}
