/*
 * Checks that the login sync through XLHolderApiMCAdapter stores the tokens and account fields the
 * gateway issued in XLinkDataRepo and UserInfoManager, and that syncing a null account clears
 * them. It also checks that a login token the gateway rejects comes back as an API error and that
 * no token is issued for it. Each test runs against its own gateway, started in setUp and stopped
 * in tearDown.
 */
package cn.aldevia.restful;

import static cn.aldevia.AldeviaTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.aldevia.AldeviaTests;
import cn.aldevia.xlholder.XLHolderApi;
import cn.aldevia.xlholder.XLHolderApiMCAdapter;

import com.google.gson.JsonObject;
import com.norbelia.rx_base.UserInfoManager;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ioc.IocGateway;

/** D3: XLinkDataRepo holds the account the gateway issued at the login sync, until logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginSyncTest {
    private Application app;
    private IocGateway gateway;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Points the REST layer at this test's gateway, which the login sync below needs.
        gateway = AldeviaTests.startGateway(app);
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    @Test
    public void repoHoldsTheAccountAfterTheLoginSync() throws Exception {
        AldeviaTests.Recorder<Map<String, Object>> login = new AldeviaTests.Recorder<>();
        XLHolderApiMCAdapter.syncXLinkUserWithLoginInfo(app, "13800000001", "{\"token\":\"mc-token-1\"}",
                XLHolderApiMCAdapter.UserType.USER, login);
        assertTrue(await(login.result) instanceof Map);

        XLinkDataRepo repo = XLinkDataRepo.getInstance();
        // The expected tokens are read from the gateway's own tokens table, not hard-coded,
        // because the gateway issues them during the login sync.
        JsonObject issued = gateway.store().first("tokens", "user_name", "13800000001");
        assertEquals(issued.get("access_token").getAsString(), repo.getAccessToken());
        assertEquals(issued.get("refresh_token").getAsString(), repo.getRefreshToken());
        // The remaining values are the account fields the test data holds for this user name.
        assertEquals("m-2001", repo.getMemberId());
        assertEquals("u-1001", repo.getUserId());
        assertEquals("c-1", repo.getCorpId());
        assertEquals(1, repo.getRoleType());
        assertEquals(7200, repo.getExpireIn());
        // The member id also reaches UserInfoManager, where it is read as the account id.
        assertEquals("m-2001", UserInfoManager.getInstance().getAccountId());

        // Syncing null, as a logout does, sets both the access token and the member id in the repo
        // back to null.
        XLHolderApi.getInstance(app).syncXLinkAuthInfo(null);
        assertNull(repo.getAccessToken());
        assertNull(repo.getMemberId());
    }

    @Test
    public void wrongLoginInfoIsAnApiError() throws Exception {
        AldeviaTests.Recorder<Map<String, Object>> login = new AldeviaTests.Recorder<>();
        XLHolderApiMCAdapter.syncXLinkUserWithLoginInfo(app, "13800000001", "{\"token\":\"other\"}",
                XLHolderApiMCAdapter.UserType.USER, login);
        Object result = await(login.result);
        assertTrue(result instanceof XLinkRestfulError.ErrorWrapper.Error);
        assertEquals("登录信息无效", ((XLinkRestfulError.ErrorWrapper.Error) result).msg);
        // No tokens row is written for a rejected login.
        assertTrue(gateway.store().where("tokens", "user_name", "13800000001").isEmpty());
    }
}
