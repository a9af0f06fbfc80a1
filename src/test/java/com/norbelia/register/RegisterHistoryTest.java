/*
 * Registers a visitor through the app's repository and opens the history screen directly, without
 * a route. It then waits until the list shows both the visitor's name and the owner's name and
 * checks that the date control can be tapped.
 */
package com.norbelia.register;

import static com.norbelia.ModulesIoc.assertTappable;
import static com.norbelia.ModulesIoc.hasRow;
import static com.norbelia.ModulesIoc.waitUntil;

import com.norbelia.ModulesIoc;
import com.norbelia.register.register.history.RegisterHistroyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ioc.IocGateway;

/** E2: today's registrations show in the history, with the owner they visit. */
@RunWith(RobolectricTestRunner.class)
public class RegisterHistoryTest {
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
    public void registeredVisitorShowsInHistory() throws Exception {
        Visitors.register("王五", "13712345678");
        RegisterHistroyActivity a = Robolectric.buildActivity(RegisterHistroyActivity.class).setup().get();
        waitUntil(() -> hasRow(a.findViewById(R.id.list_view), "王五"));
        // Registration sends only ids, person U1 among them, so the owner's name shown here comes
        // from the gateway's data.
        waitUntil(() -> hasRow(a.findViewById(R.id.list_view), "张三"));
        assertTappable(a.findViewById(R.id.calendar_select), "日期");
    }
}
