package com.norbelia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.norbelia.register.check.CheckListActivity;
import com.norbelia.register.register.RegisterActivity;
import com.norbelia.zx_info.auth.AuthActivity;

import cn.aldevia.router.BANavigationCallback;
import cn.aldevia.router.BARoute;
import cn.aldevia.xlholder.XLHolderApi;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ioc.IocGateway;

/** The module screens open by their PathConstant routes through the container host once signed in. */
@RunWith(RobolectricTestRunner.class)
public class ModuleRoutesTest {
    private IocGateway gw;

    @Before
    public void setUp() throws Exception {
        gw = ModulesIoc.start();
        // the pairs the app registers at start
        ARouter.register("/register_manager/visitor-entry", RegisterActivity.class);
        ARouter.register("/visitor/review-entry", CheckListActivity.class);
        ARouter.register("/auth_manager/person-auth", AuthActivity.class);
    }

    @After
    public void tearDown() {
        gw.stop();
    }

    @Test
    public void routesOpenTheirScreens() {
        XLHolderApi host = XLHolderApi.getInstance(RuntimeEnvironment.getApplication());
        Map<String, Object> auth = new HashMap<>();
        auth.put("access_token", "t");
        auth.put("member_id", "M1");
        host.syncXLinkAuthInfo(auth);

        assertEquals(RegisterActivity.class.getName(), open(host, "/register_manager/visitor-entry", null).getComponent().getClassName());
        assertEquals(CheckListActivity.class.getName(), open(host, "/visitor/review-entry", null).getComponent().getClassName());
        Intent auth2 = open(host, "/auth_manager/person-auth", Collections.singletonMap("project_id", "P1"));
        assertEquals(AuthActivity.class.getName(), auth2.getComponent().getClassName());
        assertEquals("P1", auth2.getStringExtra("project_id"));
    }

    private static Intent open(XLHolderApi host, String path, Map<String, Object> args) {
        String[] outcome = new String[1];
        host.router(path, args, new BANavigationCallback() {
            @Override
            public void onFound(BARoute route) {
            }

            @Override
            public void onLost(BARoute route) {
                outcome[0] = "lost";
            }

            @Override
            public void onArrival(BARoute route) {
                outcome[0] = "arrived";
            }

            @Override
            public void onInterrupt(BARoute route) {
                outcome[0] = "interrupted";
            }
        });
        assertEquals(path, "arrived", outcome[0]);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
