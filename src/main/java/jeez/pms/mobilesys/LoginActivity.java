/*
 * Drives the login screen from the company code and employee number passed in the launching
 * intent. The code is first resolved to a server address and database, then a SOAP "SDKLogin" call
 * runs on a worker thread. Background work never touches views directly. It posts integer codes to
 * a main-thread Handler, which shows errors, chains the next step (9, then 20, then 12) and
 * finally opens the dashboard. A successful login writes the user profile and permission data into
 * static holders, SharedPreferences, the Config store and local tables, then starts
 * UpdateActiveService. A one-second polling Runnable can post a timeout prompt until isLoginOk is
 * set.
 */
package jeez.pms.mobilesys;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.UUID;

import jeez.pms.asynctask.CompanyNumberAsync;
import jeez.pms.bean.DownEntity;
import jeez.pms.bean.LoginUser;
import jeez.pms.bean.PersonalData;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.SelfInfo;
import jeez.pms.bean.Sync;
import jeez.pms.bean.SyncTable;
import jeez.pms.bean.SysProfile;
import jeez.pms.bean.UIRight;
import jeez.pms.bean.UIRightDb;
import jeez.pms.bean.UserInfo;
import jeez.pms.bean.UserLogin;
import jeez.pms.bean.Users;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.chat.utils.SharedPrefsUtil;
import jeez.pms.common.BussinessUnitDb;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.CustomerDb;
import jeez.pms.common.Database;
import jeez.pms.common.DatabaseConfig;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.DatabaseUpdate;
import jeez.pms.common.DeptDb;
import jeez.pms.common.DynamicDomainNameParse;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.GuidDb;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.LoginUsersDb;
import jeez.pms.common.MeterBoxDb;
import jeez.pms.common.MeterListDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.SyncDb;
import jeez.pms.common.UserRightDb;
import jeez.pms.common.XmlHelper;
import jeez.pms.view.EditDownList;
import jeez.pms.view.TextBoxWithClear;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Screen state lives in fields shared between UI callbacks, the handler and worker threads.
 * username and pwd are captured when a login starts and are read again after the server answers.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Heap-size threshold in megabytes, compared with ActivityManager.getMemoryClass() to choose
     * which tab-host activity to open.
     */
    public static final int HPSIZE = 70;
    /**
     * Static handle on the "Config" SharedPreferences, assigned in onCreate. Handler case 9 and
     * callback() write to it, so onCreate must run before any login message arrives.
     */
    public static SharedPreferences sp;
    private static final String tag = LoginActivity.class.getSimpleName();
    private ImageButton bt_back;
    private Button btnLogin;
    private Context cxt;
    private String dbNumber;
    private EditDownList etDbNumber;
    private EditText etServerUrl;
    private EditText et_password;
    private EditDownList et_username;
    private int heapSize;
    private ImageView im_head;
    private EditText mCompanyNumber;
    private String mContact;
    private String mPassword;
    private String mPhone;
    /**
     * Sync tables still to download, built by parseSync/isSync. While it holds entries, handler
     * code 8 does not leave the screen.
     */
    private Stack<SyncTable> mStackSync;
    private int mUserID;
    private String mUserName;
    private int mUserRoleID;
    private String mobileId;
    private String pwd;
    private String serverUrl;
    private TextView titlestring;
    private AlertDialog upgradeDialog;
    private String username;
    /**
     * Null means the user started this login by hand; 1 means automatic login. The login paths
     * reset it to null, and asynclogin() uses it to choose between stored and typed credentials.
     */
    private Integer isAuto = null;
    private final int REQUEST_CODE = 0;
    private LogicAsyncService lc = null;
    /**
     * Becomes true once the dashboard opens or an upgrade starts. The timeout Runnable polls it to
     * know when to stop.
     */
    private boolean isLoginOk = false;
    private boolean isEnableService = false;
    /**
     * Network choice passed to CompanyNumberAsync: 0 by default, and 1 or 2 when picked in
     * showChangeUrlDialog.
     */
    private int urlTag = 0;

    /**
     * Created on the main thread as a field initializer, so it is bound to the main looper. Every
     * UI reaction to background work goes through handleMessage.
     */
    private Handler handler = new Handler() {

        // Shared by the case-6 dialog. The positive button opens system settings through
        // CommonHelper.gotoSettings; any other button only dismisses.
        private DialogInterface.OnClickListener settingsClikListener = new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (AlertDialog.BUTTON_POSITIVE == which) {
                    CommonHelper.gotoSettings(cxt);
                } else {
                    dialog.dismiss();
                }
            }
        };

        @Override
        public void handleMessage(Message message) {
            // Codes 0 and 1 are accepted and ignored.
            if (message.what == 0 || message.what == 1) {
                return;
            }

            // Code 2 offers a software upgrade; its confirm button runs upgradeClick.
            if (message.what == 2) {
                upgradeDialog = upgradeDialog(cxt);
                upgradeDialog.setButton("确定", upgradeClick);
                upgradeDialog.show();
                return;
            }

            // Codes 3 to 5 map the login failure kinds to string resources, the same ones
            // LogicAsyncService picks for states -1, -2 and -3.
            if (message.what == 3) {
                alertInt(R.string.noconfig);
            } else if (message.what == 4) {
                alertInt(R.string.errorusername);
            } else if (message.what == 5) {
                alertInt(R.string.errorpwd);
            } else if (message.what == 6) {
                // Code 6 carries its text in message.obj and offers to open settings.
                AlertDialog alertDialog =
                        alertDialog(cxt, message.obj.toString());
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", settingsClikListener);
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", settingsClikListener);
                alertDialog.show();
            } else {
                // Code 7 reports a failed company-code lookup. If no text is attached, it assumes
                // the server is unreachable, reveals the company-number field, refills it from
                // Config and puts the cursor at its end so the user can correct it.
                if (message.what == 7) {
                    hideLoadingBar();
                    if (message.obj != null) {
                        alert(message.obj.toString(), true);
                    } else {
                        alert("无法连接服务器，请检查服务器地址是否正确!", true);
                        mCompanyNumber.setVisibility(View.VISIBLE);
                        mCompanyNumber.setText(CommonHelper.getConfigSingleStringKey(cxt,
                                "CompanyNumber"));
                        mCompanyNumber.requestFocus();
                        mCompanyNumber.setSelection(mCompanyNumber.length());
                    }
                } else if (message.what == 8) {
                    // Code 8 is sent by isSync. A non-empty sync stack keeps the user here; only
                    // an empty or null stack leads on to the dashboard.
                    if (mStackSync != null && !mStackSync.isEmpty()) {
                        return;
                    }
                    hideLoadingBar();
                    gotoDashBoard();

                } else if (message.what == 9) {
                    // Code 9 is the lookup success path. Bundle keys "dbnumber", "url",
                    // "companynumber" and "isfree" are filled by both lookup callbacks.
                    Bundle data = message.getData();
                    Config config = new Config();
                    String dbNumber = data.getString("dbnumber");
                    String url = data.getString("url");
                    String companyNumber = data.getString("companynumber");
                    boolean isfree = data.getBoolean("isfree");
                    // The free flag and the database and company numbers are saved before the
                    // username check. They persist even if the login stops at the next step.
                    sp.edit().putBoolean("isfree", isfree).commit();
                    config.setDbNumber(dbNumber);
                    config.setCompanyNumber(companyNumber);
                    CommonHelper.updateConfig(cxt, config);
                    // isEmptyOfUserName returns false for an empty name, after showing a toast.
                    if (!isEmptyOfUserName(username, "请输入用户名")) {
                        et_username.requestFocus();
                        return;
                    }

                    // An empty URL from the lookup falls back to the last server address stored in
                    // Config.
                    if (TextUtils.isEmpty(url)) {
                        url = CommonHelper.getConfigSingleStringKey(cxt,
                                "Url");
                    }

                    // DynamicDomainNameParse receives the URL and credentials and reports a usable
                    // URL through loginCallback.
                    DynamicDomainNameParse dns = new DynamicDomainNameParse(cxt, url, username, pwd);

                    dns.connection(new DynamicDomainNameParse.loginCallback() {

                        // The resolved URL is saved in Config before code 20 triggers login().
                        // ServiceHelper.Invoke is called with the Context, so the saved URL is in
                        // place for the SOAP call. Credentials travel through mUserName/mPassword
                        // because a Handler message carries none here.
                        public void callBack(String url, String username,
                                             String pwd) {
                            try {
                                Config config = new Config();
                                config.setUrl(url);
                                CommonHelper.updateConfig(LoginActivity.this, config);
                                mUserName = username;
                                mPassword = pwd;
                                handler.sendEmptyMessage(20);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else if (message.what == 10) {

                    // Code 10 follows lookup result ERR4, which marked the session offline.
                    // Entering the dashboard requires a company number already saved from an
                    // earlier run; otherwise a network alert is shown.
                    hideLoadingBar();
                    if (TextUtils.isEmpty(CommonHelper.getConfigSingleStringKey(cxt,
                            "CompanyNumber"))) {
                        alert("网络异常，请检查网络后尝试再次登录");
                        return;
                    } else {
                        gotoDashBoard();
                        return;
                    }

                } else if (message.what == 11) {
                    // Code 11 is a login failure. A null obj, for example from sendErrorMsg with
                    // an exception that has no message, falls back to a generic server error text.
                    if (message.obj != null) {
                        String errMsg = message.obj.toString();
                        alert(errMsg, true);
                        if (errMsg.equals("密码不正确") || errMsg.equals("用户名不正确")
                                || errMsg.equals("服务器账套管理配置未设置")) {

                        }
                    } else {
                        alert("无法连接服务器，请联系管理员", true);
                    }
                    hideLoadingBar();
                } else if (message.what == 12) {
                    hideLoadingBar();
                    gotoDashBoard();
                } else if (message.what == 13) {
                    // Code 13 shows the progress dialog at the start of each lookup.
                    loading(cxt, "正在登录...");
                } else if (message.what == 14) {
                    // Code 14 comes from the timeout Runnable. Its only button closes the
                    // activity, and it is not shown if the activity is already finishing.
                    AlertDialog.Builder prompt = new AlertDialog.Builder(cxt);
                    prompt.setMessage("网络不给力，请稍后再试！");
                    final AlertDialog aDialog = prompt.create();
                    aDialog.setCanceledOnTouchOutside(false);
                    aDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    if (!isFinishing()) {
                        aDialog.show();
                    }
                } else if (message.what == 20) {
                    // Code 20 starts the SOAP login with the credentials stored by the DNS
                    // callback.
                    login(mUserName, mPassword);
                } else if (message.what == 30) {
                    // Code 30 lets XML be parsed on the main thread. Parse errors are only printed
                    // here, not shown to the user.
                    String xml = (String) message.obj;
                    if (!TextUtils.isEmpty(xml)) {
                        try {
                            parseXml(xml);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Any other code is shown as a long toast of message.obj.
                    Toast.makeText(cxt,
                            message.obj.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }


    };

    /**
     * Button handler for the manual login. It repeats the start-up sequence in onCreate, but the
     * lookup success is only forwarded when the clicked view is the login button.
     */
    private View.OnClickListener loginClick = new View.OnClickListener() {
        public void onClick(final View v) {
            // Without a network nothing is changed, not even the stored Config fields.
            if (!CommonHelper.isConnectNet(cxt)) {
                alert("当前无网络");
                return;
            }

            // Contact, phone and user name are blanked in Config first, so a failed attempt does
            // not leave the previous user's identity stored.
            Config config = new Config();
            config.setContact("");
            config.setPhone("");
            config.setUserName("");
            CommonHelper.updateConfig(cxt, config);
            username = et_username.etEditText.getText().toString().trim();
            pwd = et_password.getText().toString().trim();
            // Resetting isAuto marks this attempt as manual.
            isAuto = null;

            final String companyNumber = mCompanyNumber.getText().toString().trim();

            // The company code and username are required; the password may be empty.
            if (TextUtils.isEmpty(companyNumber)) {
                alert("请输入公司代码");
                mCompanyNumber.requestFocus();
                return;
            }

            if (TextUtils.isEmpty(username)) {
                alert("请输入用户名");
                et_username.requestFocus();
                return;
            }

            {
                // The loading dialog goes up before the lookup; codes 7, 10, 11 and 12 later take
                // it down.
                handler.sendEmptyMessage(13);

                // urlTag is read once here, so a network choice made after this point only affects
                // the next attempt.
                CompanyNumberAsync cn = new CompanyNumberAsync(companyNumber, username, urlTag);

                cn.mOkCallback = new CompanyNumberAsync.OkCallback() {

                    // errCode decides the path. ERR1 to ERR3 become code-7 messages with fixed
                    // texts, ERR4 switches to offline mode, and any other value is treated as
                    // success.
                    public void callback(String errCode, String url, String dbNumber, boolean isfree) {
                        if (errCode.equals("ERR1")) {
                            Message msg = handler.obtainMessage();
                            msg.obj = "超出授权用户数，请联系管理员";
                            msg.what = 7;
                            handler.sendMessage(msg);
                        } else if (errCode.equals("ERR2")) {
                            Message msg = handler.obtainMessage();
                            msg.obj = "公司代码未注册，请联系管理员";
                            msg.what = 7;
                            handler.sendMessage(msg);
                        } else if (errCode.equals("ERR3")) {
                            Message msg = handler.obtainMessage();
                            msg.obj = "授权已过期，请联系管理员";
                            msg.what = 7;
                            handler.sendMessage(msg);
                        } else if (errCode.equals("ERR4")) {
                            // ERR4: Config is marked offline with auto-login on, and code 10
                            // decides whether a saved company lets the user in anyway.
                            Config config = new Config();
                            config.setIsUnderLine(true);

                            config.setIsAuto(1);
                            CommonHelper.updateConfig(cxt, config);
                            handler.sendEmptyMessage(10);
                        } else {
                            // v is the clicked view captured by this listener. The check keeps the
                            // success path tied to the login button.
                            if (v.getId() == R.id.btn_Login) {
                                Message msg = handler.obtainMessage();
                                msg.what = 9;
                                Bundle bundle = new Bundle();
                                bundle.putString("dbnumber", dbNumber);
                                bundle.putString("url", url);
                                bundle.putString("companynumber", companyNumber);
                                bundle.putBoolean("isfree", isfree);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }
                        }
                    }
                };

                // Both the field and the argument carry the same callback, and the method returns
                // right after, so results arrive only through the handler.
                cn.get(cn.mOkCallback);
                return;
            }

        }
    };

    // Shows the timeout prompt when login has not finished within 60 seconds
    private Runnable myTimerListner = new Runnable() {

        @Override
        public void run() {
            // Polls once a second until login succeeds. elapsed is checked before it grows, so it
            // first exceeds 60000 after 61 sleeps, about 61 seconds. It then posts 14 and exits;
            // an interrupt ends the loop quietly.
            long elapsed = 0L;
            while (!isLoginOk) {
                try {
                    Log.i("wj", "过去了：" + elapsed / 1000L);
                    if (elapsed > 60000L && !isLoginOk) {
                        handler.sendEmptyMessage(14);
                        return;
                    }
                    elapsed += 1000L;
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login1);
        CommonHelper.initSystemBar(this);
        cxt = this;
        AppManager.getAppManager().addActivity(this);
        // The stored auto flag is read here, but the automatic-login block below resets it to null
        // before starting its lookup.
        isAuto = CommonHelper.getConfigSingleIntKey(cxt, "isAuto");
        sp = getSharedPreferences("Config", Context.MODE_PRIVATE);
        // On a first login the "isenableservice" preference is switched on.
        if (sp.getBoolean("FirstLogin", false)) {
            sp.edit().putBoolean("isenableservice", true).commit();
        }
        // Views must exist before the intent values are written into them below.
        initView();

        try {

            // "DbName" and "EmployeeNumber" from the intent are required. If either is missing, a
            // toast is shown and the activity closes.
            Intent intent = getIntent();
            String dbName = intent.getStringExtra("DbName");
            String userName = intent.getStringExtra("EmployeeNumber");

            if (TextUtils.isEmpty(dbName)) {
                Toast.makeText(cxt, "请输入公司代码", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            if (TextUtils.isEmpty(userName)) {
                Toast.makeText(cxt, "请输入员工编号", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            mCompanyNumber.setText(dbName);
            et_username.etEditText.setText(userName);

            // The password is cleared on purpose; this path logs in by employee number only.
            et_password.setText("");
            if (!CommonHelper.isConnectNet(cxt)) {
                alert("当前无网络");
                return;
            }

            // From here on it is the same sequence as loginClick, but with no check on the view
            // id, so any lookup success proceeds to code 9.
            Config config = new Config();
            config.setContact("");
            config.setPhone("");
            config.setUserName("");
            CommonHelper.updateConfig(cxt, config);
            username = et_username.etEditText.getText().toString().trim();
            pwd = et_password.getText().toString().trim();
            isAuto = null;

            final String companyNumber = mCompanyNumber.getText().toString().trim();

            if (TextUtils.isEmpty(companyNumber)) {
                alert("请输入公司代码");
                mCompanyNumber.requestFocus();
                return;
            }

            if (TextUtils.isEmpty(username)) {
                alert("请输入用户名");
                et_username.requestFocus();
                return;
            }


            {
                handler.sendEmptyMessage(13);

                CompanyNumberAsync cn = new CompanyNumberAsync(companyNumber, username, urlTag);

                cn.mOkCallback = new CompanyNumberAsync.OkCallback() {

                    // Same errCode mapping as loginClick: ERR1 to ERR3 go to code 7, ERR4 goes
                    // offline, everything else goes to code 9.
                    public void callback(String errCode, String url, String dbNumber, boolean isfree) {
                        if (errCode.equals("ERR1")) {
                            Message msg = handler.obtainMessage();
                            msg.obj = "超出授权用户数，请联系管理员";
                            msg.what = 7;
                            handler.sendMessage(msg);
                        } else if (errCode.equals("ERR2")) {
                            Message msg = handler.obtainMessage();
                            msg.obj = "公司代码未注册，请联系管理员";
                            msg.what = 7;
                            handler.sendMessage(msg);
                        } else if (errCode.equals("ERR3")) {
                            Message msg = handler.obtainMessage();
                            msg.obj = "授权已过期，请联系管理员";
                            msg.what = 7;
                            handler.sendMessage(msg);
                        } else if (errCode.equals("ERR4")) {
                            Config config = new Config();
                            config.setIsUnderLine(true);

                            config.setIsAuto(1);
                            CommonHelper.updateConfig(cxt, config);
                            handler.sendEmptyMessage(10);
                        } else {

                            {
                                Message msg = handler.obtainMessage();
                                msg.what = 9;
                                Bundle bundle = new Bundle();
                                bundle.putString("dbnumber", dbNumber);
                                bundle.putString("url", url);
                                bundle.putString("companynumber", companyNumber);
                                bundle.putBoolean("isfree", isfree);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }
                        }
                    }
                };

                // The lookup result is queued on the main looper. Its messages cannot run until
                // onCreate returns, so heapSize, set further down, is ready before gotoDashBoard
                // reads it.
                cn.get(cn.mOkCallback);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // These steps run even when the intent check above already called finish(). Each failure
        // is only printed.
        try {
            gotoServerView();
            reLogin();
            checkDatabaseSchema();
            // getMemoryClass() gives the per-app heap limit in megabytes; gotoDashBoard compares
            // it with HPSIZE.
            heapSize = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the local database upgrade on a separate thread so onCreate does not wait for it. The
     * caller does not join or observe that thread.
     */
    private void checkDatabaseSchema() {
        try {
            Thread th = new Thread(new Runnable() {

                public void run() {
                    new DatabaseUpdate(cxt).update();
                }
            });
            th.start();
        } catch (Exception e) {
        }
    }

    /**
     * An intent extra "ChangeOK" of 1 clears the username and password fields. The username
     * already captured for the running lookup keeps its value.
     */
    private void reLogin() {
        int changeok = 0;
        Intent intent = getIntent();
        changeok = intent.getIntExtra("ChangeOK", 0);

        if (changeok == 1) {
            et_username.etEditText.setText("");
            et_password.setText("");
        }

    }

    @Override
    protected void onDestroy() {
        // Dismisses any loading dialog before the window goes away.
        hideLoadingBar();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a cancelled result for request code 0 is handled. No data closes the screen; extras
        // with "isSave" false also close it; cancelled data without extras leaves it open.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CANCELED) {

            if (data == null) {
                finish();
                return;
            }

            Bundle extras = data.getExtras();
            if (extras != null && !extras.getBoolean("isSave")) {
                finish();
            }
        }
    }

    /**
     * Builds the title bar, avatar, user dropdown and login button, then fills the fields from
     * Config. It must run before onCreate's auto-login writes into these views.
     */
    private void initView() {

        titlestring = (TextView) findViewById(R.id.titlestring);
        titlestring.setText(getResources().getString(R.string.app_name));
        titlestring.setTextSize(18);

        bt_back = (ImageButton) findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        bt_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }

        });
        // The back button is wired to finish() but hidden, so the screen has no visible back
        // control.
        bt_back.setVisibility(View.GONE);
        im_head = (ImageView) findViewById(R.id.im_head);
        try {
            // Each local-table access in this class is followed by closeDatabase() on the shared
            // DatabaseManager. That pattern is repeated after every Db object below.
            PersonalData personData = new SelfInfoDb().getPersonalData();
            DatabaseManager.getInstance().closeDatabase();
            // The cached avatar path joins the current DbNumber and the employee ID. For example,
            // DbNumber "A01" with employee 15 gives "/sdcard/Jeez-cache/A0115.jpg". The image is
            // shrunk to an 80x80 thumbnail and given rounded corners of radius 100.
            String imgPath =
                    "/sdcard/Jeez-cache/" + CommonHelper.getConfigSingleStringKey(cxt, "DbNumber")
                            + (personData.getEmployeeID()) + ".jpg";
            File f = new File(imgPath);
            if (f.exists()) {
                Bitmap bitmap = CommonHelper.getImageThumbnail(imgPath, 80, 80);
                Bitmap bitmapout = CommonHelper.getRoundedCornerBitmap(bitmap, 100);
                im_head.setImageBitmap(bitmapout);
            } else {
                // 路径不存在
                im_head.setImageResource(R.drawable.head_male);
            }
        } catch (Exception ex) {
        }

        // The avatar click listener does nothing.
        im_head.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            }
        });

        // The database-code view is looked up but not kept.
        $(EditText.class, R.id.et_db_code);
        et_username = $(EditDownList.class, R.id.ed_userName);
        // The password EditText sits inside a TextBoxWithClear wrapper and is taken out with
        // get().
        et_password = $(TextBoxWithClear.class, R.id.txtPassword).get();
        mCompanyNumber = $(EditText.class, R.id.et_company_number);
        btnLogin = $(Button.class, R.id.btn_Login);
        btnLogin.setOnClickListener(loginClick);

        // The fields are filled from Config before they are read back into username and pwd.
        iniLoginInfo();
        username = et_username.getTextString();
        pwd = et_password.getText().toString().trim();
        // Saved users for the current database feed the dropdown; its arrow appears only when
        // there is more than one.
        List<DownEntity> results =
                CommonHelper.getUsersFromDbConfig(cxt, CommonHelper.getConfigSingleStringKey(cxt,
                        "DbNumber"));

        if (results != null && results.size() > 1) {
            et_username.imageView.setVisibility(View.VISIBLE);
        }

        et_username.dataSource = results;
        et_username.OnListItemClickListener = new ListenerSource();
        et_username.OnListItemRemoveListener = new ListenerSource();
        // Removing an entry calls updateUserFromDbConfig with false for that user, using the
        // current pwd field value, then rebuilds the list. If one user remains, reLoadUserList
        // fills that user in.
        et_username.OnListItemRemoveListener.addListener(new MyEventListener() {

            public void doEvent(Object source, Object obj) {
                if (obj == null) {
                    return;
                }
                String dbnumber = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
                String username = String.valueOf(obj);
                CommonHelper.updateUserFromDbConfig(cxt, dbnumber, username, pwd, false);
                reLoadUserList(dbnumber, false);
            }

        });

        // Picking a list item copies the control's current text into its edit box.
        et_username.OnListItemClickListener.addListener(new MyEventListener() {
            public void doEvent(Object source, Object obj) {
                et_username.etEditText.setText(et_username.getTextString());
            }
        });
    }

    /**
     * Bottom sheet that reuses the photo-choice layout as a network picker. "外网" (external) sets
     * urlTag to 1 and "内网" (internal) sets it to 2; both close the sheet.
     */
    protected void showChangeUrlDialog() {
        final View view =
                LayoutInflater.from(this).inflate(R.layout.photo_choose_dialog,
                        null);
        final Dialog mAlertDialog =
                new Dialog(this, R.style.transparentFrameWindowStyle);
        mAlertDialog.setContentView(view,
                new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = mAlertDialog.getWindow();// 获得窗体
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        // 以下这两句是设置dialog的位置，这里设置的是底部
        wl.x = 0;
        // Setting y to the full display height moves the dialog window to the bottom edge of the
        // screen.
        wl.y = window.getWindowManager().getDefaultDisplay().getHeight();
        // 设置dialog的宽度为当前手机屏幕的宽度
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // 将属性设置给窗体
        mAlertDialog.onWindowAttributesChanged(wl);
        mAlertDialog.setCanceledOnTouchOutside(true);// 点击外部推出
        mAlertDialog.show();

        Button btn_record = (Button) view.findViewById(R.id.btn_record);
        TextView tv_line = (TextView) view.findViewById(R.id.tv_line);
        Button btn_phone = (Button) view.findViewById(R.id.btn_phone);
        TextView tv_text1 = (TextView) view.findViewById(R.id.text1);
        Button mobile_phone = (Button) view.findViewById(R.id.btn_mobilephone);
        TextView tv_text2 = (TextView) view.findViewById(R.id.text2);
        Button btn_message = (Button) view.findViewById(R.id.btn_message);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mAlertDialog.dismiss();
            }
        });

        btn_phone.setVisibility(View.GONE);
        mobile_phone.setText("外网");
        mobile_phone.setVisibility(View.VISIBLE);
        tv_text1.setVisibility(View.VISIBLE);
        btn_message.setVisibility(View.GONE);
        btn_record.setText("内网");
        btn_record.setVisibility(View.VISIBLE);
        tv_line.setVisibility(View.VISIBLE);

        mobile_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                urlTag = 1;
            }
        });

        btn_record.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                urlTag = 2;
            }
        });
    }

    /**
     * Reloads the dropdown for a database. With exactly one saved user, that user's name and
     * password fill the fields and are written to Config. isLastLoginName is passed on to
     * notifyData.
     */
    private void reLoadUserList(String dbnumber, boolean isLastLoginName) {

        List<DownEntity> results = CommonHelper.getUsersFromDbConfig(cxt, dbnumber);

        if (results != null && results.size() == 1) {
            DownEntity item = results.get(0);
            et_username.etEditText.setText(item.getKey());
            et_password.setText(item.getValue());
            Config config = new Config();
            config.setUserName(item.getKey());
            config.setPassword(item.getValue());
            CommonHelper.updateConfig(cxt, config);
        }

        et_username.notifyData(results, isLastLoginName);

    }

    /**
     * When either the server URL or the database number is missing from Config, the company-number
     * field is revealed so the user can enter one.
     */
    private void gotoServerView() {

        String url = CommonHelper.getConfigSingleStringKey(cxt, "Url");
        String dbnumber = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dbnumber)) {
            mCompanyNumber.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the stored username and password into the fields only when they are non-empty. The
     * company number is set even when empty, which clears the field.
     */
    private void iniLoginInfo() {

        String userName = CommonHelper.getConfigSingleStringKey(getApplicationContext(), "UserName");
        String password = CommonHelper.getConfigSingleStringKey(getApplicationContext(), "Password");
        String companyNumber = CommonHelper.getConfigSingleStringKey(getApplicationContext(), "CompanyNumber");

        if (!TextUtils.isEmpty(userName)) {
            et_username.etEditText.setText(userName);
        }

        if (!TextUtils.isEmpty(password)) {
            et_password.setText(password);
        }

        mCompanyNumber.setText(companyNumber);


    }

    /**
     * Clicks the login button for the user when the stored auto flag is 1, unless the intent's
     * "relogin" extra is true.
     */
    private void autoLogin() {
        Bundle bundle = getIntent().getExtras();
        boolean isrelogin = false;
        if (bundle != null) {
            isrelogin = bundle.getBoolean("relogin");
        }

        if (isAuto != null && isAuto == 1 && !isrelogin) {
            btnLogin.performClick();
        }
    }

    /**
     * Confirm action of the upgrade dialog. Setting isLoginOk first stops the timeout Runnable
     * from showing its prompt during the download.
     */
    private DialogInterface.OnClickListener upgradeClick = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface arg0, int arg1) {
            isLoginOk = true;
            loading(cxt, "下载中...");
            // The download tag is the current date followed by the current time from BaseActivity.
            String tag = BaseActivity.getNowDate() + BaseActivity.getNowTime();
            SoftwareUpgradeUtility softwareUpgradeUtility =
                    new SoftwareUpgradeUtility(cxt, tag, LoginActivity.this);
            softwareUpgradeUtility.update(new SoftwareUpgradeUtility.HideCallback() {
                public void hide() {
                    hideLoadingBar();
                }
            });
        }
    };

    /**
     * Runs the SDKLogin SOAP call on a new thread. Success and failure are reported only through
     * parseXml/callback and the handler codes 11 and 12.
     */
    protected void login(final String userName, final String pwd) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // A device ID is read from GuidDb. If none exists, a random UUID is generated
                    // and stored, so later logins send the same MobileID.
                    GuidDb guidDb = new GuidDb();
                    mobileId = guidDb.getMobileId();
                    DatabaseManager.getInstance().closeDatabase();
                    if (TextUtils.isEmpty(mobileId)) {
                        mobileId = UUID.randomUUID().toString();
                        new GuidDb().add(mobileId);
                        DatabaseManager.getInstance().closeDatabase();
                    }
                    Log.i("guid", mobileId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The database name comes from Config, where handler case 9 stored it just before
                // this call.
                String DbName = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
                HashMap<String, Object> para = new HashMap<String, Object>();
                para.put("DbName", DbName);
                para.put("UserName", userName);
                para.put("Password", pwd);
                // The employee number sent is the same string as the username.
                para.put("EmployeeNumber", userName);
                para.put("MobileModel", "Android");
                para.put("MobileID", mobileId);
                // "lastDate" from Config is sent as is and may be empty.
                String lastDate = CommonHelper.getConfigSingleStringKey(cxt, "lastDate");
                para.put("lastDate", lastDate);
                SoapObject result;
                result = null;
                try {
                    // Property 0 of the SOAP result holds the response XML. parseXml is called on
                    // this worker thread, and it runs the whole user-data import.
                    result = ServiceHelper.Invoke("SDKLogin", para, cxt);
                    if (result != null) {
                        Object obj = result.getProperty(0);
                        if (obj != null) {
                            String responseResult = obj.toString();
                            parseXml(responseResult);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                }
                // A null result, or any exception from the call or from parsing, sends code 11
                // with no text, which shows the generic server message.
                if (result == null) {
                    handler.sendEmptyMessage(11);
                }

            }

        }).start();

    }

    /**
     * Decodes the response envelope. On success, callback() imports the data; on failure, the
     * server's error message goes to handler code 11.
     */
    private void parseXml(String responseResult) throws Exception {
        ResponseResult loginResult = XmlHelper.deResponseResultSerialize(responseResult);

        if (loginResult.isSuccess()) {
            callback(loginResult);
        } else {
            Message error = handler.obtainMessage();
            error.what = 11;
            error.obj = loginResult.getErrorMessage();
            handler.sendMessage(error);
        }
    }

    /**
     * Turns a successful response into user data. The ResponseResult's toString() is deserialised
     * as UserLogin and stored by initUserInfo. Any exception there, including the RuntimeException
     * it throws, is sent as code 11 with the exception message.
     */
    private void callback(ResponseResult soap) {
        String xml = soap.toString();
        Log.i("login", xml);
        UserLogin userLogin = null;
        try {
            userLogin = XmlHelper.deUserLoginSerialize(xml);
            initUserInfo(userLogin);

            // The static isStart flag is set before the service is started.
            UpdateActiveService.isStart = true;
            startService(new Intent(cxt, UpdateActiveService.class));
        } catch (Exception e) {
            Log.e("jeez", e.toString());
            sendErrorMsg(e, 11);
            return;
        }

        // The no-network login flag is cleared and code 12 opens the dashboard.
        sp.edit().putBoolean("IsNonetLogin", false).commit();
        handler.sendEmptyMessage(12);
    }

    /**
     * Stores everything the login response carries. It fills static SelfInfo and CommonUtils
     * fields, SharedPreferences, Config and the local right, profile and login tables. Any failure
     * is rethrown as RuntimeException so callback() can report it.
     */
    private void initUserInfo(UserLogin ItemResult) {

        try {
            // When the server's timestamp differs from the stored one (0 if none), the new value
            // is saved and the cached lists are wiped through deletedata().
            int timeStamp = sp.getInt("TimeStamp", 0);

            if (timeStamp != ItemResult.getTimeStamp()) {
                sp.edit().putInt("TimeStamp", ItemResult.getTimeStamp()).commit();
                deletedata();
            }

            UserInfo userInfo = ItemResult.getUser();

            android.util.Log.e(tag, "userInfo=" + userInfo.toString());
            SysProfile sysProfile = ItemResult.getSysProfile();
            UIRight uiRight = ItemResult.getUIRight();
            // System-profile switches are copied into static holders that other screens read.
            CommonUtils.IsSuperTalkEnabled = sysProfile.getIntercomIsEnabled();
            CommonUtils.IsEditPersonalInfo = sysProfile.getIsEditPersonalInfo();
            CommonUtils.intercomDnsPort = sysProfile.getIntercomDnsPort();
            CommonUtils.HoursDay = sysProfile.getHoursDay();
            CommonUtils.IsUseInterOrder = sysProfile.getIsUseInterOrder();
            CommonUtils.LateFeeSubmitMode = sysProfile.getLateFeeSubmitMode();
            SelfInfo.LateFeeSummaryMode = sysProfile.getLateFeeSummaryMode();
            //扫码设置返回参数
            CommonUtils.IsScanCheckNull = sysProfile.getIsScanCheckNull();
            CommonUtils.IsScanAllowJump = sysProfile.getIsScanAllowJump();
            CommonUtils.IsScanCheckData = sysProfile.getIsScanCheckData();

            // A non-positive voice length falls back to 10. For example, 0 stores 10 and 30 stores
            // 30.
            int voiceLength = sysProfile.getVoiceLength();
            if (voiceLength > 0) {
                SharedPrefsUtil.putValue(cxt, "maxVoiceLength", voiceLength);
            } else {
                SharedPrefsUtil.putValue(cxt, "maxVoiceLength", 10);
            }
            mUserID = userInfo.getUserID();
            mContact = userInfo.getName();
            mPhone = userInfo.getPhone();
            mUserRoleID = userInfo.getUserRoleID();
            // The static SelfInfo fields hold the current user for the rest of the app.
            SelfInfo.UserRole = mUserRoleID;

            Config config = new Config();
            SelfInfo.UserID = userInfo.getUserID();
            SelfInfo.Name = userInfo.getName();
            SelfInfo.Phone = userInfo.getPhone();
            SelfInfo.Ekey = userInfo.getEkey();
            SelfInfo.EmployeeID = userInfo.getEmployeeID();
            SelfInfo.EmployeeNumber = userInfo.getEmployeeNumber();
            SelfInfo.DepartmentID = userInfo.getDepartmentID();
            SelfInfo.OrganizationID = userInfo.getOrgID();
            SelfInfo.DeptName = userInfo.getDeptName();
            SelfInfo.Mobile = userInfo.getMobile();
            SelfInfo.GangWei = userInfo.getGangWei();
            SelfInfo.email = userInfo.getEmail();
            SelfInfo.culturedegree = userInfo.getCulturedegree();
            SelfInfo.birthday = userInfo.getBirthday();
            SelfInfo.birthaddress = userInfo.getBirthaddress();
            SelfInfo.address = userInfo.getAddress();
            SelfInfo.ClientID = userInfo.getClientID();
            SelfInfo.HaveService = uiRight.isHasService();
            SelfInfo.HasTollModule = uiRight.getHasTollModule();
            //先做清空操作

            UserRightDb rightdb = new UserRightDb(String.valueOf(mUserID));
            // Rights for this user ID are cleared before new ones are inserted, so entries from an
            // earlier login do not pile up.
            rightdb.deleteAll();
            DatabaseManager.getInstance().closeDatabase();
            UIRightDb uiright = new UIRightDb(String.valueOf(mUserID));
            uiright.deleteAll();
            DatabaseManager.getInstance().closeDatabase();

            // The profile row also records the help-desk flag, the feedback option, the
            // organisation and the intercom URL from the response.
            SelfInfoDb selfInfo = new SelfInfoDb();
            selfInfo.add(userInfo.getUserID(), userInfo.getName(), userInfo.getEmployeeNumber(), userInfo.getPhone(),
                    userInfo.getEmployeeID(), userInfo.getDepartmentID(), userInfo.getDeptName(),
                    userInfo.getMobile(), userInfo.getGangWei(), userInfo.getEmail(), userInfo.getCulturedegree(),
                    userInfo.getBirthday(), userInfo.getBirthaddress(), userInfo.getAddress(), mUserRoleID,
                    userInfo.getClientID(), uiRight.isHasService(), sysProfile.getBackOpinion(),
                    userInfo.getOrgID(), userInfo.getOrgName(), ItemResult.getIntercomUrl());
            DatabaseManager.getInstance().closeDatabase();

            // Config receives the username and pwd that were typed or passed in, not the names the
            // server returned.
            if (userInfo != null) {
                config.setEmployeeID(userInfo.getEmployeeID());
                config.setContact(mContact);
                config.setDeptName(userInfo.getDeptName());
                config.setDepartmentID(userInfo.getDepartmentID());
                config.setPhone(mPhone);
                config.setUserName(username);
                config.setPassword(pwd);
                config.setUserRoleID(mUserRoleID);
                CommonHelper.updateConfig(cxt, config);

            }

            // The profile is stored as rights, the input types go to Config, and each feature
            // switch is saved as its own preference.
            if (sysProfile != null) {
                new UserRightDb(String.valueOf(mUserID)).insert(sysProfile);
                DatabaseManager.getInstance().closeDatabase();
                updateRightInfo(config, sysProfile);

                sp.edit().putInt("ImageUploadLimit", sysProfile.getImageUploadLimit()).commit();
                sp.edit().putInt("UseIssueReCheck", sysProfile.getUseIssueReCheck()).commit();
                sp.edit().putInt("UseMobileKaoQin", sysProfile.getUseMobileKaoQin()).commit();
                sp.edit().putInt("NeedScanTaskLocation", sysProfile.getNeedScanTaskLocation()).commit();
                sp.edit().putInt("UseOAMobilePermission", sysProfile.getUseOAMobilePermission()).commit();
                sp.edit().putInt("UseNewEquipmentType", sysProfile.getUseNewEquipmentType()).commit();
                sp.edit().putInt("NeedServiceEmployee", sysProfile.getNeedServiceEmployee()).commit();
                sp.edit().putInt("ShowEmployeesByTree", sysProfile.getShowEmployeesByTree()).commit();

                // The API version keeps only the part before the first hyphen. For example, "12-3"
                // stores 12, and an empty value stores 0.
                String version = sysProfile.getApiVersion();
                version = TextUtils.isEmpty(version) ? "0" : version.substring(0, version.indexOf("-"));
                int apiVersion = Integer.parseInt(version);

                sp.edit().putInt("ApiVersion", apiVersion).commit();
            }

            // The UI right items are inserted under the same user ID whose old rows were cleared
            // above.
            if (uiRight != null) {
                new UIRightDb(String.valueOf(mUserID)).insert(uiRight.getItem());
                DatabaseManager.getInstance().closeDatabase();
            }
            // Marks the credentials for auto-login and records the user. FirstLogin is cleared
            // after that.
            saveUserInfo();
            sp.edit().putBoolean("FirstLogin", false).commit();
            // Cached lookup lists are nulled so that code which reads them later must load them
            // again for the new session.
            CommonUtils.bankNameList = null;
            CommonUtils.billTypeList = null;
            CommonUtils.moneyTypeList = null;
            CommonUtils.defBankInfo = null;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

    }

    /**
     * Saves the credentials with auto-login on and online mode. It adds the user to the remembered
     * list of the current database with the flag true, and records the login in LoginUsersDb.
     */
    private void saveUserInfo() {
        Config config = new Config();
        config.setUserName(username);
        config.setPassword(pwd);
        config.setUserID(mUserID);
        config.setIsAuto(1);
        config.setIsUnderLine(false);
        CommonHelper.updateConfig(cxt, config);
        String dbNumber = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
        CommonHelper.updateUserFromDbConfig(cxt, dbNumber, username, pwd, true);
        LoginUsersDb loginUsers = new LoginUsersDb();
        LoginUser loginUser = new LoginUser();
        loginUser.setUserID(mUserID);
        loginUser.setUserName(username);
        loginUser.setTrueName(mContact);
        loginUser.setPhone(mPhone);
        loginUsers.insert(loginUser);
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Empties the sync table for the current mUserID and the cached employee, customer,
     * department, business unit, meter box and meter list tables. Each one closes the shared
     * database afterwards.
     */
    protected void deletedata() {
        SyncDb syncDb = new SyncDb(String.valueOf(mUserID));
        syncDb.deleteAll();
        DatabaseManager.getInstance().closeDatabase();
        EmployeeDb db = new EmployeeDb();
        db.deleteAll();
        DatabaseManager.getInstance().closeDatabase();
        CustomerDb mdb = new CustomerDb();
        mdb.deleteAll();
        DatabaseManager.getInstance().closeDatabase();
        DeptDb ddb = new DeptDb();
        ddb.deleteAll();
        DatabaseManager.getInstance().closeDatabase();
        BussinessUnitDb bdb = new BussinessUnitDb();
        bdb.deleteAll();
        DatabaseManager.getInstance().closeDatabase();
        MeterBoxDb mbdb = new MeterBoxDb();
        mbdb.deleteAll();
        DatabaseManager.getInstance().closeDatabase();
        MeterListDb mldb = new MeterListDb();
        mldb.deleteAll();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Parses a sync summary and rebuilds mStackSync from scratch. An empty string or "anyType{}",
     * the ksoap2 text for an empty value, gives an empty list.
     */
    private void parseSync(String result) {
        mStackSync = new Stack<SyncTable>();
        List<Sync> receiveItem = new ArrayList<Sync>();
        if (!TextUtils.isEmpty(result) && !result.equals("anyType{}")) {

            // Records are split on '@' and fields on ','. Each record holds entity ID, insert
            // time, update time and delete time. For example, "5,100,200,0@7,1,1,1" yields two
            // Sync entries, for entities 5 and 7.
            String[] tablestrItem = result.split("\\@");

            if (tablestrItem != null && tablestrItem.length > 0) {
                for (String tablestr : tablestrItem) {
                    String[] values = tablestr.split(",");
                    if (values != null & values.length > 0) {
                        Sync sync = new Sync();
                        sync.setEntityID(Integer.parseInt(values[0]));
                        sync.setInsertTime(Integer.parseInt(values[1]));
                        sync.setUpdateTime(Integer.parseInt(values[2]));
                        sync.setDeleteTime(Integer.parseInt(values[3]));
                        receiveItem.add(sync);
                    }
                }

            }
        }
        isSync(receiveItem);
    }

    /**
     * Compares the server's times with the local sync table per entity. Entities with no local row
     * or with any differing time are pushed onto mStackSync. Only the entities with no local row
     * are inserted into the sync table here. Code 8 is sent even when the list is empty.
     */
    private void isSync(List<Sync> receiveItem) {
        List<Sync> insert = new ArrayList<Sync>();
        if (receiveItem.size() > 0) {
            SyncDb dbsyn = new SyncDb(String.valueOf(mUserID));
            List<Sync> localItem = dbsyn.getSyncs(receiveItem);
            for (Sync sync : receiveItem) {

                int entityID = sync.getEntityID();
                int insertTime = sync.getInsertTime();
                int updateTime = sync.getUpdateTime();
                int deleteTime = sync.getDeleteTime();

                // The local row for this entity ID, or null if none. The display name comes from
                // CommonHelper.getSyncName() keyed by entity ID.
                Sync oldsync = getSyncFirst(entityID, localItem);
                SyncTable table = new SyncTable();
                String tablename = CommonHelper.getSyncName().get(sync.getEntityID());
                table.setEntityID(sync.getEntityID());
                table.setName(tablename);
                table.setInsertTime(insertTime);
                table.setUpdateTime(updateTime);
                table.setDeleteTime(deleteTime);

                if (oldsync != null) {

                    int linsert = oldsync.getInsertTime();
                    int lupdate = oldsync.getUpdateTime();
                    int ldelete = oldsync.getDeleteTime();

                    // All three times must match for the entity to count as up to date. For
                    // example, local (100,200,0) against server (100,201,0) queues the table.
                    if (insertTime == linsert
                            && updateTime == lupdate
                            && deleteTime == ldelete)

                    {
                        // 数据一致
                    } else {
                        mStackSync.add(table);
                    }
                } else {
                    // An entity with no local row is both queued and inserted.
                    mStackSync.add(table);
                    insert.add(sync);
                }
            }
            if (insert.size() > 0) {
                SyncDb db = new SyncDb(String.valueOf(mUserID));
                db.insert(insert);
            }

        }
        handler.sendEmptyMessage(8);
    }

    /**
     * Linear search that returns the first local row with the given entity ID, or null.
     */
    private Sync getSyncFirst(int entityID, List<Sync> localItem) {
        for (Sync sync : localItem) {
            if (sync.getEntityID() == entityID) {
                return sync;
            }
        }
        return null;
    }

    /**
     * Sends the exception's message as the handler payload. A null message reaches the handler as
     * a null obj, which codes 7 and 11 turn into their generic texts.
     */
    private void sendErrorMsg(Exception e, int code) {
        Message ex = handler.obtainMessage();
        ex.what = code;
        ex.obj = e.getMessage();
        handler.sendMessage(ex);
    }

    /**
     * Saves the customer, device and meter input types from the profile and sets isFirst. The
     * caller's Config object, already filled with user data, is written again with these values
     * added.
     */
    private void updateRightInfo(Config config, SysProfile sysProfile) {
        config.setDispatchCustomerInputType(sysProfile.getCType());
        config.setDeviceInputType(sysProfile.getEType());
        config.setMeterInputType(sysProfile.getMType());
        config.setIsFirst(true);
        CommonHelper.updateConfig(cxt, config);
    }

    /**
     * Writes a database entry for the current DbNumber with one user holding the given
     * credentials.
     */
    private void updateDatabaseinfo(String username, String pwd) {
        Database db = new Database();
        String dbName = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
        db.setDbName(dbName);
        Users user = new Users();
        user.setUserName(username);
        user.setPassword(pwd);
        List<Users> users = new ArrayList<Users>();
        users.add(user);
        db.setUsers(users);
        CommonHelper.WriteDBToConfig(cxt, db);
    }

    /**
     * Alternative login through the "Login" SOAP method. With isAuto set it sends the database,
     * user and password stored in Config; otherwise it sends the typed values.
     */
    private void asynclogin() {
        Data data = new Data();
        if (isAuto != null) {
            data.dbNumber = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
            data.userName = CommonHelper.getConfigSingleStringKey(cxt, "UserName");
            data.password = CommonHelper.getConfigSingleStringKey(cxt, "Password");
            data.method = "Login";
        } else {
            data.dbNumber =
                    CommonHelper.getConfigSingleStringKey(getApplicationContext(),
                            "DbNumber");
            data.userName = username;
            data.password = pwd;
            data.method = "Login";
        }
        // A new task is made for every call. An exception while starting it only shows a timeout
        // alert.
        lc = new LogicAsyncService();
        try {
            lc.execute(data);
        } catch (Exception e) {
            alert("登录超时");
        }

    }

    /**
     * Returns true when the name is present. When it is empty it shows msg as a toast and returns
     * false.
     */
    private boolean isEmptyOfUserName(String username, String msg) {
        boolean bRet = true;
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(getApplicationContext(),
                    msg, Toast.LENGTH_LONG).show();
            bRet = false;
        }
        return bRet;
    }

    /**
     * Parameter bundle handed to LogicAsyncService. method is filled but the task calls "Login"
     * directly.
     */
    private class Data {
        String method;
        String dbNumber;
        String userName;
        String password;
    }

    /**
     * Runs the "Login" SOAP call off the main thread and reports the integer state it returns. msg
     * keeps the failure text between doInBackground and onCancelled.
     */
    private class LogicAsyncService extends AsyncTask<Data, Void, SoapObject> {

        private String msg;

        /**
         * Only the first Data argument is used. An XML parse failure maps to a fixed server-error
         * text, and any other exception keeps its own message.
         */
        @Override
        protected SoapObject doInBackground(Data... params) {
            HashMap<String, Object> para = new HashMap<String, Object>();
            para.put("DbName", params[0].dbNumber);
            para.put("UserName", params[0].userName);
            para.put("Password", params[0].password);
            SoapObject result = null;
            try {
                result = ServiceHelper.Invoke("Login", para, cxt);
            } catch (XmlPullParserException e) {
                msg = "服务器异常，无法连接";
            } catch (Exception e) {
                msg = e.getMessage();
            }

            // With no result, code 7 carries msg. A null msg gives the generic unreachable-server
            // handling.
            if (result == null) {

                Exception ex = new Exception(msg);
                sendErrorMsg(ex, 7);
                hideLoadingBar();
            }

            return result;
        }

        @Override
        protected void onCancelled() {
            alert(msg);
        }

        @Override
        protected void onPreExecute() {
        }

        /**
         * Property 0 is an integer state. A positive value is the user ID and is saved with the
         * credentials as an online login. -3, -2 and -1 map to the wrong-password, wrong-user and
         * no-config strings; any other non-positive value passes 0 to alertInt.
         */
        @Override
        protected void onPostExecute(SoapObject result) {
            hideLoadingBar();
            if (result != null) {
                int state = Integer.parseInt(result.getProperty(0).toString());
                int failed = 0;
                if (state > 0) {
                    Config config = new Config();
                    config.setUserName(username);
                    config.setPassword(pwd);
                    config.setUserID(state);
                    config.setIsUnderLine(false);
                    CommonHelper.updateConfig(cxt, config);
                    String dbNumber =
                            CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
                    CommonHelper.updateUserFromDbConfig(cxt, dbNumber, username, pwd, true);
                    Database db = new Database();
                    db.setDbName(CommonHelper.getConfigSingleStringKey(cxt,
                            "DbNumber"));
                    Users user = new Users();
                    user.setUserName(username);
                    user.setPassword(pwd);

                } else {
                    switch (state) {
                        case -3:
                            failed = R.string.errorpwd;
                            break;
                        case -2:
                            failed = R.string.errorusername;
                            break;
                        case -1:
                            failed = R.string.noconfig;
                            break;
                    }
                    alertInt(failed);
                }

            }

        }

    }

    /**
     * Marking success first stops the timeout Runnable. The screen then hands over to the main tab
     * activity and closes itself.
     */
    private void gotoDashBoard() {
        isLoginOk = true;

        Intent intent;
        // For example, a memory class of 128 MB opens TabHosActivity2 and one of 64 MB opens
        // TabHostActivity1.
        if (heapSize > HPSIZE) {
            intent = new Intent(getApplicationContext(), TabHosActivity2.class);
        } else {
            intent = new Intent(getApplicationContext(), TabHostActivity1.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Dialog for editing the server URL and picking a saved database. OK saves through
     * saveServerSettngs; Cancel does nothing.
     */
    private void serverDialog() {
        View layout =
                getLayoutInflater().inflate(R.layout.serversettingdia,
                        (ViewGroup) findViewById(R.id.dialog1));
        String url = CommonHelper.getConfigSingleStringKey(cxt, "Url");
        String dbName = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
        etServerUrl = (EditText) layout.findViewById(R.id.et_serverUrl);
        etDbNumber = (EditDownList) layout.findViewById(R.id.ed_dbnumber);
        List<DownEntity> results =
                CommonHelper.getDatabasesFromDbConfig(cxt);
        int count = 0;
        if (results != null) {
            count = results.size();
        }

        etDbNumber.dataSource = results;
        etDbNumber.OnListItemRemoveListener = new ListenerSource();
        // Removing a database deletes it from the saved list. If exactly one remains, it becomes
        // the current DbNumber and fills the edit box before the list refreshes.
        etDbNumber.OnListItemRemoveListener.addListener(new MyEventListener() {

            public void doEvent(Object source, Object obj) {
                if (obj == null) {
                    return;
                }

                CommonHelper.deleteDatabaseFromDbConfig(cxt, obj.toString());
                List<DownEntity> results =
                        CommonHelper.getDatabasesFromDbConfig(cxt);

                if (results != null && results.size() == 1) {
                    DownEntity item = results.get(0);
                    Config config = new Config();
                    config.setDbNumber(item.getKey());
                    CommonHelper.updateConfig(cxt, config);
                    etDbNumber.etEditText.setText(item.getKey());
                }

                etDbNumber.notifyData(results, false);
            }

        });
        // The database box takes the URL field's width at this moment, before the dialog is laid
        // out.
        etDbNumber.etEditText.setWidth(etServerUrl.getWidth());
        etServerUrl.setText(url);
        etDbNumber.etEditText.setText(dbName);

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("服务器设置")
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        saveServerSettngs();
                    }
                })
                .setNegativeButton("取消", null);

        builder.show();
    }

    /**
     * Saves the URL and database number to Config, then records the database in the database
     * config file. If the file is absent, it is created holding a serialised DatabaseConfig with
     * this one database.
     */
    private void saveServerSettngs() {

        serverUrl = etServerUrl.getText().toString();
        dbNumber = etDbNumber.etEditText.getText().toString();
        Config config = new Config();
        config.setUrl(serverUrl);
        config.setDbNumber(dbNumber);
        CommonHelper.updateConfig(cxt, config);
        File file = new File(cxt.getFilesDir(), CommonHelper.DATABASECONFIG_FILE);
        if (file.exists()) {
            CommonHelper.WriteDBToConfig(cxt, dbNumber);
        } else {
            try {
                // The object is written only if the file is newly created. An IOException is
                // logged and the remaining steps still run.
                if (file.createNewFile()) {
                    DatabaseConfig dbconfig = new DatabaseConfig();
                    List<Database> li = new ArrayList<Database>();
                    Database db = new Database();
                    db.setDbName(dbNumber);
                    li.add(db);
                    dbconfig.setDB(li);
                    FileOutputStream fos = new FileOutputStream(file);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeObject(dbconfig);
                    oos.close();
                }
            } catch (IOException e) {
                Log.e("jeez", e.getMessage());
            }
        }

        // The user list is reloaded for the database number just saved, which may auto-fill a
        // single stored user.
        String dbnumber = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
        reLoadUserList(dbnumber, false);
    }
}
