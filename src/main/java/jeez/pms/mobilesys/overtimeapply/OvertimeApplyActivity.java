/*
 * Runs the overtime application screen, which is used both to file a new request and to view,
 * approve, reject or reply to an existing one. onCreate builds the form, downloads overtime types
 * into the local table and spinner, then reads the launch extras; a positive KID loads the bill
 * from the server through GetNowDealer and fills the form with filldata. Submitting and approving
 * follow one chain: validate, ask the workflow whether users must be picked, run
 * WorkerSelectActivity if so, then send the XML with saveToServer or Approval. The server reply
 * goes to IsAfterSelectedUser, which may start a second pick before dealSelectedUser finishes the
 * flow. Async listeners report back through the handler, and mode fields such as mIsAddNew,
 * mIsAgree, mUserList, mBillID and htReturn carry state between these steps.
 */
package jeez.pms.mobilesys.overtimeapply;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.AutoCompleteEmployeeAdapter;
import jeez.pms.asynctask.AsyhncApprove;
import jeez.pms.asynctask.DeleteOverTimeApplyAsync;
import jeez.pms.asynctask.GetNowDealerAsync;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.ReplyAsyhnc;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.Employee;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.bean.OvertimeApply;
import jeez.pms.bean.OvertimeApplys;
import jeez.pms.bean.OvertimeType;
import jeez.pms.bean.OvertimeTypes;
import jeez.pms.bean.ResponseResult;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.OvertimeApplyDb;
import jeez.pms.common.OvertimeTypeDb;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.DropdownList;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Uses helpers from BaseActivity (the typed view lookup $, loading, hideLoadingBar, alert,
 * enableAllView, showdatedialog, Cehui, getUriString). The overtime entity constant 2270783 is
 * passed unchanged to every workflow task and to the list screen.
 */
public class OvertimeApplyActivity extends BaseActivity {

    private Button bt_save, bt_list, bt_delete, bt_agree,
            bt_noAgree, btnCommunicate, mPhoto, bt_photo;
    private ImageButton btn_back;
    private LinearLayout layout_over;
    private AutoCompleteTextView auto_employee;
    private EditText et_overtimes, et_starttime, et_endtime, et_applytime, et_org, et_rank, et_costdept, et_workdept, et_post, et_reason;
    private TextView tv_cehui;
    private RadioButton rbt_dayoff, rbt_pay;
    private ImageView imgbt_employee;
    private Spinner sp_overtimetype;
    private ImageView imgbt_starttime, imgbt_endtime;
    private ImageView imageView;
    private TextView title;
    /**
     * employeeid starts as the logged-in user's EMPLOYEEID from config and is replaced when a user
     * is picked or chosen in the autocomplete. typeid is 0 until a spinner item is selected, and
     * validate rejects 0.
     */
    private int employeeid, typeid;
    private String typename;
    /**
     * Request code for the single-employee picker opened by imgbt_employee. Its result is read in
     * onActivityResult only when resultCode is 1.
     */
    private int RequestCode = 2;
    private Context cxt;
    /**
     * mBillID comes from the KID extra; a value above 0 puts the screen into existing-bill mode.
     * IsAfterSelectedUser overwrites it with the id the server returns, and dealSelectedUser then
     * receives that id. mMsgID is the workflow message id sent with approvals, replies and user
     * queries.
     */
    private int mBillID, mMsgID;
    private OpinionsView ov;
    /**
     * mUserList holds the ids chosen in WorkerSelectActivity, with ';' turned into ','. It stays
     * "" until a pick returns something, and it is sent with approvals and with the form snapshot.
     */
    private String mSourceID, mUserList = "";
    /**
     * Taken from the Type extra. 0 pre-fills start, end and hours for a new request, 1 shows the
     * approval row (layoutll), and 2 or 3 hide it.
     */
    private int type;
    private OvertimeApply mOvertimeApply;
    /**
     * Set to true only by save(). Handler case 8 and the SELECTEMPLOYEE result use it to choose
     * saveToServer over Approval, and the success messages use it to choose their wording.
     */
    private boolean mIsAddNew;
    /**
     * The "Return" string from the server JSON handled in IsAfterSelectedUser. It is passed on to
     * the after-submit user list query and to dealSelectedUser.
     */
    private String htReturn = "";
    private List<ContentValue> overTimeTypes;
    /**
     * One list object is shared with av_checkwork through bind() and is attached to every snapshot
     * in getvalues. GetNowDealer refills it in place with clear/addAll instead of replacing it.
     */
    private List<Accessory> accessories = new ArrayList<Accessory>();
    private AccessoryView av_checkwork;
    /**
     * Bill id taken from the loaded application in filldata. It stays 0 for a new request and is
     * written into getvalues.
     */
    private int ID;
    private final static int SELECTEMPLOYEE = 3;
    private final static int AFTERSELECTEMPLOYEE = 4;
    private final static int SELECTED_COMMUNICATE = 8;
    /**
     * true for the agree button and false for disagree. It is passed to the reply and approval
     * tasks as their execute argument.
     */
    private boolean mIsAgree;
    /**
     * Image path stored by handler case 8000. onActivityResult passes it to the image editor when
     * request code 30 returns.
     */
    private String theLarge = "";
    /**
     * Half-day count derived from the hours. filldata sets it from the loaded hours, and
     * setovertimedays sets it by rounding the typed value.
     */
    private double number;
    private int value;
    private boolean flag;
    private TextWatcher daytw;
    private TextWatcher timetw;
    private final static int Select_PHOTO = 10;
    /**
     * Created on the main thread, so the async listeners below post their results here to touch
     * views. The message codes are the what values used by this class and by av_checkwork, which
     * receives this handler.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    setvalue();
                    break;
                // Case 7 comes from selectedUserAsync when the workflow needs users picked.
                // msg.obj holds the UserList the server proposes, passed as "key" to pre-select
                // them, and the result returns under SELECTEMPLOYEE.
                case 7:
                    hideLoadingBar();
                    String id = "";
                    if (msg.obj != null)
                        id = msg.obj.toString();
                    Intent intent = new Intent(cxt, WorkerSelectActivity.class);
                    intent.putExtra("param", "more");
                    if (!TextUtils.isEmpty(id)) {
                        intent.putExtra("key", id);
                    }
                    intent.putExtra("title", "选择职员");
                    startActivityForResult(intent, SELECTEMPLOYEE);
                    break;
                // Case 8 means no user pick is needed, so submission or approval goes ahead at
                // once, depending on mIsAddNew.
                case 8:
                    if (mIsAddNew)
                        saveToServer();
                    else
                        Approval(1);
                    break;
                // Case 10 is the shared failure path of every async task started here. It shows
                // the failure object's text and closes the loading bar.
                case 10:
                    if (msg.obj != null) {
                        alert(msg.obj.toString());
                    }
                    hideLoadingBar();
                    break;
                case 3:
                    hideLoadingBar();
                    alert("提交成功");
                    finish();
                    break;
                // Case 4 has no break, so after the optional alert it continues into case 5 and
                // closes the screen.
                case 4:
                    if (msg.obj != null) {
                        alert(msg.obj.toString());
                        hideLoadingBar();
                    }
                // Case 5 is posted by okListener after a successful delete.
                case 5:
                    finish();
                    break;
                // Case 6 is posted by failedListener when a delete fails; the screen stays open.
                case 6:
                    if (msg.obj != null) {
                        alert(msg.obj.toString());
                    }
                    break;
                case 8000:
                    theLarge = (String) msg.obj;
                    break;
                default:
                    break;
            }
        }
    };
    private int IsCommunicate = 0;
    private int ReadOnly = 0;

    /**
     * Order matters: initview must run before setlisteners, which uses the views.
     * GetOneOvertimeBill reads the ReadOnly extra, so the lock-down block below has to come after
     * that call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_overtimeapply);
        CommonHelper.initSystemBar(this);
        cxt = this;
        AppManager.getAppManager().addActivity(this);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        initview();
        super.Sync(cxt, this, 2);
        setlisteners();
        getovertimetype();
        GetOneOvertimeBill();
        // Read-only mode hides the pickers and disables every input. Only the opinion field and
        // the approval buttons stay as the layout and GetOneOvertimeBill left them.
        if (ReadOnly == 1) {
            // 不能修改
            av_checkwork.setAddBtnVisible(false);
            mPhoto.setVisibility(View.GONE);
            imgbt_employee.setVisibility(View.GONE);
            imgbt_starttime.setVisibility(View.GONE);
            imgbt_endtime.setVisibility(View.GONE);
            mPhoto.setEnabled(false);
            auto_employee.setEnabled(false);
            imgbt_employee.setEnabled(false);
            imgbt_starttime.setEnabled(false);
            imgbt_endtime.setEnabled(false);
            et_applytime.setEnabled(false);
            et_starttime.setEnabled(false);
            et_endtime.setEnabled(false);
            et_overtimes.setEnabled(false);
            et_org.setEnabled(false);
            et_rank.setEnabled(false);
            et_costdept.setEnabled(false);
            et_workdept.setEnabled(false);
            et_post.setEnabled(false);
            et_reason.setEnabled(false);
            sp_overtimetype.setEnabled(false);
            rbt_dayoff.setEnabled(false);
            rbt_pay.setEnabled(false);

        }
    }

    /**
     * 获取一笔加班申请单
     */
    private void GetOneOvertimeBill() {
        // Copies the launch extras into fields and then shapes the screen for the mode. A missing
        // int extra reads as 0, which means new bill, normal mode and editable.
        Intent intent = getIntent();
        mBillID = intent.getIntExtra("KID", 0);
        mMsgID = intent.getIntExtra("MsgID", 0);
        mSourceID = intent.getStringExtra("SourceID");
        type = intent.getIntExtra("Type", 0);
        IsCommunicate = intent.getIntExtra("IsCommunicate", 0);
        ReadOnly = intent.getIntExtra("ReadOnly", 0);
        // Communicate mode swaps the agree and disagree buttons for a single reply button that
        // uses the opinion field as the reply text.
        if (IsCommunicate == 1) {
            bt_agree.setVisibility(View.GONE);
            bt_noAgree.setVisibility(View.GONE);
            $(EditText.class, R.id.et_sug).setHint("请输入回复内容");
            btnCommunicate.setText("回复");
            btnCommunicate.setVisibility(View.VISIBLE);
        }
        // For a new request the start is today at the current whole hour, the end is two hours
        // later and the hours field shows 2.00. Example: at 14:37 the start is " 14:00", the end
        // 16:00 and the hours 2.00. Setting the start fires textChangedListener while the end is
        // still blank, and that parse failure is swallowed. getendtime then sets the end, which
        // triggers the hours calculation again before the explicit 2.00 is written.
        if (type == 0) {
            et_starttime.setText(BaseActivity.getNowDate() + getstarttimehour());
            getendtime();
            et_overtimes.setText("2.00");
        }
        // An existing bill hides the save, list and delete controls and the employee picker, then
        // fetches the bill. The approval row shows only for type 1, and the recall link only for
        // types 2 and 3 when a message id is present.
        if (mBillID > 0) {
            switch (type) {
                case 1:
                    $(LinearLayout.class, R.id.layoutll).setVisibility(View.VISIBLE);
                    layout_over.setVisibility(View.VISIBLE);
                    if (ReadOnly == 0)
                        mPhoto.setVisibility(View.VISIBLE);
                    break;
                case 2:
                case 3:
                    $(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
                    if (mMsgID > 0)
                        tv_cehui.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            imgbt_employee.setVisibility(View.GONE);
            bt_save.setVisibility(View.GONE);
            bt_list.setVisibility(View.GONE);
            bt_delete.setVisibility(View.GONE);
            av_checkwork.setAddBtnVisible(false);
            $(LinearLayout.class, R.id.ll_bt).setVisibility(View.GONE);
            GetNowDealer();
            enableAllView(this, type);
            // enableAllView runs first, and then the attachment add button is turned back on for
            // an approver who may edit.
            if (type == 1 && ReadOnly == 0) {
                av_checkwork.setAddBtnVisible(true);
            }
        }
    }

    private void saveToLocal(int billId) {
        OvertimeApply overtimeapply = getvalues();
        overtimeapply.setID(billId);
        OvertimeApplyDb db_apply = new OvertimeApplyDb(cxt);
        db_apply.add(overtimeapply, CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
        db_apply.close();
    }

    private void getovertimetype() {
        downloadovertimetype();
    }

    /**
     * The task loads the type list from the server. Its onPostExecute also closes the loading bar.
     */
    private void downloadovertimetype() {
        GetOvertimeTypeAsync asy = new GetOvertimeTypeAsync();
        asy.execute();
    }

    /**
     * Fills the form from an application. A serializable "overtimeapply" extra takes precedence
     * over the one GetNowDealer parsed. The employee is shown as "number(name)", and getvalues and
     * the autocomplete parse that format back using the last '('.
     */
    private void filldata() {
        Intent intent = getIntent();
        OvertimeApply overtimeapply = (OvertimeApply) intent.getSerializableExtra("overtimeapply");
        if (overtimeapply != null) {
            mOvertimeApply = overtimeapply;
        }
        if (null != mOvertimeApply) {
            ID = mOvertimeApply.getID();
            employeeid = mOvertimeApply.getEmployeeid();
            String emloyeename = mOvertimeApply.getEmloyeename();
            EmployeeDb db_employee = new EmployeeDb();
            String employeenumber = db_employee.getnumberByname(emloyeename);
            DatabaseManager.getInstance().closeDatabase();
            employeenumber = (null == employeenumber) ? "" : employeenumber;
            auto_employee.setText(employeenumber + "(" + emloyeename + ")");
            et_applytime.setText(CommonHelper.getFormatDate(mOvertimeApply.getApplytime()));
            typeid = mOvertimeApply.getOvertimetypeid();
            OvertimeTypeDb db = new OvertimeTypeDb();
            typename = db.getNameById(typeid);
            DatabaseManager.getInstance().closeDatabase();
            // Selection only works once the spinner has an adapter. If the type download has not
            // finished yet, GetOvertimeTypeAsync.onPostExecute selects the type again after
            // setting the adapter.
            setSpinnerItemSelectedByValue(sp_overtimetype, typename);
            et_starttime.setText(CommonHelper.getDateFormat("yyyy-MM-dd HH:mm", mOvertimeApply.getStarttime()));
            et_endtime.setText(CommonHelper.getDateFormat("yyyy-MM-dd HH:mm", mOvertimeApply.getEndtime()));
            et_overtimes.setText(mOvertimeApply.getOvertimes());
            // Converts hours to days in half-day steps. Any remainder over 8 hours rounds to .5
            // above the whole days: 10 hours gives 1 + 0.5 = 1.5 and 16 hours gives 2.0. Text that
            // is not a number throws here.
            double days = Double.valueOf(mOvertimeApply.getOvertimes());
            if (days % 8 > 0) {
                number = (int) days / 8 + 0.5;
            } else {
                number = days / 8;
            }
            et_reason.setText(mOvertimeApply.getApplyreason());
            if (mOvertimeApply.isPayornot()) {
                rbt_pay.setChecked(true);
            } else {
                rbt_dayoff.setChecked(true);
            }
            // Delete is made visible only here: the application came from the intent and there is
            // no bill id.
            if (mBillID <= 0)
                bt_delete.setVisibility(View.VISIBLE);

        }
        // When the screen is opened from the approvals list, the edit, list, delete, photo and
        // approval-row controls are hidden whatever the mode.
        if (intent.getBooleanExtra("FromMyApprove", false)) {
            bt_save.setVisibility(View.GONE);
            bt_list.setVisibility(View.GONE);
            bt_delete.setVisibility(View.GONE);
            bt_photo.setVisibility(View.GONE);
            $(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
        }
    }

    /**
     * Downloads overtime types, stores them in the local table and fills the spinner from that
     * table. The spinner therefore shows whatever the table holds even when the download parses to
     * nothing.
     */
    public class GetOvertimeTypeAsync extends AsyncTask<Void, Void, SoapObject> {
        @Override
        protected SoapObject doInBackground(Void... arg0) {
            // Any exception from the web call is swallowed and returns null. onPostExecute then
            // skips everything except closing the loading bar.
            SoapObject result = null;
            String dbname = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
            int userid = CommonHelper.getConfigSingleIntKey(cxt, "UserID");

            HashMap<String, Object> valuePairs = new HashMap<String, Object>();
            valuePairs.put("DbName", dbname);
            valuePairs.put("UserID", userid);
            try {
                result = ServiceHelper.Invoke("GetJiaBanType", valuePairs, cxt);
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(SoapObject result) {

            if (null != result) {
                // The first SOAP property is the XML payload. Empty text leaves the spinner
                // without an adapter.
                String value = result.getProperty(0).toString();
                if (!TextUtils.isEmpty(value)) {
                    Log.i("xml", value);
                    try {
                        OvertimeTypes overtime_deserialize = XmlHelper.deOvertimeTypeSerialize(value);
                        if (null != overtime_deserialize) {
                            List<OvertimeType> mlist = overtime_deserialize.getList();
                            OvertimeTypeDb db = new OvertimeTypeDb();
                            db.add(mlist);
                            DatabaseManager.getInstance().closeDatabase();
                        }
                        // Re-queries the table instead of using mlist, so types stored by earlier
                        // runs are included.
                        OvertimeTypeDb db = new OvertimeTypeDb();
                        overTimeTypes = db.query();
                        DatabaseManager.getInstance().closeDatabase();
                        if (null != overTimeTypes && overTimeTypes.size() > 0) {
                            jeez.pms.adapter.SpinnerAdapter spinneradpter = new jeez.pms.adapter.SpinnerAdapter(cxt,
                                    0, overTimeTypes);
                            sp_overtimetype.setAdapter(spinneradpter);
                            // Re-applies the loaded bill's type now that the adapter exists. This
                            // covers the case where filldata ran before this task finished.
                            if (null != mOvertimeApply) {
                                OvertimeTypeDb typedb = new OvertimeTypeDb();
                                typename = typedb.getNameById(mOvertimeApply.getOvertimetypeid());
                                DatabaseManager.getInstance().closeDatabase();
                                typeid = mOvertimeApply.getOvertimetypeid();
                                if (null != typename)
                                    setSpinnerItemSelectedByValue(sp_overtimetype, typename);
                            }
                        }

                    } catch (Exception e) {
                    }
                }
            }
            hideLoadingBar();
            super.onPostExecute(result);
        }
    }
    /**
     * Sends the text in the opinion field as a reply to message mMsgID. Empty text stops with an
     * alert before the loading bar appears. Success goes to getreply, and failure posts handler
     * case 10.
     */
    private void reply() {
        String sug = $(EditText.class, R.id.et_sug).getText().toString();
        if (TextUtils.isEmpty(sug)) {
            alert("请输入回复内容！");
            return;
        }
        loading(cxt, "正在发送...");
        ReplyAsyhnc asy = new ReplyAsyhnc(cxt, mMsgID, sug);
        asy.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object obj) {
                if (obj != null) {
                    getreply(obj);
                }
            }
        });
        asy.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object obj) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
        asy.execute(mIsAgree);
    }

    /**
     * Result code 2 tells the launching activity the message was handled, then the screen closes.
     */
    private void getreply(Object obj) {
        hideLoadingBar();
        alert("回复成功");
        setResult(2);
        finish();
    }

    /**
     * Looks up every view and sets the defaults for a new request. Organisation, rank, cost
     * department, work department and post are disabled because they are display-only.
     */
    private void initview() {
        // The attachment view gets this handler so it can post back, for example the image path
        // for case 8000.
        av_checkwork = $(AccessoryView.class, R.id.av_overtime);
        av_checkwork.bindActivityAndHandler(this, handler);
        try {
            av_checkwork.bind(accessories);
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnCommunicate = (Button) findViewById(R.id.btnCommunicate);
        btnCommunicate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (IsCommunicate == 1) {
                    reply();
                }
            }
        });
        title = (TextView) findViewById(R.id.titlestring);
        title.setText("加班申请");
        bt_save = (Button) findViewById(R.id.btn_save);
        bt_photo = (Button) findViewById(R.id.btn_photo);
        bt_list = (Button) findViewById(R.id.bt_tlist);
        bt_delete = (Button) findViewById(R.id.btn_apply_delete);
        bt_agree = (Button) findViewById(R.id.btn_agree);
        bt_noAgree = (Button) findViewById(R.id.btn_disagree);

        mPhoto = (Button) findViewById(R.id.btnPhoto);
        layout_over = $(LinearLayout.class, R.id.layout_over);
        auto_employee = ((AutoCompleteTextBox) findViewById(R.id.auto_employee)).getAuto();
        auto_employee.setTextColor(Color.BLACK);
        // A threshold of 1 starts suggestions after the first typed character.
        auto_employee.setThreshold(1);
        imgbt_employee = (ImageView) findViewById(R.id.imgbt_employee);
        imgbt_starttime = (ImageView) findViewById(R.id.imgbt_starttime);
        imgbt_endtime = (ImageView) findViewById(R.id.imgbt_endtime);
        et_applytime = ((TextBox) findViewById(R.id.et_applytime)).getEditText();
        et_applytime.setText(BaseActivity.getNowDate());
        et_starttime = ((TextBox) findViewById(R.id.et_starttime)).getEditText();
        et_endtime = ((TextBox) findViewById(R.id.et_endtime)).getEditText();
        et_overtimes = ((TextBox) findViewById(R.id.et_overtimes)).getEditText();
        et_org = ((TextBox) findViewById(R.id.et_org)).getEditText();
        et_org.setEnabled(false);
        et_rank = ((TextBox) findViewById(R.id.et_rank)).getEditText();
        et_rank.setEnabled(false);
        et_costdept = ((TextBox) findViewById(R.id.et_costdept))
                .getEditText();
        et_costdept.setEnabled(false);
        et_workdept = ((TextBox) findViewById(R.id.et_workdept))
                .getEditText();
        et_workdept.setEnabled(false);
        et_post = ((TextBox) findViewById(R.id.et_post)).getEditText();
        et_post.setEnabled(false);
        et_reason = ((TextBox) findViewById(R.id.et_reason)).getEditText();
        sp_overtimetype = ((DropdownList) findViewById(R.id.sp_overtimetype)).getSp();
        rbt_dayoff = (RadioButton) findViewById(R.id.rbt_dayoff);
        rbt_dayoff.setChecked(true);
        rbt_pay = (RadioButton) findViewById(R.id.rbt_pay);
        // Builds the default "number(name)" from the configured contact name. The employee table
        // number is preferred, and the SelfInfoDb number is used when the name is not found. With
        // no contact name the field stays empty and validate will ask for an employee.
        String user = CommonHelper.getConfigSingleStringKey(cxt, "Contact");
        employeeid = CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID);
        if (!TextUtils.isEmpty(user)) {
            EmployeeDb db_employee = new EmployeeDb();
            String number = db_employee.getnumberByname(user);
            DatabaseManager.getInstance().closeDatabase();
            String userNumber = new SelfInfoDb().getEmpNumber();
            DatabaseManager.getInstance().closeDatabase();
            userNumber = (null == number) ? userNumber : number;
            auto_employee.setText(userNumber
                    + (user == null ? "" : "(" + user + ")"));
        }

        btn_back = (ImageButton) findViewById(R.id.bt_back);
        btn_back.setImageResource(R.drawable.imageback);
        btn_back.setBackgroundResource(R.drawable.btn_back_bg);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both time fields share one watcher, so editing either one recomputes the hours.
        et_starttime.addTextChangedListener(textChangedListener);
        et_endtime.addTextChangedListener(textChangedListener);
        tv_cehui = (TextView) findViewById(R.id.tv_cehui);
        tv_cehui.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Cehui(cxt, mMsgID, type);
            }
        });
    }

    /**
     * Sets the end to the parsed start plus 2 × 60 × 60 × 1000 ms. Because the shift is in epoch
     * millis it crosses midnight correctly: a 23:30 start gives 01:30 on the next day. A start
     * that does not parse as yyyy-MM-dd HH:mm leaves the end unchanged.
     */
    private void getendtime() {
        String starttime = et_starttime.getText().toString();
        if (!TextUtils.isEmpty(starttime)) {
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date;
            try {
                date = sd.parse(starttime);
                long time = date.getTime();
                long nnendtime = time + 2 * 60 * 60 * 1000;
                Date newdate = new Date(nnendtime);
                et_endtime.setText(newdate.getYear() + 1900 + "-"
                        + CommonHelper.doubleFormat(newdate.getMonth() + 1) + "-"
                        + CommonHelper.doubleFormat(newdate.getDate()) + " "
                        + CommonHelper.doubleFormat(newdate.getHours()) + ":"
                        + CommonHelper.doubleFormat(newdate.getMinutes()));
            } catch (ParseException e) {
            }
        }
    }

    /**
     * Returns the current hour as " HH:00", with a leading space so it can follow a date string:
     * hour 9 gives " 09:00" and hour 14 gives " 14:00".
     */
    private String getstarttimehour() {
        Calendar c = Calendar.getInstance();
        int nowhour = c.get(Calendar.HOUR_OF_DAY);
        String hour = String.valueOf(nowhour);
        hour = (nowhour < 10) ? "0" + nowhour : hour;
        return " " + hour + ":00";
    }

    private void setlisteners() {
        mPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                av_checkwork.showTabMoreDialog(handler);
            }
        });
        // Agree runs validate, then asks the workflow about user selection through IsSelectedUser
        // before approving.
        bt_agree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OvertimeApply overtimeapply = getvalues();
                if (!validate())
                    return;
                mIsAgree = true;
                loading(cxt, "正在处理...");
                IsSelectedUser();

            }
        });
        // Disagree needs an opinion text and calls Approval(1) straight away, without the workflow
        // user query.
        bt_noAgree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OvertimeApply overtimeapply = getvalues();
                if (!validate())
                    return;
                EditText et = $(EditText.class, R.id.et_sug);
                if (TextUtils.isEmpty(et.getText().toString())) {
                    alert("请填写审批意见");
                    et.requestFocus();
                    return;
                }
                mIsAgree = false;
                loading(cxt, "正在处理...");
                Approval(1);
            }
        });
        imgbt_starttime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showdatedialog(et_starttime, cxt);
            }
        });
        imgbt_endtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showdatedialog(et_endtime, cxt);
            }
        });
        // Opens the application list filtered by the overtime entity constant.
        bt_list.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt, MyApplicationActivity.class);
                intent.putExtra("EntityID", 2270783);
                intent.putExtra("Title", "申请列表");
                startActivity(intent);
            }
        });
        // Deletes only after confirmation, using the id of mOvertimeApply. The button is made
        // visible only when filldata has set that object. Success closes the screen through case
        // 5; failure alerts through case 6.
        bt_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(cxt)
                        .setTitle("确定删除吗")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        loading(cxt, "正在删除...");
                                        DeleteOverTimeApplyAsync asy = new DeleteOverTimeApplyAsync(
                                                cxt, mOvertimeApply.getID());
                                        asy.OkListenerSource
                                                .addListener(okListener);
                                        asy.FailedListenerSource
                                                .addListener(failedListener);
                                        asy.execute();
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                    }
                                }).show();
            }
        });
        bt_photo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                av_checkwork.showdialogAddAcc(handler);
            }
        });

        bt_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Single-select picker. The chosen Employee returns with resultCode 1 under RequestCode.
        imgbt_employee.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt, WorkerSelectActivity.class);
                intent.putExtra("param", "single");
                startActivityForResult(intent, RequestCode);
            }
        });
        // Takes the name between the last '(' and the final character of the chosen text and looks
        // up its id. Example: "0012(abc)" gives "abc". Text without '(' keeps the previous
        // employeeid.
        auto_employee.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String text = ((TextView) view).getText().toString();
                auto_employee.setText(text);
                if (text.lastIndexOf("(") > -1) {
                    String employeeName = text.substring(
                            text.lastIndexOf("(") + 1, text.length() - 1);
                    EmployeeDb db_employee = new EmployeeDb();
                    employeeid = db_employee.getIdByname(employeeName);
                    DatabaseManager.getInstance().closeDatabase();

                }
            }
        });
        // Suggestions are attached only for new bills, so an existing bill's employee field offers
        // no autocomplete.
        auto_employee.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mBillID <= 0) {
                        AutoCompleteEmployeeAdapter adapter = new AutoCompleteEmployeeAdapter(cxt, 0, null,
                                "Number", 0);
                        auto_employee.setAdapter(adapter);
                        auto_employee.setThreshold(1);
                        auto_employee.setTextColor(Color.BLACK);
                    }
                }
            }
        });
        auto_employee.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                auto_employee.setFocusable(true);
                auto_employee.setFocusableInTouchMode(true);
                auto_employee.requestFocus();
            }
        });
        // Each spinner row is a TextView whose tag holds the type id as text. The id is parsed
        // into typeid and the row text becomes typename.
        sp_overtimetype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                TextView tv = (TextView) arg1;
                if (tv != null) {
                    typename = tv.getText().toString();
                    Object obj = tv.getTag();
                    typeid = Integer.valueOf(obj.toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // Clears the hours watcher while the day value changes. setovertimedays adds it back after
        // rounding.
        daytw = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                et_overtimes.removeTextChangedListener(timetw);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (flag) {
                    s.clear();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setovertimedays(s);
                    }
                }).start();
            }
        };
        timetw = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (flag) {
                        s.clear();
                    }
                    double hours = Double.valueOf(s.toString());
                    if (hours % 8 > 0) {
                        int days = (int) hours / 8;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Attaches the hours watcher once the spinner and picker listeners are in place.
        et_overtimes.addTextChangedListener(timetw);

    }

    /**
     * Rounds a typed day value to the nearest half day. Example: "2.7" gives value 2 and number
     * 3.0, "2.3" gives 2.0, and each of these schedules handler case 1 two seconds later. "2.5",
     * or text with no '.', calls setvalue at once. A non-numeric value throws and is only logged.
     */
    private void setovertimedays(Editable s) {
        int length = s.toString().length();
        try {
            if (s.toString().indexOf(".") > -1) {
                number = Double.valueOf(s.toString());
                value = Integer.valueOf(s.toString().substring(0,
                        s.toString().indexOf(".")));
                if (number > (value + 0.5)) {
                    number = (value + 1.0);
                    handler.sendEmptyMessageDelayed(1, 2000);
                } else if (number < (value + 0.5)) {
                    number = (value + 0.0);
                    handler.sendEmptyMessageDelayed(1, 2000);
                } else {
                    setvalue();
                }
            } else {
                setvalue();
            }
            et_overtimes.addTextChangedListener(timetw);
        } catch (Exception e) {
            e
                    .printStackTrace();
        }
    }

    private void setvalue() {
        String starttime = et_starttime.getText().toString();
        if (!TextUtils.isEmpty(starttime)) {
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date;
            try {
                date = sd.parse(starttime);
                long time = 0;
                Date newdate = new Date(time);
                et_endtime.setText(newdate.getYear() + 1900 + "-"
                        + CommonHelper.doubleFormat(newdate.getMonth() + 1) + "-"
                        + newdate.getDate() + " "
                        + CommonHelper.doubleFormat(newdate.getHours()) + ":"
                        + CommonHelper.doubleFormat(newdate.getMinutes()) + ":"
                        + CommonHelper.doubleFormat(newdate.getSeconds()));
            } catch (ParseException e) {
            }
        }
    }

    /**
     * Recomputes the hours from the two time fields: (end − start) ms / 3600 / 1000, kept to two
     * decimals. Example: 18:00 to 20:30 is 9,000,000 ms, which gives 2.5 hours. An end before the
     * start shows an alert and leaves the hours unchanged. A field that does not parse, for
     * example while the user is typing, is ignored.
     */
    private TextWatcher textChangedListener = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                String startTime = et_starttime.getText().toString();
                String endTime = et_endtime.getText().toString();
                Date Stime = sd.parse(startTime);
                Date Etime = sd.parse(endTime);
                long startTimeMillions = Stime.getTime();
                long endTimeMillions = Etime.getTime();
                long days = endTimeMillions - startTimeMillions;
                if (days < 0) {
                    alert("完成时间不能小于开始时间");
                    return;
                }
                double day = days / 3600.0 / 1000;
                String dayValue = CommonUtils.getRemainTwoDecimal(day);
                et_overtimes.setText(dayValue);
            } catch (Exception e) {
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    /**
     * Starts a new submission. validate must pass, and mIsAddNew is set before the workflow query
     * so later steps take the submit path.
     */
    protected void save() {
        if (!validate())
            return;
        mIsAddNew = true;
        loading(cxt, "正在提交...");
        selectedUserAsync();
    }

    /**
     * Asks the workflow whether users must be picked for this message. JSON with IsSelected true
     * posts case 7 with the proposed UserList, and false posts case 8. Failure posts case 10.
     */
    private void selectedUserAsync() {
        WorkFlowSelectedUserAsync asy = new WorkFlowSelectedUserAsync(cxt,
                mMsgID, 2270783);
        asy.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object obj) {
                if (null != obj) {
                    String value = obj.toString();
                    Log.i("wj", value);
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            JSONObject o = new JSONObject(value);
                            boolean isSelect = o.getBoolean("IsSelected");

                            if (isSelect) {
                                Message msg = handler.obtainMessage();
                                msg.what = 7;
                                msg.obj = o.getString("UserList");
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(8);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        asy.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object obj) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
        asy.execute();
    }

    /**
     * 向服务器提交加班申请信息
     */
    private void saveToServer() {
        // Sends a fresh snapshot of the form, serialized to XML, so user ids picked just before
        // this call are included.
        OvertimeApply overtimeapply = getvalues();
        String value = CommonHelper.createOvertimeApplyXml(overtimeapply);
        Log.i("xml", value);
        RequestOvertimeAsync asy = new RequestOvertimeAsync();
        asy.execute(value);
    }

    /**
     * Calls the AddJiaBan service with the form XML. A successful ResponseResult moves on to
     * IsAfterSelectedUser, and a refused one shows the server's error message.
     */
    private class RequestOvertimeAsync extends AsyncTask<String, Void, SoapObject> {
        private String msg;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected SoapObject doInBackground(String... params) {
            String value = params[0];
            SoapObject result = null;
            HashMap<String, Object> valuePairs = new HashMap<String, Object>();
            valuePairs.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
            valuePairs.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
            valuePairs.put("Value", value);
            try {
                result = ServiceHelper.Invoke("AddJiaBan", valuePairs, cxt);
            } catch (XmlPullParserException e1) {
                // A parser failure gets a fixed server-error message; any other exception passes
                // its own message.
                msg = "无法登陆服务器，服务器异常";
            } catch (Exception e) {
                msg = e.getMessage();
            }
            // A null result covers both branches above. msg holds the server error text when the
            // failure was the XmlPullParserException.
            if (result == null) {
                hideLoadingBar();
                sendErrorMsg(msg);
            }
            return result;

        }

        @Override
        protected void onPostExecute(SoapObject result) {
            if (null != result) {
                String value = result.getProperty(0).toString();
                if (!TextUtils.isEmpty(value)) {
                    try {
                        Log.i("jiaban", value);
                        ResponseResult result_value = XmlHelper
                                .deResponseResultSerialize(value);
                        if (result_value.isSuccess()) {
                            Log.i("jiaban", result_value.toString());
                            // The ResponseResult text is handed on as the JSON that
                            // IsAfterSelectedUser reads (IsSelected, id, Return).
                            IsAfterSelectedUser(result_value.toString());
                        } else {
                            Toast.makeText(cxt,
                                    result_value.getErrorMessage(),
                                    Toast.LENGTH_LONG).show();
                            hideLoadingBar();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideLoadingBar();
                        alert("提交失败");
                    }
                }
            }
        }

    }

    /**
     * The opinion is required only when mMIsAgree is false; otherwise the workflow user query
     * starts.
     */
    private void IsSelectedUser() {
        EditText et = $(EditText.class, R.id.et_sug);
        if (TextUtils.isEmpty(et.getText().toString()) && !mIsAgree) {
            alert("请填写审批意见");
            et.requestFocus();
        } else {
            selectedUserAsync();
        }
    }

    /**
     * Reads the workflow reply. The server's bill id replaces mBillID and Return is kept in
     * htReturn for the next step. If IsSelected is true, a second user pick follows; if not, the
     * flow ends with a success alert and result code 2. A missing key throws JSONException, which
     * is only logged.
     */
    private void IsAfterSelectedUser(Object obj) {
        if (null == obj) {
            return;
        }
        try {
            JSONObject object = new JSONObject(obj.toString());
            boolean isSelect = object.getBoolean("IsSelected");
            mBillID = Integer.parseInt(object.getString("id"));
            htReturn = object.getString("Return");
            if (isSelect) {
                AfterSelectedUser();

            } else {
                hideLoadingBar();
                if (mIsAddNew)
                    alert("提交成功");
                else
                    alert("处理成功");

                setResult(2);
                finish();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the approval with the opinion text, the form XML, mUserList and the result code. In
     * read-only mode the form is not sent and result becomes 3 whatever the caller passed. Success
     * continues in IsAfterSelectedUser, and failure posts case 10.
     */
    private void Approval(int result) {
        final String content = $(EditText.class, R.id.et_sug).getText().toString();
        String value = CommonHelper.createOvertimeApplyXml(getvalues());
        loading(cxt, "正在处理...");
        if (ReadOnly == 1) {
            value = "";
            result = 3;
        }
        AsyhncApprove asy = new AsyhncApprove(cxt, mMsgID, content, value, mUserList,
                3, result);
        asy.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object obj) {
                if (null != obj) {
                    IsAfterSelectedUser(obj.toString());
                }
            }
        });
        asy.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object obj) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
        asy.execute(mIsAgree);
    }

    /**
     * Submits the users picked after submission, together with the bill id and htReturn. The
     * screen closes on success only when mUserList is non-empty.
     */
    private void dealSelectedUser(int KID) {
        WorkFlowAfterSelectedUserAsync asy = new WorkFlowAfterSelectedUserAsync(cxt, mMsgID, 2270783,
                KID, mUserList, htReturn);
        asy.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object obj) {
                if (!TextUtils.isEmpty(mUserList)) {
                    if (mIsAddNew)
                        alert("提交成功");
                    else
                        alert("处理成功");
                    setResult(2);
                    finish();
                }
            }
        });
        asy.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object obj) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
        asy.execute();

    }

    private void AfterSelectedUser() {
        getSelectedUserList();
    }

    /**
     * Fetches the users the server proposes for the after-submit step. The ';' separators become
     * ',' for the picker, and aftersubmit is flagged only when there are ids. The pick returns
     * under AFTERSELECTEMPLOYEE.
     */
    private void getSelectedUserList() {
        GetWorkFlowAfterSelectedUserListAsync asy = new GetWorkFlowAfterSelectedUserListAsync(cxt, htReturn);
        asy.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object obj) {
                String id = "";
                if (null != obj) {
                    id = obj.toString().replace(';', ',');
                }
                hideLoadingBar();
                Intent intent = new Intent(cxt, WorkerSelectActivity.class);
                intent.putExtra("param", "more");
                if (!TextUtils.isEmpty(id)) {
                    intent.putExtra("key", id);
                    intent.putExtra("aftersubmit", true);
                }
                intent.putExtra("title", "选择职员");
                startActivityForResult(intent, AFTERSELECTEMPLOYEE);
            }
        });
        asy.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object obj) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = obj;
                handler.sendMessage(msg);
            }
        });
        asy.execute();
    }

    /**
     * Builds an OvertimeApply from the current form state and the workflow fields. The employee
     * name is set only when the field contains '('. Pay is set to 1 only when the pay option is
     * checked; otherwise the bean keeps its own value.
     */
    private OvertimeApply getvalues() {
        OvertimeApply overtimeapply = new OvertimeApply();
        overtimeapply.setID(ID);
        String emloyeename = auto_employee.getText().toString();
        if (emloyeename.lastIndexOf("(") > -1) {
            emloyeename = emloyeename.substring(
                    emloyeename.lastIndexOf("(") + 1, emloyeename.length() - 1);
            overtimeapply.setEmloyeename(emloyeename);
        }
        overtimeapply.setEmployeeid(employeeid);
        overtimeapply.setApplytime(et_applytime.getText().toString());
        overtimeapply.setOvertimetype(typename);
        overtimeapply.setOvertimetypeid(typeid);
        overtimeapply.setStarttime(et_starttime.getText().toString());
        overtimeapply.setEndtime(et_endtime.getText().toString());
        overtimeapply.setOvertimes(et_overtimes.getText().toString());
        overtimeapply.setApplyreason(et_reason.getText().toString());
        overtimeapply.setMsgID(mMsgID);
        overtimeapply.setBillID(mBillID);
        if (null != mOvertimeApply) {
            // Keeps the approval status of the loaded bill, so resubmitting an existing bill does
            // not drop it.
            overtimeapply.setAproveStatusID(mOvertimeApply.getAproveStatusID());
        }
        if (rbt_pay.isChecked()) {
            overtimeapply.setPay(1);
        }
        overtimeapply.setImages(accessories);
        overtimeapply.setUserList(mUserList);
        return overtimeapply;
    }

    /**
     * Read-only mode skips every check. Times that fail to parse return false with no alert. After
     * that, the employee text must be non-empty, a type must be selected and a reason must be
     * given, in that order, and the first failure shows its alert.
     */
    private boolean validate() {
        if (ReadOnly == 1)
            return true;
        long starttime = 0;
        long endtime = 0;
        try {
            // Start must not be after end; equal times pass.
            starttime = CommonHelper.getDateFormat(et_starttime.getText().toString());
            endtime = CommonHelper.getDateFormat(et_endtime.getText().toString());
            long time = endtime - starttime;
            if (time < 0) {
                alert("完成时间不能小于开始时间");
                return false;
            }
        } catch (Exception e) {
            return false;
        }

        if (TextUtils.isEmpty(auto_employee.getText().toString())) {
            alert("请选择职员");
            auto_employee.requestFocus();
            return false;
        }
        if (typeid == 0) {
            alert("请选择加班类型");
            return false;
        }
        if (TextUtils.isEmpty(et_reason.getText().toString())) {
            alert("请输入加班事由");
            et_reason.requestFocus();
            et_reason.setCursorVisible(true);
            et_reason.setFocusable(true);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is RESULT_OK. Code 30 uses the path saved by handler case 8000 and code 31 uses the
        // returned data; both open the image editor under 6789.
        if (resultCode == -1) {
            switch (requestCode) {
                case 30:
                    Intent intent1 = new Intent(cxt, ImageTuyaActivity.class);
                    intent1.putExtra("path", theLarge);
                    intent1.putExtra("position", 0);
                    startActivityForResult(intent1, 6789);
                    break;
                case 31:
                    Intent intent = new Intent(cxt, ImageTuyaActivity.class);
                    intent.putExtra("path", getUriString(this, data));
                    intent.putExtra("position", 0);
                    startActivityForResult(intent, 6789);
                    break;
            }
        } else if (requestCode == 6789) {
            if (data == null) {
                return;
            }
            String imgurl = data.getStringExtra("url");
            if (imgurl != null && !imgurl.equals("")) {
                av_checkwork.updateAccessoryView(imgurl);
            }
        }
        if (requestCode == RequestCode) {
            // 选择职员返回的值
            if (resultCode == 1) {
                Employee employee = (Employee) data.getSerializableExtra("employee");
                auto_employee.setText((employee.getNumber() == null ? ""
                        : employee.getNumber())
                        + "("
                        + (employee.getName() == null ? "" : employee.getName(

                        ))
                        + ")");
                employeeid = employee.getEmployeeID();
            }
        } else if (requestCode == SELECTED_COMMUNICATE) {
            String activity = data != null ? data.getStringExtra("Activity") : "";
            if (activity.equals("finish")) {
                setResult(2);
                finish();
            }
        } else if (requestCode == SELECTEMPLOYEE) {
            if (data == null) {
                alert("没有选择用户");
                hideLoadingBar();
                return;
            }
            String returnUsers = data.getStringExtra("id");
            if (!TextUtils.isEmpty(returnUsers)) {
                mUserList = returnUsers.replace(';', ',');
            }
            if (mIsAddNew) {
                loading(cxt, "正在提交...");
                saveToServer();
            } else {
                loading(cxt, "正在处理...");
                Approval(1);
            }
        } else if (requestCode == AFTERSELECTEMPLOYEE) {
            String returnUsers = data != null ? data.getStringExtra("id") : "";
            if (!TextUtils.isEmpty(returnUsers)) {
                mUserList = returnUsers.replace(';', ',');
            }
            dealSelectedUser(mBillID);
        }
    }

    /**
     * Delete success closes the screen through handler case 5.
     */
    private MyEventListener okListener = new MyEventListener() {

        @Override
        public void doEvent(Object sender, Object obj) {
            handler.sendEmptyMessage(5);
        }
    };

    /**
     * Delete failure shows the error through handler case 6 and keeps the screen open.
     */
    private MyEventListener failedListener = new MyEventListener() {

        @Override
        public void doEvent(Object sender, Object obj) {
            Message msg = handler.obtainMessage();
            msg.what = 6;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    };

    private MyEventListener myEventListener = new MyEventListener() {

        @Override
        public void doEvent(Object sender, Object obj) {
            if (obj != null) {
                IsAfterSelectedUser(obj.toString());
            }
        }
    };

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Compares value with each adapter item's toString() and selects the first match with
     * animation. A missing adapter or no match leaves the selection unchanged.
     */
    private void setSpinnerItemSelectedByValue(Spinner spinner, String value) {
        SpinnerAdapter apsAdapter = spinner.getAdapter();
        if (null != apsAdapter) {
            int k = apsAdapter.getCount();
            for (int i = 0; i < k; i++) {
                if (value.equals(apsAdapter.getItem(i).toString())) {
                    spinner.setSelection(i, true);
                    break;
                }
            }
        }
    }

    /**
     * 获取最新审批人
     */
    private void GetNowDealer() {
        // Loads the current approver, opinions, attachments and bill XML for mBillID. On success
        // it shows the approver, rebinds the attachments, binds the opinions and fills the form
        // with the first parsed application. Failures are sent to no listener here.
        loading(cxt, "正在拉取数据...");
        GetNowDealerAsync asy = new GetNowDealerAsync(cxt, mSourceID,
                2270783, mBillID);
        asy.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object obj) {
                hideLoadingBar();
                GetOneNewsAndOpinions newsopinion = (GetOneNewsAndOpinions) obj;
                String dealer = newsopinion.getDealer();
                String value = newsopinion.ConvertDealData();
                if (!TextUtils.isEmpty(dealer)) {
                    $(FrameLayout.class, R.id.frame_overtime)
                            .setVisibility(View.VISIBLE);
                    $(TextBox.class, R.id.tv_overtime_dealer).setText(dealer);
                }
                Opinions opinions = newsopinion.getOpinions();
                Accessories acc = newsopinion.getAccessories();
                if (null != acc) {
                    try {
                        List<Accessory> listacc = acc.getAccessoryList();
                        // Refills the shared accessories list in place, so av_checkwork and
                        // getvalues keep the same list object.
                        OvertimeApplyActivity.this.accessories.clear();
                        if (listacc != null && listacc.size() > 0) {
                            OvertimeApplyActivity.this.accessories.addAll(listacc);
                        }
                        if (accessories != null && accessories.size() > 0) {
                            av_checkwork.bind(accessories);
                        }
                    } catch (Exception e) {

                    }
                }
                if (opinions != null) {
                    List<Opinion> listop = opinions.getOpinions();
                    if (listop != null && listop.size() > 0) {
                        // The opinion view needs the screen mode, the message id and the
                        // communicate flag before bind() so it can render for this context.
                        ov = $(OpinionsView.class, R.id.ov_overtime);
                        ov.setVisibility(View.VISIBLE);
                        ov.mDataSouce = listop;
                        ov.Type = type;
                        ov.MsgID = mMsgID;
                        ov.IsCommunicate = IsCommunicate;
                        try {

                            ov.bind();
                        } catch (Exception e) {
                            Log.e("wj", e.toString());
                        }
                    }
                }
                if (!TextUtils.isEmpty(value)) {
                    try {
                        OvertimeApplys values = XmlHelper
                                .deOvertimeApplySerialize(value);
                        if (values != null) {
                            List<OvertimeApply> list = values.getList();
                            if (list != null && list.size() > 0) {
                                // Message and bill ids are stamped on the parsed bill before
                                // filldata, so they come from this screen.
                                mOvertimeApply = list.get(0);
                                mOvertimeApply.setMsgID(mMsgID);
                                mOvertimeApply.setBillID(mBillID);
                                filldata();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("wj", e.toString());
                    }
                }
            }
        });
        asy.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
