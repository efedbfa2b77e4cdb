/*
 * An empty Serializable class with no fields; its type alone is the signal.
 */
package com.zenvivo.tellus.flutter.event;

import java.io.Serializable;

public final class EventDecibelExamine implements Serializable {
}
