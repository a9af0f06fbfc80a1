package com.norbelia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;

import cn.aldevia.restful.XLinkApiConfig;
import cn.aldevia.restful.XLinkDataRepo;
import cn.aldevia.xlholder.XLHolderApi;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;

import standin.ioc.IocGateway;

/** The IOC gateway stand-in on the modules' test data, with the app pointed at it. */
public final class ModulesIoc {

    private ModulesIoc() {
    }

    public static IocGateway start() throws Exception {
        IocGateway gw = new IocGateway().start(new File(ModulesIoc.class.getResource("/com/norbelia/ioc-modules.json").toURI()));
        XLinkDataRepo.init(RuntimeEnvironment.getApplication(), gw.baseUrl(), null);
        XLinkDataRepo.getInstance().setMemberId("M1");
        XLinkApiConfig.getInstance().setServerUrl(gw.baseUrl());
        // the project choice lives in a process-wide SPUtils cache
        SPUtils.getInstance().remove("sp_key_project_id");
        return gw;
    }

    /** Signs in through the container host and opens {@code path} by its route; returns the screen's intent. */
    public static Intent route(String path, Map<String, Object> args) {
        XLHolderApi host = XLHolderApi.getInstance(RuntimeEnvironment.getApplication());
        Map<String, Object> auth = new HashMap<>();
        auth.put("access_token", "t");
        auth.put("member_id", "M1");
        host.syncXLinkAuthInfo(auth);
        return cn.aldevia.AldeviaTests.route(path, args);
    }

    /** Runs the main looper, delayed tasks included, until {@code done} holds (5 s at most). */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // counted, not clocked: the looper's clock is Robolectric's, so a slow server would outrun it
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i > 500) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Taps the list row (RecyclerView or ListView) showing {@code text} under the view {@code root} gives. */
    public static void tapRow(Supplier<View> root, String text) throws InterruptedException {
        View[] row = new View[1];
        waitUntil(() -> (row[0] = findRow(root.get(), text)) != null);
        if (row[0].getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) row[0].getParent();
            list.performItemClick(row[0], list.getPositionForView(row[0]), 0);
        } else {
            row[0].performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A control as a user finds it: shown, a finger's size (40 dp each way) and showing {@code word}. */
    public static void assertTappable(View v, String word) {
        String name = v.getResources().getResourceEntryName(v.getId());
        float min = 40 * v.getResources().getDisplayMetrics().density;
        if (!v.isShown()) throw new AssertionError(name + " is not shown");
        if (v.getWidth() < min || v.getHeight() < min) {
            throw new AssertionError(name + " is " + v.getWidth() + "x" + v.getHeight() + " px");
        }
        if (!showsWord(v, word)) throw new AssertionError(name + " does not show " + word);
    }

    private static boolean showsWord(View v, String word) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence shown = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (shown != null && shown.toString().contains(word)) return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsWord(((ViewGroup) v).getChildAt(i), word)) return true;
            }
        }
        return false;
    }

    /** Whether a list row under {@code root} shows {@code text}. */
    public static boolean hasRow(View root, String text) {
        return findRow(root, text) != null;
    }

    private static View findRow(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
                if (c.getParent() instanceof RecyclerView || c.getParent() instanceof AbsListView) return c;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = findRow(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }
}
