/*
 * Checks the app's resources under Robolectric. Two tests scan the sources under
 * src/main/java/jeez with regular expressions, one for R.layout names and one for public Activity
 * subclasses. They then inflate each layout or create each activity, collecting every failure into
 * a list so that one assertion reports them all. The other tests inflate particular layouts and a
 * menu and read the header of a raw sound. resourceFault decides which exceptions count as
 * resource problems, and it is public static so other test classes apply the same rule.
 */
package jeez.pms.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jeez.pms.mobilesys.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JeezResourcesTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get(); // create() runs no queued work of an earlier test

    /**
     * Walks dir recursively and adds each layout name LAYOUT_REF finds in every .java file, read
     * as UTF-8. The set drops names that several files reference. The path is relative to the
     * directory the tests run in.
     */
    private static void layoutNames(File dir, Set<String> out) throws IOException {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                layoutNames(f, out);
            } else if (f.getName().endsWith(".java")) {
                Matcher m = LAYOUT_REF.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                while (m.find()) {
                    out.add(m.group(1));
                }
            }
        }
    }

    /**
     * The lookbehind skips framework layouts, and \b stops a longer name ending in R from
     * matching. So "android.R.layout.simple_list_item_1" adds nothing, while
     * "R.layout.spinner_item" adds "spinner_item".
     */
    private static final Pattern LAYOUT_REF = Pattern.compile("(?<!android\\.)\\bR\\.layout\\.(\\w+)");

    /** Every layout the jeez.pms code names inflates; a view class not yet in the build stands in as a FrameLayout. */
    @Test
    public void everyJeezLayoutInflates() throws Exception {
        Set<String> names = new TreeSet<>();
        layoutNames(new File("src/main/java/jeez"), names);
        // A clone is a separate inflater, so the factory set on it leaves the activity's own
        // inflater unchanged. A LayoutInflater accepts a factory only once.
        LayoutInflater inflater = LayoutInflater.from(activity).cloneInContext(activity);
        // a project view whose class is not yet in the build stands in as a FrameLayout
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                // A tag with no dot is a framework widget such as TextView. Returning null lets
                // the inflater create it as usual.
                if (name.indexOf('.') < 0) {
                    return null;
                }
                try {
                    // Loading without initializing only checks that the class exists. When it
                    // does, null again hands creation back to the inflater.
                    Class.forName(name, false, getClass().getClassLoader());
                    return null;
                } catch (ClassNotFoundException | LinkageError e) {
                    // Built from the same attributes, the FrameLayout still takes the tag's
                    // children, so the rest of the layout inflates.
                    return new FrameLayout(context, attrs);
                }
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return onCreateView(null, name, context, attrs);
            }
        });
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        for (String name : names) {
            int id = activity.getResources().getIdentifier(name, "layout", activity.getPackageName());
            try {
                try {
                    inflater.inflate(id, new FrameLayout(activity), false);
                } catch (InflateException e) {
                    // A layout with a merge root cannot be inflated unattached. Only that message
                    // leads to a retry attached to a throwaway parent; any other inflate error is
                    // rethrown and recorded. String.valueOf covers a null message.
                    if (!String.valueOf(e.getMessage()).contains("<merge />")) {
                        throw e;
                    }
                    inflater.inflate(id, new FrameLayout(activity), true);
                }
                inflated++;
            } catch (Exception | Error e) {
                failures.add(name + ": " + e);
            }
        }
        assertEquals(failures.toString(), 0, failures.size());
        assertEquals(names.size(), inflated);
    }

    @Test
    public void tabScreensHaveTabHostAndGroupedRadioButtons() {
        View v = LayoutInflater.from(activity).inflate(R.layout.qqredide_activity_main, null);
        TabHost host = v.findViewById(android.R.id.tabhost);
        assertNotNull(host.findViewById(android.R.id.tabcontent));
        RadioButton first = v.findViewById(R.id.radio_button1);
        RadioButton second = v.findViewById(R.id.radio_button2);
        ((RadioGroup) first.getParent()).check(R.id.radio_button2);
        assertTrue(second.isChecked());
        assertTrue(!first.isChecked());
    }

    @Test
    public void spinnerRowIsATextView() {
        View v = LayoutInflater.from(activity).inflate(R.layout.spinner_item, null);
        // An ArrayAdapter given only a layout id needs that layout's root to be a TextView.
        assertTrue(v instanceof TextView);
    }

    @Test
    public void meterListMenuAndBeep() throws Exception {
        PopupMenu popup = new PopupMenu(activity, new View(activity));
        Menu menu = popup.getMenu();
        new MenuInflater(activity).inflate(R.menu.list_view_menu, menu);
        assertNotNull(menu.findItem(R.id.menu_deal));
        assertNotNull(menu.findItem(R.id.menu_del));
        assertNotNull(menu.findItem(R.id.menu_cancel));
        try (InputStream in = activity.getResources().openRawResource(R.raw.beep)) {
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            // A WAV file begins with the four ASCII bytes "RIFF".
            assertEquals("RIFF", new String(head, StandardCharsets.US_ASCII));
        }
    }

    /**
     * Captures the package and the first public class after it whose superclass name contains
     * "Activity". For example, "package a.b; ... public class X extends BaseActivity" gives
     * "a.b.X".
     */
    private static final Pattern ACTIVITY = Pattern.compile(
            "package\\s+([\\w.]+);[\\s\\S]*?\\bpublic\\s+class\\s+(\\w+)\\s+extends\\s+\\w*Activity\\w*\\b");

    private static void activityNames(File dir, Set<String> out) throws IOException {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                activityNames(f, out);
            } else if (f.getName().endsWith(".java")) {
                Matcher m = ACTIVITY.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                // Only the first match in a file is used, so a second activity class declared in
                // the same file is not collected.
                if (m.find()) {
                    out.add(m.group(1) + "." + m.group(2));
                }
            }
        }
    }

    /**
     * Walks the whole cause chain. A ClassCastException counts only when its message names a view
     * class, as when a found view is cast to the wrong widget type; (?s) lets that match span
     * lines.
     */
    public static boolean resourceFault(Throwable t) {
        for (; t != null; t = t.getCause()) {
            if (t instanceof InflateException || t instanceof Resources.NotFoundException
                    || (t instanceof ClassCastException && String.valueOf(t.getMessage()).matches(
                            "(?s).*(android\\.widget|android\\.view|jeez\\.pms\\.view).*"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each jeez.pms activity in the build, started with a plain intent, sets its layout and finds its
     * views as the types it casts them to. Faults past that point (missing extras, no login) are not
     * resource faults and are left to the activity's own tests.
     */
    @Test
    public void everyActivityInBuildInflatesItsLayout() throws Exception {
        Set<String> names = new TreeSet<>();
        activityNames(new File("src/main/java/jeez"), names);
        List<String> failures = new ArrayList<>();
        int loaded = 0;
        int laidOut = 0;
        for (String name : names) {
            Class<? extends Activity> cls;
            try {
                // forName runs the class's static initializer. asSubclass rejects a class whose
                // superclass name matched the pattern but which is not an Activity.
                cls = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException | ClassCastException | LinkageError e) {
                continue;
            }
            if (Modifier.isAbstract(cls.getModifiers()) || name.endsWith(".BaseActivity")) {
                continue;
            }
            loaded++;
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(cls, new Intent(activity, cls));
            try {
                controller.create();
            } catch (Throwable e) {
                if (resourceFault(e)) {
                    failures.add(name + ": " + e);
                }
            }
            // The controller still holds the activity when create threw, so an activity that set
            // its layout before failing still counts as laid out.
            ViewGroup content = controller.get().getWindow().getDecorView().findViewById(android.R.id.content);
            if (content != null && content.getChildCount() > 0) {
                laidOut++;
            }
        }
        assertEquals(failures.toString(), 0, failures.size());
        // Every activity that loaded and was not skipped must have put at least one child into the
        // content view.
        assertEquals(loaded, laidOut);
    }
}
