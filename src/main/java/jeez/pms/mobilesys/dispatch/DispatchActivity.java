/*
 * Collects a service dispatch form, writes it into the shared DispatchHelper.dispatchEntity and
 * submits it through a chain of async tasks. onCreate builds the views, wires listeners, starts
 * loading the dropdown choices and fills the form from the entity. On submit, readParams validates
 * and copies the form. Then the customer check, an optional confirm dialog, a workflow query that
 * may open an employee picker, the save call, and an optional picker after saving run in that
 * order. Async callbacks report through the handler's message codes. mUserList, mBillID and
 * htReturn carry results from one step to the next.
 */
package jeez.pms.mobilesys.dispatch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.ServiceMaterialDataAdapter;
import jeez.pms.asynctask.CheckServiceMobileAsync;
import jeez.pms.asynctask.DispatchAsyncService;
import jeez.pms.asynctask.GetRepairTypeAndServiceLevelAsync;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.CommonItem;
import jeez.pms.bean.CustomerServiceEmployees;
import jeez.pms.bean.LevelTypes;
import jeez.pms.bean.Material;
import jeez.pms.bean.RepairTypeAndLevelType;
import jeez.pms.bean.RepairTypes;
import jeez.pms.bean.SelfInfo;
import jeez.pms.bean.ServiceEmployee;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.MaterialActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryGridView;
import jeez.pms.view.CommonDialog;
import jeez.pms.view.DropdownListView;
import jeez.pms.view.MyListView;
import jeez.pms.view.ServiceEmployeeView;
import jeez.pms.view.TextBox;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps form views and submit state as fields, because each submit step runs in a later async
 * callback or activity result that reads what the previous step stored.
 */
public class DispatchActivity extends BaseActivity{
	/**
	 * Request codes for WorkerSelectActivity: 3 for picking users before saving, 4 for picking
	 * users after the save returns. Request code 1 is used for materials and 513 for service
	 * employees in onActivityResult.
	 */
	private static final int SELECTEMPLOYEE = 3;
	private static final int AFTERSELECTEMPLOYEE = 4;
	private TextView titlestring;
	private ImageButton bt_back;
	private Button btn_dishistory;
	private DropdownListView dlv_repairType;//报修方式
	private FrameLayout fl_material;//物料档案
	private RelativeLayout rl_material;
	private ImageView iv_material;
	private TextView tv_matetial_title;
	private TextView tv_matetial_add;
	private MyListView lv_material;
	private ServiceMaterialDataAdapter materialAdapter;
	private DropdownListView dlv_levelType;
	private RadioButton rbSpecialService;
	private RadioButton rbInnerService;
	private EditText et_date;
	private ImageView imgbtn_date;
	private EditText et_dispatchdate;
	private ImageView imgbtn_dispatchdate;
	private ServiceEmployeeView sev;
	private EditText etcontact;
	private EditText etphone;
	private EditText et_labourcost;
	private TextBox tb_dealexplain;
	private CheckBox cb_urgent;
	private TextBox tb_house;
	private TextBox tb_customer;
	private TextBox tb_large_type;
	private TextBox tb_service_type;
	private TextBox tb_material;
	private TextBox tb_appointmenttime;
	private EditText et_matter;
	private AccessoryGridView agv_accessory;
	private Button bt_pre;
	private Button bt_submit;
	
	private Context cxt;
	private List<Accessory> accList = new ArrayList<Accessory>();
	/**
	 * True while the material list is shown; the header click toggles it and bindMaterialsList
	 * sets it to true.
	 */
	private boolean isMaterialExp ;
	private List<Material> materialList = new ArrayList<Material>();
	/**
	 * Labour cost plus the sum of material amounts, rebuilt from zero by calculateCost and passed
	 * to sev.
	 */
	private double totalCost;
	/**
	 * Both lists get a blank item with ID 0 at index 0 once loaded, in
	 * getRepairTypeAndServiceLevel.
	 */
	private List<CommonItem> levelList;
	private List<CommonItem> repairList;
	/**
	 * Comma-separated user IDs, converted from the picker's ';' separators, and sent with the save
	 * or the after-save workflow call.
	 */
	private String mUserList = "";//下个环节选择的用户（next）
	private int mMsgID;//事项id
	/**
	 * Parsed from the "id" string of the save response and passed to dealSelectedUser.
	 */
	private int mBillID;//提交后返回的单据id
	/**
	 * The "Return" string from the save response, passed to both the after-save user list task and
	 * dealSelectedUser.
	 */
	private String htReturn = "";
	/**
	 * Service employees given to sev, extended by the 513 result, and validated in readParams,
	 * where weights must sum to 100.
	 */
	private List<ServiceEmployee> listEmp = new ArrayList<ServiceEmployee>();
	/**
	 * Created on the main thread with the activity, so async callbacks post here to touch views.
	 * Codes: 1 and 2 bind dropdowns, 3 shows an error, 4 opens the pre-save picker, 5 saves, 6
	 * finishes with success, 514 and 9001 recompute cost.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Runs for every message, so any result, including an unlisted code, clears the
			// spinner started by loading().
			hideLoadingBar();
			switch (msg.what) {
			// Code 3 carries the error object from any failed async task; a null object only hides
			// the loading bar.
			case 3:
				if (msg.obj != null) {
					alert(msg.obj.toString());
				}
				break;
			case 1:
				dlv_levelType.bindData(levelList);
				break;
			case 2:
				dlv_repairType.bindData(repairList);
				break;
			// The key is the "UserList" value from the workflow JSON and preselects users; the
			// result returns under SELECTEMPLOYEE.
			case 4:
				hideLoadingBar();
				String key = "";
				if (msg.obj != null) {
					key = msg.obj.toString();
				}
				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				if (!TextUtils.isEmpty(key))
					intent.putExtra("key", key);// 关键字
				intent.putExtra("title", "选择职员");
				startActivityForResult(intent, SELECTEMPLOYEE);
				break;
			case 5:
				saveToServer();
				break;
			// Broadcasts "DispatchSubmitComplete" before closing, the same broadcast sent when the
			// user confirms leaving.
			case 6:
				alert("提交成功");
				sendBroadcast(new Intent("DispatchSubmitComplete"));
				finish();
				break;
			case 514:
				calculateCost();
				break;
			// 9001 also refreshes the material count in the header before recomputing the cost.
			case 9001:
				//通知标题显示的数量
				tv_matetial_title.setText("物料明细（" + materialList.size() + "）");
				calculateCost();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Resets the total first, so repeated calls from the text watcher or handler don't accumulate.
	 * For example, labour "50" and materials of 20.5 and 9.5 give 80.0 for sev.
	 */
	protected void calculateCost() {
		totalCost = 0;
		String labourcostString = et_labourcost.getText().toString();
		// An empty labour field adds nothing, so the total is then the material sum alone.
		if (!TextUtils.isEmpty(labourcostString)) {
			try {
				double labourcost = Double.parseDouble(labourcostString);
				totalCost += labourcost;
			} catch (NumberFormatException e) {
				// Partial input such as "." or "-" counts as 0 until it is a number.
			}
		}
		if (materialList != null && materialList.size() > 0) {
			for (Material material : materialList) {
				totalCost += material.getAmount();
			}
		}
		// Guarded because sev is only assigned in initViews.
		if(sev != null){ 
			sev.updateView(totalCost);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dispatch);
		CommonHelper.initSystemBar(this);
		AppManager.getAppManager().addActivity(this);
		// cxt must be set before getdata, because loading() and the async task both receive it.
		cxt = this;
		// Views must exist before listeners attach, and before initData writes into them.
		initViews();
		setListener();
		getdata();
		initData();
	}

	private void initData() {
		// dispatchEntity is static and shared. When it is null, the form stays blank and only an
		// alert is shown.
		if (DispatchHelper.dispatchEntity != null) {
			// 绑定事项基本信息
			tb_house.setText(DispatchHelper.dispatchEntity.getHouseNumber());
			tb_customer.setText(DispatchHelper.dispatchEntity.get_CustomerName());
			tb_large_type.setText(DispatchHelper.dispatchEntity
					.get_LargeTypeName());
			tb_service_type.setText(DispatchHelper.dispatchEntity.get_TypeName());
			tb_appointmenttime.setText(DispatchHelper.dispatchEntity
					.getAppointmenttime());
			// Starts the date field at the current date and time joined together.
			et_date.setText(getNowDate() + getNowTime());
			// When IsUseInterOrder is 1, the contact is the logged-in user, with mobile preferred
			// over phone. Otherwise the customer's name and contact phone are used.
			if (CommonUtils.IsUseInterOrder == 1) {
				etcontact.setText(SelfInfo.Name);
				if (!TextUtils.isEmpty(SelfInfo.Mobile)) {
					etphone.setText(SelfInfo.Mobile);
				} else {
					etphone.setText(SelfInfo.Phone);
				}
			} else {
				etcontact.setText(DispatchHelper.dispatchEntity
						.get_CustomerName());
				etphone.setText(DispatchHelper.dispatchEntity.getContactPhone());
			}
			et_matter.setText(DispatchHelper.dispatchEntity.get_DealCase());
			List<Accessory> accessoryList = DispatchHelper.dispatchEntity
					.get_Image();
			if (accessoryList != null) {
				// Adds the entity's accessories to this activity's own list, which is what the
				// grid is bound to.
				accList.addAll(accessoryList);
			}
			try {
				agv_accessory.bind(accList, false);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			alert("出错了,请返回上一步");
		}
	}

	private void initViews() {
		titlestring = $(TextView.class, R.id.titlestring);
		titlestring.setText("服务派工");
		bt_back = $(ImageButton.class, R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageedit);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		dlv_repairType = $(DropdownListView.class, R.id.dlv_repairType);
		dlv_repairType.setTitle("报修方式");
		dlv_repairType.setMarginLeft(22);
		rl_material = $(RelativeLayout.class, R.id.rl_material);
		iv_material = $(ImageView.class, R.id.iv_material);
		tv_matetial_title = $(TextView.class, R.id.tv_matetial_title);
		tv_matetial_add = $(TextView.class, R.id.tv_matetial_add);
		lv_material = $(MyListView.class, R.id.lv_material);
		dlv_levelType = $(DropdownListView.class, R.id.dlv_levelType);
		dlv_levelType.setTitle("工单级别");
		dlv_levelType.setMarginLeft(22);
		rbSpecialService = $(RadioButton.class,R.id.rbSpecialService);
		// Special service starts checked; inner service is checked instead when IsUseInterOrder is
		// 1. Only rbInnerService is read by readParams.
		rbSpecialService.setChecked(true);
		rbInnerService = $(RadioButton.class, R.id.rbInnerService);
		if (CommonUtils.IsUseInterOrder == 1) {
			rbInnerService.setChecked(true);
		}
		et_date = $(TextBox.class, R.id.et_date).getEditText();
		imgbtn_date = $(ImageView.class, R.id.imgbtn_date);
		et_dispatchdate = $(TextBox.class, R.id.et_dispatchdate).getEditText();
		imgbtn_dispatchdate = (ImageView) findViewById(R.id.imgbtn_dispatchdate);
		
		sev = (ServiceEmployeeView) findViewById(R.id.sev);
		try {
			// Starts sev with listEmp, still empty here; onActivityResult adds employees later.
			sev.bind(listEmp, 0, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		etcontact = $(TextBox.class, R.id.et_contact).getEditText();
		etphone = $(TextBox.class, R.id.et_phone).getEditText();

		et_labourcost = ((TextBox) findViewById(R.id.et_labourcost))
				.getEditText();
		tb_dealexplain = $(TextBox.class, R.id.tb_dealexplain);
		cb_urgent = $(CheckBox.class, R.id.cb_urgent);
		tb_house = $(TextBox.class, R.id.tb_house);
		tb_customer = $(TextBox.class, R.id.tb_customer);
		tb_large_type = $(TextBox.class, R.id.tb_large_type);
		tb_service_type = $(TextBox.class, R.id.tb_service_type);
		tb_appointmenttime = $(TextBox.class, R.id.tb_appointmenttime);
		et_matter = $(EditText.class, R.id.et_matter);
		agv_accessory = $(AccessoryGridView.class, R.id.agv_accessory);
		// Gives the grid this activity and handler, so it can post messages to the switch above.
		agv_accessory.bindActivityAndHandler(this, handler);
		bt_pre = $(Button.class, R.id.bt_pre);
		bt_submit = $(Button.class, R.id.bt_submit);
		btn_dishistory = $(Button.class, R.id.bt_tlist);
		btn_dishistory.setVisibility(View.VISIBLE);
	}

	private void setListener() {
		// 派工流转表
		btn_dishistory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt, MyApplicationActivity.class);
				// Entity ID 506 is the same value passed to both workflow tasks below.
				intent.putExtra("EntityID", 506);
				intent.putExtra("Title", "派工列表");
				startActivity(intent);
			}
		});
		
		// The back icon asks for confirmation, while bt_pre finishes at once without asking.
		bt_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialogToBack();
			}
		});
		bt_pre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgbtn_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showdatedialog(et_date, cxt);
			}
		});
		imgbtn_dispatchdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showdatedialog(et_dispatchdate, cxt);
			}
		});
		rl_material.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMaterialExp) {
					isMaterialExp = false;
					lv_material.setVisibility(View.GONE);
					iv_material.setImageResource(R.drawable.ic_shixin_jiantou_you);
				} else {
					isMaterialExp = true;
					lv_material.setVisibility(View.VISIBLE);
					iv_material.setImageResource(R.drawable.ic_shixin_jiantou_xia);
				}
			}
		});
		// Results come back under request code 1 and are appended by bindMaterialsList.
		tv_matetial_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt, MaterialActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		bt_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		et_labourcost.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Every edit of the labour field recomputes the total shown in sev.
			@Override
			public void afterTextChanged(Editable s) {
				calculateCost();
			}
		});
	}

	/*
	 * 点击返回键，未完成的数据退出后将会丢失
	 */
	public void showDialogToBack() {
		new CommonDialog(cxt, "未提交的数据退出后将会丢失，确定退出？", "取消", "确定") {
			@Override
			public void onBtnRightClick() {
				// Confirming leaves and also sends the completion broadcast, as a successful
				// submit does.
				dismiss();
				finish();
				sendBroadcast(new Intent("DispatchSubmitComplete"));
			}

			@Override
			public void onBtnLeftClick() {
				dismiss();

			}
		}.show();
	}

	/*
	 * 提交
	 */
	private void submit() {
		// readParams copies the form into the entity and returns false on a validation error, in
		// which case nothing is sent.
		if (readParams()) {
			loading(cxt, "请稍候...");
			// First asks whether this customer still has unfinished dispatches. A true Boolean
			// leads to the confirm dialog; false goes straight to the workflow step.
			CheckServiceMobileAsync checkServiceMobileAsync = new CheckServiceMobileAsync(
					cxt, DispatchHelper.dispatchEntity.get_CustomerID());
			checkServiceMobileAsync.OkListenerSource
					.addListener(new MyEventListener() {
						@Override
						public void doEvent(Object source, Object arg) {
							if (arg != null) {
								boolean isHave = (Boolean) arg;
								if (isHave) {
									// 提示是否继续提交
									showUncompleteDialog();
								} else {
									WorkFlowBeforeSelectedUser();
								}
							}
						}
					});

			// Failures go through message 3, so the alert runs on the handler.
			checkServiceMobileAsync.FailedListenerSource
					.addListener(new MyEventListener() {

						@Override
						public void doEvent(Object source, Object arg) {
							if (arg != null) {
								Message msg = handler.obtainMessage();
								msg.what = 3;
								msg.obj = arg;
								handler.sendMessage(msg);
							}
						}
					});
			checkServiceMobileAsync.execute();
		}
	}

	/*
	 * 该客户还有未处理完的派工单时，提示是否继续提交
	 */
	protected void showUncompleteDialog() {
		new CommonDialog(cxt, "该客户还有未处理完的派工单,是否继续提交", "取消", "确定") {

			@Override
			public void onBtnRightClick() {
				dismiss();
				// Confirming continues exactly as if no unfinished dispatch existed.
				WorkFlowBeforeSelectedUser();
			}

			@Override
			public void onBtnLeftClick() {
				dismiss();
				// Cancelling only hides the loading bar; the entity keeps the values copied in by
				// readParams.
				hideLoadingBar();
			}
		}.show();
	}

	/**
	 * Asks the workflow (entity 506, item mMsgID) whether users must be chosen before saving. The
	 * reply is JSON with "IsSelected" and "UserList": true sends message 4 to open the picker,
	 * false sends message 5 to save with the current mUserList.
	 */
	private void WorkFlowBeforeSelectedUser() {
		loading(cxt, "请稍候...");
		WorkFlowSelectedUserAsync workFlowSelectedUserAsync = new WorkFlowSelectedUserAsync(
				cxt, mMsgID, 506);
		workFlowSelectedUserAsync.OkListenerSource
				.addListener(new MyEventListener() {
					@Override
					public void doEvent(Object source, Object arg) {
						if (arg != null) {
							String Paramstr = arg.toString();
							if (!TextUtils.isEmpty(Paramstr)) {
								try {
									JSONObject json = new JSONObject(
											Paramstr);
									boolean isSelected = json
											.getBoolean("IsSelected");
									if (isSelected) {
										Message msg = handler.obtainMessage();
										msg.what = 4;
										msg.obj = json.getString("UserList");
										handler.sendMessage(msg);
									} else {
										handler.sendEmptyMessage(5);
									}
								} catch (JSONException e) {
									// JSONEX异常处理
									e.printStackTrace();
								}
							}
						}
					}
				});

		workFlowSelectedUserAsync.FailedListenerSource
				.addListener(new MyEventListener() {
					@Override
					public void doEvent(Object source, Object arg) {
						Message msg = handler.obtainMessage();
						msg.what = 3;
						msg.obj = arg;
						handler.sendMessage(msg);
					}
				});
		workFlowSelectedUserAsync.execute();
	}

	/**
	 * Reached from message 5 or from the SELECTEMPLOYEE result. It stores mUserList on the entity
	 * before sending it, and the reply goes to IsAfterSelectedUser.
	 */
	private void saveToServer() {
		loading(cxt, "请稍候...");
		DispatchHelper.dispatchEntity.setUserList(mUserList);
		DispatchAsyncService dispatchAsyncService = new DispatchAsyncService(
				cxt, DispatchHelper.dispatchEntity);
		dispatchAsyncService.OkListenerSource
				.addListener(new MyEventListener() {
					@Override
					public void doEvent(Object source, Object arg) {
						if (arg != null) {
							IsAfterSelectedUser(arg);
						}
					}
				});

		dispatchAsyncService.FailedListenerSource
				.addListener(new MyEventListener() {

					@Override
					public void doEvent(Object source, Object arg) {
						Message msg = handler.obtainMessage();
						msg.what = 3;
						msg.obj = arg;
						handler.sendMessage(msg);
					}
				});
		dispatchAsyncService.execute();
	}

	/**
	 * Expects JSON with "IsSelected", "id" as a numeric string, and "Return". It stores mBillID
	 * and htReturn first, because getSelectedUserList and dealSelectedUser both need them.
	 */
	private void IsAfterSelectedUser(Object arg) {
		if (arg == null)
			return;
		try {
			JSONObject json = new JSONObject(arg.toString());
			boolean isSelected = json.getBoolean("IsSelected");
			mBillID = Integer.parseInt(json.getString("id"));
			htReturn = json.getString("Return");
			if (isSelected) {
				getSelectedUserList();
			} else {
				handler.sendEmptyMessage(6);
			}
		} catch (JSONException e) {
			// JSONEX异常处理
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the users offered after saving, using htReturn. A reply such as "5;8" becomes "5,8"
	 * as the picker key. "aftersubmit" is only set when a key exists.
	 */
	private void getSelectedUserList() {
		loading(cxt, "请稍候...");
		GetWorkFlowAfterSelectedUserListAsync workFlowAfterSelectedUserListAsync = new GetWorkFlowAfterSelectedUserListAsync(
				cxt, htReturn);
		workFlowAfterSelectedUserListAsync.OkListenerSource
				.addListener(new MyEventListener() {
					@Override
					public void doEvent(Object source, Object arg) {
						String key = "";
						if (arg != null) {
							key = arg.toString().replace(';', ',');
						}
						hideLoadingBar();
						Intent intent = new Intent(cxt,WorkerSelectActivity.class);
						intent.putExtra("param", "more");
						if (!TextUtils.isEmpty(key)) {
							intent.putExtra("key", key);// 关键字
							intent.putExtra("aftersubmit", true);
						}
						intent.putExtra("title", "选择职员");
						startActivityForResult(intent, AFTERSELECTEMPLOYEE);
					}
				});

		workFlowAfterSelectedUserListAsync.FailedListenerSource
				.addListener(new MyEventListener() {
					@Override
					public void doEvent(Object source, Object arg) {
						Message msg = handler.obtainMessage();
						msg.what = 3;
						msg.obj = arg;
						handler.sendMessage(msg);
					}
				});
		workFlowAfterSelectedUserListAsync.execute();
	}

	/**
	 * Sends the chosen users for the saved bill. Success sends message 6 when users were chosen;
	 * otherwise it sends message 7, which reaches the switch's default and only hides the loading
	 * bar.
	 */
	private void dealSelectedUser(int billId) {
		loading(cxt, "请稍候...");
		WorkFlowAfterSelectedUserAsync workFlowAfterSelectedUserAsync = new WorkFlowAfterSelectedUserAsync(
				cxt, mMsgID, 506, billId, mUserList, htReturn);
		workFlowAfterSelectedUserAsync.OkListenerSource
				.addListener(new MyEventListener() {
					@Override
					public void doEvent(Object source, Object arg) {
						if (!TextUtils.isEmpty(mUserList)) {
							handler.sendEmptyMessage(6);
						} else {
							handler.sendEmptyMessage(7);
						}
					}
				});
		workFlowAfterSelectedUserAsync.FailedListenerSource
				.addListener(new MyEventListener() {
					@Override
					public void doEvent(Object source, Object arg) {
						Message msg = handler.obtainMessage();
						msg.what = 3;
						msg.obj = arg;
						handler.sendMessage(msg);
					}
				});
		workFlowAfterSelectedUserAsync.execute();
	}

	// 获取参数
	private boolean readParams() {
		DispatchHelper.dispatchEntity.setLevelID(dlv_levelType.getItemId());
		DispatchHelper.dispatchEntity.setRepairTypeID(dlv_repairType
				.getItemId());
		DispatchHelper.dispatchEntity.set_Explain(tb_dealexplain.getText()
				.toString());
		DispatchHelper.dispatchEntity.set_Date(et_date.getText().toString());
		DispatchHelper.dispatchEntity.set_DispatchDate(et_dispatchdate.getText().toString());
		DispatchHelper.dispatchEntity.setContact(etcontact.getText().toString());
		DispatchHelper.dispatchEntity.setContactPhone(etphone.getText().toString());
		DispatchHelper.dispatchEntity.setLabourcost(et_labourcost.getText().toString());
		DispatchHelper.dispatchEntity.setInnerService(rbInnerService.isChecked());
		if (cb_urgent.isChecked()) {
			DispatchHelper.dispatchEntity.setImportance(1);
		} else {
			DispatchHelper.dispatchEntity.setImportance(0);
		}
		// Stops at the first material with count 0, alerts and scrolls the list to it.
		for (int i = 0; i < materialList.size(); i++) {
			if (materialList.get(i).getCount() == 0) {
				alert("所添加的物料档案数量不能为0");
				lv_material.setSelection(i);
				return false;
			}
			Log.i("devuser", "count" + materialList.get(i).getCount());
		}
		DispatchHelper.dispatchEntity.setMaterials(materialList);
		
		// 表单录入 服务人员设置
		double total = 0.00;
		if (listEmp != null && listEmp.size() > 0) {
			for (int j = 0; j < listEmp.size(); j++) {
				ServiceEmployee se = listEmp.get(j);
				total += Double.parseDouble(se.getWeight());// 权重
			}
			if (Math.abs(total - 100.0) > 1e-6) {
				alert("所添加的职员分配比例之和必须为100%");
				return false;
			}
		}
		// The entity always gets a wrapper, even when listEmp is empty.
		CustomerServiceEmployees csv = new CustomerServiceEmployees();
		csv.setList(listEmp);
		DispatchHelper.dispatchEntity.setCustomerServiceEmployees(csv);

		return true;
	}
	private void getdata() {
		getRepairTypeAndServiceLevel();
	}
	private void getRepairTypeAndServiceLevel() {
		loading(cxt, "请稍候...");
		// The blank ID-0 item is inserted in place at index 0, and the dropdown is bound only when
		// the list is non-empty; otherwise no message is sent.
		GetRepairTypeAndServiceLevelAsync async = new GetRepairTypeAndServiceLevelAsync(cxt, 2);
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object arg) {
				if (arg != null) {
					RepairTypeAndLevelType item = (RepairTypeAndLevelType) arg;
					LevelTypes levelItems = item.getLevelItems();
					if (levelItems != null) {
						levelList = levelItems.getItems();
						if(levelList != null && levelList.size() > 0){
							CommonItem commontItem = new CommonItem();
							commontItem.setID(0);
							commontItem.setName("");
							levelList.add(0,commontItem);
							handler.sendEmptyMessage(1);
						}
					}
					RepairTypes repairTypes = item.getRepairTypes();
					if (repairTypes != null) {
						repairList = repairTypes.getItems();
						if (repairList != null && repairList.size() > 0) {
							CommonItem commontItem = new CommonItem();
							commontItem.setName("");
							commontItem.setID(0);
							repairList.add(0,commontItem);
							handler.sendEmptyMessage(2);
						}
					}
				}
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object arg) {
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.obj = arg;
				handler.sendMessage(msg);
			}
		});
		async.execute();
	}
	/**
	 * Appends rather than replaces, then builds a new adapter over the whole list with the
	 * handler, updates the count and expands the section.
	 */
	private void bindMaterialsList(List<Material> materials) {
		for (Material mar : materials) {
			materialList.add(mar);
		}
		materialAdapter = new ServiceMaterialDataAdapter(cxt, materialList,1, handler);
		lv_material.setAdapter(materialAdapter);
		tv_matetial_title.setText("物料明细（" + materialList.size() + "）");
		isMaterialExp = true;
		lv_material.setVisibility(View.VISIBLE);
		iv_material.setImageResource(R.drawable.ic_shixin_jiantou_xia);
	}


	/**
	 * resultCode is not checked, so the branches act on whatever data is returned, including null.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (data != null) {
				List<Material> materials = (List<Material>) data.getSerializableExtra("material");
				if (materials == null || materials.size() == 0) {
					return;
				}
				bindMaterialsList(materials);
			}
		} else if (requestCode == SELECTEMPLOYEE) {
			// With no data from the pre-save picker, the submit stops here with an alert.
			if (data == null) {
				alert("没有选择用户");
				hideLoadingBar();
				return;
			}
			String key = data.getStringExtra("id");
			if (!TextUtils.isEmpty(key)) {
				// An empty ID string leaves mUserList at its previous value before saving.
				mUserList = key.replace(';', ',');
			}
			saveToServer();
		} else if (requestCode == AFTERSELECTEMPLOYEE) {
			String key = "";
			// Cleared first, so a cancelled after-save pick calls dealSelectedUser with no users.
			mUserList = "";
			if (data != null) {
				key = data.getStringExtra("id");
			}
			if (!TextUtils.isEmpty(key)) {
				mUserList = key.replace(';', ',');
			}
			dealSelectedUser(mBillID);
		} else if (requestCode == 513) { // 添加服务人员
			if (data == null)
				return;
			String key = data.getStringExtra("id");// empids
			String name = data.getStringExtra("name");// 职员名称
			if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(name)) {
				key = key.replace(';', ',');
				name = name.replace(';', ',');
			}
			String[] arrkey = key.split(",");
			String[] arrname = name.split(",");
			if (arrkey.length != arrname.length) {
				alert("出错了");
				return;
			}
			for (int i = 0; i < arrkey.length; i++) {
				ServiceEmployee se = new ServiceEmployee();
				int empId = Integer.parseInt(arrkey[i]);
				boolean ischeckid = checkID(empId);
				if (!ischeckid) {
					se.setID(empId);
					se.setName(arrname[i]);
					// New employees start with weight 0, so weights must be edited before the 100
					// check in readParams can pass.
					se.setWeight("0");
					se.setAmount(0);
					listEmp.add(se);
				}
			}
			// updateView1 refreshes sev with the current total after new employees are added.
			if(sev != null){
				sev.updateView1(totalCost);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 *验证是否已经添加过
	 */
	private boolean checkID(int empId) {
		if(listEmp != null && listEmp.size() > 0){
			for(ServiceEmployee se : listEmp){
				if(se.getID() == empId){
					return true;
				}
			}
		}
		return false;
	}

}
