/*
 * Registers itself with the shared event bus on construction and keeps a handler bound to the main
 * looper for posting work to the UI thread.
 */
package speech.recognize;

import android.os.Handler;
import android.os.Looper;

import speech.callback.HandlerCallback;
import speech.util.EventBus;

public class ListenerHandler implements HandlerCallback {

    public Handler handler;

    public ListenerHandler() {
        // 注册事件总线
        EventBus.getInstance().register(this);
        handler = new Handler(Looper.getMainLooper());
    }
}
