package app.util;

import kotlin.jvm.functions.Function0;

/**
 * Adapts a Kotlin Function0 to Runnable and discards its return value.
 */
public final class ActionRunnable3 implements Runnable {
    public final Function0 action;

    @Override
    public final void run() {
        action.invoke();
    }

    public ActionRunnable3(Function0 action) {
        this.action = action;
    }
}
