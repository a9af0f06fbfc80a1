/*
 * Runs a travel-expense reimbursement form: header fields, line items edited in
 * AddTravelBillItemActivity, photo attachments and a currency spinner filled from a cached
 * GetBaseInfo reply. Saving goes through canSubmit, then WorkFlowBeforeSelectedUser, which either
 * has the handler open WorkerSelectActivity (message 10, whose result calls submitToServer) or
 * submits at once (message 11). The AddOATravelAmount reply comes back as message 102 to
 * IsAfterSelectedUser, which either closes the screen or starts a second approver round:
 * getSelectedUserList, then the AFTERSELECTEMPLOYEE result, then dealSelectedUser. itemList is
 * shared by the list adapter, the money totals and the submitted bill. The take and back amounts
 * are recalculated by caculateMoneyRelative and by the borrow field's TextWatcher.
 */
package jeez.pms.mobilesys.baoxiaodan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.ChaiLvFeiBill;
import jeez.pms.bean.ChaiLvFeiBillItem;
import jeez.pms.bean.Employee;
import jeez.pms.bean.MoneyTypeBean;
import jeez.pms.bean.SelfInfo;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.IdNameBean;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.CommonDialog;
import jeez.pms.view.DropdownList;
import jeez.pms.view.MyListView;
import jeez.pms.view.TextBox;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelBillActivity extends BaseActivity implements View.OnClickListener {
	private final static String tag = TravelBillActivity.class.getSimpleName();

	/**
	 * Self reference used as the Context for intents, dialogs, async tasks and the loading bar.
	 */
	private TravelBillActivity cxt;
	/**
	 * Flag values handed to TextChangeListener to tag which money field it watches.
	 */
	private final static int Flag_CheckMoney = 1;
	private final static int Flag_BorrowMoney = 2;
	/**
	 * The `what` code the GetBaseInfo web call posts its reply with, handled in the handler's
	 * first case.
	 */
	private final static int Msg_Get_Base_Info_MoneyType = 100;
	private ImageButton ibBack;
	private TextView tvTitle;
	private Button btnList;
	private ImageView ivSelectEmployee, ivSelectDate;
	private EditText etCancelTotalMoney, etCheckMoney, etBorrowMoney, etTakeMoney, etBackMoney, etTravelReason,
			etRemark;
	private AutoCompleteTextView auto_employee;
	private TextView tv_detailZAdd, tv_detailZ;
	private Spinner spMoneyType;
	private Button bt_additem, bt_save, bt_photo;
	private MyListView lv_additem;
	private LinearLayout ly_detail, ly_detailZ;
	private ImageView iv_detailZ;
	private Intent intent = null;
	/**
	 * Index of the row picked in the context menu. It must stay unchanged until the edit screen
	 * returns, because onActivityResult replaces the item at this index.
	 */
	private int position;
	private ChaiLvFeiBillItem selectedItem;
	/**
	 * One list object shared by the adapter (bindlistview hands it over), the money totals and
	 * getValues. Change it in place and then notify the adapter.
	 */
	private List<ChaiLvFeiBillItem> itemList = new ArrayList<ChaiLvFeiBillItem>();
	private EditText etApplyDate;
	private int mOrganizationID, mDepartmentID, mEmployeeID;
	private String mEmployeeName;
	private List<IdNameBean> moneyTypeList = new ArrayList<IdNameBean>();
	/**
	 * Stays -1 until the spinner reports a selection; it is sent as the bill's CurrencyID.
	 */
	private int moneyTypeId = -1;
	/**
	 * Comma-separated approver ids, with the picker's ';' separators replaced. Empty means no
	 * approver was chosen.
	 */
	private String mUserList = "";
	private AccessoryView av_checkwork;
	private List<Accessory> accessories = new ArrayList<Accessory>();
	private int mMsgID;
	/**
	 * Bill id the server returns after AddOATravelAmount, later passed to dealSelectedUser.
	 */
	private int mBillID;
	/**
	 * Request codes for the approver picker: the first round runs before the bill is saved, the
	 * second after it.
	 */
	private final static int SELECTEMPLOYEE = 4;
	private final static int AFTERSELECTEMPLOYEE = 5;
	/**
	 * The "Return" value from the submit reply, passed unchanged to both post-submit workflow
	 * tasks.
	 */
	private String htReturn;
	/**
	 * True while the item list is expanded. ly_detailZ toggles it and bindlistview resets it to
	 * true.
	 */
	private boolean isdetailZ = true;
	/**
	 * Photo path received through handler message 8000; request 30 opens it in the image editor.
	 */
	private String theLarge = "";
	private final static int Select_PHOTO = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts window feature requests before content is set, so this must come
		// before setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jz_chailvfei_baoxiaodan);
		cxt = TravelBillActivity.this;
		AppManager.getAppManager().addActivity(this);
		CommonHelper.initSystemBar(cxt);
		// initView must run before setClickListener, which uses spMoneyType, and before the
		// money-type reply, which fills that spinner.
		initView();
		setClickListener();
		getBaseInfoMoneyType();
		List<MoneyTypeBean> moneyTypeList = CommonUtils.moneyTypeList;
	}

	/**
	 * Asks GetBaseInfo for entity 946. The call is made on every launch, but the handler parses
	 * the reply only when no list is cached yet.
	 */
	private void getBaseInfoMoneyType() {
		HashMap<String, Object> param = CommonUtils.getParamCommonHashMap(cxt);
		param.put("entityID", 946);
		Log.e(tag, "param=" + param.toString());
		AsynTaskWebService service = new AsynTaskWebService(TravelBillActivity.this, "GetBaseInfo", param, handler,
				Msg_Get_Base_Info_MoneyType);
		service.execute();
	}

	/**
	 * Maps each cached MoneyTypeBean to an IdNameBean (value becomes id) and installs the spinner
	 * adapter. The selection listener casts each row view's tag to Integer, so the adapter's rows
	 * must carry the id as their tag.
	 */
	private void setBaseDataMoneyType() {
		if (CommonUtils.moneyTypeList != null) { // 一开始moneyTypeList是空的
			List<IdNameBean> dataList = new ArrayList<IdNameBean>();
			for (MoneyTypeBean bean : CommonUtils.moneyTypeList) {
				IdNameBean data = new IdNameBean();
				data.setId(bean.getValue());
				data.setName(bean.getName());
				dataList.add(data);
			}

			SpinnerTextViewAdapter moneyAdapter = new SpinnerTextViewAdapter(cxt, R.layout.jz_item_textview_left,
					dataList);
			spMoneyType.setAdapter(moneyAdapter);
		}
	}

	/**
	 * Every async result reaches the UI thread through this handler. Whichever case runs, the
	 * final hideLoadingBar after the switch closes the loading bar, even for message 8000 or
	 * unknown codes.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Msg_Get_Base_Info_MoneyType:
				// The parsed list is cached statically in CommonUtils and shared across screens.
				// If parsing fails the cache stays null and setBaseDataMoneyType does nothing.
				if (CommonUtils.moneyTypeList == null) {
					try {
						CommonUtils.moneyTypeList = XmlHelper.deSerializeMoneyTypeList(msg.obj.toString())
								.getMoenyTypeList();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				setBaseDataMoneyType(); // 设置下拉框
				break;
			// Sent by WorkFlowBeforeSelectedUser when approvers must be picked. obj holds the
			// candidate UserList, passed as "key" to the multi-select picker.
			case 10:
				hideLoadingBar();// 关闭进度条
				String aim = "";
				if (msg.obj != null) {
					aim = msg.obj.toString();
				}
				Intent selectItem = new Intent(cxt, WorkerSelectActivity.class);
				selectItem.putExtra("param", "more");
				if (!TextUtils.isEmpty(aim)) {
					selectItem.putExtra("key", aim);
				}
				selectItem.putExtra("title", "选择职员");
				startActivityForResult(selectItem, SELECTEMPLOYEE);// 员工多选
				break;
			// Reply to AddOATravelAmount, handed to IsAfterSelectedUser as text.
			case 102:
				IsAfterSelectedUser(msg.obj.toString());
				break;
			case 104:
				hideLoadingBar();
				alert(msg.obj.toString());
				break;
			case 106:
				// The cast yields null when the message carries no obj, and then no alert is
				// shown.
				String error106 = (String) msg.obj;
				if (error106 != null) {
					alert(error106);
				}
				break;
			case 8000:
				theLarge = (String) msg.obj;
				break;
			// The workflow needs no approvers, so the bill is sent straight away with the current
			// mUserList.
			case 11:

				submitToServer();
				break;
			// Failure code used by all three workflow tasks. Messages sent with sendEmptyMessage
			// carry no obj, so only the loading bar closes.
			case 12:
				String error12 = (String) msg.obj;
				if (error12 != null) {
					alert(error12);
				}
				hideLoadingBar();// 关闭进度条
				break;
			}
			hideLoadingBar();
		}
	};

	/**
	 * Serializes the form through createTravelBillXml and sends it as "Value"; the reply returns
	 * as message 102. It is reached from message 11 or after the SELECTEMPLOYEE picker, so
	 * mUserList holds either the chosen approvers or what it held before.
	 */
	private void submitToServer() {
		String xml = CommonHelper.createTravelBillXml(getValues());
		Log.e(tag, "xml=" + xml);
		HashMap<String, Object> param = CommonUtils.getParamCommonHashMap(cxt);
		param.put("Value", xml);
		AsynTaskWebService service = new AsynTaskWebService(cxt, "AddOATravelAmount", param, handler, 102);
		service.execute();
	}

	/**
	 * Each money field follows the same rule: blank after trimming sends 0, otherwise
	 * Double.parseDouble of the trimmed text. For example "  12.5 " gives 12.5. Text parseDouble
	 * cannot read makes it throw NumberFormatException.
	 */
	private ChaiLvFeiBill getValues() { // 从界面收集报销单字段
		ChaiLvFeiBill moneyBill = new ChaiLvFeiBill();
		moneyBill.setEmployeeID(mEmployeeID);
		// The applicant is always the logged-in user from config, while EmployeeID is the person
		// chosen on the form, which defaults to the same user.
		int appEmployeeID = CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID);
		moneyBill.setAppEmployeeID(appEmployeeID);
		moneyBill.setOrganizationID(mOrganizationID);
		moneyBill.setDepartMentID(mDepartmentID);
		moneyBill.setCurrencyID(moneyTypeId);
		moneyBill.setDate(etApplyDate.getText().toString());
		if (TextUtils.isEmpty(etCancelTotalMoney.getText().toString().trim())) {
			moneyBill.setAmount(0);
		} else {
			moneyBill.setAmount(Double.parseDouble(etCancelTotalMoney.getText().toString().trim()));
		}
		if (TextUtils.isEmpty(etCheckMoney.getText().toString().trim())) {
			moneyBill.setCheckAmount(0);
		} else {
			moneyBill.setCheckAmount(Double.parseDouble(etCheckMoney.getText().toString().trim()));
		}
		if (TextUtils.isEmpty(etBorrowMoney.getText().toString().trim())) {
			moneyBill.setBorrowAmount(0);
		} else {
			moneyBill.setBorrowAmount(Double.parseDouble(etBorrowMoney.getText().toString().trim()));
		}
		if (TextUtils.isEmpty(etTakeMoney.getText().toString().trim())) {
			moneyBill.setCatchAmount(0);
		} else {
			moneyBill.setCatchAmount(Double.parseDouble(etTakeMoney.getText().toString().trim()));
		}
		if (TextUtils.isEmpty(etBackMoney.getText().toString().trim())) {
			moneyBill.setBackAmount(0);
		} else {
			moneyBill.setBackAmount(Double.parseDouble(etBackMoney.getText().toString().trim()));
		}
		moneyBill.setTravelReason(etTravelReason.getText().toString());
		moneyBill.setDescription(etRemark.getText().toString());
		// The list objects themselves are handed over, so the bill carries the current items,
		// approvers and attachments.
		moneyBill.setItemList(itemList);
		moneyBill.setUserList(mUserList);
		moneyBill.setImages(accessories);
		return moneyBill;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// position comes from the list's context-menu info. Item ids 1 and 2 match the entries
		// added in initView.
		AdapterView.AdapterContextMenuInfo menuinfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		position = menuinfo.position;
		selectedItem = (ChaiLvFeiBillItem) (lv_additem.getItemAtPosition(position));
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
	 * Request code 2; a result code of 2 replaces the item at the remembered position.
	 */
	private void modify(ChaiLvFeiBillItem item) {
		Intent intent = new Intent(cxt, AddTravelBillItemActivity.class);
		intent.putExtra("item", item);
		startActivityForResult(intent, 2);
	}

	/**
	 * The right button confirms. It removes the item by object, refreshes the adapter,
	 * recalculates the money fields and updates the count in the header. The adapter exists here
	 * because rows only appear after bindlistview has created it.
	 */
	private void deletedialog(final ChaiLvFeiBillItem ca) {
		new CommonDialog(cxt, "您确定要删除吗？", "取消", "确定") {
			@Override
			public void onBtnRightClick() {
				itemList.remove(ca);
				adapter.notifyDataSetChanged();
				caculateMoneyRelative(itemList);// 重新计算金额
				tv_detailZ.setText("差旅费明细（" + itemList.size() + "）");
				dismiss();
			}

			@Override
			public void onBtnLeftClick() {
				dismiss();
			}
		}.show();
	}

	private void setClickListener() {
		// 选择币种
		spMoneyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The currency id is read from the row view's tag, not from the position.
				moneyTypeId = (Integer) view.getTag();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

	}

	private void initView() {
		ly_detail = $(LinearLayout.class, R.id.ly_detail);
		ly_detailZ = $(LinearLayout.class, R.id.ly_detailZ);
		ly_detailZ.setOnClickListener(this);
		iv_detailZ = $(ImageView.class, R.id.iv_detailZ);
		tv_detailZ = $(TextView.class, R.id.tv_detailZ);
		tv_detailZAdd = $(TextView.class, R.id.tv_detailZAdd);
		tv_detailZAdd.setOnClickListener(this);
		av_checkwork = $(AccessoryView.class, R.id.av_journal);
		// Gives the attachment view this activity and the shared handler so it can post messages
		// to it.
		av_checkwork.bindActivityAndHandler(cxt, handler);
		try {
			// Binds the same list that getValues later sends with setImages.
			av_checkwork.bind(accessories);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ibBack = (ImageButton) findViewById(R.id.bt_back);
		ibBack.setImageResource(R.drawable.imageback);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.titlestring);
		tvTitle.setText("差旅费报销单");

		btnList = (Button) findViewById(R.id.bt_tlist);
		btnList.setOnClickListener(this);
		ivSelectEmployee = (ImageView) findViewById(R.id.imgbt_employee);
		ivSelectEmployee.setOnClickListener(this);

		ivSelectDate = (ImageView) findViewById(R.id.ivBorrowDate);
		ivSelectDate.setOnClickListener(this);

		etApplyDate = ((TextBox) findViewById(R.id.etBorrowDate)).getEditText();
		// The apply date defaults to today and can be changed through the date dialog.
		etApplyDate.setText(getNowDate());

		etCancelTotalMoney = ((TextBox) findViewById(R.id.etCancelTotalMoney)).getEditText();
		etCancelTotalMoney.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		etCheckMoney = ((TextBox) findViewById(R.id.etCheckMoney)).getEditText();
		etCheckMoney.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		etBorrowMoney = ((TextBox) findViewById(R.id.etBorrowMoney)).getEditText();
		etBorrowMoney.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		// Only the borrow field is watched. Changes to the total arrive through
		// caculateMoneyRelative, which also sets the borrow text and so fires this watcher.
		TextChangeListener cl = new TextChangeListener(Flag_BorrowMoney);
		etBorrowMoney.addTextChangedListener(cl);

		etTakeMoney = ((TextBox) findViewById(R.id.etTakeMoney)).getEditText();
		etTakeMoney.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		etBackMoney = ((TextBox) findViewById(R.id.etBackMoney)).getEditText();
		etBackMoney.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		etTravelReason = ((TextBox) findViewById(R.id.etTravelReason)).getEditText();
		etRemark = ((TextBox) findViewById(R.id.etRemark)).getEditText();

		auto_employee = ((AutoCompleteTextBox) findViewById(R.id.auto_employee)).getAuto();

		// The employee defaults to the logged-in contact and config id, with organization and
		// department from SelfInfo. The employee picker result overwrites all four.
		mEmployeeName = CommonHelper.getConfigSingleStringKey(cxt, "Contact");
		mEmployeeID = CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID);

		// 这是系统信息中的部门
		mOrganizationID = SelfInfo.OrganizationID;
		mDepartmentID = SelfInfo.DepartmentID;

		if (!TextUtils.isEmpty(mEmployeeName)) {
			auto_employee.setText(mEmployeeName);
		}

		spMoneyType = ((DropdownList) findViewById(R.id.spMoneyType)).getSp();

		bt_photo = (Button) findViewById(R.id.bt_Photo);
		bt_photo.setOnClickListener(this);
		bt_save = (Button) findViewById(R.id.bt_save);
		bt_save.setOnClickListener(this);
		bt_additem = (Button) findViewById(R.id.bt_additem);
		bt_additem.setOnClickListener(this);
		lv_additem = (MyListView) findViewById(R.id.lv_additem);
		// The menu ids match the cases in onContextItemSelected: 1 deletes and 2 modifies.
		lv_additem.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("操作");
				menu.add(0, 1, 0, "删除");
				menu.add(0, 2, 0, "修改");
			}
		});
	}

	/**
	 * Checks run in order and the first failure shows an alert and returns false. Only the
	 * employee text is checked, not mEmployeeID; at least one item is required.
	 */
	private boolean canSubmit() {
		if (TextUtils.isEmpty(auto_employee.getText().toString())) {
			alert("请选择职员");
			return false;
		}
		if (TextUtils.isEmpty(etApplyDate.getText().toString())) {
			alert("请录入申请日期");
			return false;
		}
		if (itemList == null || itemList.size() == 0) {
			alert("请添加明细");
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both add buttons start the item editor with request 1. The editor answers with result
		// code 2, and the employee picker, which also uses request 1, answers with 1.
		case R.id.tv_detailZAdd:
			Intent xx = new Intent(cxt, AddTravelBillItemActivity.class);
			startActivityForResult(xx, 1);
			break;
		case R.id.ly_detailZ:
			if (isdetailZ) {
				isdetailZ = false;
				lv_additem.setVisibility(View.GONE);
				iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_you);
			} else {
				isdetailZ = true;
				lv_additem.setVisibility(View.VISIBLE);
				iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_xia);
			}
			break;
		case R.id.bt_Photo:
			av_checkwork.showdialogAddAcc(handler); // 出现对话框
			break;
		case R.id.bt_save:
			if (canSubmit()) {
				// The loading bar stays open until a handler message or the picker result closes
				// it.
				loading(cxt, "正在提交...");
				// SELECTEMPLOYEE travels as arg1 of message 10. Case 10 starts the picker with
				// SELECTEMPLOYEE directly.
				WorkFlowBeforeSelectedUser(SELECTEMPLOYEE); // 选人之后保存
			}
			break;
		case R.id.bt_additem: // 添加明细
			Intent intent1 = new Intent(cxt, AddTravelBillItemActivity.class);
			startActivityForResult(intent1, 1);
			break;
		case R.id.bt_back:
			finish();
			break;
		case R.id.bt_tlist:
			Intent xintent = new Intent(cxt, MyApplicationActivity.class);
			// Entity id 2272019 is the same id passed to the workflow tasks.
			xintent.putExtra("EntityID", 2272019);
			xintent.putExtra("Title", "差旅费报销单列表");
			startActivity(xintent);
			break;
		case R.id.imgbt_employee:
			Intent intent = new Intent(cxt, WorkerSelectActivity.class);
			intent.putExtra("param", "single");
			startActivityForResult(intent, 1);
			break;
		case R.id.ivBorrowDate:
			selectDateDialog(etApplyDate, cxt);
			break;
		}
	}

	/**
	 * Reads IsSelected, id and Return from the submit reply. If the text is not JSON or a key is
	 * missing, JSONException shows the raw reply as an alert, so a server error message reaches
	 * the user as is.
	 */
	private void IsAfterSelectedUser(Object obj) {
		if (obj == null) {
			return;
		}
		try {
			JSONObject jo = new JSONObject(obj.toString());
			boolean IsSelected = jo.getBoolean("IsSelected"); // 判断是否选人
			mBillID = Integer.parseInt(jo.getString("id"));
			htReturn = jo.getString("Return");
			if (IsSelected) {// 选人

				getSelectedUserList();

			} else { // 不用选人
				hideLoadingBar();
				alert("提交成功");
				// Result code 2 tells the calling screen the bill was submitted.
				setResult(2);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			alert(obj.toString());
		}
	}

	/**
	 * Second approver round after the bill exists. The candidates are reformatted, for example
	 * "3;7" becomes "3,7". "aftersubmit" is only set when there are candidates, and a failure
	 * posts message 12 with its reason.
	 */
	private void getSelectedUserList() {
		GetWorkFlowAfterSelectedUserListAsync async = new GetWorkFlowAfterSelectedUserListAsync(cxt, htReturn);
		async.OkListenerSource.addListener(new MyEventListener() { // 同意
			@Override
			public void doEvent(Object sender, Object evtArgs) {
				String aim = "";
				if (evtArgs != null) {
					aim = evtArgs.toString().replace(';', ',');
				}
				hideLoadingBar();
				Intent intent1 = new Intent(cxt, WorkerSelectActivity.class);
				intent1.putExtra("param", "more");
				if (!TextUtils.isEmpty(aim)) {
					intent1.putExtra("key", aim);
					intent1.putExtra("aftersubmit", true);
				}
				intent1.putExtra("title", "选择职员");
				startActivityForResult(intent1, AFTERSELECTEMPLOYEE);// 提交之后选人
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object evtArgs) {
				Message message = handler.obtainMessage();
				message.what = 12;
				message.obj = evtArgs;
				handler.sendMessage(message);
			}
		});
		async.execute();// 启动异步
	}

	/**
	 * Asks the workflow, before saving, whether approvers must be chosen. A null, empty or
	 * non-JSON reply is sent as message 12 with no obj, so the bar closes without an alert.
	 */
	private void WorkFlowBeforeSelectedUser(final int flag) {
		WorkFlowSelectedUserAsync async = new WorkFlowSelectedUserAsync(cxt, mMsgID, 2272019);
		async.OkListenerSource.addListener(new MyEventListener() { // 同意
			@Override
			public void doEvent(Object sender, Object evtArgs) {
				if (evtArgs != null) {
					String resultValue = evtArgs.toString();
					Log.e("wj", resultValue);
					if (!TextUtils.isEmpty(resultValue)) {
						try {
							JSONObject jo = new JSONObject(resultValue);
							boolean IsSelected = jo.getBoolean("IsSelected"); // 判断是否选人
							if (IsSelected) { // 选人
								Message msg = handler.obtainMessage();
								msg.what = 10;
								msg.arg1 = flag; // 员工多选
								msg.obj = jo.getString("UserList");
								handler.sendMessage(msg);// 跳到通讯录
							} else { // 不用选人
								handler.sendEmptyMessage(11);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(12);
						}
					} else {
						handler.sendEmptyMessage(12);
					}
				} else {
					handler.sendEmptyMessage(12);
				}
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object evtArgs) {
				Message message = handler.obtainMessage();
				message.what = 12;
				message.obj = evtArgs;
				handler.sendMessage(message);
			}
		});
		async.execute();// 启动异步
	}

	/**
	 * Created by the first non-empty bindlistview; later calls build a new adapter over the same
	 * list.
	 */
	private AddTravelBillItemAdapter adapter;

	/**
	 * Binds the list and sets the header to "差旅费明细（n）", for example n = 2 after two additions. It
	 * also expands the list.
	 */
	private void bindlistview(List<ChaiLvFeiBillItem> moneyBillList) {
		if (moneyBillList != null && moneyBillList.size() > 0) {
			adapter = new AddTravelBillItemAdapter(moneyBillList, cxt);
			lv_additem.setAdapter(adapter);
		}
		tv_detailZ.setText("差旅费明细（" + moneyBillList.size() + "）");
		isdetailZ = true;
		lv_additem.setVisibility(View.VISIBLE);
		iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_xia);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/*** 拍照 ***/
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 30: // 拍照
				Intent intent30 = new Intent(cxt, ImageTuyaActivity.class);
				intent30.putExtra("path", theLarge);
				intent30.putExtra("position", 0);
				startActivityForResult(intent30, 6789);
				break;
			case 31: // 相册
				Intent intent31 = new Intent(cxt, ImageTuyaActivity.class);
				String url = getUriString(TravelBillActivity.this, data);
				intent31.putExtra("path", url);
				intent31.putExtra("position", 0);
				startActivityForResult(intent31, 6789);
				break;
			default:
				break;
			}
		} else if (requestCode == 6789) {
			if (data == null) { // 没有点击确定就返回了
				return;
			}
			String newUrl = data.getStringExtra("url");
			if (newUrl != null && !newUrl.equals("")) {
				av_checkwork.updateAccessoryView(newUrl);
			}
		}
		// This chain is independent of the photo handling above. Request 1 serves both the
		// employee picker (result 1) and the item editor (result 2).
		if (requestCode == 1) {
			if (resultCode == 1) { // 选择员工
				Employee employee = (Employee) (data.getSerializableExtra("employee"));
				auto_employee.setText(employee.getName());
				mEmployeeID = employee.getEmployeeID();
				mEmployeeName = employee.getName();
				mOrganizationID = employee.getOrgID();
				mDepartmentID = employee.getDeptID();
				auto_employee.performCompletion();
			} else if (resultCode == 2) { // 新增
				ChaiLvFeiBillItem chaiLvFeiBillItem = (ChaiLvFeiBillItem) (data.getSerializableExtra("item"));
				itemList.add(chaiLvFeiBillItem);
				bindlistview(itemList);
				caculateMoneyRelative(itemList);// 重新计算金额
			}
		} else if (requestCode == 2) { // 修改
			if (resultCode == 2) {
				ChaiLvFeiBillItem item = (ChaiLvFeiBillItem) (data.getSerializableExtra("item"));
				// Removing and inserting at the same index keeps the order. Editing the second of
				// three items removes index 1 and inserts the new item at 1.
				itemList.remove(position);// 移除原位置的对象
				itemList.add(position, item);// 添加新的对象
				adapter.notifyDataSetChanged();// 提醒适配器更改了
				caculateMoneyRelative(itemList);// 重新计算金额
				tv_detailZ.setText("差旅费明细（" + itemList.size() + "）");
			}
		} else if (requestCode == SELECTEMPLOYEE) {
			// No data means the picker was left without a choice, so nothing is submitted. An
			// empty id keeps the previous mUserList.
			if (data == null) {
				hideLoadingBar();
				alert("没有选择用户");
				return;
			}
			String id = data.getStringExtra("id");
			if (!TextUtils.isEmpty(id)) {
				mUserList = id.replace(';', ',');
			}
			loading(cxt, "正在提交...");
			submitToServer();
		} else if (requestCode == AFTERSELECTEMPLOYEE) {
			// Even without a new selection, dealSelectedUser runs, then with an empty mUserList.
			mUserList = "";
			if (data != null) {
				String id = data.getStringExtra("id");
				if (!TextUtils.isEmpty(id)) {
					mUserList = id.replace(';', ',');
				}
			}
			dealSelectedUser(mBillID);
		}
	}

	/**
	 * Each item adds travel, dorm and other amounts. For items 100+50+0 and 20+0+10 the total is
	 * 180, written to both total and check. Borrow 200 gives back 20 and take 0; borrow 150 gives
	 * take 30 and back 0.
	 */
	private void caculateMoneyRelative(List<ChaiLvFeiBillItem> items) {
		double itemTotalMoney = 0;
		for (ChaiLvFeiBillItem item : items) {
			itemTotalMoney += item.getTravelAmount() + item.getDormAmount() + item.getOtherAmount();
		}
		etCancelTotalMoney.setText(CommonUtils.getFormatMoneyForDecimal(itemTotalMoney));
		etCheckMoney.setText(CommonUtils.getFormatMoneyForDecimal(itemTotalMoney));
		if (!TextUtils.isEmpty(etBorrowMoney.getText().toString())) {
			double borrowMoney = Double.parseDouble(etBorrowMoney.getText().toString());
			if (borrowMoney >= itemTotalMoney) {
				etBackMoney.setText(CommonUtils.getFormatMoneyForDecimal(borrowMoney - itemTotalMoney));
				etTakeMoney.setText("0");
			} else {
				etTakeMoney.setText(CommonUtils.getFormatMoneyForDecimal(itemTotalMoney - borrowMoney));
				etBackMoney.setText("0");
			}
		} else {
			etBackMoney.setText("0");
			etTakeMoney.setText("0");
			// Setting the borrow text fires TextChangeListener with "0". With a total of 180 it
			// then sets take to 180 and back to 0, overwriting the take value written just above.
			etBorrowMoney.setText("0"); // 这里没有借款值
		}
	}

	/**
	 * Sends the saved bill id, the chosen approvers and htReturn. Success closes the screen with
	 * result 2, and failure posts message 12 with the reason.
	 */
	private void dealSelectedUser(final int id) {
		WorkFlowAfterSelectedUserAsync async = new WorkFlowAfterSelectedUserAsync(cxt, mMsgID, 2272019, id,
				mUserList, htReturn);
		async.OkListenerSource.addListener(new MyEventListener() { // 同意

			@Override
			public void doEvent(Object sender, Object evtArgs) {
				// Success is reported only when an approver list exists; either way the screen
				// closes.
				if (!TextUtils.isEmpty(mUserList)) {
					alert("提交成功");
				}
				setResult(2);
				finish();
			}

		});
		async.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object evtArgs) {
				Message message = handler.obtainMessage();
				message.what = 12;
				message.obj = evtArgs;
				handler.sendMessage(message);
			}
		});
		async.execute();// 启动异步
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Also fires on programmatic setText of the borrow field, not only on typing.
	 */
	private class TextChangeListener implements TextWatcher {
		private int flag;

		public TextChangeListener(int flag) {
			this.flag = flag;
		}

		/**
		 * Keeps take/back in step with the borrow field. Borrow ≥ total puts the difference in
		 * back; otherwise it goes in take. If borrow is empty, take gets the whole total. If the
		 * total is empty, back gets the whole borrow. A lone ".", which the decimal input type
		 * allows, is ignored until more is typed.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (".".equals(s.toString().trim())) {
				return;
			}
			if (!TextUtils.isEmpty(s.toString()) // 不为空
					&& !TextUtils.isEmpty(etCancelTotalMoney.getText().toString())) { // 报销总额也不为空
				// Example: total 500 and borrow 300 give take 200 and back 0; borrow 650 gives
				// back 150 and take 0.
				double borrowMoney = Double.parseDouble(s.toString());
				double totalMoney = Double.parseDouble(etCancelTotalMoney.getText().toString());
				if (borrowMoney >= totalMoney) {
					etBackMoney.setText(CommonUtils.getFormatMoneyForDecimal(borrowMoney - totalMoney));
					etTakeMoney.setText("0");
				} else {
					etTakeMoney.setText(CommonUtils.getFormatMoneyForDecimal(totalMoney - borrowMoney));
					etBackMoney.setText("0");
				}
			} else if (TextUtils.isEmpty(s.toString())
					&& !TextUtils.isEmpty(etCancelTotalMoney.getText().toString())) {
				double totalMoney = Double.parseDouble(etCancelTotalMoney.getText().toString());
				etTakeMoney.setText(CommonUtils.getFormatMoneyForDecimal(totalMoney));
				etBackMoney.setText("0");
			} else if (!TextUtils.isEmpty(s.toString()) && TextUtils.isEmpty(etCancelTotalMoney.getText().toString())) {
				double borrowMoney = Double.parseDouble(s.toString());
				etTakeMoney.setText("0");
				etBackMoney.setText(CommonUtils.getFormatMoneyForDecimal(borrowMoney));
			} else if (TextUtils.isEmpty(s.toString())) {
				etBackMoney.setText("0");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}

	}

}
