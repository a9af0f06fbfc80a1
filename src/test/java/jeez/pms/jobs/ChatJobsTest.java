package jeez.pms.jobs;

import static jeez.pms.jobs.MailFixture.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.SortModel;
import jeez.pms.chat.activity.ChatActivity;
import jeez.pms.chat.activity.CreateGroupActivity1;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.NeedDataSync;
import jeez.pms.mobilesys.R;

/** Jobs 19-20: the intercom chat, started by its own intent (WorkerInfoActivity's button is hidden). */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    private MailFixture pms;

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

    @After
    public void tearDown() {
        pms.server.stop();
    }

    @Test
    public void job19_chatWithAColleague() throws Exception {
        CommonUtils.Current_GroupType = 4;   // what WorkerInfoActivity's 超级对讲 sets before it starts the chat
        Intent intent = new Intent().putExtra("GroupID", 12).putExtra("GroupName", "李四");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.et_sendmsg_acb)).setText("下午三点开会");
        chat.findViewById(R.id.btn_sendMsg_acb).performClick();
        until("the message on the server", () -> !pms.server.service().rows("chatmessages").isEmpty());
        List<JSONObject> sent = pms.server.service().rows("chatmessages");
        assertEquals(12, sent.get(0).optInt("GroupID"));
        assertEquals(11, sent.get(0).optInt("SenderID"));
        assertEquals("下午三点开会", new String(android.util.Base64.decode(sent.get(0).optString("MessageData"), 0), "UTF-8"));
    }

    @Test
    public void job20_createAGroupAndChatInIt() throws Exception {
        EmployeeDb db = new EmployeeDb();
        ArrayList<SortModel> members = new ArrayList<>();
        for (String id : new String[]{"11", "12", "13"}) {          // the creator first, as CreateGroupActivity3 returns them
            members.add(db.getEmployeeInfoByEmployeeId(id));
        }
        DatabaseManager.getInstance().closeDatabase();
        ActivityController<CreateGroupActivity1> c = Robolectric.buildActivity(CreateGroupActivity1.class).setup();
        CreateGroupActivity1 create = c.get();
        create.findViewById(R.id.vtc_confirm).performClick();
        assertEquals("请输入群组名称", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.et_groupname)).setText("维修组");
        c.newIntent(new Intent().putExtra("value", members));
        create.findViewById(R.id.vtc_confirm).performClick();

        until("the group on the server", () -> !pms.server.service().rows("chatgroups").isEmpty());
        JSONObject group = pms.server.service().rows("chatgroups").get(0);
        assertEquals("维修组", group.optString("Name"));
        assertEquals("12,13", group.optString("MemberList"));
        until("the group chat opens", () -> shadowOf(create).peekNextStartedActivity() != null);
        Intent open = shadowOf(create).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(group.optInt("GroupID"), open.getIntExtra("GroupID", 0));
        assertEquals(1, CommonUtils.Current_GroupType);
    }
}
