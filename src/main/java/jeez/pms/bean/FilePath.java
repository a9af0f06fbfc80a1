/*
 * Pairs a title with an Android Activity, both settable; the object holds a reference to the
 * Activity itself, so as long as it is reachable that Activity stays in memory too.
 */
package jeez.pms.bean;

import android.app.Activity;

public class FilePath {
    private String Title;
    private Activity Activity;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public Activity getActivity() {
        return Activity;
    }

    public void setActivity(Activity Activity) {
        this.Activity = Activity;
    }
}
