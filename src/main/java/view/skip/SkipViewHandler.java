package view.skip;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenvivo.tellus.view.SkipView;

/** Drives SkipView's countdown ring: every tick adds to its progress until the duration is full, then skips. */
public class SkipViewHandler extends Handler {
    private static final int TICK_MS = 50;
    private final SkipView view;

    public SkipViewHandler(SkipView view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != view.skipMessage) {
            return;
        }
        view.progress += TICK_MS;
        view.invalidate();
        if (view.progress >= view.duration) {
            if (view.skipListener != null) {
                view.skipListener.onSkip();
            }
        } else {
            sendEmptyMessageDelayed(view.skipMessage, TICK_MS);
        }
    }
}
