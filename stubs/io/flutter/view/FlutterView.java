// Stand-in for the Flutter engine's FlutterView (the engine is a host program not served here).
package io.flutter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain View standing where Flutter draws. It is the messenger of its MethodChannels: handlers
 * are kept by channel name, the Dart side is played by {@link #callFromDart}, and every call sent
 * to Dart is kept in {@link #getInvocations()}.
 */
public class FlutterView extends View {

    /** Something that holds a FlutterView (an activity or its delegate). */
    public interface Provider {
        FlutterView getFlutterView();
    }

    /** Told once, when the view's first frame is shown. */
    public interface FirstFrameListener {
        void onFirstFrame();
    }

    /** One call sent from the native side to Dart. */
    public static final class Invocation {
        public final String channel;
        public final String method;
        public final Object arguments;

        private Invocation(String channel, String method, Object arguments) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
        }

        @Override
        public String toString() {
            return "Invocation{channel=" + channel + ", method=" + method + ", arguments=" + arguments + "}";
        }
    }

    private final List<FirstFrameListener> firstFrameListeners = new CopyOnWriteArrayList<>();
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final List<Invocation> invocations = new CopyOnWriteArrayList<>();
    private boolean firstFrameShown;

    /** The native view is accepted as the engine's constructor takes it; with no engine it is not used. */
    public FlutterView(Context context, AttributeSet attrs, FlutterNativeView nativeView) {
        super(context, attrs);
    }

    public void addFirstFrameListener(FirstFrameListener listener) {
        firstFrameListeners.add(listener);
    }

    public void removeFirstFrameListener(FirstFrameListener listener) {
        firstFrameListeners.remove(listener);
    }

    /**
     * The first frame is shown: tells each FirstFrameListener, the first time only. Called by
     * FlutterActivityDelegate on the main looper after the activity first resumes.
     */
    public void onFirstFrame() {
        if (firstFrameShown) {
            return;
        }
        firstFrameShown = true;
        for (FirstFrameListener listener : firstFrameListeners) {
            listener.onFirstFrame();
        }
    }

    /** Sets (or, with null, removes) the handler for a channel. Used by MethodChannel. */
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Sends a call to Dart; with no Dart here it is only recorded. Used by MethodChannel. */
    public void send(String channel, String method, Object arguments) {
        invocations.add(new Invocation(channel, method, arguments));
    }

    /**
     * Host/test entry: plays the Dart side calling {@code method} on {@code channel}. The
     * channel's handler is called on this thread with the given result; a channel with no handler
     * is answered as not implemented, as the engine does.
     */
    public void callFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        handler.onMethodCall(new MethodCall(method, arguments), result);
    }

    /** Host/test entry: every call sent to Dart so far, oldest first (a live, read-only, thread-safe list). */
    public List<Invocation> getInvocations() {
        return Collections.unmodifiableList(invocations);
    }
}
