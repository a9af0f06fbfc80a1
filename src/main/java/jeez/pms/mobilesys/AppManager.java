package jeez.pms.mobilesys;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/** The stack of open jeez.pms screens, so the app can close one kind or all of them. */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activities = new Stack<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    /** finishes every open screen of that class */
    public synchronized void finishActivity(Class<?> type) {
        for (Activity a : new java.util.ArrayList<Activity>(activities)) {
            if (a.getClass().equals(type)) {
                activities.remove(a);
                a.finish();
            }
        }
    }

    /** finishes all open screens */
    public synchronized void AppExit(Context context) {
        while (!activities.isEmpty()) {
            Activity a = activities.pop();
            if (!a.isFinishing()) {
                a.finish();
            }
        }
    }
}
