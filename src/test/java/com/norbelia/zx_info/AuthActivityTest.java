/*
 * Routes the PERSON_AUTH path with project P1 and checks that it resolves to AuthActivity. It then
 * checks that the owner and staff buttons can be tapped and switches to the staff tree. Tapping 王工
 * must start UserDetailActivity with person S1, org O1 and person type 2.
 */
package com.norbelia.zx_info;

import static com.norbelia.ModulesIoc.assertTappable;
import static com.norbelia.ModulesIoc.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norbelia.ModulesIoc;
import com.norbelia.rx_base.PathConstant;
import com.norbelia.zx_info.auth.AuthActivity;
import com.norbelia.zx_info.detail.UserDetailActivity;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ioc.IocGateway;

/** F1: picking a staff member in the staff tree opens that person's access details. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {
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
    public void staffPickedInTreeOpensTheirDetails() throws Exception {
        Intent routed = ModulesIoc.route(PathConstant.PERSON_AUTH, Collections.singletonMap("project_id", "P1"));
        // Comparing the component's class name checks the router's path-to-screen mapping, not
        // just that some intent came back.
        assertEquals(AuthActivity.class.getName(), routed.getComponent().getClassName());
        AuthActivity a = Robolectric.buildActivity(AuthActivity.class, routed).setup().get();
        // Both tabs must be tappable and show their labels before the staff tab is chosen.
        assertTappable(a.findViewById(R.id.btn_owner_permission), "业主");
        assertTappable(a.findViewById(R.id.btn_staff_permission), "员工");
        a.findViewById(R.id.btn_staff_permission).performClick();
        // the only project and its only org unit open by themselves
        tapRow(() -> a.getWindow().getDecorView(), "王工");

        Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
        // The intent is read from the queue of activities started for a result, since Robolectric
        // does not open them.
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("S1", detail.getStringExtra("intent_person_id"));
        assertEquals("O1", detail.getStringExtra("intent_org_id"));
        // The default of -1 makes a missing extra fail instead of reading as 0.
        assertEquals(2, detail.getIntExtra("intent_person_type", -1));
    }
}
