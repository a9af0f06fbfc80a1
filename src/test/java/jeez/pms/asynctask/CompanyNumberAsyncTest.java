/*
 * Tests the login path against a PmsServer started once for the class. lookup turns the
 * CompanyNumberAsync callback into a four-element array, using a latch with a 20 s limit. The
 * first test chains the steps: the lookup's url goes into DynamicDomainNameParse, and the resolved
 * address is committed to the "Config" preferences before the ServiceHelper calls. SDKLogin then
 * yields the user ID for GetWorkDataList. The second test checks the status each company code and
 * user number produces.
 */
package jeez.pms.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jeez.pms.bean.MyWorkItem;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.UserLogin;
import jeez.pms.common.DynamicDomainNameParse;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import standin.pms.PmsServer;

/** The login path of LoginActivity: company lookup, dynamic domain, SDKLogin and the to-do list, against the PMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CompanyNumberAsyncTest {

    /**
     * Shared by all tests of the class; started before the first test and stopped after the last.
     */
    private static PmsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PmsServer.start(new File("src/test/resources/standin/pms-data.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** status, url, dbNumber, isfree as LoginActivity's callback names them */
    private static String[] lookup(String company, String user, int tag) throws InterruptedException {
        final String[] out = new String[4];
        // Count 1: the test waits for exactly one callback.
        final CountDownLatch done = new CountDownLatch(1);
        CompanyNumberAsync cn = new CompanyNumberAsync(company, user, tag);
        cn.get(new CompanyNumberAsync.OkCallback() {
            @Override
            public void callback(String status, String url, String dbNumber, boolean isfree) {
                out[0] = status;
                out[1] = url;
                out[2] = dbNumber;
                // The boolean is stored as text so all four results fit one String array.
                out[3] = String.valueOf(isfree);
                done.countDown();
            }
        });
        // If no callback arrives within 20 s, the await returns false and the test fails here
        // rather than hanging.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return out;
    }

    @Test
    public void lookupThenSdkLoginThenToDoList() throws Exception {
        Context cxt = RuntimeEnvironment.getApplication();
        String[] r = lookup("demo", "1001", 0);
        assertEquals("OK", r[0]);
        assertEquals("DB001", r[2]);
        assertEquals("false", r[3]);
        final String[] resolved = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        new DynamicDomainNameParse(cxt, r[1], "1001", "").connection(new DynamicDomainNameParse.loginCallback() {
            @Override
            public void callBack(String url, String userName, String pwd) {
                resolved[0] = url;
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals("sms.vendor.example:80/PMS/Service.asmx", resolved[0]);
        // commit writes synchronously, so the address is in place before the next line invokes the
        // service.
        cxt.getSharedPreferences("Config", Context.MODE_PRIVATE).edit().putString("Url", resolved[0]).commit();

        Map<String, Object> p = new LinkedHashMap<>();
        p.put("DbName", r[2]);
        p.put("UserName", "1001");
        p.put("Password", "");
        p.put("EmployeeNumber", "1001");
        p.put("MobileModel", "Android");
        // The first property of the reply is parsed as a ResponseResult, and its text is then
        // parsed again as a UserLogin.
        ResponseResult rr = XmlHelper.deResponseResultSerialize(ServiceHelper.Invoke("SDKLogin", p, cxt).getProperty(0).toString());
        // On failure the server's error message becomes the assertion message.
        assertTrue(rr.getErrorMessage(), rr.isSuccess());
        UserLogin login = XmlHelper.deUserLoginSerialize(rr.toString());
        assertEquals("张三", login.getUser().getName());

        p.clear();
        p.put("DbName", r[2]);
        p.put("UserID", login.getUser().getUserID());
        p.put("Type", 0);
        p.put("TemporaryID", 0);
        p.put("EntityID", 0);
        rr = XmlHelper.deResponseResultSerialize(ServiceHelper.Invoke("GetWorkDataList", p, cxt).getProperty(0).toString());
        boolean dispatch = false;
        // dispatch becomes true if any item of content type -2 has MsgID 2 on its first undealt
        // entry; once true, |= keeps it true.
        for (MyWorkItem item : XmlHelper.deMyWorkBeanSerialize(rr.toString()).getContent().getItems()) {
            dispatch |= item.getContentType() == -2
                    && XmlHelper.deUnDealedSerialize(item.toString()).getUndeal().get(0).getMsgID() == 2;
        }
        assertTrue(dispatch);
    }

    @Test
    public void freeEditionAndRefusals() throws Exception {
        // Company F001 with tag 1 is the free edition: status FREE and isfree true.
        String[] r = lookup("F001", "1001", 1);
        assertEquals("FREE", r[0]);
        assertEquals("true", r[3]);
        // Each refused input maps to its own code: X001 gives ERR3, an unknown company ERR2, and
        // an unknown user ERR1 (user 1009 below).
        assertEquals("ERR3", lookup("X001", "1001", 0)[0]);
        assertEquals("ERR2", lookup("NOPE", "1001", 1)[0]);
        for (String user : new String[]{"1001", "1002", "1003"}) {
            assertEquals("OK", lookup("demo", user, 0)[0]);
        }
        assertEquals("ERR1", lookup("demo", "1009", 0)[0]);
    }
}
