/*
 * Android screen for a work-inspection record, used both to enter a new record and to view,
 * approve, reply to or resubmit an existing one from the workflow. onCreate binds the widgets,
 * fills the organisation, type and check-case spinners from local tables, then reads the launch
 * extras. When a bill ID is present it pulls the record, opinions and attachments from the server
 * into cw and refills the form. Submitting first asks the server whether next handlers must be
 * picked, possibly through WorkerSelectActivity, then sends the record or the approval. A response
 * may require a second pick before the workflow step completes. The async callbacks hand state to
 * one another through shared fields (mIsAddNew, mIsAgree, mUserList, htReturn, mBillID) and
 * through the handler's message codes.
 */
package jeez.pms.mobilesys;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jeez.pms.asynctask.AsyhncApprove;
import jeez.pms.asynctask.GetNowDealerAsync;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.HandlerCheckWorkAsync;
import jeez.pms.asynctask.ReplyAsyhnc;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.CheckWork;
import jeez.pms.bean.CheckWorks;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.bean.PersonalData;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.OrganizeDb;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.WorkCheckDb;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.DropdownList;
import jeez.pms.view.DropdownList3;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on BaseActivity, whose helpers ($ lookup, loading, alert, hideLoadingBar, Sync, Cehui,
 * showdatedialog, OkListenerSource, isUnderLine) are used throughout. The fields below hold the
 * form widgets and the workflow state that one async callback leaves for the next.
 */
public class CheckWorkActivity extends BaseActivity {
	private AccessoryView av_checkwork;
	/**
	 * The same list instance is bound to av_checkwork in initView, refilled in place by
	 * GetNowDealer, and passed as images by both CheckWork builders, so it must not be replaced by
	 * a new list.
	 */
	private List<Accessory> accessories;
	private Spinner spOrg, spType, spCheckCase;
	private EditText etDate, etMemo, et_checkcase;
	private Button btnSave, btnList, btnDelete, btnPhoto, btn_agree,
			btn_noAgree;
	private ImageView btnDate;
	private Button btnCommunicate;// 回复
	private CommonHelper.SpinnerAdapter _OrgAdapte;
	private TextBox ll_result;
	private EditText et_result;

	private static final int SELECTEMPLOYEE = 3;
	private static final int AFTERSELECTEMPLOYEE = 4;
	/**
	 * orgNumber and orgName come from the organisation spinner, from LoadOrganize in mode 1, or
	 * (orgNumber only) from fillData; getCheckWork refuses to build a new record while orgNumber
	 * is empty.
	 */
	private String orgNumber, orgName, workCase;
	private static final int SELECTED_COMMUNICATE = 8;
	/**
	 * Holds the type code parsed from the type spinner tag (0 to 5, see getTypeList); LoadWorkCase
	 * uses it to query the matching check cases.
	 */
	private int selectedTypeID = 0;
	private Context cxt;
	/**
	 * Copied into new records by getCheckWork; set true on a handler success message or from a
	 * loaded record's IsSubmit value.
	 */
	private boolean isSubmit = false;
	/**
	 * The loaded record, or null for a new entry. gethandlerCheckWork reads its MsgID and BillNo,
	 * so that path needs cw to be non-null.
	 */
	private CheckWork cw;
	/**
	 * Comma-separated employee IDs chosen in WorkerSelectActivity (semicolons are replaced by
	 * commas on return); sent with approvals and the after-submit workflow step. An empty pick
	 * leaves the previous value in place.
	 */
	private String mUserList = "";
	/**
	 * mBillID starts as the "KID" extra, is overwritten by the "id" field of a submit or approve
	 * response, and is then passed to dealSelectedUser as its Type argument.
	 */
	private int mBillID, mMsgID;
	/**
	 * Set true only by save(); it decides whether a confirmed user pick goes to submitToServer or
	 * to Approval, and which success text is shown.
	 */
	private boolean mIsAddNew;
	/**
	 * The "Return" string from a submit or approve response; it is forwarded unchanged to the
	 * after-submit user list and workflow tasks.
	 */
	private String htReturn = "";
	/**
	 * Counts check-case selections so that the first selection after loading an existing record
	 * keeps cw's case instead of the spinner item's tag.
	 */
	private int getfirstone = 0;
	/**
	 * Launch "Type" extra: 1 shows the editable work layout and photo button, while 2 or 3 hides
	 * the approval layout and may show the withdraw link.
	 */
	private int mType;
	private String mSourceID;
	private int width;
	private LinearLayout layout_work;

	private OpinionsView ov;

	private CommonHelper.SpinnerAdapter _typeAdaAdapter;
	private CommonHelper.SpinnerAdapter _caseAdapte;
	private TextView title;
	private Button mPhoto;
	private final static int Select_PHOTO = 10;
	/**
	 * True for agree and false for disagree; passed to the approval and reply tasks, and a false
	 * value makes the comment box mandatory.
	 */
	private boolean mIsAgree;
	// header button declare
	private ImageButton bt_back;
	public static final int RESULT_CODE = 1;
	/**
	 * Path received through handler message 8000; request code 30 in onActivityResult passes it to
	 * ImageTuyaActivity.
	 */
	private String theLarge = "";
	/**
	 * Launch "mode" extra, -1 when absent; only mode 1 makes LoadOrganize put the user's own
	 * organisation first.
	 */
	private int mode = -1;
	/**
	 * Central dispatcher for the async callbacks, which post here rather than touch the views.
	 * Codes: 0 success and close, 1 failure text, 2 open the employee picker preloaded with the
	 * server's UserList, 3 no pick needed so proceed, 10 task failure text, 8000 store a photo
	 * path.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				isSubmit = true;
				// The activity's own intent is returned with RESULT_CODE so the caller can
				// refresh; isSubmit is flipped before closing.
				Intent justToRefresh = getIntent();
				CheckWorkActivity.this.setResult(RESULT_CODE, justToRefresh);
				CheckWorkActivity.this.finish();
				alert(msg.obj.toString());
				hideLoadingBar();
				break;
			case 1:
				if (msg.obj != null)
					alert(msg.obj.toString());
				hideLoadingBar();
				break;
			case 2:
				hideLoadingBar();
				String selectedUser = "";
				selectedUser = msg.obj != null ? msg.obj.toString() : "";
				Intent intent = new Intent(CheckWorkActivity.this,
						WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				if (!TextUtils.isEmpty(selectedUser)) {
					intent.putExtra("key", selectedUser);
				}
				intent.putExtra("title", "选择职员");
				startActivityForResult(intent, SELECTEMPLOYEE);
				break;
			// Reached when the server says no handler pick is needed, giving the same routing as a
			// confirmed pick in onActivityResult: new entries are submitted and existing ones are
			// approved with type 1.
			case 3:
				if (mIsAddNew) {
					submitToServer();
				} else {
					Approval(1);
				}
				break;
			case 10:
				String error = (String) msg.obj;
				if (error != null)
					alert(error);
				hideLoadingBar();
				break;
			case 8000:
				theLarge = (String) msg.obj;
				break;

			}

		}
	};

	/**
	 * Registered in onCreate after Sync starts; when sync completes it reloads the organisation
	 * and check-case lists so newly synced rows appear.
	 */
	private MyEventListener SyncOkListener = new MyEventListener() {

		@Override
		public void doEvent(Object sender, Object event) {
			LoadOrganize();
			LoadWorkCase();
		}
	};

	/**
	 * Order matters here: initView must bind the widgets before Sync's listener or initData can
	 * fill them, and the ReadOnly lock comes last because GetOnCheckWrokBill is where ReadOnly is
	 * read from the intent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_check_work);
		CommonHelper.initSystemBar(this);
		// Changes the JVM default locale for the whole process, not just this screen.
		Locale.setDefault(Locale.PRC);
		cxt = this;
		mode = getIntent().getIntExtra("mode", -1);
		AppManager.getAppManager().addActivity(this);

		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width in pixels; initView sets each field's minimum width to this value minus
		// 110.
		width = dm.widthPixels;
		initView();
		super.Sync(cxt, this, 2); // 后台thread 执行同步
		OkListenerSource.addListener(SyncOkListener);
		initData();
		GetOnCheckWrokBill();

		// Read-only mode disables every input and hides the date, photo and attachment-add
		// controls.
		if (ReadOnly == 1) {
			av_checkwork.setAddBtnVisible(false);
			btnDate.setVisibility(View.GONE);
			mPhoto.setVisibility(View.GONE);
			spOrg.setEnabled(false);
			etDate.setEnabled(false);
			spType.setEnabled(false);
			spCheckCase.setEnabled(false);
			et_checkcase.setEnabled(false);
			etMemo.setEnabled(false);
			mPhoto.setEnabled(false);
			btnDate.setEnabled(false);
			et_result.setEnabled(false);
		}
	}

	/**
	 * 1 puts the screen in reply mode: the agree and disagree buttons are hidden and the
	 * communicate button sends a reply.
	 */
	private int IsCommunicate = 0;// 是否是回复
	/**
	 * 1 locks the inputs in onCreate, keeps the case spinner disabled in LoadWorkCase, skips case
	 * validation on agree and disagree, and makes Approval send an empty XML with type 3.
	 */
	private int ReadOnly = 0;// 是否只能查看

	/**
	 * Reads the launch extras and, for an existing bill (KID > 0), hides the new-entry buttons and
	 * starts GetNowDealer, which fills the form asynchronously. A KID of 0 leaves the screen in
	 * new-entry state.
	 */
	private void GetOnCheckWrokBill() {
		Intent i = getIntent();
		mBillID = i.getIntExtra("KID", 0);
		mMsgID = i.getIntExtra("MsgID", 0);
		mSourceID = i.getStringExtra("SourceID");
		mType = i.getIntExtra("Type", 0);
		IsCommunicate = i.getIntExtra("IsCommunicate", 0);
		ReadOnly = i.getIntExtra("ReadOnly", 0);
		if (IsCommunicate == 1) {// 如若是回复,显示回复按钮并隐藏同意和不同意按钮.
			btn_agree.setVisibility(View.GONE);
			btn_noAgree.setVisibility(View.GONE);
			$(EditText.class, R.id.et_sug).setHint("请输入回复内容");
			btnCommunicate.setText("回复");
			btnCommunicate.setVisibility(View.VISIBLE);
		}

		if (mBillID > 0) {
			if (mType == 2 || mType == 3) {
				$(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
				// The withdraw link (tv_cehui) appears only when a message ID was supplied.
				if (mMsgID > 0) {
					tv_cehui.setVisibility(View.VISIBLE);
				}
			} else if (mType == 1) {
				$(LinearLayout.class, R.id.layoutll).setVisibility(View.VISIBLE);
				layout_work.setVisibility(View.VISIBLE);
				if (ReadOnly == 0) {
					mPhoto.setVisibility(View.VISIBLE);
				}
			}
			btnSave.setVisibility(View.GONE);
			btnList.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
			btnPhoto.setVisibility(View.GONE);
			av_checkwork.setAddBtnVisible(false);
			$(LinearLayout.class, R.id.ll_bt).setVisibility(View.GONE);
			GetNowDealer();
			enableAllView(this, mType);
			// Runs after enableAllView so that, for type 1 and not read-only, the attachment add
			// button is turned back on.
			if (mType == 1 && ReadOnly == 0) {
				av_checkwork.setAddBtnVisible(true);
			}
		}

	}

	/**
	 * Fills the three spinners, defaults the date text to the current date followed by the current
	 * time, seeds the case text box from the first case item, then lets fillData overlay any
	 * record passed in the intent.
	 */
	private void initData() {
		LoadOrganize();
		LoadType();
		LoadWorkCase();
		etDate.setText(getNowDate() + getNowTime());

		View viewOrg = null, viewCheckCase = null;
		SpinnerAdapter _org = spOrg.getAdapter();
		if (_org != null)
			viewOrg = _org.getView(0, null, null);

		SpinnerAdapter ca = spCheckCase.getAdapter();
		if (ca != null)
			viewCheckCase = ca.getView(0, null, null);
		if (viewCheckCase != null) {
			// itemSelectedListtener reads this tag as a ContentValue; here its string form is
			// used, and the text box is filled only when that string does not contain the
			// ContentValue class name.
			workCase = viewCheckCase.getTag().toString();// 工作内容赋值
			if (!workCase.contains("jeez.pms.bean.ContentValue")) {
				et_checkcase.setText(workCase);
				et_checkcase.setSelection(workCase.length());
			}
		}
		fillData();

	}

	/**
	 * Copies cw into the form. cw is taken from the "selectedCW" extra only when it is still null,
	 * so a record already set by GetNowDealer is not replaced. Each spinner gets the record's
	 * value inserted at position 0 so it shows first.
	 */
	private void fillData() {
		Intent i = getIntent();
		if (cw == null) {
			cw = (CheckWork) i.getSerializableExtra("selectedCW");
		}

		i.getIntExtra("position", 0);

		if (cw != null) {

			ContentValue selecteddata = new ContentValue();

			etMemo.setText(cw.getMemo());// 备注
			// An approval status above 1 means the record is under approval, and only then is the
			// result box shown.
			if (cw.getAproveStatusID() > 1) {//审批中
				$(TextBox.class, R.id.et_result).setVisibility(View.VISIBLE);
			}
			et_result.setText(cw.getResult());

			// org
			orgNumber = cw.getOrgNumber();
			selectedTypeID = cw.getType();

			// Runs again after selectedTypeID is taken from cw so the case list matches the
			// record's type and includes the record's own case.
			LoadWorkCase();
			OrganizeDb orgDb = new OrganizeDb();
			// This local orgName shadows the field, which keeps its earlier value.
			String orgName = orgDb.getname(orgNumber);
			selecteddata.setText(orgName);
			List<ContentValue> allOrg = orgDb.GetOrgs();
			DatabaseManager.getInstance().closeDatabase();
			if (allOrg != null && allOrg.size() != 0) {
				if (_OrgAdapte == null) {
					_OrgAdapte = new CommonHelper.SpinnerAdapter(cxt, 0, allOrg);
					_OrgAdapte
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					// Apply the adapter to the spinner
					spOrg.setAdapter(_OrgAdapte);
				}
				// The inserted item carries only the organisation name, placed at the head of the
				// existing list, so the full list follows it.
				_OrgAdapte.insert(selecteddata, 0);
				_OrgAdapte.notifyDataSetChanged();
			}
			etDate.setText(cw.getDate());

			// type

			ContentValue selectedtdata = new ContentValue();

			selectedtdata.setText(CommonHelper.getCheckType(cw.getType()));

			List<ContentValue> typelist = getTypeList();
			// The type adapter is rebuilt with the record's type label (from
			// CommonHelper.getCheckType) inserted before the six fixed types.
			_typeAdaAdapter = new CommonHelper.SpinnerAdapter(cxt, 0, typelist);
			_typeAdaAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spType.setAdapter(_typeAdaAdapter);
			_typeAdaAdapter.insert(selectedtdata, 0);

			et_result.setText(cw.getResult());
			workCase = cw.getCase();
			et_checkcase.setText(workCase);
			et_checkcase.setSelection(workCase.length());

			ContentValue selectedCaseData = new ContentValue();

			etMemo.setText(cw.getMemo());
			// getIsSubmit can return null, so the flag is copied only when a value is present.
			if (cw.getIsSubmit() != null)
				isSubmit = cw.getIsSubmit();// 是否提交

			if (cw.getAproveStatusID() > 1) {//审批中
				$(TextBox.class, R.id.et_result).setVisibility(View.VISIBLE);
			}

		}
		// Opened from the approval list: every new-entry button and the approval layout are
		// hidden.
		boolean fromMyapproval = i
				.getBooleanExtra("FromMyApprove", false);
		if (fromMyapproval) {
			btnSave.setVisibility(View.GONE);
			btnList.setVisibility(View.GONE);
			btnPhoto.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
			$(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the case spinner for selectedTypeID. For an existing record whose case text matches
	 * no entry, an entry whose tag is that case is put first. For example, case texts A and B with
	 * stored case C give [("" tagged C), A, B], while stored case A gives [A, B]. A record with no
	 * case gets a blank entry unless a blank text already exists.
	 */
	private void LoadWorkCase() {

		List<ContentValue> allType = new WorkCheckDb().getCheckCase(selectedTypeID);
		List<ContentValue> finl = new ArrayList<ContentValue>();
		if (cw != null) {
			if (cw.getCase() != null) {
				// isExist stays true when no entry matches, and in that case the extra entry is
				// added.
				boolean isExist = true;
				for (int i = 0; i < allType.size(); i++) {
					if (allType.get(i).getText().equals(cw.getCase())) {
						isExist = false;
					}
				}
				if (isExist) {
					ContentValue value = new ContentValue();
					value.setText("");
					value.setTag(cw.getCase());
					finl.add(value);
				}

			} else {
				boolean isExist = true;
				for (int i = 0; i < allType.size(); i++) {
					if (allType.get(i).getText().equals("")) {
						isExist = false;
					}
				}
				if (isExist) {
					ContentValue value = new ContentValue();
					value.setText("");
					value.setTag("");
					finl.add(value);
				}
			}
		}

		finl.addAll(allType);// 原来的缓存列表{也就是比对出的值}加进去
		DatabaseManager.getInstance().closeDatabase();
		// With no cases for this type the spinner is disabled and the case text cleared, and the
		// previous adapter is left attached.
		if (allType == null || allType.size() == 0) {
			workCase = "";
			spCheckCase.setEnabled(false);
			et_checkcase.setText("");
			return;
		}
		spCheckCase.setEnabled(true);
		// Read-only overrides the enable above.
		if (ReadOnly == 1) {
			spCheckCase.setEnabled(false);
		}
		et_checkcase.setVisibility(View.VISIBLE);
		// Cleared so the new adapter's first selection, through itemSelectedListtener, decides the
		// text.
		et_checkcase.setText("");
		_caseAdapte = new CommonHelper.SpinnerAdapter(cxt, 0, finl);
		_caseAdapte.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCheckCase.setAdapter(_caseAdapte);

	}

	private void LoadType() {
		_typeAdaAdapter = new CommonHelper.SpinnerAdapter(cxt, 0, getTypeList());
		_typeAdaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spType.setAdapter(_typeAdaAdapter);
	}

	/**
	 * The six fixed inspection types; each tag is the numeric code that itemSelectedListtener
	 * parses into selectedTypeID, so tags must stay integer strings.
	 */
	private List<ContentValue> getTypeList() {
		List<ContentValue> finl = new ArrayList<ContentValue>();
		ContentValue value = new ContentValue();
		value.setText("房屋管理");
		value.setTag("0");
		finl.add(value);
		ContentValue value1 = new ContentValue();
		value1.setText("设施设备");
		value1.setTag("1");
		finl.add(value1);
		ContentValue value2 = new ContentValue();
		value2.setText("协管服务");
		value2.setTag("2");
		finl.add(value2);
		ContentValue value5 = new ContentValue();
		value5.setText("保洁服务");
		value5.setTag("3");
		finl.add(value5);
		ContentValue value3 = new ContentValue();
		value3.setText("绿化服务");
		value3.setTag("4");
		finl.add(value3);
		ContentValue value4 = new ContentValue();
		value4.setText("其他");
		value4.setTag("5");
		finl.add(value4);

		return finl;
	}

	/**
	 * Loads organisations from the local table. The adapter is created only once, so later calls
	 * (for example from the sync listener) reuse it, and an empty table returns without changing
	 * the spinner.
	 */
	private void LoadOrganize() {
		// STEP 1:Get data from local database
		OrganizeDb orgDb = new OrganizeDb();
		List<ContentValue> allOrg = orgDb.GetOrgs();
		DatabaseManager.getInstance().closeDatabase();
		if (allOrg == null || allOrg.size() == 0)
			return;
		if (_OrgAdapte == null) {
			_OrgAdapte = new CommonHelper.SpinnerAdapter(cxt, 0, allOrg);
			_OrgAdapte.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Apply the adapter to the spinner
			spOrg.setAdapter(_OrgAdapte);
		}
		// In mode 1 the user's own organisation is inserted at position 0 and stored as the
		// selection, so each call in this mode adds another copy at the top.
		if (mode == 1) {
			SelfInfoDb selfdb = new SelfInfoDb();
			PersonalData data = selfdb.getPersonalData();
			if (data != null) {
				ContentValue value = new ContentValue();
				OrganizeDb orgdb = new OrganizeDb();
				String number = orgdb.querynumber(data.getOrgID());
				DatabaseManager.getInstance().closeDatabase();
				value.setText(data.getOrgName());
				// Concatenating with "" turns a null number into the text "null".
				value.setTag(number + "");
				_OrgAdapte.insert(value, 0);
				_OrgAdapte.notifyDataSetChanged();
				orgNumber = value.getTag();
				orgName = value.getText();
			}
			DatabaseManager.getInstance().closeDatabase();
		}

	}
	
	 /**
	  * Sends the text in the comment box as a reply to message mMsgID. Empty text is rejected
	  * before any loading bar appears. Success closes via getreply, and failure posts message 10
	  * to show the error and hide the loading bar.
	  */
	 private void reply(){
			
			String content = $(EditText.class, R.id.et_sug).getText().toString();
			
			if(TextUtils.isEmpty(content)){
				alert("请输入回复内容！");
				return;
			}
			
			loading(cxt,"正在发送...");
			
			ReplyAsyhnc async = new ReplyAsyhnc(cxt, mMsgID, content);
			
			async.OkListenerSource.addListener(new MyEventListener() {
				
				@Override
				public void doEvent(Object arg0, Object arg1) {
					
					if(arg1!=null){
						
						getreply(arg1);
						
					}
				}
			});
			
			async.FailedListenerSource.addListener(new MyEventListener() {
				
				@Override
				public void doEvent(Object arg0, Object arg1) {
					
					Message msg=handler.obtainMessage();
					msg.what=10;
					msg.obj=arg1;
					handler.sendMessage(msg);
				}
			});
			
			async.execute(mIsAgree);
		}
		
		/**
		 * The response content is not inspected; any non-null response counts as success and
		 * closes the screen with result code 2.
		 */
		private void getreply(Object data) {
			hideLoadingBar();
			alert("回复成功");
			this.setResult(2);
			this.finish();
		}

	/**
	 * Looks up every widget and wires the listeners. The attachment view receives this activity
	 * and the shared handler so it can post messages such as 8000 back here.
	 */
	private void initView() {

		av_checkwork = $(AccessoryView.class, R.id.av_checkwork);

		av_checkwork.bindActivityAndHandler(this, handler);
		accessories = new ArrayList<Accessory>();
		try {
			// Binds the empty list now; GetNowDealer later fills this same list for an existing
			// bill.
			av_checkwork.bind(accessories);
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnCommunicate = (Button) findViewById(R.id.btnCommunicate);
		btnCommunicate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The button only acts in reply mode.
				if(IsCommunicate==1){
					reply();
				}
			}
		});
		btnSave = $(Button.class, R.id.btn_checkSave);
		title = (TextView) findViewById(R.id.titlestring);
		title.setText("工作检查");
		btnSave.setText("提交");
		spOrg = $(DropdownList.class, R.id.sp_group).getSp();
		etDate = $(TextBox.class, R.id.et_wdate).getEditText();
		spType = $(DropdownList.class, R.id.sp_wtype).getSp();
		spCheckCase = $(DropdownList3.class, R.id.sp_checkcase).getSp();
		etMemo = $(TextBox.class, R.id.et_remark).getEditText();
		et_checkcase = $(DropdownList3.class, R.id.sp_checkcase).getEt();
		mPhoto = $(Button.class,R.id.btnPhoto);
		
		btnList = $(Button.class, R.id.bt_tlist);
		btnDelete = $(Button.class, R.id.btn_check_delete);
		btnDate = $(ImageView.class, R.id.imgbtn_workdate);
		btnPhoto = $(Button.class, R.id.btn_checkWorkPhoto);
		btn_agree = $(Button.class, R.id.btn_agree);
		btn_noAgree = $(Button.class, R.id.btn_disagree);
		layout_work = $(LinearLayout.class, R.id.layout_work);

		btnSave.setOnClickListener(clickListener);
		btnList.setOnClickListener(clickListener);
		btnDelete.setOnClickListener(clickListener);
		btnDate.setOnClickListener(clickListener);
		btnPhoto.setOnClickListener(clickListener);
		btn_agree.setOnClickListener(clickListener);
		btn_noAgree.setOnClickListener(clickListener);
		mPhoto.setOnClickListener(clickListener);

		spOrg.setOnItemSelectedListener(itemSelectedListtener);
		spType.setOnItemSelectedListener(itemSelectedListtener);
		spCheckCase.setOnItemSelectedListener(itemSelectedListtener);
		// Minimum widths leave 110 pixels of the screen width for the labels.
		spOrg.setMinimumWidth(width - 110);
		etDate.setMinimumWidth(width - 110);
		spType.setMinimumWidth(width - 110);
		spCheckCase.setMinimumWidth(width - 110);
		etMemo.setMinimumWidth(width - 110);

		et_result = $(TextBox.class, R.id.et_result).getEditText();
		et_result.setWidth(width - 110);

		tv_cehui = (TextView) findViewById(R.id.tv_cehui);
		tv_cehui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Cehui(cxt, mMsgID, mType);
			}
		});

		// header
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CheckWorkActivity.this.finish();
			}
		});

		// isUnderLine comes from BaseActivity and sets the save button's state.
		setSaveButtonState(cxt, btnSave, isUnderLine);
	}

	private TextView tv_cehui;

	/**
	 * On agree mIsAgree is already true, so the comment is optional; the check only blocks an
	 * empty comment when disagreeing. It then asks the server about handler selection with type 3.
	 */
	private void IsSelectedUser() {
		EditText comments = $(EditText.class, R.id.et_sug);

		if (TextUtils.isEmpty(comments.getText().toString()) && !mIsAgree) {
			alert("请填写审批意见");
			comments.requestFocus();
			return;
		}
		WorkFlowBeforeSelectedUser(3);
	}

	/**
	 * Asks the server whether the next step requires picking handlers for entity 2270077 (the same
	 * ID used by list and GetNowDealer). A response with IsSelected true posts message 2 with the
	 * proposed UserList, and false posts message 3. A JSON parse error only prints the stack
	 * trace, so the loading bar stays up.
	 */
	private void WorkFlowBeforeSelectedUser(int Type) {
		final int EntityID = 2270077;

		WorkFlowSelectedUserAsync async = new WorkFlowSelectedUserAsync(this,
				mMsgID, EntityID);
		final int type = Type;
		async.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object arg0, Object arg1) {
				if (arg1 != null) {
					String resp = arg1.toString();
					Log.i("wj", resp);
					if (!TextUtils.isEmpty(resp)) {
						JSONObject jo;
						try {
							jo = new JSONObject(resp);
							if (jo.getBoolean("IsSelected")) {
								Message msg = handler.obtainMessage();
								msg.what = 2;
								// arg1 carries the type, but handler case 2 does not read it.
								msg.arg1 = type;
								msg.obj = jo.getString("UserList");
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(3);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object arg0, Object arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = arg1;
				handler.sendMessage(msg);
			}
		});

		async.execute();

	}

	/**
	 * Sends the approval for message mMsgID with the comment, the form serialised as XML, the
	 * chosen users and the agree flag. Read-only mode drops the XML and forces type 3. The
	 * response goes to IsAfterSelectedUser, which may require a further handler pick.
	 */
	private void Approval(int Type) {
		String comments = $(EditText.class, R.id.et_sug).getText().toString();
		CheckWork CW = gethandlerCheckWork();
		List<CheckWork> cwList = new ArrayList<CheckWork>();
		cwList.add(CW);
		String xml = CommonHelper.createHandlerWorkCheckXml(cwList);
		loading(cxt, "正在处理...");
		if (ReadOnly == 1) {
			xml = "";
			Type = 3;
		}
		AsyhncApprove aa = new AsyhncApprove(cxt, mMsgID, comments, xml,
				mUserList, 3, Type);
		aa.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object arg0, Object arg1) {
				if (arg1 != null) {
					IsAfterSelectedUser(String.valueOf(arg1));
				}
			}
		});
		aa.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object arg0, Object arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = arg1;
				handler.sendMessage(msg);
			}
		});
		aa.execute(mIsAgree);
	}

	/**
	 * Deletes the local copy by cw's _id after confirmation and closes the screen on success, so
	 * cw must be set when this is reached.
	 */
	protected void delete() {
		new AlertDialog.Builder(cxt).setTitle("确定删除吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						boolean isdelete = new WorkCheckDb().delete(cw.get_id());
						DatabaseManager.getInstance().closeDatabase();
						if (isdelete) {
							alert("删除成功");
							finish();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Save and agree require a non-blank check case, unless read-only for agree. Disagree also
	 * requires a comment and goes straight to Approval(1), skipping the handler-selection query
	 * that agree performs.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_checkSave:
				if (saveStrInnerSpace(et_checkcase.getText().toString()) == null
						|| saveStrInnerSpace(
								et_checkcase.getText().toString()).equals("")) {
					alert("检查情况不能为空");
				} else {
					save();
				}
				break;
			case R.id.bt_tlist:
				list();
				break;
			case R.id.btn_check_delete:
				delete();
				break;
			case R.id.imgbtn_workdate:
				openDate();
				break;
			case R.id.btnPhoto:
				av_checkwork.showTabMoreDialog(handler);
				break;
			case R.id.btn_checkWorkPhoto:
				av_checkwork.showdialogAddAcc(handler);//回调handler
				break;
			case R.id.btn_agree:
				if (ReadOnly == 0) {
					if (saveStrInnerSpace(et_checkcase.getText().toString()) == null) {
						alert("检查情况不能为空");
						return;

					}
					if (saveStrInnerSpace(et_checkcase.getText().toString())
							.equals("")) {
						alert("检查情况不能为空");
						return;

					}
				}
				mIsAgree = true;
				loading(cxt, "正在处理...");
				IsSelectedUser();
				break;
			case R.id.btn_disagree:
				if (ReadOnly == 0) {
					if (saveStrInnerSpace(et_checkcase.getText().toString()) == null) {
						alert("检查情况不能为空");
						return;

					}
					if (saveStrInnerSpace(et_checkcase.getText().toString())
							.equals("")) {
						alert("检查情况不能为空");
						return;

					}
				}
				EditText comments = $(EditText.class, R.id.et_sug);
				if (TextUtils.isEmpty(comments.getText().toString())) {
					alert("请填写审批意见");
					comments.requestFocus();
					return;
				}

				mIsAgree = false;
				loading(cxt, "正在处理...");
				Approval(1);
				break;

			}

		}
	};
	/**
	 * Used only by HandlerCheckWorkAsync in submitToServer; a null event posts nothing and leaves
	 * the loading bar shown.
	 */
	private MyEventListener MyEventListener = new MyEventListener() {

		@Override
		public void doEvent(Object sender, Object event) {

			if (event != null) {
				// Success finishes the screen through message 0. Failure sends message 1, which
				// shows the error text and hides the loading bar.
				ResponseResult result = (ResponseResult) event;
				Message msg = handler.obtainMessage();
				if (result.isSuccess()) {
					msg.what = 0;
					msg.obj = "处理成功";
					handler.sendMessage(msg);
				} else {
					msg.what = 1;
					msg.obj = result.getErrorMessage();
					handler.sendMessage(msg);
				}
			}

		}
	};

	/**
	 * mIsAddNew must be set before the workflow query so that handler case 3 and onActivityResult
	 * route the result to submitToServer.
	 */
	private void save() {
		mIsAddNew = true;
		loading(cxt, "正在提交...");
		WorkFlowBeforeSelectedUser(3);

	}

	/**
	 * Records already sent for approval (status above 1) are sent as modifications through
	 * HandlerCheckWorkAsync, and the result returns via MyEventListener. Otherwise a new record is
	 * built, sent as XML through AsyncCheckWork, and the response goes to IsAfterSelectedUser.
	 */
	private void submitToServer() {// 保存后提交

		if (cw != null && cw.getAproveStatusID() > 1) {// 如果有发送过审批,只需要执行修改的操作

			CheckWork Cw = gethandlerCheckWork();
			List<CheckWork> cwList = new ArrayList<CheckWork>();
			cwList.add(Cw);

			loading(cxt, "正在提交...");
			HandlerCheckWorkAsync hcwa = new HandlerCheckWorkAsync(cxt);
			hcwa.listnerSource.addListener(this.MyEventListener);
			hcwa.execute(cwList);

		} else {
			// This local cw shadows the field; a null means no organisation was chosen, and
			// getCheckWork has already alerted the user.
			CheckWork cw = getCheckWork();
			if (cw == null) {
				hideLoadingBar();
				return;
			}
			List<CheckWork> mCheckWorkList = new ArrayList<CheckWork>();
			mCheckWorkList.add(cw);
			String XMLString = CommonHelper.CreateWorkCheckXml(mCheckWorkList);
			CommonHelper.AsyncCheckWork acw = new CommonHelper.AsyncCheckWork(cxt);
			acw.lsListenerSource.addListener(new MyEventListener() {

				@Override
				public void doEvent(Object arg0, Object arg1) {
					if (arg1 != null) {
						IsAfterSelectedUser(String.valueOf(arg1));
					}
				}
			});
			acw.failListenerSource.addListener(new MyEventListener() {

				@Override
				public void doEvent(Object arg0, Object arg1) {
					Message msg = handler.obtainMessage();
					msg.what = 10;
					msg.obj = arg1;
					handler.sendMessage(msg);
				}
			});
			acw.execute(XMLString);

		}

	}

	/**
	 * Expects JSON with IsSelected, id and Return. For example,
	 * {"IsSelected":false,"id":"15","Return":"r"} stores 15 and "r", shows the success text and
	 * closes with result 2. IsSelected true instead fetches the candidate handlers. Only
	 * JSONException is caught, so a non-numeric id throws NumberFormatException.
	 */
	private void IsAfterSelectedUser(String strResp) {

		if (strResp == null)
			return;
		JSONObject jo;
		try {
			jo = new JSONObject(strResp.toString());
			boolean IsSelected = jo.getBoolean("IsSelected");
			mBillID = Integer.parseInt(jo.getString("id"));
			htReturn = jo.getString("Return");
			if (IsSelected) {
				AfterSelectedUser();

			} else {
				hideLoadingBar();
				if (mIsAddNew) {
					alert("提交成功");
				} else
					alert("处理成功");
				this.setResult(2);
				this.finish();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Completes the post-submit workflow step with the chosen users and htReturn. The Type passed
	 * in is mBillID. When mUserList is empty the success callback does nothing and the screen
	 * stays open.
	 */
	private void dealSelectedUser(final int Type) {
		final int EntityID = 2270077;

		WorkFlowAfterSelectedUserAsync async = new WorkFlowAfterSelectedUserAsync(
				this, mMsgID, EntityID, Type, mUserList, htReturn);

		async.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object arg0, Object arg1) {
				if (!TextUtils.isEmpty(mUserList)) {
					if (mIsAddNew) {

						alert("提交成功");
					} else
						alert("处理成功");
					CheckWorkActivity.this.setResult(2);
					CheckWorkActivity.this.finish();

				}
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object arg0, Object arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = arg1;
				handler.sendMessage(msg);
			}
		});
		async.execute();

	}

	private void AfterSelectedUser() {
		getSelectedUserList();
	}

	/**
	 * Fetches the candidate handlers for htReturn and opens the picker with them preselected,
	 * converting ';' to ','. The aftersubmit flag is sent only when candidates exist, and the
	 * result arrives under AFTERSELECTEMPLOYEE.
	 */
	private void getSelectedUserList() {
		GetWorkFlowAfterSelectedUserListAsync async = new GetWorkFlowAfterSelectedUserListAsync(
				this, htReturn);
		async.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object arg0, Object arg1) {
				String employeeIDs = "";
				if (arg1 != null) {
					employeeIDs = arg1.toString().replace(';', ',');
				}

				hideLoadingBar();
				Intent intent = new Intent(CheckWorkActivity.this,
						WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				if (!TextUtils.isEmpty(employeeIDs)) {
					intent.putExtra("key", employeeIDs);
					intent.putExtra("aftersubmit", true);
				}

				intent.putExtra("title", "选择职员");
				startActivityForResult(intent, AFTERSELECTEMPLOYEE);

			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object arg0, Object arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = arg1;
				handler.sendMessage(msg);
			}
		});
		async.execute();

	}

	/**
	 * Returns null or "" unchanged, otherwise the text with leading and trailing whitespace
	 * removed and inner spaces kept, so "  a b  " becomes "a b". Callers treat a null or "" result
	 * as a missing check case.
	 */
	public String saveStrInnerSpace(String s) {
		if (TextUtils.isEmpty(s)) {
			return s;
		}

		String trimStart = s.trim();
		while (trimStart.startsWith(" ")) {
			trimStart = trimStart.substring(1, trimStart.length()).trim();
		}
		String trimEnd = trimStart.trim();
		while (trimEnd.endsWith(" ")) {
			trimEnd = trimEnd.substring(0, trimEnd.length() - 1).trim();
		}
		return trimEnd;
	}

	/**
	 * Builds the record sent for an existing bill from the current form, taking MsgID and BillNo
	 * from the loaded cw; unlike getCheckWork it does not check the organisation or set IsSubmit.
	 */
	private CheckWork gethandlerCheckWork() {
		CheckWork cw = new CheckWork();
		cw.setOrgNumber(orgNumber);
		cw.setOrgName(orgName);
		cw.setResult(et_result.getText().toString());
		cw.setDate(etDate.getText().toString());
		cw.setType(selectedTypeID);// 类型code
		cw.setCase(et_checkcase.getText().toString());
		cw.setMemo(etMemo.getText().toString());
		cw.setMsgID(this.cw.getMsgID());
		cw.setBillNo(this.cw.getBillNo());
		cw.setUserList(mUserList);
		cw.setImages(accessories);
		return cw;
	}

	/**
	 * Builds a new record from the form, or returns null after alerting when no organisation is
	 * selected.
	 */
	private CheckWork getCheckWork() {
		CheckWork cw = new CheckWork();
		if (TextUtils.isEmpty(orgNumber)) {
			alert("请选择组织机构");
			return null;
		}
		cw.setOrgNumber(orgNumber);
		cw.setOrgName(orgName);
		cw.setResult(et_result.getText().toString());
		cw.setDate(etDate.getText().toString());
		cw.setIsSubmit(isSubmit);
		cw.setType(selectedTypeID);// 类型code
		cw.setCase(et_checkcase.getText().toString());
		cw.setMemo(etMemo.getText().toString());
		cw.setMsgID(cw.getMsgID());
		cw.setBillNo(cw.getBillNo());
		cw.setUserList(mUserList);
		cw.setImages(accessories);
		return cw;
	}

	/**
	 * Opens the record list filtered by the inspection entity ID.
	 */
	private void list() {
		Intent i = new Intent(cxt, MyApplicationActivity.class);
		i.putExtra("EntityID", 2270077);
		i.putExtra("Title", "检查记录");
		startActivity(i);
	}

	private void openDate() {
		showdatedialog(etDate, cxt);
	}

	/**
	 * Every dialog ID produces a date picker starting at today, reporting through
	 * clickDateListener.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		Calendar c = Calendar.getInstance();
		return new DatePickerDialog(this, clickDateListener,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}

	// date click
	private DatePickerDialog.OnDateSetListener clickDateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// DatePicker gives a zero-based month, which is shifted by one before doubleFormat. The
			// current time is appended to the date.
			etDate.setText(year + "-" + CommonHelper.doubleFormat(monthOfYear + 1)
					+ "-" + CommonHelper.doubleFormat(dayOfMonth)
					+ getNowTime());

		}
	};

	/**
	 * Each spinner item view carries its ContentValue as the tag, and a missing view or tag is
	 * ignored. For example, choosing the type tagged "3" sets selectedTypeID to 3 and reloads that
	 * type's cases. An organisation pick stores its number and name, and a case pick copies its
	 * tag into the text box.
	 */
	private AdapterView.OnItemSelectedListener itemSelectedListtener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (view == null)
				return;
			ContentValue selected = null;
			Object selectedObj = view.getTag();
			if (selectedObj != null) {
				selected = (ContentValue) selectedObj;
			}
			if (selected == null)
				return;
			if (parent == spType) {
				String type = selected.getTag();
				if (type != null) {
					selectedTypeID = Integer.valueOf(type);
					LoadWorkCase();
				}

			} else if (parent == spOrg) {
				orgNumber = selected.getTag();
				orgName = selected.getText();
			} else {
				// The first case selection after an existing record loads keeps cw's stored case,
				// and every later one, or any selection with no record, uses the chosen item.
				if (cw == null || getfirstone != 0) {
					workCase = selected.getTag();// 工作内容赋值
					et_checkcase.setText(workCase);
					et_checkcase.setSelection(workCase.length());
				} else {
					getfirstone++;
					if (cw.getCase() != null) {
						workCase = cw.getCase();
						et_checkcase.setText(workCase);// 显示比对得到的东西
					} else {
						workCase = "";
						et_checkcase.setText(workCase);// 显示比对得到的东西
					}

				}

			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};



	
	/**
	 * Loads the current handler, opinions, attachments and record data for bill mBillID from the
	 * server. Each part is applied only when present, and parse or bind errors are logged or
	 * ignored without stopping the others. The record part replaces cw with its first entry and
	 * refills the form.
	 */
	private void GetNowDealer() {
		loading(cxt, "正在拉取数据...");
		GetNowDealerAsync async=new GetNowDealerAsync(cxt,mSourceID,2270077,mBillID);
		async.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object arg0, Object arg1) {

				hideLoadingBar();
				GetOneNewsAndOpinions newsAndOpinions = (GetOneNewsAndOpinions) arg1;
				if (newsAndOpinions == null) {
					return;
				}
				String dealer = newsAndOpinions.getDealer();

				if (!TextUtils.isEmpty(dealer)) {
					$(FrameLayout.class, R.id.frame_work)
							.setVisibility(View.VISIBLE);
					$(TextBox.class, R.id.tv_work_dealer).setText(dealer);
				}

				Opinions opinions = newsAndOpinions.getOpinions();
				Accessories acc = newsAndOpinions.getAccessories();
				String strCheckWorks = newsAndOpinions.ConvertDealData();

				if (acc != null) {
					List<Accessory> accList = null;
					try {
						accList = acc.getAccessoryList();
						// Cleared and refilled in place so the attachment view and the CheckWork
						// builders, which hold this same list, see the server's attachments.
						accessories.clear();
						if (accList != null && accList.size() > 0) {
							accessories.addAll(accList);
						}
						if(accessories!=null&&accessories.size()>0)
							av_checkwork.bind(accessories);
					} catch (Exception e) {

					}

				}

				if (opinions != null) {
					List<Opinion> ops = opinions.getOpinions();
					if (ops != null && ops.size() > 0) {
						ov = $(OpinionsView.class, R.id.ov_checkwork);
						ov.setVisibility(View.VISIBLE);
						// The opinions view needs its data and reply settings assigned before
						// bind() draws them.
						ov.mDataSouce = ops;
						ov.Type = mType;
						ov.MsgID = mMsgID;
						ov.IsCommunicate = IsCommunicate;
						try {
							ov.bind();

						} catch (Exception e) {
							Log.e("wj", e.toString());
						}
					}
				}
				if (!TextUtils.isEmpty(strCheckWorks)) {
					CheckWorks webCW = null;
					try {
						webCW = XmlHelper.deCheckWorksSerialize(strCheckWorks);

						if (webCW != null) {
							List<CheckWork> list = webCW.getList();
							if (list != null && list.size() > 0) {
								cw = list.get(0);
								// The deserialised record lacks the message ID, so mMsgID is set
								// on it before gethandlerCheckWork copies it.
								cw.setMsgID(mMsgID);
								fillData();
							}
						}
					} catch (Exception e) {
						Log.e("wj", e.toString());
					}
				}
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			public void doEvent(Object sender, Object result) {
				sendErrorMsg(result == null ? null : result.toString());
			}
		});
		async.execute();

	}

	/**
	 * Continues the flows started elsewhere. A first pick continues submit or approve, a cancelled
	 * pick hides the loading bar, and an after-submit pick runs dealSelectedUser even when
	 * cancelled, using the previous mUserList. An edited image (6789) updates the attachment view.
	 * Independently, a successful camera (30) or gallery (31) result opens ImageTuyaActivity,
	 * whose result returns under 6789.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 审批提交的时候，返回SelectedUser里应该根据做的保存还是提交，以及保存之后的仍然需要提交，这两种模式
		if (requestCode == SELECTEMPLOYEE) {
			if (data != null) {
				String id = data.getStringExtra("id");
				if (TextUtils.isEmpty(id) == false) {
					mUserList = id.replace(';', ',');
				}
				if (mIsAddNew) {
					loading(cxt, "正在提交...");
					submitToServer();
				} else {
					loading(cxt, "正在处理...");
					Approval(1);
				}
			} else {
				// cancel to select user
				this.hideLoadingBar();
				this.alert("没有选择用户");
			}
		} else if (requestCode == SELECTED_COMMUNICATE) {
			String action = "";
			if (data != null)
				action = data.getStringExtra("Activity");
			if (action.equals("finish")) {// 如果有提交成功,需要刷新列表
				CheckWorkActivity.this.setResult(2);
				CheckWorkActivity.this.finish();
			}
		} else if (requestCode == AFTERSELECTEMPLOYEE) {
			String id = "";
			if (data != null) {
				id = data.getStringExtra("id");
			}
			if (TextUtils.isEmpty(id) == false) {
				mUserList = id.replace(';', ',');
			}
			// mBillID was set from the "id" field of the preceding submit or approve response.
			dealSelectedUser(mBillID);
		}else if (requestCode == 6789) {
			// 涂鸦编辑后返回的图片
			if (data == null)
				return;
			String url = data.getStringExtra("url");
			if (url != null && !url.equals(""))
				av_checkwork.updateAccessoryView(url);
		}
		// This block runs for every request code, after the branches above, and acts only on codes
		// 30 and 31.
		if(resultCode==RESULT_OK)
		{
			switch (requestCode) {
			case  /*Camera*/30 :
				
				Intent intent7 = new Intent(cxt,ImageTuyaActivity.class);
				intent7.putExtra("path", theLarge);
				intent7.putExtra("position", 0);
				startActivityForResult(intent7, 6789);
				
				break;
			case 31: {//Picture
				Intent intent8 = new Intent(cxt,ImageTuyaActivity.class);
				// The gallery result is resolved to a file path by getUriString before editing,
				// whereas the camera path was stored earlier from message 8000.
				String path = getUriString(this,data);
				
				intent8.putExtra("path", path);
				intent8.putExtra("position", 0);
				startActivityForResult(intent8, 6789);
				
				
				break;
			}
			}
		}

	}
}
