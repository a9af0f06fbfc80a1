/*
 * Drives one acceptance-inspection bill screen: it loads the bill, shows its parent and child
 * check items in an expandable list, and lets the user agree, disagree, reply, save locally or
 * submit to the workflow. The bill comes either from a CheckPlanBean extra, rebuilt from
 * UndertakeCheckDb, or from the server through the GetCheckBillByID and GetCheckBillContent SOAP
 * calls run on worker threads. Worker threads report back by posting numbered messages to the
 * single handler field, which updates the widgets. Submitting runs a fixed chain: validate, ask
 * the workflow whether a next handler must be preselected, approve, then optionally pick follow-up
 * users, and finally mark the local record as processed. The fields parentItems, accessories,
 * mMsgID, mBillID, Type and ReadOnly carry state between these steps and the results that child
 * activities return to onActivityResult.
 */
package jeez.pms.mobilesys.undertakecheck;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jeez.pms.adapter.CheckItemsAdapter;
import jeez.pms.asynctask.AsyhncApprove;
import jeez.pms.asynctask.GetNowDealerAsync;
import jeez.pms.asynctask.GetSeverityLevelAsync;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.ReplyAsyhnc;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.AreaDevice;
import jeez.pms.bean.CheckItems;
import jeez.pms.bean.CheckPlanBean;
import jeez.pms.bean.ContentItem;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.House;
import jeez.pms.bean.Issue;
import jeez.pms.bean.Issues;
import jeez.pms.bean.Items;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.bean.ParentItem;
import jeez.pms.bean.PersonalData;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.SeverityLevel;
import jeez.pms.bean.UndertakeCheck;
import jeez.pms.bean.UndertakeCheckItem;
import jeez.pms.bean.UndertakeCheckItems;
import jeez.pms.bean.UndertakeChecks;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.NeedDataSync;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.UndertakeBaseDataDb;
import jeez.pms.common.UndertakeCheckDb;
import jeez.pms.common.UndertakeCheckTempDb;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.MyListView;
import jeez.pms.view.NestedExpandaleListView;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class UndertakeCheckActivity extends BaseActivity {

    private Button bt_List;

    private Button bt_Local;

    private Button bt_Send;

    private TextView titlestring;

    /**
     * The bill being shown. getdata (local), getbilldata (server) and refreshView (temp store)
     * replace it. onlineSaveLocal, Approval and the attachment results change it in place, so it
     * must be non-null before any of them run.
     */
    private UndertakeCheck undertakeCheck;

    private Button bt_addtuya;

    private MyListView lv_item;

    private Context cxt;

    private NestedExpandaleListView elv_item;


    /**
     * Account database number read from the "DbNumber" config key. Every SOAP call sends it as
     * DbName, and setDeadLine's item lookup also receives it.
     */
    private String Dbname;



    private LinearLayout ll_layoutll;

    private Button btn_agree;

    private Button btn_disagree;

    private EditText et_sug;

    private EditText tb_checktime;

    private Button bt_tlist;

    /**
     * Set by the agree or disagree button before validation. validate and localValidate require an
     * opinion only when it is false, and the value is handed to AsyhncApprove.execute and
     * ReplyAsyhnc.execute.
     */
    private boolean mIsAgree;

    private boolean isConnect;

    private String checkDate;

    private String text;
    private String username;

    private String name;

    private int param;

    private boolean isListOpen = true;

    private CheckItemsAdapter checkItemsAdapter;

    /**
     * Message id of the to-do. Together with UserID it keys every local database row, and
     * GetCheckBillContent sends it as Value. For bills opened from a plan it is looked up from the
     * bill id.
     */
    private int mMsgID;

    private House house;

    private String dealerString;

    /**
     * Index of the child inside its group, for the item last edited in a child activity. Each
     * onActivityResult branch copies it from the result intent before changing the matching
     * element of parentItems.
     */
    private int childPosition;
    private int groupPosition;

    private String content;

    /**
     * Bill id, taken from the "KID" extra or from the plan. IsAfterSelectedUser overwrites it with
     * the "id" value from the approval response, and that value is what dealSelectedUser later
     * sends.
     */
    private int mBillID;

    private Button mPhoto;
    private Button btnCommunicate;

    /**
     * Config flag UseIssueReCheck, default 0. validate uses it only to pick the message wording: 0
     * asks the user to choose a classification or picture, 1 asks them to add an issue. Any other
     * value shows no alert, but the check still fails.
     */
    private int useIssueReCheck;

    private SharedPreferences sp;

    private String id_2;

    /**
     * Comma-separated user ids chosen in WorkerSelectActivity, with semicolons converted to
     * commas. It is sent with the approval and with the after-selection workflow call. A new
     * selection overwrites it only when the selection is non-empty.
     */
    private String mUserList = "";

    /**
     * True when the bill came from a CheckPlanBean extra. It decides whether agree or disagree
     * opens the save/submit dialog, and whether closing after approval waits for a successful
     * local update.
     */
    private boolean islocal = false;
    private UndertakeCheckItem localundertakeCheck;

    /**
     * 1 for re-check bills (isIsReCheck) and 0 otherwise. validate and localValidate read
     * ReConclusionID or ConclusionID according to this value.
     */
    private int checktype;

    private String mSourceID;

    private Button btn_save_local;

    private LinearLayout ll_save_local;

    private ImageView iv_achecktime;

    private ImageView iv_detailZ;

    private LinearLayout ly_detailZ;

    private TextView tv_detailZ;

    private AreaDevice areaDevice;

    private List<ContentValue> contentValues;

    private LinearLayout ll_textview;

    private int UserID;

    /**
     * Screen mode. 1 shows the approve panel and, unless ReadOnly, the attachment buttons. 2 and 3
     * hide editing, and may show the tv_cehui link. Local plans get 2 when contentType is -3 and 1
     * otherwise.
     */
    private int Type;
    private AccessoryView av_checkwork;//查验单附件
    private OpinionsView ov_undertakecheck;//查验单意见
    private List<ParentItem> parentItems;
    /**
     * Bill-level attachments. Every refill clears and re-adds into this same list object instead
     * of assigning a new one, and setAcList hands this object to undertakeCheck before saving or
     * approving.
     */
    private List<Accessory> accessories = new ArrayList<Accessory>();

    private ImageButton bt_back;

    /**
     * 1 switches the screen to reply mode: the agree and disagree buttons are hidden, and
     * btnCommunicate sends et_sug as a reply.
     */
    private int IsCommunicate = 0; //1:回复
    private TextView tv_cehui;

    /**
     * Request code for choosing users before approval. WorkFlowBeforeSelectedUser(3) passes it as
     * msg.arg1, and handler case 11 uses it in startActivityForResult.
     */
    private static final int SELECTEMPLOYEE = 3;
    /**
     * Request code for choosing follow-up users after an approval whose response had IsSelected
     * true. Its result leads to dealSelectedUser.
     */
    private static final int AFTERSELECTEMPLOYEE = 4;
    private static final int SELECTED_COMMUNICATE = 8;

    /**
     * 1 makes the bill view-only. The attachment add button, the photo button, the dealer box and
     * the date picker are disabled. Approval then sends an empty bill XML with node index 3.
     */
    private int ReadOnly = 0; //是否只读

    private TextBox tv_work_dealer;//当前处理人


    /**
     * File path delivered through handler message 8000. It is used as the photo to edit when
     * request code 30 returns.
     */
    private String theLarge = "";

    /**
     * The order matters. Config and personal data are read first, so UserID, Dbname and username
     * exist. initview must run before setlistener, because the listeners are attached to the views
     * it finds. filldata comes last: it only posts message 3, so getdata runs on the main thread
     * after the views are ready. The connectivity receiver registered here is removed in
     * onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.undertakecheck);
        // 使用统一的系统顶栏样式
        CommonHelper.initSystemBar(this);
        cxt = this;
        AppManager.getAppManager().addActivity(this);
        CrashHandler.getInstance().init(UndertakeCheckActivity.this);
        UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
        Dbname = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
        SelfInfoDb db = new SelfInfoDb();
        PersonalData data = db.getPersonalData();
        // Each database helper use here and below is followed by closeDatabase on the shared
        // DatabaseManager.
        DatabaseManager.getInstance().closeDatabase();
        username = data.getName();
        Sync(cxt, UndertakeCheckActivity.this, 2);
        sp = cxt.getSharedPreferences("Config", 0);
        // Defaults to 0 when the key is absent, which selects the "choose classification /
        // picture" message wording in validate.
        useIssueReCheck = sp.getInt("UseIssueReCheck", 0);
        initview();
        setlistener();
        filldata();
        isConnect = CommonHelper.isConnectNet(cxt);


        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myReceiver, filter);


    }

    /**
     * Checks the local table on a worker thread and fetches severity levels from the server only
     * when none exist for UserID.
     */
    private void loadSeverityLevel() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                UndertakeBaseDataDb db = new UndertakeBaseDataDb();
                boolean hasSeverityLevel = db.hasSeverityLevel(UserID);
                DatabaseManager.getInstance().closeDatabase();
                if (!hasSeverityLevel) {
                    getSeverityLevelData();
                }
            }
        }).start();
    }

    /**
     * The success listener does nothing. A failure posts message 1, which shows the error text and
     * hides the loading bar.
     */
    private void getSeverityLevelData() {
        GetSeverityLevelAsync ga = new GetSeverityLevelAsync(cxt);
        ga.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object event) {

            }
        });
        ga.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object event) {
                Log.e("GetSeverityLevelAsync", event.toString());
                Message msg = handler.obtainMessage();
                msg.obj = event.toString();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });

        ga.execute();
    }

    /**
     * Posting message 3 from a thread hands control back to the handler, which was created on the
     * main thread. The loading dialog and getdata therefore run on the main thread, after onCreate
     * has returned.
     */
    private void filldata() {
        new Thread(new Runnable() {

            public void run() {
                try {
                    handler.sendEmptyMessage(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 从前一个页面获取数据
    private void getdata() {

        // Chooses the data source by the "undertakecheck" extra. Without it, the intent extras
        // identify the bill and getbilldata fetches it from the server. With it, the bill, its
        // items, its content lines and its attachments are all rebuilt from UndertakeCheckDb.
        Intent intent = getIntent();
        if (intent != null) {
            CheckPlanBean checkplanitem = null;
            checkplanitem = (CheckPlanBean) intent.getSerializableExtra("undertakecheck");
            if (checkplanitem == null) {
                // Message 16 shows the loading dialog. The server path hides it later through
                // message 1, message 15 or getnowdealman.
                handler.sendEmptyMessage(16);
                islocal = false;
                mBillID = intent.getIntExtra("KID", 0);
                Type = intent.getIntExtra("Type", 0);
                mSourceID = intent.getStringExtra("SourceID");
                mMsgID = intent.getIntExtra("MsgID", 0);
                IsCommunicate = intent.getIntExtra("IsCommunicate", 0);
                ReadOnly = intent.getIntExtra("ReadOnly", 0);
                // Reply mode replaces agree/disagree with a single reply button and changes the
                // opinion box hint to ask for the reply text.
                if (IsCommunicate == 1) {
                    btn_agree.setVisibility(View.GONE);
                    btn_disagree.setVisibility(View.GONE);
                    $(EditText.class, R.id.et_sug).setHint("请输入回复内容");
                    btnCommunicate.setText("回复");
                    btnCommunicate.setVisibility(View.VISIBLE);
                }
                Log.i("mBillID", mBillID + "");
                Log.i("Type", Type + "");
                Log.i("mSourceID", mSourceID + "");
                Log.i("msgId", mMsgID + "");
                // Type 1 may enable the approve panel before the bill arrives. getnowdealman can
                // still hide it when the server says the user cannot check.
                if (Type == 1) {
                    if (ReadOnly == 0) {
                        av_checkwork.setAddBtnVisible(true);
                        mPhoto.setVisibility(View.VISIBLE);
                    }
                    ll_layoutll.setVisibility(View.VISIBLE);
                }
                getbilldata();

            } else {
                // Local path. Type is derived from the plan: contentType -3 gives 2 (view-only),
                // and any other value gives 1.
                islocal = true;
                int contentType = checkplanitem.getContentType();
                Log.i("tester", "contentType = " + contentType);
                UndertakeCheckDb db = new UndertakeCheckDb();
                mBillID = checkplanitem.getID();
                // The message id comes from the local row for this user and bill. The stored text
                // must be numeric for Integer.valueOf to accept it.
                mMsgID = Integer.valueOf(db.queryMsgIDByBillID(String.valueOf(UserID), String.valueOf(mBillID)));
                if (contentType == -3) {
                    Type = 2;
                } else {
                    Type = 1;
                }


                // An XML declaration is prepended to the stored content before deserialising it
                // into Items. Message 14 then renders those Items as name/value rows.
                String contentxml = "<?xml version='1.0' encoding='utf-8'?>" + db.querycontentxml(String.valueOf(UserID), String.valueOf(mMsgID));
                try {
                    Items items = XmlHelper.deItemsSerialize(contentxml.toString());
                    Message msg = handler.obtainMessage();
                    msg.obj = items;
                    msg.what = 14;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                undertakeCheck = db.queryUndertakeCheck(String.valueOf(UserID), String.valueOf(mMsgID), mBillID);
                // Same rule as on the server path: re-check bills validate against ReConclusionID.
                checktype = undertakeCheck.isIsReCheck() ? 1 : 0;
                Log.i("checktype", String.valueOf(checktype));
                parentItems = db.queryUnderItems(Dbname, String.valueOf(UserID), String.valueOf(mMsgID), undertakeCheck.getCheckItems());
                DatabaseManager.getInstance().closeDatabase();
                mIsAgree = undertakeCheck.isIsAgree();
                et_sug.setText(undertakeCheck.getOpinion());
                // Message 4 formats the check date and builds the adapter from parentItems.
                // Because this method already runs on the main thread, the message is handled
                // after getdata returns.
                handler.sendEmptyMessage(4);
                List<Accessory> as = undertakeCheck.getAcList();
                accessories.clear();
                if (as != null) {
                    accessories.addAll(as);
                }
                if (accessories.size() > 0) {
                    try {
                        av_checkwork.bind(accessories);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Message 15 only hides the loading bar that message 3 opened.
                handler.sendEmptyMessage(15);
            }
        }
        // The read-only lock is applied after either source has been chosen. On the server path it
        // runs while the bill is still loading in the background.
        if (ReadOnly == 1) {
            av_checkwork.setAddBtnVisible(false);
            mPhoto.setVisibility(View.GONE);
            tv_work_dealer.getEditText().setEnabled(false);
            iv_achecktime.setEnabled(false);

        }
    }

    // 从服务器获取查验单数据
    private void getbilldata() {
        // The fetch runs on a new thread. The chain is: GetCheckBillByID, then a ResponseResult
        // wrapper, then UndertakeChecks from the wrapper's text; only the first bill is used. On
        // success, getnowdealman is requested and message 4 builds the list. getcontent then
        // fetches the content lines in both the success and failure cases.
        handler.sendEmptyMessage(16);
        new Thread(new Runnable() {

            public void run() {
                try {
                    HashMap<String, Object> pros = new HashMap<String, Object>();
                    pros.put("DbName", Dbname);
                    pros.put("UserID", UserID);
                    pros.put("ID", mBillID);
                    Log.d("map", pros.toString());
                    SoapObject result = ServiceHelper.Invoke("GetCheckBillByID", pros, cxt);
                    if (result != null) {
                        String recheckbill = result.getProperty(0).toString();
                        if (!TextUtils.isEmpty(recheckbill)) {
                            try {
                                Message msg = handler.obtainMessage();
                                ResponseResult bill = XmlHelper.deResponseResultSerialize(recheckbill);
                                // A successful wrapper's text is fed to a second deserializer. A
                                // failed wrapper shows its error message through message 1
                                // instead.
                                if (bill.isSuccess()) {
                                    Log.d("checkbill", bill.toString());
                                    UndertakeChecks uc = XmlHelper.deUndertakeChecksSerialize(bill.toString());
                                    if (uc != null) {
                                        List<UndertakeCheck> ucs = uc.getUndertakeChecks();
                                        if (ucs != null && ucs.size() > 0) {
                                            undertakeCheck = ucs.get(0);
                                            checktype = undertakeCheck.isIsReCheck() ? 1 : 0;
                                            CheckItems cis = undertakeCheck.getCheckItems();
                                            // Items from the server replace any previous
                                            // parentItems. The adapter only sees them once message
                                            // 4 rebuilds it.
                                            parentItems = cis.getParentItems();
                                            getnowdealman();

                                            handler.sendEmptyMessage(4);
                                        }
                                    }
                                } else {
                                    msg.what = 1;
                                    msg.obj = bill.getErrorMessage();
                                    Log.e("getbilldata", bill.getErrorMessage());
                                    handler.sendMessage(msg);
                                }
                                // Message 5 has an empty case in the handler and changes nothing.
                                handler.sendEmptyMessage(5);

                            } catch (Exception e) {
                                e.printStackTrace();
                                // If parsing throws, content lines are still requested before the
                                // "加载数据失败" alert and the early return, so the second getcontent
                                // call below is skipped.
                                getcontent();
                                handler.sendMessage(handler.obtainMessage(1, "加载数据失败"));
                                return;
                            }

                        }

                    }
                    getcontent();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(1, "加载数据失败"));
                }
            }
        }).start();

    }

    /**
     * Runs on the caller's thread (getbilldata's worker). It unwraps the ResponseResult into Items
     * and posts message 14. An empty reply or any exception leaves the content panel without rows
     * and shows no message.
     */
    protected void getcontent() {
        try {
            handler.sendEmptyMessage(16);
            HashMap<String, Object> pros = new HashMap<String, Object>();
            pros.put("DbName", Dbname);
            pros.put("UserID", UserID);
            pros.put("Value", mMsgID);
            SoapObject result = ServiceHelper.Invoke("GetCheckBillContent", pros, cxt);
            if (result != null) {
                String contentstr = result.getProperty(0).toString();
                if (!TextUtils.isEmpty(contentstr)) {
                    Log.i("content1", contentstr);
                    ResponseResult res = XmlHelper.deResponseResultSerialize(contentstr);
                    Log.i("content", res.toString());
                    Items items = XmlHelper.deItemsSerialize(res.toString());
                    Message msg = handler.obtainMessage();
                    msg.obj = items;
                    msg.what = 14;
                    handler.sendMessage(msg);

                }
            }

        } catch (Exception e) {
        }
    }

    // 同步数据库
    protected void sync(Activity activity) {
        // Sets up NeedDataSync listeners before Sync is called. Only the failure listener acts: it
        // shows the message through handler case 1.
        NeedDataSync nds = new NeedDataSync(cxt);

        nds.PrepareListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object o, Object msg) {

            }
        });
        nds.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object o, Object result) {
                if (result != null) {
                    boolean bResult = Boolean.parseBoolean(result.toString());

                }
            }
        });
        nds.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object o, Object msg) {
                Log.e("NeedDataSync", msg.toString());
                Message message = handler.obtainMessage();
                message.obj = msg;
                message.what = 1;
                handler.sendMessage(message);
            }
        });

        nds.Sync(activity);

    }

    /**
     * An empty reply is refused before any network work. On success, getreply closes the screen
     * with result 2. On failure, message 10 shows the error and reloads the bill with getbilldata.
     */
    private void reply() {
        String replyContent = $(EditText.class, R.id.et_sug).getText().toString();
        if (TextUtils.isEmpty(replyContent)) {
            alert("请输入回复内容！");
            return;
        }
        loading(cxt, "正在发送...");
        ReplyAsyhnc ra = new ReplyAsyhnc(cxt, mMsgID, replyContent);
        ra.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object event) {
                if (event != null) {
                    getreply(event);
                }
            }
        });
        ra.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object event) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = event;
                handler.sendMessage(msg);
            }
        });
        ra.execute(mIsAgree);
    }

    /**
     * Result code 2 is the value this screen returns after every completed action.
     */
    private void getreply(Object result) {
        hideLoadingBar();
        alert("回复成功");
        setResult(2);
        finish();
    }

    /**
     * Central dispatcher for every numbered message posted by threads, async-task listeners and
     * the date dialog. Case 1 shows an error and hides loading. 3 starts getdata. 4 builds the
     * item list. 11 opens user selection. 12 approves. 13 reports workflow errors. 14 renders
     * content rows. 15 and 16 hide and show loading. 4097 reacts to a new check date. 8000 stores
     * a photo path.
     */
    @SuppressLint({"UseSparseArrays", "SimpleDateFormat"})
    private Handler handler = new Handler() {
        @SuppressLint("SimpleDateFormat")
        @SuppressWarnings({"unchecked", "unused"})
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        alert(msg.obj.toString(), true);
                    }
                    hideLoadingBar();

                    break;
                case 2:

                    getbilldata();

                    break;
                case 3:
                    loading(cxt, "正在加载数据...");
                    getdata();

                    break;
                case 4: {
                    // The bill's raw check date is normalised with getFormatDate1. The same string
                    // goes to the text box and to the adapter, which setDeadLine and request code
                    // 11 later parse as yyyy-MM-dd.
                    checkDate = CommonHelper.getFormatDate1(undertakeCheck.getCheckDate());
                    tb_checktime.setText(checkDate);
                    // In read-only mode the adapter receives 0 instead of Type.
                    if (ReadOnly == 1) {
                        checkItemsAdapter = new CheckItemsAdapter(parentItems, checktype, 0, cxt, UndertakeCheckActivity.this, islocal, ReadOnly, checkDate);
                    } else {
                        checkItemsAdapter = new CheckItemsAdapter(parentItems, checktype, Type, cxt, UndertakeCheckActivity.this, islocal, ReadOnly, checkDate);
                    }

                    elv_item.setAdapter(checkItemsAdapter);
                    if (Type == 1) {
                        if (ReadOnly == 0) {
                            av_checkwork.setAddBtnVisible(true);
                            mPhoto.setVisibility(View.VISIBLE);
                        }
                        ll_layoutll.setVisibility(View.VISIBLE);
                    } else if (Type == 2 || Type == 3) {

                        iv_achecktime.setEnabled(false);
                        ll_layoutll.setVisibility(View.GONE);
                        ll_save_local.setVisibility(View.GONE);
                        av_checkwork.setAddBtnVisible(false);
                        mPhoto.setVisibility(View.GONE);
                        // tv_cehui is shown only for bills loaded from the server with a positive
                        // message id, never for local plans.
                        if (mMsgID > 0 && !islocal) {
                            tv_cehui.setVisibility(View.VISIBLE);
                        } else {
                            tv_cehui.setVisibility(View.GONE);
                        }
                    }
                    ll_textview.setVisibility(View.VISIBLE);
                }
                break;
                case 5:

                    break;
                case 6:
                    // Cases 6, 7 and 8 mirror, through messages, what getnowdealman does directly:
                    // show the dealer, rebind attachments, and bind opinions.
                    String dealerStr = msg.obj.toString();
                    $(FrameLayout.class, R.id.frame_work).setVisibility(View.VISIBLE);
                    tv_work_dealer.setText(dealerStr);

                    break;
                case 7:
                    List<Accessory> list = (List<Accessory>) msg.obj;
                    accessories.clear();
                    if (list != null) {
                        accessories.addAll(list);
                    }
                    try {
                        av_checkwork.bind(accessories);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 8:
                    List<Opinion> opinions = (List<Opinion>) msg.obj;
                    ov_undertakecheck.setVisibility(View.VISIBLE);
                    ov_undertakecheck.mDataSouce = opinions;
                    ov_undertakecheck.Type = Type;
                    ov_undertakecheck.MsgID = mMsgID;

                    try {
                        ov_undertakecheck.bind();
                    } catch (Exception e) {
                        Log.e("cyx", e.toString());
                    }

                    break;
                case 9:
                    getnowdealman();
                    break;
                case 10:
                    if (msg.obj != null) {
                        alert(msg.obj.toString());
                    }
                    getbilldata();
                    break;
                case 11:
                    Log.i("UndertakeCheckActivity", "online+handler(11)");
                    hideLoadingBar();

                    // The key comes from the workflow's UserList value and is passed on as the
                    // preset selection for WorkerSelectActivity.
                    String key = "";
                    if (msg.obj != null) {
                        key = msg.obj.toString();
                    }


                    Intent inte = new Intent(cxt,
                            WorkerSelectActivity.class);
                    inte.putExtra("param", "more");
                    if (!TextUtils.isEmpty(key)) {
                        inte.putExtra("key", key);
                    }
                    inte.putExtra("title", "选择职员");
                    // arg1 carries the request code chosen by the caller.
                    // WorkFlowBeforeSelectedUser(3) makes it SELECTEMPLOYEE, so the choice returns
                    // to that branch of onActivityResult, which then calls Approval(1).
                    startActivityForResult(inte, msg.arg1);
                    break;
                case 12:
                    Log.i("UndertakeCheckActivity", "online+handler(12)");
                    Approval(1);
                    break;
                case 13:
                    String error = (String) msg.obj;
                    if (error != null) {
                        alert(error);
                        Log.e("UndertakeCheckActivity", error);
                        // When the server reports "待办已经处理" (the to-do was already handled), the
                        // local row is marked saved through updateSaveStatus, and the screen
                        // closes with result 2 as if it had succeeded.
                        if ("待办已经处理".equals(error)) {
                            UndertakeCheckDb db = new UndertakeCheckDb();
                            db.updateSaveStatus(mMsgID,
                                    UserID);
                            DatabaseManager.getInstance()
                                    .closeDatabase();
                            setResult(2);
                            finish();
                        }

                    }
                    hideLoadingBar();

                    break;
                case 14: {
                    Items items = (Items) msg.obj;
                    if (items != null) {
                        List<ContentItem> listitem = items.getContentitems();
                        if (listitem != null && listitem.size() > 0) {
                            ll_textview.setVisibility(View.VISIBLE);
                            // Converts 5 dp to pixels. At a density of 2.0, dp_small is 10, so
                            // each row is at least 60 px high. A name that has a value is fixed at
                            // 200 px wide; a name without a value keeps its natural width.
                            int dp_small = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
                            ll_textview.setPadding(0, dp_small, dp_small, dp_small);
                            // One white row of two TextViews is added per content item. Items with
                            // an empty name are skipped, and rows are added to ll_textview without
                            // clearing earlier ones.
                            for (int i = 0; i < listitem.size(); i++) {
                                if (!TextUtils.isEmpty(listitem.get(i).getName())) {
                                    LinearLayout ll = new LinearLayout(UndertakeCheckActivity.this);
                                    TextView txname = new TextView(UndertakeCheckActivity.this);
                                    txname.setText(listitem.get(i).getName());
                                    txname.setMinHeight(dp_small * 6);
                                    if (!TextUtils.isEmpty(listitem.get(i).getValue())) {
                                        txname.setWidth(dp_small * 20);
                                    }
                                    txname.setTextColor(cxt.getResources().getColor(R.color.tgray));
                                    txname.setTextSize(15);
                                    txname.setPadding(dp_small * 2, 0, 0, 0);
                                    txname.setGravity(Gravity.CENTER_VERTICAL);
                                    ll.addView(txname);
                                    TextView txvalue = new TextView(UndertakeCheckActivity.this);
                                    txvalue.setText(listitem.get(i).getValue());
                                    txvalue.setMinHeight(dp_small * 6);
                                    txvalue.setTextColor(cxt.getResources().getColor(R.color.edgray));
                                    txvalue.setTextSize(15);
                                    txvalue.setPadding(dp_small * 4, 0, 0, 0);
                                    txvalue.setGravity(Gravity.CENTER_VERTICAL);
                                    ll.addView(txvalue);
                                    ll.setBackgroundColor(Color.WHITE);
                                    ll_textview.addView(ll);
                                }
                            }
                        }
                    }
                }
                break;
                case 15:

                    hideLoadingBar();
                    break;
                case 16:
                    loading(cxt, "正在加载数据...");
                    break;
                // The new date is written into both the bill and the adapter before setDeadLine
                // runs, because getDeadLineBySeverity reads tb_checktime and the adapter's
                // checkDate must match it.
                case 4097:
                    // 查验日期已修改，重新计算整改时限
                    if (undertakeCheck != null) {
                        undertakeCheck.setCheckDate(tb_checktime.getText().toString());
                    }
                    if (checkItemsAdapter != null) {
                        checkItemsAdapter.checkDate = tb_checktime.getText().toString();
                        setDeadLine();
                    }
                    break;
                case 8000:
                    theLarge = (String) msg.obj;

                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * On any connectivity change, AutoLogin is triggered only when the "IsNonetLogin" flag is set
     * and a network is active again. Without a network, or without the flag, nothing happens.
     */
    private final BroadcastReceiver myReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // ConnectivityManager 判断网络是否存在
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {

                SharedPreferences sp = cxt.getSharedPreferences(
                        "Config", Context.MODE_PRIVATE);
                boolean isNonetLogin = sp.getBoolean("IsNonetLogin",
                        false);

                if (isNonetLogin && CommonHelper.getActiveNetwork(context) != null) {
                    CommonHelper.AutoLogin(context, 0,false);

                }
            }
        }

    };

    /**
     * The "Return" value from the approval response. It must be set by IsAfterSelectedUser before
     * getSelectedUserList and dealSelectedUser send it.
     */
    private String htReturn = "";

    /**
     * Unregisters the receiver registered in onCreate; the two calls must stay paired.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 用本地暂存数据刷新界面
     */
    protected void refreshView(UndertakeCheckTempDb db) {
        // Overlays data saved in UndertakeCheckTempDb onto the current bill, then rebuilds the
        // adapter. Unlike case 4, checkDate is used as stored, without getFormatDate1. Attachments
        // are rebound only when some exist.
        undertakeCheck = db.queryUndertakeCheck(String.valueOf(UserID), String.valueOf(mMsgID), undertakeCheck);
        checkDate = undertakeCheck.getCheckDate();
        tb_checktime.setText(checkDate);
        CheckItems items = undertakeCheck.getCheckItems();
        parentItems = items.getParentItems();
        List<Accessory> as = undertakeCheck.getAcList();
        accessories.clear();
        if (as != null) {
            accessories.addAll(as);
        }
        et_sug.setText(undertakeCheck.getOpinion());
        if (ReadOnly == 1) {
            checkItemsAdapter = new CheckItemsAdapter(parentItems, checktype, 0, cxt, UndertakeCheckActivity.this, islocal, ReadOnly, checkDate);
        } else {
            checkItemsAdapter = new CheckItemsAdapter(parentItems, checktype, Type, cxt, UndertakeCheckActivity.this, islocal, ReadOnly, checkDate);
        }


        elv_item.setAdapter(checkItemsAdapter);
        if (accessories.size() > 0) {
            try {
                av_checkwork.bind(accessories);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initview() {
        // tb_checktime is the EditText inside a TextBox. setDeadLine and the severity branch of
        // onActivityResult parse its text as yyyy-MM-dd.
        tb_checktime = $(TextBox.class, R.id.tb_checktime).getEditText();
        iv_achecktime = $(ImageView.class, R.id.iv_achecktime);

        mPhoto = $(Button.class, R.id.btnPhoto);
        // av_checkwork is read when the button is clicked, so assigning it just below the listener
        // still works.
        mPhoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                av_checkwork.showTabMoreDialog(handler);
            }
        });

        av_checkwork = $(AccessoryView.class, R.id.av_undertakecheck);
        // The view receives this activity and the handler, and is bound to the attachment list,
        // which is still empty at this point.
        av_checkwork.bindActivityAndHandler(this, handler);
        try {
            av_checkwork.bind(accessories);
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnCommunicate = (Button) findViewById(R.id.btnCommunicate);
        // The button acts only in reply mode, and only after a fresh network check.
        btnCommunicate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isConnect = CommonHelper.isConnectNet(cxt);
                if (isConnect) {
                    if (IsCommunicate == 1) {
                        reply();
                    }
                } else {
                    alert("请检查网络连接");
                }
            }
        });
        bt_back = (ImageButton) findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        titlestring = (TextView) findViewById(R.id.titlestring);
        titlestring.setText("承接查验");
        lv_item = (MyListView) findViewById(R.id.lv_item);
        elv_item = (NestedExpandaleListView) findViewById(R.id.elv_item);

        tv_work_dealer = (TextBox) findViewById(R.id.tv_work_dealer);
        ov_undertakecheck = (OpinionsView) findViewById(R.id.ov_undertakecheck);

        ll_layoutll = (LinearLayout) findViewById(R.id.layoutll);
        btn_agree = (Button) findViewById(R.id.btn_agree);
        btn_disagree = (Button) findViewById(R.id.btn_disagree);
        et_sug = (EditText) findViewById(R.id.et_sug);
        ll_textview = (LinearLayout) findViewById(R.id.ll_textview);

        tv_cehui = (TextView) findViewById(R.id.tv_cehui);
        bt_tlist = (Button) findViewById(R.id.bt_tlist);
        bt_tlist.setVisibility(View.GONE);
        btn_save_local = (Button) findViewById(R.id.btn_save_local);
        ll_save_local = (LinearLayout) findViewById(R.id.ll_save_local);

    }

    private void setlistener() {//加响应事件

        // Cehui is called with the message id and the screen Type, but only while a network
        // connection exists.
        tv_cehui.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isConnect = CommonHelper.isConnectNet(cxt);
                if (isConnect) {
                    Log.i("tv_cehui.setOnClickListener", "可以连接网络");
                    Cehui(cxt, mMsgID, Type);
                } else {
                    alert("请检查网络连接");
                }

            }
        });

        bt_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Agree on a local bill opens the save/submit dialog. Online, it goes through
        // IsSelectedUser, which may ask for a next handler before Approval.
        btn_agree.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                mIsAgree = true;
                if (islocal) {
                    showdialog();
                } else {
                    loading(cxt, "正在处理...");
                    IsSelectedUser();
                    Log.i("UndertakeCheckActivity", "online+btn_agree");
                }
            }
        });

        // Disagree skips next-handler selection and calls Approval(1) directly. Approval still
        // validates, which for a disagreement requires an opinion.
        btn_disagree.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mIsAgree = false;
                if (islocal) {
                    showdialog();
                } else {
                    loading(cxt, "正在处理...");
                    Approval(1);
                }
            }
        });

        iv_achecktime.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The handler is passed to the date dialog so that a changed date can come back as
                // message 4097.
                selectDateDialog(tb_checktime, cxt, handler);
            }
        });

        btn_save_local.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onlineSaveLocal();
            }
        });
    }

    /**
     * Copies the current attachments and items into the bill and stores it with the opinion in the
     * temporary table. The screen closes only when addTempData reports success. A missing
     * CheckItems container is created so the items have somewhere to go.
     */
    protected void onlineSaveLocal() {
        UndertakeCheckTempDb db = new UndertakeCheckTempDb();
        undertakeCheck.setAcList(accessories);
        CheckItems ci = undertakeCheck.getCheckItems();
        if (ci == null) {
            ci = new CheckItems();
        }
        ci.setParentItems(parentItems);
        undertakeCheck.setCheckItems(ci);
        boolean issave = db.addTempData(String.valueOf(UserID), String.valueOf(mMsgID), undertakeCheck, et_sug.getText().toString());
        if (issave) {
            finish();
        } else {
            alert("保存失败");
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * 设置整改时限，根据检查时间和整改时限等级的天数进行计算
     */
    private void setDeadLine() {
        // Recomputes every deadline from the current check date. Each child item, and each of its
        // issues whose issue id is 0, gets check date plus the response days of its severity
        // level. When a severity name can't be found, the stored deadline is kept. Two helper
        // instances share one closeDatabase at the end, and the adapter is refreshed once.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        UndertakeBaseDataDb db = new UndertakeBaseDataDb();
        UndertakeBaseDataDb db_2 = new UndertakeBaseDataDb();

        for (int i = 0; i < checkItemsAdapter.list.size(); i++) {
            ParentItem parentitem = checkItemsAdapter.list.get(i);
            UndertakeCheckItems ucis = parentitem.getUndertakeCheckItems();
            List<UndertakeCheckItem> listChildItem = ucis.getUndertakeCheckItems();
            for (int j = 0; j < listChildItem.size(); j++) {
                UndertakeCheckItem uci = listChildItem.get(j);
                int SeverityLevelID = uci.getSeverityLevelID();
                // The severity name is looked up by id for the configured user. An empty result
                // means the item keeps its own deadline string.
                String name = db_2.getSeverityLevelByID(SeverityLevelID, CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
                String dealline = uci.getDeadLine();
                if (!TextUtils.isEmpty(name)) {
                    dealline = getDeadLineBySeverity(sdf, db, name, dealline);
                }
                // Visible rows are also patched directly. Row j of lv_item is taken as the view
                // for child j.
                View convertView = lv_item.getChildAt(j);
                if (convertView != null) {
                    TextView tv_severity = (TextView) convertView.findViewById(R.id.tv_severity_level);
                    TextView tv_dead = (TextView) convertView.findViewById(R.id.tv_dead_line);
                    tv_dead.setText(dealline);
                }
                uci.setSeverityLevelID(SeverityLevelID);
                uci.setSeverityLevelName(name);
                uci.setDeadLine(dealline);
                Issues issues = uci.getIssues();
                if (issues != null) {
                    List<Issue> li = issues.getIssues();
                    if (li != null && li.size() > 0) {
                        for (int k = 0; k < li.size(); k++) {
                            Issue issue = li.get(k);
                            // Only issues with id 0 are recalculated. Other issues keep the
                            // deadline they already have.
                            if (issue.getIssueId() == 0) {
                                dealline = issue.getDeadLine();
                                name = db_2.getSeverityLevelByID(issue.getSeverityLevelID(), CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
                                if (!TextUtils.isEmpty(name)) {
                                    dealline = getDeadLineBySeverity(sdf, db, name, dealline);
                                }
                                issue.setDeadLine(dealline);
                            }
                            li.set(k, issue);
                        }
                    }
                    issues.setIssues(li);
                }
                uci.setIssues(issues);
                listChildItem.set(j, uci);
            }
            ucis.setUndertakeCheckItems(listChildItem);
            parentitem.setUndertakeCheckItems(ucis);
            checkItemsAdapter.list.set(i, parentitem);
        }

        DatabaseManager.getInstance().closeDatabase();
        checkItemsAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the incoming deadline unchanged when no SeverityLevel matches the name. Otherwise
     * the result is check date plus ResponseDays × 86,400,000 ms; for example, 3 days adds
     * 259,200,000 ms and the result is formatted back as yyyy-MM-dd. The 24L factor keeps the
     * product in long arithmetic. If the date text fails to parse, time stays 0 and the count
     * starts from the epoch.
     */
    private String getDeadLineBySeverity(SimpleDateFormat sdf, UndertakeBaseDataDb db, String name, String dealline) {
        SeverityLevel severityLevel = db.querySeverityLevel(UserID, name);
        if (severityLevel != null) {
            long time = 0;
            try {
                time = sdf.parse(tb_checktime.getText().toString()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            long datetime = time + severityLevel.getResponseDays() * 24L * 60L * 60L * 1000L;
            dealline = sdf.format(new Date(datetime));
        }
        return dealline;
    }

    /**
     * Reuses the photo_choose_dialog layout as a bottom sheet with relabelled buttons.
     * btn_mobilephone becomes a disabled "请选择" header, btn_phone becomes "保存" (save locally), and
     * btn_message becomes "提交" (submit). Setting wl.y to the display height, with full width,
     * places it at the bottom.
     */
    private void showdialog() {
        LayoutInflater inflater = LayoutInflater.from(cxt);
        View viewPhoto = inflater.inflate(R.layout.photo_choose_dialog,
                null);
        // 设置自定义Dialog的布局
        final Dialog dialog = new Dialog(cxt, R.style.transparentFrameWindowStyle);
        dialog.setContentView(viewPhoto, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // 设置弹出动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        // 设置显示位置
        wl.x = 0;
        wl.y = window.getWindowManager().getDefaultDisplay().getHeight();
        // 设置显示宽度
        wl.width = ViewGroup.LayoutParams.FILL_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog

        dialog.show();
        Button btn_people = (Button) viewPhoto.findViewById(R.id.btn_mobilephone);
        btn_people.setText("请选择");
        btn_people.setVisibility(View.VISIBLE);
        btn_people.setEnabled(false);
        TextView text2 = (TextView) viewPhoto.findViewById(R.id.text2);
        text2.setVisibility(View.VISIBLE);
        Button btn_cwmage = (Button) viewPhoto.findViewById(R.id.btn_phone);
        btn_cwmage.setVisibility(View.VISIBLE);
        btn_cwmage.setText("保存");
        TextView text1 = (TextView) viewPhoto.findViewById(R.id.text1);
        text1.setVisibility(View.VISIBLE);
        Button btn_camare = (Button) viewPhoto.findViewById(R.id.btn_message);
        btn_camare.setText("提交");
        btn_camare.setVisibility(View.VISIBLE);

        Button btn_cancel = (Button) viewPhoto.findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btn_cwmage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Saving locally is never blocked by validation. localValidate only decides the
                // Allcheck flag, 1 or 0, stored with the record; the -1 and 4 arguments go to
                // UndertakeCheckDb.Update unchanged.
                boolean Allcheck = localValidate();
                if (Allcheck) {
                    Log.d("tester", "Allcheck = " + 1);
                    savelocal(mIsAgree, et_sug.getText().toString(), -1, 4, 1);
                } else {
                    Log.d("tester", "Allcheck = " + 0);
                    savelocal(mIsAgree, et_sug.getText().toString(), -1, 4, 0);
                }
            }
        });

        btn_camare.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loading(cxt, "正在处理...");
                // Submit follows the same branching as the online buttons: agree asks about next
                // handlers first, and disagree approves directly.
                if (mIsAgree) {
                    IsSelectedUser();
                } else {
                    Approval(1);
                }
            }
        });
    }

    /**
     * Reports the result of the database update. The screen closes with result 2 only when the
     * update succeeded.
     */
    private void savelocal(boolean isAgree, String opinion, int DeleteMsgBox,
                           int InputAct, int Allcheck) {
        boolean isupdate = updateDatabase(isAgree, opinion, true, DeleteMsgBox,
                InputAct, Allcheck);
        if (isupdate) {
            alert("保存成功");
            setResult(2);
            finish();
        } else {
            alert("保存失败");
        }

    }

    /**
     * Flattens all child items and writes them to UndertakeCheckDb with the decision, opinion,
     * attachments, the check-date text and the caller's flags. The return value is Update's
     * result, so a failure leaves the screen open.
     */
    private boolean updateDatabase(boolean isAgree, String opinion, boolean localdata,
                                   int DeleteMsgBox, int InputAct, int Allcheck) {
        boolean isupdate = false;
        List<UndertakeCheckItem> listchildItem = getCheckItemList();
        UndertakeCheckDb db = new UndertakeCheckDb();
        isupdate = db.Update(String.valueOf(UserID), String.valueOf(mMsgID), listchildItem, isAgree, opinion, accessories, localdata,
                DeleteMsgBox, InputAct, tb_checktime.getText().toString(), Allcheck);
        DatabaseManager.getInstance().closeDatabase();
        Log.i("UndertakeCheckActivity", "isupdate = " + isupdate);
        return isupdate;
    }


    /**
     * 选择职员
     */
    private void IsSelectedUser() {
        // Validation failure hides the loading bar the caller opened, and stops here. Otherwise
        // the workflow is asked whether users must be chosen, with SELECTEMPLOYEE (3) as the
        // request code.
        if (!validate()) {
            hideLoadingBar();
            return;
        }
        WorkFlowBeforeSelectedUser(3);
    }


    private void WorkFlowBeforeSelectedUser(final int what) {
        Log.i("UndertakeCheckActivity", "online+WorkFlowBeforeSelectedUser");
        // The fixed value 2273018 is also passed by dealSelectedUser and getnowdealman. IsSelected
        // true sends message 11 with the preset UserList, opening the picker. False sends message
        // 12, which runs Approval(1) without a chosen user. Failures go to message 13.
        WorkFlowSelectedUserAsync w = new WorkFlowSelectedUserAsync(cxt, mMsgID, 2273018);
        w.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object event) {
                if (event != null) {
                    String result = event.toString();
                    Log.i("UndertakeCheckActivity", "json = " + result);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject obj;
                        try {
                            obj = new JSONObject(result);
                            if (obj.getBoolean("IsSelected") == true) {
                                Log.i("UndertakeCheckActivity", "online+isSelected");
                                Message msg = handler.obtainMessage();
                                msg.what = 11;
                                msg.arg1 = what;
                                msg.obj = obj.getString("UserList");
                                handler.sendMessage(msg);
                            } else {
                                Log.i("UndertakeCheckActivity", "online+!isSelected");
                                handler.sendEmptyMessage(12);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
        w.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object event) {
                Message msg = handler.obtainMessage();
                msg.what = 13;
                msg.obj = event;
                handler.sendMessage(msg);
                Log.e("WorkFlowSelectedUserAsync", event.toString());
            }
        });
        w.execute();
    }

    /**
     * Checks the rules that must hold before an online approval, stopping at the first failing
     * item and naming it as "parent->item". Disagreeing needs an opinion. Each item needs a
     * conclusion (0 means none). A conclusion of 2 with no issues needs a classification (empty or
     * "null" both count as missing) and some photo evidence. For example, checktype 0, conclusion
     * 2, no Issues and QuesClassify "null" fails with the classification message.
     */
    private boolean validate() {
        EditText et_sug = $(EditText.class, R.id.et_sug);
        if (TextUtils.isEmpty(et_sug.getText().toString()) && !mIsAgree) {
            alert("请填写审批意见");
            et_sug.requestFocus();
            return false;
        }

        if (parentItems != null && parentItems.size() > 0) {
            for (int i = 0; i < parentItems.size(); i++) {
                ParentItem parentItem = parentItems.get(i);
                String parentName = parentItem.getParentItemName();
                UndertakeCheckItems errorItems = parentItem.getUndertakeCheckItems();
                if (errorItems != null) {
                    List<UndertakeCheckItem> listchildItem = errorItems.getUndertakeCheckItems();
                    if (listchildItem != null && listchildItem.size() > 0) {
                        for (int j = 0; j < listchildItem.size(); j++) {
                            UndertakeCheckItem childItem = listchildItem.get(j);
                            Issues issues = childItem.getIssues();
                            String quesClassify = childItem.getQuesClassify();
                            List<Accessory> accessories = childItem.getItemPhotos();
                            int accesoriesID = childItem.getAccesoriesID();
                            int accesoriesize = childItem.getAccesoriesize();

                            // checktype 0 reads ConclusionID and checktype 1 reads ReConclusionID.
                            // Apart from that, both branches apply identical rules.
                            if (checktype == 0) {
                                if (childItem.getConclusionID() == 0) {
                                    alert(parentName + "->" + childItem.getCheckItemName() + "的验收结论未选择");
                                    return false;
                                } else if (childItem.getConclusionID() == 2) {
                                    if (issues == null) {
                                        if (TextUtils.isEmpty(quesClassify) || "null".equals(quesClassify)) {
                                            if (useIssueReCheck == 0) {
                                                alert("请选择" + parentName + "->" + childItem.getCheckItemName() + "的问题分类");
                                            } else if (useIssueReCheck == 1) {
                                                alert("请添加" + parentName + "->" + childItem.getCheckItemName() + "的问题");
                                            }
                                            return false;
                                        } else {
                                            // Photo evidence counts if there are item photos, or a
                                            // non-zero accessory id, or a non-zero accessory
                                            // count. Only when all three are empty does the check
                                            // fail.
                                            if ((accessories == null || accessories.size() == 0) && accesoriesID == 0 && accesoriesize == 0) {
                                                if (useIssueReCheck == 0) {
                                                    alert("请选择" + parentName + "->" + childItem.getCheckItemName() + "的图片");
                                                } else if (useIssueReCheck == 1) {
                                                    alert("请添加" + parentName + "->" + childItem.getCheckItemName() + "的问题");
                                                }
                                                return false;
                                            }
                                        }
                                    } else {
                                        // An Issues container with a non-empty list satisfies the
                                        // item, whatever its classification or photos.
                                        List<Issue> listissue = issues.getIssues();
                                        if (listissue == null || listissue.size() <= 0) {
                                            if (TextUtils.isEmpty(quesClassify) || "null".equals(quesClassify)) {
                                                if (useIssueReCheck == 0) {
                                                    alert("请选择" + parentName + "->" + childItem.getCheckItemName() + "的问题分类");
                                                } else if (useIssueReCheck == 1) {
                                                    alert("请添加" + parentName + "->" + childItem.getCheckItemName() + "的问题");
                                                }
                                                return false;
                                            } else {
                                                if ((accessories == null || accessories.size() == 0) && accesoriesID == 0 && accesoriesize == 0) {
                                                    if (useIssueReCheck == 0) {
                                                        alert("请选择" + parentName + "->" + childItem.getCheckItemName() + "的图片");
                                                    } else if (useIssueReCheck == 1) {
                                                        alert("请添加" + parentName + "->" + childItem.getCheckItemName() + "的问题");
                                                    }
                                                    return false;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (checktype == 1) {
                                if (childItem.getReConclusionID() == 0) {
                                    alert(parentName + "->" + childItem.getCheckItemName() + "的验收结论未选择");
                                    return false;
                                } else if (childItem.getReConclusionID() == 2) {
                                    if (issues == null) {
                                        if (TextUtils.isEmpty(quesClassify) || "null".equals(quesClassify)) {
                                            if (useIssueReCheck == 0) {
                                                alert("请选择" + parentName + "->" + childItem.getCheckItemName() + "的问题分类");
                                            } else if (useIssueReCheck == 1) {
                                                alert("请添加" + parentName + "->" + childItem.getCheckItemName() + "的问题");
                                            }
                                            return false;
                                        } else {
                                            if ((accessories == null || accessories.size() == 0) && accesoriesID == 0 && accesoriesize == 0) {
                                                if (useIssueReCheck == 0) {
                                                    alert("请选择" + parentName + "->" + childItem.getCheckItemName() + "的图片");
                                                } else if (useIssueReCheck == 1) {
                                                    alert("请添加" + parentName + "->" + childItem.getCheckItemName() + "的问题");
                                                }
                                                return false;
                                            }
                                        }
                                    } else {
                                        List<Issue> listissue = issues.getIssues();
                                        if (listissue == null || listissue.size() <= 0) {
                                            if (TextUtils.isEmpty(quesClassify) || "null".equals(quesClassify)) {
                                                if (useIssueReCheck == 0) {
                                                    alert("请选择" + parentName + "->" + childItem.getCheckItemName() + "的问题分类");
                                                } else if (useIssueReCheck == 1) {
                                                    alert("请添加" + parentName + "->" + childItem.getCheckItemName() + "的问题");
                                                }
                                                return false;
                                            } else {
                                                if ((accessories == null || accessories.size() == 0) && accesoriesID == 0 && accesoriesize == 0) {
                                                    if (useIssueReCheck == 0) {
                                                        alert("请选择" + parentName + "->" + childItem.getCheckItemName() + "的图片");
                                                    } else if (useIssueReCheck == 1) {
                                                        alert("请添加" + parentName + "->" + childItem.getCheckItemName() + "的问题");
                                                    }
                                                    return false;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Alerts and returns false when the classification is empty or "null", or when the list of
     * photos is null or empty; otherwise returns true.
     */
    private boolean onlineSubmitCheck(String parentName,
                                      UndertakeCheckItem childItem, String quesClassify, List<Accessory> accessories) {
        if (TextUtils.isEmpty(quesClassify) || "null".equals(quesClassify)) {
            alert("请选择" + parentName + "->" + childItem.getCheckItemName() + "的问题分类或者添加问题");
            return false;
        }

        if (accessories == null || accessories.size() == 0) {
            alert("请添加" + parentName + "->" + childItem.getCheckItemName() + "的图片或者添加问题");
            return false;
        }
        return true;
    }

    /**
     * Same two checks as onlineSubmitCheck, with no alert: it is false on a missing classification
     * or missing photos.
     */
    private boolean localSaveCheck(String quesClassify, List<Accessory> accessories) {
        boolean isCheck = true;
        if (TextUtils.isEmpty(quesClassify) || "null".equals(quesClassify)) {
            isCheck = false;
            return isCheck;
        }

        if (accessories == null || accessories.size() == 0) {
            isCheck = false;
            return isCheck;
        }
        return isCheck;
    }

    /**
     * Silent copy of validate's rules, returning false at the first gap. showdialog uses the
     * result only to choose the Allcheck flag; it also moves focus to the opinion box when a
     * disagreement has no opinion.
     */
    private boolean localValidate() {
        EditText et_sug = $(EditText.class, R.id.et_sug);
        if (TextUtils.isEmpty(et_sug.getText().toString()) && !mIsAgree) {
            et_sug.requestFocus();
            return false;
        }
        if (parentItems != null && parentItems.size() > 0) {
            for (int i = 0; i < parentItems.size(); i++) {
                ParentItem parentItem = parentItems.get(i);
                UndertakeCheckItems errorItems = parentItem.getUndertakeCheckItems();
                if (errorItems != null) {
                    List<UndertakeCheckItem> listchildItem = errorItems.getUndertakeCheckItems();
                    if (listchildItem != null && listchildItem.size() > 0) {
                        for (int j = 0; j < listchildItem.size(); j++) {
                            UndertakeCheckItem childItem = listchildItem.get(j);
                            Issues issues = childItem.getIssues();
                            String quesClassify = childItem.getQuesClassify();
                            List<Accessory> accessories = childItem.getItemPhotos();
                            int accesoriesID = childItem.getAccesoriesID();
                            int accesoriesize = childItem.getAccesoriesize();

                            if (checktype == 0) {
                                if (childItem.getConclusionID() == 0) {
                                    return false;
                                } else if (childItem.getConclusionID() == 2) {
                                    if (issues == null) {
                                        if (TextUtils.isEmpty(quesClassify) || "null".equals(quesClassify)
                                                || ((accessories == null || accessories.size() == 0) && accesoriesID == 0 && accesoriesize == 0)) {
                                            return false;
                                        }
                                    } else {
                                        List<Issue> listissue = issues.getIssues();
                                        if (listissue == null || listissue.size() <= 0) {
                                            if (TextUtils.isEmpty(quesClassify) || "null".equals(quesClassify)
                                                    || ((accessories == null || accessories.size() == 0) && accesoriesID == 0 && accesoriesize == 0)) {
                                                return false;
                                            }
                                        }
                                    }
                                }
                            } else if (checktype == 1) {
                                if (childItem.getReConclusionID() == 0) {
                                    return false;
                                } else if (childItem.getReConclusionID() == 2) {
                                    if (issues == null) {
                                        if (TextUtils.isEmpty(quesClassify) || "null".equals(quesClassify)
                                                || ((accessories == null || accessories.size() == 0) && accesoriesID == 0 && accesoriesize == 0)) {
                                            return false;
                                        }
                                    } else {
                                        List<Issue> listissue = issues.getIssues();
                                        if (listissue == null || listissue.size() <= 0) {
                                            if (TextUtils.isEmpty(quesClassify) || "null".equals(quesClassify)
                                                    || ((accessories == null || accessories.size() == 0) && accesoriesID == 0 && accesoriesize == 0)) {
                                                return false;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * 同意或不同意
     */
    private void Approval(int nodeIndex) {
        // Validation runs again here, so the disagree path is checked as well. Attachments are
        // attached to the bill before UndertakeCheckUtil builds the XML from the bill and the
        // flattened items. Read-only mode replaces the XML with an empty string and forces node
        // index 3. Success continues in IsAfterSelectedUser; failures go to message 13.
        if (!validate()) {
            hideLoadingBar();
            return;
        }
        EditText et_sug = $(EditText.class, R.id.et_sug);
        String opinionMsg = et_sug.getText().toString();
        List<UndertakeCheckItem> listchildItem = getCheckItemList();
        undertakeCheck.setAcList(accessories);
        String checkBillxml = UndertakeCheckUtil.createUndertakeCheckListXml(undertakeCheck, listchildItem);
        Log.i("xml", checkBillxml);
        loading(cxt, "正在处理...");
        if (ReadOnly == 1) {
            checkBillxml = "";
            nodeIndex = 3;
        }
        AsyhncApprove as = new AsyhncApprove(cxt, mMsgID, opinionMsg, checkBillxml, mUserList, 3, nodeIndex);
        as.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object o, Object result) {

                IsAfterSelectedUser(result.toString());

            }
        });
        as.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object event) {
                if (event != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = 13;
                    msg.obj = event;
                    handler.sendMessage(msg);
                    Log.e("AsyhncApprove", event.toString());
                }
            }
        });
        as.execute(mIsAgree);
    }


    /**
     * Concatenates the children of every parent, in parent order, into a new list. Parents without
     * a child container are skipped, and an empty or null parentItems gives an empty list.
     */
    private List<UndertakeCheckItem> getCheckItemList() {
        List<UndertakeCheckItem> listchildItem = new ArrayList<UndertakeCheckItem>();
        if (parentItems != null && parentItems.size() > 0) {
            Iterator<ParentItem> iter = parentItems.iterator();
            while (iter.hasNext()) {
                ParentItem parentItem = iter.next();
                UndertakeCheckItems errorItems = parentItem.getUndertakeCheckItems();
                if (errorItems != null) {
                    List<UndertakeCheckItem> listChild = errorItems.getUndertakeCheckItems();
                    listchildItem.addAll(listChild);
                }

            }
        }
        return listchildItem;
    }

    /**
     * 判断是否选择了下一处理人
     */
    private void IsAfterSelectedUser(Object result) {
        // Reads the approval response. "id" replaces mBillID and "Return" is stored in htReturn
        // for the follow-up calls. IsSelected true moves on to choosing follow-up users. Otherwise
        // the local row is marked processed with flags -3, 3 and 1. Local bills close only if that
        // update succeeded, while server bills close regardless. A JSON error is only logged.
        if (result == null) {
            return;
        }
        JSONObject obj;
        try {
            obj = new JSONObject(result.toString());
            boolean isSelected = obj.getBoolean("IsSelected");
            mBillID = Integer.parseInt(obj.getString("id"));
            htReturn = obj.getString("Return");
            if (isSelected == true) {
                AfterSelectedUser();
            } else {
                hideLoadingBar();

                alert("处理成功");
                boolean updatebolean = updateDatabase(mIsAgree, et_sug.getText().toString(), false, -3, 3, 1);
                if (islocal) {
                    if (updatebolean) {
                        setResult(2);
                        finish();
                    }
                } else {
                    setResult(2);
                    finish();
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the chosen follow-up users with htReturn and the bill id. On success, the local row is
     * updated and the screen closes, but only when mUserList is non-empty; otherwise just the
     * loading bar is hidden.
     */
    private void dealSelectedUser(int billID) {
        WorkFlowAfterSelectedUserAsync w = new WorkFlowAfterSelectedUserAsync(cxt, mMsgID, 2273018, billID,
                mUserList, htReturn);
        w.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object event) {
                hideLoadingBar();
                if (!TextUtils.isEmpty(mUserList)) {
                    boolean islocal = UndertakeCheckActivity.this.islocal;
                    alert("处理成功");
                    boolean updatebolean = updateDatabase(mIsAgree, et_sug.getText().toString(), false, -3, 3, 1);
                    setResult(2);
                    finish();
                }
            }
        });
        w.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object event) {
                Message msg = handler.obtainMessage();
                msg.what = 13;
                msg.obj = event;
                handler.sendMessage(msg);
                Log.e("WorkFlowAfterSelectedUserAsync", event.toString());
            }
        });
        w.execute();
    }

    // 发送至下一处理人
    private void AfterSelectedUser() {
        // Delegates to getSelectedUserList; it runs only after IsAfterSelectedUser has stored
        // htReturn.
        getSelectedUserList();
    }

    /**
     * Fetches the candidate users for htReturn and opens WorkerSelectActivity with
     * AFTERSELECTEMPLOYEE. Semicolons in the list become commas. The "key" and "aftersubmit"
     * extras are set only when the list is non-empty, but the picker opens in every success case.
     */
    private void getSelectedUserList() {
        GetWorkFlowAfterSelectedUserListAsync g = new GetWorkFlowAfterSelectedUserListAsync(cxt, htReturn);
        g.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object event) {
                String userlist = "";
                if (event != null) {
                    String result = event.toString();
                    userlist = result.replace(';', ',');
                }
                Intent inte = new Intent(cxt,
                        WorkerSelectActivity.class);
                inte.putExtra("param", "more");
                if (!TextUtils.isEmpty(userlist)) {
                    inte.putExtra("key", userlist);
                    inte.putExtra("aftersubmit", true);
                }
                inte.putExtra("title", "选择职员");
                startActivityForResult(inte, AFTERSELECTEMPLOYEE);
            }
        });
        g.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object event) {
                Message msg = handler.obtainMessage();
                msg.what = 13;
                msg.obj = event;
                handler.sendMessage(msg);
                Log.e("GetWorkFlowAfterSelectedUserListAsync", event.toString());
            }
        });
        g.execute();
    }

    protected void send() {

    }

    /**
     * Two independent chains. The first handles photos, the editor, and item edits. Its branches
     * after the RESULT_OK switch are reached only when resultCode is not RESULT_OK (-1), so those
     * child screens answer with codes such as 1, 2 or 3. The second chain handles user selection,
     * severity and issue edits, whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 31 carries a picked image URI and 30 a camera photo at theLarge. Both open
                // ImageTuyaActivity with request 6789, whose returned url is added to the
                // attachments.
                case 31:
                    Intent inte = new Intent(cxt, ImageTuyaActivity.class);
                    inte.putExtra("path", getUriString(UndertakeCheckActivity.this, data));
                    inte.putExtra("position", 0);
                    startActivityForResult(inte, 6789);
                    break;

                case 30://拍照
                    inte = new Intent(cxt, ImageTuyaActivity.class);
                    inte.putExtra("path", theLarge);
                    inte.putExtra("position", 0);
                    startActivityForResult(inte, 6789);
                    break;
            }
        } else if (requestCode == 6789) {

            if (data == null) {

                return;
            }

            String url = data.getStringExtra("url");
            if (url != null && !url.equals("")) {

                av_checkwork.updateAccessoryView(url);
                undertakeCheck.setAcList(accessories);
            }
        } else if (requestCode == 0) {
            // Request 0 stores the non-qualification description on the child at the returned
            // group and child positions, then refreshes the list.
            if (resultCode == 1 && data != null) {
                try {
                    groupPosition = data.getIntExtra("groupPosition", 0);
                    childPosition = data.getIntExtra("childPosition", 0);

                    String notqualdes = data.getStringExtra("notqualdes");
                    ParentItem parentItem = parentItems.get(groupPosition);
                    UndertakeCheckItems errorItems = parentItem.getUndertakeCheckItems();
                    List<UndertakeCheckItem> listChild = errorItems.getUndertakeCheckItems();
                    UndertakeCheckItem childItem = listChild.get(childPosition);
                    childItem.setNotQualDes(notqualdes);
                    listChild.set(childPosition, childItem);
                    errorItems.setUndertakeCheckItems(listChild);
                    parentItem.setUndertakeCheckItems(errorItems);
                    parentItems.set(groupPosition, parentItem);

                    checkItemsAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == SELECTED_COMMUNICATE) {
            // A null result counts as not finished. Only "finish" closes this screen with result
            // 2.
            String activityname = data != null ? data.getStringExtra("Activity") : "";
            if ("finish".equals(activityname)) {
                setResult(2);
                finish();
            }
        } else if (requestCode == 32) {//涂鸦结果
            if (data != null) {
                String tuyaurl = data.getStringExtra("tuyaurl");
                if (!TextUtils.isEmpty(tuyaurl)) {
                    av_checkwork.updateAccessoryView(tuyaurl);
                    undertakeCheck.setAcList(accessories);
                }
            }
        } else if (requestCode == 1) {//问题分类结果
            // Request 1 stores the chosen classification names and ids. A non-empty name list
            // satisfies the classification check in validate.
            if (resultCode == 1 && data != null) {
                try {
                    groupPosition = data.getIntExtra("groupPosition", 0);
                    childPosition = data.getIntExtra("childPosition", 0);

                    String quesClassify = data.getStringExtra("names");
                    String quesids = data.getStringExtra("ids");

                    ParentItem parentItem = parentItems.get(groupPosition);
                    UndertakeCheckItems errorItems = parentItem.getUndertakeCheckItems();
                    List<UndertakeCheckItem> listChild = errorItems.getUndertakeCheckItems();
                    UndertakeCheckItem childItem = listChild.get(childPosition);
                    childItem.setQuesClassify(quesClassify);
                    childItem.setIssueTypeIds(quesids);
                    listChild.set(childPosition, childItem);
                    errorItems.setUndertakeCheckItems(listChild);
                    parentItem.setUndertakeCheckItems(errorItems);
                    parentItems.set(groupPosition, parentItem);

                    checkItemsAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 2) {
            if (data != null) {
                try {
                    groupPosition = data.getIntExtra("groupPosition", 0);
                    childPosition = data.getIntExtra("childPosition", 0);
                    List<Accessory> sourcePhotos = new ArrayList<Accessory>();
                    sourcePhotos = (ArrayList<Accessory>) data.getSerializableExtra("ItemPhotos");
                    ParentItem parentItem = parentItems.get(groupPosition);
                    UndertakeCheckItems errorItems = parentItem.getUndertakeCheckItems();
                    List<UndertakeCheckItem> listChild = errorItems.getUndertakeCheckItems();
                    UndertakeCheckItem childItem = listChild.get(childPosition);
                    // Request 2 replaces the item's photos and stores their count in
                    // accesoriesize, which validate also accepts as photo evidence.
                    childItem.setAccesoriesize(sourcePhotos.size());
                    childItem.setItemPhotos(sourcePhotos);
                    listChild.set(childPosition, childItem);
                    errorItems.setUndertakeCheckItems(listChild);
                    parentItem.setUndertakeCheckItems(errorItems);
                    parentItems.set(groupPosition, parentItem);

                    checkItemsAdapter.notifyDataSetChanged();
                    DatabaseManager.getInstance().closeDatabase();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // A cancelled picker (no data) stops the approval and hides loading. Otherwise a non-empty
        // selection replaces mUserList, and the approval runs with it.
        if (requestCode == SELECTEMPLOYEE) {
            if (data == null) {
                alert("没有选择用户");
                hideLoadingBar();
                return;
            }
            String ids = data.getStringExtra("id");
            if (!TextUtils.isEmpty(ids))
                mUserList = ids.replace(';', ',');
            loading(cxt, "正在处理...");
            Approval(1);
        } else if (requestCode == AFTERSELECTEMPLOYEE) {
            if (data != null) {
                String ids = data.getStringExtra("id");
                if (!TextUtils.isEmpty(ids))
                    mUserList = ids.replace(';', ',');
            }
            dealSelectedUser(mBillID);
        } else if (requestCode == 11) {
            // Sets the severity, then the deadline as check date plus ResponseDays; for 7 days,
            // 604,800,000 ms are added. If the date text fails to parse, the severity id and name
            // are already set, but the deadline and the refresh are skipped.
            if (resultCode == 2 && data != null) {
                try {
                    groupPosition = data.getIntExtra("groupPosition", 0);
                    childPosition = data.getIntExtra("childPosition", 0);
                    SeverityLevel severityLevel = (SeverityLevel) data.getSerializableExtra("SeverityLevel");
                    ParentItem parentItem = parentItems.get(groupPosition);
                    UndertakeCheckItems errorItems = parentItem.getUndertakeCheckItems();
                    List<UndertakeCheckItem> listChild = errorItems.getUndertakeCheckItems();
                    UndertakeCheckItem childItem = listChild.get(childPosition);
                    childItem.setSeverityLevelID(severityLevel.getID());
                    childItem.setSeverityLevelName(severityLevel.getName());
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    long time = sdf.parse(tb_checktime.getText().toString()).getTime();
                    long datetime = time + severityLevel.getResponseDays() * 24L * 60L * 60L * 1000L;
                    childItem.setDeadLine(sdf.format(new Date(datetime)));
                    listChild.set(childPosition, childItem);
                    errorItems.setUndertakeCheckItems(listChild);
                    parentItem.setUndertakeCheckItems(errorItems);
                    parentItems.set(groupPosition, parentItem);

                    checkItemsAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 12) {
            if (resultCode == 2 && data != null) {
                try {
                    groupPosition = data.getIntExtra("groupPosition", 0);
                    childPosition = data.getIntExtra("childPosition", 0);
                    int issuePosition = data.getIntExtra("issuePosition", 0);
                    Issue issue = (Issue) data.getSerializableExtra("issue");
                    // issuePosition -1 means a new issue, which is appended. A missing Issues
                    // container or list is created first.
                    if (issuePosition == -1 && issue != null) {
                        ParentItem parentItem = parentItems.get(groupPosition);
                        UndertakeCheckItems errorItems = parentItem.getUndertakeCheckItems();
                        List<UndertakeCheckItem> listChild = errorItems.getUndertakeCheckItems();
                        UndertakeCheckItem childItem = listChild.get(childPosition);
                        Issues issues = childItem.getIssues();
                        if (issues == null) {
                            issues = new Issues();
                            List<Issue> issuess = issues.getIssues();
                            if (issuess == null) {
                                issuess = new ArrayList<Issue>();
                                issuess.add(issue);
                            } else {
                                issuess.add(issue);
                            }
                            issues.setIssues(issuess);
                        } else {
                            List<Issue> issuess = issues.getIssues();
                            if (issuess == null) {
                                issuess = new ArrayList<Issue>();
                                issuess.add(issue);
                            } else {
                                issuess.add(issue);
                            }
                            issues.setIssues(issuess);
                        }
                        childItem.setIssues(issues);
                        listChild.set(childPosition, childItem);
                        errorItems.setUndertakeCheckItems(listChild);
                        parentItem.setUndertakeCheckItems(errorItems);
                        parentItems.set(groupPosition, parentItem);

                        checkItemsAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 13) {
            if (data != null) {
                try {
                    groupPosition = data.getIntExtra("groupPosition", 0);
                    childPosition = data.getIntExtra("childPosition", 0);
                    int issuePosition = data.getIntExtra("issuePosition", 0);
                    Issue issue = (Issue) data.getSerializableExtra("issue");
                    ParentItem parentItem = parentItems.get(groupPosition);
                    UndertakeCheckItems errorItems = parentItem.getUndertakeCheckItems();
                    List<UndertakeCheckItem> listChild = errorItems.getUndertakeCheckItems();
                    UndertakeCheckItem childItem = listChild.get(childPosition);
                    Issues issues = childItem.getIssues();
                    List<Issue> issuess = issues.getIssues();

                    // Result 2 replaces the issue at issuePosition and 3 removes it. Other codes
                    // write the list back unchanged. The item must already hold an Issues list
                    // here.
                    if (resultCode == 2) {
                        issuess.set(issuePosition, issue);
                    } else if (resultCode == 3) {
                        issuess.remove(issuePosition);
                    }
                    issues.setIssues(issuess);
                    childItem.setIssues(issues);
                    listChild.set(childPosition, childItem);
                    errorItems.setUndertakeCheckItems(listChild);
                    parentItem.setUndertakeCheckItems(errorItems);
                    parentItems.set(groupPosition, parentItem);
                    checkItemsAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the workflow for the current dealer, the permission flag, opinions and attachments,
     * using the same fixed value as the other workflow calls. For Type 1, CanCheck 1 enables
     * approving; any other value disables editing and shows a no-permission alert. Type 2 is
     * always view-only. Attachments from the server replace the list, and opinions are bound with
     * the reply-mode flag. The loading bar is hidden at the end.
     */
    @SuppressLint({"InflateParams", "SimpleDateFormat"})
    private void getnowdealman() {
        GetNowDealerAsync g = new GetNowDealerAsync(cxt, mSourceID, 2273018, mBillID);
        g.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object event) {
                GetOneNewsAndOpinions onao = (GetOneNewsAndOpinions) event;
                dealerString = onao.getDealer();
                if (!TextUtils.isEmpty(dealerString)) {
                    $(FrameLayout.class, R.id.frame_work).setVisibility(View.VISIBLE);
                    tv_work_dealer.setText(dealerString);
                }
                int CanCheck = onao.getCanCheck();

                if (Type == 1) {
                    if (CanCheck == 1) {
                        ll_layoutll.setVisibility(View.VISIBLE);
                        if (ReadOnly == 0) {
                            av_checkwork.setAddBtnVisible(true);
                            mPhoto.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ll_layoutll.setVisibility(View.GONE);
                        ll_save_local.setVisibility(View.GONE);
                        iv_achecktime.setEnabled(false);
                        av_checkwork.setAddBtnVisible(false);
                        mPhoto.setVisibility(View.GONE);
                        alert("您没有审批的权限");
                    }
                } else if (Type == 2) {
                    iv_achecktime.setEnabled(false);
                    ll_layoutll.setVisibility(View.GONE);
                    ll_save_local.setVisibility(View.GONE);
                    av_checkwork.setAddBtnVisible(false);
                    mPhoto.setVisibility(View.GONE);
                }
                Opinions opion = onao.getOpinions();
                Accessories as = onao.getAccessories();
                if (as != null) {
                    try {
                        List<Accessory> list = as.getAccessoryList();
                        accessories.clear();
                        // The list is refilled in place. The view is rebound and shown only when
                        // attachments were returned.
                        if (list != null && list.size() > 0) {
                            accessories.addAll(list);
                        }
                        if (accessories != null && accessories.size() > 0) {
                            av_checkwork.bind(accessories);
                            av_checkwork.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {

                    }

                }

                if (opion != null) {
                    List<Opinion> opions = opion.getOpinions();
                    if (opions != null && opions.size() > 0) {
                        ov_undertakecheck.setVisibility(View.VISIBLE);
                        ov_undertakecheck.mDataSouce = opions;
                        ov_undertakecheck.Type = Type;
                        ov_undertakecheck.MsgID = mMsgID;
                        ov_undertakecheck.IsCommunicate = IsCommunicate;
                        try {
                            ov_undertakecheck.bind();
                        } catch (Exception e) {
                            Log.e("cyx", e.toString());
                        }
                    }

                }
                hideLoadingBar();
            }
        });
        g.execute();

    }
}
