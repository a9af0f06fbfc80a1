/*
 * Shows the current user's offline inspection plans from the local database, downloads fresh plans
 * from a SOAP service in pages, and submits locally saved inspection bills one at a time through a
 * workflow approval chain. Downloading wipes the local tables on the main thread, then a worker
 * thread fetches and stores page after page, using temporaryID as the paging cursor. Submitting
 * fills the myitems queue with saved bills. submit() always works on the head of that queue, and
 * each success or skipped bill removes the head and starts the next. Async tasks and worker
 * threads report back through handler message codes, and these all share per-bill fields such as
 * mMsgID, mUserList, htReturn and mBillID.
 */
package jeez.pms.mobilesys.undertakecheck;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.UndertakeListAdapter;
import jeez.pms.asynctask.AsyhncApprove;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.MyWorkItem;
import jeez.pms.bean.ParentItem;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.UndertakeBean;
import jeez.pms.bean.UndertakeBeans;
import jeez.pms.bean.UndertakeCheck;
import jeez.pms.bean.UndertakeCheckItem;
import jeez.pms.bean.UndertakeCheckItems;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.UndertakeCheckDb;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.view.CommonDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * 离线查验获取检查计划
 * 
 */
public class LocalUndertakecheckActivity extends BaseActivity {

	/**
	 * Log tag built from the simple class name.
	 */
	private static final String tag = LocalUndertakecheckActivity.class.getSimpleName();
	private ListView listview;
	private Context cxt;
	private ImageButton bt_back;
	private TextView titlestring;

	private Button btn_download, btn_save;
	private List<UndertakeBean> itemList = new ArrayList<UndertakeBean>();
	/**
	 * Whether any local plan exists; written by both the worker thread in showCheckPlan and the
	 * download click handler.
	 */
	private boolean havedata = false;
	private String dbname;
	private int UserID;

	private boolean isBatch = false;

	/**
	 * Paging cursor sent with each download request; messages 3 and 4 reset it to 0 so the next
	 * download starts from the first page.
	 */
	private int temporaryID = 0; // 数据流水号

	private int MsgID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before super.onCreate and setContentView, because window features cannot be
		// requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localundertakechecklist);
		CommonHelper.initSystemBar(this);
		cxt = this;
		// 将该activity放入列表中
		AppManager.getAppManager().addActivity(this);
		// 从SharedPreferences中获取用户ID
		UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
		dbname = CommonHelper.getConfigSingleStringKey(this, "DbNumber");

		initview();
		setlistener();
		// Placeholder text stays up until message 5 replaces it with a no-data text or message 6
		// hides it and fills the list.
		loadingText(cxt, "正在努力加载中...");

		showCheckPlan();

		super.Sync(cxt, LocalUndertakecheckActivity.this, 2);

		// 注册网络状态变化广播
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Paired with unregisterReceiver in onDestroy; the receiver only reacts to connectivity
		// changes.
		registerReceiver(myReceiver, mFilter);
	}

	/**
	 * 判断是否有未制单或未提交的查验单据
	 * 
	 * @return
	 */
	private boolean hasUncomplete() {
		// Each query opens a new UndertakeCheckDb and closes the shared database right after, the
		// same pattern used throughout this class.
		UndertakeCheckDb db = new UndertakeCheckDb();
		boolean bValue = db.queryUncompleteByUserID(String.valueOf(UserID));
		DatabaseManager.getInstance().closeDatabase();
		return bValue;
	}

	/**
	 * 处理未完成的
	 */
	private void dealUncomplete() {
		// Ends a submit run: opens the incomplete-bills screen when any remain, and always
		// re-enables the save button that the save click disabled.
		boolean hasUncomplete = hasUncomplete();
		if (hasUncomplete) {
			Intent i = new Intent(cxt, LocalCheckNotCompleteActivity.class);
			this.startActivity(i);
		}
		// 恢复保存按钮
		btn_save.setEnabled(true);
		btn_save.setClickable(true);
	}

	/**
	 * Reads plans on a worker thread and hands them to the handler, which posts message 6 with the
	 * list or message 5 when it is empty.
	 */
	protected void showCheckPlan() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				UndertakeCheckDb db = new UndertakeCheckDb();
				List<UndertakeBean> plans = db.queryUndertakeCheckPlan(UserID);
				DatabaseManager.getInstance().closeDatabase();
				havedata = plans.isEmpty() ? false : true;
				if (havedata) {
					handler.obtainMessage(6, plans).sendToTarget();
				} else {
					handler.sendEmptyMessage(5);
				}
			}
		}).start();
	}


	/**
	 * 获取本地查验计划本
	 * 
	 * @return
	 */
	private List<UndertakeBean> getCheckPlan() {
		// Runs on the calling thread, the main thread when called from the download click, and
		// replaces itemList, which the list click handler indexes into.
		UndertakeCheckDb db = new UndertakeCheckDb();
		itemList = db.queryUndertakeCheckPlan(UserID);
		DatabaseManager.getInstance().closeDatabase();
		return itemList;
	}

	/**
	 * Modal failure dialog used by message 13; its only button drops the current bill from the
	 * queue and submits the next one, or ends the run through dealUncomplete when the queue is
	 * empty.
	 */
	private void showdialog(String content) {
		try {
			final Dialog dialog = new Dialog(cxt, R.style.transparentFrameWindowStyle);
			LayoutInflater myli = LayoutInflater.from(cxt);
			View view = myli.inflate(R.layout.one_button_dialog, null);
			TextView contenttxt = (TextView) view.findViewById(R.id.tv__content);
			contenttxt.setText(content);

			Button btn_ensure = (Button) view.findViewById(R.id.bt_ensure);

			DisplayMetrics dm = cxt.getResources().getDisplayMetrics();
			// Converts 300 dp to pixels for the dialog width; at a density of 2.0 this gives 600
			// px.
			int d = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, dm);
			dialog.show();
			dialog.addContentView(view, new LinearLayout.LayoutParams(d, LinearLayout.LayoutParams.WRAP_CONTENT));
			dialog.getWindow().setGravity(Gravity.CENTER);
			// With outside touches and back both disabled, the ensure button is the only way to
			// close the dialog, so the queue always advances.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);

			btn_ensure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();

					if (myitems != null && myitems.size() > 0) {
						myitems.remove(0);
					}
					if (myitems != null && myitems.size() > 0) {
						submit();
					} else {
						dealUncomplete();
					}
				}
			});
		} catch (Exception e) {
		}

	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate.
		unregisterReceiver(myReceiver);
		hideLoadingBar();
		super.onDestroy();
	}

	/**
	 * 下载离线检查计划
	 */
	private void download() {
		// Deletes all local plan data synchronously before fetching, so a failed download leaves
		// the local tables empty.
		MsgID = 0;
		loading(cxt, "正在下载...");

		UndertakeCheckDb db = new UndertakeCheckDb();
		db.delete();
		DatabaseManager.getInstance().closeDatabase();

		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadData();
			}
		}).start();
	}

	/**
	 * Runs on a worker thread: calls GetUncheckedCJCheckPlan with the current cursor; errors send
	 * message 3, and an empty or undeserializable response sends message 4.
	 */
	protected void downloadData() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("DbName", dbname);
		params.put("UserID", UserID);
		params.put(Config.TEMPORARYID, temporaryID);
		SoapObject result = null;

		try {
			result = ServiceHelper.Invoke("GetUncheckedCJCheckPlan", params, cxt);
		} catch (Exception e) {
			Log.d("zhangjie", "11111111");
			handler.sendEmptyMessage(3);
			e.printStackTrace();
		}
		if (result != null) {
			// The first SOAP property holds the serialized response string.
			String response = result.getProperty(0).toString();
			if (!TextUtils.isEmpty(response)) {
				try {
					ResponseResult responseResult = XmlHelper.deResponseResultSerialize(response);
					if (responseResult != null) {
						// The ResponseResult's string form is the XML that carries the plan list.
						String xml = responseResult.toString(); // 获取服务器返回的xml
						if (xml == null) {
							// 解析失败
							handler.sendEmptyMessage(4);
						} else {
							parseXml(xml);
						}
					} else {
						// 解析失败
						handler.sendEmptyMessage(4);
					}
				} catch (Exception e) {
					handler.sendEmptyMessage(3);
					e.printStackTrace();
				}
			} else {
				handler.sendEmptyMessage(4);
			}
		}
	}

	/**
	 * 解析xml
	 * 
	 * @param xml
	 */
	private void parseXml(String xml) {
		// Stores one downloaded page and decides whether to request another; each page is inserted
		// before its emptiness is checked.
		if (!TextUtils.isEmpty(xml)) {
			try {
				UndertakeBeans bean = XmlHelper.deSerializeUndertakeCheckList(xml);
				if (bean != null) {
					List<UndertakeBean> undertakeList = bean.getItemList();

					UndertakeCheckDb db = new UndertakeCheckDb();
					// 插入查验计划
					db.insertCheckPlan(undertakeList, UserID);
					for (UndertakeBean undertakeBean : undertakeList) {
						List<UndertakeCheck> checkList = undertakeBean.getUndertakeChecks(); // 查验单据
						// 插入查验检查项
						db.insertUndertakeCheckItem(undertakeBean.getCheckPlanBeans().getItemList(), checkList, UserID);
					}
					DatabaseManager.getInstance().closeDatabase();

					// An empty page ends the download; message 4 hides the loading bar and reloads
					// the list.
					if (undertakeList.isEmpty()) {
						handler.sendEmptyMessage(4);
						return;
					}
					// 流水号为10的倍数时继续下载下一批
					temporaryID = undertakeList.get(undertakeList.size() - 1).getTemporaryID();
					Log.d("zhangjie", "temporaryID = " + temporaryID);

					undertakeList.clear();

					// A cursor that is a multiple of 10 is treated as a full page: last ID 20
					// requests the next page starting from 20, while last ID 27 ends the download
					// with message 4.
					if (temporaryID % 10 == 0) {
						// Recurses on the same worker thread, so every further page adds a stack
						// frame.
						downloadData();
					} else {
						handler.sendEmptyMessage(4);
					}
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(3);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Binds the views and sets the title bar text and back button images.
	 */
	private void initview() {
		listview = (ListView) findViewById(R.id.listview);

		bt_back = (ImageButton) this.findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		titlestring = (TextView) this.findViewById(R.id.titlestring);
		titlestring.setText("离线查验计划");

		btn_download = (Button) findViewById(R.id.btn_download);
		btn_save = (Button) findViewById(R.id.btn_save);
	}

	/**
	 * 离线上传时判断是否有未提交的数据
	 */
	private boolean hasUnsubmit() {
		// True when the user has local bills not yet submitted; the download click uses it to warn
		// before overwriting.
		UndertakeCheckDb db = new UndertakeCheckDb();
		boolean bValue = db.queryUnsubmitByUserID(String.valueOf(UserID));
		DatabaseManager.getInstance().closeDatabase();
		return bValue;
	}

	private void setlistener() {
		bt_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes itemList, which message 6 set to the adapter's list; opens the
				// status screen for that plan's ID and type ID.
				UndertakeBean ar = itemList.get(position);
				int check_plan_id = ar.getID();// 当前单据检查计划ID
				int check_type_id = ar.getTypeID();// 当前单据检查类型ID

				Intent intent = new Intent(cxt, LocalUndertakeCheckStatusActivity.class);
				intent.putExtra("CheckPlanID", check_plan_id);
				intent.putExtra("CheckTypeID", check_type_id);
				startActivity(intent);
			}
		});

		btn_download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unsubmitted data leads to a submit-or-overwrite prompt; existing plans with a
				// network lead to a redownload prompt, or an alert without one; when no plans
				// exist, the download starts at once.
				boolean hasUnsubmit = hasUnsubmit();
				if (hasUnsubmit) {
					showHasUnsubmitTip();
				} else {
					getCheckPlan();
					havedata = itemList.isEmpty() ? false : true;

					if (havedata) {
						if (!CommonHelper.isConnectNet(cxt)) {
							alert("没有连接到网络,请检查网络设置");
						} else {
							dialog();
						}
					} else {
						download();
					}
				}
			}
		});

		btn_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled to block double submission; dealUncomplete, the no-bill branches and
				// this catch enable it again.
				btn_save.setEnabled(false);
				btn_save.setClickable(false);
				try {
					getUnsubmit();
				} catch (Exception e) {
					hideLoadingBar();
					btn_save.setEnabled(true);
					btn_save.setClickable(true);
				}
			}
		});
	}

	/**
	 * Per-bill state loaded by submit() and read by the approval and handler steps.
	 */
	private UndertakeCheck undertakeCheck;
	private int checktype; // 复检属性 0初检、1复检
	private List<ParentItem> parentItems;
	/**
	 * Workflow message ID of the bill being submitted; passed to every workflow task and to
	 * updateSaveStatus.
	 */
	private int mMsgID;
	private boolean mIsAgree; // 是否同意
	private String msg;

	/**
	 * Appends every queried bill whose isSave is true to myitems; bills not yet completed are
	 * skipped. With at least one bill it starts a batch submission, otherwise it routes to the
	 * incomplete screen or alerts that nothing can be submitted.
	 */
	private void getUnsubmit() {
		UndertakeCheckDb db = new UndertakeCheckDb();
		List<MyWorkItem> items = db.queryUnsubmit(String.valueOf(UserID));
		DatabaseManager.getInstance().closeDatabase();
		if (items != null && items.size() > 0) {
			Log.i(tag, "有未提交查验单据");
			for (int i = 0; i < items.size(); i++) {
				boolean isSave = items.get(i).isIsSave();
				if (isSave) {
					Log.i(tag, "myitems有未提交查验单据");
					Log.i(tag, "billID=" + items.get(i).getBillID());
					myitems.add(items.get(i));
				}
			}
			if (myitems != null && myitems.size() > 0) {
				// Batch mode makes the success handlers alert only on the final bill.
				isBatch = true;
				submit();
			} else {
				boolean hasUncomplete = hasUncomplete();
				if (hasUncomplete) {
					handler.sendEmptyMessage(7);
				} else {
					alert("没有可提交的单据");
					// 恢复保存按钮
					btn_save.setEnabled(true);
					btn_save.setClickable(true);
				}
			}
		} else {
			boolean hasUncomplete = hasUncomplete();
			if (hasUncomplete) {
				handler.sendEmptyMessage(7);
			} else {
				alert("没有可提交的单据");
				// 恢复保存按钮
				btn_save.setEnabled(true);
				btn_save.setClickable(true);
			}
		}
	}

	/**
	 * 询问是否重新下载
	 */
	protected void dialog() {
		// The right button confirms and starts a download, which replaces the existing local
		// plans.
		CommonDialog mDialog = new CommonDialog(cxt, "数据已下载过是否重新下载", "取消", "确定") {
			@Override
			public void onBtnRightClick() {
				dismiss();
				download();
			}

			@Override
			public void onBtnLeftClick() {
				dismiss();
			}
		};
		mDialog.show();
	}

	private void showHasUnsubmitTip() {
		// The left button submits pending bills first; the right button downloads right away after
		// a network check, overwriting the local data.
		CommonDialog mDialog = new CommonDialog(cxt, "您有未提交的本地数据,直接下载本地数据将被覆盖,是否提交", "提交", "立即下载") {
			@Override
			public void onBtnRightClick() {
				dismiss();
				if (!CommonHelper.isConnectNet(cxt)) {
					alert("没有连接到网络,请检查网络设置");
				} else {
					download();
				}
			}

			@Override
			public void onBtnLeftClick() {
				dismiss();
				getUnsubmit();
			}
		};
		mDialog.show();
	}

	/**
	 * myWorkItem is the bill being submitted; myitems is the submission queue, and its head is
	 * always the bill in progress.
	 */
	private MyWorkItem myWorkItem;
	private List<MyWorkItem> myitems = new ArrayList<MyWorkItem>();

	/**
	 * 当菜单被选择后触发，响应菜单的点击事件
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Menu entry with order 0 submits myWorkItem, but only when it has been completed and
		// saved.
		if (item.getOrder() == 0) {
			if (myWorkItem.isIsSave()) {
				submit();
			} else {
				alert("请先将单据补充完整");
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Takes the queue head as myWorkItem, loads that bill and its check items from the database,
	 * and resets mUserList so users chosen for an earlier bill do not carry over. Agreed bills
	 * first ask whether a next handler must be chosen; disagreed bills go straight to Approval.
	 */
	private void submit() {
		if (myitems != null && myitems.size() > 0) {
			myWorkItem = myitems.get(0);
		}
		loading(cxt, "正在处理...");
		UndertakeCheckDb db = new UndertakeCheckDb();
		undertakeCheck = db.queryUndertakeCheck(String.valueOf(UserID), String.valueOf(myWorkItem.getMsgID()),
				myWorkItem.getBillID());
		checktype = undertakeCheck.isIsReCheck() == true ? 1 : 0;
		jeez.pms.bean.CheckItems strCheckItems = undertakeCheck.getCheckItems();
		parentItems = db.queryUnderItems(dbname, String.valueOf(UserID), String.valueOf(myWorkItem.getMsgID()),
				strCheckItems);
		DatabaseManager.getInstance().closeDatabase();
		mMsgID = myWorkItem.getMsgID();
		mUserList = "";
		mIsAgree = undertakeCheck.isIsAgree();
		msg = undertakeCheck.getOpinion();
		Log.i("msgid", String.valueOf(mMsgID));

		if (mIsAgree) {
			IsSelectedUser();
		} else {
			Approval();
		}
	}

	/**
	 * Request codes for WorkerSelectActivity: SELECTEMPLOYEE picks users before approval,
	 * AFTERSELECTEMPLOYEE after it; these are separate from handler message codes.
	 */
	private static final int SELECTEMPLOYEE = 3;
	private static final int AFTERSELECTEMPLOYEE = 4;

	private void IsSelectedUser() {
		WorkFlowBeforeSelectedUser(SELECTEMPLOYEE);
	}

	/**
	 * 是否需要手动选择下一步执行人
	 * 
	 * @param flag
	 */
	private void WorkFlowBeforeSelectedUser(final int flag) {
		// The task's result is JSON: when IsSelected is true, message 11 carries the UserList and
		// uses flag as the request code; otherwise message 12 approves directly.
		WorkFlowSelectedUserAsync task = new WorkFlowSelectedUserAsync(cxt, mMsgID, 2273018); // 是否需要选择执行人
		task.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object result) {
				if (result != null) {
					String jsonStr = result.toString();
					Log.i("wj", jsonStr);
					if (!TextUtils.isEmpty(jsonStr)) {
						try {
							JSONObject jsonObject = new JSONObject(jsonStr);
							boolean IsSelectedUser = jsonObject.getBoolean("IsSelected");
							if (IsSelectedUser) {
								Message msg = handler.obtainMessage();
								msg.what = 11; // 选择下一步执行人-start
								msg.arg1 = flag;
								msg.obj = jsonObject.getString("UserList");
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(12); // 审批-start
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Message msg = handler.obtainMessage();
							msg.what = 13;
							msg.obj = e.getMessage();
							handler.sendMessage(msg);
						}
					}
				}
			}
		});
		// Task failures go to message 13, which shows the failure dialog for the current bill.
		task.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object result) {
				Message msg = handler.obtainMessage();
				msg.what = 13; // 处理失败
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		task.execute();
	}

	private String mUserList = ""; // 下一步处理用户

	/**
	 * 审批
	 */
	private void Approval() {
		// Flattens the bill's check items, builds the approval XML and runs AsyhncApprove with
		// mIsAgree; its success result goes to IsAfterSelectedUser.
		List<UndertakeCheckItem> itemList = getCheckItemList();
		String CheckItems = UndertakeCheckUtil.createLocalUndertakeCheckListXml(undertakeCheck, itemList);
		Log.i("xml", CheckItems);
		loading(cxt, "正在处理...");
		// mUserList is empty unless a next handler was chosen for this bill in onActivityResult.
		AsyhncApprove aproast = new AsyhncApprove(cxt, mMsgID, msg, CheckItems, mUserList, 3, 1);
		aproast.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object result) {
				IsAfterSelectedUser(result.toString());
			}
		});
		aproast.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object result) {
				if (result != null) {
					Message msg = handler.obtainMessage();
					msg.what = 13;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}
		});
		aproast.execute(mIsAgree);

	}

	/**
	 * 获取检查项
	 * 
	 * @return
	 */
	private List<UndertakeCheckItem> getCheckItemList() {
		// Concatenates the check items of every parent item, skipping parents without an item
		// container; returns an empty list when parentItems is null or empty.
		List<UndertakeCheckItem> underItems = new ArrayList<UndertakeCheckItem>();
		if (parentItems != null && parentItems.size() > 0) {
			for (ParentItem item : parentItems) {
				UndertakeCheckItems items = item.getUndertakeCheckItems();
				if (items != null) {
					List<UndertakeCheckItem> lis = items.getUndertakeCheckItems();
					underItems.addAll(lis);
				}
			}
		}
		return underItems;
	}

	private String htReturn = "";
	private int mBillID;

	/**
	 * 审批结束后是否需要选择下一步受理人
	 */
	private void IsAfterSelectedUser(Object result) {
		if (result == null) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result.toString());
			boolean IsSelectedUser = jsonObject.getBoolean("IsSelected");
			// The bill ID arrives as a string and is parsed to int; dealSelectedUser uses it after
			// the user picker returns.
			mBillID = Integer.parseInt(jsonObject.getString("id"));
			htReturn = jsonObject.getString("Return");
			if (IsSelectedUser) {
				AfterSelectedUser();
			} else {
				UndertakeCheckDb db = new UndertakeCheckDb();
				db.updateSaveStatus(mMsgID, UserID);
				DatabaseManager.getInstance().closeDatabase();
				hideLoadingBar();
				// With three queued bills the alert fires only for the third, because the queue
				// still holds one entry, the current bill, before its removal below.
				if (isBatch) { // 批量提交时仅在最后一条提示
					if (myitems != null && myitems.size() == 1) {
						alert("处理成功");
						handler.sendEmptyMessage(7);
					}
				} else {
					alert("处理成功");
					handler.sendEmptyMessage(7);
				}
				// Removes the finished bill and submits the next one; when the queue empties,
				// message 7, already sent, ends the run.
				if (myitems != null && myitems.size() > 0) {
					myitems.remove(0);
				}
				if (myitems != null && myitems.size() > 0) {
					submit();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 13;
			msg.obj = e.getMessage();
			handler.sendMessage(msg);
		}
	}

	/**
	 * select下一步受理人
	 */
	private void AfterSelectedUser() {
		getSelectedUserList();
	}

	/**
	 * 获取下一步受理人
	 */
	private void getSelectedUserList() {
		// Fetches candidate handlers for htReturn, then opens the picker with AFTERSELECTEMPLOYEE
		// so the choice comes back to onActivityResult.
		GetWorkFlowAfterSelectedUserListAsync task = new GetWorkFlowAfterSelectedUserListAsync(cxt, htReturn);
		task.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object result) {
				String users = "";
				if (result != null) {
					// Turns semicolon separators into commas, so "12;34" becomes "12,34".
					users = result.toString().replace(';', ',');
				}
				Intent i = new Intent(cxt, WorkerSelectActivity.class);
				i.putExtra("param", "more");
				if (!TextUtils.isEmpty(users)) {
					i.putExtra("key", users);
					i.putExtra("aftersubmit", true);
				}
				i.putExtra("title", "选择职员");
				startActivityForResult(i, AFTERSELECTEMPLOYEE);
			}
		});
		task.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object result) {
				Message msg = handler.obtainMessage();
				msg.what = 13;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		task.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning without data skips this bill: it is dropped from the queue and the next one is
		// submitted, or the run ends when none remain.
		if (requestCode == SELECTEMPLOYEE) { // 选择下一步执行人
			if (data == null) {
				alert("没有选择用户");
				if (myitems != null && myitems.size() > 0) {
					myitems.remove(0);
				}
				if (myitems != null && myitems.size() > 0) {
					submit();
				} else {
					dealUncomplete();
					hideLoadingBar();
				}
				return;
			}
			String userList = data.getStringExtra("id");
			if (!TextUtils.isEmpty(userList)) {
				// Chosen IDs use commas in place of semicolons before being passed to the approval
				// task.
				mUserList = userList.replace(';', ',');
			}
			loading(cxt, "正在处理...");
			Approval();
		} else if (requestCode == AFTERSELECTEMPLOYEE) {
			if (data != null) {
				String UserList = data.getStringExtra("id");
				if (!TextUtils.isEmpty(UserList)) {
					mUserList = UserList.replace(';', ',');
				}
			}
			// Runs even when no user was picked. mUserList then keeps its previous value, which is
			// empty unless set earlier for this bill.
			dealSelectedUser(mBillID);
		}
	}

	/**
	 * 提交待办
	 * 
	 * @param billID
	 *            业务ID
	 */
	private void dealSelectedUser(final int billID) {
		// Sends the chosen users for the approved bill along with htReturn; success mirrors the
		// no-selection branch of IsAfterSelectedUser by updating save status, alerting and
		// advancing the queue.
		WorkFlowAfterSelectedUserAsync task = new WorkFlowAfterSelectedUserAsync(cxt, mMsgID, 2273018, billID,
				mUserList, htReturn);
		task.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object result) {
				UndertakeCheckDb db = new UndertakeCheckDb();
				db.updateSaveStatus(mMsgID, UserID);
				DatabaseManager.getInstance().closeDatabase();
				hideLoadingBar();
				if (isBatch) { // 批量提交时仅在最后一条提示
					if (myitems != null && myitems.size() == 1) {
						alert("处理成功");

						handler.sendEmptyMessage(7);
					}
				} else {
					alert("处理成功");
					handler.sendEmptyMessage(7);
				}

				if (myitems != null && myitems.size() > 0) {
					myitems.remove(0);
				}

				if (myitems != null && myitems.size() > 0) {
					submit();
				}
			}
		});
		task.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object result) {
				Message msg = handler.obtainMessage();
				msg.what = 13;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		task.execute();
	}

	/**
	 * Created on the thread that builds the activity, so worker threads and async callbacks use it
	 * to reach the UI; the cases are message codes, not request codes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 加载离线数据成功
				showCheckPlan();
				break;

			case 2:
				String rs = (String) msg.obj;
				if (!TextUtils.isEmpty(rs)) {
					alert(rs);
				}
				hideLoadingBar();
				break;
			// Download error: clears the cursor and shows a short error toast.
			case 3: // 下载失败
				hideLoadingBar();
				temporaryID = 0;

				ToastUtil.toastShort(cxt, "出错了");
				break;
			// Sent both for a finished download and for empty or unparseable responses; either way
			// the list is reloaded from the database.
			case 4: // 下载成功
				hideLoadingBar();
				temporaryID = 0;
				showCheckPlan();
				break;
			case 5:
				hideLoadingText();
				loadingText(cxt, "没有数据");
				break;
			case 6:
				hideLoadingText();
				// Unchecked cast; message 6 is only sent with the List from showCheckPlan.
				itemList = (List<UndertakeBean>) msg.obj;
				UndertakeListAdapter adapter = new UndertakeListAdapter(cxt, R.layout.jz_item_undertake_list,
						itemList);
				listview.setAdapter(adapter);
				break;
			// Ends a submit run through dealUncomplete.
			case 7:
				dealUncomplete();
				break;
			case 11:
				hideLoadingBar();
				String users = "";
				if (msg.obj != null) {
					String result = msg.obj.toString();
					users = result;
				}
				Intent i = new Intent(cxt, WorkerSelectActivity.class);
				i.putExtra("param", "more");
				if (!TextUtils.isEmpty(users)) {
					i.putExtra("key", users);
				}
				i.putExtra("title", "选择职员");
				// arg1 is the request code given to WorkerSelectActivity, so the result reaches
				// the matching onActivityResult branch.
				startActivityForResult(i, msg.arg1);
				break;
			case 12:
				Approval();
				break;
			// Submission failure for the current bill. A reason of "待办已经处理" (the pending item was
			// already handled) still marks the bill's save status locally. The message names floor
			// and room when DeviceID is 0, otherwise the region, and it reads undertakeCheck as
			// set by submit().
			case 13:
				hideLoadingBar();
				String content = (String) msg.obj;

				if (null != content) {
					if ("待办已经处理".equals(content)) {
						UndertakeCheckDb db = new UndertakeCheckDb();
						db.updateSaveStatus(mMsgID, UserID);
						DatabaseManager.getInstance().closeDatabase();
					}
				}
				content = (undertakeCheck.getDeviceID() == 0)
						? "计划号[" + undertakeCheck.getBillNo() + "]中的" + undertakeCheck.getFloor()
								+ undertakeCheck.getRoom() + " 处理失败.\r\n\r\n原因:" + content
						: "计划号[" + undertakeCheck.getBillNo() + "]中的" + undertakeCheck.getRegion() + " 处理失败.\r\n\r\n原因:"
								+ content;
				showdialog(content);
				break;
			}
		}
	};

	/**
	 * On connectivity changes, when the Config flag IsNonetLogin is set and an active network
	 * exists, it triggers AutoLogin.
	 */
	private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				SharedPreferences sp = cxt.getSharedPreferences("Config", Context.MODE_PRIVATE);
				Boolean nonet = sp.getBoolean("IsNonetLogin", false);
				if (nonet) {
					if (CommonHelper.getActiveNetwork(context) != null) {
						CommonHelper.AutoLogin(context, 0, false);
					}
				}

			}
		}
	};
}
