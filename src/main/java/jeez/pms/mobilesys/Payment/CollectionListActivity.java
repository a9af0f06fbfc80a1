/*
 * Shows a paged list of collection trade records fetched over SOAP, filtered by merchant number
 * and a start/end time. onCreate first loads the user's bound merchant numbers on a worker thread.
 * That result reaches the main thread through the handler as message 2, and fillNumberData selects
 * the first entry and calls getradData. Each page of records comes back as message 1 and
 * fillTradData appends it. Pull-to-refresh, load-more, the filter panel's save button and a return
 * with result code 2 all restart part of this chain, sharing mLastID as the skip count and
 * TradeRecordList as the adapter's list.
 */
package jeez.pms.mobilesys.Payment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.FeeChooseAdapter;
import jeez.pms.bean.HouseBean;
import jeez.pms.bean.MerchantNoBean;
import jeez.pms.bean.MerchantNoLists;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.TradeRecordBean;
import jeez.pms.bean.TradeRecordLists;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.xlistview.XListView;
import jeez.pms.view.TextBox;

import org.ksoap2.serialization.SoapObject;

/**
 * 类名：物业缴费(收款记录)
 * 
 * */
public class CollectionListActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private ImageButton bt_back;
	private TextView mTitle;
	private XListView lv_collection;
	/**
	 * Created lazily by the first non-empty page in fillTradData, so every place that notifies it
	 * checks for null first.
	 */
	private TradeRecordListAdapter Adapter;
	/**
	 * Number of records already loaded, sent as SkipCount; zero means the next request fetches the
	 * first page.
	 */
	private int mLastID = 0;
	private Context mContext;
	private Button bt_add;
	private Button bt_tlist;
	private TextView txt_Number;
	//商户号选择
	private int NumberID = -1;
	private Dialog mAlertDialog;
	/**
	 * Choices for the merchant picker, built by fillNumberData; showNumberDialog and the
	 * txt_Number click handler read it.
	 */
	private List<HouseBean> Numberlist = new ArrayList<HouseBean>();
	private ImageView imgbt_starttime;// 时间选择按钮
	private ImageView imgbt_endtime;// 时间选择按钮
	private EditText et_starttime;// 时间
	private EditText et_endtime;// 时间
	private Button btn_No;// 取消或者搜索
	private Button btn_Save;// 保存
	/**
	 * Filter panel; while it is visible the record list is hidden and disabled, and the back key
	 * and back button close it instead of finishing.
	 */
	private LinearLayout ly_clo;

	/**
	 * Backing list shared with the adapter; it is cleared in place rather than replaced, so the
	 * adapter keeps seeing the same list object.
	 */
	private List<TradeRecordBean> TradeRecordList = new ArrayList<TradeRecordBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_list);
		AppManager.getAppManager().addActivity(this);
		CommonHelper.initSystemBar(this);
		mContext = this;
		initView();
		// Merchant numbers must be loaded before records, because getradData takes the merchant
		// filter from txt_Number, which fillNumberData fills.
		getNumData();
	}

	/**
	 * Runs on the main thread. Codes: 0 is an error text to toast, 1 is a page of records, 2 is
	 * the merchant list, 3 restarts paging from zero, 4 loads the next page. hideLoadingBar runs
	 * for every code, and codes 3 and 4 then show it again through getradData.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoadingBar();
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext,
						msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				lv_collection.stopLoadMore();
				lv_collection.stopRefresh();
				lv_collection.setEnabled(true);
				break;
			case 1:
				// The list stays disabled while a request is running and is enabled again once a
				// page or an error has been handled.
				fillTradData(msg.obj.toString());
				lv_collection.stopLoadMore();
				lv_collection.stopRefresh();
				lv_collection.setEnabled(true);
				break;
			case 2:
				fillNumberData(msg.obj.toString());
				break;
			case 3:
				// Refresh resets the skip count and empties the list before asking for the first
				// page again.
				mLastID = 0;
				TradeRecordList.clear();
				if (Adapter != null)
					Adapter.notifyDataSetChanged();
				lv_collection.setEnabled(false);
				getradData();
				break;
			case 4:
				// Load-more keeps mLastID, so the request skips the records already shown.
				lv_collection.setEnabled(false);
				getradData();
				break;
			}
		}
	};

	/**
	 * Fetches the merchant numbers bound to the configured database and user. On success it posts
	 * the response as message 2, and on a failed response or an exception it posts message 0. When
	 * the SOAP result or its first property is null or empty, no message is posted.
	 */
	private void getNumData() {
		// Clears any shown records before the merchant list is reloaded, for example after
		// onActivityResult.
		TradeRecordList.clear();
		if (Adapter != null)

			Adapter.notifyDataSetChanged();

		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> props = new HashMap<String, Object>();
				props.put(
						"DbName",
						CommonHelper.getConfigSingleStringKey(mContext,
								"DbNumber"));
				props.put(
						"UserID",
						CommonHelper.getConfigSingleIntKey(mContext,
								"UserID"));
				try {
					SoapObject result = ServiceHelper.Invoke(
							"GetBindKFTMerchant", props, CollectionListActivity.this);
					if (result != null) {
						String _result = result.getProperty(0).toString();
						if (!TextUtils.isEmpty(_result)) {
							ResponseResult responseResult;
							responseResult = XmlHelper
									.deResponseResultSerialize(_result);
							if (responseResult.isSuccess()) {
								Message msg = handler.obtainMessage();
								msg.obj = responseResult.toString();
								msg.what = 2;
								handler.sendMessage(msg);
							} else {
								Message msg = handler.obtainMessage();
								msg.obj = "" + responseResult.getErrorMessage();
								msg.what = 0;
								handler.sendMessage(msg);
							}
						}
					}
				} catch (Exception e) {
					Message msg = handler.obtainMessage();
					msg.obj = e.toString();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		}).start();

	}

	/**
	 * 填充商户号列表
	 * 
	 * */
	private void fillNumberData(String result) {
		// Rebuilds the picker list from scratch on every merchant load, so entries from an earlier
		// load do not remain.
		Numberlist.clear();
		try {
			MerchantNoLists call = XmlHelper
					.deEquipmentMerchantNoListsSerialize(result);
			// With no merchant bound, the bind screen is opened with Type 1 and request code 2,
			// and no records are queried. Returning with result code 2 runs getNumData again
			// through onActivityResult.
			if (call == null || call.getMerchantNo() == null
					|| call.getMerchantNo().size() == 0) {

				if (call == null || call.getMerchantNo() == null || call.getMerchantNo().size() == 0) {
					Intent intent = new Intent(mContext,
							BoundMerchantNumberActivity.class);
					intent.putExtra("Type", 1);
					startActivityForResult(intent, 2);
				}

				return;

			} else {

				if(call.getMerchantNo().size()==0){
					Intent intent = new Intent(mContext,
							BoundMerchantNumberActivity.class);
					intent.putExtra("Type", 1);
					startActivity(intent);
					return;
				}
				// Only when there are several merchants is an "全部" entry with ID -1 put first. For
				// example, three merchants give four entries with IDs -1, 0, 1 and 2, and "全部" is
				// selected by default; one merchant gives a single entry with ID 0.
				if(call.getMerchantNo().size()>1){
					HouseBean bean = new HouseBean();
					bean.setID(-1);
					bean.setName("全部");
					Numberlist.add(bean);
				}
				for (int i = 0; i < call.getMerchantNo().size(); i++) {
					HouseBean bean = new HouseBean();
					// IDs are list positions, not server identifiers; showNumberDialog uses them
					// only to mark the current choice.
					bean.setID(i);
					bean.setName(((MerchantNoBean) call.getMerchantNo().get(i)).getMerchantNo());
					Numberlist.add(bean);
				}
				txt_Number.setText(Numberlist.get(0).getName());
				NumberID = Numberlist.get(0).getID();
				// A new merchant selection always starts paging from the first record.
				mLastID = 0;
				getradData();
			}
		} catch (Exception e) {
			// Parse failures are only printed, so the picker stays empty and no record request is
			// made.
			e.printStackTrace();
		}
	}

	/**
	 * 获取收款记录
	 * */
	private void getradData() {

		
		loading(mContext, "正在拉取数据...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 定义一个哈希映射(HashMap)
				HashMap<String, Object> props = new HashMap<String, Object>();
				props.put(
						"DbName",
						CommonHelper.getConfigSingleStringKey(mContext,
								"DbNumber"));
				props.put(
						"UserID",
						CommonHelper.getConfigSingleIntKey(mContext,
								"UserID"));
				// These values are read when the worker thread runs; an empty field is sent as an
				// empty string.
				props.put("StartTime", et_starttime.getText().toString());
				props.put("EndTime", et_endtime.getText().toString());
				// The "全部" label is sent as an empty MerchantNo, so the query is not limited to
				// one merchant.
				if (txt_Number.getText().toString().equals("全部")) {
					props.put("MerchantNo", "");
				} else {
					props.put("MerchantNo", txt_Number.getText().toString());
				}

				props.put("SkipCount", mLastID);
				props.put("MaxResultCount", 10);

				try {
					SoapObject result = ServiceHelper.Invoke(
							"QueryKFTTradeRecord", props, CollectionListActivity.this);
					if (result != null) {
						String _result = result.getProperty(0).toString();
						if (!TextUtils.isEmpty(_result)) {
							ResponseResult responseResult;
							responseResult = XmlHelper
									.deResponseResultSerialize(_result);
							if (responseResult.isSuccess()) {
								Message msg = handler.obtainMessage();
								msg.obj = responseResult.toString();
								msg.what = 1;
								handler.sendMessage(msg);
							} else {
								Message msg = handler.obtainMessage();
								msg.obj = "" + responseResult.getErrorMessage();
								msg.what = 0;
								handler.sendMessage(msg);
							}
						} else {
							handler.obtainMessage(0, "获取数据失败").sendToTarget();
						}
					} else {
						handler.obtainMessage(0, "获取数据失败").sendToTarget();
					}
				} catch (Exception e) {
					Message msg = handler.obtainMessage();
					msg.obj = e.toString();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		}).start();

	}

	/**
	 * 填充收款记录
	 * */
	private void fillTradData(String result) {

		try {
			TradeRecordLists call = XmlHelper
					.deEquipmentTradeRecordListsSerialize(result);
			if (call == null || call.getTradeRecord() == null
					|| call.getTradeRecord().size() == 0) {
				// An empty reply means "no records found" on the first page and "all records
				// loaded" on later pages; the list is left unchanged in both cases.
				if (mLastID == 0)
					Toast.makeText(mContext,
							"未查询到收款记录", Toast.LENGTH_SHORT)
							.show();
				else
					Toast.makeText(mContext,
							"收款记录已加载完", Toast.LENGTH_SHORT)
							.show();
				return;
			} else {
				List<TradeRecordBean> videoBean = call.getTradeRecord();
				TradeRecordList.addAll(videoBean);
				mLastID = TradeRecordList.size();
				// The first non-empty page attaches the adapter; later pages only notify it,
				// because the adapter shares TradeRecordList.
				if (Adapter == null) {
					Adapter = new TradeRecordListAdapter(
							CollectionListActivity.this, TradeRecordList);
					lv_collection.setAdapter(Adapter);
				} else {

					Adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void Finish() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key's down event is consumed; it closes the filter panel if it is open,
		// otherwise it finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (ly_clo.getVisibility() == View.VISIBLE) {

				lv_collection.setEnabled(true);
				ly_clo.setVisibility(View.GONE);
				lv_collection.setVisibility(View.VISIBLE);

			} else {
				finish();
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		mTitle = $(TextView.class, R.id.titlestring);
		ly_clo = $(LinearLayout.class, R.id.ly_clo);
		mTitle.setText("收款记录");
		lv_collection = (XListView) findViewById(R.id.lv_collection);
		lv_collection.setPullLoadEnable(true);
		lv_collection.setXListViewListener(this);
		lv_collection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(mContext, CollectionInfoActivity.class);
				// The click position is shifted down by one, so the row at position 1 opens the
				// first record in TradeRecordList.
				intent.putExtra("item", (Serializable)TradeRecordList.get(position-1));
				startActivity(intent);
			}
		});
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (ly_clo.getVisibility() == View.VISIBLE) {

					lv_collection.setEnabled(true);
					ly_clo.setVisibility(View.GONE);
					lv_collection.setVisibility(View.VISIBLE);

				} else {
					finish();
				}
			}
		});
		bt_add = $(Button.class, R.id.btnPhoto);
		bt_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				showTabMoreDialog();
				
			}
		});

		bt_tlist = $(Button.class, R.id.bt_tlist);
		bt_tlist.setVisibility(View.GONE);
		bt_add.setVisibility(View.VISIBLE);

		btn_No = $(Button.class, R.id.btn_No);
		btn_Save = $(Button.class, R.id.btn_Save);
		btn_No.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				lv_collection.setEnabled(true);
				ly_clo.setVisibility(View.GONE);
				lv_collection.setVisibility(View.VISIBLE);
			}
		});

		btn_Save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Applying the filter resets paging and empties the list, then fetches the first
				// page with the chosen times and merchant.
				mLastID = 0;
				lv_collection.setEnabled(true);
				ly_clo.setVisibility(View.GONE);
				lv_collection.setVisibility(View.VISIBLE);
				TradeRecordList.clear();
				if (Adapter != null) {
					Adapter.notifyDataSetChanged();
				}
				lv_collection.setEnabled(false);
				getradData();

			}
		});

		et_starttime = ((TextBox) findViewById(R.id.et_starttime)).getEditText();
		// Both time fields are disabled for typing, so their text comes only from selectDateDialog
		// in the "yyyy-MM-dd HH:mm" form that its parser expects.
		et_starttime.setEnabled(false);

		et_endtime = ((TextBox) findViewById(R.id.et_endtime)).getEditText();
		et_endtime.setEnabled(false);
		txt_Number = $(TextView.class, R.id.txt_Number);

		txt_Number.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No picker is shown until a merchant list has been loaded.
				if (Numberlist == null || Numberlist.size() == 0) {
					return;
				}
				showNumberDialog();

			}
		});

		imgbt_starttime = (ImageView) findViewById(R.id.imgbt_starttime);
		imgbt_starttime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectDateDialog(1);

			}
		});

		imgbt_endtime = (ImageView) findViewById(R.id.imgbt_endtime);
		imgbt_endtime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectDateDialog(2);

			}
		});

	}

	/**
	 * 显示商户号列表
	 */
	@SuppressWarnings("deprecation")
	private void showNumberDialog() {

		mAlertDialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.fee_select_dialog, null);

		mAlertDialog.setContentView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		Window window = mAlertDialog.getWindow();
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.width = (int) (d.getWidth() * 0.9); // 宽度为屏幕宽度的90%

		window.setAttributes(lp);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mAlertDialog.onWindowAttributesChanged(lp);
		mAlertDialog.setCanceledOnTouchOutside(false);
		mAlertDialog.show();
		ListView lv_house = (android.widget.ListView) view
				.findViewById(R.id.lv_prohouse);
		TextView tv_puxiao_cancle = (TextView) view
				.findViewById(R.id.tv_puxiao);
		// One flag per entry, true only for the entry whose ID matches NumberID; with NumberID -1
		// and a single merchant, no entry is marked.
		List<Boolean> listbool = new ArrayList<Boolean>();
		for (int i = 0; i < Numberlist.size(); i++) {
			listbool.add(false);
			if (Numberlist.get(i).getID() == NumberID) {
				listbool.set(i, true);
			} else {
				listbool.set(i, false);
			}
		}
		final FeeChooseAdapter proAdapter = new FeeChooseAdapter(mContext,
				Numberlist, listbool);
		lv_house.setAdapter(proAdapter);
		// With more than six entries the list height is fixed at 306dp, so the dialog does not
		// grow past that height.
		if (Numberlist.size() > 6) {
			ViewGroup.LayoutParams layoutParam = lv_house.getLayoutParams();
			layoutParam.height = CommonUtils.dip2px(mContext, 306);
			lv_house.setLayoutParams(layoutParam);
		}

		lv_house.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				proAdapter.initData(position);
				mAlertDialog.dismiss();
				NumberID = Numberlist.get(position).getID();
				txt_Number.setText(Numberlist.get(position).getName());

			}
		});
		tv_puxiao_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mAlertDialog.dismiss();

			}
		});
	}

	/**
	 * Lets the user pick a date and a time and writes them as "yyyy-MM-dd HH:mm" into the start
	 * field (type 1) or the end field (any other type). A choice is accepted only if it keeps the
	 * start no later than the end.
	 */
	protected void selectDateDialog(final int type) {
		View view = getLayoutInflater()
				.inflate(R.layout.dateandtimepicker, null);
		DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.datepicker);
		TimePicker timepicker = (TimePicker) view
				.findViewById(R.id.timepicker);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("选择日期和时间");
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		// Calendar months start at zero, so one is added when the month is formatted; month 0 is
		// written as its first month.
		int month = now.get(Calendar.MONTH);
		int day = now.get(Calendar.DAY_OF_MONTH);
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int minute = now.get(Calendar.MINUTE);
		// dt holds the date part at index 0 and the time part at index 1. It starts at the current
		// moment and is updated by the pickers' listeners, so an unchanged picker still gives a
		// value.
		final String[] dt = {
				year + "-" + CommonHelper.doubleFormat((month + 1)) + "-"
						+ CommonHelper.doubleFormat(day),
				CommonHelper.doubleFormat(hour) + ":"
						+ CommonHelper.doubleFormat(minute) };
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {

				String dates = year
						+ "-"
						+ CommonHelper
								.doubleFormat((monthOfYear + 1))
						+ "-" + CommonHelper.doubleFormat(dayOfMonth);
				dt[0] = dates;

			}
		});

		timepicker.setIs24HourView(true);
		timepicker.setCurrentHour(hour);
		timepicker.setCurrentMinute(minute);
		timepicker
				.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker view, int hourOfDay,
							int minute) {
						String ht = CommonHelper.doubleFormat(hourOfDay) + ":"
								+ CommonHelper.doubleFormat(minute);
						dt[1] = ht;
					}
				});
		new AlertDialog.Builder(mContext)
				.setView(view).setPositiveButton("设置", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						try {
							if (type == 1) {
								if (!TextUtils.isEmpty(et_endtime.getText()
										.toString())) {
									Date enddate = sdf.parse(et_endtime
											.getText().toString());
									Date startdate = sdf.parse(dt[0] + " "
											+ dt[1]);
									// A negative difference means the chosen start is after the
									// current end, so the start field is left unchanged; equal
									// times are accepted.
									long a = enddate.getTime()
											- startdate.getTime();
									if (a < 0) {
										alert("所选开始时间不能晚于结束时间");

									} else {
										et_starttime.setText(dt[0] + " "
												+ dt[1]);
									}
								} else {
									et_starttime.setText(dt[0] + " " + dt[1]);
								}

							} else {
								if (!TextUtils.isEmpty(et_starttime.getText()
										.toString())) {
									Date startdate = sdf.parse(et_starttime
											.getText().toString());

									Date enddate = sdf.parse(dt[0] + " "
											+ dt[1]);

									// A negative difference means the chosen end is before the
									// current start, so the end field is left unchanged.
									long a = enddate.getTime()
											- startdate.getTime();
									if (a < 0) {
										alert("所选结束时间不能早于开始时间");

									} else {
										et_endtime.setText(dt[0] + " " + dt[1]);
									}
								} else {
									et_endtime.setText(dt[0] + " " + dt[1]);
								}

							}
						} catch (Exception e) {
						}
					}
				}).setNegativeButton("取消", null).show();
	}
	
	
	
	Dialog dialog;

	/**
	 * Opens a small menu in the top-right corner with three choices: show the filter panel, bind a
	 * merchant, or open the merchant list. The last two start screens with request code 2, and
	 * their result is handled in onActivityResult.
	 */
	public void showTabMoreDialog() {
		View menuView;
		menuView = LayoutInflater.from(mContext).inflate(
				R.layout.tab_more_dialog1, null);
		dialog = new Dialog(mContext, R.style.recordFrameWindowStyle);
		dialog.setContentView(menuView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.RIGHT | Gravity.TOP);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		int margintop = CommonUtils.dip2px(mContext, 10);
		int marginright = CommonUtils.dip2px(mContext, 45);
		// The window sits 10dp to the side and 45dp down from the top-right corner because of the
		// right|top gravity.
		lp.x = margintop; // 新位置X坐标
		lp.y = marginright;
		lp.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT; // 宽度
		lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
		dialog.onWindowAttributesChanged(lp);

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		TextView tv_item1 = (TextView) menuView.findViewById(R.id.tv_item1);
		TextView tv_item2 = (TextView) menuView.findViewById(R.id.tv_item2);
		TextView tv_item2text = (TextView) menuView.findViewById(R.id.text2);

		tv_item2.setVisibility(View.VISIBLE);
		// Item 2's second text and item 3 are hidden, so only items 1, 2 and 4 show.
		tv_item2text.setVisibility(View.GONE);
		TextView tv_item3 = (TextView) menuView.findViewById(R.id.tv_item3);
		tv_item3.setVisibility(View.GONE);
		TextView tv_item4 = (TextView) menuView.findViewById(R.id.tv_item4);

		tv_item1.setText("筛选条件");
		Drawable newDrawable1 = getResources().getDrawable(
				R.drawable.chaz_1);
		newDrawable1.setBounds(0, 0, newDrawable1.getMinimumWidth(),
				newDrawable1.getMinimumHeight());
		tv_item1.setCompoundDrawables(newDrawable1, null, null, null);
		Drawable newDrawable2 = getResources().getDrawable(
				R.drawable.add_2);
		newDrawable2.setBounds(0, 0, newDrawable2.getMinimumWidth(),
				newDrawable2.getMinimumHeight());
		tv_item2.setCompoundDrawables(newDrawable2, null, null, null);
		tv_item2.setText("绑定商户");

		tv_item4.setVisibility(View.VISIBLE);
		tv_item4.setText("商户列表");
		Drawable newDrawable4 = getResources().getDrawable(
				R.drawable.liebiao2);
		newDrawable4.setBounds(0, 0, newDrawable4.getMinimumWidth(),
				newDrawable4.getMinimumHeight());
		tv_item4.setCompoundDrawables(newDrawable4, null, null, null);

		tv_item1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The list is disabled while the filter panel is open; closing the panel or saving
				// enables it again.
				lv_collection.setEnabled(false);
				ly_clo.setVisibility(View.VISIBLE);
				lv_collection.setVisibility(View.GONE);

			}
		});

		tv_item2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				Intent intent = new Intent(mContext,
						BoundMerchantNumberActivity.class);
				startActivityForResult(intent, 2);

			}
		});

		tv_item4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(mContext,
						MerchantNumberListActivity.class);
				startActivityForResult(intent, 2);
			}
		});
	}

	/**
	 * Pull-to-refresh is passed to the handler as message 3, which clears the records and reloads
	 * from zero.
	 */
	@Override
	public void onRefresh() {
		lv_collection.setEnabled(false);
		handler.sendEmptyMessage(3);
	}

	/**
	 * Load-more is passed to the handler as message 4, which fetches the page after mLastID.
	 */
	@Override
	public void onLoadMore() {
		lv_collection.setEnabled(false);
		handler.sendEmptyMessage(4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 is acted on, whatever the request code. It clears the merchant choice
		// and reloads the merchant list, which then clears and requeries the records.
		if (resultCode == 2) {
			lv_collection.setEnabled(false);
			Numberlist.clear();
			txt_Number.setText("");
			NumberID = -1;
			getNumData();

		}
	}

}
