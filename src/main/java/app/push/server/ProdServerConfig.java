/*
 * Production ServerConfig: the app id is "190" when AppJudge reports isHwqApp and "184" otherwise,
 * and the base URL is fixed.
 */
package app.push.server;

import app.util.AppJudge;

import app.push.center.ServerConfig;

public final class ProdServerConfig implements ServerConfig {

    @Override
    public String getThsAppId() {
        return AppJudge.INSTANCE.isHwqApp() ? "190" : "184";
    }

    @Override
    public String baseUrl() {
        return "https://speech.service.example/assistant/infoPush/";
    }

}
