/*
 * Shows the approval opinions passed in through the intent as a list of possible recipients, lets
 * the user tick them one by one or all at once, and sends the typed message to the ticked people
 * in the background. The adapter's statusArray holds the ticked state for each row. Row taps, the
 * select-all box, the input checks and the payload builder all read or write it. A send runs
 * canSubmit, then submitInfo, then the async task. The task's success or failure listeners post to
 * a handler, which shows the returned text and, on success, finishes the screen with a result.
 */
package jeez.pms.mobilesys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.ApproveOpinionAdapter;
import jeez.pms.asynctask.SendCommunicateAsycTask;
import jeez.pms.bean.CommunicateUpBean;
import jeez.pms.bean.CommunicateUpItemBean;
import jeez.pms.bean.Opinion;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.view.MyListView;

public class CommunicateByEmailActivity extends BaseActivity implements View.OnClickListener {
	private static final String tag = CommunicateByEmailActivity.class.getSimpleName();
	private CommunicateByEmailActivity cxt;
	private EditText etContent;
	private Button btnSendEmail;
	private CommunicateUpBean communicateUp = new CommunicateUpBean();
	private MyListView mListView;
	private CheckBox mCheckBox;

	private List<Opinion> opinionList = new ArrayList<Opinion>();
	private ApproveOpinionAdapter opinionAdapter;

	private int DanJuMsgID=0;

	private TextView tvTitle, btnList;
	private ImageButton ibBack;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jz_communicate_by_email);
		cxt = this;
		AppManager.getAppManager().addActivity(this);
		CommonHelper.initSystemBar(cxt);
        // The opinion list may be absent from the intent. In that case it stays null, initData
        // creates no adapter, and the rest of the screen guards on the null list before touching
        // the adapter.
        opinionList=(List<Opinion>) getIntent().getSerializableExtra("opinionList");
		DanJuMsgID = getIntent().getIntExtra("MsgID",0);
		initView();
		initData();

	}

	private void initData(){
		if(opinionList!=null){
			opinionAdapter = new ApproveOpinionAdapter(opinionList,cxt);
			mListView.setAdapter(opinionAdapter);
		}
	}

	/**
	 * Sums the measured height of every row and adds one divider between each pair of rows. For
	 * example, 3 rows of 100px with a 2px divider give 300 + 2*2 = 304px. measure(0, 0) passes an
	 * UNSPECIFIED spec, so each row reports its natural height.
	 */
	private void setListViewHeight(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			// 计算子项view 的宽高
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	private void initView(){
		ibBack =  (ImageButton) findViewById(R.id.bt_back);
        ibBack.setImageResource(R.drawable.imageback);
        ibBack.setBackgroundResource(R.drawable.btn_back_bg);
		ibBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.titlestring);
		tvTitle.setText("工作流沟通");
		btnList = (Button) findViewById(R.id.bt_tlist);
		btnList.setVisibility(View.GONE);

		mListView = (MyListView)findViewById(R.id.mListView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Flips the tapped row's ticked state, redraws the rows, and then updates the
				// select-all box so it matches.
				opinionAdapter.statusArray.put(position, !opinionAdapter.statusArray.get(position));
				opinionAdapter.notifyDataSetChanged();
				isAllChecked();
			}
		});
		mCheckBox = (CheckBox) findViewById(R.id.mCheckBox);
		mCheckBox.setOnClickListener(this);

        etContent = (EditText)findViewById(R.id.etContent);
		btnSendEmail = (Button) findViewById(R.id.btnSendEmail);
		btnSendEmail.setOnClickListener(this);

	}

	// 是否全选
	private void isAllChecked(){
		// indexOfValue(false) < 0 means no stored entry is unticked, so the select-all box is
		// shown checked. Only positions already present in statusArray are considered.
		if(opinionAdapter.statusArray.indexOfValue(false)<0){
			mCheckBox.setChecked(true);
		}else{
			mCheckBox.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		int nId = v.getId();
		if(nId==R.id.bt_back){
			this.finish();
		}else if(nId==R.id.btnSendEmail){
			if(canSubmit()){
				submitInfo();
			}
		}else if(nId==R.id.mCheckBox){
			// 执行全选/取消全选操作
			if(opinionList == null || opinionList.size() == 0){
				alert("没有可选择的收件人");
				return;
			}
			// A CheckBox toggles itself before its click listener runs, so isChecked() already
			// holds the new state. That state is written to every position from 0 to size-1.
			for(int i=0;i<opinionAdapter.statusArray.size();i++){
				opinionAdapter.statusArray.put(i, mCheckBox.isChecked());
			}
			opinionAdapter.notifyDataSetChanged();
		}
	}

	private boolean canSubmit(){
		// This check must come first. The statusArray lookups below need the adapter, which only
		// exists when the list is non-null.
		if(opinionList == null || opinionList.size() == 0){
			alert("没有可选择的收件人");
			return false;
		}
		// At least one row must be ticked.
		if(opinionAdapter.statusArray.indexOfValue(true)<0){
			alert("请选择沟通对象");
			return false;
		}
        // Only a truly empty string is rejected. Text made only of spaces still passes.
        if(TextUtils.isEmpty(etContent.getText().toString())){
            alert("请输入沟通内容");
            return false;
        }
		return true;
	}


	private void submitInfo(){
		loading(cxt, "正在发送...");
		// The payload is built here on the UI thread, before the task starts, from the current
		// ticks and text.
		SendCommunicateAsycTask asycTask=new SendCommunicateAsycTask(cxt, getEmailAddress());
		// Both listeners are attached before execute(), so the task cannot report a result before
		// anyone is listening.
		asycTask.OkListenerSource.addListener(okListener);
		asycTask.FailedListenerSource.addListener(failedListener);
		asycTask.execute();
	}


	// 组装所选沟通对象及沟通内容
	private CommunicateUpBean getEmailAddress(){
		new EmployeeDb();
		List<Integer> employeeIds = new ArrayList<Integer>();
		List<CommunicateUpItemBean> items=new ArrayList<CommunicateUpItemBean>();
		for(int i=0;i<opinionList.size();i++){
			// Ticked rows are removed if they repeat an employee ID, and the first ticked opinion
			// for each employee wins. For example, ticked rows for employees 5, 5 and 7 produce
			// two items: the first row for 5, and 7.
			if(opinionAdapter.statusArray.get(i)  && employeeIds.contains(opinionList.get(i).getEmployeeID()) == false){
				employeeIds.add(opinionList.get(i).getEmployeeID());
				CommunicateUpItemBean itemBean=new CommunicateUpItemBean();
				itemBean.setMsgId(opinionList.get(i).getMsgId());
				itemBean.setMyApplicationId(opinionList.get(i).getMyApplicatianID());
				itemBean.setQualifiedId(opinionList.get(i).getQualifiedID());
				itemBean.setUserId(opinionList.get(i).getUserID());
				items.add(itemBean);
			}
		}
		DatabaseManager.getInstance().closeDatabase();
        // The same communicateUp field object is reused for every send, so each call overwrites
        // its content, message ID and items.
        communicateUp.setContent(etContent.getText().toString());
        // DanJuMsgID falls back to 0 when the intent has no "MsgID" extra.
        communicateUp.setMsgId(DanJuMsgID);
		communicateUp.setItems(items);
		return communicateUp;
	}


	/**
	 * 处理发送结果
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what == 1 means the send succeeded. The server text is shown, result code 1 is
			// returned with Activity = "finish", and the screen closes.
			case 1:
				if(msg.obj!=null){
					alert(msg.obj.toString());
				}
				Intent intent = new Intent();
				intent.putExtra("Activity", "finish");
				setResult(1, intent);
				finish();
				break;
			// what == 2 means the send failed. The message is shown, but the screen stays open so
			// the user can try again.
			case 2:
				if (msg.obj != null) {
					alert(msg.obj.toString());
				}
				break;

			default:
				break;
			}
			// The loading bar is hidden for every message code, including unknown ones.
			hideLoadingBar();
		}
	};

	private MyEventListener okListener = new MyEventListener() {
		@Override
		public void doEvent(Object obj, Object objinfo) {
			// The handler was created on the main thread, so posting through it runs the alert and
			// finish on that thread, whichever thread called the listener.
			Message message = handler.obtainMessage();
			message.what = 1;
			message.obj = objinfo;
			handler.sendMessage(message);
		}
	};

	private MyEventListener failedListener = new MyEventListener() {
		@Override
		public void doEvent(Object obj, Object objinfo) {
			Message message = handler.obtainMessage();
			message.what = 2;
			message.obj = objinfo;
			handler.sendMessage(message);
		}
	};



}
