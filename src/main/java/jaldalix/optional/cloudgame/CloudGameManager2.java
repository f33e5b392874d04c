/*
 * Keeps one process-wide list of listeners. The copy-on-write list can be read while others
 * register, and register ignores null and any listener already in the list by equals.
 */
package jaldalix.optional.cloudgame;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide list of the listeners that CloudGameRegistrar registers.
 */
public class CloudGameManager2 {
    private static final CloudGameManager2 INSTANCE = new CloudGameManager2();
    private final List<CloudGameListener2> listeners = new CopyOnWriteArrayList<>();

    public static CloudGameManager2 getInstance() {
        return INSTANCE;
    }

    public void register(CloudGameListener2 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
