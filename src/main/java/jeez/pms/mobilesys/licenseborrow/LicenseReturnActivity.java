/*
 * Shows a license-return form and moves it through a server workflow: creating a new return,
 * approving or rejecting an existing one, or replying to a copied item. Intent extras pick the
 * mode. A positive KID loads an existing bill through GetNowDealer; otherwise the fields are
 * prefilled from a serialized LicenseBorrow. Sending or approving first asks the server whether
 * next handlers must be picked, opens WorkerSelectActivity if so, and then posts the form XML
 * through submitToServer or Approval. The server's answer goes to IsAfterSelectedUser, which may
 * start a second pick that ends in dealSelectedUser. Async callbacks and the handler share state
 * through fields such as mIsAddNew, mUserList, mBillID and htReturn, and every failure listener
 * posts message 10 so that the error is shown as an alert.
 */
package jeez.pms.mobilesys.licenseborrow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.AutoCompleteEmployeeAdapter;
import jeez.pms.asynctask.AsyhncApprove;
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
import jeez.pms.bean.LicenseBorrow;
import jeez.pms.bean.LicenseReturn;
import jeez.pms.bean.LicenseReturns;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.SelectDeptAndOrgActivity;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each person and department is kept twice: as display text in a field and a view, and as a
 * numeric id. getvalue copies both into the LicenseReturn that is serialized to XML.
 */
public class LicenseReturnActivity extends BaseActivity {

    private LinearLayout ll_bt;
    private ImageButton bt_back;
    private Context cxt;
    // 选人
    private static final int SELECTEMPLOYEE = 6;
    /**
     * Request code for a result whose "Activity" extra equals "finish"; that result closes this
     * screen with result code 2.
     */
    private static final int SELECTED_COMMUNICATE = 8;
    /**
     * Request code for the second user pick, made after the server has saved or approved the bill;
     * its result always leads to dealSelectedUser.
     */
    private static final int AFTERSELECTEMPLOYEE = 7;
    private static final int Select_PHOTO = 10;
    private Button bt_Send, bt_List, bt_Photo;
    private TextView titlestring;
    private Button mPhoto;
    private LinearLayout bt_opinion;
    private Button btn_disagree, btn_agree;
    private EditText et_sug;
    // 是否是同意
    private boolean mIsAgree;
    /**
     * Inner views taken from AutoCompleteTextBox wrappers by getAuto in initview; their text is
     * read back by validate.
     */
    private AutoCompleteTextView auto_licensename;
    private ImageView imgbt_licensename;
    private TextBox et_licensetype;
    private AutoCompleteTextView auto_returnperson;
    private ImageView imgbt_returnperson;
    private AutoCompleteTextView auto_returndept;
    private ImageView img_returndept;
    private AutoCompleteTextView auto_recipient;
    private ImageView imgbt_recipient;
    private AutoCompleteTextView auto_receivedept;
    private ImageView img_receivedept;
    private EditText et_date;
    private ImageView imgbt_date;
    private TextBox et_remark;
    /**
     * Ids come from the LicenseBorrow extra, the loaded bill, the picker results, or EmployeeDb
     * lookups by name; they stay 0 until one of these sets them.
     */
    private int returnpersonId;
    private int returndeptId;
    private int recipentId;
    private int receivedeptId;
    private int licenseId;
    // 判断 用户是点击选择 还是执行提交
    private boolean mIsAddNew = false;
    /**
     * Comma-separated ids of the chosen next handlers; the picker's semicolons are replaced with
     * commas. It is sent with approvals and with dealSelectedUser, and an empty value stops
     * dealSelectedUser from finishing the screen.
     */
    private String mUserList = "";
    private AccessoryView av_checkwork;
    private Button btnCommunicate;
    // 选择的人员
    private String returnperson;
    private String returndept;
    private String recipent;
    private String receivedept;
    private String licensename;
    /**
     * Filled only in validate from et_date. When ReadOnly is 1, validate returns before reading
     * it, so getvalue then sends whatever it held before.
     */
    private String date;
    // 申请事项 Id
    private int mBillID;
    // 审批id
    private int mMsgID;
    /**
     * Taken from the "SourceID" extra and passed only to GetNowDealerAsync.
     */
    private String mSourceID;
    /**
     * The "Type" extra. Type 1 shows the opinion bar and, when editable, the photo button; types 2
     * and 3 hide the layoutll section and show the withdraw text when MsgID is positive. It is
     * also handed to Cehui, OpinionsView and enableAllView.
     */
    private int type;
    /**
     * Attachment list shared by the AccessoryView binding and getvalue, which sends it as the
     * images. GetNowDealer clears and refills this same instance.
     */
    private List<Accessory> accessories = new ArrayList<Accessory>();
    private OpinionsView ov_licenseborrow;
    /**
     * Set from the "Return" key of the server's JSON in IsAfterSelectedUser, then passed to both
     * after-selection async tasks.
     */
    private String htReturn;//关键字
    /**
     * Image path stored by handler message 8000 and opened in ImageTuyaActivity when request 30
     * comes back with RESULT_OK.
     */
    private String theLarge = "";
    /**
     * Clicking it calls Cehui with mMsgID and type. It is made visible only for types 2 and 3 with
     * a positive MsgID.
     */
    private TextView tv_cehui;
    /**
     * Stays hidden unless GetNowDealer returns a non-empty dealer description.
     */
    private FrameLayout frame_work_dealer;
    private TextBox tv_work_dealer;

    /**
     * The order of these calls matters. initview must bind the views before getonelicensereturn
     * writes to them, and getonelicensereturn sets ReadOnly from the intent before the read-only
     * check below reads it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.licensereturn);
        jeez.pms.common.CommonHelper.initSystemBar(this);
        cxt = this;
        AppManager.getAppManager().addActivity(this);
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(this);

        initview();
        super.Sync(cxt, this, 2);
        getonelicensereturn();
        setlistener();
        // In read-only mode every picker icon and the photo button are hidden, and each input is
        // disabled, so the form can only be viewed. validate and Approval also branch on this
        // flag.
        if (ReadOnly == 1) {
            av_checkwork.setAddBtnVisible(false);
            imgbt_licensename.setVisibility(View.GONE);
            imgbt_returnperson.setVisibility(View.GONE);
            img_returndept.setVisibility(View.GONE);
            imgbt_recipient.setVisibility(View.GONE);
            img_receivedept.setVisibility(View.GONE);
            imgbt_date.setVisibility(View.GONE);
            mPhoto.setVisibility(View.GONE);
            tv_work_dealer.getEditText().setEnabled(false);
            et_licensetype.getEditText().setEnabled(false);
            et_remark.getEditText().setEnabled(false);
            auto_licensename.setEnabled(false);
            imgbt_licensename.setEnabled(false);
            auto_returnperson.setEnabled(false);
            imgbt_returnperson.setEnabled(false);
            auto_returndept.setEnabled(false);
            img_returndept.setEnabled(false);
            auto_recipient.setEnabled(false);
            imgbt_recipient.setEnabled(false);
            auto_receivedept.setEnabled(false);
            img_receivedept.setEnabled(false);
            et_date.setEnabled(false);
            imgbt_date.setEnabled(false);
            mPhoto.setEnabled(false);
        }
    }

    /**
     * Reads the mode extras into fields and then either prepares an existing bill for viewing and
     * approval or prefills a new return from a borrow record.
     */
    private void getonelicensereturn() {
        Intent intent = getIntent();
        // A missing KID gives 0, which selects the new-return branch below.
        mBillID = intent.getIntExtra("KID", 0);
        mMsgID = intent.getIntExtra("MsgID", 0);
        mSourceID = intent.getStringExtra("SourceID");
        type = intent.getIntExtra("Type", 0);
        // 是否为抄送件
        IsCommunicate = intent.getIntExtra("IsCommunicate", 0);
        ReadOnly = intent.getIntExtra("ReadOnly", 0);
        // 如果为抄送件，则不显示同意和不同意按钮,显示批注按钮,且重命名
        if (IsCommunicate == 1) {
            btn_agree.setVisibility(View.GONE);
            btn_disagree.setVisibility(View.GONE);
            $(EditText.class, R.id.et_sug).setHint("请输入回复内容");
            btnCommunicate.setText("回复");
            btnCommunicate.setVisibility(View.VISIBLE);
        }
        // For an existing bill, the send bar and the list button are hidden, attachment adding is
        // turned off, and the bill's data is fetched asynchronously.
        if (mBillID > 0) {
            if (type == 2 || type == 3) {
                $(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
                if (mMsgID > 0)
                    tv_cehui.setVisibility(View.VISIBLE);
            } else if (type == 1) {
                $(LinearLayout.class, R.id.layoutll).setVisibility(View.VISIBLE);
                bt_opinion.setVisibility(View.VISIBLE);
                if (ReadOnly == 0)
                    mPhoto.setVisibility(View.VISIBLE);
            }
            ll_bt.setVisibility(View.GONE);
            bt_List.setVisibility(View.GONE);
            av_checkwork.setAddBtnVisible(false);
            GetNowDealer();
            enableAllView(LicenseReturnActivity.this, type);
            // The add button turned off above is turned back on here, after enableAllView, but
            // only for a type 1 bill that is editable.
            if (type == 1 && ReadOnly == 0)
                av_checkwork.setAddBtnVisible(true);
        } else {
            // A new return mirrors the borrow: the borrower and borrow department become the
            // returner and return department, and the lender and lend department become the
            // recipient and receiving department. If the extra is absent, only the date that
            // initview set to today is filled.
            Serializable serializable = intent
                    .getSerializableExtra("LicenseBorrow");
            if (serializable != null) {
                LicenseBorrow licenseborrow = (LicenseBorrow) serializable;
                licensename = licenseborrow.getLicensename();
                licenseId = licenseborrow.getLicenseid();
                auto_licensename.setText(licensename);
                et_licensetype.setText(licenseborrow.getLicensetype());
                returnperson = licenseborrow.getBorrower();
                returnpersonId = licenseborrow.getBorrowerId();
                auto_returnperson.setText(returnperson);
                returndept = licenseborrow.getBorrowdept();
                returndeptId = licenseborrow.getBorrowdeptid();
                auto_returndept.setText(returndept);
                recipent = licenseborrow.getLender();
                recipentId = licenseborrow.getLenderId();
                auto_recipient.setText(recipent);
                receivedept = licenseborrow.getLenddept();
                receivedeptId = licenseborrow.getLenddeptid();
                auto_receivedept.setText(receivedept);
                // mBillID takes the borrow record's ID, so a new return is submitted with that id
                // as its license id in getvalue.
                mBillID = licenseborrow.getID();
            }
        }
    }

    // 获取当前审批状态
    private void GetNowDealer() {
        // Fetches the current dealer, the attachments, the opinions and the bill XML for mBillID;
        // called only when mBillID is positive. The spinner shown here is hidden as soon as the
        // success callback starts.
        loading(cxt, "正在拉取数据...");
        GetNowDealerAsync getnowstate = new GetNowDealerAsync(cxt, mSourceID,
                2272285, mBillID);
        getnowstate.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object result) {
                hideLoadingBar();
                GetOneNewsAndOpinions gonao = (GetOneNewsAndOpinions) result;
                String CurrentDesc = gonao.getDealer();
                if (!TextUtils.isEmpty(CurrentDesc)) {
                    frame_work_dealer.setVisibility(View.VISIBLE);
                    tv_work_dealer.setVisibility(View.VISIBLE);
                    tv_work_dealer.setText(CurrentDesc);
                }
                Opinions opinions = gonao.getOpinions();
                Accessories accessories = gonao.getAccessories();
                String oneinfoobject = gonao.ConvertDealData();
                Log.i("oneinfoobject", oneinfoobject);
                try {
                    // The list is cleared and refilled in place and rebound only when it is
                    // non-empty. Any exception here is swallowed, so the opinions and fields below
                    // are still processed.
                    if (accessories != null) {
                        List<Accessory> list = accessories.getAccessoryList();
                        LicenseReturnActivity.this.accessories.clear();
                        if (list != null && list.size() > 0) {
                            LicenseReturnActivity.this.accessories.addAll(list);
                        }
                        if (LicenseReturnActivity.this.accessories != null
                                && LicenseReturnActivity.this.accessories.size() > 0) {
                            av_checkwork
                                    .bind(LicenseReturnActivity.this.accessories);
                        }
                    }
                } catch (Exception e) {

                }
                if (opinions != null) {
                    List<Opinion> list = opinions.getOpinions();
                    // The opinions view stays hidden when there are no opinions. Type, MsgID and
                    // IsCommunicate are copied into it before bind, and a bind failure is only
                    // logged.
                    if (list != null && list.size() > 0) {
                        ov_licenseborrow.setVisibility(View.VISIBLE);
                        ov_licenseborrow.mDataSouce = list;
                        ov_licenseborrow.Type = type;
                        ov_licenseborrow.MsgID = mMsgID;
                        ov_licenseborrow.IsCommunicate = IsCommunicate;
                        try {
                            ov_licenseborrow.bind();
                        } catch (Exception e) {
                            Log.e("wj", e.toString());
                        }
                    }
                }
                // The bill XML is parsed into LicenseReturns and only the first entry fills the
                // fields and ids. A parse failure is ignored, which leaves the form as it was.
                if (!TextUtils.isEmpty(oneinfoobject)) {
                    try {
                        LicenseReturns licensereturns = XmlHelper
                                .deLicenseReturnSerialize(oneinfoobject);
                        if (licensereturns != null) {
                            List<LicenseReturn> list = licensereturns.getList();
                            if (list != null && list.size() > 0) {
                                LicenseReturn licenseret = list.get(0);
                                licensename = licenseret.getLicensename();
                                licenseId = licenseret.getLicenseid();
                                auto_licensename.setText(licensename);
                                et_licensetype.setText(licenseret
                                        .getLicensetype());
                                returnperson = licenseret.getReturnperson();
                                returnpersonId = licenseret.getReturnpersonId();
                                auto_returnperson.setText(returnperson);
                                returndept = licenseret.getReturndept();
                                returndeptId = licenseret.getReturndeptId();
                                auto_returndept.setText(returndept);
                                recipent = licenseret.getRecipient();
                                recipentId = licenseret.getRecipientId();
                                auto_recipient.setText(recipent);
                                receivedept = licenseret.getReceivedept();
                                receivedeptId = licenseret.getReceivedeptId();
                                auto_receivedept.setText(receivedept);
                                et_date.setText(licenseret.getDate());
                                et_remark.setText(licenseret.getRemark());
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
        getnowstate.execute();
    }

    // 审批
    protected void Approval(int flag) {
        String opinion = et_sug.getText().toString();
        LicenseReturn licenseret = getvalue();
        String value = CommonHelper.CreateLicenseReturnXml(licenseret);
        Log.i("xml", value);
        loading(cxt, "正在处理...");
        // 只读时不提交表单数据
        if (ReadOnly == 1) {
            value = "";
            flag = 3;
        }
        AsyhncApprove as = new AsyhncApprove(cxt, mMsgID, opinion, value,
                mUserList, 3, flag);
        as.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object result) {
                String resultstr = result.toString();
                IsAfterSelectedUser(resultstr);
            }
        });
        as.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object result) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
        // The agree or disagree choice set by the button is the task's execute argument.
        as.execute(mIsAgree);
    }

    // 提交
    protected void submitToServer() {
        LicenseReturn licenseret = getvalue();
        String value = CommonHelper.CreateLicenseReturnXml(licenseret);
        Log.i("xml", value);
        LicenseReturnAsync licenseretasyn = new LicenseReturnAsync();
        licenseretasyn.execute(value);
    }

    /**
     * Takes a snapshot of the form. The license type and remark are read straight from their text
     * boxes, while the names and the date come from fields that validate or the pickers set. The
     * license id is taken from mBillID.
     */
    private LicenseReturn getvalue() {
        LicenseReturn licenseret = new LicenseReturn();
        licenseret.setLicensename(licensename);
        licenseret.setLicenseid(mBillID);
        licenseret.setLicensetype(et_licensetype.getText().toString());
        licenseret.setReturnperson(returnperson);
        licenseret.setReturnpersonId(returnpersonId);
        licenseret.setReturndept(returndept);
        licenseret.setReturndeptId(returndeptId);
        licenseret.setRecipient(recipent);
        licenseret.setRecipientId(recipentId);
        licenseret.setReceivedept(receivedept);
        licenseret.setReceivedeptId(receivedeptId);
        licenseret.setDate(date);
        licenseret.setRemark(et_remark.getText().toString());
        licenseret.setUserList(mUserList);
        licenseret.setImages(accessories);
        return licenseret;
    }

    private void setlistener() {

        tv_cehui.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Cehui(cxt, mMsgID, type);
            }
        });
        // The photo button opens the attachment view's menu with the handler, through which
        // message 8000 can later deliver a captured image path.
        mPhoto.setOnClickListener(new android.view.View.OnClickListener() {

            public void onClick(final View v) {
                // 显示
                av_checkwork.showTabMoreDialog(handler);
            }
        });
        // 返回
        bt_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 添加附件
        bt_Photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                av_checkwork.showdialogAddAcc(handler);
            }
        });
        bt_List.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the application list for the same entity constant that the workflow tasks
                // here receive.
                final Intent intent = new Intent(cxt,
                        MyApplicationActivity.class);
                intent.putExtra("EntityID", 2272285);
                intent.putExtra("Title", "退还列表");
                startActivity(intent);
            }
        });
        imgbt_returnperson.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Single-employee picker under request code 1; onActivityResult fills the returner
                // and the department from the result.
                Intent intent = new Intent(cxt, WorkerSelectActivity.class);
                intent.putExtra("param", "single");
                startActivityForResult(intent, 1);

            }
        });
        auto_returnperson.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Suggestion rows hold the name inside parentheses at the end. The name is cut
                // from after the first "(" up to the last character, so "E01(Name)" gives "Name".
                // The id and department are then looked up by that name in the local EmployeeDb,
                // which is closed after each lookup.
                String me = ((TextView) view).getText().toString();
                returnperson = me
                        .substring(me.indexOf("(") + 1, me.length() - 1);
                returnpersonId = getIDbyName(returnperson);
                auto_returnperson.setText(returnperson);
                EmployeeDb emdb = new EmployeeDb();
                returndept = emdb.getDeptName(returnperson);
                returndeptId = emdb.getDeptID(returnperson);
                DatabaseManager.getInstance().closeDatabase();
                auto_returndept.setText(returndept);
            }
        });
        auto_returnperson.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A fresh adapter is attached on each focus gain, with threshold 1, so suggestions
                // appear after one typed character.
                if (hasFocus) {
                    AutoCompleteEmployeeAdapter ceadapter = new AutoCompleteEmployeeAdapter(
                            cxt, 0, null, "Number", 0);
                    auto_returnperson.setAdapter(ceadapter);
                    auto_returnperson.setThreshold(1);
                    auto_returnperson.setTextColor(Color.BLACK);
                }
            }
        });
        auto_returnperson.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Making the field focusable and requesting focus on click triggers the focus
                // listener that installs the adapter.
                auto_returnperson.setFocusable(true);
                auto_returnperson.setFocusableInTouchMode(true);
                auto_returnperson.requestFocus();
            }
        });
        imgbt_recipient.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 2: the recipient counterpart of the returner picker, which fills
                // the receiving department in the same way.
                Intent intent = new Intent(cxt, WorkerSelectActivity.class);
                intent.putExtra("param", "single");
                startActivityForResult(intent, 2);
            }
        });
        auto_recipient.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                String me = ((TextView) view).getText().toString();
                // Same parsing as for the returner: the name between the first "(" and the last
                // character drives the id and department lookups.
                recipent = me.substring(me.indexOf("(") + 1, me.length() - 1);
                recipentId = getIDbyName(recipent);
                auto_recipient.setText(recipent);
                EmployeeDb emdb = new EmployeeDb();
                receivedept = emdb.getDeptName(recipent);
                receivedeptId = emdb.getDeptID(recipent);
                DatabaseManager.getInstance().closeDatabase();
                auto_receivedept.setText(receivedept);
            }
        });
        auto_recipient.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AutoCompleteEmployeeAdapter ceadapter = new AutoCompleteEmployeeAdapter(
                            cxt, 0, null, "Number", 0);
                    auto_recipient.setAdapter(ceadapter);
                    auto_recipient.setThreshold(1);
                    auto_recipient.setTextColor(Color.BLACK);
                }
            }
        });
        auto_recipient.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                auto_recipient.setFocusable(true);
                auto_recipient.setFocusableInTouchMode(true);
                auto_recipient.requestFocus();
            }
        });
        img_returndept.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Department pickers use request codes 3 and 4; onActivityResult stores the
                // returned ContentValue text and value.
                Intent intent = new Intent(cxt,
                        SelectDeptAndOrgActivity.class);
                intent.putExtra("param", "选择部门");
                startActivityForResult(intent, 3);
            }
        });
        img_receivedept.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt,
                        SelectDeptAndOrgActivity.class);
                intent.putExtra("param", "选择部门");
                startActivityForResult(intent, 4);
            }
        });
        imgbt_date.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The date dialog writes into et_date, which validate copies into date before
                // submission.
                selectDateDialog(et_date, cxt);
            }
        });
        bt_Send.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                send();
            }
        });

        btn_agree.setOnClickListener(new OnClickListener() {
            // 同意
            @Override
            public void onClick(View v) {
                // mIsAgree is set before validation because Approval later passes it to the task.
                mIsAgree = true;
                if (!validate())
                    return;
                loading(cxt, "正在处理...");
                IsSelectedUser();
            }
        });
        btn_disagree.setOnClickListener(new OnClickListener() {
            // 不同意
            @Override
            public void onClick(View v) {
                // Rejecting skips the next-handler query and approves directly with flag 1.
                mIsAgree = false;
                if (!validate())
                    return;
                loading(cxt, "正在处理...");
                Approval(1);
            }
        });
    }

    /**
     * Rejecting requires an opinion; in every other case the server is asked whether next handlers
     * must be chosen before approving.
     */
    private void IsSelectedUser() {
        // 如果为不同意的话 要求必须填写批注意见 同意的话 则可以不填
        String sug = et_sug.getText().toString();
        if (TextUtils.isEmpty(sug) && !mIsAgree) {
            alert("请填写审批意见");
            et_sug.requestFocus();
            return;
        } else {
            WorkFlowBeforeSelectedUser(SELECTEMPLOYEE);
        }
    }

    // 送审
    protected void send() {
        // Marks this flow as a submission, so the shared callbacks pick submitToServer and the
        // "submitted" message instead of the approval path. Nothing shown here resets it.
        mIsAddNew = true;
        if (!validate())
            return;
        loading(cxt, "正在提交...");
        WorkFlowBeforeSelectedUser(SELECTEMPLOYEE);
    }

    /**
     * Asks the server whether handlers must be picked, and expects JSON with "IsSelected" and
     * "UserList". When a pick is needed, message 2 opens the picker with UserList as candidates;
     * when it is not, message 3 submits or approves at once. A null or empty result, or a JSON
     * error, sends no message.
     */
    private void WorkFlowBeforeSelectedUser(final int flag) {
        // 处理前 获取是否需要选择人员
        WorkFlowSelectedUserAsync wfsua = new WorkFlowSelectedUserAsync(cxt,
                mMsgID, 2272285);
        wfsua.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object result) {
                if (result != null) {
                    String value = result.toString();
                    Log.i("wj", value);
                    if (!TextUtils.isEmpty(value)) {
                        try {
                            JSONObject json = new JSONObject(value);
                            boolean IsSelected = json.getBoolean("IsSelected");
                            if (IsSelected) {
                                Message msg = handler.obtainMessage();
                                msg.what = 2;
                                msg.arg1 = flag;
                                msg.obj = json.getString("UserList");
                                handler.sendMessage(msg);
                            } else {
                                // 无需选择 直接提交
                                handler.sendEmptyMessage(3);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        wfsua.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object result) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
        wfsua.execute();
    }

    // 验证输入
    private boolean validate() {
        if (ReadOnly == 1) {
            return true;
        }
        licensename = auto_licensename.getText().toString();
        returnperson = auto_returnperson.getText().toString();
        date = et_date.getText().toString();
        if (TextUtils.isEmpty(licensename)) {
            alert("请先选择证照");
            return false;
        }
        if (TextUtils.isEmpty(returnperson)) {
            alert("请先录入归还人");
            return false;
        }
        if (TextUtils.isEmpty(date)) {
            alert("请先录入归还时间");
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Image results: request 31 is a picked image resolved through getUriString, and request
        // 30 reopens the stored theLarge path. Both go to ImageTuyaActivity under request 6789.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 31:// 选取图片
                    Intent intent = new Intent(cxt, ImageTuyaActivity.class);
                    intent.putExtra("path", getUriString(LicenseReturnActivity.this, data));
                    intent.putExtra("position", 0);
                    startActivityForResult(intent, 6789);
                    break;
                case 30:
                    Intent intent1 = new Intent(cxt, ImageTuyaActivity.class);
                    intent1.putExtra("path", theLarge);
                    intent1.putExtra("position", 0);
                    startActivityForResult(intent1, 6789);
                    break;
            }
        } else if (requestCode == 6789) {
            if (data == null)
                return;
            final String path = data.getStringExtra("url");
            if (path != null && !path.equals("")) {
                av_checkwork.updateAccessoryView(path);
            }
        }

        // This chain is checked independently of the image block above, by request code alone.
        Employee employee = null;
        if (requestCode == 1) {// 员工选人
            // The employee picker signals success with result code 1 rather than RESULT_OK, and
            // returns the Employee as the "employee" extra.
            if (resultCode == 1) {
                if (data != null) {
                    employee = (Employee) data.getSerializableExtra("employee");
                    auto_returnperson.setText((employee.getName() != null) ? employee
                            .getName() : "");
                    auto_returnperson.performCompletion();
                    String name = employee.getName();
                    returnperson = name;
                    returnpersonId = getIDbyName(name);
                    EmployeeDb emdb = new EmployeeDb();
                    returndept = emdb.getDeptName(name);
                    returndeptId = emdb.getDeptID(name);
                    DatabaseManager.getInstance().closeDatabase();
                    auto_returndept.setText(returndept);
                }
            }
        } else if (requestCode == SELECTED_COMMUNICATE) {
            // A null intent yields "", so the equals check still runs without data.
            String Activity = data != null ? data.getStringExtra("Activity")
                    : "";
            if (Activity.equals("finish")) {
                setResult(2);
                finish();
            }
        } else if (requestCode == 2) {
            if (resultCode == 1) {
                if (data != null) {
                    employee = (Employee) data.getSerializableExtra("employee");
                    auto_recipient.setText((employee.getName() != null) ? employee
                            .getName() : "");
                    auto_recipient.performCompletion();
                    String name = employee.getName();
                    recipent = name;
                    recipentId = getIDbyName(name);
                    EmployeeDb emdb = new EmployeeDb();
                    receivedept = emdb.getDeptName(name);
                    receivedeptId = emdb.getDeptID(name);
                    DatabaseManager.getInstance().closeDatabase();
                    auto_receivedept.setText(receivedept);
                }
            }
        } else if (requestCode == 3) {
            // Department results are read without checking the result code. Both the text and the
            // id are kept, and the id is also stored as the view's tag.
            if (data != null) {
                ContentValue cv = (ContentValue) data
                        .getSerializableExtra("SelectValue");
                returndept = cv.getText();
                returndeptId = cv.getValue();
                auto_returndept.setText(returndept);
                auto_returndept.setTag(returndeptId);
            }
        } else if (requestCode == 4) {
            if (data != null) {
                ContentValue cv = (ContentValue) data
                        .getSerializableExtra("SelectValue");
                receivedept = cv.getText();
                receivedeptId = cv.getValue();
                auto_receivedept.setText(receivedept);
                auto_receivedept.setTag(receivedeptId);
            }
        } else if (requestCode == SELECTEMPLOYEE) {
            // 选择下一步经办人员
            if (data == null) {
                alert("没有选择用户");
                hideLoadingBar();
                return;
            }
            // Picker ids arrive separated by semicolons, for example "3;7", and become "3,7". An
            // empty result keeps the previous mUserList.
            String list = data.getStringExtra("id");
            if (!TextUtils.isEmpty(list)) {
                mUserList = list.replace(';', ',');
            }
            // 选择好人员 开始传送
            if (mIsAddNew) {
                loading(cxt, "正在提交...");
                submitToServer();
            } else {
                loading(cxt, "正在处理...");
                Approval(1);
            }
        } else if (requestCode == AFTERSELECTEMPLOYEE) {
            // The list is cleared first so that no stale ids are resent. dealSelectedUser still
            // runs when nothing was chosen.
            mUserList = "";
            if (data != null) {
                String list = data.getStringExtra("id");
                if (!TextUtils.isEmpty(list)) {
                    mUserList = list.replace(';', ',');
                }
            }
            dealSelectedUser(mBillID);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports the handlers chosen after saving, together with the bill id and htReturn. On success
     * the screen closes with result code 2 only when mUserList is non-empty; failures are posted
     * as message 10.
     */
    private void dealSelectedUser(final int LinkKID) {
        // 处理结果的后续事务
        WorkFlowAfterSelectedUserAsync wfsua = new WorkFlowAfterSelectedUserAsync(
                cxt, mMsgID, 2272285, LinkKID, mUserList, htReturn);
        wfsua.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object result) {
                {
                    if (!TextUtils.isEmpty(mUserList)) {
                        if (mIsAddNew) {
                            alert("提交成功");
                        } else {
                            alert("处理成功");
                        }
                        setResult(2);
                        finish();
                    }
                }
            }
        });
        wfsua.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object result) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
        wfsua.execute();
    }

    /**
     * Opens EmployeeDb for a single id lookup by name and closes the shared database through
     * DatabaseManager afterwards.
     */
    private int getIDbyName(String name) {
        EmployeeDb emdb = new EmployeeDb();
        int id = emdb.getIdByname(name);
        DatabaseManager.getInstance().closeDatabase();
        return id;
    }

    /**
     * Posts a new return's XML to the CreateReturnCertificationInfo SOAP method, with the database
     * number and user id read from the app configuration.
     */
    private class LicenseReturnAsync extends AsyncTask<String, Void, SoapObject> {

        private String msg;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected SoapObject doInBackground(String... arg0) {
            SoapObject result = null;
            String value = arg0[0];
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("DbName",
                    CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
            params.put("UserID",
                    CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
            params.put("Value", value);

            // A parser error gives a fixed server-error text, while any other exception keeps its
            // message. Whenever no result came back, the spinner is hidden and that text is
            // reported.
            try {
                String methodName = "CreateReturnCertificationInfo";
                result = ServiceHelper.Invoke(methodName, params, cxt);
            } catch (XmlPullParserException e1) {
                hideLoadingBar();
                sendErrorMsg("无法登陆服务器，服务器异常");
            } catch (Exception e) {
                msg = e.getMessage();
            }
            if (result == null) {
                hideLoadingBar();
                sendErrorMsg(msg);
            }
            return result;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            if (result != null) {
                // The first property holds a ResponseResult XML. On success its string form is
                // passed to IsAfterSelectedUser, which parses it as JSON; on failure the server's
                // error message is shown as a long toast and the spinner is hidden.
                String returndata = result.getProperty(0).toString();
                if (!TextUtils.isEmpty(returndata)) {
                    try {
                        Log.i("licensereturn", returndata);
                        ResponseResult response = XmlHelper
                                .deResponseResultSerialize(returndata);
                        if (response.isSuccess()) {
                            Log.i("licenreturn", response.toString());
                            IsAfterSelectedUser(response.toString());
                        } else {
                            Toast.makeText(cxt,
                                    response.getErrorMessage(),
                                    Toast.LENGTH_LONG).show();
                            hideLoadingBar();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reply path for copied items, reached only through the reply button when IsCommunicate is 1.
     * Empty content is rejected with an alert before any request is made.
     */
    private void reply() {
        String ReplyContent = $(EditText.class, R.id.et_sug).getText()
                .toString();
        if (TextUtils.isEmpty(ReplyContent)) {
            alert("请输入回复内容！");
            return;
        }
        loading(cxt, "正在发送...");
        ReplyAsyhnc reply = new ReplyAsyhnc(cxt, mMsgID, ReplyContent);
        reply.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object result) {
                if (result != null) {
                    getreply(result);
                }
            }
        });
        reply.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object result) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
        reply.execute(mIsAgree);
    }

    // 回复时间返回事件
    private void getreply(Object result) {
        hideLoadingBar();
        alert("回复成功");
        setResult(2);
        finish();
    }

    /**
     * Binds every view, gives the attachment view this activity and the handler, and sets the
     * default date to today. It must run before any method that touches the views.
     */
    private void initview() {
        av_checkwork = $(AccessoryView.class, R.id.av_licenseborrow);
        av_checkwork.bindActivityAndHandler(this, handler);
        try {
            // Binds the empty attachment list at first; GetNowDealer refills it later for existing
            // bills.
            av_checkwork.bind(accessories);
        } catch (Exception e) {
            e.printStackTrace();
        }
        btnCommunicate = (Button) findViewById(R.id.btnCommunicate);
        btnCommunicate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IsCommunicate == 1) {
                    reply();
                }
            }
        });

        frame_work_dealer = (FrameLayout) findViewById(R.id.frame_work_dealer);
        tv_work_dealer = (TextBox) findViewById(R.id.tv_work_dealer);
        ov_licenseborrow = (OpinionsView) findViewById(R.id.ov_licenseborrow);
        bt_back = (ImageButton) findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        titlestring = (TextView) findViewById(R.id.titlestring);
        titlestring.setText("证照退还");
        bt_opinion = (LinearLayout) findViewById(R.id.bt_opinion);
        btn_disagree = (Button) findViewById(R.id.btn_disagree);
        btn_agree = (Button) findViewById(R.id.btn_agree);
        et_sug = (EditText) findViewById(R.id.et_sug);
        ll_bt = (LinearLayout) findViewById(R.id.ll_bt);
        bt_Send = (Button) findViewById(R.id.bt_Send);
        bt_List = (Button) findViewById(R.id.bt_tlist);
        bt_Photo = (Button) findViewById(R.id.bt_Photo);
        auto_licensename = ((AutoCompleteTextBox) findViewById(R.id.auto_licensename))
                .getAuto();
        imgbt_licensename = (ImageView) findViewById(R.id.imgbt_licensename);
        et_licensetype = (TextBox) findViewById(R.id.et_licensetype);
        auto_returnperson = ((AutoCompleteTextBox) findViewById(R.id.auto_returnperson))
                .getAuto();
        imgbt_returnperson = (ImageView) findViewById(R.id.imgbt_returnperson);
        auto_returndept = ((AutoCompleteTextBox) findViewById(R.id.auto_returndept))
                .getAuto();
        img_returndept = (ImageView) findViewById(R.id.img_returndept);
        auto_recipient = ((AutoCompleteTextBox) findViewById(R.id.auto_recipient))
                .getAuto();
        imgbt_recipient = (ImageView) findViewById(R.id.imgbt_recipient);
        auto_receivedept = ((AutoCompleteTextBox) findViewById(R.id.auto_receivedept))
                .getAuto();
        img_receivedept = (ImageView) findViewById(R.id.img_receivedept);
        et_date = ((TextBox) findViewById(R.id.et_date)).getEditText();
        et_date.setText(BaseActivity.getNowDate());
        imgbt_date = (ImageView) findViewById(R.id.imgbt_date);
        et_remark = (TextBox) findViewById(R.id.et_remark);
        mPhoto = (Button) findViewById(R.id.btnPhoto);
        // The license name and both department picker icons start hidden, so departments are
        // normally filled by the lookups done when a person is picked.
        imgbt_licensename.setVisibility(View.GONE);
        img_returndept.setVisibility(View.GONE);
        img_receivedept.setVisibility(View.GONE);
        tv_cehui = (TextView) findViewById(R.id.tv_cehui);
    }

    /**
     * Expects JSON with "IsSelected", "id" and "Return". For example,
     * {"IsSelected":false,"id":"15","Return":"r"} sets mBillID to 15 and htReturn to "r", shows
     * success and finishes with result code 2. A true flag starts the second handler pick. JSON
     * errors are only printed.
     */
    private void IsAfterSelectedUser(Object result) {
        if (result == null)
            return;
        try {
            JSONObject json = new JSONObject(result.toString());
            boolean IsSelected = json.getBoolean("IsSelected");
            mBillID = Integer.parseInt(json.getString("id"));
            htReturn = json.getString("Return");
            if (IsSelected) {
                AfterSelectedUser();
            } else {
                // 无需选择 直接处理
                hideLoadingBar();
                if (mIsAddNew) {
                    alert("提交成功");
                } else {
                    alert("处理成功");
                }
                setResult(2);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void AfterSelectedUser() {
        // 后续选人
        getSelectedUserList();
    }

    /**
     * Fetches candidate handlers for htReturn and converts their semicolons to commas. It then
     * opens a multi-select picker under AFTERSELECTEMPLOYEE, adding "key" and "aftersubmit" only
     * when candidates exist.
     */
    private void getSelectedUserList() {
        GetWorkFlowAfterSelectedUserListAsync getselected = new GetWorkFlowAfterSelectedUserListAsync(
                cxt, htReturn);
        getselected.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object result) {
                String key = "";
                if (result != null) {
                    key = result.toString();
                    key = key.replace(';', ',');
                }
                Intent intent = new Intent(cxt, WorkerSelectActivity.class);
                intent.putExtra("param", "more");
                if (!TextUtils.isEmpty(key)) {
                    intent.putExtra("key", key);
                    intent.putExtra("aftersubmit", true);
                }
                intent.putExtra("title", "选择职员");
                startActivityForResult(intent, AFTERSELECTEMPLOYEE);
            }
        });
        getselected.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object result) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
        getselected.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Created with the no-argument constructor while the activity is constructed, so it runs on
     * the main thread. Async callbacks post here to change views and start activities.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The server required a pick before sending: this opens a multi-select picker
                // whose result returns as SELECTEMPLOYEE, with the server's user list as
                // candidates when it is non-empty.
                case 2:
                    hideLoadingBar();
                    String userlist = "";
                    if (msg.obj != null) {
                        userlist = msg.obj.toString();
                    }
                    Intent intent = new Intent(cxt, WorkerSelectActivity.class);
                    intent.putExtra("param", "more");
                    if (!TextUtils.isEmpty(userlist)) {
                        intent.putExtra("key", userlist);
                    }
                    intent.putExtra("title", "选择职员");
                    startActivityForResult(intent, SELECTEMPLOYEE);
                    break;
                // No pick is needed, so a new return is submitted and an existing bill is approved
                // with flag 1.
                case 3:
                    if (mIsAddNew) {
                        submitToServer();
                    } else {
                        Approval(1);
                    }
                    break;
                case 10:// 错误
                    String error = (String) msg.obj;
                    if (error != null)
                        alert(error);
                    hideLoadingBar();
                    break;
                // Stores the image path posted here by the attachment view so that request 30 can
                // reopen it.
                case 8000:
                    theLarge = (String) msg.obj;
                    break;
            }
        }
    };
    private int IsCommunicate = 0;// 抄送 1是 0不是
    private int ReadOnly = 0;// 1为只读 0为可操作

}
