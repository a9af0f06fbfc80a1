package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Tabs as on a device (use with @Config(shadows = ...)): Robolectric's own TabActivity/TabHost shadows
 * keep a list of tabs and show nothing, so empty shadows put the framework's TabHost back, and the
 * LocalActivityManager (whose ActivityThread launch Robolectric cannot do) builds each tab's activity
 * with Robolectric, its parent set, and hands its window to the TabHost.
 */
public final class RealTabs {
    private RealTabs() {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(LocalActivityManager.class)
    public static class Manager {
        @RealObject
        private LocalActivityManager real;
        private final Map<String, Activity> started = new HashMap<>();
        private final Map<String, ActivityController<? extends Activity>> controllers = new HashMap<>();
        private Activity current;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            Activity child = started.get(id);
            if (child == null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName(), true,
                        getClass().getClassLoader()).asSubclass(Activity.class);
                ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
                shadowOf(c.get()).setParent(ReflectionHelpers.<Activity>getField(real, "mParent"));
                child = c.create().start().postCreate(null).resume().get();
                started.put(id, child);
                controllers.put(id, c);
            }
            current = child;
            return child.getWindow();
        }

        /** The host's destroy takes its embedded activities with it, as the framework's manager does. */
        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (ActivityController<? extends Activity> c : controllers.values()) {
                c.pause().stop().destroy();
            }
            controllers.clear();
            started.clear();
            current = null;
        }

        @Implementation
        protected Activity getActivity(String id) {
            return started.get(id);
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current;
        }
    }
}
