/*
 * Shows the detail of one device maintenance record. onCreate shows a loading bar, binds the
 * views, reads the "BillID" and "NowPlanCon" extras, then starts GetMaintainRecordDetailAsync. On
 * success the returned XML text goes to fillData(String), which fills the text boxes from the
 * first DeviceMaintain record and sets up the collapsible accessory and material sections and the
 * opinions list. On failure the message is posted to the handler, which hides the loading bar and
 * shows an alert; onClick only toggles the two collapsible sections.
 */
package jeez.pms.mobilesys.deviceinfo;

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
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.ServiceMaterialDataAdapter;
import jeez.pms.asynctask.GetMaintainRecordDetailAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.DeviceMaintain;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.MaintainUndealData;
import jeez.pms.bean.MaintainUndealDatas;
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
import jeez.pms.view.TextBox3;

/**
 *         设备保养记录详细信息activity
 */
public class MaintainRecordDetailInfo extends BaseActivity implements View.OnClickListener {

	/**
	 * The activity itself, used as the Context for the async task and the material adapter.
	 */
	private Context cxt;

	/**
	 * billID comes from the "BillID" intent extra, defaulting to 0, and is the key sent to the
	 * server.
	 */
	private int billID, statusID;
	private TextView title,tv_downloadZ,tv_downloadAdd,tv_detailZ;
	private OpinionsView ov;
	/**
	 * Tracks whether the material list is expanded; it starts false, so the first tap expands it.
	 */
	private boolean isdetailZ = false;
	private ImageButton bt_back;
	private ImageView iv_downloadZ,iv_detailZ;
	
	private TextBox dealer,PlanNo,BillNo,MaintainType,Content,DeviceType,MentPlan,DeviceName,BeginDate,EndDate,Remark,CheckStatus,CurrentMaintian;
	private TextBox3 NowCurrentMaintian;
	private RadioButton isException,isNoException;
	private FrameLayout frame_dispatch;
	private LinearLayout ly_detailZ,ly_downloadZ;
	
	private MyListView lv_material;
	private ServiceMaterialDataAdapter mServiceMaterialDataAdapter;
	private AccessoriesView av_dispatch;
	/**
	 * Overwritten in onCreate by the "NowPlanCon" extra, which is null when that extra is absent;
	 * it is shown unchanged in NowCurrentMaintian.
	 */
	private String NowPlanCon="";
	
	/**
	 * Replaced by the server's material list in fillData, so this initial empty list only matters
	 * before data arrives.
	 */
	private List<Material> mServiceMaterialslist = new ArrayList<Material>();
	private List<Accessory> accessories = new ArrayList<Accessory>();
	/**
	 * Tracks whether the accessory view is expanded, mirroring isdetailZ.
	 */
	private boolean isdownloadZ=false;

	/**
	 * Receives what == 1 from the failure listener in getServerData; the same handler is also
	 * passed to AccessoriesView. For that case it hides the loading bar and alerts with the text
	 * when it is non-null.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				hideLoadingBar();
				String teString = (String) msg.obj;
				if (teString != null)
					alert(teString);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_maintain_info);
		CommonHelper.initSystemBar(this);
	
		cxt = this;

		// The loading bar stays up until fillData, the null-result branch or the failure handler
		// calls hideLoadingBar.
		loading(this, "请稍候...");
		initView();
		
		// The extras are read after initView and before getServerData, because the request needs
		// billID.
		Intent intent = getIntent();
		billID = intent.getIntExtra("BillID",0);
		NowPlanCon = intent.getStringExtra("NowPlanCon");
		getServerData();
	}

	private void initView() {
		
		ly_downloadZ = $(LinearLayout.class, R.id.ly_downloadZ);
		ly_downloadZ.setOnClickListener(this);
		iv_downloadZ = $(ImageView.class, R.id.iv_downloadZ);
		tv_downloadZ = $(TextView.class, R.id.tv_downloadZ);
		av_dispatch = $(AccessoriesView.class, R.id.av_dispatch);
		// A failure configuring the accessory view is only printed, so the rest of the view
		// binding still runs.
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
		
		title = $(TextView.class, R.id.titlestring);
		title.setText("设备保养");

		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setVisibility(View.VISIBLE);
		bt_back.setImageResource(R.drawable.imageback);

		
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_back.setOnClickListener(this);
		
		frame_dispatch = $(FrameLayout.class, R.id.frame_dispatch);
		dealer =    $(TextBox.class, R.id.tv_dispatch_dealer);
		
		PlanNo =    $(TextBox.class, R.id.PlanNo);
		BillNo =    $(TextBox.class, R.id.BillNo);
		MaintainType =  $(TextBox.class, R.id.MaintainType);
		Content =   $(TextBox.class, R.id.Content);
		DeviceType =    $(TextBox.class, R.id.DeviceType);
		MentPlan =  $(TextBox.class, R.id.MentPlan);
		DeviceName =    $(TextBox.class, R.id.DeviceName);
		BeginDate =    $(TextBox.class, R.id.BeginDate);
		EndDate =  $(TextBox.class, R.id.EndDate);
		Remark =   $(TextBox.class, R.id.Remark);
		CheckStatus =   $(TextBox.class, R.id.CheckStatus);
		isException =   $(RadioButton.class, R.id.isException);
		isNoException =    $(RadioButton.class, R.id.isNoException);
		CurrentMaintian =   $(TextBox.class, R.id.CurrentMaintian);
		NowCurrentMaintian = $(TextBox3.class, R.id.NowCurrentMaintian);
		
		lv_material = $(MyListView.class, R.id.lv_material);
		
	}
	

	@Override
	public void onClick(View v) {
		// Both section headers use the same pattern: flip the flag, show or hide the content, and
		// swap the arrow between right (collapsed) and down (expanded).
		int id = v.getId();
		if (id == R.id.bt_back) {
			this.finish();
		} else if (id == R.id.ly_detailZ) {//物料明细汇总
			if (isdetailZ) {
				isdetailZ = false;
				lv_material.setVisibility(View.GONE);
				iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_you);
			} else {
				isdetailZ = true;
				lv_material.setVisibility(View.VISIBLE);
				iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_xia);
			}
		} else if (id == R.id.ly_downloadZ) {// 附件汇总
			if (isdownloadZ) {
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
	
	/**
	 * Parses the server's XML with XmlHelper. An empty string skips straight to hideLoadingBar,
	 * and any exception from parsing or binding is swallowed by the outer catch, leaving the
	 * fields filled so far in place.
	 */
	private void fillData(String str) {
		if (!TextUtils.isEmpty(str)) {
			try {
				MaintainUndealDatas maintainrecorddata = XmlHelper
						.deMaintainUndealDatasSerialize(str);
				MaintainUndealData undealdata = new MaintainUndealData();
				undealdata=maintainrecorddata.getMaintainUndealData();
				Accessories m_accessories=maintainrecorddata.getAccessories();
				// The dealer frame is shown only when the dealer is non-null and non-empty;
				// otherwise it keeps its layout visibility.
				if(maintainrecorddata.getDealer() != null && !maintainrecorddata.getDealer().equals("")){
					frame_dispatch.setVisibility(View.VISIBLE);
					dealer.setText(maintainrecorddata.getDealer());
				}
				
				// Accessories are bound but left collapsed, with the header showing the count. For
				// example, three accessories give "附件（3）"; the user must tap the header to see
				// them.
				if(m_accessories!=null){
					accessories = m_accessories.getAccessoryList();
					try {
						if(accessories!=null&&accessories.size()>0){
							av_dispatch.setVisibility(View.GONE);
							av_dispatch.bind(accessories,handler);
							tv_downloadZ.setText("附件（" + accessories.size()
									+ "）");
							isdownloadZ = false;
							iv_downloadZ.setImageResource(R.drawable.ic_shixin_jiantou_you);
						}else{
							isdownloadZ = false;
							av_dispatch.setVisibility(View.GONE);
							iv_downloadZ.setImageResource(R.drawable.ic_shixin_jiantou_you);
						}
					} catch (Exception e1) {}
				}
				
				// Only the first DeviceMaintain record is displayed; any further records are
				// ignored.
				if (undealdata != null) {
					List<DeviceMaintain> matianRecords = undealdata.getMaintainUndeal();
					if(matianRecords!=null && matianRecords.size()>0){
						DeviceMaintain matianRecord=matianRecords.get(0);
						PlanNo.setText(matianRecord.getRecorderID()+"");
						BillNo.setText(matianRecord.getPlannum());
						MaintainType.setText(matianRecord.getMaintaintype());
						Content.setText(matianRecord.getContent());
						DeviceType.setText(matianRecord.getDevicetype());
						try{
							// Turns a date written with 年/月/日 into dash form, so yyyy年M月d日 becomes
							// yyyy-M-d. If getPlandate throws, for example on a null value, the
							// catch sets the raw value instead.
							String tString=matianRecord.getPlandate().replace("年", "-").replace("月", "-").replace("日", "");
							MentPlan.setText(tString);
						}catch(Exception e){
							MentPlan.setText(matianRecord.getPlandate());
						}
						DeviceName.setText(matianRecord.getDevice());
						BeginDate.setText(matianRecord.getStarttime());
						EndDate.setText(matianRecord.getEndtime());
						Remark.setText(matianRecord.getExplain());
						CheckStatus.setText(matianRecord.getCheckstatus());
						CurrentMaintian.setText(matianRecord.getCurrentMaintian());
						NowCurrentMaintian.setText(NowPlanCon);
						
						// getNorstatus true means no exception. Setting both radio buttons from
						// the same value keeps exactly one of them checked.
						isException.setChecked(!matianRecord.getNorstatus());
						isNoException.setChecked(matianRecord.getNorstatus());
						

						Materials materialData=matianRecord.getMaterials();
						if(materialData!=null){
							mServiceMaterialslist= materialData.getMaterials();
							if(mServiceMaterialslist!=null&&mServiceMaterialslist.size()>0){
								mServiceMaterialDataAdapter = new ServiceMaterialDataAdapter(cxt, mServiceMaterialslist, 3);
								lv_material.setAdapter(mServiceMaterialDataAdapter);
								CommonHelper.setListViewHeight(lv_material);
							}
							// The count shows 0 when the inner list is null. The header is only
							// updated when a Materials object exists.
							tv_detailZ.setText("物料明细（" + (mServiceMaterialslist != null ? mServiceMaterialslist.size() : 0) + "）");
						}

						// Opinions are read inside the record branch, so they appear only when at
						// least one DeviceMaintain record was parsed.
						Opinions opinions=maintainrecorddata.getOpinions();
						if(opinions!=null){
							java.util.List<Opinion> m_opinionsList=opinions.getOpinions();
							if(m_opinionsList!=null && m_opinionsList.size()>0){
								ov=$(OpinionsView.class, R.id.ov_dispatch);
								ov.setVisibility(View.VISIBLE);
								ov.mDataSouce = m_opinionsList;
								// CanCheck 1 gives the opinions view Type 1; any other value gives
								// Type 2.
								if(maintainrecorddata.getCanCheck()==1){
									ov.Type = 1;
								}else {
									ov.Type = 2;
								}
								ov.MsgID = maintainrecorddata.getCheckMsgID();
								ov.IsCommunicate = 0;

		                        // A bind failure is logged and the rest of the screen keeps the
		                        // data already set.
		                        try {
									ov.bind();
									CommonHelper.setListViewHeight(ov.getListView());
								} catch (Exception e) {
									Log.e("wj", e.toString());
								}
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
	     // Runs after both the parse path and the empty-input path, so the loading bar is cleared
	     // even when parsing fails silently.
	     hideLoadingBar();
	}
	
	/**
	 * Alternative filler for a GetOneNewsAndOpinions result, which deserializes ConvertDealData as
	 * a single MaintainUndealData. It takes the plan date from getEpuipMentPlanDate without
	 * reformatting and sets neither NowCurrentMaintian nor the opinions view.
	 */
	private void fillData(GetOneNewsAndOpinions getOneNewsAndOpinions) {
		 getOneNewsAndOpinions.getDealer();
		 Accessories m_accessories=getOneNewsAndOpinions.getAccessories();
		 String dealData=getOneNewsAndOpinions.ConvertDealData();
		 if (!TextUtils.isEmpty(dealData)) {
 			try {
 				MaintainUndealData undealdata = XmlHelper
 								.deMaintainUndealDataSerialize(dealData);
 				if (undealdata != null) {
 					List<DeviceMaintain> matianRecords = undealdata.getMaintainUndeal();
 					if(matianRecords!=null && matianRecords.size()>0){
 						DeviceMaintain matianRecord= matianRecords.get(0);
 						PlanNo.setText(matianRecord.getRecorderID()+"");
 						BillNo.setText(matianRecord.getPlannum());
 						MaintainType.setText(matianRecord.getMaintaintype());
 						Content.setText(matianRecord.getContent());
 						DeviceType.setText(matianRecord.getDevicetype());
 						MentPlan.setText(matianRecord.getEpuipMentPlanDate());
 						
 						DeviceName.setText(matianRecord.getDevice());
 						BeginDate.setText(matianRecord.getStarttime());
 						EndDate.setText(matianRecord.getEndtime());
 						Remark.setText(matianRecord.getExplain());
 						CheckStatus.setText(matianRecord.getCheckstatus());
 						CurrentMaintian.setText(matianRecord.getCurrentMaintian());

 						isException.setChecked(!matianRecord.getNorstatus());
 						isNoException.setChecked(matianRecord.getNorstatus());
 						
 						Materials materialData=matianRecord.getMaterials();
 						if(materialData!=null){
 							mServiceMaterialslist= materialData.getMaterials();
 							if(mServiceMaterialslist!=null&&mServiceMaterialslist.size()>0){
 								mServiceMaterialDataAdapter = new ServiceMaterialDataAdapter(cxt, mServiceMaterialslist, 3);
 								lv_material.setAdapter(mServiceMaterialDataAdapter);
 								CommonHelper.setListViewHeight(lv_material);
 							}
 						}
 					}
 				}
 			} catch (Exception e) {
 			}
 		}
			// Accessories are handled after the record block, so they are shown even if parsing
			// dealData failed. Here the view is made visible immediately rather than collapsed.
			if(m_accessories!=null){
	 		   java.util.List<Accessory> accessoryList = m_accessories.getAccessoryList();
	 		   if(accessoryList!=null && accessoryList.size()>0){
	 			   av_dispatch.setVisibility(View.VISIBLE);
	 			   try {
	 				   av_dispatch.bind(accessoryList,handler);
				  } catch (Exception e) {
					e.printStackTrace();
				  }
	 		   }
	 	   }
		 hideLoadingBar();
	}
	
	/**
	 * Both listeners are registered before execute, so a result that arrives right away is not
	 * missed.
	 */
	private void getServerData() {
		
		GetMaintainRecordDetailAsync _Async = new GetMaintainRecordDetailAsync(cxt,billID);
		_Async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object e) {
				// A null result only clears the loading bar; only non-empty text reaches fillData.
				if (e != null) {
					String tString = e.toString();
					Log.i("MaintainRecordDetailInfo", tString);
					if (!TextUtils.isEmpty(tString)) {
						fillData(tString);
					}
				} else {
					hideLoadingBar();
				}
			}
		});
		_Async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object e) {
				// The failure object is forwarded as msg.obj, and handleMessage casts it to String
				// before alerting.
				Message m = handler.obtainMessage();
				m.what = 1;
				m.obj = e;
				handler.sendMessage(m);
			}
		});
		_Async.execute();
	}

}
