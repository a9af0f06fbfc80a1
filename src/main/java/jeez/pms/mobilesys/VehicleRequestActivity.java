/*
 * Shows a vehicle-use application form and drives it through a new request, an approval, a refusal
 * or a reply, using the workflow async tasks and a SOAP call. onCreate finds the views and fills
 * defaults (configured contact, own department, dates from getNowDate and getNowTime), then reads
 * the intent. A KID above zero loads an existing bill through GetNowDealer, which fills the form,
 * attachments and opinions; with no KID the form stays blank for a new request. Sending or
 * agreeing validates the form, asks WorkFlowSelectedUserAsync whether handlers must be picked, and
 * then either opens WorkerSelectActivity or goes straight on through handler message 3 to
 * submitToServer (new) or Approval (existing). Both end in IsAfterSelectedUser, which reads the
 * server's JSON and may ask for a second handler choice before dealSelectedUser finishes;
 * mIsAddNew, mIsAgree, mUserList, mBillID and htReturn carry the state between these steps.
 */
package jeez.pms.mobilesys;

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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import jeez.pms.bean.CarLicense;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.Employee;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.VehicleRequest;
import jeez.pms.bean.VehicleRequests;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.undertakecheck.UndertakeCheckUtil;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class VehicleRequestActivity extends BaseActivity {
    
    /**
     * Each auto-complete box is the inner view of an AutoCompleteTextBox found in initview; the
     * employee, driver and car user boxes are written in number(name) form, from which the item
     * listeners cut out the name.
     */
    private AutoCompleteTextView auto_vehiclelisence,auto_employee,auto_driver,auto_userperson,auto_dept;
    private ImageView imgbt_vehiclelisence,imgbt_employee,imgbt_driver,imgbt_userperson,imgbt_applytime,
                      imgbt_starttime,imgbt_endtime,img_dept;
    private FrameLayout frame_work_dealer; //办理人
    private TextBox tv_work_dealer;
    private TextView titlestring;
    private LinearLayout ll_bt;
    private Button btn_agree,btn_disagree;
    private EditText et_sug;
    private EditText et_applytime,et_starttime,et_endtime,et_beforeuse,et_afteruse,et_mileage,
                     et_usernum,et_userreason;
    /**
     * Send and list buttons belong to new-request mode; for an existing bill GetOneVehicleRequest
     * hides bt_List and the ll_bt bar.
     */
    private Button bt_Send,bt_List;
    private Button bt_Photo;
    private LinearLayout bt_opinion;
    private Button mPhoto;
    private TextView tv_cehui;
    private ImageButton bt_back;
    /**
     * Attachment view; its add button is hidden for existing bills except editable type 1 ones,
     * and for read-only bills.
     */
    private AccessoryView av_checkwork;
    /**
     * Shows earlier opinions; it is made visible only when the loaded bill has at least one.
     */
    private OpinionsView ov_vehiclerequest;

    /**
     * The activity itself, kept so listeners and async tasks can build intents and tasks with it.
     */
    private Context cxt;

    /**
     * Request code for the second handler choice, made after the server has already accepted the
     * submission or approval; its result goes to dealSelectedUser.
     */
    private final static int AFTERSELECTEMPLOYEE = 7;
    private static final int Select_PHOTO = 10;
    /**
     * Its result is handled in onActivityResult, which then calls submitToServer or Approval
     * depending on mIsAddNew.
     */
    private final static int SELECTEMPLOYEE=6;//选择转批人和抄送人
    private final static int SELECTED_COMMUNICATE = 8;//沟通标识
    /**
     * Read from the IsCommunicate extra; 1 swaps the agree and disagree buttons for the reply
     * button and is also handed to the opinions view.
     */
    private int IsCommunicate = 0;//是否是沟通
    /**
     * Read from the ReadOnly extra; 1 locks every input in onCreate, lets validate pass without
     * reading the views, and makes Approval send an empty form XML.
     */
    private int ReadOnly = 0;

    /**
     * Message id from the intent; it goes to every workflow call, and a value above zero shows
     * tv_cehui for types 2 and 3.
     */
    private int mMsgID;
    /**
     * Bill id from the KID extra; above zero means an existing record to load. IsAfterSelectedUser
     * overwrites it with the id the server returns, which dealSelectedUser then sends.
     */
    private int mBillID;
    private String  mSourceID;
    /**
     * Set only by send(); true routes handler message 3 and the SELECTEMPLOYEE result to
     * submitToServer instead of Approval, makes validate check every required field, and picks the
     * success text.
     */
    private boolean mIsAddNew = false;
    /**
     * These ids change only when a suggestion, a picker result, initview or the loaded record
     * assigns them; typing into a box by hand leaves them as they were.
     */
    private int     mEmployeeID;
    private int     licenseid;
    private int     caruserid;
    private int     driverid;
    /**
     * Form values copied from the views by validate or set by the pickers and the loaded record;
     * getvalue packs them into the VehicleRequest. mUserList starts empty and holds chosen handler
     * ids joined by commas, and htReturn holds the Return text of the server's last reply.
     */
    private String  licensename,mEmployeeName,drivername,carusername,applytime,starttime,endtime,
                    beforeuse,afteruse,mileage,usernum,usereason,mUserList = "",htReturn,deptname;
    /**
     * deptid comes from SelfInfoDb by default or from the chosen employee or department; type is
     * the Type extra, where 1 shows the opinion area and allows photo edits and 2 or 3 hide
     * layoutll.
     */
    private int deptid,type;
    /**
     * Attachment list shared with av_checkwork: bound empty in initview, cleared and refilled from
     * the loaded record in GetNowDealer, and sent by getvalue as the request's images.
     */
    private List<Accessory> accessories = new ArrayList<Accessory>();
    /**
     * Path delivered by handler message 8000 and later passed to ImageTuyaActivity for request
     * code 30.
     */
    private String theLarge = "";

    /**
     * Runs on the main thread and brings the async callbacks back to the UI; av_checkwork is given
     * this handler in initview. Message 2 opens the handler picker, 3 continues without a picker,
     * 8000 stores an image path, and 10 shows an error and ends the loading state.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent when the workflow says handlers must be chosen; msg.obj is the server's
                // UserList and becomes the picker's key extra, and the result comes back under
                // SELECTEMPLOYEE.
                case 2://选择职员
                    hideLoadingBar();
                    String teamName = "";
                    if (msg.obj != null)
                    {
                        teamName = msg.obj.toString();
                    }
                    Intent intent_list_plan = new Intent(cxt,
                            WorkerSelectActivity.class);
                    intent_list_plan.putExtra("param",
                            "more");
                    // An empty or missing list opens the picker with no key extra.
                    if (!TextUtils.isEmpty(teamName))
                        intent_list_plan.putExtra("key", teamName);
                    intent_list_plan
                            .putExtra("title",
                                    "选择职员");
                    startActivityForResult(intent_list_plan,SELECTEMPLOYEE);
                    break;
                case 8000:
                    theLarge = (String) msg.obj;
                    break;
                // Sent when no handler choice is needed, so the form goes straight on; mIsAddNew
                // separates a new request from an approval.
                case 3://提交服务器
                    if (mIsAddNew) {
                        submitToServer();
                    } else {
                        Approval(1);
                    }
                    break;
                // Shared failure path for the task failure listeners and JSON errors: msg.obj is
                // the error text, and a null text skips the alert but the loading bar is still
                // hidden.
                case 10:
                    String errormsg=(String) msg.obj;
                    if(errormsg!=null){
                        alert(errormsg);
                    }
                    hideLoadingBar();
                    break;

                default:
                    break;
            }
        };
    };

    /**
     * Order matters: initview must run first because GetOneVehicleRequest changes buttons it
     * finds, and the ReadOnly block must come after GetOneVehicleRequest, which is where ReadOnly
     * is read from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView, otherwise it throws.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.vehiclerequest);
        CommonHelper.initSystemBar(this);
        cxt = this;
        // 加入进程管理
        AppManager.getAppManager().addActivity(this);
        // 注册全局异常处理器
        CrashHandler myCrash = CrashHandler.getInstance();
        myCrash.init(this);
        initview();
        super.Sync(cxt, this, 2);
        // 获取数据
        GetOneVehicleRequest();
        setlistener();

        // For read-only bills every picker icon is hidden and each input disabled, so the loaded
        // values are shown but cannot be changed.
        if(ReadOnly==1){
            av_checkwork.setAddBtnVisible(false);
            mPhoto.setVisibility(View.GONE);
            imgbt_vehiclelisence.setVisibility(View.GONE);
            imgbt_employee.setVisibility(View.GONE);
            imgbt_driver.setVisibility(View.GONE);
            imgbt_userperson.setVisibility(View.GONE);
            imgbt_applytime.setVisibility(View.GONE);
            imgbt_starttime.setVisibility(View.GONE);
            imgbt_endtime.setVisibility(View.GONE);
            img_dept.setVisibility(View.GONE);
            tv_work_dealer.getEditText().setEnabled(false);
            mPhoto.setEnabled(false);
            imgbt_vehiclelisence.setEnabled(false);
            auto_employee.setEnabled(false);
            imgbt_employee.setEnabled(false);
            auto_driver.setEnabled(false);
            imgbt_driver.setEnabled(false);
            auto_userperson.setEnabled(false);
            imgbt_userperson.setEnabled(false);
            et_applytime.setEnabled(false);
            imgbt_applytime.setEnabled(false);
            et_starttime.setEnabled(false);
            imgbt_starttime.setEnabled(false);
            et_endtime.setEnabled(false);
            imgbt_endtime.setEnabled(false);
            et_beforeuse.setEnabled(false);
            et_afteruse.setEnabled(false);
            et_mileage.setEnabled(false);
            et_usernum.setEnabled(false);
            auto_dept.setEnabled(false);
            img_dept.setEnabled(false);
            et_userreason.setEnabled(false);
        }
    }

    //获取数据
    private void GetOneVehicleRequest(){
        // 接收数据
        Intent intent = getIntent();
        // A missing KID gives 0, which keeps the screen in new-request mode and skips everything
        // under mBillID > 0.
        mBillID = intent.getIntExtra("KID", 0);
        mMsgID = intent.getIntExtra("MsgID", 0);
        mSourceID = intent.getStringExtra("SourceID");
        type = intent.getIntExtra("Type", 0);
        IsCommunicate = intent.getIntExtra("IsCommunicate", 0);
        ReadOnly = intent.getIntExtra("ReadOnly",0); //消息中的控件是否只读
        // In communicate mode only a reply is possible: agree and disagree go away, the opinion
        // box hint changes, and btnCommunicate is shown with a reply label; its click calls reply
        // only while IsCommunicate is 1.
        if(IsCommunicate == 1){
            btn_agree.setVisibility(View.GONE);
            btn_disagree.setVisibility(View.GONE);
            $(EditText.class, R.id.et_sug).setHint("请输入回复内容");
            btnCommunicate.setText("回复");
            btnCommunicate.setVisibility(View.VISIBLE);
        }

        // Existing bill: type 2 or 3 hides layoutll, type 1 shows it with the opinion bar, and in
        // every case the send bar and list button are hidden and the saved data is fetched.
        if (mBillID > 0) {
            if (type == 2
                    || type == 3) {
                $(LinearLayout.class, R.id.layoutll).setVisibility(
                        View.GONE);
                if (mMsgID > 0) {
                    tv_cehui.setVisibility(View.VISIBLE);
                }

            } else if (type == 1) {
                $(LinearLayout.class, R.id.layoutll).setVisibility(
                        View.VISIBLE);
                bt_opinion.setVisibility(View.VISIBLE);
                if (ReadOnly==0) {
                    mPhoto.setVisibility(View.VISIBLE);
                }

            }
            ll_bt.setVisibility(View.GONE);
            bt_List.setVisibility(View.GONE);
            // The add button is hidden before enableAllView and shown again afterwards only for an
            // editable type 1 bill, so that case ends with attachments allowed whatever the calls
            // in between set.
            av_checkwork.setAddBtnVisible(false);
            GetNowDealer();
            enableAllView(this,type);
            if (type == 1) {
                if(ReadOnly==0){
                    av_checkwork.setAddBtnVisible(true);
                }
            }
        }
    }
    //对已提交的办理方式
    private void GetNowDealer() {
        // Fetches the bill's current handler, opinions, attachments and saved form data in one
        // call; the loading shown here is ended first thing in the success callback.
        loading(cxt, "正在拉取数据...");
        GetNowDealerAsync getNowDealerAsync = new GetNowDealerAsync(
                cxt, mSourceID, 849, mBillID);
        getNowDealerAsync.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object eventData) {

                hideLoadingBar();
                GetOneNewsAndOpinions oneinfoobject = (GetOneNewsAndOpinions) eventData;
                String str_work_dealer = oneinfoobject.getDealer();
                // The handler frame is made visible only when the server names a handler.
                if (!TextUtils.isEmpty(str_work_dealer)) {
                    frame_work_dealer.setVisibility(View.VISIBLE);

                    tv_work_dealer.setVisibility(View.VISIBLE);
                    tv_work_dealer.setText(str_work_dealer);
                }
                Opinions ops = oneinfoobject.getOpinions();
                Accessories acts = oneinfoobject.getAccessories();
                String dealdata = oneinfoobject.ConvertDealData();
                Log.i("oneinfoobject",dealdata);
                // The list is cleared before refilling so a reload never keeps old entries, and
                // the view is bound only when at least one attachment arrived; any exception is
                // caught and ignored.
                if(acts!=null){
                    try{
                        List<Accessory> accs = acts.getAccessoryList();
                        accessories.clear();
                        if(accs!=null&&accs.size()>0){
                            accessories.addAll(accs);
                        }
                        if(accessories!=null&&accessories.size()>0){
                            av_checkwork.bind(accessories);
                        }
                    }catch(Exception ee){

                    }
                }
                // The opinions view gets type, message id and communicate flag before bind, since
                // those fields are set directly.
                if (ops != null) {
                    List<Opinion> opions = ops.getOpinions();
                    if (opions != null && opions.size() > 0) {
                        ov_vehiclerequest.setVisibility(View.VISIBLE);
                        ov_vehiclerequest.mDataSouce = opions;
                        ov_vehiclerequest.Type = type;
                        ov_vehiclerequest.MsgID = mMsgID;
                        ov_vehiclerequest.IsCommunicate = IsCommunicate;
                        try {
                            ov_vehiclerequest.bind();
                        } catch (Exception e) {
                            Log.e("wj", e.toString());
                        }
                    }
                }
                // The saved form comes back as serialized data and only the first VehicleRequest
                // is used. Each value goes both into its field, which getvalue later sends, and
                // into its view; if parsing throws, the exception is ignored and fields not yet
                // assigned keep their initview defaults.
                if(!TextUtils.isEmpty(dealdata)){
                    try {
                        VehicleRequests vehicleRequests = UndertakeCheckUtil.deVehicleRequestsSerialize(dealdata);
                        if(vehicleRequests!=null){
                            List<VehicleRequest> vehicleRequestList = vehicleRequests.getLists();
                            if(vehicleRequestList!=null&&vehicleRequestList.size()>0){
                                VehicleRequest vehicleRequest = vehicleRequestList.get(0);
                                licenseid =  vehicleRequest.getLisenceid();
                                licensename = vehicleRequest.getLisencename();
                                auto_vehiclelisence.setText(licensename);
                                mEmployeeID = vehicleRequest.getEmployeeid();
                                mEmployeeName = vehicleRequest.getEmployeename();
                                auto_employee.setText(mEmployeeName);
                                driverid = vehicleRequest.getDriverid();
                                drivername = vehicleRequest.getDrivername();
                                auto_driver.setText(drivername);
                                caruserid = vehicleRequest.getCaruserid();
                                carusername = vehicleRequest.getCarusername();
                                auto_userperson.setText(carusername);
                                applytime	= vehicleRequest.getApplytime();
                                et_applytime.setText(applytime);
                                starttime = vehicleRequest.getStarttime();
                                et_starttime.setText(starttime);
                                endtime = vehicleRequest.getEndtime();
                                et_endtime.setText(endtime);
                                beforeuse = vehicleRequest.getBeforeuse();
                                et_beforeuse.setText(beforeuse);
                                afteruse = vehicleRequest.getAfteruse();
                                et_afteruse.setText(afteruse);
                                mileage = vehicleRequest.getMileage();
                                et_mileage.setText(mileage);
                                usernum = vehicleRequest.getUsenum();
                                et_usernum.setText(usernum);
                                deptid = vehicleRequest.getDeptid();
                                deptname = vehicleRequest.getDeptname();
                                auto_dept.setText(deptname);
                                usereason = vehicleRequest.getUsereason();
                                et_userreason.setText(usereason);
                            }
                        }
                    }catch (Exception ee){

                    }
                }
            }
        });
        getNowDealerAsync.execute();
    }
    //放置监听器
    private void setlistener() {
        // Cehui receives the message id and type read from the intent.
        tv_cehui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cehui(cxt, mMsgID, type);
            }
        });
        // Both attachment buttons give av_checkwork this activity's handler, the same one bound in
        // initview.
        mPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                av_checkwork.showTabMoreDialog(handler);
            }
        });
        bt_Photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                av_checkwork.showdialogAddAcc(handler);
            }
        });
        bt_List.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt, MyApplicationActivity.class);
                // The list screen is opened with the same 849 value passed to every workflow call
                // in this class.
                intent.putExtra("EntityID", 849);
                intent.putExtra("Title", "申请列表");
                startActivity(intent);
            }
        });
        bt_Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each picker uses its own request code (1 applicant, 2 car user, 3 department, 4 driver,
        // 5 licence), which onActivityResult uses to decide which box and fields to fill.
        imgbt_employee.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt, WorkerSelectActivity.class);
                intent.putExtra("param", "single");
                startActivityForResult(intent, 1);
            }
        });
        // A chosen suggestion gives the name between the first '(' and the last character: for
        // E07(Ops), indexOf gives 3 and substring(4, 7) gives Ops. That name is then used to look
        // up the employee id and the department, which replaces the department box.
        auto_employee.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = ((TextView)view).getText().toString();

                auto_employee.setText(name);
                mEmployeeName =name.substring(name.indexOf("(")+1,name.length()-1);
                mEmployeeID = getIDbyName(mEmployeeName);
                // The department name and id are both looked up by the extracted name, and the
                // shared database is closed once both lookups are done.
                EmployeeDb emdb = new EmployeeDb();
                deptname =emdb.getDeptName(mEmployeeName);
                deptid =emdb.getDeptID(mEmployeeName);
                DatabaseManager.getInstance().closeDatabase();
                auto_dept.setText(deptname);
            }
        });
        // A fresh adapter is attached on each focus gain, and threshold 1 starts suggestions after
        // the first typed character; the car user and driver boxes repeat the same setup.
        auto_employee.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    AutoCompleteEmployeeAdapter ad = new AutoCompleteEmployeeAdapter(cxt,0,null,"Number",0);
                    auto_employee.setAdapter(ad);
                    auto_employee.setThreshold(1);
                    auto_employee.setTextColor(Color.BLACK);
                }
            }
        });
        // A click makes the box focusable and requests focus, which fires the focus listener above
        // and so attaches the adapter.
        auto_employee.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                auto_employee.setFocusable(true);
                auto_employee.setFocusableInTouchMode(true);
                auto_employee.requestFocus();
            }
        });
        imgbt_userperson.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt, WorkerSelectActivity.class);
                intent.putExtra("param", "single");
                startActivityForResult(intent, 2);
            }
        });
        // Unlike the applicant box this uses lastIndexOf, so A(B)(C) yields C where indexOf would
        // yield B)(C; only the id is looked up and the department stays as it is.
        auto_userperson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = ((TextView)view).getText().toString();

                auto_userperson.setText(name);
                carusername =name.substring(name.lastIndexOf("(")+1,name.length()-1);
                caruserid = getIDbyName(carusername);
            }
        });

        auto_userperson.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    AutoCompleteEmployeeAdapter ad = new AutoCompleteEmployeeAdapter(cxt,0,null,"Number",0);
                    auto_userperson.setAdapter(ad);
                    auto_userperson.setThreshold(1);
                    auto_userperson.setTextColor(Color.BLACK);
                }
            }
        });
        auto_userperson.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                auto_userperson.setFocusable(true);
                auto_userperson.setFocusableInTouchMode(true);
                auto_userperson.requestFocus();


            }
        });
        imgbt_driver.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt, WorkerSelectActivity.class);
                intent.putExtra("param", "single");
                startActivityForResult(intent, 4);
            }
        });
        // Same extraction as the car user box; picking a licence later overwrites this driver with
        // the licence's own.
        auto_driver.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = ((TextView)view).getText().toString();
                auto_driver.setText(name);
                drivername =name.substring(name.lastIndexOf("(")+1,name.length()-1);
                driverid = getIDbyName(drivername);
            }
        });

        auto_driver.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    AutoCompleteEmployeeAdapter ad = new AutoCompleteEmployeeAdapter(cxt,0,null,"Number",0);
                    auto_driver.setAdapter(ad);
                    auto_driver.setThreshold(1);
                    auto_driver.setTextColor(Color.BLACK);
                }
            }
        });
        auto_driver.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                auto_driver.setFocusable(true);
                auto_driver.setFocusableInTouchMode(true);
                auto_driver.requestFocus();
            }
        });
        // The department picker returns a ContentValue under request code 3.
        img_dept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(cxt,
                        SelectDeptAndOrgActivity.class);
                intent.putExtra("param", "选择部门");
                startActivityForResult(intent, 3);
            }
        });
        imgbt_applytime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDateDialog(et_applytime,cxt);
            }
        });
        // Start and end use a different dialog helper from the application date; validate later
        // compares the two.
        imgbt_starttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showdatedialog(et_starttime,cxt);
            }
        });
        imgbt_endtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showdatedialog(et_endtime,cxt);
            }
        });
        imgbt_vehiclelisence.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(cxt, CarLinsenceSelectActivity.class);
                startActivityForResult(intent, 5);

            }
        });
        // Agree sets mIsAgree before validate because IsSelectedUser and AsyhncApprove read it;
        // the loading shown here ends on a message 10 error or on the final success path.
        btn_agree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mIsAgree = true;
                if(!validate()){
                    return;
                }
                loading(cxt,"正在处理...");
                IsSelectedUser();
            }
        });
        // Disagree needs a comment and skips the handler lookup, calling Approval directly with
        // mIsAgree false.
        btn_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsAgree = false;
                if(!validate()){
                    return;
                }
                if (TextUtils.isEmpty(et_sug.getText()
                        .toString())) {
                    alert("请输入审批意见");
                } else {
                    loading(cxt,"正在处理...");
                    Approval(1);
                }
            }
        });
    }
    /**
     * Looks up an employee id by name and closes the shared database right after; this
     * open-and-close pairing is repeated at every EmployeeDb and SelfInfoDb use in the class.
     */
    private int getIDbyName(String name){
        EmployeeDb emdb = new EmployeeDb();
        int id =emdb.getIdByname(name);
        DatabaseManager.getInstance().closeDatabase();
        return  id;
    }
    /**
     * Set by the agree or disagree button and passed as the execute argument of AsyhncApprove and
     * ReplyAsyhnc.
     */
    private boolean mIsAgree;
    /**
     * Sends the comment, the form as XML and the chosen handlers; on success the reply text goes
     * to IsAfterSelectedUser, on failure to handler message 10. Each call in this class passes 1
     * for iscallback.
     */
    private void Approval(int iscallback){
        String resultval = et_sug.getText().toString();
        String meetsxml =	CommonHelper.CreateVehicleRequestXml(getvalue());
        Log.i("sendverequest", meetsxml);
        loading(cxt,"正在处理...");
        // A read-only bill sends an empty form XML and switches iscallback to 3, so no form data
        // goes with the approval.
        if(ReadOnly==1){
            meetsxml ="";
            iscallback=3;
        }
        AsyhncApprove appr = new AsyhncApprove(
                cxt, mMsgID, resultval, meetsxml, mUserList,
                3, iscallback);
        appr.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object eventData) {
                // The reply is passed on as text; IsAfterSelectedUser parses it as JSON.
                IsAfterSelectedUser(eventData.toString());
            }
        });
        appr.FailedListenerSource.addListener(new MyEventListener()
        {
            @Override
            public void doEvent(Object sender, Object eventData) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = eventData;
                handler.sendMessage(msg);
            }
        });
        // mIsAgree is the execute argument, so which button was pressed reaches the task.
        appr.execute(mIsAgree);

    }
    //同意前，选择转批人
    private void IsSelectedUser(){
        // An empty comment blocks here only when mIsAgree is false; otherwise the workflow is
        // asked whether handlers must be chosen.
        if (TextUtils.isEmpty(et_sug.getText()
                .toString()) && !mIsAgree) {
            alert("请填写审批意见");
            et_sug.requestFocus();
            return;
        }
        WorkFlowBeforeSelectedUser(SELECTEMPLOYEE);
    }
    /**
     * Entry for a new request: mIsAddNew is set before validate so the full set of required fields
     * is checked.
     */
    private void send(){
        mIsAddNew = true;
        if(!validate()){
            return;
        }
        loading(cxt,"正在提交...");
        WorkFlowBeforeSelectedUser(SELECTEMPLOYEE);
    }

    /**
     * Asks whether the next step needs a manual handler choice. The JSON reply's IsSelected true
     * sends message 2 with UserList, false sends message 3, and bad JSON becomes message 10; a
     * null or empty reply sends nothing.
     */
    private void WorkFlowBeforeSelectedUser(final int rescode) {
        WorkFlowSelectedUserAsync wfsusra = new WorkFlowSelectedUserAsync(
                cxt, mMsgID,849);
        wfsusra.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object eventData) {
                if(eventData!=null){
                    String oneinfo =eventData.toString();
                    Log.i("wj",oneinfo);
                    try {
                        if(!TextUtils.isEmpty(oneinfo)){
                            // IsSelected must be present; a missing key throws JSONException and
                            // ends in message 10.
                            JSONObject body = new JSONObject(oneinfo);
                            boolean isselected = body.getBoolean("IsSelected");
                            if (isselected) {
                                Message msg = handler.obtainMessage();
                                msg.what = 2;
                                msg.arg1 = rescode;
                                msg.obj = body.getString("UserList");
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(3);
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        Message msg = handler.obtainMessage();
                        msg.what = 10;
                        msg.obj = e.getMessage();
                        handler.sendMessage(msg);
                    }
                }
            }
        });
        wfsusra.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object eventData) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = eventData;
                handler.sendMessage(msg);
            }
        });
        wfsusra.execute();
    }
    /**
     * Copies every text input into its field, so validate must run before getvalue builds the
     * request. Approval of an existing bill needs only a licence; a new request needs applicant,
     * car user, application time, start, end, user count and licence, and the first empty one is
     * reported and focused.
     */
    private boolean validate(){
        // A read-only bill passes without reading the views, leaving the loaded values for
        // getvalue.
        if(ReadOnly==1){
            return true;
        }
        applytime = et_applytime.getText().toString();//申请日期
        starttime = et_starttime.getText().toString();//开始时间
        endtime = et_endtime.getText().toString();//结束时间
        beforeuse = et_beforeuse.getText().toString();//事前用车
        afteruse = et_afteruse.getText().toString();//事后用车
        mileage = et_mileage.getText().toString();//公里数
        usernum = et_usernum.getText().toString();//使用人数
        usereason = et_userreason.getText().toString();//用车原因
        licensename = auto_vehiclelisence.getText().toString();
        if(!mIsAddNew) {
            if (TextUtils.isEmpty(licensename)) {
                alert("请先选择车辆牌照");
                return false;
            }
        }else{
            if (TextUtils.isEmpty(auto_employee.getText().toString())) {
                alert("请先录入申请人");
                auto_employee.requestFocus();
                return false;
            }
            if (TextUtils.isEmpty(auto_userperson.getText().toString())) {
                alert("请先录入用车人");
                auto_userperson.requestFocus();
                return false;
            }
            if (TextUtils.isEmpty(applytime)) {
                alert("请先录入申请时间");
                et_applytime.requestFocus();
                return false;
            }
            if (TextUtils.isEmpty(starttime)) {
                alert("请先录入开始时间");
                et_starttime.requestFocus();
                return false;
            }
            if (TextUtils.isEmpty(endtime)) {
                alert("请先录入结束时间");
                et_endtime.requestFocus();
                return false;
            }
            if (TextUtils.isEmpty(usernum)) {
                alert("请先录入使用人数");
                et_usernum.requestFocus();
                return false;
            }
            if (TextUtils.isEmpty(licensename)) {
                alert("请先选择车辆牌照");
                return false;
            }
            // A true result from compareDate is treated as an end time not later than the start
            // and rejects the form.
            if(compareDate(starttime, endtime)) {
                alert("结束时间要大于开始时间！");
                return false;
            }
        }
        return  true;
    }
    /**
     * Packs the fields, not the views, into a VehicleRequest; mUserList and the attachment list go
     * along so the XML carries them.
     */
    private VehicleRequest getvalue(){
        VehicleRequest request = new VehicleRequest();
        request.setLisenceid(licenseid);
        request.setLisencename(licensename);
        request.setEmployeeid(mEmployeeID);
        request.setEmployeename(mEmployeeName);
        request.setDriverid(driverid);
        request.setDrivername(drivername);
        request.setCaruserid(caruserid);
        request.setCarusername(carusername);
        request.setApplytime(applytime);
        request.setStarttime(starttime);
        request.setEndtime(endtime);
        request.setBeforeuse(beforeuse);
        request.setAfteruse(afteruse);
        request.setMileage(mileage);
        request.setUsenum(usernum);
        request.setDeptid(deptid);
        request.setDeptname(deptname);
        request.setUsereason(usereason);
        request.setUserList(mUserList);
        request.setImages(accessories);
        return  request;
    }
    /**
     * Sends the reply text for the message and an empty text only alerts. A null success result
     * does not call getreply, so the screen stays open; any other result finishes it.
     */
    private void reply(){
        String resultval = $(EditText.class, R.id.et_sug).getText().toString();
        if (TextUtils.isEmpty(resultval)) {
            alert("请输入回复内容！");
        } else {
            loading(this, "正在发送...");
            ReplyAsyhnc appr = new ReplyAsyhnc(this, mMsgID,
                    resultval);
            appr.OkListenerSource.addListener(new MyEventListener() {
                @Override
                public void doEvent(Object sender, Object eventData) {
                    if (eventData != null) {
                        getreply(eventData);
                    }
                }
            });
            appr.FailedListenerSource.addListener(new MyEventListener()
            {

                @Override
                public void doEvent(Object sender, Object eventData) {

                    Message msg = handler.obtainMessage();

                    msg.what = 10;

                    msg.obj = eventData;

                    handler.sendMessage(msg);

                }
            });
            appr.execute(mIsAgree);
        }
    }
    /**
     * Result 2 is what every success path in this class returns to the caller.
     */
    private void getreply(Object eventData){
        hideLoadingBar();
        alert("回复成功");
        setResult(2);
        this.finish();
    }

    /**
     * Reply button for communicate mode, found in initview before GetOneVehicleRequest changes its
     * label and visibility.
     */
    private Button btnCommunicate;

    /**
     * Finds the views and fills defaults for a new request. The attachment view gets this activity
     * and handler first, and the still empty list is bound; GetNowDealer later refills and rebinds
     * the same list object.
     */
    private void initview() {
        av_checkwork = (AccessoryView) findViewById(R.id.av_vehiclerequest);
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
        frame_work_dealer = (FrameLayout) findViewById(R.id.frame_work_dealer);
        tv_work_dealer = (TextBox) findViewById(R.id.tv_work_dealer);
        ov_vehiclerequest = (OpinionsView) findViewById(R.id.ov_vehiclerequest);
        bt_back = (ImageButton) super.findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
        titlestring = (TextView) this.findViewById(R.id.titlestring);
        titlestring.setText("车辆申请");
        bt_opinion = (LinearLayout) findViewById(R.id.bt_opinion);
        btn_agree = (Button) findViewById(R.id.btn_agree);
        mPhoto = (Button) findViewById(R.id.btnPhoto);
        btn_disagree = (Button) findViewById(R.id.btn_disagree);
        et_sug = (EditText) findViewById(R.id.et_sug);
        ll_bt = (LinearLayout) findViewById(R.id.ll_bt);
        bt_Send = (Button) findViewById(R.id.bt_Send);
        bt_List = (Button) findViewById(R.id.bt_tlist);
        bt_Photo = (Button) findViewById(R.id.bt_Photo);

        // The boxes are custom wrappers; the inner AutoCompleteTextView or EditText is kept so the
        // rest of the class works with standard widgets.
        auto_vehiclelisence = ((AutoCompleteTextBox)findViewById(R.id.auto_vehiclelisence)).getAuto();
        imgbt_vehiclelisence =(ImageView) findViewById(R.id.imgbt_vehiclelisence);
        auto_employee =((AutoCompleteTextBox)findViewById(R.id.auto_employee)).getAuto();
        imgbt_employee = (ImageView) findViewById(R.id.imgbt_employee);
        auto_driver = ((AutoCompleteTextBox)findViewById(R.id.auto_driver)).getAuto();
        imgbt_driver = (ImageView) findViewById(R.id.imgbt_driver);
        auto_userperson =((AutoCompleteTextBox)findViewById(R.id.auto_userperson)).getAuto();
        imgbt_userperson =(ImageView) findViewById(R.id.imgbt_userperson);
        et_applytime = ((TextBox)findViewById(R.id.et_applytime)).getEditText();
        et_applytime.setText(getNowDate());
        imgbt_applytime =(ImageView) findViewById(R.id.imgbt_applytime);
        et_starttime = ((TextBox)findViewById(R.id.et_starttime)).getEditText();
        // Start and end are getNowDate and getNowTime joined with no separator in between.
        et_starttime.setText(getNowDate()+getNowTime());
        imgbt_starttime =(ImageView) findViewById(R.id.imgbt_starttime);
        et_endtime = ((TextBox)findViewById(R.id.et_endtime)).getEditText();
        et_endtime.setText(getNowDate()+getNowTime());
        imgbt_endtime =(ImageView) findViewById(R.id.imgbt_endtime);
        et_beforeuse = ((TextBox)findViewById(R.id.et_beforeuse)).getEditText();
        et_afteruse = ((TextBox)findViewById(R.id.et_afteruse)).getEditText();
        et_mileage = ((TextBox)findViewById(R.id.et_mileage)).getEditText();
        et_usernum = ((TextBox)findViewById(R.id.et_usernum)).getEditText();
        auto_dept =((AutoCompleteTextBox)findViewById(R.id.auto_dept)).getAuto();
        img_dept = (ImageView) findViewById(R.id.img_dept);
        et_userreason = ((TextBox)findViewById(R.id.et_userreason)).getEditText();
        // Applicant and car user both default to the configured Contact name and EMPLOYEEID, so a
        // new request needs no picking when the user applies on their own behalf.
        mEmployeeName =CommonHelper.getConfigSingleStringKey(cxt,
                "Contact");
        mEmployeeID =CommonHelper.getConfigSingleIntKey(cxt,
                Config.EMPLOYEEID);
        carusername =CommonHelper.getConfigSingleStringKey(cxt,
                "Contact");
        caruserid = CommonHelper.getConfigSingleIntKey(cxt,
                Config.EMPLOYEEID);
        // The display text is the employee number plus the name in brackets, such as E07(Ops);
        // when the employee table has no number for the name, the number from SelfInfoDb is used.
        if(!TextUtils.isEmpty(mEmployeeName)){
            EmployeeDb emdb = new EmployeeDb();
            String number =emdb.getnumberByname(mEmployeeName);
            DatabaseManager.getInstance().closeDatabase();
            SelfInfoDb sfdb = new SelfInfoDb();
            String mc_number = sfdb.getEmpNumber();
            DatabaseManager.getInstance().closeDatabase();
            if(number ==null){
                number = mc_number;
            }
            String displayName;
            if(mEmployeeName==null){
                displayName ="";
            }else{
                displayName ="("+mEmployeeName+")";
            }
            auto_employee.setText(number+displayName);
            auto_userperson.setText(number+displayName);
        }
        // Department defaults to the user's own, and a null name shows as an empty box.
        SelfInfoDb sfdb = new SelfInfoDb();
        deptname = sfdb.getDeptName();
        deptid = sfdb.getDeptID();
        DatabaseManager.getInstance().closeDatabase();
        auto_dept.setText(deptname != null ? deptname : "");
        tv_cehui =(TextView)findViewById(R.id.tv_cehui);
    }
    /**
     * Two passes: the first handles image capture and editing, the second picks by request code.
     * Pickers report success with resultCode 1, not Activity.RESULT_OK (-1), so those results fall
     * into the else branch first, where only 6789 acts, and then reach the second pass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 30 edits the image at theLarge and 31 the image from the returned data; both
                // open ImageTuyaActivity at position 0 and come back as 6789.
                case 30:
                    Intent startIntent = new Intent(cxt, ImageTuyaActivity.class);
                    startIntent.putExtra("path", theLarge);
                    startIntent.putExtra("position", 0);
                    startActivityForResult(startIntent, 6789);
                    break;
                case 31:
                    Intent startIntents = new Intent(cxt, ImageTuyaActivity.class);
                    startIntents.putExtra("path", getUriString(this,data));
                    startIntents.putExtra("position", 0);
                    startActivityForResult(startIntents, 6789);
                    break;
            }
        }else{
            // The edited image returns under 6789 with a non-OK code and its path in the url
            // extra, which is added to the attachment view; a null or empty url is ignored.
            if(requestCode == 6789) {
                if(data == null) {
                    return;
                }
                String urlpath = data.getStringExtra("url");
                if(urlpath!=null && !urlpath.equals("")) {
                    av_checkwork.updateAccessoryView(urlpath);
                }
            }
        }
        // Applicant picked: the box shows number(name), a missing number or name becomes an empty
        // string, and id and department are looked up by name, replacing the department box.
        if (requestCode == 1) {
            if (resultCode == 1) {
                if (data != null) {
                    Employee em = (Employee) data
                            .getSerializableExtra("employee");
                    String number = em.getNumber() == null ? "" : em
                            .getNumber();
                    String name = em.getName()== null ? "" : em.getName();
                    auto_employee.setText(number+ "(" + name + ")");
                    auto_employee.performCompletion();
                    mEmployeeName = em.getName();
                    mEmployeeID = getIDbyName(mEmployeeName);
                    EmployeeDb emdb = new EmployeeDb();
                    deptname =emdb.getDeptName(em.getName());
                    deptid =emdb.getDeptID(em.getName());
                    DatabaseManager.getInstance().closeDatabase();
                    auto_dept.setText(deptname);
                }
            }
        }
        else if( requestCode== SELECTED_COMMUNICATE){
            // The screen closes with result 2 only when the Activity extra is finish; no data
            // counts as an empty extra.
            String activity="";
            if(data!=null) {
                activity = data.getStringExtra("Activity");
            }else{
                activity="";
            }
            if(activity.equals("finish")) {
                this.setResult(2);
                finish();
            }
        }
        else if (requestCode == 2) {
            if (resultCode == 1) {
                if (data != null) {
                    Employee em = (Employee) data
                            .getSerializableExtra("employee");
                    String number = em.getNumber() == null ? "" : em
                            .getNumber();
                    String name = em.getName()== null ? "" : em.getName();
                    auto_userperson.setText(number + "(" + name + ")");
                    auto_userperson.performCompletion();
                    carusername = em.getName();
                    caruserid = getIDbyName(carusername);
                }
            }
        }
        else if(requestCode == 3){
            // The department result is read without checking resultCode; only data being present
            // matters. The id is also stored as the box's tag.
            if (data != null) {
                ContentValue cv = (ContentValue) data
                        .getSerializableExtra("SelectValue");
                deptname = cv.getText();
                deptid = cv.getValue();
                auto_dept.setText(deptname);
                auto_dept.setTag(deptid);
            }
        }
        else if(requestCode ==4) {
            if (resultCode == 1) {
                if (data != null) {
                    Employee em = (Employee) data
                            .getSerializableExtra("employee");
                    String number = em.getNumber() == null ? "" : em
                            .getNumber();
                    String name = em.getName()== null ? "" : em.getName();
                    auto_driver.setText(number + "(" + name + ")");
                    auto_driver.performCompletion();
                    drivername = em.getName();
                    driverid = getIDbyName(drivername);
                }
            }
        }
        else if(requestCode ==5){
            // Choosing a licence also fills the driver, the before-use value and mileage from the
            // licence, overwriting a driver picked earlier.
            if(resultCode ==1){
                if (data != null) {
                    CarLicense cl = (CarLicense)data.getSerializableExtra("carlisence");
                    licenseid = cl.getID();
                    licensename = cl.getName();
                    auto_vehiclelisence.setText(licensename);
                    driverid = cl.getDriverID();
                    drivername = cl.getDriver();
                    auto_driver.setText(drivername);
                    beforeuse = cl.getBeforeUse();
                    et_beforeuse.setText(beforeuse);
                    mileage = cl.getMileage();
                    et_mileage.setText(mileage);
                }
            }
        }
        else if (requestCode == SELECTEMPLOYEE) { // 同意和拒绝操作时
            // A cancelled pick with no data stops here and ends the loading. Ids come back joined
            // by ';' and are stored joined by ',', so 12;15 becomes 12,15; an empty id keeps the
            // previous mUserList, and the flow then takes the same step message 3 would.
            if (data == null) {
                alert("没有选择用户");
                hideLoadingBar();
                return;
            }

            String userlist = data.getStringExtra("id");
            if (!TextUtils.isEmpty(userlist)) {
                mUserList = userlist.replace(';', ',');
            }
            if (mIsAddNew) {
                loading(cxt, "正在提交...");
                submitToServer();
            } else {
                loading(cxt, "正在处理...");
                Approval(1);
            }

        }  else if(requestCode==AFTERSELECTEMPLOYEE){ // 服务器接口调用完成后，再选择转批人
            // Unlike the first choice, this goes on even with no data, keeping mUserList as it
            // was, and sends the bill id set by IsAfterSelectedUser.
            String userList = "";
            if(data!=null){
                userList = data.getStringExtra("id");
            }
            if (!TextUtils.isEmpty(userList)) {
                mUserList = userList.replace(';', ',');
            }
            dealSelectedUser(mBillID);
        }
        // The base class is reached on every path except the SELECTEMPLOYEE no-data return above.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Completes the step with the chosen handlers and the Return text saved from the earlier
     * reply. Success alerts and closes with result 2 only when mUserList is not empty; otherwise
     * the callback does nothing.
     */
    private void dealSelectedUser(int billId) {
        String json = htReturn;
        WorkFlowAfterSelectedUserAsync aftuser = new WorkFlowAfterSelectedUserAsync(cxt,mMsgID,
                849, billId, mUserList, json);
        aftuser.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object eventData) {
                if (!TextUtils.isEmpty(mUserList)) {
                    if (mIsAddNew) {
                        // 提交成功
                        alert("提交成功");
                    } else {
                        // 处理成功
                        alert("处理成功");
                    }
                    setResult(2);
                    finish();
                }
            }
        });
        aftuser.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object sender, Object eventData) {

                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = eventData;

                handler.sendMessage(msg);
            }
        });
        aftuser.execute();
    }
    /**
     * Posts a new request: doInBackground calls the AddCarRequest SOAP method, and onPostExecute
     * reads property 0 as a ResponseResult and on success hands its text to IsAfterSelectedUser,
     * so that text has to be JSON with IsSelected, id and Return.
     */
    private class RequestMeetRoomAsync extends
            AsyncTask<String, Void, SoapObject> {

        /**
         * Holds the text of a non-parser exception so it can be reported when no response came
         * back.
         */
        private String msg;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected SoapObject doInBackground(String... params) {
            // params[0] is the XML built by submitToServer.
            String meetsxml = params[0];
            HashMap<String, Object> m = new HashMap<String, Object>();

            // DbName and UserID come from the stored config.
            m.put("DbName",
                    CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
            m.put("UserID",
                    CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
            m.put("Value", meetsxml);
            SoapObject reponse = null;
            try {
                reponse = ServiceHelper.Invoke(
                        "AddCarRequest", m, cxt);
            } catch (XmlPullParserException e) {
                hideLoadingBar();
                sendErrorMsg("无法登陆服务器，服务器异常");
            } catch (Exception e) {
                msg = e.getMessage();
            }

            // A null response, whether from an exception or from the service, is reported through
            // sendErrorMsg with msg.
            if (reponse == null) {
                hideLoadingText();
                sendErrorMsg(msg);
            }
            return reponse;
        }

        @Override
        protected void onPostExecute(SoapObject reponse) {
            if (reponse != null) {
                Object soj = reponse.getProperty(0);
                // An empty result string skips everything, leaving the loading state as it is.
                if (!TextUtils.isEmpty(soj.toString())) {
                    try {
                        Log.i("carrequest",soj.toString());
                        // 取得结果
                        ResponseResult result = XmlHelper
                                .deResponseResultSerialize(soj.toString());
                        if (result.isSuccess()) {
                            Log.i("carrequest",result.toString());

                            IsAfterSelectedUser(result.toString());

                        } else {
                            Toast.makeText(cxt, result.getErrorMessage(),
                                    Toast.LENGTH_LONG).show();
                            hideLoadingBar();
                        }

                    } catch (Exception e) {
                        // Deserialization or JSON errors go through handler message 10.
                        e.printStackTrace();
                        Message errMsg = handler.obtainMessage();
                        errMsg.what = 10;
                        errMsg.obj = e.getMessage();
                        handler.sendMessage(errMsg);
                    }
                }
            }

        }
    }
    /**
     * Builds the XML from getvalue and posts it off the main thread; reached from message 3 or
     * after the first handler choice, both only when mIsAddNew is true.
     */
    protected void submitToServer() {
        String meetsxml =	CommonHelper.CreateVehicleRequestXml(getvalue());
        Log.i("sendverequest", meetsxml);
        RequestMeetRoomAsync asy = new RequestMeetRoomAsync();
        asy.execute(meetsxml);

    }
    //以後轉批人
    private void IsAfterSelectedUser(Object eventData) {
        // Shared end of new requests and approvals. The reply's id replaces mBillID and Return is
        // kept in htReturn, both for dealSelectedUser; IsSelected true asks for another handler
        // choice, false reports success and closes with result 2. A null reply does nothing.
        if(eventData==null)
            return;
        try {
            JSONObject body = null;
            body = new JSONObject(eventData.toString());
            boolean isselected = body.getBoolean("IsSelected");
            mBillID = Integer.parseInt(body.getString("id"));
            htReturn = body.getString("Return");
            if (isselected) {// 需要转批人
                AfterSelectedUser();
            } else {
                hideLoadingBar();
                if (mIsAddNew) {
                    alert("提交成功");
                } else {
                    alert("处理成功");
                }
                setResult(2);
                this.finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what = 10;
            msg.obj = e.getMessage();
            handler.sendMessage(msg);
        }
    }
    /**
     * Starts the second handler choice by fetching the list the server offers.
     */
    private void AfterSelectedUser(){
        getSelectedUserList();
    }
    // 获取后台选择的用户列表
    private void getSelectedUserList() {
        // Sends the saved Return text; the returned ids arrive joined by ';' and go to the picker
        // joined by ','. The aftersubmit flag is set only with a non-empty key, and the result
        // comes back as AFTERSELECTEMPLOYEE.
        GetWorkFlowAfterSelectedUserListAsync user = new GetWorkFlowAfterSelectedUserListAsync(
                cxt, htReturn);
        user.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object eventData) {
                String teamName = "";
                if(eventData!=null){
                    teamName = eventData.toString().replace(';',',');
                }
                hideLoadingBar();
                Intent intent_list_plan = new Intent(cxt, WorkerSelectActivity.class);
                intent_list_plan.putExtra("param","more");
                if(!TextUtils.isEmpty(teamName)){
                    intent_list_plan.putExtra("key", teamName);
                    intent_list_plan.putExtra("aftersubmit", true);
                }
                intent_list_plan.putExtra("title","选择职员");
                startActivityForResult(intent_list_plan,AFTERSELECTEMPLOYEE);
            }
        });
        user.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object eventData) {
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = eventData;
                handler.sendMessage(msg);
            }
        });
        user.execute();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
