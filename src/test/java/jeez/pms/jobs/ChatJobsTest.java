/*
 * Robolectric tests that drive the app's chat screens against the local server started by
 * MailFixture, then check both what the screens show and the rows that server stores under
 * "chatmessages", "chatgroups" and "lookups". Before each test a fresh fixture is built and
 * colleagues are synced, and the server is stopped after the test. A test changes who is signed in
 * by writing UserID and EmployeeID into the "Config" preferences, so the order of steps matters: a
 * chat's load must finish before the next user is written, because that load reads the signed-in
 * user. Helpers push the connectivity receiver by hand, open the group information from a chat's
 * header, and tick picker rows by employee id.
 */
package jeez.pms.jobs;

import static jeez.pms.jobs.MailFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jeez.pms.bean.SortModel;
import jeez.pms.chat.activity.ChatActivity;
import jeez.pms.chat.activity.ChangeChatNameActivity;
import jeez.pms.chat.activity.CreateGroupActivity1;
import jeez.pms.chat.activity.CreateGroupActivity2;
import jeez.pms.chat.activity.CreateGroupActivity3;
import jeez.pms.chat.activity.DeleteMemberActivity;
import jeez.pms.chat.activity.GroupinformationActivity;
import jeez.pms.chat.service.CreateGroupBiz;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.NeedDataSync;
import jeez.pms.mobilesys.R;
import jeez.pms.slipbutton.SlipButton;

/** The intercom chat, started by its own intent (WorkerInfoActivity's button is hidden). */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * Rebuilt for each test; assertions read server state through
     * pms.server.service().rows(table), which returns the rows as JSONObjects.
     */
    private MailFixture pms;

    /**
     * Runs a full NeedDataSync so the employee and department tables exist before any screen
     * opens. The flag is a one-element array because the listener lambdas may only capture
     * effectively final locals. A failed sync sets the flag only when its argument is null, so a
     * failure that carries an error keeps the wait going.
     */
    @Before
    public void setUp() throws Exception {
        pms = new MailFixture(1, 11);
        Context cxt = RuntimeEnvironment.getApplication();
        boolean[] synced = {false};
        NeedDataSync sync = new NeedDataSync(cxt);
        sync.OkListenerSource.addListener((sender, e) -> synced[0] = true);
        sync.FailedListenerSource.addListener((sender, e) -> synced[0] = e == null);
        sync.Sync(cxt);
        until("colleagues synced", () -> synced[0]);
    }

    /**
     * Stopping the server here lets the next test's fixture start its own.
     */
    @After
    public void tearDown() {
        pms.server.stop();
    }

    /**
     * Covers a private chat in both directions, the group for everyone, live socket delivery and
     * paging, while the signed-in pair in "Config" changes between employees 11, 12, 13 and back
     * to 11.
     */
    @Test
    public void chatWithAColleague() throws Exception {
        CommonUtils.Current_GroupType = 4;   // what WorkerInfoActivity's 超级对讲 sets before it starts the chat
        // In a private chat GroupID is the other person's employee id: employee 11 opens 12 here,
        // and employee 12 later opens 11.
        Intent intent = new Intent().putExtra("GroupID", 12).putExtra("GroupName", "李四");
        // the phone is online: the system's sticky connectivity broadcast starts each chat's load of its unread messages
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // setup() takes the activity through create, start and resume, so its views and receivers
        // are live.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.et_sendmsg_acb)).setText("下午三点开会");
        chat.findViewById(R.id.btn_sendMsg_acb).performClick();
        // Waits for the send to become a stored row before anything reads the server.
        until("the message on the server", () -> !pms.server.service().rows("chatmessages").isEmpty());
        AdapterView<?> his = chat.findViewById(R.id.listview_ac);
        // Row 0 is the only message in this new chat, and isWarm() drops to false once the server
        // confirms it.
        until("his message confirmed (no red mark)", () -> !((jeez.pms.chat.entity.ChatMsgEntity) his.getAdapter().getItem(0)).isWarm());
        until("his chat loaded", () -> chat.findViewById(R.id.layout_ac).isShown()); // its load and online notice read who is signed in: done before 李四 signs in
        // The first stored row is this message, so its GroupID is the peer (12) and its SenderID
        // is the signed-in employee (11).
        List<JSONObject> sent = pms.server.service().rows("chatmessages");
        assertEquals(12, sent.get(0).optInt("GroupID"));
        assertEquals(11, sent.get(0).optInt("SenderID"));
        // MessageData holds the text Base64-encoded from UTF-8, and flag 0 is Base64.DEFAULT.
        assertEquals("下午三点开会", new String(android.util.Base64.decode(sent.get(0).optString("MessageData"), 0), "UTF-8"));
        // 李四 opens his chat with 张三 and reads it
        RuntimeEnvironment.getApplication().getSharedPreferences("Config", Context.MODE_PRIVATE).edit()
                .putInt("UserID", 2).putInt("EmployeeID", 12).commit();
        // The 16 stored messages use GroupID 11 because in employee 12's view the chat is keyed by
        // the sender. Their times are i minutes after the epoch, so all of them sort older than
        // the new message.
        List<jeez.pms.chat.entity.ChatMsgEntity> earlier = new ArrayList<>(); // his phone holds 16 earlier messages of the chat
        for (int i = 1; i <= 16; i++) {
            jeez.pms.chat.entity.ChatMsgEntity e = new jeez.pms.chat.entity.ChatMsgEntity();
            e.setGroupid(11); e.setUserid(2); e.setEmployeedid(11); e.setName("张三"); e.setMessagetype(2); e.setTime(new java.util.Date(i * 60_000L));
            e.setText(android.util.Base64.encodeToString(("早" + i).getBytes("UTF-8"), 0));
            earlier.add(e);
        }
        // Writes the 16 rows straight into the local chat database, so no server round trip is
        // involved.
        new jeez.pms.chat.manager.ChatDBManager().insertMore(earlier);
        // online() triggers the unread load here, because the sticky broadcast reached this chat
        // before it had its GroupID.
        ChatActivity other = online(Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("GroupID", 11).putExtra("GroupName", "张三")).setup().get());
        AdapterView<?> messages = other.findViewById(R.id.listview_ac);
        // 15 is the newest page of stored messages, and the unread one from the server is appended
        // after it, giving 16.
        until("the message shown", () -> messages.getAdapter() != null && messages.getAdapter().getCount() == 16); // the newest 15 stored, then the new one
        // Index 15 is the last row, the message just fetched from the server.
        android.view.View row = messages.getAdapter().getView(15, null, messages);
        assertEquals("下午三点开会", ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString());
        assertEquals("张三", ((TextView) row.findViewById(R.id.tv_username)).getText().toString());
        String shown = ((TextView) row.findViewById(R.id.tv_sendtime)).getText().toString();
        // The time is shown to the minute, so it is parsed back and must lie within 600 000 ms
        // (ten minutes) of now.
        assertTrue(shown, Math.abs(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(shown).getTime() - System.currentTimeMillis()) < 600_000);
        ((jeez.pms.chat.view.ScrollListView.IReflashListener) org.robolectric.util.ReflectionHelpers.getField(messages, "listener")).OnLoad();
        // Reading the listener by reflection runs the same code as pulling the list down. Of the
        // 16 stored messages 15 were shown, so the older page adds only 早1 and the count goes from
        // 16 to 17.
        assertEquals(17, messages.getAdapter().getCount()); // the older page adds 早1 once, not again the page's oldest
        // 李四 answers: it reaches 张三's open chat; 李四's chat reopened reads oldest first, his answer confirmed
        ((EditText) other.findViewById(R.id.et_sendmsg_acb)).setText("收到");
        // This send is made as employee 12, so it goes to GroupID 11, the chat employee 11 has
        // open.
        other.findViewById(R.id.btn_sendMsg_acb).performClick();
        // Employee 11's open list now holds his own message plus the answer.
        until("张三 gets it in his open chat", () -> his.getAdapter().getCount() == 2);
        // Opened again as employee 12, his database holds 16 earlier messages plus the two new
        // ones, 18 in all. The newest 15 are shown oldest first, so rows 13 and 14 are the two new
        // messages.
        AdapterView<?> again = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("GroupID", 11)).setup().get().findViewById(R.id.listview_ac);
        for (int i = 0; i < 2; i++) {
            android.view.View r = again.getAdapter().getView(13 + i, null, again);
            assertEquals(i == 0 ? "下午三点开会" : "收到", ((TextView) r.findViewById(R.id.tv_chatcontent)).getText().toString());
            // A hidden warm_iv means the message was confirmed, with no red mark.
            assertEquals(android.view.View.GONE, r.findViewById(R.id.warm_iv).getVisibility());
        }
        // 李四 writes in 全体员工 (GroupID 0); 王五 opens it and is handed that message, not the two's private one
        CommonUtils.Current_GroupType = 5;
        // GroupID 0 with group type 5, which is set just above, is the chat shared by all
        // employees.
        Intent everyone = new Intent().putExtra("GroupID", 0).putExtra("GroupName", "全体员工");
        ChatActivity all = Robolectric.buildActivity(ChatActivity.class, everyone).setup().get();
        ((EditText) all.findViewById(R.id.et_sendmsg_acb)).setText("明天停水");
        all.findViewById(R.id.btn_sendMsg_acb).performClick();
        // The third stored row: two private messages and now this one.
        until("the message on the server", () -> pms.server.service().rows("chatmessages").size() == 3);
        until("his message confirmed", () -> !((jeez.pms.chat.entity.ChatMsgEntity) ((AdapterView<?>) all.findViewById(R.id.listview_ac)).getAdapter().getItem(0)).isWarm());
        // The chat must finish loading as employee 12; if it loaded again after the switch, it
        // would run as employee 13.
        until("his chat loaded", () -> all.findViewById(R.id.layout_ac).isShown()); // a later load would fetch it as 王五 and mark it read by him
        RuntimeEnvironment.getApplication().getSharedPreferences("Config", Context.MODE_PRIVATE).edit()
                .putInt("UserID", 3).putInt("EmployeeID", 13).commit();
        // Employee 13 (UserID 3) opens the same intent. The count of exactly 1 shows that neither
        // private message is handed to him.
        AdapterView<?> read = online(Robolectric.buildActivity(ChatActivity.class, everyone).setup().get()).findViewById(R.id.listview_ac);
        until("王五 reads it", () -> read.getAdapter().getCount() > 0);
        assertEquals(1, read.getAdapter().getCount());
        assertEquals("明天停水", ((TextView) read.getAdapter().getView(0, null, read).findViewById(R.id.tv_chatcontent)).getText().toString());
        // 张三 again, his chat with 李四 open: 李四's phone (the app's own clients, not this one's sign-in) sends 16, each reaching it live
        RuntimeEnvironment.getApplication().getSharedPreferences("Config", Context.MODE_PRIVATE).edit()
                .putInt("UserID", 1).putInt("EmployeeID", 11).commit();
        // A socket client of the app itself, used here to notify the way employee 12's phone
        // would.
        jeez.pms.chat.service.UdpClient phone = new jeez.pms.chat.service.UdpClient(RuntimeEnvironment.getApplication());
        // The same DbNumber the server calls need is sent as DbName in each message.
        String dbName = jeez.pms.common.CommonHelper.getConfigSingleStringKey(RuntimeEnvironment.getApplication(), "DbNumber");
        // n is the count before the loop, so after the i-th send the list must hold n + i rows.
        for (int i = 1, n = his.getAdapter().getCount(); i <= 16; i++) {
            // Map.of is immutable, so it is copied into a HashMap before MessageData is added. The
            // values mark employee 12 (UserID 2) sending type 2 text into private chat 11.
            java.util.Map<String, Object> p = new java.util.HashMap<>(java.util.Map.of("DbName", dbName, "UserID", 2, "SenderID", 12, "GroupID", 11, "GroupType", 4, "MessageType", 2, "SpeechLength", 0));
            p.put("MessageData", android.util.Base64.encodeToString(("晚" + i).getBytes("UTF-8"), 0));
            // Stores the message on the server through the app's own call and reads MessageID and
            // SendTime from the returned JSON, so the socket notice can name the stored row.
            JSONObject m = new JSONObject(jeez.pms.chat.service.ChatBiz.Invoke("SendMessageToServer", p, RuntimeEnvironment.getApplication()).getProperty(0).toString());
            // The notice repeats the values in p, adds the sender's name, and carries the
            // MessageID and SendTime the server just returned.
            phone.sendMsgBySocket("04|" + dbName + ";2;12;李四;11;4;" + m.getInt("MessageID") + ";2;0;" + m.getLong("SendTime"));
            // A final copy of the target count for the lambda, since i changes.
            int got = n + i;
            until("张三 gets it live", () -> his.getAdapter().getCount() == got);
        }
        phone.close();
        // Rows 0 to 2 are the earlier messages, so the 16 live ones are rows 3 to 18 and row 18 is
        // the last. ",11," is matched with commas so another id that contains 11 cannot pass.
        until("his chat's reads (05) on the server", () -> pms.server.service().rows("chatmessages").get(18).optString("ReadBy").contains(",11,")); // the last 晚
        // reopened and pulled for the older page, it shows each message once: the live ones are not handed back as unread
        CommonUtils.Current_GroupType = 4;
        // Employee 11 reopens his chat with 12. The intent has no GroupName, and group type 4 is
        // restored first.
        AdapterView<?> reopened = online(Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("GroupID", 12)).setup().get()).findViewById(R.id.listview_ac);
        // Stored are his own message and 16 live ones; the newest 15 of them plus the unread
        // answer make at least 16.
        until("the unread 收到 loaded", () -> reopened.getAdapter().getCount() >= 16); // the newest 15 stored, then 收到 (it reached him under 李四's sign-in)
        ((jeez.pms.chat.view.ScrollListView.IReflashListener) org.robolectric.util.ReflectionHelpers.getField(reopened, "listener")).OnLoad();
        java.util.Set<Integer> ids = new java.util.HashSet<>();
        // A set of MessageIDs, so any message shown twice would make the set smaller than the row
        // count.
        for (int k = 0; k < reopened.getAdapter().getCount(); k++) ids.add(((jeez.pms.chat.entity.ChatMsgEntity) reopened.getAdapter().getItem(k)).getMessageID());
        // 18 = his message, the answer and the 16 live ones. Both asserts together mean every
        // message appears exactly once after paging.
        assertEquals(18, ids.size());
        assertEquals(18, reopened.getAdapter().getCount());
    }

    /**
     * Native graphics mode renders real pixels, which the contrast check on the title bar samples.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void createAGroupAndChatInIt() throws Exception {
        EmployeeDb db = new EmployeeDb();
        ArrayList<SortModel> members = new ArrayList<>();
        // Each SortModel is read from the local employee table that setUp synced.
        for (String id : new String[]{"11", "12", "13"}) {          // the creator first, as CreateGroupActivity3 returns them
            members.add(db.getEmployeeInfoByEmployeeId(id));
        }
        DatabaseManager.getInstance().closeDatabase();
        ActivityController<CreateGroupActivity1> c = Robolectric.buildActivity(CreateGroupActivity1.class).setup();
        CreateGroupActivity1 create = c.get();
        TodoJobsTest.besideWord(create.findViewById(R.id.et_groupname), "群名称");
        TextView ok = create.findViewById(R.id.vtc_confirm);              // white, as the code colours it, on the title bar
        // Compares the text colour with the pixel drawn at half the width and 5% of the height of
        // the title bar, and requires a contrast of at least 3.
        assertTrue(TodoJobsTest.contrast(ok.getCurrentTextColor(), TodoJobsTest.drawnAt((android.view.View) ok.getParent(), .5f, .05f)) >= 3);
        // With no name typed, the confirm is refused with a toast and no group is created.
        create.findViewById(R.id.vtc_confirm).performClick();
        assertEquals("请输入群组名称", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_groupname)).setText("维修组");
        // Delivers the picked members the way the picker returns them, in the "value" extra.
        c.newIntent(new Intent().putExtra("value", members));
        create.findViewById(R.id.vtc_confirm).performClick();

        until("the group on the server", () -> !pms.server.service().rows("chatgroups").isEmpty());
        JSONObject group = pms.server.service().rows("chatgroups").get(0);
        assertEquals("维修组", group.optString("Name"));
        // MemberList holds only 12 and 13, so the creator 11 is not stored in it.
        assertEquals("12,13", group.optString("MemberList"));
        until("the group chat opens", () -> shadowOf(create).peekNextStartedActivity() != null);
        Intent open = shadowOf(create).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(group.optInt("GroupID"), open.getIntExtra("GroupID", 0));
        // Creating a group leaves group type 1 set, the same type openInfo sets itself.
        assertEquals(1, CommonUtils.Current_GroupType);

        // 张三 writes in it; each member reads it, whoever reads first
        ChatActivity chat = online(Robolectric.buildActivity(ChatActivity.class, open).setup().get()); // no sticky broadcast: each chat loads once,
        until("his chat loaded", () -> chat.findViewById(R.id.layout_ac).isShown()); // done before the next signs in (it reads who is signed in)
        ((EditText) chat.findViewById(R.id.et_sendmsg_acb)).setText("明早八点集合");
        chat.findViewById(R.id.btn_sendMsg_acb).performClick();
        until("the message on the server", () -> !pms.server.service().rows("chatmessages").isEmpty());
        until("his message confirmed (its notice names who is signed in)", () -> !((jeez.pms.chat.entity.ChatMsgEntity) ((AdapterView<?>) chat.findViewById(R.id.listview_ac)).getAdapter().getItem(0)).isWarm());
        // member - 10 gives UserID 2 and 3, the pair used for employees 12 and 13 elsewhere.
        for (int member : new int[] {12, 13}) {                          // 李四, then 王五
            RuntimeEnvironment.getApplication().getSharedPreferences("Config", Context.MODE_PRIVATE).edit()
                    .putInt("UserID", member - 10).putInt("EmployeeID", member).commit();
            AdapterView<?> messages = online(Robolectric.buildActivity(ChatActivity.class, open).setup().get()).findViewById(R.id.listview_ac);
            until(member + " reads it", () -> messages.getAdapter() != null && messages.getAdapter().getCount() == 1);
            // Waiting for this member's read keeps the next member's open from racing it on the
            // same row.
            until("his read on the server before the next opens it", () -> pms.server.service().rows("chatmessages").get(0).optString("ReadBy").contains("," + member + ","));
        }
    }

    /**
     * One group of 11 and 12 is renamed, gains 13, loses 12, is set to do-not-disturb and is then
     * dissolved, each step checked on screen and on the server row.
     */
    @Test
    public void manageTheGroupFromItsChat() throws Exception {
        JSONObject group = newGroup();
        GroupinformationActivity info = loaded(openInfo(group.optInt("GroupID")));
        // newGroup made employees 11 and 12, so the header counts 2.
        assertEquals("全部成员 (2人)", text(info, R.id.tv_agi));
        assertEquals("解散", text(info, R.id.btn_exit_agi));          // the creator (11) is listed first
        // Equal tops for tiles 0 and 3 mean the grid lays them on one row. Tile 0 is add, tile 1
        // is delete, and the members follow.
        assertEquals("tiles side by side", grid(info).getChildAt(0).getTop(), grid(info).getChildAt(3).getTop());

        info.findViewById(R.id.layout1_agi).performClick();            // rename
        ChangeChatNameActivity rename = MailFixture.next(info, ChangeChatNameActivity.class);
        TodoJobsTest.besideWord(rename.findViewById(R.id.vtc_confirm), "群组名称");   // 确定 on the title bar
        ((EditText) rename.findViewById(R.id.et_acc)).setText(" ");
        rename.findViewById(R.id.vtc_confirm).performClick();
        assertEquals("群组名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) rename.findViewById(R.id.et_acc)).setText("抢修组");
        rename.findViewById(R.id.vtc_confirm).performClick();
        until("the name shown", () -> "抢修组".equals(text(info, R.id.et_groupname)));
        // The row read before the rename now shows the new name, so rows() hands out the objects
        // the server changes.
        assertEquals("抢修组", group.optString("Name"));

        AdapterView<?> grid = grid(info);
        // Position 0 is the add tile and opens the department picker.
        grid.performItemClick(null, 0, 0);                             // the add tile
        CreateGroupActivity2 depts = MailFixture.next(info, CreateGroupActivity2.class);
        until("the departments listed", () -> ((AdapterView<?>) depts.findViewById(R.id.country_lvcountry)).getAdapter() != null
                && !NeedDataSync.isRunning(depts));                    // its load and sync are done before the test ends
        depts.findViewById(R.id.rl_all).performClick();
        CreateGroupActivity3 pick = MailFixture.next(depts, CreateGroupActivity3.class);
        AdapterView<?> people = pick.findViewById(R.id.country_lvcountry);
        until("the colleagues listed", () -> people.getAdapter() != null);
        // The list must be at least 200 dp tall: 200 times the display density in pixels.
        assertTrue("the list fills the screen", people.getHeight() >= 200 * people.getResources().getDisplayMetrics().density);
        tick(people, 13);
        pick.findViewById(R.id.vtc_confirm).performClick();
        until("the member added", () -> "全部成员 (3人)".equals(text(info, R.id.tv_agi)));
        // The group now holds 12 and 13, the creator still left out.
        assertEquals("12,13", group.optString("MemberList"));

        // Position 1 is the delete tile.
        grid.performItemClick(null, 1, 1);                             // the delete tile
        Intent del = shadowOf(info).getNextStartedActivity();
        // Built from the intent captured above, so its result can be handed back to the info
        // screen by hand.
        DeleteMemberActivity delete = Robolectric.buildActivity(DeleteMemberActivity.class, del).setup().get();
        tick(delete.findViewById(R.id.country_lvcountry), 12);
        delete.findViewById(R.id.vtc_confirm).performClick();
        until("the member deleted", delete::isFinishing);
        assertEquals("13", group.optString("MemberList"));
        // Passing the result in is what makes the info screen reload its members.
        shadowOf(info).receiveResult(del, shadowOf(delete).getResultCode(), shadowOf(delete).getResultIntent());
        assertEquals("全部成员 (2人)", text(info, R.id.tv_agi));

        SlipButton quiet = info.findViewById(R.id.slipbutton1);
        // An ACTION_UP at the origin toggles the switch the way a tap ends.
        quiet.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // NotDisturbed holds the employee ids who muted the group, here only 11.
        until("do-not-disturb on the server", () -> "11".equals(group.optString("NotDisturbed")));
        assertTrue(quiet.NowChoose);

        info.findViewById(R.id.btn_exit_agi).performClick();           // dissolve
        // Confirms the dissolve dialog; the group row is then removed from the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until("the group dissolved", info::isFinishing);
        assertTrue(pms.server.service().rows("chatgroups").isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pickAColleagueAfterClearingTheSearch() throws Exception {
        // fromPage 0 with "all" true lists every colleague, and the empty MemberIds excludes
        // nobody.
        Intent intent = new Intent().putExtra("fromPage", 0).putExtra("all", true).putExtra("MemberIds", new int[0]);
        CreateGroupActivity3 pick = Robolectric.buildActivity(CreateGroupActivity3.class, intent).setup().get();
        AdapterView<?> people = pick.findViewById(R.id.country_lvcountry);
        until("the colleagues listed", () -> people.getAdapter() != null);
        EditText search = pick.findViewById(R.id.filter_edit);
        search.setText("张");
        // Typing and then clearing the filter must restore the full list with no ticks.
        search.setText("");                                           // the whole list again, nothing ticked
        // Employee 13 is not the first row, so a tick that landed on the wrong row after filtering
        // would show.
        tick(people, 13);                                              // 王五, not the first row
        pick.findViewById(R.id.vtc_confirm).performClick();
        // Confirm starts the next screen with the picked SortModels in "value".
        List<SortModel> picked = (List<SortModel>) shadowOf(pick).getNextStartedActivity().getSerializableExtra("value");
        assertEquals(1, picked.size());
        assertEquals(13, picked.get(0).getEmployeeid());
    }

    // a server that keeps no refresh times: each sync brings news; a department without anyone in
    // it is synced for once, then shown as 没有数据
    @Test
    public void aDepartmentWithoutColleaguesIsSyncedOnce() throws Exception {
        // An empty list under every RefreshTime lookup means no refresh time is known, so each
        // sync sees changes.
        for (JSONObject r : pms.server.service().rows("lookups")) {
            if ("RefreshTime".equals(r.optString("Kind"))) r.put("Value", "[]");
        }
        // Department 99 (type 1) has nobody in it, so the picker syncs and then has nothing to
        // show.
        Intent intent = new Intent().putExtra("fromPage", 0).putExtra("all", false).putExtra("type", 1).putExtra("id", 99).putExtra("MemberIds", new int[0]);
        Robolectric.buildActivity(CreateGroupActivity3.class, intent).setup();
        // The expected dialogs are the loading one and two empty notices, one before the sync and
        // one after it.
        until("synced and reloaded", () -> ShadowDialog.getShownDialogs().size() >= 3); // 正在加载..., 没有数据, 没有数据
        // Two seconds with no new dialog shows the sync did not start again.
        FieldHrJobsTest.pause(2000);
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void selectAllAfterATickPicksEachColleagueOnce() throws Exception {
        Intent intent = new Intent().putExtra("fromPage", 0).putExtra("all", true).putExtra("MemberIds", new int[0]);
        CreateGroupActivity3 pick = Robolectric.buildActivity(CreateGroupActivity3.class, intent).setup().get();
        AdapterView<?> people = pick.findViewById(R.id.country_lvcountry);
        until("the colleagues listed", () -> people.getAdapter() != null);
        tick(people, 13);
        // Select all after a tick must not add the ticked colleague a second time.
        pick.findViewById(R.id.btn_vgs).performClick();               // 全选
        pick.findViewById(R.id.vtc_confirm).performClick();
        List<SortModel> picked = (List<SortModel>) shadowOf(pick).getNextStartedActivity().getSerializableExtra("value");
        // Each listed colleague is picked exactly once, so the sizes match.
        assertEquals(people.getAdapter().getCount(), picked.size());
    }

    @Test
    public void aMemberLeavesAndWhatTheServerRefuses() throws Exception {
        JSONObject group = newGroup();
        GroupinformationActivity info = loaded(openInfo(group.optInt("GroupID")));
        // Opens the delete screen, where the creator is not offered for deletion.
        grid(info).performItemClick(null, 1, 1);                       // the creator may not delete himself
        DeleteMemberActivity delete = MailFixture.next(info, DeleteMemberActivity.class);
        // Nothing ticked, so the confirm shows a toast and leaves the screen open.
        delete.findViewById(R.id.vtc_confirm).performClick();          // nothing ticked
        until("the refusal shown", () -> "请选择要删除的成员".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(delete.isFinishing());
        // Position 3 is employee 12's tile, and it opens his worker info, whose tv_edit mutes him.
        grid(info).performItemClick(null, 3, 3);                       // 李四's tile: the creator mutes him
        MailFixture.next(info, jeez.pms.mobilesys.WorkerInfoActivity.class).findViewById(R.id.tv_edit).performClick();
        until("李四 muted", () -> "禁言成功".equals(ShadowToast.getTextOfLatestToast()));

        RuntimeEnvironment.getApplication().getSharedPreferences("Config", Context.MODE_PRIVATE).edit()
                .putInt("UserID", 2).putInt("EmployeeID", 12).commit();  // 李四, a member
        // Employee 12 opens the group chat; the broadcast after setup lets it load his mute state.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("GroupID", group.optInt("GroupID"))).setup().get();
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)); // online: his state loads
        TextView gag = chat.findViewById(R.id.show_gag_acb);
        until("his mute shown", () -> gag.isShown() && "您已被禁言".equals(gag.getText().toString()));
        assertFalse("no text box beside it", chat.findViewById(R.id.et_sendmsg_acb).isShown());
        GroupinformationActivity mine = loaded(openInfo(group.optInt("GroupID")));
        // A member who is not the creator sees 退出 (leave) instead of 解散 (dissolve).
        assertEquals("退出", text(mine, R.id.btn_exit_agi));
        mine.findViewById(R.id.btn_exit_agi).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until("left the group", mine::isFinishing);
        // With employee 12 gone and the creator never listed, MemberList is empty.
        assertEquals("", group.optString("MemberList"));

        // This screen is not waited on with loaded(); its load ends in the not-a-member toast.
        GroupinformationActivity gone = openInfo(group.optInt("GroupID"));
        until("no longer a member", () -> "您不是该群组的成员".equals(ShadowToast.getTextOfLatestToast()));
        SlipButton quiet = gone.findViewById(R.id.slipbutton1);
        quiet.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        until("do-not-disturb refused", () -> "设置免打扰失败".equals(ShadowToast.getTextOfLatestToast()));
        // The server refused the do-not-disturb change, so the switch goes back to off.
        assertFalse(quiet.NowChoose);                                  // the switch flips back
    }

    /** the phone's connectivity change reaches the open chat, which loads its unread messages (the sticky one reached it before it knew its chat) */
    private static ChatActivity online(ChatActivity chat) {
        ((android.content.BroadcastReceiver) org.robolectric.util.ReflectionHelpers.getField(chat, "receiver2")).onReceive(chat, new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        // Returns the same activity so the call can wrap a build chain.
        return chat;
    }

    /** a group of 张三 (11, signed in) with 李四 (12), made by the app's CreateGroupBiz */
    private JSONObject newGroup() throws Exception {
        // Run as the signed-in employee 11, with 12 the only other member.
        new CreateGroupBiz().createGroup(RuntimeEnvironment.getApplication(), "维修组", Arrays.asList(12));
        // Row 0 is this group, since every test starts with a new server that holds no groups.
        return pms.server.service().rows("chatgroups").get(0);
    }

    /** the group chat's header opens the group information, which loads the group */
    private GroupinformationActivity openInfo(int groupId) throws Exception {
        // Group type 1 makes the chat a group chat, whose header image opens the information
        // screen.
        CommonUtils.Current_GroupType = 1;
        Intent intent = new Intent().putExtra("GroupID", groupId).putExtra("GroupName", "维修组");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // The header image is what starts GroupinformationActivity.
        chat.findViewById(R.id.image_ac).performClick();
        return MailFixture.next(chat, GroupinformationActivity.class);
    }

    private GroupinformationActivity loaded(GroupinformationActivity info) throws Exception {
        // The grid gets its adapter only once the group's members have arrived.
        until("the group loaded", () -> grid(info).getAdapter() != null);
        return info;
    }

    private static AdapterView<?> grid(GroupinformationActivity info) {
        return info.findViewById(R.id.gv_agi);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** taps the row of the employee in a picker list */
    private static void tick(AdapterView<?> list, int employeeId) {
        // Matches rows by employee id, so the row order in the list does not matter.
        Adapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (((SortModel) a.getItem(i)).getEmployeeid() == employeeId) {
                // Passes the row's own view, because the picker's click handler may read its check
                // box.
                list.performItemClick(a.getView(i, null, list), i, i);
                return;
            }
        }
        // Fails with the missing id when no row carries it.
        assertTrue("no row of " + employeeId, false);
    }
}
