package speech.callback;

/**
 * Told the outcome of the decode-token request that the reply parser reads from the server.
 */
public interface TokenCallback {

    /**
     * The server granted a decode token (its code 1).
     */
    void onTokenReceived(int ret);

    /**
     * -2101 when the token is refused, 2 while the request waits in the server's queue.
     */
    void onTokenError(int errorCode);
}
