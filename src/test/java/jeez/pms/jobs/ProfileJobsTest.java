/*
 * Robolectric tests for the profile and settings screens, each run against a local PMS service
 * that a fresh test starts from a JSON fixture and stops afterwards. A test usually logs in,
 * builds an activity, clicks its views, waits for a toast, then checks the service's rows or the
 * shared preferences. The helpers open, user and type are shared by the tests. Screens started by
 * a click are taken from the shadow activity's queue of started intents, one per call, so each
 * click is followed by exactly one read of that queue.
 */
package jeez.pms.jobs;

import static jeez.pms.jobs.TodoJobsTest.login;
import static jeez.pms.jobs.TodoJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import jeez.pms.common.CommonHelper;
import jeez.pms.chat.activity.CleanCacheActivity;
import jeez.pms.mobilesys.AboutAppActivity;
import jeez.pms.mobilesys.EditSelfInfoActivity;
import jeez.pms.mobilesys.ServerSettingsActivity;
import jeez.pms.mobilesys.SettingActivity;
import jeez.pms.mobilesys.TabHosActivity2;
import jeez.pms.mobilesys.selfinfo.SelfInfoActivity;

import jeez.pms.mobilesys.ChangePasswordActivity;
import jeez.pms.mobilesys.LoginActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.view.TextBox;
import standin.pms.PmsServer;

/** Profile, password, server settings, banner, about, caches, settings and guide. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    private PmsServer server;

    @Before
    public void startServer() throws Exception {
        // Writes the current time into the static lastSync field of BaseActivity through
        // reflection, before any activity in the test is built.
        ReflectionHelpers.setStaticField(jeez.pms.mobilesys.BaseActivity.class, "lastSync", System.currentTimeMillis());
        // Loads the profile fixture, so each test starts from the same users, companies, employees
        // and lookups rows.
        server = TodoJobsTest.startServer("src/test/resources/jeez/profile/profile-pms.json");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Takes the next started intent off the queue of from, asserts that it targets type, then
     * builds that activity with the same intent and runs its full lifecycle. It fails rather than
     * returning null when nothing was started.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Scans the users rows for a matching UserID. Because optInt gives 0 when the key is missing,
     * asking for id 0 would also match a row without one. It returns null when no row matches.
     * Tests call put on the returned object to seed data such as the password.
     */
    JSONObject user(int id) {
        for (JSONObject u : server.service().rows("users")) {
            if (u.optInt("UserID") == id) return u;
        }
        return null;
    }

    /**
     * The ids passed here are TextBox composites, so the text goes into their inner EditText.
     */
    static void type(Activity a, int id, String text) {
        ((TextBox) a.findViewById(id)).getEditText().setText(text);
    }

    // ------------------------------------------------------------------ Change my password

    ChangePasswordActivity changePassword(String old, String pw, String again) {
        // Builds a new activity on every call, so each attempt starts from empty boxes. The
        // activity is returned so the caller can inspect the intents it started.
        ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(a, R.id.et_old_password, old);
        type(a, R.id.et_new_password, pw);
        type(a, R.id.et_ok_password, again);
        a.findViewById(R.id.btn_password_Save).performClick();
        return a;
    }

    @Test
    public void changePasswordSavesTheNewOneAndReturnsToLogin() throws Exception {
        login("1001");
        user(1).put("Password", "old1");
        final ChangePasswordActivity a = changePassword("old1", "new2", "new2");
        TodoJobsTest.besideWord(a.findViewById(R.id.bt_back), "密码修改"); // the title shares the back button's row
        // The save goes through the service, so the test polls until the row holds the new
        // password.
        waitFor(() -> "new2".equals(user(1).optString("Password")));
        waitFor(() -> "密码修改成功,请重新登陆".equals(ShadowToast.getTextOfLatestToast()));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes the check fail when the ChangeOK extra is missing.
        assertEquals(1, next.getIntExtra("ChangeOK", 0));
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordAndMismatches() throws Exception {
        login("1001");
        user(1).put("Password", "old1");
        ChangePasswordActivity a = changePassword("bad", "new2", "new2");
        // Any toast counts here, because only the outcome is checked: the password is unchanged
        // and no screen is opened.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("old1", user(1).optString("Password"));
        assertNull(shadowOf(a).getNextStartedActivity());

        // These two cases are checked right after the click, with no waiting, and the stored
        // password still reads old1 afterwards.
        changePassword("old1", "new2", "new3");
        assertEquals("新密码与确认密码不一致", ShadowToast.getTextOfLatestToast());
        changePassword("old1", "", "");
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        assertEquals("old1", user(1).optString("Password"));
    }

    // ------------------------------------------------------------------ side menu of the main screen

    @Test
    public void mainScreenSideMenuOpensEachSettingsScreen() throws Exception {
        login("1001");
        TabHosActivity2 tabs = Robolectric.buildActivity(TabHosActivity2.class).setup().get();
        // Pairs each side menu row id with the screen it should open. Two different rows both lead
        // to AboutAppActivity.
        Object[][] menu = {{R.id.ll_selfinfo, SelfInfoActivity.class}, {R.id.ll_changecode, ChangePasswordActivity.class},
                {R.id.ll_setting, SettingActivity.class}, {R.id.ll_aboutapp, AboutAppActivity.class},
                {R.id.ll_update, AboutAppActivity.class}, {R.id.ll_open_door, jeez.pms.mobilesys.opendoor.OpenDoorActivity.class},
                {R.id.ll_changebanner, jeez.pms.mobilesys.ChangeCompanyBannerActivity.class}};
        // Drops intents started while the tab screen was being set up, so the first
        // getNextStartedActivity below belongs to the first click.
        shadowOf(tabs).clearNextStartedActivities();
        for (Object[] m : menu) {
            tabs.findViewById((Integer) m[0]).performClick();
            assertEquals(((Class<?>) m[1]).getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        }
        ((jeez.pms.view.MySlipSwitch) tabs.findViewById(R.id.myslipswitch)).setChecked(true);
        // Turning the switch on is confirmed by a toast, and after that the isUnderLine config key
        // reads false.
        waitFor(() -> "切换在线成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, CommonHelper.getConfigSingleboolKey(tabs, "isUnderLine"));
    }

    // ------------------------------------------------------------------ View and edit my profile and avatar

    @Test
    public void profileShowsTheUserAndEditingSendsTheNewDetails() throws Exception {
        login("1001");
        // The user's name, phone and mobile rows come from the fixture loaded after login.
        SelfInfoActivity self = Robolectric.buildActivity(SelfInfoActivity.class).setup().get();
        assertEquals("张三", ((TextView) self.findViewById(R.id.tv_name)).getText().toString());
        TodoJobsTest.besideWord(self.findViewById(R.id.mlv_mobile), "手机"); // each number beside its caption
        TodoJobsTest.besideWord(self.findViewById(R.id.mlv_telephone), "电话");
        // the edit button shows the picture with the word 编辑 (it showed 选择)
        assertTrue(self.getDrawable(R.drawable.jeez_w_edit).getConstantState()
                == ((android.widget.ImageButton) self.findViewById(R.id.ib_edit)).getDrawable().getConstantState());
        self.findViewById(R.id.ib_edit).performClick();
        // The edit click must start EditSelfInfoActivity, which is then set up with the same
        // intent.
        final EditSelfInfoActivity edit = open(self, EditSelfInfoActivity.class);
        TodoJobsTest.besideWord(edit.findViewById(R.id.bt_back), "编辑");
        TodoJobsTest.besideWord(edit.findViewById(R.id.et_mobilephone), "手机"); // each box in its row beside its caption
        TodoJobsTest.besideWord(edit.findViewById(R.id.et_phone), "电话");
        TodoJobsTest.besideWord(edit.findViewById(R.id.et_birthday), "生日");
        ((EditText) edit.findViewById(R.id.et_email)).setText("zs@example.com");
        // Marks external storage as mounted before the avatar row is tapped.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        edit.findViewById(R.id.rl_head).performClick();   // new avatar: 拍照上传图片
        // The button with id btn_message in the dialog that opens starts the camera intent read
        // below.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_message).performClick();
        Intent camera = shadowOf(edit).getNextStartedActivity();
        // The camera intent names an output Uri. The test writes a 120 by 120 PNG to that path and
        // then delivers RESULT_OK, so the screen reads the new avatar from the file.
        android.net.Uri photo = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(120, 120, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo.getPath())) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent());
        edit.findViewById(R.id.tv_edit).performClick();
        waitFor(() -> "编辑成功".equals(ShadowToast.getTextOfLatestToast()));
        // A result code of 1 is what the profile screen receives back after a successful save.
        assertEquals(1, shadowOf(edit).getResultCode());
        // The first employees row holds the Param payload the service received. Its tags show the
        // new email and a changed, non-empty head picture.
        String sent = server.service().rows("employees").get(0).optString("Param");
        assertTrue(sent, sent.contains("<Email>zs@example.com</Email>"));
        assertTrue(sent.contains("<IsHeadChanged>1</IsHeadChanged>") && !sent.contains("<Head></Head>"));

        // A freshly built profile screen reloads the data and shows the saved email.
        SelfInfoActivity again = Robolectric.buildActivity(SelfInfoActivity.class).setup().get();
        assertEquals("zs@example.com", ((TextView) again.findViewById(R.id.tv_email)).getText().toString());
    }

    @Test
    public void profileEditKeepsTheUserAfterRecreation() throws Exception {
        login("1001");
        // setup followed by recreate runs the full lifecycle twice on the edit screen; the name
        // must still be there after the second pass.
        org.robolectric.android.controller.ActivityController<EditSelfInfoActivity> c = Robolectric.buildActivity(EditSelfInfoActivity.class).setup();
        c.recreate(); // e.g. after a rotation, no picture picked
        assertEquals("张三", ((TextView) c.get().findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void profileEditIsRefusedWithoutTheRight() throws Exception {
        // The flag is set on the first company before login, so the session started by login
        // already has it. The edit button then shows a refusal toast and starts no screen.
        server.service().rows("companies").get(0).getJSONObject("SysProfile").put("IsEditPersonalInfo", 1);
        login("1001");
        SelfInfoActivity self = Robolectric.buildActivity(SelfInfoActivity.class).setup().get();
        self.findViewById(R.id.ib_edit).performClick();
        assertNull(shadowOf(self).getNextStartedActivity());
        assertEquals("抱歉，您没有编辑个人资料的权限", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ Set the server address and account set

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void serverSettingsStoreTheAddressAndAccountSetThenOpenLogin() throws Exception {
        // The NATIVE graphics mode lets drawnAt read real rendered pixels here.
        ServerSettingsActivity a = Robolectric.buildActivity(ServerSettingsActivity.class).setup().get();
        TodoJobsTest.besideWord(a.findViewById(R.id.et_serverUrl), "服务器地址");
        TodoJobsTest.besideWord(a.findViewById(R.id.ed_dbnumber), "数据库代码");
        TextView title = a.findViewById(R.id.titlestring);   // the code colours it white: its bar is dark
        // Samples the title's parent at half its width and five percent of its height, which is
        // the bar behind the title. It requires a contrast ratio of at least 4.5 against the text
        // colour, the WCAG AA level for normal text.
        assertTrue(TodoJobsTest.contrast(title.getCurrentTextColor(), TodoJobsTest.drawnAt((android.view.View) title.getParent(), .5f, .05f)) >= 4.5);
        // Validation runs in order: an empty address is refused first, then an empty account set
        // code. Only when both are filled does saving finish the screen.
        a.findViewById(R.id.btn_saveUrl).performClick();
        assertEquals("请输入服务器地址", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_serverUrl)).setText(PmsServer.SERVICE_URL);
        a.findViewById(R.id.btn_saveUrl).performClick();
        assertEquals("请输入数据库代码", ShadowToast.getTextOfLatestToast());
        ((jeez.pms.view.EditDownList) a.findViewById(R.id.ed_dbnumber)).etEditText.setText("DB001");
        a.findViewById(R.id.btn_saveUrl).performClick();
        waitFor(a::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("DB001", CommonHelper.getConfigSingleStringKey(a, "DbNumber"));
        // The stored Url must contain the host of the service URL typed above.
        assertTrue(CommonHelper.getConfigSingleStringKey(a, "Url").contains("sms.vendor.example"));
    }

    // ------------------------------------------------------------------ Settings page of the free edition

    @Test
    public void settingsPageOpensProfilePasswordCacheAndAbout() throws Exception {
        login("1001");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.lv_list);
        // The list is filled asynchronously, so the test waits for at least the four rows it
        // clicks.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);
        Class<?>[] expected = {SelfInfoActivity.class, ChangePasswordActivity.class, CleanCacheActivity.class, AboutAppActivity.class};
        for (int i = 0; i < expected.length; i++) {
            // ListView positions count header views, so the adapter index i is shifted by the
            // number of headers before the click.
            list.performItemClick(list.getAdapter().getView(i, null, list), i + list.getHeaderViewsCount(), i);
            assertEquals(expected[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // ------------------------------------------------------------------ About the app, check for updates, share the app

    @Test
    public void aboutScreenChecksForUpdates() throws Exception {
        // With the fixture as loaded, the first check reports that the current version is the
        // latest.
        login("1001");
        AboutAppActivity a = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        TodoJobsTest.besideWord(a.findViewById(R.id.bt_back), "关于");
        a.findViewById(R.id.tv_ref).performClick();
        waitFor(() -> "当前版本为最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // Setting Value to 1 on every Update lookup row makes the next check report a new version.
        for (JSONObject l : server.service().rows("lookups")) {
            if ("Update".equals(l.optString("Kind"))) l.put("Value", "1");
        }
        a.findViewById(R.id.tv_ref).performClick();
        // the "正在检测" loading dialog is an AlertDialog too: wait for the update dialog itself
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && "发现新版本，是否升级".equals(String.valueOf(shadowOf((android.app.AlertDialog)
                        org.robolectric.shadows.ShadowDialog.getLatestDialog()).getMessage())));
        // Taken only after the wait, so this is the update dialog and not the loading one.
        android.app.AlertDialog found = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("发现新版本，是否升级", shadowOf(found).getMessage().toString());
        // On this dialog the negative button carries the upgrade label.
        android.widget.Button upgrade = found.getButton(android.content.DialogInterface.BUTTON_NEGATIVE);
        assertEquals("立即升级", upgrade.getText().toString());
        upgrade.performClick();
        // peek leaves the intent queued, so the getNextStartedActivity call below still returns
        // it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity(); // the installer, with the downloaded upgrade file
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] apk = java.nio.file.Files.readAllBytes(new File(install.getData().getPath()).toPath());
        // Compares the first four bytes of the downloaded file with the expected start. ISO-8859-1
        // maps each byte to exactly one char.
        assertEquals("PK\5\6", new String(apk, 0, 4, "ISO-8859-1"));
    }

    // the update service cannot be reached: the "正在检测" spinner closes and the check is reported failed
    @Test
    public void aboutScreenReportsAFailedUpdateCheck() throws Exception {
        login("1001");
        final AboutAppActivity a = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        // Stopping the service after the screen is built makes only the update request fail. The
        // @After method then calls stop a second time.
        server.stop();
        a.findViewById(R.id.tv_ref).performClick();
        waitFor(() -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aboutScreenSharesTheAppThroughWeChatAndQq() throws Exception {
        // Runs without a login. The first share tap comes before any package is installed, so it
        // reports that the app is missing.
        AboutAppActivity a = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        a.findViewById(R.id.share_wx).performClick();
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
        // Registers both package names with the shadow package manager, so later share taps find
        // the target apps.
        for (String pkg : new String[] {"com.tencent.mm", "com.tencent.mobileqq"}) {
            android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
            app.packageName = pkg;
            shadowOf(a.getPackageManager()).installPackage(app);
        }
        a.findViewById(R.id.share_wxz).performClick();
        Intent wx = shadowOf(a).getNextStartedActivity();
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        assertEquals(1, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));   // the timeline
        byte[] shot = wx.getByteArrayExtra("_wximageobject_imageData");   // the picture shared holds the app's placeholder
        android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeByteArray(shot, 0, shot.length);
        // The shared image must decode to more than one pixel in each direction.
        assertTrue(b.getWidth() > 1 && b.getHeight() > 1);
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // Adds up the absolute differences in the red, green and blue channels. A total under 16
        // allows for JPEG loss: a pixel reading B2 BC C5, for example, sums to 4 and passes.
        assertTrue(java.util.Arrays.stream(px).anyMatch(c -> Math.abs(android.graphics.Color.red(c) - 0xB0)   // #FFB0BEC5, in JPEG
                + Math.abs(android.graphics.Color.green(c) - 0xBE) + Math.abs(android.graphics.Color.blue(c) - 0xC5) < 16));
        a.findViewById(R.id.share_qq).performClick();   // the QQ app id is still its YOUR_ placeholder: refused
        assertEquals("没安装QQ或分享失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ Clear local caches

    @Test
    public void clearCacheDeletesTheCachedFilesAfterConfirming() throws Exception {
        // Uses a temporary directory as the cache, so only the single file created below is at
        // stake.
        File dir = java.nio.file.Files.createTempDirectory("jeez-cache").toFile();
        String saved = jeez.pms.chat.utils.CommonUtils.savePath;
        // savePath is static and shared, so it is pointed at the temporary directory with a
        // trailing slash and restored in the finally block.
        jeez.pms.chat.utils.CommonUtils.savePath = dir.getPath() + "/";
        try {
            File cached = new File(dir, "0111.jpg");
            assertTrue(cached.createNewFile());
            CleanCacheActivity a = Robolectric.buildActivity(CleanCacheActivity.class).setup().get();
            TodoJobsTest.besideWord(a.findViewById(R.id.bt_back), "清理缓存");
            a.findViewById(R.id.tvCleanFile).performClick();
            android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals("确定清除缓存文件吗？", shadowOf(d).getMessage().toString());
            // On this dialog the negative button declines, and the file must survive.
            d.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
            assertTrue(cached.exists());
            a.findViewById(R.id.tvCleanFile).performClick();
            ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the main looper's pending work, so the deletion and its toast have happened
            // before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(false, cached.exists());
            assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
        } finally {
            jeez.pms.chat.utils.CommonUtils.savePath = saved;
        }
    }

    // ------------------------------------------------------------------ First-run guide

    @Test
    public void guideMarksItselfSeenAndItsLastPageOpensLogin() throws Exception {
        // Creating the guide screen alone must already set isguide in the Config preferences.
        jeez.pms.mobilesys.GuideActivity a = Robolectric.buildActivity(jeez.pms.mobilesys.GuideActivity.class).setup().get();
        android.content.SharedPreferences sp = a.getSharedPreferences("Config", Activity.MODE_PRIVATE);
        assertTrue(sp.getBoolean("isguide", false));
        androidx.viewpager.widget.ViewPager vp = (androidx.viewpager.widget.ViewPager) a.findViewById(R.id.vp);
        // The index of the last page, so a five-page adapter gives 4.
        int last = vp.getAdapter().getCount() - 1;
        // Jumps straight to the page without a smooth scroll, then idles the main looper so the
        // pager settles.
        vp.setCurrentItem(last, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The page views sit in the private views field and are read through reflection. Clicking
        // the last one sets FirstLogin, opens LoginActivity and finishes the guide.
        java.util.List<android.view.View> pages = ReflectionHelpers.getField(a, "views");
        pages.get(last).performClick();
        assertTrue(sp.getBoolean("FirstLogin", false));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    // ------------------------------------------------------------------ Replace the company banner image

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void bannerPictureIsClippedAndUploadedForTheCompany() throws Exception {
        login("1001");
        jeez.pms.mobilesys.ChangeCompanyBannerActivity start =
                Robolectric.buildActivity(jeez.pms.mobilesys.ChangeCompanyBannerActivity.class).setup().get();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        start.findViewById(R.id.bt_pic2).performClick();   // a photo given up keeps this screen
        // A cancelled photo comes back with null data, and the banner screen stays open.
        shadowOf(start).receiveResult(shadowOf(start).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(!start.isFinishing());
        start.findViewById(R.id.bt_pic2).performClick();   // take a photo
        Intent camera = shadowOf(start).getNextStartedActivity();
        android.net.Uri pic = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // A plain blue 400 by 300 picture makes the clipped result easy to find in the pixels
        // later.
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(android.graphics.Color.BLUE);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(pic.getPath())) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data, so the photo is read from the EXTRA_OUTPUT path it was
        // written to.
        shadowOf(start).receiveResult(camera, Activity.RESULT_OK, null);
        jeez.pms.mobilesys.screenshot.ClipPictureActivity clip = open(start, jeez.pms.mobilesys.screenshot.ClipPictureActivity.class);
        clip.findViewById(R.id.bt_save).performClick();
        // Saving in the clip screen opens a new banner screen whose intent carries the picstr and
        // url extras.
        final jeez.pms.mobilesys.ChangeCompanyBannerActivity banner = open(clip, jeez.pms.mobilesys.ChangeCompanyBannerActivity.class);
        TodoJobsTest.besideWord(banner.findViewById(R.id.bt_back), "企业图片设置");
        // Samples the centre of the image view. The hex string is the failure message if the
        // colour is not strongly blue.
        int shown = TodoJobsTest.drawnAt(banner.findViewById(R.id.imageview), .5f, .5f); // the clipped blue picture, no placeholder over it
        assertTrue(Integer.toHexString(shown), android.graphics.Color.blue(shown) > 200 && android.graphics.Color.green(shown) < 50);
        String picstr = banner.getIntent().getStringExtra("picstr");
        // Deleting the clipped file before OK means the upload can only succeed from the picstr
        // carried in the intent.
        new File(banner.getIntent().getStringExtra("url")).delete();
        banner.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject stored = null;
        // When there are several Banner rows, the last one found is checked.
        for (JSONObject l : server.service().rows("lookups")) {
            if ("Banner".equals(l.optString("Kind"))) stored = l;
        }
        assertNotNull(stored);
        assertEquals(picstr, stored.optString("Value"));
        // The stored row is tied to the company number demo.
        assertEquals("demo", stored.optString("CompanyNumber"));
    }

    @Test
    public void bannerWithoutANewPictureIsNotUploaded() throws Exception {
        // A banner screen opened without clip extras has no new picture, so OK only shows a toast.
        login("1001");
        jeez.pms.mobilesys.ChangeCompanyBannerActivity banner =
                Robolectric.buildActivity(jeez.pms.mobilesys.ChangeCompanyBannerActivity.class).setup().get();
        banner.findViewById(R.id.btn_ok).performClick();
        assertEquals("图片没有更换", ShadowToast.getTextOfLatestToast());
    }
}
