// Stand-in for the Flutter engine's MethodChannel (the engine is a host program not served here).
package io.flutter.plugin.common;

import io.flutter.view.FlutterView;

/** A named channel of method calls between the native side and Dart, carried by a FlutterView. */
public class MethodChannel {

    /** The answer to one call. */
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    /** Takes the calls that Dart makes on a channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final FlutterView view;
    private final String name;

    public MethodChannel(FlutterView view, String name) {
        if (view == null) {
            throw new NullPointerException("MethodChannel " + name + ": the FlutterView is null");
        }
        if (name == null) {
            throw new NullPointerException("MethodChannel name must not be null");
        }
        this.view = view;
        this.name = name;
    }

    /** Sets the handler for Dart's calls on this channel; null removes it. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        view.setMethodCallHandler(name, handler);
    }

    /** Sends a call to Dart (recorded by the view; no answer comes back). */
    public void invokeMethod(String method, Object arguments) {
        view.send(name, method, arguments);
    }
}
