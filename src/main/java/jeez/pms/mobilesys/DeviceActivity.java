/*
 * Runs the equipment-repair form: it creates a repair bill, or shows and processes an existing one
 * in an approval workflow, reply or read-only mode. onCreate builds the views, binds fault types
 * from the local database and reads the intent; for an existing bill, GetNowDealer loads its data
 * into _MainTain and filDataToView copies it to the screen. Submitting, approving or disagreeing
 * runs a chain of async tasks and activity results: workflow check, optional choice of next
 * handlers, save or approve, then an optional second choice. The chain state (mIsAddNew, mIsAgree,
 * mUserList, mBillID, htReturn) lives in fields and is shared by the handler, onActivityResult and
 * the async listeners.
 */
package jeez.pms.mobilesys;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.AutoCompleteDeviceAdapter;
import jeez.pms.adapter.AutoCompleteEmployeeAdapter;
import jeez.pms.adapter.ServiceMaterialDataAdapter;
import jeez.pms.asynctask.AsyhncApprove;
import jeez.pms.asynctask.GetEquipmentDetailAsync;
import jeez.pms.asynctask.GetNowDealerAsync;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.ReplyAsyhnc;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.Archives;
import jeez.pms.bean.DeviceService;
import jeez.pms.bean.Employee;
import jeez.pms.bean.EquipmentDetail;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.InputTypeEnum;
import jeez.pms.bean.MainTain;
import jeez.pms.bean.Material;
import jeez.pms.bean.Materials;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.SelectedValue;
import jeez.pms.bean.ServiceType;
import jeez.pms.bean.Type;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.ItemTypeDb;
import jeez.pms.common.MaintainDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.PhotoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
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

public class DeviceActivity extends BaseActivity {

	private static final String TAG = "DeviceActivity";
	/**
	 * Request code whose result carries a scanned "bar_code" extra; onActivityResult accepts it
	 * only with RESULT_CANCELED and non-null data.
	 */
	private final int REQUEST_CODE = 0;
	public static final int RETURN_CODE_OK = 1; // 正常返回码
	public static final int RETURN_CODE_NO = 0;// 其它错误
	private Context cxt;
	private Spinner sp_faulttype = null;
	private int typeId = 0;
	private MainTain _MainTain = null;
	/**
	 * Request codes for the employee picker: SELECTEMPLOYEE chooses handlers before submit and
	 * AFTERSELECTEMPLOYEE chooses them after the server accepted the bill.
	 */
	private static final int AFTERSELECTEMPLOYEE = 4;
	private static final int SELECTEMPLOYEE = 3;
	private final int ORDER = 1;
	private static final int ADDMATERIAL = 5;
	private TextView title;
	private ImageButton bt_back;
	private int type;
	private int width;

	/**
	 * mBillID comes from the "KID" extra and is later overwritten by the "id" in the server reply,
	 * which dealSelectedUser then sends; mMsgID identifies the workflow message for approval,
	 * reply and the workflow tasks.
	 */
	private int mBillID, mMsgID;

	
	private Button btn_save, btn_delete, mPhoto, btn_deshistory, btn_device_photo;
	private String faultDate, faultCase, explain, device, scancode, faultType;
	private String reason, result, address, company, fixfee, responsorname;
	private int responsorid;
	private EditText et_date, et_startdate, et_enddate, et_device_billNO,
			et_store_address, device_billNu, et_reason, et_result, et_company,
			et_fixfee, et_faultdesc, et_faultcase, et_scancode;
	private ImageView iv_detailZ, imgbtn_date,

	imgbtn_responsor, imgbtn_devicescan, imgbtn_device_startdate,
			imgbtn_device_enddate;
	private AutoCompleteTextView auto_device, auto_responsor;
	private Button bt_addMaterial;
	
	private LinearLayout ly_detail, ly_detailZ, rel_device_container,layout_device;

	private TextView tv_detailZ, tv_detailZAdd, tv_cehui;
	private ListView mMaterialListView;
	private Button btn_agree, btn_noAgree;
	private boolean mIsAddNew;
	/**
	 * Comma-separated ids of the chosen next handlers; a picker result such as "12;15" is stored
	 * as "12,15".
	 */
	private String mUserList = "";
	/**
	 * Set from the "Return" value of the save or approve reply and passed unchanged to the
	 * after-submit user lookup and to dealSelectedUser.
	 */
	private String htReturn = "";//传入的判断词
	/**
	 * Grows with every bindMaterialsList call and is never cleared here, so later additions append
	 * to the materials already shown.
	 */
	private List<Material> mServiceMaterialslist = new ArrayList<Material>();
	private ServiceMaterialDataAdapter mServiceMaterialDataAdapter;
	private boolean mIsAgree;
	/**
	 * The same list object is bound to av_checkwork and set as the bill's images in getparams, so
	 * refills in fillData and GetNowDealer clear it and add to it rather than replacing it.
	 */
	private List<Accessory> accessories = new ArrayList<Accessory>();
	private AccessoryView av_checkwork;
	/**
	 * Tracks whether the material list is expanded; the ly_detailZ header toggles it and swaps the
	 * arrow icon to match.
	 */
	private boolean isdetailZ = true;
	/**
	 * False for message types 2 and 3; then an empty material list hides the whole material
	 * section instead of keeping it visible.
	 */
	private boolean isaddtuya = true;
	private OpinionsView ov;
	private static final int SELECTED_RESPONSOR = 7;
	private static final int AFTERSELECTED_DELEZOMBI = 30;
	private static final int SELECTED_DELEZOMBI = 31;
	private static final int SELECTED_JZ = 6789;
	private InputTypeEnum inputType;
	public static final int SELECTED_CODE = 6;
	/**
	 * Image path received through handler message 8000, opened in ImageTuyaActivity when the
	 * AFTERSELECTED_DELEZOMBI request returns RESULT_OK.
	 */
	private String theLarge = "";
	private String mSourceID;
	private int billID;
	private static final int SELECTED_COMMUNICATE = 8;
	private int IsCommunicate;
	private int ReadOnly;
	private boolean isSubmit;
	private Button btnCommunicate;
	/**
	 * Runs after the base class sync started in onCreate completes, rebinding the fault-type
	 * spinner from local item type 2 so that freshly synced types appear.
	 */
	private MyEventListener SyncOkListener = new MyEventListener() {
		public void doEvent(Object sender, Object e) {
			ItemTypeDb itemDb = new ItemTypeDb();
			List<Type> itemTypes = itemDb.getItemType(2);
			DatabaseManager.getInstance().closeDatabase();
			bindFaultType(itemTypes);
		}
	};
	/**
	 * which_scancode picks the field that a scanned code fills; which_date routes clickDialog's
	 * result, with 1 for the fault date, 2 for the start date and any other value for the end
	 * date.
	 */
	private int which_scancode = 1;
	private int which_date = 1;
	/**
	 * Attaches the device autocomplete adapter on any focus change, whether focus is gained or
	 * lost, but only for a new bill (mBillID <= 0), so loaded bills never get suggestions.
	 */
	private OnFocusChangeListener onFocusChangelistener = new OnFocusChangeListener() {
		
		public void onFocusChange(View view, boolean hasFocus) {
			 if (mBillID<=0) {
				 AutoCompleteDeviceAdapter adapter = new AutoCompleteDeviceAdapter(
						 cxt, 0, null, "Number", 0);
				 auto_device.setAdapter(adapter);
				 auto_device.setThreshold(1);
				 auto_device.setTextColor(Color.BLACK);
			 }
		}
	};

	/**
	 * Main-thread hub for the async callbacks; the same handler is also passed to av_checkwork and
	 * the material adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1: the workflow needs a next handler, so the multi-select picker opens,
			// preloaded with any suggested user list from msg.obj.
			if (msg.what == 1) {
				// 需要选择下一步处理人
				String users = "";
				if (msg.obj != null) {
					users = msg.obj.toString();
				}
				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				if (!TextUtils.isEmpty(users)) {
					intent.putExtra("key", users);
				}
				intent.putExtra("title", "选择职员");
				startActivityForResult(intent, SELECTEMPLOYEE);
			} else if (msg.what == 2) {
				// Message 2: no handler has to be chosen, so the chain goes straight to the save
				// (new bill) or the approval (existing bill).
				if (mIsAddNew) {
					savetosever();
				} else {
					Approval(1);
				}
			} else if (msg.what == 3) {
				// Messages 3 and 10 end a failed step by showing the error text, if any, and
				// removing the loading bar the step left open.
				String error = (String) msg.obj;
				if (error != null) {
					alert(error);
				}
				hideLoadingBar();
			} else if (msg.what == 10) {
				String error = (String) msg.obj;
				if (error != null) {
					alert(error);
				}
				hideLoadingBar();
			} else if (msg.what == 9001) {
				// 物料列表变化后刷新数量
				try {
					// Message 9001 recounts the materials from the adapter currently on the list,
					// so the header shows the count after an edit.
					ServiceMaterialDataAdapter adapter = (ServiceMaterialDataAdapter) ((MyListView) findViewById(R.id.lv_material))
							.getAdapter();
					tv_detailZ.setText("物料明细（" + adapter.getCount() + "）");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 8000) {
				// Message 8000 stores the image path in theLarge for the later
				// AFTERSELECTED_DELEZOMBI result.
				theLarge = (String) msg.obj;
			}
		}
	};

	/**
	 * Order matters here: initView must run before GetOnMainTainBill, which touches the buttons it
	 * finds, and bindFaultType runs after initView so it can match the fault type of the
	 * "maintain" extra that initView read.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device);
		CommonHelper.initSystemBar(this);
		AppManager.getAppManager().addActivity(this);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		cxt = this;
		initView();

		// Starts a base class sync for category 2; SyncOkListener rebinds the spinner when it
		// finishes, while the next lines bind whatever the local database already holds.
		super.Sync(cxt, this, 2);
		OkListenerSource.addListener(SyncOkListener);
		ItemTypeDb itemDb = new ItemTypeDb();
		List<Type> itemTypes = itemDb.getItemType(2);
		DatabaseManager.getInstance().closeDatabase();
		bindFaultType(itemTypes);
		GetOnMainTainBill();
		// ReadOnly == 1 hides every add, photo, scan and picker button and disables each input,
		// leaving only viewing and the approval buttons.
		if (ReadOnly==1) {
			av_checkwork.setAddBtnVisible(false);
			tv_detailZAdd.setVisibility(View.GONE);
			mPhoto.setVisibility(View.GONE);
			imgbtn_devicescan.setVisibility(View.GONE);
			imgbtn_responsor.setVisibility(View.GONE);
			imgbtn_date.setVisibility(View.GONE);
			imgbtn_device_startdate.setVisibility(View.GONE);
			imgbtn_device_enddate.setVisibility(View.GONE);
			tv_detailZAdd.setEnabled(false);
            mPhoto.setEnabled(false);
            et_date.setEnabled(false);
            bt_addMaterial.setEnabled(false);
            auto_device.setEnabled(false);
            et_faultdesc.setEnabled(false);
            et_faultcase.setEnabled(false);
            et_store_address.setEnabled(false);
            et_device_billNO.setEnabled(false);
            et_startdate.setEnabled(false);
            et_enddate.setEnabled(false);
            et_reason.setEnabled(false);
            et_company.setEnabled(false);
            et_fixfee.setEnabled(false);
            et_result.setEnabled(false);
            auto_responsor.setEnabled(false);
            sp_faulttype.setEnabled(false);
            imgbtn_devicescan.setEnabled(false);
            imgbtn_date.setEnabled(false);
            imgbtn_device_startdate.setEnabled(false);
            imgbtn_device_enddate.setEnabled(false);
            imgbtn_responsor.setEnabled(false);
		}
	}
	/** 获取从详情传来的数据 */
	private void GetOnMainTainBill() {
		// "KID" gives the bill id (0 means a new bill), while "BillID", "MsgID", "SourceID",
		// "Type", "IsCommunicate" and "ReadOnly" select how the bill is loaded and which controls
		// are shown.
		Intent iten = getIntent();
		mBillID = iten.getIntExtra("KID", 0);
		billID = iten.getIntExtra("BillID", 0);
		mMsgID = iten.getIntExtra("MsgID", 0);
		mSourceID = iten.getStringExtra("SourceID");
		type = iten.getIntExtra("Type", 0);
		IsCommunicate = iten.getIntExtra("IsCommunicate", 0);
		ReadOnly = iten.getIntExtra("ReadOnly", 0);
		// Reply mode replaces agree and disagree with one reply button; the opinion box becomes
		// the reply text.
		if (IsCommunicate==1) {
			btn_agree.setVisibility(View.GONE);
			btn_noAgree.setVisibility(View.GONE);
			$(EditText.class, R.id.et_sug).setHint("请输入回复内容");
			btnCommunicate.setText("回复");
			btnCommunicate.setVisibility(View.VISIBLE);
		}
		// Only an existing bill reaches this branch; a new bill keeps the submit layout from
		// initView.
		if (mBillID > 0) {
			// Types 2 and 3 hide the extra layout and the material add button; the withdraw text
			// appears only when there is a message to act on.
			if (type == 2 || type==3) {
				$(LinearLayout.class,R.id.layoutll).setVisibility(View.GONE);
				tv_detailZAdd.setVisibility(View.GONE);
				isaddtuya = false;
				if (mMsgID>0) {
					tv_cehui.setVisibility(View.VISIBLE);
				}
			}
			else if (type == 1) {
				$(LinearLayout.class, R.id.layoutll).setVisibility(View.VISIBLE);
				layout_device.setVisibility(View.VISIBLE);
				if (ReadOnly==0) {
					tv_detailZAdd.setVisibility(View.VISIBLE);
					isaddtuya = true;
					mPhoto.setVisibility(View.VISIBLE);
				}
				
			}
			 btn_save.setVisibility(View.GONE);
			 btn_deshistory.setVisibility(View.GONE);
			 btn_device_photo.setVisibility(View.GONE);
			 av_checkwork.setAddBtnVisible(false);
			 $(LinearLayout.class,R.id.ll_bt).setVisibility(View.GONE);
			
			GetNowDealer();
			
			enableAllView(this,type);
			// Coming after setAddBtnVisible(false) above, this lets type 1 bills that are not
			// read-only add attachments again.
			if (type == 1 && ReadOnly==0) {
				av_checkwork.setAddBtnVisible(true);
			}
		}
	}

	/**
	 * Finds all views and wires their listeners; it also reads the "maintain" extra into _MainTain
	 * and pre-fills the fault and start dates with the current date and time.
	 */
	private void initView() {
		ly_detail = $(LinearLayout.class, R.id.ly_detail);
		ly_detailZ = $(LinearLayout.class, R.id.ly_detailZ);
		ly_detailZ.setOnClickListener(clickListener);
		iv_detailZ = $(ImageView.class, R.id.iv_detailZ);
		tv_detailZ = $(TextView.class, R.id.tv_detailZ);
		tv_detailZAdd = $(TextView.class, R.id.tv_detailZAdd);
		tv_detailZAdd.setOnClickListener(clickListener);
		av_checkwork = $(AccessoryView.class, R.id.av_device);
		av_checkwork.bindActivityAndHandler(this, handler);
		try {
			av_checkwork.bind(accessories);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		btnCommunicate = (Button) findViewById(R.id.btnCommunicate);
		btnCommunicate.setOnClickListener(clickListener);
		Intent iten = getIntent();
		// _MainTain may be null here; the null checks in bindFaultType, getValues, getparams,
		// validate and delete treat null as a new bill.
		_MainTain = (MainTain) iten.getSerializableExtra("maintain");
		btn_save = $(Button.class, R.id.btn_faultsave);
		btn_agree = $(Button.class, R.id.btn_agree);
		btn_noAgree = $(Button.class, R.id.btn_disagree);
		btn_delete = $(Button.class, R.id.btn_fault_delete);
		mPhoto = (Button) $(Button.class, R.id.btnPhoto);
		btn_deshistory = $(Button.class, R.id.bt_tlist);
		btn_device_photo = $(Button.class, R.id.btn_device_photo);
		et_date = $(TextBox.class, R.id.et_falutdate).getEditText();
		bt_addMaterial = $(Button.class, R.id.bt_addMaterial);
		auto_device = $(AutoCompleteTextBox.class, R.id.auto_device).getAuto();
		et_faultdesc = $(TextBox.class, R.id.et_faultdesc).getEditText();
		et_faultcase = $(TextBox.class, R.id.et_faultcase).getEditText();
		device_billNu = $(TextBox.class, R.id.device_billNu).getEditText();
		et_store_address = $(TextBox.class, R.id.et_store_address).getEditText();
		et_device_billNO = $(TextBox.class, R.id.et_device_billNO).getEditText();
		et_startdate = $(TextBox.class, R.id.et_device_startdate).getEditText();
		et_enddate = $(TextBox.class, R.id.et_device_enddate).getEditText();
		et_reason = $(TextBox.class, R.id.et_reason).getEditText();
		et_company = $(TextBox.class, R.id.et_fixcompany).getEditText();
		et_fixfee = $(TextBox.class, R.id.et_fixfee).getEditText();
		et_result = $(TextBox.class, R.id.et_fixresult).getEditText();
		auto_responsor = $(AutoCompleteTextBox.class, R.id.auto_responsor)
				.getAuto();
		sp_faulttype = $(DropdownList.class, R.id.sp_faulttype).getSp();
		imgbtn_devicescan = $(ImageView.class, R.id.imgbtn_devicescan);
		imgbtn_responsor = $(ImageView.class, R.id.imgbtn_responsor);
		imgbtn_date = (ImageView) $(ImageView.class, R.id.imgbtn_date);
		imgbtn_device_startdate = $(ImageButton.class,
				R.id.imgbtn_device_startdate);
		imgbtn_device_enddate = $(ImageButton.class, R.id.imgbtn_device_enddate);
		rel_device_container = $(LinearLayout.class, R.id.rel_device_container);
		layout_device= $(LinearLayout.class, R.id.layout_device);
		mMaterialListView = $(ListView.class, R.id.lv_material);
		et_startdate.setText(getNowDate() + getNowTime());
		 
		imgbtn_date.setOnClickListener(clickListener);
		mPhoto.setOnClickListener(clickListener);
		imgbtn_device_startdate.setOnClickListener(clickListener);
		imgbtn_device_enddate.setOnClickListener(clickListener);
		sp_faulttype.setOnItemSelectedListener(itemSelectedListener);
		btn_delete.setOnClickListener(clickListener);
		btn_device_photo.setOnClickListener(clickListener);
		btn_deshistory.setOnClickListener(clickListener);
		btn_save.setOnClickListener(clickListener);
		imgbtn_devicescan.setOnClickListener(clickListener);
		imgbtn_responsor.setOnClickListener(clickListener);
		btn_agree.setOnClickListener(clickListener);
		btn_noAgree.setOnClickListener(clickListener);
		et_date.setText(getNowDate()+getNowTime());
		// inputType decides whether validation messages ask for typed or scanned device
		// information.
		inputType = InputType(cxt, "EType");
		
		bt_addMaterial.setOnClickListener(clickListener);
		// The click listener below makes the field focusable again, undoing what autoClickListener
		// does after a pick.
		auto_device.setOnFocusChangeListener(onFocusChangelistener);
		auto_device.setOnItemClickListener(autoClickListener);
		auto_device.setTextColor(Color.BLACK);
		auto_device.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				auto_device.setFocusable(true);
				auto_device.setFocusableInTouchMode(true);
				auto_device.requestFocus();
			}
		});
		auto_responsor.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView textView =  ((TextView) view);
				String company=textView.getText().toString();
				auto_responsor.setText(company);
                
			}
		});
		// The employee adapter is attached only when focus is gained, unlike the device field,
		// which reacts to any focus change.
		auto_responsor.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					AutoCompleteEmployeeAdapter adapter = new AutoCompleteEmployeeAdapter(
							 cxt, 0, null, "Number", 0);
					 auto_responsor.setAdapter(adapter);
					 auto_responsor.setThreshold(1);
					 auto_responsor.setTextColor(Color.BLACK);
				}
				
			}
		});
		auto_responsor.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				auto_responsor.setFocusable(true);
				auto_responsor.setFocusableInTouchMode(true);
				auto_responsor.requestFocus();
			}
		});
		title = (TextView) findViewById(R.id.titlestring);
		title.setText("设备维修");
		btn_save.setText("提交");
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_back.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		tv_cehui = (TextView) findViewById(R.id.tv_cehui);
		tv_cehui.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Cehui(cxt,mMsgID,type);
			}
		});
		
		setSaveButtonState(DeviceActivity.this, btn_save, isUnderLine);
		Intent flag = getIntent();
		// Opened from an approval list, the form hides every create, delete and history button so
		// that only the approval controls remain.
		if (flag.getBooleanExtra("FromMyApprove", false)) {
			btn_save.setVisibility(View.GONE);
			btn_deshistory.setVisibility(View.GONE);
			btn_device_photo.setVisibility(View.GONE);
			btn_delete.setVisibility(View.GONE);
			$(LinearLayout.class,R.id.layoutll).setVisibility(View.GONE);
			
		}
	}

	/**
	 * Copies _MainTain into the fields; for a saved bill (ID > 0) it also fills bill number and
	 * install address, and the fault-type spinner is always locked afterwards.
	 */
	private void filDataToView() {
		enabledView();
		Archives d = _MainTain.getArchives();
		if (_MainTain.getID() > 0) {
			visibleView();
			// Strips the "(离线)" marker so the bill number appears without it.
			et_device_billNO.setText(_MainTain.getBillNo().replace("(离线)", ""));
			if (d != null) {
				et_store_address.setText(d.getInstallPosition());
			}
			

			if (d != null) {
				auto_device.setText(d.getName());
				auto_device.setTag(d.getNumber());
				device_billNu.setText(d.getNumber());
			}
		} else {
			if (d != null) {
				auto_device.setText(d.getName());
				auto_device.setTag(d.getNumber());
				device_billNu.setText(d.getNumber());
			}
		}
		
		et_date.setText(_MainTain.getDate());
		et_faultcase.setText(_MainTain.getFailurecontent());
		et_faultdesc.setText(_MainTain.getDescription());
		String s_date = _MainTain.getStartDate();
		String e_date = _MainTain.getEndDate();
		// An empty start date becomes today's date and is written back to _MainTain, so getparams
		// later sends a value even if the user never set one.
		if (TextUtils.isEmpty(s_date)) {
			s_date = getNowDate();
			_MainTain.setStartDate(s_date);
		}
		et_startdate.setText(s_date);
		et_enddate.setText(e_date);
		et_reason.setText(_MainTain.getReason());
		et_result.setText(_MainTain.getMaintianContent());
		et_company.setText(_MainTain.getMaintainCompany());
		responsorid = _MainTain.getEmployeeID();
		et_fixfee.setText(_MainTain.getMaintainAmount());
		auto_responsor.setText(_MainTain.getEmployeeName());
		CommonHelper.setSpinnerItemSelectedByValue(sp_faulttype, _MainTain
				.getType().getName());
		sp_faulttype.setEnabled(false);
	}

	/**
	 * The device field and the date and scan buttons always become read-only; bill number, dates
	 * and address lock only for bills already saved (ID > 0).
	 */
	private void enabledView() {
		auto_device.setEnabled(false);
		imgbtn_date.setVisibility(View.GONE);
		imgbtn_devicescan.setVisibility(View.GONE);
		if (_MainTain != null && _MainTain.getID() > 0) {
			et_device_billNO.setEnabled(false);
			
			et_startdate.setEnabled(false);
			et_enddate.setEnabled(false);
			et_store_address.setEnabled(false);
		}
	}

	

	/**
	 * Extra rows appear only once the approval status is above 1, the same threshold at which
	 * getparams and AsyncSaveService switch to the handling path.
	 */
	private void visibleView() {
		if (_MainTain.getAproveStatusID() > 1) {
			rel_device_container.setVisibility(View.VISIBLE);
			$(TextBox.class, R.id.et_store_address).setVisibility(View.VISIBLE);
			$(TextBox.class, R.id.et_device_billNO).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Suggestion rows have the form number(name): for "A01(Pump)", number is "A01" (tag and
	 * bill-number field) and name is "Pump" (shown text); the text must contain '('.
	 */
	private OnItemClickListener autoClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> adapter, View arg1, int position,
				long arg3) {
			if (arg1!=null) {
				String str = ((TextView) arg1).getText().toString();
				String number = str.substring(0, str.indexOf('('));
				String name = str.substring(str.indexOf('(') + 1).replace(")", "");
				auto_device.setText(name);
				auto_device.setTag(number);
				device_billNu.setText(number);
				// Hides the soft keyboard and removes focusability so the field stops taking
				// keystrokes after a pick; tapping the field makes it focusable again.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);  
//				是否显示光标
				auto_device.setFocusableInTouchMode(false);
	        	auto_device.setFocusable(false);
		}

		}
	};

	/**
	 * typeId comes from the tag FaultTypeSpinner.getView puts on each row, the type ID; a row
	 * without a tag leaves typeId unchanged.
	 */
	private OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> adapter, View arg1,
				int position, long id) {
			if (arg1!=null) {
				Object o = ((TextView) arg1).getTag();
				if (o != null) {
					typeId = Integer.parseInt(o.toString());
				}
				
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	};

	/**
	 * Routes every button of the form by view id; the save, agree and disagree branches start the
	 * submit and approval chains.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		public void onClick(View arg0) {
			int id = arg0.getId();
			if (id == R.id.btnCommunicate) {
				if (IsCommunicate==1) {
					reply();
				}
			}
			else 
			if (id == R.id.imgbtn_date) {
				showdatedialog(et_date,cxt);
			}
			else if (id == R.id.imgbtn_device_startdate) {
				// Only the start-date button sets which_date, so clickDialog writes to
				// et_startdate when it handles this pick.
				which_date = 2;
				showdatedialog(et_startdate,cxt);
			}
			else if (id == R.id.imgbtn_device_enddate) {				
				showdatedialog(et_enddate,cxt);
			}
			else if (id == R.id.btn_fault_delete) {
				delete();
			}
			else if (id == R.id.btn_faultsave) {
				Save();
			}
			else if (id == R.id.imgbtn_devicescan) {
				Intent itent = new Intent(cxt, SelectedDataSourceActivity.class);
				itent.putExtra("title", "请选择设备");
				startActivityForResult(itent, SELECTED_CODE);
			}
			else if (id == R.id.imgbtn_responsor) {
				Intent selectemployee = new Intent(cxt,
						WorkerSelectActivity.class);
				selectemployee.putExtra("param", "single");
				startActivityForResult(selectemployee, SELECTED_RESPONSOR);
			}
			
			else if (id == R.id.tv_detailZAdd) {
				Intent itent = new Intent(cxt, MaterialActivity.class);
				startActivityForResult(itent, ADDMATERIAL);
			}
			else if (id == R.id.ly_detailZ) {
				// Toggles the material list and flips the arrow icon so that both match isdetailZ.
				if (isdetailZ) {
					isdetailZ = false;
					mMaterialListView.setVisibility(View.GONE);
					iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_you);
				} else {
					isdetailZ  = true;
					mMaterialListView.setVisibility(View.VISIBLE);
					iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_xia);
				}
			}
			else if (id == R.id.btnPhoto) {
				av_checkwork.showTabMoreDialog(handler);
			}
			else if (id == R.id.btn_device_photo) {
				av_checkwork.showdialogAddAcc(handler);
			}
			else if (id == R.id.bt_tlist) {
				Intent intent = new Intent(cxt, MyApplicationActivity.class);
				intent.putExtra("EntityID", 2270395);
				intent.putExtra("Title", "维修记录");
				startActivity(intent);
			}
			else if (id == R.id.btn_agree) {
				// Agree first validates and then asks the workflow whether a next handler must be
				// picked, and only then approves.
				getValues();
				if (!validate()) {
					return;
				}
				mIsAgree = true;
				loading(cxt, "正在处理...");
				IsSelectedUser();
			}
			else if (id == R.id.btn_disagree) {
				getValues();
				if (!validate()) {
					return;
				}
				// Disagree needs a non-empty opinion and skips the handler check, approving right
				// away with mIsAgree false.
				EditText et = $(EditText.class, R.id.et_sug);
				if (TextUtils.isEmpty(et.getText().toString())) {
					alert("请填写审批意见");
					et.requestFocus();
					return;
				}
				mIsAgree = false;
				loading(cxt, "正在处理...");
				Approval(1);
			}
			else if (id == R.id.bt_addMaterial) {
				Intent i = new Intent(cxt, MaterialActivity.class);
				startActivityForResult(i, ADDMATERIAL);
			}
		}
	};

	
	
	/**
	 * Reads the form into fields for validate and getparams; it must run before validate, which
	 * calls device.trim() and would fail on a null device.
	 */
	private void getValues() {
		if (auto_device.getTag() == null) {
			device = "";
		}
		else {
			device = auto_device.getTag().toString();
		}
		// The device number in the tag is used both as device and as scan code; without a tag both
		// become empty and validation stops.
		scancode = device;
		// The spinner's selected item is the type name from FaultTypeSpinner.getItem; with nothing
		// selected faultType keeps its earlier value, null at first.
		Object s = sp_faulttype.getSelectedItem();
		if (s != null) {
			faultType = s.toString();
		}
		faultDate = et_date.getText().toString();
		faultCase = et_faultcase.getText().toString();
		explain = et_faultdesc.getText().toString();
		// For a saved bill the edited dates and repair fields are also written into _MainTain,
		// which getparams reads for bills being handled.
		if (_MainTain != null && _MainTain.getID() != 0) {
			_MainTain.setStartDate(et_startdate.getText().toString());
			_MainTain.setEndDate(et_enddate.getText().toString());
			reason = et_reason.getText().toString();
			result = et_result.getText().toString();
			address =et_store_address.getText().toString();
			company = et_company.getText().toString();
			fixfee = et_fixfee.getText().toString();
			responsorname = auto_responsor.getText().toString();
			_MainTain.setReason(reason);
			_MainTain.setMaintianContent(result);
			_MainTain.setMaintainCompany(company);
			_MainTain.setMaintainAmount(fixfee);
			// A zero responsorid means no responsible person was picked, so the employee already
			// on the bill stays.
			if (responsorid != 0) {
				_MainTain.setEmployeeID(responsorid);
			}
		}
	}
	
	/**
	 * Sends the opinion box text as a reply to message mMsgID; an empty reply is refused before
	 * any request starts.
	 */
	private void reply() {
		EditText et = $(EditText.class, R.id.et_sug);
		String comment = et.getText().toString();
		if (TextUtils.isEmpty(comment)) {
			alert("请输入回复内容！");
			return;
		}
		loading(DeviceActivity.this, "正在发送...");
		ReplyAsyhnc rplyasync = new ReplyAsyhnc(cxt,mMsgID, comment);
		rplyasync.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object e) {
				if (e!=null) {
					getreply(e);
				}
			}
		});
		rplyasync.FailedListenerSource.addListener(new MyEventListener() {
			
			@Override
			public void doEvent(Object arg0, Object arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = arg1;
				handler.sendMessage(msg);
			}
		});
		// Failures go through handler message 10, which shows the error and hides the loading bar.
		rplyasync.execute(mIsAgree);
	}
	
	/**
	 * A successful reply ends the screen with result code 2, the same code the submit and approval
	 * paths use on success.
	 */
	private void getreply(Object e) {
		hideLoadingBar();
		alert("回复成功");
		DeviceActivity.this.setResult(2);
		finish();
	}
	
	/**
	 * The empty-opinion check fires only when mIsAgree is false; the agree button sets it to true
	 * first, so agreeing needs no opinion.
	 */
	private void IsSelectedUser() {
		EditText et = $(EditText.class, R.id.et_sug);
		String s = et.getText().toString();
		if (TextUtils.isEmpty(s) && !mIsAgree) {
			alert("请填写审批意见");
			et.requestFocus();
			return;
		}
		WorkFlowBeforeSelectedUser(SELECTEMPLOYEE);
	}

	/**
	 * Serialises the current form with getparams and sends it with the opinion and mUserList; a
	 * null from getparams (a material with count 0) stops the step.
	 */
	private void Approval(int SubmitBill) {
		EditText et = $(EditText.class, R.id.et_sug);
		String s = et.getText().toString();
		getValues();
		MainTain t = getparams();
		if (null == t) {
			return;
		}
		String xml = CommonHelper.DeviceToXml(t);
		// In read-only mode no bill XML is sent and the submit mode becomes 3 instead of the value
		// passed in.
		if (ReadOnly==1) {
			xml="";
			SubmitBill = 3;
		}
		loading(cxt, "正在处理...");
		AsyhncApprove async = new AsyhncApprove(cxt, mMsgID, s, xml,
				mUserList, 3, SubmitBill);
		// The approval reply has the same JSON form as the save reply, so both continue in
		// IsAfterSelectedUser.
		async.OkListenerSource.addListener(new MyEventListener() {

			public void doEvent(Object sender, Object e) {
				if (e != null) {
					IsAfterSelectedUser(e.toString());
				}
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object e) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = e;
				handler.sendMessage(msg);
			}
		});
		async.execute(mIsAgree);
	}

	/**
	 * Each request code resumes the step that started it; the RESULT_OK block at the end is
	 * checked separately, whatever branch ran before.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_CANCELED && data!=null) {
				Bundle bd = data.getExtras();
				if (bd != null) {
					String code = bd.getString("bar_code");
					device = code;
					if (which_scancode == 1) {
						auto_device.setText(code);
					}
					if (which_scancode == 2) {
						et_scancode.setText(code);
					}
				}
			}
		} else if (requestCode==SELECTED_COMMUNICATE) {
			// A communicate screen that returns Activity "finish" closes this form as well, with
			// result code 2.
			String Activity = "";
			if (data != null) {
				Activity = data.getStringExtra("Activity");
			}
			if ("finish".equals(Activity)) {
				DeviceActivity.this.setResult(2);
				DeviceActivity.this.finish();
			}
		}
		else if (requestCode == SELECTED_RESPONSOR) {
			if (data == null) {
				hideLoadingBar();
				alert("没有选择责任人");
				return;
			}
			// The chosen employee gives the shown name and tag; the id is looked up by name in the
			// local employee database, not taken from the result.
			Employee emt = (Employee) data.getSerializableExtra("employee");
			if (emt != null) {
				String name = (emt.getName() != null ? emt.getName() : "");
				auto_responsor.setText(name);
				auto_responsor.setTag(emt.getNumber());
				responsorid = getIDbyName(emt.getName());
			}
		} else if (requestCode == SELECTEMPLOYEE) {
			// Cancelling the handler picker ends the submit chain here: loading hides and nothing
			// is sent.
			if (data == null) {
				alert("没有选择用户");
				hideLoadingBar();
				return;
			}

			// Example: picker ids "3;8" become mUserList "3,8"; without ids mUserList keeps its
			// earlier value.
			String ids = data.getStringExtra("id");
			if (!TextUtils.isEmpty(ids)) {
				mUserList = ids.replace(';', ',');
			}
			if (mIsAddNew) {
				loading(cxt, "正在提交...");
				savetosever();
			} else {
				loading(cxt, "正在处理...");
				Approval(1);
			}
		} else if (requestCode == AFTERSELECTEMPLOYEE) {
			String ids = "";
			if (data != null) {
				ids = data.getStringExtra("id");
			}
			if (!TextUtils.isEmpty(ids)) {
				mUserList = ids.replace(';', ',');
			}
			// dealSelectedUser runs even when nothing was picked; it finishes the screen only if
			// mUserList is non-empty, which may still hold the list from the first pick.
			dealSelectedUser(mBillID);
		} else if (requestCode == ADDMATERIAL) {
			if (data != null) {
				// This local list shadows the field; bindMaterialsList appends it to the field,
				// and an empty or missing list changes nothing.
				List<Material> mServiceMaterialslist = (List<Material>) data
						.getSerializableExtra("material");
				if (mServiceMaterialslist == null
						|| mServiceMaterialslist.size() == 0) {
					return;
				}
				bindMaterialsList(mServiceMaterialslist);
			}
		}
		else if (requestCode ==SELECTED_CODE ) {
			// A selected device sets text, tag and bill number the same way a suggestion click
			// does, so getValues finds its number in the tag.
			if (resultCode == RETURN_CODE_OK) {
				SelectedValue value = (SelectedValue) data.getSerializableExtra("value");
				if (value != null) {
					auto_device.setText(value.getText());
					scancode = value.getNumber();
		    		auto_device.setTag(scancode);
		    		auto_device.clearFocus();
		    		device_billNu.setText(value.getNumber());
		        }
			}
		}
		else if (requestCode ==SELECTED_JZ ) {
			// ImageTuyaActivity returns the edited image as "url", which is added to the
			// attachment view.
			if (data==null) {
				return;
			}
			String url = data.getStringExtra("url");
			if (url!=null && !url.equals("")) {
				av_checkwork.updateAccessoryView(url);
			}
		}
		// Both image requests open ImageTuyaActivity and come back as SELECTED_JZ: one uses the
		// path resolved from the returned intent, the other the path stored in theLarge.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECTED_DELEZOMBI) {
				Intent i = new Intent(cxt, ImageTuyaActivity.class);
				i.putExtra("path", getUriString(this, data));
				i.putExtra("position", 0);
				startActivityForResult(i, SELECTED_JZ);
			} else if (requestCode == AFTERSELECTED_DELEZOMBI) {
				Intent i = new Intent(cxt, ImageTuyaActivity.class);
				i.putExtra("path", theLarge);
				i.putExtra("position", 0);
				startActivityForResult(i, SELECTED_JZ);
			}
		}
	}

	/**
	 * Opens the local employee database for one lookup and closes it before returning the id.
	 */
	private int getIDbyName(String name) {
		EmployeeDb db = new EmployeeDb();
		int id = db.getIdByname(name);
		DatabaseManager.getInstance().closeDatabase();
		return id;
	}

	/**
	 * 显示物料
	 * 
	 * @param srl
	 */
	private void bindMaterialsList(List<Material> srl) {
		// A new adapter is built on every call over the whole accumulated list, so the label shows
		// the total: 2 earlier plus 3 new materials gives 5.
		mServiceMaterialslist.addAll(srl);
		// Read-only bills use adapter mode 3 without the handler; otherwise the message type is
		// the mode and the handler is passed for updates.
		if (ReadOnly == 1) {
			mServiceMaterialDataAdapter = new ServiceMaterialDataAdapter(cxt,
					mServiceMaterialslist, 3);
		}else {
			mServiceMaterialDataAdapter = new ServiceMaterialDataAdapter(cxt,
					mServiceMaterialslist, type, handler);
		}
		tv_detailZ.setText("物料明细（" + mServiceMaterialslist.size() + "）");
		isdetailZ = true;
		mMaterialListView.setAdapter(mServiceMaterialDataAdapter);
		CommonHelper.setListViewHeight(mMaterialListView);
		mMaterialListView.setVisibility(View.VISIBLE);
		iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_xia);
	}

	/**
	 * Sends the handlers chosen after submit for bill billID, with mMsgID and htReturn from the
	 * previous reply; the entity number is the same one used by the history button and
	 * GetNowDealer.
	 */
	private void dealSelectedUser(int billID) {
		WorkFlowAfterSelectedUserAsync async = new WorkFlowAfterSelectedUserAsync(
				DeviceActivity.this, mMsgID, 2270395, billID, mUserList,
				htReturn);
		async.OkListenerSource.addListener(new MyEventListener() {

			public void doEvent(Object sender, Object e) {
				// With an empty mUserList the success callback neither alerts nor finishes, so the
				// form stays open.
				if (!TextUtils.isEmpty(mUserList)) {
					if (mIsAddNew) {
						alert("提交成功");
					} else {
						alert("处理成功");
					}
					DeviceActivity.this.setResult(2);
					DeviceActivity.this.finish();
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
	 * Asks the workflow for suggested handlers based on htReturn and then opens the multi-select
	 * picker, whose result returns as AFTERSELECTEMPLOYEE.
	 */
	private void getSelectedUserList() {
		GetWorkFlowAfterSelectedUserListAsync async = new GetWorkFlowAfterSelectedUserListAsync(
				DeviceActivity.this, htReturn);
		async.OkListenerSource.addListener(new MyEventListener() {

			public void doEvent(Object sender, Object e) {
				String Users = "";
				if (e != null) {
					Users = e.toString().replace(';', ',');
				}
				hideLoadingBar();
				Intent intent = new Intent(DeviceActivity.this,
						WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				// Suggested users are passed with the "aftersubmit" flag; with no suggestions the
				// picker opens without either extra.
				if (!TextUtils.isEmpty(Users)) {
					intent.putExtra("key", Users);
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
	 * Deletes only when a bill was passed in through the intent; the confirm label sits on the
	 * negative button and cancel on the positive button.
	 */
	protected void delete() {
		if (_MainTain == null) {
			alert("请选择要删除的记录");
			return;
		}
		AlertDialog alertDialog = new AlertDialog.Builder(cxt).create();
		alertDialog.setTitle("提示");
		alertDialog.setMessage("确定要删除吗?");
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "确定",
				dialogOkListener);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消",
				dialogCancelListener);
		alertDialog.show();
	}

	private DialogInterface.OnClickListener dialogOkListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			try {
				// This deletes only the local copy, found by kid. Any exception is reported as a
				// failed delete.
				int kid = _MainTain.getKid();
				MaintainDb db = new MaintainDb(cxt);
				boolean deleteResult = db.deleteById(kid);
				if (!deleteResult) {
					alert("删除失败");
					db.close();
					return;
				}
				db.close();
				alert("删除成功");
				finish();
			} catch (Exception e) {
				alert("删除失败");
			}
		}
	};
	private DialogInterface.OnClickListener dialogCancelListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

		}
	};

	/**
	 * The submit button path: validate, mark the bill as new so later steps save instead of
	 * approving, then run the workflow check.
	 */
	protected void Save() {
		getValues();
		if (!validate()) {
			return;
		}
		// mIsAddNew is read by handler message 2, the SELECTEMPLOYEE result and the success
		// messages to choose saving over approving.
		mIsAddNew = true;		
		loading(cxt, "正在提交...");

		WorkFlowBeforeSelectedUser(SELECTEMPLOYEE);
	}

	/**
	 * The workflow reply is JSON with IsSelected and UserList; true posts message 1 to open the
	 * picker, false posts message 2 to continue directly.
	 */
	private void WorkFlowBeforeSelectedUser(final int SubmitType) {
		WorkFlowSelectedUserAsync async = new WorkFlowSelectedUserAsync(
				DeviceActivity.this, mMsgID, 506);
		async.OkListenerSource.addListener(new MyEventListener() {
			
			public void doEvent(Object sender, Object e) {
				if (e!=null) {
					String xml = e.toString();
					Log.i("wj", xml);
					if (!TextUtils.isEmpty(xml)) {
						JSONObject o = null;
						try {
							o = new JSONObject(xml);
							// A reply that is null or empty posts no message, so the chain stops
							// with the loading bar still showing.
							boolean selectedUser = o.getBoolean("IsSelected");
							if (selectedUser) {
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.arg1 = SubmitType;
								msg.obj = o.getString("UserList");
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(2);
							}
						} catch (JSONException e1) {
							// A malformed reply is logged and reported through handler message 10.
							e1.printStackTrace();
							Message msg = handler.obtainMessage();
							msg.what = 10;
							msg.obj = "服务端异常";
							handler.sendMessage(msg);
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
	 * Builds the bill from the form and starts AsyncSaveService; a null from getparams has already
	 * alerted and hidden loading.
	 */
	protected void savetosever() {
		getValues();
		AsyncSaveService service = new AsyncSaveService();
		MainTain t = getparams();
		if (t == null) {
			return;
		}
		service.execute(t);
	}

	/**
	 * Two shapes: a bill being handled (approval status above 1) keeps ID, MsgID, bill number and
	 * dates from _MainTain, while any other bill is built entirely from the form.
	 */
	private MainTain getparams() {
		MainTain t = new MainTain();
		// The handling branch reads dates from _MainTain, which getValues has just refreshed from
		// the date fields.
		if (_MainTain != null && _MainTain.getAproveStatusID() > 1) {
			t.setID(_MainTain.getID());
			t.setMsgID(_MainTain.getMsgID());
			t.setBillNo(_MainTain.getBillNo());
			t.setDate(_MainTain.getDate());
			t.setStartDate(_MainTain.getStartDate());
			t.setEndDate(_MainTain.getEndDate());
			t.setFailurecontent(faultCase);
			t.setReason(et_reason.getText().toString());
			t.setMaintianContent(result);
			t.setMaintainCompany(company);
			t.setMaintainAmount(fixfee);
			if (responsorid != 0) {
				t.setEmployeeID(responsorid);
			}
			t.setDescription(explain);
			Archives d = new Archives();
			d.setScanCode(scancode);
			d.setNumber(scancode);
			t.setArchives(d);
			Type tp = new Type();
			tp.setID(typeId);
			tp.setName(faultType);
			t.setType(tp);
			t.setImage(accessories);
		} else {
			Archives d = new Archives();
			d.setScanCode(scancode);
			d.setNumber(scancode);
			t.setArchives(d);
			Type tp = new Type();
			tp.setID(typeId);
			tp.setName(faultType);
			t.setType(tp);
			t.setDate(faultDate);
			t.setStartDate(et_startdate.getText().toString());
			t.setEndDate(et_enddate.getText().toString());
			t.setReason(et_reason.getText().toString());
			t.setMaintianContent(et_result.getText().toString());
			t.setMaintainCompany(et_company.getText().toString());
			t.setMaintainAmount(et_fixfee.getText().toString());
			if (responsorid != 0) {
				t.setEmployeeID(responsorid);
			}
			t.setFailurecontent(faultCase);
			t.setDescription(explain);
			t.setImage(accessories);
		}
		// Any material with count 0 cancels the build: counts [2, 0, 1] scroll the list to index
		// 1, alert and return null.
		if (mServiceMaterialDataAdapter != null) {
			int i = 0;
			List<Material> mServiceItemslist = mServiceMaterialDataAdapter.mMaterials;
			for (Material item : mServiceItemslist) {
				Log.i("count", String.valueOf(item.getCount()));
				if (item.getCount() == 0) {
					alert("所添加的物料档案数量不能为0");
					mMaterialListView.setSelection(i);
					hideLoadingBar();
					return null;
				}
				i++;
			}
			t.setMaterials(mServiceItemslist);
		}
		// The chosen handlers travel inside the bill, so the save call carries them as well.
		t.setUserList(mUserList);
		return t;
	}

	/**
	 * Stores the bill in the local database: a new bill is added and a bill passed in is updated
	 * by its local kid, and both paths finish on success.
	 */
	protected void savetolocal() {// 添加
		if (_MainTain == null) {
			MainTain t = getmaintain();
			MaintainDb db = new MaintainDb(cxt);
			int result = (int) db.add(t, 1);
			db.close();
			if (result > 0) {
				addPhoto(result);
			}
			alert("保存成功");
			finish();
		} else { // 修改
			// The update writes only fault case, description, scan code, reason, result, address
			// and the submit flag.
			int kid = _MainTain.getKid();
			MaintainDb db = new MaintainDb(cxt);
			boolean saveresult = db.updateByKid(kid, faultCase, explain,
					scancode, reason, result, address, isSubmit);
			db.close();
			Intent it = getIntent();
			if (saveresult) {
				setResult(1, it);
				alert("保存成功");
				finish();
			} else {
				alert("修改失败！");
			}
		}
	}

	/**
	 * Builds the offline record with bill number "离线数据" and only the fields captured at fault
	 * time, no repair fields.
	 */
	private MainTain getmaintain() {
		MainTain t = new MainTain();
		Archives d = new Archives();
		d.setScanCode(scancode);
		d.setNumber(scancode);
		d.setName(auto_device.getText().toString());
		t.setArchives(d);
		t.setBillNo("离线数据");
		Type tp = new Type();
		tp.setID(typeId);
		tp.setName(faultType);
		t.setType(tp);
		t.setDate(faultDate);
		t.setFailurecontent(faultCase);
		t.setDescription(explain);
		t.setIsSubmit(isSubmit);
		return t;
	}

	private void addPhoto(int kid) {
		PhotoDb picdb = new PhotoDb(cxt);
		List<String> photoNames = picdb.getTempFileNameByKid(1);
		if (photoNames != null && !photoNames.isEmpty()) {
			picdb.close();
			return;
		}
		picdb.close();
	}

	/**
	 * Read-only forms skip every check; otherwise it needs a valid date order, a device and a
	 * fault type, and for a saved bill also a scan code.
	 */
	private boolean validate() {
		if (ReadOnly==1) {
			return true;
		}
		// Runs only when an end date is set: both dates are parsed as "yyyy-MM-dd HH:mm", an end
		// before the start alerts, and a parse error fails with no message.
		if (!et_enddate.getText().toString().equals("")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date startDate, endDate;
			try {
				startDate = sdf.parse(et_startdate.getText().toString());
				endDate = sdf.parse(et_enddate.getText().toString());
				long rwb = (endDate.getTime() - startDate.getTime());
				if (rwb < 0) {
					alert("完成时间不能小于开始时间");
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}

		// device is set by getValues, so that must run first; the message depends on whether the
		// device is typed or scanned.
		if (TextUtils.isEmpty(device.trim())) {
			if (inputType == InputTypeEnum.Handler) {
				alert("请输入设备信息");
			} else {
				alert("请扫描设备信息");
			}
			auto_device.requestFocus();
			return false;
		}
		if (faultType == null) {
			alert("请选择故障类型");
			return false;
		}
		if (_MainTain!=null && _MainTain.getID()>0) {
			if (TextUtils.isEmpty(scancode)) {
				if (inputType == InputTypeEnum.Handler) {
					alert("请输入扫描码");
				} else {
					alert("请扫描设备条码");
				}
				et_scancode.requestFocus();
				return false;
			}
		}
		return true;
	}

	/**
	 * Every managed dialog id gets a date picker that starts on today and reports to clickDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Calendar c = Calendar.getInstance();
		return new DatePickerDialog(DeviceActivity.this, clickDialog,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}

	private DatePickerDialog.OnDateSetListener clickDialog = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker paramDatePicker, int year, int month,
				int day) {
			// DatePicker months are zero-based, so month 0 becomes "1"; which_date then picks the
			// target field.
			String currentTime = year +"-"+(month+1) +"-" + getNowTime();
			if (which_date==1) {
				et_date.setText(currentTime);
			}
			else if (which_date==2) {
				et_startdate.setText(currentTime);
			}
			
			else {
				et_enddate.setText(currentTime);
			}
			
		}
	};

	/**
	 * Rebinds the spinner with a new adapter and, for a bill passed in, selects the type whose
	 * name equals the bill's type name; if several match, the last match stays selected.
	 */
	private void bindFaultType(List<Type> typeList) {
		FaultTypeSpinner faultspinner = new FaultTypeSpinner(cxt, 0, typeList);
		faultspinner
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_faulttype.setAdapter(faultspinner);
		if (_MainTain != null) {
			int index = 0;
			Type type = _MainTain.getType();
			if (type != null) {
				String s = type.getName();
				for (Type t : typeList) {
					if (t.getName().equals(s)) {
						sp_faulttype.setSelection(index);
					}
					index++;
				}
			}
		}
	}

	private void asyncFaultTypeService() {
		new AsyncFaultTypeService().execute();
	}

	private void asyncSaveService() {
		getValues();
		new AsyncSaveService().execute(new MainTain[0]);
	}

	/**
	 * getItem returns the type name, which becomes faultType in getValues, while getView tags each
	 * row with the type ID, which becomes typeId.
	 */
	private class FaultTypeSpinner extends ArrayAdapter {
		Context cxt = null;
		List<Type> items;
		int rid = 0;

		public FaultTypeSpinner(Context _cxt, int rid, List<Type> objects) {
			super(_cxt, rid, objects);
			this.cxt = _cxt;
			items = objects;
			this.rid = rid;
		}

		@Override
		public String getItem(int index) {
			if (items != null && items.size() > 0) {
				return items.get(index).getName();
			}
			return "";
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(cxt).inflate(
						R.layout.spinner_item, null);
			}
			if (items != null && items.size() > 0) {
				Type item = items.get(position);
				textView = (TextView) convertView;
				textView.setText(item.getName());
				textView.setTag(item.getID());
				
			}
			return textView;
		}
	}

	/**
	 * Loads fault types from the "GetFailureType" service with database and user headers; a null
	 * result cancels the task, so onCancelled shows the server error with the exception text.
	 */
	private class AsyncFaultTypeService extends AsyncTask<Void, Void, SoapObject> {
		String msg = null;

		@Override
		protected SoapObject doInBackground(Void... params) {
			HashMap<String, Object> headers = new HashMap<String, Object>();
			headers.put("DbName", CommonHelper.getConfigSingleStringKey(
					cxt, "DbNumber"));
			headers.put("UserID",
					CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			SoapObject object = null;
			try {
				object = ServiceHelper.Invoke("GetFailureType",
						headers, cxt);
			} catch (Exception e) {
				msg = e.getMessage();
			}
			if (object == null) {
				cancel(true);
			}
			return object;
		}

		@Override
		protected void onCancelled() {
			alert(getText(R.string.server_error) + msg);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sp_faulttype.setEnabled(false);
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			// The spinner is re-enabled only for a new bill; loaded bills keep it locked, as
			// filDataToView left it.
			if (_MainTain == null) {
				sp_faulttype.setEnabled(true);
			}
			if (result == null) {
				return;
			}
			String xml = result.getProperty(0).toString();
			if (TextUtils.isEmpty(xml)) {
				return;
			}
			List<Type> itemList = null;
			try {
				ServiceType itst = XmlHelper.deServiceItemSerialize(xml);
				if (itst == null) {
					return;
				}
				itemList = itst.getType();
			} catch (Exception ex) {
				alert(ex.getMessage());
				return;
			}
			bindFaultType(itemList);
		}
	}

	/**
	 * Posts the bill XML to "CreateMaintainMobile", or to "HandleMaintain" once the bill's
	 * approval status is above 1, the same threshold getparams uses.
	 */
	@SuppressWarnings("unchecked")
	private class AsyncSaveService extends AsyncTask<MainTain, Void, SoapObject> {
		String msg = null;

		@Override
		protected SoapObject doInBackground(MainTain... params) {
			
			String xml = CommonHelper.DeviceToXml(params[0]);
			Log.i("wj", xml);
			String methodname = "CreateMaintainMobile";

			HashMap<String, Object> headers = new HashMap<String, Object>();
			headers.put("DbName", CommonHelper.getConfigSingleStringKey(
					cxt, "DbNumber"));
			headers.put("UserID",
					CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			headers.put("Value", xml);
			if (_MainTain != null && _MainTain.getAproveStatusID() > 1) {
				methodname = "HandleMaintain";
			}
			SoapObject object = null;
			try {
				object = ServiceHelper.Invoke(methodname, headers, cxt);
			} catch (Exception e) {
				msg = e.getMessage();
			}
			// With no SOAP result the task is cancelled, so onPostExecute is skipped and
			// onCancelled shows the error.
			if (object == null) {
				hideLoadingBar();
				cancel(true);
				sendErrorMsg(msg);
				
			}
			return object;
		}

		@Override
		protected void onCancelled() {
			alert(getText(R.string.server_error) + msg);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(SoapObject soap) {
			if (soap != null) {
				String respobject = soap.getProperty(0).toString();
				if (!TextUtils.isEmpty(respobject)) {
					ResponseResult response = null;
					try {
						response = XmlHelper
								.deResponseResultSerialize(respobject);
						// A successful reply's string form is parsed as JSON by
						// IsAfterSelectedUser; an unsuccessful one shows the server's error
						// message.
						if (response.isSuccess()) {
							IsAfterSelectedUser(response.toString());
						} else {
							alert(response.getErrorMessage(), true);
						}
					} catch (Exception e) {
						alert("服务端异常");
					}
				} else {
					alert("服务端异常");
				}
			}
			hideLoadingBar();
		}
	}

	/**
	 * Expects JSON with IsSelected, id and Return; for example {"IsSelected":false,"id":"15",...}
	 * sets mBillID to 15, shows success and finishes with result 2.
	 */
	private void IsAfterSelectedUser(Object xml) {
		if (xml == null) {
			return;
		}
		JSONObject oh;
		try {
			oh = new JSONObject(xml.toString());
			boolean flag = oh.getBoolean("IsSelected");
			String id = oh.getString("id");
			// mBillID and htReturn are stored before branching because the after-submit picker and
			// dealSelectedUser need them.
			mBillID = Integer.parseInt(id);
			htReturn = oh.getString("Return");
			if (flag) {
				AfterSelectedUser();
			} else {
				hideLoadingBar();
				if (mIsAddNew) {
					alert("提交成功");
				} else {
					alert("处理成功");
				}
				DeviceActivity.this.setResult(2);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Loads equipment details by billID, the "BillID" extra, not mBillID; any non-empty reply goes
	 * to fillData.
	 */
	private void getServerData() {
		loading(cxt, "正在拉取数据...");
		GetEquipmentDetailAsync async = new GetEquipmentDetailAsync(cxt, billID);
		async.OkListenerSource.addListener(new MyEventListener() {
			
			@Override
			public void doEvent(Object arg0, Object arg1) {
				if (arg1!=null) {
					String ret = arg1.toString();
					Log.i("MaintainRecordDetailInfo", ret);
					if (TextUtils.isEmpty(ret)) {
						return;
					}
					try {
						fillData(ret);
					} catch (Exception e) {
						e.printStackTrace();
						hideLoadingBar();
						alert(e.toString());
						
					}
				}
				else {
					hideLoadingBar();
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
	 * Fills materials, attachments and opinions from the detail XML and then copies its fields
	 * into _MainTain, which must already exist; loading hides on every path.
	 */
	private void fillData(String xml) {
		try {
			EquipmentDetail detail = XmlHelper
					.deEquipmentDetailDataSerialize(xml);
			if (detail != null) {
				Materials mw = detail.getMaterials();
				Accessories acs = detail.getAccessories();
				Opinions ops = detail.getOpinions();
				if (mw != null) {
					List<Material> gis = mw.getMaterials();
					if (gis != null && gis.size() > 0) {
						bindMaterialsList(gis);
					}
					else {
						// 不处于图档浏览阶段且物料为空则隐藏物料，否则保持默认值
						if (!isaddtuya) {
							$(LinearLayout.class, R.id.ly_detail).setVisibility(View.GONE);
						}
					}
					// Whether or not materials came back, the list starts collapsed with the
					// right-pointing arrow.
					isdetailZ = false;
					mMaterialListView.setVisibility(View.GONE);
					iv_detailZ
							.setImageResource(R.drawable.ic_shixin_jiantou_you);
				}
				if (acs != null) {
					try {
						List<Accessory> lp_photos = acs.getAccessoryList();
						// The shared list is cleared first, so a detail without photos leaves it
						// empty but keeps the earlier binding on av_checkwork.
						accessories.clear();
						if (lp_photos != null && lp_photos.size() > 0) {
							accessories.addAll(lp_photos);
						}
						if (accessories != null && accessories.size() > 0) {
							av_checkwork.bind(accessories);
						}
					} catch (Exception e) {
					}
				}
				if (ops != null) {
					List<Opinion> ois = ops.getOpinions();
					if (ois != null && ois.size() > 0) {
						ov = $(OpinionsView.class, R.id.ov_device);
						ov.setVisibility(View.VISIBLE);
						ov.mDataSouce = ois;
						ov.Type = type;
						ov.MsgID = mMsgID;
						ov.IsCommunicate = IsCommunicate;
						try {
							ov.bind();
						} catch (Exception e) {
							Log.e("wj", e.toString());
						}
					}
				}
				_MainTain.setID(detail.getId());
				_MainTain.setMsgID(detail.getCheckMsgID());
				_MainTain.setBillNo(detail.getBillNo());
				_MainTain.setStartDate(detail.getBeginDate());
				_MainTain.setEndDate(detail.getEndDate());
				_MainTain.setDate(detail.getFailureTime());
				_MainTain.setFailurecontent(detail.getFailureContent());
				_MainTain.setReason(detail.getReason());
				_MainTain.setMaintianContent(detail.getRepairContent());
				_MainTain.setDescription(detail.getDesc());
				
				
				filDataToView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		hideLoadingBar();
	}
	 /**
	  * Loads the current dealer, attachments, opinions and the bill itself for an existing bill; a
	  * missing SourceID skips the whole load.
	  */
	 private void GetNowDealer()
	    {
			if (TextUtils.isEmpty(mSourceID)) {
				return;
			}
	        loading(cxt, "正在拉取数据...");
	        // The same entity number as the history button and dealSelectedUser, with the bill id
	        // from the "KID" extra.
	        GetNowDealerAsync async = new GetNowDealerAsync(cxt, mSourceID, 2270395, mBillID);
	        async.OkListenerSource.addListener(new MyEventListener()
	        {
	            public void doEvent(Object sender, Object e)
	            {
	            	hideLoadingBar();
					GetOneNewsAndOpinions info = (GetOneNewsAndOpinions) e;
					if (info == null) {
						return;
					}
					String dealer = info.getDealer();
					String oneifobject = info.ConvertDealData();
					Log.i("oneinfoobject", oneifobject);
					// The dealer row appears only when the reply names a dealer.
					if (!TextUtils.isEmpty(dealer)) {
						$(FrameLayout.class, R.id.frame_device).setVisibility(View.VISIBLE);
						$(TextBox.class, R.id.tv_device_dealer).setText(dealer);
					}
					Opinions opinions = info.getOpinions();
					Accessories acceptor = info.getAccessories();
					if (acceptor != null) {
						try {
							List<Accessory> lp_photos = acceptor.getAccessoryList();
							accessories.clear();
							if (lp_photos != null && lp_photos.size() > 0) {
								accessories.addAll(lp_photos);
							}
							if (accessories != null && accessories.size() > 0) {
								av_checkwork.bind(accessories);
							}
						} catch (Exception e2) {
						}
					}
					if (opinions != null) {
						List<Opinion> ois = opinions.getOpinions();
						if (ois != null && ois.size() > 0) {
						    ov = $(OpinionsView.class, R.id.ov_device);
						    ov.setVisibility(View.VISIBLE);
							ov.mDataSouce = ois;
							ov.Type = type;
							ov.MsgID = mMsgID;
							ov.IsCommunicate = IsCommunicate;
							try {
								ov.bind();
							} catch (Exception e2) {
								Log.e("wj", e2.toString());
							}
						}
					}
					// The bill data is XML inside the reply; its first record replaces _MainTain,
					// is given the current message id and is shown through filDataToView.
					if (!TextUtils.isEmpty(oneifobject)) {
						try {
							DeviceService s = XmlHelper.deDeviceServiceSerialize(oneifobject);
							if (s != null) {
								List<MainTain> maintains = s.getMainTain();
								if (maintains!=null && maintains.size()>0) {
									// performCompletion runs after filDataToView has set the
									// device text, so the autocomplete settles on that text.
									_MainTain = maintains.get(0);
									 _MainTain.setMsgID(mMsgID);
									 filDataToView();
									 auto_device.performCompletion();
									
									 Materials m = _MainTain.getMaterialsList();
									 if (m != null) {
										 List<Material> mlist = m.getMaterials();
										if (mlist != null && mlist.size() > 0) {
											bindMaterialsList(mlist);
										 } else {
											// 不处于图档浏览阶段且物料为空则隐藏物料，否则保持默认值
											  if (!isaddtuya) {
												  $(LinearLayout.class, R.id.ly_detail).setVisibility(View.GONE);
											  }
										 }
										isdetailZ = false;
										mMaterialListView.setVisibility(View.GONE);
										iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_you);
									 }
								}
							}
							else{
								alert("获取信息失败");
							}
						} catch (Exception e3) {
							Log.e("wj", e3.toString());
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
	 * Fetches one bill by mBillID from the Config.GETONEMAINTAIN service and shows its first
	 * record the same way GetNowDealer does.
	 */
	private class GetOneMainTainAsync extends
			AsyncTask<Void, Void, SoapObject> {

		@Override
		protected SoapObject doInBackground(Void... params) {

			HashMap<String, Object> headers = new HashMap<String, Object>();
			headers.put("DbName", CommonHelper.getConfigSingleStringKey(
					cxt, "DbNumber"));
			headers.put("UserID",
					CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			headers.put("Value", mBillID);
			SoapObject object = null;
			try {
				object = ServiceHelper.Invoke(Config.GETONEMAINTAIN, headers,
						cxt);
			} catch (Exception e) {
			}
			// On a failed call the loading bar is hidden here too, so onPostExecute just returns
			// on the null result.
			if (object == null) {
				hideLoadingBar();
			}
			return object;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading(cxt, "正在拉取数据...");
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			hideLoadingBar();
			if (result == null) {
				return;
			}
			String respobject = result.getProperty(0).toString();
			if (TextUtils.isEmpty(respobject)) {
				return;
			}
			try {
				if (!TextUtils.isEmpty(respobject)) {
					DeviceService  s = XmlHelper.deDeviceServiceSerialize(respobject);
					if (s!=null) {
						List<MainTain> mts = s.getMainTain();
						if (mts != null && mts.size() > 0) {
							 _MainTain = mts.get(0);
							 _MainTain.setMsgID(mMsgID);
							 filDataToView();
							 auto_device.performCompletion();
							
						}
					}
					else{
						alert("获取信息失败");
					}
					
				}
			} catch (Exception e) {
				Log.e("wj", e.toString());
			}

		}
	}
}
