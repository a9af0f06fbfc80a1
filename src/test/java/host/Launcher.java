/*
 * Runs a scripted session of the host app under Robolectric. run starts the four servers, builds
 * MainActivity and reports step 0, then sends each parsed call over the method channel. After each
 * call, follow pumps the main looper until no new activity starts, and show prints the resulting
 * screen. State carried between steps is the current activity, the step number and the static
 * toast count. The servers are stopped in a finally block, so a failing call still shuts them
 * down.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellerex.cmpemployee.MainActivity;
import com.obbefen.iot.access.Standins;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.ioc.IocGateway;
import standin.iot.IotServer;
import standin.iot.SignalServer;
import standin.pms.PmsServer;

/**
 * The host's part of a run (Robolectric plays Android, this class plays the Dart side): starts the
 * stand-in servers, starts MainActivity, sends each channel call of {@code -Dcalls} to
 * {@code zswy.flutter/channel} and after each prints the reply, the resumed activity with its
 * visible texts, and saves a PNG of the screen in run/ of the build dir (target/ or -Dbuild.dir).
 *
 * <pre>mvn -q test -Dtest=Launcher -Dcalls="toApproval DbName=demo EmployeeNumber=1001"</pre>
 * Calls are separated by ';', each "method key=value ..."; {ioc} in a call stands for the IOC
 * gateway's address (its port is free-chosen), e.g. "initIOCUrl ip={ioc} api={ioc} h5={ioc}h5/". Data files: -Dpms.data, -Dioc.data,
 * -Diot.data (defaults: the samples in src/test/resources/standin). -Diot.granted=<phone> starts
 * the IoT SDK in the state a login the IoT server granted leaves (Standins.grantedLogin).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabs.Tabs.class, RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Manager.class})
public class Launcher {
    // Channel name the calls are sent on, the same one the Dart side would use.
    private static final String CHANNEL = "zswy.flutter/channel";
    // Toasts already reported, static so that show prints only toasts that are new since the
    // previous step.
    private static int toasts;

    @Test
    public void run() throws Exception {
        // Default data files are resolved relative to the working directory, normally the project
        // root under Maven.
        File res = new File("src/test/resources/standin");
        PmsServer pms = PmsServer.start(new File(System.getProperty("pms.data", res + "/pms-data.json")));
        IocGateway ioc = new IocGateway().start(new File(System.getProperty("ioc.data", res + "/ioc-data.json")));
        File iotData = new File(System.getProperty("iot.data", res + "/iot-data.json"));
        IotServer iot = IotServer.start(new InetSocketAddress(InetAddress.getByName("iot-server.example"), 443), iotData);
        InetAddress signal = InetAddress.getByName("signal.example");
        SignalServer sig = SignalServer.start(signal, new InetSocketAddress(signal, 443),
                new InetSocketAddress(InetAddress.getByName("server.example"), 443));
        System.out.println("IOC gateway (ip/api/h5 of initIOCUrl): " + ioc.baseUrl());
        try {
            Activity current = Robolectric.buildActivity(MainActivity.class).setup().get();
            if (System.getProperty("iot.granted") != null) {
                // begins behind the IoT partner-secret check, as the tests do
                Standins.grantedLogin(iotData, System.getProperty("iot.granted"));
            }
            int step = 0;
            // Step 0 records the screen before any call is sent.
            show(current, step++);
            // With no -Dcalls the split yields one empty string, which the check below skips, so
            // only step 0 is shown.
            for (String line : System.getProperty("calls", "").split(";")) {
                if (line.trim().isEmpty()) continue;
                // {ioc} is replaced before splitting on runs of whitespace; words[0] is the method
                // name.
                String[] words = line.trim().replace("{ioc}", ioc.baseUrl()).split("\\s+");
                // Insertion order is kept, so the printed arguments appear as typed.
                Map<String, Object> args = new LinkedHashMap<>();
                for (int i = 1; i < words.length; i++) {
                    int eq = words[i].indexOf('=');
                    // The key is text before the first '=' and the value everything after it:
                    // "url=a=b" gives key url and value "a=b".
                    args.put(words[i].substring(0, eq), words[i].substring(eq + 1));
                }
                System.out.println("> " + words[0] + " " + args);
                DartExecutor.send(CHANNEL, new MethodCall(words[0], args), new Printer());
                current = follow(current);
                show(current, step++);
            }
        } finally {
            // Servers stop in the reverse of their start order.
            sig.stop();
            iot.stop();
            ioc.stop();
            pms.stop();
        }
    }

    /** Lets background work finish and opens each activity the current one starts. */
    private static Activity follow(Activity current) throws InterruptedException {
        // Each round gives background threads 100 ms of real time, then advances the main looper
        // by 200 ms.
        for (int round = 0; round < 40; round++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Starts made from the application context land on the application's queue, so it is
            // checked when the activity's queue is empty.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(current.getApplication()).getNextStartedActivity();
            }
            // Implicit intents with no component are passed over.
            if (next != null && next.getComponent() != null) {
                try {
                    Class<? extends Activity> type =
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    System.out.println("  opens: " + type.getName());
                    current = Robolectric.buildActivity(type, next).setup().get();
                    // The round count restarts whenever an activity opens: an open in round 5 is
                    // followed by 39 more rounds. Following therefore ends only after a quiet
                    // stretch.
                    round = 0;
                } catch (ClassNotFoundException e) {
                    // The intent has already been taken from the queue, so an unknown screen is
                    // reported once and skipped.
                    System.out.println("  (no such screen: " + next.getComponent().getClassName() + ")");
                }
            }
        }
        return current;
    }

    private static void show(Activity activity, int step) throws Exception {
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        collect(root, texts);
        System.out.println("  screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("  texts: " + texts);
        // Only the latest toast text is printed, so if two toasts appear in one step, just the
        // second is shown.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        File dir = new File(System.getProperty("build.dir", "target"), "run");
        dir.mkdirs();
        // Clamped to at least 1x1 because createBitmap rejects a zero size, which an unmeasured
        // root would give.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // One file per step, so earlier pictures of the same run are kept.
        File png = new File(dir, "step" + step + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png);
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are collected depth-first, parent before children, and empty texts are left
            // out.
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    // Prints whatever the channel call answers; for errors the details object is not printed.
    private static class Printer implements MethodChannel.Result {
        @Override
        public void success(Object result) {
            System.out.println("  reply: " + result);
        }

        @Override
        public void error(String code, String message, Object details) {
            System.out.println("  error: " + code + " " + message);
        }

        @Override
        public void notImplemented() {
            System.out.println("  not implemented");
        }
    }
}
