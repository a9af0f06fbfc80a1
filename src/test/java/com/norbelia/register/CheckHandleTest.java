/*
 * Tests of the review-handling screen against the gateway started in setUp. Each test registers a
 * pending visitor through Visitors.register and opens CheckHandleActivity for that record id. It
 * waits until the visitor's name has loaded, then drives the screen and checks the record held in
 * the gateway's store. One test refuses with a reason and then reopens the record. One strips the
 * visit times and checks that the screen still loads. One reaches the screen from the review list,
 * shortens the visit to one day, approves it, and checks that the record drops off the list.
 */
package com.norbelia.register;

import static com.norbelia.ModulesIoc.assertTappable;
import static com.norbelia.ModulesIoc.hasRow;
import static com.norbelia.ModulesIoc.tapRow;
import static com.norbelia.ModulesIoc.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.norbelia.ModulesIoc;
import com.norbelia.register.check.CheckListActivity;
import com.norbelia.register.check.handle.CheckHandleActivity;
import com.norbelia.rx_base.PathConstant;
import com.norbelia.rx_base.SharedDialogsTest;
import com.norbelia.rx_base.widget.calendar.data.CalendarDay;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.ioc.IocGateway;

/** E4: approving (with a changed visit time) or refusing a pending review changes it. */
@RunWith(RobolectricTestRunner.class)
public class CheckHandleTest {
    private IocGateway gw;

    @Before
    public void setUp() throws Exception {
        gw = ModulesIoc.start();
    }

    @After
    public void tearDown() {
        gw.stop();
    }

    @Test
    public void refusingReviewMarksItRefused() throws Exception {
        String id = Visitors.register("王五", "13712345678");
        // The record id comes from the registration just made; the same intent is reused below to
        // reopen the record.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckHandleActivity.class)
                .putExtra("check.id", id).putExtra("order.type", "0");
        CheckHandleActivity a = Robolectric.buildActivity(CheckHandleActivity.class, intent).setup().get();
        waitUntil(() -> "王五".contentEquals(((TextView) a.findViewById(R.id.visitor_name)).getText()));
        assertTappable(a.findViewById(R.id.handle_refuse), "拒绝");

        a.findViewById(R.id.handle_refuse).performClick();
        // The refuse click opens a dialog fragment tagged "CheckHandleActivity". Until that
        // fragment has a view, reasonDialog returns null, which findRow treats as no match, so
        // tapRow keeps polling.
        tapRow(() -> reasonDialog(a), "信息不全");
        waitUntil(a::isFinishing);

        // The record is read from the gateway's store after the screen finishes: status "3" and
        // reason type 1 are what the refusal with the tapped reason saved.
        JsonObject v = gw.store().first("visitors", "id", id);
        assertEquals("3", v.get("visitStatus").getAsString());
        assertEquals(1, v.get("rejectReasonType").getAsInt());

        // opened again, the record shows the refusal with its reason and no longer offers pass/refuse,
        // also when the record is answered before the refuse reasons (the calls run in turn)
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        CheckHandleActivity again = Robolectric.buildActivity(CheckHandleActivity.class, intent).setup().get();
        // The trampoline handler only needs to cover the calls made during setup; resetting it
        // here keeps it from affecting later code and other tests.
        RxJavaPlugins.reset();
        TextView status = again.findViewById(R.id.status);
        waitUntil(() -> again.getString(R.string.rx_visitor_check_refuse).contentEquals(status.getText()));
        TextView reason = again.findViewById(R.id.check_refuse_reason);
        assertEquals(View.VISIBLE, reason.getVisibility());
        assertTrue(reason.getText().toString(), reason.getText().toString().endsWith("信息不全"));
        // A GONE container means the pass and refuse controls are no longer offered for a record
        // that has been handled.
        assertEquals(View.GONE, again.findViewById(R.id.handle_container).getVisibility());
    }

    @Test
    public void reviewWithoutVisitTimeStillOpens() throws Exception {
        String id = Visitors.register("钱七", "13712345670");
        JsonObject visit = gw.store().first("visitors", "id", id);
        // The object from store().first is the stored record itself, so removing both times
        // changes what the gateway answers when the screen asks. The approval test relies on the
        // same live object when it reads visitStatus after the save.
        visit.remove("planStartTime");
        visit.remove("planEndTime");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckHandleActivity.class)
                .putExtra("check.id", id).putExtra("order.type", "0");
        CheckHandleActivity a = Robolectric.buildActivity(CheckHandleActivity.class, intent).setup().get();
        // Only loading is checked: the test passes once the name shows within waitUntil's
        // 500-round limit.
        waitUntil(() -> "钱七".contentEquals(((TextView) a.findViewById(R.id.visitor_name)).getText()));
    }

    @Test
    public void approvedReviewKeepsTheChangedVisitTimeAndLeavesReviewList() throws Exception {
        String id = Visitors.register("赵六", "13712345679");
        // a two-day visit, 09:00 on the 10th to 18:00 on the 11th of this month
        CalendarDay today = CalendarDay.today();
        // CalendarDay months are zero-based here, so 1 is added for the string; for example,
        // getMonth() 4 gives "-05-". CalendarDay.from below takes the raw zero-based month.
        String month = String.format(Locale.ROOT, "%04d-%02d-", today.getYear(), today.getMonth() + 1);
        JsonObject visit = gw.store().first("visitors", "id", id);
        visit.addProperty("planStartTime", month + "10 09:00:00");
        visit.addProperty("planEndTime", month + "11 18:00:00");
        ActivityController<CheckListActivity> list = Robolectric.buildActivity(CheckListActivity.class,
                ModulesIoc.route(PathConstant.VISITOR_CHECK_GX, null)).setup();
        // Robolectric records the activity the row click would start without starting it, so that
        // intent is taken with getNextStartedActivity and built by hand.
        tapRow(() -> list.get().findViewById(R.id.recycler_view), "赵六");
        CheckHandleActivity a = Robolectric.buildActivity(CheckHandleActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        waitUntil(() -> "赵六".contentEquals(((TextView) a.findViewById(R.id.visitor_name)).getText()));

        assertTappable(a.findViewById(R.id.handle_pass), "通过");
        // the visit time made one day: the 11th unpicked, the times kept
        a.findViewById(R.id.time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The time picker is a dialog fragment tagged "CheckFilterActivity"; its view is searched
        // for the day cell and for the submit button.
        View sheet = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("CheckFilterActivity")).getView();
        // With the 10th–11th range preselected, tapping the 11th leaves only the 10th. Submitting
        // then gives a one-day range, which is why the end below is expected at 18:00 on the 10th.
        SharedDialogsTest.dayCell(sheet, CalendarDay.from(today.getYear(), today.getMonth(), 11)).performClick();
        sheet.findViewById(com.norbelia.rx_base.R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        a.findViewById(R.id.handle_pass).performClick();
        // Approving asks for confirmation first; the yes button of the most recent dialog confirms
        // it.
        ShadowDialog.getLatestDialog().findViewById(com.norbelia.rx_base.R.id.tv_dialog_yes).performClick();
        waitUntil(a::isFinishing);
        assertEquals("1", visit.get("visitStatus").getAsString());
        assertEquals(month + "10 09:00:00", visit.get("planStartTime").getAsString());
        assertEquals(month + "10 18:00:00", visit.get("planEndTime").getAsString());

        // the review list holds pending records only: back on it, the approved one is gone
        list.pause().resume();
        waitUntil(() -> !hasRow(list.get().findViewById(R.id.recycler_view), "赵六"));
    }

    /**
     * Returns null until the reason dialog has been added and has a view, which tapRow tolerates
     * while it polls.
     */
    private static View reasonDialog(CheckHandleActivity a) {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("CheckHandleActivity");
        return f == null ? null : f.getView();
    }
}
