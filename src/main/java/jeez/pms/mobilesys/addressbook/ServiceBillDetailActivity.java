/*
 * Shows a read-only detail view of one service dispatch bill. onCreate binds the views, reads
 * BillID, StatusID and Status from the launching intent and starts getServerData. The async task's
 * success listener parses the XML reply into a ServiceBillDetail, and fillData then copies it into
 * the text boxes. fillData also fills the completion fields and the materials list when the status
 * marks the bill completed, and binds attachments. Failures pass through the handler, which hides
 * the loading indicator and shows an alert. The materials and attachment headers toggle their
 * sections through the isMatExp and isAccExp flags.
 */
package jeez.pms.mobilesys.addressbook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.ServiceMaterialDataAdapter;
import jeez.pms.asynctask.GetServiceBillDetailAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Material;
import jeez.pms.bean.Materials;
import jeez.pms.bean.ServiceBaseInfo;
import jeez.pms.bean.ServiceBillDetail;
import jeez.pms.bean.ServiceOtherInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.view.AccessoriesView;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.MyListView;
import jeez.pms.view.TextBox;

//并不是所有字段都有显示
public class ServiceBillDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton bt_back;
	private TextView title;

	/**
	 * billID and statusID fall back to 0 when the intent lacks the extra; only the Status text
	 * decides which sections fillData fills, and statusID is just stored.
	 */
	private int billID, statusID;
	private String status;

	private TextBox spinner, spinner1, et_date, et_dispatchdate, etphone, et_appointmenttime;
	private TextBox etcontact, et_dealcase, et_BillNo, tv_dispatch_dealer;
	private AutoCompleteTextView autorome, auto_customer;
	private RadioButton rbSpecialService, rbInnerService;

	private TextBox et_starttime, et_completetime, et_ManMinute, et_dealthingitem;
	private TextBox et_dealresult, et_dealexplain;
	private TextBox et_labourcost, sp_servicetoll, tb_level_type, tb_repair_type;
	private TextBox et_largeService;// 大服务型
	private CheckBox cbox_pass, cbox_tempofee;
	private LinearLayout ll_other_info;// 其他信息，完工时才有

	/**
	 * 附件,物料明细,服务完工时才显示
	 */
	private MyListView lv_material;
	private AccessoriesView av_dispatch;
	private LinearLayout ll_material, ly_detail, ll_accessory;// 物料明细
	private ImageView iv_material, iv_accessory;
	private TextView tv_material, tv_accessory;

	/**
	 * Replaced by the server's list in fillData for completed bills, and the adapter is built over
	 * that same list.
	 */
	private List<Material> mServiceMaterialslist = new ArrayList<Material>();
	private ServiceMaterialDataAdapter mServiceMaterialDataAdapter;
	/**
	 * Both sections start collapsed; each header tap flips its flag, its arrow icon and the
	 * visibility of its content.
	 */
	private boolean isMatExp = false, isAccExp = false;

	private Context cxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_bill_detail);
		CommonHelper.initSystemBar(this);
		cxt = this;

		// The indicator stays up until fillData finishes or one of the error paths calls
		// hideLoadingBar.
		loading(this, "请稍候...");
		// Views must be bound before getServerData runs, because the async listeners write into
		// these fields.
		initView();
		Intent intent = getIntent();
		billID = intent.getIntExtra("BillID", 0);
		statusID = intent.getIntExtra("StatusID", 0);
		status = intent.getStringExtra("Status");

		getServerData();
	}

	private void initView() {
		title = $(TextView.class, R.id.titlestring);
		title.setText("服务派工");
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setVisibility(View.VISIBLE);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_back.setOnClickListener(this);

		tv_dispatch_dealer = $(TextBox.class, R.id.tv_dispatch_dealer);
		et_BillNo = $(TextBox.class, R.id.et_BillNo);
		// Only the inner AutoCompleteTextView of each composite box is kept, so fillData's setText
		// goes straight to that widget.
		autorome = $(AutoCompleteTextBox.class, R.id.auto_rome).getAuto();
		auto_customer = $(AutoCompleteTextBox.class, R.id.auto_customer).getAuto();
		rbSpecialService = (RadioButton) findViewById(R.id.rbSpecialService);
		rbInnerService = (RadioButton) findViewById(R.id.rbInnerService);

		spinner1 = $(TextBox.class, R.id.sp_type1);
		spinner = $(TextBox.class, R.id.sp_type);
		tb_level_type = $(TextBox.class, R.id.tb_level_type);
		tb_repair_type = $(TextBox.class, R.id.tb_repair_type);
		et_date = $(TextBox.class, R.id.et_date);
		et_dispatchdate = $(TextBox.class, R.id.et_dispatchdate);
		etcontact = $(TextBox.class, R.id.et_contact);
		etphone = $(TextBox.class, R.id.et_phone);
		et_dealcase = $(TextBox.class, R.id.et_dealcase);
		et_appointmenttime = (TextBox) findViewById(R.id.et_appointmenttime);

		ll_other_info = $(LinearLayout.class, R.id.ll_other_info);
		et_starttime = $(TextBox.class, R.id.et_starttime);
		et_completetime = $(TextBox.class, R.id.et_completetime);
		et_ManMinute = $(TextBox.class, R.id.et_manmunite);
		et_dealthingitem = $(TextBox.class, R.id.et_dealthing);
		et_dealresult = $(TextBox.class, R.id.et_dealresult);
		cbox_pass = (CheckBox) findViewById(R.id.cbox_pass);
		cbox_tempofee = (CheckBox) findViewById(R.id.cbox_tempofee);
		sp_servicetoll = (TextBox) findViewById(R.id.sp_servicetoll);
		et_labourcost = (TextBox) findViewById(R.id.et_labourcost);
		et_dealexplain = $(TextBox.class, R.id.et_dealexplain);

		lv_material = $(MyListView.class, R.id.lv_material);
		av_dispatch = $(AccessoriesView.class, R.id.av_dispatch);
		ll_material = $(LinearLayout.class, R.id.ll_material);
		ly_detail = $(LinearLayout.class, R.id.ly_detail);
		iv_material = $(ImageView.class, R.id.iv_material);
		tv_material = $(TextView.class, R.id.tv_material);
		ll_accessory = $(LinearLayout.class, R.id.ll_accessory);
		iv_accessory = $(ImageView.class, R.id.iv_accessory);
		tv_accessory = $(TextView.class, R.id.tv_accessory);

		// Example: the first tap sets isMatExp true, shows the list and a down arrow; a second tap
		// hides it again with a right arrow.
		ll_material.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isMatExp) {
					isMatExp = false;
					iv_material.setImageResource(R.drawable.ic_shixin_jiantou_you);
					lv_material.setVisibility(View.GONE);
				} else {
					isMatExp = true;
					iv_material.setImageResource(R.drawable.ic_shixin_jiantou_xia);
					lv_material.setVisibility(View.VISIBLE);
				}
			}
		});

		ll_accessory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isAccExp) {
					isAccExp = false;
					iv_accessory.setImageResource(R.drawable.ic_shixin_jiantou_you);
					av_dispatch.setVisibility(View.GONE);
				} else {
					isAccExp = true;
					iv_accessory.setImageResource(R.drawable.ic_shixin_jiantou_xia);
					av_dispatch.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	private void fillData(ServiceBillDetail bdVM) {
		ServiceBaseInfo bvBaseInfo = bdVM.getServiceBaseInfo();// 派工基本信息
		et_BillNo.setText(bvBaseInfo.getBillNo());
		autorome.setText(bvBaseInfo.getHouseNumber());
		auto_customer.setText(bvBaseInfo.getCustomerName());
		// Only a value of 1 checks inner service; any other value, including 0, checks the
		// special-service button.
		if (bvBaseInfo.getIsInnerService() == 1) {
			rbInnerService.setChecked(true);
		} else {
			rbSpecialService.setChecked(true);
		}
		spinner1.setText(bvBaseInfo.getLargeType());
		spinner.setText(bvBaseInfo.getServiceType());
		tb_level_type.setText(bvBaseInfo.getServiceLevel());
		tb_repair_type.setText(bvBaseInfo.getRepairType());
		et_date.setText(bvBaseInfo.getReceiveTime());
		et_dispatchdate.setText(bvBaseInfo.getPaiTime());
		etcontact.setText(bvBaseInfo.getContact());
		etphone.setText(bvBaseInfo.getContactPhone());
		et_dealcase.setText(bvBaseInfo.getContent());
		et_appointmenttime.setText(bvBaseInfo.getOrderTime());
		et_dealexplain.setText(bvBaseInfo.getDesc());

		// Compared against the Status extra, not statusID; a null status skips this block, so the
		// completion layouts keep their layout-defined visibility.
		if ("已完工".equals(status)) {
			ServiceOtherInfo otherInfo = bdVM.getServiceOtherInfo();// 完工时才有
			ll_other_info.setVisibility(View.VISIBLE);
			ly_detail.setVisibility(View.VISIBLE);
			et_starttime.setText(otherInfo.getStartTime());
			et_completetime.setText(otherInfo.getEndTime());
			et_ManMinute.setText(otherInfo.getManMinute());
			et_dealthingitem.setText(otherInfo.getDoneServict());
			et_dealresult.setText(otherInfo.getResult());
			// The checkboxes are only ever set here, never cleared; a flag of 0 leaves them in
			// their layout state.
			if (otherInfo.getIsPass() == 1) {
				cbox_pass.setChecked(true);
			}
			if (otherInfo.getIsTmpToll() == 1) {
				cbox_tempofee.setChecked(true);
			}
			sp_servicetoll.setText(otherInfo.getServiceToll());
			et_labourcost.setText(otherInfo.getOtherAmount());

			Materials ms = otherInfo.getMaterials();
			Log.i("ServiceBillDetailActivity", "111");
			// Three outcomes: no Materials object, an empty or null list, or a non-empty list;
			// only the last builds an adapter, e.g. 3 items gives the header count (3), the others
			// show (0).
			if (ms != null) {
				mServiceMaterialslist = ms.getMaterials();
				Log.i("ServiceBillDetailActivity", "222");
				if (mServiceMaterialslist != null && mServiceMaterialslist.size() > 0) {
					Log.i("ServiceBillDetailActivity", "333");
					mServiceMaterialDataAdapter = new ServiceMaterialDataAdapter(cxt, mServiceMaterialslist, 3);
					lv_material.setAdapter(mServiceMaterialDataAdapter);
					CommonHelper.setListViewHeight(lv_material);
					tv_material.setText("物料明细(" + mServiceMaterialslist.size() + ")");
				} else {
					tv_material.setText("物料明细(0)");
				}
			} else {
				tv_material.setText("物料明细(0)");
			}

		}
		Accessories ac = bdVM.getAccessories();// 附件
		if (ac != null) {
			// The raw list goes to the attachment view along with this activity's handler; a bind
			// exception is only printed, and the count label is still set from list.size().
			List list = ac.getAccessoryList();
			if (list != null && list.size() > 0) {
				try {
					av_dispatch.bind(list, handler);
				} catch (Exception e) {
					e.printStackTrace();
				}
				tv_accessory.setText("附件(" + list.size() + ")");
			} else {
				tv_accessory.setText("附件(0)");
			}
		} else {
			tv_accessory.setText("附件(0)");
		}

		// Reached only when parsing and filling succeed; an exception thrown inside fillData is
		// caught in the success listener, which hides the indicator there instead.
		hideLoadingBar();
	}

	private void getServerData() {
		GetServiceBillDetailAsync async = new GetServiceBillDetailAsync(cxt, billID);
		// Null data or empty text just hides the indicator; a parse or fill exception hides it and
		// alerts the exception text.
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object data) {
				if (data != null) {
					String rec = data.toString();
					Log.i("ServiceBillDetailActivity", rec);
					if (!TextUtils.isEmpty(rec)) {
						try {
							ServiceBillDetail bdVM = XmlHelper.deServiceBillDetailSerialize(rec);
							fillData(bdVM);
						} catch (Exception e) {
							e.printStackTrace();
							hideLoadingBar();
							alert(e.toString());
						}
					} else {
						hideLoadingBar();
					}
				} else {
					hideLoadingBar();
				}
			}
		});

		// The failure listener posts message 1 with the error object rather than touching views,
		// so hiding the indicator and alerting run on the handler's thread.
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object data) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		});

		// Both listeners are registered before execute, so neither outcome can fire before it has
		// a receiver.
		async.execute();
	}

	/**
	 * Created at field initialization, so it is bound to the thread that constructs the activity.
	 * Only what == 1 is acted on: the indicator is hidden, and an alert follows only when the
	 * error object is non-null. Messages with other what values, such as any sent by the
	 * attachment view, are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				hideLoadingBar();
				String errorStr = (String) msg.obj;

				if (errorStr != null) {
					alert(errorStr);
					return;
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener; it closes the activity.
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;

		}

	}

}
