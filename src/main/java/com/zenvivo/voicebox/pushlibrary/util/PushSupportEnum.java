package com.zenvivo.voicebox.pushlibrary.util;

/**
 * The vendor push services the app can use; Unknow means none was detected yet.
 */
public enum PushSupportEnum {
    Xiaomi, Huawei, Jiguang, Unknow
}
