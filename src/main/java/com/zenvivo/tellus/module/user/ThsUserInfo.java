package com.zenvivo.tellus.module.user;

/** The signed-in user as the old native app stored it (JSON under SP_NAME_USER_INFO/SP_KEY_USER_INFO). */
public class ThsUserInfo {
    private String userId;

    public String getUserId() {
        return userId;
    }
}
