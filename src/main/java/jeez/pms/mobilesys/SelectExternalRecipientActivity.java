/*
 * Builds a recipient picker that hosts up to three child selection activities (workers, customers,
 * business units) as ViewPager pages through a LocalActivityManager, then returns the picked
 * recipients to its caller. The user's UI rights decide which child pages and matching tabs
 * appear, so initTextView must run before initPagerViewer. Tabs t1–t3 move the pager, and each
 * page change restyles the tabs and broadcasts an action that tells the visible child to load its
 * data. Selections are shared through each child class's static selectstr list; on confirm they
 * are joined, parsed from "name(value)" entries into an Intent with result code 2, and the lists
 * are cleared.
 */
package jeez.pms.mobilesys;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.UIRightDb;
import jeez.pms.bean.UIRightItem;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;

public class SelectExternalRecipientActivity extends BaseActivity {
	
	private List<Integer> icos = null;
	private List<Integer> titles = null;

	TextView t1,t2,t3,t4;

	Context context = null;
	/**
	 * Hosts the child activities; every page view is the decor view of an activity it starts, and
	 * onResume, onPause and onDestroy forward their lifecycle to it.
	 */
	LocalActivityManager manager = null;
	ViewPager pager = null;
	TabHost tabHost = null;
	private int offset = 0;

	/**
	 * Index of the selected page; switchRefreshData maps it to a broadcast action.
	 */
	private int currIndex = 0;

	private int bmpW;

	private ImageView cursor;

	private ImageButton bt_back;

	private TextView tv_confirm;

	/**
	 * Intent extra passed through to every child page; on confirm it decides which extras the
	 * result carries, and only two values produce a result.
	 */
	private String param;

	private List<UIRightItem> uiRightItems;

	private int userrole;

	/**
	 * Both flags start true, so if the rights lookup throws before assigning them, all three pages
	 * are shown.
	 */
	private boolean haveCustomer=true;

	private boolean haveBusUnit=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main3);
		CommonHelper.initSystemBar(this);
		context = this;
		AppManager.getAppManager().addActivity(this);
		// With singleMode true, the manager keeps only one child activity resumed at a time.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		param = getIntent().getStringExtra("param");
		initTextView();
		initPagerViewer();
	}
	
	private void initTextView() {
		try {
			int userID = CommonHelper.getConfigSingleIntKey(context, "UserID");
			// Loads the current user's UI rights; right 81 enables the customer page and right
			// 2026 the business-unit page.
			uiRightItems = new UIRightDb(String.valueOf(userID)).query();
			DatabaseManager.getInstance().closeDatabase();
			if (isHasRight(81, uiRightItems)){
				haveCustomer = true;
			}else{
				haveCustomer = false;
			}
			if (isHasRight(2026, uiRightItems)){
				haveBusUnit = true;
			}else{
				haveBusUnit = false;
			}
		} catch (Exception e) {
		}
		
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t3 = (TextView) findViewById(R.id.text3);
		t1.setBackgroundResource(R.drawable.ios_tab_left_selsected);
		t1.setTextColor(getResources().getColor(R.color.white));
		t2.setTextColor(getResources().getColor(R.color.title_text_color));
		t3.setTextColor(getResources().getColor(R.color.title_text_color));
		// Hides the tab for each missing page and swaps in an edge background so the visible tabs
		// still form a segmented bar; with only t1 left it takes the standalone background and
		// unselected text colour.
		if (haveCustomer == false && haveBusUnit == true) {
			t2.setVisibility(View.GONE);
			t3.setVisibility(View.VISIBLE);
		}else if (haveCustomer == true && haveBusUnit == false) {
			t2.setVisibility(View.VISIBLE);
			t3.setVisibility(View.GONE);
			t2.setBackgroundResource(R.drawable.ios_tab_right);
		}else if (haveCustomer == false && haveBusUnit == false) {
			t2.setVisibility(View.GONE);
			t3.setVisibility(View.GONE);
			t1.setTextColor(getResources().getColor(R.color.title_text_color));
			t1.setBackgroundResource(R.drawable.ios_tab);
		}else if (haveCustomer == true && haveBusUnit == true) {
			t2.setVisibility(View.VISIBLE);
			t3.setVisibility(View.VISIBLE);
		}
		// Tab indices are fixed at 0–2 while the pager may hold two pages; when only workers and
		// business units exist, index 2 on t3 exceeds the page count and ViewPager clamps it to
		// the last page, the business-unit one.
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
		
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Joined selection from all three children, workers first, each entry followed by
				// ";".
				String	slectdata = getselectdata();
				Log.i("confrim", slectdata);
				// With nothing selected the activity closes without setResult, so the caller
				// receives a cancelled result.
				if (!TextUtils.isEmpty(slectdata)) {
					String[] worker = slectdata.split(";");
					if (param.equals("短信外部收件人")) {
						String name="";
						String phone="";
						for (int i = 0; i < worker.length; i++) {
							String string = worker[i];
							// Only entries containing "(" are kept, and only if the text between
							// the first "(" and the last ")" is non-empty; for "Ann(555)" name
							// gains "Ann;" and phone gains "555;", while "Ann()" is dropped.
							if (string.indexOf("(")> -1) {
								if (!string.substring(string.indexOf("(")+1,string.lastIndexOf(")")).equals("")) {
									name = name+string.substring(0, string.lastIndexOf("("))+";";
									phone = phone+string.substring(string.indexOf("(")+1,string.lastIndexOf(")"))+";";
								}
							}
						}
						Intent intent=new Intent();
						intent.putExtra("name", name);
						intent.putExtra("phone", phone);
						// Clears the shared static selections so a later picker starts empty; this
						// must happen before finishing since the lists outlive this activity.
						WorkerSelectActivity.selectstr.clear();
						SelectCustomerActivity.selectstr.clear();
						SelectBussinessUnitActivity.selectstr.clear();
						setResult(2, intent);
						finish();
						Log.i("name", name);
						Log.i("phone", phone);
					}else if(param.equals("邮件外部收件人")){
						String name="";
						String email="";
						for (int i = 0; i < worker.length; i++) {
							String string = worker[i];
							if (string.indexOf("(")> -1) {
								if (!string.substring(string.indexOf("(")+1,string.lastIndexOf(")")).equals("")) {
									name = name+string.substring(0, string.lastIndexOf("("))+";";
									email = email+string.substring(string.indexOf("(")+1,string.lastIndexOf(")"))+";";
								}
							}
						}
						Intent intent=new Intent();
						intent.putExtra("external", email);
						WorkerSelectActivity.selectstr.clear();
						SelectCustomerActivity.selectstr.clear();
						SelectBussinessUnitActivity.selectstr.clear();
						setResult(2, intent);
						finish();
						Log.i("email", email);
					}
				}else{
					finish();
				}
			}
		});
		
	}
	
	/**
	 * Concatenates the static selectstr lists of the worker, customer and business-unit pickers in
	 * that order; for ["A(1)"], [] and ["B(2)"] it returns "A(1);B(2);". Null or empty lists add
	 * nothing, so no selection yields "".
	 */
	protected String getselectdata() {
		String data = "";
		if (WorkerSelectActivity.selectstr != null && WorkerSelectActivity.selectstr.size()>0) {
			for (int i = 0; i < WorkerSelectActivity.selectstr.size(); i++) {
				data = data + WorkerSelectActivity.selectstr.get(i)+";";
			}
		}
		if (SelectCustomerActivity.selectstr != null && SelectCustomerActivity.selectstr.size()>0) {
			for (int i = 0; i < SelectCustomerActivity.selectstr.size(); i++) {
				data = data + SelectCustomerActivity.selectstr.get(i)+";";
			}
		}
		if (SelectBussinessUnitActivity.selectstr != null && SelectBussinessUnitActivity.selectstr.size()>0) {
			for (int i = 0; i < SelectBussinessUnitActivity.selectstr.size(); i++) {
				data = data + SelectBussinessUnitActivity.selectstr.get(i)+";";
			}
		}
		return data;
	}
	
	/**
	 * Linear search for an item whose ID equals roleId; a null or empty list yields false.
	 */
	public static boolean isHasRight(int roleId, List<UIRightItem> list){
		boolean has = false;
		if (list != null && list.size() != 0) {
			for (UIRightItem uiRightItem : list) {
				if (uiRightItem.getID() == roleId) {
					has = true;
					break;
				}
			}
		}
		return has;
	}
	
	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory
				.decodeResource(getResources(), R.drawable.roller)
				.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}
	
	/**
	 * Page order must match the tab indices and switchRefreshData: the worker page is always 0,
	 * and page 1 is customers when that right is held, otherwise business units. Each child
	 * receives the same param extra.
	 */
	private void initPagerViewer() {
		pager = (ViewPager) findViewById(R.id.viewpage);
		ArrayList<View> list = new ArrayList<View>();
		if (haveCustomer == false && haveBusUnit == true) {
			Intent intent = new Intent(context, WorkerSelectActivity.class);
			intent.putExtra("param", param);
			list.add(getView("WorkerSelectActivity", intent));
			Intent intent2 = new Intent(context, SelectBussinessUnitActivity.class);
			intent2.putExtra("param", param);
			list.add(getView("SelectBussinessUnitActivity", intent2));
		}else if (haveCustomer == true && haveBusUnit == false) {
			Intent intent = new Intent(context, WorkerSelectActivity.class);
			intent.putExtra("param", param);
			list.add(getView("WorkerSelectActivity", intent));
			Intent intent2 = new Intent(context, SelectCustomerActivity.class);
			intent2.putExtra("param", param);
			list.add(getView("SelectCustomerActivity", intent2));
		}else if (haveCustomer == false && haveBusUnit == false) {
			Intent intent = new Intent(context, WorkerSelectActivity.class);
			intent.putExtra("param", param);
			list.add(getView("WorkerSelectActivity", intent));
		}else if (haveCustomer == true && haveBusUnit == true) {
			Intent intent = new Intent(context, WorkerSelectActivity.class);
			intent.putExtra("param", param);
			list.add(getView("WorkerSelectActivity", intent));
			Intent intent2 = new Intent(context, SelectCustomerActivity.class);
			intent2.putExtra("param", param);
			list.add(getView("SelectCustomerActivity", intent2));
			Intent intent3 = new Intent(context, SelectBussinessUnitActivity.class);
			intent3.putExtra("param", param);
			list.add(getView("SelectBussinessUnitActivity", intent3));
		}
		// The listener is attached after setCurrentItem(0), so the initial page gets no callback;
		// onResume sends the first refresh instead.
		pager.setAdapter(new MyPagerAdapter(list));
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		int one = offset * 2 + bmpW;
		int two = one * 2;
		int three = 3 * one;
		int four = 4 * one;
		@Override
		public void onPageSelected(int arg0) {
			if (haveCustomer == false && haveBusUnit == true) {
				switch (arg0) {
				case 0:
					t1.setTextColor(getResources().getColor(R.color.white));
					t3.setTextColor(getResources().getColor(R.color.title_text_color));
					t1.setBackgroundResource(R.drawable.ios_tab_left_selsected);
					t3.setBackgroundResource(R.drawable.ios_tab_right);
					break;
				case 1:
					t1.setTextColor(getResources().getColor(R.color.title_text_color));
					t3.setTextColor(getResources().getColor(R.color.white));
					t1.setBackgroundResource(R.drawable.ios_tab_left);
					t3.setBackgroundResource(R.drawable.ios_tab_right_selected);
					break;
				}
			}else if (haveCustomer == true && haveBusUnit == false) {
				switch (arg0) {
				case 0:
					t1.setTextColor(getResources().getColor(R.color.white));
					t2.setTextColor(getResources().getColor(R.color.title_text_color));
					t1.setBackgroundResource(R.drawable.ios_tab_left_selsected);
					t2.setBackgroundResource(R.drawable.ios_tab_right);
					break;
				case 1:
					t1.setTextColor(getResources().getColor(R.color.title_text_color));
					t2.setTextColor(getResources().getColor(R.color.white));
					t1.setBackgroundResource(R.drawable.ios_tab_left);
					t2.setBackgroundResource(R.drawable.ios_tab_right_selected);
					break;
				}
			}else if (haveCustomer == false && haveBusUnit == false) {
				switch (arg0) {
				case 0:
					t1.setTextColor(getResources().getColor(R.color.white));
					t1.setBackgroundResource(R.drawable.ios_tab);
					break;
				}
			}else if (haveCustomer == true && haveBusUnit == true) {
				switch (arg0) {
				case 0:
					t1.setTextColor(getResources().getColor(R.color.white));
					t2.setTextColor(getResources().getColor(R.color.title_text_color));
					t3.setTextColor(getResources().getColor(R.color.title_text_color));
					t1.setBackgroundResource(R.drawable.ios_tab_left_selsected);
					t2.setBackgroundResource(R.drawable.ios_tab_center);
					t3.setBackgroundResource(R.drawable.ios_tab_right);
					break;
				case 1:
					t2.setTextColor(getResources().getColor(R.color.white));
					t1.setTextColor(getResources().getColor(R.color.title_text_color));
					t3.setTextColor(getResources().getColor(R.color.title_text_color));
					t2.setBackgroundResource(R.drawable.ios_tab_center_selected);
					t1.setBackgroundResource(R.drawable.ios_tab_left);
					t3.setBackgroundResource(R.drawable.ios_tab_right);
					break;
				case 2:
					t3.setTextColor(getResources().getColor(R.color.white));
					t1.setTextColor(getResources().getColor(R.color.title_text_color));
					t2.setTextColor(getResources().getColor(R.color.title_text_color));
					t3.setBackgroundResource(R.drawable.ios_tab_right_selected);
					t1.setBackgroundResource(R.drawable.ios_tab_left);
					t2.setBackgroundResource(R.drawable.ios_tab_center);
					break;
				}
			}
			// currIndex must be updated before the broadcast, since switchRefreshData reads it to
			// pick the action.
			currIndex = arg0;
			switchRefreshData();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}
	
	/**
	 * Moves the pager to a fixed page index when its tab is clicked; the page-change listener then
	 * restyles the tabs.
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
	
	/**
	 * Serves a fixed list of prebuilt views; instantiateItem returns the view itself as the page
	 * key, which is why isViewFromObject is an identity check.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		List<View> list = new ArrayList<View>();

		public MyPagerAdapter(ArrayList<View> list) {
			this.list = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(list.get(position));
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(list.get(position));
			return list.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved; the pages are rebuilt from the child activities in onCreate.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}
	
	/**
	 * Starts or reuses the child activity registered under id in the local manager and returns its
	 * window's decor view for use as a page.
	 */
	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}
	
	/**
	 * 每次切换页面时发送广播通知对应页面刷新数据
	 */
	private void switchRefreshData() {
		// Page 0 is always the worker page, so it always gets the employee action.
		if(this.currIndex == 0) {//通知人员加载
			Intent intent = new Intent();
			intent.setAction("semployee");
			sendBroadcast(intent);
		}else if (this.currIndex == 1) {//通知客户或事业单位加载
			// Index 1 holds customers only when that right exists; otherwise it is the
			// business-unit page.
			if (haveCustomer == true) {
				Intent intent = new Intent();
				intent.setAction("scustomer");
				sendBroadcast(intent);
			}else {
				Intent intent = new Intent();
				intent.setAction("sbusuinit");
				sendBroadcast(intent);
			}
		}else if (this.currIndex == 2) {//通知事业单位加载
			Intent intent = new Intent();
			intent.setAction("sbusuinit");
			sendBroadcast(intent);
		}
	}
	@Override
	protected void onResume() {
		// Sends a refresh for the current page on every resume, including the first, which covers
		// the initial page the listener never reports.
		this.switchRefreshData();
		super.onResume();
		manager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing tells the manager whether the children are pausing for good.
		manager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the hosted child activities along with this one, finishing them when this
		// activity is finishing.
		manager.dispatchDestroy(isFinishing());
	}
}
