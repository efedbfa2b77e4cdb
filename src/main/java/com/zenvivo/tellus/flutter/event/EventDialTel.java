/*
 * Wraps one string, num, in a Serializable object; getNum returns what the constructor stored.
 */
package com.zenvivo.tellus.flutter.event;

import java.io.Serializable;

public final class EventDialTel implements Serializable {
    public String num;

    public EventDialTel(String num) {
        this.num = num;
    }

    public final String getNum() {
        return this.num;
    }
}
