/*
 * Exercises the local SQLite stores the app fills while online and reads while offline: login
 * profile and rights, employee and business-unit pages, meter readings, repair bills, handover
 * check bills, inspection locations and the schema upgrade. All stores except MaintainDb go
 * through the shared DatabaseManager, which setUp rebinds to a new DbHelper. The tests call
 * closeDatabase after each group of store calls. Most stores are keyed by a user id, passed as a
 * string in some calls and an int in others, and several assertions query another id to show that
 * key filters rows.
 */
package jeez.pms.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.Accessory;
import jeez.pms.bean.BussinessUnit;
import jeez.pms.bean.Employee;
import jeez.pms.bean.LoginUser;
import jeez.pms.bean.MainTain;
import jeez.pms.bean.MeterEntity;
import jeez.pms.bean.MeterList;
import jeez.pms.bean.MyWorkItem;
import jeez.pms.bean.PersonalData;
import jeez.pms.bean.SortModel;
import jeez.pms.bean.SysProfile;
import jeez.pms.bean.UIRight;
import jeez.pms.bean.UIRightDb;
import jeez.pms.bean.UIRightItem;
import jeez.pms.bean.UndertakeBean;
import jeez.pms.bean.UndertakeCheck;
import jeez.pms.bean.UndertakeCheckItem;

@RunWith(RobolectricTestRunner.class)
public class DbTest {
    private Context context;

    @Before
    public void setUp() {
        // each test has its own application, so the manager takes the new helper
        context = RuntimeEnvironment.getApplication();
        DatabaseManager.initializeInstance(new DbHelper(context));
    }

    /** What LoginActivity keeps after SDKLogin, read back as the work screens read it. */
    @Test
    public void loginKeepsProfileRightsAndDevice() throws Exception {
        // The three Right ids become the human, travel and office rights asserted further down,
        // while the service right stays false.
        SysProfile profile = XmlHelper.read("<SysProfile><Right>881,2270783,2271138</Right>"
                + "<BackOpinion>1</BackOpinion></SysProfile>", SysProfile.class);
        // Two UIRightItem entries, 6505 and 8523; query for user 12 later returns both with 6505
        // first.
        UIRight uiRight = XmlHelper.read("<UIRight><HasService>true</HasService><Item>"
                + "<UIRightItem><ID>6505</ID></UIRightItem><UIRightItem><ID>8523</ID></UIRightItem>"
                + "</Item></UIRight>", UIRight.class);

        // Clearing user 12's rights first means the later counts reflect only the inserts below.
        new UserRightDb("12").deleteAll();
        DatabaseManager.getInstance().closeDatabase();
        new UIRightDb("12").deleteAll();
        DatabaseManager.getInstance().closeDatabase();
        // The back-opinion argument is taken from the parsed profile, so getBackOpinion("12")
        // reads back the 1 from the XML.
        new SelfInfoDb().add(12, "Zhang San", "E001", "0755-1", 3, 2, "Service", "13800000000", "Clerk",
                "z@x.cn", "BA", "1990-01-01", "Shenzhen", "Road 1", 2, "client-9", true,
                profile.getBackOpinion(), 1, "HQ", "http://intercom");
        DatabaseManager.getInstance().closeDatabase();
        new UserRightDb("12").insert(profile);
        DatabaseManager.getInstance().closeDatabase();
        new UIRightDb("12").insert(uiRight.getItem());
        DatabaseManager.getInstance().closeDatabase();
        LoginUser user = new LoginUser();
        user.setUserID(12);
        user.setUserName("zs");
        new LoginUsersDb().insert(user);
        // The same login user is inserted a second time, and the test continues, so a repeated
        // insert must not throw.
        new LoginUsersDb().insert(user);
        DatabaseManager.getInstance().closeDatabase();
        DatabaseManager.getInstance().closeDatabase();
        GuidDb guidDb = new GuidDb();
        // Before any add, the mobile id reads as the empty string.
        assertEquals("", guidDb.getMobileId());
        guidDb.add("mobile-1");
        // A new GuidDb instance sees the id, so the value comes from the table and not from the
        // first instance.
        assertEquals("mobile-1", new GuidDb().getMobileId());
        DatabaseManager.getInstance().closeDatabase();
        DatabaseManager.getInstance().closeDatabase();

        SelfInfoDb self = new SelfInfoDb();
        PersonalData data = self.getPersonalData();
        assertEquals(12, data.getUserID());
        assertEquals("Zhang San", data.getName());
        assertEquals(3, data.getEmployeeID());
        assertEquals("HQ", data.getOrgName());
        assertEquals("client-9", self.getClientID());
        assertEquals("E001", self.getEmpNumber());
        assertEquals(2, self.getUserRole());
        assertEquals(2, self.getDeptID());
        assertEquals(1, self.getBackOpinion("12"));
        assertFalse(self.getIsDMeetRoom("12"));
        // The modified flag is visible to the same instance on the next read.
        self.ModifyIsDMeetRoom(true, "12");
        assertTrue(self.getIsDMeetRoom("12"));
        DatabaseManager.getInstance().closeDatabase();

        UserRightDb rights = new UserRightDb("12");
        assertTrue(rights.getHuman());
        assertTrue(rights.getTravel());
        assertTrue(rights.getOffice());
        assertFalse(rights.getService());
        DatabaseManager.getInstance().closeDatabase();
        List<UIRightItem> ui = new UIRightDb("12").query();
        DatabaseManager.getInstance().closeDatabase();
        assertEquals(2, ui.size());
        assertEquals(6505, ui.get(0).getID());
        // User 13 has no rows, so query filters by the user key given to the constructor.
        assertEquals(0, new UIRightDb("13").query().size());
        DatabaseManager.getInstance().closeDatabase();
    }

    /** A page of GetEmployeeList2ByPage stored as DownloadEmployeesByPageAsync does, then looked up. */
    @Test
    public void downloadedEmployeePageIsLookedUp() throws Exception {
        // Stores the login record of user 12, for employee 3 in department 2;
        // hasEmployeeData("12") is checked against it below.
        new SelfInfoDb().add(12, "Zhang San", "E001", "", 3, 2, "Service", "", "", "", "", "", "", "",
                2, "", false, "0", 1, "HQ", "");
        DatabaseManager.getInstance().closeDatabase();
        // A two-employee page; the second entry has no Gangwei or Sex element.
        List<Employee> page = XmlHelper.deEmployeeSerialize("<Employees>"
                + "<Employee><EmployeeID>3</EmployeeID><Name>Zhang San</Name><Number>E001</Number>"
                + "<DeptID>2</DeptID><DeptName>Service</DeptName><Gangwei>Clerk</Gangwei><OrgID>1</OrgID>"
                + "<OrgName>HQ</OrgName><Sex>1</Sex></Employee>"
                + "<Employee><EmployeeID>4</EmployeeID><Name>Li Si</Name><Number>E002</Number>"
                + "<DeptID>2</DeptID><DeptName>Service</DeptName><OrgID>1</OrgID></Employee>"
                + "</Employees>").getList();

        EmployeeDb db = new EmployeeDb();
        db.deleteAll();
        // An empty table gives a maximum id of 0.
        assertEquals(0, db.getMaxId());
        db.add(page);
        // The maximum of ids 3 and 4.
        assertEquals(4, db.getMaxId());
        assertTrue(db.hasEmployeeData("12"));
        assertFalse(db.hasEmployeeData("99"));
        // The display form is number followed by the name in parentheses.
        assertEquals("E002(Li Si)", db.getNameById(4));
        assertEquals(4, db.getIdByname("Li Si"));
        // An unknown name gives 0 instead of an exception.
        assertEquals(0, db.getIdByname("Nobody"));
        assertEquals("E001", db.getnumberByname("Zhang San"));
        assertEquals("Service", db.getDeptName("Li Si"));
        assertEquals(2, db.getDeptID("Li Si"));
        assertEquals(3, db.getId("Zhang San", "Service"));
        // Both employees are in department 2.
        assertEquals(2, db.getCountByDeptID(2));
        assertEquals(2, db.GetempbydeptID(2).size());
        // Despite the method name, the lookup key here is the employee number E002.
        assertEquals(1, db.GetempbyUserID("E002").size());
        assertEquals("Clerk", db.getGangwei(3));
        SortModel sm = db.getEmployeeInfoByEmployeeId("3");
        assertEquals("Service", sm.getDepartment());
        assertEquals(1, sm.getSex());
        // An unknown employee id gives null.
        assertNull(db.getEmployeeInfoByEmployeeId("77"));
        assertEquals("HQ", db.getEmployeeOrgAndDept().getOrgName());
        // The update time written here is the one getWorkmateInfoByEmployeeId returns.
        db.updateUpdateTime("3", "2026-12-01");
        assertEquals("2026-12-01", db.getWorkmateInfoByEmployeeId("3").getUpdateTime());
        DatabaseManager.getInstance().closeDatabase();
    }

    /** A page of business units (DownloadBussinessUnitByPageAync) where one unit has no name is stored whole. */
    @Test
    public void businessUnitPageWithANamelessUnitIsStored() {
        List<BussinessUnit> page = new ArrayList<BussinessUnit>();
        for (String name : new String[]{"Acme", null}) {
            BussinessUnit unit = new BussinessUnit();
            // Ids come from the list size plus 5, so the two units get 5 and 6.
            unit.setID(page.size() + 5);
            // The second unit's name is null.
            unit.setName(name);
            page.add(unit);
        }
        BussinessUnitDb db = new BussinessUnitDb();
        db.add(page, 12);
        // 6 shows the nameless unit was stored, since its id is the larger one.
        assertEquals(6, db.getMaxId());
        // Both units are kept under owner 12, including the one without a name.
        assertEquals(2, db.query(12).size());
        DatabaseManager.getInstance().closeDatabase();
    }

    /** A meter reading kept offline by MeterActivity, listed by MeterListActivity, then removed. */
    @Test
    public void meterReadingSavedOfflineIsListedAndRemoved() {
        List<MeterList> meters = new ArrayList<MeterList>();
        for (String name : new String[]{"M1", "M2"}) {
            MeterList m = new MeterList();
            m.setName(name);
            m.setNo("N-" + name);
            // Both meters belong to box 5; this matters for the box filter used by
            // findNoReadingMeter.
            m.setBoxID(5);
            meters.add(m);
        }
        new MeterListDb().insert(meters);
        DatabaseManager.getInstance().closeDatabase();

        MeterDb mdb = new MeterDb();
        // No reading is stored for M1 yet, so the lookup gives null.
        assertNull(mdb.getMeterEntityByMeterName("M1", 0));
        MeterEntity me = new MeterEntity();
        me.setMeterName("M1");
        me.setMeterNo("N-M1");
        me.setCurCount("123.5");
        me.setReadDate("2026-12-01");
        me.setIsPub(0);
        // A positive result is the new row id of the reading kept for user 12.
        assertTrue(mdb.add(me, 12) > 0);
        DatabaseManager.getInstance().closeDatabase();

        MeterDb db = new MeterDb();
        // A new MeterDb instance reads the row, so the reading was written to the table.
        List<MeterEntity> saved = db.query(12);
        assertEquals(1, saved.size());
        assertEquals("123.5", saved.get(0).getCurCount());
        assertEquals(0, db.query(13).size());
        // M1 now has a reading, so only M2 is left unread. With the last argument at -1 or 5 the
        // result is M2, and with 6, a box no meter is in, it is empty.
        List<MeterList> left = db.findNoReadingMeter(12, 0, -1);
        assertEquals(1, left.size());
        assertEquals("M2", left.get(0).getName());
        assertEquals(1, db.findNoReadingMeter(12, 0, 5).size());
        assertEquals(0, db.findNoReadingMeter(12, 0, 6).size());

        // The row id of the saved reading is found by meter name, then used to edit and delete it.
        int kId = db.getMeterEntityByMeterName("M1", 0).getkId();
        // Replaces the reading, 123.5 becomes 130, and reports success.
        assertTrue(db.updateById(kId, "N-M1", "2026-12-02", "130", "t", "M1", "again"));
        assertEquals("130", db.query(12).get(0).getCurCount());
        // deleteMore takes the id as a string; after it, user 12 has no readings.
        db.deleteMore(String.valueOf(kId));
        assertEquals(0, db.query(12).size());
        DatabaseManager.getInstance().closeDatabase();
    }

    /** A repair bill (DeviceActivity) saved offline, edited, then deleted. */
    @Test
    public void repairBillSavedOfflineWithPhoto() {
        MainTain t = new MainTain();
        t.setFailurecontent("door broken");
        MaintainDb db = new MaintainDb(context);
        // MaintainDb takes a context and is closed on its own, outside DatabaseManager; add
        // returns a long row id, narrowed here.
        int kid = (int) db.add(t, 1);
        db.close();
        assertTrue(kid > 0);
        db = new MaintainDb(context);
        assertTrue(db.updateByKid(kid, "door fixed", "", "SC1", "", "", "", true));
        assertTrue(db.deleteById(kid));
        // Deleting the same id again finds no row and returns false.
        assertFalse(db.deleteById(kid));
        db.close();
    }

    /** A handover check bill downloaded, filled in offline (LocalUndertakecheckActivity), then sent. */
    @Test
    public void undertakeCheckFilledOfflineThenSent() throws Exception {
        // One plan with id 3 and bill P-1, one check plan entry with id 7 in building B1, and one
        // check C-7 whose opinion is none.
        UndertakeBean plan = XmlHelper.read("<UndertakeBean><ID>3</ID><BillNo>P-1</BillNo>"
                + "<CheckPlanBeans><ItemList><CheckPlanBean><ID>7</ID><BuildName>B1</BuildName></CheckPlanBean>"
                + "</ItemList></CheckPlanBeans>"
                + "<UndertakeChecks><UndertakeCheck><BillNo>C-7</BillNo><Opinion>none</Opinion></UndertakeCheck>"
                + "</UndertakeChecks></UndertakeBean>", UndertakeBean.class);
        List<UndertakeBean> plans = new ArrayList<UndertakeBean>();
        plans.add(plan);
        UndertakeCheckDb db = new UndertakeCheckDb();
        // The plan goes in first, then its items and checks, all under user 12.
        db.insertCheckPlan(plans, 12);
        db.insertUndertakeCheckItem(plan.getCheckPlanBeans().getItemList(), plan.getUndertakeChecks(), 12);
        // Items are found by user 12 and plan id 3.
        assertEquals(1, db.queryUndertakeCheckItem(12, 3).size());
        assertEquals("B1", db.queryUndertakeCheckItem(12, 3).get(0).getBuildName());
        // Right after download the bill counts as uncompleted, and nothing waits to be sent yet.
        assertTrue(db.queryUncompleteByUserID("12"));
        assertFalse(db.queryUnsubmitByUserID("12"));

        // The message id is looked up by user and by the check plan id 7, both as strings, and
        // comes back as a string.
        String msgID = db.queryMsgIDByBillID("12", "7");
        assertEquals("none", db.queryUndertakeCheck("12", msgID, 7).getOpinion());
        // Saving with agree set and an opinion marks the bill as waiting to be sent.
        assertTrue(db.Update("12", msgID, new ArrayList<UndertakeCheckItem>(), true, "all good",
                new ArrayList<Accessory>(), true, 0, 0, "2026-12-01", 1));
        UndertakeCheck saved = db.queryUndertakeCheck("12", msgID, 7);
        assertEquals("all good", saved.getOpinion());
        assertTrue(saved.isIsAgree());
        assertTrue(db.queryUnsubmitByUserID("12"));
        // The bill waiting to be sent is listed under the same message id, parsed back to an int.
        List<MyWorkItem> toSend = db.queryUnsubmit("12");
        assertEquals(1, toSend.size());
        assertEquals(Integer.parseInt(msgID), toSend.get(0).getMsgID());
        // Marking it saved clears the waiting flag for user 12.
        db.updateSaveStatus(Integer.parseInt(msgID), 12);
        assertFalse(db.queryUnsubmitByUserID("12"));
        DatabaseManager.getInstance().closeDatabase();
    }

    /** A position taken at a point the bill does not hold adds no point to the bill. */
    @Test
    public void locationOfAnUnknownPointAddsNoPoint() {
        InspectionDb db = new InspectionDb();
        // Bill 7 holds no inspection points, so the location for point 3 attaches to nothing.
        db.insertLocation(7, "3", 121.47, 31.23);
        assertFalse(db.isHasUnchecked(7));
        assertTrue(db.getInspectionItem(7).isEmpty());
        DatabaseManager.getInstance().closeDatabase();
    }

    /** DatabaseUpdate adds what an older database file lacks and keeps its rows. */
    @Test
    public void updateAddsMissingColumns() {
        // Replaces Guid with a table holding only _id and one row, the shape of an older database
        // file.
        SQLiteDatabase sql = DatabaseManager.getInstance().openDatabase();
        sql.execSQL("DROP TABLE Guid");
        sql.execSQL("CREATE TABLE Guid (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        sql.execSQL("INSERT INTO Guid DEFAULT VALUES");
        DatabaseManager.getInstance().closeDatabase();
        // update adds the missing columns to the existing table without dropping its row.
        new DatabaseUpdate(context).update();
        GuidDb guid = new GuidDb();
        // The old row has no mobile id, so it reads as the empty string.
        assertEquals("", guid.getMobileId());
        guid.add("m2");
        DatabaseManager.getInstance().closeDatabase();
        // Two rows: the one kept through the update plus the one just added.
        assertEquals(2, DbBean.intValue(DatabaseManager.getInstance().openDatabase()
                .rawQuery("select count(1) from Guid", null)));
        DatabaseManager.getInstance().closeDatabase();
    }
}
