/*
 * Shows the current user's business units, read from a local database and sorted by pinyin
 * initial, with a letter side bar, a search filter and pull-to-refresh. onCreate reads the user
 * id, builds the views, registers two broadcast receivers and calls filldata, which posts message
 * 7 from a worker thread so that getdata runs on the main thread. getdata turns the database rows
 * into SortModel items, sorts them, binds the adapter and starts a background sync; a sync that
 * reports changes posts message 8, and displaydata reloads the list. Pull-to-refresh downloads on
 * a worker thread and posts message 11 or 12 back to the handler. The fields list, SourceDateList
 * and adapter, and the havedata and haveloadingtext flags, are shared across these paths.
 */
package jeez.pms.mobilesys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jeez.pms.adapter.BussinessUnitAdapter;
import jeez.pms.asynctask.DownloadBussinessUnitByPageAync;
import jeez.pms.bean.BussinessUnit;
import jeez.pms.bean.SortModel;
import jeez.pms.common.BussinessUnitDb;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.NeedDataSync;
import jeez.pms.mobilesys.xlistview.XListView;
import jeez.pms.view.ClearEditText;
import jeez.pms.view.SideBar;

public class BussinessUnitActivity extends BaseActivity implements
		XListView.IXListViewListener {
	/**
	 * Set once a query has found rows, or once displaydata has found none; while false, the
	 * "busuinit" broadcast triggers a reload and filldata shows the loading text.
	 */
	private boolean havedata = false;
	/**
	 * Tracks whether a loading text is on screen, so filldata and the sync prepare listener do not
	 * show a second one.
	 */
	private boolean haveloadingtext = false;
	private boolean issync = false;
	private RelativeLayout rl_title;
	/**
	 * 显示字母
	 */
	private TextView dialog;
	private BussinessUnitAdapter adapter;
	/**
	 * 返回按钮
	 */
	private ImageButton bt_back;
	/**
	 * 中间title
	 */
	private TextView titlestring;

	private Button search_button;
	/**
	 * 往来单位列表
	 */
	private XListView sortListView;
	private ClearEditText mClearEditText;

	private LinearLayout ll_search1, ll_edittext;

	private PinyinComparator pinyinComparator;

	private SideBar sideBar;
	/**
	 * Full sorted list for the current user; filterData builds each search result from it.
	 */
	private List<SortModel> SourceDateList;
	private List<BussinessUnit> list;

	private Context cxt;

	private CharacterParser characterParser;

	/**
	 * Read from configuration before any query, because every BussinessUnitDb.query call filters
	 * by it.
	 */
	private int UserID;
	private MyBroadCast MyBroadCast;
	private MyBroadCast1 MyBroadCast1;

	/**
	 * Runs on the main thread, so every list, adapter and dialog change from worker threads and
	 * listeners is routed through it by message code.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// After the matching case, control falls through to hideLoadingBar at the end, so every
		// message, including unknown codes, hides the loading bar.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				hideLoadingBar();
				break;
			case 3:
				hideLoadingText();
				break;
			case 4:
				String topromt = (String) msg.obj;
				alert(topromt);
				break;
			case 6:
				// A null obj is skipped here, while case 4 passes the cast string to alert
				// unchecked.
				if (msg.obj != null) {
					alert(msg.obj.toString());
				}
				break;
			case 7:
				getdata();
				break;
			case 8:
				displaydata();
				break;
			case 9:
				hideLoadingText();
				break;
			case 10:
				// Focus is turned back on first because the close button makes the box
				// unfocusable, and requestFocus has no effect on a view that cannot take focus.
				mClearEditText.setFocusable(true);
				mClearEditText.setFocusableInTouchMode(true);
				mClearEditText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) mClearEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mClearEditText, 0);
				break;
			case 11:
				try {
					// Reloads after a pull-to-refresh download. Unlike getdata, it neither sets
					// havedata nor starts a sync.
					BussinessUnitDb db = new BussinessUnitDb();
					list = db.query(UserID);
					DatabaseManager.getInstance().closeDatabase();
					if (list != null && list.size() > 0) {
						SourceDateList = filledData1(list);
						// 根据a-z进行排序源数据
						Collections.sort(SourceDateList, pinyinComparator);
						adapter = new BussinessUnitAdapter(
								BussinessUnitActivity.this, SourceDateList);
						sortListView.setAdapter(adapter);

					}
				} catch (Exception e) {

				}
				// Placed after the try block so the refresh header closes even when the query
				// throws or returns no rows.
				sortListView.stopRefresh();
				hideLoadingText();
				break;
			case 12:
				String topromt1 = (String) msg.obj;
				if (topromt1 != null) {
					alert(topromt1);
				}
				// The header is closed on failure whether or not a message came with it.
				sortListView.stopRefresh();
				break;
			}
			hideLoadingBar();
		};
	};
	private MyEventListener SyncOkListener = new MyEventListener() {
		@Override
		public void doEvent(Object sender, Object args) {
			handler.sendEmptyMessage(8);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.department);
		CommonHelper.initSystemBar(this);
		cxt = this;

		// isUnderLine is not declared here, so it must come from BaseActivity.
		isUnderLine = CommonHelper.getConfigSingleboolKey(this,
				"isUnderLine");

		UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
		initViews();

		IntentFilter myIntentFilter = new IntentFilter();
		// "busuinit" reloads only while no data has been shown; "finishbusunit" reloads every
		// time. Both receivers are unregistered in onDestroy.
		myIntentFilter.addAction("busuinit");
		MyBroadCast = new MyBroadCast();
		registerReceiver(MyBroadCast, myIntentFilter);

		IntentFilter myIntentFilter1 = new IntentFilter();
		myIntentFilter1.addAction("finishbusunit");
		MyBroadCast1 = new MyBroadCast1();
		registerReceiver(MyBroadCast1, myIntentFilter1);
		filldata();
	}

	/**
	 * Shows the loading text at most once before data arrives. It clears any old text first, then
	 * defers the query by posting message 7 from a short-lived thread, so the query runs later in
	 * the main loop.
	 */
	private void filldata() {
		if (!havedata) {
			if (!haveloadingtext) {
				hideLoadingText();
				haveloadingtext = true;
				loadingText(cxt);
			}
		}
		new Thread(new Runnable() {
			public void run() {

				try {
					Thread.sleep(1);
					handler.sendEmptyMessage(7);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Ignores the broadcast once data has been shown, so repeated broadcasts do not reload a
	 * filled list.
	 */
	private class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!havedata) {
				filldata();
			}
		}

	}

	private class MyBroadCast1 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			filldata();
		}

	}

	/**
	 * Handles message 8 after a sync reports changes. It matches getdata, except that an empty
	 * result shows "没有数据" and sets havedata to true, so later "busuinit" broadcasts no longer
	 * reload.
	 */
	protected void displaydata() {
		try {
			BussinessUnitDb db = new BussinessUnitDb();
			list = db.query(UserID);
			DatabaseManager.getInstance().closeDatabase();
			if (list != null && list.size() > 0) {
				havedata = true;
				SourceDateList = filledData1(list);
				// 根据a-z进行排序源数据
				Collections.sort(SourceDateList, pinyinComparator);
				adapter = new BussinessUnitAdapter(BussinessUnitActivity.this,
						SourceDateList);
				sortListView.setAdapter(adapter);
				sideBar.setVisibility(View.VISIBLE);
				hideLoadingText();
				sync(BussinessUnitActivity.this, 0);
			} else {
				hideLoadingText();
				loadingText(cxt, "没有数据");
				haveloadingtext = true;
				havedata = true;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 从后台读取更新数据后界面如何变化
	 */
	private void sync(final Activity activity, final int param) {

		// Locks on the activity while a NeedDataSync is built and its three listeners are
		// attached.
		synchronized (cxt) {
			NeedDataSync needdata = new NeedDataSync(cxt);

			// param is 1 only when getdata found no local rows. In that case, when the sync
			// starts, the side bar is hidden and the "本地没有数据" text is replaced by the default
			// loading text, because getdata has just set haveloadingtext to false.
			needdata.PrepareListenerSource
					.addListener(new MyEventListener() {

						@Override
						public void doEvent(Object sender, Object args) {
							issync = true;
							if (param == 1) {
								sideBar.setVisibility(View.GONE);
								hideLoadingText();
								if (!haveloadingtext)
									loadingText(cxt);
							}
						}
					});
			needdata.OkListenerSource
					.addListener(new MyEventListener() {

						@Override
						public void doEvent(Object sender, Object args) {
							issync = false;
							// Boolean.parseBoolean reloads only when args reads "true", ignoring
							// case. For example, Boolean.TRUE reloads, while null or "false"
							// leaves the list as it is.
							if (args != null
									&& Boolean.parseBoolean(args.toString())) {
								handler.sendEmptyMessage(8);
							}
						}
					});
			needdata.FailedListenerSource
					.addListener(new MyEventListener() {

						@Override
						public void doEvent(Object sender, Object args) {
							issync = false;
							// Message 3 only hides the loading text, so the failure args are
							// attached but not displayed.
							Message msg = handler.obtainMessage();
							msg.obj = args;
							msg.what = 3;
							handler.sendMessage(msg);
						}
					});
			// The listeners are attached before Sync starts, so they receive its prepare, ok and
			// failed events.
			needdata.Sync(activity);
		}
	}

	/**
	 * Runs on the main thread through message 7. An empty result shows "本地没有数据" and starts a sync
	 * with param 1. Rows show at once and start a sync with param 0.
	 */
	private void getdata() {
		try {
			BussinessUnitDb db = new BussinessUnitDb();
			list = db.query(UserID);
			// The database is closed right after the query, before the rows are converted.
			DatabaseManager.getInstance().closeDatabase();
			if (list != null && list.size() > 0) {
				havedata = true;
				SourceDateList = filledData1(list);

				// 根据a-z进行排序源数据
				Collections.sort(SourceDateList, pinyinComparator);
				adapter = new BussinessUnitAdapter(BussinessUnitActivity.this,
						SourceDateList);
				sortListView.setAdapter(adapter);
				sideBar.setVisibility(View.VISIBLE);
				hideLoadingText();
				sync(BussinessUnitActivity.this, 0);
			} else {
				hideLoadingText();
				loadingText(cxt, "本地没有数据");
				haveloadingtext = false;
				sync(BussinessUnitActivity.this, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化界面的函数
	 */
	private void initViews() {
		rl_title = (RelativeLayout) this.findViewById(R.id.rl_title);//标题布局
		rl_title.setVisibility(View.VISIBLE);
		titlestring = (TextView) this.findViewById(R.id.titlestring);
		titlestring.setText("往来单位");
		bt_back = (ImageButton) this.findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_back.setOnClickListener(new View.OnClickListener() {

			// 关闭当前界面
			@Override
			public void onClick(View arg0) {
				BussinessUnitActivity.this.finish();
			}
		});
		
		/**
		 * 文本处理的布局
		 */
		ll_edittext = (LinearLayout) findViewById(R.id.ll_edittext);
		// The search box starts hidden and only the search bar shows; tapping the bar swaps in the
		// box, and the search button swaps back.
		ll_edittext.setVisibility(View.GONE);
		ll_search1 = (LinearLayout) findViewById(R.id.ll_search1);
		ll_search1.setVisibility(View.VISIBLE);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		search_button = (Button) findViewById(R.id.search_button);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// Converts 12 dp to pixels for the current screen. At density 2.0 this gives 24 px, and
		// the cast drops any fraction.
		int fontsize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 12, getResources()
						.getDisplayMetrics());
		sideBar.setTextSize(fontsize);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter exists only when rows were loaded, so this guard keeps a touch
				// before loading from using a null adapter.
				if (list != null && list.size() > 0) {
					// 该字母首次出现的位置
					int position = adapter.getPositionForSection(s.charAt(0));
					// getPositionForSection returns -1 when no item carries that letter, so the
					// list does not move.
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}
			}
		});

		sortListView = (XListView) findViewById(R.id.country_lvcountry);
		sortListView.setPullLoadEnable(false);
		sortListView.setXListViewListener(this);
		sortListView.setOnScrollListener(new MyListOnScroll());
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				Intent intent = new Intent(BussinessUnitActivity.this,
						BusUnitInfoActivity.class);
				intent.putExtra("sortmodel",
						(SortModel) adapter.getItem(position - 1));
				startActivity(intent);
			}
		});

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Hides the title bar and opens the search box, then asks the handler (message 10) to
		// focus it and show the keyboard.
		ll_search1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rl_title.setVisibility(View.GONE);
				ll_search1.setVisibility(View.GONE);
				ll_edittext.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(10);
			}
		});

		search_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rl_title.setVisibility(View.VISIBLE);
				// Clearing the text fires onTextChanged with an empty string, which puts the full
				// list back in the adapter.
				mClearEditText.setText("");
				mClearEditText.clearFocus();
				mClearEditText.setFocusable(false);
				ll_search1.setVisibility(View.VISIBLE);
				ll_edittext.setVisibility(View.GONE);
				InputMethodManager inputManager = (InputMethodManager) mClearEditText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(
						mClearEditText.getWindowToken(), 0);
			}
		});
	}

	/**
	 * Called on a worker thread from onRefresh; the outcome returns to the handler as message 11
	 * (reload from the database) or 12 (show the error and close the header).
	 */
	private void getbusunit() {
		DownloadBussinessUnitByPageAync bussinessrepadyAync = new DownloadBussinessUnitByPageAync(cxt);
		bussinessrepadyAync.download();
		bussinessrepadyAync.OkListenerSource
				.addListener(new MyEventListener() {
					@Override
					public void doEvent(Object sender, Object args) {
						handler.sendEmptyMessage(11);
					}
				});
		bussinessrepadyAync.FailedListenerSource
				.addListener(new MyEventListener() {

					@Override
					public void doEvent(Object sender, Object args) {
						Message msg = handler.obtainMessage();
						msg.what = 12;
						msg.obj = args;
						handler.sendMessage(msg);
					}
				});
	}

	private List<SortModel> filledData(String[] data) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < data.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(data[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(data[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * Maps each BussinessUnit to a SortModel, copying contact fields and building a role label and
	 * an index letter.
	 */
	private List<SortModel> filledData1(List<BussinessUnit> list2) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < list2.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(list2.get(i).getName());
			sortModel.setDepartment(list2.get(i).getDepartment());
			// Both flags give "客户|供应商", customer only gives "客户", and supplier only gives "供应商";
			// with neither flag set, no post is assigned.
			if (list2.get(i).isIscustomer() && list2.get(i).isIssupplier()) {
				sortModel.setPost("客户|供应商");
			} else if (list2.get(i).isIscustomer()
					&& !list2.get(i).isIssupplier()) {
				sortModel.setPost("客户");
			} else if (!list2.get(i).isIscustomer()
					&& list2.get(i).isIssupplier()) {
				sortModel.setPost("供应商");
			}
			sortModel.setContactperson(list2.get(i).getContactperson());
			sortModel.setEmail(list2.get(i).getEmail());
			sortModel.setPhone(list2.get(i).getPhone());
			sortModel.setMobilephone(list2.get(i).getMobilephone());
			sortModel.setAddress(list2.get(i).getAddress());
			sortModel.setRepresentative(list2.get(i).getRepresentative());
			sortModel.setNamePY(list2.get(i).getNamePY());
			String pinyin = "";
			// The stored pinyin is read only when the name is non-null; otherwise it stays "" and
			// the item files under "#".
			if (list2.get(i).getName() != null) {
				pinyin = list2.get(i).getPinyin();
				sortModel.setPinyin(pinyin);
			}
			String sortString = "";
			// The first letter of the pinyin, upper-cased, becomes the index letter. For example,
			// "zhangsan" gives "Z", and a leading digit or an empty pinyin gives "#".
			if (pinyin.length() > 0) {
				sortString = pinyin.substring(0, 1).toUpperCase();
			}
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);

		}
		return mSortList;
	}

	/**
	 * An empty filter reuses SourceDateList itself. Otherwise an item matches if filterStr occurs
	 * in its name exactly, in its name ignoring case, or in namePY ignoring case. For example,
	 * "ab" matches a namePY of "ABC".
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else if (SourceDateList != null) {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				String namePY = sortModel.getNamePY();
				if (name.indexOf(filterStr.toString()) != -1
						|| name.toLowerCase().indexOf(
								filterStr.toString().toLowerCase()) != -1
						|| namePY.toLowerCase().contains(
								filterStr.toLowerCase())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// Nothing happens before the first load, because the adapter is still null then.
		if (filterDateList != null && adapter != null) {
			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
			adapter.updateListView(filterDateList);
		}

	}

	@Override
	protected void onDestroy() {
		// Pairs with the two registerReceiver calls in onCreate.
		unregisterReceiver(MyBroadCast);
		unregisterReceiver(MyBroadCast1);
		super.onDestroy();
	}

	private final class MyListOnScroll implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				view.getLastVisiblePosition();
				view.getCount();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			int count = sortListView.getLastVisiblePosition() + 1;
		}
	}

	/**
	 * Pull-to-refresh. The download call is moved off the main thread, and its results return
	 * through the handler.
	 */
	@Override
	public void onRefresh() {
		new Thread(new Runnable() {
			public void run() {
				getbusunit();
			}
		}).start();
	}

	@Override
	public void onLoadMore() {
	}
}
