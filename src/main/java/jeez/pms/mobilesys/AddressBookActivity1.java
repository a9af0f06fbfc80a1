/*
 * Shows an address book whose pages are embedded activities, chosen from the user's stored rights.
 * onCreate creates a LocalActivityManager. It then calls initTextView, which reads rights 81 and
 * 2026 into haveCustomer and haveBusUnit and styles the tab headers. Last it calls
 * initPagerViewer, which builds one page per allowed section in a fixed order. Page indexes drive
 * both header styling and the refresh broadcasts, so headers, pages and switchRefreshData must
 * agree on that order. Lifecycle calls are forwarded to the manager, and leaving the app takes two
 * back presses within two seconds.
 */
package jeez.pms.mobilesys;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jeez.pms.bean.UIRightDb;
import jeez.pms.bean.UIRightItem;
import jeez.pms.chat.activity.CreateGroupActivity1;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;

/**
 * 
* @Description: 通讯录
 */
public class AddressBookActivity1 extends BaseActivity {

	Context context = null;
	LocalActivityManager manager = null;
	ViewPager pager = null;
	TabHost tabHost = null;
	TextView t1, t2, t3, t4;
	private int offset = 0;// 动画图片偏移量
	private int bmpW;// 动画图片宽度
	/**
	 * Written by onPageSelected and read by switchRefreshData to pick the broadcast action.
	 */
	private int currIndex = 0;// 当前页卡编号

	private List<UIRightItem> uiRightItems;
	/**
	 * Both flags start true and are overwritten in initTextView; if the rights lookup throws
	 * first, they stay true and all three sections are shown.
	 */
	private boolean haveCustomer = true;
	private boolean haveBusUnit = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addressbook);

		context = this;
		// Must exist before initPagerViewer, because getView starts every page's activity through
		// it; dispatchCreate passes any saved state on to those activities.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		try {
			// Failures here are ignored so the screen still opens.
			AppManager.getAppManager().addActivity(this);
		} catch (Exception ex) {

		}

		InitImageView();

		// Must run before initPagerViewer, which builds its page list from the two flags set here.
		initTextView();

		initPagerViewer();

	}

	/**
	 * 初始化头标
	 * 
	 * 
	 */
	private void initTextView() {

		try {
			// The stored user ID selects which rights table UIRightDb reads.
			int uid = CommonHelper.getConfigSingleIntKey(context, "UserID");
			UIRightDb uiDb = new UIRightDb(String.valueOf(uid));
			uiRightItems = uiDb.query();
			// The database is closed right after the single query, since nothing else here reads
			// it.
			DatabaseManager.getInstance().closeDatabase();

			// Right 81 gates the customer section and right 2026 the business-unit section.
			if (isHasRight(81, uiRightItems))
				haveCustomer = true;
			else
				haveCustomer = false;
			Log.i("havecus", haveCustomer ? "1" : "0");

			if (isHasRight(2026, uiRightItems))
				haveBusUnit = true;
			else
				haveBusUnit = false;

			Log.i("havebus", haveBusUnit ? "1" : "0");
		} catch (Exception ex) {
		}

		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t3 = (TextView) findViewById(R.id.text3);

		// Header 1 starts in the selected style to match page 0, which is shown first.
		t1.setTextColor(getResources().getColor(R.color.orange));
		t1.setBackgroundResource(R.drawable.ios_tab_left_selsected);
		t2.setTextColor(Color.WHITE);
		t3.setTextColor(Color.WHITE);

		// 如果没有客户权限, 并且有商务单元权限
		if (!haveCustomer && haveBusUnit) {
			// With only the business-unit right, t3 stays beside t1 and keeps its own right-end
			// background.
			t2.setVisibility(View.GONE);
			t3.setVisibility(View.VISIBLE);
			// 如果有客户权限, 并且没有商务单元权限
		} else if (haveCustomer && !haveBusUnit) {
			t2.setVisibility(View.VISIBLE);
			t3.setVisibility(View.GONE);
			// With only the customer right, t2 becomes the right end of a two-tab bar.
			t2.setBackgroundResource(R.drawable.ios_tab_right);

		} else if (!haveCustomer && !haveBusUnit) {
			t2.setVisibility(View.GONE);
			t3.setVisibility(View.GONE);
			// Only the department tab remains, so t1 takes the single-tab background and plain
			// text colour.
			t1.setTextColor(Color.WHITE);
			t1.setBackgroundResource(R.drawable.ios_tab);

		} else if (haveCustomer && haveBusUnit) {
			t2.setVisibility(View.VISIBLE);
			t3.setVisibility(View.VISIBLE);
		}

		// Clicks only move the pager; header styling then follows from onPageSelected.
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
	}

	/**
	 * 页卡切换监听
	 * 
	 * 
	 * 
	 */
	public class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			pager.setCurrentItem(index);
		}
	};

	private void InitImageView() {
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		// 根据页卡数量计算
		int one = offset * 2 + bmpW;

		// 根据页卡数量计算
		int two = one * 2;
		int three = one * 3;

		int four = one * 4;

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		/**
		 * Restyles the visible headers under the same four right combinations used to build the
		 * pages. Index 1 is therefore the customer page when haveCustomer is true and the
		 * business-unit page otherwise. It then records the index, sends the refresh broadcast and
		 * updates the create-group button.
		 */
		@Override
		public void onPageSelected(int arg0) {

			/**
			 * 如果有客户权限，并且没有商务单元权限
			 */
			if (haveCustomer && !haveBusUnit) {
				switch (arg0) {
				case 0:
					t1.setTextColor(getResources().getColor(R.color.orange));
					t2.setTextColor(Color.WHITE);
					t1.setBackgroundResource(R.drawable.ios_tab_left_selsected);
					t2.setBackgroundResource(R.drawable.ios_tab_right);
					break;
				case 1:

					t2.setTextColor(getResources().getColor(R.color.orange));
					t2.setBackgroundResource(R.drawable.ios_tab_right_selected);
					t1.setTextColor(Color.WHITE);
					t1.setBackgroundResource(R.drawable.ios_tab_left);
					break;
				}
			}
			/**
			 * 如果没有客户权限并且有商务单元权限
			 */
			else if (!haveCustomer && haveBusUnit) {
				switch (arg0) {
				case 0:
					t1.setTextColor(getResources().getColor(R.color.orange));
					t3.setTextColor(Color.WHITE);
					t1.setBackgroundResource(R.drawable.ios_tab_left_selsected);
					t3.setBackgroundResource(R.drawable.ios_tab_right);
					break;
				case 1:

					t3.setTextColor(getResources().getColor(R.color.orange));
					t3.setBackgroundResource(R.drawable.ios_tab_right_selected);
					t1.setTextColor(Color.WHITE);
					t1.setBackgroundResource(R.drawable.ios_tab_left);
					break;
				}
			}
			/**
			 * 如果既没有客户，又没有商务单元的权限
			 */
			else if (!haveCustomer && !haveBusUnit) {
				switch (arg0) {
				case 0:
					t1.setTextColor(getResources().getColor(R.color.orange));
					t1.setBackgroundResource(R.drawable.ios_tab_center_selected);
					break;

				}
			}
			/**
			 * 客户与商务单元都有权限
			 */
			else if (haveCustomer && haveBusUnit) {
				switch (arg0) {
				case 0:
					t1.setTextColor(getResources().getColor(R.color.orange));
					t2.setTextColor(Color.WHITE);
					t3.setTextColor(Color.WHITE);
					t1.setBackgroundResource(R.drawable.ios_tab_left_selsected);
					t2.setBackgroundResource(R.drawable.ios_tab_center);
					t3.setBackgroundResource(R.drawable.ios_tab_right);
					break;
				case 1:

					t2.setTextColor(getResources().getColor(R.color.orange));
					t2.setBackgroundResource(R.drawable.ios_tab_center_selected);
					t1.setTextColor(Color.WHITE);
					t1.setBackgroundResource(R.drawable.ios_tab_left);
					t3.setTextColor(Color.WHITE);
					t3.setBackgroundResource(R.drawable.ios_tab_right);
					break;
				case 2:

					t3.setTextColor(getResources().getColor(R.color.orange));
					t3.setBackgroundResource(R.drawable.ios_tab_right_selected);
					t2.setTextColor(Color.WHITE);
					t2.setBackgroundResource(R.drawable.ios_tab_center);
					t1.setTextColor(Color.WHITE);
					t1.setBackgroundResource(R.drawable.ios_tab_left);
					break;
				}
			}
			// Must be set before switchRefreshData, which reads the field rather than the
			// argument.
			currIndex = arg0;

			switchRefreshData();// 切换刷新数据行
			controlCreateGroupAccess(currIndex);// 控制创建群组权限
		}
	}

	private ImageView ivCreateGroup; // 创建群组

	/**
	 * 判断是否有当前栏目的权限
	 * 
	 * @param rightid
	 * @param rightitemList
	 * @return
	 */
	public static boolean isHasRight(int rightid, List<UIRightItem> rightitemList) {

		// Linear scan by ID; a null or empty list gives false. Example: a list with IDs 81 and 5
		// gives true for 81 and false for 2026, which leads to the customer-only layout.
		if (rightitemList != null && rightitemList.size() != 0) {
			for (UIRightItem right : rightitemList) {
				if (right.getID() == rightid) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * hide or show create group image
	 */
	private void hideOrShowCreateGroupImage() {
		if (CommonUtils.IsSuperTalkEnabled == 1)
			ivCreateGroup.setVisibility(View.GONE);
		else {
			ivCreateGroup.setVisibility(View.GONE);
			// 暂时隐藏群组"添加按钮"
		}
	}

	/**
	 * 把每个position的view加到ViewPagerView中
	 */
	private void initPagerViewer() {
		// The button is looked up before hideOrShowCreateGroupImage runs, because that method
		// dereferences it.
		ivCreateGroup = (ImageView) findViewById(R.id.ivCreateGroup); // 根据
																		// 单选或者多选
																		// 创建群组
		ivCreateGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a connection the user gets a toast and the create-group screen is not
				// opened.
				if (!CommonHelper.IsConnectNet(AddressBookActivity1.this)) {
					ToastUtil.toastShort(AddressBookActivity1.this, "没有连接到网络,请检查网络设置");
					return;
				}

				Intent createintent = new Intent(AddressBookActivity1.this,
						CreateGroupActivity1.class);
				startActivity(createintent);
			}
		});

		hideOrShowCreateGroupImage();

		pager = (ViewPager) findViewById(R.id.viewpage);

		// 把每个position的view加到ViewPagerView中
		final ArrayList<View> list = new ArrayList<View>();

		// Department is always page 0, then customer, then business unit, matching the header
		// order set in initTextView.
		if (!haveCustomer && haveBusUnit) {
			list.add(getView("DepartmentActivity", new Intent(context,
					DepartmentActivity.class)));
			list.add(getView("BussinessUnitActivity", new Intent(context,
					BussinessUnitActivity.class)));
		} else if (haveCustomer && !haveBusUnit) {
			list.add(getView("DepartmentActivity", new Intent(context,
					DepartmentActivity.class)));
			list.add(getView("CustmerOrgActivity", new Intent(context,
					CustmerOrgActivity.class)));
		} else if (!haveCustomer && !haveBusUnit) {
			list.add(getView("DepartmentActivity", new Intent(context,
					DepartmentActivity.class)));
		} else if (haveCustomer && haveBusUnit) {
			list.add(getView("DepartmentActivity", new Intent(context,
					DepartmentActivity.class)));
			list.add(getView("CustmerOrgActivity", new Intent(context,
					CustmerOrgActivity.class)));
			list.add(getView("BussinessUnitActivity", new Intent(context,
					BussinessUnitActivity.class)));

		}

		// 填充ViewPager的数据适配器
		PagerAdapter pagerAdapter = new MyPagerAdapter(list);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Starts the activity under this id in the local manager and uses its window's root view as
	 * the page.
	 */
	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}

	/**
	 * 控制创建群组权限
	 */
	private void controlCreateGroupAccess(int index) {

		if (index == 0 && CommonUtils.IsSuperTalkEnabled == 1)
			ivCreateGroup.setVisibility(View.GONE);
		else
			ivCreateGroup.setVisibility(View.GONE);
		// 暂时隐藏 群组”添加按钮“
	}

	/**
	 * 切换刷新数据行
	 */
	private void switchRefreshData() {
		// Sends an action that depends on the current page. Index 0 sends "dept". Index 1 sends
		// "customer" when haveCustomer is true, else "busuinit". Index 2 sends "busuinit".
		// Example: without the customer right and with the business-unit right, index 1 sends
		// "busuinit".
		if (currIndex == 0) {
			Intent intent = new Intent();
			intent.setAction("dept");
			sendBroadcast(intent);

		} else if (currIndex == 1) {
			if (haveCustomer) {
				Intent intent = new Intent();
				intent.setAction("customer");
				sendBroadcast(intent);
			} else {
				Intent intent = new Intent();
				intent.setAction("busuinit");
				sendBroadcast(intent);
			}

		} else if (currIndex == 2) {
			Intent intent = new Intent();
			intent.setAction("busuinit");
			sendBroadcast(intent);
		}
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so the visible page is asked to refresh each time,
		// not only on page changes.
		hideOrShowCreateGroupImage();// 判断是否能够使用添加群组（单聊与多聊开启）
		switchRefreshData();
		super.onResume();
		// Passes the resume on to the embedded page activities.
		manager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing tells the manager whether the embedded activities are finishing too.
		manager.dispatchPause(isFinishing());
	}

	/**
	 * 
	 * 继承PagerAdapter
	 * 
	 */
	public class MyPagerAdapter extends PagerAdapter {

		/**
		 * Holds the same views that were built in initPagerViewer; the adapter never creates pages
		 * itself.
		 */
		List<View> list = new ArrayList<View>();

		public MyPagerAdapter(ArrayList<View> list) {
			this.list = list;
		}

		/**
		 * 
		 * 销毁position位置的界面
		 */
		@Override
		public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(list.get(arg1));
		}

		@Override
		public int getCount() {
			// The page count follows the rights: 1, 2 or 3.
			return list.size();
		}

		/**
		 * 
		 * 初始化position位置的界面
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(list.get(arg1));
			// Returning the view itself as the page key lets isViewFromObject match by identity;
			// destroyItem only detaches the view, so the list can add it back later.
			return list.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == (arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so pages come back only from the list.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	/**
	 * True during the two-second window after the first back press; MyTask clears it on the
	 * timer's thread.
	 */
	private boolean first = false;
	private Timer timer = new Timer();

	@Override
	protected void onDestroy() {
		// Cancelling the timer drops any pending MyTask before the activity goes away.
		timer.cancel();
		super.onDestroy();
		manager.dispatchDestroy(isFinishing());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only non-UP events are handled, so a single press is counted once; the event is consumed
		// so the activity does not close on the first press.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() != KeyEvent.ACTION_UP)) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (first) {
					// Second press inside the window: stop the update service, report logout in
					// the background, then exit without waiting for the report.
					UpdateActiveService.isStart = false;
					stopService(new Intent(AddressBookActivity1.this,
							UpdateActiveService.class));
					updateloginactivestate();
					AppManager.getAppManager().AppExit(context);

				} else {
					first = true;
					Toast.makeText(AddressBookActivity1.this, "再按一次退出",
							Toast.LENGTH_SHORT).show();
					timer.schedule(new MyTask(), 2000);
				}
			}
			return true; // 拦截事件
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Sends this client's ID with isLogin false to UpdateLoginActiveState on a new thread so the
	 * network call stays off the UI thread; any error is ignored.
	 */
	private void updateloginactivestate() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					String clientID = new SelfInfoDb().getClientID();
					HashMap<String, Object> paramaters = new HashMap<String, Object>();
					paramaters.put("ClientID", clientID);
					paramaters.put("isLogin", false);
					ServiceHelper.Invoke("UpdateLoginActiveState", paramaters,
							context);

				} catch (Exception ex) {

				}
			}
		}).start();
	}

	/**
	 * Resets the double-press state so a later back press shows the toast again.
	 */
	class MyTask extends TimerTask {
		@Override
		public void run() {
			first = false;
		}
	}

}
