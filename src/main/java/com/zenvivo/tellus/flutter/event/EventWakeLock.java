/*
 * Carries one boolean, isWake, in a Serializable object; it has no getter, so readers use the
 * field.
 */
package com.zenvivo.tellus.flutter.event;

import java.io.Serializable;

public final class EventWakeLock implements Serializable {
    public boolean isWake;

    public EventWakeLock(boolean isWake) {
        this.isWake = isWake;
    }

}
