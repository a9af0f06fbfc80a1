/*
 * Shows a pull-to-refresh, paged list of work items (emails, calendar entries, journals, licence
 * records, pending approvals) and opens the matching screen for a tapped item. Every fetch goes
 * through getServerData, which runs GetWorkDataListAsync with mLastID as the paging cursor. Its
 * listeners fill the shared GolabEntityList and post messages to handler, which updates the view.
 * Pulls, load-more, the "emailreceive" broadcast and a result code of 1 all lead back to a fetch.
 * isRefresh and isUp are set before each fetch and tell the success listener whether to replace or
 * append.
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

public class EmailListActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView listview;
	private LinearLayout ll_title;
	private ImageButton bt_back;
	private TextView tv_title;
	public static final int UNDEAL_FLAG = 1;
	/**
	 * Used only to work out scroll positions after a load; it is not passed to the request, so the
	 * positioning assumes pages of ten items.
	 */
	private final int PAGESIZE = 10;// 每页的个数
	private final int REQUEST_CODE = 1;
	/**
	 * Paging cursor: the getLastID of the last item received, sent with the next request; 0 asks
	 * for the first page.
	 */
	private int mLastID = 0;
	/**
	 * Set before a full reload and cleared by the success listener once it has emptied the list.
	 */
	private boolean isRefresh;
	/**
	 * Number of pages appended after the first; reset to 0 on reload and raised by one per
	 * successful load-more.
	 */
	private int mStartIndex = 0;
	private Context cxt;
	private EmailAdapter adapter;
	private TextView mLoading;
	private boolean isFirstLoading = true;
	private MyBroadCast mMyBroadCast;
	/**
	 * Backing list shared by every adapter that getServerData creates, so items survive adapter
	 * replacement.
	 */
	private List<WorkItemInfo> GolabEntityList = new ArrayList<WorkItemInfo>();
	/**
	 * True while a load-more is pending, false for a reload; decides which XListView indicator to
	 * stop and whether the page counter advances.
	 */
	private boolean isUp = false;
	private String content;
	// 获取条目title
	private String title;
	/**
	 * Chooses the start-up mode: at 0 the screen waits for a broadcast and registers a receiver,
	 * otherwise it loads at once via message 1.
	 */
	private int mEntityID = 0;

	/**
	 * Created with the activity, so its messages are handled on the thread that built it;
	 * background threads post here instead of touching views. Codes: 0 data arrived, 1 first load
	 * with a loading label, 2 list cleared, 3 pull to refresh, 4 load more, 6 failure text.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Every message first restores the list and ends whichever pull or load-more animation
			// isUp says is running.
			hideLoadingText();
			listview.setEnabled(true);
			listview.setVisibility(View.VISIBLE);
			if (isUp) {
				listview.stopLoadMore();
			} else {
				listview.stopRefresh();
			}

			if (msg.what == 0) {
				if (mEntityID == 0) {
					hideLoadingText();
				} else {
					mLoading.setVisibility(View.GONE);
				}

				adapter.notifyDataSetChanged();
				int size = GolabEntityList.size();
				// An empty result replaces the list with a full-screen "no data" label, creating
				// it on first use.
				if (size == 0) {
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
					// arg1 is the size of the page just received. Example: a load-more returns 10
					// items, mStartIndex becomes 1 and size 20; 10 < 20, so selection moves to 1 *
					// 10 + 1 = 11, the first new row. A first page of 10 gives 10 < 10 false, and
					// while isFirstLoading is true no selection is made.
					if (msg.arg1 < size) {
						listview.setSelection(mStartIndex * PAGESIZE + 1);
					} else {
						if (!isFirstLoading) {
							listview.setSelection(size - PAGESIZE + 1);
						}
					}
				}
			} else if (msg.what == 1) {
				mLoading = new TextView(cxt);
				mLoading.setText("正在努力的加载中...");
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				mLoading.setTextSize(16);
				mLoading.setGravity(Gravity.CENTER);
				addContentView(mLoading, params);
				refresh();
			} else if (msg.what == 2) {
				adapter.notifyDataSetChanged();
			} else if (msg.what == 3) {
				// Pull to refresh: restart from cursor 0 and mark the result to replace the list;
				// the list is disabled until the reply re-enables it.
				isUp = false;
				mLastID = 0;
				isRefresh = true;
				listview.setEnabled(false);
				getServerData();
			} else if (msg.what == 4) {
				// Load more keeps mLastID, so the request continues after the last item already
				// shown.
				isUp = true;
				listview.setEnabled(false);
				getServerData();
			} else if (msg.what == 6) {
				if (msg.obj != null) {
					Toast.makeText(cxt, msg.obj.toString(), Toast.LENGTH_SHORT)
							.show();
				}
				hideLoadingText();
			}
		};
	};

	public EmailListActivity() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.deptpulltorefresh4);
		cxt = this;
		// 判断是否启用下划线
		isUnderLine = CommonHelper.getConfigSingleboolKey(this, "isUnderLine");

		// 处理错误
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);
		// Views must exist before listeners are set and before the list is hidden until data
		// arrives.
		initview();
		setlistener();
		listview.setVisibility(View.GONE);
		// In this mode no fetch starts here; refresh runs when an "emailreceive" broadcast arrives
		// or the user pulls. The receiver is removed under the same condition in onDestroy.
		if (mEntityID == 0) {
			loadingText(cxt);
			IntentFilter filter = new IntentFilter();
			filter.addAction("emailreceive");
			mMyBroadCast = new MyBroadCast();
			registerReceiver(mMyBroadCast, filter);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}

			}).start();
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
		// The title bar is shown only when title holds text.
		if (!TextUtils.isEmpty(title)) {
			ll_title.setVisibility(View.VISIBLE);
			tv_title.setText(title);
		}
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});

	}

	private void getServerData() {
		Log.i("wj", "获取申请");

		// A new adapter is set on each fetch, but it wraps the same GolabEntityList, so earlier
		// pages stay visible when appending.
		adapter = new EmailAdapter(cxt, 0, GolabEntityList);
		listview.setAdapter(adapter);
		// mLastID is the cursor; the other two arguments are fixed for every request from this
		// screen.
		GetWorkDataListAsync webAsync = new GetWorkDataListAsync(cxt, mLastID,
				2, -5);
		webAsync.OklistenerSource.addListener(OkListenerSource);
		webAsync.failListenerSource.addListener(failListenerSource);
		webAsync.execute();
	}

	private MyEventListener OkListenerSource = new MyEventListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void doEvent(Object o, Object sender) {
			// A null result is ignored, leaving the list as it was and the view disabled.
			if (sender != null) {
				// isRefresh is checked before isUp, so a reload always replaces the list even if
				// isUp is still set.
				if (isRefresh) {
					GolabEntityList.clear();
					isRefresh = false;
					mStartIndex = 0;
					handler.sendEmptyMessage(2);
				} else if (isUp) {
					mStartIndex++;
				}

				List<WorkItemInfo> temp = (List<WorkItemInfo>) sender;
				GolabEntityList.addAll(temp);
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.arg1 = temp.size();
				handler.sendMessage(msg);
				// The cursor advances only when items came back; an empty page leaves it
				// unchanged, so the next load-more repeats the same request.
				if (!temp.isEmpty()) {
					mLastID = (int) temp.get(temp.size() - 1).getLastID();
				}
			}
		}
	};

	private MyEventListener failListenerSource = new MyEventListener() {

		@Override
		public void doEvent(Object o, Object sender) {
			// The failure object's text becomes the toast shown by message 6.
			if (sender != null) {
				Message msg = handler.obtainMessage();
				msg.obj = sender;
				msg.what = 6;
				handler.sendMessage(msg);
			}
		}
	};

	private void setlistener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row view's tag carries its WorkItemInfo; rows without a tag are ignored.
				Object tag = view.getTag();
				if (tag == null)
					return;
				WorkItemInfo itemInfo = (WorkItemInfo) tag;

				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				if (itemInfo != null) {
					content = itemInfo.getContent();
				}
				switch (itemInfo.getEntityID()) {
				// -5 deliberately falls through into -4, adding box = "1"; both open the email
				// details screen with the Email entity.
				case -5:
					bundle.putString("box", "1");
				case -4:
					Email email = (Email) itemInfo.getEntity();
					email.setImportanceName(email.getImportanceName());
					bundle.putSerializable("email", email);
					intent.setClass(cxt, EmailDetailsActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_CODE);
					break;

				case 2271098:
					bundle.putSerializable("Calendar", (Serializable) itemInfo.getEntity());
					bundle.putBoolean("FromMyApprove", true);
					intent.setClass(cxt, NewCalendarActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_CODE);
					break;

				case 2272249:
					bundle.putSerializable("Journal", (Journal) itemInfo
							.getEntity());
					intent.putExtra("FromMyApprove", true);
					intent.setClass(cxt, SendJournalActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_CODE);
					break;

				// Any entity ID not listed is treated as an Undeal. The default label sits above
				// case 2272284, but switch order does not matter, so 2272284 still reaches its own
				// case.
				default:
					Undeal item = (Undeal) itemInfo.getEntity();
					String extendData = "";
					if (item != null) {
						extendData = item.getExtendData();
					}
					// 解析申请单元数据 [ExtendData]申请类型,申请ID
					if (!TextUtils.isEmpty(extendData)) {
						String[] ss = extendData.split(",");
						int applyType = Integer.parseInt(ss[0]);
						int applyID = Integer.parseInt(ss[1]);
						GotoNewBill(item.getMsgID(), applyType, applyID,
								item.getSourceID());
					} else if (item != null) {
						gotoDefaultBill(item.getMsgID());
					}
					break;

				case 2272284:
					LicenseBorrow licencebv = (LicenseBorrow) itemInfo
							.getEntity();
					// When isIsReturn is true the record opens LicenseBorrowActivity by ID;
					// otherwise the whole entity goes to LicenseReturnActivity.
					if (licencebv.isIsReturn()) {
						intent.putExtra("MsgID", licencebv.getMsgID());
						intent.putExtra("KID", licencebv.getID());
						intent.putExtra("SourceID", licencebv.getSourceID());
						intent.putExtra("Type", 2);
						intent.setClass(cxt, LicenseBorrowActivity.class);
						intent.putExtras(bundle);
						startActivityForResult(intent, REQUEST_CODE);
					} else {
						bundle.putSerializable("LicenseBorrow",
								(Serializable) itemInfo.getEntity());
						intent.setClass(cxt, LicenseReturnActivity.class);
						intent.putExtras(bundle);
						startActivityForResult(intent, REQUEST_CODE);
					}

					break;
				}
			}

		});

	}

	/**
	 * Maps an application type code to its form screen, passing the message, record ID, source,
	 * the clicked item's content and Type 2. flag is set only when a screen matched; otherwise
	 * gotoDefaultBill launches instead and flag stays false, so nothing starts twice.
	 */
	private void GotoNewBill(int msgID, int applyType, int applyID,
			String sourceID) {
		Intent it = new Intent();
		it.putExtra("MsgID", msgID);
		it.putExtra("KID", applyID);
		it.putExtra("SourceID", sourceID);
		it.putExtra("Type", 2);
		it.putExtra("content", content);
		boolean flag = false;
		switch (applyType) {
		case 2270077:// 工作计划
			it.setClass(cxt, CheckWorkActivity.class);
			flag = true;
			break;

		case 2270395:// 资产使用
			it.setClass(cxt, DeviceActivity.class);
			flag = true;
			break;

		case 2270392:// 资产维修
			it.setClass(cxt, DeviceMaintainActivity.class);
			flag = true;
			break;

		case 2270774:// 请假申请
			it.setClass(cxt, VacationApplyActivity.class);
			flag = true;
			break;

		case 2270783:// 加班申请
			it.setClass(cxt, OvertimeApplyActivity.class);
			flag = true;
			break;

		case 875:// 图书借阅
			it.setClass(cxt, BookBorrowActivity.class);
			flag = true;
			break;

		case 849:// 用车申请
			it.setClass(cxt, VehicleRequestActivity.class);
			flag = true;
			break;

		case 874:// 会议室使用
			it.setClass(cxt, MeetingRoomActivity.class);
			flag = true;
			break;

		case 510:// 投诉意见
			it.setClass(cxt, ComplainActivity.class);
			flag = true;
			break;

		case 2273125:// 装修检查
			it.setClass(cxt, DecorateInspectActivity.class);
			flag = true;
			break;

		case 2270362:// 客户跟踪
			it.setClass(cxt, CustomerTraceListActivity.class);
			flag = true;
			break;

		case 506:// 施工派工
			it.setClass(cxt, DispatchInfoActivity.class);
			flag = true;
			break;

		case 2270785:// 调休申请
			it.setClass(cxt, NewTiaoxiuActivity.class);
			flag = true;
			break;

		case 2271138:// 出差申请
			it.setClass(cxt, NewTravelApplyActivity.class);
			flag = true;
			break;

		case 2271976:// 请假\外出验证
			it.setClass(cxt, CheckExamineActivity.class);
			flag = true;
			break;

		case 648:// 材料出库申请
			it.setClass(cxt, NewMaterialBillActivity.class);
			flag = true;
			break;

		case 2272285:// 证照归还
			it.setClass(cxt, LicenseReturnActivity.class);
			flag = true;
			break;

		case 2271944:// 遗留项目
			it.setClass(cxt, LegacyProjectActivity.class);
			flag = true;
			break;

		case 2271156:// 附属资产变更
			it.setClass(cxt, NewAffixActivity.class);
			flag = true;
			break;

		case 2273018:// 接派工检查
			it.setClass(cxt, UndertakeCheckActivity.class);
			flag = true;
			break;
		case 2271904:// 文件传阅
			it.setClass(cxt, FileTransActivity.class);
			flag = true;
			break;

		default:
			gotoDefaultBill(msgID);
			break;
		}

		if (flag) {
			startActivityForResult(it, UNDEAL_FLAG);
		}
	}

	/**
	 * Launches through getParent(), so this activity must be hosted inside a parent activity; the
	 * result then goes to the parent's onActivityResult, not this one.
	 */
	private void gotoDefaultBill(int msgID) {
		Intent it = new Intent(cxt, FlowInfoActivity.class);
		it.putExtra("msgId", msgID);
		it.putExtra("flag", 1);
		getParent().startActivityForResult(it, UNDEAL_FLAG);
	}

	/**
	 * Restarts paging from the first page and marks the reply to replace the current list.
	 */
	public void refresh() {
		isRefresh = true;
		isFirstLoading = true;
		mLastID = 0;
		getServerData();
	}

	@Override
	protected void onDestroy() {
		if (mEntityID == 0) {
			unregisterReceiver(mMyBroadCast);
		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// requestCode is not checked; both launch codes equal 1, and any screen returning result
		// code 1 triggers a full reload.
		if (resultCode == 1) {
			refresh();
		}
	}

	private class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The label exists only after a load message has created it, hence the null check.
			if (mLoading != null) {
				mLoading.setText("正在努力的加载中...");
			}

			refresh();
		}

	}

	@Override
	public void onRefresh() {
		// Runs off the UI thread only to post message 3; the handler does the work on its own
		// thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(3);
			}

		}).start();
	}

	@Override
	public void onLoadMore() {

		// Posts message 4, which fetches the next page from mLastID.
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(4);
			}

		}).start();
	}
}
