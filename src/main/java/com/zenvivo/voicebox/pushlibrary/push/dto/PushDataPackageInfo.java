package com.zenvivo.voicebox.pushlibrary.push.dto;

/**
 * The data package of a push message: under "m", the page route to open and its parameters.
 */
public class PushDataPackageInfo {
    private Target m;

    public Target getM() {
        return m;
    }

    /**
     * The route to open and the parameters it carries.
     */
    public static class Target {
        public String route;
        public String param;
    }
}
