package speech.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's own event bus: it keeps the objects registered on it. The SDK posts nothing on it, so
 * its subscribers need no handler methods (a greenrobot bus would refuse them).
 */
public final class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    /**
     * Registering the same object again has no effect.
     */
    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }
}
