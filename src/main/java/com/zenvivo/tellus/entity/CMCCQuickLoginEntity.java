/*
 * Mutable holder for a token, an app id and an app secret; the constructor takes them in that
 * order, and nothing is validated, so any of them may be null.
 */
package com.zenvivo.tellus.entity;

public final class CMCCQuickLoginEntity {
    public String appSecret;
    public String appid;
    public String token;

    public CMCCQuickLoginEntity(String token, String appid, String appSecret) {
        this.token = token;
        this.appid = appid;
        this.appSecret = appSecret;
    }

    public final String getAppSecret() {
        return this.appSecret;
    }

    public final String getAppid() {
        return this.appid;
    }

    public final String getToken() {
        return this.token;
    }

    public final void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public final void setAppid(String appid) {
        this.appid = appid;
    }

    public final void setToken(String token) {
        this.token = token;
    }
}
