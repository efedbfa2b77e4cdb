package com.evtanix.performancemonitor.utils;

/**
 * Caesar-style encoding that keeps user ids out of reports in the clear: letters move three
 * places on in their alphabet, digits three on modulo 10, anything else stays.
 */
public final class CaserEncryUtil {
    private static final int SHIFT = 3;

    public static String caserEncry(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                c = (char) ('a' + (c - 'a' + SHIFT) % 26);
            } else if (c >= 'A' && c <= 'Z') {
                c = (char) ('A' + (c - 'A' + SHIFT) % 26);
            } else if (c >= '0' && c <= '9') {
                c = (char) ('0' + (c - '0' + SHIFT) % 10);
            }
            out.append(c);
        }
        return out.toString();
    }
}
