/*
 * Shows a 调休 bill form, either as a new application or as an existing bill in an approval flow,
 * and moves it through a chain of server tasks. Each async task reports through OkListenerSource
 * and FailedListenerSource; most listeners post a Message to `handler`, which updates views on the
 * main thread and always ends by hiding the loading bar. Submitting first asks the workflow
 * whether handlers must be picked (selectedUserAsync). The answer either opens
 * WorkerSelectActivity or goes straight to saveToServer or Approval. The server reply is parsed by
 * IsAfterSelectedUser, which may start a second, post-submit pick (getSelectedUserList, then
 * dealSelectedUser). mIsAddNew, mUserList, htReturn and mBillID carry state between these steps.
 */
package jeez.pms.mobilesys.tiaoxiu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jeez.pms.adapter.AutoCompleteExamineAdapter;
import jeez.pms.adapter.SourceRecordAdapter;
import jeez.pms.asynctask.AddTiaoXiuAsync;
import jeez.pms.asynctask.AsyhncApprove;
import jeez.pms.asynctask.DownloadTiaoxiuRecordAsync;
import jeez.pms.asynctask.GetNowDealerAsync;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.ReplyAsyhnc;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.Employee;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.bean.SourceRecord;
import jeez.pms.bean.TiaoXiu;
import jeez.pms.bean.TiaoXius;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.TiaoXiuDb;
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
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTiaoxiuActivity extends BaseActivity {
	private Context mContext;
	private EditText mDate;
	private AutoCompleteTextView mEmployee;
	private EditText mStartTime;
	private EditText mEndTime;
	private EditText mHours;
	private EditText mWhy;
	private TextView mTitle;
	private ImageView mIVEmployee;
	private ImageView mIVStartTime;
	private ImageView mIVEndTime;
	private ImageView mIVDate;
	private ListView mRecordList;
	private Button mSave, mAgree, mNoAgree, mBack, mList;
	private Button btnCommunicate;// 回复
	private SourceRecordAdapter mSourceRecordAdapter;
	private List<SourceRecord> mCopySourceRecords;
	private TiaoXiu mTiaoXiu;
	/**
	 * mIsAddNew is set only by save(); handler case 5 and the SELECTEMPLOYEE result read it to
	 * choose between saveToServer and Approval, and the success alerts read it to pick their
	 * wording. mIsAgree is passed to the reply and approval tasks, and IsSelectedUser reads it to
	 * decide whether an opinion is required.
	 */
	private boolean mIsAddNew, mIsAgree;
	/**
	 * mEmployeeID comes from config, a passed or downloaded TiaoXiu, an autocomplete tag or the
	 * picker. mMsgID is 0 when the intent has no "MsgID", and onCreate then applies defaults.
	 * mBillID comes from "KID", and IsAfterSelectedUser overwrites it with the server's "id". type
	 * comes from "Type": 1 is the editable application step, 2 and 3 are approval steps.
	 */
	private int mEmployeeID, mMsgID, mBillID, type;
	private String mSourceID;
	/**
	 * Request code whose result closes this screen with result 2 when the returned "Activity"
	 * extra is "finish".
	 */
	private final static int SELECTED_COMMUNICATE = 8; // THE REQUEST CODE
	private final static int Select_PHOTO = 10;
	/*
	 * 职员选择窗体的请求代码
	 */
	private final int REQUESTCODE = 0;
	/*
	 * 用于自动完成职员是否有选择职员
	 */
	private final int AUTO_EMPLOYEE = 2;
	private String mEmployeeNames;
	/*
	 * 标识选择人员完成
	 */
	private final static int SELECTEMPLOYEE = 3;
	/**
	 * Used twice: as a handler `what` (value 4, opens the picker with SELECTEMPLOYEE) and as the
	 * request code of the post-submit picker started by getSelectedUserList.
	 */
	private final static int AFTERSELECTEMPLOYEE = 4;
	/*
	 * 用于保存用户选择人员id和工作流中lData的值
	 */
	private String mUserList = "", htReturn = "";
	// 附件
	private AccessoryView av_tiaoxiu;
	/**
	 * The same list instance is bound to av_tiaoxiu and attached to every TiaoXiu built by
	 * getValues. GetNowDealer refills it in place rather than replacing it.
	 */
	private List<Accessory> accessories = new ArrayList<Accessory>();
	private TextView tv_cehui;

	private ImageButton bt_back;
	private Button bt_Photo, mPhoto;
	private LinearLayout layout_tiaoxi;

	/***
	 * 这一部分摄像相关
	 */
	private String theLarge = "";
	private OpinionsView ov;
	/**
	 * 1 puts the screen in reply mode: the agree and disagree buttons are hidden and
	 * btnCommunicate sends a reply.
	 */
	private int IsCommunicate = 0;// 判断是否在沟通状态
	/*
	 * 用于判断是否是查看单据
	 */
	private int ReadOnly = 0;

	/**
	 * Order matters: initView must run before GetOneTiaoxiuBill and fillData because both touch
	 * views. setFeature writes the now-based defaults, fillData then overwrites them from a passed
	 * TiaoXiu, and GetOneTiaoxiuBill sets mMsgID, which the check below reads.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_tiao_xiu);
		CommonHelper.initSystemBar(this);
		mContext = this;
		AppManager.getAppManager().addActivity(this);
		CrashHandler.getInstance().init(this);
		Sync(mContext, this, 2);
		initView();
		setFeature();

		GetOneTiaoxiuBill();
		fillData();
		// With no message id the form is a new application: the employee is reset to the logged-in
		// contact and records load at once. For an existing bill, records load only after
		// GetNowDealer has parsed the bill.
		if (mMsgID == 0) {
			setDefault();
			GetTiaoxiuRecord();
		}

		// Read-only viewing hides every picker icon and the attachment buttons, and disables every
		// input. getValues then skips validation for this mode.
		if (ReadOnly == 1) { // 查看单据时
			av_tiaoxiu.setAddBtnVisible(false);
			mIVEmployee.setVisibility(View.GONE);
			mIVStartTime.setVisibility(View.GONE);
			mIVEndTime.setVisibility(View.GONE);
			mIVDate.setVisibility(View.GONE);
			mPhoto.setVisibility(View.GONE);

			mEmployee.setEnabled(false);
			mDate.setEnabled(false);
			mStartTime.setEnabled(false);
			mEndTime.setEnabled(false);
			mHours.setEnabled(false);
			mWhy.setEnabled(false);
			mIVEmployee.setEnabled(false);
			mIVStartTime.setEnabled(false);
			mIVEndTime.setEnabled(false);
			mIVDate.setEnabled(false);
			mPhoto.setEnabled(false);
		}
	}

	/***
	 * GET TIAOXIU BILL
	 */
	private void GetOneTiaoxiuBill() {

		Intent i = getIntent();
		mBillID = i.getIntExtra("KID", 0);
		mMsgID = i.getIntExtra("MsgID", 0);
		mSourceID = i.getStringExtra("SourceID");
		type = i.getIntExtra("Type", 0);
		IsCommunicate = this.getIntent().getIntExtra("IsCommunicate", 0);
		ReadOnly = this.getIntent().getIntExtra("ReadOnly", 0);
		// Reply mode swaps the approval buttons for btnCommunicate and relabels the opinion box as
		// the reply input.
		if (this.IsCommunicate == 1) {
			this.mAgree.setVisibility(View.GONE);
			this.mNoAgree.setVisibility(View.GONE);
			this.$(EditText.class, R.id.et_sug).setHint("请输入回复内容");
			this.btnCommunicate.setText("回复");
			this.btnCommunicate.setVisibility(View.VISIBLE);
		}
		// Only existing bills take this branch. Steps 2 and 3 hide the layoutll area and show the
		// withdraw link only when a message id exists. Step 1 shows it together with
		// layout_tiaoxiu, and shows the photo button unless read-only.
		if (mBillID > 0) {
			int isShow = type;
			if (isShow == 2 || isShow == 3) {// 审批页面 隐藏保存
				this.$(LinearLayout.class, R.id.layoutll).setVisibility(
						View.GONE);
				if (mMsgID > 0)
					tv_cehui.setVisibility(View.VISIBLE);
			} else if (isShow == 1) {// 申请页面 可编辑
				this.$(LinearLayout.class, R.id.layoutll).setVisibility(
						View.VISIBLE);
				layout_tiaoxi.setVisibility(View.VISIBLE);
				if (ReadOnly == 0) {
					mPhoto.setVisibility(View.VISIBLE);
				}

			}
			// Every existing bill loses save, list and the employee and start-time pickers. Its
			// data is then fetched by GetNowDealer, and enableAllView sets field access for the
			// step.
			mSave.setVisibility(View.GONE);
			mList.setVisibility(View.GONE);

			mIVEmployee.setVisibility(View.GONE);
			mIVStartTime.setVisibility(View.GONE);
			av_tiaoxiu.setAddBtnVisible(false);

			$(LinearLayout.class, R.id.ll_bt).setVisibility(View.GONE);

			GetNowDealer();
			enableAllView(mContext, type);
			// The attachment add button was hidden just above. It is shown again only at step 1
			// and only when not read-only.
			if (type == 1) { // 第一步是否显示添加附件
				if (ReadOnly == 0)
					av_tiaoxiu.setAddBtnVisible(true);
			}
		}
	}

	/**
	 * Uses the logged-in user's "Contact" name and EMPLOYEEID from config, the same values
	 * setFeature writes.
	 */
	private void setDefault() {
		this.mEmployee.setText(CommonHelper.getConfigSingleStringKey(mContext,
				"Contact"));
		this.mEmployeeID = CommonHelper.getConfigSingleIntKey(mContext,
				Config.EMPLOYEEID);
	}

	/**
	 * Fill data.
	 */
	private void fillData() {
		// Runs from onCreate and again from GetNowDealer after mTiaoXiu has been parsed from the
		// server. It fills every field except hours; showSourceRecord sets hours.
		Intent i = this.getIntent();
		Serializable o = i.getSerializableExtra("Tiaoxiu");
		if (o != null) {
			this.mTiaoXiu = (TiaoXiu) o;
		}
		if (this.mTiaoXiu != null) {
			this.mEmployee.setText(this.mTiaoXiu.getEmployeeName());
			this.mDate.setText(this.mTiaoXiu.getSQDate());
			this.mStartTime.setText(this.mTiaoXiu.getStartTime());
			this.mEndTime.setText(this.mTiaoXiu.getEndTime());
			this.mWhy.setText(this.mTiaoXiu.getWhyTiaoXiu());
			this.mEmployeeID = this.mTiaoXiu.getEmployeeID();
			this.mEmployee.setText(this.mTiaoXiu.getEmployeeName());
		}

		// Opened from the approval list: hide the saving controls whatever the bill step is.
		boolean isMyApprove = i.getBooleanExtra("FromMyApprove", false);
		if (isMyApprove) {
			this.mSave.setVisibility(View.GONE);
			this.mList.setVisibility(View.GONE);
			this.$(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
		}
	}

	/**
	 * Date and start time default to now. The end time defaults to today's date followed by "
	 * 19:00".
	 */
	private void setFeature() {
		this.mTitle.setText("调休");
		this.mDate.setText(getNowDate() + getNowTime());
		this.mStartTime.setText(getNowDate() + getNowTime());
		this.mEndTime.setText(getNowDate() + " 19:00");
		String empName = CommonHelper.getConfigSingleStringKey(mContext,
				"Contact");
		this.mEmployee.setText(empName);
		this.mEmployeeID = CommonHelper.getConfigSingleIntKey(mContext,
				Config.EMPLOYEEID);
	}

	/**
	 * Reply. 点击回复时触发
	 */
	private void reply() {
		// An empty reply is refused before any request is sent. On success getreply closes the
		// screen with result 2; on failure the error goes through handler case 10.
		String msg = this.$(EditText.class, R.id.et_sug).getText().toString();
		if (TextUtils.isEmpty(msg)) {
			this.alert("请输入回复内容！");
			return;
		}
		this.loading(mContext, "正在发送...");
		ReplyAsyhnc As = new ReplyAsyhnc(mContext, mMsgID, msg);
		As.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object e) {
				if (e != null) {
					getreply(e);
				}
			}
		});
		As.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object e) {
				Message msg = handler.obtainMessage(10, e);
				handler.sendMessage(msg);
			}
		});
		As.execute(mIsAgree);
	}

	/*
	 * 回复成功
	 */
	private void getreply(Object e) {
		hideLoadingBar();
		this.alert("回复成功");
		this.setResult(2);
		finish();
	}

	private void initView() {
		av_tiaoxiu = $(AccessoryView.class, R.id.av_tiaoxiu);
		// The activity's handler is shared with the attachment view so it can post messages here.
		// Case 8000 stores the photo path that request 30 in onActivityResult later hands to
		// ImageTuyaActivity.
		av_tiaoxiu.bindActivityAndHandler(this, handler);
		try {
			// The list is still empty here. It fills later from GetNowDealer, and any exception
			// from bind is only printed.
			av_tiaoxiu.bind(accessories);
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
		this.mTitle = this.$(TextView.class, R.id.titlestring);

		// The autocomplete and text fields are the inner widgets of custom views, so listeners and
		// text calls go to those inner widgets.
		this.mEmployee = this.$(AutoCompleteTextBox.class,
				R.id.auto_tiaoxiu_employee).getAuto();
		this.mDate = this.$(TextBox.class, R.id.et_tiaoxiu_date).getEditText();
		this.mStartTime = this.$(TextBox.class, R.id.et_tiaoxiu_starttime)
				.getEditText();
		this.mEndTime = this.$(TextBox.class, R.id.et_tiaoxiu_endtime)
				.getEditText();
		this.mHours = this.$(TextBox.class, R.id.et_tiaoxiu_hours).getEditText();
		this.mWhy = this.$(TextBox.class, R.id.et_tiaoxiu_why).getEditText();
		this.mRecordList = this.$(ListView.class, R.id.lv_tiaoxiu_record);
		this.mSave = this.$(Button.class, R.id.btn_tiaoxiu_Save);
		this.mList = this.$(Button.class, R.id.bt_tlist);
		this.mBack = this.$(Button.class, R.id.btn_tiaoxiu_back);
		this.mAgree = this.$(Button.class, R.id.btn_agree);
		this.mNoAgree = this.$(Button.class, R.id.btn_disagree);
		layout_tiaoxi = this.$(LinearLayout.class, R.id.layout_tiaoxiu);

		this.mIVEmployee = this
				.$(ImageView.class, R.id.btn_tiaoxiu_employee);
		this.mIVStartTime = this.$(ImageView.class, R.id.iv_tiaoxiu_starttime);
		this.mIVEndTime = this.$(ImageView.class, R.id.iv_tiaoxiu_endtime);
		this.mIVDate = this.$(ImageView.class, R.id.iv_tiaoxiu_date);

		this.mIVEmployee.setOnClickListener(buttonClickListener);
		this.mIVStartTime.setOnClickListener(buttonClickListener);
		this.mIVEndTime.setOnClickListener(buttonClickListener);
		this.mIVDate.setOnClickListener(buttonClickListener);
		this.mSave.setOnClickListener(buttonClickListener);
		this.mList.setOnClickListener(buttonClickListener);

		this.mBack.setOnClickListener(buttonClickListener);
		this.mAgree.setOnClickListener(buttonClickListener);
		this.mNoAgree.setOnClickListener(buttonClickListener);
		mEmployee.setOnFocusChangeListener(focusChangeListener);

		mEmployee.setOnItemClickListener(autoOrgItemClick);
		mHours.addTextChangedListener(textChangedListener);
		/*
		 * 申请人员结束
		 */
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bt_Photo = (Button) findViewById(R.id.bt_Photo);
		// Two buttons open two different attachment dialogs on av_tiaoxiu, and both pass the
		// shared handler.
		mPhoto = (Button) findViewById(R.id.btnPhoto);
		mPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				av_tiaoxiu.showTabMoreDialog(handler);

			}
		});
		bt_Photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				av_tiaoxiu.showdialogAddAcc(handler);
			}
		});
		tv_cehui = (TextView) findViewById(R.id.tv_cehui);
		// Withdraw uses the current message id and step. The link is made visible only for
		// approval steps that have a message id.
		tv_cehui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Cehui(mContext, mMsgID, type);
			}
		});
	}

	/**
	 * A new bill queries records by employee and by the start-time text with id 0. Once mTiaoXiu
	 * exists, the query passes the bill's id and an empty date. For example, after GetNowDealer
	 * sets mTiaoXiu, the date is ignored. Results arrive as handler message 0.
	 */
	private void GetTiaoxiuRecord() {
		this.loading(mContext, "提取可调休记录...");
		String date = mStartTime.getText().toString();
		int mKID = 0;
		if (this.mTiaoXiu != null) {
			mKID = this.mTiaoXiu.getTiaoxiuID();
			date = "";
		}
		DownloadTiaoxiuRecordAsync as = new DownloadTiaoxiuRecordAsync(
				mContext, mEmployeeID, mKID, date);
		as.OkListenerSource.addListener(okListener);
		as.FailedListenerSource.addListener(failedListener);
		as.execute();
	}

	/**
	 * DownloadTiaoxiuRecord OKEVENT
	 */
	private MyEventListener okListener = new MyEventListener() {

		@Override
		public void doEvent(Object sender, Object e) {
			// The record list is handed to the main thread, where case 0 binds it to the ListView.
			Message msg = handler.obtainMessage(0, e);
			handler.sendMessage(msg);
		}
	};

	/**
	 * DownloadTiaoxiuRecord FailedListener
	 */
	private MyEventListener failedListener = new MyEventListener() {

		@Override
		public void doEvent(Object sender, Object e) {
			// Failure sends message 0 without obj, so case 0 empties the current adapter instead
			// of showing an error.
			handler.sendEmptyMessage(0);
		}
	};

	/**
	 * 显示日期选择器
	 */
	protected AlertDialog showdatedialog(Context context) {

		final View layout = getLayoutInflater().inflate(
				R.layout.dateandtimepicker, null);

		final DatePicker pickerDate = (DatePicker) layout
				.findViewById(R.id.datepicker);
		final TimePicker pickerTime = (TimePicker) layout
				.findViewById(R.id.timepicker);
		@SuppressWarnings("unused")
		TextView tvDate = (TextView) layout.findViewById(R.id.tv_date);
		@SuppressWarnings("unused")
		TextView tvTime = (TextView) layout.findViewById(R.id.tv_time);

		final Calendar calendar = Calendar.getInstance();
		final int year = calendar.get(Calendar.YEAR);
		final int month = calendar.get(Calendar.MONTH);
		final int day = calendar.get(Calendar.DAY_OF_MONTH);

		final int hour = calendar.get(Calendar.HOUR_OF_DAY);
		final int minute = calendar.get(Calendar.MINUTE);

		// Seeded with the current date and time, so pressing 设置 without touching the pickers
		// stores now.
		final String[] dt = {
				year + "-" + CommonHelper.doubleFormat(month + 1) + "-"
						+ CommonHelper.doubleFormat(day),
				CommonHelper.doubleFormat(hour) + ":"
						+ CommonHelper.doubleFormat(minute) };

		// initialize datepicker
		pickerDate.init(year, month, day, new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				String temp = year + "-"
						+ CommonHelper.doubleFormat(monthOfYear + 1) + "-"
						+ CommonHelper.doubleFormat(dayOfMonth);
				dt[0] = temp;
			}
		});

		// initialize timepicker
		pickerTime.setIs24HourView(true);

		pickerTime.setCurrentHour(hour);
		pickerTime.setCurrentMinute(minute);

		pickerTime.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
				String temp = CommonHelper.doubleFormat(hourOfDay) + ":"
						+ CommonHelper.doubleFormat(minute);
				dt[1] = temp;
			}
		});

		return new AlertDialog.Builder(context).setTitle("选择日期和时间")
				.setView(layout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After the start time changes, records are reloaded, because new-bill
						// queries use this text as their date.
						mStartTime.setText(dt[0] + " " + dt[1]);
						mStartTime.setError(null);
						GetTiaoxiuRecord();

					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * getValues validates first and alerts on its own, so a null result just stops. mIsAddNew
	 * routes the rest of the flow to saveToServer.
	 */
	private void save() {
		TiaoXiu mse = getValues();
		if (mse == null)
			return;
		this.mIsAddNew = true;
		this.loading(mContext, "正在提交...");
		selectedUserAsync();
	}

	/**
	 * 2270785 is the same entity number this screen passes to the workflow and dealer tasks.
	 */
	private void list() {
		Intent in = new Intent(mContext, MyApplicationActivity.class);
		in.putExtra("EntityID", 2270785);
		in.putExtra("Title", "调休列表");
		startActivity(in);
	}

	private void saveToLocal(int id) {
		TiaoXiu t = this.getValues();
		t.setTiaoxiuID(id);
		new TiaoXiuDb(mContext).insertTiaoXiu(t);
	}

	private TextWatcher textChangedListener = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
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
	 * 自动完成事件
	 */
	private AdapterView.OnItemClickListener autoOrgItemClick = new AdapterView.OnItemClickListener() {

		// Each suggestion's text must contain "(" and its tag must hold a numeric employee id. For
		// example, "abc(12)" is cut to "abc", and the tag text becomes mEmployeeID. The soft
		// keyboard is toggled away, and the record list is collapsed and reloaded for the new
		// employee.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TextView tv = (TextView) view;
			String str = tv.getText().toString();
			mEmployee.setText(str.substring(0, str.indexOf("(")));
			mEmployee.setTag(view.getTag());
			InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			mHours.requestFocus();

			mEmployeeID = Integer.parseInt(view.getTag().toString());
			initListViewHeight();

			GetTiaoxiuRecord();

		}
	};
	/**
	 * 使listview高度为0
	 */
	private void initListViewHeight() {
		ViewGroup.LayoutParams layoutParams = mRecordList.getLayoutParams();
		layoutParams.height = 0;
		mRecordList.setLayoutParams(layoutParams);
	}

	/**
	 * 自动完成获取焦点事件
	 */
	private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only new bills get the search adapter, and it is attached on first focus rather than
			// in initView.
			if (hasFocus && mBillID <= 0) {
				AutoCompleteExamineAdapter searchAdapter = new AutoCompleteExamineAdapter(
						mContext, 0, null, "Name", 0);
				searchAdapter.setType(2);
				mEmployee.setAdapter(searchAdapter);

			}

		}
	};

	/**
	 * For showing source record list.
	 * 
	 * @param records
	 *            The source records.
	 */
	protected void showSourceRecord(List<SourceRecord> records) {
		// A non-empty list gets a new adapter whose third argument is false only in read-only
		// mode. A null or empty list clears the current adapter's data in place, so getValues
		// still finds an adapter with zero rows.
		if (records != null && records.size() > 0) {
			if (ReadOnly == 1) {
				mSourceRecordAdapter = new SourceRecordAdapter(mContext,
						records, false, type);
			} else {
				mSourceRecordAdapter = new SourceRecordAdapter(mContext,
						records, true, type);
			}

			mRecordList.setAdapter(mSourceRecordAdapter);
		} else {
			if (this.mSourceRecordAdapter != null) {
				this.mSourceRecordAdapter.mSource.clear();
				this.mSourceRecordAdapter.notifyDataSetChanged();
			}
		}
		// Hours come from the bill, not from the rows, so an existing bill shows its saved total.
		if (mTiaoXiu != null) {
			this.mHours.setText(String.valueOf(this.mTiaoXiu.getHours()));
		}
		CommonHelper.setListViewHeight(mRecordList);
	}

	/**
	 * 标示服务器返回结果
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Every case falls through to the hideLoadingBar call after the switch, so any message
		// ends the current spinner.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 调休记录
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<SourceRecord> sources = (List<SourceRecord>) msg.obj;
					mCopySourceRecords = new ArrayList<SourceRecord>();
					mCopySourceRecords = sources;
					showSourceRecord(sources);
				} else {
					if (mSourceRecordAdapter != null) {
						mSourceRecordAdapter.mSource.clear();
						mSourceRecordAdapter.notifyDataSetChanged();
					}
				}
				break;

			// Shared failure path for every task in this screen; obj is the error text, or null to
			// hide the bar silently.
			case 10:// 错误信息
				String msgRet = (String) msg.obj;
				if (msgRet != null) {
					alert(msgRet);
				}
				hideLoadingBar();
				break;

			case 8000:// 拍照路径
				theLarge = (String) msg.obj;
				break;

			case 2:
				alert("提交成功");
				finish();
				break;

			case 3:
				if (msg.obj != null) {
					alert(msg.obj.toString(), true);
				}
				break;

			// The workflow asked for a pick before submitting. obj is the candidate UserList,
			// passed as "key" only when non-empty, and the choice returns as SELECTEMPLOYEE.
			case AFTERSELECTEMPLOYEE:
				hideLoadingBar();
				String lidWork = msg.obj != null ? msg.obj.toString() : "";
				/*
				 * 传递lDataFlow参数，并把选好的参数传递到界面
				 */
				Intent intentSender = new Intent(mContext,
						WorkerSelectActivity.class);
				intentSender.putExtra("param", "more");
				if (!TextUtils.isEmpty(lidWork)) {
					intentSender.putExtra("key", lidWork);
				}
				intentSender.putExtra("title", "选择职员");
				startActivityForResult(intentSender, SELECTEMPLOYEE);
				break;

			// No pre-selection is needed. A new application is saved; otherwise the bill is
			// approved with n = 1.
			case 5:
				if (mIsAddNew) {
					saveToServer();
				} else {
					Approval(1);
				}
				break;

			case 6:
				GetTiaoxiuRecord();
				break;
			}
			hideLoadingBar();
		}
	};

	/**
	 * Validates again, serialises the bill with createTiaoXiuXml and sends it. The reply goes to
	 * IsAfterSelectedUser, and a failure goes to case 10.
	 */
	private void saveToServer() {
		TiaoXiu t = this.getValues();
		if (t == null)
			return;
		String strPost = CommonHelper.createTiaoXiuXml(t);
		Log.i("xml", strPost);
		AddTiaoXiuAsync as = new AddTiaoXiuAsync(mContext, strPost);
		as.OkListenerSource.addListener(addOkListener);
		as.FailedListenerSource.addListener(addFailedListener);
		as.execute();
	}

	private MyEventListener addOkListener = new MyEventListener() {

		@Override
		public void doEvent(Object sender, Object e) {
			if (e != null) {
				IsAfterSelectedUser(e.toString());
			}
		}
	};

	private MyEventListener addFailedListener = new MyEventListener() {

		@Override
		public void doEvent(Object sender, Object e) {
			Message msg = handler.obtainMessage(10, e);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Asks the workflow, for the current message id, whether handlers must be picked before
	 * submitting. The reply is JSON with "IsSelected" and "UserList". true posts
	 * AFTERSELECTEMPLOYEE with the list, and false posts message 5. A reply that is not valid JSON
	 * only prints a stack trace.
	 */
	private void selectedUserAsync() {
		WorkFlowSelectedUserAsync As = new WorkFlowSelectedUserAsync(mContext,
				mMsgID, 2270785);
		As.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object e) {
				if (e != null) {
					String resultXml = e.toString();
					Log.i("wj", resultXml);
					if (!TextUtils.isEmpty(resultXml)) {
						try {
							JSONObject obj = new JSONObject(resultXml);

							if (obj.getBoolean("IsSelected")) {
								Message msg = handler
										.obtainMessage(AFTERSELECTEMPLOYEE);
								msg.obj = obj.getString("UserList");
								handler.sendMessage(msg);

							} else {
								handler.sendEmptyMessage(5);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});
		As.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object e) {
				Message msg = handler.obtainMessage(10, e);
				handler.sendMessage(msg);
			}
		});
		As.execute();
	}

	/**
	 * Parses the submit reply as JSON with "IsSelected", "id" and "Return". The id replaces
	 * mBillID and Return is kept in htReturn for dealSelectedUser. When IsSelected is true a
	 * post-submit pick starts; otherwise the screen closes with result 2.
	 */
	private void IsAfterSelectedUser(Object ap) {
		if (ap == null)
			return;
		try {

			JSONObject obj = new JSONObject(ap.toString());
			boolean isSelectedUser = obj.getBoolean("IsSelected");
			mBillID = Integer.parseInt(obj.getString("id"));
			htReturn = obj.getString("Return");

			if (isSelectedUser)
				AfterSelectedUser();
			else {
				if (mIsAddNew)
					alert("提交成功");
				else
					alert("处理成功");
				hideLoadingBar();
				setResult(2);
				finish();
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sends the opinion, the bill XML, mUserList and n to AsyhncApprove, with mIsAgree as the task
	 * argument. Its reply follows the same IsAfterSelectedUser path as a new submission.
	 */
	private void Approval(int n) {
		String msg = this.$(EditText.class, R.id.et_sug).getText().toString();
		TiaoXiu t = this.getValues();
		if (t == null)
			return;
		String strXml = CommonHelper.createTiaoXiuXml(t);
		this.loading(mContext, "正在处理...");
		// Read-only getValues returns an empty TiaoXiu, so no bill XML is sent and n is forced to
		// 3.
		if (ReadOnly == 1) {
			strXml = "";
			n = 3;
		}
		AsyhncApprove As = new AsyhncApprove(mContext, mMsgID, msg, strXml,
				mUserList, 3, n);
		As.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object e) {
				if (e != null) {
					IsAfterSelectedUser(e.toString());
				}
			}
		});
		As.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object e) {
				Message msg = handler.obtainMessage(10, e);
				handler.sendMessage(msg);
			}
		});
		As.execute(mIsAgree);
	}

	private void AfterSelectedUser() {
		getSelectedUserList();
	}

	/**
	 * Fetches candidates for the post-submit pick from htReturn. Separators are changed from ';'
	 * to ',', so "1;2" becomes "1,2". "aftersubmit" is set only when some candidates came back.
	 */
	private void getSelectedUserList() {
		GetWorkFlowAfterSelectedUserListAsync as = new GetWorkFlowAfterSelectedUserListAsync(
				mContext, htReturn);
		as.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object e) {
				String userList = "";
				if (e != null) {
					userList = e.toString().replace(';', ',');
				}
				hideLoadingBar();
				Intent intentSender = new Intent(mContext,
						WorkerSelectActivity.class);
				intentSender.putExtra("param", "more");
				if (!TextUtils.isEmpty(userList)) {
					intentSender.putExtra("key", userList);
					intentSender.putExtra("aftersubmit", true);
				}
				intentSender.putExtra("title", "选择职员");
				startActivityForResult(intentSender, AFTERSELECTEMPLOYEE);

			}
		});
		as.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object e) {
				Message msg = handler.obtainMessage(10, e);
				handler.sendMessage(msg);
			}
		});
		as.execute();
	}

	/**
	 * Builds the TiaoXiu to send, or returns null after alerting. Checks run in order: employee
	 * name, hours present, start before end, hours numeric, records loaded, and row total equal to
	 * hours. Read-only mode skips all checks and returns an empty bill.
	 */
	private TiaoXiu getValues() {
		TiaoXiu t = new TiaoXiu();
		if (ReadOnly == 1) {
			return t;
		}
		String name = this.mEmployee.getText().toString();
		if (TextUtils.isEmpty(name)) {
			this.alert("请输入或者选择职员");
			return null;
		} else {
			t.setEmployeeID(mEmployeeID);
			t.setEmployeeName(name);
		}

		String hours = this.mHours.getText().toString();
		if (TextUtils.isEmpty(hours)) {
			this.alert("请输入调休小时");
			return null;
		} else {
			t.setSQDate(this.mDate.getText().toString());
			// compareDate returning true means the end time is not after the start time, so the
			// bill is rejected.
			if (compareDate(this.mStartTime.getText().toString(),
					this.mEndTime.getText().toString())) {
				this.alert("结束时间必须大于开始时间");
				return null;
			}
			t.setStartTime(this.mStartTime.getText().toString());
			t.setEndTime(this.mEndTime.getText().toString());
			try {
				t.setHours(Float.parseFloat(hours));
			} catch (NumberFormatException e) {
				this.alert("请输入调休小时");
				return null;
			}
			t.setWhyTiaoXiu(this.mWhy.getText().toString());
			// No adapter means no record list was ever loaded, which is reported as not enough
			// overtime.
			if (null == mSourceRecordAdapter) {
				ToastUtil.toastShort(getApplicationContext(), "加班时间不足");
				return null;
			}
			if (mSourceRecordAdapter.mSource != null) {
				float a = 0;
				// The TiaoxiuTime values of the detail rows must add up to the requested hours
				// within 0.01. For example, rows of 2.5 and 1.5 pass for "4" but fail for "4.02".
				// Hours text that is not a number has already been rejected above.
				for (int i = 0; i < mSourceRecordAdapter.mSource.size(); i++) {
					mSourceRecordAdapter.mSource.get(i).getKeTiaoxiu();
					a += mSourceRecordAdapter.mSource.get(i).getTiaoxiuTime();
				}
				if (a - Float.parseFloat(hours) > 0.01
						|| a - Float.parseFloat(hours) < -0.01) {
					ToastUtil.toastShort(getApplicationContext(), "调休明细总时间应等于调休时间");
					return null;

				}
				t.setSourceRecords(mSourceRecordAdapter.mSource);
			}
		}
		// Ids are copied only for an existing bill. A new one is sent without them and gets its id
		// from the submit reply.
		if (mTiaoXiu != null) {
			t.setTiaoxiuID(mTiaoXiu.getTiaoxiuID());
			t.setMsgID(mMsgID);
			t.setBillID(mBillID);
		}
		t.setUserList(mUserList);
		t.setImages(accessories);
		return t;
	}

	/**
	 * Single-select picker; the chosen Employee comes back under request code 0.
	 */
	private void selectEmployee() {
		Intent i = new Intent(mContext, WorkerSelectActivity.class);
		i.putExtra("param", "single");
		startActivityForResult(i, REQUESTCODE);
	}

	/**
	 * Image results are handled first. Picking (31) or taking (30) a photo opens ImageTuyaActivity
	 * with request 6789, and 6789 is read in the non-OK branch from its "url" extra. The
	 * request-code chain after that runs whatever the result code is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 31) {// 选择图片
				Intent intent = new Intent(mContext, ImageTuyaActivity.class);
				intent.putExtra("path", this.getUriString(this, data));
				intent.putExtra("position", 0);
				this.startActivityForResult(intent, 6789);

			} else if (requestCode == 30) {// 拍照
				Intent intent = new Intent(mContext, ImageTuyaActivity.class);
				intent.putExtra("path", theLarge);
				intent.putExtra("position", 0);
				this.startActivityForResult(intent, 6789);
			}
		} else {
			if (requestCode == 6789) {
				if (data == null)
					return;
				String path = data.getStringExtra("url");
				if (path != null && !path.equals("")) {
					av_tiaoxiu.updateAccessoryView(path);
				}
			}
		}
		// The pre-submit pick is required: without returned data the submission stops here.
		// Otherwise the picked ids replace mUserList and the interrupted save or approval
		// continues.
		if (requestCode == SELECTEMPLOYEE) {
			if (data == null) {
				this.alert("没有选择用户");
				hideLoadingBar();
				return;
			}
			String userId = data.getStringExtra("id");
			if (!TextUtils.isEmpty(userId)) {
				mUserList = userId.replace(';', ',');
			}

			if (mIsAddNew) {
				this.loading(mContext, "正在提交...");
				this.saveToServer();
			} else {
				this.loading(mContext, "正在处理...");
				this.Approval(1);
			}
		} else if (requestCode == SELECTED_COMMUNICATE) {
			String mupdata = "";
			if (data != null)
				mupdata = data.getStringExtra("Activity");
			if (mupdata.equals("finish")) {
				setResult(2);
				finish();
			}
		} else {
			// The post-submit pick always goes on to dealSelectedUser, even when nothing was
			// chosen and mUserList keeps its old value.
			if (requestCode == AFTERSELECTEMPLOYEE) {
				String userId = "";
				if (data != null)
					userId = data.getStringExtra("id");
				if (!TextUtils.isEmpty(userId)) {
					mUserList = userId.replace(';', ',');
				}
				dealSelectedUser(mBillID);
			}else {
				// 选择职员
				if (requestCode == REQUESTCODE) {
					if (data == null)
						return;
					// A returned employee replaces the id and the shown name. The record list is
					// then collapsed and reloaded for that employee.
					Employee employee = (Employee) data
							.getSerializableExtra("employee");
					if (employee != null) {
						mEmployeeID = employee.getEmployeeID();
						mEmployeeNames = employee.getName();
					}
					if (!TextUtils.isEmpty(mEmployeeNames)) {
						mEmployee.setText(mEmployeeNames);
					}
					this.mHours.requestFocus();
					super.onActivityResult(requestCode, resultCode, data);
					initListViewHeight();
					GetTiaoxiuRecord();

				}
			}
		}

	}

	/**
	 * Loads the handler names, attachments, opinions and the bill XML for an existing bill. A
	 * failure posts message 10, which shows the error and hides the loading bar.
	 */
	private void GetNowDealer() {
		this.loading(mContext, "正在拉取数据...");
		GetNowDealerAsync asyn = new GetNowDealerAsync(this.mContext, mSourceID,
				2270785, mBillID);
		asyn.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object e) {
				hideLoadingBar();
				GetOneNewsAndOpinions oneinfoobject = (GetOneNewsAndOpinions) e;
				String dealers = oneinfoobject.getDealer();
				String strXml = oneinfoobject.ConvertDealData();
				Log.i("oneinfoobject", strXml);
				// The dealer frame stays hidden when the server names no current handler.
				if (!TextUtils.isEmpty(dealers)) {
					$(FrameLayout.class, R.id.frame_tiaoxiu).setVisibility(
							View.VISIBLE);
					$(TextBox.class, R.id.tv_tiaoxiu_dealer).setText(dealers);
				}
				Opinions opins = oneinfoobject.getOpinions();
				/*
				 * RECEIVE ATTACHMENTS
				 */
				Accessories accs = oneinfoobject.getAccessories();
				if (accs != null) {
					try {
						List<Accessory> acs = accs.getAccessoryList();
						// Cleared in place so the list bound to av_tiaoxiu and used by getValues
						// stays the same instance. Errors while binding attachments are ignored.
						accessories.clear();
						if (acs != null && acs.size() > 0) {
							accessories.addAll(acs);
						}
						if (accessories != null && accessories.size() > 0)
							av_tiaoxiu.bind(accessories);
					} catch (Exception ex) {
					}
				}
				/*
				 * RECEIVE OPINIONS
				 */
				if (opins != null) {
					List<Opinion> list = opins.getOpinions();

					// Opinions are shown only when there is at least one. The view gets the step,
					// message id and reply mode before binding.
					if (list != null && list.size() > 0) {
						ov = $(OpinionsView.class, R.id.ov_tiaoxiu);
						ov.setVisibility(View.VISIBLE);
						ov.mDataSouce = list;
						ov.Type = type;
						ov.MsgID = mMsgID;
						ov.IsCommunicate = IsCommunicate;
						try {
							ov.bind();
						} catch (Exception ex) {
							Log.e("wj",ex.toString());
						}
					}
				}
				/*
				 * RECEIVE APPLICATION FORM DATA
				 */
				if (!TextUtils.isEmpty(strXml)) {
					try {
						TiaoXius tiao = XmlHelper.deTiaoXiusSerialize(strXml);
						if (tiao != null) {
							List<TiaoXiu> listTiaos = tiao.getTiaoXius();
							if (listTiaos != null && listTiaos.size() > 0) {
								// Only the first bill in the XML is used. It gets this screen's
								// message and bill ids, refills the form, and reloads the records
								// by the bill's own id.
								mTiaoXiu = listTiaos.get(0);
								mTiaoXiu.setMsgID(mMsgID);
								mTiaoXiu.setBillID(mBillID);
								mEmployeeID = mTiaoXiu.getEmployeeID();
								mStartTime.setText(mTiaoXiu.getStartTime());
								fillData();
								mEmployee.performCompletion();
								GetTiaoxiuRecord();
							}
						}
					} catch (Exception ex) {
						Log.e("wj",ex.toString());
					}
				}

			}
		});
		asyn.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object e) {
				Message msg = handler.obtainMessage(10, e);
				handler.sendMessage(msg);
			}
		});
		asyn.execute();
	}

	/**
	 * 用于稍后选择工作流中的职员
	 */
	private void dealSelectedUser(int mid) {
		WorkFlowAfterSelectedUserAsync asyn = new WorkFlowAfterSelectedUserAsync(
				mContext, mMsgID, 2270785, mid, mUserList, htReturn);
		asyn.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object e) {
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
		asyn.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object e) {
				Message msg = handler.obtainMessage(10, e);
				handler.sendMessage(msg);
			}
		});
		asyn.execute();
	}

	/**
	 * 监听按钮点击事件
	 */
	private android.view.View.OnClickListener buttonClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View view) {

			int id = view.getId();
			if (id == R.id.btn_tiaoxiu_employee) {
				NewTiaoxiuActivity.this.selectEmployee();
			} else {
				if (id == R.id.iv_tiaoxiu_date) {
					// The three date icons use the two-argument showdatedialog, which takes the
					// target field as its first argument.
					NewTiaoxiuActivity.this.showdatedialog(
							NewTiaoxiuActivity.this.mDate,
							NewTiaoxiuActivity.this.mContext);
				} else {
					if (id == R.id.iv_tiaoxiu_starttime) {
						NewTiaoxiuActivity.this.showdatedialog(
								NewTiaoxiuActivity.this.mStartTime,
								NewTiaoxiuActivity.this.mContext);
					} else {
						if (id == R.id.iv_tiaoxiu_endtime) {
							NewTiaoxiuActivity.this.showdatedialog(
									NewTiaoxiuActivity.this.mEndTime,
									NewTiaoxiuActivity.this.mContext);
						} else if (id == R.id.btn_tiaoxiu_Save) {
							NewTiaoxiuActivity.this.save();
						} else if (id == R.id.bt_tlist) {
							NewTiaoxiuActivity.this.list();
						} else if (id == R.id.btn_tiaoxiu_back) {
							NewTiaoxiuActivity.this.finish();
						} else if (id == R.id.btn_agree) {
							// Agree validates the form, sets mIsAgree and goes through the
							// pre-submit pick check in IsSelectedUser.
							TiaoXiu mse = getValues();
							if (mse == null)
								return;
							NewTiaoxiuActivity.this.mIsAgree = true;
							NewTiaoxiuActivity.this.loading(mContext, "正在处理...");

							IsSelectedUser();
						} else if (id == R.id.btn_disagree) {
							TiaoXiu mse = getValues();
							if (mse == null)
								return;
							EditText msg = NewTiaoxiuActivity.this.$(
									EditText.class, R.id.et_sug);
							// Disagreeing requires an opinion, and goes straight to Approval
							// without the handler-selection step.
							if (TextUtils.isEmpty(msg.getText().toString())) {
								NewTiaoxiuActivity.this.alert("请填写审批意见");
								msg.requestFocus();
								return;
							} else {
								NewTiaoxiuActivity.this.mIsAgree = false;
								NewTiaoxiuActivity.this.loading(mContext,
										"正在处理...");
								NewTiaoxiuActivity.this.Approval(1);
							}

						}

					}

				}

			}

		}

	};

	/**
	 * The opinion is required only when not agreeing, so from the agree button this always reaches
	 * selectedUserAsync. Unless save() ran earlier, its message 5 then leads to Approval(1).
	 */
	private void IsSelectedUser() {
		EditText msg = NewTiaoxiuActivity.this.$(EditText.class, R.id.et_sug);
		if (TextUtils.isEmpty(msg.getText().toString()) && !mIsAgree) {
			NewTiaoxiuActivity.this.alert("请填写审批意见");
			msg.requestFocus();
			return;
		} else {
			selectedUserAsync();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
