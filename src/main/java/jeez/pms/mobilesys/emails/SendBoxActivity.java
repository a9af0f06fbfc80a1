/*
 * Shows a paged, pull-to-refresh list of work items loaded by GetWorkDataListAsync, and opens a
 * detail or bill screen for the tapped item based on its entity ID. Data flows from getServerData
 * into the task, whose success listener appends pages to GolabEntityList and posts messages to the
 * handler, which updates the list on the main thread. Gestures, the "emailreceive" broadcast and
 * the startup path all reach getServerData through refresh or handler messages 3 and 4. mLastID is
 * the paging cursor shared by all of these, and isRefresh and isUp record which kind of load is in
 * flight.
 */
package jeez.pms.mobilesys.emails;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.EmailAdapter;
import jeez.pms.asynctask.GetWorkDataListAsync;
import jeez.pms.bean.Email;
import jeez.pms.bean.Journal;
import jeez.pms.bean.LicenseBorrow;
import jeez.pms.bean.Undeal;
import jeez.pms.bean.WorkItemInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CheckExamineActivity;
import jeez.pms.mobilesys.CheckWorkActivity;
import jeez.pms.mobilesys.ComplainActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.DeviceActivity;
import jeez.pms.mobilesys.DeviceMaintainActivity;
import jeez.pms.mobilesys.DispatchInfoActivity;
import jeez.pms.mobilesys.FlowInfoActivity;
import jeez.pms.mobilesys.LegacyProject.LegacyProjectActivity;
import jeez.pms.mobilesys.MeetingRoomActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.VehicleRequestActivity;
import jeez.pms.mobilesys.affix.NewAffixActivity;
import jeez.pms.mobilesys.bookborrow.BookBorrowActivity;
import jeez.pms.mobilesys.businessmanage.CustomerTraceListActivity;
import jeez.pms.mobilesys.calendar.NewCalendarActivity;
import jeez.pms.mobilesys.decorateinspect.DecorateInspectActivity;
import jeez.pms.mobilesys.filetrans.FileTransActivity;
import jeez.pms.mobilesys.journal.SendJournalActivity;
import jeez.pms.mobilesys.licenseborrow.LicenseBorrowActivity;
import jeez.pms.mobilesys.licenseborrow.LicenseReturnActivity;
import jeez.pms.mobilesys.material.NewMaterialBillActivity;
import jeez.pms.mobilesys.overtimeapply.OvertimeApplyActivity;
import jeez.pms.mobilesys.tiaoxiu.NewTiaoxiuActivity;
import jeez.pms.mobilesys.travelapply.NewTravelApplyActivity;
import jeez.pms.mobilesys.undertakecheck.UndertakeCheckActivity;
import jeez.pms.mobilesys.vacationapply.VacationApplyActivity;
import jeez.pms.mobilesys.xlistview.XListView;

public class SendBoxActivity extends BaseActivity implements XListView.IXListViewListener{

	private XListView listview;
	private ImageButton bt_back;
	private EmailAdapter adapter;
	private LinearLayout ll_title;
	private TextView tv_title;
	private String title;
	/**
	 * Used only for scroll-position math after a page arrives, not sent to the server.
	 */
	private final int PAGESIZE=10;
	private TextView mLoading;
	/**
	 * Shared request code for every screen this list launches.
	 */
	private final int REQUEST_CODE =1;
	private Context cxt;
	/**
	 * Content of the most recently tapped item, forwarded as the "content" extra by GotoNewBill.
	 */
	private String content;
	/**
	 * Paging cursor: 0 requests the first page, and after each non-empty page it holds the LastID
	 * of that page's final item.
	 */
	private int mLastID = 0;
	private int mStartIndex=0;//从0开始
	private MyBroadCast mMyBroadCast;
	private boolean isFirstLoading=true;
	/**
	 * Backing list for every adapter created in getServerData; the same instance is reused so
	 * clearing and appending here is what notifyDataSetChanged displays.
	 */
	private List<WorkItemInfo> GolabEntityList = new ArrayList<WorkItemInfo>();
	private boolean isUp = false;
	/**
	 * Never reassigned here, so onCreate always takes the 0 branch and onDestroy always
	 * unregisters.
	 */
	private int mEntityID = 0;
	private boolean isRefresh;

	public static final int UNDEAL_FLAG=1;//代办事项标识
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.deptpulltorefresh4);
		cxt = this;		
		isUnderLine=CommonHelper.getConfigSingleboolKey(this,"isUnderLine");
		//异常机制注入
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		initview();
		setlistener();
		listview.setVisibility(View.GONE);
        
		
		// Registering the receiver only in this branch is why onDestroy checks the same condition
		// before unregistering; unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		if (mEntityID == 0) {//待办事项
			loadingText(cxt);
			IntentFilter fl = new IntentFilter();
			fl.addAction("emailreceive");
			mMyBroadCast = new MyBroadCast();
			registerReceiver(mMyBroadCast, fl);
		} else {//基本信息直接显示没有待办事项
			new Thread(new Runnable() {

				@Override
				public void run() {
					handler.sendEmptyMessage(UNDEAL_FLAG);
				}
			}).start();
		}
	}

	/**
	 * 接受广播，当邮件接受完毕时刷新列表
	 */
	private class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// mLoading may still be null when the broadcast arrives, because this class only
			// creates it in the handler.
			if (mLoading != null) {
				mLoading.setText("正在努力的加载中...");
			}
				refresh();
		}
	}

	private void initview() {
		listview = (XListView) findViewById(R.id.country_lvcountry);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		ll_title = (LinearLayout) findViewById(R.id.layoutl);
		tv_title = (TextView) findViewById(R.id.titlestring);
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		if (!TextUtils.isEmpty(title)) {// 判断是否传值过来，是否显示标题
			ll_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);
		}
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Each call builds a fresh adapter over the shared list and starts a new task at the current
	 * mLastID.
	 */
	private void getServerData() {
		Log.i("wj", "获取申请");
		adapter=new EmailAdapter(cxt, 0, GolabEntityList);
		listview.setAdapter(adapter);
		GetWorkDataListAsync getworkasync=new GetWorkDataListAsync(cxt, mLastID,2, -4);
		getworkasync.OklistenerSource.addListener(OkListenerSource);
		getworkasync.failListenerSource.addListener(failListenerSource);
		getworkasync.execute();
	}

	/** 成功执行刷新事件源 */
	private MyEventListener OkListenerSource = new MyEventListener() {
		public void doEvent(Object source, Object result) {
			// A null result is ignored, so the list and cursor stay as they were.
			if (result != null) {
				// A pending refresh empties the list before the new page is appended, and message
				// 2 tells the adapter about the emptied list first.
				if (isRefresh) {
					GolabEntityList.clear();
					isRefresh = false;
					mStartIndex = 0;
					handler.sendEmptyMessage(2);
				}
				List<WorkItemInfo> pentityList = (List<WorkItemInfo>) result;
				GolabEntityList.addAll(pentityList);
				Message msg = handler.obtainMessage();
				msg.what = 0;
				// arg1 carries this page's size so the handler can compare it with the total count
				// when choosing a scroll position.
				msg.arg1 = pentityList.size();
				handler.sendMessage(msg);
				//获取服务器返回的LastId
				if (!pentityList.isEmpty()) {
					mLastID=pentityList.get(pentityList.size()-1).getLastID();
				}
			}
		}
	};
	/**
	 * Errors are passed to the handler as message 6, which shows error.toString() in a toast.
	 */
	private MyEventListener failListenerSource = new MyEventListener() {
		public void doEvent(Object source, Object error) {
			if (error != null) {
				Message msg = handler.obtainMessage();
				msg.obj = error;
				msg.what = 6;
				handler.sendMessage(msg);
			}
		}
	};

	private void setlistener() {
		//设置项点击事件
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Rows without a tag are ignored; the tag is cast directly to WorkItemInfo.
				Object tag = arg1.getTag();
				//判断数据是否为空
				if (tag == null) return;
				WorkItemInfo bi = (WorkItemInfo) tag;
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				if (bi != null)
					content = bi.getContent();
				switch (bi.getEntityID()) {
				// No break here: mail items add the "box" marker and then fall through to the
				// shared email handling below.
				case -4://邮件
					bundle.putString("box", "1");//发件箱发送过来的数据
				case -5://日记邮件
					Email email = (Email) bi.getEntity();
					email.setImportanceName(email.getImportanceName());
					bundle.putSerializable("email", email);
					data.setClass(cxt, EmailDetailsActivity.class);
					data.putExtras(bundle);
					startActivityForResult(data, REQUEST_CODE);
					break;
				case 2272249://日记
					bundle.putSerializable("Journal", (Journal) bi.getEntity());
					data.putExtra("FromMyApprove", true);
					data.setClass(cxt, SendJournalActivity.class);
					data.putExtras(bundle);
					startActivityForResult(data, REQUEST_CODE);
					break;
				case 2271098://日程
					bundle.putSerializable("Calendar", (Serializable) bi.getEntity());
					bundle.putBoolean("FromMyApprove", true);
					data.setClass(cxt, NewCalendarActivity.class);
					data.putExtras(bundle);
					startActivityForResult(data, REQUEST_CODE);
					
						break;
				case 2272284:// 借用证申请
					LicenseBorrow licenseBorrow = (LicenseBorrow) bi.getEntity();
					// Items with isIsReturn true open LicenseBorrowActivity by IDs with Type 2;
					// the rest pass the whole entity to LicenseReturnActivity.
					if (licenseBorrow.isIsReturn()) {//消息
						data.putExtra("MsgID", licenseBorrow.getMsgID());
						data.putExtra("KID", licenseBorrow.getID());
						data.putExtra("SourceID",licenseBorrow.getSourceID());
						data.putExtra("Type", 2);
						data.setClass(cxt,LicenseBorrowActivity.class);// 申请单
						data.putExtras(bundle);
						startActivityForResult(data, REQUEST_CODE);
					} else {//待办事项
						bundle.putSerializable("LicenseBorrow",(Serializable) bi.getEntity());
						data.setClass(cxt,LicenseReturnActivity.class);// 归还单
						data.putExtras(bundle);
						startActivityForResult(data, REQUEST_CODE);
					}
					break;
				default:
					// ExtendData is read as "type,kid". For example "648,15" gives typeAs 648 and
					// kid 15, which opens NewMaterialBillActivity. A value with fewer than two
					// fields or with non-numeric fields makes parseInt or the array access throw.
					// An empty value falls back to the flow view.
					Undeal undeal = (Undeal) bi.getEntity();
					String extendData = "";
					if (undeal != null) {
						extendData = undeal.getExtendData();
					}
					if (!TextUtils.isEmpty(extendData)) {
						String[] extdatas = extendData.split(",");
						int typeAs = Integer.parseInt(extdatas[0]);
						int kid = Integer.parseInt(extdatas[1]);
						GotoNewBill(undeal.getMsgID(), typeAs, kid,
								undeal.getSourceID());
					} else if (undeal != null) {
						gotoDefaultBill(undeal.getMsgID());
					}
					break;
				}
			}

		});
	}

	/**
	 * Every target receives the same extras, with Type fixed at 2. Entity IDs without a case are
	 * sent to gotoDefaultBill and return early, so the shared launch at the end is skipped.
	 */
	private void GotoNewBill(int msgId, int entityID, int kid, String sourceId) {
		Intent data = new Intent();
		data.putExtra("MsgID", msgId);
		data.putExtra("KID", kid);
		data.putExtra("SourceID", sourceId);
		data.putExtra("Type", 2);
		data.putExtra("content", content);
		switch (entityID) {
        //待办转业务
		case 2270077:
			data.setClass(cxt, CheckWorkActivity.class);
			break;
		case 2270774:
			data.setClass(cxt, VacationApplyActivity.class);
			break;
		case 2270785:
			data.setClass(cxt, NewTiaoxiuActivity.class);
			break;
		case 2270783:
			data.setClass(cxt, OvertimeApplyActivity.class);
			break;
		case 2271138:
			data.setClass(cxt, NewTravelApplyActivity.class);
			break;
		case 506:
			data.setClass(cxt, DispatchInfoActivity.class);
			break;
		case 510:
			data.setClass(cxt, ComplainActivity.class);
			break;
		case 2270362:
			data.setClass(cxt, CustomerTraceListActivity.class);
			break;
		case 2270392:
			data.setClass(cxt, DeviceMaintainActivity.class);
			break;
		case 2271944:
			data.setClass(cxt, LegacyProjectActivity.class);
			break;
		case 648:
			data.setClass(cxt, NewMaterialBillActivity.class);
			break;
		case 2270395:
			data.setClass(cxt, DeviceActivity.class);
			break;
		case 2271976:
			data.setClass(cxt, CheckExamineActivity.class);
			break;
		case 2272285:
			data.setClass(cxt, LicenseReturnActivity.class);
			break;
		case 2273018:
			data.setClass(cxt, UndertakeCheckActivity.class);
			break;
		case 875:
			data.setClass(cxt, BookBorrowActivity.class);
			break;
		case 849:
			data.setClass(cxt, VehicleRequestActivity.class);
			break;
		case 874:
			data.setClass(cxt, MeetingRoomActivity.class);
			break;
		case 2271904:
			data.setClass(cxt, FileTransActivity.class);
			break;
		case 2273125:
			data.setClass(cxt, DecorateInspectActivity.class);
			break;
		case 2271156:
			data.setClass(cxt, NewAffixActivity.class);
			break;
		default:// 不可以预览，跳转到FlowInfoActivity
			gotoDefaultBill(msgId);
			return;
		}
		startActivityForResult(data, REQUEST_CODE);
	}

	/**
	 * 不能预览的类型，跳转到FlowInfoActivity
	 */
	private void gotoDefaultBill(int msgId) {
		Intent data = new Intent(cxt, FlowInfoActivity.class);
		data.putExtra("msgId", msgId);
		data.putExtra("flag", 1);
		// The launch goes through the parent activity, so this screen must be hosted inside
		// another activity for this path to run.
		this.getParent().startActivityForResult(data, REQUEST_CODE);
	}

	/**
	 * Resets the cursor and marks the load as a refresh, so the next successful page replaces the
	 * list instead of extending it.
	 */
	public void refresh() {
		isRefresh = true;
		isFirstLoading = true;
		mLastID = 0;
		getServerData();
	}

	@Override
	protected void onDestroy() {
		// Mirrors the registration condition in onCreate.
		if (mEntityID == 0)
			unregisterReceiver(mMyBroadCast);
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Gesture callbacks only post a message; the loading work itself runs in the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(3);
			}
		}).start();
	}

	@Override
	public void onLoadMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(4);
			}
		}).start();
	}
	//子线程只能做逻辑处理，不能直接做 刷新显示
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message first hides the loading text, re-enables and shows the list, and stops
			// whichever indicator isUp says is active.
			hideLoadingText();
			listview.setEnabled(true);// 重新设置可用
			listview.setVisibility(View.VISIBLE);
			if (isUp) {//结束
				listview.stopLoadMore();
			} else {
				listview.stopRefresh();
			}
			if (msg.what == 0) {//基础数据和 待办事项
				if (mEntityID == 0) {
					hideLoadingText();
				} else {
					mLoading.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				int count = GolabEntityList.size();
				//是否有数据
				if (count == 0) {
					if (mLoading == null) {
						mLoading = new TextView(cxt);
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT);
						mLoading.setTextSize(16);
						mLoading.setGravity(Gravity.CENTER);
						addContentView(mLoading, params);
					}
					mLoading.setVisibility(View.VISIBLE);
					mLoading.setText("没有找到数据！");
				} else {
					// A page smaller than the total jumps to mStartIndex * PAGESIZE + 1; for
					// example mStartIndex 2 gives position 21. Otherwise, outside the first load,
					// it jumps to count - PAGESIZE + 1, so a count of 30 gives 21.
					if (msg.arg1 < count)//服务器数据是否已经获取完毕
					   listview.setSelection(mStartIndex * PAGESIZE + 1);
					else if (!isFirstLoading) {
						listview.setSelection(count - PAGESIZE + 1);
					}
				}
			} else if (msg.what == UNDEAL_FLAG) {
				// Startup path for a non-zero mEntityID: creates the loading view and then starts
				// the first load through refresh.
				mLoading = new TextView(cxt);
				mLoading.setText("正在努力的加载中...");
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				mLoading.setTextSize(16);
				mLoading.setGravity(Gravity.CENTER);
				addContentView(mLoading, params);
				refresh();
			} else if (msg.what == 2) {
				adapter.notifyDataSetChanged();
			} else if (msg.what == 3) {
				// Pull-down refresh: restarts from cursor 0, and isRefresh makes the success
				// listener clear the list. The list stays disabled until the next message
				// re-enables it.
				isUp = false;
				mLastID = 0;
				isRefresh = true;
				listview.setEnabled(false);
				getServerData();
			} else if (msg.what == 4) {
				// Load-more keeps mLastID, so the request continues after the last loaded item.
				// mStartIndex counts pages for the scroll math.
				isUp = true;
				mStartIndex += 1;
				listview.setEnabled(false);
				getServerData();
			} else if (msg.what==6) {//错误
				// A toast is shown only when an error object is present, but the loading text is
				// hidden either way.
				if (msg.obj != null) {
					Toast.makeText(cxt, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				hideLoadingText();
			}
		}
	};
}
