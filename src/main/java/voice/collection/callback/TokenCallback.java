package voice.collection.callback;

/**
 * Told the server's answer to a token request: success with the server's code (0), or an error
 * code.
 */
public interface TokenCallback {

    void onTokenSuccess(int code);

    void onTokenError(int errorCode);
}
