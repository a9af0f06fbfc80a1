/*
 * Runs the material requisition bill screen: it creates a new bill or, when the intent carries a
 * bill ID, loads an existing one for approval, reply or viewing. onCreate builds the views and
 * fills the warehouse spinner from the local database. It then starts an async load of use types
 * and reads the intent to pick the mode; an existing bill's data arrives through
 * NowDealerAsyncListener and showBill. The form lives in fields such as warehouseid, EmpID,
 * DeptID, MatUseTypeID and list, which getBill turns into the submitted bill. Submitting or
 * approving goes through server-side workflow steps that may open the employee picker before or
 * after the call. Each async result is routed through the handler or onActivityResult, and success
 * ends with setResult(2) and finish.
 */
package jeez.pms.mobilesys.material;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.smartshell.bluetooth.SmartshellBt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.AutoCompleteEmployeeAdapter;
import jeez.pms.adapter.MaterialListAdapter;
import jeez.pms.adapter.SpinnerAdapter;
import jeez.pms.asynctask.AsyhncApprove;
import jeez.pms.asynctask.CreateWareHouseBillAsync;
import jeez.pms.asynctask.GetNowDealerAsync;
import jeez.pms.asynctask.GetTypeByEntityAsync;
import jeez.pms.asynctask.GetWHQtyAsync;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.ReplyAsyhnc;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.CommonItem;
import jeez.pms.bean.CommonItems;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.Employee;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.GetWHQtyEntity;
import jeez.pms.bean.Material;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.bean.PersonalData;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.WareHouseBill;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MaterialDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.WareHouseDb;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.MaterialActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.SelectDeptAndOrgActivity;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.DropdownList;
import jeez.pms.view.MyListView;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class NewMaterialBillActivity extends BaseActivity {
	private static final String TAG = "material";

	private Context context;// 上下文
	private Button btn_disagree, btn_agree;// 同意，不同意
	private Button bt_Photo, bt_list;// 选择照片，申领单列表
	private Button mPhoto, btnCommunicate;// 插入图片
	private ImageButton bt_back; // 返回按钮
	private AutoCompleteTextView material_picker;

	private ImageView imgbtn_picker;
	private ImageView imgbtn_material_applydate;// 时间选择器
	private ImageView mIVDept;
	private EditText material_applydate;
	private EditText material_note;// 备注
	private Spinner sp_house;// 物料库
	private Spinner sp_use;// 物料用途
	private FrameLayout Lay_material_dept;
	private AutoCompleteTextView mAutoDept;
	private ContentValue mDept;

	/**
	 * Department and employee IDs sent with the bill; validate rejects values of zero or less.
	 * They start from the local profile and config, then picker results, autocomplete clicks or a
	 * loaded bill overwrite them.
	 */
	private int DeptID;
	private int EmpID;
	private AccessoryView av_checkwork;// 附件控件
	private OpinionsView ov;// 审批意见控件

	private static final String tag = NewMaterialBillActivity.class
			.getSimpleName();
	/**
	 * Request codes for startActivityForResult, dispatched in onActivityResult. SELECTEMPLOYEE
	 * picks approvers before the submit or approval call. AFTERSELECTEMPLOYEE picks them after the
	 * server's reply asks for a selection.
	 */
	private static final int AFTERSELECTEMPLOYEE = 9;
	private static final int SELECTED_COMMUNICATE = 8;
	private static final int SELECTEMPLOYEE = 3;
	private static final int REQUESTCODE_DEPT = 1;
	private static final int ADDMATERIAL = 5;
	private static final int SELECTED_CODE = 7;
	private static final int Select_PHOTO = 10;

	/**
	 * warehouse and warehouseid come from the selected spinner row: its text and its tag, parsed
	 * as an int.
	 */
	private String warehouse;
	private int warehouseid;
	/**
	 * mBillID stays 0 for a new bill; IsAfterSelectedUser can set it from the server's "id" field
	 * after submission.
	 */
	private int mBillID;
	private int MatUseTypeID;
	/**
	 * IsCommunicate == 1 turns the screen into reply mode, where the agree buttons are hidden and
	 * btnCommunicate sends a reply.
	 */
	private int IsCommunicate = 0;
	private boolean mIsAddNew;
	/**
	 * Set by the agree and disagree buttons before validation, and passed to the approval and
	 * reply calls.
	 */
	private boolean mIsAgree;
	private String mSourceID;
	/**
	 * Comma-separated employee IDs from the picker, passed to the approval and after-selection
	 * workflow calls.
	 */
	private String mUserList = "";

	/**
	 * Only GetOneMaterialRequest sets this, from the intent. A value of 1 hides editing controls,
	 * makes validate pass at once, and makes Approval send an empty bill XML.
	 */
	private int ReadOnly = 0;

	private int mMsgID;
	private Material selectedItem;
	/**
	 * Material rows shown in the list and sent in getBill. MaterialActivity results and scans
	 * append to it, and showBill clears and refills it.
	 */
	private List<Material> list = new ArrayList<Material>();
	private Dialog dialog;
	private TextView dialog_textview;
	private MaterialListAdapter adapter;
	private ListView materialListView;
	private LinearLayout ly_detail, ly_detailZ;
	private TextView tv_detailZ, tv_detailZAdd;
	private TextView tv_cehui;

	private ImageView iv_detailZ;
	private boolean isdetailZ = true;
	/**
	 * Photo path stored by handler message 8000 and passed to ImageTuyaActivity when request 30
	 * returns.
	 */
	private String theLarge = "";
	private SmartshellBt smartshellbtobj;
	private final int SCANCODE = 2;

	private List<Accessory> accessories = new ArrayList<Accessory>();

	/**
	 * The "Return" value from a submit or approval reply, handed to the after-selection workflow
	 * tasks.
	 */
	private String htReturn = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: initView must fill the view fields before BindWareHouse and setlistener
		// use them. GetOneMaterialRequest reads ReadOnly from the intent, so the ReadOnly block
		// must come after it.
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_materialbill_requisition);
		CommonHelper.initSystemBar(this);
		context = this;
		AppManager.getAppManager().addActivity(this);
		CrashHandler.getInstance().init(this);
		initView(); // 初始化View
		BindWareHouse(); // 绑定仓库
		getTypeByEntity(); // 绑定物料用途
		setlistener();// 设置监听器
		super.Sync(context, NewMaterialBillActivity.this, 2);
		// Rebinds the warehouse spinner once the base-class sync reports success.
		OkListenerSource.addListener(SyncOkListener);
		GetOneMaterialRequest();

		// Read-only mode hides every add and pick control and disables the inputs, so the form can
		// only be viewed.
		if (ReadOnly == 1) {
			av_checkwork.setAddBtnVisible(false);
			tv_detailZAdd.setVisibility(View.GONE);
			imgbtn_picker.setVisibility(View.GONE);
			mIVDept.setVisibility(View.GONE);
			mPhoto.setVisibility(View.GONE);
			imgbtn_material_applydate.setVisibility(View.GONE);

			tv_detailZAdd.setEnabled(false);
			sp_house.setEnabled(false);
			sp_use.setEnabled(false);
			material_picker.setEnabled(false);
			material_applydate.setEnabled(false);
			material_note.setEnabled(false);
			imgbtn_picker.setEnabled(false);
			mIVDept.setEnabled(false);
			material_note.setEnabled(false);
			mPhoto.setEnabled(false);
			imgbtn_material_applydate.setEnabled(false);
		}

	}

	// 部门选择
	public void selectDept(View view) {
		// The chosen department comes back in the REQUESTCODE_DEPT branch of onActivityResult.
		Intent intent = new Intent(context, SelectDeptAndOrgActivity.class);
		intent.putExtra("param", "选择部门");
		startActivityForResult(intent, REQUESTCODE_DEPT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the photo codes 30 (camera) and 31 (album) need RESULT_OK. Both open
		// ImageTuyaActivity for annotation with request 6789. The annotated image is taken only
		// when 6789 returns with a result code other than RESULT_OK.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 30:
				Intent cameraIntent = new Intent(context, ImageTuyaActivity.class);
				cameraIntent.putExtra("path", theLarge);
				cameraIntent.putExtra("position", 0);
				startActivityForResult(cameraIntent, 6789);
				break;

			case 31:
				Intent albumIntent = new Intent(context, ImageTuyaActivity.class);
				albumIntent.putExtra("path", getUriString(this, data));
				albumIntent.putExtra("position", 0);
				startActivityForResult(albumIntent, 6789);
				break;
			}
		} else if (requestCode == 6789) {
			if (data == null) {
				return;
			}
			String url = data.getStringExtra("url");
			// A non-empty url from the annotation screen is added to the attachment view.
			if (url != null && !url.equals("")) {
				av_checkwork.updateAccessoryView(url);
			}
		}
		// 部门名称
		if (requestCode == REQUESTCODE_DEPT) {
			if (data != null) {
				mDept = (ContentValue) data.getSerializableExtra("SelectValue");
				// The ContentValue value is the department ID; it is stored in DeptID and in the
				// text box tag.
				DeptID = mDept.getValue();
				mAutoDept.setText(mDept.getText());
				mAutoDept.setTag(mDept.getValue());
			}
			// 添加明细
		} else if (requestCode == ADDMATERIAL) {
			if (data != null) {
				@SuppressWarnings("unchecked")
				List<Material> temp = (List<Material>) data
						.getSerializableExtra("material");
				if (temp != null && temp.size() > 0) {
					// Returned rows are appended to the existing ones, and stock is then fetched
					// again for the whole list in the current warehouse.
					list.addAll(temp);
					int kid = data.getIntExtra("KID", 0);
					setWareHouseQuantity(list, kid);
				} else {
					alert("没有返回");
				}
			}
		} else if (requestCode == SELECTED_COMMUNICATE) {
			if (data != null) {
				String Result = data.getStringExtra("Activity");
				if (Result.equals("finish")) {
					setResult(2);
					finish();
				}
			}
			// 选择人员
		} else if (requestCode == SELECTED_CODE) {
			if (data != null) {
				Employee tempemployee = (Employee) data
						.getSerializableExtra("employee");
				// Shows "number(name)", with an empty string for a null part; for example, number
				// A01 with no name gives "A01()".
				material_picker
						.setText((tempemployee.getNumber() == null ? ""
								: tempemployee.getNumber())
								+ "("
								+ (tempemployee.getName() != null ? tempemployee
										.getName() : "") + ")");// 领料人

				material_picker.performCompletion();
				// Both IDs come from the picked employee, so the department follows the picker.
				EmpID = tempemployee.getEmployeeID();
				DeptID = tempemployee.getDeptID();
				mAutoDept.setText(tempemployee.getDeptName());
				mAutoDept.setTag(tempemployee.getDeptID());
			}
			// 多选人
		} else if (requestCode == SELECTEMPLOYEE) {
			// A null result means the picker was cancelled: the loading bar is hidden and nothing
			// is submitted.
			if (data == null) {
				hideLoadingBar();
				alert("没有选择用户");
				return;
			}
			String userlist = data.getStringExtra("id");
			if (!TextUtils.isEmpty(userlist)) {
				// The picker joins IDs with ';' and the server calls expect ','; for example,
				// "12;15" becomes "12,15". An empty result keeps the previous mUserList.
				mUserList = userlist.replace(';', ',');
			}
			// New bills are created on the server; existing ones go through approval. Both replies
			// continue in IsAfterSelectedUser.
			if (mIsAddNew) {
				loading(context, "正在提交...");
				submitToServer(); // 提交入库
			} else {
				loading(context, "正在处理...");
				Approval(1); // 审批提交
			}
			//选择人员处理 
		} else if (requestCode == AFTERSELECTEMPLOYEE) {
			if (data != null) {
				String userlist = data.getStringExtra("id");
				if (!TextUtils.isEmpty(userlist)) {
					mUserList = userlist.replace(';', ',');
				}
			}
			dealSelectedUser(mBillID);
		}
		else if(requestCode == SCANCODE && resultCode == RESULT_CANCELED && data != null)
		{
			Bundle bundle = data.getExtras();
			if(bundle != null)
			{
				setscanresult(bundle.getString("bar_code"));
			}
		}
	}

	/**
	 * 执行选择员工之后(处理工作流任务)
	 */
	private void dealSelectedUser(int mBillID) {
		// Last workflow step after approvers are picked post-submit. It sends the message ID,
		// entity number 648 (also used by GetNowDealer, the before-selection task and the list
		// screen), the bill ID, the picked users and htReturn.
		WorkFlowAfterSelectedUserAsync async = new WorkFlowAfterSelectedUserAsync(
				context, mMsgID,
				648, mBillID, mUserList, htReturn);
		async.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object arg1) {
				// The screen closes only when users were picked; with an empty mUserList it stays
				// open.
				if (!TextUtils.isEmpty(mUserList)) {
					if (mIsAddNew) {
						alert("提交成功");
					} else {
						alert("处理成功");
					}
					setResult(2); // 跳转到列表页，刷新数据
					finish();
				}
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = arg1;
				handler.sendMessage(msg);
			}
		});
		async.execute();
	}

	@SuppressWarnings("unchecked")
	private void setWareHouseQuantity(final List<Material> list, final int kid) {
		// Builds a comma list of material IDs for the stock request; for example, IDs 3 and 7 give
		// "3,7," and the last comma is cut to give "3,7". An empty list sends no request.
		if (list != null && list.size() > 0) {
			String materialids = "";
			for (Material item : list) {
				materialids += item.getMaterialID() + ",";
			}
			materialids = materialids.substring(0, materialids.length() - 1);
			Log.i("warehouseid", String.valueOf(warehouseid));
			Log.i("materialids", String.valueOf(materialids));
			loading(context, "获取中，请稍候...");
			GetWHQtyAsync async = new GetWHQtyAsync(context, warehouseid,
					materialids);
			async.OkListenerSource.addListener(new MyEventListener() {

				@Override
				public void doEvent(Object sender, Object arg1) {
					List<GetWHQtyEntity> entities = (List<GetWHQtyEntity>) arg1;
					if (entities != null) {
						for (GetWHQtyEntity entity : entities) {
							setQuantity(entity, list);
						}
					}
					// The list is rebound even when no stock entities come back, so new rows still
					// appear, just without stock.
					bindMaterialsList(list, kid);
					hideLoadingBar();
				}

			});
			// Failures post message 10, which hides the loading bar and shows the error.
			async.FailedListenerSource.addListener(new MyEventListener() {

				@Override
				public void doEvent(Object sender, Object arg1) {
					Message msg = handler.obtainMessage();
					msg.what = 10;
					msg.obj = arg1;
					handler.sendMessage(msg);

				}

			});
			async.execute();
		}
	}

	/**
	 * Sets the stock on every row whose material ID matches, so duplicate rows of one material all
	 * get it.
	 */
	private void setQuantity(GetWHQtyEntity entity, List<Material> list) {
		for (Material material : list) {
			if (material.getMaterialID() == entity.getMaterialID()) {
				material.setStock(entity.getQuantity());
			}
		}
	}

	private void reply() {
		// Empty replies are rejected before any request is sent.
		String content = $(EditText.class, R.id.et_sug).getText().toString();
		if (TextUtils.isEmpty(content)) {
			alert("请输入回复内容！");
			return;
		}

		loading(context, "正在发送...");
		ReplyAsyhnc async = new ReplyAsyhnc(context, mMsgID, content);
		async.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object arg1) {
				if (arg1 != null) {

					getreply(arg1);
				}
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = arg1;
				handler.sendMessage(msg);
			}
		});
		// Success goes to getreply, which ignores the result content.
		async.execute(mIsAgree);// 同意或者不同意
	}

	private void getreply(Object result) {
		hideLoadingBar();
		alert("回复成功");
		setResult(2); // 跳转到列表页，刷新数据
		finish();

	}

	// 初始化相关控件
	private void initView() {
		// API version from the "Config" preferences, 0 when absent.
		ApiVersion = context.getSharedPreferences("Config",
				Context.MODE_PRIVATE).getInt("ApiVersion", 0);
		ly_detail = $(LinearLayout.class, R.id.ly_detail);
		ly_detailZ = $(LinearLayout.class, R.id.ly_detailZ);
		iv_detailZ = $(ImageView.class, R.id.iv_detailZ);
		tv_detailZ = $(TextView.class, R.id.tv_detailZ);
		tv_detailZAdd = $(TextView.class, R.id.tv_detailZAdd);
		av_checkwork = $(AccessoryView.class, R.id.av_dispatch);
		// The attachment view gets this activity and the activity's handler.
		av_checkwork.bindActivityAndHandler(this, handler);
		try {
			// Binds the empty accessories list; NowDealerAsyncListener refills and rebinds it for
			// an existing bill.
			av_checkwork.bind(accessories);
		} catch (Exception e) {

			e.printStackTrace();
		}
		btnCommunicate = (Button) findViewById(R.id.btnCommunicate);
		btnCommunicate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click does nothing outside reply mode.
				if (IsCommunicate == 1) {
					reply();
				}
			}
		});
		// Both spinners sit inside DropdownList wrappers, and the listeners below go on the inner
		// Spinner.
		sp_house = $(DropdownList.class, R.id.sp_house).getSp();
		sp_use = $(DropdownList.class, R.id.sp_use).getSp();
		Lay_material_dept = (FrameLayout) findViewById(R.id.Lay_material_dept);
		Lay_material_dept.setVisibility(View.VISIBLE);
		$(DropdownList.class, R.id.sp_use).setVisibility(View.VISIBLE);
		material_picker = $(AutoCompleteTextBox.class, R.id.material_picker)
				.getAuto();
		mAutoDept = $(AutoCompleteTextBox.class, R.id.auto_material_dept)
				.getAuto();
		material_applydate = $(TextBox.class, R.id.material_applydate)
				.getEditText();
		imgbtn_picker = (ImageView) findViewById(R.id.imgbtn_material_picker);
		mIVDept = (ImageView) findViewById(R.id.imgbtn_material_dept);
		imgbtn_material_applydate = (ImageView) findViewById(R.id.imgbtn_material_applydate);
		material_note = $(TextBox.class, R.id.material_note).getEditText();
		material_note.setGravity(Gravity.CENTER_VERTICAL);// 备注默认垂直居中
		TextView textview = (TextView) findViewById(R.id.titlestring);// 顶部标题
		textview.setText("领料单");
		// The picker and department text default to the config values. EmpID also comes from
		// config, while DeptID comes from the locally stored personal data.
		material_picker.setText(CommonHelper.getConfigSingleStringKey(context,
				"Contact")); // 领料人
		mAutoDept.setText(CommonHelper.getConfigSingleStringKey(context,
				"DeptName"));
		EmpID = CommonHelper.getConfigSingleIntKey(context,
				Config.EMPLOYEEID);

		SelfInfoDb empdb = new SelfInfoDb();
		PersonalData pd = empdb.getPersonalData();
		// Each local database read is followed by closeDatabase, as elsewhere in this class.
		DatabaseManager.getInstance().closeDatabase();
		DeptID = pd.getDepartmentID();
		material_applydate.setText(this.getNowDate()); // 默认为当前日期
		btn_disagree = (Button) findViewById(R.id.btn_disagree);
		btn_agree = (Button) findViewById(R.id.btn_agree);
		materialListView = $(MyListView.class, R.id.lv_material);
		bt_Photo = (Button) findViewById(R.id.bt_Photo);
		mPhoto = (Button) findViewById(R.id.btnPhoto);
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		bt_list = (Button) findViewById(R.id.bt_tlist);
		tv_cehui = (TextView) findViewById(R.id.tv_cehui);
		tv_cehui.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The withdraw link is shown only for types 2 and 3 (see GetOneMaterialRequest).
				Cehui(NewMaterialBillActivity.this, mMsgID, mtype);
			}
		});

		// Android reports the initial spinner selection too, so once adapters are set, warehouseid
		// and MatUseTypeID are filled from the first row.
		sp_house.setOnItemSelectedListener(spinnerClcik);
		sp_use.setOnItemSelectedListener(spinnerUseClcik);

	}

	private int position;
	private int mtype;
	private int ApiVersion;
	/**
	 * Parses the selected row view's tag as the use type ID; BindUse sets each tag to the ID as a
	 * string. A row without a tag leaves MatUseTypeID unchanged.
	 */
	private AdapterView.OnItemSelectedListener spinnerUseClcik = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (arg1 != null) {
				TextView temp = (TextView) arg1;
				if (temp != null) {
					Object tag = temp.getTag();
					if (tag != null) {
						MatUseTypeID = Integer.parseInt(tag.toString());
						Log.i("MatUseTypeID", String.valueOf(MatUseTypeID));
					}
				}
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	private OnItemSelectedListener spinnerClcik = new OnItemSelectedListener() {

		// Takes the warehouse name from the row text and its ID from the tag. showBill selects by
		// name, so this listener then sets warehouseid from the matched row.
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (arg1 != null) {
				TextView temp = (TextView) arg1;
				if (temp != null) {
					warehouse = temp.getText().toString();
					Object tag = temp.getTag();
					if (tag != null) {
						warehouseid = Integer.parseInt(tag.toString());
						Log.i("warehouseId", String.valueOf(warehouseid));
					}
				}
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};

	/**
	 * Reads the mode from the intent; a KID above 0 means an existing bill.
	 */
	private void GetOneMaterialRequest() {
		Intent intent = getIntent();
		mMsgID = intent.getIntExtra("MsgID", 0); // MsgID用于审批动作 mBillID是领料单ID
		mBillID = intent.getIntExtra("KID", 0);
		mSourceID = intent.getStringExtra("SourceID");
		mtype = intent.getIntExtra("Type", 0);
		IsCommunicate = intent.getIntExtra("IsCommunicate", 0);
		ReadOnly = intent.getIntExtra("ReadOnly", 0);
		if (IsCommunicate == 1) {
			btn_agree.setVisibility(View.GONE);
			btn_disagree.setVisibility(View.GONE);
			$(EditText.class, R.id.et_sug).setHint("请输入回复内容");
			btnCommunicate.setText("回复");
			btnCommunicate.setVisibility(View.VISIBLE);
		}
		Button bt_addMaterial = $(Button.class, R.id.bt_addMaterial);

		if (mBillID > 0) {
			// Type 1 shows the approval area and opinion button, plus the photo button when not
			// read-only. Types 2 and 3 hide the approval area and the add-row link and show
			// withdraw.
			switch (this.mtype) {
			case 2:
			case 3:
				$(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
				isaddtuya =false;
				tv_detailZAdd.setVisibility(View.GONE);
				tv_cehui.setVisibility(View.VISIBLE);
				break;
			case 1:
				$(LinearLayout.class, R.id.layoutll).setVisibility(View.VISIBLE);
				findViewById(R.id.bt_opinion).setVisibility(View.VISIBLE);
				if (ReadOnly == 0) {
					mPhoto.setVisibility(View.VISIBLE);
				}
				break;
			}

			// Existing bills cannot change the picker or department, and their bottom buttons,
			// list button and attachment add are hidden before loading the data.
			imgbtn_picker.setVisibility(View.GONE);
			mIVDept.setVisibility(View.GONE);
			findViewById(R.id.ll_bt).setVisibility(View.GONE);
			bt_list.setVisibility(View.GONE);
			av_checkwork.setAddBtnVisible(false);
			GetNowDealer();
			enableAllView(this, mtype);
			// Set after enableAllView so that type 1 editable bills still allow new attachments.
			if (mtype == 1 && (ReadOnly == 0)) {
				av_checkwork.setAddBtnVisible(true);
			}
		} else {
			// A new bill allows image annotation and adding material rows; agreeing submits it.
			isaddtuya = true;
			btn_disagree.setVisibility(View.GONE);
			mIsAddNew = true;
			tv_detailZAdd.setVisibility(View.VISIBLE);
		}
	}

	private void setlistener() {
		// Recovers EmpID from the chosen suggestion: the text between the last "(" and the final
		// character goes to getIdByname. For example, "A01(Li)" has its last "(" at index 3, so
		// substring(4, 6) gives "Li". Text without "(" leaves EmpID unchanged.
		material_picker.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {

				String temp = ((TextView) view).getText().toString();
				material_picker.setText(temp);
				if (temp.lastIndexOf("(") > -1) {
					String number = temp.substring(temp.lastIndexOf("(") + 1,
							temp.length() - 1);
					EmployeeDb db = new EmployeeDb();
					EmpID = db.getIdByname(number);
					DatabaseManager.getInstance().closeDatabase();
				}
			}
		});

		material_picker.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					// A fresh adapter is set on each focus gain; with threshold 1, suggestions
					// appear after the first typed character.
					AutoCompleteEmployeeAdapter adapter = new AutoCompleteEmployeeAdapter(
							context, 0, null, "Number", 0);
					material_picker.setAdapter(adapter);
					material_picker.setThreshold(1);
					material_picker.setTextColor(Color.BLACK);
				}

			}
		});
		// 点击后获取焦点，可以出现输入法
		material_picker.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				material_picker.setFocusable(true);
				material_picker.setFocusableInTouchMode(true);
				material_picker.requestFocus();
			}
		});
		btn_agree.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// mIsAgree is set first because IsSelectedUser and Approval read it. Agreeing asks
				// the server whether approvers must be picked before approval or submission.
				mIsAgree = true;
				if (validate() == false) {
					return;
				}
				loading(context, "正在处理...");
				IsSelectedUser();
			}
		});
		btn_disagree.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disagreeing skips the approver-selection step and goes straight to approval, but
				// an opinion is required.
				mIsAgree = false;
				if (validate() == false) {
					return;
				}
				EditText etSug = $(EditText.class, R.id.et_sug);
				if (TextUtils.isEmpty(etSug.getText().toString())) {
					alert("请填写审批意见");
					etSug.requestFocus();
					return;
				}
				loading(context, "正在处理...");
				Approval(1);
			}
		});
		tv_detailZAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Chosen rows come back in the ADDMATERIAL branch of onActivityResult.
				Intent intent = new Intent(context,
						MaterialActivity.class);
				startActivityForResult(intent, ADDMATERIAL);
			}
		});

		ly_detailZ.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isdetailZ) {
					isdetailZ = false;
					materialListView.setVisibility(View.GONE);
					iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_you);

				} else {
					isdetailZ = true;
					materialListView.setVisibility(View.VISIBLE);
					iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_xia);
				}
			}
		});
		bt_Photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				av_checkwork.showdialogAddAcc(handler);
			}
		});
		mPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				av_checkwork.showTabMoreDialog(handler);
			}
		});
		bt_list.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,
						MyApplicationActivity.class);
				intent.putExtra("EntityID", 648);
				intent.putExtra("Title", "领料单列表");
				startActivity(intent);
			}
		});
	}

	private boolean isaddtuya = true;
	/**
	 * Use types in spinner order: index 0 is a blank item with ID 0, added by getTypeByEntity.
	 * selectUseType relies on these indices matching spinner positions.
	 */
	List<CommonItem> Commonitems = new ArrayList<CommonItem>();

	private void IsSelectedUser() {
		EditText etSug = $(EditText.class, R.id.et_sug);
		// An opinion is demanded only when disagreeing.
		if (TextUtils.isEmpty(etSug.getText().toString()) && !mIsAgree) {
			alert("请填写审批意见");
			etSug.requestFocus();
			return;
		}
		WorkFlowBeforeSelectedUser(SELECTEMPLOYEE);
	}

	@SuppressWarnings("unchecked")
	void bindMaterialsList(final List<Material> list, final int kid) {
		boolean isEdit = false;
		if (mtype == 2) {
			isEdit = true;
		} else {
			isEdit = false;
		}
		if (ReadOnly == 1) {
			adapter = new MaterialListAdapter(context, list, isEdit, mtype);
		} else {
			// 管理适配器
			adapter = new MaterialListAdapter(context, list, isEdit, handler,
					mtype);
		}
		this.materialListView.setAdapter(adapter);// 加载数据
		CommonHelper.setListViewHeight(this.materialListView);
		// The header shows the row count; for example, 3 rows give "物料明细（3）". The list is then
		// expanded.
		tv_detailZ.setText("物料明细（" + list.size() + "）");
		isdetailZ = true;
		materialListView.setVisibility(View.VISIBLE);
		iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_xia);
	}

	private void getTypeByEntity() {
		// Fetches use types for entity number 1014 and parses the XML reply into Commonitems.
		GetTypeByEntityAsync async = new GetTypeByEntityAsync(context, 1014);
		async.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object arg1) {
				if (arg1 != null) {
					try {
						// The blank placeholder is added before parsing, so it stays first even if
						// parsing fails.
						CommonItem item = new CommonItem();
						item.setID(0);
						item.setName("");
						Commonitems.add(item);
						CommonItems items = XmlHelper
								.deCommonItemsSerialize(arg1.toString());
						if (items != null) {
							Commonitems.addAll(items.getItems());
							// Binding is done through handler case 4 instead of directly from the
							// listener.
							handler.sendEmptyMessage(4);
						}
					} catch (Exception e) {
						// Parse errors post message 1, which hides the loading bar and shows the
						// exception.
						e.printStackTrace();
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = e;
						handler.sendMessage(msg);
					}
				}
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = arg1;
				handler.sendMessage(msg);
			}
		});
		async.execute();
	}

	// 绑定物料用途
	private void BindUse() {
		// Each use type becomes a spinner row with its name as text and its ID as value and tag.
		List<ContentValue> use = new ArrayList<ContentValue>();
		for (int i = 0; i < Commonitems.size(); i++) {
			ContentValue c = new ContentValue();
			c.setText(Commonitems.get(i).getName());
			c.setValue(Commonitems.get(i).getID());
			c.setTag(Commonitems.get(i).getID() + "");
			use.add(c);
		}
		if (use.size() > 0) {
			SpinnerAdapter uadapt = new SpinnerAdapter(context, 0, use);
			sp_use.setAdapter(uadapt);
			// The use types and an existing bill load asynchronously, so selectUseType runs both
			// here and in showBill; whichever finishes second makes the selection. A new bill
			// takes the first row, the blank ID 0.
			if (mBillID > 0) {
				selectUseType();
			} else {
				MatUseTypeID = use.get(0).getValue();
			}
		}
	}

	private void selectUseType() {
		// Returns when use types have not loaded yet; BindUse calls it again later.
		if (sp_use.getAdapter() == null) {
			return;
		}
		// Selects the first position whose ID matches MatUseTypeID; with no match, the spinner
		// stays as it is.
		for (int i = 0; i < Commonitems.size() && i < sp_use.getAdapter().getCount(); i++) {
			if (Commonitems.get(i).getID() == MatUseTypeID) {
				sp_use.setSelection(i);
				return;
			}
		}
	}

	// 绑定仓库
	private void BindWareHouse() {
		WareHouseDb db = new WareHouseDb();
		// Warehouses come from the local database for the configured user. An empty result leaves
		// the spinner without an adapter, so warehouseid stays 0 and validate blocks submission.
		List<ContentValue> list = db.query(CommonHelper.getConfigSingleIntKey(
				context, "UserID"));
		DatabaseManager.getInstance().closeDatabase();
		if (list != null && list.size() > 0) {
			SpinnerAdapter adapter = new SpinnerAdapter(context, 0, list);
			sp_house.setAdapter(adapter);
		}
	}

	/**
	 * Same focus steps as the click listener in setlistener, with the text colour and threshold
	 * reset.
	 */
	public void material_picker_onClick(View view) {
		material_picker.setTextColor(Color.BLACK);
		material_picker.setThreshold(1);
		material_picker.setFocusable(true);
		material_picker.setFocusableInTouchMode(true);
		material_picker.requestFocus();
	}

	// 获取当前处理人及单据数据
	private void GetNowDealer() {
		// Loads the bill and its attachments; the result is handled by NowDealerAsyncListener.
		loading(context, "正在拉取数据...");
		GetNowDealerAsync async = new GetNowDealerAsync(context, mSourceID, 648,
				mBillID);
		async.OkListenerSource.addListener(NowDealerAsyncListener);
		async.execute();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 1: use types failed to load; 10: any other request failed.
			case 1:
			case 10:
				hideLoadingBar();
				if (msg.obj != null) {
					alert(msg.obj.toString());
				}
				break;
			// The server's candidate list is passed as "key" to a multi-select picker; the chosen
			// IDs return in the SELECTEMPLOYEE branch.
			case 2:// 选择职员
				hideLoadingBar();
				Intent intent = new Intent(context, WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
					intent.putExtra("key", msg.obj.toString());
				}
				intent.putExtra("title", "选择职员");
				startActivityForResult(intent, SELECTEMPLOYEE);
				break;
			case 3:// 无需选人，直接提交或审批
				if (mIsAddNew) {
					submitToServer();
				} else {
					Approval(1);
				}
				break;
			case 4:
				BindUse();
				break;
			// Stores the photo path later used when request 30 returns.
			case 8000:
				theLarge = (String) msg.obj;
				break;
			case 9001:// 删除了一行明细
				tv_detailZ.setText("物料明细（" + list.size() + "）");
				CommonHelper.setListViewHeight(materialListView);
				break;
			}
		}
	};

	// 同步完成后重新绑定仓库
	private MyEventListener SyncOkListener = new MyEventListener() {
		@Override
		public void doEvent(Object sender, Object e) {
			BindWareHouse();
		}
	};

	// 当前处理人、审批附件及单据数据
	private MyEventListener NowDealerAsyncListener = new MyEventListener() {
		@Override
		public void doEvent(Object sender, Object eventData) {
			// Hides the loading bar shown by GetNowDealer, even when no data came back.
			hideLoadingBar();
			if (eventData == null) {
				return;
			}
			GetOneNewsAndOpinions info = (GetOneNewsAndOpinions) eventData;
			Accessories acts = info.getAccessories();
			// The attachment list is replaced only when the reply has one.
			if (acts != null && acts.getAccessoryList() != null) {
				accessories.clear();
				accessories.addAll(acts.getAccessoryList());
				try {
					av_checkwork.bind(accessories);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String dealdata = info.ConvertDealData();
			if (TextUtils.isEmpty(dealdata)) {
				return;
			}
			// An XML parse failure is only logged, so the form keeps its default values.
			try {
				WareHouseBill bill = XmlHelper.read(dealdata, WareHouseBill.class);
				if (bill != null) {
					showBill(bill);
				}
			} catch (XmlPullParserException e) {
				Log.e(TAG, e.toString());
			}
		}
	};

	/**
	 * Copies the loaded bill into the fields and views. The warehouse spinner is matched by name,
	 * and the rows are rebound without a new stock request.
	 */
	private void showBill(WareHouseBill bill) {
		warehouseid = bill.getWareHouseID();
		warehouse = bill.getWareHouseName();
		CommonHelper.setSpinnerItemSelectedByValue(sp_house, warehouse);
		MatUseTypeID = bill.getMatUseTypeID();
		selectUseType();
		DeptID = bill.getDeptID();
		mAutoDept.setText(bill.getDeptName());
		mAutoDept.setTag(DeptID);
		EmpID = bill.getEmployeeID();
		material_picker.setText(bill.getEmployeeName());
		material_applydate.setText(bill.getApplyDate());
		material_note.setText(bill.getRemark());
		list.clear();
		if (bill.getMaterials() != null) {
			list.addAll(bill.getMaterials());
		}
		bindMaterialsList(list, mBillID);
	}

	/**
	 * Builds the bill from the current fields and text boxes; the department and employee names
	 * are read from their text boxes.
	 */
	private WareHouseBill getBill() {
		WareHouseBill bill = new WareHouseBill();
		bill.setID(mBillID);
		bill.setWareHouseID(warehouseid);
		bill.setWareHouseName(warehouse);
		bill.setMatUseTypeID(MatUseTypeID);
		bill.setDeptID(DeptID);
		bill.setDeptName(mAutoDept.getText().toString());
		bill.setEmployeeID(EmpID);
		bill.setEmployeeName(material_picker.getText().toString());
		bill.setApplyDate(material_applydate.getText().toString());
		bill.setRemark(material_note.getText().toString());
		bill.setMaterials(list);
		return bill;
	}

	private boolean validate() {
		// Read-only approvals send no bill data, so nothing is checked.
		if (ReadOnly == 1) {
			return true;
		}
		// Checks run in order and stop at the first failure, each with its own alert.
		if (warehouseid <= 0) {
			alert("请选择仓库");
			return false;
		}
		if (EmpID <= 0 || TextUtils.isEmpty(material_picker.getText().toString())) {
			alert("请选择领料人");
			material_picker.requestFocus();
			return false;
		}
		if (DeptID <= 0) {
			alert("请选择部门");
			return false;
		}
		if (list.size() == 0) {
			alert("请添加物料明细");
			return false;
		}
		for (Material m : list) {
			// Each row needs a count above zero; a row named X with count 0 shows "请填写X的领用数量".
			if (m.getCount() <= 0) {
				alert("请填写" + m.getName() + "的领用数量");
				return false;
			}
		}
		return true;
	}

	// 提交新领料单，之后按工作流选人
	protected void submitToServer() {
		// Sends the bill as XML. The reply goes to IsAfterSelectedUser, and a null failure result
		// is shown as "提交失败".
		CreateWareHouseBillAsync async = new CreateWareHouseBillAsync(context);
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object eventData) {
				IsAfterSelectedUser(eventData.toString());
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object eventData) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = eventData == null ? "提交失败" : eventData;
				handler.sendMessage(msg);
			}
		});
		async.execute(CommonHelper.CreateWareHouseBillXml(getBill()));
	}

	// 审批：意见、单据和转批人
	private void Approval(int iscallback) {
		String opinion = $(EditText.class, R.id.et_sug).getText().toString();
		String billxml = CommonHelper.CreateWareHouseBillXml(getBill());
		// Read-only mode sends an empty bill XML and callback value 3 in place of the caller's
		// value.
		if (ReadOnly == 1) {
			billxml = "";
			iscallback = 3;
		}
		AsyhncApprove appr = new AsyhncApprove(context, mMsgID, opinion, billxml,
				mUserList, 3, iscallback);
		appr.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object eventData) {
				IsAfterSelectedUser(eventData.toString());
			}
		});
		appr.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object eventData) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = eventData;
				handler.sendMessage(msg);
			}
		});
		// The agree flag decides whether the approval is a yes or a no.
		appr.execute(mIsAgree);
	}

	// 提交前：服务器决定是否需要选择转批人
	private void WorkFlowBeforeSelectedUser(final int rescode) {
		// Asks the server, for entity 648, whether approvers must be picked before submitting.
		WorkFlowSelectedUserAsync async = new WorkFlowSelectedUserAsync(context, mMsgID, 648);
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object eventData) {
				// An empty reply returns without posting any message.
				if (eventData == null || TextUtils.isEmpty(eventData.toString())) {
					return;
				}
				try {
					JSONObject body = new JSONObject(eventData.toString());
					// A reply of {"IsSelected":true,"UserList":...} posts message 2, which opens
					// the picker. IsSelected false posts message 3, which submits or approves at
					// once.
					if (body.getBoolean("IsSelected")) {
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.arg1 = rescode;
						msg.obj = body.getString("UserList");
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(3);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Message msg = handler.obtainMessage();
					msg.what = 10;
					msg.obj = "处理失败";
					handler.sendMessage(msg);
				}
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object eventData) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = eventData;
				handler.sendMessage(msg);
			}
		});
		async.execute();
	}

	// 提交后：需要转批人时取候选人并打开选人页
	private void IsAfterSelectedUser(String reply) {
		try {
			JSONObject body = new JSONObject(reply);
			// A reply such as {"id":"57","IsSelected":false,"Return":"..."} sets mBillID to 57, so
			// a new bill's ID is available to dealSelectedUser.
			if (body.has("id")) {
				mBillID = Integer.parseInt(body.getString("id"));
			}
			// optString yields "" when "Return" is absent.
			htReturn = body.optString("Return");
			// getBoolean throws when "IsSelected" is missing, which lands in the catch and shows
			// "处理失败".
			if (body.getBoolean("IsSelected")) {
				GetWorkFlowAfterSelectedUserListAsync user = new GetWorkFlowAfterSelectedUserListAsync(
						context, htReturn);
				user.OkListenerSource.addListener(new MyEventListener() {
					@Override
					public void doEvent(Object sender, Object eventData) {
						hideLoadingBar();
						Intent intent = new Intent(context, WorkerSelectActivity.class);
						intent.putExtra("param", "more");
						if (eventData != null && !TextUtils.isEmpty(eventData.toString())) {
							// Candidate IDs are converted from ';' to ',' for the picker, and
							// "aftersubmit" is set only when candidates exist.
							intent.putExtra("key", eventData.toString().replace(';', ','));
							intent.putExtra("aftersubmit", true);
						}
						intent.putExtra("title", "选择职员");
						// The picked users return in the AFTERSELECTEMPLOYEE branch, which calls
						// dealSelectedUser.
						startActivityForResult(intent, AFTERSELECTEMPLOYEE);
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
			} else {
				// No further selection is needed, so the screen reports success and closes for the
				// list to refresh.
				hideLoadingBar();
				alert(mIsAddNew ? "提交成功" : "处理成功");
				setResult(2);
				finish();
			}
		} catch (JSONException e) {
			hideLoadingBar();
			alert("处理失败");
		}
	}

	// 扫描到的物料编码：加入明细并取库存
	private void setscanresult(String code) {
		// Looks up the trimmed code in the local material table and appends the match. Scanning
		// the same code twice adds two rows.
		if (TextUtils.isEmpty(code)) {
			return;
		}
		MaterialDb db = new MaterialDb();
		Material material = db.getMaterialByNumber(code.trim());
		DatabaseManager.getInstance().closeDatabase();
		if (material == null) {
			alert("没有找到物料：" + code);
			return;
		}
		list.add(material);
		// Stock is fetched again for the whole list in the current warehouse, and the list is
		// rebound afterwards.
		setWareHouseQuantity(list, 0);
	}
}
