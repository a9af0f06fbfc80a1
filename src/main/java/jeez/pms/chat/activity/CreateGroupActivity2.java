/*
 * Shows the organisation's departments as a pinyin-sorted list with a letter index, from which the
 * user picks the scope for choosing members of a new group or of invitees to an existing one.
 * Tapping a department row or the "all" row opens CreateGroupActivity3 with that scope, the member
 * ids received and any temporarily kept selection. Departments are first read from the local table
 * after a 500 ms delay, then a background sync and a pull-to-refresh download update the table and
 * redraw the list. Background results reach the screen through numbered handler messages, and the
 * screen closes on the add-member broadcast or on return after a failed add.
 */
package jeez.pms.chat.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jeez.pms.adapter.DepartmentAdapter;
import jeez.pms.asynctask.DownloadDepartmentByPageAsync;
import jeez.pms.bean.Dept;
import jeez.pms.bean.SortModel;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.DeptDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.NeedDataSync;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CharacterParser;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.PinyinComparator;
import jeez.pms.mobilesys.R;
import jeez.pms.view.PullToRefreshView;
import jeez.pms.view.SideBar;

/**
 * Screen state lives in fields shared by the handler, the view listeners and the sync callbacks;
 * depts, SourceDateList and adapter are replaced wholesale on each reload rather than updated in
 * place.
 */
public class CreateGroupActivity2 extends BaseActivity {
	private ListView sortListView;
	private TextView tv_titile;
	private ImageButton btn_back;
	private TextView btn_confirm;
	private TextView dialog;
	private Context cxt;
	private SideBar sideBar;
	private RelativeLayout rl_all;
	private List<SortModel> datas;

	private PullToRefreshView pullToRefreshView;
	/**
	 * fromPage 0 shows the new-group title and any other value the invite title; only fromPage 1
	 * reads MemberIds and groupID, so groupID stays 0 otherwise.
	 */
	private int fromPage, groupID;
	private DepartmentAdapter adapter;
	/**
	 * Passed to CreateGroupActivity3 on every tap; it is never null after onCreate because a
	 * missing againadd extra becomes an empty array.
	 */
	private int[] memberids;
	private boolean param;
	private List<SortModel> SourceDateList;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	private List<Dept> depts;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private boolean issync = false;
	/**
	 * havedata is set once any load finds departments; haveloadingtext keeps filldata from showing
	 * the loading text a second time.
	 */
	private boolean havedata = false;
	private boolean haveloadingtext = false;
	/**
	 * Every index letter filledData1 has seen, without duplicates; it is never cleared, so letters
	 * from earlier loads stay in it.
	 */
	private List<String> sortletters = new ArrayList<String>();;
	private MyReceiver mReceiver;
	// 临时数据
	private List<SortModel> fromdata = new ArrayList<SortModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_creategroup2);
		CommonHelper.initSystemBar(this);
		AppManager.getAppManager().addActivity(this);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		// The extras must exist and hold an Integer under fromPage, otherwise the cast and
		// unboxing throw.
		Bundle p = getIntent().getExtras();
		fromPage = (Integer) p.get("fromPage");
		if (fromPage == 1) {
			memberids = p.getIntArray("MemberIds");
			groupID = Integer.valueOf(p.getInt("groupID"));
		} else {
			if ((memberids = p.getIntArray("againadd")) == null) {
				memberids = new int[] {};
			}
		}
		cxt = this;
		// 注册广播接收者
		mReceiver = new MyReceiver();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mReceiver, new IntentFilter("receiver_add_group_member"));
		initView();
		initData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// CommonUtils.addMemberFail is a static flag; it is reset before finishing so one failure
		// closes only one screen.
		if (CommonUtils.addMemberFail) {
			CommonUtils.addMemberFail = false;
			finish();
		}
	}

	private void initView() {
		btn_back = (ImageButton) this.findViewById(R.id.vtc_bt_back);
		tv_titile = (TextView) this.findViewById(R.id.vtc_tv);
		btn_confirm = (TextView) this.findViewById(R.id.vtc_confirm);
		btn_confirm.setVisibility(View.GONE);
		sortListView = (ListView) this.findViewById(R.id.country_lvcountry);
		rl_all = (RelativeLayout) this.findViewById(R.id.rl_all);
		sideBar = (SideBar) this.findViewById(R.id.sidrbar);
		pullToRefreshView = (PullToRefreshView) this.findViewById(R.id.pulltoreferesh);

	}

	private void initData() {
		btn_back.setImageDrawable(getResources().getDrawable(R.drawable.imageback));
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreateGroupActivity2.this.finish();
			}
		});
		if (fromPage == 0) {
			tv_titile.setText("新建群组");
		} else {
			tv_titile.setText("邀请成员");
		}
		rl_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
				params.putBoolean("all", true);
				params.putInt("fromPage", fromPage);
				params.putIntArray("MemberIds", memberids);
				params.putInt("groupID", groupID);
				// fromdata is passed only when non-empty, so for an empty list the next screen
				// gets no Reserved extra.
				if (fromdata != null && fromdata.size() > 0) {
					params.putSerializable("Reserved", (Serializable) fromdata);
				}
				nextActivity(CreateGroupActivity3.class, params);
			}
		});

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// 设置右侧触摸监听
		int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		// textSize is 12dp converted to pixels, so a density of 3.0 gives 36 px.
		sideBar.setTextSize(textSize);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// adapter is built only when a load found departments, so touches before then are
				// ignored. Example: touching "B" scrolls to the first row whose sort letter is B,
				// and -1 means no row has it.
				if (depts == null || depts.size() <= 0) {
					return;
				}
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView.setClickable(true);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle params = new Bundle();
				params.putInt("fromPage", fromPage);
				params.putIntArray("MemberIds", memberids);
				// The tapped row's name, id and type define the scope for CreateGroupActivity3,
				// with all set to false, unlike the all row.
				params.putSerializable("deptname",
						((SortModel) adapter.getItem(position)).getName());
				params.putSerializable("id", ((SortModel) adapter.getItem(position)).getId());
				params.putSerializable("type", ((SortModel) adapter.getItem(position)).getType());
				params.putBoolean("all", false);
				params.putInt("groupID", groupID);
				if (fromdata != null && fromdata.size() > 0) {
					params.putSerializable("Reserved", (Serializable) fromdata);
				}
				nextActivity(CreateGroupActivity3.class, params);
			}
		});

		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Runs off the main thread; getdept's callbacks report back through handler codes
				// 4 and 5.
				new Thread(new Runnable() {
					@Override
					public void run() {
						getdept();
					}
				}).start();
			}
		});
		pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The footer has nothing to load; it only closes itself after 1000 ms.
				pullToRefreshView.postDelayed(new Runnable() {
					@Override
					public void run() {
						pullToRefreshView.onFooterRefreshComplete();
					}
				}, 1000);
			}
		});
		filldata();
	}

	/**
	 * Runs on the handler via message 1. With local departments it shows them at once and then
	 * syncs with param 0; with none it syncs with param 1, which hides the side bar and all row
	 * while syncing.
	 */
	private void getdata() {
		try {
			DeptDb dept = new DeptDb();
			depts = dept.getDeptAndOrgforAddressbook();
			DatabaseManager.getInstance().closeDatabase();

			if (depts != null && depts.size() > 0) {
				havedata = true;
				Log.i("cyx", "获取部门历史数据");
				SourceDateList = filledData1(depts);
				// 根据a-z进行排序源数据
				Collections.sort(SourceDateList, pinyinComparator);
				List<SortModel> mSortList = new ArrayList<SortModel>();
				// mSortList holds one entry per known index letter, with no name or id, sorted
				// with the same comparator as the rows; the adapter receives it next to the rows.
				if (sortletters != null) {
					for (int i = 0; i < sortletters.size(); i++) {
						SortModel z = new SortModel();
						z.setSortLetters(sortletters.get(i));
						mSortList.add(z);
					}
				}
				Collections.sort(mSortList, pinyinComparator);
				adapter = new DepartmentAdapter(CreateGroupActivity2.this, SourceDateList,
						mSortList);
				sortListView.setAdapter(adapter);
				sideBar.setVisibility(View.VISIBLE);
				rl_all.setVisibility(View.VISIBLE);
				hideLoadingText();
				sync(this, 0);
			} else {
				sync(this, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message codes: 1 first local load, 2 redisplay after a successful sync, 3 sync failed, 4
	 * header download finished so the table is reread, 5 header download failed. hideLoadingBar
	 * runs after every message, unknown codes included.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getdata();
				break;
			case 2:
				displaydata();
				break;
			case 3:
				hideLoadingText();
				break;
			case 4:
				// Same rebuild as getdata but without changing havedata, visibility or starting a
				// sync; any exception is swallowed so the header refresh still completes.
				try {
					DeptDb dept = new DeptDb();
					depts = dept.getDeptAndOrgforAddressbook();
					DatabaseManager.getInstance().closeDatabase();
					if (depts != null && depts.size() > 0) {
						SourceDateList = filledData1(depts);
						// 根据a-z进行排序源数据
						Collections.sort(SourceDateList, pinyinComparator);
						List<SortModel> mSortList = new ArrayList<SortModel>();
						if (sortletters != null) {
							for (int i = 0; i < sortletters.size(); i++) {
								SortModel z = new SortModel();
								z.setSortLetters(sortletters.get(i));
								mSortList.add(z);
							}
						}
						Collections.sort(mSortList, pinyinComparator);
						adapter = new DepartmentAdapter(CreateGroupActivity2.this, SourceDateList, mSortList);
						sortListView.setAdapter(adapter);
					}
				} catch (Exception e) {
				}
				pullToRefreshView.onHeaderRefreshComplete();
				break;
			case 5:
				pullToRefreshView.onHeaderRefreshComplete();
				break;
			default:
				break;
			}
			hideLoadingBar();
		}
	};

	private MyEventListener SyncOkListener = new MyEventListener() {
		@Override
		public void doEvent(Object sender, Object eventData) {
			handler.sendEmptyMessage(2);
		}
	};

	private void filldata() {
		// Example: on the first call with nothing loaded, the index views are hidden and the
		// loading text shown; later calls skip this and only schedule the load.
		if (!havedata && !haveloadingtext) {
			sideBar.setVisibility(View.GONE);
			rl_all.setVisibility(View.GONE);
			haveloadingtext = true;
			loadingText(cxt, "正在努力加载中...");
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					// The 500 ms pause is followed by message 1, so the table read and view
					// updates happen on the handler rather than this thread.
					Thread.sleep(500);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Each call creates a new NeedDataSync, attaches the prepare, success and failure listeners,
	 * then starts it. param is 1 only when the local table was empty.
	 */
	private void sync(Activity activity, final int param) {
		synchronized (cxt) {
			NeedDataSync sync = new NeedDataSync(cxt);
			sync.PrepareListenerSource.addListener(new MyEventListener() {
				@Override
				public void doEvent(Object sender, Object eventData) {
					issync = true;
					if (param == 1) {
						sideBar.setVisibility(View.GONE);
						rl_all.setVisibility(View.GONE);
					}
				}
			});
			sync.OkListenerSource.addListener(new MyEventListener() {
				@Override
				public void doEvent(Object sender, Object eventData) {
					issync = false;
					if (eventData != null) {
						// Boolean.parseBoolean accepts "true" in any case; null or any other text
						// leaves the list as it is.
						if (Boolean.parseBoolean(eventData.toString())) {
							handler.sendEmptyMessage(2);
						}
					}

				}
			});
			sync.FailedListenerSource.addListener(new MyEventListener() {
				@Override
				public void doEvent(Object sender, Object eventData) {
					issync = false;
					Message msg = handler.obtainMessage();
					// The failure data rides in msg.obj, but code 3 only hides the loading text.
					msg.obj = eventData;
					msg.what = 3;
					handler.sendMessage(msg);
				}
			});
			sync.Sync(activity);
		}
	}

	/**
	 * Unlike getdata, this shows the all row and hides the loading text even when the table is
	 * still empty. When departments exist it rebuilds the list and calls sync with param 0.
	 */
	protected void displaydata() {
		try {
			DeptDb dept = new DeptDb();
			depts = dept.getDeptAndOrgforAddressbook();
			DatabaseManager.getInstance().closeDatabase();

			if (depts != null && depts.size() > 0) {
				havedata = true;
				SourceDateList = filledData1(depts);
				// 根据a-z进行排序源数据
				Collections.sort(SourceDateList, pinyinComparator);
				List<SortModel> mSortList = new ArrayList<SortModel>();
				if (sortletters != null) {
					for (int i = 0; i < sortletters.size(); i++) {
						SortModel z = new SortModel();
						z.setSortLetters(sortletters.get(i));
						mSortList.add(z);
					}
				}
				Collections.sort(mSortList, pinyinComparator);
				adapter = new DepartmentAdapter(CreateGroupActivity2.this, SourceDateList,
						mSortList);
				sortListView.setAdapter(adapter);
				sideBar.setVisibility(View.VISIBLE);
				sync(this, 0);
			}
			rl_all.setVisibility(View.VISIBLE);
			hideLoadingText();
		} catch (Exception e) {
		}
	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData1(List<Dept> date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date.get(i).getName());
			sortModel.setId(date.get(i).getDeptID());
			sortModel.setType(date.get(i).getType());
			// 获取拼音
			String pinyin = "";
			if (date.get(i).getName() != null) {
				pinyin = date.get(i).getPinyin();
				sortModel.setPinyin(pinyin);
			}
			String sortString = "";
			if (pinyin.length() > 0) {
				sortString = pinyin.substring(0, 1).toUpperCase();
			}
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
				// Records each new letter once so the side bar sections match the rows seen so
				// far.
				if (!sortletters.contains(sortString.toUpperCase())) {
					sortletters.add(sortString.toUpperCase());
				}
			} else {
				sortModel.setSortLetters("#");
				if (!sortletters.contains("#")) {
					sortletters.add("#");
				}
			}

			mSortList.add(sortModel);
		}
		return mSortList;
	}

	/**
	 * Starts the paged department download, then attaches listeners: success posts code 4 to
	 * reread the table, failure posts code 5, which only closes the header.
	 */
	private void getdept() {
		DownloadDepartmentByPageAsync syncdept = new DownloadDepartmentByPageAsync(cxt);
		syncdept.download();
		syncdept.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object eventData) {
				Message msg = handler.obtainMessage();
				msg.what = 4;
				handler.sendMessage(msg);
			}
		});
		syncdept.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object eventData) {
				Message msg = handler.obtainMessage();
				msg.what = 5;
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The add-member action closes the screen; any other intent replaces fromdata with its
			// TemporaryData list, which the click handlers pass on as Reserved.
			if ("receiver_add_group_member".equals(intent.getAction())) {
				finish();
			} else {
				if (intent != null) {
					fromdata = (List<SortModel>) intent.getSerializableExtra("TemporaryData");
				}
			}
		}
	}
}
