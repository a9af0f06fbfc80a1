package jeez.pms.common;

import java.util.EventListener;

/** Callback of the tasks and views: sender is the source that fired, e the event's data. */
public interface MyEventListener extends EventListener {
    void doEvent(Object sender, Object e);
}
