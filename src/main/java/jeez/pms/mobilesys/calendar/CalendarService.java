/*
 * Posts repeating status-bar reminders for calendar entries passed in when the service starts.
 * onStart appends the received list to the shared static list, drops entries whose lead time is
 * under five minutes, and starts one background runnable. That runnable optionally sleeps for the
 * Pause extra, then spawns a thread per entry. Each thread notifies every two seconds while the
 * current time lies between the start time less the lead and the end time, and quits once the
 * matching entry in the list is flagged as stopped.
 */
package jeez.pms.mobilesys.calendar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jeez.pms.bean.MyCalendar;
import jeez.pms.mobilesys.R;

public class CalendarService extends Service{

	/**
	 * Five minutes in milliseconds; onStart drops entries whose lead time is shorter than this.
	 */
	private final static long MINI_TIME = 5 * 60 * 1000;
	
	/**
	 * Static and copy-on-write, so the reminder threads can iterate it while entries are added or
	 * removed, and their loops re-read stop flags from whatever entries it holds.
	 */
	public static List<MyCalendar> mCalendarList = new CopyOnWriteArrayList<MyCalendar>();
	private NotificationManager ncManager;
	private Date mNow;
	private Context mContext;
	private long mPause;
    private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (mPause > 0)
				try {
					Thread.sleep(mPause);
				} catch (InterruptedException e1) {
				}
			mNow = Calendar.getInstance().getTime();
			
			for (int i = 0; i < mCalendarList.size(); i ++) {
				final MyCalendar mc = mCalendarList.get(i);
				try {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Start and end are parsed as "yyyy-MM-dd HH:mm"; a value in any
								// other pattern ends that entry's thread through the logged
								// exception.
								intervalShow(new SimpleDateFormat("yyyy-MM-dd HH:mm"), mc, mc.getCalendarID());
							} catch (Exception e) {
							}
						}

						private void intervalShow(SimpleDateFormat dateFormat, MyCalendar mc, int calendarID) {
							try {
								Date sDate = dateFormat.parse(mc.getStartDateTime());
								long interval = getInterval(mc);
								
								Date eDate = dateFormat.parse(mc.getEndDateTime());
								
								long s = sDate.getTime() - interval;
								long e = eDate.getTime();
								boolean isStop = false;
								// Repeats the reminder every 2 s from the start less the lead
								// until the end. The stop flag is read again from
								// the shared list by calendar ID, so setting isStop on a matching
								// entry ends this loop.
								while (mNow.getTime() >= s && mNow.getTime() <= e
										&& !isStop) {
									showRemind(mc, calendarID);
									Thread.sleep(1000 * 2);
									mNow = Calendar.getInstance().getTime();
									
									for (MyCalendar mCalendar : mCalendarList) {
										if (mCalendar.getCalendarID() == mc.getCalendarID())
											isStop = mCalendar.isStop();
									}
								}
							} catch (Exception e) {
								Log.e("CalendarService", "Reminder failed for calendar " + calendarID, e);
							}
						}
					}).start();
				} catch (Exception e) {}
			}
		}};
		
	private void startService(){
		mNow = Calendar.getInstance().getTime();
		ncManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		new Thread(runnable).start();
	}
	
	private void showRemind(MyCalendar mCalendar, int calendarID) {
		Intent intent = new Intent(mContext, NewCalendarActivity.class);
		Bundle mBundle = new Bundle();
		mCalendar.setCalendarID(calendarID);
		mBundle.putSerializable("Calendar", mCalendar);
		mBundle.putBoolean("notification", true);
		intent.putExtras(mBundle);
		
		Notification nc = new Notification();
		nc.flags = Notification.FLAG_SHOW_LIGHTS;
		nc.ledARGB = Color.GREEN;
		nc.ledOnMS = 1000;
		nc.ledOffMS = 1000;
		nc.icon = R.drawable.ic_logo;
		
		nc.flags |= Notification.FLAG_AUTO_CANCEL;
		nc.tickerText = mCalendar.getSubject() + "("
				+ mContext.getResources().getString(R.string.app_name) + ")";
		nc.when = System.currentTimeMillis();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// calendarID serves as both the request code and the notification ID. Each entry therefore
		// keeps its own notification, later reminders replace the earlier one, and
		// FLAG_UPDATE_CURRENT refreshes the extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, calendarID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		nc.setLatestEventInfo(this, mContext.getResources().getString(
				R.string.app_name), mCalendar.getSubject(), contentIntent);
		
		ncManager.notify(calendarID, nc);
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent == null)
			return ;
		
		Serializable s = intent.getSerializableExtra("Calendar");
		
		if (s == null)
			return ;
		
		@SuppressWarnings("unchecked")
		List<MyCalendar> nc = (List<MyCalendar>) s;
		CalendarService.mCalendarList.addAll(nc);
		// The pause arrives as a float and is truncated to whole milliseconds; 0 makes the
		// runnable start checking at once.
		mPause = (long) intent.getFloatExtra("Pause", 0);
		
		if (CalendarService.mCalendarList == null || CalendarService.mCalendarList.size() == 0)
			return;
		
		for (int i = 0; i < CalendarService.mCalendarList.size(); i++) {
			MyCalendar mc = CalendarService.mCalendarList.get(i);
			// Removing an entry shifts the next one into slot i, so i is stepped back to examine
			// it. For example, timeType 0 with value 3 gives 180,000 ms, which is below 300,000,
			// so that entry is removed.
			if (getInterval(mc) < MINI_TIME) {
				CalendarService.mCalendarList.remove(i);
				i--;
			}
		}
		
		if (CalendarService.mCalendarList.size() == 0)
			return ;
		
		// mContext has to be set before the threads start, because showRemind builds its intent
		// and notification texts from it.
		mContext = this;
		startService();
	}
	
	// timeType: 0 分钟, 1 小时, 其他 天；返回毫秒
	static long getInterval(MyCalendar mc){
		int timeType = mc.getTimeType();
		float timeValue = mc.getTimeValue();
		long interval = 0;

		if (timeType == 0) {
			interval = (long) (timeValue * 60 * 1000);
		} else if (timeType == 1) {
			// Example: 0.5 hours gives 0.5 × 3,600,000 = 1,800,000 ms; the long cast drops any
			// fractional millisecond.
			interval = (long) (timeValue * 60 * 60 * 1000);
		} else {
			interval = (long) (timeValue * 24 * 60 * 60 * 1000);
		}
		return interval;
	}
	

	@Override
	public IBinder onBind(Intent intente) {
		// Returns null, so the service cannot be bound and is driven only through start intents.
		return null;
	}
	
}
