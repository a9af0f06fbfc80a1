/*
 * Drives a business-opportunity bill screen. It can create a new bill, process an existing one
 * with agree or disagree, or only reply to it. onCreate reads the bill ID, message ID, type and
 * flags from the launching intent and sets which controls show. When the stored ApiVersion is
 * 40500 or above, it loads seven dropdowns in a strict chain before the existing bill is fetched.
 * A new bill runs send, then a workflow pre-selection query, an optional approver picker and the
 * CreatePreCust SOAP call; approval paths go through Approval, and both successful calls reach
 * IsAfterSelectedUser. That step may open a second picker and call dealSelectedUser before the
 * screen closes with result 2, with fields such as bussinessManage, mUserList, mIsAddNew and
 * htReturn carrying data between the async callbacks and the Handler.
 */
package jeez.pms.mobilesys.businessmanage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.AutoCompleteEmployeeAdapter;
import jeez.pms.asynctask.AsyhncApprove;
import jeez.pms.asynctask.GetNowDealerAsync;
import jeez.pms.asynctask.GetTypeByEntityAsync;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.ReplyAsyhnc;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.Building;
import jeez.pms.bean.BussinessManage;
import jeez.pms.bean.BussinessManages;
import jeez.pms.bean.BussinessRoom;
import jeez.pms.bean.BussinessRooms;
import jeez.pms.bean.CommonItem;
import jeez.pms.bean.CommonItems;
import jeez.pms.bean.Community;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.CustomerInfo;
import jeez.pms.bean.Employee;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.Room;
import jeez.pms.bean.RoomCustomer;
import jeez.pms.bean.Rooms;
import jeez.pms.bean.SortModel;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.RoomDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.SelectCustomerActivity;
import jeez.pms.mobilesys.SelectDeptAndOrgActivity;
import jeez.pms.mobilesys.SelectRoomActivity;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.BussinessDetailsView;
import jeez.pms.view.DropdownListView;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 商机管理窗口
 * 类名称：BusinessManageActivity 
 */
public class BusinessManageActivity extends BaseActivity {

	public BusinessManageActivity() {
	}
	
	/**
	 * Attachment view for the bill; it is bound to the shared accessories list in initview, and
	 * GetNowDealer rebinds it after loading.
	 */
	private AccessoryView av_checkwork;
	private Context cxt;
	
	private AutoCompleteTextView auto_room,auto_customer,auto_employee,auto_org;
	private TextBox et_phone,et_telephone,et_email,et_remark;
	private ImageButton bt_back;
	private TextView titlestring;
	private Button bt_Send, btn_agree,btn_disagree;
	private ImageView imgbt_employee, imgbt_customer,imgbt_room, imgbt_org, imgbt_date;
	private EditText et_date,et_sug;
	private Button bt_Photo,bt_List;
	/**
	 * Request code for the approver picker shown before submitting or approving; onActivityResult
	 * then calls submitToServer or Approval(1).
	 */
	private static final int SELECTEMPLOYEE = 6;

	/**
	 * mBillID of 0 marks a new bill; IsAfterSelectedUser overwrites it with the "id" returned by
	 * the server before dealSelectedUser uses it.
	 */
	private int mMsgID,mBillID;//工作流信息id、单据ID
	/**
	 * Set by the agree/disagree buttons and passed to AsyhncApprove.execute; IsSelectedUser also
	 * reads it to decide whether an opinion is required.
	 */
	private boolean mIsAgree;//同意、不同意
	
	private LinearLayout ll_bt,bt_opinion,ll_content,ll_new_add;//评论多人/处理
	private OpinionsView ov_bussinessmanage;
	
	private String mSourceID;//单据代码
	private Button mPhoto;
	private static final int Select_PHOTO = 10;
	/**
	 * Request code for the picker opened by AfterSelectedUser; its result resets mUserList and
	 * then runs dealSelectedUser.
	 */
	private static final int AFTERSELECTEMPLOYEE = 7;
	/**
	 * When the activity started with this code returns Activity "finish", this screen also closes
	 * with result 2.
	 */
	private static final int SELECTED_COMMUNICATE = 8;
	
	private FrameLayout frame_work_dealer;
	private TextBox tv_work_dealer,et_billNo;
	/**
	 * Set to true only by send(). It chooses submitToServer over Approval(1) and picks the "提交成功"
	 * or "处理成功" message.
	 */
	private boolean mIsAddNew=false;
	private Button btnCommunicate;
	
	/**
	 * Customer name last taken from SelectCustomerActivity or from the loaded bill; getvalue
	 * compares the typed text with it to decide whether the customer ID still holds.
	 */
	private String customerName="";
	private TextView tv_cehui;
	/**
	 * Read from the "Config" preferences with default 0. The threshold 40500 gates the extra
	 * fields, the dropdown chain and which XML builder is used.
	 */
	private int ApiVersion;
	private SharedPreferences sp;
	/**
	 * Comma-separated user IDs from the pickers, after ';' is replaced by ','. It is sent with the
	 * bill, the approval and dealSelectedUser.
	 */
	private String mUserList="";
	/**
	 * "Return" string from the server's JSON reply. It is passed to both the after-submit
	 * user-list request and dealSelectedUser.
	 */
	private String htReturn;
	/**
	 * Rooms sent as the house list. The room picker replaces its contents, and GetNowDealer
	 * appends each loaded room to it.
	 */
	private List<SortModel> housesList = new ArrayList<SortModel>();
	private List<Accessory> accessories = new ArrayList<Accessory>();
	/**
	 * Path stored by handler message 8000. It is handed to ImageTuyaActivity when request 30
	 * returns RESULT_OK.
	 */
	private String theLarge="";
	private DropdownListView dlv_cust_type,dlv_cust_level,dlv_cust_from,dlv_cust_status,dlv_vist_type,dlv_hangye,dlv_relation,dlv_sex;
	private BussinessDetailsView detailsView;
	/**
	 * Intent extra "Type". getonebussinessmanage hides layoutll for 2 and 3 and shows the opinion
	 * bar for 1. The dropdown chain skips GetNowDealer only when it is 0.
	 */
	private int type;
	/**
	 * The single model instance edited by the pickers and by getvalue. GetNowDealer replaces it
	 * with the loaded bill so that its IDs carry over to the submission.
	 */
	private BussinessManage bussinessManage=new BussinessManage();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bussinessmanage);
		CommonHelper.initSystemBar(this);
		cxt = this;
		AppManager.getAppManager().addActivity(this);
		CrashHandler.getInstance().init(this);
		sp=getSharedPreferences("Config", Context.MODE_PRIVATE);
		// Read before initview because initview uses this value to decide whether the extra field
		// block and the room-detail view are visible.
		ApiVersion=sp.getInt("ApiVersion",0);
		// Views must be looked up before getonebussinessmanage and setlistener, because both
		// dereference these fields straight away.
		initview();
		Sync(cxt, this, 2);
		getonebussinessmanage();
		setlistener();
		// From 40500 on, the bill is fetched at the end of the dropdown chain so that saved values
		// can be selected in already-bound spinners. Below 40500, getonebussinessmanage fetches it
		// directly.
		if(ApiVersion>=40500){
			loading(cxt, "请稍候...");
			getTypeByEntityID(290);
		}
		
	}
	
	/**
	 * 一进来处于未处理/只可看
	 */
	private int  IsCommunicate=0,ReadOnly=0;
	/**
	 * Reads the launch extras into fields and then configures the screen for one of three modes:
	 * reply-only (IsCommunicate 1), an existing bill (KID > 0) or a new bill.
	 */
	private void getonebussinessmanage() {

		Intent intent = getIntent();
		mBillID = intent.getIntExtra("KID", 0);// 单据ID
		mMsgID = intent.getIntExtra("MsgID", 0);
		mSourceID = intent.getStringExtra("SourceID");
		type = intent.getIntExtra("Type", 0);
		IsCommunicate=intent.getIntExtra("IsCommunicate", 0);
		ReadOnly=intent.getIntExtra("ReadOnly", 0);
		//只能回复的状态
		if (IsCommunicate == 1) {
			btn_agree.setVisibility(View.GONE);
			btn_disagree.setVisibility(View.GONE);
			$(EditText.class, R.id.et_sug).setHint("请输入回复内容");
			btnCommunicate.setText("回复");
			btnCommunicate.setVisibility(View.VISIBLE);
		}
		// Any existing bill hides the submit buttons and the application list and first disables
		// adding attachments. Only type 1 with ReadOnly 0 turns attachment adding back on.
		if (mBillID > 0) {
			// 处理、只可看和已处理状态一样,测绘后添加可编辑状态可修改“即当来源于申请管理类型为2\3的且含有申请ID时，该布局可见”
			if (type == 2||type==3) {
				$(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
				if (mMsgID > 0) {
					tv_cehui.setVisibility(View.VISIBLE);
				}
			} 
			else if(type==1){
				$(LinearLayout.class, R.id.layoutll).setVisibility(View.VISIBLE);
				bt_opinion.setVisibility(View.VISIBLE);
				if(ReadOnly==0) mPhoto.setVisibility(View.VISIBLE);
			}
			ll_bt.setVisibility(View.GONE);// 处理button
			bt_List.setVisibility(View.GONE);
			av_checkwork.setAddBtnVisible(false);
			if(ApiVersion<40500) GetNowDealer();
			enableAllView(this, type);
			if(type==1&&ReadOnly==0){
				av_checkwork.setAddBtnVisible(true);
			}
		} else {
			// A new bill has no number yet. From 40500 on, an empty room-detail list is attached
			// to the model so that detailsView and later serialization get a non-null list.
			et_billNo.setVisibility(View.GONE);
			if(ApiVersion>=40500){
				BussinessRooms tb_RoomList = new BussinessRooms();
				List<BussinessRoom> List1=new ArrayList<BussinessRoom>();
				tb_RoomList.setList(List1);
				bussinessManage.setBussinessRooms(tb_RoomList);
				try {
					detailsView.bind(List1,type,ReadOnly);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * Fetches the bill, its dealer, its opinions and its attachments under entity 2270362. The
	 * callback fills the form from the first bill in the returned XML.
	 */
	private void GetNowDealer() {

		loading(cxt, "正在拉取数据...");
		GetNowDealerAsync nowDealerAsync = new GetNowDealerAsync(cxt, mSourceID,
				2270362, mBillID);
		nowDealerAsync.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object event) {
				hideLoadingBar();
				GetOneNewsAndOpinions newsAndOpinions = (GetOneNewsAndOpinions) event;
				String dealer = newsAndOpinions.getDealer();// 协同单的处理人
				if (!TextUtils.isEmpty(dealer)) {
					frame_work_dealer.setVisibility(View.VISIBLE);
					tv_work_dealer.setVisibility(View.VISIBLE);
					tv_work_dealer.setText(dealer);
				}
				Opinions oneinfoopinions = newsAndOpinions.getOpinions();// 协同单的处理
				Accessories accessories2 = newsAndOpinions.getAccessories();// 协同单的附件
				String oneinfoobject = newsAndOpinions.ConvertDealData();// 单据的具体内容
				Log.i("oneinfoobject", oneinfoobject);
				
				if (accessories2 != null) {
					try {
						List<Accessory> list = accessories2.getAccessoryList();
						// The list is cleared and refilled rather than replaced, because the same
						// list object is what getvalue passes to setImages.
						accessories.clear();
						if(list!=null&&list.size()>0)
							accessories.addAll(list);
						if(accessories != null&&accessories.size()>0){
							av_checkwork.bind(accessories);
						}
					} catch (Exception e) {
					}
				}
				if (oneinfoopinions != null) {
					List<Opinion> list1 = oneinfoopinions.getOpinions();
					if (list1 != null && list1.size() > 0) {
						ov_bussinessmanage.setVisibility(View.VISIBLE);
						ov_bussinessmanage.mDataSouce = list1;
						ov_bussinessmanage.Type =type;
						ov_bussinessmanage.MsgID =mMsgID;
						ov_bussinessmanage.IsCommunicate =IsCommunicate;
						try {
							ov_bussinessmanage.bind();
						} catch (Exception e) {
							Log.e("wj",e.toString());
						}
					}
				}
				// With no bill content, the method stops here, after the dealer, attachments and
				// opinions have already been shown.
				if(TextUtils.isEmpty(oneinfoobject))return;
				try {
					BussinessManages bussinessManages=XmlHelper.deBussinessManagesSerialize(oneinfoobject);
					if(bussinessManages == null) return;
					List<BussinessManage> droplist=bussinessManages.getList();
					if(droplist == null||droplist.size()<=0) return;
					// Only the first bill is used. Replacing the field keeps the server IDs, such
					// as customer, org and employee, for the next getvalue.
					bussinessManage=droplist.get(0);
					auto_customer.setText(bussinessManage.getCustomername());
					// Recording the loaded name means that an untouched customer field keeps its
					// customer ID when submitted.
					customerName=auto_customer.getText().toString();
					//版本号大于等于4.5的字段
					if(ApiVersion>=40500){
						et_billNo.setText(bussinessManage.getBillNO());
						et_person_id.setText(bussinessManage.getPersonID());
						// Selection is by position. bindSexData puts IDs 0, 1 and 2 at positions
						// 0, 1 and 2, so the ID doubles as the index.
						if(bussinessManage.getSexID()>0) dlv_sex.getSp().setSelection(bussinessManage.getSexID());
						et_address.setText(bussinessManage.getAddress());
						if(!TextUtils.isEmpty(bussinessManage.getCustomerType())) dlv_cust_type.setSpinnerItemSelectedByValue(bussinessManage.getCustomerType());
						if(!TextUtils.isEmpty(bussinessManage.getCustomerFrom())) dlv_cust_from.setSpinnerItemSelectedByValue(bussinessManage.getCustomerFrom());
						if(!TextUtils.isEmpty(bussinessManage.getCustomerLevel())) dlv_cust_level.setSpinnerItemSelectedByValue(bussinessManage.getCustomerLevel());
						if(!TextUtils.isEmpty(bussinessManage.getPreCustStatus())) dlv_cust_status.setSpinnerItemSelectedByValue(bussinessManage.getPreCustStatus());
						if(!TextUtils.isEmpty(bussinessManage.getCustomerVistType())) dlv_vist_type.setSpinnerItemSelectedByValue(bussinessManage.getCustomerVistType());
						if(!TextUtils.isEmpty(bussinessManage.getCurHangye())) dlv_hangye.setSpinnerItemSelectedByValue(bussinessManage.getCurHangye());
						if(!TextUtils.isEmpty(bussinessManage.getRelation())) dlv_relation.setSpinnerItemSelectedByValue(bussinessManage.getRelation());
						//房间明细
						BussinessRooms tb_RoomList1 = bussinessManage.getBussinessRooms();
						// A missing room-detail list is replaced with an empty one attached to the
						// model, as for a new bill.
						if(tb_RoomList1==null||tb_RoomList1.getList()==null){
							BussinessRooms tb_RoomList = new BussinessRooms();
							List<BussinessRoom> List1=new ArrayList<BussinessRoom>();
							tb_RoomList.setList(List1);
							bussinessManage.setBussinessRooms(tb_RoomList);
							try {
								detailsView.bind(List1,type,ReadOnly);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							try {
								detailsView.bind(tb_RoomList1.getList(),type,ReadOnly);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						detailsView.setOrgID(bussinessManage.getOrgId());
					}
					et_phone.setText(bussinessManage.getPhone());
					et_telephone.setText(bussinessManage.getTelephone());
					et_email.setText(bussinessManage.getEmail());
					auto_employee.setText(bussinessManage.getEmployeename());
					auto_org.setText(bussinessManage.getOrgname());
					et_date.setText(bussinessManage.getDate());
					et_remark.setText(bussinessManage.getDescription());
					Rooms roomList=bussinessManage.getRooms();
					//房间信息的显示
					String rooms="";	
					if(roomList!=null){
						List<Room> list = roomList.getList();
						if(list!=null&&list.size()>0){
							for (Room room : list) {
								rooms+=room.getNumber()+";";
								SortModel castomer=new SortModel();
								castomer.setId(room.getID());
								castomer.setNumber(room.getNumber());
								// Only the first customer of a room is read. Type 1 sets
								// ResidentID, 2 sets LesseeID and 3 sets OwnerID; any other type
								// leaves all three unset.
								if(room.getCustomers() != null&&room.getCustomers().getList()!=null&&room.getCustomers().getList().size()>0&&room.getCustomers().getList().get(0)!= null&&((RoomCustomer) room.getCustomers().getList().get(0)).getType()!=0){
									int t=((RoomCustomer) room.getCustomers().getList().get(0)).getType();
									switch(t){
									case 1:
										castomer.setResidentID(((RoomCustomer) room.getCustomers().getList().get(0)).getId());
										break;
									case 2:
										castomer.setLesseeID(((RoomCustomer) room.getCustomers().getList().get(0)).getId());
										break;
									case 3:
										castomer.setOwnerID(((RoomCustomer) room.getCustomers().getList().get(0)).getId());
										break;
									}
								}
								housesList.add(castomer);
							}
							auto_room.setText(rooms);
						}
					}
					// Read-only bills are disabled after the fields are filled, so the loaded
					// values still appear.
					if(ReadOnly==1) {
					enableAllView(ll_content, type,false);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.e("devlog",e.toString());
				}
			}
		});

		nowDealerAsync.execute();
	
	}

	/**
	 * 同意/不同意的审批处理
	 * @param flag
	 */
	private void Approval(final int flag) {
		// Sends the approval. The bill XML format depends on ApiVersion, and the approver list
		// comes from mUserList.
		EditText et_sug = $(EditText.class, R.id.et_sug);
		String sug = et_sug.getText().toString();
		
		BussinessManage manage=getvalue();
		String value="";
		if(ApiVersion>=40500){
			value=CommonHelper.CreateBussinessManageXml1(manage);
		}else{
			value=CommonHelper.CreateBussinessManageXml(manage);
		}
		Log.i("xml", value);
		loading(cxt, "正在处理...");	
		int flag1=flag;
		// In read-only mode no bill XML is sent, and the flag passed in is replaced with 3.
		if (ReadOnly == 1){
			value="";
			flag1=3;
		}

		AsyhncApprove asyhncApprove = new AsyhncApprove(cxt, mMsgID, sug,value, mUserList, 3,flag1);
		asyhncApprove.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, final Object event) {
				// A successful approval is handled like a new submission: IsAfterSelectedUser
				// decides whether another approver must be picked.
				IsAfterSelectedUser(event.toString());
			}
		});
		asyhncApprove.FailedListenerSource.addListener(new MyEventListener() {
			
			@Override
			public void doEvent(Object sender, Object event) {
				// Failures go to handler case 10, which shows the message and hides the loading
				// bar.
				Message msg=handler.obtainMessage();
				msg.what=10;
				msg.obj=event;
				handler.sendMessage(msg);
			}
		});
		asyhncApprove.execute(mIsAgree);
	}
	/**
	 * 新增提交方法
	 */
	private void submitToServer() {
		// Collects the form through getvalue and sends the XML off the UI thread. The loading bar
		// set by the caller stays up until a reply or error handles it.
		BussinessManage businessManage =getvalue();
		String value="";
		if(ApiVersion>=40500){
			value=CommonHelper.CreateBussinessManageXml1(businessManage);
		}else{
			value=CommonHelper.CreateBussinessManageXml(businessManage);
		}
		Log.i("xml", value);
		BussinessManagerAsync asyn = new BussinessManagerAsync();
		asyn.execute(value);
	}
	
	/**
	 * Calls the CreatePreCust SOAP method with the database name, the user ID and the bill XML.
	 * onPostExecute parses the ResponseResult on the UI thread.
	 */
	private class BussinessManagerAsync extends AsyncTask<String, Void, SoapObject> {
		private String msg;
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected SoapObject doInBackground(String... params) {
			String value = params[0];
			SoapObject soapObject = null;
			HashMap<String, Object> properties = new HashMap<String, Object>();
			
			// The database number and user ID come from the stored configuration and identify the
			// account to the service.
			String dbNumber = CommonHelper.getConfigSingleStringKey(cxt,
					"DbNumber");
			int userID = CommonHelper.getConfigSingleIntKey(cxt,
					"UserID");
			properties.put("DbName", dbNumber);
			properties.put("UserID", userID);
			properties.put("Value", value);

			try {
				soapObject = ServiceHelper.Invoke("CreatePreCust", properties,
						cxt);
			} catch (XmlPullParserException e) {
				hideLoadingBar();
				sendErrorMsg("无法登陆服务器，服务器异常");
			} catch (Exception e) {
				msg = e.getMessage();
			}
			if (soapObject == null) {
				hideLoadingBar();
				sendErrorMsg(msg);
			}
			return soapObject;
		}
		@Override
		protected void onPostExecute(SoapObject result) {
			if (result != null) {
				String valueByXML = result.getProperty(0).toString();
				if (!TextUtils.isEmpty(valueByXML)) {
					try {
						Log.i("busmanage", valueByXML);
						ResponseResult responseResult = XmlHelper
								.deResponseResultSerialize(valueByXML);
						// On success, the result's string form is handed to IsAfterSelectedUser to
						// be parsed as JSON. On failure, the server's error text is shown and
						// loading stops.
						if (responseResult.isSuccess()) {
							Log.i("busmanage", responseResult.toString());
							IsAfterSelectedUser(responseResult.toString());
						} else {
							Toast.makeText(cxt, responseResult.getErrorMessage(),
									Toast.LENGTH_LONG).show();
							hideLoadingBar();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A parse failure is routed through handler case 10 as a String, because
						// that case casts msg.obj to String.
						Message msg=handler.obtainMessage();
						msg.what=10;
						msg.obj=e.toString();
						handler.sendMessage(msg);
					}
				}
			}
		}

	}
	
	/**
	 * Copies the form into bussinessManage and returns that same instance, so repeated calls keep
	 * editing one model.
	 */
	private BussinessManage getvalue() {
		// Each dropdown contributes both its selected ID and its display name.
		if(ApiVersion>=40500){
			bussinessManage.setPersonID(et_person_id.getText().toString());
			bussinessManage.setAddress(et_address.getText().toString());
			bussinessManage.setCustomerTypeID(dlv_cust_type.getItemId());
			bussinessManage.setCustomerType(dlv_cust_type.getItemName());
			bussinessManage.setCustomerFromID(dlv_cust_from.getItemId());
			bussinessManage.setCustomerFrom(dlv_cust_from.getItemName());
			bussinessManage.setCustomerLevelID(dlv_cust_level.getItemId());
			bussinessManage.setCustomerLevel(dlv_cust_level.getItemName());
			bussinessManage.setPreCustStatusID(dlv_cust_status.getItemId());
			bussinessManage.setPreCustStatus(dlv_cust_status.getItemName());
			bussinessManage.setCustomerVistTypeID(dlv_vist_type.getItemId());
			bussinessManage.setCustomerVistType(dlv_vist_type.getItemName());
			bussinessManage.setCurHangyeID(dlv_hangye.getItemId());
			bussinessManage.setCurHangye(dlv_hangye.getItemName());
			bussinessManage.setRelationID(dlv_relation.getItemId());
			bussinessManage.setRelation(dlv_relation.getItemName());
			// Sex is written only for a non-zero choice, so the blank entry keeps whatever value
			// the model already had.
			if(dlv_sex.getItemId()>0) bussinessManage.setSexID(dlv_sex.getItemId());
		}
		 // The customer ID is kept only while the typed name equals the name last picked from
		 // SelectCustomerActivity or loaded with the bill. Any other text sets the ID to 0, and the name is sent as typed.
		 if(!TextUtils.isEmpty(auto_customer.getText())){
			 	if(!customerName.equals(auto_customer.getText().toString()))
			 		bussinessManage.setCustomerId(0);
				bussinessManage.setCustomername(auto_customer.getText().toString());
		 }
		// Contact fields, date, remark and the current approver list are always overwritten from
		// the controls.
		bussinessManage.setPhone(et_phone.getText().toString());
		bussinessManage.setTelephone(et_telephone.getText().toString());
		bussinessManage.setEmail(et_email.getText().toString());
		bussinessManage.setDate(et_date.getText().toString());
		bussinessManage.setDescription(et_remark.getText().toString());
		bussinessManage.setUserList(mUserList);
		// Each ';'-separated room name is looked up in the local room database, and the database
		// is closed after every lookup; "A101;A102;" splits into two names.
		List<Room> roomList=new ArrayList<Room>();
		String room_houses = auto_room.getText().toString();
		String[] houses=room_houses.split(";");
		for (int i = 0; i < houses.length; i++) {
			Room room=new RoomDb().getroombyname(houses[i]);
			roomList.add(room);
			DatabaseManager.getInstance().closeDatabase();
		}
		// Rooms are sent from housesList, which the room picker and GetNowDealer keep, not from
		// the typed room text.
		bussinessManage.setHouseList(housesList);
		bussinessManage.setImages(accessories);
		return bussinessManage;
	}

	
	/**
	 * 状态为已评论状态时，可评论
	 */
	private void reply() {
		
		// A reply needs non-empty text. A success closes the screen through getreply, and a
		// failure goes to handler case 10.
		EditText et_sug = $(EditText.class, R.id.et_sug);
		String sug = et_sug.getText().toString();
		if(TextUtils.isEmpty(sug)){
			alert("请输入回复内容！");
			return;
		}
		loading(cxt, "正在发送...");
		ReplyAsyhnc approop = new ReplyAsyhnc(cxt, mMsgID, sug);
		
		approop.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object event) {
				if(event!=null){
					getreply(event);
				}
			}
		});
		approop.FailedListenerSource.addListener(new MyEventListener() {
			
			@Override
			public void doEvent(Object sender, Object event) {
				Message msg=handler.obtainMessage();
				msg.what=10;
				msg.obj=event;
				handler.sendMessage(msg);
			}
		});
		
		approop.execute(mIsAgree);
		
	}
	
	/**
	 * The event content is ignored; any success closes with result 2 so the caller can refresh.
	 */
	private void  getreply(Object event){
		hideLoadingBar();
		alert("回复成功");
		setResult(2);
		finish();
	}

	/**
	 * 初始化View
	 */
	private void initview() {
		// Gives the attachment view this activity and the handler, and binds it to the shared
		// accessories list.
		av_checkwork = $(AccessoryView.class, R.id.av_bussinessmanage);
		av_checkwork.bindActivityAndHandler(this, handler);
		try {
			av_checkwork.bind(accessories);
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnCommunicate = (Button)findViewById(R.id.btnCommunicate);
		btnCommunicate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button only acts in reply mode; otherwise a click does nothing.
				if (IsCommunicate == 1) {
					reply();
				}
			}
		});
		ll_content = $(LinearLayout.class, R.id.ll_content);
		frame_work_dealer = (FrameLayout) this
				.findViewById(R.id.frame_work_dealer);
		tv_work_dealer = (TextBox)this
				.findViewById(R.id.tv_work_dealer);
		ov_bussinessmanage = (OpinionsView) findViewById(R.id.ov_bussinessmanage);
		
		bt_back = (ImageButton) this.findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		titlestring = (TextView) this.findViewById(R.id.titlestring);
		titlestring.setText("商机管理");
		//处理状态的控件初始化
		bt_opinion = (LinearLayout)findViewById(R.id.bt_opinion);
		btn_agree = (Button) findViewById(R.id.btn_agree);
		mPhoto = (Button) findViewById(R.id.btnPhoto);
		btn_disagree = (Button) findViewById(R.id.btn_disagree);
		et_sug = (EditText) findViewById(R.id.et_sug);
		ll_bt = (LinearLayout) findViewById(R.id.ll_bt);
		bt_Send = (Button) findViewById(R.id.bt_Send);
		bt_List = (Button) findViewById(R.id.bt_tlist);
		bt_Photo = (Button) findViewById(R.id.bt_Photo);
		auto_room = ((AutoCompleteTextBox) findViewById(R.id.auto_room)).getAuto();
		imgbt_room = (ImageView) findViewById(R.id.imgbt_room);
		auto_customer = ((AutoCompleteTextBox) findViewById(R.id.auto_customer)).getAuto();
		imgbt_customer = (ImageView) findViewById(R.id.imgbt_customer);
		et_phone = (TextBox) findViewById(R.id.et_phone);
		et_telephone = (TextBox) findViewById(R.id.et_telephone);
		et_email = (TextBox) findViewById(R.id.et_email);
		et_email.getEditText().setInputType(32);
		auto_employee = ((AutoCompleteTextBox) findViewById(R.id.auto_employee)).getAuto();
		imgbt_employee = (ImageView) findViewById(R.id.imgbt_employee);
		auto_org = ((AutoCompleteTextBox) findViewById(R.id.auto_org)).getAuto();
		imgbt_org = (ImageView) findViewById(R.id.imgbt_org);
		et_date = (((TextBox) findViewById(R.id.et_date)).getEditText());
		// The date defaults to today; the calendar dialog can change it later.
		et_date.setText(getNowDate());
		imgbt_date = (ImageView) findViewById(R.id.imgbt_date);
		et_remark = (TextBox) findViewById(R.id.et_remark);
		
		//默认业务员赋值
		String employee=CommonHelper.getConfigSingleStringKey(cxt, "Contact");
		int employeeId=CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID);
		if(!TextUtils.isEmpty(employee)){
			auto_employee.setText(employee);
			bussinessManage.setEmployeeId(employeeId);
			bussinessManage.setEmployeename(employee);
		}
		tv_cehui=(TextView) this.findViewById(R.id.tv_cehui);
		
		ll_new_add=$(LinearLayout.class, R.id.ll_new_add);
		et_billNo=$(TextBox.class, R.id.et_billNo);
		dlv_cust_type=$(DropdownListView.class, R.id.dlv_cust_type);
		dlv_cust_level=$(DropdownListView.class, R.id.dlv_cust_level);
		et_person_id=$(TextBox.class, R.id.et_person_id);
		et_address=$(TextBox.class, R.id.et_address);
		dlv_cust_from=$(DropdownListView.class, R.id.dlv_cust_from);
		dlv_cust_status=$(DropdownListView.class, R.id.dlv_cust_status);
		dlv_vist_type=$(DropdownListView.class, R.id.dlv_vist_type);
		dlv_hangye=$(DropdownListView.class, R.id.dlv_hangye);
		dlv_relation=$(DropdownListView.class, R.id.dlv_relation);
		dlv_sex=$(DropdownListView.class, R.id.dlv_sex);
		detailsView=$(BussinessDetailsView.class, R.id.detailsView);
		// The extra customer fields and the room-detail view are shown only from ApiVersion 40500
		// on, matching the fields read in getvalue and GetNowDealer.
		if(ApiVersion>=40500){
			ll_new_add.setVisibility(View.VISIBLE);
			detailsView.setVisibility(View.VISIBLE);
		} else{
			ll_new_add.setVisibility(View.GONE);
			detailsView.setVisibility(View.GONE);
		}
		// The sex dropdown is filled locally, while the other dropdowns wait for the server chain.
		bindSexData();

	}
	/**
	 * Bound in initview and used only from ApiVersion 40500 on.
	 */
	private TextBox et_person_id,et_address;
	/**
	 * 绑定性别下拉框的数据
	 */
	private void bindSexData() {
		// The blank entry has ID 0, which getvalue treats as "no choice".
		List<CommonItem> list=new ArrayList<CommonItem>();
		CommonItem item = new CommonItem();
		item.setID(0);item.setName("");item.setNumber("");
		list.add(0, item);
		CommonItem item1 = new CommonItem();
		item1.setID(1);item1.setName("男");item1.setNumber("");
		list.add(1, item1);
		CommonItem item2 = new CommonItem();
		item2.setID(2);item2.setName("女");item2.setNumber("");
		list.add(2, item2);
		dlv_sex.bindData(list);
	}

	/**
	 * 设置所有的监听
	 */
	private void setlistener() {
		tv_cehui.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the message ID and type to Cehui, which is only reachable once tv_cehui
				// is shown for type 2 or 3 bills with a message ID.
				Cehui(cxt,mMsgID,type);
			}
		});
		mPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				av_checkwork.showTabMoreDialog(handler);
			}
		});
		
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		/**
		 * 选择业务员
		 */		
		imgbt_employee.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {	
				// Request 1 asks for a single employee; onActivityResult accepts it only when the
				// result code is 1.
				Intent intent=new Intent(cxt,WorkerSelectActivity.class);
				intent.putExtra("param", "single");
				startActivityForResult(intent, 1);
			}
		});
		/**
		 * 下拉框默认数据
		 * 选择业务员下拉框数据绑定
		 */
		auto_employee.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Suggestion text is expected as "number(name)". For "E01(Name)", indexOf gives 3
				// and substring(4, length-1) gives "Name". Without '(', the index is -1 and only
				// the last character is dropped.
				TextView tv=(TextView) view;
				String employee=tv.getText().toString();
				auto_employee.setText(employee);
				int i=employee.indexOf("(");
				employee=employee.substring(i+1,employee.length()-1);
				// The employee ID is looked up by name in the local employee database rather than
				// taken from the adapter.
				int employeeId=getIDbyName(employee);
				bussinessManage.setEmployeeId(employeeId);
				bussinessManage.setEmployeename(employee);
			}
		});
		auto_employee.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				// The adapter is created on focus, and a threshold of 1 starts suggestions after
				// one typed character.
				if(b) {
					AutoCompleteEmployeeAdapter atemployee = new AutoCompleteEmployeeAdapter(cxt, 0, null, "Number",0);
					auto_employee.setAdapter(atemployee);
					auto_employee.setThreshold(1);
					auto_employee.setTextColor(Color.BLACK);
				}
			}
		});
		auto_employee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A click forces focus so that the focus listener above installs the adapter.
				auto_employee.setFocusable(true);
				auto_employee.setFocusableInTouchMode(true);
				auto_employee.requestFocus();
			}
		});

		/**
		 * 选择组织机构
		 */
		imgbt_org.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(cxt,
						SelectDeptAndOrgActivity.class);
				// Request 2: the chosen org updates the text, the tag, the model and detailsView.
				intent.putExtra("param", "选择组织机构");
				startActivityForResult(intent, 2);
			}
		});

		/**
		 * 选择日历
		 */
		imgbt_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectDateDialog(et_date, cxt);

			}
		});
		imgbt_customer.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(cxt,
						SelectCustomerActivity.class);
				intent.putExtra("param", "single");
				// Request 3: a single customer, whose details then fill the contact fields.
				startActivityForResult(intent, 3);
			}
		});
		imgbt_room.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(cxt,
						SelectRoomActivity.class);
				// Request 4 allows several rooms; the result is read only when the result code is
				// 1.
				intent.putExtra("param", "more");
				intent.putExtra("title", "选择房间");
				startActivityForResult(intent, 4);
			}
		});
		bt_List.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(cxt,
						MyApplicationActivity.class);
				// Opens the application list for the same entity ID used by the workflow calls in
				// this class.
				intent.putExtra("EntityID",
						2270362);
				intent.putExtra("Title", "申请列表");
				startActivity(intent);
			}
		});
		bt_Send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				send();
			}
		});
		bt_Photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				av_checkwork.showdialogAddAcc(handler);
			}
		});
		btn_agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Agreeing validates the form, then asks the workflow whether approvers must be
				// picked first.
				mIsAgree = true;
				if(!validate()) return;
				loading(cxt, "正在处理...");
				IsSelectedUser();
			}
		});
		btn_disagree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Disagreeing skips the pre-selection query and calls Approval(1) directly.
				mIsAgree = false;
				if(!validate()) return;
				loading(cxt, "正在处理...");
				Approval(1);
				
			}
		});
	}
	/**
	 * 判断是不是选择的多人，否则加载选择人
	 */
	private void IsSelectedUser() {
		
		// An empty opinion blocks only when mIsAgree is false. Otherwise the pre-selection query
		// runs with SELECTEMPLOYEE.
		EditText et_sug = $(EditText.class, R.id.et_sug);
		if(TextUtils.isEmpty(et_sug.getText().toString())&&!mIsAgree)
		{
			alert("请填写审批意见");
			et_sug.requestFocus();
		}else{
			WorkFlowBeforeSelectedUser(6);
		}
	}
	
	
	/**
	 * 类型为新增时,执行该方法
	 */
	private void send() {
		// Set before validation, so it stays true even if validation fails and the user edits and
		// retries.
		mIsAddNew=true;
		if(!validate()) return;
		loading(cxt, "正在提交...");
		WorkFlowBeforeSelectedUser(SELECTEMPLOYEE);
	}

	/**
	 * 执行提交或者处理动作之前执行的方法
	 */
	private void WorkFlowBeforeSelectedUser(final int flag) {
		// Asks the server whether approvers must be chosen before submitting. The reply is JSON
		// with "IsSelected" and "UserList".
		WorkFlowSelectedUserAsync  workFlowSelectedUserAsync=new WorkFlowSelectedUserAsync(cxt, mMsgID, 2270362);
		workFlowSelectedUserAsync.OkListenerSource.addListener(new MyEventListener() {
			
			@Override
			public void doEvent(Object sender, Object event) {
				if (event!=null) {
					String xml=event.toString();
					Log.i("wj", xml);
					if(!TextUtils.isEmpty(xml)){
							try {
								JSONObject object=new JSONObject(xml);
								boolean success = object.getBoolean("IsSelected");
								// true opens the multi-select picker through handler case 2,
								// preset with UserList. false goes to case 3, which submits or
								// approves at once.
								if(success){
									Message msg = handler.obtainMessage();
									msg.what = 2;
									msg.arg1 = flag;
									msg.obj = object.getString("UserList");
									handler.sendMessage(msg);	
								}else{
									handler.sendEmptyMessage(3);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Message msg=handler.obtainMessage();
								msg.what=10;
								msg.obj=e.toString();
								handler.sendMessage(msg);
							}
					}
				}
				
			}
		});
		workFlowSelectedUserAsync.FailedListenerSource.addListener(new MyEventListener() {
			
			@Override
			public void doEvent(Object sender, Object event) {
				Message msg=handler.obtainMessage();
				msg.what=10;
				msg.obj=event;
				handler.sendMessage(msg);
			}
		});
		workFlowSelectedUserAsync.execute();
		
	}
	/**
	 * 验证方法，对输入的值是否为空的验证
	 * @return
	 */
	private boolean validate() {
		// Read-only bills skip every check, because Approval sends no bill data for them.
		if(ReadOnly==1) return true;
		//客户信息验证
		if(TextUtils.isEmpty(auto_customer.getText())) {
			alert("请先录入客户");
			return false;
		}
		//联系方式验证
		if((TextUtils.isEmpty(et_telephone.getText().toString()))) {
			alert("请先录入移动电话");
			return false;
		}
		if((!TextUtils.isEmpty(et_email.getText().toString()))) {
			String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";  
			if(et_email.getText().toString().matches(regex)==false){
				alert("请录入正确的邮箱地址");
				return false;
			}
		}
		// The salesperson is checked on the model, not the text box. It is set by the default in
		// initview, the picker or a suggestion click.
		if(TextUtils.isEmpty(bussinessManage.getEmployeename())) {
			alert("请先录入业务员");
			return false;
		}
		if(TextUtils.isEmpty(et_date.getText().toString())) {
			alert("请先录入登记日期");
			return false;
		}
		// These three must not be on the blank ID-0 entry that the dropdown chain inserts at
		// position 0.
		if(ApiVersion>=40500){
			if (dlv_cust_from.getItemId() == 0) {//2273304
				alert("请选择客户来源");
				return false;
			}
			if (dlv_cust_level.getItemId() == 0) {//2273293
				alert("请选择客户等级");
				return false;
			}
			if (dlv_cust_status.getItemId() == 0) {//2270364
				alert("请选择客户状态");
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * 根据姓名获取ID
	 * 
	 */
	private int getIDbyName(String employee) {
		// Resolves the name through the local employee database and closes the database after the
		// single lookup.
		int employeeId=new EmployeeDb().getIdByname(employee);
		DatabaseManager.getInstance().closeDatabase();
		return employeeId;
	}

	/**
	 * 后台返回信息的处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With RESULT_OK, request 30 edits the image at theLarge and request 31 edits the image
		// whose path getUriString takes from the returned data. Both open ImageTuyaActivity with
		// request 6789.
		if (resultCode == RESULT_OK) {
			if(requestCode==30){
				Intent intent1 = new Intent(cxt, ImageTuyaActivity.class);
				intent1.putExtra("path", theLarge);
				intent1.putExtra("position", 0);
				startActivityForResult(intent1, 6789);
				}else if(requestCode==31){
				Intent intent1 = new Intent(cxt, ImageTuyaActivity.class);
				String path=getUriString(this, data);
				intent1.putExtra("path", path);
				intent1.putExtra("position", 0);
				startActivityForResult(intent1, 6789);
		}
		}
		else if(requestCode==6789){
			if(data == null) return;
			String url = data.getStringExtra("url");
			if(url != null && !url.equals("")){
				av_checkwork.updateAccessoryView(url);
			}
		}
		// This if-chain is separate from the one above and runs for every result code. Each
		// request code checks its own result code, if it checks one at all.
		if (requestCode == 1) {// 选择业务员返回的结果
			if (resultCode == 1) {
				if (data != null) {
					Employee employee=(Employee) data.getSerializableExtra("employee");
					// Shows "number(name)", with empty strings for null parts. The ID is then
					// looked up by name in the local database.
					auto_employee.setText((employee.getNumber()==null?"":employee.getNumber())+"(" +
							(employee.getName()==null?"":employee.getName())+")");
					auto_employee.performCompletion();
					String employeeName=employee.getName();
					int employeeId=getIDbyName(employeeName);
					bussinessManage.setEmployeeId(employeeId);
					bussinessManage.setEmployeename(employeeName);
			
				}
			}
		} else if (requestCode == SELECTED_COMMUNICATE) {
			String activity = "";
			if (data != null) {
				 activity = data.getStringExtra("Activity");
			}
			if("finish".equals(activity)){
				setResult(2);
				finish();
			}
		} else if (requestCode == 2) {// 选择组织机构返回的结果
			if (data != null) {
				ContentValue value = (ContentValue) data
						.getSerializableExtra("SelectValue");
				if (value != null) {
					auto_org.setText(value.getText());
					auto_org.setTag(value.getValue());
					bussinessManage.setOrgId(value.getValue());
					detailsView.setOrgID(value.getValue());
				}
			}
		} else if (requestCode == 3) {// 选择客户返回的结果
			if (data != null) {
				CustomerInfo sc = (CustomerInfo) data
						.getSerializableExtra("customer");
				bussinessManage.setCustomerId(sc.getID());
				customerName=sc.getName();
				bussinessManage.setCustomername(sc.getName());
				auto_customer.setText(sc.getName());
				et_phone.setText(sc.getPhone());
				et_telephone.setText(sc.getMobilephone());
				et_email.setText(sc.getEmail());
				auto_org.setText(sc.getOrg());
				bussinessManage.setOrgId(sc.getOrgID());
				// From 40500 on, customer type, address, sex and person ID are copied as well. Sex
				// is selected by position, as in GetNowDealer.
				if(ApiVersion>=40500){
					detailsView.setOrgID(sc.getOrgID());
					bussinessManage.setCustomerType(sc.getCustomertype());
					if(!TextUtils.isEmpty(bussinessManage.getCustomerType())) dlv_cust_type.setSpinnerItemSelectedByValue(bussinessManage.getCustomerType());
					bussinessManage.setAddress(sc.getAddress());
					et_address.setText(sc.getAddress());
					bussinessManage.setSexID(sc.getSexID());
					if(sc.getSexID()>0) dlv_sex.getSp().setSelection(sc.getSexID());
					bussinessManage.setPersonID(sc.getPersonID());
					et_person_id.setText(sc.getPersonID());
				
				}
			}
			
		}
		else if(requestCode == 4){
			if(resultCode == 1){
				if (data != null) {
					// The previous rooms are discarded first. A returned list of A101 and A102
					// shows "A101;A102;", and an empty list leaves the text unchanged.
					housesList.clear();
					List<SortModel> list=(List<SortModel>) data.getSerializableExtra("room");
					String mhousename="";
					if(list!=null&&list.size()>0){
						for (SortModel room : list) {
							mhousename +=room.getName()+";";
							housesList.add(room);
						}
						auto_room.setText(mhousename);
					}
				}
			}
		}else if (requestCode == SELECTEMPLOYEE) {// 协同单选员工
			// Closing the picker with no data aborts the submission and clears the loading bar.
			if (data == null) {
				hideLoadingBar();
				alert("没有选择用户");
				return;
			}else{
				String id = data.getStringExtra("id");
				if (!TextUtils.isEmpty(id)) {
					// Picker IDs such as "12;15;" become "12,15," before being sent.
					mUserList = id.replace(';', ',');
				}
				if (mIsAddNew) {
					loading(cxt, "正在提交...");
					submitToServer();
				} else {
					loading(cxt, "正在处理...");
					Approval(1);
				}	
			}
		}else if (requestCode == AFTERSELECTEMPLOYEE) {// 工作流--协同单处理
			// Cleared first, so approvers picked before submission are not reused for the
			// after-submit step.
			mUserList="";
			if(data != null){
				String userlist=data.getStringExtra("id");
				if (!TextUtils.isEmpty(userlist)) {
					mUserList=userlist.replace(';',',');
				}
			}
			// This runs even when the selector returned nothing, in which case mUserList is empty.
			dealSelectedUser(mBillID);
		}
		// Community (11) and building (12) pickers return result code 2 with the row position to
		// update; position -1 is ignored.
		if(resultCode==2){
			if(data==null) return;
			switch (requestCode) {
			case 11:
				int cPosition=data.getIntExtra("Position", -1);
				Community tb_community=(Community) data.getSerializableExtra("Community");
				if(cPosition!=-1) detailsView.updateCommunityData(tb_community,cPosition);
				break;
			case 12:
				int bPosition=data.getIntExtra("Position", -1);
				Building tb_building=(Building) data.getSerializableExtra("Building");
				if(bPosition!=-1) detailsView.updateBuildingData(tb_building,bPosition);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	/**
	 *  对下一节点审批人进行处理
	 */
	private void dealSelectedUser(final int mBillID) {
		// Sends the chosen next approvers with the message ID, the entity ID, the bill ID from the
		// server and htReturn. A failure shows the error through handler case 10.
		WorkFlowAfterSelectedUserAsync  workFlowAfterSelectedUserAsync=new WorkFlowAfterSelectedUserAsync(cxt,mMsgID,2270362,mBillID,mUserList,htReturn);
		workFlowAfterSelectedUserAsync.OkListenerSource.addListener(new MyEventListener() {
			
			@Override
			public void doEvent(Object sender, Object event) {
				// Success is reported only when an approver list is set; either way the screen
				// closes.
				if(!TextUtils.isEmpty(mUserList)){
					if(mIsAddNew)
					alert("提交成功");
					else
					alert("处理成功");
				}
				setResult(2);
				finish();
			}
		});
		workFlowAfterSelectedUserAsync.FailedListenerSource.addListener(new MyEventListener() {
			
			@Override
			public void doEvent(Object sender, Object event) {
				Message msg=handler.obtainMessage();
				msg.what=10;
				msg.obj=event;
				handler.sendMessage(msg);
			}
		});	
		workFlowAfterSelectedUserAsync.execute();
		}
	
	/**
	 * 通过审批判断是否需要选中多人/进行处理
	 * @param xml
	 */
	private void IsAfterSelectedUser(Object xml) {
		
		// Parses the server's JSON reply. "id" becomes mBillID and "Return" becomes htReturn;
		// IsSelected true leads to the approver picker, and false closes with result 2.
		if(xml==null) return;
		try {
			JSONObject object=new JSONObject(xml.toString());
			boolean success=object.getBoolean("IsSelected");
			mBillID=Integer.parseInt(object.getString("id"));
			htReturn=object.getString("Return");
			if (success) {
				AfterSelectedUser();
			}else{
				hideLoadingBar();
				if(mIsAddNew)
				alert("提交成功");
				else
				alert("处理成功");
			setResult(2);
			finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg=handler.obtainMessage();
			msg.what=10;
			msg.obj=e.toString();
			handler.sendMessage(msg);
		}
	}

	/**
	 *审批后选中多人
	 */
	private void AfterSelectedUser() {
		// Fetches the candidate users named by htReturn and opens the multi-select picker. Only a
		// non-empty list is passed as "key" with the "aftersubmit" flag.
		GetWorkFlowAfterSelectedUserListAsync  userListAsync=new GetWorkFlowAfterSelectedUserListAsync(cxt, htReturn);
		userListAsync.OkListenerSource.addListener(new MyEventListener() {
			
			@Override
			public void doEvent(Object sender, Object event) {
				String userlist = "";
				if (event!=null) {
					userlist=event.toString().replace(';', ',');
				}
				hideLoadingBar();
				Intent intent=new Intent(cxt,WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				if (!TextUtils.isEmpty(userlist)) {
					intent.putExtra("key", userlist);
					intent.putExtra("aftersubmit", true);
				}
				intent.putExtra("title", "选择职员");
				startActivityForResult(intent, AFTERSELECTEMPLOYEE);
			}
		});
		userListAsync.FailedListenerSource.addListener(new MyEventListener() {
			
			@Override
			public void doEvent(Object sender, Object event) {
				Message msg=handler.obtainMessage();
				msg.what=10;
				msg.obj=event;
				handler.sendMessage(msg);
			}
		});
		userListAsync.execute();
		
	}

	/**
	 * Handler for background results. Case 2 opens the pre-submit picker, 3 submits or approves
	 * directly, 10 shows a String error and hides loading, and 8000 stores an image path.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				hideLoadingBar();
				String key = "";
				if (msg.obj != null) {
					key = msg.obj.toString();
				}
				Intent intent=new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				if (!TextUtils.isEmpty(key)) {
					intent.putExtra("key", key);
				}
				intent.putExtra("title", "选择职员");
				startActivityForResult(intent, SELECTEMPLOYEE);
				break;
				
			case 3:
				if(mIsAddNew)
				submitToServer();
				else
				Approval(1);
				break;
			case 10:
				String msgInfo=(String)msg.obj;
				if(msgInfo!=null)alert(msgInfo);
				hideLoadingBar();
				break;
			// Stores the path that a later request 30 result passes to the image editor.
			case 8000:
				theLarge=(String)msg.obj;
				
				break;
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	/**
	 * 异步获取下拉框的类型
	 * @param entityID
	 */
	private void getTypeByEntityID(final int entityID) {
		// Loads one dropdown's items and then starts the next request. The order is 290, 2273304,
		// 2273293, 2270364, 2270538, 2271002, 2271003, so all dropdowns are bound before
		// GetNowDealer selects saved values.
		GetTypeByEntityAsync getTypeByEntityAsync=new GetTypeByEntityAsync(cxt, entityID);
		getTypeByEntityAsync.OkListenerSource.addListener(new MyEventListener() {
			
			@Override
			public void doEvent(Object sender, Object event) {
				if(event!=null){
					try {
						CommonItems list=XmlHelper.deCommonItemsSerialize(event.toString());
						if(list!=null){
							List<CommonItem> commonItems=list.getItems();
							// An empty or missing item list binds an empty dropdown and the chain
							// still goes on to the next request and its last step.
							if(commonItems==null) commonItems=new ArrayList<CommonItem>();
							// The first list is bound as returned. Every later list gets a blank
							// ID-0 item at index 0, which validate and getvalue treat as "nothing
							// chosen".
							if(entityID==290){
								dlv_cust_type.bindData(commonItems);
								getTypeByEntityID(2273304);
							}
							else if(entityID==2273304){
								CommonItem item = new CommonItem();
								item.setID(0);item.setName("");item.setNumber("");
								commonItems.add(0, item);
								dlv_cust_from.bindData(commonItems);
								getTypeByEntityID(2273293);
							} 
							else if(entityID==2273293){
								CommonItem item = new CommonItem();
								item.setID(0);item.setName("");item.setNumber("");
								commonItems.add(0, item);
								dlv_cust_level.bindData(commonItems);
								getTypeByEntityID(2270364);
							} 
							else if(entityID==2270364){
								CommonItem item = new CommonItem();
								item.setID(0);item.setName("");item.setNumber("");
								commonItems.add(0, item);
								dlv_cust_status.bindData(commonItems);
								getTypeByEntityID(2270538);
							}
							else if(entityID==2270538){
								CommonItem item = new CommonItem();
								item.setID(0);item.setName("");item.setNumber("");
								commonItems.add(0, item);
								dlv_vist_type.bindData(commonItems);
								getTypeByEntityID(2271002);
							}
							else if(entityID==2271002){
								CommonItem item = new CommonItem();
								item.setID(0);item.setName("");item.setNumber("");
								commonItems.add(0, item);
								dlv_hangye.bindData(commonItems);
								getTypeByEntityID(2271003);
							} 
							else if(entityID==2271003){
								CommonItem item = new CommonItem();
								item.setID(0);item.setName("");item.setNumber("");
								commonItems.add(0, item);
								dlv_relation.bindData(commonItems);
								// The last list ends the chain. Type 0 only hides the loading bar;
								// any other type goes on to fetch the bill.
								if(type == 0){
									hideLoadingBar();
								}else{
									GetNowDealer();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg=handler.obtainMessage();
						msg.what=10;
						// the handler expects a String message
						msg.obj=e.toString();
						handler.sendMessage(msg);
					}
				}
				
			}
		});
		getTypeByEntityAsync.FailedListenerSource.addListener(new MyEventListener() {
			
			@Override
			public void doEvent(Object sender, Object event) {
				// A failure stops the chain at this step and shows the error through handler case
				// 10.
				Message msg=handler.obtainMessage();
				msg.what=10;
				msg.obj=event;
				handler.sendMessage(msg);
			}
		});
		getTypeByEntityAsync.execute();
		
	}
}
