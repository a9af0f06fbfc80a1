/*
 * Runs the journal screen, which creates a new journal entry, or shows and approves an existing
 * one, along with its item rows and attachments. onCreate binds the views, starts a download that
 * refreshes the local program-code table, and reads the intent extras; for an existing bill (KID >
 * 0) it also fetches the current handler, the opinions, the attachments and the journal XML to
 * fill the form. Saving or agreeing first asks the server whether next-step handlers must be
 * picked: handler message 10 opens a picker, and message 11 goes straight on. Submission runs
 * SendJournalAsync or Approval, and both pass their JSON result to IsAfterSelectedUser, which may
 * open a second picker before the screen closes with result 2. Most failures go to handler message
 * 12, which shows the error and hides the loading bar.
 */
package jeez.pms.mobilesys.journal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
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
import jeez.pms.adapter.AutoCompleteProCodeAdapter;
import jeez.pms.asynctask.AsyhncApprove;
import jeez.pms.asynctask.DownloadProgramCodeAsync;
import jeez.pms.asynctask.GetNowDealerAsync;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.ReplyAsyhnc;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.Employee;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.Journal;
import jeez.pms.bean.JournalItem;
import jeez.pms.bean.JournalItems;
import jeez.pms.bean.Journals;
import jeez.pms.bean.LogItems;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.bean.ProgramCode;
import jeez.pms.bean.ProgramCodes;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.JournalDb;
import jeez.pms.common.JournalItemDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.ProCodeDb;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.CommonDialog;
import jeez.pms.view.MyListView;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class SendJournalActivity extends BaseActivity {
	private Button bt_save,bt_photo;
	private ImageButton btn_back;
	/**
	 * Item rows of the journal. bindlistview gives this same list object to the adapter, so adding
	 * or removing here changes what the list view shows once it is rebound or notified.
	 */
	private List<JournalItem> list=new ArrayList<JournalItem>();
	private AutoCompleteTextView auto_employee,auto_programcode;
	private EditText et_time,et_progress,et_remark;
	private ImageView imgbt_employee,imgbt_programcode,imgbt_time;
	private Button bt_additem,bt_list,bt_delete;
	private MyListView lv_additem;
	private Context cxt;
	private AddItemAdapter adapter;
	/**
	 * Code and id of the chosen program. They are set only by the program-code picker (result code
	 * 3) or by loading an existing journal, and validate rejects a proId of 0.
	 */
	private String procode;
	private int proId;
	private TextView title;
	private Journal journal;
	/**
	 * The row and its index picked from the context menu, kept so that the request-code-2 result
	 * can replace that row in place.
	 */
	private JournalItem selectedItem;
	private int position;
	/**
	 * ID is 0 for a new journal and is taken from the loaded journal otherwise; getvalues sends it
	 * back. type comes from the "Type" extra and picks which panels and menus are shown.
	 */
	private int ID, type;
	private int UserID;
	/**
	 * Request codes for the two handler pickers and for the communicate screen, matched in
	 * onActivityResult.
	 */
	private static final int SELECTEMPLOYEE=4;
	private static final int AFTERSELECTEMPLOYEE=5;	
	private static final int SELECTED_COMMUNICATE=8;	
	/**
	 * Comma-separated ids of the users chosen in a picker, sent with both the journal XML and the
	 * approval.
	 */
	private String mUserList = "";
	/**
	 * mIsAddNew is set by the save button and makes the shared picker and result paths submit
	 * rather than approve. mIsAgree is passed to the reply and approve tasks when they run.
	 */
	private boolean mIsAddNew, mIsAgree;
	private EditText et_sug;
	private Button btn_agree, btn_disagree;
	private Button btnCommunicate;
	private String mSourceID;
	/**
	 * mBillID starts from the "KID" extra and is replaced by the "id" returned in
	 * IsAfterSelectedUser before dealSelectedUser uses it.
	 */
	private int mBillID, mMsgID;
	private int AccessoryID;
	private Button mPhoto;
	private String mEmployeeName;
	private int mEmployeeID;
	/**
	 * The "Return" value from the submit or approve result, passed on to both after-selection
	 * tasks.
	 */
	private String htReturn;
	/**
	 * Both are read from the intent in getonelog. IsCommunicate = 1 turns the opinion box into a
	 * reply box, and ReadOnly = 1 disables editing and skips validation.
	 */
	private int IsCommunicate = 0;
	private int ReadOnly = 0;
	private TextView tv_cehui;
	private FrameLayout frame_work_dealer;
	private TextBox tv_work_dealer;    //当前处理人 
	private OpinionsView ov_journal;  //展示审批意见
	
	/**
	 * Attachments shown in av_checkwork. Loading a journal replaces the contents of this list, and
	 * getvalues sends it as the journal's images.
	 */
	private List<Accessory> accessories=new ArrayList<Accessory>();    //多功能拍照添加附件
	private AccessoryView av_checkwork;   //获取单个附件信息
	private TextView tv_detailZ, tv_detailZAdd;
	/**
	 * Whether the item list is expanded; the arrow icon is kept in step with it.
	 */
	private boolean isdetailZ=true;
	/**
	 * Cleared for types 2 and 3, so that a loaded journal with no items hides the whole detail
	 * section.
	 */
	private boolean isaddtuya=true;
	/**
	 * Path of the full-size photo, set by handler message 8000 and passed to the drawing screen
	 * when the camera result (request 30) arrives.
	 */
	private String theLarge = "";
	private ImageView iv_detailZ;
	private LinearLayout ly_detail, ly_detailZ, bt_opinion, ll_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asking for no title bar must happen before setContentView, or Android throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sendjoural);
		CommonHelper.initSystemBar(this);
		cxt=this;
		
		AppManager.getAppManager().addActivity(this);
		CrashHandler.getInstance().init(this);
		
		UserID = CommonHelper.getConfigSingleIntKey(cxt,"UserID");
		// The view lookups must run first, because every later step here uses the view fields.
		initview();
		getservedata();
		super.Sync(cxt, this, 2);
		// Reads type, ReadOnly and the other extras; it has to run before setlisteners and before
		// the ReadOnly block below, which both depend on them.
		getonelog();
		setlisteners();
		// Read-only mode hides the picker and add buttons and disables every input field, so the
		// form can only be viewed.
		if(ReadOnly == 1)
		{
			tv_detailZAdd.setVisibility(View.GONE);
			av_checkwork.setAddBtnVisible(false);
			imgbt_employee.setVisibility(View.GONE);
			imgbt_programcode.setVisibility(View.GONE);
			imgbt_time.setVisibility(View.GONE);
			mPhoto.setVisibility(View.GONE);
			tv_detailZAdd.setEnabled(false);
			bt_additem.setEnabled(false);
			auto_employee.setEnabled(false);
			auto_programcode.setEnabled(false);
			et_time.setEnabled(false);
			et_progress.setEnabled(false);
			et_remark.setEnabled(false);
			imgbt_employee.setEnabled(false);
			imgbt_programcode.setEnabled(false);
			imgbt_time.setEnabled(false);
			mPhoto.setEnabled(false);	
			tv_work_dealer.getEditText().setEnabled(false);
		}
	}
	
	/**
	 * 获取信息日志详情
	 */
	private void getonelog(){
		Intent intent=getIntent();
		mBillID = intent.getIntExtra("KID", 0);
		this.mMsgID = intent.getIntExtra("MsgID", 0);
		this.mSourceID = intent.getStringExtra("SourceID");
		this.type=intent.getIntExtra("Type", 0);
		IsCommunicate = intent.getIntExtra("IsCommunicate", 0);
		ReadOnly = intent.getIntExtra("ReadOnly", 0);
		journal = (Journal) intent.getSerializableExtra("Journal");
		// The delete button only makes sense for a journal object passed in by the caller, so
		// without one it is hidden.
		if (journal == null) bt_delete.setVisibility(View.GONE);
		// Communicate mode swaps the agree and disagree buttons for a single reply button that
		// uses the same opinion box.
		if (IsCommunicate == 1) {
			btn_agree.setVisibility(View.GONE);
			btn_disagree.setVisibility(View.GONE);
			$(EditText.class, R.id.et_sug).setHint("请输入回复内容");
			btnCommunicate.setText("回复");		
			btnCommunicate.setVisibility(View.VISIBLE);
		}
		
		// A bill id above 0 means an existing bill. Types 2 and 3 hide the editing layout and show
		// the withdraw link only when there is a message id, while type 1 shows the approval
		// opinion box.
		if(this.mBillID > 0){
			if ((type == 2) || (type == 3)) {
				$(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);				
				if (this.mMsgID > 0) {
					this.tv_cehui.setVisibility(View.VISIBLE);
				}
				isaddtuya=false;				
				tv_detailZAdd.setVisibility(View.GONE);
			} else if (type == 1) {
				$(LinearLayout.class, R.id.layoutll).setVisibility(View.VISIBLE);
				bt_opinion.setVisibility(View.VISIBLE);
				if (ReadOnly == 0) {
					mPhoto.setVisibility(View.VISIBLE);
				}
			}			
			ll_bt.setVisibility(View.GONE);
			bt_list.setVisibility(View.GONE);
			// The attachment add button is hidden for every existing bill and shown again below
			// only for an editable type-1 bill.
			av_checkwork.setAddBtnVisible(false);
			GetNowDealer();
			enableAllView(this, type);
			if(type == 1 && ReadOnly == 0){
				av_checkwork.setAddBtnVisible(true);
			}
		}
	}
	
	
	/**
	 * 获取当前日志的处理人
	 */
	private void GetNowDealer(){
		// Shows a loading bar, then asks the server for the dealer, opinions, attachments and
		// journal XML of this bill; the listener fills the form when the data arrives.
		loading(cxt, "正在拉取数据...");
		GetNowDealerAsync gda = new GetNowDealerAsync(cxt, mSourceID, 2272249, this.mBillID);
		gda.OkListenerSource.addListener(new MyEventListener(){

			@Override
			public void doEvent(Object sender, Object args) {
				hideLoadingBar();
				// The current handler's name is shown only when it is not empty, so the dealer
				// field stays hidden otherwise.
				GetOneNewsAndOpinions oneinfo=(GetOneNewsAndOpinions)args;
				String workdealer=oneinfo.getDealer();
				if(!TextUtils.isEmpty(workdealer)){
					frame_work_dealer.setVisibility(View.VISIBLE);
					tv_work_dealer.setVisibility(View.VISIBLE);
					tv_work_dealer.setText(workdealer);
				}

				// 审批意见
				Opinions opinions = oneinfo.getOpinions();
				
			    //附件
				Accessories accessories=oneinfo.getAccessories();
				
				//获取日志内容
				String journal = oneinfo.ConvertDealData();
				Log.i("oneinfoobject", journal);
				
				// The local attachment list is cleared and refilled, and rebound only when it is
				// not empty.
				if (accessories!= null) {
					try {
						List<Accessory> locallist=accessories.getAccessoryList();
						SendJournalActivity.this.accessories.clear();
						if(locallist != null && locallist.size() > 0){
							SendJournalActivity.this.accessories.addAll(locallist);
						}											
						if(SendJournalActivity.this.accessories != null && SendJournalActivity.this.accessories.size() > 0){
							av_checkwork.bind(SendJournalActivity.this.accessories);
						}
					} catch (Exception e) {
					}					
				}
				
				// Opinions are shown only when there is at least one; the view also gets the type,
				// the message id and the communicate flag.
				if (opinions != null) {
					List<Opinion> ops = opinions.getOpinions();
					if(ops != null && ops.size() > 0){
						ov_journal.setVisibility(View.VISIBLE);
						ov_journal.mDataSouce = ops;
						ov_journal.Type = type;
						ov_journal.MsgID = mMsgID; 
						ov_journal.IsCommunicate = IsCommunicate;
						try {
							ov_journal.bind();
						} catch (Exception e) {
							Log.e("wj", e.toString());
						}						
					}
				}
				
				// Only the first journal in the XML is used. Its item rows are appended to list,
				// and the form fields are filled from it.
				if (!TextUtils.isEmpty(journal)) {
					try {
						Journals list=XmlHelper.deJournalSerialize(journal);
						List<Journal> journals = null;
						if(list != null){
							journals= list.getList();
							if(journals != null && journals.size()>0){
								Journal oj=journals.get(0);
								ID = oj.getID();
								AccessoryID = oj.getAccessoriesID();
								
								String temppro=oj.getProgramname();
								String pname="";
								// The program name is looked up in the local code table to recover
								// the code. This only works after the code download has filled
								// that table.
								ProCodeDb procodedb = new ProCodeDb();
								pname = procodedb.getcodeByname(temppro);
								DatabaseManager.getInstance().closeDatabase();
								procode = pname;
								proId = oj.getProgramId();							
								
								String tempemployee=oj.getEmployee();
								String number="";
								EmployeeDb empDb = new EmployeeDb();
								number = empDb.getnumberByname(tempemployee);
								DatabaseManager.getInstance().closeDatabase();
								
								// The employee is shown as "number(name)", for example
								// "0012(Name)", which is the form getvalues later takes apart at
								// the last "(".
								auto_employee.setText((number==null?"":number) + "(" + (tempemployee==null?"":tempemployee)+")");
								auto_programcode.setText(temppro);
								et_time.setText(oj.getTime());
								try {
									String strprogress = oj.getProgress();										
									et_progress.setText(strprogress);
								} catch (Exception e) {
									e.printStackTrace();
								}
								et_remark.setText(oj.getRemark());
								LogItems loguser=oj.getLogItems();
								if(loguser != null){
									List<JournalItem> listLog=loguser.getItems();
									if(listLog != null && listLog.size() > 0){	
										for (JournalItem journalItem : listLog) {
											SendJournalActivity.this.list.add(journalItem);
										}
										// bindlistview expands the list, so the rows are collapsed
										// again right after binding. The same collapse is repeated
										// below, so a journal with no items also ends up
										// collapsed.
										bindlistview(SendJournalActivity.this.list);
										isdetailZ=false;
										lv_additem.setVisibility(View.GONE);
										iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_you);
									}else{
										if(!isaddtuya){
											ly_detail.setVisibility(View.GONE);
										}
									}
									isdetailZ=false;
									lv_additem.setVisibility(View.GONE);
									iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_you);
								}
							}
						}
					} catch (Exception e) {
						if(e!=null)
						e.printStackTrace();
					}
				}
			}
		});
		gda.execute();
	}
	
	/**
	 * Parses item-detail XML from handler message 7 and appends the rows to list. Nothing is bound
	 * when the XML holds no rows.
	 */
	protected void Parsexmltolist(Object obj) {
		String jourdets=obj.toString();
		if(!TextUtils.isEmpty(jourdets)){
			try {
				JournalItems items=XmlHelper.deJournalDetailsSerialize(jourdets);
				if(items != null){
					List<JournalItem> itemlist=items.getJournalItems();
					boolean isok=itemlist != null? true:false;
					isok=isok & (itemlist.size()>0?true:false);
					if(isok){
						for (JournalItem journalItem : itemlist) {
							list.add(journalItem);
						}
						bindlistview(list);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores program codes from handler message 2. The local table is deleted and refilled only
	 * when the response holds at least one code, so an empty reply keeps the old codes.
	 */
	protected void parsexmltolist(Object obj) {
		String procodes = obj.toString();
		if(!TextUtils.isEmpty(procodes)){
			try {
				ProgramCodes codes = XmlHelper.deProgramCodeSerialize(procodes);
				if(codes != null){
					List<ProgramCode> temp=codes.getList();
					if(temp != null && temp.size()>0){
						ProCodeDb procodedb = new ProCodeDb();
						procodedb.delete();
						procodedb.add(temp);
						DatabaseManager.getInstance().closeDatabase();						
					}
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 同步计划代号下各项目
	 */
	private void getservedata(){
		// A successful download reaches callbacklistener, which posts message 2 or 3; a failure
		// reaches failedlisener, which posts message 4. Each of these messages re-enables the list
		// button.
		DownloadProgramCodeAsync downloadProgramCodeAsync = new DownloadProgramCodeAsync(cxt);
		downloadProgramCodeAsync.listenerSource.addListener(callbacklistener);
		downloadProgramCodeAsync.failListenerSource.addListener(failedlisener);
		downloadProgramCodeAsync.execute();
	}
	
	/**
	 * 发送回复
	 */
	private void reply() {
		// An empty reply is refused before anything is sent. On success getreply closes the
		// screen, and on failure message 12 shows the error.
		String str = $(EditText.class, R.id.et_sug).getText().toString();
		if (TextUtils.isEmpty(str)) {
			alert("请输入回复内容！");
			return;
		}
		loading(cxt, "正在发送...");
		ReplyAsyhnc reply = new ReplyAsyhnc(cxt, mMsgID, str);
		reply.OkListenerSource.addListener(new MyEventListener(){

			@Override
			public void doEvent(Object sender, Object args) {
				if(args != null)
					getreply(args);
			}

		});
		reply.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object args) {
				Message msg = handler.obtainMessage();
				msg.what = 12;
				msg.obj = args;
				handler.sendMessage(msg);				
			}
		});
		reply.execute(mIsAgree);
	}
	
	/**
	 * 获取回复是否成功
	 * @param obj
	 */
	private void getreply(Object obj){
		// Result code 2 tells the caller that the bill was handled.
		hideLoadingBar();
		alert("回复成功");
		setResult(2);
		finish();
	}	
	
	private void initview() {
		ly_detail=$(LinearLayout.class, R.id.ly_detail);
		ly_detailZ=$(LinearLayout.class, R.id.ly_detailZ);
		iv_detailZ=$(ImageView.class, R.id.iv_detailZ);
		tv_detailZ=$(TextView.class, R.id.tv_detailZ);
		tv_detailZAdd=$(TextView.class, R.id.tv_detailZAdd);
		
		av_checkwork=$(AccessoryView.class, R.id.av_journal);
		av_checkwork.bindActivityAndHandler(SendJournalActivity.this, handler);
		try {
			av_checkwork.bind(accessories);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		btnCommunicate = (Button)findViewById(R.id.btnCommunicate);
		btnCommunicate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (IsCommunicate == 1) {
					reply();
				}
				
			}
		});
		title = (TextView)findViewById(R.id.titlestring);
		// 设置标题
		title.setText("日志");
		bt_save =(Button)findViewById(R.id.btn_Save);
		bt_photo =(Button)findViewById(R.id.bt_Photo);
		bt_list =(Button)findViewById(R.id.bt_tlist);
		bt_delete =(Button)findViewById(R.id.btn_journal_delete);
		bt_additem =(Button)findViewById(R.id.bt_additem);
		auto_employee = ((AutoCompleteTextBox) findViewById(R.id.auto_employee)).getAuto();
		auto_programcode = ((AutoCompleteTextBox) findViewById(R.id.auto_programcode)).getAuto();
		et_time = ((TextBox) findViewById(R.id.et_time)).getEditText();
		// A new journal defaults its time to the current date and time.
		et_time.setText(BaseActivity.getNowDate()+BaseActivity.getNowTime());
		et_progress = ((TextBox) findViewById(R.id.et_progress)).getEditText();
		et_remark = ((TextBox) findViewById(R.id.et_remark)).getEditText();
		imgbt_employee=(ImageView)findViewById(R.id.imgbt_employee);
		imgbt_programcode=(ImageView)findViewById(R.id.imgbt_programcode);
		imgbt_time=(ImageView)findViewById(R.id.imgbt_time);
		lv_additem=(MyListView)findViewById(R.id.lv_additem);
		auto_employee.setTextColor(Color.BLACK);
		auto_employee.setThreshold(1);
		btn_back = (ImageButton)findViewById(R.id.bt_back);
		btn_back.setImageResource(R.drawable.imageback);
		btn_back.setBackgroundResource(R.drawable.btn_back_bg);
		// The logged-in contact becomes the default employee. When EmployeeDb has no number for
		// that name, the number stored for the user is used instead, giving "number(name)".
		mEmployeeName = CommonHelper.getConfigSingleStringKey(cxt, "Contact");
		mEmployeeID = CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID);
		if (!TextUtils.isEmpty(mEmployeeName)) {
			String num="";
			EmployeeDb empDb = new EmployeeDb();
			num = empDb.getnumberByname(mEmployeeName);
			DatabaseManager.getInstance().closeDatabase();
			SelfInfoDb selfInfoDb = new SelfInfoDb();
			String myNumber = selfInfoDb.getEmpNumber();
			DatabaseManager.getInstance().closeDatabase();
			
			auto_employee.setText((num==null? myNumber : num) + (mEmployeeName == null ? "" : "(" + mEmployeeName + ")"));
		}
		bt_opinion = (LinearLayout)findViewById(R.id.bt_opinion);
		btn_agree = (Button)findViewById(R.id.btn_agree);
		btn_disagree = (Button)findViewById(R.id.btn_disagree);
		et_sug = (EditText)findViewById(R.id.et_sug);
		ll_bt = (LinearLayout)findViewById(R.id.ll_bt);
		mPhoto = (Button)findViewById(R.id.btnPhoto);
		tv_cehui = (TextView)findViewById(R.id.tv_cehui);
		frame_work_dealer= (FrameLayout) findViewById(R.id.frame_work_dealer);		
		tv_work_dealer= (TextBox) findViewById(R.id.tv_work_dealer);
		ov_journal = (OpinionsView)findViewById(R.id.ov_journal);
	}

	private void setlisteners() {
		//添加事项明细按钮
		tv_detailZAdd.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt, AddItemActiviy.class);
				startActivityForResult(intent, 1);
			}
		});
		
		//事项明细列表项监听
		ly_detailZ.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(isdetailZ){
					isdetailZ=false;
					lv_additem.setVisibility(View.GONE);
					iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_you);
				}else{
					isdetailZ=true;
					lv_additem.setVisibility(View.VISIBLE);
					iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_xia);
				}
			}
		});
		
		this.tv_cehui.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Cehui(cxt, mMsgID, type);				
			}
		});
		
		mPhoto.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				av_checkwork.showTabMoreDialog(handler);
			}
			
		});
		btn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The delete and modify menu (item ids 1 and 2, handled in onContextItemSelected) is
		// offered only for types 0 and 1 when the form is editable.
		if (type == 0 || type == 1) {
			if (ReadOnly != 1) {
				lv_additem.setOnCreateContextMenuListener(new OnCreateContextMenuListener(){
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenuInfo menuInfo) {
						menu.setHeaderTitle("操作");
						menu.add(0, 1, 0, "删除");
						menu.add(0, 2, 0, "修改");
						
					}
				});
			}
		}
		
		et_progress.addTextChangedListener(new TextWatcher() {  //事项进度文字变化事件
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			// Keeps progress between 0 and 100 and without a leading zero. Typing "150" is
			// replaced by "100", and the resulting second call stops because 100 is not above 100.
			// Typing "05" or "0" clears the box. Text that does not parse as a number, such as
			// ".", is left as it is.
			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s.toString()))
				{
					float f;
					try {
						f = Float.valueOf(s.toString());   //获取文字的float类型
					} catch (NumberFormatException e) {
						return;
					}
					int length=s.toString().length();
					if(f>100){
						et_progress.setText("100");
					}
					else if(length>=1&& s.toString().indexOf("0")==0 ){                //以0开头时清空
						s.clear();
					}				
				}				
			}
		});
				
		
		//保存按钮
		bt_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsAddNew = true;
				if (!validate()) {
					return;
				}
				loading(cxt, "正在提交...");				
				WorkFlowBeforeSelectedUser(SELECTEMPLOYEE);
			}
		});
		bt_photo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				av_checkwork.showdialogAddAcc(handler);
			}
		});
		//信息日志列表按钮
		bt_list.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(cxt, MyApplicationActivity.class);
				intent.putExtra("EntityID", 2272249);
				intent.putExtra("Title", "日志列表");
				startActivity(intent);
			}
		});
		//日志删除按钮
		bt_delete.setOnClickListener(new OnClickListener() {
			// The journal row and its item rows are deleted by the local id of the passed-in
			// journal. The button is only visible when that journal is not null.
			@Override
			public void onClick(View v) {
				new CommonDialog(cxt, "您确定要删除吗？", "取消", "确定"){

					@Override
					public void onBtnRightClick() {
						JournalDb journalDg = new JournalDb(cxt);
						journalDg.delete(journal.get_id());
						journalDg.close();
						JournalItemDb journalItemDb = new JournalItemDb(cxt);
						journalItemDb.delete(journal.get_id());
						journalItemDb.close();
						alert("删除成功");
						finish();
						this.dismiss();
					}

					@Override
					public void onBtnLeftClick() {
						this.dismiss();
					}}.show();
			}
		});
		//事项添加按钮
		bt_additem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(cxt, AddItemActiviy.class);
				startActivityForResult(intent, 1);
			}
		});
		//员工选择界面点击事件
		imgbt_employee.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "single");
				startActivityForResult(intent, 1);
			}
		});
		//选择计划代号按钮
		imgbt_programcode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(cxt, ProgramCodeActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		//选择时间按钮
		imgbt_time.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showdatedialog(et_time, cxt);
			}
		});
		//自动匹配员工列表点击事件
		auto_employee.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				TextView temp=(TextView)view;
				String tem=temp.getText().toString();
				auto_employee.setText(tem);
			}
			
		});
		
		// The suggestion adapter is installed again each time the field gains focus, with
		// suggestions starting after one character.
		auto_employee.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					AutoCompleteEmployeeAdapter employeeAdapter=new AutoCompleteEmployeeAdapter(cxt, 0, null, "Number",0);
					auto_employee.setAdapter(employeeAdapter);
					auto_employee.setThreshold(1);
					auto_employee.setTextColor(Color.BLACK);
				}
			}
			
		});
		
		// A click forces focus onto the field, which fires the focus listener above and installs
		// the adapter.
		auto_employee.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				auto_employee.setFocusable(true);  
				auto_employee.setFocusableInTouchMode(true);  
				auto_employee.requestFocus();
			}
		});
		
		//自动匹配计划代号列表点击事件
		auto_programcode.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				TextView temp=(TextView)view;
				String tem=temp.getText().toString();
				auto_programcode.setText(tem);
			}
			
		});
		
		auto_programcode.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					AutoCompleteProCodeAdapter codeAdapter=new AutoCompleteProCodeAdapter(cxt, 0, null, "ProgramCode",0);
					auto_programcode.setAdapter(codeAdapter);
					auto_programcode.setThreshold(1);
					auto_programcode.setTextColor(Color.BLACK);
				}
			}
			
		});
		
		auto_programcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				auto_programcode.setFocusable(true);  
				auto_programcode.setFocusableInTouchMode(true);  
				auto_programcode.requestFocus();
			}
		});
		
		// Agree goes through handler selection, while disagree below requires an opinion and calls
		// Approval(1) directly.
		btn_agree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsAgree = true;
				if (!validate()) {
					return;
				}
				loading(cxt, "正在处理...");				
				IsSelectedUser();
			}
		});
		btn_disagree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsAgree = false;
				if (!validate()) {
					return;
				}
				if (TextUtils.isEmpty(et_sug.getText().toString())) {
					alert("请填写审批意见");
					et_sug.requestFocus();
					return;
				}
				loading(cxt, "正在处理...");
				Approval(1);
			}
		});
	}
	
	/**
	 * 判断我是否可以选择后续步骤处理人
	 */
	private void IsSelectedUser(){
		// An empty opinion is refused only when rejecting; agreeing may leave it blank.
		EditText edit = $(EditText.class, R.id.et_sug);
		if(TextUtils.isEmpty(edit.getText().toString()) && !this.mIsAgree){
			alert("请填写审批意见");
			edit.requestFocus();
			
			return;
		}
		WorkFlowBeforeSelectedUser(SELECTEMPLOYEE);
	}
	
	/**
	 * 判断执行任务的时候是否需要我去选择后续步骤的处理人
	 * @param param
	 */
	private void WorkFlowBeforeSelectedUser(final int param){
		// The server replies with JSON holding "IsSelected" and "UserList". True posts message 10
		// with the list so a picker opens, and false posts message 11 to continue at once. A
		// failure posts message 12.
		WorkFlowSelectedUserAsync wfs = new WorkFlowSelectedUserAsync(cxt, mMsgID, 2272249);
		wfs.OkListenerSource.addListener(new MyEventListener(){

			@Override
			public void doEvent(Object sender, Object args) {
				if(args != null){
					String temp = args.toString();
					Log.i("wj", temp);
					if(!TextUtils.isEmpty(temp)){
						try {
							JSONObject obj = new JSONObject(temp);
							boolean isSelected = obj.getBoolean("IsSelected");
							if(isSelected){
								Message msg = handler.obtainMessage();
								msg.what = 10;
								msg.arg1 = param;
								msg.obj = obj.getString("UserList");
								handler.sendMessage(msg);
							}else{
								handler.sendEmptyMessage(11);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

		});
		
		wfs.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object args) {
				Message msg = handler.obtainMessage();
				msg.what = 12;
				msg.obj = args;
				handler.sendMessage(msg);
			}
		});
		wfs.execute();
	}

	protected void submittoserver() {
		// Builds the journal from the form, turns it into XML and posts it through
		// SendJournalAsync; the reply comes back in onPostExecute.
		Journal journal=getvalues();
		String xml = CommonHelper.createJournalXml(journal);
		Log.i("xml", xml);
		SendJournalAsync task=new SendJournalAsync();
		task.execute(xml);
	}

	private boolean validate() {
		// Read-only approval needs no form data, since Approval then sends an empty journal.
		if (ReadOnly == 1) {
			return true;
		}
		String text;
		text = auto_employee.getText().toString();
		if (TextUtils.isEmpty(text)) {
			alert("请选择职员");
			auto_employee.requestFocus();
			return false;
		}
		
		// proId is the check, not the text, so a program typed by hand without using the picker
		// still fails here.
		if (proId == 0) {
			alert("请选择计划编号");
			auto_programcode.requestFocus();
			auto_programcode.setCursorVisible(true);
			auto_programcode.setFocusable(true);
			return false;
		}
		text = et_time.getText().toString();
		if (TextUtils.isEmpty(text)) {
			alert("请输入完成时间");
			return false;
		}
		
		// At least one item row is required.
		if (list == null || list.size() <= 0) {
			alert("请添加日志事项");
			return false;
		}
			
		return true;
	}

	private Journal getvalues() {
		Journal journal=new Journal();
		String temp;
		
		temp=auto_employee.getText().toString();	
		// The employee name is taken between the last "(" and the final character: "0012(Name)"
		// gives "Name", and its id is then looked up. This also updates mEmployeeName and
		// mEmployeeID. Text without "(" leaves the employee fields unset.
		if(temp.lastIndexOf("(") > -1){
			mEmployeeName = temp.substring(temp.lastIndexOf("(")+1,temp.length()-1);
			journal.setEmployee(mEmployeeName);
			EmployeeDb empDb = new EmployeeDb();
			mEmployeeID = empDb.getIdByname(mEmployeeName);
			DatabaseManager.getInstance().closeDatabase();
			journal.setEmployeeId(mEmployeeID);
		}
		temp=auto_programcode.getText().toString();
		// Program fields are set only when the program text is not empty; the code and id come
		// from procode and proId, not from the text.
		if(temp.length()>0){
			journal.setProgramname(temp);
			journal.setProgramcode(procode);
			journal.setProgramId(proId);
		}
		temp=et_time.getText().toString();
		journal.setTime(temp);
		temp=et_progress.getText().toString();
		journal.setProgress(temp);
		temp=et_remark.getText().toString();
		journal.setRemark(temp);
		journal.setID(ID);
		journal.setItems(list);
		journal.setUserList(mUserList);
		journal.setImages(accessories);
		return journal;
	}
	
	/**
	 * Adapter over the same item list the activity keeps. Row ids are just positions.
	 */
	public class AddItemAdapter extends BaseAdapter{
		private List<JournalItem> list=null;
		private Context context=null;
		
		public AddItemAdapter(List<JournalItem> list, Context context) {
			super();
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when given one. For every row it binds, it looks up the employee name
		 * by id in EmployeeDb and tags the row with its item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=convertView;
			if(view==null){
				view =LayoutInflater.from(context).inflate(R.layout.activity_additem_list, null);
			}
			TextView tv_item=(TextView)view.findViewById(R.id.tv_item);
			TextView tv_description=(TextView)view.findViewById(R.id.tv_description);
			TextView tv_employee=(TextView)view.findViewById(R.id.tv_employee);
			TextView tv_result=(TextView)view.findViewById(R.id.tv_result);
			
			JournalItem journalItem=list.get(position);
			if(journalItem != null){
				tv_item.setText(journalItem.getItem());
				tv_description.setText(journalItem.getDescription());
				EmployeeDb employeeDb = new EmployeeDb();
				String name = employeeDb.getNameById(journalItem.getEmployeeId());
				DatabaseManager.getInstance().closeDatabase();
				tv_employee.setText(name);
				tv_result.setText(journalItem.getResult());
				view.setTag(journalItem);
			}
			return view;
		}
		
	}
	
	/**
	 * Stores the chosen index and row for modify's result, then dispatches menu ids 1 (delete) and
	 * 2 (modify).
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info= (AdapterContextMenuInfo) item.getMenuInfo();
		position=info.position;
		selectedItem=(JournalItem)lv_additem.getItemAtPosition(position);
		switch(item.getItemId()){
		case 1:deletedialog(selectedItem); break;
		case 2:modify(selectedItem); break;
		}
		
		return false;
	}
	
	/**
	 * Request code 2 sends the row to the editor. The edited row comes back with result code 2 and
	 * replaces the old one.
	 */
	private void modify(JournalItem journalItem) {
		Intent intent =new Intent(cxt,AddItemActiviy.class);
		intent.putExtra("journalItem", journalItem);
		startActivityForResult(intent, 2);
	}

	/**
	 * After removing the row, bindlistview makes a new adapter only if rows remain. When the list
	 * becomes empty, the old adapter still holds the same list, so notifyDataSetChanged brings it
	 * down to zero rows.
	 */
	private void deletedialog(final JournalItem journalItem) {
		new CommonDialog(cxt, "您确定要删除吗？", "取消", "确定"){

			@Override
			public void onBtnRightClick() {
				list.remove(journalItem);
				bindlistview(list); 
				adapter.notifyDataSetChanged();
				this.dismiss();
			}

			@Override
			public void onBtnLeftClick() {
				this.dismiss();
			}}.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is shared by three screens, told apart by result code: 1 for an employee,
		// 2 for a new item and 3 for a program code.
		if(requestCode == 1){
			if(resultCode==1){
				Employee employee=(Employee)data.getSerializableExtra("employee");
				auto_employee.setText((employee.getNumber()==null?"":employee.getNumber())
						+"("+(employee.getName()!=null?employee.getName():"")+")");
				auto_employee.performCompletion();
			}
			else if(resultCode==2){
				JournalItem journalItem=(JournalItem)data.getSerializableExtra("journalItem");
				list.add(journalItem);
				bindlistview(list); 
			}
			else if(resultCode==3){
					ProgramCode programCode=(ProgramCode)data.getSerializableExtra("programcode");
					auto_programcode.setText(programCode.getProgramname());
					procode=programCode.getProgramcode();
					proId = programCode.getID();
				}
		}else if(requestCode == SELECTED_COMMUNICATE){
			// Missing data becomes "", so the comparison runs without data and the screen only
			// closes when the communicate screen returns "finish".
			String temp = data != null?data.getStringExtra("Activity"):"";
			if(temp.equals("finish")){
				setResult(2);
				finish();
			}
		}else if(requestCode == 2){
			if(resultCode==2){
				JournalItem journalItem=(JournalItem)data.getSerializableExtra("journalItem");
				Log.i("DID", String.valueOf(journalItem.getDID()));
				list.add(position,journalItem);
				list.remove(selectedItem);
				bindlistview(list); 
			}
		} else if (requestCode == SELECTEMPLOYEE) {
			// Leaving the picker without data cancels the submission and hides the loading bar.
			if (data == null) {
				alert("没有选择用户");
				hideLoadingBar();
				return;
			}
			String currid = data.getStringExtra("id");
			if(!TextUtils.isEmpty(currid)){
				// The picker separates ids with ';', and the server wants ','; for example "12;15"
				// becomes "12,15".
				mUserList = currid.replace(';',',');
			}
			if(mIsAddNew)
			{
				loading(cxt, "正在提交...");
				submittoserver();
			}
			else
			{
				loading(cxt, "正在处理...");
				Approval(1);
			}
		}else if(requestCode == AFTERSELECTEMPLOYEE){
			if(data != null){
				String currid = data.getStringExtra("id");
				if(!TextUtils.isEmpty(currid)){
					mUserList = currid.replace(';',',');
				}
			}
			dealSelectedUser(mBillID);
		} else if(requestCode == 6789){
			if(data == null){
				return;
			}
			String temp = data.getStringExtra("url");
			if(temp != null && !temp.equals("")){
				av_checkwork.updateAccessoryView(temp);
			}
		}
		
		// -1 is Activity.RESULT_OK. A camera shot (30) or a picked image (31) is opened in the
		// drawing screen, whose result comes back as request code 6789.
		if(resultCode == -1) {
			switch (requestCode) {
			//拍照回调
			case 30:{
				Intent tuyaIntent = new Intent(cxt, ImageTuyaActivity.class);
				tuyaIntent.putExtra("path", theLarge);
				tuyaIntent.putExtra("position", 0);
				startActivityForResult(tuyaIntent, 6789);
				break;
			}
			//选择图片回调
			case 31:{
				Intent tuyaIntent = new Intent(cxt, ImageTuyaActivity.class);
				tuyaIntent.putExtra("path", getUriString(this, data));
				tuyaIntent.putExtra("position", 0);
				startActivityForResult(tuyaIntent, 6789);
				break;
			}
			default:
				break;
			}
		}
	}
	
	/**
	 * 提交审批
	 */
	protected void Approval(int workflowType) {
		// The opinion text and the current form XML are read first. Read-only mode then forces
		// workflow type 3 and an empty journal.
		String content = $(EditText.class, R.id.et_sug).getText().toString();
		String Journal  = CommonHelper.createJournalXml(getvalues());
		Log.i("xml",Journal);
		loading(cxt, "正在处理...");	
		if(ReadOnly == 1){
			workflowType = 3;
			Journal = "";
		}
		AsyhncApprove approve = new AsyhncApprove(cxt, mMsgID, content, Journal, mUserList,
				3,workflowType);
		approve.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object args) {
				// A successful result is parsed by IsAfterSelectedUser, which either finishes or
				// opens the after-submit picker.
				IsAfterSelectedUser(args.toString());
			}
		});

		approve.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object args) {
				Message msg = handler.obtainMessage();
				msg.what = 12;
				msg.obj = args;
				handler.sendMessage(msg);
			}
		});
		approve.execute(mIsAgree);
	}
	
	/**
	 * Sends the chosen users together with htReturn. The screen only closes when mUserList is not
	 * empty, so with an empty list it stays open after a successful call.
	 */
	private void dealSelectedUser(final int billID) {
		WorkFlowAfterSelectedUserAsync async = new WorkFlowAfterSelectedUserAsync(cxt,
				mMsgID, 2272249, billID, mUserList, htReturn);
		async.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object args) {
				if (!TextUtils.isEmpty(mUserList)) {
					if (mIsAddNew) {
						alert("提交成功");
					} else {
						alert("处理成功");
					}
					setResult(2);
					finish();
				}
			}
		});
		
		async.FailedListenerSource.addListener(new MyEventListener() {
			
			@Override
			public void doEvent(Object sender, Object args) {
				Message msg = handler.obtainMessage();
				msg.what = 12;
				msg.obj = args;
				handler.sendMessage(msg);
			}
		});
		async.execute();
	}
	
	/**
	 * Only a non-empty list gets a new adapter. The header always shows the count, for example
	 * "事项明细（3）" for three rows, and the list is expanded.
	 */
	private void bindlistview(List<JournalItem> listtemp) {
		if (listtemp != null && listtemp.size() > 0){
			adapter = new AddItemAdapter(listtemp, cxt);
			lv_additem.setAdapter(adapter);
		}
		tv_detailZ.setText("事项明细（"+listtemp.size()+"）");
		isdetailZ=true;
		lv_additem.setVisibility(View.VISIBLE);
		iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_xia);		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Runs on the main thread, so every UI update from the async listeners and tasks goes through
	 * these message codes.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 4 is a download failure and 2 is the program-code XML; both re-enable the list
			// button.
			case 4:{
				String errmsg=(String)msg.obj;
				alert(errmsg);
				bt_list.setEnabled(true);
				break;
			}
			case 2:if(msg.obj!=null){
				parsexmltolist(msg.obj);
			}bt_list.setEnabled(true);break;
			case 3:bt_list.setEnabled(true);break;
			case 5:alert("发送成功");hideLoadingBar();
			finish();break;
			case 6:if(msg.obj!=null)
				alert(msg.obj.toString());
			hideLoadingBar();
			break;
			case 7:Parsexmltolist(msg.obj);break;
			case 8:{
				String temp = (String)msg.obj;
				alert(temp);
				break;
			}
			case 9:{
				String temp = (String)msg.obj;
				alert(temp);
				break;
			}
			// Opens the multi-select picker with the server's suggested users as "key"; its result
			// arrives as request code SELECTEMPLOYEE.
			case 10:{
				hideLoadingBar();
				String currid = msg.obj != null? msg.obj.toString():"";
				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				if(!TextUtils.isEmpty(currid)){
					intent.putExtra("key",currid);
				}				
				intent.putExtra("title", "选择职员");
				startActivityForResult(intent, SELECTEMPLOYEE);
				break;
			}
			// No picker is needed, so the new journal is submitted or the approval is sent right
			// away.
			case 11: {
				if (mIsAddNew) {
					submittoserver();
				} else {
					Approval(1);
				}
				break;
			}
			case 12:{
				String errmsg = (String)msg.obj;
				if(errmsg != null){
					alert(errmsg);
				}
				hideLoadingBar();
				break;
			}
			// Stores the full-size photo path that case 30 of onActivityResult passes on to the
			// drawing screen.
			case 8000:{
				//超大图输出
				theLarge = (String)msg.obj;
				break;
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * Expects JSON with "IsSelected", "id" and "Return". For example,
	 * {"IsSelected":true,"id":"35","Return":"…"} sets mBillID to 35, keeps the "Return" value and
	 * opens the after-submit picker. A false flag closes the screen with result 2. A parse error
	 * is only printed.
	 */
	private void IsAfterSelectedUser(Object result){
		if(result == null){
			return;
		}
		try {
			JSONObject obj = new JSONObject(result.toString());
			boolean isSelected = obj.getBoolean("IsSelected");
			mBillID = Integer.parseInt(obj.getString("id"));
			htReturn  = obj.getString("Return");
			if(isSelected){
				AfterSelectedUser();
			}else {
				hideLoadingBar();
				if (mIsAddNew) {
					alert("提交成功");
				} else {
					alert("处理成功");
				}
				setResult(2);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void AfterSelectedUser(){
		getSelectedUserList();
	}
	
	/**
	 * Turns the download response into message 2 with the XML on success, or message 3 with the
	 * error text otherwise.
	 */
	private MyEventListener callbacklistener=new MyEventListener() {
		@Override
		public void doEvent(Object arg0,Object arg1){
			if(arg1 != null){
				ResponseResult response = (ResponseResult)arg1;
				Message msg = handler.obtainMessage();
				if(response.isSuccess()){
					msg.what = 2;
					msg.obj = response.getTag();
					handler.sendMessage(msg);
				}else{
					msg.what = 3;
					msg.obj = response.getErrorMessage();
					handler.sendMessage(msg);
				}
			}
		}
	};
	
	private MyEventListener failedlisener=new MyEventListener() {
		@Override
		public void doEvent(Object arg0, Object arg1) {
			if(arg1 != null){
				Message msg = handler.obtainMessage();
				msg.what = 4;
				msg.obj = arg1.toString();
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Fetches the suggested next handlers for htReturn, changes ';' to ',', and opens the
	 * multi-select picker with request code AFTERSELECTEMPLOYEE. It marks the picker "aftersubmit"
	 * only when suggestions exist.
	 */
	private void getSelectedUserList() {
		GetWorkFlowAfterSelectedUserListAsync async = new GetWorkFlowAfterSelectedUserListAsync(cxt, htReturn);
		async.OkListenerSource.addListener(new MyEventListener() {
	
			@Override
			public void doEvent(Object sender, Object args) {
				String currid = "";
				if(args != null){
					currid = args.toString().replace(';', ',');
				}
				hideLoadingBar();
				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				if(!TextUtils.isEmpty(currid)){
					intent.putExtra("key",currid);
					intent.putExtra("aftersubmit", true);
				}				
				intent.putExtra("title", "选择职员");
				startActivityForResult(intent, AFTERSELECTEMPLOYEE);
			}
		});

		async.FailedListenerSource.addListener(new MyEventListener() {
					
			@Override
			public void doEvent(Object sender, Object args) {
				Message msg = handler.obtainMessage();
				msg.what = 12;
				msg.obj = args;
				handler.sendMessage(msg);
			}
		});
		async.execute();
	}
	
	private class SendJournalAsync extends AsyncTask<String, Void, SoapObject>
	{
		private String msg;

		@Override
		protected void onPreExecute() {
		}
		
		/**
		 * Calls the "AddLogs" service with the database name, the user id and the journal XML. A
		 * null result hides the loading bar and sends the saved error text.
		 */
		@Override
		protected SoapObject doInBackground(String... params) {
			 String jo=params[0];
			 HashMap<String, Object> properties = new HashMap<String, Object>();
			 properties.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
			 properties.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			 properties.put("Value", jo);
			 SoapObject result = null;
			 try {
				result = ServiceHelper.Invoke("AddLogs", properties, cxt);
		        } 
			 catch (XmlPullParserException e) {
		        hideLoadingBar();
				sendErrorMsg("无法登陆服务器，服务器异常");
		        } 
			 catch (Exception e) {
								
				msg =e.getMessage();
				}
			 if(result==null){
				 hideLoadingBar();
				 sendErrorMsg(msg);
			 }
		return result;
		}
		
		/**
		 * Property 0 of the SOAP result is response XML. On success its string form is handed to
		 * IsAfterSelectedUser; on failure the error is shown as a toast and the loading bar is
		 * hidden.
		 */
		@Override
		protected void onPostExecute(SoapObject result) {
			if(result != null){
				String msg = result.getProperty(0).toString();
				String errmsg = "";
				if(!TextUtils.isEmpty(msg)){
					try {
						Log.i("sendjournal", msg);
						ResponseResult response = XmlHelper.deResponseResultSerialize(msg);
						boolean status = response.isSuccess();
						if (status) {
							Log.i("sendjournal", response.toString());
							IsAfterSelectedUser(response.toString());
						}else{
							errmsg = response.getErrorMessage();
							Toast.makeText(cxt, errmsg, Toast.LENGTH_LONG).show();
							
							hideLoadingBar();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}	
	
}
