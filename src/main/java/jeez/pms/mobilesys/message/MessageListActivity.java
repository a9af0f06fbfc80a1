/*
 * Shows a paged, pull-to-refresh list of messages fetched from a server in batches. getserverdata
 * starts a DownloadMessagesAsync keyed by MinID, and its success and failure listeners post codes
 * to the handler. The handler parses the XML reply and passes the batch to bindList, which appends
 * to GolabMessageList, moves MinID forward and rebuilds the adapter. onRefresh resets MinID,
 * ClickCount and the list before downloading, while onLoadMore only bumps ClickCount so the next
 * download continues from MinID.
 */
package jeez.pms.mobilesys.message;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.asynctask.DownloadMessagesAsync;
import jeez.pms.bean.Message;
import jeez.pms.bean.Messages;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.MessageDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.xlistview.XListView;

public class MessageListActivity extends BaseActivity implements XListView.IXListViewListener {

	/**
	 * Holds every batch shown since the last refresh; the adapter made in bindList wraps this same
	 * list, so clearing it here empties the view after notifyDataSetChanged.
	 */
	private List<Message> GolabMessageList = new ArrayList<Message>();
	private XListView lv_messagelist;
	private MessageListAdapter adapter;
	private Context cxt;
	private LinearLayout layoutl;
	private ImageButton bt_back;
	private TextView title;
	private int position;
	private Message selectedItem;
	private MyBroadCast mMyBroadCast;
	/**
	 * ID of the last item of the latest batch, passed to the download task; it is 0 after a
	 * refresh.
	 */
	private int MinID;
	/**
	 * Number of load-more requests since the last refresh; bindList uses it to choose the scroll
	 * position.
	 */
	private int ClickCount;
	private final int PAGESIZE = 10;
	private boolean moreIsVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_journallist);
		cxt = MessageListActivity.this;
		CrashHandler.getInstance().init(this);
		initview();
		setlistener();
		lv_messagelist.setVisibility(View.GONE);
		loadingText(cxt);
		IntentFilter filter = new IntentFilter();
		filter.addAction("messageout");
		mMyBroadCast = new MyBroadCast();
		// This is paired with unregisterReceiver in onDestroy. Each "messageout" broadcast
		// triggers a fresh download. Nothing sends it, so the first download starts here.
		MessageListActivity.this.registerReceiver(mMyBroadCast, filter);
		getserverdata();

	}

	/**
	 * Codes: 2 is success with the XML text in obj, 3 is an error the server reported, 4 is a
	 * failure text from the task and 5 is no data. Every case ends by hiding the loading text and
	 * stopping the refresh animation.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				if (msg.obj != null) {
					parsexmltolist(msg.obj);
				}
				// The list is shown even when the reply was null, so the screen is not left blank.
				lv_messagelist.setVisibility(View.VISIBLE);
				break;
			case 3:
				String erro3 = (String) msg.obj;
				alert(erro3);
				break;
			case 4:
				String erro4 = (String) msg.obj;
				alert(erro4);
				break;
			case 5:
				alert("没有信息");
				break;
			}
			hideLoadingText();
			lv_messagelist.stopRefresh();
		}
	};

	/**
	 * Turns the reply into Messages with XmlHelper. A non-empty list goes to bindList, and an
	 * empty one shows a no-data text instead. A null result or a parse exception leaves the list
	 * as it was, with the exception only printed.
	 */
	protected void parsexmltolist(Object obj) {
		String result = obj.toString();
		if (!TextUtils.isEmpty(result)) {
			try {
				Messages notices = XmlHelper.deMessageSerialize(result);
				if (notices != null) {
					List<Message> list = notices.getList();
					if (list != null && list.size() > 0) {
						hideLoadingText();
						bindList(list);
					} else {
						hideLoadingText();
						loadingText(cxt, "没有数据");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initview() {
		lv_messagelist = (XListView) this.findViewById(R.id.country_lvcountry);
		// Turns on the load-more footer; this activity receives onRefresh and onLoadMore.
		lv_messagelist.setPullLoadEnable(true);
		lv_messagelist.setXListViewListener(this);
		lv_messagelist.setDivider(null);
		title = (TextView) findViewById(R.id.titlestring);
		title.setText("短信列表");
		bt_back = (ImageButton) this.findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		layoutl = (LinearLayout) findViewById(R.id.layoutl);
		layoutl.setVisibility(View.GONE);

	}

	private void setlistener() {

		lv_messagelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
				// getItemAtPosition on the list view takes care of any header rows the list adds
				// to itemPosition.
				selectedItem = (Message) lv_messagelist.getItemAtPosition(itemPosition);
				Intent intent = new Intent(cxt, SendMessageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("messagelist", selectedItem);
				intent.putExtras(bundle);
				startActivity(intent);
				// The message goes to SendMessageActivity under "messagelist", and this screen
				// closes, so going back does not return to this list.
				MessageListActivity.this.finish();
			}
		});

		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageListActivity.this.finish();
			}
		});


	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The row comes from the context menu info; menu item 1 is delete. Returning false lets
		// menu handling go on.
		position = info.position;
		selectedItem = (Message) lv_messagelist.getItemAtPosition(position);
		if (item.getItemId() == 1) {
			deletedialog(selectedItem);
		}
		return false;
	}

	/**
	 * Asks for confirmation first; only the positive button deletes, and the negative button just
	 * closes the dialog.
	 */
	private void deletedialog(final Message selectedItem) {
		new AlertDialog.Builder(cxt).setTitle("确定删除吗").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delete(selectedItem);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	private DialogInterface.OnClickListener dialogOkListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			delete(selectedItem);
		}
	};
	private DialogInterface.OnClickListener dialogCancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	/**
	 * Deletes by the local _id in MessageDb and closes the shared database before touching the UI.
	 * On success the row leaves GolabMessageList and a new download starts from the current MinID.
	 */
	private void delete(Message selectedItem) {
		MessageDb msdb = new MessageDb();
		boolean result = msdb.delete(selectedItem.get_id());
		DatabaseManager.getInstance().closeDatabase();
		if (result) {
			alert("删除成功");
			GolabMessageList.remove(selectedItem);
			getserverdata();
			adapter.notifyDataSetChanged();
		} else
			alert("删除失败");

	}

	/**
	 * Each call makes a new task with the current MinID; results come back only through the two
	 * listeners.
	 */
	protected void getserverdata() {
		DownloadMessagesAsync async = new DownloadMessagesAsync(cxt, MinID);
		async.listenerSource.addListener(callbacklistener);
		async.failListenerSource.addListener(failedlisener);
		async.execute();
	}

	/**
	 * Reads the "messages" table into its own adapter, apart from GolabMessageList.
	 */
	private void getlocaldata() {
		MessageDb msdb = new MessageDb();
		List<Message> list = msdb.query("messages");
		DatabaseManager.getInstance().closeDatabase();
		if (list != null && list.size() > 0) {

			adapter = new MessageListAdapter(list, cxt);
			lv_messagelist.setAdapter(adapter);

		}
	}

	private void bindList(List<Message> list) {
		if (list != null) {
			int size = list.size();
			if (size > 0) {
				// the last item's ID is the cursor for the next download
				int MinimumID = list.get(size - 1).getID();
				MinID = MinimumID;
				// Batches are only ever appended here. A refresh empties the list before it
				// downloads again.
				GolabMessageList.addAll(list);
				adapter = new MessageListAdapter(GolabMessageList, cxt);
				lv_messagelist.setAdapter(adapter);
				// A batch smaller than the whole list means earlier batches exist, so this is a
				// load-more. The position is ClickCount with a "1" appended: ClickCount 2 gives
				// "21", which selects row 21.
				if (size < GolabMessageList.size()) {
					lv_messagelist.setSelection(Integer.parseInt(ClickCount + "1"));
				}
				else {
					// First batch: with 10 items, 10 - 10 + 1 selects row 1.
					int totalSize = GolabMessageList.size();
					lv_messagelist.setSelection(totalSize - PAGESIZE + 1);
				}
			} else {
				// Empty batch: the adapter is cleared only if nothing is shown, then a no-data
				// alert appears.
				if (adapter != null)
					if (GolabMessageList.size() == 0) {
						adapter.list.clear();
						adapter.notifyDataSetChanged();
					}
				alertInt(R.string.no_date);
			}
		}
		// Ends the footer's loading state whether or not a batch was bound.
		lv_messagelist.stopLoadMore();
	}

	/**
	 * Turns the task's ResponseResult into a handler message, so parsing and view changes run on
	 * the handler's thread. A success carries the tag, which is the XML text, and a failure
	 * carries the error message. A null result posts nothing, so the loading text stays.
	 */
	private MyEventListener callbacklistener = new MyEventListener() {

		@Override
		public void doEvent(Object sender, Object obj) {
			if (obj != null) {

				ResponseResult result = (ResponseResult) obj;
				android.os.Message msg = handler.obtainMessage();
				if (result.isSuccess()) {
					msg.what = 2;
					msg.obj = result.getTag();
					handler.sendMessage(msg);
				} else {
					msg.what = 3;
					msg.obj = result.getErrorMessage();
					handler.sendMessage(msg);
				}
			}
		}
	};

	/**
	 * Task failures go to the handler as code 4 with the failure's text.
	 */
	private MyEventListener failedlisener = new MyEventListener() {

		@Override
		public void doEvent(Object sender, Object obj) {
			if (obj != null) {
				android.os.Message msg = handler.obtainMessage();
				msg.what = 4;
				msg.obj = obj.toString();
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Uses the given list directly, so changes to GolabMessageList appear after
	 * notifyDataSetChanged. Item IDs are just positions.
	 */
	public class MessageListAdapter extends BaseAdapter {
		private List<Message> list = null;
		private Context context = null;

		public MessageListAdapter(List<Message> list, Context context) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reused rows keep their old text, so every field below is set again for each
			// position.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.emailitem, null);
			}

			ImageView iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
			TextView tv_sender = (TextView) convertView.findViewById(R.id.tv_sender);
			TextView tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
			TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			TextView tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			ImageView iv_round = (ImageView) convertView.findViewById(R.id.iv_round);
			iv_round.setVisibility(View.GONE);
			Message obj = list.get(position);
			if (obj != null) {
				// The sender field shows the recipient, and the subject is always blank.
				tv_sender.setText(obj.getRecipient());
				tv_subject.setText("");

				tv_content.setText(obj.getContent());
				tv_sendtime.setText(CommonHelper.getFormatDate(obj.getSendtime()));
				convertView.setTag(obj);
			}
			return convertView;
		}
	}

	/**
	 * On "messageout" it resets the loading text and downloads from the current MinID, so the new
	 * batch is appended.
	 */
	private class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mLoading != null) {
				mLoading.setText("正在努力的加载中...");
			}
			getserverdata();
		}

	}


	@Override
	protected void onDestroy() {
		unregisterReceiver(mMyBroadCast);
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// After a one-second delay it resets MinID to 0, so the download starts again from the
		// beginning, and empties the list first so the new first batch is not appended to old
		// rows.
		lv_messagelist.postDelayed(new Runnable() {
			@Override
			public void run() {
				MinID = 0;
				ClickCount = 0;
				GolabMessageList.clear();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				getserverdata();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		lv_messagelist.postDelayed(new Runnable() {
			@Override
			public void run() {
				// MinID is kept, so the next batch continues after the last item shown; the higher
				// ClickCount moves the scroll position in bindList.
				ClickCount++;
				getserverdata();
			}
		}, 1000);
	}
}
