package jeez.pms.jobs;

import static jeez.pms.jobs.TodoJobsTest.login;
import static jeez.pms.jobs.TodoJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;

import jeez.pms.bean.Accessory;
import jeez.pms.bean.WorkItemInfo;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.RiChangActivity;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.affix.NewAffixActivity;
import jeez.pms.mobilesys.calendar.CalendarItemsActivity;
import jeez.pms.mobilesys.calendar.CalendarService;
import jeez.pms.mobilesys.calendar.NewCalendarActivity;
import jeez.pms.mobilesys.filetrans.FileTransActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity1;
import jeez.pms.mobilesys.work.MyWorkActivity;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;
import standin.pms.PmsServer;

/** Calendar, sign report, file circulation, opened from the daily-office grid; 张三 applies, 李四 (his manager) handles. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {
    private PmsServer server;

    @Before
    public void startServer() throws Exception {
        // lastSync is set to now here; open sets it back to 0 after a tile tap.
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastSync", System.currentTimeMillis());
        server = TodoJobsTest.startServer("src/test/resources/jeez/calendar/calendar-pms.json");
    }

    @After
    public void stopServer() throws Exception {
        // Pending tasks are drained before the server stops, so none of them is still using the
        // server when it goes away.
        TodoJobsTest.drainTasks();
        server.stop();
    }

    /** logs in as 张三 and taps the tile of the daily-office tab; the master-data sync may run on the new screen */
    private <T extends Activity> T open(int icon, Class<T> screen) throws Exception {
        // Logs in again on every call, so a test that has switched user is back as the applicant
        // when it opens the next screen.
        login("1001");
        Activity grid = Robolectric.buildActivity(RiChangActivity.class).setup().get();
        grid.sendBroadcast(new Intent("richang")); // as the main screen does on opening the tab
        shadowOf(Looper.getMainLooper()).idle();
        GridView office = (GridView) grid.findViewById(R.id.myGridView);
        int pos = -1;
        // Every tile is checked and the last one with the icon's tag is kept, unlike
        // AdminJobsTest.tile, which clicks the first.
        for (int i = 0; i < office.getAdapter().getCount(); i++) {
            if (String.valueOf(icon).equals(String.valueOf(office.getAdapter().getView(i, null, office).getTag()))) pos = i;
        }
        assertTrue("tile " + icon, pos >= 0);
        office.performItemClick(office.getAdapter().getView(pos, null, office), pos, pos);
        final Activity from = grid;
        // Waits until the tap has really started a screen, since the click may start it through
        // posted work.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // Setting lastSync to 0 after the tap lets the master-data sync run on the opened screen;
        // signReport waits for business types that come with that sync.
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastSync", 0L);
        return next(grid, screen);
    }

    /**
     * Takes, and so removes, the next intent the screen started, checks that it targets the
     * expected class, and builds that activity with the intent as its own.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        // An intent without a component compares as the text "null", so the failure message shows
        // the whole intent.
        assertEquals(intent.toString(), type.getName(), String.valueOf(intent.getComponent() == null ? null : intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** answers the participant/reader picker the screen has just opened */
    private static void pick(Activity a, int resultCode, String ids, String names) {
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(WorkerSelectActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("more", picker.getStringExtra("param"));
        shadowOf(a).receiveResult(picker, resultCode, new Intent().putExtra("id", ids).putExtra("name", names));
    }

    private static void type(Activity a, int textBox, String text) {
        ((TextBox) a.findViewById(textBox)).getEditText().setText(text);
    }

    /**
     * Linear search by EntityID; null until the send has been stored.
     */
    private JSONObject bill(int entityId) {
        for (JSONObject b : server.service().rows("bills")) {
            if (b.optInt("EntityID") == entityId) return b;
        }
        return null;
    }

    /**
     * Finds the work row of a bill by its KID and whether it is done, so a pending row and the row
     * of a finished approval are told apart.
     */
    private JSONObject work(int kid, boolean done) {
        for (JSONObject w : server.service().rows("work")) {
            if (w.optInt("KID") == kid && w.optBoolean("Done") == done) return w;
        }
        return null;
    }

    /** opens the to-do item (MyWorkActivity) or own application (MyApplicationActivity1) with the subject, or the first one */
    private static <T extends Activity> T openFirstRow(Class<? extends Activity> list, String subject, Class<T> screen) throws Exception {
        final Activity a = Robolectric.buildActivity(list).setup().get();
        final ListView rows = (ListView) a.findViewById(R.id.country_lvcountry);
        final int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
                Object o = rows.getAdapter().getItem(i);
                // A null subject opens the first WorkItemInfo row; otherwise the first row with
                // that subject, unlike AdminJobsTest.row, which keeps the last match.
                if (o instanceof WorkItemInfo && (subject == null || subject.equals(((WorkItemInfo) o).getSubject()))) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        View v = rows.getAdapter().getView(at[0], null, rows);
        rows.getOnItemClickListener().onItemClick(rows, v, at[0], at[0]);
        return next(a, screen);
    }

    private static File file(String name, String text) throws Exception {
        // A new temporary directory on each call keeps two files of the same name apart.
        File f = new File(Files.createTempDirectory("att").toFile(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * The expected FileData: the file's UTF-8 bytes in standard Base64.
     */
    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given text; null when
     * there is none.
     */
    private static TextView viewWithText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = viewWithText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** the day view, started as the month grid's day cell starts it; returns the entry's screen after a tap on it */
    private NewCalendarActivity fromDayView(String subject) throws Exception {
        // The same extras the month grid's day cell passes: the day as text and as year, month,
        // date and weekday.
        Intent day = new Intent().putExtra("timestr", "2026-12-28").putExtra("year", 2026).putExtra("month", 12).putExtra("date", "28").putExtra("dayofweek", 1);
        final CalendarItemsActivity items = Robolectric.buildActivity(CalendarItemsActivity.class, day).setup().get();
        TodoJobsTest.besideWord(items.findViewById(R.id.bt_back), "日程安排"); // the title shares the back button's row
        TodoJobsTest.besideWord(items.findViewById(R.id.bt_tlist), "日程安排"); // its 新建 stands in the title row
        assertEquals("新建", ((TextView) items.findViewById(R.id.bt_tlist)).getText().toString()); // it opens a new entry
        final ListView hours = (ListView) items.findViewById(R.id.listview);
        final TextView[] entry = new TextView[1];
        // Row 9 is the 09:00 hour; the assignment inside the condition keeps the entry's view for
        // the tap below.
        waitFor(() -> hours.getAdapter() != null && (entry[0] = viewWithText(hours.getAdapter().getView(9, null, hours), subject)) != null);
        assertEquals("2026年12月28日星期一", ((TextView) items.findViewById(R.id.tv_title)).getText().toString());
        // The row after the entry's hour is built to check where the entry's shade sits in it.
        ViewGroup ten = (ViewGroup) hours.getAdapter().getView(10, null, hours); // 10:00's shade goes on from 09:00's entry, above its time
        assertTrue(ten.indexOfChild(ten.findViewById(R.id.textview)) < ten.indexOfChild(ten.findViewById(R.id.itemtime)));
        entry[0].performClick();
        return next(items, NewCalendarActivity.class);
    }

    // 54: a calendar entry with two participants and a reminder; 我的申请 lists it once, the participant finds it in his to-do list,
    // the owner's day view shows it, and from there it is stopped and deleted
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void calendarEntry() throws Exception {
        final NewCalendarActivity a = open(R.drawable.ic_rcap_default, NewCalendarActivity.class);
        // each picker on its field's line; 保存's white text (offline: yellow) reads on its face
        TodoJobsTest.besideWord(a.findViewById(R.id.iv_select_starttime), "开始时间");
        TodoJobsTest.besideWord(a.findViewById(R.id.iv_select_endtime), "结束时间");
        TodoJobsTest.besideWord(a.findViewById(R.id.btn_join), "参与人");
        InspectionJobsTest.under(a, R.id.et_calendar_remark, R.id.av_calendar); // the attachments under the fields
        android.widget.Button save = a.findViewById(R.id.btn_calendar_Save);
        // The button face colour is sampled at 10% of its width and half its height; both text
        // colours must differ from it by a contrast ratio of at least 4.5:1.
        int face = TodoJobsTest.drawnAt(save, .1f, .5f);
        assertTrue(TodoJobsTest.contrast(face, save.getCurrentTextColor()) >= 4.5);
        assertTrue(TodoJobsTest.contrast(face, android.graphics.Color.YELLOW) >= 4.5);
        type(a, R.id.et_subject, "项目例会");
        type(a, R.id.et_calendar_address, "二楼会议室");
        type(a, R.id.et_calendar_starttime, "2026-12-28 09:00");
        type(a, R.id.et_calendar_endtime, "2026-12-28 10:00");
        a.findViewById(R.id.btn_join).performClick();
        pick(a, 1, "12;11;", "李四;张三;");
        // The screen shows the picked names joined with commas, without the trailing separator.
        assertEquals("李四,张三", ((TextBox) a.findViewById(R.id.auto_join)).getText().toString());
        Spinner remind = ReflectionHelpers.getField(a, "mSpRemind");
        // Row 4 of the reminder choices, stored as TimeType 1 with TimeValue 1 and announced as a
        // reminder one hour ahead.
        remind.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_calendar_Save).performClick();
        waitFor(a::isFinishing);
        assertEquals("保存成功,将提前1小时提醒", ShadowToast.getTextOfLatestToast());
        JSONObject c = server.service().rows("calendars").get(0);
        assertEquals("项目例会", c.getString("Subject"));
        // Participant IDs are stored joined with commas, in the order picked.
        assertEquals("12,11", c.getString("Employees"));
        assertEquals("李四,张三", c.getString("EmployeeName"));
        assertEquals("1", c.getString("TimeType"));
        assertEquals(1.0, c.getDouble("TimeValue"), 0);
        // The applicant's applications list is opened through ChecksJobsTest.applications.
        final ListView applied = ChecksJobsTest.applications().findViewById(R.id.country_lvcountry); // 张三's 我的申请 lists it once, not once per participant
        waitFor(() -> TodoJobsTest.indexOf(applied, "项目例会") >= 0);
        assertEquals(1, TodoJobsTest.rows(applied).stream().filter(r -> "项目例会".equals(r.getSubject())).count());

        login("1002"); // the participant
        NewCalendarActivity todo = openFirstRow(MyWorkActivity.class, "项目例会", NewCalendarActivity.class);
        // Opened from the to-do list, the entry screen gets the FromMyApprove extra.
        assertTrue(todo.getIntent().getBooleanExtra("FromMyApprove", false));
        assertEquals("项目例会", ((TextBox) todo.findViewById(R.id.et_subject)).getText().toString());
        // The participant's screen shows the list as stored with ';' separators.
        assertEquals("李四;张三;", ((TextBox) todo.findViewById(R.id.auto_join)).getText().toString());

        login("1001");
        NewCalendarActivity shown = fromDayView("项目例会");
        assertEquals("二楼会议室", ((TextBox) shown.findViewById(R.id.et_calendar_address)).getText().toString());
        assertEquals("提前1小时", ((Spinner) ReflectionHelpers.getField(shown, "mSpRemind")).getSelectedItem());
        // An existing entry opened from the day view cannot be saved again; it can only be stopped
        // or deleted.
        assertEquals(View.GONE, shown.findViewById(R.id.btn_calendar_Save).getVisibility());
        shown.findViewById(R.id.btn_calendar_stop).performClick();
        waitFor(shown::isFinishing);
        assertEquals("该日程已经停止!", ShadowToast.getTextOfLatestToast());
        assertTrue(c.optBoolean("Stop"));

        NewCalendarActivity again = fromDayView("项目例会");
        again.findViewById(R.id.btn_calendar_delete).performClick();
        // On this screen the negative button of the delete dialog is the one that confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(again::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.service().rows("calendars").isEmpty());
    }

    // 54: the day view's rows as the list recycles them: a row reused for another hour shows that hour's entries only, unshaded
    @Test
    public void recycledDayRowsShowOnlyTheirHour() throws Exception {
        ListView hours = dayWithEntryAtNine().findViewById(R.id.listview);
        // Hours 9 and 10 are built fresh first, so their views carry the entry and its shade.
        View nine = hours.getAdapter().getView(9, null, hours), ten = hours.getAdapter().getView(10, null, hours);
        // Hour 3 reuses the view of hour 9 as its convert view; the entry's text and shade must
        // both be gone, the shade reading as colour 0.
        View three = hours.getAdapter().getView(3, nine, hours);
        assertNull(viewWithText(three, "月度盘点"));
        assertEquals(0, ((android.graphics.drawable.ColorDrawable) three.findViewById(R.id.itemcontent).getBackground()).getColor());
        // Hour 4 reuses the view of hour 10, whose shade continued from the 09:00 entry; it must
        // be cleared too.
        View four = hours.getAdapter().getView(4, ten, hours);
        assertEquals(0, ((android.graphics.drawable.ColorDrawable) four.findViewById(R.id.textview).getBackground()).getColor());
    }

    // 54: leaving the day view with back, its own "calendar" broadcast does not load the day again on the closing screen
    @Test
    public void leavingTheDayViewDoesNotReloadIt() throws Exception {
        CalendarItemsActivity items = dayWithEntryAtNine();
        // Each load of the day writes a log line tagged "timestr", so the number of such lines
        // counts the loads.
        int loads = org.robolectric.shadows.ShadowLog.getLogsForTag("timestr").size();
        items.findViewById(R.id.bt_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(items.isFinishing());
        assertEquals(loads, org.robolectric.shadows.ShadowLog.getLogsForTag("timestr").size());
    }

    /** 张三's day view of 2026-12-28 with his entry 月度盘点 at 09:00 shown */
    private CalendarItemsActivity dayWithEntryAtNine() throws Exception {
        // The fixture is read as text and its empty calendars array replaced with one entry for
        // the applicant (EmployeeID 11) at 09:00; the replace finds nothing if the fixture's exact
        // spacing changes.
        String data = new String(Files.readAllBytes(new File("src/test/resources/jeez/calendar/calendar-pms.json").toPath()), StandardCharsets.UTF_8);
        // The running server is stopped before the edited copy is started in its place.
        server.stop();
        server = TodoJobsTest.startServer(file("pms.json", data.replace("\"calendars\": []", "\"calendars\": [{\"ID\": 1, \"CalendarID\": 1, \"Subject\": \"月度盘点\", \"EmployeeID\": 11, \"Date\": \"2026-12-28\", \"StartDateTime\": \"2026-12-28 09:00\"}]")).getPath());
        login("1001");
        Intent day = new Intent().putExtra("timestr", "2026-12-28").putExtra("year", 2026).putExtra("month", 12).putExtra("date", "28").putExtra("dayofweek", 1);
        CalendarItemsActivity items = Robolectric.buildActivity(CalendarItemsActivity.class, day).setup().get();
        ListView hours = items.findViewById(R.id.listview);
        waitFor(() -> hours.getAdapter() != null && viewWithText(hours.getAdapter().getView(9, null, hours), "月度盘点") != null);
        return items;
    }

    // 54: the delete task takes a failure listener, which hears that no server is set
    @Test
    public void deleteWithoutServerIsReported() throws Exception {
        final Object[] failed = new Object[1];
        // The task is built with the application context and two empty string arguments; its
        // failure is reported through the listener, not by throwing.
        jeez.pms.asynctask.DeleteCalendarAsync task = new jeez.pms.asynctask.DeleteCalendarAsync(org.robolectric.RuntimeEnvironment.getApplication(), "项目例会", "", "", 1);
        task.FailedListenerSource.addListener((sender, e) -> failed[0] = e);
        task.execute();
        waitFor(() -> failed[0] != null);
        // The failure event carries the message text itself.
        assertEquals("no server address", failed[0]);
    }

    // 54: 李四's entry is on the server already; 张三's entry with 李四 starts in two minutes, the reminder at the first
    // choice offered, 5 minutes ahead: the saved entry goes to the reminder service, which posts its reminder at once.
    // The stop from 我的申请 ends the repeats, and the stop on the screen the reminder opens stops 张三's entry, not 李四's
    @Test
    public void calendarReminderIsPosted() throws Exception {
        String data = new String(Files.readAllBytes(new File("src/test/resources/jeez/calendar/calendar-pms.json").toPath()), StandardCharsets.UTF_8);
        server.stop();
        // The seeded entry belongs to the manager (EmployeeID 12); later checks show that a stop
        // reaches only the applicant's entry.
        server = TodoJobsTest.startServer(file("pms.json", data.replace("\"calendars\": []", "\"calendars\": [{\"ID\": 1, \"CalendarID\": 1, \"Subject\": \"月度盘点\", \"EmployeeID\": 12}]")).getPath());
        final NewCalendarActivity a = open(R.drawable.ic_rcap_default, NewCalendarActivity.class);
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
        type(a, R.id.et_subject, "消防演练");
        // The start lies 120 000 ms, two minutes, ahead and the end 1 200 000 ms, twenty minutes;
        // with a five-minute reminder the reminder is already due.
        type(a, R.id.et_calendar_starttime, f.format(new java.util.Date(System.currentTimeMillis() + 120_000)));
        type(a, R.id.et_calendar_endtime, f.format(new java.util.Date(System.currentTimeMillis() + 1_200_000)));
        a.findViewById(R.id.btn_join).performClick();
        pick(a, 1, "12;", "李四;");
        ((Spinner) ReflectionHelpers.getField(a, "mSpRemind")).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_calendar_Save).performClick();
        waitFor(a::isFinishing);
        assertEquals("保存成功,将提前5分钟提醒", ShadowToast.getTextOfLatestToast());
        Intent start = shadowOf(a).getNextStartedService(); // the first are login's
        while (start != null && !CalendarService.class.getName().equals(start.getComponent().getClassName())) start = shadowOf(a).getNextStartedService();
        assertNotNull("reminder service started", start);
        // The service's static list is cleared so it holds only entries this start adds.
        CalendarService.mCalendarList.clear();
        // Creates the service and delivers the saved start intent with flags 0 and start ID 1.
        Robolectric.buildService(CalendarService.class, start).create().startCommand(0, 1);
        android.app.NotificationManager nm = (android.app.NotificationManager) a.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted, the reminder of the new entry.
        waitFor(() -> shadowOf(nm).size() == 1);
        android.app.Notification reminder = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("消防演练", shadowOf(reminder).getContentText().toString());

        NewCalendarActivity mine = openFirstRow(MyApplicationActivity1.class, "消防演练", NewCalendarActivity.class);
        mine.findViewById(R.id.btn_calendar_stop).performClick();
        // A stop from the applications list marks the service's entry as stopped, which ends its
        // repeated reminders.
        waitFor(() -> CalendarService.mCalendarList.get(0).isStop()); // the reminder's repeats end
        assertEquals("该日程已经停止!", ShadowToast.getTextOfLatestToast());

        // The intent the notification opens on tap, recovered from its PendingIntent.
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        NewCalendarActivity shown = Robolectric.buildActivity(NewCalendarActivity.class, tap).setup().get();
        assertEquals("消防演练", ((TextBox) shown.findViewById(R.id.et_subject)).getText().toString());
        server.service().rows("calendars").get(1).put("Stop", false); // to see where this stop goes
        shown.findViewById(R.id.btn_calendar_stop).performClick();
        waitFor(shown::isFinishing);
        // Row 1 is the applicant's new entry and row 0 the seeded one: the stop must land only on
        // row 1.
        assertTrue(server.service().rows("calendars").get(1).optBoolean("Stop"));
        assertFalse(server.service().rows("calendars").get(0).optBoolean("Stop"));
    }

    // 55: a sign report with a photo; its types come with the master-data sync; 李四 reads it back from his
    // to-do list with the photo and agrees; 张三 sees the opinion among his applications
    @Test
    public void signReport() throws Exception {
        final NewAffixActivity a = open(R.drawable.ic_qb_default, NewAffixActivity.class);
        final Spinner business = (Spinner) ReflectionHelpers.getField(a, "mBusinessType");
        // The two business types arrive with the master-data sync that open lets run.
        waitFor(() -> business.getAdapter() != null && business.getAdapter().getCount() == 2);
        // Row 1 of the business types, stored as BusinessTypeID 2.
        business.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        type(a, R.id.et_affix_subject, "采购灭火器");
        type(a, R.id.et_affix_price, "1200");
        type(a, R.id.et_affix_remark, "消防检查要求");
        InspectionJobsTest.under(a, R.id.et_affix_remark, R.id.av_affix); // the attachments under the fields
        TodoJobsTest.besideWord(a.findViewById(R.id.bt_back), "签报"); // the title shares the back button's row
        assertFalse("no 当前处理人 on a new report", a.findViewById(R.id.tv_affix_dealer).isShown());
        assertEquals("阳光花园", ((EditText) ReflectionHelpers.getField(a, "mAutoOrg")).getText().toString());
        File photo = file("quote.jpg", "报价单");
        // onActivityResult is called with request code 6789 and a canceled result that carries the
        // photo's path in "url"; the stored accessory below shows the screen takes the file from
        // that extra.
        ReflectionHelpers.callInstanceMethod(a, "onActivityResult", ClassParameter.from(int.class, 6789),
                ClassParameter.from(int.class, Activity.RESULT_CANCELED), ClassParameter.from(Intent.class, new Intent().putExtra("url", photo.getPath())));
        a.findViewById(R.id.btn_affix_Save).performClick();
        waitFor(a::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject b = bill(2271156);
        assertEquals("采购灭火器", b.getString("Subject"));
        assertEquals("2", b.getString("BusinessTypeID"));
        JSONObject saved = server.service().rows("accessories").get(0);
        assertEquals("quote.jpg", saved.getString("FileName"));
        assertEquals(b64("报价单"), saved.getString("FileData"));
        // The report must wait in a pending work row whose KID is the bill's ID.
        assertNotNull("with 李四", work(b.getInt("ID"), false));

        login("1002");
        final NewAffixActivity deal = openFirstRow(MyWorkActivity.class, "采购灭火器", NewAffixActivity.class);
        // Opened from the to-do list, the screen is started with Type 1.
        assertEquals(1, deal.getIntent().getIntExtra("Type", 0));
        final EditText subject = ReflectionHelpers.getField(deal, "mSubject");
        waitFor(() -> "采购灭火器".equals(subject.getText().toString()));
        // The amount comes back from the server as a decimal number, 1200.0.
        assertEquals("1200.0", ((EditText) ReflectionHelpers.getField(deal, "mAmount")).getText().toString());
        List<Accessory> files = ReflectionHelpers.getField(deal, "accessories");
        assertEquals("quote.jpg", files.get(0).getFileName());
        InspectionJobsTest.under(deal, R.id.av_affix, R.id.layoutll); // the opinion box under the fields and attachments
        assertTrue(deal.findViewById(R.id.tv_affix_dealer).isShown());
        assertEquals("李四", ((TextBox) deal.findViewById(R.id.tv_affix_dealer)).getText().toString());
        assertNull("no 退回: the button only closes the screen", TodoJobsTest.withText(deal.getWindow().getDecorView(), "退回"));
        ((EditText) deal.findViewById(R.id.et_sug)).setText("同意采购");
        deal.findViewById(R.id.btn_agree).performClick();
        waitFor(deal::isFinishing);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        assertEquals("同意采购", work(b.getInt("ID"), true).getString("Opinion"));

        login("1001");
        NewAffixActivity mine = openFirstRow(MyApplicationActivity1.class, "采购灭火器", NewAffixActivity.class);
        final OpinionsView opinions = (OpinionsView) mine.findViewById(R.id.ov_affix);
        waitFor(() -> opinions.mDataSouce != null && !opinions.mDataSouce.isEmpty());
        // Row 1 of the opinions holds the manager's opinion.
        assertEquals("同意采购", opinions.mDataSouce.get(1).getOpinion());
        assertEquals("李四", opinions.mDataSouce.get(1).getPerson());
        assertEquals("quote.jpg", ReflectionHelpers.<List<Accessory>>getField(mine, "accessories").get(0).getFileName()); // the photo stays after 李四's approval
        TextView org = ReflectionHelpers.getField(mine, "mAutoOrg"); // the read-only organization in dark text, as the subject
        // The organization text must use the same colour as the subject text.
        assertEquals(((TextBox) mine.findViewById(R.id.et_affix_subject)).getEditText().getCurrentTextColor(), org.getCurrentTextColor());
    }

    // 56: a file circulated to 李四 and 王芳 with an attached file sent in pieces; opening it marks him as having read it
    @Test
    public void circulateAFile() throws Exception {
        final FileTransActivity a = open(R.drawable.ic_wjcy_default, FileTransActivity.class);
        type(a, R.id.et_filename, "消防管理规定");
        type(a, R.id.et_content, "各部门学习");
        type(a, R.id.et_description, "年底前完成");
        InspectionJobsTest.under(a, R.id.et_description, R.id.av_filetrans); // the fields, attachments and 添加文件, then 提交
        InspectionJobsTest.under(a, R.id.bt_addFile, R.id.ll_bt);
        TodoJobsTest.besideWord(a.findViewById(R.id.bt_back), "文件传阅"); // the title shares the back button's row
        // Tapping the view that reads 低 chooses the importance, stored below as Impotance.
        TodoJobsTest.withText(a.getWindow().getDecorView(), "低").performClick(); // the importance
        TodoJobsTest.besideWord(a.findViewById(R.id.text3), "重要程度");
        android.widget.AutoCompleteTextView sender = ReflectionHelpers.getField(a, "auto_sender");
        assertEquals("张三", sender.getText().toString());
        // The sender box must be at least 40 dp high, converted to pixels with the screen density.
        assertTrue(sender.getHeight() >= 40 * sender.getResources().getDisplayMetrics().density); // the name stands above the box's line
        a.findViewById(R.id.imgbt_employee).performClick();
        pick(a, 1, "12;13;", "李四;王芳;");
        File doc = file("rules.pdf", "第一条 消防通道保持畅通");
        a.findViewById(R.id.bt_addFile).performClick();
        // The file chooser's intent; the chosen file comes back as a file Uri in the result data.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        a.findViewById(R.id.bt_Send).performClick();
        waitFor(a::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JSONObject b = bill(2271904);
        assertEquals("消防管理规定", b.getString("Filename"));
        // The readers are stored with ';' between them and no trailing separator.
        assertEquals("李四;王芳", b.getString("Nothaveread"));
        assertEquals("低", b.getString("Impotance"));
        JSONObject saved = server.service().rows("accessories").get(0);
        assertEquals("rules.pdf", saved.getString("FileName"));
        assertEquals(b64("第一条 消防通道保持畅通"), saved.getString("FileData"));
        // The bill's AccessoryID must equal the stored accessory's ID, linking the file to the
        // circulation.
        assertEquals(saved.get("AccessoriesID"), b.get("AccessoryID"));

        login("1002");
        // A null subject opens the first row of the manager's to-do list, the circulation.
        final FileTransActivity read = openFirstRow(MyWorkActivity.class, null, FileTransActivity.class);
        final TextBox name = (TextBox) read.findViewById(R.id.et_filename);
        // Opening the circulation marks the reader as having read it: he moves from Nothaveread to
        // Haveread.
        waitFor(() -> "消防管理规定".equals(name.getText().toString()) && "李四".equals(bill(2271904).optString("Haveread")));
        assertEquals("王芳", bill(2271904).getString("Nothaveread"));
        List<Accessory> files = ReflectionHelpers.getField(read, "accessories");
        assertEquals("rules.pdf", files.get(0).getFileName());
        InspectionJobsTest.under(read, R.id.av_filetrans, R.id.layoutll); // the opinion box under the fields and attachments
        ((EditText) read.findViewById(R.id.et_sug)).setText("已阅");
        read.findViewById(R.id.btn_agree).performClick();
        waitFor(read::isFinishing);
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已阅", work(b.getInt("ID"), true).getString("Opinion"));
        login("1003"); // the other reader has it too, with its file
        final FileTransActivity other = openFirstRow(MyWorkActivity.class, null, FileTransActivity.class);
        waitFor(() -> !ReflectionHelpers.<List<Accessory>>getField(other, "accessories").isEmpty());
        assertEquals("rules.pdf", ReflectionHelpers.<List<Accessory>>getField(other, "accessories").get(0).getFileName());
    }

    // the checks before sending: nothing reaches the server while a required field is missing
    @Test
    public void billsMissingARequiredFieldAreNotSent() throws Exception {
        NewCalendarActivity calendar = open(R.drawable.ic_rcap_default, NewCalendarActivity.class);
        calendar.findViewById(R.id.btn_calendar_Save).performClick();
        // The calendar checks the subject first.
        assertEquals("请输入主题!", ShadowToast.getTextOfLatestToast());

        FileTransActivity file = open(R.drawable.ic_wjcy_default, FileTransActivity.class);
        type(file, R.id.et_filename, "消防管理规定");
        type(file, R.id.et_content, "各部门学习");
        file.findViewById(R.id.bt_Send).performClick();
        // The circulation has its file name and content, so the missing reader list is what stops
        // it.
        assertEquals("请先录入传阅范围", ShadowToast.getTextOfLatestToast());

        NewAffixActivity affix = open(R.drawable.ic_qb_default, NewAffixActivity.class);
        affix.findViewById(R.id.btn_affix_Save).performClick();
        assertEquals("请输入主题", ShadowToast.getTextOfLatestToast());

        // 500 ms of idling gives any send these taps posted time to reach the server before the
        // empty tables are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(server.service().rows("bills").isEmpty());
        assertTrue(server.service().rows("calendars").isEmpty());
        assertFalse(calendar.isFinishing() || file.isFinishing() || affix.isFinishing());
    }

    // a server that refuses the company: the circulation stays open with its message, the day view shows it
    @Test
    public void serverRefusalsAreShown() throws Exception {
        final FileTransActivity a = open(R.drawable.ic_wjcy_default, FileTransActivity.class);
        type(a, R.id.et_filename, "消防管理规定");
        type(a, R.id.et_content, "各部门学习");
        a.findViewById(R.id.imgbt_employee).performClick();
        pick(a, 1, "12;", "李四;");
        // The account number is changed only after the form is complete, so the refusal comes from
        // the server, not from the form's checks.
        a.getSharedPreferences("Config", 0).edit().putString("DbNumber", "DB404").commit();
        a.findViewById(R.id.bt_Send).performClick();
        waitFor(() -> "服务器账套管理配置未设置".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertTrue(server.service().rows("bills").isEmpty());

        // Toasts are reset so the wait below can only be met by the day view's own message.
        ShadowToast.reset();
        // This intent carries no weekday extra; only the refusal message from loading the day is
        // checked.
        Intent day = new Intent().putExtra("timestr", "2026-12-28").putExtra("year", 2026).putExtra("month", 12).putExtra("date", "28");
        Robolectric.buildActivity(CalendarItemsActivity.class, day).setup();
        waitFor(() -> "服务器账套管理配置未设置".equals(ShadowToast.getTextOfLatestToast()));
    }
}
