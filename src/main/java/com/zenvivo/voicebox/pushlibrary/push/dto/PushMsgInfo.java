package com.zenvivo.voicebox.pushlibrary.push.dto;

/**
 * A push message's JSON as the push server sends it; Gson fills the fields by name.
 */
public class PushMsgInfo {
    public String id;
    public String title;
    public String description;
    public PushDataPackageInfo pushDataPackageInfo;
}
