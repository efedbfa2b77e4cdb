// Stand-in for the Flutter engine's MethodCall (the engine is a host program not served here).
package io.flutter.plugin.common;

import java.util.Map;

/** One call over a MethodChannel: a method name and its arguments (no codec: plain objects). */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        if (method == null) {
            throw new NullPointerException("method must not be null");
        }
        this.method = method;
        this.arguments = arguments;
    }

    /**
     * The argument under {@code key} when the arguments are a Map; null when there are no
     * arguments.
     *
     * @throws ClassCastException if the arguments are neither null nor a Map
     */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) {
            return null;
        }
        if (arguments instanceof Map) {
            return (T) ((Map<?, ?>) arguments).get(key);
        }
        throw new ClassCastException("arguments are not a Map: " + arguments.getClass().getName());
    }
}
