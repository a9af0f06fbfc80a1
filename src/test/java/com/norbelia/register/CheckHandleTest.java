package com.norbelia.register;

import static com.norbelia.ModulesIoc.tapRow;
import static com.norbelia.ModulesIoc.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.norbelia.ModulesIoc;
import com.norbelia.register.check.handle.CheckHandleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ioc.IocGateway;

/** E4: refusing a pending review with a reason stores the refusal. */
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckHandleActivity.class)
                .putExtra("check.id", id).putExtra("order.type", "0");
        CheckHandleActivity a = Robolectric.buildActivity(CheckHandleActivity.class, intent).setup().get();
        waitUntil(() -> "王五".contentEquals(((TextView) a.findViewById(R.id.visitor_name)).getText()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.handle_container).getVisibility());

        a.findViewById(R.id.handle_refuse).performClick();
        tapRow(() -> reasonDialog(a), "信息不全");
        waitUntil(a::isFinishing);

        JsonObject v = gw.store().first("visitors", "id", id);
        assertEquals("3", v.get("visitStatus").getAsString());
        assertEquals(1, v.get("rejectReasonType").getAsInt());

        // opened again, the record shows the refusal and no longer offers pass/refuse
        CheckHandleActivity again = Robolectric.buildActivity(CheckHandleActivity.class, intent).setup().get();
        TextView status = again.findViewById(R.id.status);
        waitUntil(() -> again.getString(R.string.rx_visitor_check_refuse).contentEquals(status.getText()));
        assertEquals(View.VISIBLE, again.findViewById(R.id.check_refuse_reason).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.handle_container).getVisibility());
    }

    private static View reasonDialog(CheckHandleActivity a) {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("CheckHandleActivity");
        return f == null ? null : f.getView();
    }
}
