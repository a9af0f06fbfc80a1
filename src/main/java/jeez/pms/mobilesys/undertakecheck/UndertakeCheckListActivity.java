/*
 * Shows the user's inspection plans, fetched page by page from the "GetCJCheckPlan" SOAP call.
 * loadCheckPlan runs on a worker thread and sends the database name, user ID and mLastID as a
 * paging cursor. parseXml turns the reply into beans, which are appended to itemList on the UI
 * thread. The flags isRefresh, isFirstLoading and isUp are shared by listeners, worker and
 * handler. They decide whether the old rows are cleared, which "no data" toast shows, which pull
 * indicator finishes and where the list scrolls. Tapping a row opens its status screen, and
 * buttons lead to the recheck and offline screens.
 */
package jeez.pms.mobilesys.undertakecheck;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.UndertakeListAdapter;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.UndertakeBean;
import jeez.pms.bean.UndertakeBeans;
import jeez.pms.bean.WorkItemInfo;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DebugUtil;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;
import jeez.pms.view.PullToRefreshView;

import org.ksoap2.serialization.SoapObject;

/***
 * 
 * @描述：承建查验列表
 */
public class UndertakeCheckListActivity extends BaseActivity
{
	private Context cxt;
	private static final String tag = UndertakeCheckListActivity.class.getSimpleName();
	private ListView listview;
	private TextView titlestring;
	private ImageButton bt_back;
	private TextView tv_List;
	private int type;
	private Button btn_recheck;
	private UndertakeListAdapter adapter;
	/**
	 * Backing list of the adapter. It is changed only inside runnables posted to the handler and
	 * read by item clicks.
	 */
	private List<UndertakeBean> itemList = new ArrayList<UndertakeBean>();
	private List<WorkItemInfo> GolabEntityList = new ArrayList<WorkItemInfo>();
	private String content;
	private final int PAGESIZE = 20;
	private final int REQUEST_CODE = 1;
	public static final int UNDEAL_FLAG = 0; // 未处理
	private SharedPreferences sp;
	private int useIssueReCheck;
	private PullToRefreshView pullToRefreshView;
	/**
	 * Paging cursor sent as Config.TEMPORARYID. 0 asks from the start, and after each page it
	 * holds the TemporaryID of that page's last bean.
	 */
	private int mLastID = 0;
	/**
	 * Counts pull-up pages since the last refresh, which resets it to 0. It sets where the handler
	 * scrolls after appending.
	 */
	private int mStartIndex = 0;
	// 是否第一次加载、是否刷新，是否往上翻/往下翻
	private boolean isFirstLoading = true, isRefresh, isUp = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.undertakechecklist);
		CommonHelper.initSystemBar(this);
		cxt = this;
		AppManager.getAppManager().addActivity(this);
		CrashHandler.getInstance().init(this);
		sp = cxt.getSharedPreferences("Config", MODE_PRIVATE);
		// 0 hides the recheck bar and 1 shows it; any other value leaves the layout's own
		// visibility.
		useIssueReCheck = sp.getInt("UseIssueReCheck", 0);
		initview();
		setlistener();
		// The list stays hidden behind the loading text until the first handler message, whatever
		// its code, makes it visible.
		pullToRefreshView.setVisibility(View.GONE);
		loadingText(cxt);
		refresh();
	}
	
	/***
	 * 加载查验计划列表
	 */
	private void loadCheckPlan()
	{
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				HashMap<String, Object> head = new HashMap<String, Object>();
				head.put("DbName",
				        CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
				head.put("UserID",
				        CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
				head.put(Config.TEMPORARYID, mLastID);
				SoapObject soapObject = null;
				try
				{
					// If the call throws, soapObject stays null, so only the error message 2 is
					// sent and nothing is parsed.
					soapObject = ServiceHelper.Invoke("GetCJCheckPlan",
					        head, cxt);
				}
				catch (Exception e1)
				{
					String mes = e1.getMessage();
					showErrInfo(mes);
					e1.printStackTrace();
				}
				if (soapObject != null)
				{
					// The reply text is the first property. When it is empty, message 0 ("nothing
					// to download") is sent on first load and 4 ("no more data") otherwise.
					final String result = soapObject.getProperty(0).toString();
					DebugUtil.show(tag, result);
					if (TextUtils.isEmpty(result))
					{
						handler.sendEmptyMessage(isFirstLoading ? 0 : 4);
						return;
					}
					try
					{
						ResponseResult rr = XmlHelper.deResponseResultSerialize(result);
						if (rr == null)
						{
							if (isFirstLoading)
							{
								handler.sendEmptyMessage(0);
							}
							else
							{
								handler.sendEmptyMessage(4);
							}
							return;
						}
						String res = rr.toString();
						if (res == null)
						{
							if (isFirstLoading)
							{
								handler.sendEmptyMessage(0);// 没有下载的数据
							}
							else
							{
								handler.sendEmptyMessage(4);// 没有更多数据了
							}
							
						}
						else
						{
							DebugUtil.show(tag, res);
						}
						// When res is null, the "no data" message has already been sent, and
						// parseXml returns at once on the empty input.
						parseXml(res);
					}
					catch (Exception e)
					{
						String mes = e.getMessage();
						showErrInfo(mes);
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Message 2 with the text. The handler shows it, or a generic error toast when the text is
	 * null.
	 */
	private void showErrInfo(String mes)
	{
		Message msg = handler.obtainMessage();
		msg.obj = mes;
		msg.what = 2;
		handler.sendMessage(msg);
	}
	
	/***
	 * 解析xml
	 * 
	 * @param xml
	 */
	private void parseXml(String xml)
	{
		if (TextUtils.isEmpty(xml))
		{
			return;
		}
		try
		{
			UndertakeBeans uls = XmlHelper.deSerializeUndertakeCheckList(xml);
			if (uls == null)
			{
				handler.sendEmptyMessage(isFirstLoading ? 0 : 4);
				return;
			}
			final List<UndertakeBean> beans = uls.getItemList();
			if (beans.isEmpty())
			{
				handler.sendEmptyMessage(isFirstLoading ? 0 : 4);
				return;
			}
			// The refresh flag is copied before it is reset on this worker thread, so the posted
			// runnable still knows to clear the old rows.
			final boolean clearOld = isRefresh;
			if(isRefresh){
				isRefresh = false;
				mStartIndex = 0;				
			}
			// Both the post and the message below go to the same handler in order, so itemList
			// already holds the new beans when message 3 or 1 is handled.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (clearOld)
					{
						itemList.clear();
					}
					itemList.addAll(beans);
					Log.i(tag,itemList.toString()); 
				}
			});
			mLastID = beans.get(beans.size() - 1).getTemporaryID();
			Message msg = handler.obtainMessage();
			// Message 3 creates the adapter on first load, or on any load while there is none yet.
			// Later loads send 1, which uses that adapter, with arg1 set to the number of new items.
			if (isFirstLoading || adapter == null)
			{
				msg.what = 3;
				handler.sendMessage(msg);
			}
			else
			{
				// Counts appended pages only for pull-ups, which the scroll position below depends
				// on.
				if (isUp)
				{
					mStartIndex++;
				}
				msg.what = 1;
				msg.arg1 = beans.size();
				handler.sendMessage(msg);
			}
		}
		catch (Exception e)
		{
			showErrInfo(e.toString());
			e.printStackTrace();
		}
	}
	
	/** 初始化控件 */
	private void initview()
	{
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltoreferesh);
		listview = (ListView) findViewById(R.id.country_lvcountry);
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		titlestring = (TextView) findViewById(R.id.titlestring);
		titlestring.setText("查验计划");
		tv_List = (TextView) findViewById(R.id.tv_edit);
		tv_List.setText("离线");
		tv_List.setVisibility(View.VISIBLE);
		btn_recheck = (Button) findViewById(R.id.btn_recheck);
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_bt);
		if (useIssueReCheck == 0)
		{
			ll.setVisibility(View.GONE);
		}
		else if (useIssueReCheck == 1)
		{
			ll.setVisibility(View.VISIBLE);
		}
	}
	
	private void setlistener()
	{
		btn_recheck.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(cxt, RecheckActivity.class);
				startActivity(intent);
			}
		});
		tv_List.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(cxt, LocalUndertakecheckActivity.class);
				startActivity(intent);
			}
		});
		bt_back.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				UndertakeCheckListActivity.this.finish();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
			        long id)
			{
				// position indexes itemList directly, because this list has no header row.
				UndertakeBean ls = itemList.get(position);
				int billID = ls.getID();
				int type = ls.getTypeID();
				Intent intent = new Intent(cxt, UndertakeStatusShowActivity.class);
				intent.putExtra("BillID", billID);
				intent.putExtra("CheckTypeID", type);
				startActivity(intent);
			}
		});
		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener()
		{
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view)
			{
				// isUp false makes the handler finish the header indicator. Cursor 0 and isRefresh
				// make the next page replace the list, and the list stays disabled until any
				// message re-enables it.
				isUp = false;
				mLastID = 0;
				isRefresh = true;
				listview.setEnabled(false);
				loadCheckPlan();
			}
		});
		pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener()
		{
			
			@Override
			public void onFooterRefresh(PullToRefreshView view)
			{
				listview.setEnabled(false);
				isUp = true;
				isFirstLoading = false;
				// Asks the server only when the cursor is a multiple of 20. A last TemporaryID of
				// 40 fetches more, while 37 shows "no more data" without a request.
				if (mLastID % PAGESIZE == 0)
				{
					loadCheckPlan();
				}
				else
				{
					handler.sendEmptyMessage(4);
				}
			}
		});
	}
	
	/**
	 * The first load: the cursor is reset and the result marked to replace the list and build the
	 * adapter through message 3.
	 */
	public void refresh()
	{
		isRefresh = true;
		isFirstLoading = true;
		mLastID = 0;
		loadCheckPlan();
	}
	
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// These steps run for every message code: the list is re-enabled, the loading text
			// hidden and the pull indicator for the current direction finished.
			listview.setEnabled(true);
			hideLoadingText();
			pullToRefreshView.setVisibility(View.VISIBLE);
			if (isUp)
			{
				pullToRefreshView.onFooterRefreshComplete();
			}
			else
			{
				pullToRefreshView.onHeaderRefreshComplete();
			}
			if (msg.what == 0)
			{
				ToastUtil.toastLong(cxt, "没有要下载的数据哦");
			}
			else if (msg.what == 1)
			{
				adapter.notifyDataSetChanged();
				int size = itemList.size();
				// If the page was appended to earlier rows, the list scrolls to mStartIndex*20+1:
				// with mStartIndex 1, setSelection(21). Otherwise, on a later load, it scrolls to
				// size-20+1.
				if (msg.arg1 < size)
				{
					listview.setSelection(mStartIndex * PAGESIZE + 1);
				}
				else if (isFirstLoading == false)
				{
					listview.setSelection(size - PAGESIZE+1);
				}
			}
			else if (msg.what == 2)
			{
				if (msg.obj != null)
				{
					Toast.makeText(cxt, msg.obj.toString(), Toast.LENGTH_SHORT)
					        .show();
				}
				else
				{
					ToastUtil.toastShort(cxt, "出错了!");
				}
			}
			else if (msg.what == 3)
			{
				// The adapter wraps itemList itself, so later appends appear after
				// notifyDataSetChanged in message 1.
				adapter = new UndertakeListAdapter(cxt,
				        R.layout.jz_item_undertake_list,
				        itemList);
				listview.setAdapter(adapter);
			}
			else if (msg.what == 4)
			{
				ToastUtil.toastLong(cxt, "没有更多数据");
			}
		};
	};
}
