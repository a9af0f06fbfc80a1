/*
 * Drives a form for entering an expense reimbursement bill. It loads currency and payment-type
 * choices from the server, collects header fields and a list of detail items, attaches images, and
 * submits the bill as XML. Control moves through the Handler: web-service replies and listener
 * callbacks post numbered messages, and the handler picks the next step. Submitting is a chain:
 * canSubmit, then a workflow query that may open a multi-select staff picker, then submitToServer,
 * then the server reply, which may ask for a second staff pick before dealSelectedUser closes the
 * activity with result 2. Fields such as mUserList, mBillID, htReturn, position and the cached
 * lists in CommonUtils carry state between these asynchronous steps.
 */
package jeez.pms.mobilesys.baoxiaodan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import jeez.pms.bean.BaoXiaoDan;
import jeez.pms.bean.BaoXiaoDanItem;
import jeez.pms.bean.Employee;
import jeez.pms.bean.MoneyTypeBean;
import jeez.pms.bean.PayTypeBean;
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

public class FeiyongBaoxiaodanActivity extends BaseActivity implements View.OnClickListener {

	private final static String tag = FeiyongBaoxiaodanActivity.class.getSimpleName();
	/**
	 * Request code for the staff picker opened before submitting; any return from it leads to
	 * submitToServer.
	 */
	private final static int SELECTEMPLOYEE = 4;//选择职员
	/**
	 * Request code for the picker opened after the submit reply asks for approvers; its return
	 * leads to dealSelectedUser.
	 */
	private final static int AFTERSELECTEMPLOYEE = 5;//提交后选择职员
	private FeiyongBaoxiaodanActivity cxt;
	private EditText etTime;
	private EditText etBorrowDate;
	private EditText etBorrowMoneyNum;
	private Button bt_photo;
	private Button bt_save;
	private EditText etRemark;
	private ImageButton ibBack;
	private TextView tvTitle;
	private Button btnList;
	private LinearLayout ly_detail;//单据详细依附layout
	private LinearLayout ly_detailZ;//单据详细组成的total layout
	private TextView tv_detailZ;//单据详细资料的totalname
	private TextView tv_detailZAdd;//单据详细资料的添加按钮
	private Button bt_additem;//单据详细资料的添加按钮
	private ImageView iv_detailZ;//单据详细组显示按钮

	// 报销单项目明细
	private MyListView lv_additem;
	// 项目明细 添加list
	private List<BaoXiaoDanItem> itemList = new ArrayList<BaoXiaoDanItem>();
	/**
	 * Assigned only in bindlistview once the item list is non-empty, so it is null until the first
	 * item has been added.
	 */
	private AddBaoXiaoDanItemAdapter adapter;//自定义的报销单项目明细适配器
	private ImageView ivSelectEmployee;// 职员选择
	private ImageView ivSelectTime;// 时间选择
	private ImageView ivSelectDate;// 借款日期选择
	private AutoCompleteTextView auto_employee;// 职员名称
	private AccessoryView av_checkwork;
	private CheckBox cbBaoXiao;
	private CheckBox cbRepayment;

	/**
	 * Starts as the logged-in employee read from config in initView and is replaced when the
	 * single-select picker returns an Employee.
	 */
	private int mEmployeeID;// 职员id
	private String mEmployeeName;// 职员名称
	private int mOrganizationID;// 组织ID
	private int mDepartmentID;//部门ID
	private Intent intent = null;

	private int mMsgID ;
	/**
	 * 单据ID
	 */
	private int mBillID;
	/**
	 * 提交后返回审核相关字符串
	 */
	private String htReturn;
	/**
	 * 用户ID
	 */
	private int UserID;

	/**
	 * What codes for the two GetBaseInfo replies; the money-type reply chains into the pay-type
	 * request.
	 */
	private final static int Msg_Get_Base_Info_MoneyType = 100;
	private final static int Msg_Get_Base_Info_PayType = 101;

	/**
	 * Stays -1 until a spinner selection supplies an id from the selected row view's tag;
	 * getValues sends whatever value is here.
	 */
	private int moneyTypeId = -1;
	private int payTypeId = -1;

	/**
	 * Comma-separated ids from the last staff pick; semicolons from the picker are turned into
	 * commas, for example "3;7" becomes "3,7".
	 */
	private String mUserList = "";

	private List<Accessory> accessories = new ArrayList<Accessory>();

	private Spinner spMoneyType;
	private Spinner spPayType;

	/**
	 * True while the detail list is shown; tapping ly_detailZ toggles it, and bindlistview resets
	 * it to true.
	 */
	private boolean isdetailZ = true;

	// 拍照
	private static final int Select_PHOTO = 10;
	// 拍照图片路径
	private String theLarge = "";

	/**
	 * Created with the activity on the UI thread, so each case can touch views; each web-service
	 * task reports back with the what code it was given.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shared failure path: every failure listener posts what 12 with the error text, and
			// the loading bar is hidden even when that text is null.
			case 12: {//显示错误消息
				String error = (String) msg.obj;
				if (error != null) {
					alert(error);
				}
				hideLoadingBar();
			}
			break;

			case Msg_Get_Base_Info_MoneyType: {//货币类型
				// The parsed list is cached in a static field, so later screens skip the parse; on
				// a parse error the cache stays null and setBaseDataMoneyType binds nothing.
				if (CommonUtils.moneyTypeList == null) {
					try {
						CommonUtils.moneyTypeList = XmlHelper.deSerializeMoneyTypeList(msg.obj.toString())
								.getMoenyTypeList();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				setBaseDataMoneyType();
				// Pay types are requested only after the money types arrive, so the two
				// GetBaseInfo calls run one after the other.
				getBaseInfoPayType();
			}
			break;

			case Msg_Get_Base_Info_PayType: {//支付方式
				// Same caching as the money-type case; a later reply leaves a list that is already
				// cached untouched.
				if (CommonUtils.payTypeList == null) {
					try {
						CommonUtils.payTypeList = XmlHelper.deSerializePayTypeList(msg.obj.toString())
								.getPayTypeList();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				setBaseDataPayType();
			}
			break;

			case 10: {//提交前选择职员
				hideLoadingBar();
				// The workflow's fixed UserList becomes the preselected key of the multi-select
				// picker; an empty value opens the picker with no key.
				String names = msg.obj != null ? msg.obj.toString() : "";

				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				if (!TextUtils.isEmpty(names)) {
					intent.putExtra("key", names);
				}
				intent.putExtra("title", "选择职员");
				startActivityForResult(intent, SELECTEMPLOYEE);
			}
			break;

			case 102://提交结果，处理提交后选择职员流程
				// msg.obj is the raw AddOACostCancel reply, which IsAfterSelectedUser parses as
				// JSON.
				IsAfterSelectedUser(msg.obj.toString());
				break;
			case 11:// 无需选择职员，直接提交
				submitToServer();
				break;
			// These codes only show the message text and hide the loading bar.
			case 104:
			case 106:
				hideLoadingBar();
				alert(msg.obj.toString());
				break;
			case 8000:
				theLarge = (String)msg.obj;
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jz_feiyong_baoxiaodan);
		cxt = this;
		AppManager.getAppManager().addActivity(this);

		CommonHelper.initSystemBar(cxt);// 激活状态栏设置

		// 初始化id
		UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
		getBaseInfoMoneyType();

		// 初始化view
		initView();
		// 设置点击
		setClickListener();
		// 货币类型
		if (CommonUtils.moneyTypeList == null) {
			getBaseInfoMoneyType();
		} else {
			setBaseDataMoneyType();
		}
		// 支付方式
		if (CommonUtils.payTypeList == null) {
			getBaseInfoPayType();
		} else {
			setBaseDataPayType();
		}
	}
	
	/**
	 * 提交到服务器
	 */
	private void submitToServer() {
		// getValues reads the form at call time, including mUserList, so this must run after any
		// picker result has been stored.
		BaoXiaoDan baoxiaodan = getValues();
		// 报销单的xml
		String xml = CommonHelper.createBaoXiaoDanXml(baoxiaodan);
		Log.e(tag, "xml=" + xml);
		HashMap<String, Object> param = CommonUtils.getParamCommonHashMap(cxt);
		param.put("Value", xml);
		// The server reply comes back as handler message 102.
		AsynTaskWebService webService = new AsynTaskWebService(this, "AddOACostCancel", param, handler, 102);
		webService.execute();
	}
	
	/**
	 * 获取货币类型
	 */
	private void getBaseInfoMoneyType() {

		HashMap<String, Object> hashMap = CommonUtils.getParamCommonHashMap(cxt);
		// Asks GetBaseInfo for entity 946; the XML reply arrives as message 100.
		hashMap.put("entityID", 946);

		Log.e(tag, "param=" + hashMap.toString());

		AsynTaskWebService asynTaskWebService = new AsynTaskWebService(this, "GetBaseInfo",
				hashMap, handler, Msg_Get_Base_Info_MoneyType);
		asynTaskWebService.execute();
	}

	/**
	 * 获取支付方式
	 */
	private void getBaseInfoPayType() {

		HashMap<String, Object> hashMap = CommonUtils.getParamCommonHashMap(cxt);
		// Asks GetBaseInfo for entity 422; the reply arrives as message 101.
		hashMap.put("entityID", 422);

		Log.e(tag, "param=" + hashMap.toString());

		AsynTaskWebService asynTaskWebService = new AsynTaskWebService(this, "GetBaseInfo",
				hashMap, handler, Msg_Get_Base_Info_PayType);
		asynTaskWebService.execute();
	}

	/**
	 * Builds the bill from the current widgets and fields. The check boxes are sent as plain
	 * booleans, false when unchecked.
	 */
	private BaoXiaoDan getValues() {
		// 初始化报销单对象
		BaoXiaoDan baoxiaodan = new BaoXiaoDan();
		baoxiaodan.setEmployeeID(mEmployeeID);//职员id
		baoxiaodan.setOrganizationID(mOrganizationID);//组织id
		baoxiaodan.setDepartMentID(mDepartmentID);//部门id
		baoxiaodan.setCurrencyID(moneyTypeId);//货币类型id
		baoxiaodan.setSettleTypeID(payTypeId);//支付方式id
		baoxiaodan.setCancelDate(etTime.getText().toString());//报销日期
		baoxiaodan.setBorrowDate(etBorrowDate.getText().toString());//借款日期
		baoxiaodan.setBackAmount(cbRepayment.isChecked());//是否还款
		baoxiaodan.setDirectCancel(cbBaoXiao.isChecked()); //是否直接报销
		// A blank borrow amount is sent as 0.0; any other text goes through Double.parseDouble,
		// which throws NumberFormatException if it is not a number.
		if(TextUtils.isEmpty(etBorrowMoneyNum.getText().toString().trim())) {
			baoxiaodan.setBorrowAmount(0.0);//借款金额
		} else {
			baoxiaodan.setBorrowAmount(Double.parseDouble(etBorrowMoneyNum.getText().toString().trim()));//借款金额
		}
		baoxiaodan.setDescription(etRemark.getText().toString());//描述
		baoxiaodan.setItemList(itemList);//子项集合
		baoxiaodan.setUserList(mUserList);
		baoxiaodan.setImages(accessories);
		return baoxiaodan;
	}
	

	/**
	 * 绑定货币类型spinner
	 */
	private void setBaseDataMoneyType() {
		// 数据绑定
		if (CommonUtils.moneyTypeList != null) {
			// Each MoneyTypeBean's value becomes the id and its name becomes the label, kept in
			// list order.
			List<IdNameBean> idNameBeanList = new ArrayList<IdNameBean>();
			for (MoneyTypeBean moneyTypeBean : CommonUtils.moneyTypeList) {
				IdNameBean idNameBean = new IdNameBean();
				idNameBean.setId(moneyTypeBean.getValue());
				idNameBean.setName(moneyTypeBean.getName());
				idNameBeanList.add(idNameBean);
			}
			SpinnerTextViewAdapter adapter = new SpinnerTextViewAdapter(cxt,
					R.layout.jz_item_textview_left, idNameBeanList);
			spMoneyType.setAdapter(adapter);
		}
	}

	/**
	 * 绑定支付方式
	 */
	private void setBaseDataPayType() {
		if (CommonUtils.payTypeList != null) {
			List<IdNameBean> idNameBeanList = new ArrayList<IdNameBean>();
			for (PayTypeBean payTypeBean : CommonUtils.payTypeList) {
				IdNameBean idNameBean = new IdNameBean();
				idNameBean.setId(payTypeBean.getValue());// 设置id
				idNameBean.setName(payTypeBean.getName());// 设置name
				idNameBeanList.add(idNameBean);
			}
			SpinnerTextViewAdapter adapter = new SpinnerTextViewAdapter(cxt,
					R.layout.jz_item_textview_left, idNameBeanList);
			spPayType.setAdapter(adapter);
		}
	}

	/**
	 * listview 长按菜单选中的明细
	 */
	private BaoXiaoDanItem selectedItem;
	/**
	 * Row index saved on long press; the request-2 result replaces the item at this index, so it
	 * must still point to the edited row.
	 */
	private int position;//listview选中行

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		//获取AdapterContextMenuInfo为了知道你长按的item
		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		//获取你长按item的Position
		int id = adapterContextMenuInfo.position;
		position = id;
		selectedItem = (BaoXiaoDanItem) lv_additem.getItemAtPosition(id);
		// Menu item ids 1 and 2 match the entries added by the context-menu listener set up in
		// initView.
		switch (item.getItemId()) {
		case 1:
			deletedialog(selectedItem);
			break;
		case 2:
			modify(selectedItem);
			break;
		}
		// Returning false lets normal menu processing carry on after this handler.
		return false;
	}

	/**
	 *明细修改
	 */
	private void modify(BaoXiaoDanItem selectedItem) {
		Intent intent = new Intent(cxt, AddBaoXiaoDanItemActivity.class);
		intent.putExtra("item", selectedItem);
		// Request code 2 marks an edit, apart from an add (request 1); both come back with result
		// code 2 and an item extra.
		startActivityForResult(intent, 2);
	}

	/*
	 * 删除对话框
	 */
	private void deletedialog(final BaoXiaoDanItem selectedItem) {
		CommonDialog dialog = new CommonDialog(cxt, "您确定要删除吗？", "取消", "确定") {
			@Override
			public void onBtnRightClick() {

				// Removes by object equality, then refreshes the adapter and the count label, so
				// three items become 报销单明细（2）.
				itemList.remove(selectedItem);
				adapter.notifyDataSetChanged();
				tv_detailZ.setText("报销单明细" + "（" + itemList.size() + "）");
				this.dismiss();
			}

			@Override
			public void onBtnLeftClick() {
				this.dismiss();
			}
		};
		dialog.show();
	}

	/**
	 * 设置控件监听事件
	 */
	private void setClickListener() {
		spMoneyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The id is taken from the tag of the row view; if there is no view or tag, the
				// previous id is kept, which is -1 before any selection.
				if (view != null && view.getTag() != null) {
					moneyTypeId = (int) view.getTag();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// 监听支付方式事件
		spPayType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (view != null && view.getTag() != null) {
					payTypeId = (int) view.getTag();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		cbRepayment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The borrow date picker and the amount entry are enabled only while repayment is
				// checked; getValues reads them either way.
				if(isChecked) {
					ivSelectDate.setEnabled(true);
					etBorrowMoneyNum.setEnabled(true);
				} else {
					ivSelectDate.setEnabled(false);
					etBorrowMoneyNum.setEnabled(false);
				}
			}
		});
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		ly_detail = $(LinearLayout.class, R.id.ly_detail);
		ly_detailZ = $(LinearLayout.class, R.id.ly_detailZ);
		ly_detailZ.setOnClickListener(this);
		iv_detailZ = $(ImageView.class, R.id.iv_detailZ);
		tv_detailZ = $(TextView.class, R.id.tv_detailZ);
		tv_detailZAdd = $(TextView.class, R.id.tv_detailZAdd);
		tv_detailZAdd.setOnClickListener(this);
		// The accessory view gets this activity and the handler, and bind(accessories) ties it to
		// the list that getValues sends; a bind failure is only logged.
		av_checkwork = $(AccessoryView.class, R.id.av_journal);
		av_checkwork.bindActivityAndHandler(this, handler);
		try {
			av_checkwork.bind(accessories);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 顶部
		ibBack = (ImageButton) findViewById(R.id.bt_back);
		ibBack.setImageResource(R.drawable.imageback);
		ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);

		tvTitle = (TextView) findViewById(R.id.titlestring);
		tvTitle.setText("费用报销单");

		btnList = (Button) findViewById(R.id.bt_tlist);
		btnList.setOnClickListener(this);

		ivSelectEmployee = (ImageView) findViewById(R.id.imgbt_employee);
		ivSelectEmployee.setOnClickListener(this);
		ivSelectTime = (ImageView) findViewById(R.id.imgbt_time);
		ivSelectTime.setOnClickListener(this);
		ivSelectDate = (ImageView) findViewById(R.id.ivBorrowDate);
		ivSelectDate.setOnClickListener(this);

		// The reimbursement date defaults to today and cannot be typed; it changes only through
		// selectDateDialog.
		etTime = ((TextBox) findViewById(R.id.et_time)).getEditText();
		etTime.setText(getNowDate());
		etTime.setEnabled(false);
		
		etBorrowDate = ((TextBox) findViewById(R.id.etBorrowDate)).getEditText();
		etBorrowDate.setEnabled(false);
		etBorrowMoneyNum = ((TextBox) findViewById(R.id.etBorrowMoneyNum)).getEditText();
		// Disabled at start to match the unchecked repayment box; the check listener turns them
		// back on.
		ivSelectDate.setEnabled(false);
		etBorrowMoneyNum.setEnabled(false);		
		etRemark = ((TextBox) findViewById(R.id.etRemark)).getEditText();

		auto_employee = ((AutoCompleteTextBox) findViewById(R.id.auto_employee)).getAuto();
		// Defaults the employee to the current user from config and SelfInfo, so a bill can be
		// submitted without opening the picker.
		mEmployeeName = CommonHelper.getConfigSingleStringKey(cxt, "Contact");
		mEmployeeID = CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID);
		mOrganizationID = SelfInfo.OrganizationID;
		mDepartmentID = SelfInfo.DepartmentID;
		if(!TextUtils.isEmpty(mEmployeeName)) {
			auto_employee.setText(mEmployeeName);
		}

		// 设置货币类型spinner
		spMoneyType = ((DropdownList) findViewById(R.id.spMoneyType)).getSp();
		// 设置支付方式spinner
		spPayType = ((DropdownList) findViewById(R.id.spPayType)).getSp();
		cbBaoXiao = (CheckBox) findViewById(R.id.cbBaoXiao);
		cbRepayment = (CheckBox) findViewById(R.id.cbRepayment);
		bt_photo = (Button) findViewById(R.id.bt_Photo);
		bt_photo.setOnClickListener(this);
		bt_save = (Button) findViewById(R.id.bt_save);
		bt_save.setOnClickListener(this);
		bt_additem = (Button) findViewById(R.id.bt_additem);
		bt_additem.setOnClickListener(this);
		lv_additem = (MyListView) findViewById(R.id.lv_additem);
		//      listView的长按菜单
		lv_additem.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("操作");    //设置上下文菜单标题
				// Item ids 1 and 2 are the ones onContextItemSelected switches on.
				menu.add(0, 1, 0, "删除");
				menu.add(0, 2, 0, "修改");
			}
		});
	}

	/**
	 * 提交前判断是否为空
	 * @return
	 */
	private boolean canSubmit() {
		// Checks only that an employee name and a date are present and that at least one item
		// exists; the first missing field is reported and stops the submit.
		if (TextUtils.isEmpty(auto_employee.getText().toString())) {
			alert("请选择职员");// 请先选择职员
			return false;
		}

		if (TextUtils.isEmpty(etTime.getText().toString())) {
			alert("请录入时间");
			return false;
		}
		if (itemList == null || itemList.size() == 0) {
			alert("请添加明细");
			return false;
		}

		return true;
	}

	/**
	 * 界面点击事件
	 * 1、职员选择事件
	 * 2、时间选择事件
	 * 3、提交事件
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_detailZAdd) {
			// Both add controls open the item screen with request code 1; the new item comes back
			// with result code 2.
			startActivityForResult(new Intent(cxt, AddBaoXiaoDanItemActivity.class), 1);
		} else if (id == R.id.ly_detailZ) {
			if (isdetailZ) {
				isdetailZ = false;
				lv_additem.setVisibility(View.GONE);
				iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_you);
			} else {
				isdetailZ = true;
				lv_additem.setVisibility(View.VISIBLE);
				iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_xia);
			}
		} else if (id == R.id.bt_Photo) {
			av_checkwork.showdialogAddAcc(handler);
		} else if (id == R.id.bt_save) {
			//提交前判断是否可以提交
			if (canSubmit()) {
				// 显示等待。。。
				loading(cxt, "正在提交...");
				// Starts the submit chain; the loading bar stays up until a failure, an opened
				// picker or the end of the bill.
				WorkFlowBeforeSelectedUser(SELECTEMPLOYEE);
			}
		} else if (id == R.id.bt_additem) {
			startActivityForResult(new Intent(cxt, AddBaoXiaoDanItemActivity.class), 1);
		} else if (id == R.id.bt_back) {
			this.finish();
		} else if (id == R.id.bt_tlist) {//单据列表
			Intent intent = new Intent(cxt, MyApplicationActivity.class);
			intent.putExtra("EntityID", 2271876);
			intent.putExtra("Title", "报销单列表");
			startActivity(intent);
		} else if (id == R.id.imgbt_employee) {//职员选择
			Intent intent = new Intent(cxt, WorkerSelectActivity.class);
			intent.putExtra("param", "single");
			// The single-select employee picker also uses request code 1; its result is told apart
			// from a new item by result code 1.
			startActivityForResult(intent, 1);
		} else if (id == R.id.imgbt_time) {//时间选择
			selectDateDialog(etTime, cxt);
		} else if (id == R.id.ivBorrowDate) {//借款日期选择
			selectDateDialog(etBorrowDate, cxt);
		}

	}

	/**
	 * 提交结果回调，判断是否提交后选择职员
	 * @param obj
	 */
	private void IsAfterSelectedUser(Object obj) {//是否启用流程
		// Reads IsSelected, id and Return from the submit reply and keeps id and Return for the
		// approver steps. If IsSelected is false the bill is done and the activity closes with
		// result 2; a JSON error shows 提交失败.
		if (obj == null) {
			return;
		}
		JSONObject json;
		try {
			json = new JSONObject(obj.toString());
			boolean selected = json.getBoolean("IsSelected");
			mBillID = Integer.parseInt(json.getString("id"));
			htReturn = json.getString("Return");
			if(selected) {
				this.getSelectedUserList();
			} else {
				hideLoadingBar();
				alert("提交成功");// 提交成功
				setResult(2);
				this.finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			hideLoadingBar();
			alert("提交失败");
		}
	}

	/**
	 * 提交后选择用户列表
	 */
	private void getSelectedUserList() {
		// The task is given htReturn from the submit reply to look up candidate approvers.
		GetWorkFlowAfterSelectedUserListAsync selectAsync = new GetWorkFlowAfterSelectedUserListAsync(cxt, htReturn);
		selectAsync.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object arguments) {
				String selectedKey = arguments == null ? "" : arguments.toString();
				// 分隔符由分号改为逗号
				selectedKey = selectedKey.replace(';', ',');
				hideLoadingBar();
				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				if (!TextUtils.isEmpty(selectedKey)) {
					intent.putExtra("key", selectedKey);
					intent.putExtra("aftersubmit", true);
				}
				intent.putExtra("title", "选择职员");
				startActivityForResult(intent, AFTERSELECTEMPLOYEE);
			}
		});
		selectAsync.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object arg0, Object arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 12;
				msg.obj = arg1;
				handler.sendMessage(msg);
			}
		});
		selectAsync.execute();
	}

	/**
	 * 提交的时候选择职员
	 */
	private void WorkFlowBeforeSelectedUser(final int flag) {// 查询是否提交时选择职员
		// Asks whether the workflow needs approvers chosen before submitting. The answer reaches
		// the handler as message 10 with the fixed UserList, as 11 to submit directly, or as 12 on
		// failure.
		WorkFlowSelectedUserAsync selectedUserAsync = new WorkFlowSelectedUserAsync(cxt, mMsgID, 2271876);
		selectedUserAsync.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object arguments) {
				// A null or empty answer posts no message, so the loading bar stays shown.
				if (arguments != null) {
					String json = arguments.toString();
					Log.e("wj", json);
					if (!TextUtils.isEmpty(json)) {
						try {
							JSONObject object = new JSONObject(json);
							boolean selected = object.getBoolean("IsSelected");
							if (selected) {
								String value = object.getString("UserList");// 流程固定相关人员
								Message msg = handler.obtainMessage();
								msg.what = 10;// 固定职员
								msg.arg1 = flag;
								msg.obj = value;
								handler.sendMessage(msg);
							} else {
								// 提交申请单
								handler.sendEmptyMessage(11);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(12, "提交失败"));
						}
					}
				}
			}
		});
		selectedUserAsync.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object arg0, Object arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 12;
				msg.obj = arg1;
				handler.sendMessage(msg);
			}
		});
		selectedUserAsync.execute();

	}
	/**
	 * 绑定报销单明细list
	 * @param itemList
	 */
	private void bindlistview(List<BaoXiaoDanItem> itemList) {
		if (itemList != null && itemList.size() > 0) {
			// A new adapter over the passed list is created on every add.
			adapter = new AddBaoXiaoDanItemAdapter(itemList, cxt);
			lv_additem.setAdapter(adapter);
		}
		tv_detailZ.setText("报销单明细" + "（" + itemList.size() + "）");
		// Adding an item always expands the list and shows the down arrow, even if the list was
		// collapsed.
		isdetailZ = true;
		lv_additem.setVisibility(View.VISIBLE);
		iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_xia);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the image results 30 and 31 are handled inside this branch; the request-code checks
		// further down run for every result code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 31:// 相册选图
				// Both image sources go to ImageTuyaActivity with request 6789; the gallery path
				// comes from the returned data and the camera path from theLarge.
				Intent intent = new Intent(cxt, ImageTuyaActivity.class);
				intent.putExtra("path", getUriString(FeiyongBaoxiaodanActivity.this, data));
				intent.putExtra("position", 0);
				startActivityForResult(intent, 6789);
				break;
			case 30:// 拍照
				Intent intent1 = new Intent(cxt, ImageTuyaActivity.class);
				intent1.putExtra("path", theLarge);
				intent1.putExtra("position", 0);
				startActivityForResult(intent1, 6789);
				break; 
			}
		}else if(requestCode == 6789){//添加返回来的url到av
		if (data == null) {
			return;
		}
		String resultstr = data.getStringExtra("url");
		if (resultstr == null || resultstr.equals("")) {

		} else {
			// 添加返回来的url到av
			av_checkwork.updateAccessoryView(resultstr);
		}
	}
		// Request 1 carries two results. Result code 1 is an Employee from the picker, which also
		// replaces the organization and department ids; result code 2 is a new detail item.
		if (requestCode == 1) {
			if (resultCode == 1) {
				Employee reEmployee = (Employee) data.getSerializableExtra("employee");
				auto_employee.setText(reEmployee.getName());
				mEmployeeID = reEmployee.getEmployeeID();
				mEmployeeName = reEmployee.getName();
				mOrganizationID = reEmployee.getOrgID();
				mDepartmentID = reEmployee.getDeptID();
				auto_employee.performCompletion();
			}
			// 报销单明细
			else if (resultCode == 2) {
				BaoXiaoDanItem item = (BaoXiaoDanItem) data.getSerializableExtra("item");
				itemList.add(item);
				bindlistview(itemList);

			}
		}
		if (requestCode == 2) {
			if (resultCode == 2) {
				BaoXiaoDanItem item = (BaoXiaoDanItem) data.getSerializableExtra("item");
				// Replaces the item in place at the long-pressed index so the row order stays the
				// same.
				itemList.remove(position);
				itemList.add(position, item);
				adapter.notifyDataSetChanged();
				tv_detailZ.setText("报销单明细" + "（" + itemList.size() + "）");
			}
		}

		// Any return from the pre-submit picker leads on. With no data it stops with 没有选择用户; if no
		// id came back, mUserList keeps its earlier value and the bill is still submitted.
		if (requestCode == SELECTEMPLOYEE) {
			if (data == null) {
				hideLoadingBar();
				alert("没有选择用户");
				return;
			}
			String ids = data.getStringExtra("id");
			if (!TextUtils.isEmpty(ids)) {
				mUserList = ids.replace(';', ',');
			}
			loading(cxt, "正在提交...");// 显示等待。。。
			submitToServer();
		}
		if (requestCode == AFTERSELECTEMPLOYEE) {// 选择职员
			mUserList = "";
			if (data != null) {
				String ids = data.getStringExtra("id");
				if (!TextUtils.isEmpty(ids)) {
					mUserList = ids.replace(';', ',');
				}
			}
			// This runs even when the picker returned nothing, with an empty mUserList together
			// with the bill id and Return string saved from the submit reply.
			dealSelectedUser(mBillID);
		}

	}

	/**
	 *提交后选择人员 
	 */
	private void dealSelectedUser(int billID) {
		// Sends the bill id, the chosen ids and htReturn from the submit reply. On success the
		// activity always ends with result 2, and 提交成功 is shown only when some approver was
		// chosen.
		WorkFlowAfterSelectedUserAsync selectedUserAsync = new WorkFlowAfterSelectedUserAsync(cxt, mMsgID, 2271876, billID, mUserList, htReturn);
		selectedUserAsync.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object arguments) {
				// 如果选择流程提交成功后 流程提交
				if (!TextUtils.isEmpty(mUserList)) {
					alert("提交成功");// 提交成功
					setResult(2);
					finish();
				} else {
					setResult(2);
					finish();
				}

			}
		});
		selectedUserAsync.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object arg0, Object arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 12;
				msg.obj = arg1;
				handler.sendMessage(msg);
			}
		});
		selectedUserAsync.execute();
	}

	@Override
	protected void onDestroy() {
		// Only defers to the base class; the activity was registered with AppManager in onCreate.
		super.onDestroy();
	}
}
