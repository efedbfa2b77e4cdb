package com.zenvivo.tellus.module.user;

import java.io.Serializable;

/** The user as an earlier version stored it (Gson, SP_NAME_USER_INFO / SP_KEY_USER_INFO). */
public final class ThsUserInfo implements Serializable {
    public String userId;
}
