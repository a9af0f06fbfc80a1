/*
 * Drives the app's mail, notice and SMS screens under Robolectric against the PMS server that
 * MailFixture starts from mail-pms.json, then checks both what the screens show and the rows the
 * server stored. Each test gets a fresh fixture in setUp, signed in as user 1 and employee 11, and
 * tearDown stops its server. Screens are built with Robolectric.buildActivity and followed through
 * the intents each one starts (next), picker and editor results are handed back with
 * receiveResult, and asynchronous loads are awaited with until, which idles the main looper while
 * background work answers. Server-side effects are read through the fixture's row lookup or inBox.
 */
package jeez.pms.jobs;

import static jeez.pms.jobs.MailFixture.next;
import static jeez.pms.jobs.MailFixture.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import jeez.pms.bean.Announce;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.announces.AnnounceDetailsActivity;
import jeez.pms.mobilesys.emails.EmailDetailsActivity;
import jeez.pms.mobilesys.emails.SendEmailActivity;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.message.MessageDraftActivity;
import jeez.pms.mobilesys.message.MessageListActivity;
import jeez.pms.mobilesys.message.SendMessageActivity;
import jeez.pms.mobilesys.overtimeapply.OvertimeApplyActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.TextBox;

/** Mail, notices and SMS through the app's screens and the PMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MailJobsTest {
    /**
     * Replaced in every setUp, so server rows written by one test never reach the next.
     */
    private MailFixture pms;

    @Before
    public void setUp() throws Exception {
        // User 1 and employee 11 are the signed-in identity; a test that needs another user
        // rewrites UserID and EmployeeID in the Config preferences before building the screen that
        // reads them.
        pms = new MailFixture(1, 11);
    }

    @After
    public void tearDown() {
        // Stopping frees ports 80 and 8089, which the next fixture's start probes and waits on
        // before starting its own server.
        pms.server.stop();
    }

    /**
     * Throws ClassCastException if id names a view that is not a TextView, and
     * NullPointerException if the screen has no such view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** the mail box screen (-5 in box, -4 out box) as SendEmailActivity's buttons open it, with its first rows loaded */
    private static MyApplicationActivity box(int entityId) throws Exception {
        // Only -5 gets the in-box title; any other id, here -4, gets the out-box one.
        Intent intent = new Intent().putExtra("EntityID", entityId).putExtra("Title", entityId == -5 ? "收件箱" : "发件箱");
        // setup() runs create, start and resume, so the screen's load has begun, but its rows
        // arrive later through the looper.
        MyApplicationActivity box = Robolectric.buildActivity(MyApplicationActivity.class, intent).setup().get();
        ListView list = box.findViewById(R.id.country_lvcountry);
        // A null adapter means no reply yet; the wait ends as soon as any adapter is set.
        until("mail rows", () -> list.getAdapter() != null);
        return box;
    }

    /**
     * Subjects are joined with a '|' after each, e.g. two mails give "A|B|"; adapter items that
     * are not WorkItemInfo add nothing.
     */
    private static String subjects(MyApplicationActivity box) {
        ListAdapter a = ((ListView) box.findViewById(R.id.country_lvcountry)).getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            if (o instanceof jeez.pms.bean.WorkItemInfo) {
                sb.append(((jeez.pms.bean.WorkItemInfo) o).getSubject()).append('|');
            }
        }
        return sb.toString();
    }

    private static EmailDetailsActivity openFirstMail(MyApplicationActivity box) throws Exception {
        return openFirstMail(box, "加班单见链接");
    }

    private static EmailDetailsActivity openFirstMail(MyApplicationActivity box, String content) throws Exception {
        ListView list = box.findViewById(R.id.country_lvcountry);
        // The first mail is taken at position 1; getView builds a real row view so
        // performItemClick has one to pass to the list's listener.
        View row = list.getAdapter().getView(1, null, list);
        list.performItemClick(row, 1, 0);
        EmailDetailsActivity mail = next(box, EmailDetailsActivity.class);
        // The content is filled in asynchronously; the one-argument overload expects "加班单见链接", the
        // content of the first in-box mail in the data file.
        until("mail content", () -> text(mail, R.id.tv_announcecontent).equals(content));
        TodoJobsTest.besideWord(mail.findViewById(R.id.bt_back), "详情"); // the title shares the back button's row
        return mail;
    }

    @Test
    public void readMailMarksItReadAndOpensItsBill() throws Exception {
        EmailDetailsActivity mail = openFirstMail(box(-5));

        // The sender shows as soon as the screen is built, before the readers wait below.
        assertEquals("李四", text(mail, R.id.tv_announceemployee));
        // the readers come with the mail's details, after the content the list already had
        until("readers", () -> "张三".equals(text(mail, R.id.tv_readers)));
        // each detail reads beside its caption, the sender in ll_sender, which 隐藏详情 folds away
        assertEquals(mail.findViewById(R.id.ll_sender), mail.findViewById(R.id.tv_announceemployee).getParent());
        TodoJobsTest.besideWord(mail.findViewById(R.id.tv_announceemployee), "发件人:");
        TodoJobsTest.besideWord(mail.findViewById(R.id.tv_receiver), "收件人:");
        TodoJobsTest.besideWord(mail.findViewById(R.id.tv_readers), "阅读人:");
        TodoJobsTest.tapWord(mail.getWindow().getDecorView(), "隐藏详情");
        assertFalse(mail.findViewById(R.id.ll_sender).isShown() || mail.findViewById(R.id.tv_announcetime).isShown());
        assertEquals("显示详情", text(mail, R.id.tv_show));
        // The read mark reaches the server asynchronously; row compares String.valueOf(1), "1",
        // with the row's MessageID read as text.
        until("read on the server", () -> pms.row("mails", "MessageID", 1).optBoolean("Isread"));
        assertEquals("值班表.txt", attachments(mail));
        // The downloaded attachment's text must equal the data file's content, which proves the
        // file was fetched, not just listed.
        assertEquals("值班表", openFirstAttachment(mail));

        // The click is repeated on every round until an intent is queued, so a click made before
        // the link is ready does not end the test; peek leaves the intent in place for
        // getNextStartedActivity below.
        until("the linked bill opens", () -> {
            mail.findViewById(R.id.tv_announcecontent).performClick();
            return shadowOf(mail).peekNextStartedActivity() != null;
        });
        Intent bill = shadowOf(mail).getNextStartedActivity();
        assertEquals(OvertimeApplyActivity.class.getName(), bill.getComponent().getClassName());
        // KID, MsgID and Type come from the link carried by the mail; a missing extra reads as the
        // default 0 and fails.
        assertEquals(1, bill.getIntExtra("KID", 0));
        assertEquals(7, bill.getIntExtra("MsgID", 0));
        assertEquals(1, bill.getIntExtra("Type", 0));
    }

    /** the file names the screen's attachment list shows */
    private static String attachments(Activity a) throws Exception {
        ListView files = a.findViewById(R.id.lv_accessory);
        // Waits for at least one row, then reports only the first file's name.
        until("attachments", () -> files.getAdapter() != null && files.getAdapter().getCount() > 0);
        return ((jeez.pms.bean.Accessory) files.getAdapter().getItem(0)).getFileName();
    }

    /** taps the first attachment: the text of the file it is downloaded to and opened from */
    private static String openFirstAttachment(Activity a) throws Exception {
        return openAttachment(a, 0);
    }

    /**
     * Index i must exist, so the wait needs a count greater than i, e.g. count 2 for i = 1.
     */
    private static String openAttachment(Activity a, int i) throws Exception {
        ListView files = a.findViewById(R.id.lv_accessory);
        until("the attachment list", () -> files.getAdapter() != null && files.getAdapter().getCount() > i);
        files.performItemClick(files.getAdapter().getView(i, null, files), i, 0);
        // Opening downloads the file first, so the viewer intent appears only after the download
        // finishes.
        until("the attachment opens", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The intent's data URI points at the local copy; its bytes are read as UTF-8, so
        // "值班表.txt" yields "值班表".
        return new String(java.nio.file.Files.readAllBytes(new File(open.getData().getPath()).toPath()), "UTF-8");
    }

    @Test
    public void emptyInBoxSaysSo() throws Exception {
        // Switching to user 3 before the screen is built makes its request for that user, whose in
        // box the test expects to be empty.
        RuntimeEnvironment.getApplication().getSharedPreferences("Config", Context.MODE_PRIVATE).edit().putInt("UserID", 3).commit();
        Intent intent = new Intent().putExtra("EntityID", -5).putExtra("Title", "收件箱");
        MyApplicationActivity box = Robolectric.buildActivity(MyApplicationActivity.class, intent).setup().get();
        // withText searches the whole window, since the empty text is not a list row.
        until("the empty text", () -> TodoJobsTest.withText(box.getWindow().getDecorView(), "没有找到数据！") != null);
    }

    @Test
    @org.robolectric.annotation.Config(shadows = host.RealTabs.Manager.class)
    public void closingTheExternalPickerClosesItsEmbeddedPickers() throws Exception {
        org.robolectric.android.controller.ActivityController<jeez.pms.mobilesys.SelectExternalRecipientActivity> c = Robolectric.buildActivity(
                jeez.pms.mobilesys.SelectExternalRecipientActivity.class, new Intent().putExtra("param", "邮件外部收件人")).setup();
        // The embedded WorkerSelectActivity is reached through the private field "manager", a
        // LocalActivityManager, read by reflection; renaming that field breaks this line.
        Activity workers = ((android.app.LocalActivityManager) org.robolectric.util.ReflectionHelpers.getField(c.get(), "manager")).getActivity("WorkerSelectActivity");
        c.get().findViewById(R.id.bt_back).performClick();
        // The back tap alone is not enough under Robolectric; the controller must drive pause,
        // stop and destroy for teardown to run.
        c.pause().stop().destroy();
        assertTrue(workers.isDestroyed()); // its receivers go with it
    }

    /**
     * Returns the same screen so a call can be chained; the send button runs the screen's checks
     * before anything is posted.
     */
    private SendEmailActivity send(SendEmailActivity w) throws Exception {
        w.findViewById(R.id.btn_send).performClick();
        return w;
    }

    @Test
    @org.robolectric.annotation.Config(shadows = host.RealTabs.Manager.class) // the external picker embeds its pickers
    public void writeToAColleagueAndAnOutsiderWithAnAttachment() throws Exception {
        SendEmailActivity w = Robolectric.buildActivity(SendEmailActivity.class).setup().get();
        TodoJobsTest.besideWord(w.findViewById(R.id.bt_internal), "内部收件人"); // each 选择 on its field's line
        TodoJobsTest.besideWord(w.findViewById(R.id.bt_external), "外部收件人");
        // Inserted before bt_external is tapped, so the picker built afterwards finds the rights
        // for user "1"; UserID is written as text.
        jeez.pms.common.DatabaseManager.getInstance().openDatabase().execSQL("INSERT INTO UIRight (ID, UserID) VALUES (?, ?), (?, ?)",
                new Object[] {81, "1", 2026, "1"}); // the rights to 客户 and 往来单位
        w.findViewById(R.id.bt_external).performClick(); // its picker: 返回, the title and 确定 in one row, the three tabs side by side
        Activity outside = next(w, jeez.pms.mobilesys.SelectExternalRecipientActivity.class);
        for (String word : new String[] {"外部收件人", "确定"}) TodoJobsTest.besideWord(outside.findViewById(R.id.bt_back), word);
        TodoJobsTest.besideWord(outside.findViewById(R.id.text1), "往来单位");
        w.findViewById(R.id.bt_internal).performClick();
        Intent picker = shadowOf(w).getNextStartedActivity();
        assertEquals(WorkerSelectActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("more", picker.getStringExtra("param"));
        WorkerSelectActivity users = Robolectric.buildActivity(WorkerSelectActivity.class, picker).setup().get();
        ListView list = users.findViewById(R.id.country_lvcountry);
        java.util.List<String> names = new java.util.ArrayList<>();
        // Names are rebuilt on every round because the list fills asynchronously, and the index
        // found here is the one tapped below.
        until("the users", () -> {
            names.clear();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object o = list.getAdapter().getItem(i);
                if (o instanceof jeez.pms.bean.SortModel) names.add(((jeez.pms.bean.SortModel) o).getName());
            }
            return names.contains("李四");
        });
        TodoJobsTest.tap(list, names.indexOf("李四"));
        users.findViewById(R.id.tv_edit).performClick();
        // Hands the picker's result code and intent back to the compose screen, as the system
        // would when the picker finishes.
        shadowOf(w).receiveResult(picker, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());

        setBox(w, R.id.et_external, "chen@example.com");
        // a photo of the plan: the camera takes it, the doodle editor (ATT kit) keeps it as it is
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TodoJobsTest.tapWord(w.getWindow().getDecorView(), "添加附件");
        TodoJobsTest.tapWord(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照上传图片");
        Intent camera = shadowOf(w).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test itself writes a 40 by 30 JPEG to the output URI the camera was given, then
        // reports RESULT_OK with no data, since the file carries the photo.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(w).receiveResult(camera, Activity.RESULT_OK, null);
        // After the camera result the compose screen starts the editor with the photo's path in
        // "path".
        Intent edit = shadowOf(w).getNextStartedActivity();
        assertEquals(photo.getPath(), edit.getStringExtra("path"));
        ImageTuyaActivity tuya = Robolectric.buildActivity(ImageTuyaActivity.class, edit).setup().get();
        // The editor's layout is shown only once the photo is loaded; tapping 完成 earlier could
        // save nothing.
        until("the photo in the editor", () -> tuya.findViewById(R.id.linearlayout).isShown());
        TodoJobsTest.tapWord(tuya.getWindow().getDecorView(), "完成");
        // The editor finishes once the edited photo is saved; its result then goes back to the
        // compose screen.
        until("the edited photo saved", tuya::isFinishing);
        shadowOf(w).receiveResult(edit, shadowOf(tuya).getResultCode(), shadowOf(tuya).getResultIntent());
        setBox(w, R.id.et_title, "周末加班");
        ((EditText) w.findViewById(R.id.et_content)).setText("周六 9 点");
        TodoJobsTest.withText(w.getWindow().getDecorView(), "高").performClick(); // 重要性
        send(w);

        // The colleague's copy is the server row in user 2's in box with this subject.
        until("the colleague's copy", () -> inBox(2, "周末加班") != null);
        JSONObject got = inBox(2, "周末加班");
        assertEquals("周六 9 点", got.optString("Content"));
        assertEquals("chen@example.com", got.optString("OutReceiver"));
        JSONObject acc = pms.row("accessories", "AccessoriesID", got.opt("AccessoriesID"));
        // The attachment stored is the editor's output, named tuya_ followed by digits and .jpg,
        // not the camera file.
        assertTrue(acc.optString("FileName"), acc.optString("FileName").matches("tuya_\\d+\\.jpg"));
        // The compose screen finishes only after the send succeeds, so the out box read next
        // already holds this mail.
        until("sent", w::isFinishing);
        EmailDetailsActivity out = openFirstMail(box(-4), "周六 9 点");
        // Internal and external receivers are joined with ';' on the out-box copy.
        assertEquals("李四;chen@example.com", text(out, R.id.tv_receiver)); // the out box names the receivers
        assertEquals("高", text(out, R.id.tv_oaImportance));

        // Switching to user 2 and employee 12 and reloading the in box shows the mail from the
        // receiver's side.
        RuntimeEnvironment.getApplication().getSharedPreferences("Config", Context.MODE_PRIVATE).edit()
                .putInt("UserID", 2).putInt("EmployeeID", 12).commit();
        MyApplicationActivity inbox = box(-5);
        assertTrue(subjects(inbox), subjects(inbox).contains("周末加班"));
    }

    @Test
    public void eachFileOfAMailWithTwoOpensItsOwn() throws Exception {
        SendEmailActivity w = Robolectric.buildActivity(SendEmailActivity.class).setup().get();
        w.findViewById(R.id.bt_internal).performClick();
        // The picker's result is given directly: code 1 with id and name lists that end in ';',
        // here user 1 alone.
        shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivity(), 1, new Intent().putExtra("id", "1;").putExtra("name", "张三;"));
        for (String s : new String[] {"值班表", "排班说明"}) {
            // Each file's text equals its base name, so the text that opens tells which of the two
            // files was opened.
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), s + ".txt");
            java.nio.file.Files.write(f.toPath(), s.getBytes("UTF-8"));
            ((jeez.pms.view.AccessoryView) w.findViewById(R.id.av_checkwork)).updateAccessoryView(f.getPath());
        }
        setBox(w, R.id.et_title, "两个附件");
        ((EditText) w.findViewById(R.id.et_content)).setText("见附件");
        send(w);
        until("sent", w::isFinishing);
        // Opening index 1 must yield the second file's text; a list that opened the first file for
        // every row fails here.
        assertEquals("排班说明", openAttachment(openFirstMail(box(-5), "见附件"), 1));
    }

    /**
     * Scans every mail row and returns the first in-box copy owned by user with this subject, or
     * null; optInt reads a missing owner as 0.
     */
    private JSONObject inBox(int user, String subject) {
        for (JSONObject m : pms.server.service().rows("mails")) {
            if (m.optString("Box").equals("in") && m.optInt("OwnerUserID") == user && m.optString("Subject").equals(subject)) {
                return m;
            }
        }
        return null;
    }

    /**
     * TextBox wraps an EditText, which is where the screen reads the typed value.
     */
    private static void setBox(Activity a, int id, String s) {
        ((TextBox) a.findViewById(id)).getEditText().setText(s);
    }

    @Test
    public void forwardKeepsTheAttachmentAndReplyGoesBackToTheSender() throws Exception {
        EmailDetailsActivity mail = openFirstMail(box(-5));
        assertTrue(mail.findViewById(R.id.btn_reply).isShown() && mail.findViewById(R.id.btn_repeat).isShown());
        mail.findViewById(R.id.btn_repeat).performClick();
        // Tapping 转发 finishes the details screen as it opens the compose screen.
        assertTrue(mail.isFinishing());
        SendEmailActivity forward = next(mail, SendEmailActivity.class);
        forward.findViewById(R.id.bt_internal).performClick();
        // The id "3;" names user 3, the owner whose in box is checked next.
        shadowOf(forward).receiveResult(shadowOf(forward).getNextStartedActivity(), 1,
                new Intent().putExtra("id", "3;").putExtra("name", "王五;")); // the picker's user id
        send(forward);
        until("the forward in 王五's box", () -> inBox(3, "请审加班单") != null);
        // AccessoriesID 111 belongs to the original mail; the forward reuses it rather than
        // uploading a copy.
        assertEquals(111, inBox(3, "请审加班单").optInt("AccessoriesID"));
        assertEquals("加班单见链接", inBox(3, "请审加班单").optString("Content"));

        // The details screen was finished by the forward, so the mail is opened again from a
        // freshly loaded in box.
        mail = openFirstMail(box(-5));
        mail.findViewById(R.id.btn_reply).performClick();
        SendEmailActivity reply = next(mail, SendEmailActivity.class);
        // The reply is addressed to the sender in the picker's ';'-terminated form, and its
        // subject becomes "回复:" plus the original subject.
        assertEquals("李四;", ((TextBox) reply.findViewById(R.id.et_internal)).getEditText().getText().toString());
        ((EditText) reply.findViewById(R.id.et_content)).setText("同意");
        send(reply);
        until("the reply in 李四's box", () -> inBox(2, "回复:请审加班单") != null);
        assertEquals("同意", inBox(2, "回复:请审加班单").optString("Content"));
    }

    @Test
    public void aForwardAfterAReplyKeepsTheSubject() throws Exception {
        EmailDetailsActivity mail = openFirstMail(box(-5));
        // The reply screen is opened and left; the details screen stays open, so 转发 can be tapped
        // next.
        mail.findViewById(R.id.btn_reply).performClick();
        next(mail, SendEmailActivity.class);
        mail.findViewById(R.id.btn_repeat).performClick();
        SendEmailActivity forward = next(mail, SendEmailActivity.class);
        // The forward's subject must be the mail's own, without the reply's "回复:" prefix.
        assertEquals("请审加班单", ((TextBox) forward.findViewById(R.id.et_title)).getEditText().getText().toString());
    }

    @Test
    public void refusesAMailWithoutRecipientOrWithABadAddress() throws Exception {
        SendEmailActivity w = Robolectric.buildActivity(SendEmailActivity.class).setup().get();
        setBox(w, R.id.et_title, "无收件人");
        // With no recipient at all the first check fires, before any address is looked at.
        send(w);
        assertEquals("请输入邮箱地址", ShadowToast.getTextOfLatestToast());

        setBox(w, R.id.et_external, "not-an-address");
        send(w);
        // An external address is checked for form before sending; "not-an-address" is refused.
        assertEquals("外部收件人地址不合法,请更正后继续!", ShadowToast.getTextOfLatestToast());
        // The mails collection still has a single row, so neither refused attempt reached the
        // server.
        assertEquals(1, pms.server.service().rows("mails").size());
    }

    /** the notice as a to-do row of entity 881 carries it (GetWorkDataListAsync reads it with XmlHelper) */
    private static Announce notice(int id) throws Exception {
        // Only the id varies; the XML has the shape of a to-do row's notice, so the screen gets
        // the object it would get from the list.
        return XmlHelper.deAnnounceSerialize("<Announces><List><Announce><AnnounceID>" + id + "</AnnounceID><Name>停水通知</Name>"
                + "<Employee>李四</Employee><OaImportance>高</OaImportance><Time>2026-12-14 10:00:00</Time></Announce></List></Announces>")
                .getList().get(0);
    }

    @Test
    public void readANoticeMarksItRead() throws Exception {
        AnnounceDetailsActivity a = Robolectric.buildActivity(AnnounceDetailsActivity.class,
                new Intent().putExtra("announce", notice(5))).setup().get();
        // The content is fetched from the server by the notice's id after the screen opens.
        until("notice content", () -> text(a, R.id.tv_announcecontent).equals("12月15日停水"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_readers).getVisibility());
        assertEquals("王五", text(a, R.id.tv_readers));
        // The notice screen shares the mail details layout but must hide the mail's reply and
        // forward buttons.
        assertFalse(a.findViewById(R.id.btn_reply).isShown() || a.findViewById(R.id.btn_repeat).isShown()); // the mail's 回复/转发 (its layoutll)
        assertEquals("李四", text(a, R.id.tv_announceemployee));
        TodoJobsTest.besideWord(a.findViewById(R.id.tv_announceemployee), "发布人"); // each value beside its caption
        TodoJobsTest.besideWord(a.findViewById(R.id.tv_oaImportance), "重要性:");
        TodoJobsTest.besideWord(a.findViewById(R.id.bt_back), "停水通知");
        assertEquals("停水范围.txt", attachments(a));
        assertEquals("1栋至3栋", openFirstAttachment(a));

        // Back sets result code 1 for the screen that opened the notice; the read mark then
        // reaches the server asynchronously.
        a.onBackPressed();
        assertEquals(1, shadowOf(a).getResultCode());
        until("read on the server", () -> pms.row("notices", "AnnounceID", 5).optBoolean("Isread"));
    }

    @Test
    public void aNoticeTheServerLacksIsReported() throws Exception {
        // Id 99 has no row on the server, which answers with an error the screen shows as a toast.
        Announce gone = notice(99);
        AnnounceDetailsActivity a = Robolectric.buildActivity(AnnounceDetailsActivity.class,
                new Intent().putExtra("announce", gone)).setup().get();
        until("the error", () -> "记录不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The content stays empty rather than showing anything left from the intent.
        assertEquals("", text(a, R.id.tv_announcecontent));
    }

    @Test
    public void sendAnSmsAndSeeItInTheSentList() throws Exception {
        SendMessageActivity s = Robolectric.buildActivity(SendMessageActivity.class).setup().get();
        TodoJobsTest.besideWord(s.findViewById(R.id.et_recipient), "收件人");
        TodoJobsTest.besideWord(s.findViewById(R.id.imgbtn_users), "收件人");
        assertEquals("短信内容", String.valueOf(((EditText) s.findViewById(R.id.et_content)).getHint()));
        assertFalse(s.findViewById(R.id.btn_msg_delete).isShown()); // a new SMS has nothing to delete
        s.findViewById(R.id.btn_send).performClick();
        // The recipient is checked before the content, so an empty form reports the missing
        // recipient first.
        assertEquals("请选择收件人", ShadowToast.getTextOfLatestToast());

        ((EditText) s.findViewById(R.id.et_recipient)).setText("13900000002");
        s.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入短信内容", ShadowToast.getTextOfLatestToast());

        ((EditText) s.findViewById(R.id.et_content)).setText("请缴物业费");
        s.findViewById(R.id.btn_send).performClick();
        until("sent", s::isFinishing);
        // A successful send finishes the screen with result code 2.
        assertEquals(2, shadowOf(s).getResultCode());
        JSONObject sent = pms.row("messages", "Content", "请缴物业费");
        assertNotNull(sent);
        assertEquals("13900000002", sent.optString("Recipient"));

        SendMessageActivity sms = Robolectric.buildActivity(SendMessageActivity.class).setup().get();
        sms.findViewById(R.id.btn_list).performClick(); // 列表
        MessageListActivity list = next(sms, MessageListActivity.class);
        TodoJobsTest.besideWord(list.findViewById(R.id.bt_back), "短信列表");
        ListView lv = list.findViewById(R.id.country_lvcountry);
        // Child 2 must be laid out, because the next line reads getChildAt(2) rather than building
        // a view.
        until("sent list", () -> lv.isShown() && lv.getAdapter() != null && lv.getAdapter().getCount() >= 2 + 2 && lv.getChildCount() > 2);
        TodoJobsTest.besideWord(lv.getChildAt(2).findViewById(R.id.tv_sendtime), "13900000002"); // the time on its receiver's line
        // Today's date is formatted in the same yyyy-MM-dd form as the send time's prefix, with a
        // fixed locale so the digits don't depend on the machine.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
        assertTrue(((TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_sendtime)).getText().toString().startsWith(today));
        // A null view is accepted; the list's click listener works from the position alone.
        lv.performItemClick(null, 2, 0);
        SendMessageActivity again = next(list, SendMessageActivity.class);
        assertEquals("请缴物业费", ((EditText) again.findViewById(R.id.et_content)).getText().toString());
        // A sent SMS reopens read-only: content disabled and no send or draft buttons.
        assertTrue(!again.findViewById(R.id.et_content).isEnabled());
        assertTrue(!again.findViewById(R.id.btn_send).isShown() && !again.findViewById(R.id.btn_draft).isShown()); // no 发送/存草稿
    }

    @Test
    public void keepAnSmsAsDraftAndReopenIt() throws Exception {
        SendMessageActivity s = Robolectric.buildActivity(SendMessageActivity.class).setup().get();
        ((EditText) s.findViewById(R.id.et_recipient)).setText("13900000001");
        ((EditText) s.findViewById(R.id.et_content)).setText("周五停电");
        // Back on an unsent SMS with text asks whether to keep it; the positive button keeps it as
        // a draft.
        s.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the dialog button posted, after which the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(s.isFinishing());

        SendMessageActivity again = Robolectric.buildActivity(SendMessageActivity.class).setup().get();
        again.findViewById(R.id.btn_draft).performClick();
        MessageDraftActivity drafts = next(again, MessageDraftActivity.class);
        ListView list = drafts.findViewById(R.id.lv_list);
        // Exactly one draft: the one kept above, with the data file adding none.
        until("the draft", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        SendMessageActivity reopened = next(drafts, SendMessageActivity.class);
        assertEquals("周五停电", ((EditText) reopened.findViewById(R.id.et_content)).getText().toString());
        assertEquals("13900000001", ((EditText) reopened.findViewById(R.id.et_recipient)).getText().toString());
    }

    @Test
    public void aReceivedSmsOpensFromTheToDoRow() throws Exception {
        // A received SMS built the way a to-do row carries it, from XML through XmlHelper.
        jeez.pms.bean.Message sms = XmlHelper.deMessageSerialize("<Messages><List><Message><ID>1</ID><Sender>系统</Sender>"
                + "<Content>明日停水</Content><Recipient>13800000001</Recipient></Message></List></Messages>").getList().get(0);
        SendMessageActivity s = Robolectric.buildActivity(SendMessageActivity.class, new Intent().putExtra("msg", sms)).setup().get();
        // For a received SMS the recipient field shows the sender.
        assertEquals("系统", ((EditText) s.findViewById(R.id.et_recipient)).getText().toString());
        assertEquals("明日停水", ((EditText) s.findViewById(R.id.et_content)).getText().toString());
    }
}
