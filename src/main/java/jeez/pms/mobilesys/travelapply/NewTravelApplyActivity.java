/*
 * Runs the travel-request form. Without a KID bill id it starts a new request, prefilled from
 * config and an optional TravelApply extra; with one it loads that bill from the server for
 * approval, reply or read-only viewing. Submit and approve share one workflow chain: a
 * selected-user check, an optional employee picker, the submit or approve call, then a second
 * picker and follow-up call when the server asks for more handlers. Async task listeners either
 * call the next step or post codes to the shared handler. Picker results return through
 * onActivityResult, and mIsAddNew, mIsAgree and mUserList carry state between steps.
 */
package jeez.pms.mobilesys.travelapply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.AutoCompleteExamineAdapter;
import jeez.pms.asynctask.AddTravelApplyAsync;
import jeez.pms.asynctask.AsyhncApprove;
import jeez.pms.asynctask.GetNowDealerAsync;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.ReplyAsyhnc;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.Employee;
import jeez.pms.bean.EmployeeLocationType;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.bean.TravelApplies;
import jeez.pms.bean.TravelApply;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.TravelApplyDb;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.EmployeeMapActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.gps.TravelService;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTravelApplyActivity extends BaseActivity
{
    private static final String tag = NewTravelApplyActivity.class
	    .getSimpleName();
    /**
     * Request code of the multi-employee picker opened before submit or approval; its result sets
     * mUserList. Handler message 3 is a separate alert code that happens to share the number.
     */
    private static final int SELECTEMPLOYEE = 3;
    /**
     * Serves two roles: a handler message code that opens the first picker, and the request code
     * of the picker opened after the server asks for further handlers.
     */
    private static final int AFTERSELECTEMPLOYEE = 4;
    /**
     * Request code of the single-employee picker; onActivityResult has no branch for it and relies
     * on the trailing handling of the "employee" extra.
     */
    private final int REQUESTCODE = 0;
    /**
     * Request code whose result carrying Activity "finish" closes this screen with result 2.
     */
    private static final int SELECTED_COMMUNICATE = 0x08;

    /**
     * Type set on the employee autocomplete adapter when the field gains focus.
     */
    private final int AUTO_EMPLOYEE = 2;

    private static final int Select_PHOTO = 10;

    /**
     * Comma-separated ids chosen in a picker (semicolons are replaced by commas before storing);
     * sent with approvals, with the follow-up workflow call and through getValues.
     */
    private String mUserList = "";
    /**
     * The "Return" value of the submit or approve response, handed on to the follow-up user-list
     * and selection calls.
     */
    private String htReturn = "";
    /**
     * Attachment list bound to the accessory view; GetNowDealer clears and refills it for existing
     * bills, and getValues puts this same list into the request.
     */
    private List<Accessory> accessories = new ArrayList<Accessory>();

    private Button btnCommunicate;
    /**
     * Camera photo path delivered as handler message 8000 and read when request 30 returns.
     */
    private String theLarge = "";

    private ImageButton bt_back;

    /**
     * Bill id from the KID extra; above zero means an existing bill. IsAfterSelectedUser
     * overwrites it with the id the server returns.
     */
    private int mBillID;
    private int mMsgID;
    private String mSourceID;
    private EditText mStartTime;
    private int mEmployeeID;
    private AutoCompleteTextView mEmployee;
    private EditText mPosition;
    private EditText mEndTime;
    private EditText mDays;
    private EditText mLocation;
    private EditText mCause;
    private EditText mWillCost;
    private EditText mPlanCost;
    private EditText etTravelRemark;
    private String mEmployeeNames;
    private ImageView mIVEmployee;
    private ImageView mIVStartTime;
    private ImageView mIVEndTime;
    private EditText suggestionInput;

    private Button mSave;
    private Button mList;
    private Button mLocus;
    private Button mDelete;
    private Button mAgree;
    private Button mNoAgree;
    private Button mPhoto;
    private TextView tv_cehui;
    private Button bt_Photo;

    /**
     * True when the agree button started the flow; passed to the reply and approve tasks, and lets
     * IsSelectedUser skip the empty-comment check.
     */
    private boolean mIsAgree;
    /**
     * Set only in save(); later workflow steps read it to choose between submitting a new bill and
     * approving an existing one.
     */
    private boolean mIsAddNew;
    private TextView mTitle;
    private Context mContext;
    private TravelApply mTravelApply;

    private AccessoryView av_checkwork;

    /**
     * From the Type extra: 1 shows the travel section and the photo button unless read-only, while
     * 2 and 3 hide the action row and show tv_cehui when a message id exists.
     */
    private int type;
    /**
     * Id of the request just submitted, given to the tracking service as OutID.
     */
    private int mTravelAppllyID;

    private Button bt_tlist;

    /**
     * 1 switches the screen to reply mode: agree and disagree are hidden and the communicate
     * button sends a reply.
     */
    private int IsCommunicate = 0;
    /**
     * 1 disables editing in onCreate and makes Approval send an empty data payload.
     */
    private int ReadOnly = 0;
    private LinearLayout layout_travel;

    private OpinionsView opinionsView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_new_travel_apply);
	CommonHelper.initSystemBar(this);
	mContext = this;
	AppManager.getAppManager().addActivity(this);
	CrashHandler.getInstance().init(this);
	// initView must run first, because every later step writes to the views it looks up.
	initView();
	super.Sync(mContext, this, 2);
	// setFeature and setDefault both put the "Contact" config value in the employee field, and
	// setDefault also loads mEmployeeID; data loaded by GetOneTravelBill later overwrites these
	// defaults.
	setFeature();
	setDefault();
	GetOneTravelBill();
	// ReadOnly stays 0 until GetOneTravelBill reads the extra, so this check must come after that
	// call.
	if (ReadOnly == 1)
	{
	    av_checkwork.setAddBtnVisible(false);
	    mIVEmployee.setVisibility(View.GONE);
	    mIVStartTime.setVisibility(View.GONE);
	    mIVEndTime.setVisibility(View.GONE);
	    mPhoto.setVisibility(View.GONE);

	    mEmployee.setEnabled(false);
	    mIVEmployee.setEnabled(false);
	    mPosition.setEnabled(false);
	    mStartTime.setEnabled(false);
	    mIVStartTime.setEnabled(false);
	    mEndTime.setEnabled(false);
	    mIVEndTime.setEnabled(false);
	    mDays.setEnabled(false);
	    mLocation.setEnabled(false);
	    mCause.setEnabled(false);
	    mWillCost.setEnabled(false);
	    mPlanCost.setEnabled(false);
	    etTravelRemark.setEnabled(false);
	    mPhoto.setEnabled(false);
	}
    }

    private void GetOneTravelBill()
    {
	// Reads the launch extras into fields; missing ints default to 0, so a plain launch is an
	// editable new request.
	Intent intent = this.getIntent();
	mBillID = intent.getIntExtra("KID", 0);
	mMsgID = intent.getIntExtra("MsgID", 0);
	mSourceID = intent.getStringExtra("SourceID");
	type = intent.getIntExtra("Type", 0);
	IsCommunicate = intent.getIntExtra("IsCommunicate", 0);
	ReadOnly = intent.getIntExtra("ReadOnly", 0);
	if (IsCommunicate == 1)
	{
	    mAgree.setVisibility(View.GONE);
	    mNoAgree.setVisibility(View.GONE);
	    $(EditText.class, R.id.et_sug).setHint("请输入回复内容");
	    btnCommunicate.setText("回复");
	    btnCommunicate.setVisibility(View.VISIBLE);
	}

	// Existing bill: editing controls are hidden and GetNowDealer fetches the bill, its
	// attachments and its opinions asynchronously.
	if (mBillID > 0)
	{
	    if (type == 2 || type == 3)
	    {
		$(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
		if (mMsgID > 0)
		    tv_cehui.setVisibility(View.VISIBLE);

	    } else
		if (type == 1)
	    {
		$(LinearLayout.class, R.id.layoutll).setVisibility(View.VISIBLE);
		layout_travel.setVisibility(View.VISIBLE);
		if (ReadOnly == 0)
		    mPhoto.setVisibility(View.VISIBLE);
	    }
	    mIVEmployee.setVisibility(View.GONE);
	    mSave.setVisibility(View.GONE);
	    mList.setVisibility(View.GONE);
	    av_checkwork.setAddBtnVisible(false);
	    $(LinearLayout.class, R.id.ll_bt).setVisibility(View.GONE);
	    GetNowDealer();
	    // enableAllView adjusts the views by type, after which type 1 bills that are not read-only
	    // get the attachment add button back.
	    enableAllView(this, type);
	    if (type == 1 && ReadOnly == 0)
		av_checkwork.setAddBtnVisible(true);
	} else
	    // Without a bill id, a trip handed in as the extra TravelApply fills the form at once.
	    fillData();
    }

    private void setDefault()
    {
	mEmployee.setText(CommonHelper.getConfigSingleStringKey(mContext,
		"Contact"));
	mEmployeeID = CommonHelper.getConfigSingleIntKey(mContext,
		Config.EMPLOYEEID);
    }

    private void fillData()
    {
	Intent intent = getIntent();
	// A TravelApply extra replaces mTravelApply when present, so on the bill path such an extra
	// takes precedence over the copy just parsed from the server.
	Serializable temp = intent.getSerializableExtra("TravelApply");
	if (temp != null)
	    mTravelApply = (TravelApply) temp;

	if (mTravelApply != null)
	{
	    mEmployee.setText(mTravelApply.getEmployeeName());
	    mEmployeeID = mTravelApply.getEmployeeID();
	    mPosition.setText(mTravelApply.getGangwei());
	    mStartTime.setText(mTravelApply.getStartTime());
	    mEndTime.setText(mTravelApply.getEndTime());
	    mDays.setText(String.valueOf(mTravelApply.getDays()));
	    mLocation.setText(mTravelApply.getLocation());
	    mCause.setText(mTravelApply.getReason());
	    mWillCost.setText(String.valueOf(mTravelApply.getPreAmount()));
	    mPlanCost.setText(String.valueOf(mTravelApply.getExpectedAmount()));
	    etTravelRemark.setText(mTravelApply.getDescription());
	    // The locus and delete buttons appear only for a trip handed in without a bill id.
	    if (mBillID <= 0)
	    {
		mLocus.setVisibility(View.VISIBLE);
		mDelete.setVisibility(View.VISIBLE);
	    }
	}
	// 由我审批的,隐藏按钮
	if (intent.getBooleanExtra("FromMyApprove", false))
	{
	    mSave.setVisibility(View.GONE);
	    mList.setVisibility(View.GONE);
	    mDelete.setVisibility(View.GONE);
	    mLocus.setVisibility(View.GONE);
	    $(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
	}

    }

    private void setFeature()
    {
	mTitle.setText("出差申请");
	// Date and time strings are concatenated, so both fields start at the same instant and the day
	// count starts at 1.
	mStartTime.setText(getNowDate() + getNowTime());
	mEndTime.setText(getNowDate() + getNowTime());
	mDays.setText("1");
	String contact = CommonHelper.getConfigSingleStringKey(mContext,
		"Contact");
	mEmployee.setText(contact);
    }

    private void reply()
    {
	String SuggestionString = $(EditText.class, R.id.et_sug).getText()
		.toString();
	// An empty reply stops here, before any network call.
	if (TextUtils.isEmpty(SuggestionString))
	{
	    alert("请输入回复内容！");
	    return;
	}
	loading(mContext, "正在发送...");
	ReplyAsyhnc replyAsyhnc = new ReplyAsyhnc(mContext, mMsgID,
		SuggestionString);
	// On success the loading bar is hidden, a success alert is shown and the screen closes with
	// result 2.
	replyAsyhnc.OkListenerSource.addListener(new MyEventListener()
	{
	    @Override
	    public void doEvent(Object source, Object ret)
	    {
		if (ret != null)
		    getreply(ret);
	    }
	});
	// Failures go to handler code 10, which shows the error text and hides the loading bar.
	replyAsyhnc.FailedListenerSource.addListener(new MyEventListener()
	{

	    @Override
	    public void doEvent(Object source, Object arg)
	    {
		Message msg = handler.obtainMessage();
		msg.what = 10;
		msg.obj = arg;
		handler.sendMessage(msg);
	    }
	});
	replyAsyhnc.execute(mIsAgree);
    }

    private void getreply(Object ret)
    {
	hideLoadingBar();
	alert("回复成功");
	setResult(2);
	finish();
    }

    private void initView()
    {
	av_checkwork = $(AccessoryView.class, R.id.av_travel);
	// The accessory view is given this activity's handler, which stores message 8000 as the camera
	// photo path used by request 30.
	av_checkwork.bindActivityAndHandler(this, handler);
	try
	{
	    // A failure while binding the empty list is only printed.
	    av_checkwork.bind(accessories);
	} catch (Exception e)
	{
	    e.printStackTrace();
	}
	btnCommunicate = (Button) findViewById(R.id.btnCommunicate);
	btnCommunicate.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		if (IsCommunicate == 1)
		{
		    reply();
		}
	    }
	});
	mTitle = $(TextView.class, R.id.titlestring);
	// The employee field is the inner AutoCompleteTextView of the custom box, so the adapter and
	// item clicks attach to it directly.
	mEmployee = $(AutoCompleteTextBox.class, R.id.auto_travel_employee)
		.getAuto();
	mIVEmployee = $(ImageView.class, R.id.iv_travel_employee);
	mPosition = $(TextBox.class, R.id.et_travel_position).getEditText();
	mStartTime = $(TextBox.class, R.id.et_position_starttime).getEditText();
	mIVStartTime = $(ImageView.class, R.id.iv_position_starttime);
	mEndTime = $(TextBox.class, R.id.et_position_endtime).getEditText();
	mIVEndTime = $(ImageView.class, R.id.iv_position_endtime);
	mDays = $(TextBox.class, R.id.et_travel_days).getEditText();
	mLocation = $(TextBox.class, R.id.et_travel_address).getEditText();
	mCause = $(TextBox.class, R.id.et_travel_cause).getEditText();
	mWillCost = $(TextBox.class, R.id.et_travel_will_cost).getEditText();
	mPlanCost = $(TextBox.class, R.id.et_travel_plan_cost).getEditText();
	etTravelRemark = $(TextBox.class, R.id.etTravelRemark).getEditText();
	mSave = $(Button.class, R.id.btn_travel_Save);
	mList = $(Button.class, R.id.bt_tlist);
	suggestionInput = $(EditText.class, R.id.et_sug);
	mLocus = $(Button.class, R.id.btn_locus);
	mDelete = $(Button.class, R.id.btn_travle_delete);
	mAgree = $(Button.class, R.id.btn_agree);
	mNoAgree = $(Button.class, R.id.btn_disagree);
	layout_travel = $(LinearLayout.class, R.id.layout_travel);

	// One shared listener dispatches these clicks by view id.
	mIVEmployee.setOnClickListener(buttonClickListener);
	mIVStartTime.setOnClickListener(buttonClickListener);
	mIVEndTime.setOnClickListener(buttonClickListener);
	mSave.setOnClickListener(buttonClickListener);
	mList.setOnClickListener(buttonClickListener);
	mLocus.setOnClickListener(buttonClickListener);
	mDelete.setOnClickListener(buttonClickListener);
	mAgree.setOnClickListener(buttonClickListener);
	mNoAgree.setOnClickListener(buttonClickListener);
	mEmployee.setOnFocusChangeListener(focusChangeListener);
	mEmployee.setOnItemClickListener(autoOrgItemClick);

	bt_back = (ImageButton) findViewById(R.id.bt_back);
	bt_back.setImageResource(R.drawable.imageback);
	bt_back.setBackgroundResource(R.drawable.btn_back_bg);
	bt_back.setOnClickListener(new View.OnClickListener()
	{

	    @Override
	    public void onClick(View v)
	    {
		finish();
	    }
	});

	bt_Photo = (Button) findViewById(R.id.bt_Photo);
	mPhoto = (Button) findViewById(R.id.btnPhoto);

	mPhoto.setOnClickListener(new View.OnClickListener()
	{

	    @Override
	    public void onClick(View v)
	    {
		av_checkwork.showTabMoreDialog(handler);
	    }
	});

	bt_Photo.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		av_checkwork.showdialogAddAcc(handler);
	    }
	});

	tv_cehui = (TextView) findViewById(R.id.tv_cehui);
	tv_cehui.setOnClickListener(new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		Cehui(mContext, mMsgID, type);
	    }
	});
    }

    private void IsSelectedUser()
    {
	// A comment is required only when not agreeing; otherwise the server is asked whether handlers
	// must be picked.
	if (TextUtils.isEmpty(suggestionInput.getText().toString())
		&& !mIsAgree)
	{
	    alert("请填写审批意见");
	    suggestionInput.requestFocus();
	    return;
	}
	selectedUserAsync();
    }

    private void Approval(int IsSelected)
    {
	// The current form is serialized as XML with the approval, so edits made during approval are
	// sent along.
	String sugString = suggestionInput.getText().toString();
	String dataXml = CommonHelper.createTravelApplyXml(getValues());
	loading(mContext, "正在处理...");

	// Read-only approvals send no form data and pass IsSelected 3 in place of the caller's value;
	// every shown caller passes 1.
	if (ReadOnly == 1)
	{
	    dataXml = "";
	    IsSelected = 3;
	}

	AsyhncApprove asyn = new AsyhncApprove(mContext, mMsgID, sugString,
		dataXml, mUserList, 3, IsSelected);
	// The response is handled like a submit response, so the server may still request more
	// handlers.
	asyn.OkListenerSource.addListener(new MyEventListener()
	{
	    @Override
	    public void doEvent(Object source, Object ret)
	    {

		if (ret != null)
		    IsAfterSelectedUser(ret.toString());
	    }
	});
	asyn.FailedListenerSource.addListener(new MyEventListener()
	{

	    @Override
	    public void doEvent(Object source, Object arg)
	    {
		Message msg = handler.obtainMessage();
		msg.what = 10;
		msg.obj = arg;
		handler.sendMessage(msg);
	    }
	});
	asyn.execute(mIsAgree);
    }

    private void selectEmployee()
    {
	// Single-select picker; its chosen Employee comes back in the "employee" extra handled at the
	// end of onActivityResult.
	Intent intent = new Intent(mContext, WorkerSelectActivity.class);
	intent.putExtra("param", "single");
	startActivityForResult(intent, REQUESTCODE);
    }

    protected void save()
    {
	// getValues has already alerted and focused the bad field when it returns null.
	if (getValues() == null)
	    return;
	// Submission is blocked with an alert while the ISOPENLOCATION config flag is true.
	if (CommonHelper.getConfigSingleboolKey(mContext, Config.ISOPENLOCATION))
	{
	    alert("对不起，请回到主界面点击右上角菜单，打开定位才可以提交！", true);
	} else
	{
	    // Set before the async call, so message 5 and the SELECTEMPLOYEE result take the
	    // saveToServer branch.
	    mIsAddNew = true;
	    loading(mContext, "正在提交...");
	    selectedUserAsync();
	}
    }

    private void selectedUserAsync()
    {
	// Asks the workflow whether the user must pick handlers; mMsgID is 0 for a new request.
	WorkFlowSelectedUserAsync asyn = new WorkFlowSelectedUserAsync(
		mContext, mMsgID, 2271138);
	asyn.OkListenerSource.addListener(new MyEventListener()
	{
	    @Override
	    public void doEvent(Object source, Object ret)
	    {
		if (ret == null)
		    return;
		String json = ret.toString();
		Log.i("wj", json);
		if (!TextUtils.isEmpty(json))
		{
		    try
		    {
			// For example {"IsSelected":true,"UserList":"7,9"} posts message 4 carrying "7,9" to
			// open a picker with those preset, while IsSelected false posts message 5 to proceed
			// directly. A JSON error is only printed.
			JSONObject o = new JSONObject(json);
			boolean isSelected = o.getBoolean("IsSelected");
			if (isSelected)
			{
			    Message msg = handler.obtainMessage();
			    msg.what = AFTERSELECTEMPLOYEE;
			    msg.obj = o.getString("UserList");
			    handler.sendMessage(msg);
			} else
			{
			    handler.sendEmptyMessage(5);
			}
		    } catch (JSONException e)
		    {
			e.printStackTrace();
		    }
		}
	    }
	});
	asyn.FailedListenerSource.addListener(new MyEventListener()
	{

	    @Override
	    public void doEvent(Object source, Object arg)
	    {
		Message msg = handler.obtainMessage();
		msg.what = 10;
		msg.obj = arg;
		handler.sendMessage(msg);
	    }
	});
	asyn.execute();
    }

    private void saveToServer()
    {
	// Values are rebuilt here because the picker step may have changed mUserList, which getValues
	// copies into the request.
	TravelApply travelApply = getValues();
	if (travelApply == null)
	    return;

	String xml = CommonHelper.createTravelApplyXml(travelApply);
	Log.i("wj", xml);
	AddTravelApplyAsync asyn = new AddTravelApplyAsync(mContext, xml);
	// Shared listeners: success is parsed by IsAfterSelectedUser and failure goes to handler code
	// 10.
	asyn.OkListenerSource.addListener(addOkListener);
	asyn.FailedListenerSource.addListener(addFailedListener);
	asyn.execute();
    }

    private void getLocationInfo()
    {
	// Starts TravelService for the new request with Type 1; the employee id comes from config, not
	// from the form's chosen employee.
	Intent serviceIntent = new Intent(this, TravelService.class);
	serviceIntent.putExtra("OutID", mTravelAppllyID);
	serviceIntent.putExtra("Type", 1);
	serviceIntent.putExtra("EmployeeID", CommonHelper.getConfigSingleIntKey(
		mContext, Config.EMPLOYEEID));
	startService(serviceIntent);
    }

    private void IsAfterSelectedUser(Object ret)
    {
	if (ret == null)
	    return;

	try
	{
	    // For example {"IsSelected":false,"id":"57","Return":"r"} sets mBillID to 57 and htReturn
	    // to "r"; for a new request handler message 0 then carries 57 in arg1 and tracking starts
	    // for it.
	    JSONObject json = new JSONObject(ret.toString());
	    boolean isSelected = json.getBoolean("IsSelected");
	    mBillID = Integer.parseInt(json.getString("id"));
	    htReturn = json.getString("Return");
	    if (isSelected)
		AfterSelectedUser();
	    else
	    {
		// A new request reports success through handler message 0; an approval alerts here. Either
		// way the screen closes with result 2.
		if (mIsAddNew)
		    handler.sendMessage(handler.obtainMessage(0, mBillID, 0));
		else
		    alert("处理成功");
		hideLoadingBar();
		setResult(2);
		finish();
	    }
	} catch (JSONException e)
	{
	    e.printStackTrace();
	}
    }

    private void dealSelectedUser(int ID)
    {
	// Sends the handlers chosen in the second picker along with htReturn for the bill.
	WorkFlowAfterSelectedUserAsync asyn = new WorkFlowAfterSelectedUserAsync(
		mContext, mMsgID, 2271138, ID, mUserList,
		htReturn);
	asyn.OkListenerSource.addListener(new MyEventListener()
	{
	    @Override
	    public void doEvent(Object source, Object ret)
	    {
		// The screen closes only when a user list is set; otherwise it stays open.
		if (!TextUtils.isEmpty(mUserList))
		{
		    if (mIsAddNew)
			alert("提交成功");
		    else
			alert("处理成功");
		    setResult(2);
		    finish();
		}
	    }
	});
	asyn.FailedListenerSource.addListener(new MyEventListener()
	{

	    @Override
	    public void doEvent(Object source, Object arg)
	    {
		Message msg = handler.obtainMessage();
		msg.what = 10;
		msg.obj = arg;
		handler.sendMessage(msg);
	    }
	});

	asyn.execute();
    }

    private void AfterSelectedUser()
    {
	getSelectedUserList();
    }

    private void getSelectedUserList()
    {
	GetWorkFlowAfterSelectedUserListAsync asyn = new GetWorkFlowAfterSelectedUserListAsync(
		mContext, htReturn);
	asyn.OkListenerSource.addListener(new MyEventListener()
	{
	    @Override
	    public void doEvent(Object source, Object ret)
	    {
		String list;
		if (ret != null)
		{
		    // A server list such as "3;5" becomes "3,5" before being preset in the picker.
		    list = ret.toString().replace(';', ',');
		} else
		    list = "";

		hideLoadingBar();
		Intent intent = new Intent(mContext, WorkerSelectActivity.class);
		intent.putExtra("param", "more");
		if (!TextUtils.isEmpty(list))
		{
		    intent.putExtra("key", list);
		    // aftersubmit is flagged only when the server proposed users.
		    intent.putExtra("aftersubmit", true);
		}
		intent.putExtra("title", "选择职员");
		startActivityForResult(intent, AFTERSELECTEMPLOYEE);
	    }
	});

	asyn.FailedListenerSource.addListener(new MyEventListener()
	{

	    @Override
	    public void doEvent(Object source, Object arg)
	    {
		Message msg = handler.obtainMessage();
		msg.what = 10;
		msg.obj = arg;
		handler.sendMessage(msg);
	    }
	});
	asyn.execute();
    }

    private TravelApply getValues()
    {
	// Checks fields in order (employee, date order, days, address, reason); the first failure
	// alerts, focuses that field when there is one, and returns null.
	TravelApply travelApply = new TravelApply();
	String name = mEmployee.getText().toString();
	if (TextUtils.isEmpty(name))
	{
	    alert("请输入或者选择职员");
	    mEmployee.requestFocus();
	    return null;
	}
	travelApply.setEmployeeName(name);
	// The request date is stamped when the values are built, not when the form opened.
	travelApply.setDate(getNowDate() + getNowTime());
	travelApply.setEmployeeID(mEmployeeID);
	travelApply.setGangwei(mPosition.getText().toString());

	String stime = mStartTime.getText().toString();
	travelApply.setStartTime(stime);

	String etime = mEndTime.getText().toString();
	travelApply.setEndTime(etime);

	// 比较两个日期的大小
	if (compareDate(stime, etime))
	{
	    // Rejected whenever compareDate returns true for the start and end strings.
	    alert("结束时间必须大于开始时间");
	    return null;
	}

	String days = mDays.getText().toString();
	if (TextUtils.isEmpty(days))
	{
	    alert("出差天数不能为空");
	    mDays.requestFocus();
	    return null;
	}
	// Days may be fractional, e.g. "1.5" becomes 1.5f.
	travelApply.setDays(Float.parseFloat(days));

	String location = mLocation.getText().toString();
	if (TextUtils.isEmpty(location))
	{
	    alert("出差地址不能为空");
	    mLocation.requestFocus();
	    return null;
	}
	travelApply.setLocation(location);

	String reason = mCause.getText().toString();
	if (TextUtils.isEmpty(reason))
	{
	    alert("出差事由不能为空");
	    mCause.requestFocus();
	    return null;
	}
	travelApply.setReason(reason);

	// Both cost fields are optional and keep the bean's default when left empty.
	String will = mWillCost.getText().toString();
	if (!TextUtils.isEmpty(will))
	    travelApply.setPreAmount(Float.parseFloat(will));

	String plan = mPlanCost.getText().toString();
	if (!TextUtils.isEmpty(plan))
	    travelApply.setExpectedAmount(Float.parseFloat(plan));

	// Existing ids are copied only when a TravelApply was loaded or handed in; a fresh form leaves
	// them unset.
	if (mTravelApply != null)
	{
	    travelApply.setTravelApplyID(mTravelApply.getTravelApplyID());
	    travelApply.setMsgID(mMsgID);
	    travelApply.setBillID(mBillID);
	}
	travelApply.setUserList(mUserList);

	travelApply.setDescription(etTravelRemark.getText().toString().trim());

	travelApply.setImages(accessories);
	return travelApply;
    }

    protected void list()
    {
	Intent intent = new Intent(mContext, MyApplicationActivity.class);
	intent.putExtra("EntityID", 2271138);
	intent.putExtra("Title", "出差列表");
	startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
	String path = "";
	if (resultCode == RESULT_OK)
	{
	    // Camera (30) and gallery (31) images both go to the drawing screen with request 6789 at
	    // position 0.
	    switch (requestCode)
	    {
	    case 30:// 从相机中拍摄
		path = theLarge;
		Intent intent1 = new Intent(mContext, ImageTuyaActivity.class);
		intent1.putExtra("path", path);
		intent1.putExtra("position", 0);
		startActivityForResult(intent1, 6789);
		break;
	    case 31:// 从相册中选择
		path = getUriString(this, data);
		Intent intent = new Intent(mContext, ImageTuyaActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("position", 0);
		startActivityForResult(intent, 6789);
		break;
	    }
	} else if (requestCode == 6789)
	{
	    if (data == null)
	    {
		return;
	    }
	    String imgPath = data.getStringExtra("url");
	    if (imgPath != null && !imgPath.equals(""))
	    {
		av_checkwork.updateAccessoryView(imgPath);
	    }
	}

	// This chain runs whatever the result code; a cancelled SELECTEMPLOYEE picker with no data
	// alerts and stops the submit.
	if (requestCode == SELECTEMPLOYEE)
	{
	    if (data == null)
	    {
		alert("没有选择用户");
		hideLoadingBar();
		return;
	    }

	    String users = data.getStringExtra("id");
	    if (!TextUtils.isEmpty(users))
	    {
		mUserList = users.replace(';', ',');

	    }
	    // After the users are stored, the same flow that started the picker continues: submit for
	    // a new request, approval otherwise.
	    if (mIsAddNew)
	    {
		loading(mContext, "正在提交...");
		saveToServer();
	    } else
	    {
		loading(mContext, "正在处理...");
		Approval(1);
	    }
	} else
	    if (requestCode == SELECTED_COMMUNICATE)
	    {
		String string = "";
		if (data != null)
		{
		    string = data.getStringExtra("Activity");
		}
		if ("finish".equals(string))
		{
		    setResult(2);
		    finish();
		}
	    } else
		if (requestCode == AFTERSELECTEMPLOYEE)
	    {
		// An empty selection keeps the previous mUserList, and dealSelectedUser still runs.
		String users = "";
		if (data != null)
		{
		    users = data.getStringExtra("id");
		}
		if (!TextUtils.isEmpty(users))
		{
		    mUserList = users.replace(';', ',');
		}
		dealSelectedUser(mBillID);
	    }

	// Any result carrying an "employee" extra, including the single picker under REQUESTCODE, sets
	// the employee id, name and position.
	if (data == null)
	    return;
	Serializable serializableExtra = data.getSerializableExtra("employee");
	if (serializableExtra != null)
	{
	    Employee e = (Employee) serializableExtra;
	    if (e != null)
	    {
		mEmployeeID = e.getEmployeeID();
		mEmployeeNames = e.getName();
	    }
	    if (!TextUtils.isEmpty(mEmployeeNames))
	    {
		mEmployee.setText(mEmployeeNames);
	    }
	    mPosition.setText(e.getGangwei());
	    mDays.requestFocus();
	}
	super.onActivityResult(requestCode, resultCode, data);
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener()
    {
	@Override
	public void onClick(View v)
	{
	    switch (v.getId())
	    {
	    case R.id.iv_travel_employee:
		selectEmployee();
		break;
	    case R.id.iv_position_starttime:
		showdatedialog(mStartTime, mContext);
		break;
	    case R.id.iv_position_endtime:
		showdatedialog(mEndTime, mContext);
		break;
	    case R.id.btn_travel_Save:
		save();
		break;
	    case R.id.bt_tlist:
		list();
		break;
	    case R.id.btn_travle_delete:
		break;
	    case R.id.btn_locus:
		// Needs mTravelApply; the button is made visible only when fillData fills a trip handed in
		// without a bill id.
		Intent intent = new Intent(mContext, EmployeeMapActivity.class);
		intent.putExtra("OutID", mTravelApply.getTravelApplyID());
		intent.putExtra("EmployeeID", mTravelApply.getEmployeeID());
		intent.putExtra("Type", EmployeeLocationType.TRAVELAPPLY);
		startActivity(intent);
		break;
	    case R.id.btn_agree:
		// Validation runs before the flag and loading bar are set, so a bad form changes no state.
		if (getValues() == null)
		    return;
		mIsAgree = true;
		loading(mContext, "正在处理...");
		IsSelectedUser();
		break;
	    case R.id.btn_disagree:
		if (getValues() == null)
		    return;
		mIsAgree = false;
		// Disagree requires a comment and skips the selected-user check, going straight to
		// Approval(1).
		if (TextUtils.isEmpty(suggestionInput.getText().toString()))
		    alert("请输入审批意见");
		else
		{
		    loading(mContext, "正在处理...");
		    Approval(1);
		}
		break;
	    default:
		break;
	    }
	}
    };

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener()
    {

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
	    // Autocomplete is attached only for new requests, on each focus gain.
	    if (hasFocus && mBillID <= 0)
	    {
		AutoCompleteExamineAdapter adapter = new AutoCompleteExamineAdapter(
			mContext, 0, null, "Name", 0);

		adapter.setType(AUTO_EMPLOYEE);
		mEmployee.setAdapter(adapter);
	    }
	}
    };

    private AdapterView.OnItemClickListener autoOrgItemClick = new AdapterView.OnItemClickListener()
    {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
		long id)
	{
	    String result = ((TextView) view).getText().toString();
	    // The item text is cut at its first "(", e.g. "abc(123)" becomes "abc".
	    mEmployee.setText(result.substring(0, result.indexOf("(")));
	    // view的tag中存放的是职员ID
	    mEmployee.setTag(view.getTag());
	    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
		    .toggleSoftInput(0,
			    InputMethodManager.HIDE_NOT_ALWAYS);
	    mDays.requestFocus();
	    // The tag holds the employee id; the position is read from the local EmployeeDb, after
	    // which the shared database is closed.
	    mEmployeeID = Integer.parseInt(view.getTag().toString());
	    EmployeeDb employeedb = new EmployeeDb();
	    mPosition.setText(employeedb.getGangwei(mEmployeeID));
	    DatabaseManager.getInstance().closeDatabase();
	}
    };

    private Handler handler = new Handler()
    {
	@Override
	public void handleMessage(Message msg)
	{
	    switch (msg.what)
	    {
	    // arg1 carries the bill id from IsAfterSelectedUser; non-zero starts tracking for it
	    // before the screen closes.
	    case 0:
		alert("提交成功");
		if (msg.arg1 != 0)
		{
		    mTravelAppllyID = msg.arg1;
		    if (mTravelAppllyID != 0)
		    {
			List<TravelApply> lstTravelApplies = new ArrayList<TravelApply>();
			TravelApply travelApply = getValues();
			travelApply.setTravelApplyID(mTravelAppllyID);
			lstTravelApplies.add(travelApply);
			getLocationInfo();

		    }
		}
		finish();
		break;
	    case 1:
		if (msg.obj != null)
		    alert(msg.obj.toString(), true);
		break;
	    case 2:
		// Deletes the locally stored trip of mTravelApply and closes the screen.
		TravelApplyDb db = new TravelApplyDb(mContext);
		db.delete(mTravelApply.getTravelApplyID());
		db.close();
		finish();
		break;
	    case 3:
		if (msg.obj != null)
		    alert(msg.obj.toString(), true);
		break;
	    case 10:
		// obj is the failure text passed by a task's failed listener.
		String error = (String) msg.obj;
		if (error != null)
		    alert(error);
		hideLoadingBar();
		break;
	    // No picker is needed, so the pending step continues directly.
	    case 5:
		if (mIsAddNew)
		{
		    saveToServer();
		} else
		{
		    Approval(1);
		}
		break;
	    case AFTERSELECTEMPLOYEE:
		hideLoadingBar();
		String oldUsers = "";
		if (msg.obj != null)
		    oldUsers = msg.obj.toString();
		// Opens the multi picker, preset with the users the server already chose; its result
		// returns under SELECTEMPLOYEE.
		Intent intent = new Intent(mContext, WorkerSelectActivity.class);
		intent.putExtra("param", "more");
		if (!TextUtils.isEmpty(oldUsers))
		{
		    intent.putExtra("key", oldUsers);
		}
		intent.putExtra("title", "选择职员");
		startActivityForResult(intent, SELECTEMPLOYEE);
		break;
	    case 8000:
		// 照相回来的照片存放的路径
		theLarge = (String) msg.obj;
		break;
	    }
	    // Runs after every message, so each code also clears the loading bar.
	    hideLoadingBar();
	}
    };

    private MyEventListener addOkListener = new MyEventListener()
    {
	@Override
	public void doEvent(Object source, Object ret)
	{
	    if (ret != null)
		IsAfterSelectedUser(ret.toString());

	}
    };

    private MyEventListener addFailedListener = new MyEventListener()
    {

	@Override
	public void doEvent(Object source, Object arg)
	{
	    Message msg = handler.obtainMessage();
	    msg.what = 10;
	    msg.obj = arg;
	    handler.sendMessage(msg);
	}
    };

    private void GetNowDealer()
    {
	loading(mContext, "正在拉取数据...");
	// Fetches the bill by source id and bill id, using the same fixed value list() sends as
	// EntityID.
	GetNowDealerAsync asyn = new GetNowDealerAsync(mContext, mSourceID,
		2271138, mBillID);
	asyn.OkListenerSource.addListener(new MyEventListener()
	{
	    @Override
	    public void doEvent(Object source, Object ret)
	    {
		hideLoadingBar();
		GetOneNewsAndOpinions info = (GetOneNewsAndOpinions) ret;
		String dealer = info.getDealer();
		Accessories acc = info.getAccessories();
		String oneInfoObject = info.ConvertDealData();
		Log.e(tag, "oneInfoObject=" + oneInfoObject);
		// The dealer frame is shown only when a dealer name came back.
		if (!TextUtils.isEmpty(dealer))
		{
		    $(FrameLayout.class, R.id.frame_travel).setVisibility(
			    View.VISIBLE);
		    $(TextBox.class, R.id.tv_travel_dealer).setText(dealer);
		}

		if (acc != null)
		{
		    try
		    {
			// Server attachments replace the local list, which is rebound only when non-empty;
			// errors here are ignored.
			List<Accessory> accs = acc.getAccessoryList();
			accessories.clear();
			if (accs != null && accs.size() > 0)
			{
			    accessories.addAll(accs);
			}

			if (accessories != null && accessories.size() > 0)
			    av_checkwork.bind(accessories);
		    } catch (Exception e)
		    {

		    }
		}

		Opinions opinions = info.getOpinions();
		if (opinions != null)
		{
		    List<Opinion> opins = opinions.getOpinions();
		    if (opins != null && opins.size() > 0)
		    {
			// The opinions view gets the type, message id and reply mode along with the opinion
			// list before binding.
			opinionsView = $(OpinionsView.class, R.id.ov_travel);
			opinionsView.setVisibility(View.VISIBLE);
			opinionsView.mDataSouce = opins;
			opinionsView.Type = type;
			opinionsView.MsgID = mMsgID;
			opinionsView.IsCommunicate = IsCommunicate;
			try
			{
			    opinionsView.bind();
			} catch (Exception e)
			{
			    Log.e("wj", e.toString());
			}
		    }
		}

		if (!TextUtils.isEmpty(oneInfoObject))
		{
		    TravelApplies applies = null;
		    try
		    {
			// The bill XML is parsed and its first TravelApply fills the form; performCompletion
			// then runs on the employee field.
			applies = XmlHelper
				.deTravelAppliesSerialize(oneInfoObject);

			if (applies != null)
			{
			    List<TravelApply> travelAppliesList = applies
				    .getTravelApplies();
			    if (travelAppliesList != null
				    && travelAppliesList.size() > 0)
			    {
				mTravelApply = travelAppliesList.get(0);

				mTravelApply.setMsgID(mMsgID);
				mTravelApply.setBillID(mBillID);
				fillData();
				mEmployee.performCompletion();
			    }
			}
		    } catch (Exception e)
		    {
			Log.e("wj", e.toString());
		    }

		}
	    }
	});
	asyn.execute();
    }

    @Override
    protected void onDestroy()
    {
	super.onDestroy();
    }
}
