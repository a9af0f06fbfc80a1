/*
 * Shows one device's details. onCreate shows a loading bar, reads a ScanEntity from the launching
 * Intent, binds the views, then starts GetDeviceDetailAsync with the entity's device ID. The reply
 * XML is parsed into a DeviceInfoDetail. filldata then writes it, together with fields taken
 * straight from the ScanEntity, into the bound views. A failure reported by the task is posted
 * through handler, which hides the loading bar and shows the error text.
 */
package jeez.pms.mobilesys.deviceinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import jeez.pms.adapter.DeviceFittingAdapter;
import jeez.pms.asynctask.GetDeviceDetailAsync;
import jeez.pms.bean.DeviceInfoDetail;
import jeez.pms.bean.Fitting;
import jeez.pms.bean.Fittings;
import jeez.pms.bean.ScanEntity;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.view.MyListView;
import jeez.pms.view.TextBox4;

// 设备详情
public class DeviceInfoDetailActivity extends BaseActivity {

	private Context cxt;

	private TextView title;// 标题titlestring
	private ImageButton bt_back;

	// 设备编号
	private TextBox4 device_num;
	// 设备名称
	private TextBox4 device_name;
	// 设备类型
	private TextBox4 device_type;
	// 类别
	private TextBox4 type;
	// 型号
	private TextBox4 model;
	// 设备安装日期
	private TextBox4 install_date;
	// 定制单位
	private TextBox4 install_unit;
	// 安装地点
	private TextBox4 store_place;
	// 耐用年限
	private TextBox4 durable_years;
	// 管理责任人
	private TextBox4 responsible_person;
	// 管理部门
	private TextBox4 organization;
	// 上次检测日期
	private TextBox4 detection_date;
	// 附件
	private TextView tv_accessory;
	private MyListView lv_accessory;// 附件数据

	/**
	 * Set once in onCreate from the "ScanEntity" extra. It supplies the device ID for the request
	 * and most of the shown fields, so it must be set before the reply arrives.
	 */
	private ScanEntity scanEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView or Android throws, so this
		// order must stay.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_info_detail);
		CommonHelper.initSystemBar(this);

		cxt = this;

		// The loading bar stays up until filldata finishes, the reply is empty or unusable, parsing
		// throws, or the failure message reaches handler.
		loading(DeviceInfoDetailActivity.this, "正在加载数据...");

		Intent intent = this.getIntent();
		scanEntity = (ScanEntity) intent.getSerializableExtra("ScanEntity");

		// Views are bound before the request starts because the reply callback writes into them
		// through filldata.
		initview();

		getDeviceDetail(scanEntity.getDeviceID());

	}

	private void initview() {
		title = $(TextView.class, R.id.titlestring);
		title.setText("设备信息");

		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 设备编号
		device_num = $(TextBox4.class, R.id.device_num);
		// 设备名称
		device_name = $(TextBox4.class, R.id.device_name);
		// 设备类型
		device_type = $(TextBox4.class, R.id.device_type);
		// 类别
		type = $(TextBox4.class, R.id.type);
		// 型号
		model = $(TextBox4.class, R.id.model);
		// 设备安装日期
		install_date = $(TextBox4.class, R.id.install_date);
		// 定制单位
		install_unit = $(TextBox4.class, R.id.install_unit);
		// 安装地点
		store_place = $(TextBox4.class, R.id.store_place);
		// 耐用年限
		durable_years = $(TextBox4.class, R.id.durable_years);
		// 管理责任人
		responsible_person = $(TextBox4.class, R.id.responsible_person);
		// 管理部门
		organization = $(TextBox4.class, R.id.organization);
		// 上次检测日期
		detection_date = $(TextBox4.class, R.id.detection_date);
		// 附件
		tv_accessory = $(TextView.class, R.id.tv_accessory);
		lv_accessory = $(MyListView.class, R.id.lv_accessory);// 附件数据
	}

	/**
	 * 获取数据
	 */
	private void getDeviceDetail(int deviceID) {
		GetDeviceDetailAsync mGetDeviceDetailAsync = new GetDeviceDetailAsync(
				cxt, deviceID);
		// Every outcome of this listener ends with hideLoadingBar: a null reply, an empty string,
		// and a parse that yields null or throws. On success, filldata hides the bar after filling
		// the views.
		mGetDeviceDetailAsync.OkListenerSource
				.addListener(new MyEventListener() {
					@Override
					public void doEvent(Object Sender, Object arg1) {
						if (arg1 != null) {
							String ret = arg1.toString();
							Log.i("DeviceInfoDetailActivity", ret);

							if (!TextUtils.isEmpty(ret)) {
								try {
									DeviceInfoDetail mDeviceInfoDetail = XmlHelper
											.deDeviceInfoDetailSerialize(ret);
									if (mDeviceInfoDetail != null) {
										// filldata takes type, model, install date, employee and
										// last check date from the parsed reply. Number, name,
										// device type, install unit, address, limit year and
										// organization come from scanEntity.
										filldata(mDeviceInfoDetail);
									} else {
										hideLoadingBar();
									}
								} catch (Exception e) {
									hideLoadingBar();
									e.printStackTrace();
								}
							} else {
								hideLoadingBar();
							}
						} else {
							hideLoadingBar();
						}
					}
				});

		// 失败回调
		mGetDeviceDetailAsync.FailedListenerSource
				.addListener(new MyEventListener() {
					@Override
					public void doEvent(Object arg0, Object arg1) {
						// Failures are not handled on this path directly; arg1 travels as msg.obj
						// with what = 1 to handler, which hides the bar and alerts.
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = arg1;
						handler.sendMessage(msg);
					}
				});
		mGetDeviceDetailAsync.execute();
	}

	/**
	 * Built with no Looper argument while the activity is constructed, so handleMessage runs on
	 * the main thread's looper. Only what = 1 is handled and other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				hideLoadingBar();
				// msg.obj is the failure listener's arg1; a null value hides the bar without an
				// alert.
				String error = (String) msg.obj;
				if (error != null) {
					alert(error);
				}
				break;
			}
		}
	};

	/**
	 * 填充数据
	 * 
	 * @param mDeviceInfoDetail
	 */
	private void filldata(DeviceInfoDetail mDeviceInfoDetail) {
		// 设备编号
		device_num.setText(scanEntity.getNumber());
		// 设备名称
		device_name.setText(scanEntity.getDeviceName());
		// 设备类型
		device_type.setText(scanEntity.getDeviceType());
		// 类别
		type.setText(mDeviceInfoDetail.getType());
		// 型号
		model.setText(mDeviceInfoDetail.getModel());
		// 设备安装日期
		install_date.setText(mDeviceInfoDetail.getInstallDate());
		// 定制单位
		install_unit.setText(scanEntity.getInstallUnit());
		// 安装地点
		store_place.setText(scanEntity.getAddress());
		// 耐用年限
		durable_years.setText(scanEntity.getLimitYear());
		// 管理责任人
		responsible_person.setText(mDeviceInfoDetail.getEmployee());
		// 管理部门
		organization.setText(scanEntity.getOrganization());
		// 上次检测日期
		detection_date.setText(mDeviceInfoDetail.getLastCheckDate());
		// 附件
		Fittings mFittings = mDeviceInfoDetail.getFittings();
		if (mFittings != null) {
			List<Fitting> list = mFittings.getList();
			// The accessory label is made visible and the adapter set only for a non-empty list.
			// With null Fittings, a null list or zero items, neither view is touched and both keep
			// their layout state.
			if (list != null && list.size() > 0) {
				tv_accessory.setVisibility(View.VISIBLE);
				DeviceFittingAdapter mDeviceFittingAdapter = new DeviceFittingAdapter(
						cxt, list);
				lv_accessory.setAdapter(mDeviceFittingAdapter);
			}
		}

		// Hidden last so the bar stays up until every field and the fittings list are set.
		hideLoadingBar();
	}

}
