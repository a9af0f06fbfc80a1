/*
 * Shows a paged, pull-to-refresh list of the user's work items and opens a detail screen for each
 * item type on tap. onRefresh and onLoadMore post message codes 4 and 5 to the handler, which
 * calls getServerData. That method starts a GetWorkDataListAsync with mLastID as the paging
 * cursor. The success listener appends the page to GolabEntityList and posts code 0, and the
 * failure listener posts code 6. The handler then rebuilds the adapter, re-enables the list and
 * stops its indicator. When no EntityID extra is given, a "myapprove" broadcast triggers reloads;
 * otherwise a code 1 message builds a loading overlay and loads once.
 */
package jeez.pms.mobilesys.work;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.MyWorkAdapter;
import jeez.pms.asynctask.GetWorkDataListAsync;
import jeez.pms.bean.Email;
import jeez.pms.bean.LicenseBorrow;
import jeez.pms.bean.Undeal;
import jeez.pms.bean.WorkItemInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CheckExamineActivity;
import jeez.pms.mobilesys.CheckWorkActivity;
import jeez.pms.mobilesys.ComplainActivity;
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
import jeez.pms.mobilesys.emails.EmailDetailsActivity;
import jeez.pms.mobilesys.filetrans.FileTransActivity;
import jeez.pms.mobilesys.journal.SendJournalActivity;
import jeez.pms.mobilesys.licenseborrow.LicenseBorrowActivity;
import jeez.pms.mobilesys.licenseborrow.LicenseReturnActivity;
import jeez.pms.mobilesys.material.NewMaterialBillActivity;
import jeez.pms.mobilesys.outwork.StartOutWorkActivity;
import jeez.pms.mobilesys.overtimeapply.OvertimeApplyActivity;
import jeez.pms.mobilesys.planmanage.AddPlanCompletionActivity;
import jeez.pms.mobilesys.tiaoban.NewTiaoBanActivity;
import jeez.pms.mobilesys.tiaoxiu.NewTiaoxiuActivity;
import jeez.pms.mobilesys.travelapply.NewTravelApplyActivity;
import jeez.pms.mobilesys.undertakecheck.UndertakeCheckActivity;
import jeez.pms.mobilesys.worklog.WorkLogActivity;
import jeez.pms.mobilesys.xlistview.XListView;

public class MyApplicationActivity extends BaseActivity implements
		XListView.IXListViewListener {

	/**
	 * Used only to work out the scroll position after a load; it is never sent with the request.
	 */
	private final int PAGESIZE = 10;
	private Button bt_tlist;
	private ImageButton bt_back;
	public static final int UNDEAL_FLAG = 1;
	private final int REQUEST_CODE = UNDEAL_FLAG;
	private XListView listview;
	/**
	 * 最后一条记录ID
	 */
	private int mLastID = 0;
	/**
	 * Counts load-more pages since the last refresh. Code 5 increments it, and a successful
	 * refresh response resets it to 0. The handler uses it to scroll to the first row of the
	 * newest page.
	 */
	private int mStartIndex = 0;
	private MyWorkAdapter adapter;
	private TextView mLoading;
	private boolean isFirstLoading = true;
	/**
	 * Holds all items across pages. It is cleared only when a refresh response arrives, so old
	 * rows stay visible until new data replaces them.
	 */
	private List<WorkItemInfo> GolabEntityList = new ArrayList<WorkItemInfo>();
	private Context cxt;
	private LinearLayout ll_title;
	private TextView tv_title;
	private String title;
	/**
	 * content and suspended are copied from the last tapped item so GotoNewBill can forward them
	 * as the "content" and "Suspended" extras.
	 */
	private String content;// 消息内容
	private int suspended;// 是否已暂挂
	/**
	 * Chooses whether the handler stops the load-more footer (true) or the refresh header (false)
	 * when a request ends.
	 */
	private boolean isUp = false;
	/**
	 * 0 selects broadcast-driven list mode; any other value is passed to the async task as its
	 * last argument.
	 */
	private int mEntityID = 0;
	/**
	 * Tells the success listener to clear the accumulated list before appending, so a refresh
	 * replaces rows instead of duplicating them.
	 */
	private boolean isRefresh;
	private MyBroadCast mMyBroadCast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myapplication);
		CommonHelper.initSystemBar(this);
		cxt = MyApplicationActivity.this;
		// 加入Activity管理队列
		AppManager.getAppManager().addActivity(MyApplicationActivity.this);
		Intent intent = getIntent();
		if (intent != null) {
			mEntityID = intent.getIntExtra("EntityID", 0);
			title = intent.getStringExtra("Title");
		}
		initview();
		setlistener();
		if (mEntityID == 0) {
			loadingText(cxt);
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("myapprove");
			mMyBroadCast = new MyBroadCast();
			// The receiver is registered only in this branch, and onDestroy unregisters it under
			// the same mEntityID == 0 test, so mEntityID must not change in between.
			registerReceiver(mMyBroadCast, iFilter);
		} else {
			// The message is posted from a worker thread, but the handler creates the overlay view
			// and starts loading on the thread that owns the handler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					handler.sendEmptyMessage(UNDEAL_FLAG);

				}
			}).start();
		}

	}

	private void initview() {
		listview = (XListView) findViewById(R.id.country_lvcountry);
		// Enabling pull-load and registering this activity makes the list call onRefresh and
		// onLoadMore.
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		ll_title = (LinearLayout) findViewById(R.id.layoutl);
		tv_title = (TextView) findViewById(R.id.titlestring);
		bt_tlist = (Button) findViewById(R.id.bt_tlist);
		bt_tlist.setVisibility(View.GONE);
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		// The title bar is shown only when a non-empty "Title" extra was passed.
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
		try {
			Log.i("wj", "获取申请");
			// A new task is built for each call, with the current mLastID as the cursor and 2 as
			// the list kind. Any exception thrown while starting it is caught and ignored, and no
			// handler message is posted.
			GetWorkDataListAsync getAsync = new GetWorkDataListAsync(
					MyApplicationActivity.this, mLastID, 2, mEntityID);
			getAsync.OklistenerSource.addListener(OkListenerSource);
			getAsync.failListenerSource.addListener(failListenerSource);
			getAsync.execute();

		} catch (Exception e) {

		}
	}

	@SuppressWarnings("unused")
	private void setlistener() {
		// Each row's tag must be the WorkItemInfo for that row; rows without a tag ignore taps.
		// getEntityID selects the target screen.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View itemView,
					int position, long id) {
				Object tag = itemView.getTag();
				if (tag == null) {
					return;
				}
				WorkItemInfo entity = (WorkItemInfo) tag;
				int entityType = 0;
				Intent intent = new Intent();
				Bundle b = new Bundle();
				if (entity != null) {
					content = entity.getContent();
					suspended = entity.getSuspended();
				}
				entityType = entity.getEntityID();
				switch (entityType) {
				// 消息
				case -4:
					// Case -4 adds box "1" and, having no break, falls through to the -5 mail
					// handling, so both open the mail detail screen.
					b.putString("box", "1");
				case -5:
					Email email = (Email) entity.getEntity();
					email.setImportanceName(email.getImportanceName());
					b.putSerializable("email", email);
					intent.setClass(cxt, EmailDetailsActivity.class);
					intent.putExtras(b);
					startActivityForResult(intent, UNDEAL_FLAG);
					break;
				// 日程
				case 2271098:
					b.putSerializable("Calendar", (Serializable) entity.getEntity());
					b.putSerializable("joins", entity.getJoins());
					b.putBoolean("FromMyApprove", true);
					intent.setClass(cxt, NewCalendarActivity.class);
					intent.putExtras(b);
					startActivityForResult(intent, UNDEAL_FLAG);
					break;
				case 2271154:
					b.putSerializable("OutWork", (Serializable) entity.getEntity());
					intent.setClass(cxt, StartOutWorkActivity.class);
					intent.putExtras(b);
					startActivityForResult(intent, UNDEAL_FLAG);
					break;
				case 2272284:
					LicenseBorrow lcB = (LicenseBorrow) entity.getEntity();
					// When isIsReturn is true, the bill is opened by IDs in LicenseBorrowActivity
					// with Type 3. Otherwise the whole serialized object goes to
					// LicenseReturnActivity.
					if (lcB.isIsReturn()) {
						intent.putExtra("MsgID", lcB.getMsgID());
						intent.putExtra("KID", lcB.getID());
						intent.putExtra("SourceID", lcB.getSourceID());
						intent.putExtra("Type", 3);
						intent.setClass(cxt, LicenseBorrowActivity.class);
						intent.putExtras(b);
						startActivityForResult(intent, UNDEAL_FLAG);
					} else {
						b.putSerializable("LicenseBorrow", (Serializable) entity.getEntity());
						intent.setClass(cxt, LicenseReturnActivity.class);
						intent.putExtras(b);
						startActivityForResult(intent, UNDEAL_FLAG);
					}
					break;
				default:
					// The entity is expected to be an Undeal. Its ExtendData is read as
					// "entityID,kid"; for example, "2271138,57" opens the travel apply screen with
					// KID 57. A non-numeric field throws from parseInt, and nothing here catches
					// it.
					String extendData = "";
					if (entity != null) {
						Undeal undeal = (Undeal) entity.getEntity();
						if (undeal != null) {
							extendData = undeal.getExtendData();
						}
					}
					if (!TextUtils.isEmpty(extendData)) {
						String[] arr = extendData.split(",");
						int entityID = Integer.parseInt(arr[0]);
						int kid = Integer.parseInt(arr[1]);
						Undeal undeal = (Undeal) entity.getEntity();
						GotoNewBill(undeal.getMsgID(), entityID, kid,
								undeal.getSourceID());
					} else {
						// Without ExtendData the generic flow screen opens, and a missing Undeal
						// makes the tap do nothing.
						Undeal undeal = (Undeal) entity.getEntity();
						if (undeal == null) {
							return;
						}
						gotoDefaultBill(undeal.getMsgID());

					}
					break;
				}
			}
		});
		// A long press on a suspended item (1) shows an alert. Otherwise, an item with a positive
		// MsgID gets a dialog from CommonHelper.chehuiDialog placed at the row's screen position.
		// Returning true consumes the event so no tap follows.
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View itemView,
					int position, long id) {
				Object tag = itemView.getTag();
				if (tag != null) {
					int[] location = new int[2];
					itemView.getLocationOnScreen(location);
					WorkItemInfo entity = (WorkItemInfo) tag;
					int suspend = entity.getSuspended();
					// 1 表示单据已挂起
					if (suspend == 1) {
						alert("单据已被挂起，请先取消挂起才可操作");
					} else if (entity.getMsgID() > 0) {
						CommonHelper.chehuiDialog(cxt, entity.getMsgID(), 3,
								location, MyApplicationActivity.this);
					}
				}
				return true;
			}

		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4) {// 下拉刷新
				isUp = false;
				// Resetting the cursor to 0 makes the request start from the beginning. isRefresh
				// then makes the success listener discard the old rows.
				mLastID = 0;
				isRefresh = true;
				// The list stays disabled while a request runs, so rows about to be replaced
				// cannot be tapped. Code 6 or code 0 enables it again.
				listview.setEnabled(false);
				getServerData();
			} else if (msg.what == 5) {// 上拉加载更多
				isUp = true;
				// The page counter goes up before the request, while mLastID keeps the cursor from
				// the previous response.
				mStartIndex++;
				listview.setEnabled(false);
				getServerData();
			} else if (msg.what == 6) {// 加载失败
				if (msg.obj != null) {
					Toast.makeText(cxt, msg.obj.toString(), Toast.LENGTH_SHORT)
							.show();
				}
				hideLoadingText();
				listview.setEnabled(true);
				if (isUp) {
					listview.stopLoadMore();
				} else {
					listview.stopRefresh();
				}
			} else {
				// Every code other than 4, 5 and 6 ends the pending request's UI state first, then
				// handles 0 or 1.
				hideLoadingText();
				listview.setEnabled(true);
				if (isUp) {
					listview.stopLoadMore();
				} else {
					listview.stopRefresh();
				}
				if (msg.what == 0) {
					try {
						if (mEntityID == 0) {
							hideLoadingText();
						} else {
							mLoading.setVisibility(View.GONE);
						}
						int iCount = 0;
						if (GolabEntityList != null
								&& GolabEntityList.size() > 0) {
							// A fresh adapter is set on each load, which resets the scroll
							// position, so a selection is applied below.
							adapter = new MyWorkAdapter(
									cxt, 0,
									GolabEntityList);
							listview.setAdapter(adapter);
							iCount = GolabEntityList.size();
						}
						if (iCount == 0) {
							// The empty-state overlay is created lazily, only when no loading
							// overlay exists yet, and then reused.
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
							// arg1 is the size of the page just received. If the total list is
							// larger, this was a load-more, so the list scrolls to the first new
							// row: after one load-more, 10 of 20 rows gives selection 1*10+1 = 11.
							// If the sizes are equal and this is not the first load, the selection
							// is iCount-10+1.
							if (msg.arg1 < iCount) {
								listview.setSelection(mStartIndex * PAGESIZE
										+ 1);
							}
							else {
								if (!isFirstLoading) {
									listview.setSelection(iCount - PAGESIZE + 1);
								}
							}
						}
					} catch (Exception e) {
					}
				} else if (msg.what == UNDEAL_FLAG) {// 首次加载
					// Each code 1 message adds a new full-screen overlay saying loading is in
					// progress, then starts a refresh.
					mLoading = new TextView(cxt);
					mLoading.setText("正在努力的加载中...");
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
					mLoading.setTextSize(16);
					mLoading.setGravity(Gravity.CENTER);
					addContentView(mLoading, params);
					refresh();
				}
			}
		}
	};
	private MyEventListener OkListenerSource = new MyEventListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void doEvent(Object sender, Object eventData) {
			// A null payload is dropped, so no code 0 message follows.
			if (eventData == null) {
				return;
			}
			if (isRefresh) {
				GolabEntityList.clear();
				isRefresh = false;
				mStartIndex = 0;
			}
			List<WorkItemInfo> entityList = (List<WorkItemInfo>) eventData;
			GolabEntityList.addAll(entityList);
			Message message = handler.obtainMessage();
			message.what = 0;
			message.arg1 = entityList.size();
			handler.sendMessage(message);
			// The cursor advances to the last item's LastID. An empty page leaves it unchanged, so
			// the next load-more repeats the same cursor.
			if (!entityList.isEmpty()) {
				mLastID = entityList.get(entityList.size() - 1).getLastID();
			}
		}
	};
	/**
	 * 失败回调
	 */
	private MyEventListener failListenerSource = new MyEventListener() {
		@Override
		public void doEvent(Object sender, Object eventData) {
			if (eventData == null) {
				return;
			}
			// The failure payload is passed as obj, and the handler shows it with toString as a
			// toast.
			Message message = handler.obtainMessage();
			message.obj = eventData;
			message.what = 6;
			handler.sendMessage(message);
		}
	};

	/**
	 * Every bill screen receives MsgID, KID, SourceID, Type 3 and the tapped item's content.
	 * entityType only picks the target class.
	 */
	private void GotoNewBill(int MsgID, int entityType, int kid, String sourceID) {
		Intent intent = new Intent();
		intent.putExtra("MsgID", MsgID);
		intent.putExtra("KID", kid);
		intent.putExtra("SourceID", sourceID);
		intent.putExtra("Type", 3);
		intent.putExtra("content", content);
		switch (entityType) {
		// 出差申请
		case 2271138:
			intent.setClass(cxt, NewTravelApplyActivity.class);
			break;
		// 附文申请
		case 2271156:
			intent.setClass(cxt, NewAffixActivity.class);
			break;
		// 文件传阅
		case 2271904:
			intent.setClass(cxt, FileTransActivity.class);
			break;

		// 遗留项目闭环
		case 2271944:
			intent.setClass(cxt, LegacyProjectActivity.class);
			break;
		// 检查考核
		case 2271976:
			intent.setClass(cxt, CheckExamineActivity.class);
			break;
		// 外出申请
		case 2271154:
			intent.setClass(cxt, StartOutWorkActivity.class);
			break;
		// 调班
		case 2272484:
			intent.setClass(cxt, NewTiaoBanActivity.class);
			break;
		// 日志
		case 2270950:
			intent.setClass(cxt, WorkLogActivity.class);
			break;
		// 送文申请
		case 2272249:
			intent.setClass(cxt, SendJournalActivity.class);
			break;
		// 企业资质借用
		case 2272285:
			intent.setClass(cxt, LicenseReturnActivity.class);
			break;
		// 物料申领单
		case 648:
			intent.setClass(cxt, NewMaterialBillActivity.class);
			break;
		// 意见箱
		case 510:
			intent.setClass(cxt, ComplainActivity.class);
			break;
		// 图书借用
		case 875:
			intent.setClass(cxt, BookBorrowActivity.class);
			break;
		// 会议室
		case 874:
			intent.setClass(cxt, MeetingRoomActivity.class);
			break;
		// 车辆申请
		case 849:
			intent.setClass(cxt, VehicleRequestActivity.class);
			break;
		// 设备
		case 2270395:
			intent.setClass(cxt, DeviceActivity.class);
			break;
		// 设备维修
		case 2270392:
			intent.setClass(cxt, DeviceMaintainActivity.class);
			break;
		// 调度信息
		case 506:
			// Only the dispatch screen also receives the tapped item's suspended flag.
			intent.putExtra("Suspended", suspended);
			intent.setClass(cxt, DispatchInfoActivity.class);
			break;
		// 调休申请
		case 2270785:
			intent.setClass(cxt, NewTiaoxiuActivity.class);
			break;
		// 加班申请
		case 2270783:
			intent.setClass(cxt, OvertimeApplyActivity.class);
			break;
		// 客户跟踪
		case 2270362:
			intent.setClass(cxt, CustomerTraceListActivity.class);
			break;
		// 承接查验
		case 2273018:
			intent.setClass(cxt, UndertakeCheckActivity.class);
			break;
		// 装修巡查
		case 2273125:
			intent.setClass(cxt, DecorateInspectActivity.class);
			break;
		// 巡检记录
		case 2270077:
			intent.setClass(cxt, CheckWorkActivity.class);
			break;
		// 计划完成情况跟踪
		case 2274370:
			intent.setClass(cxt, AddPlanCompletionActivity.class);
			break;
		default:
			// Unknown types discard the prepared intent and open the generic flow screen instead.
			gotoDefaultBill(MsgID);
			return;
		}
		startActivityForResult(intent, UNDEAL_FLAG);
	}

	private void gotoDefaultBill(int MsgID) {
		// Fallback detail screen keyed only by the message ID, with flag 1 and type 3.
		Intent intent = new Intent(cxt, FlowInfoActivity.class);
		intent.putExtra("msgId", MsgID);
		intent.putExtra("flag", 1);
		intent.putExtra("type", 3);
		startActivityForResult(intent, UNDEAL_FLAG);
	}

	/**
	 * Called by code 1 messages and by the broadcast receiver. It resets the cursor and marks the
	 * next response as a replacement.
	 */
	public void refresh() {
		isRefresh = true;
		isFirstLoading = true;
		mLastID = 0;
		getServerData();
	}

	@Override
	protected void onResume() {
		// The list is reloaded only when it already has rows. This skips the first resume, which
		// the onCreate path handles, and refreshes after returning from a detail screen.
		if (GolabEntityList != null && GolabEntityList.size() != 0) {
			onRefresh();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Mirrors the registration condition in onCreate.
		if (mEntityID == 0) {
			unregisterReceiver(mMyBroadCast);
		}
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// onRefresh and onLoadMore only post codes 4 and 5; the handler does the work.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(4);
			}
		}).start();
	}

	@Override
	public void onLoadMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(5);
			}
		}).start();
	}

	/**
	 * Reacts to the "myapprove" broadcast by updating any existing overlay text and then
	 * refreshing. In offline-login mode ("IsNonetLogin" in the "Config" preferences), the
	 * no-network text replaces the overlay text only when CommonHelper.isConnectNet reports no
	 * connection.
	 */
	private class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mLoading != null) {
				SharedPreferences setting = cxt.getSharedPreferences("Config",
						Context.MODE_PRIVATE);
				boolean isOffLine = setting.getBoolean("IsNonetLogin", false);
				if (isOffLine) {
					if (!CommonHelper.isConnectNet(cxt)) {
						mLoading.setText("没有网络");
					}
				} else {
					mLoading.setText("正在努力的加载中...");
				}
			}
			refresh();
		}
	}
}
