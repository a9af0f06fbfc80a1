/*
 * Shows one equipment repair bill. onCreate shows a loading bar, binds the views, reads "BillID"
 * and "DeviceCode" from the Intent and starts GetEquipmentDetailAsync for that bill. fillData
 * parses the reply XML into an EquipmentDetail and writes its fields into the text boxes. Its
 * materials, accessories and opinions go into a list, an AccessoriesView and an OpinionsView. The
 * material and accessory sections start collapsed, and onClick toggles each one through its own
 * boolean flag. The shared handler receives failure messages from the task and is also handed to
 * the AccessoriesView.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.ServiceMaterialDataAdapter;
import jeez.pms.asynctask.GetEquipmentDetailAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.EquipmentDetail;
import jeez.pms.bean.Material;
import jeez.pms.bean.Materials;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.view.AccessoriesView;
import jeez.pms.view.MyListView;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;

// 设备维修详情
public class EquipmentDetailInfo extends BaseActivity implements
		View.OnClickListener {

	private Context cxt;

	/**
	 * Read from the "BillID" extra and sent as the request key; it is 0 when the extra is absent.
	 */
	private int billID;
	/**
	 * Shown as the equipment code instead of any value from the reply; onCreate replaces it with
	 * the "DeviceCode" extra.
	 */
	private String DeviceCode = "";
	private int statusID = 0;
	

	private ServiceMaterialDataAdapter mServiceMaterialDataAdapter;
	private TextView title;// 标题栏
	private ImageButton bt_back;// 返回按钮
	private MyListView lv_material;
	private List<Material> mServiceMaterialslist = new ArrayList<Material>();
	/**
	 * True while the material list is expanded; each tap on ly_detailZ flips it.
	 */
	private boolean isdetailZ = false;// 物料明细
	private TextView tv_detailZ;
	private ImageView iv_detailZ;
	private LinearLayout ly_detailZ;

	private ImageView iv_downloadZ;
	private TextView tv_downloadZ;
	private LinearLayout ly_downloadZ;
	private AccessoriesView av_dispatch;
	private List<Accessory> accessories = new ArrayList<Accessory>();
	private OpinionsView ov;
	/**
	 * True while the accessories view is expanded. fillData resets it to false, so that section
	 * starts collapsed after loading.
	 */
	private boolean isdownloadZ = false;

	// 设备编号 工单编号 维修开始时间 维修结束时间 故障发生时间 故障内容 故障类型 维修单位 维修费用 维修内容 维修负责人 故障原因 设备名称
	// 设备位置 备注
	private TextBox EquipmentCode;
	private TextBox BillNo;
	private TextBox StartDate;
	private TextBox StopDate;
	private TextBox FailureTime;
	private TextBox FailureContent;
	private TextBox FailureType;
	private TextBox RepairCompany;
	private TextBox RepairFee;
	private TextBox RepairContent;
	private TextBox RepairResponsor;
	private TextBox Reason;
	private TextBox EquipmentName;
	private TextBox EquipmentPosition;
	private TextBox Remark;

	/**
	 * Created during activity construction on the main thread, so messages are handled there. It
	 * serves both the task's failure callback and the AccessoriesView, which receives it in
	 * initView and in bind. Only what = 1 is acted on.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				hideLoadingBar();
				// A null error hides the bar without showing an alert.
				String error = (String) msg.obj;
				if (error != null) {
					alert(error);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equipment_detail_info);
		CommonHelper.initSystemBar(this);
		cxt = this;
		// Shown before anything else; fillData or one of the callbacks in getServerData hides it.
		loading(EquipmentDetailInfo.this, "请稍候...");

		// Views are bound before the request starts because fillData writes into them.
		initView();

		Intent intent = this.getIntent();
		 billID = intent.getIntExtra("BillID", 0);
		 DeviceCode=intent.getStringExtra("DeviceCode");
		getServerData();

	}

	private void initView() {
		ly_downloadZ = $(LinearLayout.class, R.id.ly_downloadZ);
		ly_downloadZ.setOnClickListener(this);
		iv_downloadZ = $(ImageView.class, R.id.iv_downloadZ);
		tv_downloadZ = $(TextView.class, R.id.tv_downloadZ);
		av_dispatch = $(AccessoriesView.class, R.id.av_dispatch);

		// Exceptions while configuring the accessory view are printed and skipped, so the rest of
		// initView still binds the other views.
		try {
			av_dispatch.setHandler(handler);
			av_dispatch.setLoadNum(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ly_detailZ = $(LinearLayout.class, R.id.ly_detailZ);
		ly_detailZ.setOnClickListener(this);
		iv_detailZ = $(ImageView.class, R.id.iv_detailZ);
		tv_detailZ = $(TextView.class, R.id.tv_detailZ);

		// ==========标题栏
		title = $(TextView.class, R.id.titlestring);
		title.setText("设备维修");

		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setVisibility(View.VISIBLE);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_back.setOnClickListener(this);

		EquipmentCode = $(TextBox.class, R.id.EquipmentCode);
		BillNo = $(TextBox.class, R.id.BillNo);
		StartDate = $(TextBox.class, R.id.StartDate);
		StopDate = $(TextBox.class, R.id.StopDate);
		FailureTime = $(TextBox.class, R.id.FailureTime);
		FailureContent = $(TextBox.class, R.id.FailureContent);
		FailureType = $(TextBox.class, R.id.FailureType);
		RepairCompany = $(TextBox.class, R.id.RepairCompany);
		RepairFee = $(TextBox.class, R.id.RepairFee);
		RepairContent = $(TextBox.class, R.id.RepairContent);
		RepairResponsor = $(TextBox.class, R.id.RepairResponsor);
		Reason = $(TextBox.class, R.id.Reason);
		EquipmentName = $(TextBox.class, R.id.EquipmentName);
		EquipmentPosition = $(TextBox.class, R.id.EquipmentPosition);
		Remark = $(TextBox.class, R.id.Remark);
		
		lv_material = $(MyListView.class, R.id.lv_material);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.bt_back) {
			finish();
		} else if (vid == R.id.ly_detailZ) {
			// Each tap flips the flag and the list visibility together, so the _xia icon marks
			// expanded and the _you icon collapsed.
			if (isdetailZ == true) {
				// 收起
				isdetailZ = false;
				lv_material.setVisibility(View.GONE);
				iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_you);
			} else {
				// 展开
				isdetailZ = true;
				lv_material.setVisibility(View.VISIBLE);
				iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_xia);
			}
		} else if (vid == R.id.ly_downloadZ) {
			if (isdownloadZ == true) {// 收起
				isdownloadZ = false;
				av_dispatch.setVisibility(View.GONE);
				iv_downloadZ.setImageResource(R.drawable.ic_shixin_jiantou_you);
			} else {
				isdownloadZ = true;
				av_dispatch.setVisibility(View.VISIBLE);
				iv_downloadZ.setImageResource(R.drawable.ic_shixin_jiantou_xia);
			}

		}
	}

	private void fillData(String ret) {
		try {
			EquipmentDetail mServiceOrderDetail = XmlHelper
					.deEquipmentDetailDataSerialize(ret);
			if (mServiceOrderDetail != null) {
				// The dealer frame keeps its layout state unless the reply carries a non-empty
				// dealer.
				if(!TextUtils.isEmpty(mServiceOrderDetail.getDealer())){
					$(FrameLayout.class,R.id.frame_dispatch).setVisibility(View.VISIBLE);
					$(TextBox.class, R.id.tv_dispatch_dealer).setText(mServiceOrderDetail.getDealer());
				}

				// The code comes from the Intent, not from the reply.
				EquipmentCode.setText(DeviceCode);// 设备编号
				// Concatenating "" turns the bill number into a String for setText.
				BillNo.setText(mServiceOrderDetail.getBillNo()+"");//工单编号
				StartDate.setText(mServiceOrderDetail.getBeginDate());//维修开始时间
				StopDate.setText(mServiceOrderDetail.getEndDate());//维修结束时间
				FailureTime.setText(mServiceOrderDetail.getFailureTime());//故障发生时间
				FailureContent.setText(mServiceOrderDetail.getFailureContent());//故障内容 
				FailureType.setText(mServiceOrderDetail.getFailureType());//故障类型
				RepairContent.setText(mServiceOrderDetail.getRepairContent());//维修内容
				RepairCompany.setText(mServiceOrderDetail.getMaintainCompany());//维修单位 
				RepairFee.setText(mServiceOrderDetail.getMaintainAmount());//维修费用 
				RepairResponsor.setText(mServiceOrderDetail.getEmployeeName());//维修负责人
				Reason.setText(mServiceOrderDetail.getReason());//故障原因 
				EquipmentName.setText(mServiceOrderDetail.getEquipmentName());//设备名称
				EquipmentPosition.setText(mServiceOrderDetail.getEquipmentPosition());//设备位置 
				Remark.setText(mServiceOrderDetail.getDesc());//备注
				
				Materials mMaterials = mServiceOrderDetail.getMaterials();
				Accessories mAccessories = mServiceOrderDetail.getAccessories();
				Opinions mOpinions = mServiceOrderDetail.getOpinions();

				if (mMaterials != null) {
					mServiceMaterialslist = mMaterials.getMaterials();
					// The adapter is set and the list height recomputed only for a non-empty list.
					// setListViewHeight runs after setAdapter so it measures the new rows.
					if (mServiceMaterialslist != null
							&& mServiceMaterialslist.size() > 0) {
						mServiceMaterialDataAdapter = new ServiceMaterialDataAdapter(
								cxt, mServiceMaterialslist, 3);
						lv_material.setAdapter(mServiceMaterialDataAdapter);
						CommonHelper.setListViewHeight(lv_material);
					}
					// The header shows the item count; for example, 3 materials give "物料明细（3）".
					tv_detailZ.setText("物料明细（" + mServiceMaterialslist.size()
							+ "）");
				}

				if (mAccessories != null) {
					accessories = mAccessories.getAccessoryList();
					try {
						// bind and the count label run only for a non-empty list. The lines after
						// this block hide the view and reset the flag either way, so the section
						// opens collapsed. Exceptions in this block are swallowed.
						if (accessories != null && accessories.size() > 0) {
							av_dispatch.setVisibility(View.GONE);
							av_dispatch.bind(accessories, handler);
							tv_downloadZ.setText("附件（" + accessories.size() + "）");
							isdownloadZ = false;
							iv_downloadZ
							.setImageResource(R.drawable.ic_shixin_jiantou_you);
						}
						isdownloadZ = false;
						av_dispatch.setVisibility(View.GONE);
						iv_downloadZ
								.setImageResource(R.drawable.ic_shixin_jiantou_you);
					} catch (Exception e) {

					}
				}

				if (mOpinions != null) {
					List<Opinion> ops = mOpinions.getOpinions();
					if (ops != null && ops.size() > 0) {
						// The opinions view is looked up and shown only when there are opinions,
						// and all its fields are set before bind runs.
						ov = $(OpinionsView.class, R.id.ov_dispatch);
						ov.setVisibility(View.VISIBLE);
						ov.mDataSouce = ops;
						// Type is 1 when the reply's CanCheck equals 1, and 2 for any other value.
						if (mServiceOrderDetail.getCanCheck() == 1)
							ov.Type = 1;
						else
							ov.Type = 2;
						ov.MsgID = mServiceOrderDetail.getCheckMsgID();
						ov.IsCommunicate = 0;
						try {
							ov.bind();
							// A failing bind or height change is only logged, so the rest of the
							// page still loads.
							CommonHelper.setListViewHeight(ov.getListView());
						} catch (Exception e) {
							Log.e("wj", e.toString());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the try, so the bar is hidden whether parsing succeeded, returned null or
		// threw.
		hideLoadingBar();
	}

	// 获取流程、网络数据
	private void getServerData() {
		GetEquipmentDetailAsync mGetEquipmentDetailAsync = new GetEquipmentDetailAsync(
				cxt, billID);
		// A null reply hides the bar on this path, while a non-empty reply goes to fillData, which
		// hides it itself. The catch handles only what escapes fillData, hiding the bar and
		// alerting the exception text.
		mGetEquipmentDetailAsync.OkListenerSource
				.addListener(new MyEventListener() {
					@Override
					public void doEvent(Object Sender, Object arg1) {
						if (arg1 != null) {
							String ret = arg1.toString();
							Log.i("MaintainRecordDetailInfo", ret);

							if (!TextUtils.isEmpty(ret)) {
								try {
									fillData(ret);
								} catch (Exception e) {
									e.printStackTrace();
									hideLoadingBar();
									alert(e.toString());
								}
							}
						} else {
							hideLoadingBar();
						}
					}
				});

		// 失败回调
		mGetEquipmentDetailAsync.FailedListenerSource
				.addListener(new MyEventListener() {
					@Override
					public void doEvent(Object arg0, Object arg1) {
						// Failures are posted as what = 1, with arg1 as msg.obj, to handler, which
						// hides the bar and alerts the text.
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = arg1;
						handler.sendMessage(msg);
					}
				});
		mGetEquipmentDetailAsync.execute();
	}

}
