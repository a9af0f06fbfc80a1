/*
 * Keeps listeners in a synchronized list, ignoring null and repeats, and hands each event to them
 * in the order they were added, with itself as the source.
 */
package jeez.pms.common;

import java.util.ArrayList;
import java.util.List;

/** A list of listeners that an event is sent to, in the order they were added. */
public class ListenerSource {
    private final List<MyEventListener> listeners = new ArrayList<MyEventListener>();

    public synchronized void addListener(MyEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(MyEventListener listener) {
        listeners.remove(listener);
    }

    public synchronized void removeAll() {
        listeners.clear();
    }

    public void notifyEvent(Object e) {
        List<MyEventListener> copy;
        // Copying under the lock lets a listener add or remove listeners inside doEvent without a
        // ConcurrentModificationException; such changes take effect from the next event.
        synchronized (this) {
            copy = new ArrayList<MyEventListener>(listeners);
        }
        for (MyEventListener l : copy) {
            l.doEvent(this, e);
        }
    }
}
