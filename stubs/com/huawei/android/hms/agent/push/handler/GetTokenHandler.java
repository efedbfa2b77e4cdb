// Stand-in for Huawei HMSAgent's token-request handler, which is not served.
package com.huawei.android.hms.agent.push.handler;

/**
 * Answers a token request with its return code (0: the request was accepted).
 */
public interface GetTokenHandler {
    void onResult(int rtnCode);
}
