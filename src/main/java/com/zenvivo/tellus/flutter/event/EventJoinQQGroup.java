/*
 * Serializable event holding one key string, stored and returned unchanged; the constructor and
 * setter accept null.
 */
package com.zenvivo.tellus.flutter.event;

import java.io.Serializable;

public final class EventJoinQQGroup implements Serializable {
    public String key;

    public EventJoinQQGroup(String key) {
        this.key = key;
    }

    public final String getKey() {
        return this.key;
    }

    public final void setKey(String key) {
        this.key = key;
    }
}
