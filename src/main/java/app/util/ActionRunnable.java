/*
 * Adapts a Kotlin no-argument function to Runnable; run invokes it and discards its result.
 */
package app.util;

import kotlin.jvm.functions.Function0;

public final class ActionRunnable implements Runnable {
    public final Function0 action;

    @Override
    public final void run() {
        action.invoke();
    }

    public ActionRunnable(Function0 action) {
        this.action = action;
    }
}
