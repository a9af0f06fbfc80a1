/*
 * Shows the address book as a pinned-header list of departments and organizations read from the
 * local database, under fixed header rows that open other screens. onCreate builds the views and
 * receivers, then filldata posts message 1. The handler then runs getGroupData on a worker thread,
 * which builds a pinyin-sorted group list and posts message 3 to install a new adapter. On that
 * first load, message 4 or 6 starts a sync whose finish posts message 2, which reloads without
 * syncing again. Tapping a section loads its employees into the adapter's datas and status maps,
 * and pressing back twice within two seconds exits the app.
 */
package jeez.pms.mobilesys.addressbook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jeez.pms.adapter.AddressBookSectionedAdapter;
import jeez.pms.bean.Dept;
import jeez.pms.bean.SelfInfo;
import jeez.pms.bean.SortModel;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.DeptDb;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.NeedDataSync;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.BussinessUnitActivity;
import jeez.pms.mobilesys.CharacterParser;
import jeez.pms.mobilesys.CustmerOrgActivity;
import jeez.pms.mobilesys.PinyinComparator;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.UpdateActiveService;
import jeez.pms.mobilesys.WorkerActivity1;
import jeez.pms.mobilesys.WorkerInfoActivity;
import jeez.pms.mobilesys.pinnedheaderlistview.PinnedHeaderListView;

/**
 * 通讯录模块的主Activity
 */
public class AddressbookActivity extends BaseActivity {
	private static final String tag = "AddressbookActivity";
	/**
	 * Registered in onCreate and unregistered in onDestroy; like MyBroadCast2, it only reloads the
	 * groups without a sync.
	 */
	private MyBroadCast1 MyBroadCast1;
	private MyBroadCast2 MyBroadCast2;
	private LinearLayout customer;
	private LinearLayout all_workmate;
	private LinearLayout bussiness_unit;
	private LinearLayout devider;
	private RelativeLayout rl_all;
	private RelativeLayout rl_customer;
	private RelativeLayout rl_bussiness_unit;
	private Context cxt;
	private AddressBookSectionedAdapter sectionedAdapter;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private PinnedHeaderListView pinnedListView;

	/**
	 * 数据库的数据
	 */

	private List<Dept> depts;
	/**
	 * Replaced as a whole by the worker thread in getGroupData and read on the main thread when
	 * message 3 builds the adapter.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();
	/**
	 * Scratch result of getChildData, read right after each call; it is assigned only when the
	 * database read succeeds.
	 */
	private List<SortModel> childDateList;
	/**
	 * Set once any group is found; filldata reads it to skip the loading text.
	 */
	private boolean havedata = false;
	private boolean haveloadingtext = false;

	/**
	 * Collects the distinct sort letters of all groups and is never cleared, so letters from
	 * earlier loads stay. getGroupData also locks on it, so that concurrent reloads from the
	 * receivers and from message 2 run one at a time.
	 */
	private List<String> sortletters = new ArrayList<String>();// 首字母集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressbook);
		cxt = this;
		// Views must exist before filldata, because message 3 sets the adapter on pinnedListView.
		initView();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("finishemp");
		MyBroadCast1 = new MyBroadCast1();
		registerReceiver(MyBroadCast1, intentFilter);
		IntentFilter intentFilter1 = new IntentFilter();
		intentFilter1.addAction("finishdept");
		MyBroadCast2 = new MyBroadCast2();
		registerReceiver(MyBroadCast2, intentFilter1);
		// Goes through message 1, so the first load runs with ischeck true and may start a sync.
		filldata();
	}

	@Override
	protected void onResume() {
		// The header count is the all-workmates row plus the divider plus each optional row: both
		// flags give 4, neither gives 2, one gives 3. It is recomputed from the static flags on
		// every resume.
		if (SelfInfo.Havecustomer && SelfInfo.Havebusunit) {
			pinnedListView.setHeadsCount(4);
		} else if (!SelfInfo.Havecustomer && !SelfInfo.Havebusunit) {
			pinnedListView.setHeadsCount(2);
		} else {
			pinnedListView.setHeadsCount(3);
		}
		super.onResume();
	}

	/**
	 * 初始化视图
	 */

	private void initView() {
		// Runs before the SelfInfo flags below are read to decide which header rows to add.
		CommonHelper.Judgeaddressbook(cxt);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		pinnedListView = (PinnedHeaderListView) findViewById(R.id.pinnedListView);
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		all_workmate = (LinearLayout) inflater.inflate(
				R.layout.item_addressbook_all_workmate, null);
		customer = (LinearLayout) inflater.inflate(
				R.layout.item_addressbook_customer, null);
		bussiness_unit = (LinearLayout) inflater.inflate(
				R.layout.item_addressbook_bussiness_unit, null);
		devider = (LinearLayout) inflater.inflate(
				R.layout.item_addressbook_devider, null);
		// Header rows are added in a fixed order: all workmates, then customer and business unit
		// if enabled, then the divider. The count passed to setHeadsCount must match the rows
		// added.
		pinnedListView.addHeaderView(all_workmate);


		if (SelfInfo.Havecustomer) {
			pinnedListView.addHeaderView(customer);
		}
		if (SelfInfo.Havebusunit) {
			pinnedListView.addHeaderView(bussiness_unit);
		}
		pinnedListView.addHeaderView(devider);
		if (SelfInfo.Havecustomer && SelfInfo.Havebusunit) {
			pinnedListView.setHeadsCount(4);
		} else if (!SelfInfo.Havecustomer && !SelfInfo.Havebusunit) {
			pinnedListView.setHeadsCount(2);
		} else {
			pinnedListView.setHeadsCount(3);
		}

		pinnedListView
		.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view, int i,
					long l) {
				// A null status means the section was never opened and counts as collapsed.
				// Expanding reads employees synchronously on the UI thread and stores them under
				// the section. Collapsing removes them, so the adapter draws no children for that
				// section.
				Boolean isExpanded = sectionedAdapter.status.get(i);
				if (isExpanded != null) {
					if (isExpanded) {
						Log.i(tag, "section = " + i + ", 闭合");
						sectionedAdapter.datas.remove(i);
					} else {
						Log.i(tag, "section = " + i + ", 展开");
						getChildData(sectionedAdapter.sectionList.get(i));
						sectionedAdapter.datas.put(i, childDateList);
					}
					sectionedAdapter.status.put(i, !isExpanded);
				} else {
					Log.i(tag, "section = " + i + ", 展开");
					getChildData(sectionedAdapter.sectionList.get(i));
					sectionedAdapter.datas.put(i, childDateList);
					sectionedAdapter.status.put(i, true);
				}
				sectionedAdapter.notifyDataSetChanged();

			}

			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int i,
					int j, long l) {
				// Only expanded sections have an entry in datas, and the clicked child comes from
				// that list.
				SortModel model = sectionedAdapter.datas.get(i).get(j);
				Intent intent = new Intent(AddressbookActivity.this,
						WorkerInfoActivity.class);
				intent.putExtra("sortmodel", model);
				startActivity(intent);
			}
		});
		/**
		 * headerviewclick监听
		 */
		pinnedListView
		.setOnHeaderClickListener(new PinnedHeaderListView.OnHeaderClickListener() {
			@Override
			public void headerViewClick(int section, int position,
					int clickdata) {
				// Only clickdata 0 toggles the section. Afterward setSelection scrolls back so the
				// tapped header stays in view.
				if (clickdata == 0) {
					Boolean isExpanded = sectionedAdapter.status.get(section);
					if (isExpanded != null) {
						if (isExpanded) {
							Log.i(tag, "HeaderClick-section = " + section + ", 闭合");
							sectionedAdapter.datas.remove(section);
						} else {
							Log.i(tag, "HeaderClick-section = " + section + ", 展开");
							getChildData(sectionedAdapter.sectionList.get(section));
							sectionedAdapter.datas.put(section, childDateList);
						}
						sectionedAdapter.status.put(section, !isExpanded);
					} else {
						Log.i(tag, "HeaderClick-section = " + section + ", 展开");
						getChildData(sectionedAdapter.sectionList.get(section));
						sectionedAdapter.datas.put(section, childDateList);
						sectionedAdapter.status.put(section, true);
					}
					sectionedAdapter.notifyDataSetChanged();
					pinnedListView.setSelection(position);
				}
			}
		});

		all_workmate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Static group type read by the screen being opened.
				CommonUtils.Current_GroupType = 5;
				final Intent intent = new Intent(cxt, WorkerActivity1.class);
				startActivity(intent);
			}
		});
		customer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt, CustmerOrgActivity.class);
				startActivity(intent);
			}
		});
		bussiness_unit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt, BussinessUnitActivity.class);
				startActivity(intent);
			}
		});
		// Setting a listener makes the divider clickable, so taps on it are consumed and do
		// nothing.
		devider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * Built with the default constructor on the main thread, so worker-thread messages run here.
	 * Codes: 1 loads and checks sync, 2 only loads, 3 installs the adapter, 4 and 6 start sync
	 * types 0 and 1, 5 shows an alert, 104 shows a toast. hideLoadingBar runs after every message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getGroupData(true);
				break;
			case 2:
				getGroupData(false);
				break;
			case 3:
				// A fresh adapter each time, so expanded sections collapse after every reload.
				sectionedAdapter = new AddressBookSectionedAdapter(cxt,
						SourceDateList);
				pinnedListView.setAdapter(sectionedAdapter);
				hideLoadingText();
				break;
			case 4:
				sync(AddressbookActivity.this, 0);
				break;
			case 5:
				String desc = (String) msg.obj;
				if (desc != null)
					alert(desc);
				break;
			case 6:
				sync(AddressbookActivity.this, 1);
				break;
			case 104: {
				hideLoadingBar();
				hideLoadingText();
				ToastUtil.toastShort(cxt, msg.obj.toString());
			}
			break;
			default:
				break;
			}
			hideLoadingBar();
		}
	};

	/**
	 * 填充数据。 用来控制加载提示文本
	 */
	private void filldata() {
		// The loading text is requested at most once, because haveloadingtext is never reset.
		if (!havedata && !haveloadingtext) {
			haveloadingtext = true;
			loadingText(cxt, "正在努力加载中...");
		}
		handler.sendEmptyMessage(1);
	}

	/**
	 * 从数据库加载部门和组织分组数据，没有数据时触发同步
	 * 
	 * @param ischeck 加载成功后是否再同步一次
	 */
	private void getGroupData(final boolean ischeck) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (sortletters) {
				try {
					// 下面的部门数据取自数据库
					DeptDb deptdb = new DeptDb();
					depts = deptdb.getDeptAndOrgforAddressbook();
					// The database is closed after each query, as in getChildData and filledData.
					DatabaseManager.getInstance().closeDatabase();
					if (depts != null && depts.size() > 0) {
						havedata = true;
						Log.i("cyx", "获取部门历史数据");
						// The list is sorted while still local and then published by one
						// assignment, so message 3 gets either the old list or the new sorted one.
						List<SortModel> loaded = filledData(depts);
						Collections.sort(loaded, pinyinComparator);
						SourceDateList = loaded;
						handler.sendEmptyMessage(3);
						// Example: the first load finds 5 groups and posts 3 and then 4. A
						// successful sync posts 2, which reloads with ischeck false and posts only
						// 3, so the cycle stops.
						if (ischeck) {
							handler.sendEmptyMessage(4);
						}
					} else if (ischeck) {
						// With no local groups on the first load, sync type 1 is started instead.
						// Its completion again reloads through message 2.
						handler.sendEmptyMessage(6);
					} else {
						// With no groups, the adapter is rebuilt from whatever SourceDateList
						// holds, initially empty, which shows only the header rows.
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					// Errors post no message, so the loading text stays up.
					e.printStackTrace();
				}
				}
			}
		}).start();
	}

	/**
	 * 获取部门或组织下的员工，结果存入childDateList
	 * 
	 * @param parentmodel 分组
	 */
	private void getChildData(SortModel parentmodel) {
		final String deptname = parentmodel.getName();
		final int deptID = parentmodel.getId();
		final int deptType = parentmodel.getType();
		List<SortModel> lists = new ArrayList<SortModel>();
		try {
			EmployeeDb empdb = new EmployeeDb();
			// Type 1 looks up employees by department ID and type 0 by organization ID; any other
			// type gives an empty list.
			if (deptType == 1) {
				lists = empdb.GetempbydeptID1(deptID);
			} else if (deptType == 0) {
				lists = empdb.GetempbyorgID1(deptID);
			}
			DatabaseManager.getInstance().closeDatabase();
			childDateList = lists;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Timer timer = new Timer();
	/**
	 * True from the first back press until MyTask clears it 2000 ms later.
	 */
	private boolean first = false;

	/**
	 * 使用定时器
	 * 
	 */
	class MyTask extends TimerTask {
		@Override
		public void run() {
			// 2秒后重置退出标记
			first = false;
		}
	}

	/**
	 * 收到finishdept广播时刷新通讯录
	 */
	private class MyBroadCast2 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			getGroupData(false);
		}
	}

	/**
	 * 收到finishemp广播时刷新通讯录
	 */
	private class MyBroadCast1 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			getGroupData(false);
		}
	}

	/**
	 * 同步部门或者员工数据
	 * 
	 * @param activity
	 * @param i
	 */
	private void sync(Activity activity, int i) {
		// Locks on the activity, which only keeps listener setup and the Sync call from
		// overlapping.
		synchronized (cxt) {
			NeedDataSync nds = new NeedDataSync(cxt);
			nds.PrepareListenerSource.addListener(new MyEventListener() {
				@Override
				public void doEvent(Object s, Object e) {
				}
			});
			nds.OkListenerSource.addListener(new MyEventListener() {
				@Override
				public void doEvent(Object s, Object e) {
					// Reloads only when the payload's text parses as true, ignoring case; failure
					// below always reloads.
					if (e != null
							&& Boolean.parseBoolean(e.toString()) == true) {
						handler.sendEmptyMessage(2);
					}

				}
			});
			nds.FailedListenerSource.addListener(new MyEventListener() {
				@Override
				public void doEvent(Object s, Object e) {
					handler.sendEmptyMessage(2);
				}
			});
			nds.Sync(activity);
		}
	}

	/**
	 * 为ListView填充组数据
	 * 
	 * @param depts
	 * @return
	 */
	private List<SortModel> filledData(List<Dept> depts) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		EmployeeDb empdb = new EmployeeDb();
		for (int i = 0; i < depts.size(); i++) {
			SortModel sortModel = new SortModel();
			int type = depts.get(i).getType();
			int deptid = depts.get(i).getDeptID();
			int orgid = depts.get(i).getOrgID();
			sortModel.setName(depts.get(i).getName());
			sortModel.setId(deptid);
			sortModel.setType(type);
			sortModel.setOrgId(orgid);
			int childcount = 0;
			// Type 1 counts employees by department; every other type counts by organization,
			// using the same ID that getChildData uses.
			if (type == 1) {
				childcount = empdb.getCountByDeptID(deptid);
			} else {
				childcount = empdb.getCountByOrgID(deptid);
			}
			sortModel.setChildCount(childcount);
			// 取拼音
			String sortString = "";
			String pinyin = "";
			if (depts.get(i).getName() != null) {
				pinyin = depts.get(i).getPinyin();
				sortModel.setPinyin(pinyin);
			}
			// Example: pinyin "caiwu" gives "C", which matches and becomes the sort letter. Empty
			// pinyin or a leading digit gives "#".
			if (pinyin.length() > 0) {
				sortString = pinyin.substring(0, 1).toUpperCase();
			}
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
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
		DatabaseManager.getInstance().closeDatabase();
		return mSortList;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(MyBroadCast1);
		unregisterReceiver(MyBroadCast2);
		// Cancels any pending MyTask together with the timer thread.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent key) {
		// 处理返回键
		if (key.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& key.getAction() != KeyEvent.ACTION_UP) {
			if (key.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// A second press while first is true stops the update service, reports logout and
				// exits the app. Otherwise the first press arms the flag and schedules its reset
				// in 2000 ms.
				if (first) {
					UpdateActiveService.isStart = false;
					Intent intent = new Intent(cxt, UpdateActiveService.class);
					stopService(intent);
					updateloginactivestate();
					AppManager.getAppManager().AppExit(cxt);
				} else {
					first = true;
					Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
					timer.schedule(new MyTask(), 2000);
				}
			}
			return true;
		}
		return super.dispatchKeyEvent(key);
	}

	/**
	 * 退出应用时，修改用户客户端的状态
	 */
	private void updateloginactivestate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The client ID is read and the database closed before the remote call. The
					// call sends isLogin false, and any error is swallowed so the exit still goes
					// ahead.
					SelfInfoDb selfdb = new SelfInfoDb();
					String clientID = selfdb.getClientID();
					DatabaseManager.getInstance().closeDatabase();
					HashMap<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("ClientID", clientID);
					parameters.put("isLogin", false);
					ServiceHelper.Invoke("UpdateLoginActiveState", parameters,
							cxt);
				} catch (Exception e) {
				}
			}
		}).start();
	}
}
