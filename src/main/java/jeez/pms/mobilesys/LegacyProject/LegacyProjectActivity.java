/*
 * Screen for entering, viewing and approving a house-warranty bill: header choices, a list of work
 * rows in Infos and a list of progress records in Rates. onCreate builds the views and downloads
 * lookup lists. That reply reads the launching Intent and, for an existing bill, GetNowDealer
 * fetches it so fillData can copy it into the form. Picker screens report back through
 * onActivityResult, and choosing a room or area starts a row-by-row chain of construction-unit
 * lookups through the shared Handler. A new bill goes through save and selectedUserAsync, then
 * submitToServer either directly or after a user picker; an existing one goes through validate and
 * Approval. Both replies pass through IsAfterSelectedUser, which may open a user picker before the
 * screen finishes with result 2.
 */
package jeez.pms.mobilesys.LegacyProject;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.AutoCompleteCustomerAdapter;
import jeez.pms.asynctask.AsyhncApprove;
import jeez.pms.asynctask.GetNowDealerAsync;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.ReplyAsyhnc;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.Complain;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.CustomerInfo;
import jeez.pms.bean.Employee;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.LegacyAreabean;
import jeez.pms.bean.LegacyBaseBean;
import jeez.pms.bean.LegacyBaseItemBeam;
import jeez.pms.bean.LegacyBillbean;
import jeez.pms.bean.LegacyConstructUnitbean;
import jeez.pms.bean.LegacyConstructUnitsbean;
import jeez.pms.bean.LegacyItembean;
import jeez.pms.bean.LegacyItemsbean;
import jeez.pms.bean.LegacyParam;
import jeez.pms.bean.LegacyParamArea;
import jeez.pms.bean.LegacyParamBuild;
import jeez.pms.bean.LegacyProjectInfo;
import jeez.pms.bean.LegacyProjectInfos;
import jeez.pms.bean.LegacyProjectRate;
import jeez.pms.bean.LegacyProjectRates;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.Room;
import jeez.pms.bean.RoomCustomer;
import jeez.pms.bean.SortModel;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ComplainDb;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.DispatchInfoActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.RoomCustmerOrgActivity;
import jeez.pms.mobilesys.SelectDeptAndOrgActivity;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.baoxiaodan.AsynTaskWebService;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.undertakecheck.PictureActivity2;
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

/**
 * Built on BaseActivity, whose helpers $, loading, hideLoadingBar, alert, getNowDate, getNowTime
 * and enableAllView are used throughout. Nearly all state lives in fields shared by the click
 * listeners, the Handler, the async-task listeners and onActivityResult, so a change to one
 * field's meaning has to be followed through all of them.
 */
public class LegacyProjectActivity extends BaseActivity  {
	private static final String tag = "LegacyProjectActivity";
	/**
	 * Request codes passed to startActivityForResult. onActivityResult switches on them, together
	 * with the literal codes 30, 31 and 6789 used for photos and the drawing screen.
	 */
	private static final int REQUESTCODE_DEPT =1;
	private static final int SELECTED_Empolyee =2;//选择人员
	private static final int SELECTEMPLOYEE =3;//选择发送或者转发的人员
	private static final int AFTERSELECTEMPLOYEE=4;//分送转发后选择办理人员
	private static final int SELECTED_CODE =7;//选择顾客
	private static final int SELECTED_ROOM=6;//选择房号
	private static final int SELECTED_COMMUNICATE=8;
	private static final int SELECTED_AREA=9;//区域设备
	private static final int Select_PHOTO=10;//从相册中选择信息反馈照片
	private static final int SELECTED_RATEPHOTO=11;//登记照片
	private static final int SELECTED_ITEM=12;//施工项目
	private static final int SELECTED_UNIT=13;//施工单位
	/**
	 * Message codes for AsynTaskWebService replies; in each matching handler branch msg.obj is the
	 * reply string, deserialized as XML.
	 */
	private static final int Msg_Get_Base_Info=101;//查找基础数据
	private static final int Msg_Get_LegacyItem=102;//查找工程项目
	private static final int Msg_Get_ConstructUnit=104;//查找施工单位
   
	private CommonHelper.LegacySpinnerAdapter roomTypeAdapter;
	private CommonHelper.SpinnerAdapter kindAdapter;
	
	private Context cxt;
	private int width;
	private boolean isHandle;
	private Complain mComplain;
	private AutoCompleteTextView autoCustomer;
	private AutoCompleteTextView autoRoom;
	private ImageView im_dh;
	private AutoCompleteTextView auto_department;
	private AutoCompleteTextView auto_areaEquipment;
	private Spinner spKind;// 阶段保修
	private EditText etDate;// 保修时间
	private EditText et_customer;// 顾客姓名
	private EditText et_phone;// 顾客电话
	private EditText et_remark;// 备注
	private EditText et_wdate;// 采购日期
	private EditText etContent;// 保修内容
	private EditText etRemark;// 反馈意见
	private CheckBox cboxDealed;// 是否办理
	private MyListView lv_addinfoitem;
	private MyListView lv_addrateitem;
	private EditText dtDealDate;// 办理时间
	private EditText etHouse;// 办理户别
	private EditText etPhone;// 电话
	private EditText etOpinion;// 整改意见
	private EditText etProcess;// 解决过程
	private Spinner sp_roomType;
	private Button mPhoto;
	private Button btnSave;
	private Button btnList;
	private Button btnDelete;
	private Button btnCommunicate;
	private Button bt_addinfoitem;
	private Button btn_complainPhoto;
	private Button bt_addrateitem;
	private Button btn_agree;//同意
	private Button btn_noAgree;//不同意
	private Button bt_save;
	private FrameLayout ll_comDealDate;// 办理时间行
	private LinearLayout ly_button;// 办理按钮
	private LinearLayout ll_dealed;// ckbox已办理行
	private LinearLayout layout_complain;
	private LinearLayout ll_base_content;
	private TextView tv_cehui;
	private TextView tv_info; 
	private TextView tv_rate;
	private TextView tv_line;
	private ImageButton bt_back;
	private ImageView imgDate;// 保修时间
	private ImageView imgbtn_department;// 跟进部门
	private ImageView imgbtn_wheelman;// 跟进责任人
	private ImageView imgbtn_comDealDate;// 办理时间
	private ImageView imgbtn_room;// 房号
	private ImageView imgbtn_areaEquipment;// 公共区域
	/**
	 * Selects the list that deletedialog and selectDateDialog1 act on: 0 means Infos, 1 means
	 * Rates. Click handlers set it just before opening those dialogs.
	 */
	private int removeType = 0;
	/**
	 * Read by selectDateDialog1 only when removeType is 0: 0 writes the row's date and 1 writes
	 * its completion date.
	 */
	private int dateType=0;
	private ScrollView sv_complain;

	/**
	 * Bill bean shared by loading and submitting. GetNowDealer replaces it with the server copy
	 * and fillData reads it. getLegacyBill writes the current form into this same instance, so
	 * fields the form never sets keep their loaded values.
	 */
	private LegacyBillbean LegacyBill = new LegacyBillbean();
	private int mBillID;
	private int mMsgID;
	private String mSourceID;
	private int mType;
	/**
	 * Set only by save, after all its checks pass. When true, handler message 2 and the
	 * SELECTEMPLOYEE result call submitToServer instead of Approval, and success messages say
	 * submitted rather than processed.
	 */
	private boolean mIsAddNew;
	private String CustomerName;
	private String CustomerNumber;
	private TextView title;
	private String BuildDate="";
	private int typeID=0;
	/**
	 * Header IDs stay zero until chosen. save rejects a zero ModeID, DepartmentID or EmpolyeeID,
	 * and it needs either AreaID or HouseID to be nonzero.
	 */
	private int ModeID=0;//阶段保修ID
	private int AreaID=0;//区域ID
	private int HouseID=0;//房号ID
	private int HouseStatusID=0;//房号类型ID
	private int DepartmentID=0;//部门ID
	private int EmpolyeeID=0;//责任人ID
	private int LinkMan=0;
	private int LinkPhone=0;
	private int Description=0;
	/**
	 * Tells dateCallBack which field a DatePickerDialog result belongs to: false for etDate, true
	 * for dtDealDate.
	 */
	private boolean isDealData = false;
	private OpinionsView ov;
	private AccessoryView av_device;
	
	private boolean mIsAgree = true;//是否同意
	/**
	 * Comma-separated user ids from WorkerSelectActivity, with the picker's ';' separators
	 * replaced. It is sent with approvals, with the bill and with dealSelectedUser.
	 */
	private String mUserList ="";//发送人员列表
	/**
	 * Return value from the submit or approve reply, set in IsAfterSelectedUser. It is the key for
	 * getSelectedUserList and is passed again to dealSelectedUser.
	 */
	private String htReturn = "";//接口返回id
	
	private LegacyAreabean Area=new LegacyAreabean();
    private LegacyItembean Item=new LegacyItembean();
	private LegacyConstructUnitbean Unit=new LegacyConstructUnitbean();
	/**
	 * Work rows shown by InfoAdapter. fillData swaps in the loaded bill's own list object, and
	 * getLegacyBill hands the current list back to the bill.
	 */
	private List<LegacyProjectInfo> Infos=new ArrayList<LegacyProjectInfo>();
	private AddLegacyProjectInfoItemAdapter1 InfoAdapter;
	private List<LegacyProjectRate> Rates=new ArrayList<LegacyProjectRate>();
	private AddLegacyProjectRateItemAdapter1 RateAdapter;
	/**
	 * One list instance shared by av_device, by GetNowDealer (which clears and refills it) and by
	 * getLegacyBill (which attaches it as the bill's images). It is therefore changed in place,
	 * never reassigned.
	 */
	private List<Accessory> accessoryList = new ArrayList<Accessory>();
	
	/**
	 * Image path stored by handler message 8000, then passed to the drawing screen when request 30
	 * comes back with RESULT_OK.
	 */
	private String theLarge="";//图片地址
	
	/**
	 * Added to OkListenerSource in onCreate right after BaseActivity's Sync call. Its body is
	 * empty, so a finished sync changes nothing on this screen.
	 */
	private MyEventListener SyncOkListener = new MyEventListener (){
		@Override
		public void doEvent(Object sender, Object result) {
		   
			
		}
	};
	  

	private int IsCommunicate=0;//是否是我的投诉回复列表
	private int ReadOnly =0;
	/**
	 * Location and item for construction-unit lookups. The room and area results each set one id
	 * and zero the other, and GetConstructUnit copies them into ParamArea or ParamBuild for the
	 * request.
	 */
	LegacyParam Param=new LegacyParam();
	LegacyParamBuild ParamBuild=new LegacyParamBuild();
	LegacyParamArea ParamArea=new LegacyParamArea();
	/**
	 * Row index whose unit lookup is in flight; the Msg_Get_ConstructUnit branch writes the reply
	 * into Infos at this index.
	 */
	int ParamPosition = 0;//正在查询施工单位的明细位置
	/**
	 * 0 for a single-row lookup after picking an item. 1 for the chain started by a room or area
	 * choice, in which each reply triggers the lookup for the following row.
	 */
	int GetConstructUnitType = 0;//1时依次查询后续明细的施工单位
	
	
	
	/**
	 * Row index kept as a string from the clicked view's tag. The item and unit pickers return no
	 * row, so the SELECTED_ITEM and SELECTED_UNIT results parse this field again to find it.
	 */
	String addConstructUnitsPosi;//工程保修明细添加主键
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_legacyproject);
		CommonHelper.initSystemBar(this);
		

		cxt = this;
		AppManager.getAppManager().addActivity(this);
		CrashHandler.getInstance().init(this);
		// BaseActivity sync for this screen, with mode 2; SyncOkListener is registered right after
		// on its completion source.
		super.Sync(cxt, this,2);
		
		OkListenerSource.addListener(SyncOkListener);

		
		//获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		// Screen width in pixels sizes the edit fields in initView, so it must be measured before
		// initView runs.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		
		initView();
		
		// Starts the lookup download. Its reply triggers GetOnComplainBill, which reads the Intent
		// and, for an existing bill, requests the bill itself.
		getBaseInfo();
		// A new bill starts with no rows or records; fillData later swaps in the loaded bill's
		// lists.
		Infos.clear();
		Rates.clear();
		
	}

	
	/**
	 * 获取工程保修单信息
	 */
	private void GetOnComplainBill() {

		Intent intent = getIntent();
		// KID is the bill id, and a positive value means an existing bill. MsgID is the workflow
		// message, Type the view mode, IsCommunicate 1 means reply mode and ReadOnly 1 means
		// view-only.
		mBillID = intent.getIntExtra("KID", 0);
		mMsgID = intent.getIntExtra("MsgID", 0);
		mSourceID = intent.getStringExtra("SourceID");
		mType = intent.getIntExtra("Type", 0);
		IsCommunicate = intent.getIntExtra("IsCommunicate", 0);
		ReadOnly = intent.getIntExtra("ReadOnly", 0);

		if (IsCommunicate ==1)
		{
			// Reply mode hides agree and disagree and turns the communicate button into a reply
			// button, which clickListener routes to reply().
			btn_agree.setVisibility(View.GONE);
			btn_noAgree.setVisibility(View.GONE);
			$(EditText.class,R.id.et_sug).setHint("请输入回复内容");
			btnCommunicate.setText("回复");
			btnCommunicate.setVisibility(View.VISIBLE);
		}

		if(mBillID> 0 )
		{
			if (mType == 2 ||mType == 3)
			{
				// Types 2 and 3 hide the approval area; the publish link appears only when there
				// is a message id.
				$(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
		
				if(mMsgID >0)
					tv_cehui.setVisibility(View.VISIBLE);

			}else if(mType == 1)
			{

				// Type 1 shows the approval area, the photo button and, outside reply mode, the
				// save button. The header pickers are locked, so only rows, records and photos can
				// change.
				$(LinearLayout.class,R.id.layoutll).setVisibility(View.VISIBLE);
				layout_complain.setVisibility(View.VISIBLE);
				mPhoto.setVisibility(View.VISIBLE);
                mPhoto.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,getResources().getDrawable(R.drawable.select_more),null);
				if(IsCommunicate!=1) {
					bt_save.setVisibility(View.VISIBLE);
				}
				imgDate.setEnabled(false);
				spKind.setEnabled(false);
			    imgbtn_areaEquipment.setEnabled(false);
			    imgbtn_room.setEnabled(false);
			    sp_roomType.setEnabled(false);
				imgbtn_department.setEnabled(false);
				imgbtn_wheelman.setEnabled(false);
				et_customer.setEnabled(false);
				et_phone.setEnabled(false);
				et_remark.setEnabled(false);

			}

			// An existing bill can't be submitted again, listed or deleted locally from this
			// screen.
			btnSave.setVisibility(View.GONE);
			btnList.setVisibility(View.GONE);
			btn_complainPhoto.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
			imgbtn_room.setClickable(false);
			imgbtn_room.setEnabled(false);

			if(ReadOnly ==1){
				mPhoto.setVisibility(View.GONE);
				av_device.setAddBtnVisible(false);
			}
			
			// The bottom button bar is hidden and GetNowDealer fetches the bill; fillData fills
			// the form when the reply arrives.
			$(LinearLayout.class, R.id.ll_bt).setVisibility(View.GONE);

			//! 取报事单信息
			GetNowDealer();

			// BaseActivity's enableAllView adjusts the whole screen for mType.
			enableAllView(this,mType);



		}
		
		//我的审批界面单据只能查看
		if (ReadOnly==1)
		{
			// ReadOnly disables every input and hides the deal buttons whatever the bill id. The
			// row click handlers also check ReadOnly, so rows stay unchanged even if a row view is
			// tapped.
			autoCustomer.setEnabled(false);
			spKind.setEnabled(false);
			sp_roomType.setEnabled(false);
			etDate.setEnabled(false);
			et_customer.setEnabled(false);
			et_phone.setEnabled(false);
			im_dh.setEnabled(false);
			et_remark.setEnabled(false);
			etContent.setEnabled(false);
			etRemark.setEnabled(false);
			mPhoto.setEnabled(false);
			btnList.setEnabled(false);
			btnDelete.setEnabled(false);
			imgDate.setEnabled(false);
			btn_complainPhoto.setEnabled(false);
			bt_addinfoitem.setEnabled(false);
			ly_button.setVisibility(View.GONE);
			bt_addrateitem.setEnabled(false);
			bt_save.setEnabled(false);

			//办理单摆设
			etHouse.setEnabled(false);
			etPhone.setEnabled(false);
			etOpinion.setEnabled(false);
			etProcess.setEnabled(false);
			cboxDealed.setEnabled(false);
			imgbtn_comDealDate.setEnabled(false);

			imgbtn_wheelman.setEnabled(false);
			imgbtn_room.setEnabled(false);
			imgbtn_department.setEnabled(false);
			imgbtn_areaEquipment.setEnabled(false);
			imgbtn_wheelman.setEnabled(false);
			
		} 
	}

	 /**
     * 获取基础数据
	 */
    private void getBaseInfo() {
		// The loading bar shown here is hidden by the Msg_Get_Base_Info branch of handler.
		loading(cxt, "正在下载基础数据");

    	HashMap<String, Object> param = CommonUtils.getParamCommonHashMap(cxt);
    	param.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
    	param.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
    	Log.e(tag, "param=" + param.toString());

		// AsynTaskWebService calls GetBaseInfoForLegacy and posts the reply string to handler as
		// Msg_Get_Base_Info.
		new AsynTaskWebService(this, "GetBaseInfoForLegacy", param, handler, Msg_Get_Base_Info).execute();

	}

    /**
     * 获取工程项目
     */
    private void GetLegacyItem() {
		HashMap<String, Object> param = CommonUtils.getParamCommonHashMap(cxt);
		param.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
		param.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
		Log.e(tag, "param=" + param.toString());

		// The reply is deserialized into LegacyItems by handler's Msg_Get_LegacyItem branch.
		new AsynTaskWebService(this, "GetLegacyItem", param, handler, Msg_Get_LegacyItem).execute();

	}

    /**
     * 获取明细的施工单位
     */
    private void GetConstructUnit(int position) {
		HashMap<String, Object> param = CommonUtils.getParamCommonHashMap(cxt);
		param.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
		param.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
		
		// The Value payload is added only for a non-negative row while a building or area is set;
		// otherwise the request carries only the common parameters, DbName and UserID. An area id
		// takes precedence over a build id.
		if(position>=0 && (Param.getBuildId()!=0||Param.getAreaId()!=0))
		{
			 // Recorded so the reply handler knows which row to fill. Callers pass only rows whose
			 // LegacyItemID is already nonzero.
			 ParamPosition=position;
		     Param.setItemId(Infos.get(position).getLegacyItemID());
		     if(Param.getAreaId()!=0)
		     {
		    	 ParamArea.setAreaId(Param.getAreaId());
		    	 ParamArea.setItemId(Param.getItemId());
		    	 Gson gson = new Gson();
		    	 param.put("Value", gson.toJson(ParamArea));
		     }else{
		    	 ParamBuild.setBuildId(Param.getBuildId());
		    	 ParamBuild.setItemId(Param.getItemId());
		    	 Gson gson = new Gson();
		    	 param.put("Value", gson.toJson(ParamBuild));
		     }
		}

		Log.e(tag, "param=" + param.toString());

		new AsynTaskWebService(this, "GetConstructUnit", param, handler, Msg_Get_ConstructUnit).execute();

	}
	
    /**
     * 
     * @Description  根据下拉框的value选中相应项
     * @param sp
     * @param value
     * @void
     */
    private void setSpinnerItemSelectedByValue(Spinner sp,String value){
    	// Compares value with each adapter item's toString, so the adapter items' toString must
    	// give the displayed name. The first match is selected with animation, and no match leaves
    	// the current selection. value must not be null.
    	SpinnerAdapter apsAdapter= sp.getAdapter(); //得到SpinnerAdapter对象
        int k= apsAdapter.getCount();
        for(int i=0;i<k;i++){
           if(value.equals(apsAdapter.getItem(i).toString())){
        	   sp.setSelection(i,true);// 默认选中项
                 break;
            }
        }
    }
    

    /**
     * 数据绑定
     */
     private void fillData() {
    	
		// Runs from GetNowDealer's callback after LegacyBill has been replaced by the server copy.
		// Every id is resolved against the lookup lists filled by Msg_Get_Base_Info.
		Intent intent = getIntent();
		
		if (LegacyBill != null) {

			// 阶段保修项目
			if (null != ModeAdapter) {
				LegacyBaseItemBeam beam = new LegacyBaseItemBeam();
				// Selects the spinner entry whose id equals the bill's mode id by passing its name
				// to setSpinnerItemSelectedByValue; an id with no entry leaves the spinner where
				// it was.
				for (int i = 0; i < LegacyModelist.size(); i++) {
					if(LegacyModelist.get(i).getID()==LegacyBill.getModeID())
					{
						String valueMode=LegacyModelist.get(i).getName();
						setSpinnerItemSelectedByValue(spKind, valueMode);
					}
				}

			} else {

					// This branch covers a missing adapter: one is built over the current mode
					// list before selecting, as in the branch above.
					ModeAdapter = new CommonHelper.LegacySpinnerAdapter(cxt, 0, LegacyModelist);
					ModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spKind.setAdapter(ModeAdapter);
					LegacyBaseItemBeam beam1 = new LegacyBaseItemBeam();
					for (int i = 0; i < LegacyModelist.size(); i++) {
						if(LegacyModelist.get(i).getID()==LegacyBill.getModeID())
						{
							String valueMode=LegacyModelist.get(i).getName();
							setSpinnerItemSelectedByValue(spKind, valueMode);
						}
					}


			}

			//房号类型
			if (null != roomTypeAdapter) {
				LegacyBaseItemBeam beam = new LegacyBaseItemBeam();
				for (int i = 0; i < LegacyHouseStatuslist.size(); i++) {
					if(LegacyHouseStatuslist.get(i).getID()==LegacyBill.getHouseStatusID())
					{
						String valueStatus=LegacyHouseStatuslist.get(i).getName();
						setSpinnerItemSelectedByValue(sp_roomType, valueStatus);
					}
				}


			} else {

				// Same as the mode spinner, for house status: the adapter is built only if absent,
				// then the entry with the bill's status id is selected by name.
				roomTypeAdapter = new CommonHelper.LegacySpinnerAdapter(cxt, 0, LegacyHouseStatuslist);
				roomTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sp_roomType.setAdapter(roomTypeAdapter);
				LegacyBaseItemBeam beam1 = new LegacyBaseItemBeam();
				for (int i = 0; i < LegacyHouseStatuslist.size(); i++) {
					if(LegacyHouseStatuslist.get(i).getID()==LegacyBill.getHouseStatusID())
					{
						String valueStatus=LegacyHouseStatuslist.get(i).getName();
						setSpinnerItemSelectedByValue(sp_roomType, valueStatus);
					}
				}
			}

			// IDs copied from the bill become the form's current selection, so saving or approving
			// without changes sends the loaded values back.
			ModeID = LegacyBill.getModeID();
			AreaID= LegacyBill.getAreaID();
			HouseID= LegacyBill.getHouseID();
			HouseStatusID= LegacyBill.getHouseStatusID();
			DepartmentID= LegacyBill.getDepartmentID();
			EmpolyeeID= LegacyBill.getEmpolyeeID();

			// The activity's lists are replaced by the bill's own lists; the adapters below are
			// created over these new objects when none exist yet.
			Infos = LegacyBill.getInfos().getInfos();//数据源
			Rates = LegacyBill.getRates().getRates(); //数据源

		    // Seeds the unit lookup with the loaded location, so a later item pick can query units
		    // without picking the room or area again.
		    Param.setAreaId(AreaID);
			Param.setBuildId(HouseID);
			// With no room chosen there is no house status to pick.
			if(HouseID==0)
			{
				sp_roomType.setEnabled(false);
			}


			// The bill carries only ids for level, completion status and situation. These three
			// loops copy the display names from the lookup lists, and a row whose id has no match
			// keeps its current text.
			for(int i=0;i<Infos.size();i++)
			{
				for(int j=0;j<LegacyLevellist.size();j++)
				{
					if(Infos.get(i).getLevelID()==LegacyLevellist.get(j).getID())
					{
						Infos.get(i).setLevel(LegacyLevellist.get(j).getName());
					}
				}
			}

			for(int i=0;i<Infos.size();i++)
			{
				for(int j=0;j<LegacyStatuslist.size();j++)
				{
					if(Infos.get(i).getCompletion_statusID()==LegacyStatuslist.get(j).getID())
					{
						Infos.get(i).setCompletion_status(LegacyStatuslist.get(j).getName());
					}
				}
			}


			for(int i=0;i<Infos.size();i++)
			{
				for(int j=0;j<LegacyChecklist.size();j++)
				{
					if(Infos.get(i).getSituationID()==LegacyChecklist.get(j).getID())
					{
						Infos.get(i).setSituation(LegacyChecklist.get(j).getName());
					}
				}
			}


			// Picker-filled boxes are made non-focusable so they can't be typed into; their values
			// change only through the pickers.
			etDate.setText(LegacyBill.getDate());
			auto_areaEquipment.setText(LegacyBill.getAreaName());
			auto_areaEquipment.setFocusable(false);
			autoRoom.setText(LegacyBill.getHouseNumber());
			autoRoom.setFocusable(false);
			auto_department.setText(LegacyBill.getDepartmentName());
			auto_department.setFocusable(false);
			autoCustomer.setText(LegacyBill.getEmpolyeeName());
			autoCustomer.setFocusable(false);
			et_customer.setText(LegacyBill.getLinkMan());
			et_phone.setText(LegacyBill.getLinkPhone());
			et_remark.setText(LegacyBill.getDescription());
			// A bill with no area name uses the house build date. An area bill takes the area's
			// build date and clears and disables the room-type choices. The chosen date is the
			// warranty start in TureSafeStatus.
			if (LegacyBill.getAreaName().equals(""))
			{
				BuildDate = LegacyBill.getHouseBuildDate();
			} else
			{
				roomTypeAdapter.clear();
				sp_roomType.setEnabled(false);
				BuildDate = LegacyBill.getAreaBuildDate();
			}



			// List headers appear only when there are rows or records; an existing adapter is just
			// refreshed.
			if(Infos.size() > 0)
			{
				tv_info.setVisibility(View.VISIBLE);
				if(null != InfoAdapter)
				{
					InfoAdapter.notifyDataSetChanged();
				}
				else
				{
					AddLegacyProjectInfoItemAdapter1 adapter1 = InfoAdapter = new AddLegacyProjectInfoItemAdapter1(Infos, cxt,
							clickListener, ReadOnly);
					lv_addinfoitem.setAdapter(adapter1);
				}
			}
			if(Rates.size() > 0)
			{
				tv_rate.setVisibility(View.VISIBLE);
				if(null != RateAdapter)
				{
					RateAdapter.notifyDataSetChanged();
				}
				else
				{
					AddLegacyProjectRateItemAdapter1 adapter1 = RateAdapter = new AddLegacyProjectRateItemAdapter1(Rates, cxt,
							clickListener, ReadOnly);
					lv_addrateitem.setAdapter(adapter1);
				}
			}
			// One GetAccessoriesAsync per record marks the records that have attachments; each
			// task keeps its index.
			for (int i=0;i<Rates.size();i++)
			{
				new GetAccessoriesAsync(i).execute();
			}
			
			// Three-argument BaseActivity overload applied only to the header container, for
			// mType.
			enableAllView(ll_base_content, mType, false);

		}
		
		//如果是从我的申请进入界面，将各按钮和编辑框等菜单隐藏，只能查看。
		if (intent.getBooleanExtra("FromMyApprove", false) == true) {
			// Opened from the user's own application list: the submit, list, photo and delete
			// buttons and the approval area are hidden.
			btnSave.setVisibility(View.GONE);
			btnList.setVisibility(View.GONE);
			btn_complainPhoto.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
			$(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
		}
		// Ends the loading bar that GetNowDealer showed.
		hideLoadingBar();
	}
    
	/**
	 * 初始化控件
	 */
	private void initView() {
		// Looks up every view and wires its listener. This runs before any data arrives, so every
		// ID field is still zero here.
		btnCommunicate=(Button) findViewById(R.id.btnCommunicate);
		btnCommunicate.setOnClickListener(clickListener);
		ll_base_content = $(LinearLayout.class,R.id.ll_base_content);
		title  = (TextView)this.findViewById(R.id.titlestring);
		btnSave = $(Button.class, R.id.btn_complainSave);
		title.setText("房屋保修");
		btnSave.setText("提交");

		// The composite widgets AutoCompleteTextBox, DropdownList and TextBox are unwrapped to
		// their inner controls, which the rest of the class uses.
		autoCustomer = $(AutoCompleteTextBox.class, R.id.auto_wheelman).getAuto();
		autoRoom = $(AutoCompleteTextBox.class, R.id.auto_complainroom).getAuto();
		// Room, department and area boxes only display values; the picker icons below supply them.
		autoRoom.setEnabled(false);
		auto_department = $(AutoCompleteTextBox.class, R.id.auto_department).getAuto();
		auto_department.setEnabled(false);
		auto_areaEquipment=$(AutoCompleteTextBox.class, R.id.auto_areaEquipment).getAuto();
		auto_areaEquipment.setEnabled(false);
		spKind = $(DropdownList.class, R.id.sp_complainType).getSp();
		sp_roomType=$(DropdownList.class, R.id.sp_roomType).getSp();
		etDate = $(TextBox.class, R.id.et_complainDate).getEditText();
		
		et_customer = $(TextBox.class, R.id.et_customer).getEditText();
		et_phone = $(TextBox.class, R.id.et_phone).getEditText();
		im_dh=$(ImageView.class, R.id.im_dh);
		et_remark = $(TextBox.class, R.id.et_remark).getEditText();
		etContent = $(TextBox.class, R.id.et_comContent).getEditText();
		etRemark = $(TextBox.class, R.id.et_comRemark).getEditText();
		mPhoto = $(Button.class, R.id.btnPhoto);
		btnList = $(Button.class, R.id.bt_tlist);
		btnList.setVisibility(View.VISIBLE);
		btnDelete = $(Button.class, R.id.btn_complain_delete);
		imgDate = $(ImageView.class, R.id.imgbtn_comdate);
		sv_complain = $(ScrollView.class, R.id.sv_complain);
		btn_complainPhoto = $(Button.class, R.id.btn_complainPhoto);
		btn_agree = $(Button.class,R.id.btn_agree);
		btn_noAgree = $(Button.class,R.id.btn_disagree);

		bt_addinfoitem = $(Button.class, R.id.bt_addinfoitem);
		bt_addrateitem = $(Button.class, R.id.bt_addrateitem);
		bt_save = $(Button.class,R.id.bt_save);
		
		tv_info = $(TextView.class, R.id.tv_info);
		tv_rate = $(TextView.class, R.id.tv_rate);

		layout_complain = $(LinearLayout.class, R.id.layout_complain);
		lv_addinfoitem = (MyListView) findViewById(R.id.lv_addinfoitem);
		lv_addrateitem = (MyListView) findViewById(R.id.lv_addrateitem);

		// textWatcher shows the call icon only while the phone text is not blank after trimming.
		et_phone.addTextChangedListener(textWatcher);
		im_dh.setOnClickListener(clickListener);
		imgDate.setOnClickListener(clickListener);
		mPhoto.setOnClickListener(clickListener);
		btnSave.setOnClickListener(clickListener);
		btnList.setOnClickListener(clickListener);
		btnDelete.setOnClickListener(clickListener);
		btn_complainPhoto.setOnClickListener(clickListener);
		
		btn_agree.setOnClickListener(clickListener);
		btn_noAgree.setOnClickListener(clickListener);
		bt_addinfoitem.setOnClickListener(clickListener);
		bt_addrateitem.setOnClickListener(clickListener);
		bt_save.setOnClickListener(clickListener);
		
		ll_comDealDate = (FrameLayout) findViewById(R.id.ll_comDealDate);
		ly_button = (LinearLayout) findViewById(R.id.ly_button);
		ll_dealed = (LinearLayout) findViewById(R.id.ll_dealed);
		dtDealDate = $(TextBox.class, R.id.et_comDealDate).getEditText();
		dtDealDate.setEnabled(false);
		etHouse = $(TextBox.class, R.id.et_comHouse).getEditText();
		etPhone = $(TextBox.class, R.id.et_comPhone).getEditText();
		etOpinion = $(TextBox.class, R.id.et_comOpinion).getEditText();
		etProcess = $(TextBox.class, R.id.et_comProcess).getEditText();
		cboxDealed = $(CheckBox.class, R.id.cbox_dealed);
		imgbtn_comDealDate = $(ImageView.class, R.id.imgbtn_comDealDate);
		// Field widths are the screen width minus a fixed margin: 110 pixels for the deal fields
		// and 100 for the main fields.
		dtDealDate.setWidth(width - 110); 

		etHouse.setWidth(width - 110);  
		etPhone.setWidth(width - 110); 
		etOpinion.setWidth(width - 110);
		etProcess.setWidth(width - 110);
         
		// The responsible-person box takes no focus; its value comes from the worker picker or
		// from an area's default employee.
		autoCustomer.setFocusable(false);
		autoCustomer.setTextColor(Color.BLACK);
		autoCustomer.setThreshold(1);
		autoCustomer.setOnItemClickListener(itemClickListener);
		autoCustomer.setOnFocusChangeListener(OnMyFocuseListener);
		autoCustomer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		spKind.setOnItemSelectedListener(ModeitemSelectedListener);
		sp_roomType.setOnItemSelectedListener(HouseStatusitemSelectedListener);
		// A new bill defaults the registration date to today; fillData overwrites it for an
		// existing bill.
		etDate.setText(getNowDate());
		
		etContent.setOnFocusChangeListener(OnMyFocuseListener);
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  

		autoCustomer.setWidth(width - 100);
		spKind.setMinimumWidth(width - 100);
		sp_roomType.setMinimumWidth(width - 100);
		etDate.setWidth(width - 100);
		etContent.setWidth(width - 100);
		etRemark.setWidth(width - 100);
		
		imgbtn_wheelman = (ImageView) findViewById(R.id.imgbtn_wheelman);
		imgbtn_room = (ImageView) findViewById(R.id.imgbtn_room);
		imgbtn_room.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			// Room and public area exclude each other: the room picker opens only while no area is
			// chosen, and the area picker only while no room is chosen.
			if(AreaID==0)	
					{
						// The static flag on DispatchInfoActivity is set to 0 before
						// RoomCustmerOrgActivity opens. Its result is accepted under SELECTED_ROOM
						// only with result code 1.
						DispatchInfoActivity.RoomOrCustomer = 0;
						Intent intent = new Intent();
						intent.setClass(cxt, RoomCustmerOrgActivity.class);
						startActivityForResult(intent, SELECTED_ROOM);

					}

			}
		});
		imgbtn_department = (ImageView) findViewById(R.id.imgbtn_department);
		imgbtn_department.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					Intent intent = new Intent(cxt, SelectDeptAndOrgActivity.class);
					intent.putExtra("param", "选择部门");
					startActivityForResult(intent, REQUESTCODE_DEPT);

			}
		});
		
		imgbtn_areaEquipment = (ImageView) findViewById(R.id.imgbtn_areaEquipment);
		imgbtn_areaEquipment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(HouseID==0)
					{

						// The chosen area comes back under SELECTED_AREA, where it also sets the
						// warranty start date and the default responsible person.
						Intent intent = new Intent(cxt, LegacyCaseAreaActivity.class);
						intent.putExtra("param", "公共区域");
						startActivityForResult(intent, SELECTED_AREA);

					}

			}
		});
		
		
		imgbtn_wheelman.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					// Single-selection worker picker; the chosen Employee comes back under
					// SELECTED_Empolyee.
					Intent intent = new Intent(cxt, WorkerSelectActivity.class);
					intent.putExtra("param", "single");

					startActivityForResult(intent, SELECTED_Empolyee);

			}
		});
		
		

		// 返回按钮
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		// 发布投诉（测绘）按钮
		tv_cehui = (TextView) findViewById(R.id.tv_cehui);

		tv_cehui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Hands the message id and view type to BaseActivity's Cehui.
				Cehui(cxt,mMsgID,mType);

			}
		});
		
		// isUnderLine comes from BaseActivity and sets the submit button's state.
		setSaveButtonState(cxt, btnSave, isUnderLine);
		
		tv_line = (TextView)this.findViewById(R.id.tv_line1);

		ov = $(OpinionsView.class,R.id.ov_complain);
		av_device = $(AccessoryView.class, R.id.av_complain);
		// The attachment view posts its messages to this activity's handler and is bound to
		// accessoryList, the list GetNowDealer later refills. A bind failure is only printed.
		av_device.bindActivityAndHandler(LegacyProjectActivity.this, handler);
		try {
			av_device.bind(accessoryList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}

	/**
	 * 
	 *  删除确认对话框
	 *
	 */
	private void deletedialog(final int position)
	{
		new AlertDialog.Builder(cxt).setTitle("确定删除吗?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// removeType chooses the list, and a list's header is hidden once its last entry
				// is removed. position must be a valid index in the chosen list.
				if(removeType ==0)
				{
					Infos.remove(position);
					InfoAdapter.notifyDataSetChanged();
					if(Infos.size()==0)
						tv_info.setVisibility(View.GONE);
				}
				else
				{
					Rates.remove(position);
					RateAdapter.notifyDataSetChanged();
					if(Rates.size()==0)
						tv_rate.setVisibility(View.GONE);
					
				}

			}
		})
		.setNegativeButton("取消", null).show();
	}	

	/**
	 * 初始化客户投诉自动提示的数据 ，autoComple绑定适配器：AutoCompleteCustomerAdapter
	 */ 
	private void initAutoCompleteData() {
		// The adapter starts with no data in the Code mode; threshold 1 starts suggestions after
		// one character. OnMyFocuseListener calls this only for new bills.
		AutoCompleteCustomerAdapter customerAdapter = new AutoCompleteCustomerAdapter(cxt, 0, null,
				"Code",0);
		autoCustomer.setAdapter(customerAdapter);
		autoCustomer.setThreshold(1);
		autoCustomer.setTextColor(Color.BLACK);

	}
	
	/**
	 * 发送留言
	 */
	private void reply() {

		EditText et_content = $(EditText.class,R.id.et_sug);
		String msg = et_content.getText().toString();
		// Empty reply text stops here, before any server call.
		if (TextUtils.isEmpty(msg)) {
			alert("请输入回复内容！");
			return;
		}

		loading(cxt, "正在发送...");

		ReplyAsyhnc mAsyhnc = new ReplyAsyhnc(cxt, mMsgID, msg);

		// Success closes the screen through getreply; failure goes to handler message 10, which
		// shows the error and hides the loading bar.
		mAsyhnc.OkListenerSource.addListener(new MyEventListener(){
			@Override
			public void doEvent(Object sender, Object result) {
				if (result != null) {
					getreply(result);
				}
			}
			
		});

		mAsyhnc.FailedListenerSource.addListener(new MyEventListener(){
			@Override
			public void doEvent(Object sender, Object result) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = result;
				handler.sendMessage(msg);
				
			}
		});

		mAsyhnc.execute(mIsAgree);
	}
	
	/**
	 * 留言回调
	 * @param result
	 */
	private void getreply(Object result)
	{
		hideLoadingBar();

		alert("回复成功");
		// Result code 2 is what every success path in this class returns to the calling screen.
		setResult(2);
		finish();
		
	}

	/**
	 * 提示选择电话号码的对话框
	 */
	private void showSelectPhoneDialog(List<String> numlist) {
		
    	// Only the first two numbers are offered, so numlist must hold at least two; the im_dh
    	// click calls this only when the split gives more than one.
    	final String phone1 =  numlist.get(0);
    	final String phone2 =  numlist.get(1);	
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.photo_choose_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置窗口弹出动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting x to 0 and y to the screen height pushes the dialog to the bottom edge.
		wl.y = window.getWindowManager().getDefaultDisplay().getHeight();
		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		Button phoneBtn = (Button) dialogView.findViewById(R.id.btn_phone);
		TextView text1 =  (TextView) dialogView.findViewById(R.id.text1);
		Button mobileBtn = (Button) dialogView
				.findViewById(R.id.btn_mobilephone);
		TextView text2 =  (TextView) dialogView.findViewById(R.id.text2);
		Button messagesBtn = (Button) dialogView.findViewById(R.id.btn_message);
		Button cancelBtn = (Button) dialogView.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		// The layout's first call button and its label are hidden; the second and third buttons
		// are relabelled to dial phone1 and phone2.
		mobileBtn.setVisibility(View.VISIBLE);
		messagesBtn.setVisibility(View.VISIBLE);
		text2.setVisibility(View.VISIBLE);
		mobileBtn.setText("拨打电话："+ phone1);
		messagesBtn.setText("拨打电话："+ phone2);
		phoneBtn.setVisibility(View.GONE);
		text1.setVisibility(View.GONE);
		mobileBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// ACTION_CALL dials at once without showing the dialer, which Android allows only
				// with the CALL_PHONE permission.
				Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+phone1));
				startActivity(intent); 

			}
		});
		messagesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+phone2));
				startActivity(intent); 

			}
		});


	}

    /**
     * 电话输入的改变事件
     */
  TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A phone field holding only spaces also hides the call icon.
            if(TextUtils.isEmpty(s.toString().trim())){
                im_dh.setVisibility(View.GONE);
            }else {
                im_dh.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 根据过保日期查询质量保修期限  返回的保修状态为超出保修或正常保修
     * @param posi 明细位置
     */
    protected   void  TureSafeStatus(int posi)
    {

        // Sets row posi's warranty text. The start is BuildDate (the room or area build date), the
        // end is the start plus the row's SafePeriod in months, and the row is out of warranty
        // when the end falls on or before the registration date in etDate.
        Date date = new Date();//取时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        System.out.println(formatter.format(date));
        Calendar calendar = Calendar.getInstance();
        System.out.println(formatter.format(calendar.getTime()));
        Date registerDate =date;
		// Parse failures are only printed. An empty BuildDate leaves the calendar at the current
		// time, but the check below gives such rows an empty status anyway.
		try {
			 registerDate = formatter.parse(etDate.getText().toString());
			 if(BuildDate!=null)
				 calendar.setTime(formatter.parse(BuildDate)); 
			 else
				 calendar.setTime(registerDate); 
	   
		} catch (Exception e) {
			e.printStackTrace();
		}

        
		 try {
			
			 // Rows without a period, or a bill without a build date, get an empty status.
			 // Example: a period of 24 moves the start 24 months on, and registering on exactly
			 // that day gives the out-of-warranty text because the comparison is <=.
			 if(!(Infos.get(posi).getSafePeriod().equals(""))&&!TextUtils.isEmpty(BuildDate)){
				 // Integer.parseInt throws for a non-numeric period; the outer catch then skips
				 // both the status change and the list refresh.
				 calendar.add(Calendar.MONTH,Integer.parseInt(Infos.get(posi).getSafePeriod()));// 把日期往后推保修期的月数
	            System.out.println(formatter.format(calendar.getTime())); 	        
			    String periodEnd =formatter.format(calendar.getTime());
			    DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			    // A build date containing 1799 gives the out-of-warranty text with no date
			    // comparison.
			    if(BuildDate.indexOf("1799")!=-1)
			    	Infos.get(posi).setSafeStatus("保修期外");
			    else{
				Date defrom;
		      	try {
					 defrom = df.parse(periodEnd);
					 Date des = df.parse(etDate.getText().toString());
			        if(defrom.getTime()<=des.getTime())
			        	Infos.get(posi).setSafeStatus("保修期外");
			        else
			        	Infos.get(posi).setSafeStatus("保修期内");
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
			    }
		        
			}else{
				Infos.get(posi).setSafeStatus("");
			}
	      
	        // Refreshes the whole list; handler message 3 calls this method once per row.
	        InfoAdapter.notifyDataSetChanged();
		     }catch (Exception e) {
				e.printStackTrace();
			}
       
    }

	/**
	 * 日期设置对话框
	 * 
	 * @param editText
	 * @param context
	 */
	@Override
	protected void selectDateDialog(final EditText editText, Context context) {
		// BaseActivity's date dialog, overridden for the registration date; the picker always
		// starts at today.
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dateandtimepicker, null);
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.timepicker);
		timePicker.setVisibility(View.GONE);
		// 获得日历对象
		Calendar calendar = Calendar.getInstance();
		int yy = calendar.get(Calendar.YEAR);
		int mm = calendar.get(Calendar.MONTH);
		int dd = calendar.get(Calendar.DAY_OF_MONTH);
		// dt[0] holds the chosen date as yyyy-MM-dd and starts as today, so pressing Set without
		// moving the picker stores today rather than the field's earlier value. It is an array so
		// the anonymous listener can write into it.
		final String[] dt = { yy + "-" + CommonHelper.doubleFormat(mm + 1) + "-" + CommonHelper.doubleFormat(dd), null };
		
		datePicker.init(yy, mm, dd, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				String filename = year + "-" + CommonHelper.doubleFormat(monthOfYear + 1) + "-" + CommonHelper.doubleFormat(dayOfMonth);
				dt[0] = filename;
			}
		});

		AlertDialog.Builder buider = new AlertDialog.Builder(context).setTitle("选择日期").setView(view);
		buider.setPositiveButton("设置", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				editText.setText(dt[0]);
					
					// 通知handler更新保修状态
					Message msg = handler.obtainMessage();
                    // Message 3 recomputes every row's warranty status, because all of them
                    // compare against this date.
                    msg.what = 3;
					handler.sendMessage(msg);

				
			}

		});
		buider.setNegativeButton("取消", null); 
		buider.show();

	}

	/**
	 * 日期和时间设置对话框
	 * 
	 * @param position 登记位置
	 * @param context
	 */
	protected void showDateTimeSecondDialog(int position,Context context) {
		// Date-and-time picker for record position. On confirm, the record date becomes dt[0], a
		// space, then dt[1] as zero-padded 24-hour HH:mm, so 9:05 gives 09:05.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);

		View view = View.inflate(context, R.layout.dateandtimepicker, null);
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.timepicker);

		TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);

		// 将日期和时间设置对话框添加到builder中
		builder.setView(view);

		// 获得日历对象
		final Calendar calendar = Calendar.getInstance();

		final int yy = calendar.get(Calendar.YEAR);
		final int mm = calendar.get(Calendar.MONTH);
		final int dd = calendar.get(Calendar.DAY_OF_MONTH);
		final int hh = calendar.get(Calendar.HOUR_OF_DAY);
		final int mi = calendar.get(Calendar.MINUTE);
		final String[] dt = {
				yy + "-" + CommonHelper.doubleFormat(mm + 1) + "-" + CommonHelper.doubleFormat(dd),
				CommonHelper.doubleFormat(hh) + ":" + CommonHelper.doubleFormat(mi) };

		// 初始化DatePicker
		datePicker.init(yy, mm, dd, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {

				String settime = year + "-" + CommonHelper.doubleFormat(monthOfYear + 1) + "-"
						+ CommonHelper.doubleFormat(dayOfMonth);
				dt[0] = settime;

			}
		});

		// 初始化TimePicker
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hh);
		timePicker.setCurrentMinute(mi);
		timePicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {

						String settime = CommonHelper.doubleFormat(hourOfDay) + ":" + CommonHelper.doubleFormat(minute);
						dt[1] = settime;

					}
				});

		// 添加按钮并且添加侦听器
		builder.setTitle("选择日期和时间");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						StringBuffer datetime = new StringBuffer();
						datetime.append(String.format("%d-%02d-%02d", datePicker
								.getYear(), datePicker.getMonth() + 1,
								datePicker.getDayOfMonth()));
						datetime.append("  ").append(timePicker.getCurrentHour())
								.append(":").append(timePicker.getCurrentMinute());
						
						// position must still be a valid index in Rates when the confirm button is
						// pressed.
						Rates.get(position).setDate(dt[0]+" "+dt[1]);
						RateAdapter.notifyDataSetChanged();
							
						dialog.cancel();
					}
				});
		builder.create().show();
	}


	/**
	 * 明细或登记的日期设置对话框
	 * @param posi 明细或登记位置
	 * @param context
	 */
	protected void selectDateDialog1(int posi, Context context) {
	    // The date goes into the list that removeType names and, for rows, into the field that
	    // dateType names; callers set both right before calling.
	    LayoutInflater inflater = getLayoutInflater();
	    View view = inflater.inflate(R.layout.dateandtimepicker, null);
	    final DatePicker datePicker = (DatePicker) view
	                    .findViewById(R.id.datepicker);
	    final TimePicker timePicker = (TimePicker) view
	                    .findViewById(R.id.timepicker);
	    timePicker.setVisibility(View.GONE);
	    // 获得日历对象
	    Calendar calendar = Calendar.getInstance();
	    int yy = calendar.get(Calendar.YEAR);
	    int mm = calendar.get(Calendar.MONTH);
	    int dd = calendar.get(Calendar.DAY_OF_MONTH);
	    final String[] dt = {yy + "-" + CommonHelper.doubleFormat(mm + 1) + "-" + CommonHelper.doubleFormat(dd), null };
	    datePicker.init(yy, mm, dd, new DatePicker.OnDateChangedListener() {

	    	@Override
	    	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

	    		String filename = year + "-" + CommonHelper.doubleFormat(monthOfYear + 1) + "-" + CommonHelper.doubleFormat(dayOfMonth);
	    		dt[0] = filename;
              
	    	}
	    });  

	    AlertDialog.Builder buider =  new AlertDialog.Builder(context).setTitle("选择日期").setView(view);
	    buider.setPositiveButton("设置", new DialogInterface.OnClickListener() {

	    	@Override
	    	public void onClick(DialogInterface dialog, int which) {

	    		if(removeType==1)
	    		{
	    			Rates.get(posi).setDate(dt[0]);
	    			RateAdapter.notifyDataSetChanged();
	    		}
	    		else
	    		{
	    		if(dateType == 0)
	    			Infos.get(posi).setDate(dt[0]);
	    		else
	    			Infos.get(posi).setCompletion_date(dt[0]);
	    		InfoAdapter.notifyDataSetChanged();
	    		}
	    	}

	    });
	    buider.setNegativeButton("取消", null); 
	    buider.show();

	}



	/**
	 * 客户投诉自动完成输入框的选中事件
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> listView, View view,
				int position, long id) {
			// Suggestion text has the form number(name): for C01(Name), CustomerNumber is C01 and
			// CustomerName is Name. Text without '(' makes substring(0, -1) throw.
			String selectText = ((TextView) view).getText().toString();
			//开始索引是( + 1，最后有一个)需要去掉
			CustomerName = selectText
					.substring(selectText.indexOf('(') + 1).replace(")", "");
			CustomerNumber = selectText
					.substring(0, selectText.indexOf('('));
			autoCustomer.setText(CustomerName);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			//隐藏软键盘  
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
			autoCustomer.setFocusableInTouchMode(true); 
			// Focus is turned off again, so the box stops taking input after a pick.
			autoCustomer.setFocusable(false);

		}
	};

	/**
	 * 控件获取焦点时触发的事件
	 */
	private View.OnFocusChangeListener OnMyFocuseListener = new View.OnFocusChangeListener() {

		public void onFocusChange(View v, boolean hasFocus) {
			FrameLayout.LayoutParams para = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER_HORIZONTAL);

			// Only a new bill, with mBillID not positive, gets the customer suggestion adapter,
			// and it is rebuilt on every focus gain.
			if (hasFocus && mBillID <= 0) {
				initAutoCompleteData();
			} 

		}
	};
	


	/**
	 * 阶段保修下拉框的选中事件
	 */
    private AdapterView.OnItemSelectedListener ModeitemSelectedListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (null != arg1)
			{
				// Each spinner row view carries its LegacyBaseItemBeam as tag; ModeID changes only
				// when the view and its tag are present.
				LegacyBaseItemBeam beam = (LegacyBaseItemBeam)arg1.getTag();
				if (null != beam)
				{
					ModeID=beam.getID();
				}
			}

		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};


	 /**
	 * 房号类型的选中事件
	 */
    private AdapterView.OnItemSelectedListener HouseStatusitemSelectedListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (null != arg1)
			{
				// House status id taken from the selected row's tag, saved with the bill as
				// HouseStatusID.
				LegacyBaseItemBeam beam = (LegacyBaseItemBeam)arg1.getTag();
				if (null != beam)
				{
					HouseStatusID=beam.getID();

				}
			}

		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	/**
	 * 公共区域的选中事件
	 */
	private AdapterView.OnItemSelectedListener AreaitemSelectedListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (null != arg1)
			{
				LegacyAreabean beam = (LegacyAreabean)arg1.getTag();
				if (null != beam)
				{
					// Choosing an area switches the unit lookup to that area: the build id is
					// reset and the room text cleared.
					AreaID=beam.getID();
					Param.setAreaId(AreaID);
					Param.setBuildId(0);
					autoRoom.setText("");
				}
			}

		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};





	 /**
	 * 完成状态的选中事件
	 */
    private AdapterView.OnItemSelectedListener LegacyStatusitemSelectedListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (null != arg1)
			{
				LegacyBaseItemBeam beam = (LegacyBaseItemBeam)arg1.getTag();
				if (null != beam)
				{
					// The completion-status and check listeners both write the same typeID field.
					typeID =beam.getID();
				}
			}

		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};
	
	
	 /**
	 * 验收情况的选中事件
	 */
   private AdapterView.OnItemSelectedListener LegacyCheckitemSelectedListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (null != arg1)
			{
				LegacyBaseItemBeam beam = (LegacyBaseItemBeam)arg1.getTag();
				if (null != beam)
				{
					typeID =beam.getID();
				}
			}

		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};
	
	
	/**
	 * Set when Approval runs with flag 2. The approval success callback then reads the result as a
	 * Boolean save outcome rather than workflow JSON.
	 */
	private boolean mIsSave = false;
    /**
     * Name lists rebuilt from the lookup lists each time a choice dialog opens, in the same order,
     * so the dialog's which index fits both lists.
     */
    List<String> LevellistItems=new ArrayList<String>();   
    List<String> LegacyStatuslistItems=new ArrayList<String>();   
    List<String> LegacyChecklistItems=new ArrayList<String>(); 
    List<String> LegacyItemslistItems=new ArrayList<String>();  
    List<String> LegacyConstructUnitslistItems=new ArrayList<String>();  
    
	/**
	 * 监听器
	 */
    private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Row views in both adapters carry their position as tag, read back with
			// String.valueOf and Integer.parseInt. The im_add row buttons return early in
			// read-only mode; the record buttons don't.
			int id = v.getId();

			if (id == R.id.btnCommunicate)
			{
				if(IsCommunicate ==1)
					reply();
			}
			else if (id == R.id.btn_complainSave ) {
				save();
			} else if (id == R.id.bt_tlist) {
				list();
			} else if(id == R.id.btn_complain_delete) {
				delete();
			} else if (id == R.id.imgbtn_comdate) {
				isDealData = false;
				selectDateDialog(etDate,cxt);
			} else if (id == R.id.imgbtn_comDealDate) {
				isDealData = true;
				showdatedialog(dtDealDate,cxt);
			} else if (id == R.id.btnPhoto) 
			{
				av_device.showTabMoreDialog(handler);
			}
			else if (id == R.id.btn_complainPhoto) {
				av_device.showdialogAddAcc(handler);
				
			} 
			else if (id == R.id.btn_agree)
			{
				// Agree validates, then asks the workflow whether the next handlers must be picked
				// before Approval(1) runs.
				mIsAgree = true;
				if (!validate())
				{
					return;
				}
				loading(cxt, "正在处理...");
				IsSelectedUser();

			} 
			else if (id == R.id.btn_disagree)
			{
				// Disagree goes straight to Approval(1) without the handler query; for an existing
				// bill, validate requires an opinion first.
				mIsAgree = false;
				if (!validate())
				{
					return;
				}
				loading(cxt, "正在处理...");
				Approval(1);

			} 
			else if (id == R.id.bt_addinfoitem)
			{
			    if(ReadOnly ==1)
			    	return;
				addinfo();
			} 
			else if (id == R.id.bt_addrateitem)
			{
			    if(ReadOnly ==1)
			    	return;
				addrate();
			} 
			else if (id == R.id.bt_save)
			{
				if(ReadOnly ==1)
			    	return;
				if (!validate())
				{
					return;
				}
				// Stores rows and records through Approval with flag 2, whose callback then
				// expects a Boolean and finishes on success.
				mIsSave = true;
				Approval(2);
			} 
			else if(id == R.id.im_add1)
			{
				if(ReadOnly ==1)
			    	return;
				String posi=String.valueOf(v.getTag());
				// The row index is kept in a field because the item picker returns only the item.
				addConstructUnitsPosi=posi;
		    	Intent intent = new Intent(cxt, LegacyCaseItemActivity.class);
				startActivityForResult(intent, SELECTED_ITEM);
			}
			else if(id == R.id.im_add2)
			{
				if(ReadOnly ==1)
			    	return;
				String posi=String.valueOf(v.getTag());
				addConstructUnitsPosi=posi;
		    	Intent intent = new Intent(cxt, LegacyCaseUnitActivity.class);
			    startActivityForResult(intent, SELECTED_UNIT);
			}
			
			   
			else if(id == R.id.im_add3)
			{
				if(ReadOnly ==1)
			    	return;
				String posi=String.valueOf(v.getTag());
				dateType=0;
				removeType=0;
				selectDateDialog1(Integer.parseInt(posi),cxt);
			}
			
			else if(id == R.id.im_add5)
			{
				if(ReadOnly ==1)
			    	return;
			  
				final String poiString =String.valueOf(v.getTag());	           
				// An empty lookup list shows a no-data alert instead of an empty dialog.
				if(LegacyLevellist!=null&&LegacyLevellist.size()>0)
				{
					LevellistItems.clear();
					for(int i=0;i<LegacyLevellist.size();i++)
					{
						LevellistItems.add(LegacyLevellist.get(i).getName());
					}
					CharSequence[] colors=LevellistItems.toArray(new CharSequence[LevellistItems.size()]);  
		              new AlertDialog.Builder(LegacyProjectActivity.this)  
		              .setTitle("请选择工单级别")  
		              .setItems(colors, new DialogInterface.OnClickListener() {  
		                public void onClick(DialogInterface dialog, int which) {  
		                	Infos.get(Integer.parseInt(poiString)).setLevel(LevellistItems.get(which));  
		                	Infos.get(Integer.parseInt(poiString)).setLevelID(LegacyLevellist.get(which).getID());  
		                	InfoAdapter.notifyDataSetChanged();   
		                	Log.i("abc", "i"+which) ;
		                }  
		              })  
		              .show();  
				}
				else
				alert("未找到数据");
			}
			else if(id == R.id.im_add6)
			{
				if(ReadOnly ==1)
			    	return;
			    
				final String poiString =String.valueOf(v.getTag());	           
				if(LegacyStatuslist!=null&&LegacyStatuslist.size()>0)
				{
					LegacyStatuslistItems.clear();
					for(int i=0;i<LegacyStatuslist.size();i++)
					{
						LegacyStatuslistItems.add(LegacyStatuslist.get(i).getName());
					}
					CharSequence[] colors=LegacyStatuslistItems.toArray(new CharSequence[LegacyStatuslistItems.size()]);  
		              new AlertDialog.Builder(LegacyProjectActivity.this)  
		              .setTitle("请选择完成状态")  
		              .setItems(colors, new DialogInterface.OnClickListener() {  
		                public void onClick(DialogInterface dialog, int which) {  
		                	Infos.get(Integer.parseInt(poiString)).setCompletion_status(LegacyStatuslistItems.get(which));  
		                	Infos.get(Integer.parseInt(poiString)).setCompletion_statusID(LegacyStatuslist.get(which).getID());
	
		                	// Status id 2 is the one that needs a completion date: choosing it
		                	// stamps today, and any other status clears the date. validate and
		                	// save check the same id.
		                	if(LegacyStatuslist.get(which).getID()==2)
		                	{
		                		Infos.get(Integer.parseInt(poiString)).setCompletion_date(BaseActivity.getNowDate());
	
		                	}
		                	else
		                	{
		                		Infos.get(Integer.parseInt(poiString)).setCompletion_date("");
		                	}
		                	InfoAdapter.notifyDataSetChanged();   
		                	Log.i("abc", "i"+which) ;

		                }  
		              })  
		              .show(); 
				}	         
				else
				alert("未找到数据");
			}
			else if(id == R.id.im_add7)
			{
				if(ReadOnly ==1)
			    	return;
				final int posi=Integer.parseInt(String.valueOf(v.getTag()));	           
				// The completion date can be edited only while the row's status id is 2.
				if(Infos.get(posi).getCompletion_statusID()==2)
				{
					dateType=1;
					removeType=0;
					selectDateDialog1(posi,cxt);
				}
			}
			else if(id == R.id.im_add8)
			{
				if(ReadOnly ==1)
			    	return;
				final String poiString =String.valueOf(v.getTag());	           
				if(LegacyChecklist!=null&&LegacyChecklist.size()>0)
				{
					LegacyChecklistItems.clear();
					for(int i=0;i<LegacyChecklist.size();i++)
					{
						LegacyChecklistItems.add(LegacyChecklist.get(i).getName());
					}
					CharSequence[] colors=LegacyChecklistItems.toArray(new CharSequence[LegacyChecklistItems.size()]);  
		              new AlertDialog.Builder(LegacyProjectActivity.this)  
		              .setTitle("请选择验收情况")  
		              .setItems(colors, new DialogInterface.OnClickListener() {  
		                public void onClick(DialogInterface dialog, int which) {  
		                	Infos.get(Integer.parseInt(poiString)).setSituation(LegacyChecklistItems.get(which));
		                	Infos.get(Integer.parseInt(poiString)).setSituationID(LegacyChecklist.get(which).getID());
		                	InfoAdapter.notifyDataSetChanged();   
		                    Log.i("abc", "i"+which) ;
		                }  
		              })  
		              .show(); 
				}	         
				else
				alert("未找到数据");
			}
			else if(id == R.id.im_rateadd1)
			{
				String posi=String.valueOf(v.getTag());
			    // Only points removeType at the record list; it opens nothing.
			    removeType=1;
		    }
			
			else if(id == R.id.im_rateadd2)
			{
				String posi=String.valueOf(v.getTag());
				
			}
			else if(id == R.id.ly_rateadd3)//进入缩略图界面
			{
				int posi=Integer.parseInt(String.valueOf(v.getTag()));

		    	Intent intent = new Intent(cxt, PictureActivity2.class);
		    	intent.putExtra("position", posi);
		    	intent.putExtra("local", 1);
		    	// The picture screen gets type 0 for view-only and 3 for editable. It returns the
		    	// edited list under SELECTED_RATEPHOTO, along with the position it was given.
		    	if(ReadOnly ==1)
		    	  intent.putExtra("type", 0);
		    	else
		    		intent.putExtra("type", 3);
		    	
		    	List<Accessory> temp = Rates.get(posi).getAccList();
		    	
		    	ArrayList<Accessory> accessories = (ArrayList<Accessory>) temp;
		    	if (accessories == null)
		    		accessories = new ArrayList<Accessory>();
	            intent.putExtra("accessories",accessories);
	            // accessoriesid ties the pictures to the record's accessory id; phototype 30 and
	            // the message id are passed along unchanged.
	            intent.putExtra("accessoriesid",Rates.get(posi).getAccessoriesID());
	            intent.putExtra("phototype",30);
	            intent.putExtra("outId",mMsgID);
	            
	            startActivityForResult(intent, SELECTED_RATEPHOTO);
			}
			else if (id == R.id.im_dh) {
	            String number = et_phone.getText().toString().trim();
	            String[] strs ;
	            // Numbers may be separated by an ASCII or a full-width comma, and the ASCII one
	            // wins when present. split always yields at least one element, so a single number
	            // dials at once and several open the choice dialog.
	            if(number.contains(",")){
	            	 strs = number.split(",");
	            }else {
	            	strs = number.split("，");
				}
	    		if(strs!= null){
					if(strs.length==1){
	        		    Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+strs[0].trim()));
	        		    startActivity(intent); 
	        		}else if(strs.length>1){
	        			List<String> list = new ArrayList<String>();
	        			for(int i =0;i<strs.length;i++){
	        				list.add(strs[i]);
	        			}
	        			showSelectPhoneDialog(list);
	        		}
    	     	}
         }
			
		}
	};
	


	/**
	 * 监听屏幕改变事件
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Records the vertical offsets of the attachment view and the two list headers. The scroll
		// code calls this method directly first, so the offsets match the layout after rows are
		// added.
		top3 = av_device.getTop();
		top5= tv_info.getTop();
		top8 = tv_rate.getTop();

	}

	/**
	 * 日期改变的回调
	 */
	private DatePickerDialog.OnDateSetListener dateCallBack = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// isDealData, set by the click handler, picks the target field; the deal date also
			// gets the current time appended.
			if(!isDealData)
			{
				etDate.setText(  year + "-" + CommonHelper.doubleFormat(month + 1) + "-" + CommonHelper.doubleFormat(day) );
			}
			else
				dtDealDate.setText(  year + "-" + CommonHelper.doubleFormat(month + 1) + "-" + CommonHelper.doubleFormat(day) + getNowTime());
		}
		
	};
	
	 /**
	  * Lookup data from GetBaseInfoForLegacy. The lists start empty, so name resolution, spinners
	  * and choice dialogs find nothing until Msg_Get_Base_Info fills them.
	  */
	 private LegacyBaseBean LegacyBase=new LegacyBaseBean();
     private LegacyItemsbean LegacyItems=new LegacyItemsbean();
     private LegacyConstructUnitsbean LegacyConstructUnits=new LegacyConstructUnitsbean();
	 private List<LegacyBaseItemBeam> LegacyModelist=new ArrayList<LegacyBaseItemBeam>();
	 private List<LegacyBaseItemBeam> LegacyHouseStatuslist=new ArrayList<LegacyBaseItemBeam>();
	 private List<LegacyBaseItemBeam> LegacyLevellist=new ArrayList<LegacyBaseItemBeam>();
	 private List<LegacyBaseItemBeam> LegacyStatuslist=new ArrayList<LegacyBaseItemBeam>();
	 private List<LegacyBaseItemBeam> LegacyChecklist=new ArrayList<LegacyBaseItemBeam>();



	private CommonHelper.LegacySpinnerAdapter ModeAdapter;
	private CommonHelper.LegacyAreasSpinnerAdapter AreasAdapter;

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	/**
	 * 客户投诉日期改变的监听器
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Calendar calendar = Calendar.getInstance();
		// Any dialog id gives a date picker that starts today and reports to dateCallBack.
		return new DatePickerDialog(cxt, dateCallBack, calendar
				.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
				.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * 消息处理器
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 1: the workflow wants the next users chosen. msg.obj is the candidate list,
			// passed as key to the multi-select picker, whose result arrives under SELECTEMPLOYEE.
			if (msg.what == 1) {
				hideLoadingBar();
				String str = "";
				if(msg.obj!=null)
				str=msg.obj.toString();
				Log.i(LegacyProjectActivity.tag, "str = "+str);
				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				if(!TextUtils.isEmpty(str))
					intent.putExtra("key", str);
				intent.putExtra("title","选择职员");
				startActivityForResult(intent, SELECTEMPLOYEE);
				
			}else if(msg.what == 2){
				
				// Message 2: no user choice is needed, so a new bill is submitted and an existing
				// one approved directly.
				if(mIsAddNew){
					submitToServer();
				}else{
					Approval(1);
				}

			}
			else if(msg.what== 3)//重新计算各明细的保修状态
		    { 
				// Message 3 follows every change of registration date, room or area.
				for(int i=0;i<Infos.size();i++)
   					TureSafeStatus(i);
		    }
			
			else if(msg.what==10)
			{
				// Message 10 is the shared failure path of the async tasks here; msg.obj must be a
				// String or null.
				String error = (String) msg.obj;
				
				if(error!=null)
					alert(error);
				hideLoadingBar();
			}
			else if(msg.what==11)
			{
				// Messages 11 and 12 come from addinfo and addrate; 11 also shows the record list
				// again after addinfo hid it.
				onWindowFocusChanged(true);
				sv_complain.smoothScrollTo(0, top5);
				lv_addrateitem.setVisibility(View.VISIBLE);
			}
			else if(msg.what==12)
			{
				onWindowFocusChanged(true);
				sv_complain.smoothScrollTo(0, top8);
			}
			else if (msg.what == Msg_Get_Base_Info) {
				hideLoadingBar();
				// The Intent is read and an existing bill requested before this reply is parsed;
				// fillData, reached through that request, resolves ids against the lists parsed
				// below.
				GetOnComplainBill();
				String data = (String) msg.obj;
				Log.e(tag, data);
				try {
					// Each lookup list is replaced only when its section is present; a missing
					// section keeps the earlier list.
					LegacyBase = XmlHelper.deSerializeLegacyBase(data);
					if (null != LegacyBase)
					{
						if(null != LegacyBase.getLegacyMode())
						{
							LegacyModelist = LegacyBase.getLegacyMode().getLegacyModelist();
						}

						if(null != LegacyBase.getLegacyHouseSta())
						{
							LegacyHouseStatuslist = LegacyBase.getLegacyHouseSta().getHouseStatus();
						}

						if(null != LegacyBase.getLegacyLevel())
						{
							LegacyLevellist = LegacyBase.getLegacyLevel().getLegacyLevel();
						}

						if(null != LegacyBase.getLegacyStatus())
						{
							LegacyStatuslist = LegacyBase.getLegacyStatus().getLegacyStatus();
						}

						if(null != LegacyBase.getLegacyCheck())
						{
							LegacyChecklist = LegacyBase.getLegacyCheck().getLegacyCheck();
						}
					}

					//阶段保修下拉框
						spKind.setEnabled(true);
						ModeAdapter = new CommonHelper.LegacySpinnerAdapter(cxt, 0, LegacyModelist);
						ModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spKind.setAdapter(ModeAdapter);


					//房号类型下拉框
						sp_roomType.setEnabled(true);
						roomTypeAdapter = new CommonHelper.LegacySpinnerAdapter(cxt, 0, LegacyHouseStatuslist);
						roomTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						sp_roomType.setAdapter(roomTypeAdapter);

				} catch (Exception e) {
					e.printStackTrace();
				}


			}
			else if (msg.what == Msg_Get_LegacyItem) {
				hideLoadingBar();
				String data = (String) msg.obj;
				Log.e(tag, data);
				try {
					LegacyItems = XmlHelper.deSerializeLegacyItems(data);

				} catch (Exception e) {
					e.printStackTrace();
				}


			}else if (msg.what == Msg_Get_ConstructUnit) {
				hideLoadingBar();
				String data = (String) msg.obj;
				Log.e(tag, data);
				try {
					LegacyConstructUnits = XmlHelper.deSerializeLegacyConstructUnits(data);
					
                    // Exactly one returned unit is filled in automatically. Zero or several units
                    // leave the row to the manual unit picker.
                    if(LegacyConstructUnits!=null&&LegacyConstructUnits.getList()!=null)
                    {
                    	if(LegacyConstructUnits.getList().size()==1)
                    	{
                    	Infos.get(ParamPosition).setUnit(LegacyConstructUnits.getList().get(0).getName());
			        	Infos.get(ParamPosition).setUnitID(LegacyConstructUnits.getList().get(0).getID());
                    	InfoAdapter.notifyDataSetChanged();   
                    	// In chain mode the next row is queried if it has an item and a location
                    	// is set. The chain ends after the last row or at the first row without an
                    	// item: with item ids 5, 0 and 7, only the first row is queried.
                    	if(GetConstructUnitType==1)
                    	{
                    	ParamPosition = ParamPosition + 1;
                    	if(ParamPosition == Infos.size())
                    	{
                    		return;
                    	}
                    	if(Infos.get(ParamPosition).getLegacyItemID()!=0&&(Param.getAreaId()!=0||Param.getBuildId()!=0))
        		    	   GetConstructUnit(ParamPosition);
                    	}
                    	}
                    	else if (LegacyConstructUnits.getList().size()!=1)
                    	{
                    	if(GetConstructUnitType==1)
                    	{
                    	ParamPosition = ParamPosition + 1;
                    	if(ParamPosition == Infos.size())
                    	{
                    		return;
                    	}
                    	if(Infos.get(ParamPosition).getLegacyItemID()!=0&&(Param.getAreaId()!=0||Param.getBuildId()!=0))
        		    	   GetConstructUnit(ParamPosition);
                    	}
                    	}
                    }
                    else
                    {
                    	if(GetConstructUnitType==1)
                    	{
                    	ParamPosition = ParamPosition + 1;
                    	if(ParamPosition == Infos.size())
                    	{
                    		return;
                    	}
                    	if(Infos.get(ParamPosition).getLegacyItemID()!=0&&(Param.getAreaId()!=0||Param.getBuildId()!=0))
        		    	   GetConstructUnit(ParamPosition);
                    	}
                    	
                    }

				} catch (Exception e) {
					e.printStackTrace();
				}


			}
			   else if (msg.what == 8000) {
			   
				   // Message 8000 carries an image path, kept for the request-30 result.
				   theLarge = (String) msg.obj;
			   
			   }
			    else if (msg.what == 276) {
					// Messages 276 and 277 scroll to the attachment view after a 500 ms delay.
					handler.postDelayed(runnable, 500);
				} else if ( msg.what == 277)
				{
						handler.postDelayed(runnable, 500);
				}

		}
	};
	
    /**
     * Scrolls to the attachment view's recorded offset; any exception is ignored.
     */
    private Runnable runnable = new Runnable() {  
    	  
        @Override  
        public void run()  
        {  

        	try{
        		onWindowFocusChanged(true);
        	  sv_complain.smoothScrollTo(0, top3);
        	}catch(Exception er){}

        }  
    };
    
    /**
     * Offsets set by onWindowFocusChanged: top3 for attachments, top5 for the rows header, top8
     * for the records header.
     */
    int top3=0;
    int top5=0;
    int top8=0;

	/**
	 * request结果回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This first chain handles the user choice before routing and the drawing screen's result,
		// whatever the result code.
		if(requestCode == SELECTEMPLOYEE){
			if (null == data) {
				hideLoadingBar();
				alert("没有选择用户");
				return;
			}
			String userIds = data.getStringExtra("id");
			// Picker ids use ';' separators and are turned into commas; with no ids, mUserList
			// keeps its earlier value.
			if(!TextUtils.isEmpty(userIds))
				mUserList=userIds.replace(';', ',');

			if(mIsAddNew){
				loading(cxt, "正在提交...");
				submitToServer();
			}else{
				loading(cxt, "正在处理...");
				Approval(1);
			}
		}else if (requestCode == 6789) {
			if (data == null) {
				return;
			}
			String url = data.getStringExtra("url");
			if (url != null && !url.equals("")) {
				// The drawing screen returns the saved image URL; it is added to the attachment
				// view and the page scrolls to it after 200 ms.
				av_device.updateAccessoryView(url);
				handler.postDelayed(runnable, 200);
			}
		}
		// Second chain: RESULT_OK handles only requests 30 and 31. Every picker below is reached
		// only when the result code is not RESULT_OK, and the customer and room pickers must
		// return exactly 1.
		if (resultCode == RESULT_OK)
        {
			if (requestCode == 30)
			{
				// Request 30 uses the path from message 8000, and 31 the URI in the returned
				// intent. Both open the drawing screen, whose result returns as 6789.
				Intent intent = new Intent(cxt, ImageTuyaActivity.class);
				intent.putExtra("path", theLarge);
				intent.putExtra("position", 0);
				startActivityForResult(intent, 6789);
			}else if (requestCode == 31)
			{
				Intent intent = new Intent(cxt, ImageTuyaActivity.class);
				intent.putExtra("path", getUriString(this, data));
				intent.putExtra("position", 0);
				startActivityForResult(intent, 6789);
			}
        }
		else if(requestCode == SELECTED_Empolyee)//责任人
		{
			if(null == data){
				hideLoadingBar();
				alert("没有选择责任人");
				return;
			}

	    // Responsible person: the name is shown and the id kept for save.
	    Employee worker = (Employee)data.getSerializableExtra("employee");
	    if (null != worker) 
		{
			autoCustomer.setText(worker.getName());
			EmpolyeeID=worker.getEmployeeID();
		}
									
		}else if(requestCode == REQUESTCODE_DEPT)
		{
			if (null == data) {
				alert("没有选择部门");
				return;
			}
			Serializable obj = data.getSerializableExtra("SelectValue");
			if (null != obj) 
			{
				// The department comes back as a ContentValue: its text is shown and its value
				// stored as DepartmentID.
				ContentValue content = (ContentValue) obj;
				auto_department.setText(content.getText());
				DepartmentID=content.getValue();


			}
		}else if(requestCode ==AFTERSELECTEMPLOYEE){
			// After submit or approval, dealSelectedUser runs even when no data came back; it
			// finishes the screen only if mUserList is not empty.
			String id = "";
			if (null != data) {
				id=data.getStringExtra("id");
				if(data.getStringExtra("name")!=null){
					autoCustomer.setText(data.getStringExtra("name").replace(';', ','));
					autoCustomer.setFocusable(false);
				}
			}else{
				alert("没有选择用户");
			}
			if(!TextUtils.isEmpty(id))
				mUserList=id.replace(';', ',');
		
				dealSelectedUser(mBillID);
		}
		else if (requestCode == SELECTED_COMMUNICATE)
		{
			if (null != data && data.getStringExtra("Activity").equals("finish"))
				{
				setResult(2);
				finish();
				}
		}
		else if(requestCode == SELECTED_CODE && resultCode == 1) {//客户投诉单中选择客户
			if (null == data) {
				
				return;
			}

				CustomerInfo customerInfo = (CustomerInfo)data.getSerializableExtra("customer");
				
				if (null != customerInfo&&customerInfo.getName()!=null) 
				{
					CustomerName=customerInfo.getName();
					CustomerNumber=customerInfo.getCode();
					autoCustomer.setText(CustomerName);
					autoCustomer.setFocusable(false);
				}

		}
		else if(requestCode ==SELECTED_ROOM && resultCode == 1){
			if (null == data) {
				
				return;
			} 

			 // HouseID takes the room id, but the unit lookup below uses the room's build id;
			 // BuildDate becomes the warranty start.
			 Room room=(Room)data.getSerializableExtra("room");
			 if(room!=null&&room.getNumber()!=null){
					autoRoom.setText(room.getNumber());
					autoRoom.setFocusable(false);
					HouseID=room.getID();
					BuildDate=room.getBuildDate();	
					
					List<RoomCustomer> customers = room.getCustomers().getList();
					// The room's first customer, if any, fills the contact name and phone, and the
					// call icon follows the phone text.
					if (null != customers && customers.size() > 0) {
						RoomCustomer customer = customers.get(0);
						et_customer.setText(customer.getName());
						et_phone.setText(customer.getPhone());
						if(!TextUtils.isEmpty(et_phone.getText().toString().trim())){//有号码显示按钮可以拨打
							im_dh.setVisibility(View.VISIBLE);
						}else {
							im_dh.setVisibility(View.GONE);
						}
					}
					// Recomputes warranty status for all rows with the new build date.
					Message msg = handler.obtainMessage();
					msg.what = 3;
					handler.sendMessage(msg);
					
					Param.setBuildId(room.getBuildID());
					Param.setAreaId(0);
	
					// Starts the unit chain at the first row that has an item; later rows follow
					// one reply at a time.
					for(int j=0;j<Infos.size();j++)
				    {
				     if(Infos.get(j).getLegacyItemID()!=0)
				    	{
				    	GetConstructUnitType=1;
				    	GetConstructUnit(j);
				    	break;
				    	}
				
				    }
					
			 }
		}
		else if(requestCode ==SELECTED_AREA){
			if (null == data) {
				
				return;
			} 
            Area = (LegacyAreabean)data.getSerializableExtra("Area");

			if (null!= Area&&Area.getName()!=null) 
			{
					auto_areaEquipment.setText(Area.getName());
					autoRoom.setFocusable(false);
					AreaID=Area.getID();
					BuildDate=Area.getBuildDate();	
					
					EmployeeDb ed = new EmployeeDb();
					
	    			// The area's default employee is looked up in the local employee table and
	    			// becomes the responsible person when found; the database is closed right
	    			// after.
	    			SortModel employee = ed.getEmployeeInfoByEmployeeId(String.valueOf(Area.getEmployeeID()));
	    			DatabaseManager.getInstance().closeDatabase();
	    				
					if (null != employee) 
					{
						     autoCustomer.setText(employee.getName());
						     EmpolyeeID=Area.getEmployeeID();
					}
					
					Message msg = handler.obtainMessage();
					msg.what = 3;
					handler.sendMessage(msg);
					
					Param.setBuildId(0);
					Param.setAreaId(AreaID);
					// An area has no house status, so the room-type choices are cleared and the
					// spinner disabled.
					HouseStatusID=0;
					if (roomTypeAdapter != null)
					{
						roomTypeAdapter.clear();
					}

					sp_roomType.setEnabled(false);
					
				    for(int j=0;j<Infos.size();j++)
				    {
				    	if(Infos.get(j).getLegacyItemID()!=0)
				    	{
				    	GetConstructUnitType=1;
				    	GetConstructUnit(j);
				    	break;
				    	}
	
				    }
			}		
		}
		
		//工程项目后确定施工单位
     	else if(requestCode ==SELECTED_ITEM){
			if (null == data) {
				
				return;
			} 
             Item = (LegacyItembean)data.getSerializableExtra("Item");
					// The item choice fills the row's title, limit and warranty period, then
					// recomputes that row's status.
					Infos.get(Integer.parseInt(addConstructUnitsPosi)).setTital(Item.getName());
					Infos.get(Integer.parseInt(addConstructUnitsPosi)).setLimit(String.valueOf(Item.getLimit()));
					Infos.get(Integer.parseInt(addConstructUnitsPosi)).setSafePeriod(String.valueOf(Item.getSafePeriod()));
					TureSafeStatus(Integer.parseInt(addConstructUnitsPosi));		//保修状态
					
					Infos.get(Integer.parseInt(addConstructUnitsPosi)).setLegacyItemID(Item.getID());
					// GetConstructUnitType 0 keeps the reply handler from moving on to other rows.
					// With no location set, the unit has to be picked by hand.
					GetConstructUnitType=0;
					if(Param.getAreaId()!=0||Param.getBuildId()!=0)
		    	       GetConstructUnit(Integer.parseInt(addConstructUnitsPosi));
					
					InfoAdapter.notifyDataSetChanged(); 
		}
     	else if(requestCode ==SELECTED_UNIT){
			if (null == data) {
				
				return;
			} 
             Unit = (LegacyConstructUnitbean)data.getSerializableExtra("Unit");
					// A manual unit choice overrides any unit the lookup filled in.
					Infos.get(Integer.parseInt(addConstructUnitsPosi)).setUnit(Unit.getName());
					Infos.get(Integer.parseInt(addConstructUnitsPosi)).setUnitID(Unit.getID());
					InfoAdapter.notifyDataSetChanged();    		
		}
		else if(requestCode == SELECTED_RATEPHOTO && data != null)
		{
			// The picture screen returns the position it was given, so the list lands on the right
			// record.
			int pos = data.getIntExtra("position", 0);
			List<Accessory> acc = (List<Accessory>) data.getSerializableExtra(
					"AccList");
			Rates.get(pos).setAccList(acc);
			RateAdapter.notifyDataSetChanged();
		}
		
	}

	/**
	 *       添加工程保修明细
	 */
	private void addinfo()
	{
		// New rows start with detail id 0, today's date and empty texts. Item, unit and status
		// stay unchosen, which save and validate reject.
		LegacyProjectInfo info = new LegacyProjectInfo();
		info.setDetailID(0);
		info.setTital("");
		info.setQuestion("");
		info.setUnit("");
		info.setDate(getNowDate());
		info.setLimit("");
		info.setLevel("");
		info.setCompletion_status("");
		info.setCompletion_date("");
		info.setSituation("");
		info.setCompletion("");
		info.setOpinion("");
		Infos.add(info);
		// A fresh adapter is created for each added row instead of notifying the old one.
		InfoAdapter = null;
		AddLegacyProjectInfoItemAdapter1 adapter = InfoAdapter = new AddLegacyProjectInfoItemAdapter1(Infos, cxt,
				clickListener, ReadOnly);


		lv_addinfoitem.setAdapter(adapter);
		if(Infos.size() != 0)
		{
			tv_info.setVisibility(View.VISIBLE);
		}
		// The record list is hidden while message 11 scrolls to the rows header; that message
		// shows it again.
		lv_addrateitem.setVisibility(View.GONE);
		 Message msg = handler.obtainMessage();
		 msg.what = 11;
		 handler.sendMessage(msg);
		
	}

	/**
	 *          添加工程保修登记
	 */
	private void addrate()
	{
		LegacyProjectRate rated = new LegacyProjectRate();
		rated.setProgressID(0);
		// Records default to the current date and time, joined exactly as getNowDate and
		// getNowTime return them.
		rated.setDate(getNowDate()+getNowTime());
		rated.setContent("");
		rated.setRemark("");
		Rates.add(rated);
		RateAdapter = null;
		AddLegacyProjectRateItemAdapter1 adapter1 = RateAdapter = new AddLegacyProjectRateItemAdapter1(Rates, cxt,
				clickListener, ReadOnly);
			lv_addrateitem.setAdapter(adapter1);
		if(Rates.size() != 0)
		{
			tv_rate.setVisibility(View.VISIBLE);
			
		}
		
		Message msg = handler.obtainMessage();
		msg.what = 12;
		handler.sendMessage(msg);
		
	}
	
	private void IsSelectedUser() {
		EditText et_content = $(EditText.class, R.id.et_sug);
		// An approval opinion is required only when disagreeing; selectedUserAsync then decides
		// whether handlers must be picked.
		if (TextUtils.isEmpty(et_content.getText().toString()) && !mIsAgree) {
			alert("请填写审批意见");
			et_content.requestFocus();
			return;
		}
		
		selectedUserAsync();
		
	}
	
	private boolean validate() {
		// Read-only approvals skip every check.
		if(ReadOnly ==1)
			return true;
		
		// Disagreeing on an existing bill needs only an opinion; rows are not checked.
		if (!mIsAddNew && !mIsAgree)
		{
				EditText et_content = $(EditText.class, R.id.et_sug);
				if (TextUtils.isEmpty(et_content.getText().toString())) {
					alert("请填写审批意见");
					et_content.requestFocus();
					return false;
				}
		}
		else
		{
			// Existing bills check every row in order and stop at the first missing item, unit,
			// status or completion date. New bills pass here because save checks them itself.
			if(!mIsAddNew && Infos.size()>0)
			{
				for(int i=0;i<Infos.size();i++)
				{
					if(Infos.get(i).getLegacyItemID()==0)
					{
						alert("请选择明细中工程项目");
						return false;
					}
					if(Infos.get(i).getUnitID()==0)
					{
						alert("请选择明细中施工单位");
						return false;
					}
					if(Infos.get(i).getCompletion_statusID()==0)
					{
						alert("请选择明细中完成状态");
						return false;
					}
					if(Infos.get(i).getCompletion_statusID()==2&&TextUtils.isEmpty(Infos.get(i).getCompletion_date()))
					{
						alert("请选择明细中已完成时间");
						return false;
					}
					
				}
			
			
			}
		}

		return true;
	}
	
	/**
	 * AddFlag is 1 for agree and disagree and 2 for bt_save; read-only replaces it with 3 and
	 * sends an empty XML.
	 */
	private void Approval(int AddFlag) {
		
		EditText et_content = $(EditText.class, R.id.et_sug);
		// The opinion text in et_sug is sent with the approval.
		String msg = et_content.getText().toString();
		
		if(!validate())
			return ;
		List<LegacyBillbean> resultTree = new ArrayList<LegacyBillbean>();
		LegacyBillbean bill = getLegacyBill();
		resultTree.add(bill);
		String xml = CommonHelper.createLegacyApproveXml(resultTree);
		Log.i("xml",xml);
		if(ReadOnly ==1)
		{
			xml="";
			AddFlag=3;
		}
		loading(cxt, "正在处理...");

		// mIsSave is recomputed from the flag, so the success callback knows whether to expect a
		// Boolean or workflow JSON.
		mIsSave = (AddFlag == 2);
		AsyhncApprove mAsyhnc = new AsyhncApprove(cxt, mMsgID, msg, xml, mUserList,3,AddFlag);
		mAsyhnc.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object result) {

				if (result != null) {
					if(mIsSave){
						if((Boolean)result == true){
							hideLoadingBar();
							alert("保存成功");
							setResult(2);
							finish();
							
						}else{
							hideLoadingBar();
							alert("保存失败");
						}
					}else{
						// Non-save replies go to IsAfterSelectedUser, the same path a new
						// submission takes.
						IsAfterSelectedUser(result.toString());
					}
				}
			}
		});
		mAsyhnc.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object result) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});

		// mIsAgree tells the task whether this is an agree or a disagree.
		mAsyhnc.execute(mIsAgree);

	}
	
	/**
	 * 删除本地单据
	 */
	protected void delete() {
		new AlertDialog.Builder(cxt).setTitle("确定删除吗?")
				.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(android.content.DialogInterface dialog,int which) {
						// Removes the local complaint record by mComplain's id. Any exception is
						// swallowed, so a failure shows nothing and the screen stays open.
						try {
							ComplainDb dtDB = new ComplainDb();
							dtDB.delete(mComplain.getID());
							DatabaseManager.getInstance().closeDatabase();
							alert("刪除成功");
							finish();
						} catch (Exception e) {
						}
					}
				}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(android.content.DialogInterface dialog,int which) {
					}
				}).show();

	}
	
	/**
	 * 跳转到 房屋保修列表界面
	 */
	private void list() {
		Intent intent = new Intent(cxt, MyApplicationActivity.class);
		// Entity id 2271944 is the same one passed to the workflow queries in selectedUserAsync
		// and GetNowDealer.
		intent.putExtra("EntityID", 2271944);
		intent.putExtra("Title", "房屋保修列表");
		startActivity(intent);
	}

	/**
	 * 保存并送审
	 */
	private void save() {
		// Checks stop at the first failure, in this order: warranty stage, department, responsible
		// person, area or room, each record's date and content, at least one row, then each row's
		// item, unit, status and completion date.
		if (ModeID==0) {
			alert("请选择阶段保修");

			return;
		}
		if (DepartmentID==0) {
			alert("请选择跟进部门");

			return;
		}
		if (EmpolyeeID==0) {
			alert("请选择跟进责任人");
			return;
		}
		if (AreaID==0 && HouseID==0) {
			alert("请选择公共区域及房号");
			return;
		}
		
		if(Rates.size()>0)
		{
			for(int i=0;i<Rates.size();i++)
			{
			    if(TextUtils.isEmpty(Rates.get(i).getDate()))
				{
			    	alert("请选择登记时间");
			    	return ;
				}
			    
			    if(TextUtils.isEmpty(Rates.get(i).getContent()))
				{
			    	alert("请填写登记内容");
			    	return ;
				}
			}
		}
		
		if (Infos.size()==0) {
			alert("请增加工程明细");

			return;
		}
		
		
		//验证阶段工程保修
		if(Infos.size() > 0)
		{	
			for(int i=0;i<Infos.size();i++)
			{
			   if(Infos.get(i).getLegacyItemID()==0)
				{
					alert("请选择明细中工程项目");
					return;
				}
				if(Infos.get(i).getUnitID()==0)
				{
					alert("请选择明细中施工单位");
					return;
				}
				if(Infos.get(i).getCompletion_statusID()==0)
				{
					alert("请选择明细中完成状态");
					return;
				}
				//如果状态为已完成的话，完成日期为必填
				if(Infos.get(i).getCompletion_statusID()==2&&Infos.get(i).getCompletion_date().equals(""))
				{
					alert("请选择明细中已完成的完成时间");
					return;
				}
			}	
			
		
		}

		// The opinion and process fields are required only when isHandle is set and isUnderLine is
		// not.
		if (isHandle && !isUnderLine){
			if(TextUtils.isEmpty(etOpinion.getText())) {
				alert("请输入整改意见");
				etOpinion.requestFocus();
				return;
			}
			if(TextUtils.isEmpty(etProcess.getText())) {
				alert("请输入解决过程");
				etProcess.requestFocus();
				return;
			}
		}
		// Only after every check passes is the bill marked new, which sends message 2 and the
		// user-choice result to submitToServer.
		mIsAddNew = true;
		loading(cxt, "正在提交...");
		selectedUserAsync();		

	}

	private void selectedUserAsync(){
			// Asks the workflow, for the message id and entity 2271944, whether the next users
			// must be chosen. The reply is JSON with IsSelected and, when true, UserList.
			WorkFlowSelectedUserAsync mAsyhnc = new WorkFlowSelectedUserAsync(
					cxt, mMsgID, 2271944);
			mAsyhnc.OkListenerSource.addListener(new MyEventListener() {
				@Override
				public void doEvent(Object sender, Object result) {
					if (result != null) {
						String strjson = result.toString();
						Log.i("wj",strjson);
						// An empty reply or a JSON error sends no message, so neither message 1
						// nor 2 runs.
						if (!TextUtils.isEmpty(strjson)) {
							try {
								JSONObject obj = new JSONObject(strjson);
								boolean isSelectUser = obj.getBoolean("IsSelected");
								if (isSelectUser) {
									String userList = obj.getString("UserList");
									Message msg = handler.obtainMessage();
									msg.what = 1;
									msg.obj = userList;
									handler.sendMessage(msg);
								} else {
									handler.sendEmptyMessage(2);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				}
			});

			mAsyhnc.FailedListenerSource.addListener(new MyEventListener() {
				@Override
				public void doEvent(Object sender, Object result) {
					Message msg = handler.obtainMessage();
					msg.what = 10;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			});

			mAsyhnc.execute();
	}
	private void submitToServer() {
		
		
		// Builds the bill from the form and wraps it in a one-element list for createLegacyXml;
		// the reply goes to IsAfterSelectedUser.
		LegacyBillbean newLegacy =getLegacyBill();
		CommonHelper.AsyncLegacy mRequest = new CommonHelper.AsyncLegacy(cxt);
		mRequest.failedListnerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object result) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		mRequest.okListnerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object result) {
				if (result != null) {
					IsAfterSelectedUser(result.toString());
					
				}
			}
		});
		List<LegacyBillbean> complains  = new ArrayList<LegacyBillbean>();
			complains.add(newLegacy);
		String xml = CommonHelper.createLegacyXml(complains);
		mRequest.execute(xml);
		
	}
	private void IsAfterSelectedUser(Object result) 
	{
		if (result == null) {
			return;
		}

		// The reply JSON holds IsSelected, id and Return. id becomes mBillID and Return becomes
		// htReturn, both needed by dealSelectedUser and getSelectedUserList.
		String strResult = result.toString();
		try {
			JSONObject obj = new JSONObject(strResult);
			boolean isSelectUser = obj.getBoolean("IsSelected");
			mBillID =Integer.parseInt(obj.getString("id"));
			htReturn = obj.getString("Return");
			// When users must be picked, the screen stays open for the picker; otherwise it
			// finishes with result 2.
			if (isSelectUser) {
				
					AfterSelectedUser();
			} else {
				
				hideLoadingBar();
				if(mIsAddNew){
					alert("提交成功");
				}else{
					alert("处理成功");
				}
				setResult(2);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	private void dealSelectedUser(int billID) {
		// Sends the chosen users for billID together with htReturn from the earlier reply; 510 is
		// passed unchanged.
		WorkFlowAfterSelectedUserAsync mAsyhnc = new WorkFlowAfterSelectedUserAsync(
				cxt, mMsgID, 510, billID, mUserList, htReturn);
		mAsyhnc.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object result) {
				// Only a non-empty user list closes the screen.
				if(!TextUtils.isEmpty(mUserList)){
					if(mIsAddNew){
						alert("提交成功");
					}else{
						alert("处理成功");
					}
					setResult(2);
					finish();
				}
			}
		});
		mAsyhnc.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object result) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		mAsyhnc.execute();

	}
	
	private void AfterSelectedUser() 
	{

			getSelectedUserList();

	}
	
	private void getSelectedUserList() {

				// Fetches candidate users keyed by htReturn; ';' separators become commas before
				// they go to the picker.
				GetWorkFlowAfterSelectedUserListAsync mAsyhnc = new GetWorkFlowAfterSelectedUserListAsync(
						cxt, htReturn);
				mAsyhnc.OkListenerSource.addListener(new MyEventListener() {
					@Override
					public void doEvent(Object sender, Object result) {
						String str = "";
						if (result != null) {
							str = result.toString().replace(';', ',');
							
						}
						hideLoadingBar();
						Log.i(LegacyProjectActivity.tag, "str = "+str);
						Intent intent = new Intent(cxt, WorkerSelectActivity.class);
						intent.putExtra("param", "more");
						if(!TextUtils.isEmpty(str)){
							intent.putExtra("key", str);
							// aftersubmit is added only when there are candidates, together with
							// the key.
							intent.putExtra("aftersubmit", true);
						}
						intent.putExtra("title","选择职员");
						startActivityForResult(intent, AFTERSELECTEMPLOYEE);
						
			
					}
				});
				mAsyhnc.FailedListenerSource.addListener(new MyEventListener() {
					@Override
					public void doEvent(Object sender, Object result) {
						Message msg = handler.obtainMessage();
						msg.what = 10;
						msg.obj = result;
						handler.sendMessage(msg);
					}
				});
				mAsyhnc.execute();

	}

	private LegacyBillbean getLegacyBill() {
		
		// Copies the current form into LegacyBill and returns that same instance; the live Infos,
		// Rates and accessoryList are handed to its setters.
		LegacyBill.setDate(etDate.getText().toString());
		LegacyBill.setModeID(ModeID);
		LegacyBill.setAreaID(AreaID);
		LegacyBill.setHouseID(HouseID);
		LegacyBill.setHouseStatusID(HouseStatusID);
		LegacyBill.setDepartmentID(DepartmentID);
		LegacyBill.setEmpolyeeID(EmpolyeeID);
		LegacyBill.setUserList(mUserList);
		LegacyBill.setLinkMan(et_customer.getText().toString());
		LegacyBill.setLinkPhone(et_phone.getText().toString());
		LegacyBill.setDescription(et_remark.getText().toString());
		LegacyBill.setImages(accessoryList);
		LegacyProjectInfos infos=new LegacyProjectInfos();
		LegacyProjectRates rates=new LegacyProjectRates();
		infos.setInfos(Infos);
		rates.setRates(Rates);
		LegacyBill.setInfos(infos);
		LegacyBill.setRates(rates);
		
		return LegacyBill;
	}

	private void GetNowDealer()
	{

        // The loading bar shown here is hidden at the end of fillData.
        loading(cxt, "正在拉取数据...");
		// Fetches the current handler, attachments, opinions and bill XML by source id, entity
		// 2271944 and bill id; the result is cast to GetOneNewsAndOpinions.
		GetNowDealerAsync mAsyhnc = new GetNowDealerAsync(cxt, mSourceID, 2271944, mBillID);
		mAsyhnc.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object result) {

				GetOneNewsAndOpinions responseResult = (GetOneNewsAndOpinions) result;
				String dealerName = responseResult.getDealer();
				String oneinfo = responseResult.ConvertDealData();
				Log.i("oneinfo", oneinfo);
				//展示接单人
				if (!TextUtils.isEmpty(dealerName))
				{
					$(FrameLayout.class, R.id.frame_complain).setVisibility(View.VISIBLE);
					$(TextBox.class, R.id.tv_complain_dealer).setText(dealerName);
				}
				//展示附件
				Accessories oneAccessories = responseResult.getAccessories();
				if (oneAccessories != null) {
					try
					{
						List<Accessory> accessories = oneAccessories.getAccessoryList();

						// accessoryList is cleared and refilled in place, because av_device and
						// getLegacyBill hold this same list; errors in this block are swallowed.
						accessoryList.clear();
						if (accessories != null && accessories.size() > 0)
							accessoryList.addAll(accessories);
						if (accessoryList != null && accessoryList.size() > 0)
						{
							av_device.bind(accessoryList);
						}
					} catch (Exception e)
					{
					}
				}

				//展示回复
				Opinions oneOpinions=responseResult.getOpinions();
				if(oneOpinions !=null) {
					List<Opinion> op = oneOpinions.getOpinions();
					if (op != null &&op.size()>0)
					{
						ov.setVisibility(View.VISIBLE);
						// The opinion view gets its data and context fields before bind; its list
						// height is then set by CommonHelper.setListViewHeight.
						ov.mDataSouce = op;
						ov.Type          = mType;
						ov.MsgID         = mMsgID;
						ov.IsCommunicate = IsCommunicate;
						try {
							ov.bind();
							CommonHelper.setListViewHeight(ov.getListView());
						} catch (Exception er) {Log.e("wj",er.toString());}
					}
				}

				if(!TextUtils.isEmpty(oneinfo)) {
					try {
						Log.i("拉取数据",oneinfo.toString());
						// The bill XML is deserialized and, when not null, replaces LegacyBill
						// before fillData copies it into the form.
						LegacyBillbean legacybill = XmlHelper.deLegacySerialize(oneinfo);
						if(legacybill!=null)
						{
							LegacyBill = legacybill;
							fillData();
						}
					} catch (Exception er) {Log.e("wj",er.toString());}

				}
			}
		});
		mAsyhnc.execute();

	}

  /**
   * Per-record attachment check started by fillData; posi is the record index, read from Rates
   * both in the background call and afterwards.
   */
  private class GetAccessoriesAsync extends AsyncTask<Void, Void, SoapObject> {
    	private int posi;
    	public GetAccessoriesAsync(int posi){
    		this.posi=posi;
    	}
		@Override
		protected SoapObject doInBackground(Void... params) {
			HashMap<String, Object> paramsMap = new HashMap<String, Object>();
			paramsMap.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
			paramsMap.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			paramsMap.put("AccID", Rates.get(posi).getAccessoriesID());
			SoapObject object = null;
			try {
				// Service errors are swallowed and leave a null result, which onPostExecute
				// ignores.
				object = ServiceHelper.Invoke("GetAccessoriesByID", paramsMap, cxt);
			} catch (Exception e) {

			}

			return object;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			if (result != null) {
				// Property 0 holds the XML response. On success its inner XML lists the
				// attachments, and a non-empty list sets the record's has-attachment text.
				String accString = result.getProperty(0).toString();
				if (!TextUtils.isEmpty(accString)) {
					ResponseResult responseResult =null;
					try {
						responseResult = XmlHelper.deResponseResultSerialize(accString);
						if(responseResult.isSuccess()){
							Log.i("accessories", responseResult.toString());
							Accessories accessories = XmlHelper.deAccessoriesSerialize(responseResult.toString());
							if(accessories!=null && accessories.getAccessoryList().size()!=0){
								Rates.get(posi).setIfhavepic("有附件");
								RateAdapter.notifyDataSetChanged();
							}
						}else{
							// A failed response shows the server's error message as a long toast.
							Toast.makeText(cxt, responseResult.getErrorMessage(), Toast.LENGTH_LONG).show();
						}
							
					}catch (Exception e){
						e.printStackTrace();
					}

				}

			}


		}

	}


	
}
