/*
 * Before each test it starts the gateway through ModulesIoc.start, and stops it after. The test
 * routes to AuthNewActivity through the AUTH_NODE_SELECT path with project P1, then taps room 101室
 * and resident 李四 in the tree. It checks that the screen started for a result carries person U2,
 * room R101 and project P1.
 */
package com.norbelia.sunacnode;

import static com.norbelia.ModulesIoc.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norbelia.ModulesIoc;
import com.norbelia.rx_base.PathConstant;
import com.norbelia.zx_info.auth.AuthNewActivity;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ioc.IocGateway;

/** G1: the owner tree leads from the project through building and room to a resident. */
@RunWith(RobolectricTestRunner.class)
public class NodeTreeTest {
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
    public void residentPickedThroughRoom() throws Exception {
        AuthNewActivity a = Robolectric.buildActivity(AuthNewActivity.class,
                ModulesIoc.route(PathConstant.AUTH_NODE_SELECT, Collections.singletonMap("project_id", "P1"))).setup().get();
        tapRow(() -> a.getWindow().getDecorView(), "101室");
        tapRow(() -> a.getWindow().getDecorView(), "李四");

        // Robolectric does not launch started activities, so the intent is read from the shadow's
        // queue of activities started for a result.
        Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("U2", detail.getStringExtra("intent_person_id"));
        assertEquals("R101", detail.getStringExtra("intent_room_id"));
        assertEquals("P1", detail.getStringExtra("project_id"));
    }
}
