/*
 * Runs the screen for filling in, approving or replying to a plan completion bill, with behaviour
 * chosen by the intent's Type, KID, MsgID, IsCommunicate and ReadOnly extras. For type 0 a new
 * bill is built from the PlanManage extra: its tasks become rows in mList, task statuses are
 * fetched, and the rows the user completes in the adapter are submitted from saveDetailList. Any
 * other type loads an existing bill through GetNowDealer and lets the user agree, disagree or
 * reply. Async tasks report back through the handler's message codes. Submission chains through
 * WorkFlowBeforeSelectedUser, an optional employee picker, saveToServer or approveToServer,
 * IsAfterSelectedUser, an optional second picker and dealSelectedUser, sharing mUserList, mBillID
 * and htReturn along the way.
 */
package jeez.pms.mobilesys.planmanage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.PlanDetailsAdapter;
import jeez.pms.asynctask.AddPlanCompletionAsync;
import jeez.pms.asynctask.AsyhncApprove;
import jeez.pms.asynctask.GetNowDealerAsync;
import jeez.pms.asynctask.GetTypeByEntityAsync;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.ReplyAsyhnc;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.CommonItem;
import jeez.pms.bean.CommonItems;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.bean.PlanCompletion;
import jeez.pms.bean.PlanCompletionDetail;
import jeez.pms.bean.PlanCompletionDetails;
import jeez.pms.bean.PlanManage;
import jeez.pms.bean.PlanTaskDetail;
import jeez.pms.bean.PlanTaskDetails;
import jeez.pms.bean.SelfInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;
import jeez.pms.view.TextBox4;
import jeez.pms.view.ViewGroupForListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so onClick dispatches by view id for every view wired up
 * in setListener.
 */
public class AddPlanCompletionActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private ImageButton bt_back;
	private TextView titlestring,tv_cehui,tv_detail_title;
	private Button bt_tlist,btn_save,btn_agree,btn_disagree,btnCommunicate;
	
	private PlanManage planManage;
	private PlanCompletion planCompletion;
	private PlanDetailsAdapter adapter;
	private List<CommonItem> taskStatusList;
	/**
	 * In type 0 this is filled from the plan's tasks in initData. For other types fillData
	 * replaces the reference with the loaded bill's own detail list.
	 */
	private List<PlanCompletionDetail> mList = new ArrayList<PlanCompletionDetail>();//显示数据源
	/**
	 * Handed to the adapter and later validated by check and serialised by getParams_2 on save. If
	 * it is still empty when save is pressed, check rejects with the "select tasks" alert.
	 */
	private List<PlanCompletionDetail> saveDetailList = new ArrayList<PlanCompletionDetail>();//保存数据源
	
	/**
	 * Starts as the KID extra, defaulting to 0, and is overwritten by the "id" field of each save
	 * or approve response before being passed as the dealer id to dealSelectedUser.
	 */
	private int mBillID;
	private int mMsgID;
	/**
	 * 0 means a new bill. 1 shows the approval bar, and 2 or 3 hide it. Any non-zero value loads
	 * the bill from the server instead of from PlanManage.
	 */
	private int mType;
	private int IsCommunicate;
	/**
	 * 1 disables the content views in initView, and in approveToServer it blanks the bill XML and
	 * forces dealer id 3.
	 */
	private int ReadOnly;//是否只读
	/**
	 * Holds comma-separated employee ids from the picker, with semicolons replaced. An empty pick
	 * leaves the previous value in place.
	 */
	private String mUserList="";//下一处理人列表
	/**
	 * Set by the agree and disagree buttons. A blank opinion is accepted only when this is true,
	 * and it is also passed to the approve and reply tasks' execute.
	 */
	private boolean mIsAgree;//是否同意
	private String mSourceID;
	
	/**
	 * Holds the "Return" string from the last save or approve response, forwarded to the
	 * after-selection list and deal tasks.
	 */
	private String htReturn = "";
	
//	模板控件
	private TextBox4 plan_num,plan_name,plan_type,plan_category;
	private TextBox4 plan_cycle,org,start_date,end_date;
	private TextBox4 department,bill_num,date,employee,mark,description;
	private LinearLayout layoutll,layout_over,ll_bt,ll_dealer,ll_content;
	private EditText et_sug;
	
	private OpinionsView ov_plan;
	private AccessoryView av_plan;
	
	private LinearLayout ll_detail;
	private ImageView iv_detail;
	private ViewGroupForListView lv_details;
	
	/**
	 * Tracks whether the task detail list is expanded; the ll_detail header flips it.
	 */
	private boolean taskExp = true;//是否展开任务列表
	
	/**
	 * Request codes for the employee picker, told apart in onActivityResult: one comes before
	 * submitting and one after the server asks for next handlers.
	 */
	private static final int SELECTEMPLOYEE = 3;
	private static final int AFTERSELECTEMPLOYEE = 4;
	
	/**
	 * Created without a Looper while the activity is constructed, so handleMessage runs on the UI
	 * thread. Async listeners post here: 1 shows the detail list, 2 shows an error, 3 opens the
	 * picker, 4 continues without picking, and 5 means task statuses arrived.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				hideLoadingBar();
				tv_detail_title.setText("任务完成明细"+"("+mList.size()+")");
				if(adapter==null){
					// The adapter is built from whatever list mList refers to at that moment.
					// Later messages only call notifyDataSetChanged on it unless it was cleared.
					adapter=new PlanDetailsAdapter(mContext, mList, taskStatusList,saveDetailList,ReadOnly);
					lv_details.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				break;
				
			// This is the failure path shared by every async task in this class. obj carries the
			// failure text, and a null obj only hides the loading bar.
			case 2:
				hideLoadingBar();
				String errorMsg = (String)msg.obj;
				if(errorMsg!=null){
					alert(errorMsg);
				}
				
				break;
				//选择人员
			case 3:
				hideLoadingBar();
				// obj is the server's pre-selected UserList, passed as "key" so the picker opens
				// with those employees checked. The result comes back in onActivityResult under
				// SELECTEMPLOYEE.
				String mSelectedData="";
				if (msg.obj != null) {
					mSelectedData = msg.obj.toString();
				}
				Intent intent = new Intent(mContext, WorkerSelectActivity.class);
				intent.putExtra("param", "more");// 多选
				if(!TextUtils.isEmpty(mSelectedData)){
					intent.putExtra("key",mSelectedData );
				}
				intent.putExtra("title", "选择职员");
				startActivityForResult(intent, SELECTEMPLOYEE);
				
				break;
			case 4:
				// Sent when the server says no employee choice is needed. It follows the same
				// branch as a successful SELECTEMPLOYEE result, with mUserList left unchanged.
				if(mType==0)
				{
					loading(mContext, "正在提交...");
					saveToServer();
				}
				else
				{
					loading(mContext, "正在处理...");
					approveToServer(1);
				}
				
				break;

			case 5:
				hideLoadingBar();
				// For other types the list is shown by fillData once the bill is loaded. If it was
				// already shown, the adapter is rebuilt so it gets the task statuses.
				if(mType==0)
				{
					handler.sendEmptyMessage(1);
				}
				else if(adapter!=null)
				{
					adapter=null;
					handler.sendEmptyMessage(1);
				}
				
				break;
			}
			
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before setContentView, which is needed for it to take
		// effect. getIntentData must run before initView because the view setup reads mBillID,
		// mType, IsCommunicate and ReadOnly.
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置为无标题
		CommonHelper.initSystemBar(this);
		setContentView(R.layout.activity_plan_completion);
		
		mContext = this;
		
		getIntentData();
		
		initView();
		
		setListener();
		
		initData();
		
	}

	private void getIntentData() {
		
		// Missing int extras default to 0, so a bare intent behaves as a new, editable,
		// non-communication bill.
		Intent intent = getIntent();
		planManage = (PlanManage)intent.getSerializableExtra("PlanManage");
		mBillID = intent.getIntExtra("KID", 0);
		mMsgID = intent.getIntExtra("MsgID", 0);
		mSourceID = intent.getStringExtra("SourceID");
		mType = intent.getIntExtra("Type", 0);
		IsCommunicate = intent.getIntExtra("IsCommunicate",0);
		ReadOnly = intent.getIntExtra("ReadOnly",0);
		
	}

	private void initView() {
		
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		
		titlestring = (TextView) findViewById(R.id.titlestring);
		titlestring.setText("计划完成情况");
		tv_cehui = (TextView) findViewById(R.id.tv_cehui);
		tv_cehui.setVisibility(View.GONE);
		//任务记录
		bt_tlist = (Button) findViewById(R.id.bt_tlist);

		ll_content = $(LinearLayout.class, R.id.ll_content);
		ll_dealer = $(LinearLayout.class, R.id.ll_dealer);
		
		bill_num = $(TextBox4.class, R.id.bill_num);
		date = $(TextBox4.class, R.id.date);
		employee = $(TextBox4.class, R.id.employee);
		mark = $(TextBox4.class, R.id.mark);
		mark.setEditBg(R.drawable.ic_tianjia);
		mark.getEditText().setMinHeight(60);
		mark.getEditText().setPadding(10, 10, 10, 10);
		
		plan_num = $(TextBox4.class, R.id.plan_num);
		plan_name = $(TextBox4.class, R.id.plan_name);
		plan_type = $(TextBox4.class, R.id.plan_type);
		plan_category = $(TextBox4.class, R.id.plan_category);
		plan_cycle = $(TextBox4.class, R.id.plan_cycle);
		org = $(TextBox4.class, R.id.org);
		start_date = $(TextBox4.class, R.id.start_date);
		end_date = $(TextBox4.class, R.id.end_date);
		department = $(TextBox4.class, R.id.department);
		description = $(TextBox4.class, R.id.description);
		ll_detail = $(LinearLayout.class, R.id.ll_detail);
		iv_detail = $(ImageView.class, R.id.iv_detail);
		tv_detail_title = $(TextView.class, R.id.tv_detail_title);
		lv_details = $(ViewGroupForListView.class, R.id.lv_details);
		
		av_plan = $(AccessoryView.class, R.id.av_plan);
		ov_plan = $(OpinionsView.class, R.id.ov_plan);
		
		layoutll = $(LinearLayout.class, R.id.layoutll);
		layout_over = $(LinearLayout.class, R.id.layout_over);
		ll_bt = $(LinearLayout.class, R.id.ll_bt);
		btn_save = $(Button.class, R.id.btn_save);
		btn_agree = $(Button.class, R.id.btn_agree);
		btn_disagree = $(Button.class, R.id.btn_disagree);
		btnCommunicate = $(Button.class, R.id.btnCommunicate);
		et_sug = $(EditText.class, R.id.et_sug);
		
		// Applies the initial expanded state; the same two branches are repeated in the ll_detail
		// click toggle.
		if(taskExp){
			lv_details.setVisibility(View.VISIBLE);
			iv_detail.setImageDrawable(getResources().getDrawable(R.drawable.ic_shixin_jiantou_xia));
		}else{
			lv_details.setVisibility(View.GONE);
			iv_detail.setImageDrawable(getResources().getDrawable(R.drawable.ic_shixin_jiantou_you));
		}
		
		// Only existing bills reach this block. The task-record button and save bar are hidden for
		// all of them, whatever the type.
		if(mBillID>0){
			if(mType==2||mType==3){
				layoutll.setVisibility(View.GONE);
				// The withdraw link appears only when there is a message to withdraw against.
				if(mMsgID>0){
					tv_cehui.setVisibility(View.VISIBLE);
				}
			}else if(mType==1){
				layoutll.setVisibility(View.VISIBLE);
				layout_over.setVisibility(View.VISIBLE);
				// In communication mode the agree and disagree buttons give way to a single reply
				// button; 0 passed to setVisibility is View.VISIBLE.
				if(IsCommunicate==1){
					btn_agree.setVisibility(View.GONE);
					btn_disagree.setVisibility(View.GONE);
					et_sug.setHint("请输入回复内容");
					btnCommunicate.setText("回复");
					btnCommunicate.setVisibility(0);
				}
			}
			bt_tlist.setVisibility(View.GONE);
			ll_bt.setVisibility(View.GONE);
		}
		
//		设置只读
		if(ReadOnly == 1){
			// Disables the content container's views; mType is passed along to enableAllView.
			enableAllView(ll_content,mType,false);
		}
	}
	
	private void setListener() {
		btn_save.setOnClickListener(this);
		btn_agree.setOnClickListener(this);
		btn_disagree.setOnClickListener(this);
		btnCommunicate.setOnClickListener(this);
		
		bt_back.setOnClickListener(this);
		tv_cehui.setOnClickListener(this);
		bt_tlist.setOnClickListener(this);
		ll_detail.setOnClickListener(this);
		
	}

	private void initData() {

		// For a new bill with no PlanManage extra, nothing is filled and planCompletion stays
		// null.
		if(mType==0){
			if(planManage!=null){
				ll_dealer.setVisibility(View.GONE);
				plan_num.setText(planManage.getBillNO());
				plan_name.setText(planManage.getName());
				plan_type.setText(planManage.getPlanTypeName());
				plan_category.setText(planManage.getPlanCategoryName());
				plan_cycle.setText(planManage.getPlanCycleName());
				org.setText(planManage.getOrgName());
				start_date.setText(planManage.getFrTime());
				end_date.setText(planManage.getToTime());
				department.setText(planManage.getDepartMentName());
				// The server may send the literal text "null", which is filtered out here and in
				// fillData.
				if(!TextUtils.isEmpty(planManage.getDescription())&&!"null".equals(planManage.getDescription())){
					description.setText(planManage.getDescription());
				}
				
				PlanTaskDetails planTaskDetails =  planManage.getPlanTaskDetails();
				if(planTaskDetails!=null){
					List<PlanTaskDetail> mTempList = planTaskDetails.getPlanTaskDetails();
					if(mTempList!=null&&mTempList.size()>0){
						// Each plan task becomes one completion row carrying its previous percent
						// and info. For example, three tasks give three rows, and the list is
						// cleared first so rows are not duplicated.
						mList.clear();
						for(PlanTaskDetail detail : mTempList){
							PlanCompletionDetail planCompletionDetail = new PlanCompletionDetail();
							planCompletionDetail.setPlanTaskID(detail.getTaskID());
							planCompletionDetail.setNumber(detail.getNumber());
							planCompletionDetail.setName(detail.getName());
							planCompletionDetail.setTaskDescription(detail.getTaskDescription());
							planCompletionDetail.setPreCompleteInfo(detail.getPreCompleteInfo());
							planCompletionDetail.setPrePecent(detail.getPrePecent());
							planCompletionDetail.setPlanTaskStatusID(detail.getPlanTaskStatusID());
							planCompletionDetail.setPlanTaskStatusName(detail.getPlanTaskStatusName());
							planCompletionDetail.setCheckStatus(detail.getCheckStatus());
							mList.add(planCompletionDetail);
						}
						// Statuses are requested only when the plan has tasks. With none, message
						// 1 is never sent and the detail list stays unshown.
						getTypeByEntity();
					}
				}
				
				// A new bill has id 0 and only its plan link set here; getParams_2 adds the user
				// list, employee, description and details at save time.
				planCompletion = new PlanCompletion();
				planCompletion.setID(0);
				planCompletion.setPlanManageID(planManage.getID());
			}
		}else{
			// Both requests start at once and each raises the loading bar, so the status list and
			// the bill can arrive in either order.
			getTypeByEntity();
			GetNowDealer();
		}
		
	}
	
	// 获取任务状态数据
	private void getTypeByEntity() {
					
		loading(mContext, "正在拉取数据...");
		GetTypeByEntityAsync async = new GetTypeByEntityAsync(mContext,
				2274354 );
		async.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object arg0, Object result) {
				if(result!=null)
				{
					try {
						Log.i("GetTypeByEntityAsync", result.toString());
						CommonItems items = XmlHelper
								.deCommonItemsSerialize(result.toString());
						if (items != null) {
							taskStatusList = items.getItems();
							if(taskStatusList!=null&&taskStatusList.size()>0){
								handler.sendEmptyMessage(5);
							}
						} 
						
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		});
		async.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object arg0, Object arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = "获取任务状态失败";
				handler.sendMessage(msg);
			}
		});

		async.execute();

	}
	
	/**
	 * Copies the loaded bill into the header fields, then swaps mList for the bill's own rows.
	 * Message 1 is sent only when that list is non-null and non-empty.
	 */
	private void fillData(){
		bill_num.setText(planCompletion.getBillNO());
		date.setText(planCompletion.getDate());
		employee.setText(planCompletion.getEmployeeName());
		if(!TextUtils.isEmpty(planCompletion.getDescription())&&!"null".equals(planCompletion.getDescription())){
			mark.setText(planCompletion.getDescription());
		}
		plan_num.setText(planCompletion.getPlanBillNo());
		plan_name.setText(planCompletion.getPlanName());
		plan_type.setText(planCompletion.getPlanTypeName());
		plan_category.setText(planCompletion.getPlanCategoryName());
		plan_cycle.setText(planCompletion.getPlanCycleName());
		org.setText(planCompletion.getOrgName());
		start_date.setText(planCompletion.getFrTime());
		end_date.setText(planCompletion.getToTime());
		department.setText(planCompletion.getDepartMentName());
		if(!TextUtils.isEmpty(planCompletion.getPlanDesciption())&&!"null".equals(planCompletion.getPlanDesciption())){
			description.setText(planCompletion.getPlanDesciption());
		}
		
		PlanCompletionDetails planCompletionDetails =  planCompletion.getPlanCompletionDetails();
		if(planCompletionDetails!=null){
			mList = planCompletionDetails.getPlanCompletionDetails();
			if(mList!=null&&mList.size()>0){
				handler.sendEmptyMessage(1);
			}
		}
		
	}
	
	/**
	 * Asks the server, before submitting, whether the next handlers must be picked. The reply is
	 * JSON such as {"IsSelected":true,"UserList":"..."}: true opens the picker through message 3,
	 * and false goes straight on through message 4. A null, empty or unparsable reply sends no
	 * message.
	 */
	private void WorkFlowBeforeSelectedUser(){
		loading(mContext, "请稍候...");
		WorkFlowSelectedUserAsync async=new WorkFlowSelectedUserAsync(mContext, mMsgID, 2274370);
		async.OkListenerSource.addListener(new MyEventListener() {
			
			@Override
			public void doEvent(Object arg0, Object result) {
				if(result!=null){
					String resultStr=result.toString();
					if (!TextUtils.isEmpty(resultStr)) {
						try {
							JSONObject obj = new JSONObject(resultStr);
							boolean flow = obj.getBoolean("IsSelected");
							if (flow) {
								Message msg=handler.obtainMessage();
								msg.what=3;
								msg.obj=obj.getString("UserList");
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(4);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}	
					}
				}
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			
			@Override
			public void doEvent(Object arg0, Object arg1) {
				Message msg=handler.obtainMessage();
				msg.what=2;
				msg.obj=arg1;
				handler.sendMessage(msg);
			}
		});
		async.execute();
	}
	
	/**
	 * Serialises the bill with getParams_2 and posts it. The server reply is routed to
	 * IsAfterSelectedUser just like an approval reply.
	 */
	private void saveToServer() {
		String params = getParams_2();
		AddPlanCompletionAsync async = new AddPlanCompletionAsync(mContext, params);
		async.OkListenerSource.addListener(new MyEventListener() {
			
			@Override
			public void doEvent(Object arg0, Object result) {
				if(result != null){
					String msg = result.toString();
					IsAfterSelectedUser(msg);
				}
				
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			
			@Override
			public void doEvent(Object arg0, Object arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = arg1;
				handler.sendMessage(msg);
				
			}
		});
		async.execute();
		
	}
	
	/**
	 * Parses the submit or approve reply, which needs the IsSelected, id and Return keys or it
	 * throws JSONException and only prints it. mBillID and htReturn are stored before branching so
	 * the after-selection path can use them. When IsSelected is false the screen closes with
	 * result 2.
	 */
	private void IsAfterSelectedUser(String msg){
		try {
			JSONObject obj = new JSONObject(msg);
			boolean IsSelectedUser = obj.getBoolean("IsSelected");
			mBillID = obj.getInt("id");
			htReturn = obj.getString("Return");
			if (IsSelectedUser) {
				// 选择人员
				getSelectedUserList();
			} else {
				finishActivity();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the employees the server proposes as next handlers and opens the picker with them. A
	 * reply like "12;15" becomes "12,15". The "key" and "aftersubmit" extras are added only when
	 * that text is non-empty.
	 */
	private void getSelectedUserList(){
		loading(mContext, "请稍候...");
		GetWorkFlowAfterSelectedUserListAsync asyncList=new GetWorkFlowAfterSelectedUserListAsync(mContext, htReturn);
		asyncList.OkListenerSource.addListener(new MyEventListener() {
			
			@Override
			public void doEvent(Object arg0, Object result) {
				String mSelectedData="";
				if(result!=null){
					mSelectedData=result.toString();
					mSelectedData = mSelectedData.replace(';', ',');
				}
				hideLoadingBar();
				Intent intent = new Intent(mContext, WorkerSelectActivity.class);
				intent.putExtra("param", "more");// 多选
				if(!TextUtils.isEmpty(mSelectedData)){
					intent.putExtra("key",mSelectedData );
					intent.putExtra("aftersubmit", true);
				}
				intent.putExtra("title", "选择职员");
				startActivityForResult(intent, AFTERSELECTEMPLOYEE);
			}
		});
		asyncList.FailedListenerSource.addListener(new MyEventListener() {
			
			@Override
			public void doEvent(Object arg0, Object arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = arg1;
				handler.sendMessage(msg);
			}
		});
		asyncList.execute();
	}
	
	/**
	 * Sends the chosen next handlers together with the message id, bill id and the saved Return
	 * string. The screen closes only when mUserList is non-empty; otherwise only the loading bar
	 * is hidden and the user stays here.
	 */
	private void dealSelectedUser(int dealerID){
		loading(mContext, "请稍候...");
		WorkFlowAfterSelectedUserAsync asyncDeal = null;
		asyncDeal= new WorkFlowAfterSelectedUserAsync(mContext, mMsgID, 2274370,dealerID,mUserList,htReturn);
		asyncDeal.OkListenerSource.addListener(new MyEventListener() {
			
			@Override
			public void doEvent(Object arg0, Object arg1) {
				hideLoadingBar();
				if(!TextUtils.isEmpty(mUserList)){
					finishActivity();
				}
			}
		});
		asyncDeal.FailedListenerSource.addListener(new MyEventListener() {
			
			@Override
			public void doEvent(Object arg0, Object arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = arg1;
				handler.sendMessage(msg);
			}
		});
		asyncDeal.execute();
	}
	
	/**
	 * Result code 2 is what the caller receives after any completed save, approval, reply or
	 * handler dispatch.
	 */
	private void finishActivity(){
		hideLoadingBar();
		setResult(2);
		finish();
	}
	
	/**
	 * Loads the existing bill together with its current handler and past opinions. The result is
	 * cast to GetOneNewsAndOpinions. A non-empty dealer reveals the dealer frame. Opinions are
	 * bound only when the list has entries, with bind errors logged. The detail XML is decoded
	 * into planCompletion and shown through fillData.
	 */
	private void GetNowDealer() {
					
		loading(mContext, "正在拉取数据...");
		GetNowDealerAsync async = new GetNowDealerAsync(mContext,mSourceID, 2274370,mBillID);
		async.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object arg0, Object result) {
				hideLoadingBar();
				GetOneNewsAndOpinions opinionsObj = (GetOneNewsAndOpinions) result;
			
				String dealer = "";
				String detail = "";
				
				dealer = opinionsObj.getDealer();
				detail = opinionsObj.ConvertDealData();
				
				if(!TextUtils.isEmpty(dealer)){
					$(FrameLayout.class, R.id.frame_plan).setVisibility(View.VISIBLE);
					$(TextBox.class, R.id.tv_plan_dealer).setText(dealer);
				}
				
				Opinions ops = opinionsObj.getOpinions();
				if (ops != null) {
					List<Opinion> list = ops.getOpinions();
					if (list != null && list.size() > 0) {
						ov_plan.setVisibility(ov_plan.VISIBLE);
						ov_plan.mDataSouce = list;
						ov_plan.Type = mType;
						ov_plan.MsgID = mMsgID;
						ov_plan.IsCommunicate = IsCommunicate;
						try {
							ov_plan.bind();
						} catch (Exception ev) {
							Log.e("wj", ev.toString());
						}
					}
				}
				
				if(!TextUtils.isEmpty(detail)){
					try {
						planCompletion = XmlHelper.dePlanCompletionSerialize(detail);
						if (planCompletion != null) {
							fillData();
						} 
						
					} catch (Exception e) {
						Log.e("wj", e.toString());
					}
				}
				
			}

		});
		async.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object arg0, Object arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = arg1;
				handler.sendMessage(msg);
			}
		});

		async.execute();

	}

	/**
	 * A blank opinion is rejected only when disagreeing. From the agree button mIsAgree is already
	 * true, so it goes on to the pre-submit selection check.
	 */
	private void IsSelectedUser() {

		if (TextUtils.isEmpty(et_sug.getText().toString())&&!mIsAgree) {
			hideLoadingBar();
			alert("请填写审批意见");
			et_sug.requestFocus();
		} else {
			WorkFlowBeforeSelectedUser();
		}
	}
	
	/**
	 * Validates and sends an approval for a loaded bill, returning quietly when there is no bill
	 * or detail set. Unlike saving, it checks the bill's own detail rows, not saveDetailList. The
	 * mark text replaces the description, with blank becoming "". When ReadOnly is 1 no bill XML
	 * is sent and the dealer id becomes 3; otherwise the caller's dealer id, 1 from every call
	 * site, is used.
	 */
	private void approveToServer(int dealerID) {
		if (planCompletion == null) {
			hideLoadingBar();
			return;
		}
		PlanCompletionDetails completionDetails = planCompletion
				.getPlanCompletionDetails();
		if (completionDetails == null) {
			hideLoadingBar();
			return;
		}
		List<PlanCompletionDetail> detaillist = completionDetails
				.getPlanCompletionDetails();
		if(!check(detaillist)){
			hideLoadingBar();
			return;
		}
		String comment = et_sug.getText().toString();
		if (TextUtils.isEmpty(comment) && !mIsAgree) {
			hideLoadingBar();
			alert("请填写审批意见");
			et_sug.requestFocus();
			return;
		}
		String desc = mark.getText().toString();
		if(!TextUtils.isEmpty(desc)){
			planCompletion.setDescription(desc);
		}else{
			planCompletion.setDescription("");
		}
		String param = CommonHelper.createPlanCompletionXml(planCompletion, mType);
		loading(mContext, "正在处理...");
		int approveType = 3;
		if(ReadOnly == 1){
			param = "";
			dealerID = 3;
		}
		AsyhncApprove asy = new AsyhncApprove(mContext, mMsgID, comment, param,
				mUserList, approveType, dealerID);
		asy.OkListenerSource.addListener(new MyEventListener() {

			public void doEvent(Object sender, Object result) {
				if (result != null) {
					String msg = result.toString();
					IsAfterSelectedUser(msg);
				}
			}

		});
		asy.FailedListenerSource.addListener(new MyEventListener() {

			public void doEvent(Object sender, Object result) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = result;
				handler.sendMessage(msg);
			}

		});
		// The agree flag is the task's execute argument. The reply follows the same path as a save
		// reply, through IsAfterSelectedUser.
		asy.execute(mIsAgree);
	}
	
	/**
	 * Sends the reply text for a communication message. A successful, non-null result shows a
	 * confirmation and closes with result 2.
	 */
	private void reply() {
		final String sug = et_sug.getText().toString();
		if (TextUtils.isEmpty(sug)) {
			alert("请输入回复内容！");
			return;
		}
		loading(mContext, "正在发送...");
		ReplyAsyhnc replyAsync = new ReplyAsyhnc(mContext,mMsgID, sug);
		replyAsync.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object result) {
				if (result != null) {
					alert("回复成功");
					finishActivity();
				}
			}
		});
		replyAsync.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object result) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		replyAsync.execute(mIsAgree);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Saving validates the filled rows before any network call; agreeing raises the loading
		// bar before the selection check.
		case R.id.btn_save:
			if(check(saveDetailList)){
				WorkFlowBeforeSelectedUser();
			}
			break;
		case R.id.btn_agree:
			mIsAgree=true;
			loading(mContext, "正在处理...");
			IsSelectedUser();
			break;
		case R.id.btn_disagree:
			// Disagreeing skips the handler-selection step and goes straight to approveToServer.
			mIsAgree=false;
			approveToServer(1);
			break;
		case R.id.btnCommunicate:
			if (IsCommunicate == 1) {
				reply();
			}
			break;
		case R.id.bt_back:
			finish();
			break;
		case R.id.tv_cehui:
			Cehui(mContext, mMsgID, mType);
			break;
		case R.id.bt_tlist:
			Intent intent = new Intent(mContext, MyApplicationActivity.class);
			intent.putExtra("EntityID", 2274370);
			intent.putExtra("Title", "计划完成记录");
			startActivity(intent);
			break;
		// The header click toggles the task list between shown and hidden, swapping the arrow icon
		// to match.
		case R.id.ll_detail:
			if(taskExp){
				lv_details.setVisibility(View.GONE);
				iv_detail.setImageDrawable(getResources().getDrawable(R.drawable.ic_shixin_jiantou_you));
			}else{
				lv_details.setVisibility(View.VISIBLE);
				iv_detail.setImageDrawable(getResources().getDrawable(R.drawable.ic_shixin_jiantou_xia));
			}
			taskExp = !taskExp;
			break;
		default:
			break;
		}
	}

	/**
	 * For a new bill this fills in the picked users, the logged-in employee, the description when
	 * non-blank, and saveDetailList as the details. Other types serialise planCompletion as it is.
	 */
	private String getParams_2() {
		if(mType==0){
			planCompletion.setUserList(mUserList);
			planCompletion.setEmployeeID(SelfInfo.EmployeeID);
			String desc = mark.getText().toString();
			if(!TextUtils.isEmpty(desc)){
				planCompletion.setDescription(desc);
			}
			PlanCompletionDetails completionDetails = new PlanCompletionDetails();
			completionDetails.setPlanCompletionDetails(saveDetailList);
			planCompletion.setPlanCompletionDetails(completionDetails);
		}
		return CommonHelper.createPlanCompletionXml(planCompletion, mType);
	}
	
	/**
	 * 检查是否可以添加
	 */
	private boolean check(List<PlanCompletionDetail> planCompletionDetails) {
		if (planCompletionDetails.size()>0) {
			for (PlanCompletionDetail planTaskDetail : planCompletionDetails) {
				if (TextUtils.isEmpty(planTaskDetail.getCurrentCompleteInfo())) {
					alert("任务编号"+planTaskDetail.getNumber()+"的本次完成情况不能为空",true);
					return false;
				}
				String currentPecent =  planTaskDetail.getCurrentPecent();
				if(TextUtils.isEmpty(currentPecent)){
					alert("任务编号"+planTaskDetail.getNumber()+"的本次完成进度不能为空" , true);
					return false;
				}
				// Both percents go through Integer.parseInt, so they must be integer strings, or a
				// NumberFormatException is thrown. The new percent must be strictly greater: with
				// a previous 40, a current 40 is rejected and 55 passes.
				String prePecent =  planTaskDetail.getPrePecent();
				if(Integer.parseInt(currentPecent)<=Integer.parseInt(prePecent)){
					alert("任务编号"+planTaskDetail.getNumber()+"的本次完成进度必须大于上次完成进度" , true);
					return false;
				}
				if(TextUtils.isEmpty(planTaskDetail.getCompleteItem())){
					alert("任务编号"+planTaskDetail.getNumber()+"的完成事项不能为空" , true);
					return false;
				}
				if(TextUtils.isEmpty(planTaskDetail.getStartDate())){
					alert("任务编号"+planTaskDetail.getNumber()+"的开始日期不能为空" , true);
					return false;
				}
				if(TextUtils.isEmpty(planTaskDetail.getEndDate())){
					alert("任务编号"+planTaskDetail.getNumber()+"的结束日期不能为空" , true);
					return false;
				}
			}
			return true;
		} else {
			alert("请选择需要提交的任务" , true);
			return false;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result means the picker was closed without a choice: the loading bar is hidden,
		// save is re-enabled and nothing is sent.
		if(requestCode == SELECTEMPLOYEE){
			if(data == null){
				alert("没有选择用户");
				hideLoadingBar();
				btn_save.setEnabled(true);
				return;
			}
			String IDs = data.getStringExtra("id");
			
			if (!TextUtils.isEmpty(IDs)) {
				IDs = IDs.replace(';', ',');
				mUserList = IDs;
			}
			// Continues exactly as handler message 4 does, now with the picked users in mUserList.
			if(mType==0)
			{
				loading(mContext, "正在提交...");
				saveToServer();
			}
			else
			{
				loading(mContext, "正在处理...");
				approveToServer(1);
			}
			
			
		}else if(requestCode == AFTERSELECTEMPLOYEE){
			
			// A cancelled second pick keeps the previous mUserList, and dealSelectedUser still
			// runs with the bill id from the last server reply.
			if(data != null){
				String IDs = data.getStringExtra("id");
				
				if (!TextUtils.isEmpty(IDs)) {
					IDs = IDs.replace(';', ',');
					mUserList = IDs;
				}
			}
			dealSelectedUser(mBillID);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	

}
