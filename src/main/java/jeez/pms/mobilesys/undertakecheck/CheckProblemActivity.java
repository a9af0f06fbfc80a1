/*
 * Shows, creates or edits one inspection issue for the caller, then hands back either the edited
 * issue or a delete request through setResult, along with the issue's group, child and issue
 * positions. filldata reads the mode and data from the launching Intent. A first-load issue is
 * fetched through an async task whose callbacks post to the handler: message 4 swaps in the
 * fetched issue, then message 3 runs displayData. The category, severity and photo rows open child
 * screens with request codes 1, 2 and 3. onActivityResult writes their results into the shared
 * issue field and the labels, and completing needs validate to pass.
 */
package jeez.pms.mobilesys.undertakecheck;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jeez.pms.asynctask.GetCJCheckItemIssueAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.Issue;
import jeez.pms.bean.SeverityLevel;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.UndertakeBaseDataDb;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;
import jeez.pms.view.CommonDialog;

public class CheckProblemActivity extends BaseActivity {
	/**
	 * Taken from the Intent with default 1; 0 sends phototype 26 to the photo screen, and it hides
	 * photos of an issue that has a server id.
	 */
	private int local=1;//local:是否为查验
	private ImageButton bt_back;
	private TextView titlestring;
	private TextView tv_cehui;
	private RelativeLayout rl_QuesClassify;
	private TextView tv_QuesClassify;
	private RelativeLayout rl_addaccessories;
	private TextView tv_accessories;
	private RelativeLayout rl_severity_level;
	private TextView tv_severity_level;
	private TextView tv_dead_line;
	private EditText et_pro_desc;
	private Button bt_delete;
	
	private Context cxt;
	/**
	 * 0 makes the screen read-only in filldata; the photo click also forces it to 0 whenever the
	 * issue has a server id.
	 */
	private int type;// type:是否编辑
	private int accessoriesid;
	private int phototype;
	private int outId;
	private boolean cannotphoto=false;// cannotphoto:是否可以拍照片
	private Issue issue;
	private String quests;
	/**
	 * Photo list exchanged with PictureActivity; filldata, displayData and request 3 each replace
	 * it, and the Intent extra may leave it null.
	 */
	private  List<Accessory> newAccList = new ArrayList<Accessory>();
	private int groupPosition;
	private int childPosition;
	/**
	 * -1 when absent, marking an issue not yet in the caller's list.
	 */
	private int issuePosition;
	private String checkDate;
	private int UserID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_check_problem);
		CommonHelper.initSystemBar(this);
		cxt=this;
		AppManager.getAppManager().addActivity(this);
		//获取未捕捉的异常
     	CrashHandler crashHandler = CrashHandler.getInstance();  
        // 注册crashHandler  
        crashHandler.init(this);
        // Scopes the severity-level lookups in the local database.
        UserID = CommonHelper.getConfigSingleIntKey(this, "UserID");
        // initview must run first, because setlistener and filldata use the view fields it
        // assigns.
        initview();
        setlistener();
        filldata();
	}
	
	private void initview(){
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		titlestring = (TextView) findViewById(R.id.titlestring);
		titlestring.setText("查验问题");
		
		((Button)findViewById(R.id.bt_tlist)).setVisibility(View.GONE);
		tv_cehui=(TextView)findViewById(R.id.tv_cehui);
		tv_cehui.setText("完成");
		tv_cehui.setVisibility(View.VISIBLE);
		
		rl_QuesClassify=(RelativeLayout)findViewById(R.id.rl_QuesClassify);
		tv_QuesClassify=(TextView)findViewById(R.id.tv_QuesClassify);
		rl_addaccessories=(RelativeLayout)findViewById(R.id.rl_addaccessories);
		tv_accessories=(TextView)findViewById(R.id.tv_accessories);
		rl_severity_level=(RelativeLayout)findViewById(R.id.rl_severity_level);
		tv_severity_level=(TextView)findViewById(R.id.tv_severity_level);
		tv_dead_line=(TextView)findViewById(R.id.tv_dead_line);
		et_pro_desc=(EditText)findViewById(R.id.et_pro_desc);
		bt_delete=(Button)findViewById(R.id.bt_delete);
	}
	
	private void setlistener() {
		bt_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				hideInputSoft(et_pro_desc);
				finish();
			}
		});
		tv_cehui.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Result code 2 means the issue was saved; the caller uses the three positions to
				// find which entry to replace.
				if(validate()){
					hideInputSoft(et_pro_desc);
					String remark=et_pro_desc.getText().toString();
					issue.setIssueDesc(remark);
					Intent intent=new Intent();
					intent.putExtra("issue", issue);
					intent.putExtra("groupPosition", groupPosition);
					intent.putExtra("childPosition", childPosition);
					intent.putExtra("issuePosition", issuePosition);
					CheckProblemActivity.this.setResult(2, intent);
					CheckProblemActivity.this.finish();
				}
			}
		});
		rl_QuesClassify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
					Intent intent = new Intent(cxt, SelectSingleProbTypeActivity.class);
					intent.putExtra("quests", quests);
					intent.putExtra("selectnames", issue.getIssueTypeName());
					intent.putExtra("IssueTypeIds", issue.getIssueTypeId());
					startActivityForResult(intent, 1);
			}
		});
		rl_severity_level.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(cxt, SelectSeverityLevelActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		rl_addaccessories.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(cxt, PictureActivity.class);
				// An issue with a server id always opens the photo screen with type 0, whatever
				// type the Intent carried.
				if(issue.getIssueId() != 0){//更新
					type = 0;
				}
				intent.putExtra("type", type);
				Log.d("CheckProblem", "type1 = " + type);
				// A local value other than 0 or 1 sends neither local nor phototype.
				if(local == 0){
					intent.putExtra("phototype", 26);//local：0是使用原phototype判断 ，1是问题查验，
					intent.putExtra("local", 0);
				}else if(local == 1){
					intent.putExtra("local", 1);
					intent.putExtra("phototype", 24);
				}
				intent.putExtra("ItemPhotos", (ArrayList<Accessory>)newAccList);
				intent.putExtra("outId", outId);
				intent.putExtra("isIssue", true);
				startActivityForResult(intent, 3);
			}
		});
		bt_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteDialog();
			}
		});
	}
	
	protected void showDeleteDialog(){
		CommonDialog deleteDialog = new CommonDialog(cxt, "确定要删除该问题吗",
				"取消", "确定") {
			@Override
			public void onBtnRightClick() {
				dismiss();
				Intent intent=new Intent();
				intent.putExtra("groupPosition", groupPosition);
				intent.putExtra("childPosition", childPosition);
				intent.putExtra("issuePosition", issuePosition);
				// Result code 3 means delete, as opposed to 2 for save; only the positions are
				// sent, not the issue.
				CheckProblemActivity.this.setResult(3, intent);
				CheckProblemActivity.this.finish();
			}

			@Override
			public void onBtnLeftClick() {
				dismiss();
			}
		};
		deleteDialog.show();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message, including 3, which follows a fetch or comes straight from
			// filldata.
			hideLoadingBar();
			switch (msg.what) {
			// Carries the failure result posted by getServerData.
			case 1:// 错误提示
				String errmsg = msg.obj.toString();
				if (errmsg != null)
					alert(errmsg);
				break;
			case 3:
				displayData();
				break;
			case 4:
				Issue serverIssue = (Issue) msg.obj;
				if (serverIssue != null){
					// The local id is kept on the fetched copy, and the first-load flag is cleared
					// so the returned issue is not fetched again; message 3 then redraws.
					serverIssue.setIssueId(issue.getIssueId());
					serverIssue.setIsFirstLoad(false);
					issue = serverIssue;
					handler.sendEmptyMessage(3);
				}
				break;
			case 5:
				// Starts whatever Intent the message carries.
				Intent intent=(Intent)msg.obj;
				startActivity(intent);
				break;
			}
		}
	};
	
	private void filldata() {
		Intent intent=getIntent();
		type = intent.getIntExtra("type", 0);
		local =intent.getIntExtra("local", 1);
		// Null when the extra is absent.
		newAccList = (ArrayList<Accessory>) intent.getSerializableExtra("ItemPhotos");
		accessoriesid = intent.getIntExtra("accessoriesid", 0);
		phototype=intent.getIntExtra("phototype", 0);
		outId = intent.getIntExtra("outId", 0);
		cannotphoto=intent.getBooleanExtra("cannotphoto", false);
		quests=intent.getStringExtra("quests");
		checkDate=intent.getStringExtra("checkDate");
		groupPosition=intent.getIntExtra("groupPosition", 0);// 组
		childPosition=intent.getIntExtra("childPosition", 0);// 项
		issuePosition=intent.getIntExtra("issuePosition",-1);// 问题
		issue = (Issue) intent.getSerializableExtra("issue");
		// In both modes a passed issue is shown at once, and a missing one becomes a blank issue;
		// local mode 1 instead fetches a first-load issue by id and shows it once message 4
		// arrives.
		if(local == 0){
			if(issue != null)
				handler.sendEmptyMessage(3);
			else {
				issue = new Issue();
				issue.setIsFirstLoad(false);
			}
		}else if(local == 1){//是否为查验
			if(issue != null)
			{
				if(issue.getIsFirstLoad()){
					getServerData(issue.getIssueId());
				}else{
					handler.sendEmptyMessage(3);
				}
			}
			else {
				issue = new Issue();
				issue.setIsFirstLoad(false);
			}
		}
		// Delete appears only for an existing list entry, in edit mode, on an issue without a
		// server id.
		if(issuePosition==-1||type==0||issue.getIssueId()!=0)
			bt_delete.setVisibility(View.GONE);
		// Read-only when type is 0 or the issue came from the server; the photo row stays enabled
		// so photos can still be opened.
		if(type==0||issue.getIssueId()!=0){
			tv_cehui.setVisibility(View.GONE);
			rl_QuesClassify.setEnabled(false);
			rl_severity_level.setEnabled(false);
			et_pro_desc.setEnabled(false);
		}
		Log.d("CheckProblem", "type = " + type);
	}
	protected void displayData(){
		tv_QuesClassify.setText(issue.getIssueTypeName());
		int serverityID = issue.getSeverityLevelID();
		// 0 means no severity, which leaves the severity and deadline labels as they are; the name
		// is looked up by id before the database is closed.
		if(serverityID!=0){
			UndertakeBaseDataDb levelDB = new UndertakeBaseDataDb();
			String serverityName = levelDB.getSeverityLevelByID(serverityID, UserID);
			DatabaseManager.getInstance().closeDatabase();
			if(!TextUtils.isEmpty(serverityName)){
			tv_severity_level.setText(serverityName);
			// Server issues show their stored deadline; local ones recompute it from checkDate
			// when one was passed, or else show the stored value.
			if(issue.getIssueId()!=0){//从服务器获取来
				String deadLine = issue.getDeadLine();
				if(!TextUtils.isEmpty(deadLine)){
					tv_dead_line.setText(deadLine);
				}
			}else{
				if(!TextUtils.isEmpty(checkDate)){//有checkDate,新增时
					setDeadLine(tv_dead_line,serverityName);
				}else{//编辑时
					String deadLine = issue.getDeadLine();
					if(!TextUtils.isEmpty(deadLine)){
						tv_dead_line.setText(deadLine);
					}
				}
			}
			}
		}
		et_pro_desc.setText(issue.getIssueDesc());
		// With local 0 and a server id, the label reads 无图片 even if the issue carries accessories,
		// and newAccList is left untouched.
		if (local == 0
				&& issue.getIssueId() != 0) {
			tv_accessories.setText("无图片");
		} else {
			Accessories accessories = issue.getAccessories();

			if (accessories != null) {
				List<Accessory> accessoryList = accessories.getAccessoryList();
				if (accessoryList != null && accessoryList.size() > 0) {
					Log.d("CheckProblem", accessoryList.get(0).getFileName().toString());
					// Adopted so the photo screen opens with the issue's current photos.
					newAccList = accessoryList;// 图片
					tv_accessories.setText("有图片");
				} else {
					tv_accessories.setText("无图片");
				}
			} else {
				tv_accessories.setText("无图片");
			}
		}
	}
	/**
	 * Looks up the severity by name for this user and sets the deadline to checkDate plus its
	 * response days, in both the label and the issue; a name with no match changes nothing.
	 */
	private void setDeadLine(TextView tv,String level_Name){
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
		UndertakeBaseDataDb levelDB = new UndertakeBaseDataDb();		
		if(!TextUtils.isEmpty(level_Name)){
			SeverityLevel Le = levelDB.querySeverityLevel(UserID, level_Name);
			if(Le != null){
				long checkTime = 0;
				try {
					// If parsing fails, checkTime stays 0 and the deadline counts from the epoch.
					checkTime = simpleDateFormat.parse(checkDate).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The long constants force long arithmetic; for example, 3 response days add 3 ×
				// 86,400,000 = 259,200,000 ms.
				long deadLine = checkTime + Le.getResponseDays() * 24L * 60L * 60L * 1000L;
				String dead_line = simpleDateFormat.format(new Date(deadLine));
				tv.setText(dead_line);
				issue.setDeadLine(dead_line);
				 }
		}
		// Closes the database even when the name was empty and no query ran.
		DatabaseManager.getInstance().closeDatabase();
	}
	private void getServerData(int issueId) {
		loading(cxt, "正在加载数据...");
		GetCJCheckItemIssueAsync async = new GetCJCheckItemIssueAsync(cxt,issueId);
		// The task's callbacks hand their results to the handler, so the screen updates run on the
		// handler's thread.
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object result) {
				Message msg = handler.obtainMessage();
				msg.obj = result;
				msg.what = 4;
				handler.sendMessage(msg);
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object result) {
				Message msg = handler.obtainMessage();
				msg.obj = result;
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
		// The loading bar shown above is hidden when either message 4 or message 1 reaches the
		// handler.
		async.execute();
	}
	
	private boolean validate(){
		// A category label is required.
		if(TextUtils.isEmpty(tv_QuesClassify.getText())){
			alert("请填写问题分类");
			return false;
		}
		// The photo label must be non-empty and not 无图片, so at least one photo must have been set
		// or loaded.
		if(TextUtils.isEmpty(tv_accessories.getText())||"无图片".equals(tv_accessories.getText().toString())){
			alert("请添加图片");
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// Only result code 1 with data is applied; the single selected id and name are written
			// to the issue and the label.
			if (resultCode == 1 && data != null) {
				try {
					 String names=data.getStringExtra("names");
					 int ids=data.getIntExtra("ids", 0);
					 issue.setIssueTypeId(ids);
					 issue.setIssueTypeName(names);
					 tv_QuesClassify.setText(names);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if(requestCode==2){//问题严重级别
			// The severity id and name are set before the date is parsed, so a null or unparsable
			// checkDate still updates the severity but keeps the old deadline, because the
			// exception is caught.
			if(resultCode==2&&data!=null){
				try {
					SeverityLevel level = (SeverityLevel)data.getSerializableExtra("SeverityLevel");
					issue.setSeverityLevelID(level.getID());
					issue.setSeverityLevelName(level.getName());
					tv_severity_level.setText(issue.getSeverityLevelName());
					Log.d("CheckProblem", "checkDate = "+ checkDate +",LevelName = "+level.getName());
					SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
					long checkTime = simpleDateFormat.parse(checkDate).getTime();
					// Same rule as setDeadLine, but using the response days of the returned level
					// directly, without a database lookup.
					long deadLine = checkTime + level.getResponseDays() * 24L * 60L * 60L * 1000L;
					String dead_line = simpleDateFormat.format(new Date(deadLine));
					issue.setDeadLine(dead_line);
					tv_dead_line.setText(dead_line);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if(requestCode == 3){
			// Any result code is accepted as long as data is present; a null list ends up on the
			// issue and the label shows 无图片.
			if(data!=null){
				try {
					newAccList = (ArrayList<Accessory>) data.getSerializableExtra("ItemPhotos");
					Accessories accessories = issue.getAccessories();
					// Both branches store the new list; a new Accessories object is created only
					// when the issue had none.
					if (accessories == null) {
						accessories = new Accessories();
						accessories.setAccessoryList(newAccList);
					}else{
						accessories.setAccessoryList(newAccList);
					}
					issue.setAccessories(accessories);
					if(newAccList == null || newAccList.size() <= 0)
						tv_accessories.setText("无图片");
					else
						tv_accessories.setText("有图片");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
