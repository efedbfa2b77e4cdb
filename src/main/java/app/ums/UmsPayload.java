/*
 * Carries a single JSONObject in a public field and has no behavior.
 */
package app.ums;

import org.json.JSONObject;

public class UmsPayload {
    public JSONObject json;
}
