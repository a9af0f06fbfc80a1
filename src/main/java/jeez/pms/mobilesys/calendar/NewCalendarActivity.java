/*
 * Screen for creating a calendar entry or viewing an existing one. onCreate first finds the views,
 * then fills the reminder spinner, then fills the fields from an optional MyCalendar intent extra,
 * and finally downloads that entry's accessories. The order matters: fillData reads the spinner
 * adapter, and loadAccessories reads mCalendar. Saving builds a MyCalendar from the form and posts
 * it as XML through AddCalendarsAsync; on success it stores the entry in CalendarDb and starts
 * CalendarService. Save, delete, stop and accessory tasks post numbered messages to one Handler,
 * so their results are applied on the main thread.
 */
package jeez.pms.mobilesys.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jeez.pms.adapter.AccessoriesAdapter;
import jeez.pms.adapter.SpinnerAdapter;
import jeez.pms.asynctask.AddCalendarsAsync;
import jeez.pms.asynctask.DeleteCalendarAsync;
import jeez.pms.asynctask.DownloadAccessoryAsync;
import jeez.pms.asynctask.DownloadCalendarAccessoriesAsync;
import jeez.pms.asynctask.StopCalendarAsync;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.MyCalendar;
import jeez.pms.common.CalendarDb;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.PhotoActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.SelectBussinessUnitActivity;
import jeez.pms.mobilesys.SelectCustomerActivity;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.DropdownList;
import jeez.pms.view.TextBox;

public class NewCalendarActivity extends BaseActivity {
	/**
	 * Index into the reminder list that fillRemind selects by default; fillData may then select a
	 * different item for an existing calendar.
	 */
	private final int DEFAULT_INVERTAL = 4;
	private final int REQUESTCODE = 0; // 选择参与人
	private final int PHOTO_RESULT_CODE = 1;

	private Context mContext;
	private Button mButtonList, mDelete;
	private TextView mTitle;
	private TextBox mSubject, mAddress, mAutoJoin, mStartTime, mEndTime, mRemark;
	private Spinner mSpRemind;
	private Button mSave, mStop;
	private Button mPhoto;
	private AccessoryView av_checkwork; // 附件
	private ImageView mIvStartTime, mIvEndTime, mIvJoin;
	/**
	 * After a participant pick, both hold comma-terminated lists such as "7,9,"; getValues and the
	 * join text box drop the final character.
	 */
	private String mEmployeeID = "", mEmployeeNames = "";
	/**
	 * Null when creating a new entry; fillData sets it from the "Calendar" extra, and save,
	 * delete, stop and accessory loading read it.
	 */
	private MyCalendar mCalendar;
	/**
	 * Greater than zero means the entry already exists on the server, which hides save and
	 * accessory add; after a save it takes the ID returned by the task.
	 */
	private int mCalendarID;
	/**
	 * Written only by isTimeOut when the end text parses; saveToLocal reads it to decide whether a
	 * reminder is scheduled.
	 */
	private boolean mIsTimeOut;
	private SpinnerAdapter mSpinnerAdapter;

	/**
	 * The same list instance that av_checkwork is bound to and that getValues hands to the
	 * calendar as images; message 11 refills it in place.
	 */
	private List<Accessory> accessories = new ArrayList<Accessory>();// 附件
	private ImageButton bt_back;
	/**
	 * Camera picture path, delivered by handler message 8000 and passed to the drawing editor when
	 * request 30 returns.
	 */
	private String theLarge = "";
	
	/* 附件ListView 使用start */
	private List<Accessory> mAccessories;// 存放附件列表的list
	private PopupWindow mPopupWindow;
	/* 附件ListView 使用over */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call comes ahead of
		// super.onCreate and setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_calendar);
		CommonHelper.initSystemBar(this);
		mContext = this;
		AppManager.getAppManager().addActivity(this);
		CrashHandler.getInstance().init(this);
		// The order of these calls matters: fillRemind inside setFeature creates mSpinnerAdapter,
		// which fillData iterates, and fillData sets mCalendar, which loadAccessories needs.
		initView();
		setFeature();
		fillData();
		loadAccessories();
	}

	private void loadAccessories() {
		// Only an existing calendar has accessories to fetch; the result reaches the handler as
		// message 11 through downloadOkListener.
		if (mCalendar != null) {
			DownloadCalendarAccessoriesAsync task = new DownloadCalendarAccessoriesAsync(
					mContext, mCalendar.getAccessoriesID());
			task.OkListenerSource.addListener(downloadOkListener);
			task.FailedListenerSource.addListener(downloadFailedListener);
			task.execute();
		}
	}

	private MyEventListener downloadOkListener = new MyEventListener() {
		public void doEvent(Object source, Object obj) {
			// A null result posts nothing, so the accessory view keeps the list bound in initView.
			if (obj != null) {
				Message msg = handler.obtainMessage();
				msg.obj = obj;
				msg.what = 11;
				handler.sendMessage(msg);
			}
		}
	};

	private MyEventListener downloadFailedListener = new MyEventListener() {
		public void doEvent(Object source, Object obj) {
		}
	};

	/**
	 * Reads the intent extras Calendar, joins, joinIds, notification, FromMyApprove and starttime;
	 * mSpinnerAdapter must already exist.
	 */
	private void fillData() {
		Intent intent = getIntent();
		Serializable obj = intent.getSerializableExtra("Calendar");
		boolean isNotification = intent.getBooleanExtra("notification", false);
		// An entry opened from a notification is read-only, so save is hidden whatever the
		// branches below decide.
		if (isNotification) {
			mSave.setVisibility(View.GONE);
		}
		if (obj != null) {
			mCalendar = (MyCalendar) obj;
			String joinNames = intent.getStringExtra("joins");
			// 把需要参与人的imid取出来
			mEmployeeID = intent.getStringExtra("joinIds");
			if (!TextUtils.isEmpty(mEmployeeID)) {
				Log.i("joinids", mEmployeeID);
			}
			// 如果有CalendarID，说明该日程已添加到Server上了
			mCalendarID = mCalendar.getCalendarID();
			if (mCalendarID > 0) {
				mSave.setVisibility(View.GONE);
				// 没有修改操作，暂无法修改日程附件，屏闭添加附件按钮
				mPhoto.setVisibility(View.GONE);
				av_checkwork.setAddBtnVisible(false);
			}

			// If parsing throws, any time not yet parsed stays 0; an end of 0 keeps the stop
			// button hidden.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			long startDateTime = 0, endDateTime = 0;
			try {
				startDateTime = sdf.parse(mCalendar.getStartDateTime())
						.getTime();
				endDateTime = sdf.parse(mCalendar.getEndDateTime()).getTime();
			} catch (Exception ex) {
			}
			Date currentDate = Calendar.getInstance().getTime();
			// Stop is offered only while now lies inside [start, end], with both ends inclusive.
			if (currentDate.getTime() >= startDateTime
					&& currentDate.getTime() <= endDateTime) {
				mStop.setVisibility(View.VISIBLE);
			}

			mDelete.setVisibility(View.VISIBLE);
			mButtonList.setVisibility(View.GONE);
			mSubject.setText(mCalendar.getSubject());
			mAddress.setText(mCalendar.getAddress());
			if (!TextUtils.isEmpty(joinNames)) {
				mAutoJoin.setText(joinNames);
			}
			mStartTime.setText(mCalendar.getStartDateTime());
			mEndTime.setText(mCalendar.getEndDateTime());
			mRemark.setText(mCalendar.getContent());
			// 选择提前提醒时间
			int id = 0;
			// Walks the reminder options in adapter order, with id tracking the position. Example:
			// timeType 1 and timeValue 2 select the option tagged b2. timeValue is cast to int, so
			// a fractional value never matches and the default index stays selected.
			for (ContentValue cv : mSpinnerAdapter.list) {
				String value = cv.getTag();
				int timeValue = (int) mCalendar.getTimeValue();
				int timeType = mCalendar.getTimeType();
				// 根据提前提醒时间来选择
				if (value.startsWith("a")) {
					int min = Integer.parseInt(value.replace("a", ""));
					if (timeType == 0 && min == timeValue) {
						mSpRemind.setSelection(id);
						break;
					}
				} else if (value.startsWith("b")) {
					int hour = Integer.parseInt(value.replace("b", ""));
					if (timeType == 1 && hour == timeValue) {
						mSpRemind.setSelection(id);
						break;
					}
				} else {
					// Any tag not starting with a or b is treated as days: its c is removed before
					// parsing, and it matches any timeType other than 0 and 1.
					int day = Integer.parseInt(value.replace("c", ""));
					if (timeType != 0 && timeType != 1 && day == timeValue) {
						mSpRemind.setSelection(id);
						break;
					}
				}
				id++;
			}
		}
		// 如果是从承办人审批，查看日程，对其进行隐藏操作
		boolean state = intent.getBooleanExtra("FromMyApprove", false);
		if (state) {
			mSave.setVisibility(View.GONE);
			// 携带附件，暂不需要修改，屏闭添加附件按钮。
			mPhoto.setVisibility(View.GONE);
			av_checkwork.setAddBtnVisible(false);
		}

		// A starttime extra overrides the start field, even one just filled from the calendar.
		String startDateTime = intent.getStringExtra("starttime");
		if (!TextUtils.isEmpty(startDateTime)) {
			mStartTime.setText(startDateTime);
		}
	}

	private void initView() {
		av_checkwork = $(AccessoryView.class, R.id.av_calendar);
		// Binding here gives the view the same list that message 11 later refills; a bind failure
		// is only printed.
		av_checkwork.bindActivityAndHandler(this, handler);
		try {
			av_checkwork.bind(accessories);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mTitle = $(TextView.class, R.id.titlestring);
		mButtonList = $(Button.class, R.id.bt_tlist);
		mButtonList.setVisibility(View.GONE);
		mSubject = $(TextBox.class, R.id.et_subject);
		mAddress = $(TextBox.class, R.id.et_calendar_address);
		mAutoJoin = $(TextBox.class, R.id.auto_join);
		mStartTime = $(TextBox.class, R.id.et_calendar_starttime);
		mEndTime = $(TextBox.class, R.id.et_calendar_endtime);
		// The dropdown wraps a Spinner, and only that inner Spinner is kept.
		mSpRemind = $(DropdownList.class, R.id.sp_remind).getSp();
		mRemark = $(TextBox.class, R.id.et_calendar_remark);
		mSave = $(Button.class, R.id.btn_calendar_Save);
		mPhoto = $(Button.class, R.id.btn_calendar_photo);
		mIvStartTime = $(ImageView.class, R.id.iv_select_starttime);
		mIvEndTime = $(ImageView.class, R.id.iv_select_endtime);
		mIvJoin = $(ImageView.class, R.id.btn_join);
		mStop = $(Button.class, R.id.btn_calendar_stop);

		mButtonList.setOnClickListener(buttonClickListener);
		mIvStartTime.setOnClickListener(buttonClickListener);
		mIvEndTime.setOnClickListener(buttonClickListener);
		mIvJoin.setOnClickListener(buttonClickListener);
		mSave.setOnClickListener(buttonClickListener);
		mStop.setOnClickListener(buttonClickListener);
		mPhoto.setOnClickListener(buttonClickListener);
		// Every change to the end text, whether typed or set by the start-time dialog, rechecks
		// expiry through isTimeOut.
		mEndTime.getEditText().addTextChangedListener(endTimeChangeListener);
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mDelete = $(Button.class, R.id.btn_calendar_delete);
		mDelete.setOnClickListener(buttonClickListener);
	}

	private void stopCalendarService() {
		// Requires an entry that exists on the server; the outcome goes to handler message 3 on
		// success or 4 on failure.
		if (mCalendar != null && mCalendar.getCalendarID() > 0) {
			StopCalendarAsync task = new StopCalendarAsync(mContext,
					mCalendar.getCalendarID());
			task.OkListenerSource.addListener(new MyEventListener() {
				public void doEvent(Object source, Object obj) {
					handler.sendEmptyMessage(3);
				}
			});
			task.FailedListenerSource.addListener(new MyEventListener() {
				public void doEvent(Object source, Object obj) {
					handler.sendEmptyMessage(4);
				}
			});
			task.execute();
		}
	}

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int cid = v.getId();
			if (cid == R.id.btn_calendar_Save) {
				save();
			} else if (cid == R.id.iv_select_starttime) {
				Dialog dialog = showdatedialog(mStartTime.getEditText(),
						mContext);// 公用方法
				// 选择开始时间后，结束时间默认为开始时间加30分钟
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						String time = mStartTime.getText().toString();
						if (!TextUtils.isEmpty(time)) {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm");
							try {
								long date = sdf.parse(time).getTime();
								// Adds 30 minutes in milliseconds; for example, a start of 23:50
								// yields 00:20 on the following day, because Date rolls over.
								date += 1000 * 60 * 30;
								Date end = new Date(date);
								// Date counts months from zero and years from 1900, hence +1 and
								// +1900; the day is not zero-padded, unlike month, hour and
								// minute.
								mEndTime.setText((end.getYear() + 1900) + "-"
										+ CommonHelper.doubleFormat(end
												.getMonth()
												+ 1)
										+ "-"
										+ end.getDate()
										+ " "
										+ CommonHelper.doubleFormat(end
												.getHours())
										+ ":"
										+ CommonHelper.doubleFormat(end
												.getMinutes()));
							} catch (ParseException e) {
							}
						}
					}
				});
			} else if (cid == R.id.iv_select_endtime) {
				showdatedialog(mEndTime.getEditText(), mContext);// 公用方法
			} else if (cid == R.id.btn_join) {
				selectEmployee();
			} else if (cid == R.id.bt_tlist) {
				list();
			} else if (cid == R.id.btn_calendar_delete) {
				delete();
			} else if (cid == R.id.btn_calendar_stop) {
				stopCalendarService();
			} else if (cid == R.id.btn_calendar_photo) {
				av_checkwork.showdialogAddAcc(handler);
			} else if (cid == R.id.bt_back) {
				finish();
			}
		}

		private void photo() {
			int id = 0;
			if (mCalendar != null) {
				id = mCalendar.getID();
			}
			startPreview(mContext, PhotoActivity.class, "c_", id, Select_PHOTO);
		}
	};

	protected void delete() {
		// The negative slot carries the confirm label and the delete listener, while the positive
		// slot only cancels.
		AlertDialog ad = new AlertDialog.Builder(mContext).create();
		ad.setTitle("提示");
		ad.setMessage("确定要删除吗?");
		ad.setButton(AlertDialog.BUTTON_NEGATIVE, "确定", dialogOkListener);
		ad.setButton(AlertDialog.BUTTON_POSITIVE, "取消", dialogCancelListener);
		ad.show();
	}

	private DialogInterface.OnClickListener dialogOkListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			deleteServer();
		}
	};

	private DialogInterface.OnClickListener dialogCancelListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	private void deleteServer() {
		// The delete is keyed by subject, start, end and server ID; a failure posts message 1,
		// which hides the loading bar.
		loading(mContext, "正在刪除...");
		DeleteCalendarAsync task = new DeleteCalendarAsync(mContext,
				mCalendar.getSubject(), mCalendar.getStartDateTime(),
				mCalendar.getEndDateTime(), mCalendarID);
		task.OkListenerSource.addListener(okDeleteListener);
		task.FailedListenerSource.addListener(new MyEventListener() {
			public void doEvent(Object source, Object obj) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = "删除失败";
				handler.sendMessage(msg);
			}
		});
		task.execute();
	}

	private MyEventListener okDeleteListener = new MyEventListener() {
		public void doEvent(Object source, Object obj) {
			// The task result is read as text, and only "true" in any letter case counts as
			// deleted; both outcomes post message 2, which closes the screen.
			boolean deleted = Boolean.parseBoolean(obj.toString());
			Message msg = handler.obtainMessage();
			msg.what = 2;
			if (deleted) {
				msg.obj = "删除成功";
			} else {
				msg.obj = "删除失败";
			}
			handler.sendMessage(msg);
		}
	};

	private void save() {
		saveToServer();
	}

	/**
	 * getValues returns null after alerting on a missing field, and then nothing is sent; the last
	 * task argument is true only when creating a new entry.
	 */
	private void saveToServer() {
		MyCalendar calendar = getValues();
		if (calendar == null) {
			return;
		}
		String xml = CommonHelper.createCalendarXml(calendar);
		Log.i("xml", xml);
		loading(mContext, "正在提交...");
		AddCalendarsAsync task = new AddCalendarsAsync(mContext, xml,
				mCalendar == null);
		task.OkListenerSource.addListener(okListener);
		task.FailedListenerSource.addListener(failedListener);
		task.execute();
	}

	private MyEventListener okListener = new MyEventListener() {
		public void doEvent(Object source, Object obj) {
			Message msg = handler.obtainMessage();
			msg.what = 0;
			// The result must be integer text; handler message 0 stores it in mCalendarID before
			// the local save.
			msg.arg1 = Integer.parseInt(obj.toString());
			handler.sendMessage(msg);
		}
	};

	private MyEventListener failedListener = new MyEventListener() {
		public void doEvent(Object source, Object obj) {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Runs after a successful server save and rebuilds the calendar from the form, so it now
	 * carries the ID the server returned.
	 */
	private void saveToLocal() {
		MyCalendar calendar = getValues();
		if (calendar == null) {
			return;
		}
		CalendarDb db = new CalendarDb(mContext);
		// 如果是编辑，先删除，再新建。
		if (mCalendar != null) {
			db.delete(mCalendar.getSubject(), mCalendar.getStartDateTime(),
					mCalendar.getEndDateTime());
		}
		int ID = db.insert(calendar, mEmployeeNames);
		// An insert ID of zero or less leaves the screen open with no alert and no reminder.
		if (ID > 0) {
			int tType = calendar.getTimeType(); // 获取 时间类型
			float tValue = calendar.getTimeValue();// 获取 时间值
			String time = null;
			// Type 0 means minutes, type 1 hours, and anything else days, matching the tag letters
			// parsed in getValues; the value is truncated to int for the message.
			if (tType == 0) {
				time = (int) tValue + "分钟";
			} else if (tType == 1) {
				time = (int) tValue + "小时";
			} else {
				time = (int) tValue + "天";
			}
			if (mIsTimeOut) { // 如果日程已经过期，不做提醒操作
				alert("由于该日程已经过期，所以不会提醒!");
			} else {
				alert("保存成功,将提前" + time + "提醒", true);
			}

			// The local row ID replaces the server ID on this copy before the copy is handed to
			// the service.
			calendar.setCalendarID(ID);
			if (!mIsTimeOut) { // the reminder service waits until the start less the reminder's lead
				ArrayList<MyCalendar> saved = new ArrayList<MyCalendar>();
				saved.add(calendar);
				Date start = CommonHelper.parseDate(calendar.getStartDateTime());
				// Example: with a start of 10:00, now 09:00 and an interval of 1,800,000, the
				// pause is 1,800,000. A start already inside the lead gives a negative value,
				// which Math.max clamps to 0. An unparsable start gives 0.
				long pause = start == null ? 0 : start.getTime() - CalendarService.getInterval(calendar) - System.currentTimeMillis();
				startService(new Intent(mContext, CalendarService.class).putExtra("Calendar", saved).putExtra("Pause", (float) Math.max(0, pause)));
			}

			// Result code 2 is the same code that delete and stop return to the caller.
			setResult(2);
			finish();
		}
	}

	/**
	 * Builds a fresh MyCalendar from the form; it returns null after alerting and focusing the
	 * first missing required field, checked in the order subject, start, end.
	 */
	private MyCalendar getValues() {
		MyCalendar calendar = new MyCalendar();
		String subject = mSubject.getText().toString();
		if (TextUtils.isEmpty(subject)) {
			alert("请输入主题!");
			mSubject.requestFocus();
			return null;
		}
		calendar.setSubject(subject);
		calendar.setAddress(mAddress.getText().toString());
		// 截取字符串结尾的","
		String empsName = mAutoJoin.getText().toString();
		// A trailing comma left by a pick is cut off, so "A,B," becomes "A,B".
		if (!TextUtils.isEmpty(empsName)) {
			calendar.setEmployeeName(empsName.endsWith(",") ? empsName.substring(0,
					mAutoJoin.getText().toString().length() - 1) : empsName);
		}

		String startTime = mStartTime.getText().toString();
		String endTime = mEndTime.getText().toString();
		if (TextUtils.isEmpty(startTime)) {
			alert("请选择开始时间!");
			mStartTime.requestFocus();
			return null;
		}
		if (TextUtils.isEmpty(endTime)) {
			alert("请选择结束时间!");
			mEndTime.requestFocus();
			return null;
		}
		calendar.setStartDateTime(startTime);
		calendar.setEndDateTime(endTime);
		// 提醒时间的tag: a为分钟，b为小时，其余为天
		String value = mSpRemind.getSelectedView().getTag().toString();
		if (value.startsWith("a")) {
			calendar.setTimeType(0);
			float min = Float.parseFloat(value.replace("a", ""));
			calendar.setTimeValue(min);
		} else if (value.startsWith("b")) {
			calendar.setTimeType(1);
			float hour = Float.parseFloat(value.replace("b", ""));
			calendar.setTimeValue(hour);
		} else {
			calendar.setTimeType(2);
			float day = Float.parseFloat(value.replace("c", ""));
			calendar.setTimeValue(day);
		}
		// 内容
		calendar.setContent(mRemark.getText().toString());
		// 日程ID
		calendar.setCalendarID(mCalendarID);
		// 日程参与人
		if (!TextUtils.isEmpty(mEmployeeID)) {
			// Drops the last character, which is the comma onActivityResult appends; "7,9,"
			// becomes "7,9".
			calendar.setEmployees(mEmployeeID.substring(0,
					mEmployeeID.length() - 1));
		}
		// BeforeHowlong repeats the time value without its unit.
		calendar.setBeforeHowlong(calendar.getTimeValue());

		calendar.setImages(accessories);
		return calendar;
	}

	private void selectEmployee() {
		WorkerSelectActivity.selectstr.clear();
		SelectCustomerActivity.selectstr.clear();
		SelectBussinessUnitActivity.selectstr.clear();
		Intent intent = new Intent(mContext, WorkerSelectActivity.class);
		intent.putExtra("param", "more");
		startActivityForResult(intent, REQUESTCODE);
	}

	private static final int Select_PHOTO = 10;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultData) {
		// Requests 31 and 30 return a picked image and a camera image; both open the drawing
		// editor under 6789, with the camera path taken from theLarge.
		if (resultCode == Activity.RESULT_OK) {
			// 取得图片后进入涂鸦编辑界面
			if (requestCode == 31) {
				Intent intent = new Intent(mContext, ImageTuyaActivity.class);
				intent.putExtra("path", getUriString(this, resultData));

				intent.putExtra("position", 0);
				startActivityForResult(intent, 6789);

			} else if (requestCode == 30) {
				Intent intent = new Intent(mContext, ImageTuyaActivity.class);
				intent.putExtra("path", theLarge);

				intent.putExtra("position", 0);
				startActivityForResult(intent, 6789);
			}
		} else if (requestCode == 6789) {
			if (resultData == null) {
				return;
			}

			String path = resultData.getStringExtra("url");
			if (path != null && !path.equals("")) {
				av_checkwork.updateAccessoryView(path);
			}
		}

		// The participant branch below reads extras from the result, so it needs data.
		if (resultData == null) {
			return;
		}
		if (requestCode == REQUESTCODE) {
			String empID = resultData.getStringExtra("id");
			String empName = resultData.getStringExtra("name");
			// The picker returns semicolon-separated ids and names, so "7;9" becomes "7,9,". An
			// empty id text yields a lone ",". Ids and names are split separately, and their
			// counts are not compared.
			String[] empsid = empID.split(";");
			String[] empsname = empName.split(";");
			String emps = "";
			for (int i = 0; i < empsid.length; i++) {
				emps += empsid[i] + ",";
			}
			mEmployeeID = emps;
			String names = "";
			for (int i = 0; i < empsname.length; i++) {
				names += empsname[i] + ",";
			}
			mEmployeeNames = names;

			// Shows the names without the trailing comma appended above.
			mAutoJoin.setText(mEmployeeNames.substring(0,
					mEmployeeNames.length() - 1));
		}
		super.onActivityResult(requestCode, resultCode, resultData);
	}

	private void list() {
		Intent intent = new Intent(mContext, MyApplicationActivity.class);
		intent.putExtra("EntityID", 2271098);
		intent.putExtra("Title", "我的日程");
		startActivity(intent);
	}

	private void setFeature() {
		mTitle.setText("日程");
		setSaveButtonState(mContext, mSave, isUnderLine);
		fillRemind();
	}

	/**
	 * Records in mIsTimeOut whether the end time is before now, and warns when it is; text that
	 * does not parse leaves mIsTimeOut unchanged. It returns false in every case.
	 */
	private boolean isTimeOut() {
		boolean isTimeOut = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date end;
		try {
			end = sdf.parse(mEndTime.getText().toString());
			Date cureent = Calendar.getInstance().getTime();
			isTimeOut = end.getTime() < cureent.getTime();
			mIsTimeOut = isTimeOut;
			if (isTimeOut) {
				alert("注意：该日程已经过期", true);
			}
		} catch (ParseException e) {
			Log.e("jeez", e.toString());
		}
		return false;
	}

	private TextWatcher endTimeChangeListener = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			isTimeOut();
		}
	};

	private void fillRemind() {
		List<ContentValue> allAlertTime = CommonHelper.getCalendarRemind();
		mSpinnerAdapter = new SpinnerAdapter(mContext, 0, allAlertTime);
		mSpRemind.setAdapter(mSpinnerAdapter);
		// Selecting index 4 requires the reminder list to hold at least five entries.
		mSpRemind.setSelection(DEFAULT_INVERTAL);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Message codes: 0 server save done, 1 error text, 2 delete result, 3 stop done, 4 stop
	 * failed, 11 downloaded accessories, 8000 camera path. Every code ends in hideLoadingBar.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mCalendarID = msg.arg1;
				// saveToLocal finishes the activity on success, yet the broadcast below is still
				// sent, because finish only schedules the close.
				saveToLocal();
				
				//通知日历主界面接收数据
				 Intent intent = new Intent();
				 intent.setAction("calendar");
				 mContext.sendBroadcast(intent);
			} else if (msg.what == 1) {
				String error = (String) msg.obj;
				// A null text skips the alert but still hides the loading bar.
				if (error != null)
					alert(error);
				hideLoadingBar();
			} else if (msg.what == 2) {
				// 通知日历主界面接收数据
				Intent intent = new Intent();
				intent.setAction("calendar");
				mContext.sendBroadcast(intent);

				alert(msg.obj.toString());
				// 通知日历列表重压数据
				setResult(2);
				finish();
			} else if (msg.what == 3) {
				// Clears the local notification for this entry before closing.
				CommonHelper.stopCalendarNotification(
						mCalendar.getCalendarID(), mContext);
				alert("该日程已经停止!");
				setResult(2);
				finish();
			} else if (msg.what == 4) {
				// stopCalendarService sends an empty message, so obj is null there and the failure
				// text ends with an empty detail.
				String result = msg.obj == null ? "" : msg.obj.toString();
				alert("停止失败，失败信息：" + result, true);
			} else if (msg.what == 11) {
				if (msg.obj != null) {
					try {
						@SuppressWarnings("unchecked")
						List<Accessory> list = (List<Accessory>) msg.obj;
						// The list is emptied and refilled rather than replaced, so av_checkwork
						// keeps the same instance; bind runs only when there are items.
						accessories.clear();
						if (list != null && list.size() > 0) {
							accessories.addAll(list);
						}
						if (accessories != null && accessories.size() > 0) {
							av_checkwork.bind(accessories);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what == 8000) {
				theLarge = (String) msg.obj;
			}
			hideLoadingBar();
		}
	};

	private View.OnClickListener accessoryButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View convertView = LayoutInflater.from(mContext).inflate(
					R.layout.drop_down_list, null);
			ListView mListView = (ListView) convertView
					.findViewById(R.id.lv_items);
			mListView.setDividerHeight(8);
			mListView.setDivider(null);
			AccessoriesAdapter adapter = new AccessoriesAdapter(mContext, 0,
					mAccessories);
			mListView.setAdapter(adapter);
			adapter.OnListItemListener.addListener(accssoriesListItemClick);

			mPopupWindow = new PopupWindow(convertView, 36, 0, true);
			mPopupWindow
					.setBackgroundDrawable(getResources().getDrawable(R.color.popupWin));
			mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
			mPopupWindow.setOnDismissListener(onDismissListener);
			mPopupWindow.showAsDropDown(v, 20, 10);
		}
	};

	private MyEventListener accssoriesListItemClick = new MyEventListener() {
		public void doEvent(Object source, Object obj) {
			mPopupWindow.dismiss();
			Accessory accessory = (Accessory) obj;
			String path = "/sdcard/Jeez-cache" + File.separator + accessory.getFileName();
			File localfile = new File(path);
			if (isUnderLine) {
				if (localfile.exists()) {
					CommonHelper.openDownload(path, mContext, accessory.getFileType()
							.toLowerCase());
				}
			} else {
				if (!localfile.exists()) {
					loading(mContext, "正在打开...");
					DownloadAccessoryAsync task = new DownloadAccessoryAsync(
							mContext, accessory.getAccessoriesID(),
							accessory.getFileName(), accessory.getFileType());
					task.OkListenerSource.addListener(hideLoadingBarListener);
					task.FailedListenerSource
							.addListener(hideLoadingBarListener);
					task.execute();
				} else {
					CommonHelper.openDownload(path, mContext, accessory.getFileType()
							.toLowerCase());
				}
			}
		}
	};

	private MyEventListener hideLoadingBarListener = new MyEventListener() {
		public void doEvent(Object source, Object obj) {
			hideLoadingBar();
		}
	};

	private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {

		}
	};

	/* 附件ListView over */
}
