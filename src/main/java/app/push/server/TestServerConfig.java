/*
 * Test-environment ServerConfig with its own values: app id "254" when AppJudge reports isHwqApp,
 * else "243", plus a fixed test base URL.
 */
package app.push.server;

import app.util.AppJudge;

import app.push.center.ServerConfig;

public final class TestServerConfig implements ServerConfig {

    @Override
    public String getThsAppId() {
        if (AppJudge.INSTANCE.isHwqApp()) {
            return "254";
        } else {
            return "243";
        }
    }

    @Override
    public String baseUrl() {
        return "https://testm.service.example/assistant/infoPush/";
    }

}
