/*
 * Each test starts the gateway, opens one container on the host by its root name, and pushes
 * sign-in info through syncXLinkAuthInfo. It then reads back the account id that UserInfoManager
 * holds. The two cases show which id ends up there: the register container takes user_id when no
 * member_id is sent, and the auth container keeps member_id when both are sent.
 */
package com.norbelia;

import static org.junit.Assert.assertEquals;

import com.norbelia.rx_base.UserInfoManager;

import cn.aldevia.xlholder.XLHolderApi;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ioc.IocGateway;

/** E5, F4: the register and auth containers keep the account id in step with the host's sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ContainerAccountTest {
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
    public void registerContainerTakesUserIdWhenNoMemberId() {
        assertEquals("U77", sync("register_manager", null, "U77"));
    }

    @Test
    public void authContainerKeepsMemberId() {
        assertEquals("M9", sync("auth_manager", "M9", "U88"));
    }

    /**
     * The container named by root is fetched before the sign-in is synced, so it exists when the
     * info arrives. When memberId is null, the member_id key is left out of the map rather than
     * put with a null value.
     */
    private static String sync(String root, String memberId, String userId) {
        XLHolderApi host = XLHolderApi.getInstance(RuntimeEnvironment.getApplication());
        host.getContainer(root);
        Map<String, Object> info = new HashMap<>();
        info.put("access_token", "t");
        if (memberId != null) info.put("member_id", memberId);
        info.put("user_id", userId);
        host.syncXLinkAuthInfo(info);
        return UserInfoManager.getInstance().getAccountId();
    }
}
