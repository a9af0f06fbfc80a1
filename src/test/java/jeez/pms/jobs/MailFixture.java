package jeez.pms.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import jeez.pms.bean.SelfInfo;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.DbHelper;
import standin.pms.PmsServer;

/** The PMS stand-in with src/test/resources/jeez/mail-pms.json and a user signed in as login leaves it. */
class MailFixture {
    final PmsServer server;

    MailFixture(int userId, int employeeId) throws Exception {
        server = start();
        // a new app process: no download of an earlier test still counts as running
        SelfInfo.isdownemployee = SelfInfo.isdowndept = SelfInfo.isdowncustomer = SelfInfo.isdownbussinessunit = false;
        Context cxt = RuntimeEnvironment.getApplication();
        DatabaseManager.initializeInstance(new DbHelper(cxt));
        cxt.getSharedPreferences("Config", Context.MODE_PRIVATE).edit().putString("Url", PmsServer.SERVICE_URL)
                .putString("DbNumber", "DB001").putInt("UserID", userId).putInt("EmployeeID", employeeId).commit();
    }

    /** other test JVMs of this machine use the same address: wait until both ports are free */
    private static PmsServer start() throws Exception {
        for (long end = System.currentTimeMillis() + 180_000; ; Thread.sleep(200)) {
            try (ServerSocket a = new ServerSocket(); ServerSocket b = new ServerSocket()) {
                a.bind(new InetSocketAddress(PmsServer.HOST, 80));
                b.bind(new InetSocketAddress(PmsServer.HOST, 8089));
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                continue;
            }
            try {
                return PmsServer.start(new File("src/test/resources/jeez/mail-pms.json"));
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;   // taken between the probe and the start
            }
        }
    }

    /** the record of collection whose field is value, or null */
    JSONObject row(String collection, String field, Object value) {
        for (JSONObject r : server.service().rows(collection)) {
            if (String.valueOf(value).equals(r.optString(field))) {
                return r;
            }
        }
        return null;
    }

    /** idles the main looper until the condition holds (background tasks answer meanwhile) */
    static void until(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, false);
    }

    /** the screen the activity started last, built from that intent */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
