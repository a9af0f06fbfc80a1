package jeez.pms.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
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

@RunWith(RobolectricTestRunner.class)
public class JeezResourcesTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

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

    private static final Pattern LAYOUT_REF = Pattern.compile("(?<!android\\.)\\bR\\.layout\\.(\\w+)");

    /** Every layout the jeez.pms code names inflates; a view class not yet in the build stands in as a FrameLayout. */
    @Test
    public void everyJeezLayoutInflates() throws Exception {
        Set<String> names = new TreeSet<>();
        layoutNames(new File("src/main/java/jeez"), names);
        LayoutInflater inflater = LayoutInflater.from(activity).cloneInContext(activity);
        // a project view whose class is not yet in the build stands in as a FrameLayout
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                if (name.indexOf('.') < 0) {
                    return null;
                }
                try {
                    Class.forName(name, false, getClass().getClassLoader());
                    return null;
                } catch (ClassNotFoundException | LinkageError e) {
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
                inflater.inflate(id, new FrameLayout(activity), false);
                inflated++;
            } catch (Exception | Error e) {
                if (!e.toString().contains("<merge />")) {
                    failures.add(name + ": " + e);
                }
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
            assertEquals("RIFF", new String(head, StandardCharsets.US_ASCII));
        }
    }
}
