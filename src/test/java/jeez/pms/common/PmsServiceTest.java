/*
 * Runs ServiceHelper.Invoke and XmlHelper's parsers against a PmsServer loaded from a JSON data
 * file. One server serves the whole class. Before each test, init stores that server's SERVICE_URL
 * as Url in the Config preferences. call builds every request map starting with DbName DB001, and
 * work gathers a user's to-do entries from GetWorkDataList. Besides the cases in the class
 * comment, the tests cover refused logins and a method name the server does not know.
 */
package jeez.pms.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jeez.pms.bean.MyWorkBean;
import jeez.pms.bean.MyWorkItem;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.UnDealed;
import jeez.pms.bean.Undeal;
import jeez.pms.bean.UserLogin;
import jeez.pms.bean.Email;
import jeez.pms.bean.VacationApply;
import standin.pms.PmsServer;

/** Login (SDKLogin), the to-do list, approval, mail and a saved bill through ServiceHelper and XmlHelper against the PMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PmsServiceTest {

    /**
     * Static and started once per class, so data one test changes, such as an approval or a
     * deleted mail, stays changed for later tests.
     */
    private static PmsServer server;
    private Context cxt;

    @BeforeClass
    public static void startServer() throws Exception {
        // The data file path is relative to the working directory the tests run in.
        server = PmsServer.start(new File("src/test/resources/standin/pms-data.json"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void init() {
        cxt = RuntimeEnvironment.getApplication();
        // the address the company lookup of company "demo" gives, after the dynamic-domain lookup
        cxt.getSharedPreferences("Config", Context.MODE_PRIVATE).edit().putString("Url", PmsServer.SERVICE_URL).commit();
    }

    /**
     * kv holds alternating parameter names and values, so call("X", "UserID", 1) sends DbName
     * DB001 then UserID 1, in that order. An odd-length kv fails with an index error. Property 0
     * of the SOAP result is the response text, parsed as a ResponseResult.
     */
    private ResponseResult call(String method, Object... kv) throws Exception {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("DbName", "DB001");
        for (int i = 0; i < kv.length; i += 2) {
            p.put((String) kv[i], kv[i + 1]);
        }
        return XmlHelper.deResponseResultSerialize(ServiceHelper.Invoke(method, p, cxt).getProperty(0).toString());
    }

    private List<Undeal> work(int userId, int type) throws Exception {
        // The type argument selects a list: 0 gives the user's to-do items, and 2, in the approval
        // test, gives the applications the user sent.
        ResponseResult rr = call("GetWorkDataList", "UserID", userId, "Type", type, "TemporaryID", 0, "EntityID", 0);
        // A failed call stops the test here with the server's error message.
        assertTrue(rr.getErrorMessage(), rr.isSuccess());
        List<Undeal> list = new ArrayList<>();
        MyWorkBean bean = XmlHelper.deMyWorkBeanSerialize(rr.toString());
        for (MyWorkItem item : bean.getContent().getItems()) {
            // Items with content type -1 are not parsed as UnDealed; every other item adds its
            // Undeal entries to one flat list.
            if (item.getContentType() != -1) {
                UnDealed u = XmlHelper.deUnDealedSerialize(item.toString());
                list.addAll(u.getUndeal());
            }
        }
        return list;
    }

    /**
     * Linear search by message id; returns null when no entry matches.
     */
    private static Undeal byMsg(List<Undeal> list, int msgId) {
        for (Undeal u : list) {
            if (u.getMsgID() == msgId) return u;
        }
        return null;
    }

    @Test
    public void sdkLoginGivesProfileAndRights() throws Exception {
        // User 1001 logs in with an empty password.
        ResponseResult rr = call("SDKLogin", "UserName", "1001", "Password", "", "EmployeeNumber", "1001",
                "MobileModel", "Android", "MobileID", "m-1", "lastDate", "");
        assertTrue(rr.getErrorMessage(), rr.isSuccess());
        UserLogin login = XmlHelper.deUserLoginSerialize(rr.toString());
        assertEquals(7, login.getTimeStamp());
        assertEquals(1, login.getUser().getUserID());
        assertEquals("张三", login.getUser().getName());
        assertEquals(11, login.getUser().getEmployeeID());
        assertEquals("40500-1", login.getSysProfile().getApiVersion());
        assertEquals(9, login.getSysProfile().getImageUploadLimit());
        assertEquals(5, login.getUIRight().getItem().size()); // 203, 175, 6505 and the address book's 81 (客户) and 2026 (往来单位)
        assertTrue(login.getUIRight().isHasService());
    }

    @Test
    public void sdkLoginRefusesWrongPasswordAndUnknownAccountSet() throws Exception {
        // User 1002 is refused with the same empty password, and the error text is compared
        // exactly.
        ResponseResult rr = call("SDKLogin", "UserName", "1002", "Password", "", "EmployeeNumber", "1002");
        assertFalse(rr.isSuccess());
        assertEquals("密码不正确", rr.getErrorMessage());
        // The map is built by hand because call always sends DB001, and this check needs an
        // account set the server does not know.
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("DbName", "NOPE");
        p.put("EmployeeNumber", "1001");
        rr = XmlHelper.deResponseResultSerialize(ServiceHelper.Invoke("SDKLogin", p, cxt).getProperty(0).toString());
        assertEquals("服务器账套管理配置未设置", rr.getErrorMessage());
    }

    @Test
    public void toDoListHoldsOpenItemsAndUnreadMail() throws Exception {
        ResponseResult rr = call("GetWorkDataList", "UserID", 1, "Type", 0, "TemporaryID", 0, "EntityID", 0);
        MyWorkBean bean = XmlHelper.deMyWorkBeanSerialize(rr.toString());
        List<Integer> types = new ArrayList<>();
        for (MyWorkItem item : bean.getContent().getItems()) {
            types.add(item.getContentType());
        }
        // The to-do list holds items of types -2 and -1, and none of type 510.
        assertTrue(types.toString(), types.contains(-2) && types.contains(-1) && !types.contains(510));
        Undeal u = byMsg(work(1, 0), 2);
        assertEquals("派工单: 1-101 漏水", u.getSubject());
        // An entry's content is itself XML, parsed separately into named content items.
        assertEquals("房间", XmlHelper.deItemsSerialize(u.getContent()).getContentitems().get(0).getName());
    }

    @Test
    public void approvalMovesItemToSendersApplicationsWithOpinion() throws Exception {
        // Precondition: message 1 is in user 2's to-do list before the approval.
        assertTrue(byMsg(work(2, 0), 1) != null);
        ResponseResult rr = call("HandleUnDealAndSaveData", "UserID", 2, "MsgID", 1, "bApprove", true, "BillData", "",
                "AproveOpinion", "同意加班", "UserList", "", "version", 1, "actType", 3);
        assertTrue(rr.getErrorMessage(), rr.isSuccess());
        // The result text is JSON here, not XML.
        assertFalse(new JSONObject(rr.toString()).getBoolean("IsSelected"));
        // After approval, message 1 leaves user 2's to-do list and shows up in the type 2 list of
        // user 1, who sent it.
        assertEquals(null, byMsg(work(2, 0), 1));
        assertTrue(byMsg(work(1, 2), 1) != null);
        boolean found = false;
        // The opinion is checked straight in the server's opinions rows, by message id, text and
        // approver.
        for (JSONObject o : server.service().rows("opinions")) {
            found |= o.optInt("MsgId") == 1 && o.optString("Opinion").equals("同意加班") && o.optString("Person").equals("李四");
        }
        assertTrue(found);
        // Approving the same message again fails, since user 2 no longer holds it.
        rr = call("HandleUnDealAndSaveData", "UserID", 2, "MsgID", 1, "bApprove", true, "AproveOpinion", "again", "actType", 3);
        assertFalse(rr.isSuccess());
    }

    @Test
    public void sentMailReachesReceiversAndDeletedMailIsGone() throws Exception {
        // Receiver lists user ids separated by semicolons; users 1 and 2 each get a copy.
        ResponseResult rr = call("SendEmail", "UserID", 3, "flag", 2, "Receiver", "1;2", "importance", 0,
                "subject", "周报", "content", "见内容", "Accessories", "", "AccessoryId", 0);
        assertTrue(rr.getErrorMessage(), rr.isSuccess());
        int inboxOf2 = -1;
        for (Email e : XmlHelper.deEmailSerialize(call("GetEmails", "UserID", 2, "IsNoReaded", false, "MaxMessageId", 0).toString()).getList()) {
            if (e.getSubject().equals("周报")) inboxOf2 = e.getMessageID();
        }
        assertTrue(inboxOf2 > 0);
        // Deletes only user 2's copy; user 1 still holds the subject afterwards.
        assertTrue(call("DeleteEmail", "UserID", 2, "MessageID", inboxOf2).isSuccess());
        for (Email e : XmlHelper.deEmailSerialize(call("GetEmails", "UserID", 2, "MaxMessageId", 0).toString()).getList()) {
            assertFalse(e.getSubject().equals("周报"));
        }
        boolean inboxOf1 = false;
        for (Email e : XmlHelper.deEmailSerialize(call("GetEmails", "UserID", 1, "MaxMessageId", 0).toString()).getList()) {
            inboxOf1 |= e.getSubject().equals("周报");
        }
        assertTrue(inboxOf1);
        // A second delete of the same message fails.
        assertFalse(call("DeleteEmail", "UserID", 2, "MessageID", inboxOf2).isSuccess());
    }

    @Test
    public void savedBillIsReadBackAndWaitsForTheManager() throws Exception {
        // The bill travels as an XML string in Value.
        ResponseResult rr = call("AddVacationApply", "UserID", 1,
                "Value", "<VacationApply><Description>回家探亲</Description><Employeeid>11</Employeeid><Leavedays>3</Leavedays></VacationApply>");
        assertTrue(rr.getErrorMessage(), rr.isSuccess());
        // The id of the new bill is read from the JSON result, then used to fetch the bill and to
        // find it in the manager's list.
        String id = new JSONObject(rr.toString()).getString("id");
        List<VacationApply> back = XmlHelper.deVacationApplySerialize(call("GetOneForlough", "UserID", 1, "Value", id).toString()).getList();
        assertEquals(1, back.size());
        assertEquals("回家探亲", back.get(0).getDescription());
        boolean waiting = false;
        for (Undeal u : work(2, 0)) {
            // The bill waits in user 2's to-do list with its KID equal to the new id and user 1's
            // name as sender.
            waiting |= String.valueOf(u.getKID()).equals(id) && u.getSender().equals("张三");
        }
        assertTrue(waiting);
    }

    @Test
    public void unknownMethodIsASoapFault() throws Exception {
        try {
            // The server answers an unknown method with a SOAP fault, and Invoke turns it into an
            // IOException carrying the fault text.
            call("NoSuchMethod", "UserID", 1);
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("unknown method"));
        }
    }
}
