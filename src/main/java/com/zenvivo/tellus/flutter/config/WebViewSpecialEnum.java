package com.zenvivo.tellus.flutter.config;

/** Flutter sees the ordinal. */
public enum WebViewSpecialEnum {
    MessageCenter, SettingFailedPage, SettingFailedPageBackGotoRoot
}
