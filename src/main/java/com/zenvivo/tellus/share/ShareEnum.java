/*
 * Lists the kinds of share content, one constant per payload type.
 */
package com.zenvivo.tellus.share;

/**
 * 分享类型枚举
 */

public enum ShareEnum {
    WX_TEXT, WX_PICTURE, WX_AUDIO, WX_WEB_URL, WX_MINI_PROGRAM
}
