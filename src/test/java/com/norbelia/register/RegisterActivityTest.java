/*
 * Tests of the register screen. The first opens the screen by its route with a sign-in, checks the
 * form controls, and fills in the name and phone. It then picks an owner through the tree and a
 * purpose through a sheet, submits, and checks both the saved record and the next route that
 * ARouter logged. The second fills the form directly with a five-digit phone and checks that
 * nothing reaches the gateway.
 */
package com.norbelia.register;

import static com.norbelia.ModulesIoc.assertTappable;
import static com.norbelia.ModulesIoc.tapRow;
import static com.norbelia.ModulesIoc.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.norbelia.ModulesIoc;
import com.norbelia.register.register.RegisterActivity;
import com.norbelia.rx_base.PathConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.ioc.IocGateway;

/** E1: a visitor registered on the register screen (opened by its route), owner picked in the tree, reaches the gateway. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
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
    public void registersVisitorForOwnerPickedInTree() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class,
                ModulesIoc.route(PathConstant.VISITOR_ZX, null)).setup().get();
        // An empty field passes assertTappable through its hint, since showsWord falls back to the
        // hint when the text is empty.
        assertTappable(a.findViewById(R.id.et_name), "访客姓名");
        assertTappable(a.findViewById(R.id.et_phone), "手机号");
        assertTappable(a.findViewById(R.id.btn_owner), "被访业主");
        assertTappable(a.findViewById(R.id.btn_purpose), "来访事由");
        ((EditText) a.findViewById(R.id.et_name)).setText("王五");
        ((EditText) a.findViewById(R.id.et_phone)).setText("13712345678");

        a.findViewById(R.id.btn_owner).performClick();
        // the only project and its only building open by themselves
        tapRow(() -> a.getWindow().getDecorView(), "101室");
        // The owner rows appear once the room is tapped; both searches cover the whole decor view,
        // because the tree is not reached through a fragment tag.
        tapRow(() -> a.getWindow().getDecorView(), "张三");
        assertEquals("张三", ((TextView) a.findViewById(R.id.btn_owner)).getText().toString());

        a.findViewById(R.id.btn_purpose).performClick();
        // The purpose sheet is a dialog fragment tagged "purpose", and purposeSheet returns null
        // until it has a view.
        tapRow(() -> purposeSheet(a), "送货");
        assertEquals("送货", ((TextView) a.findViewById(R.id.btn_purpose)).getText().toString());

        View commit = a.findViewById(R.id.btn_create);
        // The submit button is checked as enabled with all four fields set through the screen's
        // own pickers.
        assertTrue(commit.isEnabled());
        assertTappable(commit, "提交");
        commit.performClick();
        waitUntil(a::isFinishing);

        JsonObject v = gw.store().all("visitors").get(0);
        assertEquals("王五", v.get("visitorName").getAsString());
        assertEquals("13712345678", v.get("phone").getAsString());
        // The record holds the ids behind the picks rather than their labels: the owner picked
        // maps to personId U1 and the purpose to reason 1.
        assertEquals("U1", v.get("personId").getAsString());
        assertEquals(1, v.get("reason").getAsInt());
        // the finish page it asks for next is the open-door module's, not in this program: nothing starts
        assertTrue(ShadowLog.getLogsForTag("ARouter").stream()
                .anyMatch(l -> l.msg.contains("/open_door_manager/register_finish")));
        // The route points outside this program, so no activity is recorded as started even though
        // ARouter logged the request.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void badPhoneIsRefusedBeforeSending() throws Exception {
        // Built with no route intent, so no sign-in goes through the container host; the member id
        // is the one set by ModulesIoc.start.
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_name)).setText("王五");
        ((EditText) a.findViewById(R.id.et_phone)).setText("12345");
        ((TextView) a.findViewById(R.id.btn_owner)).setText("张三");
        ((TextView) a.findViewById(R.id.btn_purpose)).setText("送货");
        // Owner and purpose were set as plain text, skipping the pickers, so the phone is the
        // field under test.
        a.findViewById(R.id.btn_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(a.isFinishing());
        // No request with a path ending in "/visitor/reg" reached the gateway, so the bad phone
        // was refused on the device.
        assertTrue(gw.received().stream().noneMatch(r -> r.path.endsWith("/visitor/reg")));
    }

    private static View purposeSheet(RegisterActivity a) {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("purpose");
        return f == null ? null : f.getView();
    }
}
