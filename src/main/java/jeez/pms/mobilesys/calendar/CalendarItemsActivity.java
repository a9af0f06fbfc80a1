/*
 * Shows one day's calendar entries in hour slots. `filldata` takes the day from the launching
 * intent, sets the heading and builds hour labels from "00:00" to "24:00", then starts
 * `GetCalendarsByDateTimeAsync` to fetch that day's entries from the `GetCalendarsByDateTime`
 * service. The task puts each entry in a bucket by its start hour and sets its time label, then
 * binds `ItemAdapter`. The adapter draws one row per hour label and matches entries to rows by
 * that label. Leaving the screen sends a "calendar" broadcast, and a "calendar" broadcast received
 * while the screen is open runs `filldata` again.
 */
package jeez.pms.mobilesys.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.MyCalendar;
import jeez.pms.bean.PersonalData;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Screen for a single day. The views set up in `initview` are used by the listeners, by the fetch
 * task and by the adapter, so `initview` has to run first.
 */
public class CalendarItemsActivity extends BaseActivity {
	private ImageButton bt_back;
	private TextView titlestring;
	private TextView tv_title;
	private ListView listView;
	private Button bt_List;
	private Context cxt;
	/**
	 * Row labels shared with `ItemAdapter` and matched against each entry's time label. `filldata`
	 * clears this list and fills it again, so the adapter sees the same list object after a
	 * reload.
	 */
	private List<String> timestrs = new ArrayList<String>();
	/**
	 * Holds only the non-empty hour buckets, in hour order. It is null until the first successful
	 * fetch, so a list index does not equal an hour.
	 */
	private List<List<MyCalendar>> lists;
	/**
	 * Registered in `onCreate` and unregistered in `onDestroy`, so it receives broadcasts only
	 * while the activity exists.
	 */
	private MyBroadCast1 MyBroadCast1;
	/**
	 * Day string from the "timestr" extra. It is sent as CalendarDate and used as the date part of
	 * a new entry's start time.
	 */
	private String timestr;
	private ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before `setContentView`, because window features can't be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendaritems);
		CommonHelper.initSystemBar(this);
		cxt = CalendarItemsActivity.this;
		AppManager.getAppManager().addActivity(this);
		CrashHandler.getInstance().init(this);
		// `setlistener` and `filldata` both use the views found here, so this order must stay.
		initview();
		setlistener();
		filldata();

		// Any "calendar" broadcast reloads the day through MyBroadCast1, except while the screen is
		// finishing, as after the one it sends when leaving.
		IntentFilter filter = new IntentFilter();
		filter.addAction("calendar");
		MyBroadCast1 = new MyBroadCast1();
		this.registerReceiver(MyBroadCast1, filter);
	}

	/**
	 * Can run more than once, once at creation and again on each broadcast. It resets the shared
	 * lists, rebuilds the heading and labels from the same intent, and starts a new fetch.
	 */
	private void filldata() {
		// Without these clears each reload would add another 25 labels, and the adapter would draw
		// duplicate rows.
		if (timestrs != null) {
			timestrs.clear();
		}
		if (lists != null) {
			lists.clear();
		}
		Intent intent = getIntent();
		if (intent != null) {
			timestr = intent.getStringExtra("timestr");
			Log.i("timestr", timestr);
			// A missing year, month or day-of-week extra reads as 0.
			int year = intent.getIntExtra("year", 0);
			int month = intent.getIntExtra("month", 0);
			String date = intent.getStringExtra("date");
			int dayofweek = intent.getIntExtra("dayofweek", 0);
			String week = "";
			// 0 is Sunday and 6 is Saturday. Any value outside 0–6 leaves the weekday blank, and a
			// missing extra shows as Sunday.
			if (dayofweek == 0) {
				week = "星期日";
			} else if (dayofweek == 1) {
				week = "星期一";
			} else if (dayofweek == 2) {
				week = "星期二";
			} else if (dayofweek == 3) {
				week = "星期三";
			} else if (dayofweek == 4) {
				week = "星期四";
			} else if (dayofweek == 5) {
				week = "星期五";
			} else if (dayofweek == 6) {
				week = "星期六";
			}
			// The heading reads year, 年, month, 月, the "date" extra, 日, then the weekday name,
			// joined with no separators.
			tv_title.setText(String.valueOf(year) + "年"
					+ String.valueOf(month) + "月" + date + "日" + week);
		}
		// There are 25 labels, and "24:00" is included. Each one becomes a row, and the fetch task
		// uses these exact strings as time labels, so the two must stay in step.
		timestrs.add("00:00");
		timestrs.add("01:00");
		timestrs.add("02:00");
		timestrs.add("03:00");
		timestrs.add("04:00");
		timestrs.add("05:00");
		timestrs.add("06:00");
		timestrs.add("07:00");
		timestrs.add("08:00");
		timestrs.add("09:00");
		timestrs.add("10:00");
		timestrs.add("11:00");
		timestrs.add("12:00");
		timestrs.add("13:00");
		timestrs.add("14:00");
		timestrs.add("15:00");
		timestrs.add("16:00");
		timestrs.add("17:00");
		timestrs.add("18:00");
		timestrs.add("19:00");
		timestrs.add("20:00");
		timestrs.add("21:00");
		timestrs.add("22:00");
		timestrs.add("23:00");
		timestrs.add("24:00");

		// Views are bound in `onPostExecute` once the fetch finishes, so rows appear only after
		// the result arrives.
		new GetCalendarsByDateTimeAsync().execute();

	}

	private void setlistener() {
		// Tells the listening screens to refresh before this one closes. `isFinishing` is not yet
		// true when this screen's own receiver gets the broadcast, so the finish call is what
		// stops a pointless reload.
		bt_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("calendar");
				sendBroadcast(intent);
				CalendarItemsActivity.this.finish();
			}
		});
		bt_List.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the entry screen with no extras, unlike row clicks, which pass a start
				// time or an existing entry.
				Intent intent = new Intent(CalendarItemsActivity.this,
						NewCalendarActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initview() {
		// 返回按钮初始化
		bt_back = (ImageButton) this.findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		// 标题初始化
		titlestring = (TextView) findViewById(R.id.titlestring);
		titlestring.setText("日程安排");

		bt_List = (Button) findViewById(R.id.bt_tlist);
		Drawable drawable_project = getResources().getDrawable(
				R.drawable.addfile);
		bt_List.setCompoundDrawablesWithIntrinsicBounds(null, null,
				drawable_project, null);
		tv_title = (TextView) findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.listview);
		// Entries draw their own 1-pixel lines in the adapter, so the list divider is turned off.
		listView.setDivider(null);
		// The list sits inside this scroll view, which is why the task sets the list's full height
		// and scrolls to the top.
		scrollView = (ScrollView) findViewById(R.id.scrollview);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does the same as the back button: it sends the broadcast, then finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setAction("calendar");
			sendBroadcast(intent);
			this.finish();
		}
		// Returns false for every key, including back after finishing.
		return false;
	}

	/**
	 * Fetches the day's entries off the main thread. `msg` carries a general exception's message
	 * from `doInBackground` to `sendErrorMsg`.
	 */
	private class GetCalendarsByDateTimeAsync extends
			AsyncTask<String, Void, SoapObject> {
		private String msg;

		protected void onPreExecute() {
			// Shows the progress indicator. Each exit path of the task calls `hideLoadingBar`.
			loading(cxt, "正在获取数据...");
		}

		@Override
		protected SoapObject doInBackground(String... params) {
			// The employee ID comes from the local profile store. The database is closed right
			// after the read, before the network call.
			SelfInfoDb info = new SelfInfoDb();
			PersonalData personal = info.getPersonalData();
			DatabaseManager.getInstance().closeDatabase();
			int empId = personal.getEmployeeID();

			SoapObject result = null;
			HashMap<String, Object> rpc = new HashMap<String, Object>();

			// Request fields: the configured database number, the user ID, the day string and the
			// employee ID.
			rpc.put("DbName",
					CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
			rpc.put("UserID",
					CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			rpc.put("CalendarDate",timestr);
			rpc.put("EmployeeID", empId);

			Log.i("dbname", CommonHelper.getConfigSingleStringKey(cxt,
					"DbNumber"));
			Log.i("userid", String.valueOf(CommonHelper.getConfigSingleIntKey(
					cxt, "UserID")));
			Log.i("CalendarDate", timestr);
			Log.i("EmpId", String.valueOf(empId));
			
			// A parse failure reports a fixed server-error message. Any other exception keeps its
			// message in `msg`, and the result becomes null.
			try {
				result = ServiceHelper.Invoke("GetCalendarsByDateTime", rpc,
						cxt);
			} catch (XmlPullParserException ex) {
				hideLoadingBar();
				sendErrorMsg("无法登陆服务器，服务器异常");
				result = null;
			} catch (Exception e) {
				msg = e.getMessage();
				result = null;
			}
			// A null result also reports `msg`, which is null when the failure came from the parse
			// branch.
			if (result == null) {
				hideLoadingBar();
				sendErrorMsg(msg);
			}
			return result;
		}

		/**
		 * Does nothing but hide the loader when the result is null or its first property is empty.
		 */
		protected void onPostExecute(SoapObject result) {
			if (result != null) {
				// The first SOAP property is an XML envelope, and it is parsed into a
				// `ResponseResult`.
				String calendars = result.getProperty(0).toString();
				if (!TextUtils.isEmpty(calendars)) {
					try {
						Log.i("calendars", calendars);
						ResponseResult response = XmlHelper
								.deResponseResultSerialize(calendars);
						// On success, the response's string form is parsed again as the list of
						// entries. On failure, the server's error message is shown in a toast.
						if (response.isSuccess()) {

							try {
								// An empty payload goes to the else branch, which clears the rows
								// and returns early.
								if (!TextUtils.isEmpty(response.toString())) {
									List<MyCalendar> mycalendars = XmlHelper
											.deMyCalendarsSerialize(response
													.toString())
											.getCalendars();
									// Buckets 1 to 24 stand for hours 0 to 23, and bucket 25 takes
									// any start hour of 24 or more.
									lists = new ArrayList<List<MyCalendar>>();
									List<MyCalendar> list1 = new ArrayList<MyCalendar>();
									List<MyCalendar> list2 = new ArrayList<MyCalendar>();
									List<MyCalendar> list3 = new ArrayList<MyCalendar>();
									List<MyCalendar> list4 = new ArrayList<MyCalendar>();
									List<MyCalendar> list5 = new ArrayList<MyCalendar>();
									List<MyCalendar> list6 = new ArrayList<MyCalendar>();
									List<MyCalendar> list7 = new ArrayList<MyCalendar>();
									List<MyCalendar> list8 = new ArrayList<MyCalendar>();
									List<MyCalendar> list9 = new ArrayList<MyCalendar>();
									List<MyCalendar> list10 = new ArrayList<MyCalendar>();
									List<MyCalendar> list11 = new ArrayList<MyCalendar>();
									List<MyCalendar> list12 = new ArrayList<MyCalendar>();
									List<MyCalendar> list13 = new ArrayList<MyCalendar>();
									List<MyCalendar> list14 = new ArrayList<MyCalendar>();
									List<MyCalendar> list15 = new ArrayList<MyCalendar>();
									List<MyCalendar> list16 = new ArrayList<MyCalendar>();
									List<MyCalendar> list17 = new ArrayList<MyCalendar>();
									List<MyCalendar> list18 = new ArrayList<MyCalendar>();
									List<MyCalendar> list19 = new ArrayList<MyCalendar>();
									List<MyCalendar> list20 = new ArrayList<MyCalendar>();
									List<MyCalendar> list21 = new ArrayList<MyCalendar>();
									List<MyCalendar> list22 = new ArrayList<MyCalendar>();
									List<MyCalendar> list23 = new ArrayList<MyCalendar>();
									List<MyCalendar> list24 = new ArrayList<MyCalendar>();
									List<MyCalendar> list25 = new ArrayList<MyCalendar>();

									// Sort each calendar into the bucket of the hour it starts in
									if (mycalendars != null
											&& mycalendars.size() > 0) {
										// Example: an entry whose `getTimeShort` result is 9
										// passes the 9 ≤ h < 10 test, gets the time label "09:00"
										// and goes into `list10`. A negative result matches no
										// branch, so that entry is dropped.
										for (int i = 0; i < mycalendars.size(); i++) {

											int intottime = CommonHelper
													.getTimeShort(mycalendars
															.get(i)
															.getStartDateTime());
											Log.i("shorttime",
													String.valueOf(intottime));
											if (intottime >= 0 && intottime < 1) {
												mycalendars.get(i).setTime(
														"00:00");
												list1.add(mycalendars.get(i));
											} else if (intottime >= 1
													&& intottime < 2) {
												mycalendars.get(i).setTime(
														"01:00");
												list2.add(mycalendars.get(i));
											} else if (intottime >= 2
													&& intottime < 3) {
												mycalendars.get(i).setTime(
														"02:00");
												list3.add(mycalendars.get(i));
											} else if (intottime >= 3
													&& intottime < 4) {
												mycalendars.get(i).setTime(
														"03:00");
												list4.add(mycalendars.get(i));
											} else if (intottime >= 4
													&& intottime < 5) {
												mycalendars.get(i).setTime(
														"04:00");
												list5.add(mycalendars.get(i));
											} else if (intottime >= 5
													&& intottime < 6) {
												mycalendars.get(i).setTime(
														"05:00");
												list6.add(mycalendars.get(i));
											} else if (intottime >= 6
													&& intottime < 7) {
												mycalendars.get(i).setTime(
														"06:00");
												list7.add(mycalendars.get(i));
											} else if (intottime >= 7
													&& intottime < 8) {
												mycalendars.get(i).setTime(
														"07:00");
												list8.add(mycalendars.get(i));
											} else if (intottime >= 8
													&& intottime < 9) {
												mycalendars.get(i).setTime(
														"08:00");
												list9.add(mycalendars.get(i));
											} else if (intottime >= 9
													&& intottime < 10) {
												mycalendars.get(i).setTime(
														"09:00");
												list10.add(mycalendars.get(i));
											} else if (intottime >= 10
													&& intottime < 11) {
												mycalendars.get(i).setTime(
														"10:00");
												list11.add(mycalendars.get(i));
											} else if (intottime >= 11
													&& intottime < 12) {
												mycalendars.get(i).setTime(
														"11:00");
												list12.add(mycalendars.get(i));
											} else if (intottime >= 12
													&& intottime < 13) {
												mycalendars.get(i).setTime(
														"12:00");
												list13.add(mycalendars.get(i));
											} else if (intottime >= 13
													&& intottime < 14) {
												mycalendars.get(i).setTime(
														"13:00");
												list14.add(mycalendars.get(i));
											} else if (intottime >= 14
													&& intottime < 15) {
												mycalendars.get(i).setTime(
														"14:00");
												list15.add(mycalendars.get(i));
											} else if (intottime >= 15
													&& intottime < 16) {
												mycalendars.get(i).setTime(
														"15:00");
												list16.add(mycalendars.get(i));
											}

											else if (intottime >= 16
													&& intottime < 17) {
												mycalendars.get(i).setTime(
														"16:00");
												list17.add(mycalendars.get(i));
											} else if (intottime >= 17
													&& intottime < 18) {
												mycalendars.get(i).setTime(
														"17:00");
												list18.add(mycalendars.get(i));
											} else if (intottime >= 18
													&& intottime < 19) {
												mycalendars.get(i).setTime(
														"18:00");
												list19.add(mycalendars.get(i));
											} else if (intottime >= 19
													&& intottime < 20) {
												mycalendars.get(i).setTime(
														"19:00");
												list20.add(mycalendars.get(i));
											} else if (intottime >= 20
													&& intottime < 21) {
												mycalendars.get(i).setTime(
														"20:00");
												list21.add(mycalendars.get(i));
											} else if (intottime >= 21
													&& intottime < 22) {
												mycalendars.get(i).setTime(
														"21:00");
												list22.add(mycalendars.get(i));
											} else if (intottime >= 22
													&& intottime < 23) {
												mycalendars.get(i).setTime(
														"22:00");
												list23.add(mycalendars.get(i));
											} else if (intottime >= 23
													&& intottime < 24) {
												mycalendars.get(i).setTime(
														"23:00");
												list24.add(mycalendars.get(i));
											} else if (intottime >= 24) {
												mycalendars.get(i).setTime(
														"24:00");
												list25.add(mycalendars.get(i));
											}
										}
									}
									// Empty buckets are skipped. The adapter looks entries up by
									// their time label, not by position in `lists`.
									if (list1.size() > 0) {
										lists.add(list1);
									}
									if (list2.size() > 0) {
										lists.add(list2);
									}
									if (list3.size() > 0) {
										lists.add(list3);
									}
									if (list4.size() > 0) {
										lists.add(list4);
									}
									if (list5.size() > 0) {
										lists.add(list5);
									}
									if (list6.size() > 0) {
										lists.add(list6);
									}
									if (list7.size() > 0) {
										lists.add(list7);
									}
									if (list8.size() > 0) {
										lists.add(list8);
									}
									if (list9.size() > 0) {
										lists.add(list9);
									}
									if (list10.size() > 0) {
										lists.add(list10);
									}
									if (list11.size() > 0) {
										lists.add(list11);
									}
									if (list12.size() > 0) {
										lists.add(list12);
									}
									if (list13.size() > 0) {
										lists.add(list13);
									}
									if (list14.size() > 0) {
										lists.add(list14);
									}
									if (list15.size() > 0) {
										lists.add(list15);
									}
									if (list16.size() > 0) {
										lists.add(list16);
									}
									if (list17.size() > 0) {
										lists.add(list17);
									}
									if (list18.size() > 0) {
										lists.add(list18);
									}
									if (list19.size() > 0) {
										lists.add(list19);
									}
									if (list20.size() > 0) {
										lists.add(list20);
									}
									if (list21.size() > 0) {
										lists.add(list21);
									}
									if (list22.size() > 0) {
										lists.add(list22);
									}
									if (list23.size() > 0) {
										lists.add(list23);
									}
									if (list24.size() > 0) {
										lists.add(list24);
									}
									if (list25.size() > 0) {
										lists.add(list25);
									}
									listView.setVisibility(View.VISIBLE);
									// `timestrs` still holds the 25 labels, so the list always has
									// 25 rows, even when no entries come back.
									ItemAdapter adapter = new ItemAdapter(
											CalendarItemsActivity.this,
											timestrs, lists);
									listView.setAdapter(adapter);
									// Sets the list's height from its rows so it can sit inside
									// the scroll view. The posted scroll runs after layout and
									// returns the view to the top.
									CommonHelper.setListViewHeight(listView);
									scrollView.post(new Runnable() {
										public void run() {
											scrollView.fullScroll(ScrollView.FOCUS_UP);
										}
									});
								} else {
									// `lists` may still be null here if no fetch has succeeded.
									// The adapter accepts that and draws empty rows.
									hideLoadingBar();
									if (lists != null) {
										lists.clear();
									}
									listView.setVisibility(View.VISIBLE);
									ItemAdapter adapter = new ItemAdapter(
											CalendarItemsActivity.this,
											timestrs, lists);
									listView.setAdapter(adapter);
									CommonHelper.setListViewHeight(listView);
									return;
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(cxt, response.getErrorMessage(),
									Toast.LENGTH_LONG).show();
							hideLoadingBar();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			// Reached after a null result, an empty property, a failed response or a caught
			// exception. It isn't reached from the empty-payload branch, because that branch
			// returns.
			hideLoadingBar();
		}

	}

	/**
	 * One row per label. Each row searches every bucket for entries whose time label equals the
	 * row's label. Those entries are stacked in the row's container, and a click on them opens the
	 * entry.
	 */
	public class ItemAdapter extends BaseAdapter {
		private Context context;
		private List<String> strs;
		private List<List<MyCalendar>> calendarItems;
		/**
		 * This is a single field, not a per-row one. Each `getView` call points it at the holder
		 * stored in the view being filled.
		 */
		private ViewHolder viewHolder;

		private class ViewHolder {
			TextView itemtime;
			TextView textView;
			LinearLayout itemcontent;
		}

		public ItemAdapter(Context cxt, List<String> strs,
				List<List<MyCalendar>> calendarItems) {
			this.context = cxt;
			this.strs = strs;
			this.calendarItems = calendarItems;
		}

		/**
		 * The row count comes from the labels alone, not from the number of entries.
		 */
		public int getCount() {
			return strs.size();
		}

		public Object getItem(int position) {
			return strs.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(final int position, View contentview,
				ViewGroup parent) {
			// Recycled views reuse the holder kept in their tag, so `findViewById` runs only when
			// a view is inflated.
			if (contentview == null) {
				viewHolder = new ViewHolder();
				contentview = View.inflate(context, R.layout.calendaritem, null);
				viewHolder.itemtime = (TextView) contentview
						.findViewById(R.id.itemtime);

				viewHolder.textView = (TextView) contentview
						.findViewById(R.id.textview);

				viewHolder.itemcontent = (LinearLayout) contentview
						.findViewById(R.id.itemcontent);
				contentview.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentview.getTag();
			}
			viewHolder.itemtime.setText(strs.get(position));
			// Recycled rows may still carry another hour's entries and tint, so both are reset
			// before filling.
			viewHolder.itemcontent.removeAllViews();
			viewHolder.itemcontent.setBackgroundColor(Color.TRANSPARENT);
			viewHolder.textView.setBackgroundColor(Color.TRANSPARENT);
			// Each bucket holds one time label, so only the bucket that matches this row adds
			// views. The rest only take part in the previous-row test below.
			if (calendarItems != null && calendarItems.size() > 0) {
				for (int i = 0; i < calendarItems.size(); i++) {
					final List<MyCalendar> calendarItem = calendarItems.get(i);
					if (calendarItem != null && calendarItem.size() > 0) {
						for (int j = 0; j < calendarItem.size(); j++) {
							// 15, 45 and 37 dp are turned into pixels for the current screen
							// density.
							int apartmargin = (int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 15, context
											.getResources().getDisplayMetrics());
							int minheight = (int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 45, context
											.getResources().getDisplayMetrics());
							int minheighttail = (int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 37, context
											.getResources().getDisplayMetrics());
							final MyCalendar calendar = calendarItem.get(j);
							// Every entry in `lists` had its time set during bucketing, so
							// `getTime` is not null here.
							if (calendar.getTime().equals(strs.get(position))) {
								// Each entry except the last gets a 45 dp line and a 1-pixel
								// divider. The last gets 37 dp with 15 dp of top padding and no
								// divider, so the stack ends without a rule.
								if (j < calendarItem.size() - 1) {
									TextView textView = new TextView(context);
									textView.setText(calendar.getSubject());
									textView.setTextSize(14);
									textView.setGravity(Gravity.CENTER_VERTICAL);
									textView.setMinHeight(minheight);
									textView.setTextColor(context
											.getResources().getColor(
													R.color.edgray));
									viewHolder.itemcontent.addView(textView);
									TextView line = new TextView(context);
									line.setHeight(1);
									line.setBackgroundColor(context
											.getResources().getColor(
													R.color.linecolor));
									viewHolder.itemcontent.addView(line);
									// The tag ends up holding the last matched entry.
									viewHolder.itemcontent.setTag(calendar);
									textView.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View arg0) {

											// Passes the entry along with its participant names
											// and IDs, so the entry screen can open with them
											// filled in.
											Intent intent = new Intent(context,
													NewCalendarActivity.class);
											intent.putExtra("Calendar",
													calendar);
											intent.putExtra("joins",
													calendar.getJoins());
											intent.putExtra("joinIds",
													calendar.getJoinIds());
											startActivity(intent);
										}
									});
								} else {
									TextView textView = new TextView(context);
									textView.setText(calendar.getSubject());
									textView.setTextSize(14);
									textView.setMinHeight(minheighttail);
									textView.setPadding(0, apartmargin, 0, 0);
									textView.setTextColor(context
											.getResources().getColor(
													R.color.edgray));

									viewHolder.itemcontent.addView(textView);
									viewHolder.itemcontent.setTag(calendar);
									textView.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View arg0) {

											Intent intent = new Intent(context,
													NewCalendarActivity.class);
											intent.putExtra("Calendar",
													calendar);
											intent.putExtra("joins",
													calendar.getJoins());
											intent.putExtra("joinIds",
													calendar.getJoinIds());
											startActivity(intent);
										}
									});

								}
								// An hour with entries has its container tinted.
								viewHolder.itemcontent
										.setBackgroundColor(Color
												.parseColor("#84a5c1"));
							}
							// Tints this row's text view when the row before it has entries.
							// Example: an entry at "09:00" tints the container of the 09:00 row
							// and the text view of the 10:00 row.
							if (position >= 1
									&& calendarItem.get(j).getTime()
											.equals(strs.get(position - 1))) {
								viewHolder.textView
										.setBackgroundColor(Color
												.parseColor("#84a5c1"));
							}
						}
					}
				}
			}

			// This listener is set on every row, whether or not it has entries. A tap on an
			// entry's text is handled by that text's own listener.
			viewHolder.itemcontent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The start time is the day string, a space and the row label, for example
					// `timestr` + " 14:00".
					String starttime = timestr + " " + strs.get(position);
					Intent intent = new Intent(context,
							NewCalendarActivity.class);
					intent.putExtra("starttime", starttime);
					startActivity(intent);
				}
			});

			return contentview;
		}

	}

	@Override
	protected void onDestroy() {
		// This matches the registration in `onCreate`.
		unregisterReceiver(MyBroadCast1);
		super.onDestroy();
	}

	/**
	 * Reloads the labels and refetches the day whenever "calendar" is broadcast, unless the screen
	 * is finishing.
	 */
	private class MyBroadCast1 extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// `filldata` reads the same launching intent, so a broadcast refetches the same day.
			if (!isFinishing()) {
				filldata();
			}
		}

	}
}
