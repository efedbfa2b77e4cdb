package speech.callback;

/**
 * Marks the SDK's listener-side handler holders (ListenerHandler); it has no members of its own.
 */
public interface HandlerCallback {
}
