/*
 * Runs an employee's field-work record on a Baidu map: starting it with unit, address, reason and
 * contact, checking in with location uploads, ticking an elapsed-time clock, and ending it with a
 * work log that may start an approval workflow. Background tasks and listeners never touch views
 * directly; they post Messages whose what code selects a branch of the single handler, which
 * updates views and state on the main thread. That state is shared across methods: mOutWork,
 * mOutWorkID, the isStop/isEnd/isSignIn flags, the points list for the map and trackList for the
 * check-in list. On creation, an OutWork passed in the intent is shown at once; otherwise
 * unfinished records are queried (code 6), falling back to unstarted ones (code 10). Ending a
 * record posts code 2, and a positive message id then runs selectedUserAsync, approve,
 * IsAfterSelectedUser and possibly getSelectedUserList and dealSelectedUser, in that order.
 */
package jeez.pms.mobilesys.outwork;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.SigninTrackAdapter;
import jeez.pms.asynctask.AddOutWorkAsync;
import jeez.pms.asynctask.EmployeeLocationAsync;
import jeez.pms.asynctask.GetEmployeeLocatioinAsync;
import jeez.pms.asynctask.GetNotBeginOutWorkAsync;
import jeez.pms.asynctask.GetNotEndOutWorkAsync;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.UpdateOutWorkEndTimeAsync;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.EmployeeLocation;
import jeez.pms.bean.OutWork;
import jeez.pms.bean.OutWorks;
import jeez.pms.bean.Position;
import jeez.pms.bean.ResponseResult;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.OutWorkDb;
import jeez.pms.common.PhotoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.gps.JeezGPSService;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.TextBox;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Screen for one field-work record, whose state is chosen by fillData from the record's start and
 * end times.
 */
public class StartOutWorkActivity extends BaseActivity {
	private LinearLayout ll_outwork, ll_outwork_over;
	private ScrollView sc_outwork_over;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Button mStart, mList, mStop, mBack;
	private AutoCompleteTextView mOrg;
	private AutoCompleteTextView mAddress;
	private AutoCompleteTextView mContent;
	private AutoCompleteTextView mInputAddress;
	private AutoCompleteTextView mInputContent;
	private EditText et_worklog, mInputlinkPhone;
	private TextBox tb_worklog;
	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	private BDLocation mLocation;
	private AlertDialog alertDialog;
	private OutWork mOutWork;
	/**
	 * Id of the current record; 0 means none. It is set by addOkListener, case 0, fillData and
	 * onActivityResult, reset in case 2, and sent as OutID or Value to the location and track
	 * services.
	 */
	private int mOutWorkID = 0;
	private Dialog mAlertDialog;
	private Context mContext;
	/**
	 * Raw OutWork extra from the launching intent, cast into mOutWork when present.
	 */
	private Serializable selectedData;
	private TextView mtViewTip;

	private TextView mDate, mTime, mStartTime, mUserTime;
	private LinearLayout llDate;
	/**
	 * startPoint, endPoint and locationPoint are loaded once in onCreate and reused, so the
	 * location listener and localCenter can compare a marker's icon to locationPoint by identity.
	 */
	private BitmapDescriptor startPoint = null;
	private BitmapDescriptor endPoint = null;
	private BitmapDescriptor locationPoint = null;
	/**
	 * Marker currently standing for the user's position; replaced by case 0, by MyLocationListener
	 * and by localCenter when given locationPoint.
	 */
	private Marker mMarkerLocation;
	/**
	 * Latitude and longitude of the last fix stored by MyLocationListener; both stay 0 until a fix
	 * arrives, so a start marker placed earlier sits at 0,0.
	 */
	private double mLatitude;

	private double mLongitude;

	/**
	 * Track coordinates drawn as a polyline; case 8 rebuilds the list from the server and drawLine
	 * appends to it.
	 */
	private List<LatLng> points = new ArrayList<LatLng>();
	private Intent mLocatioinIntent;
	/**
	 * isStop ends the myTask loop; isEnd marks an ended record, which draws an end marker in case
	 * 8 and blocks startLocationService.
	 */
	private boolean isStop = false;
	private boolean isEnd = true;
	private boolean isUpdate = false;
	private boolean isStartLocation = false;
	private boolean isFirstLocation = true;
	private boolean isLocationOk = false;
	/**
	 * Set when a check-in starts so the upload listener also refreshes the check-in list; cleared
	 * once case 12 or 13 has shown the result.
	 */
	private boolean isSignIn = false;
	private boolean isHide = false;

	private Button btn_signin;
	private RelativeLayout rl_time, rl_startbtn, rl_out_unit;
	private LinearLayout ll_sign_stop, ll_outwork_items_content;
	private TextView tv_out_unit, tv_out_place, tv_out_reason, tv_out_linker, tv_out_linkphone;

	private Button btn_chehui;
	private ListView lv_track;

	/**
	 * Workflow message id returned when a record is ended (case 2); a positive value starts the
	 * approval steps.
	 */
	private int msgId;
	private String content, address, org, linker, linkphone;
	private Context cxt;
	/**
	 * Comma-separated ids of users chosen in WorkerSelectActivity, sent to approve and
	 * dealSelectedUser.
	 */
	private String mUserList = "";
	/**
	 * mBillID and htReturn come from the approval response in IsAfterSelectedUser and are passed
	 * on to the follow-up selection steps.
	 */
	private int mBillID;
	private String htReturn = "";

	/**
	 * Request code for the user picker opened before approval; AFTERSELECTEMPLOYEE serves the
	 * picker opened after it.
	 */
	private static final int SELECTEMPLOYEE = 3;

	private SigninTrackAdapter adapter;

	/**
	 * Rows of "time address" shown by adapter; it is changed only inside the handler, so the
	 * adapter sees changes on the main thread.
	 */
	private List<String> trackList = new ArrayList<String>();
	private ImageView iv_outwork_arrow;
	private boolean isExp = false;

	/**
	 * After a location upload succeeds, redraws the track from the server (code 8), and for a
	 * check-in also reloads the check-in list (code 12).
	 */
	MyEventListener employeeLocationOkListener = new MyEventListener() {

		@Override
		public void doEvent(Object sender, Object param) {
			// 上传经纬度成功
			if (isSignIn) {
				getEmployeeLocatioin();
				getPositionInfo();
			} else {
				getEmployeeLocatioin();
			}

		}

	};

	/**
	 * Upload failure goes to case 1 with arg1 0, so the error is shown without reopening the info
	 * dialog.
	 */
	MyEventListener employeeLocationFailedListener = new MyEventListener() {

		@Override
		public void doEvent(Object sender, Object param) {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = param;
			handler.sendMessage(msg);

		}
	};

	/**
	 * Shared click handler for start, list, stop, check-in and the unit row; the block after the
	 * if-chain runs after every one of these branches.
	 */
	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			if (view.getId() == R.id.btn_start) { // 开始
				Log.i(tag, "btn_start被点击");
				openInfoDialog();

			} else if (view.getId() == R.id.rl_out_unit) {
				// Toggles the address/reason details below the unit row and swaps the arrow image
				// to match.
				if (isExp) {
					isExp = false;
					iv_outwork_arrow.setImageResource(R.drawable.outwork_pull_selector);
					ll_place_reason.setVisibility(View.GONE);
				} else {
					isExp = true;
					iv_outwork_arrow.setImageResource(R.drawable.outwork_push_selector);
					ll_place_reason.setVisibility(View.VISIBLE);
				}

			} else if (view.getId() == R.id.btn_stop) { // 结束按钮
				// isStop is set once the log is submitted, so a cancelled dialog leaves the myTask
				// loop running.
				showLogDialog(); // 显示写日志的dialog

			} else if (view.getId() == R.id.btn_outwork_list) { // 外勤列表
				// Opens the record list with a title and a fixed entity id, then closes this
				// screen.
				Intent intent = new Intent(mContext, MyApplicationActivity.class);
				intent.putExtra("Title", "外勤列表");
				intent.putExtra("EntityID", 2271154);
				startActivityForResult(intent, RESULT_CODE);
				finish();
			} else if (view.getId() == R.id.btn_signin) {
				// Check-in uploads the last stored fix; saveLocationinfoToServer itself alerts and
				// hides the loading bar when there is none. requestLocation then asks for a fresh
				// fix for the map.
				loading(StartOutWorkActivity.this, "正在签到...");
				isSignIn = true;
				saveLocationinfoToServer(mLocation);// 上传经纬度信息
				mLocationClient.requestLocation();
			}

			// mLocatioinIntent is set only by startLocationService; when it exists, the background
			// service is stopped and an end marker is placed at the last fix.
			if (mLocatioinIntent != null) {
				stopService(mLocatioinIntent);
				LatLng s = new LatLng(mLatitude, mLongitude);
				MarkerOptions ooE = new MarkerOptions().position(s).icon(endPoint).zIndex(9).draggable(true);
				mBaiduMap.addOverlay(ooE);
			}

		}
	};

	private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			AutoCompleteTextView autoView = (AutoCompleteTextView) view;
			if (hasFocus) {
				autoView.showDropDown();
			} else {
				autoView.dismissDropDown();
			}
		}
	};

	/**
	 * Makes myTask compute the start-to-now offset newNow on its first tick only; case 0 sets it
	 * again for a new record.
	 */
	boolean isFirstStart = true;
	/**
	 * Milliseconds between the record's start time and the first timer tick.
	 */
	long newNow;
	/**
	 * Seconds counted by myTask since it started; case 0 resets it to 0.
	 */
	long perSecond;
	/**
	 * Main-thread dispatcher for every async result; the loading bar is hidden first, whatever the
	 * message code.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			hideLoadingBar();
			switch (msg.what) {
			case 0: // 开始

				try {

					// arg1 is the new record id parsed in addOkListener; when it is 0 the tracking
					// setup is skipped but the layout below still switches to the started view.
					if (msg.arg1 != 0) {
						isStop = false;
						mOutWorkID = msg.arg1;

						getPositionInfo();

						long mills = System.currentTimeMillis();

						// The start time is shown as HH:mm:ss; myTask later joins this text with
						// mOutWork's date, but when mOutWork is null it counts perSecond alone.
						Date d = new Date(mills);
						SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
						mStartTime.setText(format.format(d));
						mBaiduMap.clear();

						// Resetting these flags makes the timer recompute its offset and marks the
						// record as started and not ended.
						isFirstStart = true;
						isStartLocation = true;
						isFirstLocation = true;
						isUpdate = false;
						final LatLng s = new LatLng(mLatitude, mLongitude);
						MarkerOptions ooA = new MarkerOptions().position(s).icon(startPoint).zIndex(9)
								.draggable(true);
						if (ooA != null) {
							mMarkerLocation = (Marker) mBaiduMap.addOverlay(ooA);
							mBaiduMap.addOverlay(ooA);
						}

						// Centres the map on the start point at zoom 19, the level used everywhere
						// the map is recentred.
						MapStatus ms = new MapStatus.Builder().target(s).zoom(19).build();

						MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(ms);
						mBaiduMap.setMapStatus(mapStatusUpdate);

						// Counter reset, isEnd cleared and location updates started before the
						// timer thread, so the first tick shows zero elapsed time.
						perSecond = 0;
						isEnd = false;
						mLocationClient.start();
						mLocationClient.requestLocation();
						Thread t = new Thread(myTask);
						t.start();
						alert("提交成功");
					}
					// The started layout shows the values that btnClick copied into org, address,
					// content, linker and linkphone.
					rl_startbtn.setVisibility(View.GONE);
					ll_sign_stop.setVisibility(View.VISIBLE);
					rl_out_unit.setVisibility(View.VISIBLE);
					tv_out_unit.setText(org);
					tv_out_place.setText(address);
					tv_out_reason.setText(content);
					tv_out_linker.setText(linker);
					tv_out_linkphone.setText(linkphone);
					adapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// Error display; arg1 1 comes only from addFailedListener and reopens the info dialog,
			// with the entered values kept, so the user can resubmit.
			case 1:
				if (msg.obj != null)
					alert(msg.obj.toString(), true);
				if (msg.arg1 == 1)
					openInfoDialog();
				break;

			// Record ended: the record and its fields are cleared, isStop halts the timer and the
			// start button returns.
			case 2: // 结束
				try {
					mOutWorkID = 0;
					mOutWork = null;
					isStop = true;
					isEnd = true;
					rl_startbtn.setVisibility(View.VISIBLE);
					ll_sign_stop.setVisibility(View.GONE);
					rl_out_unit.setVisibility(View.GONE);
					trackList.clear();
					adapter.notifyDataSetChanged();
					lv_track.setVisibility(View.GONE);
					org = "";
					address = "";
					content = "";
					linker = "";
					linkphone = "";
					if (mMarkerLocation != null)
						mMarkerLocation.remove();
					mBaiduMap.hideInfoWindow();
					isStartLocation = true;
					// obj is the end response, parsed as the workflow message id; a positive id
					// starts approval, otherwise pending records are loaded again. A non-numeric
					// response lands in the catch, which reports success and reloads.
					if (msg.obj != null) {
						Log.e("1", "msgid = " + msgId);
						msgId = Integer.parseInt(msg.obj.toString());
						Log.e("2", "msgid = " + msgId);
						if (msgId > 0) {
							agreeEndOutWork();
						} else {
							alert("处理成功");
							initData();
						}

					}

				} catch (Exception e) {
					alert("处理成功");
					initData();
				}

				break;
			case 3:
				if (msg.obj != null) {
					Location i = (Location) msg.obj;

				}
				break;
			case 4:
				if (msg.obj != null) {
					Location i = (Location) msg.obj;

				}
			// Draws the track when it has between 2 and 9999 points and moves the position marker
			// to the last point; drawLine posts this code after each append.
			case 5:
				try {
					if (points.size() > 1 && points.size() < 10000) {
						OverlayOptions ooPolyline5 = new PolylineOptions().width(10).color(0xAAFF0000)
								.points(points);
						mBaiduMap.addOverlay(ooPolyline5);
						mMarkerLocation.remove();
						mBaiduMap.hideInfoWindow();

						localCenter(points.get(points.size() - 1), locationPoint);
					}
				} catch (Exception e) {

				}
				break;
			// Result of hasNotEnd. An empty OutWorks document, matched by exact text, or a parse
			// failure falls back to querying unstarted records; otherwise the first record is
			// shown.
			case 6: // 查询未结束的外勤单
				if (msg.obj != null) {
					String xml = String.valueOf(msg.obj);
					Log.i("xml", xml);
					if (TextUtils.isEmpty(xml)) {
						return;
					}
					if (xml.equals("<?xml version='1.0' encoding='utf-8'?><OutWorks></OutWorks>")) {
						hasNotBegin();
						return;
					}
					try {
						OutWorks outworks = null;
						outworks = XmlHelper.deOutWorksSerialize(xml);

						if (outworks != null) {

							List<OutWork> works = outworks.getOutWorks();

							if (works != null && works.size() > 0) {
								mOutWork = works.get(0);
								fillData();
							}
						}
					} catch (Exception e) {

						hasNotBegin();

					}

				}
				break;
			case 7:

				if (msg.obj != null)
					alert(msg.obj.toString());
			// obj is a JSON array of objects with latitude and longitude. For 3 points: start
			// marker at the first, position marker (or none once ended) at the last, an end marker
			// there if ended, and a line through all 3. An empty array makes points.get(0) throw,
			// leaving the map cleared.
			case 8: // 地图打点
				try {
					// 清除以前的点
					mBaiduMap.clear();
					// The location client is stopped in onStop, so it is restarted here whenever a
					// track is redrawn.
					if (!mLocationClient.isStarted())
						mLocationClient.start();

					String json = "";
					if (msg.obj != null) {
						json = msg.obj.toString();
						JSONArray array = new JSONArray(json);
						points.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							LatLng p = new LatLng(obj.getDouble("latitude"), obj.getDouble("longitude"));

							points.add(p);
						}

					}
					localCenter(points.get(0), startPoint);

					if (isEnd) {
						localCenter(points.get(points.size() - 1), null);

					} else {
						localCenter(points.get(points.size() - 1), locationPoint);
					}

					if (isEnd) { // 结束
						MarkerOptions ooE = new MarkerOptions().position(points.get(points.size() - 1))
								.icon(endPoint).zIndex(9).draggable(true);
						mBaiduMap.addOverlay(ooE);
					}

					OverlayOptions ooPolyline8 = new PolylineOptions().width(10).color(0xAAFF0000).points(points);
					mBaiduMap.addOverlay(ooPolyline8);

				} catch (Exception e) {

				}

				break;
			// Formats elapsed milliseconds. For 3725000: sp 3725, hour 1 leaves 125, min 2 leaves
			// 5, sec 5; each part goes through CommonHelper.doubleFormat and is joined with
			// colons.
			case 9: // 更新时间
				if (msg.obj != null) {
					long sp = Long.parseLong(msg.obj.toString());
					sp = sp / 1000;

					long hour = 0;
					long min = 0;
					long sec = 0;

					if (sp >= 3600) {
						hour = sp / 3600;
						sp = sp - 3600 * hour;
					}

					if (sp >= 60) {
						min = sp / 60;
						sp = sp - 60 * min;
					}
					sec = sp;

					mTime.setText(CommonHelper.doubleFormat((int) hour) + ":"
							+ CommonHelper.doubleFormat((int) min) + ":"
							+ CommonHelper.doubleFormat((int) sec));
				}
				break;
			// Result of hasNotBegin; the first unstarted record is loaded and announced. A parse
			// failure leaves outworks null, and nothing changes.
			case 10: // 读取未开始的外勤单
				if (msg.obj != null) {
					String xml = String.valueOf(msg.obj);
					Log.i("outwork_xml", xml);
					OutWorks outworks = null;
					try {
						outworks = XmlHelper.deOutWorksSerialize(xml);
					} catch (Exception e) {
						outworks = null;
					}

					if (outworks != null) {

						List<OutWork> works = outworks.getOutWorks();

						if (works != null && works.size() > 0) {
							mOutWork = works.get(0);
							fillData();
							alert("已为你成功加载未开始的外勤单");
						}
					}

				}
				break;
			case 11:
				hasNotBegin();
				break;
			// obj is the list built by getPositionInfo. An empty list returns before the height is
			// set, so the list keeps its previous visibility. Otherwise its height follows the row
			// count and it scrolls to the top.
			case 12:
				if (msg.obj != null) {
					trackList.clear();
					trackList.addAll((List<String>) msg.obj);
					adapter.notifyDataSetChanged();
				}
				if (isSignIn) {
					alert("签到成功");
					isSignIn = false;
				}
				if (trackList.size() == 0) {
					Log.i(tag, "trackList.size = " + trackList.size());
					return;
				}
				Log.i(tag, "trackList.size = " + trackList.size());
				Log.i(tag, "lihua_trackList.size = " + trackList.size());
				setListViewHeight();
				adapter.notifyDataSetChanged();
				lv_track.setVisibility(View.VISIBLE);
				lv_track.setSelection(0);

				break;
			// A failed track fetch still confirms the check-in, because this follows a location
			// upload that succeeded.
			case 13:
				if (isSignIn) {
					alert("签到成功");
					isSignIn = false;
				}
				alert("获取轨迹出现异常");
				break;
			// Posted when dealSelectedUser fails; closes the screen.
			case 14:
				finish();
				break;
			// obj is the UserList string from selectedUserAsync, passed to the picker as key; the
			// picker's result returns under SELECTEMPLOYEE and then runs approve.
			case 100:// 弹出用户选择框
				hideLoadingBar();
				String userGroup = "";
				if (msg.obj != null) {
					userGroup = msg.obj.toString();
				}
				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				if (!TextUtils.isEmpty(userGroup)) {
					intent.putExtra("key", userGroup);
				}
				intent.putExtra("title", "选择用户");
				startActivityForResult(intent, SELECTEMPLOYEE);
				break;
			// The workflow needs no user choice, so approval runs at once.
			case 101:// 不需要选择用户时直接处理审批
				approve();
				break;
			default:
				if (msg.obj != null)
					alert(msg.obj.toString());

				break;
			}

		}

	};

	Runnable myTask = new Runnable() {

		public void run() {

			// Ticks once per second until isStop is set. The log submit, case 2, onDestroy and the
			// ended state in fillData all set it. Each tick posts what = 9 with the elapsed time in
			// milliseconds.
			while (!isStop) {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				try {
					Message msg = handler.obtainMessage();
					msg.what = 9;
					if (mOutWork == null) {

						msg.obj = perSecond * 1000;
					} else {
						// With a record loaded, elapsed time is (now at the first tick − record
						// start) + perSecond seconds: a record started 10 minutes before the first
						// tick gives newNow 600000, and after 5 ticks it posts 605000.
						// mOutWork.getDate() must be yyyy-MM-dd for the parse to succeed.
						String sUpdate = mOutWork.getDate() + " " + mStartTime.getText().toString();

						Date dStart = f.parse(sUpdate);
						if (isFirstStart) {
							long now = System.currentTimeMillis();
							newNow = now - dStart.getTime();

							isFirstStart = false;
						}

						long sp = perSecond;

						msg.obj = newNow + sp * 1000;

					}
					handler.sendMessage(msg);
					// perSecond grows after the sleep, so each posted value is one second behind
					// the next.
					Thread.sleep(1000);
					perSecond++;

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		};
	};

	private final int CONTENT_SIZE = 20;
	private AutoCompleteTextView mInputOrg;
	private AutoCompleteTextView mLinker;
	private AutoCompleteTextView mLinkPhone;
	private AutoCompleteTextView mInputLinker;
	/**
	 * Details row shown or hidden by the unit-row toggle in buttonClickListener.
	 */
	private LinearLayout ll_place_reason;
	private static final String tag = "StartOutWorkActivity";

	/**
	 * Confirm button of the info dialog. Unit, address and reason are required, and each missing
	 * one gets its own alert and focus; linker and phone may be empty. The values are copied into
	 * fields so case 0 can display them and a reopened dialog is prefilled.
	 */
	Button.OnClickListener btnClick = new Button.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (mInputOrg.getText().length() == 0) {
				alert("请输入单位");
				mInputOrg.requestFocus();
				return;
			}
			if (mInputAddress.getText().length() == 0) {
				alert("请输入地址");
				mInputAddress.requestFocus();
				return;
			}

			if (mInputContent.getText().length() == 0) {
				alert("请输入事由");
				mInputContent.requestFocus();
				return;
			}

			org = mInputOrg.getText().toString();

			content = mInputContent.getText().toString();
			address = mInputAddress.getText().toString();
			linker = mInputLinker.getText().toString();
			linkphone = mInputlinkPhone.getText().toString();

			hideInputSoft(mInputContent);
			mAlertDialog.dismiss();
			startLocation(true);

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, and the Baidu SDK is
		// initialised before initView creates the MapView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		cxt = this;
		CommonHelper.initSystemBar(this);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_start_out_work);
		startPoint = BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
		endPoint = BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
		locationPoint = BitmapDescriptorFactory.fromResource(R.drawable.location);

		mContext = this;
		isUnderLine = CommonHelper.getConfigSingleboolKey(this, "isUnderLine");
		// Sets the static flag that tells the background GPS service to stop while this screen
		// tracks the record itself.
		stopLocationService(); // 停护轨迹后台服务
		Serializable s = getIntent().getSerializableExtra("OutWork");
		selectedData = s;
		if (selectedData != null)
			mOutWork = (OutWork) selectedData;
		// initView must run before fillData, which writes into the views it looks up.
		initView();
		fillData();

		// Without an intent record, the server is asked for unfinished records (code 6), then
		// unstarted ones (code 10).
		if (mOutWork == null) // 查询未结束外勤
			initData();

		// The location client is built after fillData, and no fillData branch uses it.
		mLocationClient = CommonHelper.baiduLocation(this);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数

	}

	private void stopLocationService() {
		JeezGPSService.StopSercvice = true;
	}

	/**
	 * 上传坐标至服务器
	 * 
	 * @param bdLocation
	 */
	private void saveLocationinfoToServer(BDLocation bdLocation) {
		if (mLocation == null) {
			alert("定位失败,请重试");
			hideLoadingBar();
			return;
		}

		List<EmployeeLocation> list = new ArrayList<EmployeeLocation>();

		EmployeeLocation location = new EmployeeLocation();

		location.setOutID(mOutWorkID);
		location.setEmployeeID(CommonHelper.getConfigSingleIntKey(mContext, Config.EMPLOYEEID));
		location.setType(0);
		location.setLatitude(mLocation.getLatitude());
		location.setLongitude(mLocation.getLongitude());
		list.add(location);

		String xml = CommonHelper.createEmployeeLocationListXml(list);

		EmployeeLocationAsync async = new EmployeeLocationAsync(getApplicationContext(), xml);
		async.OkListenerSource.addListener(employeeLocationOkListener);
		async.FailedListenerSource.addListener(employeeLocationFailedListener);
		async.execute();
	}

	private void initData() {

		hasNotEnd(); // 查询未结束的外勤单
	}

	/**
	 * With no record, shows the start button. Otherwise picks one of three states from the times:
	 * a start of 00:00:00 means not begun; a start with an end of 00:00:00 means in progress,
	 * which starts a timer thread and a track-list fetch; both set means ended, shown read-only.
	 * The map coordinates are then fetched (code 8).
	 */
	private void fillData() {
		if (mOutWork == null) {
			Log.i(tag, "还未开始 ,OutWork = null");
			ll_outwork_over.setVisibility(View.GONE);
			sc_outwork_over.setVisibility(View.GONE);
			ll_outwork.setVisibility(View.VISIBLE);

			rl_startbtn.setVisibility(View.VISIBLE);
			ll_sign_stop.setVisibility(View.GONE);
			rl_out_unit.setVisibility(View.GONE);
			lv_track.setVisibility(View.GONE);
			isEnd = false;
			isStop = false;

			isStartLocation = false;
		}

		if (mOutWork != null) {
			if (mOutWork.getMsgID() > 0) {
				btn_chehui.setVisibility(View.VISIBLE);
			}

			org = mOutWork.getCustomer();
			content = mOutWork.getEventItem();
			linker = mOutWork.getLinker();
			linkphone = mOutWork.getLinkPhone();

			isUpdate = true;

			int outID = mOutWork.getOutWorkID();
			mOutWorkID = outID;
			String sTime = mOutWork.getStartTime();
			mStartTime.setText(sTime);

			String endTime = mOutWork.getEndTime();

			// Date plus start time must match yyyy-MM-dd HH:mm:ss and the end time HH:mm:ss; a
			// ParseException skips the state choice and the map fetch, leaving the views as they
			// were.
			final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat f2 = new SimpleDateFormat("HH:mm:ss");
			try {

				String sUpdate = mOutWork.getDate() + " " + sTime;

				Date dStart = f.parse(sUpdate);
				Calendar c = Calendar.getInstance();
				c.setTime(dStart);
				Date dEnd = f2.parse(endTime);

				if (mOutWork.getStartTime().equals("00:00:00")) { // 还未开始

					ll_outwork_over.setVisibility(View.GONE);
					sc_outwork_over.setVisibility(View.GONE);
					ll_outwork.setVisibility(View.VISIBLE);

					rl_startbtn.setVisibility(View.VISIBLE);
					ll_sign_stop.setVisibility(View.GONE);
					rl_out_unit.setVisibility(View.VISIBLE);
					tv_out_unit.setText(mOutWork.getCustomer());
					tv_out_place.setText(mOutWork.getPlace());
					tv_out_reason.setText(mOutWork.getEventItem());
					tv_out_linker.setText(mOutWork.getLinker());
					tv_out_linkphone.setText(mOutWork.getLinkPhone());
					lv_track.setVisibility(View.GONE);
					Log.i(tag, "还未开始 ");
					isEnd = false;
					isStop = false;
					mUserTime.setText("用时:");
					isStartLocation = false;

				} else if (!mOutWork.getStartTime().equals("00:00:00")
						&& mOutWork.getEndTime().equals("00:00:00")) {

					ll_outwork_over.setVisibility(View.GONE);
					sc_outwork_over.setVisibility(View.GONE);
					ll_outwork.setVisibility(View.VISIBLE);

					getPositionInfo();

					rl_startbtn.setVisibility(View.GONE);
					ll_sign_stop.setVisibility(View.VISIBLE);
					lv_track.setVisibility(View.VISIBLE);
					rl_out_unit.setVisibility(View.VISIBLE);
					tv_out_unit.setText(mOutWork.getCustomer());
					tv_out_place.setText(mOutWork.getPlace());
					tv_out_reason.setText(mOutWork.getEventItem());
					tv_out_linker.setText(mOutWork.getLinker());
					tv_out_linkphone.setText(mOutWork.getLinkPhone());

					Log.i(tag, "已经开始还未结束 ");
					Thread b = new Thread(myTask);
					b.start();

					isEnd = false;
					isStop = false;
					mUserTime.setText("用时:");
					isStartLocation = true;

				} else if (!mOutWork.getStartTime().equals("00:00:00") && !mOutWork.getEndTime().equals("00:00:00")) {
					isStop = true;
					isEnd = true;

					ll_outwork_over.setVisibility(View.VISIBLE);
					sc_outwork_over.setVisibility(View.VISIBLE);
					ll_outwork.setVisibility(View.GONE);
					ll_outwork_items_content.setVisibility(View.VISIBLE);

					mOrg.setText(mOutWork.getCustomer());

					mAddress.setText(mOutWork.getPlace());

					mContent.setText(mOutWork.getEventItem());

					mLinker.setText(mOutWork.getLinker());

					mLinkPhone.setText(mOutWork.getLinkPhone());

					mOrg.setEnabled(false);
					mAddress.setEnabled(false);
					mContent.setEnabled(false);
					mLinker.setEnabled(false);
					mLinkPhone.setEnabled(false);

					tb_worklog.setText(mOutWork.getWorkLog());
					tb_worklog.setClickable(false);
					tb_worklog.setEnabled(false);
					rl_startbtn.setVisibility(View.GONE);
					ll_sign_stop.setVisibility(View.GONE);
					rl_out_unit.setVisibility(View.GONE);
					rl_time.setVisibility(View.VISIBLE);
					llDate.setVisibility(View.VISIBLE);
					mDate.setText("日期：" + mOutWork.getDate());
					mUserTime.setText("结束时间:");
					mTime.setText(endTime);
					isStartLocation = false;
					Log.i(tag, "已经结束 ");
				}

				// Cleared here so the code 8 response rebuilds the track from scratch.
				points.clear();
				getEmployeeLocatioin();
			} catch (ParseException e) {

				e.printStackTrace();
			}

		}
	}

	/**
	 * 查看轨迹
	 */
	private void getPositionInfo() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				SoapObject so = null;
				final String METHOD = Config.GETPOSITIONINFOBYID; // 查看轨迹
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
				map.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
				map.put("Value", mOutWorkID);
				Log.i(tag, "获取轨迹mOutWorkID = " + mOutWorkID);
				try {
					so = ServiceHelper.Invoke(METHOD, map, mContext);
				} catch (Exception e) {
					handler.sendEmptyMessage(13);
					e.printStackTrace();
				}
				// The rows are collected here and handed to case 12, which replaces the list and
				// notifies the adapter on the main thread.
				List<String> list = new ArrayList<String>();
				if (so != null) {
					String xml = so.getProperty(0).toString();
					Log.i(tag, "获取轨迹xml = " + xml);
					try {
						ResponseResult result = XmlHelper.deResponseResultSerialize(xml);
						if (result.isSuccess()) {
							if (result.getTag() != null) {
								// The positions are parsed from result.toString(); each row joins
								// the time and address with one space.
								for (Position position : XmlHelper.dePositionSerialize(result.toString())
										.getPositions()) {
									String s = position.getTime() + " " + position.getAddress();
									list.add(s);
								}

							}
						}
						handler.sendMessage(handler.obtainMessage(12, list));
					} catch (Exception e) {
						handler.sendEmptyMessage(13);
						e.printStackTrace();
					}

				}

			}
		});
		t.start();

	}

	/**
	 * 获取服务器的经纬度坐标并画点,线
	 */
	private void getEmployeeLocatioin() {

		GetEmployeeLocatioinAsync async = new GetEmployeeLocatioinAsync(mContext, mOutWorkID);
		async.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object param) {
				Message msg = handler.obtainMessage();
				msg.obj = param;
				msg.what = 8;
				handler.sendMessage(msg);
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object param) {
				Message msg = handler.obtainMessage();
				msg.obj = param;
				msg.what = 1;
				handler.sendMessage(msg);

			}
		});
		async.execute();

	};

	/**
	 * The parameters shadow the fields of the same name; the point is appended on the calling
	 * thread and drawn by case 5.
	 */
	private void drawLine(double mLatitude, double mLongitude) {
		LatLng a = new LatLng(mLatitude, mLongitude);
		points.add(a);
		Message m = handler.obtainMessage();
		m.what = 5;
		handler.sendMessage(m);

	}

	/**
	 * Looks up and wires the views. The MapView is built in code with scale and zoom controls off,
	 * added to ll_map, and the map starts at zoom 14.
	 */
	private void initView() {
		btn_chehui = (Button) findViewById(R.id.btn_chehui);
		btn_chehui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOutWork != null) {
					Cehui(mContext, mOutWork.getMsgID(), 3);
				}

			}
		});
		LinearLayout ll = $(LinearLayout.class, R.id.ll_map);
		BaiduMapOptions bmapOptions = new BaiduMapOptions();
		bmapOptions.scaleControlEnabled(false);
		bmapOptions.zoomControlsEnabled(false);
		mMapView = new MapView(mContext, bmapOptions);
		ll.addView(mMapView);
		mStartTime = $(TextView.class, R.id.tv_startlocationtime);
		mUserTime = $(TextView.class, R.id.tv_usertime1);
		mOrg = $(AutoCompleteTextBox.class, R.id.tv_org).getAuto();
		mTime = $(TextView.class, R.id.tv_time);
		mAddress = $(AutoCompleteTextBox.class, R.id.tv_address).getAuto();
		mContent = $(AutoCompleteTextBox.class, R.id.tv_content).getAuto();
		mLinker = $(AutoCompleteTextBox.class, R.id.tv_Linker).getAuto();
		mLinkPhone = $(AutoCompleteTextBox.class, R.id.tv_LinkPhone).getAuto();
		tb_worklog = (TextBox) findViewById(R.id.tb_worklog);
		mDate = $(TextView.class, R.id.tv_date);
		llDate = $(LinearLayout.class, R.id.ll_date);
		lv_track = $(ListView.class, R.id.lv_track);
		// With trackList still empty, this sets the list height to 0.
		setListViewHeight();
		adapter = new SigninTrackAdapter(mContext, trackList);
		lv_track.setAdapter(adapter);
		// 签到计时
		rl_time = $(RelativeLayout.class, R.id.rl_time);
		rl_startbtn = $(RelativeLayout.class, R.id.rl_startbtn);
		ll_sign_stop = $(LinearLayout.class, R.id.ll_sign_stop);
		ll_outwork_items_content = $(LinearLayout.class, R.id.ll_outwork_items_content);
		btn_signin = $(Button.class, R.id.btn_signin);
		rl_out_unit = $(RelativeLayout.class, R.id.rl_out_unit);
		tv_out_unit = $(TextView.class, R.id.tv_out_unit);
		iv_outwork_arrow = $(ImageView.class, R.id.iv_outwork_arrow);
		ll_place_reason = $(LinearLayout.class, R.id.ll_place_reason);
		tv_out_place = $(TextView.class, R.id.tv_out_place);
		tv_out_reason = $(TextView.class, R.id.tv_out_reason);
		tv_out_linker = $(TextView.class, R.id.tv_out_linker);
		tv_out_linkphone = $(TextView.class, R.id.tv_out_linkphone);

		ll_outwork = $(LinearLayout.class, R.id.ll_outwork);
		ll_outwork_over = $(LinearLayout.class, R.id.ll_outwork_over);
		ll_outwork.setVisibility(View.GONE);
		ll_outwork_over.setVisibility(View.GONE);
		sc_outwork_over = $(ScrollView.class, R.id.sc_outwork_over);
		sc_outwork_over.setVisibility(View.GONE);
		// 底部菜单
		mStart = $(Button.class, R.id.btn_start);
		mList = $(Button.class, R.id.btn_outwork_list);
		mBack = (Button) findViewById(R.id.btn_photoBack);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		mStop = (Button) findViewById(R.id.btn_stop);

		mStart.setOnClickListener(buttonClickListener);
		mList.setOnClickListener(buttonClickListener);
		mStop.setOnClickListener(buttonClickListener);
		btn_signin.setOnClickListener(buttonClickListener);
		rl_out_unit.setOnClickListener(buttonClickListener);

		mBaiduMap = mMapView.getMap();
		mBaiduMap.setBuildingsEnabled(false);

		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14f);
		mBaiduMap.setMapStatus(msu);

		// Each camera change and its end call showText, which closes any open info window.
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			/**
			 * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
			 * 
			 * @param status
			 *            地图状态改变开始时的地图状态
			 */
			public void onMapStatusChangeStart(MapStatus status) {
			}

			/**
			 * 地图状态变化中
			 * 
			 * @param status
			 *            当前地图状态
			 */
			public void onMapStatusChange(MapStatus status) {
				showText();
			}

			/**
			 * 地图状态改变结束
			 * 
			 * @param status
			 *            地图状态改变结束后的地图状态
			 */
			public void onMapStatusChangeFinish(MapStatus status) {
				showText();
			}

			@Override
			public void onMapStatusChangeStart(MapStatus status, int reason) {
			}
		});

	}

	/**
	 * 50dp per row for up to 4 rows, then fixed: 0 rows gives 0, 3 rows 150dp, 6 rows 200dp with
	 * scrolling.
	 */
	private void setListViewHeight() {
		int height = 0;
		if (trackList.size() == 1) {
			height = CommonUtils.dip2px(mContext, 50);
		} else if (trackList.size() == 2) {
			height = CommonUtils.dip2px(mContext, 100);
		} else if (trackList.size() == 3) {
			height = CommonUtils.dip2px(mContext, 150);
		} else if (trackList.size() >= 4) {
			height = CommonUtils.dip2px(mContext, 200);
		}

		ViewGroup.LayoutParams layoutParams = lv_track.getLayoutParams();
		layoutParams.height = height;
		lv_track.setLayoutParams(layoutParams);
	}

	/**
	 * 覆盖物
	 */
	private void initOverlay() {

		LatLng x = new LatLng(39.963175, 116.400244);
		LatLng y = new LatLng(39.942821, 116.369199);
		// 构建Marker图标
		MarkerOptions ooA = new MarkerOptions().position(x).icon(startPoint).zIndex(9).draggable(true);
		mBaiduMap.addOverlay(ooA);
		// 构建Marker图标
		MarkerOptions ooE = new MarkerOptions().position(y).icon(endPoint).zIndex(5);
		mBaiduMap.addOverlay(ooE);

		LatLng ll2A = new LatLng(39.92235, 116.380338);
		LatLng ll2B = new LatLng(39.947246, 116.414977);

		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(new LatLngBounds.Builder().include(ll2B).include(ll2A)
				.build().getCenter());

		mBaiduMap.setMapStatus(u);

	}

	/**
	 * 查询未结束的外勤单
	 */
	private void hasNotEnd() {

		loading(mContext, "请稍后...");
		GetNotEndOutWorkAsync async = new GetNotEndOutWorkAsync(mContext);
		async.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object param) {

				Message msg = handler.obtainMessage();
				msg.obj = param;
				msg.what = 6;
				handler.sendMessage(msg);
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object errorMsg) {
				Message msg = handler.obtainMessage();
				msg.obj = errorMsg;
				msg.what = 7;
				handler.sendMessage(msg);

			}
		});
		async.execute();

	};

	/**
	 * Success posts code 10 and failure code 7; it relies on the caller's loading bar, which the
	 * handler hides.
	 */
	private void hasNotBegin() {

		GetNotBeginOutWorkAsync async = new GetNotBeginOutWorkAsync(mContext);
		async.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object param) {

				Message msg = handler.obtainMessage();
				msg.obj = param;
				msg.what = 10;
				handler.sendMessage(msg);
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object errorMsg) {
				Message msg = handler.obtainMessage();
				msg.obj = errorMsg;
				msg.what = 7;
				handler.sendMessage(msg);

			}
		});
		async.execute();

	};

	/**
	 * Sends the record id, the current fix and the log text; et_worklog comes from showLogDialog,
	 * so this runs only after that dialog. Success posts code 2 with the response, and failure
	 * posts code 1.
	 */
	private void updateOutWorkEndTime() {

		loading(mContext, "正在提交数据...");
		if (mLocation != null) {
			UpdateOutWorkEndTimeAsync async = new UpdateOutWorkEndTimeAsync(mContext, mOutWorkID,
					mLocation.getLatitude(), mLocation.getLongitude(), et_worklog.getText().toString());
			async.OkListenerSource.addListener(new MyEventListener() {

				@Override
				public void doEvent(Object sender, Object param) {
					Log.e(tag, "param=" + param + ",Object=" + sender.toString());

					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.obj = param;
					handler.sendMessage(msg);

				}
			});
			async.FailedListenerSource.addListener(new MyEventListener() {

				@Override
				public void doEvent(Object sender, Object errorMsg) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = errorMsg;
					handler.sendMessage(msg);

				}
			});
			async.execute();
		} else {
			alert("定位失败,请重试");
			hideLoadingBar();

		}
	}

	/**
	 * Builds the start dialog at 90% of the display width with a dimmed background. Fields are
	 * prefilled from the saved values, then overwritten from mOutWork (blank values become 无),
	 * with unit, address and reason locked while a record exists.
	 */
	private void openInfoDialog() {
		Log.i(tag, "显示Dialog");
		mAlertDialog = new Dialog(mContext, R.style.myDialogTheme1);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.start_out_work_location_info, null);

		mInputOrg = (AutoCompleteTextView) ((AutoCompleteTextBox) view.findViewById(R.id.auto_org)).getAuto();
		mInputAddress = (AutoCompleteTextView) ((AutoCompleteTextBox) view.findViewById(R.id.auto_address)).getAuto();
		mInputContent = (AutoCompleteTextView) ((AutoCompleteTextBox) view.findViewById(R.id.auto_case)).getAuto();
		mInputLinker = (AutoCompleteTextView) ((AutoCompleteTextBox) view.findViewById(R.id.auto_Linker)).getAuto();
		mInputlinkPhone = (EditText) ((TextBox) view.findViewById(R.id.auto_LinkPhone)).getEditText();
		if (!TextUtils.isEmpty(org)) {
			mInputOrg.setText(org);
		}
		if (!TextUtils.isEmpty(address)) {
			mInputAddress.setText(address);
		}
		if (!TextUtils.isEmpty(content)) {
			mInputContent.setText(content);
		}
		if (!TextUtils.isEmpty(linker)) {
			mInputLinker.setText(linker);
		}
		if (!TextUtils.isEmpty(linkphone)) {
			mInputlinkPhone.setText(linkphone);
		}
		if (mOutWork != null) {
			mInputOrg.setText(TextUtils.isEmpty(mOutWork.getCustomer()) ? "无" : mOutWork.getCustomer());
			mInputAddress.setText(TextUtils.isEmpty(mOutWork.getPlace()) ? "无" : mOutWork.getPlace());
			mInputContent.setText(TextUtils.isEmpty(mOutWork.getEventItem()) ? "无" : mOutWork.getEventItem());
			mInputLinker.setText(TextUtils.isEmpty(mOutWork.getLinker()) ? "无" : mOutWork.getLinker());
			mInputlinkPhone.setText(TextUtils.isEmpty(mOutWork.getLinkPhone()) ? "无" : mOutWork.getLinkPhone());
			mInputOrg.setEnabled(false);
			mInputAddress.setEnabled(false);
			mInputContent.setEnabled(false);
		}

		Button btn_add = (Button) view.findViewById(R.id.btn_outwork_ok);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_outwork_cancel);

		mAlertDialog.setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT));
		Window window = mAlertDialog.getWindow();
		Display display = getWindowManager().getDefaultDisplay();

		WindowManager.LayoutParams p = window.getAttributes();
		p.dimAmount = 0.8f;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = (int) (display.getWidth() * 0.9);

		window.setAttributes(p);
		mAlertDialog.setCanceledOnTouchOutside(false);

		btn_add.setOnClickListener(btnClick);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputSoft(mInputContent);
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.show();
	}

	/**
	 * Log dialog for ending a record; WorkLog1 is preferred over WorkLog when prefilling, and an
	 * empty log is rejected.
	 */
	private void showLogDialog() {
		Log.i(tag, "显示Dialog");
		mAlertDialog = new Dialog(mContext, R.style.myDialogTheme1);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.worklog_dialog, null);

		et_worklog = (EditText) view.findViewById(R.id.et_worklog);
		et_worklog.requestFocus();
		if (mOutWork != null) {

			if (!TextUtils.isEmpty(mOutWork.getWorkLog1())) {
				et_worklog.setText(mOutWork.getWorkLog1());
			} else if (!TextUtils.isEmpty(mOutWork.getWorkLog())) {
				et_worklog.setText(mOutWork.getWorkLog());
			}
		}

		Button btn_add = (Button) view.findViewById(R.id.btn_outwork_ok);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_outwork_cancel);

		mAlertDialog.setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT));
		Window window = mAlertDialog.getWindow();
		Display display = getWindowManager().getDefaultDisplay();

		WindowManager.LayoutParams p = window.getAttributes();
		p.dimAmount = 0.8f;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = (int) (display.getWidth() * 0.9);
		window.setAttributes(p);
		mAlertDialog.setCanceledOnTouchOutside(false);

		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(et_worklog.getText())) {
					alert("请填写日志");
				} else {
					hideInputSoft(et_worklog);
					mAlertDialog.dismiss();
					// isStop is set before the request, so the timer stops as soon as the log is
					// submitted.
					isStop = true;
					updateOutWorkEndTime();
				}

			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputSoft(et_worklog);
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.show();
	}

	private final int LOCATION_TIP = 30000;

	/**
	 * Stores each fix in mLocation and the coordinate fields. The marker is removed only when it
	 * carries the locationPoint icon, so a start marker stays; while not stopped, a new position
	 * marker is added and the map recentred at zoom 19.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			Log.i("wj", "正在监听中。。。。");
			if (location != null) {
				try {
					mLocation = location;
					mLatitude = location.getLatitude();
					mLongitude = location.getLongitude();
					LatLng s = new LatLng(mLatitude, mLongitude);
					if (mMarkerLocation != null) {
						if (mMarkerLocation.getIcon() == locationPoint)
							mMarkerLocation.remove();
					}

					if (!isStop) {
						MarkerOptions ooA = new MarkerOptions().position(s).icon(locationPoint).zIndex(20)
								.draggable(true);
						if (ooA != null) {
							mMarkerLocation = (Marker) mBaiduMap.addOverlay(ooA);

							mBaiduMap.setOnMarkerClickListener(mOnMarkerClickListener);
						}

						MapStatus ms = new MapStatus.Builder().target(s)
								.zoom(19).build();

						MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(ms);
						mBaiduMap.setMapStatus(mapStatusUpdate);
					}
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Tapping the position marker checks in like the check-in button, but only when the start
	 * button reads 结束; returning false leaves the map's default marker handling in place.
	 */
	private BaiduMap.OnMarkerClickListener mOnMarkerClickListener = new BaiduMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(final Marker marker) {

			try {
				if (marker == mMarkerLocation) {
					if (mStart.getText().toString().equals("结束")) {
						loading(StartOutWorkActivity.this, "正在签到...");
						isSignIn = true;
						saveLocationinfoToServer(mLocation);// 上传经纬度信息
						mLocationClient.requestLocation();
					}
				}

			} catch (Exception e) {
			}

			return false;
		}
	};

	private InfoWindow mInfoWindow;

	/**
	 * Setting isStop ends the timer thread's loop; the map view is destroyed before
	 * super.onDestroy.
	 */
	@Override
	public void onDestroy() {

		if (mLocationClient != null)
			mLocationClient.unRegisterLocationListener(mMyLocationListener); // 退出时销毁定位
		if (mBaiduMap != null)
			mBaiduMap.setMyLocationEnabled(false);
		isStop = true;
		mMapView.onDestroy();

		super.onDestroy();
	}

	/**
	 * The MapView's lifecycle follows the activity's onPause and onResume.
	 */
	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * Has no effect once the record has ended; otherwise clears the static stop flag and starts
	 * JeezGPSService with the record id, type 0 and the employee id.
	 */
	private void startLocationService() {
		if (!isEnd) {
			JeezGPSService.StopSercvice = false;
			mLocatioinIntent = new Intent(this, JeezGPSService.class);
			mLocatioinIntent.putExtra("OutID", mOutWorkID);
			mLocatioinIntent.putExtra("Type", 0);
			mLocatioinIntent.putExtra("EmployeeID", CommonHelper.getConfigSingleIntKey(mContext, Config.EMPLOYEEID));
			startService(mLocatioinIntent);
		}
	}

	/**
	 * Needs a stored fix; the record XML is built from the dialog inputs and submitted, with the
	 * result routed to addOkListener or addFailedListener.
	 */
	private void startLocation(boolean isShowDialog) {

		if (isShowDialog) {
			loading(mContext, "正在提交...");
		}

		if (mLocation != null) {
			String xml = CommonHelper.createOutWorkXml(getValues());
			Log.i("xml", xml);
			AddOutWorkAsync async = new AddOutWorkAsync(mContext, xml);
			async.OkListenerSource.addListener(addOkListener);
			async.FailedListenerSource.addListener(addFailedListener);
			async.execute();
		} else {
			alert("定位失败，请重试");
			hideLoadingBar();
		}

	}

	/**
	 * param is the new record id as text; code 0 is posted first, and mOutWorkID is also set here
	 * so the record can be saved to the local OutWorkDb with that id.
	 */
	MyEventListener addOkListener = new MyEventListener() {
		@Override
		public void doEvent(Object sender, Object param) {

			int outID = Integer.parseInt(param.toString());
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.arg1 = outID;
			handler.sendMessage(msg);

			mOutWorkID = msg.arg1;
			try {
				if (mOutWorkID != 0) {
					List<OutWork> list = new ArrayList<OutWork>();
					// getValues reads the dialog's inputs, which still hold their text after the
					// dialog is dismissed.
					OutWork work = getValues();
					work.setOutWorkID(mOutWorkID);
					work.setEmployeeID(CommonHelper.getConfigSingleIntKey(mContext, Config.EMPLOYEEID));
					list.add(work);
					OutWorkDb appDb = new OutWorkDb(mContext);
					appDb.insert(list);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	MyEventListener addFailedListener = new MyEventListener() {

		@Override
		public void doEvent(Object sender, Object param) {
			Message msg = handler.obtainMessage();

			msg.what = 1;
			msg.arg1 = 1;
			msg.obj = param;
			handler.sendMessage(msg);

		}
	};

	/**
	 * Reads the info dialog's inputs and mLocation, so openInfoDialog must have run and a fix must
	 * exist (startLocation checks the fix). Date and start time both receive the full yyyy-MM-dd
	 * HH:mm:ss timestamp.
	 */
	private OutWork getValues() {
		OutWork work = new OutWork();
		work.setOutWorkID(mOutWorkID);
		work.setUnit(mInputOrg.getText().toString());
		work.setAddress(mInputAddress.getText().toString());
		work.setLinker(mInputLinker.getText().toString());
		work.setLinkPhone(mInputlinkPhone.getText().toString());
		work.setEventItem(mInputContent.getText().toString());
		work.setEmployeeID(CommonHelper.getConfigSingleIntKey(mContext, Config.EMPLOYEEID));

		work.setLatitude(mLocation.getLatitude());
		work.setLongitude(mLocation.getLongitude());

		Log.i("empID", String.valueOf(CommonHelper.getConfigSingleIntKey(mContext, Config.EMPLOYEEID)));
		long mills = System.currentTimeMillis();

		Date d = new Date();
		d.setTime(mills);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		work.setDate(format.format(d));
		work.setStartTime(format.format(d));
		return work;
	}

	/**
	 * Uploads mLatitude and mLongitude for the current record with type 0, without result
	 * listeners.
	 */
	protected void savelocationtoserver() {
		List<EmployeeLocation> list = new ArrayList<EmployeeLocation>();

		EmployeeLocation location = new EmployeeLocation();

		location.setOutID(mOutWorkID);
		location.setEmployeeID(CommonHelper.getConfigSingleIntKey(mContext, Config.EMPLOYEEID));
		location.setType(0);
		location.setLatitude(mLatitude);
		location.setLongitude(mLongitude);
		list.add(location);

		String xml = CommonHelper.createEmployeeLocationListXml(list);

		EmployeeLocationAsync async = new EmployeeLocationAsync(getApplicationContext(), xml);
		async.execute();

	}

	/**
	 * A null bitmap only recentres. locationPoint makes the new marker the position marker, and
	 * any other icon adds a fixed marker. The map then centres on the point at zoom 19, and errors
	 * are swallowed.
	 */
	private void localCenter(LatLng y, BitmapDescriptor bitmap) {

		MarkerOptions ooS = null;

		try {
			if (bitmap != null) {
				ooS = new MarkerOptions().position(y).icon(bitmap).zIndex(9)
						.draggable(true);
			}
			if (ooS != null) {
				if (bitmap == locationPoint) {
					mMarkerLocation = (Marker) mBaiduMap.addOverlay(ooS);
					showText();
				} else {
					mBaiduMap.addOverlay(ooS);
				}

			}

			MapStatus ms = new MapStatus.Builder().target(y)
					.zoom(19).build();
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(ms);
			mBaiduMap.setMapStatus(mapStatusUpdate);
		} catch (Exception e) {

		}

	}

	/**
	 * Closes the info window if one is open and forgets it.
	 */
	private void showText() {

		if (mInfoWindow != null) {
			mBaiduMap.hideInfoWindow();
			mInfoWindow = null;
		}

		mStart.getText().toString().equals("结束");
	}

	/**
	 * Location updates stop while the screen is hidden; case 8 and case 0 start them again.
	 */
	@Override
	protected void onStop() {
		mLocationClient.stop();
		super.onStop();
	}

	/**
	 * Entry to the approval steps after an ended record returns a positive message id.
	 */
	private void agreeEndOutWork() {
		loading(cxt, "正在处理...");
		selectedUserAsync();

	}

	/**
	 * Asks the workflow service, for msgId, whether handlers must be chosen. The JSON reply's
	 * IsSelected picks code 100, carrying UserList, or code 101; a JSON error is only logged.
	 */
	private void selectedUserAsync() {
		WorkFlowSelectedUserAsync async = new WorkFlowSelectedUserAsync(cxt, msgId, -2);
		async.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object param) {
				if (param != null) {
					String xml = param.toString();
					Log.i(tag, xml);
					if (!TextUtils.isEmpty(xml)) {
						try {
							JSONObject json = new JSONObject(xml);
							boolean isSelecte = json.getBoolean("IsSelected");
							if (isSelecte) {
								Message msg = handler.obtainMessage();
								msg.what = 100;
								msg.obj = json.getString("UserList");
								handler.sendMessage(msg);

							} else {
								handler.sendEmptyMessage(101);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object param) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = param;
				handler.sendMessage(msg);
			}
		});
		async.execute();
	}
	
	private void approve() {
		loading(cxt, "请稍候...");
		new AsyhncApprove().execute(true);
	}
	
	/**
	 * Submits the approval in the background and handles the reply on the main thread.
	 */
	private class AsyhncApprove extends AsyncTask<Boolean, Void, SoapObject> {
		String msg = null;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected SoapObject doInBackground(Boolean... arg0) {

			// The file-name list is handed to CreateFlowInfoXml, whose output is sent as BillData.
			List<String> list = new PhotoDb().getFileNames(25,
					0);
			DatabaseManager.getInstance().closeDatabase();
			String xml = CreateFlowInfoXml(list);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("DbName", CommonHelper
					.getConfigSingleStringKey(cxt,
							"DbNumber"));
			map.put("UserID", CommonHelper
					.getConfigSingleIntKey(cxt,
							"UserID"));
			map.put("MsgID", msgId);
			// The approval flag comes from approve's argument; mUserList holds the picker's
			// selection, or stays empty when none was made.
			map.put("bApprove", arg0[0]);
			map.put("BillData", xml);
			map.put("AproveOpinion", "");
			map.put("UserList", mUserList);
			map.put("version", 3);
			SoapObject so = null;
			try {

				so = ServiceHelper.Invoke(
						"HandleUnDealAndSaveData", map, cxt);
			} catch (Exception e) {
				msg = e.getMessage();
			}

			if (so == null) {
				hideLoadingBar();
				sendErrorMsg(msg);
			}

			return so;
		}

		@Override
		protected void onPostExecute(SoapObject soapObject) {

			hideLoadingBar();
			// A successful result is passed on as text; a failed one shows its error message.
			if (soapObject != null) {
				String xml = soapObject.getProperty(0).toString();
				Log.i("xml", xml);
				if (TextUtils.isEmpty(xml)) {

					return;
				}

				try {

					ResponseResult result = XmlHelper
							.deResponseResultSerialize(xml);
					if (OkListenerSource != null && result != null
							&& result.isSuccess()) {

						String param = result.toString();
						IsAfterSelectedUser(param);
					} else {
						alert(result.getErrorMessage());
					}

				} catch (Exception e) {
					alert(e.getMessage());

				}

			}

		}

	}
	
	/**
	 * Produces an XML declaration followed by an empty PicFiles element.
	 */
	public static String CreateFlowInfoXml(List<String> files) {
		StringBuilder filesSbl = new StringBuilder(256);
		filesSbl.append("<?xml version='1.0' encoding='utf-8'?>");
		filesSbl.append("<PicFiles>");
		filesSbl.append("</PicFiles>");

		return filesSbl.toString();
	}

	/**
	 * Reads IsSelected, id and Return from the approval reply; when further handlers must be
	 * chosen, it fetches their list, and otherwise finishes with success set in the result intent.
	 */
	private void IsAfterSelectedUser(Object param) {
		if (param == null)
		{

			return;
		}

		try {
			JSONObject json = new JSONObject(param.toString());
			boolean isSelected = json.getBoolean("IsSelected");
			mBillID = Integer.parseInt(json.getString("id"));
			htReturn = json.getString("Return");
			if (isSelected) {
				getSelectedUserList();
			} else {
				hideLoadingBar();
				alert("处理成功");
				Intent intent = getIntent();
				intent.putExtra("success", true);
				setResult(RESULT_CODE, intent);
				finish();

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts the semicolon-separated list to commas, for example 12;15 to 12,15, and opens the
	 * picker. The key and aftersubmit extras are added only when the list is non-empty, and the
	 * result returns under AFTERSELECTEMPLOYEE.
	 */
	private void getSelectedUserList() {
		GetWorkFlowAfterSelectedUserListAsync async = new GetWorkFlowAfterSelectedUserListAsync(cxt,
				htReturn);
		async.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object param) {
				String afterUserList = "";

				if (param != null) {
					afterUserList = param.toString().replace(';', ',');
				}

				hideLoadingBar();
				Intent intent = new Intent(cxt,
						WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				if (!TextUtils.isEmpty(afterUserList)) {
					intent.putExtra("key", afterUserList);
					intent.putExtra("aftersubmit", true);
				}
				intent.putExtra("title", "选择用户");
				startActivityForResult(intent, AFTERSELECTEMPLOYEE);

			}

		});
		async.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object param) {
			}
		});
		async.execute();
	}

	private final static int AFTERSELECTEMPLOYEE = 6; 

	public static final int RESULT_CODE = 1;

	/**
	 * Sends the bill id, chosen users and return data; success finishes with the success flag, and
	 * failure posts code 14, which closes the screen.
	 */
	private void dealSelectedUser(int billID) {
		WorkFlowAfterSelectedUserAsync async = new WorkFlowAfterSelectedUserAsync(cxt, msgId, 2271154,
				billID, mUserList,htReturn);
		async.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object param) {
				alert("处理成功");
				Intent intent = getIntent();
				intent.putExtra("success", true);
				setResult(RESULT_CODE, intent);
				finish();
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object param) {
				handler.sendEmptyMessage(14);
				
			}
		});
		async.execute();

	}
	/**
	 * SELECTEMPLOYEE with no data aborts; otherwise a non-empty id list is converted to commas and
	 * approval runs. AFTERSELECTEMPLOYEE runs dealSelectedUser even when nothing was chosen. Any
	 * other request with resultCode 1 is read as a returned OutWork and shown through fillData.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 选择处理人
		if (requestCode == SELECTEMPLOYEE) {
			if (data == null) {
				alert("没有选择用户");
				hideLoadingBar();
				return;
			} else {
				String userList = data.getStringExtra("id");
				if (!TextUtils.isEmpty(userList)) {
					mUserList = userList.replace(';', ',');
				}
			}

			// 处理流程
			approve();
		} else if (requestCode == AFTERSELECTEMPLOYEE) { // 返回选择处理人
			String afterSelectUserList = "";
			if (data != null) {
				afterSelectUserList = data.getStringExtra("id");
			}

			if (!TextUtils.isEmpty(afterSelectUserList)) {
				mUserList = afterSelectUserList.replace(';', ',');
			}

			dealSelectedUser(mBillID);
		} else if (resultCode == 1) {
			mOutWork = (OutWork) data.getSerializableExtra("OutWork");
			mOutWorkID = mOutWork.getOutWorkID();

			fillData();
		}

	}
}
