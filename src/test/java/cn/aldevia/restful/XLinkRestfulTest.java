/*
 * Checks that calls made through XLHolderApiMCAdapter reach the gateway with the repo's access
 * token in an Access-Token header. It also checks that a stale token is renewed and the call
 * retried, and that when renewal fails as well, the caller gets an API error and the host's expiry
 * callback runs. setUp logs in as a user different from the one in LoginSyncTest, so each test
 * starts with a freshly issued token pair.
 */
package cn.aldevia.restful;

import static cn.aldevia.AldeviaTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.aldevia.AldeviaTests;
import cn.aldevia.xlholder.XLHolderApi;
import cn.aldevia.xlholder.XLHolderApiMCAdapter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ioc.IocGateway;

/** D2: the REST clients XLinkRestful.init builds reach the gateway with the token and renew it. */
@RunWith(RobolectricTestRunner.class)
public class XLinkRestfulTest {
    private Application app;
    private IocGateway gateway;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        gateway = AldeviaTests.startGateway(app);
        AldeviaTests.Recorder<Map<String, Object>> login = new AldeviaTests.Recorder<>();
        XLHolderApiMCAdapter.syncXLinkUserWithLoginInfo(app, "13800000002", "{\"token\":\"mc-token-2\"}",
                XLHolderApiMCAdapter.UserType.USER, login);
        // Fails in setUp if the login sync did not succeed, so no test runs without tokens.
        assertTrue(await(login.result) instanceof Map);
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    @Test
    public void gatewayCallCarriesTheTokenAndRenewsAStaleOne() throws Exception {
        AldeviaTests.Recorder<String> space = new AldeviaTests.Recorder<>();
        XLHolderApiMCAdapter.querySpaceId("p-1", space);
        assertEquals("s-9", await(space.result));
        List<IocGateway.Request> received = gateway.received();
        // The last request the gateway received is this querySpaceId call, and its header must
        // equal the token the repo holds.
        assertEquals(XLinkDataRepo.getInstance().getAccessToken(),
                received.get(received.size() - 1).header("Access-Token"));

        // Only the access token is spoiled; the refresh token is still valid, so the next call has
        // to renew the token instead of failing.
        XLinkDataRepo.getInstance().setAccessToken("stale");
        AldeviaTests.Recorder<String> again = new AldeviaTests.Recorder<>();
        XLHolderApiMCAdapter.querySpaceId("p-1", again);
        assertEquals("s-9", await(again.result));
        String renewed = XLinkDataRepo.getInstance().getAccessToken();
        // The renewed token differs from the stale one and appears in the gateway's tokens table,
        // so the gateway issued it during the retry.
        assertNotEquals("stale", renewed);
        assertNotNull(gateway.store().first("tokens", "access_token", renewed));
    }

    @Test
    public void unrenewableTokenTellsTheHost() throws Exception {
        AtomicBoolean expired = new AtomicBoolean();
        String url = gateway.baseUrl();
        // Registers the host again with an expiry callback that records whether it was called.
        XLHolderApi.getInstance(app).registerHost(url, url, url, () -> expired.set(true));
        XLinkDataRepo.getInstance().setAccessToken("stale");
        // With both tokens unknown to the gateway, the renewal attempt fails as well.
        XLinkDataRepo.getInstance().setRefreshToken("gone");

        AldeviaTests.Recorder<String> space = new AldeviaTests.Recorder<>();
        XLHolderApiMCAdapter.querySpaceId("p-1", space);
        Object result = await(space.result);
        assertTrue(result instanceof XLinkRestfulError.ErrorWrapper.Error);
        // The caller receives the gateway's error code as an API error, and the host has been told
        // through the expiry callback.
        assertEquals(4031021, ((XLinkRestfulError.ErrorWrapper.Error) result).code);
        assertTrue(expired.get());
    }
}
