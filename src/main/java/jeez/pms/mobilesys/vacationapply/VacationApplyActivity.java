/*
 * Runs a leave application form. The user fills in the employee, the leave item, dates and
 * day/hour counts, and then either submits a new application or opens an existing one to approve
 * it or reply to it. onCreate fills the leave item spinner from the local VacationItemDb, or
 * downloads the items by SOAP when that table is empty, and prefills the form from the intent.
 * When a KID extra is present, it also fetches the bill, its opinions and its attachments from the
 * server. Submission and approval follow one workflow: ask the server whether users must be
 * picked, open WorkerSelectActivity if so, send the form, and possibly pick users again after the
 * server replies. Background tasks report back through listeners and the shared handler, while
 * mUserList, mBillID and htReturn carry state between those steps.
 */
package jeez.pms.mobilesys.vacationapply;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.AutoCompleteEmployeeAdapter;
import jeez.pms.adapter.SpinnerAdapter;
import jeez.pms.asynctask.AddVacationApplyAsync;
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
import jeez.pms.bean.ForloughItems;
import jeez.pms.bean.ForlounghItem;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.VacationApplies;
import jeez.pms.bean.VacationApply;
import jeez.pms.bean.VacationItem;
import jeez.pms.bean.VacationItems;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.VacationItemDb;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CommunicateByEmailActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.CommonDialog;
import jeez.pms.view.DropdownList;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * 休假申请
 * 
 */
public class VacationApplyActivity extends BaseActivity {
	/**
	 * Used two ways: as the handler message that opens the multi-select worker picker, and as the
	 * request code for CommunicateByEmailActivity. The two uses travel through separate channels,
	 * so sharing the value 8 causes no clash.
	 */
	private static final int SELECTED_COMMUNICATE = 8;
	/**
	 * Request code for the worker picker opened before sending. Its result sets mUserList and
	 * resumes the save or the approval. Handler case 5 is a separate channel.
	 */
	private final static int SELECTEMPLOYEE=5;
	/**
	 * Request code for the picker opened after the server asks for more users. Its result always
	 * leads to dealSelectedUser.
	 */
	private static final int AFTERSELECTEMPLOYEE = 6;
	/**
	 * Handler code used by every failure listener in this class. It alerts the message when it is
	 * a non-null string and hides the loading bar.
	 */
	private static final int Select_PHOTO=10;
	private ImageButton btn_back;
	private TextView title;
	private AutoCompleteTextView auto_employee, auto_postagent;
	private ListView lv_additem;
	private Button bt_additem, bt_back, bt_save,btnCommunicate;
	private Button bt_list, bt_photo, bt_agree, bt_noAgree,mPhoto;
	private TextView tv_cehui;
	private ImageView imgbt_applytime, imgbt_employee,
			imgbt_postagent, imgbt_starttime, imgbt_endtime;
	private EditText et_org, et_dept, et_entrydate, et_post, et_annualtime,
			et_leavehours, et_leavedays, et_starttime,et_applytime, et_endtime,  et_reason;
	private LinearLayout layout_vacation;
	private Context cxt;
	/**
	 * itemid is the selected leave item id, and 0 makes validate() fail. EmpID is read from config
	 * in onCreate and reset by bt_additem.
	 */
	private int itemid,EmpID;
	/**
	 * Employee id sent by getvalues() and as EmpID to GetFurloughDays. It changes only through a
	 * suggestion click, a picker result, config in initview or a loaded application, never by
	 * typing alone.
	 */
	private int emloyeeid;
	private String itemname;
	/**
	 * Copied from a loaded VacationApply in filldata(). ID and FurloughSQDetailID are sent back
	 * through getvalues().
	 */
	private int AccessoryID, ID, FurloughSQDetailID;
	/**
	 * Rows for lv_additem. VacationItemAdapter holds this same list instance, so removals appear
	 * after notifyDataSetChanged even when bindlistview skips an empty list.
	 */
	private List<VacationItem> list = new ArrayList<VacationItem>();
	/**
	 * selectedItem is the row chosen from the context menu, removed after its edited copy returns
	 * as request 2.
	 */
	private VacationItem vacationItem,selectedItem;
	private VacationItemAdapter adapter;
	private Spinner sp_leaveitem;
	private EditText et_leavelastyear, et_canleavedays, et_haveleavedays;
	private boolean isfirst = false;
	/**
	 * Guard shared by the day and hour TextWatchers. The watcher that writes into the other field
	 * clears this flag first. The other watcher, seeing false, only sets it back to true, so the
	 * pair never loops.
	 */
	private boolean isRelevance = true;
	/**
	 * True for agree, false for disagree. It decides whether IsSelectedUser demands a suggestion,
	 * and it is passed to execute() of the approve and reply tasks.
	 */
	private boolean mIsAgree;
	private AccessoryView av_checkwork;
	/**
	 * The application shown on screen. filldata() reads it from the vacationapply extra only while
	 * it is null, so a copy loaded from the server by GetNowDealer takes precedence on later
	 * calls.
	 */
	private VacationApply mVacationApply;

	/**
	 * true添加模式
	 * false编辑模式
	 */
	private boolean mIsAddNew;
	/**
	 * 单据id
	 */
	private int mBillID;
	/**
	 * 消息id
	 */
	private int mMsgID;
	/**
	 * Type extra for an existing bill. Type 1 shows the approval area and photo button, while 2 or
	 * 3 hide that area. The value is also passed to enableAllView, Cehui and OpinionsView.
	 */
	private int type;
	
	/**
	 * SourceID extra, passed to GetNowDealerAsync.
	 */
	private String mSourceID;
	/**
	 * Comma-separated ids of users chosen in the worker picker; semicolons in the picker result
	 * are turned into commas before storing. Sent with the approval, the save and the after-select
	 * request.
	 */
	private String mUserList = "";
	
	
	/**
	 * The Return value from the server's workflow JSON, passed on to
	 * GetWorkFlowAfterSelectedUserListAsync and WorkFlowAfterSelectedUserAsync.
	 */
	private String htReturn="";
	/**
	 * Attachments bound to av_checkwork and sent by getvalues(). GetNowDealer clears and refills
	 * this same list from the server.
	 */
	private List<Accessory> accessories=new ArrayList<Accessory>();
	private OpinionsView ov;
	
	/**
	 * Camera photo path, set by handler message 8000 and opened in ImageTuyaActivity when request
	 * 30 returns.
	 */
	private String theLarge="";
	/**
	 * Working hours per day, used for every day/hour conversion. onCreate takes
	 * CommonUtils.HoursDay, or 8.0 when that value is 0.
	 */
	private double HoursDay=0.0;

	/**
	 * Runs on the main thread and turns background results into UI actions, chosen by msg.what.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Submission succeeded: hides the loading bar, alerts and closes the screen.
			case 3:
				hideLoadingBar();
				alert("提交成功");
				finish();
				break;
			// The loading bar is hidden only when a message comes with this code.
			case 4:
				if (null != msg.obj) {
					alert(msg.obj.toString());
					hideLoadingBar();
				}
				break;
			// Success from callbacklistener: the result tag holds item XML for Parsexmltolist.
			case 5:
				Parsexmltolist(msg.obj);
				break;
			case 6:
				alert((String)msg.obj);
				break;
			case 7:
				alert((String)msg.obj);
				break;
			// The server says users must be picked. Opens the multi-select picker, preselected
			// with the UserList value when that is non-empty; the result returns as
			// SELECTEMPLOYEE.
			case SELECTED_COMMUNICATE:
				hideLoadingBar();
				String datasouce="";
				if (msg.obj != null) {
					datasouce = msg.obj.toString();
				}
				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				if (!TextUtils.isEmpty(datasouce)) {
					intent.putExtra("key",datasouce);
				}
				intent.putExtra("title", "选择职员");
				startActivityForResult(intent, SELECTEMPLOYEE);
				break;
			// No user selection is needed: a new application is saved, otherwise the bill is
			// approved with Agree 1.
			case 9:
				if (mIsAddNew) {
					saveToServer();
				} else {
					Approval(1);
				}
				break;
			case Select_PHOTO:
				String msgs=(String)msg.obj;
				if (null!=msgs) {
					alert(msgs);
				}
				hideLoadingBar();
				break;
			// Stores the camera photo path for request 30.
			case 8000:
				theLarge = (String)msg.obj;
				break;
			// Recomputes leave hours from the start and end text. Each whole 1440-minute block
			// counts as one day. The remainder counts as a full day if it reaches HoursDay hours,
			// otherwise as a fraction. Example with HoursDay 8: a 1680-minute span gives 1 day
			// plus 240/480 = 0.5, so 1.5 days and 12.00 hours. A 600-minute span gives 0 days plus
			// a full day, so 8.00 hours. An empty field or a non-positive span leaves the hours
			// unchanged.
			case 4097:
				long second;
				if (TextUtils.isEmpty(et_endtime.getText()) || TextUtils.isEmpty(et_starttime.getText()))
					second = 0;
				else
					second = CommonHelper.getTimeDetalSecond(et_starttime.getText().toString(), et_endtime.getText().toString());
				
				if(second>0){
					float minutes = second/60f;
					double day = Math.floor(minutes/1440f);
					double restMinutes = minutes%1440f;
					double leavehours;
					if(restMinutes>=HoursDay*60){
						leavehours=1;
					}else{
						leavehours=restMinutes/(HoursDay*60);
					}
					
					double leavedays=day+leavehours;
					if(leavedays>=0)
						et_leavehours.setText(String.format("%.2f",leavedays * HoursDay));
				}
				break;

			}
		}
	};

	/**
	 * Registered in onCreate on the inherited OkListenerSource. When that source fires, the
	 * spinner is reloaded from the local leave item table.
	 */
	private MyEventListener SyncOkListener = new MyEventListener() {
		@Override
		public void doEvent(Object source, Object arg) {
			fillfurloughitem();
		}
	};
	
	/**
	 * 1 when the screen is opened to reply to a communication. The approve buttons are then
	 * hidden, and btnCommunicate calls reply() instead of opening the dialog.
	 */
	private int IsCommunicate=0;//是否为沟通回复

	/**
	 * Turns a ResponseResult into handler message 5 (its tag goes to Parsexmltolist) on success,
	 * or 6 (its error text is alerted) on failure. A null result is ignored.
	 */
	private MyEventListener callbacklistener = new MyEventListener() {
		@Override
		public void doEvent(Object source, Object arg) {
			if (arg != null) {
				ResponseResult result = (ResponseResult) arg;
				Message msg = handler.obtainMessage();
				if (result.isSuccess()) {
					msg.what = 5;
					msg.obj = result.getTag();
					handler.sendMessage(msg);
				} else {
					msg.what = 6;
					msg.obj = result.getErrorMessage();
					handler.sendMessage(msg);
				}
			}
		}
	};

	/**
	 * Forwards a non-null failure as handler message 7, which alerts its text.
	 */
	private MyEventListener failedlisener = new MyEventListener() {
		@Override
		public void doEvent(Object source, Object arg) {
			if (arg != null) {
				Message msg = handler.obtainMessage();
				msg.what = 7;
				msg.obj = arg.toString();
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * The order of these steps matters. HoursDay is set before any conversion, and initview runs
	 * before everything that reads its views. The spinner, filldata and GetOnVactionBill all run
	 * before setlisteners, so the day/hour watchers are not yet attached while the loaded values
	 * are written.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_vacationapply);
		
		if(CommonUtils.HoursDay!=0.0){
			HoursDay=CommonUtils.HoursDay;
		}else{
			HoursDay=8.0;
		}
		
		CommonHelper.initSystemBar(this);
		this.cxt = this;
		
		AppManager.getAppManager().addActivity(this);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		// SQDate and ReqYear are sent as SqDate and ReqYear to GetFurloughDays. SQDate later
		// follows the apply date picker.
		SQDate = BaseActivity.getNowDate();
		ReqYear = Calendar.getInstance().get(Calendar.YEAR);
		EmpID = CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID);
		initview();
		super.Sync(cxt, this, 2);
		OkListenerSource.addListener(SyncOkListener);
		getfurloughitem();
		filldata();
		GetOnVactionBill();
		setlisteners();
	}

	/**
	 * Reads the bill context from the intent and switches the layout. IsCommunicate 1 selects
	 * reply mode. A positive KID hides the new-application controls and loads the bill from the
	 * server; without one, the screen stays in new-application mode.
	 */
	private void GetOnVactionBill() {
		Intent intent = getIntent();
		mBillID = intent.getIntExtra("KID", 0);
		mMsgID = intent.getIntExtra("MsgID", 0);
		mSourceID = intent.getStringExtra("SourceID");
		type = intent.getIntExtra("Type", 0);
		Log.i("mBillID", String.valueOf(mBillID));
		
		// The assignment keeps the extra in IsCommunicate for the click handler and for
		// OpinionsView.
		if ((IsCommunicate = intent.getIntExtra("IsCommunicate", 0)) == 1) {
			bt_agree.setVisibility(View.GONE);
			bt_noAgree.setVisibility(View.GONE);
			
			$(EditText.class, R.id.et_sug).setHint("请输入回复内容");
			btnCommunicate.setText("回复");
			btnCommunicate.setVisibility(View.VISIBLE);
		}
		if (mBillID > 0) {
			if (type == 2||type==3) {
				$(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
				// tv_cehui is shown only when a positive MsgID came with type 2 or 3.
				if(mMsgID>0)
					tv_cehui.setVisibility(View.VISIBLE);
			}
			else if (type == 1) {
				$(LinearLayout.class, R.id.layoutll).setVisibility(View.VISIBLE);
				layout_vacation.setVisibility(View.VISIBLE);
				mPhoto.setVisibility(View.VISIBLE);
			}
			bt_save.setVisibility(View.GONE);
			bt_list.setVisibility(View.GONE);
			bt_photo.setVisibility(View.GONE);
			av_checkwork.setAddBtnVisible(false);
			$(LinearLayout.class, R.id.ll_bt).setVisibility(View.GONE);
			GetNowDealer();
			// After enableAllView, type 1 gets the add-attachment button back despite the earlier
			// hide, so that is its final state.
			enableAllView(this, type);

			if (type == 1)
				av_checkwork.setAddBtnVisible(true);
		}
	}

	/**
	 * Reloads the spinner from the local table. Unlike getfurloughitem it never downloads, and an
	 * empty table keeps the current adapter.
	 */
	protected void fillfurloughitem() {
		List<ContentValue> cvs = new VacationItemDb().queryfl();
		DatabaseManager.getInstance().closeDatabase();
		if (cvs != null && cvs.size() > 0) {
			SpinnerAdapter adapter = new SpinnerAdapter(cxt, 0, cvs);
			sp_leaveitem.setAdapter(adapter);
		} 
	}

	/**
	 * First load of leave items. Uses the local table; when the table is empty or null, it starts
	 * GetFurloughItemAsync, which stores the download and then sets the adapter.
	 */
	private void getfurloughitem() {
		List<ContentValue> cvs = new VacationItemDb().queryfl();
		DatabaseManager.getInstance().closeDatabase();
		if (cvs != null && cvs.size() > 0) {
			SpinnerAdapter adapter = new SpinnerAdapter(cxt, 0, cvs);
			sp_leaveitem.setAdapter(adapter);
		} else {
			downloadfurloughitem();
		}
	}

	private void downloadfurloughitem() {
		GetFurloughItemAsync task = new GetFurloughItemAsync();
		task.execute();
	}

	/**
	 * Appends every item from the XML to list, binds the list view, and lets the first item set
	 * the spinner selection and the three balance fields. Empty text is ignored, a null parse only
	 * hides the loading bar, and any exception is printed and swallowed.
	 */
	protected void Parsexmltolist(Object o) {
		String Xmlvlaue = o.toString();
		try {
			if (!TextUtils.isEmpty(Xmlvlaue)) {
				VacationItems itms = XmlHelper
						.deVacationDetailsSerialize(Xmlvlaue);
				if(null!=itms){
					List<VacationItem> realList= itms.getVacationItems();
					if(null!=realList & realList.size()>0)
					{
						for(VacationItem vacationItem:realList)
						{
							list.add(vacationItem);
						}
						bindlistview(list);
						isfirst = true;
						// The spinner is matched by the item's name from VacationItemDb, not by
						// position.
						itemid=list.get(0).getLeaveitemid();
						VacationItemDb vacdb=new VacationItemDb();
						itemname=vacdb.getNameById(itemid);
						DatabaseManager.getInstance().closeDatabase();
						setSpinnerItemSelectedByValue(sp_leaveitem, itemname);
						et_leavelastyear.setText(list.get(0).getLeavelastyear());
						et_canleavedays.setText(list.get(0).getCanleavedays());
						et_haveleavedays.setText(list.get(0).getHaveleavedays());
					}
				}else {
					hideLoadingBar();
				}
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
	/**
	 * Selects the first adapter entry whose toString equals value. With no match, the selection
	 * stays as it was.
	 */
	private void setSpinnerItemSelectedByValue(Spinner spinner, String value) {
		android.widget.SpinnerAdapter apsAdapter = spinner.getAdapter();
		int k = apsAdapter.getCount();
		for (int i = 0; i < k; i++) {
			if (value.equals(apsAdapter.getItem(i).toString())) {
				spinner.setSelection(i, true);// 默认选中项
				break;
			}
		}
	}

	/**
	 * Copies a VacationApply into the form. It runs from onCreate and again after GetNowDealer
	 * loads the bill. On that later call the day/hour watchers are attached, but their limit
	 * checks are skipped because mBillID is positive.
	 */
	private void filldata() {
		Intent intent = getIntent();
		if (null == mVacationApply) {
			mVacationApply = (VacationApply) intent
					.getSerializableExtra("vacationapply");
		}
		if (null != mVacationApply) {
			FurloughSQDetailID = mVacationApply.getFurloughSQDetailID();
			ID=mVacationApply.getID();
			AccessoryID = mVacationApply.getAccessoriesID();
			emloyeeid = mVacationApply.getEmployeeid();
			String emloyeename = mVacationApply.getEmloyeename();
			EmployeeDb empdb = new EmployeeDb();
			String empnumber = empdb.getnumberByname(emloyeename);
			DatabaseManager.getInstance().closeDatabase();
			// Writes the number(name) form that getvalues and the suggestion click parse with
			// lastIndexOf("("), for example 0012(Name).
			auto_employee
					.setText((null == empnumber ? "" : empnumber)+ "("+ (null == emloyeename ? "": emloyeename) + ")");
			
			if (!TextUtils.isEmpty(this.mVacationApply.getOrg())) {
				this.et_org.setText(this.mVacationApply.getOrg());
			}
			
			if (!TextUtils.isEmpty(this.mVacationApply.getDept())) {
				this.et_dept.setText(this.mVacationApply.getDept());
			}
			
			String entityDate = this.mVacationApply.getEntrydate();
			if (!TextUtils.isEmpty(entityDate)) {
				entityDate = CommonHelper.getFormatDate(entityDate);
				this.et_entrydate.setText(entityDate);
			}
			
			String post = this.mVacationApply.getPost();
			if (!TextUtils.isEmpty(post)) {
				this.et_post.setText(post);
			}
			
			String annualtime = this.mVacationApply.getAnnualtime();
			if (!TextUtils.isEmpty(annualtime)) {
				this.et_annualtime.setText(annualtime);
			}
			this.et_leavehours.setText(String.valueOf(Float.parseFloat(this.mVacationApply.getLeavehours())));
			this.et_leavedays.setText(String.valueOf(Float.parseFloat(this.mVacationApply.getLeavedays())));
			this.et_starttime.setText(CommonHelper.getFormatDate(this.mVacationApply.getStarttime()));
			this.et_endtime.setText(CommonHelper.getFormatDate(this.mVacationApply.getEndtime()));
			this.et_applytime.setText(mVacationApply.getApplytime());
			this.et_reason.setText(mVacationApply.getDescription());
			int postagentid = mVacationApply.getPostagentId();
			EmployeeDb db = new EmployeeDb();
			String posttext = db.getNameById(postagentid);
			DatabaseManager.getInstance().closeDatabase();

			if (null != posttext)
				this.auto_postagent.setText(posttext);
			itemid=mVacationApply.getFurlounghItemID();
			this.et_leavelastyear.setText(mVacationApply.getLeavedays());
			this.et_canleavedays.setText(this.mVacationApply.getCanDays());
			this.et_haveleavedays.setText(this.mVacationApply.getAlreadyDay());
			VacationItemDb vacdb = new VacationItemDb();
			itemname=vacdb.getNameById(itemid);
			DatabaseManager.getInstance().closeDatabase();
			CommonHelper.setSpinnerItemSelectedByValue(sp_leaveitem, itemname);
		}
		Intent mIntent = getIntent();
		// FromMyApprove hides save, list, photo and the approval area whether or not an
		// application was found.
		boolean fromMyApprove = mIntent.getBooleanExtra("FromMyApprove", false);

		if (fromMyApprove) {
			bt_save.setVisibility(View.GONE);
			bt_list.setVisibility(View.GONE);
			bt_photo.setVisibility(View.GONE);
			$(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);

		}
	}


	/**
	 * 同意和不同意
	 */
	private void Approval(int Agree) {
		// Sends the current form as XML, with the suggestion text, mMsgID and mUserList, to
		// AsyhncApprove. Agree is 1 from the approve paths and 2 from the dialog's save button. On
		// success, a save expects a Boolean; otherwise the reply is workflow JSON for
		// IsAfterSelectedUser.
		String value = $(EditText.class, R.id.et_sug).getText().toString();
		VacationApply mVacationApply = getvalues();
		String strXML = CommonHelper.createVacationApplyXml(mVacationApply);

		loading(cxt, "正在处理...");
		AsyhncApprove AsyncApprove = new AsyhncApprove(cxt, mMsgID, value,
				strXML, mUserList, 3, Agree);
		AsyncApprove.OkListenerSource.addListener(new MyEventListener() {
			public void doEvent(Object eventSource, Object arg) {
				if (arg != null) {
					// mIsSave is set only by the dialog's save button.
					if (mIsSave) {
						if((Boolean)arg){
							hideLoadingBar();
							alert("保存成功");
							setResult(2);
							finish();
						}else {
							hideLoadingBar();
							alert("保存失败");
						}
					} else {
						IsAfterSelectedUser(arg.toString());
					}
				}
			}
		});
		// Failures go through Select_PHOTO, which alerts and hides the loading bar.
		AsyncApprove.FailedListenerSource.addListener(new MyEventListener() {
			public void doEvent(Object eventSource, Object arg) {
				Message msg = handler.obtainMessage();
				msg.what = Select_PHOTO;
				msg.obj = arg;
				handler.sendMessage(msg);
			}
		});
		AsyncApprove.execute(mIsAgree);
	}
	/**
	 * Agree path: a suggestion is required only when disagreeing, then the server is asked whether
	 * users must be picked.
	 */
	private void IsSelectedUser() {
		EditText et_sug = $(EditText.class, R.id.et_sug);
		String suggestion = et_sug.getText().toString();
		if (TextUtils.isEmpty(suggestion) && !mIsAgree) {
			alert("请填写审批意见");
			et_sug.requestFocus();
			return;
		}
		selectedUserAsync();
	}
	
	/**
	 * Reply mode: requires non-empty text, sends it for mMsgID, and on success getreply closes the
	 * screen.
	 */
	private void reply() {
		String suggestion = $(EditText.class, R.id.et_sug).getText().toString();
		if (TextUtils.isEmpty(suggestion)) {
			alert("请输入回复内容！");
			return;
		}
		loading(cxt, "正在发送...");
		ReplyAsyhnc replyAsyhnc = new ReplyAsyhnc(cxt, mMsgID, suggestion);
		replyAsyhnc.OkListenerSource.addListener(new MyEventListener() {
			public void doEvent(Object eventSource, Object arg) {
				if (arg != null) {
					getreply(arg);
				}
			}
		});
		replyAsyhnc.FailedListenerSource.addListener(new MyEventListener() {
			public void doEvent(Object eventSource, Object arg) {
				final Message msg = handler.obtainMessage();
				msg.what = Select_PHOTO;
				msg.obj = arg;
				handler.sendMessage(msg);
			}
		});
		replyAsyhnc.execute(mIsAgree);
	}
	/**
	 * 回复
	 */
	private void getreply(Object o) {
		// Result 2 is the same code set after a successful approval or submission.
		hideLoadingBar();
		alert("回复成功");
		setResult(2);
		finish();
	}

	/**
	 * Bottom dialog built from photo_choose_dialog. y is set to the display height and width to
	 * match parent, so the window sits at the bottom edge. Only the communicate and cancel buttons
	 * are made visible.
	 */
	protected void showdialog() {
		LayoutInflater inflater = LayoutInflater.from(cxt);
		View view = inflater.inflate(R.layout.photo_choose_dialog, null);
		final Dialog dialog = new Dialog(cxt, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = window.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Button btn_phone = (Button) view.findViewById(R.id.btn_phone);
		btn_phone.setVisibility(View.GONE);

		TextView tv_mobilephone = (TextView) view.findViewById(R.id.text1);
		Button btn_mobilephone = (Button) view.findViewById(R.id.btn_mobilephone);
		btn_mobilephone.setText("沟通");
		btn_mobilephone.setVisibility(View.VISIBLE);

		TextView tv_message = (TextView) view.findViewById(R.id.text2);
		Button btn_message = (Button) view.findViewById(R.id.btn_message);
		btn_message.setText("保存");
		btn_message.setVisibility(View.GONE);
		tv_message.setVisibility(View.GONE);
		btn_mobilephone.setVisibility(View.VISIBLE);

		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Communicate needs ov, which GetNowDealer sets only when the bill has at least one
		// opinion. The opinion list and MsgID go to CommunicateByEmailActivity, whose result is
		// checked under SELECTED_COMMUNICATE.
		btn_mobilephone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (ov == null) {
					alert("无处理对象");
					return;
				}
				Intent intent = new Intent(cxt,
						CommunicateByEmailActivity.class);
				intent.putExtra("opinionList", (Serializable) ov.mDataSouce);
				intent.putExtra("MsgID", ov.MsgID);
				startActivityForResult(intent, SELECTED_COMMUNICATE);
			}
		});

		// Saves through Approval(2) with mIsSave true, so the reply is read as a Boolean.
		btn_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(!validate()) {
					return;
				}
				mIsSave = true;
				Approval(2);
			}
		});
	}

	/**
	 * Wires every control. It must run after initview because it reads all views from fields.
	 */
	private void setlisteners() {
		this.mPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				av_checkwork.showTabMoreDialog(handler);
			}
		});
		
		this.btnCommunicate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (IsCommunicate == 1) {
					reply();
				} else {
					showdialog();
				}
			}
		});
		
		// Approve: mIsAgree is set before IsSelectedUser, so no suggestion is demanded. mIsAddNew
		// stays false, so after the user check the flow ends in Approval(1).
		this.bt_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getvalues()==null){
					return;
				}
				mIsAgree = true;
				loading(cxt, "正在处理...");
				IsSelectedUser();
			}
		});
		// Disagree requires a suggestion and goes straight to Approval(1), without asking the
		// server for users to pick.
		this.bt_noAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getvalues()==null){
					return;
				}
				mIsAgree = false;
				if (TextUtils.isEmpty($(EditText.class, R.id.et_sug).getText().toString())) {
					alert("请填写审批意见");
					$(EditText.class, R.id.et_sug).requestFocus();
					return;
				}
				loading(cxt, "正在处理...");
				Approval(1);

			}
		});
		this.imgbt_starttime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showdatedialog(et_starttime, cxt, handler);
			}
		});
		this.imgbt_endtime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showdatedialog1(et_endtime, cxt, handler);
			}
		});
		this.imgbt_applytime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback copies the chosen apply date into SQDate, which GetFurloughDays
				// sends as SqDate.
				selectDateDialog(et_applytime,cxt,new Handler() {
					@Override
					public void handleMessage(Message msg) {
						SQDate=et_applytime.getText().toString();
					}
				});
			}
		});

		this.bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Opens the application list for the same numeric entity constant used in the workflow
		// requests.
		this.bt_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt, MyApplicationActivity.class);
				intent.putExtra("EntityID", 2270774);
				intent.putExtra("Title", "申请列表");
				startActivity(intent);
			}
		});

		this.bt_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				av_checkwork.showdialogAddAcc(handler);

			}
		});
		this.bt_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();

			}
		});
		// Looks up EmpID from the name inside the parentheses of the employee text. An empty field
		// only alerts.
		this.bt_additem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String emplyeestring = auto_employee.getText().toString();
				if (!TextUtils.isEmpty(emplyeestring)) {
					int strindex = emplyeestring.indexOf("(");
					String employeename = emplyeestring.substring(strindex + 1,
							emplyeestring.length() - 1);
						EmployeeDb db=new EmployeeDb();
						EmpID = db.getIdByname(employeename);
						DatabaseManager.getInstance().closeDatabase();
				} else {
					alert("请选择职员");
				}
			}
		});
		this.imgbt_employee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "single");
				startActivityForResult(intent, 3);
			}
		});
		// Picking a suggestion is what updates emloyeeid. For example, 0012(Name) yields the name
		// Name, which is looked up in EmployeeDb.
		this.auto_employee.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String str = ((TextView) view).getText().toString();
				auto_employee.setText(str);
				int index = str.lastIndexOf("(");
				if (index > -1) {
					String name = str
							.substring(index + 1, str.length() - 1);
					EmployeeDb db = new EmployeeDb();
					emloyeeid = db.getIdByname(name);
					DatabaseManager.getInstance().closeDatabase();
				}
			}
		});
		// Suggestions are attached only for a new application (mBillID <= 0) and start after one
		// typed character.
		this.auto_employee.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							if (mBillID <= 0) {
								AutoCompleteEmployeeAdapter adapter = new AutoCompleteEmployeeAdapter(
										cxt, 0, null,
										"Number", 0);
								auto_employee.setAdapter(adapter);
								auto_employee.setThreshold(1);
								auto_employee.setTextColor(Color.BLACK);
							}
						}
					}
				});
		this.auto_employee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				auto_employee.setFocusable(true);
				auto_employee.setFocusableInTouchMode(true);
				auto_employee.requestFocus();
			}
		});

		// Picker result for the post agent returns as request 4.
		this.imgbt_postagent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "single");
				startActivityForResult(intent, 4);
			}
		});
		this.auto_postagent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String str = ((TextView) view).getText().toString();
				auto_postagent.setText(str);
			}
		});
		// The post agent box gets suggestions in every mode, unlike the employee box.
		this.auto_postagent
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							AutoCompleteEmployeeAdapter adapter = new AutoCompleteEmployeeAdapter(cxt,
									0, null, "Number", 0);
							auto_postagent.setAdapter(adapter);
							auto_postagent.setThreshold(1);
							auto_postagent.setTextColor(Color.BLACK);
						}
					}
				});
		this.auto_postagent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				auto_postagent.setFocusable(true);
				auto_postagent.setFocusableInTouchMode(true);
				auto_postagent.requestFocus();
			}
		});
		// Item 1 deletes a row and item 2 edits it; onContextItemSelected handles both.
		this.lv_additem
				.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						menu.setHeaderTitle("操作");
						menu.add(0, 1, 0, "删除");
						menu.add(0, 2, 0, "修改");
					}
				});
		// Converts days to hours. For a new application, a value over the can-take days is
		// cleared, and a missing can-take value counts as 0. Clearing re-enters this watcher with
		// empty text, which writes 0 hours. Otherwise hours become days × HoursDay, for example
		// 2.5 × 8 = 20.00. The flag is cleared before writing so the hours watcher only resets it.
		this.et_leavedays.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(isRelevance){
					if(!TextUtils.isEmpty(s.toString())){
						String canLeaveDaysText=et_canleavedays.getText().toString();
						double canLeaveDays = 0.0;
						if(!TextUtils.isEmpty(canLeaveDaysText)){
							canLeaveDays = (double)Double.valueOf(canLeaveDaysText);
						}
						double num=(double)Double.valueOf(s.toString());
						if(num > canLeaveDays && mBillID <= 0) {
							s.clear();
							alert("请假天数不能超过可休天数");
							return;
						}
						
						isRelevance = false;
						et_leavehours.setText(String.format("%.2f",num * HoursDay));
					}else{//请假天数为空时
						isRelevance = false;
						et_leavehours.setText("0");
					}
				}else{
					isRelevance=true;
				}
			}
		});
		// Converts hours to days, mirroring the days watcher. The limit is can-take days ×
		// HoursDay, for example 5 × 8 = 40 hours. Days become hours / HoursDay with four decimals,
		// for example 12 / 8 = 1.5000. Empty text writes 0 days.
		this.et_leavehours.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(isRelevance){
					if(!TextUtils.isEmpty(s.toString())){
						String canLeaveDaysText=et_canleavedays.getText().toString();
						double canLeaveHour = 0.0;
						if(!TextUtils.isEmpty(canLeaveDaysText)){
							canLeaveHour = (double)Double.valueOf(canLeaveDaysText);
						}
						double num=(double)Double.valueOf(s.toString());
						if(num > (canLeaveHour*HoursDay) && mBillID <= 0) {
							s.clear();
							alert("请假时数不能超过可休时数");
							return;
						}
						
						isRelevance=false;
						et_leavedays.setText(String.format("%.4f",num / HoursDay));
					}else{//请假时数为空时
						isRelevance = false;
						et_leavedays.setText("0");
					}
				}else{
					isRelevance=true;
				}
			}
		});
		// The selected row's text is the item name and its tag the item id. The balances for that
		// item are then fetched from the server.
		this.sp_leaveitem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				TextView tv = (TextView) view;
				if (tv != null) {
					itemname = tv.getText().toString();
					Object tag = tv.getTag();
					itemid = Integer.valueOf(tag.toString());
					
					GetFurloughDaysAsync asy=new GetFurloughDaysAsync();
					asy.execute();
				}
				

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

	}

	/**
	 * Stores the row position and item so that the result of modify (request 2) can replace that
	 * row.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		position = menuInfo.position;
		selectedItem = (VacationItem) lv_additem.getItemAtPosition(position);
		switch (item.getItemId()) {
		case 1:
			deletedialog(selectedItem);
			break;
		case 2:
			modify(selectedItem);
			break;
		}
		return false;
	}
	/**
	 * Row index from the last context menu, used when reinserting an edited item.
	 */
	private int position;
	/**
	 * Opens AddVacationItemActivity with the item; its result returns as request 2.
	 */
	private void modify(VacationItem vitem) {
		Intent intent=new Intent(cxt,AddVacationItemActivity.class);
		intent.putExtra("vacationItem", vitem);
		startActivityForResult(intent, 2);
	}
	/**
	 * The right button confirms the removal. bindlistview does nothing for an empty list, so
	 * notifying the current adapter, which holds this same list, is what clears the last row.
	 */
	private void deletedialog(final VacationItem vacationItem)
	{
		CommonDialog dialog=new CommonDialog(cxt,"您确定要删除吗？","取消","确定"){
			@Override
			public void onBtnRightClick() {
				list.remove(vacationItem);
				bindlistview(list);
				adapter.notifyDataSetChanged();
				dismiss();
			}

			@Override
			public void onBtnLeftClick() {
				dismiss();
			}
			
		};
		dialog.show();
	}

	/**
	 * DatePickerDialog months start at 0, hence the +1 when writing the date.
	 */
	protected void showdatedialog() {
		Calendar c = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						et_applytime.setText(year + "-" + (monthOfYear + 1)
								+ "-" + dayOfMonth + BaseActivity.getNowTime());

					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
	/**
	 * True only for the dialog save path; it makes Approval read its reply as a Boolean.
	 */
	private boolean mIsSave=false;
	/**
	 * Validates, marks add mode and starts the user-selection check. mIsAddNew makes the later
	 * steps call saveToServer instead of Approval.
	 */
	protected void save() {
		if (!validate())
			return;
		mIsAddNew = true;
		loading(cxt, "正在提交...");
		selectedUserAsync();
	}

	/**
	 * Apply date sent to GetFurloughDays; set in onCreate and by the apply date dialog.
	 */
	private String SQDate;
	/**
	 * Asks the workflow whether users must be chosen before sending. IsSelected true sends
	 * SELECTED_COMMUNICATE with UserList to open the picker; false sends message 9 to continue
	 * directly. An empty reply or unparseable JSON ends the flow here.
	 */
	private void selectedUserAsync(){
		WorkFlowSelectedUserAsync selectedAsync = new WorkFlowSelectedUserAsync(cxt, mMsgID, 2270774);
		selectedAsync.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object eventSource, Object arg) {
				if (null != arg) {
					String s = arg.toString();
					Log.i("wj", s);
					if (!TextUtils.isEmpty(s)) {
						try {
							JSONObject jsonObj = new JSONObject(s);
							boolean isSelected = jsonObj
									.getBoolean("IsSelected");
							if (isSelected) {
								Message msg = handler.obtainMessage();
								msg.what = SELECTED_COMMUNICATE;
								msg.obj = jsonObj.getString("UserList");
								handler.sendMessage(msg);
							} else {
								// 无需选人, 直接提交或审批
								handler.sendEmptyMessage(9);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

		});
		selectedAsync.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object eventSource, Object arg) {
				Message msg = handler.obtainMessage();
				msg.what = Select_PHOTO;
				msg.obj = arg;
				handler.sendMessage(msg);
			}
		});
		selectedAsync.execute();
	}
	
	/**
	 * Sends the form with AddVacationApplyAsync. Its success reply goes through myEventListener to
	 * IsAfterSelectedUser, and failures go to Select_PHOTO.
	 */
	private void saveToServer() {
		VacationApply mVacationApply = getvalues();
		AddVacationApplyAsync task = new AddVacationApplyAsync(cxt);
		task.listnerSource.addListener(myEventListener);
		
		task.failListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object eventSource, Object arg) {
				Message msg = handler.obtainMessage();
				msg.what = Select_PHOTO;
				msg.obj = arg;
				handler.sendMessage(msg);
			}
		});
		task.execute(mVacationApply);
	}
	
	/**
	 * Success listener for the save task; passes any non-null reply on as workflow JSON.
	 */
	private MyEventListener myEventListener = new MyEventListener() {

		@Override
		public void doEvent(Object eventSource, Object arg) {
			if (null != arg) {
				IsAfterSelectedUser(arg.toString());
			}
		}
	};

	/**
	 * Reads the server's workflow JSON. id becomes mBillID and Return becomes htReturn, both
	 * needed by dealSelectedUser. IsSelected true means users must be chosen after sending; false
	 * ends with a success alert, result 2 and finish. A missing key throws JSONException, which is
	 * only printed.
	 */
	private void IsAfterSelectedUser(Object o) {
		if(o == null) {return;}
		try {
			JSONObject jsonObj = new JSONObject(o.toString());
			
			boolean isSelected=jsonObj.getBoolean("IsSelected");
			
			mBillID = Integer.parseInt(jsonObj.getString("id"));
			this.htReturn = jsonObj.getString("Return");
			if(isSelected){
				AfterSelectedUser();
			}else{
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
	
	/**
	 * Sends the users chosen after submission, together with the bill id and htReturn. On success,
	 * the screen closes only when mUserList is non-empty.
	 */
	private void dealSelectedUser(int id){
		WorkFlowAfterSelectedUserAsync afterSelectedUserAsync = new WorkFlowAfterSelectedUserAsync(cxt,
				mMsgID, 2270774, id,
				mUserList, this.htReturn);
		afterSelectedUserAsync.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object eventSource, Object arg) {
				if(!TextUtils.isEmpty(mUserList)){
					if (mIsAddNew) {
						alert("提交成功");
					} else {
						alert("处理成功");
					}
					setResult(2);
					finish();
				}
			}
		});
		afterSelectedUserAsync.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object eventSource, Object arg) {
				Message msg = handler.obtainMessage();
				msg.what = Select_PHOTO;
				msg.obj = arg;
				handler.sendMessage(msg);
			}
		});
		afterSelectedUserAsync.execute();
	}
	
	private void AfterSelectedUser(){
		getSelectedUserList();
	}
	
	/**
	 * Fetches candidate users for htReturn and replaces ; with , in the list. Opens the
	 * multi-select picker, with aftersubmit set when there are candidates. Its result returns as
	 * AFTERSELECTEMPLOYEE.
	 */
	private void getSelectedUserList() {
		GetWorkFlowAfterSelectedUserListAsync async = new GetWorkFlowAfterSelectedUserListAsync(
				cxt, this.htReturn);
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object eventSource, Object arg) {
				String datasouce="";
				if (arg != null) {
					datasouce = arg.toString().replace(';', ',');
				}
				hideLoadingBar();
				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				if (!TextUtils.isEmpty(datasouce)) {
					intent.putExtra("key",datasouce);
					intent.putExtra("aftersubmit", true);
				}
				intent.putExtra("title", "选择职员");
				startActivityForResult(intent, AFTERSELECTEMPLOYEE);
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object eventSource, Object arg) {
				Message msg = handler.obtainMessage();
				msg.what = Select_PHOTO;
				msg.obj = arg;
				handler.sendMessage(msg);
			}
		});
		async.execute();
	}
	
	/**
	 * Builds a VacationApply from the current form with one VacationItem. Names come from inside
	 * the last parentheses, so 0012(Name) gives Name. The post agent id is looked up by that name,
	 * while employeeid comes from emloyeeid, not from the text.
	 */
	private VacationApply getvalues() {
		VacationApply mVacationApply = new VacationApply();
		String emplyeestring = auto_employee.getText().toString();
		int strindex = emplyeestring.lastIndexOf("(");
		if (strindex > -1) {
			String employeename = emplyeestring.substring(strindex + 1,
					emplyeestring.length() - 1);
			mVacationApply.setEmloyeename(employeename);
			new EmployeeDb();
		}

		mVacationApply.setEmployeeid(emloyeeid);
		mVacationApply.setID(ID);
		mVacationApply.setLeavedays(et_leavedays.getText().toString());
		mVacationApply.setLeavehours(et_leavehours.getText().toString());
		mVacationApply.setStarttime(et_starttime.getText().toString());
		mVacationApply.setEndtime(et_endtime.getText().toString());
		mVacationApply.setApplytime(et_applytime.getText().toString());

		String posttext = auto_postagent.getText().toString();
		int index = posttext.lastIndexOf("(");
		if (index > -1) {
			String name = posttext.substring(index + 1,
					posttext.length() - 1);
			mVacationApply.setPostagent(name);
			EmployeeDb emp = new EmployeeDb();
			int id = emp.getIdByname(name);
			DatabaseManager.getInstance().closeDatabase();
			mVacationApply.setPostagentId(id);
		}

		// 附件列表
		mVacationApply.setImages(accessories);
		// Exactly one item is sent, built from the current leave item and form fields, whatever
		// rows lv_additem shows.
		List<VacationItem> vis = new ArrayList<VacationItem>();
		VacationItem vi = new VacationItem();
		vi.setLeaveitemid(itemid);
		vi.setLeaveitem(itemname);
		vi.setLeavelastyear(et_leavelastyear.getText().toString());
		vi.setCanleavedays(et_canleavedays.getText().toString());
		vi.setHaveleavedays(et_haveleavedays.getText().toString());
		vi.setStarttime(et_starttime.getText().toString());
		vi.setEndtime(et_endtime.getText().toString());
		vi.setLeavedays(et_leavedays.getText().toString());
		vi.setLeavehours(et_leavehours.getText().toString());
		vi.setLeavereason(et_reason.getText().toString());
		vis.add(vi);
		mVacationApply.setItems(vis);
		mVacationApply.setUserList(mUserList);
		mVacationApply.setFurloughSQDetailID(FurloughSQDetailID);
		return mVacationApply;
	}

	/**
	 * Checks fields in order and stops at the first failure, alerting and focusing the field where
	 * one applies. The last rule: requested days may not exceed can-take minus already taken. For
	 * example, 10 − 7.5 leaves 2.5, so 3 days fails.
	 */
	private boolean validate() {
		String emplyeestring = auto_employee.getText().toString();
		if (TextUtils.isEmpty(emplyeestring)) {
			alert("请选择职员");
			auto_employee.requestFocus();
			return false;
		}
		if(itemid==0){
			alert("请选择休假项目");
			return false;
		}
		if (TextUtils.isEmpty(et_starttime.getText().toString())) {
			alert("请选择开始时间");
			et_starttime.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(et_endtime.getText().toString())) {
			alert("请选择结束时间");
			et_endtime.requestFocus();
			return false;
		}
		// Submission stops when compareDate reports true for the start and end text.
		if (compareDate(et_starttime.getText().toString(), et_endtime.getText()
				.toString())) {
			alert("结束时间得大于开始时间");
			return false;
		}
		if (TextUtils.isEmpty(et_leavedays.getText().toString())) {
			alert("请输入休假天数");
			et_leavedays.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(et_leavehours.getText().toString())) {
			alert("请输入休假小时数");
			et_leavehours.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(et_reason.getText().toString())) {
			alert("请输入休假原因");
			et_reason.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(et_canleavedays.getText().toString())
				|| TextUtils.isEmpty(et_haveleavedays.getText().toString())) {
			alert("未获取到可休天数");
			return false;
		}
		float choosedays = Float.parseFloat(et_leavedays.getText().toString());
		float caninumdays = Float.parseFloat(et_canleavedays.getText()
				.toString());
		float haveinumdays = Float.parseFloat(et_haveleavedays.getText()
				.toString());
		float leftdays = caninumdays - haveinumdays;
		if (choosedays > leftdays) {
			alert("您只剩余" + leftdays + "天假期可休！");
			return false;
		}

		return true;
	}

	/**
	 * Binds all views and sets defaults: start is now, end is the same time tomorrow, and the
	 * apply date is today. It also prefills the current user from config as number(name), falling
	 * back to SelfInfoDb's number when EmployeeDb has none.
	 */
	private void initview() {		
		av_checkwork = (AccessoryView) findViewById(R.id.av_vacation);
		// The accessory view gets the activity and handler before it is bound to the accessories
		// list.
		av_checkwork.bindActivityAndHandler(this, handler);
		try {
			av_checkwork.bind(accessories);
		} catch (Exception e) {
			e.printStackTrace();
		}

		title = (TextView) findViewById(R.id.titlestring);
		title.setText("休假申请");
		lv_additem = (ListView) findViewById(R.id.lv_additem);
		bt_additem = (Button) findViewById(R.id.bt_additem);

		this.auto_employee = $(AutoCompleteTextBox.class, R.id.auto_employee)
				.getAuto();
		auto_postagent = $(AutoCompleteTextBox.class, R.id.auto_postagent).getAuto();
		this.imgbt_employee = (ImageView) findViewById(R.id.imgbt_employee);
		this.imgbt_applytime = (ImageView) findViewById(R.id.imgbt_applytime);
		this.imgbt_postagent = (ImageView) findViewById(R.id.imgbt_postagent);
		this.imgbt_starttime = (ImageView) findViewById(R.id.imgbt_starttime);
		this.imgbt_endtime = (ImageView) findViewById(R.id.imgbt_endtime);
		mPhoto = (Button) findViewById(R.id.btnPhoto);

		this.et_reason = $(TextBox.class, R.id.et_reason).getEditText();
		this.et_leavedays = $(TextBox.class, R.id.et_leavedays).getEditText();
		this.et_leavehours = $(TextBox.class, R.id.et_leavehours).getEditText();
		this.et_starttime = $(TextBox.class, R.id.et_vaction_starttime).getEditText();
		et_starttime.setText(getNowDate() + " " + getNowTime());
		this.et_endtime = $(TextBox.class, R.id.et_vaction_endtime).getEditText();
		et_endtime.setText(getTomorrowDate() + " " + getNowTime());
		this.et_applytime = $(TextBox.class, R.id.et_applytime).getEditText();
		et_applytime.setText(getNowDate());

		this.bt_save = (Button) findViewById(R.id.btn_save);
		this.bt_photo = (Button) findViewById(R.id.btn_photo);
		this.bt_list = (Button) findViewById(R.id.bt_tlist);
		this.bt_back = (Button) findViewById(R.id.btn_back);
		this.bt_agree = (Button) findViewById(R.id.btn_agree);
		
		btnCommunicate = (Button) findViewById(R.id.btnCommunicate);
		this.bt_noAgree = (Button) findViewById(R.id.btn_disagree);
		this.layout_vacation = $(LinearLayout.class, R.id.layout_vacation);
		this.sp_leaveitem = $(DropdownList.class, R.id.sp_leaveitem).getSp();
		this.et_leavelastyear = $(TextBox.class, R.id.et_leavelastyear).getEditText();
		this.et_canleavedays = $(TextBox.class, R.id.et_canleavedays).getEditText();
		this.et_haveleavedays = $(TextBox.class, R.id.et_haveleavedays).getEditText();
		// The Contact config value is used as the employee name for the number lookup.
		String employeestring = CommonHelper.getConfigSingleStringKey(cxt,"Contact");

		String employeename = employeestring;
		int employeeid = CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID);
		emloyeeid = employeeid;
		
		if (!TextUtils.isEmpty(employeestring)) {
			EmployeeDb db = new EmployeeDb();
			String employeenumber = db.getnumberByname(employeename);
			DatabaseManager.getInstance().closeDatabase();
			SelfInfoDb selfdb = new SelfInfoDb();
			String selfemloyeenumber = selfdb.getEmpNumber();
			DatabaseManager.getInstance().closeDatabase();

			if (employeenumber == null) {
				employeenumber = TextUtils.isEmpty(selfemloyeenumber) ? "" : selfemloyeenumber;
			}
			this.auto_employee.setText(employeenumber + (employeename == null ? "": "(" + employeename + ")"));
		}

		this.btn_back = (ImageButton) findViewById(R.id.bt_back);
		btn_back.setImageResource(R.drawable.imageback);
		btn_back.setBackgroundResource(R.drawable.btn_back_bg);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_cehui=(TextView) findViewById(R.id.tv_cehui);
		// The click reads mMsgID and type, which GetOnVactionBill sets after initview.
		tv_cehui.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Cehui(cxt,mMsgID,type);
			}});
	}

	/**
	 * With RESULT_OK, requests 31 and 30 are image sources: 31 resolves the picked image's path,
	 * 30 uses theLarge, and both open ImageTuyaActivity as request 6789. A 6789 result is read in
	 * the else branch, that is, when resultCode is not RESULT_OK, and its url is added to the
	 * attachment view. Requests 3, 4, 1 and 2 expect resultCode 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 31:
				/* 选择系统图片并解析 */
				Intent intent1 = new Intent(cxt, ImageTuyaActivity.class);
				intent1.putExtra("path", getUriString(this, data));
				intent1.putExtra("position", 0);
				this.startActivityForResult(intent1, 6789);
	            break;
			case 30:
				/* 拍照图片 */
				Intent intent = new Intent(cxt, ImageTuyaActivity.class);
				intent.putExtra("path", theLarge);
				intent.putExtra("position", 0);
				this.startActivityForResult(intent, 6789);
				break;
			}
		} else if(requestCode == 6789){
			if(data == null) { return;}
			String url = data.getStringExtra("url");
			if (url != null && !url.equals("")) {

				av_checkwork.updateAccessoryView(url);
			}
		}
		if (requestCode == 3) {
			if (resultCode == 1) {
				Bundle extras = data.getExtras();
				Employee employee = (Employee) (extras.getSerializable("employee"));
				auto_employee.setText((employee.getNumber() == null ? "": employee.getNumber())
						+ "("+ (employee.getName() == null ? "": employee.getName())+ ")");
				this.emloyeeid = employee.getEmployeeID();
				
				// Balances are fetched again for the newly chosen employee.
				GetFurloughDaysAsync asy=new GetFurloughDaysAsync();
				asy.execute();
			} 
		} else if (requestCode == 4) {
			if (resultCode == 1) {
				Bundle extras = data.getExtras();
				Employee employee = (Employee) (extras.getSerializable("employee"));
				auto_postagent.setText((employee.getNumber() == null ? "": employee.getNumber())+ "("+ (employee.getName() == null ? "": employee.getName())+ ")");
			} 
		} else if (requestCode == 1) {
			if (resultCode == 1) {
				Bundle extras = data.getExtras();
				VacationItem vitem = (VacationItem) (extras.getSerializable("vacationitem"));
				// Appends the new item, then recomputes the day and hour totals from all rows.
				list.add(vitem);
				bindlistview(list);
				setdays();
				sethours();
			} 
		}else if (requestCode == 2) {
			if (resultCode == 1) {
				Bundle extras = data.getExtras();
				VacationItem vitem = (VacationItem) (extras.getSerializable("vacationitem"));
				// Inserting at the stored position moves the old item down one place; removing it
				// afterwards leaves the edited item in the old item's place.
				list.add(position,vitem);
				list.remove(selectedItem);
				bindlistview(list);
				setdays();
				sethours();
			} 
		}else if(requestCode==SELECTEMPLOYEE){//选人
			// Picker before sending: without data the flow stops with an alert; otherwise the ids
			// are stored and the save or approval continues.
			String id="";
			if(null==data){
				alert("没有选择用户");
				hideLoadingBar();
				return;
			}
			else{
				if(null!=data.getStringExtra("id")){
					id=data.getStringExtra("id");
				}
				if(!TextUtils.isEmpty(id)){
					mUserList = id.replace(';',',');
				}
				if (mIsAddNew) {
					loading(cxt, "正在提交...");
					saveToServer();
				} else {
					loading(cxt, "正在处理...");
					Approval(1);
				}
			} 
		}else if(requestCode==AFTERSELECTEMPLOYEE){//提交之后再选人
			// Picker after sending: dealSelectedUser runs even without data, keeping the previous
			// mUserList.
			String id="";
			if(null!=data){
				if(null!=data.getStringExtra("id")){
					id=data.getStringExtra("id");
				}
				if(!TextUtils.isEmpty(id)){
					mUserList = id.replace(';',',');
				}
			}
			dealSelectedUser(mBillID);
		} else if (requestCode == SELECTED_COMMUNICATE) {//沟通
			if (data != null) {
				// Closes this screen when the communicate screen returns Activity set to finish.
				String activity = "";
				if (data != null) {
					activity = data.getStringExtra("Activity");
				}
			
				if (activity.equals("finish")) {
					finish();
				}
			}
		}
	}

	/**
	 * Fetches balances for emloyeeid, itemid, SQDate and ReqYear through GetFurloughDays. The
	 * first property is a ;-separated string whose first three parts fill last year, can-take and
	 * already taken, for example 3;10;2. Empty text or anyType{} leaves the fields unchanged, and
	 * a shorter string fills what it can before the swallowed exception. The loading bar is hidden
	 * in every case.
	 */
	public class GetFurloughDaysAsync extends AsyncTask<Void, Void, SoapObject> {
		@Override
		protected void onPreExecute() {
			loading(cxt, "正在计算休假天数");
		}

		@Override
		protected SoapObject doInBackground(Void... params) {

			String DbName = CommonHelper.getConfigSingleStringKey(cxt,"DbNumber");
			int UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");

			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("DbName", DbName);
			hashMap.put("UserID", UserID);
			hashMap.put("EmpID", emloyeeid);
			hashMap.put("FurloughID", itemid);
			hashMap.put("SqDate", SQDate);
			hashMap.put("ReqYear", ReqYear);
			Log.i("empid", String.valueOf(emloyeeid));
			SoapObject soapObject = null;
			// Any call failure leaves soapObject null, which onPostExecute skips.
			try {
				soapObject = ServiceHelper.Invoke("GetFurloughDays", hashMap,cxt);
			} catch (Exception e) {
			}
			return soapObject;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			if (result != null){
				String xml=result.getProperty(0).toString();
				Log.i("xml", xml);
				if(!TextUtils.isEmpty(xml)&&!xml.equals("anyType{}")){
					try {
						String[] rs=xml.split("\\;");
						et_leavelastyear.setText(rs[0]);
						et_canleavedays.setText(rs[1]);
						et_haveleavedays.setText(rs[2]);
						hideLoadingBar();
					} catch (Exception e) {
					}
				}
			}
			hideLoadingBar();
			super.onPostExecute(result);
		}
	}
	/**
	 * Downloads leave items, stores them in VacationItemDb, then fills the spinner by querying
	 * that table, so the spinner matches later local loads.
	 */
	public class GetFurloughItemAsync extends
			AsyncTask<Void, Void, SoapObject> {
		@Override
		protected void onPreExecute() {
			loading(cxt, "正在下载休假项目");
		}
		@Override
		protected SoapObject doInBackground(Void... params) {
			String DbName = CommonHelper.getConfigSingleStringKey(cxt,"DbNumber");
			int UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");

			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("DbName", DbName);
			hashMap.put("UserID", UserID);
			SoapObject soapObject = null;
			try {
				soapObject = ServiceHelper.Invoke("GetForloughItem",
						hashMap, cxt);
			} catch (Exception e) {

			}
			return soapObject;
		}
		@Override
		protected void onPostExecute(SoapObject result) {
			if (result != null) {
				String xml = result.getProperty(0).toString();
				if (!TextUtils.isEmpty(xml)) {
					try {
						ForloughItems fs = XmlHelper.deForlounghItemSerialize(xml);
						if (fs != null) {
							List<ForlounghItem> fls = fs.getList();
							VacationItemDb db = new VacationItemDb();
							db.addfl(fls);
							DatabaseManager.getInstance().closeDatabase();
							List<ContentValue> cvs = new VacationItemDb()
									.queryfl();
							DatabaseManager.getInstance().closeDatabase();
							
							if (cvs != null && cvs.size() > 0) {
								SpinnerAdapter adapter = new SpinnerAdapter(
										cxt,
										0,
										cvs);
								sp_leaveitem.setAdapter(adapter);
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
	 * Sums the leavedays strings of all rows, for example 1.5 and 2 give 3.5. An empty list leaves
	 * the field unchanged.
	 */
	private void setdays() {
		if (null != list & list.size() > 0) {
			double totaldays = 0;
			for (VacationItem vi : list) {
				totaldays += Double.valueOf(vi.getLeavedays());
			}
			et_leavedays.setText(String.valueOf(totaldays));
		}
	}

	/**
	 * Same sum over leavehours, written to the hours field.
	 */
	private void sethours() {
		if (null != list & list.size() > 0) {
			double totaldays = 0;
			for (VacationItem vi : list) {
				totaldays += Double.valueOf(vi.getLeavehours());
			}
			et_leavehours.setText(String.valueOf(totaldays));
		}
	}

	/**
	 * Creates a new adapter on each call. An empty or null list keeps the previous adapter and
	 * height.
	 */
	private void bindlistview(List<VacationItem> list) {

		if (null != list && list.size() > 0) {
			adapter = new VacationItemAdapter(list, cxt);
			lv_additem.setAdapter(adapter);
			setListViewHeight(lv_additem);
		}
	}
	/**
	 * Fixes the list height to all rows plus dividers so every row shows without scrolling inside
	 * the list. For example, three 100-pixel rows with 2-pixel dividers give 304.
	 */
	public void setListViewHeight(ListView listView) {  
        // 获取ListView对应的Adapter  
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {  
            return;  
        }  
        int totalHeight = 0;  
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);  
            // 计算子项View 的宽高  
            listItem.measure(0, 0);   
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();   
        }  

        ViewGroup.LayoutParams params = listView.getLayoutParams();  
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度  
        // params.height最后得到整个ListView完整显示需要的高度  
        listView.setLayoutParams(params);  
    }
	
	/**
	 * Year sent as ReqYear, taken from the calendar in onCreate.
	 */
	private int ReqYear;
	/**
	 * Shows rows from the list it was given and reuses convert views. Each getView looks up the
	 * item name in VacationItemDb by id and tags the row with its item.
	 */
	public class VacationItemAdapter extends BaseAdapter {
		private List<VacationItem> list = null;
		private Context context = null;

		public VacationItemAdapter(List<VacationItem> list, Context context) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View itemView, ViewGroup group) {
			if (null == itemView) {
				LayoutInflater inflater = LayoutInflater.from(context);
				itemView = inflater.inflate(R.layout.activity_addvacationitem_list, null);
			}
			TextView tv_leaveitem = (TextView) itemView.findViewById(R.id.tv_leaveitem);
			TextView tv_leavelastyear = (TextView) itemView.findViewById(R.id.tv_leavelastyear);
			TextView tv_canleavedays = (TextView) itemView.findViewById(R.id.tv_canleavedays);
			TextView tv_haveleavedays = (TextView) itemView.findViewById(R.id.tv_haveleavedays);
			
			TextView tv_starttime = (TextView) itemView.findViewById(R.id.tv_starttime);
			TextView tv_endtime = (TextView) itemView.findViewById(R.id.tv_endtime);
			TextView tv_leavedays = (TextView) itemView.findViewById(R.id.tv_leavedays);
			TextView tv_leavereason = (TextView) itemView.findViewById(R.id.tv_leavereason);
				
			VacationItem vacationItem = list.get(position);
			if (null != vacationItem) {

				int itemid=vacationItem.getLeaveitemid();
				VacationItemDb itemdb=new VacationItemDb();
				String itemname=itemdb.getNameById(itemid);
				DatabaseManager.getInstance().closeDatabase();

				tv_leaveitem.setText(itemname);
				tv_leavelastyear.setText(vacationItem.getLeavelastyear());
				tv_canleavedays.setText(vacationItem.getCanleavedays());
				tv_haveleavedays.setText(vacationItem.getHaveleavedays());
				tv_starttime.setText(vacationItem.getStarttime());
				tv_endtime.setText(vacationItem.getEndtime());
				tv_leavedays.setText(vacationItem.getLeavedays());
				tv_leavereason.setText(vacationItem.getLeavereason());
				
				itemView.setTag(vacationItem);
			}

			return itemView;
		}
	}
	
	/**
	 * Loads an existing bill. On success it shows the dealer text and replaces and rebinds
	 * accessories when the server returns any. It binds opinions into OpinionsView and sets ov,
	 * then parses the bill XML into mVacationApply and reruns filldata.
	 */
	private void GetNowDealer() {
		loading(cxt, "正在拉取数据...");
		GetNowDealerAsync getDealerAsync = new GetNowDealerAsync(cxt,
				mSourceID, 2270774, mBillID);
		getDealerAsync.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object eventSource, Object arg) {
				hideLoadingBar();
				GetOneNewsAndOpinions news = (GetOneNewsAndOpinions) arg;
				String dealer = news.getDealer();
				String mResponseString = news.ConvertDealData();
				if (!TextUtils.isEmpty(dealer)) {
					FrameLayout frame_vacation = $(FrameLayout.class, R.id.frame_vacation);
					frame_vacation.setVisibility(View.VISIBLE);
					$(TextBox.class, R.id.tv_vacation_dealer).setText(dealer);
				}

				Opinions opinions = news.getOpinions();
				Accessories accessories=news.getAccessories();
				
				if (accessories!=null) {
					try {
						List<Accessory> list1=accessories.getAccessoryList();
						// Clearing first keeps repeated loads from duplicating attachments.
						VacationApplyActivity.this.accessories.clear();
						if (null!=list1&&list1.size()>0) {
							VacationApplyActivity.this.accessories.addAll(list1);
						}
						if (VacationApplyActivity.this.accessories!=null&&VacationApplyActivity.this.accessories.size() > 0)
							av_checkwork.bind(VacationApplyActivity.this.accessories);
					} catch (Exception e) {
					}
				}
				
				if (opinions != null) {
					List<Opinion> mlist = opinions.getOpinions();
					if (mlist != null && mlist.size() > 0) {

						// ov is set only here, which is what enables the communicate dialog's
						// action.
						ov = $(OpinionsView.class, R.id.ov_vacation);
						ov.setVisibility(View.VISIBLE);
						ov.mDataSouce = mlist;
						ov.Type=type;//当前页面状态
						ov.MsgID = mMsgID;
						ov.IsCommunicate = IsCommunicate;
						try {
							ov.bind();
							CommonHelper.setListViewHeight(ov.getListView());
						} catch (Exception e) {
							Log.e("wj", e.toString());
						}
					}
				}
				if (!TextUtils.isEmpty(mResponseString)) {
					try {
						VacationApplies outapplies = XmlHelper.deVacationApplySerialize(mResponseString);
						if (outapplies != null) {
							List<VacationApply> mApplies = outapplies.getList();
							if (mApplies != null && mApplies.size() > 0) {
								mVacationApply = mApplies.get(0);
								mVacationApply.setMsgID(mMsgID);
								filldata();
							}
						}
					} catch (Exception e) {
						Log.e("wj", e.toString());
					}
				}
			}
		});
		getDealerAsync.execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Fetches a bill by mBillID through Config.GETONEFORLOUGH. The ResponseResult's toString is
	 * parsed as VacationApplies XML, and the first entry is shown through filldata.
	 */
	private class GetOneVacationAsync extends AsyncTask<Void, Void, SoapObject> {
		
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			String DbName = CommonHelper.getConfigSingleStringKey(cxt,"DbNumber");
			int UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("DbName", DbName);
			hashMap.put("UserID", UserID);
			hashMap.put("Value", mBillID);
			
			SoapObject mSoapObject = null;
			try {
				mSoapObject = ServiceHelper.Invoke(Config.GETONEFORLOUGH, hashMap, cxt);
			} catch (Exception e) {
			}
			if (mSoapObject == null) {
				hideLoadingBar();
			}
			return mSoapObject;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			if (result != null) {
				String xmlStr = result.getProperty(0).toString();
				if (!TextUtils.isEmpty(xmlStr)) {
					try {
						ResponseResult outResult = XmlHelper.deResponseResultSerialize(xmlStr);
						if (outResult != null) {
							String mResponseString = outResult.toString();
							Log.i("cyx", mResponseString);
							VacationApplies outapplies = XmlHelper.deVacationApplySerialize(mResponseString);
							if (outapplies != null) {
								List<VacationApply> mApplies = outapplies.getList();
								if (mApplies != null && mApplies.size() > 0) {
									mVacationApply = mApplies.get(0);
									mVacationApply.setMsgID(mMsgID);
									filldata();
								}
							}
						}
					} catch (Exception e) {
						Log.e("wj", e.toString());
					}
				}
			}
		}
	}
}
