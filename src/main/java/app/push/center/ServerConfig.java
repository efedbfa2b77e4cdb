/*
 * Supplies the backend base URL and app id for the current environment.
 */
package app.push.center;

public interface ServerConfig {
    String baseUrl();

    String getThsAppId();
}
