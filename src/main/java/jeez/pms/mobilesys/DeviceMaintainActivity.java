/*
 * Drives a device-maintenance form that either records new maintenance work against a plan or
 * shows an existing bill for approval, reply or read-only viewing. onCreate reads preferences and
 * intent extras; when a bill id is present, GetNowDealer loads the bill from the server and
 * fillData copies it into the fields. Plan data comes from PlanDetailsActivity or a barcode scan
 * and fills the plan-date spinner, the equipment list and the maintenance items, which setContent
 * and refreshDeviceList keep in step with archivesIDs. Submitting and approving first ask the
 * workflow service whether a handler must be picked, pass through WorkerSelectActivity, then
 * savetosever or Approval, and end in IsAfterSelectedUser. Background tasks report through
 * listeners that post to uiHandler, and UseNewEquipmentType switches every step between the old
 * single-device layout and the newer multi-device one.
 */
package jeez.pms.mobilesys;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.Zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.MaintainDeviceAdapter;
import jeez.pms.adapter.MaintainItemAdapter;
import jeez.pms.adapter.ServiceMaterialDataAdapter;
import jeez.pms.asynctask.AsyhncApprove;
import jeez.pms.asynctask.DownloadDevicePlanAsync;
import jeez.pms.asynctask.GetArchivesCanRecordedXmlAsync;
import jeez.pms.asynctask.GetNowDealerAsync;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.HandleMaintainPlanAsycTask;
import jeez.pms.asynctask.MaintainPlanAsycTask;
import jeez.pms.asynctask.ReplyAsyhnc;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.DeviceMaintain;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.HandleMaintainPlan;
import jeez.pms.bean.MaintainEquipment;
import jeez.pms.bean.MaintainEquipmentData;
import jeez.pms.bean.MaintainItem;
import jeez.pms.bean.MaintainItems;
import jeez.pms.bean.MaintainPlan;
import jeez.pms.bean.MaintainPlanData;
import jeez.pms.bean.MaintainPlansData;
import jeez.pms.bean.MaintainUndealData;
import jeez.pms.bean.MaintianPlanDateData;
import jeez.pms.bean.MaintianPlanViewModel;
import jeez.pms.bean.Material;
import jeez.pms.bean.Materials;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.bean.Plan;
import jeez.pms.bean.ResponseResult;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DeviceMaintainDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.PhotoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.CommonDialog;
import jeez.pms.view.DropdownList;
import jeez.pms.view.MyListView;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;
import jeez.pms.view.TextBox3;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class DeviceMaintainActivity extends BaseActivity {

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. SELECTEMPLOYEE is
	 * used when a handler must be chosen before submitting, and AFTERSELECTEMPLOYEE when the
	 * server asks for a next approver afterwards.
	 */
	private static final int ADDMATERIAL = 5;
	private static final int AFTERSELECTEMPLOYEE = 4;
	public static final int REQUEST_CODE = 1;
	private static final int SELECTED_COMMUNICATE = 8;
	private static final int SELECTEMPLOYEE = 3;
	private static final int Select_PHOTO = 10;
	/**
	 * Read from the "Config" preferences in onCreate. A value of 1 selects the multi-device list,
	 * maintenance items and plan objects. A value of 0 selects the device and plan-date spinners
	 * fed by ContentValue tags.
	 */
	private int UseNewEquipmentType;
	private AccessoryView av_checkwork;
	private ImageButton bt_back;
	private Button btnCommunicate;
	private Button btn_agree;
	private Button btn_noAgree;
	/**
	 * Plain-text copies of form values. getvalues refreshes the time, explain and status fields
	 * from the EditTexts, while fillData and the plan-picking branch set the plan ones. getparams
	 * and savelocal read them back.
	 */
	private String plannum, maintaintype, devicetype, device, plandate,
			starttime, completetime, explain, checkstatus, content,
			compstatus, cknorstatus;
	private CheckBox ck_norstatus;// 当前设备未发现不正常现象勾选
	private Context cxt;
	private DeviceMaintain devicemaintain;
	private DropdownList dl_device;
	/**
	 * Id of the chosen plan date. It is set from a picked or scanned plan, from the plan spinner,
	 * or from a loaded bill. It is used to sort equipment, to match spinner rows and to query
	 * maintenance items.
	 */
	private int epuipMentPlanDateID;
	/**
	 * Old-layout device id, taken from the selected device spinner row's tag or from the loaded
	 * bill, and sent in newMaintianModel.
	 */
	private String equipmentArchivesID;
	/**
	 * Old-layout device spinner entries, with the device name as text and its archive id as a
	 * string tag.
	 */
	private List<ContentValue> equipments;
	private EditText et_recordnum, et_startdate, et_completedate,
			et_explain, et_plannum, et_maintaintype, et_maintiancontent,
			et_devicetype, et_device, et_maintainname, et_checkstatus,
			et_checktime, et_checkperson, et_compstatus;
	private FrameLayout fl_device;
	private ImageView imgbtn_checktime;
	private ImageView imgbtn_date;
	private ImageView imgbtn_date1;
	private ImageView imgbtn_device;
	private ImageView imgbtn_plannum;
	private ImageView imgbtn_scan;
	private Boolean isUnderLine;
	private MaintainItemAdapter itemAdapter;
	private ImageView iv_detailZ;
	private ImageView iv_maintain_content;
	private LinearLayout layout_maintain;
	private LinearLayout ll_maintain_container, ll_maintain_content,
			ly_detail, ly_detailZ;
	private MyListView lv_maintain_content;
	private Button mApprovePhoto;
	/**
	 * Bill id from the "KID" extra. A value above 0 switches the screen into bill mode.
	 * IsAfterSelectedUser later overwrites it with the "id" the server returns.
	 */
	private int mBillID;
	private Button mDelete;
	/**
	 * Set by the save button so that handler-selection results continue with savetosever instead
	 * of Approval.
	 */
	private boolean mIsAddNew;
	/**
	 * Set by the agree and disagree buttons and passed to the async tasks. When it is false, an
	 * approval opinion must be typed.
	 */
	private boolean mIsAgree;
	private ListView mMaterialListView;
	/**
	 * mMsgID comes from the intent and identifies the workflow message. msgId below comes from a
	 * plan or bill and goes into the saved models.
	 */
	private int mMsgID;
	private Button mPhoto;
	private ServiceMaterialDataAdapter mServiceMaterialDataAdapter;
	private String mSourceID;
	private int maintainTypeId;
	private int msgId;
	private OpinionsView ov;
	private int planId;
	/**
	 * Plan dates of the current plan, in the same order as the plan spinner rows, so a spinner
	 * position indexes this list directly in the new layout.
	 */
	private List<Plan> planlist;
	private int recordId;
	private LinearLayout rel_norstatus;
	private Button save;
	private SharedPreferences sp;
	private Spinner sp_executionplan, sp_device;
	private TextBox tb_maintiancontent;
	private TextView title;
	private TextView tv_cehui;
	private TextView tv_maintain_content, tv_detailZ, tv_detailZAdd;
	/**
	 * "Type" extra. 1 is a pending approval and 2 or 3 a history view; the value is also handed to
	 * enableAllView, the material adapter and the opinions view.
	 */
	private int type;
	private Button undealed;
	private int width;// 屏幕的宽度
	/**
	 * Picks which field the no-argument showdatedialog writes: 0 start date, 1 completion date, 2
	 * check date.
	 */
	private int flag = 0;
	/**
	 * Set whenever the handler reports a result, and stored by getparams and savelocal as the
	 * record's submitted state.
	 */
	private boolean isSubmit = false;
	/**
	 * Comma-separated user ids chosen in WorkerSelectActivity. Semicolons from the picker or
	 * server are replaced with commas before storing.
	 */
	private String mUserList = "";
	/**
	 * "Return" value from the server's JSON after submit or approval, handed on to the next-user
	 * list and after-selected-user tasks.
	 */
	private String htReturn = "";
	private List<Material> mServiceMaterialslist = new ArrayList<Material>();
	/**
	 * New-layout equipment. Each item's isSelected is 1 when chosen; the same list instance is
	 * shared with MaintainDeviceAdapter, so it is cleared and refilled rather than replaced.
	 */
	private List<MaintainEquipment> equipList = new ArrayList<MaintainEquipment>();
	/**
	 * Items shown in lv_maintain_content. itemAdapter keeps a reference to this list, so updates
	 * clear and addAll, then notify, instead of assigning a new list.
	 */
	private List<MaintainItem> maintainList = new ArrayList<MaintainItem>();
	/**
	 * Pictures shared with av_checkwork through bind and sent as images in both save and approval
	 * models.
	 */
	private List<Accessory> accessories = new ArrayList<Accessory>();
	/**
	 * Expand or collapse flags for the material list and the maintenance-item list. isaddtuya
	 * turns false in history views so an empty material section can be hidden.
	 */
	private boolean isdetailZ = true;
	private boolean isMainExp = true;
	private boolean isaddtuya = true;
	/**
	 * Photo path stored by message 8000 and opened in ImageTuyaActivity when request 30 returns
	 * OK.
	 */
	private String theLarge = "";
	/**
	 * Comma-joined archive ids of selected equipment, rebuilt by setContent. It is empty when
	 * nothing is selected, and the item query is skipped in that case.
	 */
	private String archivesIDs = "";
	/**
	 * Both come from intent extras. IsCommunicate 1 turns the approval panel into a reply box, and
	 * ReadOnly 1 locks every input and lets validate pass.
	 */
	private int IsCommunicate = 0;
	private int ReadOnly = 0;
	/**
	 * Brings results from background listeners onto the main thread. 1 means success and closes, 2
	 * a handle error, 3 a handler must be picked, 4 no pick is needed, and 10 any failure text;
	 * 8000 and 9001 come from the attachment and material views.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String message = "";
			switch (msg.what) {
			// Both branches show the text and mark the bill submitted; only a new bill (no
			// devicemaintain loaded) also closes the screen.
			case 0:
				if (devicemaintain != null) {// 审批
					isSubmit = true;
					alert(msg.obj.toString());
					hideLoadingBar();
				} else {// 新建提交
					isSubmit = true;
					alert(msg.obj.toString());
					hideLoadingBar();
					DeviceMaintainActivity.this.finish();
				}

				break;
			case 1:// 提交成功
				isSubmit = true;
				alert(msg.obj.toString());
				hideLoadingBar();
				DeviceMaintainActivity.this.finish();
				break;
			// A failed HandleMaintainPlanAsycTask carries its error message here; the screen stays
			// open so the user can retry.
			case 2:
				if (msg.obj != null) {
					alert(msg.obj.toString());

				}

				hideLoadingBar();
				break;
			// The workflow needs an explicit handler. obj holds the server's "UserList", passed as
			// "key" so the picker can start from it; the pick returns through SELECTEMPLOYEE.
			case 3:
				hideLoadingBar();
				String key = "";
				if(msg.obj != null)
					key = msg.obj.toString();
				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				if (!TextUtils.isEmpty(key)) {
					intent.putExtra("key", key);
				}
				intent.putExtra("title", "选择职员");
				startActivityForResult(intent, SELECTEMPLOYEE);
				break;
			// No handler pick is needed, so the flow skips the picker and goes straight on with
			// the same branch the SELECTEMPLOYEE result would take.
			case 4:
				if (mIsAddNew) {
					savetosever();
				} else {
					Approval(1);
				}
				break;
			// Shared failure path for every async task: it shows the text when there is one and
			// always drops the loading bar.
			case 10:
				message = (String) msg.obj;
				if (message != null) {
					alert(message);
				}
				hideLoadingBar();
				break;
			case 8000://显示大图
				theLarge = (String) (msg.obj);
				break;
			// Refreshes the material header count from the list's adapter. Any exception, for
			// example from a list with no adapter yet, is only printed.
			case 9001:
				try {
					MyListView lv = (MyListView) findViewById(R.id.lv_material);
					ServiceMaterialDataAdapter adapter = (ServiceMaterialDataAdapter) lv.getAdapter();
					tv_detailZ.setText("物料明细（" + adapter.getCount()
							+ "）");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Result of MaintainPlanAsycTask for a new record. The JSON string goes to
	 * IsAfterSelectedUser, which decides whether a next approver is needed.
	 */
	private MyEventListener myEventListener = new MyEventListener() {
		@Override
		public void doEvent(Object source, Object listener) {
			if (listener == null) {
				return;
			} else {
				IsAfterSelectedUser(listener.toString());
			}
		}
	};
	/**
	 * Failure of MaintainPlanAsycTask, forwarded as message 10 so the loading bar is cleared on
	 * the UI thread.
	 */
	private MyEventListener myFailedEventListener = new MyEventListener() {
		@Override
		public void doEvent(Object source, Object listener) {
			if (listener != null) {
				Message msg = uiHandler.obtainMessage();
				msg.what = 10;
				msg.obj = listener.toString();
				uiHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Result of HandleMaintainPlanAsycTask. A successful ResponseResult posts 1, which closes the
	 * screen; otherwise the error text posts as 2.
	 */
	private MyEventListener myEventListener1 = new MyEventListener() {
		@Override
		public void doEvent(Object source, Object listener) {
			if (listener == null) {
				return;
			} else {
				ResponseResult rr = (ResponseResult) listener;
				Message msg = DeviceMaintainActivity.this.uiHandler
						.obtainMessage();
				msg.what = 1;
				if (rr.isSuccess()) {
					msg.obj = "处理成功";
					DeviceMaintainActivity.this.uiHandler.sendMessage(msg);
				} else {
					msg.what = 2;
					msg.obj = rr.getErrorMessage();
					DeviceMaintainActivity.this.uiHandler.sendMessage(msg);
				}
			}
		}
	};

	/**
	 * Order matters. intview must find the views before setlisteners attaches to them,
	 * GetOnDeviceMaintainBill reads ReadOnly and the bill extras that the block after fill uses,
	 * and fill may hide buttons the bill step left visible.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_maintain);
		CommonHelper.initSystemBar(this);
		cxt = this;
		AppManager.getAppManager().addActivity(this);
		// 注册创建崩溃报告处理器
		CrashHandler.getInstance().init(this);

		//屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;

		// The "Config" preferences supply UseNewEquipmentType; with no stored value it defaults to
		// 0, the old layout.
		sp = getSharedPreferences("Config", MODE_PRIVATE);
		UseNewEquipmentType = sp.getInt("UseNewEquipmentType", 0);
		intview();
		setlisteners();// 把事件处理单独写出来 降低耦合度

		//初始化的时候根据id拉数据
		GetOnDeviceMaintainBill();

		fill();

		//只读模式
		if (ReadOnly == 1) {
			// Read-only mode hides every add, photo and date control and disables each input and
			// spinner. Approval buttons stay usable, and Approval then sends content 3 with no
			// XML.
			av_checkwork.setAddBtnVisible(false);
			tv_detailZAdd.setVisibility(View.GONE);
			mApprovePhoto.setVisibility(View.GONE);
			imgbtn_date.setVisibility(View.GONE);
			imgbtn_date1.setVisibility(View.GONE);
			imgbtn_plannum.setVisibility(View.GONE);
			imgbtn_checktime.setVisibility(View.GONE);
			tv_detailZAdd.setEnabled(false);
			et_recordnum.setEnabled(false);
			et_startdate.setEnabled(false);
			et_completedate.setEnabled(false);
			et_explain.setEnabled(false);
			et_compstatus.setEnabled(false);
			et_plannum.setEnabled(false);
			mApprovePhoto.setEnabled(false);
			et_maintainname.setEnabled(false);
			et_maintaintype.setEnabled(false);
			et_devicetype.setEnabled(false);
			et_maintiancontent.setEnabled(false);
			et_checktime.setEnabled(false);
			et_checkperson.setEnabled(false);
			et_checkstatus.setEnabled(false);
			sp_executionplan.setEnabled(false);
			sp_device.setEnabled(false);
			imgbtn_date.setEnabled(false);
			imgbtn_date1.setEnabled(false);
			imgbtn_plannum.setEnabled(false);
			imgbtn_checktime.setEnabled(false);
			ck_norstatus.setEnabled(false);
		}
	}

	/**
	 * Opened from an approval list with "FromMyApprove", the save, pending-list, delete and photo
	 * buttons and the approval panel are all hidden.
	 */
	private void fill() {
		boolean isFromMyApprove = getIntent().getBooleanExtra("FromMyApprove", false);
		if (isFromMyApprove) {
			save.setVisibility(View.GONE);
			undealed.setVisibility(View.GONE);
			mDelete.setVisibility(View.GONE);
			mPhoto.setVisibility(View.GONE);
			LinearLayout layoutll = $(LinearLayout.class, R.id.layoutll);
			layoutll.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the bill identity and mode from the intent. For a bill (KID above 0) it hides the
	 * editing buttons and starts GetNowDealer, which fills the form asynchronously.
	 */
	private void GetOnDeviceMaintainBill() {
		mBillID = this.getIntent().getIntExtra("KID", 0);
		mMsgID = this.getIntent().getIntExtra("MsgID", 0);
		mSourceID = this.getIntent().getStringExtra("SourceID");
		this.type = this.getIntent().getIntExtra("Type", 0);
		IsCommunicate = this.getIntent().getIntExtra("IsCommunicate", 0);
		ReadOnly = this.getIntent().getIntExtra("ReadOnly", 0);// 是否是只读模式

		// Reply mode swaps the agree and disagree buttons for a single reply button that reuses
		// the opinion box as reply text.
		if (IsCommunicate == 1) {
			btn_agree.setVisibility(View.GONE);
			btn_noAgree.setVisibility(View.GONE);
			$(EditText.class, R.id.et_sug).setHint("请输入回复内容");
			btnCommunicate.setText("回复");
			btnCommunicate.setVisibility(View.VISIBLE);
		}

		if (mBillID > 0) {
			int type = this.type;
			// History views hide the approval panel and picture adding; the recall link appears
			// only when a message id came with the intent.
			if (type == 2 || type == 3) {// 审核/处理历史
				LinearLayout layoutll = $(LinearLayout.class, R.id.layoutll);
				layoutll.setVisibility(View.GONE);
				isaddtuya = false;
				tv_detailZAdd.setVisibility(View.GONE);
				if (mMsgID > 0) {
					tv_cehui.setVisibility(View.VISIBLE);
				}
			} else if(type==1){// 待审
				LinearLayout layoutll = $(LinearLayout.class, R.id.layoutll);
				layoutll.setVisibility(View.VISIBLE);
				layout_maintain.setVisibility(View.VISIBLE);
				if (ReadOnly == 0) {
					isaddtuya = true;
					tv_detailZAdd.setVisibility(View.VISIBLE);
					mApprovePhoto.setVisibility(View.VISIBLE);
				}
			}
			// Every bill view hides save, delete, the pending-list button and the start-date
			// picker, whatever its type.
			save.setVisibility(View.GONE);
			mDelete.setVisibility(View.GONE);
			undealed.setVisibility(View.GONE);
			imgbtn_date.setVisibility(View.GONE);
			av_checkwork.setAddBtnVisible(false);
			this.findViewById(R.id.ll_bt).setVisibility(View.GONE);
			GetNowDealer();

			enableAllView(this, this.type);
			enableAllView(this.fl_device, this.type, false);

			//如果是审核界面则显示图片[上传图片]
			if (this.type == 1 && ReadOnly == 0) {
				// Re-enables the picture add button, hidden a few lines up, for pending approvals
				// that are not read-only.
				av_checkwork.setAddBtnVisible(true);
			}
		}
	}

	/**
	 * 回复
	 */
	private void reply() {
		// Sending needs non-empty reply text. ReplyAsyhnc posts it against mMsgID; success goes to
		// getreply and failure to message 10.
		EditText et_sug = this.$(EditText.class, R.id.et_sug);
		String sug = et_sug.getText().toString();
		if (TextUtils.isEmpty(sug)) {
			alert("请输入回复内容！");
			return;
		}
		loading(cxt, "正在发送...");
		ReplyAsyhnc a = new ReplyAsyhnc(this.cxt, mMsgID, sug);

		a.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object listener) {
				if (listener != null) {
					getreply(listener);
				}
			}
		});
		a.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object object) {
				Message msg = DeviceMaintainActivity.this.uiHandler
						.obtainMessage();
				msg.what = 10;
				msg.obj = object;
				DeviceMaintainActivity.this.uiHandler.sendMessage(msg);
			}
		});
		a.execute(mIsAgree);
	}


	/**
	 * Result code 2 is the same value used after submit and approval, letting the caller refresh
	 * its list.
	 */
	private void getreply(Object listener) {
		hideLoadingBar();

		alert("回复成功");

		this.setResult(2);
		this.finish();
	}

	/**
	 * Finds every view once and caches it in fields. It also applies the old or new equipment
	 * layout, so it must run before anything that reads these fields.
	 */
	private void intview() {
		ly_detail = $(LinearLayout.class, R.id.ly_detail);
		ly_detailZ = $(LinearLayout.class, R.id.ly_detailZ);
		iv_detailZ = $(ImageView.class, R.id.iv_detailZ);
		tv_detailZ = $(TextView.class, R.id.tv_detailZ);
		tv_detailZAdd = $(TextView.class, R.id.tv_detailZAdd);
		av_checkwork = (AccessoryView) this.$(AccessoryView.class,
				R.id.av_devicemaintian);
		// The accessory view is given this activity and uiHandler so it can post messages back,
		// such as 8000 with a photo path.
		av_checkwork.bindActivityAndHandler(this, uiHandler);
		try {
			av_checkwork.bind(accessories);
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnCommunicate = (Button) findViewById(R.id.btnCommunicate);
		btnCommunicate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (IsCommunicate == 1) {// 回复
					reply();
				}
			}
		});
		title = (TextView) findViewById(R.id.titlestring);
		title.setText("设备保养");
		undealed = (Button) findViewById(R.id.bt_tlist);
		save = (Button) findViewById(R.id.btn_save);// 保存
		mDelete = (Button) findViewById(R.id.btn_device_delete);//删除
		btn_agree = $(Button.class, R.id.btn_agree);// 同意
		btn_noAgree = $(Button.class, R.id.btn_disagree);// 不同意
		layout_maintain = $(LinearLayout.class, R.id.layout_maintain);

		et_recordnum = ((TextBox) this.findViewById(R.id.et_recordnum))
				.getEditText();

		et_startdate = ((TextBox) this.findViewById(R.id.et_startdate))
				.getEditText();// 开始时间
		// The start date defaults to now, built from the date and time helpers in BaseActivity.
		et_startdate.setText(BaseActivity.getNowDate() + BaseActivity.getNowTime());

		et_completedate = ((TextBox) this.findViewById(R.id.et_completedate))
				.getEditText();// 完成时间
		et_explain = ((TextBox) this.findViewById(R.id.et_explain))
				.getEditText();
		et_compstatus = ((TextBox) this.findViewById(R.id.et_compstatus)) // 完成状况
				.getEditText();

		et_plannum = ((TextBox) this.findViewById(R.id.et_plannum)).getEditText();// 计划编号
		mMaterialListView=$(ListView.class, R.id.lv_material);
		mApprovePhoto= $(Button.class,R.id.btnPhoto);

		et_maintainname = ((TextBox3) this.findViewById(R.id.et_maintainname)) // 维护名称
				.getEditText();

		et_maintaintype = ((TextBox) this.findViewById(R.id.et_maintaintype)) // 维护类型
				.getEditText();
		et_devicetype = ((TextBox) this.findViewById(R.id.et_devicetype)) // 设备类型
				.getEditText();
		tb_maintiancontent = ((TextBox) this
				.findViewById(R.id.et_maintaincontent));
		et_maintiancontent = ((TextBox) this
				.findViewById(R.id.et_maintaincontent)) // 维护内容
				.getEditText();
		et_checktime = ((TextBox) this.findViewById(R.id.et_checktime))// 审核日期
				.getEditText();
		et_checkperson = ((TextBox) this.findViewById(R.id.et_checkperson)) // 审核人员
				.getEditText();
		et_checkstatus = ((TextBox) this.findViewById(R.id.et_checkstatus)) // 审核状况
				.getEditText();
		et_device = ((TextBox) this.findViewById(R.id.et_device)) // 维护设备
				.getEditText();
		// Uses a fixed right padding of 140 pixels, not scaled by screen density, while keeping
		// the other three paddings as they were.
		et_device.setPadding(et_device.getPaddingLeft(), et_device.getPaddingTop(), 140,
				et_device.getPaddingBottom());

		imgbtn_device = ((ImageView) this.findViewById(R.id.imgbtn_device));
		imgbtn_scan = ((ImageView) this.findViewById(R.id.imgbtn_scan));
		fl_device = (FrameLayout) this.findViewById(R.id.fl_device);
		sp_executionplan = ((DropdownList) this
				.findViewById(R.id.sp_executionplan)).getSp();// 执行计划（Spinner）
		// The same DropdownList is looked up twice: once to toggle its visibility between layouts,
		// once for its inner Spinner.
		dl_device = (DropdownList) this.findViewById(R.id.sp_device);// 主设备

		sp_device = ((DropdownList) this.findViewById(R.id.sp_device)).getSp();// 设备（Spinner）
		// Makes the spinner span the screen width measured in onCreate, less 110 pixels.
		sp_device.setMinimumWidth(width - 110);
		imgbtn_date = (ImageView) this.findViewById(R.id.imgbtn_date);
		imgbtn_date1 = (ImageView) this.findViewById(R.id.imgbtn_date1);
		imgbtn_plannum = (ImageView) this.findViewById(R.id.imgbtn_plannum);
		imgbtn_checktime = (ImageView) this.findViewById(R.id.imgbtn_checktime);
		ck_norstatus = (CheckBox) this.findViewById(R.id.ck_norstatus);
		mPhoto = this.$(Button.class, R.id.btn_devicePhoto);

		ll_maintain_container = $(LinearLayout.class,
				R.id.ll_maintain_container);
		ll_maintain_content = $(LinearLayout.class, R.id.ll_maintain_content);
		iv_maintain_content = $(ImageView.class, R.id.iv_maintain_content);
		tv_maintain_content = $(TextView.class, R.id.tv_maintain_content);
		lv_maintain_content = $(MyListView.class, R.id.lv_maintain_content);
		rel_norstatus = (LinearLayout) this.findViewById(R.id.rel_norstatus);// 有无异常

		// Both spinners stay disabled until a chosen or scanned plan supplies entries; the plan
		// branches enable them.
		sp_executionplan.setEnabled(false);
		sp_device.setEnabled(false);
		bt_back = (ImageButton) this.findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);

		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeviceMaintainActivity.this.finish();
			}
		});


		tv_cehui = (TextView) this.findViewById(R.id.tv_cehui);
		tv_cehui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Cehui(cxt, mMsgID, type);
			}
		});
		// The new layout shows the device frame and the item list and hides the single-device
		// spinner, content box, completion status, maintain name and exception row. The old layout
		// does the reverse for the first four.
		if (UseNewEquipmentType == 1) {// 1为新的
			dl_device.setVisibility(View.GONE);
			fl_device.setVisibility(View.VISIBLE);
			tb_maintiancontent.setVisibility(View.GONE);
			ll_maintain_container.setVisibility(View.VISIBLE);
			this.findViewById(R.id.et_compstatus).setVisibility(View.GONE);// 完成状况gone
			this.findViewById(R.id.et_maintainname).setVisibility(View.GONE);// 维护名称gone
			rel_norstatus.setVisibility(View.GONE);
		} else {
			dl_device.setVisibility(View.VISIBLE);
			fl_device.setVisibility(View.GONE);
			tb_maintiancontent.setVisibility(View.VISIBLE);
			ll_maintain_container.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds handle XML from the loaded bill and the form, then sends it with the opinion through
	 * AsyhncApprove. Success passes the server JSON to IsAfterSelectedUser; failure goes to
	 * message 10.
	 */
	private void Approval(int content) {
		EditText et_noAgree = $(EditText.class, R.id.et_sug);
		String suggest = et_noAgree.getText().toString();
		String xml = "";
		// Without a loaded bill the XML stays empty and only the opinion is sent.
		if (devicemaintain != null) {
			List<HandleMaintainPlan> hmp = new ArrayList<HandleMaintainPlan>();
			HandleMaintainPlan hp = new HandleMaintainPlan();
			hp.setMsgID(this.devicemaintain.getMsgID());
			hp.setRecordID(this.devicemaintain.getRecorderID());
			hp.setContent(et_compstatus.getText().toString());
			hp.setException(ck_norstatus.isChecked());
			hp.setCheckStatus(et_checkstatus.getText().toString());
			hp.setCheckDate(BaseActivity.getNowDate());
			hp.setEndDate(et_completedate.getText().toString());
			hp.setUserList(this.mUserList);
			hp.setDescription(et_explain.getText().toString());
			hp.setImages(accessories);
			if (mServiceMaterialDataAdapter != null) {
				// Any material with count 0 aborts. Its index scrolls the list to it, so a zero in
				// the second row gives i = 1 and setSelection(1).
				List<Material> mlist = mServiceMaterialDataAdapter.mMaterials;
				int i = 0;
				for (Material m : mlist) {
					if (m.getCount() == 0.0) {
						alert("所添加的物料档案数量不能为0");
						mMaterialListView.setSelection(i);
						hideLoadingBar();
						return;
					}
					i++;
				}
				hp.setMaterials(mlist);
			}
			hmp.add(hp);
			xml = CommonHelper.createHandlerMaintainXml(hmp);
		}
		// Runs after the XML is built, so a disagree with no opinion stops here even though the
		// material checks passed.
		if (TextUtils.isEmpty(suggest) && !this.mIsAgree) {
			alert("请填写审批意见");
			et_noAgree.requestFocus();
			hideLoadingBar();
			return;
		}

		this.loading(cxt, "正在处理...");
		// In read-only mode the form is not sent: the XML is cleared and the content argument
		// forced to 3, whatever the caller passed.
		if (ReadOnly == 1) {// 说明是表单界面
			xml = "";
			content = 3;
		}
		AsyhncApprove a = new AsyhncApprove(this.cxt, mMsgID, suggest, xml,
				mUserList, 3, content);
		a.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object listener) {
				if (listener != null) {
					IsAfterSelectedUser(listener);
				}
			}
		});
		a.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object object) {
				Message msg = DeviceMaintainActivity.this.uiHandler
						.obtainMessage();
				msg.what = 10;
				msg.obj = object;
				DeviceMaintainActivity.this.uiHandler.sendMessage(msg);
			}
		});
		a.execute(mIsAgree);
	}

	/**
	 * Reads temporary photo names stored under key 14 and closes the database on both branches.
	 */
	private void savePhoto(int devicemaintainid) {
		PhotoDb db = new PhotoDb(cxt);
		List<String> paths = db.getTempFileNameByKid(14);
		if (paths != null && !paths.isEmpty()) {
			db.close();
			return;
		}
		db.close();
	}

	/**
	 * Wires every button and spinner. It needs the fields from intview; several handlers read
	 * state such as devicemaintain and UseNewEquipmentType only when they fire.
	 */
	private void setlisteners() {
		//点击[添加物料档案]
		tv_detailZAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt, MaterialActivity.class);
				startActivityForResult(intent, ADDMATERIAL);
			}
		});
		//点击了[物料档案]
		ly_detailZ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isdetailZ) {
					isdetailZ = false;
					mMaterialListView.setVisibility(View.GONE);
					iv_detailZ
							.setImageResource(R.drawable.ic_shixin_jiantou_you);
				} else {
					isdetailZ = true;
					mMaterialListView.setVisibility(View.VISIBLE);
					iv_detailZ
							.setImageResource(R.drawable.ic_shixin_jiantou_xia);
				}
			}
		});
		//点击[上传图片]
		mApprovePhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				av_checkwork.showTabMoreDialog(uiHandler);
			}
		});
		//点击[同意]
		btn_agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Agree validates, then asks the workflow (through IsSelectedUser) whether a
				// handler must be chosen before Approval runs.
				if (!validate())
					return;
				mIsAgree = true;
				loading(cxt, "正在处理...");
				IsSelectedUser();
			}
		});
		//点击[不同意]
		btn_noAgree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Disagree skips the handler lookup and calls Approval directly, which demands an
				// opinion because mIsAgree is now false.
				if (!validate())
					return;
				mIsAgree = false;
				Approval(1);
			}
		});
		//点击[附件图片]
		mPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				av_checkwork.showdialogAddAcc(uiHandler);
			}
		});

		//点击[删除]
		mDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(cxt)
						.setTitle("确定删除吗")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Deletes the locally saved record by its id. fillData,
										// which makes this button visible, always runs after
										// devicemaintain has been assigned.
										DeviceMaintainDb odb = new DeviceMaintainDb(
												cxt);
										boolean b = odb
												.deleteById(String.valueOf(devicemaintain
														.getId()));
										odb.close();
										if (b) {
											alert("删除成功");
											finish();

										} else {
											alert("删除失败");
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).show();
			}
		});
		//点击[代办列表]
		undealed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 代办列表
				Intent intent = new Intent(cxt, MyApplicationActivity.class);
				// The numeric entity id is passed as-is; the same constant also goes to the
				// workflow and dealer tasks.
				intent.putExtra("EntityID", 2270392);
				intent.putExtra("Title", "保养列表");
				startActivity(intent);

			}
		});
		//点击[开始日期]
		imgbtn_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Date buttons use the two-argument showdatedialog from the base class, which
				// receives the target field directly.
				showdatedialog(et_startdate,cxt);
			}
		});
		//点击[完成时间]
		imgbtn_date1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showdatedialog(et_completedate,cxt);
			}
		});
		//点击[审核日期]
		imgbtn_checktime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showdatedialog(et_checktime,cxt);

			}
		});
		//点击[计划编号]
		imgbtn_plannum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The chosen plan comes back under REQUEST_CODE with result code 1, carrying plan
				// fields and a serialized MaintainPlan.
				Intent intent = new Intent(DeviceMaintainActivity.this,
						PlanDetailsActivity.class);
				intent.putExtra("UseNewEquipmentType", UseNewEquipmentType);
				startActivityForResult(intent, REQUEST_CODE);
			}
		});
		//点击[提交]保养
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// getvalues must come first because validate checks the starttime field, which
				// only getvalues copies from the EditText on this path.
				getvalues();
				if (!validate())
					return;
				mIsAddNew = true;
				loading(cxt, "正在提交...");
				// The argument 3 travels to message 3 in arg1; the handler continues with
				// savetosever because mIsAddNew is now true.
				WorkFlowBeforeSelectedUser(3);
			}
		});
		//点击[主设备]按钮
		sp_device.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				TextView tv = (TextView) v;
				if (tv != null) {
					device = tv.getText().toString();
					Object tag = tv.getTag();
					// For a loaded bill the device id stays the bill's own. Otherwise it is the
					// row tag set by SpinnerAdapter.getView.
					if (devicemaintain != null) {
						equipmentArchivesID = devicemaintain
								.getEquipmentArchivesID();
					} else {
						equipmentArchivesID = tag.toString();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		//点击[计划时间]
		sp_executionplan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				TextView tv = (TextView) v;
				if (tv != null) {
					plandate = tv.getText().toString();

					// In the new layout the spinner is built over planlist, so position selects
					// the Plan whose date id drives device ordering and items.
					if (UseNewEquipmentType == 1) {
						if (planlist != null && planlist.size() > 0) {
							Plan plan = planlist.get(position);
							epuipMentPlanDateID = plan
									.getEpuipMentPlanDateID();
							refreshDeviceList();
							// With a plan, date and at least one selected device, items are
							// fetched from the server. Otherwise the plan's embedded items are
							// shown.
							if (planId != 0 && epuipMentPlanDateID != 0
									&& !TextUtils.isEmpty(archivesIDs)) {
								getArchivesCanRecorded();// 调新接口
							} else {
								MaintainItems items = plan.getMaintainItems();
								maintainList.clear();
								if (items != null) {
									List<MaintainItem> lItem = items
											.getMaintainItems();
									if (lItem != null && lItem.size() > 0) {
										maintainList.addAll(lItem);
									}
								}
								// The adapter is created once over maintainList with editing
								// enabled; later selections update the shared list and notify.
								if (itemAdapter == null) {
									tv_maintain_content.setText("保养项目（"
											+ maintainList.size() + "）");
									itemAdapter = new MaintainItemAdapter(cxt,
											maintainList, true);
									lv_maintain_content.setAdapter(itemAdapter);
								} else {
									tv_maintain_content.setText("保养项目（"
											+ maintainList.size() + "）");
									itemAdapter.notifyDataSetChanged();
								}
							}
						}

					} else if (UseNewEquipmentType == 0) {
						// In the old layout the row tag is the plan-date id as a decimal string,
						// unless a loaded bill supplies the id.
						Object tag = tv.getTag();
						if (devicemaintain != null) {
							epuipMentPlanDateID = devicemaintain
									.getEpuipMentPlanDateID();
						} else {
							epuipMentPlanDateID = Integer.parseInt(tag
									.toString());
						}

						if (planlist != null && planlist.size() > 0) {
							String name = "";
							// Picks the maintain name of the plan whose date text and date id both
							// match. If none matches, the name field is cleared to "".
							for (int i = 0; i < planlist.size(); i++) {
								if (planlist.get(i).getPlanDate()
										.equals(plandate)
										&& planlist.get(i)
												.getEpuipMentPlanDateID() == epuipMentPlanDateID) {
									name = planlist.get(i).getMaintianName();
									break;
								}
							}
							et_maintainname.setText(name);
						}
					}

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		//点击[选择设备]
		imgbtn_device.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The device picker opens only when the current plan has equipment.
				if (equipList != null && equipList.size() > 0) {
					showDeviceList();
				}
			}
		});
		//点击[现行维护项]
		ll_maintain_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isMainExp) {
					isMainExp = false;
					lv_maintain_content.setVisibility(View.GONE);
					iv_maintain_content
							.setImageResource((R.drawable.ic_shixin_jiantou_you));
				} else {
					isMainExp = true;
					lv_maintain_content.setVisibility(View.VISIBLE);
					iv_maintain_content
							.setImageResource(R.drawable.ic_shixin_jiantou_xia);
				}
			}
		});
		//点击[扫描]按钮
		imgbtn_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//打开扫描界面扫描条形码或二维码
				Intent openCameraIntent = new Intent();
				openCameraIntent.setClass(cxt,
						CaptureActivity.class);
				// The scanner reply is handled under request code 10 with result code 0 and a
				// "bar_code" extra.
				startActivityForResult(openCameraIntent, 10);
			}
		});
	}

	/**
	 * Reorders equipList so devices already tied to the current plan date move to the end and are
	 * deselected. setContent then rebuilds the shown names and archivesIDs.
	 */
	private void refreshDeviceList() {
		if (equipList != null && equipList.size() > 0) {
			List<MaintainEquipment> listInRange = new ArrayList<MaintainEquipment>();
			List<MaintainEquipment> listNotInRange = new ArrayList<MaintainEquipment>();
			for (MaintainEquipment data : equipList) {
				String planIDs = data.getEpuipMentPlanDateIDs();
				if (!TextUtils.isEmpty(planIDs)) {
					List<String> listp = Arrays.asList(planIDs.split(","));
					// Matching compares whole comma-separated tokens. With date id 7, "3,7"
					// matches and "17" does not.
					boolean isInRanger = listp
							.contains(String.valueOf(epuipMentPlanDateID));
					if (isInRanger) {
						data.setIsSelected(0);
						listNotInRange.add(data);
					} else {
						listInRange.add(data);
					}
				} else {
					listInRange.add(data);
				}
			}
			// Devices are refilled into the same list instance because the device dialog adapter
			// shares it.
			equipList.clear();
			equipList.addAll(listInRange);
			equipList.addAll(listNotInRange);
		}
		setContent();
	}

	/**
	 * Checks the opinion rule once more before the handler lookup. From the agree button it always
	 * passes, since mIsAgree is true there.
	 */
	private void IsSelectedUser() {
		EditText et_noAgree = $(EditText.class, R.id.et_sug);
		String suggest = et_noAgree.getText().toString();
		if (TextUtils.isEmpty(suggest) && !this.mIsAgree) {
			alert("请填写审批意见");
			et_noAgree.requestFocus();
			return;
		}

		WorkFlowBeforeSelectedUser(3);

	}



	/**
	 * The photo and drawing block runs on its own first, so an OK result can also reach the
	 * request-code chain below; that chain is mostly ordered by request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Request 30 opens the photo stored in theLarge for drawing, and request 31 opens
				// a picked image URI. Both return as 6789.
				case 30: {
					Intent i = new Intent(cxt, ImageTuyaActivity.class);
					i.putExtra("path", theLarge);
					i.putExtra("position", 0);
					startActivityForResult(i, 6789);
					break;
				}
				case 31: {
					Intent i = new Intent(cxt, ImageTuyaActivity.class);
					i.putExtra("path", getUriString(this, data));
					i.putExtra("position", 0);
					startActivityForResult(i, 6789);
					break;
				}
			}
		} else if (requestCode == 6789) {
			// The drawing screen's result is read only on a non-OK result code. A non-empty "url"
			// is added as a new picture.
			if(data==null)return;
			String url=data.getStringExtra("url");
			if(url!=null&&!url.equals("")){
				av_checkwork.updateAccessoryView(url);
			}
		}

		if (requestCode == REQUEST_CODE) {
			// PlanDetailsActivity signals a chosen plan with result code 1, not RESULT_OK.
			if (resultCode == 1) {
				planId = data.getExtras().getInt("planId");
				String num = data.getExtras().getString("plannum");
				// The plan number must contain '('; only the part before it is kept, so "P001(3)"
				// becomes "P001".
				int index = num.indexOf('(');
				plannum = num.substring(0, index);
				maintaintype = data.getExtras().getString("maintaintype");
				maintainTypeId = data.getExtras().getInt("maintaintypeId");
				devicetype = data.getExtras().getString("devicetype");
				String maintaincontent = data.getExtras().getString(
						"maintaincontent");
				String maintainname = data.getExtras().getString("maintainname");
				msgId = data.getExtras().getInt("msgId");
				et_plannum.setText(plannum);
				et_maintaintype.setText(maintaintype);
				et_devicetype.setText(devicetype);
				et_maintiancontent.setText(maintaincontent);
				et_maintainname.setText(maintainname);
				epuipMentPlanDateID = data.getExtras().getInt(
						"epuipMentPlanDateID");
				MaintainPlan plan = (MaintainPlan) data.getSerializableExtra("maintainPlan");
				// The device lists for both layouts are rebuilt from scratch for the new plan.
				equipments = new ArrayList<ContentValue>();
				List<ContentValue> mSpArrayAdapterPlan = new ArrayList<ContentValue>();
				equipList.clear();
				if (plan != null) {
					MaintainEquipmentData maintainEquipmentList = plan
							.getMaintainEquipmentList();
					if (maintainEquipmentList != null) {
						List<MaintainEquipment> listEquip = maintainEquipmentList
								.getMaintainEquipment();
						if (listEquip != null && listEquip.size() > 0) {
							for (int i = 0; i < listEquip.size(); i++) {
								// The old layout turns each device into a name-and-id spinner
								// entry; the new layout keeps the MaintainEquipment objects for
								// the multi-select dialog.
								if (UseNewEquipmentType == 0) {// 0为老的
									ContentValue value = new ContentValue();
									value.setText(listEquip.get(i).getName());
									value.setTag(String.valueOf(listEquip.get(i)
											.getEquipmentArchivesID()));
									equipments.add(value);
								} else if (UseNewEquipmentType == 1) {// 1为新的
									MaintainEquipment equipment = listEquip.get(i);
									equipList.add(equipment);
								}
							}
						}
					}
				}

				if (plan != null) {
					MaintianPlanDateData plansdata = plan.getPlans();
					if (plansdata != null) {
						// Kept in a field because the plan spinner listener indexes into it by
						// position.
						planlist = plansdata.getPlans(); // 获取保养日期集合
						if (planlist != null && planlist.size() > 0) {
							if (UseNewEquipmentType == 0) {// 0为老的
								for (int i = 0; i < planlist.size(); i++) {
									ContentValue value = new ContentValue();
									value.setText(planlist.get(i).getPlanDate());
									value.setTag(String.valueOf(planlist.get(i)
											.getEpuipMentPlanDateID()));
									mSpArrayAdapterPlan.add(value);
								}
							} else if (UseNewEquipmentType == 1) {// 1为新的
								// Selecting the matching row makes the selection listener run,
								// which reorders devices and loads the maintenance items for that
								// date.
								SpinnerAdapter1 CallBackActionAdapter = new SpinnerAdapter1(
										cxt, 0, planlist);
								// 设置spinner样式
								CallBackActionAdapter
										.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								sp_executionplan
										.setAdapter(CallBackActionAdapter);
								sp_executionplan.setEnabled(true);
								int size = CallBackActionAdapter.getCount();
								for (int i = 0; i < size; i++) {
									if (planlist.get(i)
											.getEpuipMentPlanDateID() == epuipMentPlanDateID) {
										sp_executionplan.setSelection(i, true);
										break;
									}
								}

							}

						} else {
							// An empty plan list gets an empty adapter so no earlier plan's dates
							// remain selectable.
							if (UseNewEquipmentType == 1) {// 1为新的
								String[] Data = {};
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(
										cxt, android.R.layout.simple_spinner_item,
										Data);
								sp_executionplan.setAdapter(adapter);
							}

						}
					}
				}

				// The old layout pre-selects the row whose tag equals the returned plan-date id.
				// With no dates or devices, each spinner gets an empty adapter.
				if (UseNewEquipmentType == 0) {// 0为老的
					if (mSpArrayAdapterPlan.size() > 0) {
						SpinnerAdapter CallBackActionAdapter = new SpinnerAdapter(
								cxt, 0, mSpArrayAdapterPlan);
						// 设置spinner样式
						CallBackActionAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						sp_executionplan.setAdapter(CallBackActionAdapter);
						sp_executionplan.setEnabled(true);
						int size = CallBackActionAdapter.getCount();
						for (int i = 0; i < size; i++) {
							if (CallBackActionAdapter.list
									.get(i)
									.getTag()
									.equals(String.valueOf(epuipMentPlanDateID))) {
								sp_executionplan.setSelection(i, true);
								break;
							}
						}

					} else {
						String[] Data = {};
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								cxt, android.R.layout.simple_spinner_item, Data);
						sp_executionplan.setAdapter(adapter);
					}
					// The device spinner is enabled only when the plan lists devices; its first
					// row triggers the selection listener that sets equipmentArchivesID.
					if (equipments != null
							&& equipments.size() > 0) {
						SpinnerAdapter CallBackActionAdapter = new SpinnerAdapter(
								cxt, 0, equipments);
						// 设置spinner样式
						CallBackActionAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						sp_device.setAdapter(CallBackActionAdapter);
						sp_device.setEnabled(true);
					} else {
						String[] Data = {};
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								cxt, android.R.layout.simple_spinner_item,
								Data);
						sp_device.setAdapter(adapter);
					}
				} else if (UseNewEquipmentType == 1) {
					// The new layout only refreshes the device text and ids; items load when the
					// plan spinner selection fires.
					setContent();
				}

			}
		} else if (requestCode == SELECTED_COMMUNICATE) {
			// A communicate screen returning "finish" in "Activity" closes this one with result 2
			// as well.
			String tag = "";
			if(data != null)
				tag = data.getStringExtra("Activity");
			if("finish".equals(tag)){
				setResult(2);
				finish();
			}
		} else if (requestCode == 2) {// 保养未处理列表
			// A pending-list pick returns result 2 with the DeviceMaintain to load.
			if (resultCode == 2) {
				devicemaintain = (DeviceMaintain) data
						.getSerializableExtra("deviceMaintain");
				fillData(devicemaintain);
			}
		}

		else if (requestCode == SELECTEMPLOYEE) { // 选择处理人回调提交到服务器
			// Closing the picker without data cancels the submit or approval and clears the
			// loading bar.
			if (data == null) {
				hideLoadingBar();
				alert("没有选择用户");
				return;
			}
			String id = data.getStringExtra("id");
			if (!TextUtils.isEmpty(id)) {
				// Ids from the picker become comma-separated, so "12;34" is stored as "12,34".
				mUserList = id.replace(';', ',');
			}

			// The branch follows mIsAddNew, set only by the save button, so the same picker serves
			// both new records and approvals.
			if (this.mIsAddNew)
			{
				loading(cxt, "正在提交...");
				savetosever();
			} else {
				loading(cxt, "正在处理...");
				Approval(1);
			}

		}

		else if (requestCode == AFTERSELECTEMPLOYEE) {
			// 选择下一审批人回调
			String id = "";
			// Even with no data, dealSelectedUser runs with whatever mUserList already holds.
			if(data != null)
				id = data.getStringExtra("id");
			if (!TextUtils.isEmpty(id)) {
				mUserList = id.replace(';', ',');
			}
			dealSelectedUser(mBillID);
		} else if (requestCode == ADDMATERIAL) {
			if (data == null)
				return;
			// MaterialActivity returns a serialized material list; empty or missing results change
			// nothing.
			List<Material> temp = (List<Material>) data
					.getSerializableExtra("material");
			if (temp == null || temp.size() == 0) {
				return;
			}
			bindMaterialsList(temp);
		} else if (requestCode == 10 && resultCode == 0 && data != null) {
			Bundle b = data.getExtras();
			if (b != null) {
				String scanCode = b.getString("bar_code");
				Log.i("TabHosActivity2", "scanCode = " + scanCode);
				loading(cxt, "请稍候...");
				getScanDevicePlan(scanCode);
			}
		}

	}

	// 扫码后根据条码获取计划信息
	private void getScanDevicePlan(String code) {
		// Looks up plans for the scanned code. One plan is shown directly, several go to
		// PlanDetailsActivity under REQUEST_CODE, and none shows an alert.
		DownloadDevicePlanAsync task = new DownloadDevicePlanAsync(cxt, UseNewEquipmentType, code, 0);
		task.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object listener) {
				hideLoadingBar();
				MaintainPlanData planData = (MaintainPlanData) listener;
				if (planData != null) {
					MaintainPlansData plansData = planData.getMaintianPlansData();
					if (plansData != null) {
						List<MaintainPlan> plans = plansData.getMaintianPlans();
						if (plans != null && plans.size() > 0) {
							if (plans.size() == 1) {
								MaintainPlan plan = plans.get(0);
								if (plan != null) {
									showUIData(plan);
								}
							} else {
								// Multiple plans reuse the normal plan-picking result branch;
								// "FromScan" and the list tell the picker to offer only these.
								Intent intent = new Intent(DeviceMaintainActivity.this, PlanDetailsActivity.class);
								intent.putExtra("UseNewEquipmentType", UseNewEquipmentType);
								intent.putExtra("FromScan", true);
								intent.putExtra("MaintainPlans", (ArrayList<MaintainPlan>) plans);
								startActivityForResult(intent, REQUEST_CODE);
							}
						} else {
							alert("没有当前设备的保养计划");
						}
					} else {
						alert("没有当前设备的保养计划");
					}
				} else {
					alert("没有当前设备的保养计划");
				}
			}
		});
		task.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object object) {
				Message msg = DeviceMaintainActivity.this.uiHandler.obtainMessage();
				msg.what = 10;
				msg.obj = object;
				DeviceMaintainActivity.this.uiHandler.sendMessage(msg);
			}
		});
		task.execute();
	}

	private void showUIData(MaintainPlan plan) {
		// Fills the form from a single scanned plan using plan objects and equipList, as the new
		// layout does, whatever UseNewEquipmentType is.
		planId = plan.getPlanId();
		String num = plan.getBillNo();
		// As with picked plans, the bill number must contain '(' and only the part before it is
		// kept.
		int index = num.indexOf('(');
		plannum = num.substring(0, index);
		maintaintype = plan.getMaintianType();
		maintainTypeId = plan.getMaintianTypeID();
		devicetype = plan.getEquipmentType();
		String maintainname = plan.getMaintianName();
		msgId = plan.getMsgID();

		et_plannum.setText(plannum);
		et_maintaintype.setText(maintaintype);
		et_devicetype.setText(devicetype);
		et_maintainname.setText(maintainname);
		epuipMentPlanDateID = plan.getEpuipMentPlanDateID();
		equipList.clear();
		MaintainEquipmentData maintainEquipmentList = plan
				.getMaintainEquipmentList();
		if (maintainEquipmentList != null) {
			List<MaintainEquipment> listEquip = maintainEquipmentList
					.getMaintainEquipment();
			if (listEquip != null && listEquip.size() > 0) {
				equipList.addAll(listEquip);
			}
		}

		MaintianPlanDateData plansdata = plan.getPlans();
		if (plansdata != null) {
			planlist = plansdata.getPlans(); // 获取保养日期集合
			if (planlist != null && planlist.size() > 0) {
				SpinnerAdapter1 CallBackActionAdapter = new SpinnerAdapter1(
						cxt, 0, planlist);
				// 设置spinner样式
				CallBackActionAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sp_executionplan.setAdapter(CallBackActionAdapter);
				sp_executionplan.setEnabled(true);
				int size = CallBackActionAdapter.getCount();
				for (int i = 0; i < size; i++) {
					if (planlist.get(i).getEpuipMentPlanDateID() == epuipMentPlanDateID) {
						sp_executionplan.setSelection(i, true);
						break;
					}
				}

			} else {
				String[] Data = {};
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(cxt,
						android.R.layout.simple_spinner_item, Data);
				sp_executionplan.setAdapter(adapter);
			}
		}

		setContent();
	}

	private void showDeviceList() {
		// Multi-select device dialog over equipList. It cannot be cancelled, so only the confirm
		// button closes it and commits the selection.
		CommonDialog alertDialog = new CommonDialog(this, "",
				"确定", "") {
			@Override
			public void onBtnRightClick() {
			}

			@Override
			public void onBtnLeftClick() {
				// Confirm rebuilds the device text and archivesIDs, then refetches items when a
				// plan, date and at least one device are set.
				dismiss();
				DeviceMaintainActivity.this.setContent();
				if(planId != 0 && epuipMentPlanDateID != 0 && !TextUtils.isEmpty(archivesIDs)){
					getArchivesCanRecorded();
				}

			}
		};
		View view = View.inflate(this, R.layout.view_maintain_device_list,
				null);
		ListView lv_maintain_device = (ListView) view.findViewById(R.id.lv_maintain_device);
		Button bt_select_all = (Button) view.findViewById(R.id.bt_select_all);
		Button bt_select_none = (Button) view.findViewById(R.id.bt_select_none);

		// The adapter gets the current date id and edits isSelected directly on the shared
		// equipList items.
		final MaintainDeviceAdapter adapter= new MaintainDeviceAdapter(this, equipList,epuipMentPlanDateID);
		lv_maintain_device.setAdapter(adapter);
		ViewGroup.LayoutParams params = lv_maintain_device.getLayoutParams();
		// More than five devices cap the list at 275 dp plus 5 pixels so the dialog stays
		// scrollable; fewer wrap their content.
		if(equipList.size() > 5){
			params.height = CommonUtils.dip2px(this, 275.0F) + 5;
		}else{
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		lv_maintain_device.setLayoutParams(params);
		alertDialog.addContentView(view);

		bt_select_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDeviceAllSelected(true);
				adapter.notifyDataSetChanged();
			}
		});
		bt_select_none.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDeviceAllSelected(false);
				adapter.notifyDataSetChanged();
			}
		});
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	// 设备选择控件的时候,重新拉取保养项目数据
	private void getArchivesCanRecorded() {
		// Fetches the items allowed for the selected devices on this plan date and replaces
		// maintainList with the result.
		this.loading(cxt, "请稍候...");
		GetArchivesCanRecordedXmlAsync act = new GetArchivesCanRecordedXmlAsync(this.cxt, planId, epuipMentPlanDateID, archivesIDs);
		act.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object listener) {
				hideLoadingBar();
				if (listener != null) {
					MaintainItems data = (MaintainItems) listener;
					List<MaintainItem> listItem = data.getMaintainItems();
					maintainList.clear();
					if (listItem != null && listItem.size() > 0) {
						maintainList.addAll(listItem);
					}
					// The adapter mode is fixed by whichever call creates itemAdapter first; here
					// it is true, fillData uses false, and later updates only notify.
					if (itemAdapter == null) {
						tv_maintain_content.setText("保养项目（"
								+ maintainList.size() + "）");
						itemAdapter = new MaintainItemAdapter(cxt,
								maintainList, true);
						lv_maintain_content.setAdapter(itemAdapter);
					} else {
						tv_maintain_content.setText("保养项目（"
								+ maintainList.size() + "）");
						itemAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		act.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object object) {
				Message msg = DeviceMaintainActivity.this.uiHandler.obtainMessage();
				msg.what = 10;
				msg.obj = object;
				DeviceMaintainActivity.this.uiHandler.sendMessage(msg);
			}
		});
		act.execute();
	}

	/**
	 * Joins names and archive ids of selected devices. Ids 11 and 12 named A and B give
	 * archivesIDs "11,12" and text "A,B"; no selection leaves both empty.
	 */
	private void setContent() {
		String id = "";
		String name = "";
		archivesIDs = "";
		for (MaintainEquipment data : equipList) {
			if (data.getIsSelected() == 1) {
				id += (data.getEquipmentArchivesID() + ",");
				name += (data.getName() + ",");
			}
		}

		// The trailing comma is trimmed, and archivesIDs is set only when at least one id was
		// added.
		if (id.endsWith(",")) {
			id = id.substring(0, id.length() - 1);
			archivesIDs = id;
		}
		if (name.endsWith(",")) {
			name = name.substring(0, name.length() - 1);
		}
		et_device.setText(name);
	}

	/**
	 * Selects or clears every device except those whose plan-date ids include the current one,
	 * which keep their state.
	 */
	private void setDeviceAllSelected(boolean isall) {
		for (MaintainEquipment data : equipList) {
			String planIDs = data.getEpuipMentPlanDateIDs();
			if (!TextUtils.isEmpty(planIDs)) {
				List<String> listp = Arrays.asList(planIDs.split(","));
				boolean isInRanger = listp.contains(String
						.valueOf(epuipMentPlanDateID));
				if (!isInRanger) {
					if (isall) {
						data.setIsSelected(1);
					} else {
						data.setIsSelected(0);
					}
				}
			} else {
				if (isall) {
					data.setIsSelected(1);
				} else {
					data.setIsSelected(0);
				}
			}
		}
	}

	private void bindMaterialsList(List<Material> temp) {
		// New materials are appended to what is already listed, then a fresh adapter is built over
		// the whole list.
		mServiceMaterialslist.addAll(temp);
		// The read-only adapter gets mode 3 and no handler. Otherwise the bill type and uiHandler
		// are passed so the adapter can post back to the activity.
		if(ReadOnly ==1){
			mServiceMaterialDataAdapter = new ServiceMaterialDataAdapter(this.cxt,
					mServiceMaterialslist, 3);// 只读模式
		}else{
			mServiceMaterialDataAdapter = new ServiceMaterialDataAdapter(this.cxt,
					mServiceMaterialslist, type,uiHandler);
		}
		mMaterialListView.setAdapter(mServiceMaterialDataAdapter);
		CommonHelper.setListViewHeight(mMaterialListView);
		tv_detailZ.setText("物料明细（" + mServiceMaterialslist.size() + "）");
		isdetailZ = true;
		mMaterialListView.setVisibility(View.VISIBLE); //显示listview
		iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_xia);
	}

	/**
	 * Copies a loaded bill into the fields and views. Plan and date spinners get single fixed
	 * entries, since a loaded bill cannot switch plan.
	 */
	private void fillData(DeviceMaintain devicemaintain) {
		plannum = devicemaintain.getPlannum();
		planId = devicemaintain.getPlanId();
		maintaintype = devicemaintain.getMaintaintype();
		maintainTypeId = devicemaintain.getMaintaintypeId();
		content = devicemaintain.getContent();
		devicetype = devicemaintain.getDevicetype();
		device = devicemaintain.getDevice();
		plandate = devicemaintain.getPlandate();
		equipmentArchivesID = devicemaintain.getEquipmentArchivesID();
		epuipMentPlanDateID = devicemaintain.getEpuipMentPlanDateID();
		starttime = devicemaintain.getStarttime();
		completetime = devicemaintain.getEndtime();
		explain = devicemaintain.getExplain();
		recordId = devicemaintain.getRecorderID();
		msgId = devicemaintain.getMsgID();
		compstatus = devicemaintain.getCompletestatus();
		checkstatus = devicemaintain.getCheckstatus();
		ck_norstatus.setChecked(devicemaintain.getNorstatus());
		et_plannum.setText(plannum);
		et_maintainname.setText(devicemaintain.getMaintainname());
		// In the new layout the maintain name field shows the bill's current maintenance text
		// rather than its maintain name.
		if (UseNewEquipmentType == 1) {
			et_maintainname.setText(devicemaintain.getCurrentMaintian());
		}
		et_maintaintype.setText(maintaintype);
		et_maintiancontent.setText(devicemaintain.getCurrentMaintian());
		et_devicetype.setText(devicetype);
		et_startdate.setText(CommonHelper.getFormatDate(starttime));
		et_startdate.setText(starttime);
		et_completedate.setText(completetime);
		et_explain.setText(explain);
		et_compstatus.setText(content);
		et_checkstatus.setText(checkstatus);
		// The new layout's items come embedded in the bill; the adapter is built non-editable if
		// this is the first one created.
		if (UseNewEquipmentType == 1) {
			MaintainItems items = devicemaintain.getMaintainItems();
			maintainList.clear();
			if (items != null) {
				List<MaintainItem> lItem = items.getMaintainItems();
				if (lItem != null && lItem.size() > 0) {
					if (lItem != null && lItem.size() > 0) {
						maintainList.addAll(lItem);
					}
					if (itemAdapter == null) {
						tv_maintain_content.setText("保养项目（" + maintainList.size()
								+ "）");
						itemAdapter = new MaintainItemAdapter(cxt, maintainList,
								false);
						lv_maintain_content.setAdapter(itemAdapter);
					} else {
						tv_maintain_content.setText("保养项目（" + maintainList.size()
								+ "）");
						itemAdapter.notifyDataSetChanged();
					}
				}
			}
		}

		if (UseNewEquipmentType == 1) {
			if (devicemaintain.getDevice() != null) {
				et_device.setText(devicemaintain.getDevice());
			}
		} else {
			// The old layout shows the bill's device as the only spinner row; a missing device
			// gives an empty spinner.
			if (devicemaintain.getDevice() != null) {
				Log.i("device", devicemaintain.getDevice());
				String[] Data = { devicemaintain.getDevice() };
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, Data);
				sp_device.setAdapter(adapter);
			} else {
				String[] Data = {};
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(cxt,
						android.R.layout.simple_spinner_item, Data);
				sp_device.setAdapter(adapter);
			}
		}

		if (devicemaintain.getPlandate() != null) {
			String[] Data = { devicemaintain.getPlandate() };
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, Data);
			sp_executionplan.setAdapter(adapter);
		} else {
			String[] Data = {};
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, Data);
			sp_executionplan.setAdapter(adapter);
		}
		// Approval status above 1 reveals the check-status field, and the exception row in the old
		// layout.
		if (devicemaintain.getAproveStatusID() > 1) {
			setvisibility();
		}
		mDelete.setVisibility(View.VISIBLE);// 都可以删除
	}

	/**
	 * Bills with approval status above 1 are sent as handle records through
	 * HandleMaintainPlanAsycTask. Everything else becomes a new maintenance model for
	 * MaintainPlanAsycTask.
	 */
	protected void savetosever() {
		if (this.devicemaintain != null
				&& this.devicemaintain.getAproveStatusID() > 1) {
			List<HandleMaintainPlan> hmp = new ArrayList<HandleMaintainPlan>();
			hmp.add(gethandlemaintain());
			loading(cxt, "正在提交...");
			HandleMaintainPlanAsycTask asyc = new HandleMaintainPlanAsycTask(
					cxt);
			asyc.listnerSource.addListener(myEventListener1);
			asyc.execute(hmp);
		} else {
			List<MaintianPlanViewModel> lmpv = new ArrayList<MaintianPlanViewModel>();
			MaintianPlanViewModel mpv = newMaintianModel();
			// A null model means a material with count 0 was found and already alerted, so only
			// the loading bar needs clearing.
			if (null == mpv) {
				hideLoadingBar();
				return;
			}
			mpv.setImages(accessories);
			lmpv.add(mpv);
			MaintainPlanAsycTask asyc = new MaintainPlanAsycTask(cxt,
					UseNewEquipmentType);
			asyc.okListenerSource.addListener(myEventListener);
			asyc.failedListenerSource.addListener(myFailedEventListener);
			asyc.execute(lmpv);
		}
	}

	/**
	 * Used only for bills past the first approval stage, as decided in fillData.
	 */
	private void setvisibility() {
		if (UseNewEquipmentType == 1) {
			rel_norstatus.setVisibility(View.GONE);
		} else {
			rel_norstatus.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.et_checkstatus).setVisibility(View.VISIBLE); // 检查状况
	}

	/**
	 * Expects JSON with "IsSelected", "id" and "Return". The id becomes mBillID for
	 * dealSelectedUser, and a true flag starts the next-approver pick; otherwise the screen closes
	 * with result 2.
	 */
	private void IsAfterSelectedUser(Object object) {
		if (object == null)
			return;
		try {
			JSONObject jobj = null;
			jobj = new JSONObject(object.toString());
			boolean isselecteduser = jobj.getBoolean("IsSelected");
			// The id arrives as a string; a non-numeric value throws NumberFormatException, which
			// the JSONException catch below does not cover.
			mBillID = Integer.parseInt(jobj.getString("id"));
			htReturn = jobj.getString("Return");
			if (isselecteduser) {
				AfterSelectedUser();
			} else {
				hideLoadingBar();
				if (this.mIsAddNew) {
					alert("提交成功");
				} else {
					alert("处理成功");
				}
				DeviceMaintainActivity.this.setResult(2);
				DeviceMaintainActivity.this.finish();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Sends the chosen next approvers with the saved "Return" value. The screen closes only when
	 * mUserList is non-empty.
	 */
	private void dealSelectedUser(int kid) {
		WorkFlowAfterSelectedUserAsync task = new WorkFlowAfterSelectedUserAsync(cxt, mMsgID, 2270392, kid, mUserList, this.htReturn);
		task.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object listener) {
				if (!TextUtils.isEmpty(mUserList)) {
					if (mIsAddNew) {
						alert("提交成功");
					} else {
						alert("处理成功");
					}
					DeviceMaintainActivity.this.setResult(2);
					DeviceMaintainActivity.this.finish();
				}
			}
		});
		task.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object object) {
				Message msg = DeviceMaintainActivity.this.uiHandler
						.obtainMessage();
				msg.what = 10;
				msg.obj = object;
				DeviceMaintainActivity.this.uiHandler.sendMessage(msg);
			}
		});
		task.execute();
	}

	private void AfterSelectedUser() {
		this.getSelectedUserList();
	}

	/**
	 * Fetches candidate next approvers from htReturn, then opens the picker under
	 * AFTERSELECTEMPLOYEE.
	 */
	private void getSelectedUserList() {
		GetWorkFlowAfterSelectedUserListAsync a = new GetWorkFlowAfterSelectedUserListAsync(
				this.cxt, this.htReturn);

		a.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object listener) {
				// Candidates are pre-filled as "key" with "aftersubmit" only when the server
				// returned some; semicolons become commas as elsewhere.
				String id = "";
				if (listener != null) {
					id = listener.toString().replace(';', ',');
				}
				hideLoadingBar();
				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				if (!TextUtils.isEmpty(id)) {
					intent.putExtra("key", id);
					intent.putExtra("aftersubmit", true);
				}
				intent.putExtra("title", "选择职员");
				startActivityForResult(intent, AFTERSELECTEMPLOYEE);

			}
		});
		a.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object object) {
				Message msg = DeviceMaintainActivity.this.uiHandler
						.obtainMessage();
				msg.what = 10;
				msg.obj = object;
				DeviceMaintainActivity.this.uiHandler.sendMessage(msg);
			}
		});
		a.execute();
	}

	/**
	 * Builds the new-record model from plan fields, form text, devices, items and materials. It
	 * returns null after alerting when a material count is 0.
	 */
	private MaintianPlanViewModel newMaintianModel() {
		MaintianPlanViewModel mpv = new MaintianPlanViewModel();
		mpv.setMsgID(msgId);
		mpv.setPlanId(planId);
		mpv.setMaintianTypeID(maintainTypeId);
		mpv.setEpuipMentPlanDateID(epuipMentPlanDateID);
		mpv.setEquipmentArchivesID(equipmentArchivesID);
		mpv.setBeginDate(et_startdate.getText().toString());
		mpv.setEndDate(et_completedate.getText().toString());
		mpv.setContent(et_compstatus.getText().toString());
		mpv.setDescription(et_explain.getText().toString());
		mpv.setException(ck_norstatus.isChecked());
		mpv.setUserList(this.mUserList);
		mpv.setMaintainItems(maintainList);
		mpv.setEquipmentArchivesIDs(this.archivesIDs);
		if (mServiceMaterialDataAdapter != null) {
			List<Material> mlist = mServiceMaterialDataAdapter.mMaterials;
			int i = 0;
			for (Material m : mlist) {
				if (m.getCount() == 0.0f) {
					alert("所添加的物料档案数量不能为0");
					mMaterialListView.setSelection(i);
					return null;
				}
				i++;
			}
			mpv.setMaterials(mlist);
		}
		return mpv;
	}

	/**
	 * Handle records use the content field loaded from the bill, not the completion text box, and
	 * today's date as check date.
	 */
	private HandleMaintainPlan gethandlemaintain() {
		HandleMaintainPlan hmp = new HandleMaintainPlan();
		hmp.setMsgID(this.msgId);
		hmp.setRecordID(recordId);
		hmp.setContent(content);
		hmp.setException(ck_norstatus.isChecked());
		hmp.setCheckStatus(et_checkstatus.getText().toString());
		hmp.setCheckDate(BaseActivity.getNowDate());
		hmp.setEndDate(et_completedate.getText().toString());
		hmp.setUserList(mUserList);
		return hmp;
	}

	/**
	 * A new record goes in through add, where -1 means failure; an existing one is updated by its
	 * local id with the latest text values.
	 */
	protected void savelocal() {
		getvalues();
		if (devicemaintain == null) {
			DeviceMaintainDb db = new DeviceMaintainDb(cxt);
			long rc = db.add(getparams());
			db.close();
			if (rc != -1) {
				alert("保存成功");
				savePhoto((int) rc);
				DeviceMaintainActivity.this.finish();
			} else {
				alert("保存失败");
			}
		} else {
			getvalues();
			DeviceMaintainDb db = new DeviceMaintainDb(cxt);
			devicemaintain.getPlanId();
			boolean b = db.updateByid(String.valueOf(devicemaintain.getId()),
					explain, compstatus, checkstatus, cknorstatus, isSubmit);
			db.close();
			if (b) {
				alert("保存成功");
			} else {
				alert("保存失败");
			}
		}

	}

	/**
	 * Packs the cached plan and form fields into a DeviceMaintain for the local database.
	 */
	private DeviceMaintain getparams() {
		DeviceMaintain mdevicemainten = new DeviceMaintain();
		mdevicemainten.setPlannum(plannum);
		mdevicemainten.setPlanId(planId);
		mdevicemainten.setMaintaintype(maintaintype);
		mdevicemainten.setMaintaintypeId(maintainTypeId);
		mdevicemainten.setDevicetype(devicetype);
		mdevicemainten.setDevice(device);
		mdevicemainten.setEquipmentArchivesID(equipmentArchivesID);
		mdevicemainten.setEpuipMentPlanDateID(epuipMentPlanDateID);
		mdevicemainten.setPlandate(plandate);
		mdevicemainten.setContent(content);
		mdevicemainten.setStarttime(starttime);
		mdevicemainten.setEndtime(completetime);
		mdevicemainten.setExplain(explain);
		mdevicemainten.setSubmit(isSubmit);

		return mdevicemainten;
	}

	/**
	 * Read-only skips every check. Otherwise it requires a plan, then, for new-layout new records,
	 * a selected device. It also needs a start time, a completion time not before the start, and a
	 * checked item.
	 */
	protected boolean validate() {
		if(ReadOnly ==1){
			return true;
		}
		if (planId == 0) {
			alert("请选择计划号");
			et_plannum.requestFocus();
			return false;
		}
		// Type 0 means no bill type came with the intent, so only fresh entries must pick devices
		// and items.
		if (UseNewEquipmentType == 1 && type == 0) {
			boolean isselected = false;
			if (equipList != null && equipList.size() > 0) {
				for (MaintainEquipment data : equipList) {
					if (data.getIsSelected() == 1) {
						isselected = true;
					}
				}
			}
			if (!isselected) {
				alert("请选择设备");
				return false;
			}
		}

		if (TextUtils.isEmpty(starttime)) {
			alert("请输入开始时间");
			et_startdate.requestFocus();
			et_startdate.setCursorVisible(true);
			et_startdate.setFocusable(true);
			return false;
		}
		// On approval paths getvalues is not called first, so starttime holds what fillData
		// loaded, while these dates come straight from the text boxes.
		if(!et_completedate.getText().toString().equals("")){
			try {
				long beginDate = CommonHelper.getDateFormat(et_startdate.getText().toString());
				long endDate = CommonHelper.getDateFormat(et_completedate.getText().toString());
				// Both texts go through CommonHelper.getDateFormat; if either cannot be parsed,
				// validation fails without an alert.
				if (endDate-beginDate<0) {
					alert("完成时间不能小于开始时间");
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}
		if (UseNewEquipmentType == 1 && type == 0) {
			boolean isselected = false;
			if (maintainList != null && maintainList.size() > 0) {
				for (MaintainItem data : maintainList) {
					if (data.getChecked()) {
						isselected = true;
					}
				}
			}
			if (!isselected) {
				alert("请选择保养项目");
				return false;
			}
		}

		return true;
	}

	/**
	 * Copies the current text of the form into the cached string fields. cknorstatus stores "有" or
	 * "没有" for the exception checkbox.
	 */
	protected void getvalues() {
		starttime = et_startdate.getText().toString();
		completetime = et_completedate.getText().toString();
		explain = et_explain.getText().toString();
		checkstatus = et_checkstatus.getText().toString();
		compstatus = et_compstatus.getText().toString();
		if (ck_norstatus.isChecked()) {
			cknorstatus = "有";
		} else {
			cknorstatus = "没有";
		}

	}

	/**
	 * Shows a picker starting on today and writes the picked date plus the current time into the
	 * field chosen by flag.
	 */
	protected void showdatedialog() {
		Calendar ca = Calendar.getInstance();
		DatePickerDialog dp = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						switch (flag) {
						case 0:
							// Calendar months start at 0, so a March pick arrives as 2 and is
							// written as 3.
							et_startdate.setText(year + "-" + (monthOfYear + 1)
									+ "-" + dayOfMonth + BaseActivity.getNowTime());
							break;

						case 1:
							et_completedate.setText(year + "-"
									+ (monthOfYear + 1) + "-" + dayOfMonth + BaseActivity.getNowTime());
							break;
						case 2:
							et_checktime.setText(year + "-"
									+ (monthOfYear + 1) + "-" + dayOfMonth + BaseActivity.getNowTime());
							break;
						}

					}
				}, ca.get(Calendar.YEAR), ca.get(Calendar.MONTH), // 这里取当前的年月日
				ca.get(Calendar.DAY_OF_MONTH));
		dp.show();
	}

	/**
	 * Loads the bill's current dealer, opinions, pictures and body from the server, then fills the
	 * form from the first maintenance record in the returned XML.
	 */
	private void GetNowDealer() {

		this.loading(cxt, "正在拉取数据...");
		GetNowDealerAsync getNowTask = new GetNowDealerAsync(cxt, mSourceID,
				2270392, mBillID);
		getNowTask.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object listener) {
				hideLoadingBar();
				GetOneNewsAndOpinions object = (GetOneNewsAndOpinions) listener;
				if (object == null) {
					return;
				}
				// The dealer frame appears only when the server names a current dealer.
				String tempString = object.getDealer();
				if (!TextUtils.isEmpty(tempString)) {
					FrameLayout fl = $(FrameLayout.class, R.id.frame_maintain);
					fl.setVisibility(View.VISIBLE);
					TextBox maintain_dealer = $(TextBox.class,
							R.id.tv_maintain_dealer);
					maintain_dealer.setText(tempString);
				}
				Opinions ops = object.getOpinions();
				Accessories acc = object.getAccessories();
				String oneinfoobject = object.ConvertDealData();
				Log.i("oneinfoobject", oneinfoobject);

				// Server pictures replace the shared accessories list; errors while binding are
				// ignored.
				if (acc != null) {
					try {
						List<Accessory> listAcc = acc.getAccessoryList();
						accessories.clear();
						if (listAcc != null && listAcc.size() > 0) {
							accessories.addAll(listAcc);
						}
						if (accessories != null && accessories.size() > 0) {
							av_checkwork.bind(accessories);
						}
					} catch (Exception e) {

					}
				}
				// Opinions get the bill type, message id and reply mode so the view can render
				// them.
				if (ops != null) {
					List<Opinion> lops = ops.getOpinions();
					if (lops != null && lops.size() > 0) {
						ov = $(OpinionsView.class, R.id.ov_devicemaintian);
						ov.setVisibility(View.VISIBLE);
						ov.mDataSouce = lops;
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

				if (!TextUtils.isEmpty(oneinfoobject)) {

					try {
						MaintainUndealData oa = XmlHelper
								.deMaintainUndealDataSerialize(oneinfoobject);
						if (oa != null) {
							List<DeviceMaintain> lst = oa.getMaintainUndeal();
							if (lst != null && lst.size() > 0) {
								devicemaintain = lst.get(0);
								// The record is tagged with the intent's message id before
								// fillData, so later approvals refer to the same workflow message.
								devicemaintain.setMsgID(mMsgID);
								fillData(devicemaintain);
								Materials mt = devicemaintain.getMaterials();
								if (mt != null) {
									List<Material> mList = mt.getMaterials();
									if (mList != null && mList.size() > 0) {
										bindMaterialsList(mList);
										// Existing materials are bound, then collapsed so the form
										// opens with the material list hidden.
										isdetailZ = false;
										mMaterialListView.setVisibility(View.GONE);
										iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_you);
									} else {
										// Views that cannot add materials hide the whole detail
										// section when the bill has none.
										if (!isaddtuya) {
											ly_detail.setVisibility(View.GONE);
										}
									}
								}
							}
						}
					} catch (Exception e) {
						Log.e("wj", e.toString());
					}
				}
			}
		});
		// Dealer lookup failures go through the base class's sendErrorMsg instead of message 10.
		getNowTask.FailedListenerSource.addListener(new MyEventListener() {
			public void doEvent(Object sender, Object result) {
				sendErrorMsg(result == null ? null : result.toString());
			}
		});
		getNowTask.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Asks the workflow whether the next step needs a hand-picked handler. A true "IsSelected"
	 * posts 3 with the suggested "UserList", false posts 4, and failure posts 10.
	 */
	private void WorkFlowBeforeSelectedUser(final int ApprovalType) {
		WorkFlowSelectedUserAsync task = new WorkFlowSelectedUserAsync(cxt,
				mMsgID, 2270392);
		task.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object listener) {
				if (listener != null) {
					String object = listener.toString();
					Log.i("wj", object);
					if (!TextUtils.isEmpty(object)) {
						JSONObject jobj = null;
						try {
							jobj = new JSONObject(object);
							boolean isselecteduser = jobj
									.getBoolean("IsSelected");
							// Malformed JSON is only printed, so neither message 3 nor 4 is
							// posted.
							if (isselecteduser) {
								Message msg = uiHandler.obtainMessage();
								msg.what = 3;
								msg.arg1 = ApprovalType;
								msg.obj = jobj.getString("UserList");
								uiHandler.sendMessage(msg);
							} else {
								uiHandler.sendEmptyMessage(4);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});
		task.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object object) {
				Message msg = uiHandler.obtainMessage();
				msg.what = 10;
				msg.obj = object;
				uiHandler.sendMessage(msg);
			}
		});
		task.execute();
	}

	/**
	 * Fetches one maintenance bill by mBillID over SOAP and fills the form from the first record,
	 * showing a loading bar while it runs.
	 */
	private class GetOneDeviceMaintainAsync extends
			AsyncTask<Void, Void, SoapObject> {

		@Override
		protected SoapObject doInBackground(Void... arg0) {
			// Database number and user id come from the stored config; the bill id is sent as
			// "Value".
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("DbName",
					CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
			param.put("UserID",
					CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			param.put("Value", mBillID);
			SoapObject object = null;
			try {
				object = ServiceHelper.Invoke(Config.GETONEMAINTAINPLAN, param, cxt);
			} catch (Exception e) {

			}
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
			if (result != null) {
				// Property 0 is unwrapped twice: first as a response result, then as maintenance
				// data; any parse error leaves the form unchanged.
				String checkobject = result.getProperty(0).toString();
				if (!TextUtils.isEmpty(checkobject)) {
					try {
						MaintainUndealData oa = XmlHelper
								.deMaintainUndealDataSerialize(XmlHelper
										.deResponseResultSerialize(checkobject).toString());
						if (oa != null) {
							List<DeviceMaintain> lst = oa.getMaintainUndeal();
							if (lst != null && lst.size() > 0) {
								devicemaintain = lst.get(0);
								devicemaintain.setMsgID(mMsgID);
								fillData(devicemaintain);
							}
						}
					} catch (Exception e) {

					}
				}

			}

		}
	}

	/**
	 * Spinner adapter over Plan objects that shows each plan date; getItem returns the date
	 * string, not the Plan.
	 */
	public static class SpinnerAdapter1 extends ArrayAdapter {

		public List<Plan> list = null;
		Context cxt = null;
		int textViewResourceid = 0;

		public SpinnerAdapter1(Context context, int textViewResourceId,
				List<Plan> objects) {
			super(context, textViewResourceId, objects);
			cxt = context;
			list = objects;
			textViewResourceid = textViewResourceId;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(cxt);
				convertView = inflater.inflate(R.layout.spinner_item, null);
				TextView tv = (TextView) convertView;
				// Row text is written only when a row view is inflated; the plan at that position
				// supplies the date.
				if (list != null && list.size() > 0) {
					Plan cv = list.get(position);
					if (cv != null) {
						tv.setText(cv.getPlanDate());
					}
				}
			}
			return convertView;
		}

		@Override
		public String getItem(int position) {
			return list.get(position).getPlanDate();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	/**
	 * Spinner adapter over ContentValue entries. Each row shows the text and carries the tag, and
	 * the selection listeners read the tag back from the view.
	 */
	public static class SpinnerAdapter extends ArrayAdapter {

		public List<ContentValue> list = null;
		Context cxt = null;
		int textViewResourceid = 0;

		public SpinnerAdapter(Context context, int textViewResourceId,
				List<ContentValue> objects) {
			super(context, textViewResourceId, objects);
			cxt = context;
			list = objects;
			textViewResourceid = textViewResourceId;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(cxt);
				convertView = inflater.inflate(R.layout.spinner_item, null);
				TextView tv = (TextView) convertView;
				if (list != null && list.size() > 0) {
					ContentValue cv = list.get(position);
					if (cv != null) {
						tv.setText(cv.getText());
						// The tag holds an id as a string, either a device archive id or a
						// plan-date id, depending on the spinner.
						tv.setTag(cv.getTag());
					}
				}
			}
			return convertView;
		}

		@Override
		public String getItem(int position) {
			return list.get(position).getText();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}
}
