/*
 * Checks that the container host builds each container once by its root name, hands every
 * container the same account map given to syncXLinkAuthInfo, and opens a route's screen only while
 * an account is synced. Each test starts its own IocGateway in setUp and stops it in tearDown, so
 * the host, the REST layer and the data repo all talk to a server loaded from the same test data.
 * Route outcomes are recorded as a string of callback names separated by spaces, so the asserts
 * check both the order and the count of callbacks.
 */
package cn.aldevia.container;

import static cn.aldevia.AldeviaTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import cn.aldevia.AldeviaTests;
import cn.aldevia.restful.XLinkDataRepo;
import cn.aldevia.router.BANavigationCallback;
import cn.aldevia.router.BARoute;
import cn.aldevia.xlholder.XLHolderApi;
import cn.aldevia.xlholder.XLHolderApiMCAdapter;

import com.norbelia.register.RegisterManagerContainer;
import com.norbelia.register.register.RegisterActivity;
import com.norbelia.rx_base.PathConstant;
import com.norbelia.zx_info.AuthManagerContainer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ioc.IocGateway;

/** D1: containers built through ContainerConstructor$$root, given the account, routes opened. */
@RunWith(RobolectricTestRunner.class)
public class ContainerHostTest {
    private Application app;
    private IocGateway gateway;
    private XLHolderApi host;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must run before any host call, because it registers the gateway URL on XLHolderApi and
        // initialises XLinkRestful with the IOC interceptor that the host requests go through.
        gateway = AldeviaTests.startGateway(app);
        host = XLHolderApi.getInstance(app);
    }

    @After
    public void tearDown() {
        // Stopping here keeps only one gateway running for each test.
        gateway.stop();
    }

    @Test
    public void containersAreBuiltOnceAndGetTheAccount() {
        // The first lookup builds the container from its root name, and the assertSame below shows
        // that a second lookup returns that same instance instead of building it again.
        BANativeContainer auth = host.getContainer("auth_manager");
        assertTrue(auth instanceof AuthManagerContainer);
        assertSame(auth, host.getContainer("auth_manager"));
        // An unknown root gives null, not an exception.
        assertNull(host.getContainer("no_such_root"));

        Map<String, Object> account = new HashMap<>();
        account.put("access_token", "t-1");
        // Left empty on purpose so the member-id fallback checked at the end of the test has
        // something to replace.
        account.put("member_id", "");
        account.put("user_id", "u-77");
        // The sync runs after auth_manager is built and before register_manager is, so the asserts
        // below cover both a container that already existed and one built afterwards.
        host.syncXLinkAuthInfo(account);
        BANativeContainer register = host.getContainer("register_manager");

        assertTrue(register instanceof RegisterManagerContainer);
        assertSame(account, auth.getAccountInfo());
        assertSame(account, register.getAccountInfo());
        // Each remaining root is looked up, and so built, here; the root string is also the
        // assertion message, so a failure names the container.
        for (String root : new String[]{"face_manager", "open_door_manager", "qrcode_manager", "bluetooth_manager", "video_manager"}) {
            assertSame(root, account, host.getContainer(root).getAccountInfo());
        }
        // the containers' rule: an empty member id is replaced by the user id
        assertEquals("u-77", XLinkDataRepo.getInstance().getMemberId());
    }

    @Test
    public void routeOpensItsScreenAfterTheLoginSync() throws Exception {
        AldeviaTests.Recorder<Map<String, Object>> login = new AldeviaTests.Recorder<>();
        XLHolderApiMCAdapter.syncXLinkUserWithLoginInfo(app, "13800000001", "{\"token\":\"mc-token-1\"}",
                XLHolderApiMCAdapter.UserType.USER, login);
        // await idles the main looper until the login callback fires; a Map means success, while
        // an Error or Throwable would fail this check.
        assertTrue(await(login.result) instanceof Map);

        Map<String, Object> args = new HashMap<>();
        args.put("project_id", "p-1");
        // Passed as an int, so the started intent must carry it as an int extra, which is read
        // back with getIntExtra below.
        args.put("face_state", 1);
        AtomicReference<String> events = new AtomicReference<>("");
        // a route of the table BaseApplication fills
        host.router(PathConstant.VISITOR_ZX, args, recorder(events));

        // Exactly one onFound and then one onArrival; any lost, interrupt or repeated callback
        // would change this string.
        assertEquals("found arrival ", events.get());
        // getNextStartedActivity removes the intent from the application shadow's queue, so it can
        // be read only once.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("p-1", started.getStringExtra("project_id"));
        assertEquals(1, started.getIntExtra("face_state", 0));
        // the route's root built its container, which already holds the account
        assertEquals("m-2001", host.getContainer("register_manager").getAccountInfo().get("member_id"));
    }

    @Test
    public void routeAfterLogoutIsInterrupted() {
        // Null clears the synced account, as a logout does, so the route below has no account to
        // run with.
        host.syncXLinkAuthInfo(null);
        AtomicReference<String> events = new AtomicReference<>("");
        host.router(PathConstant.VISITOR_ZX, new HashMap<>(), recorder(events));
        // Only onInterrupt fires, with no onFound before it, and the next assert shows that no
        // activity was started.
        assertEquals("interrupt ", events.get());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Each callback appends its name and a trailing space, so "found arrival " records one found
     * followed by one arrival, and any repeat would show up as an extra word.
     */
    private static BANavigationCallback recorder(AtomicReference<String> events) {
        return new BANavigationCallback() {
            @Override
            public void onFound(BARoute route) {
                events.set(events.get() + "found ");
            }

            @Override
            public void onLost(BARoute route) {
                events.set(events.get() + "lost ");
            }

            @Override
            public void onArrival(BARoute route) {
                events.set(events.get() + "arrival ");
            }

            @Override
            public void onInterrupt(BARoute route) {
                events.set(events.get() + "interrupt ");
            }
        };
    }
}
