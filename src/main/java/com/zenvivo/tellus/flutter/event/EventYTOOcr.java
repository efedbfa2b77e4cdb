/*
 * Empty Serializable event; instances differ only by type.
 */
package com.zenvivo.tellus.flutter.event;

import java.io.Serializable;

public final class EventYTOOcr implements Serializable {
    public EventYTOOcr() {
    }
}
