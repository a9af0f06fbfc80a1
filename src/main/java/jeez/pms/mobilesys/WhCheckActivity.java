/*
 * Runs a warehouse stock-count screen: it downloads the check schemes, fills a scheme spinner,
 * derives the warehouse spinner from the scheme rows that match the chosen scheme, and on a
 * warehouse choice downloads count rows into a list shown by WhCheckAdapter. A row is picked by a
 * tap, by a barcode from a Bluetooth scanner broadcast or the camera CaptureActivity, or by moving
 * on after a submit, and the picked row fills the form fields. Submitting sends the typed actual
 * count for that row; on success the count is stored on the row and in the local WHCheckDb, and
 * the next row is selected. Every async task callback posts a message to one handler, so all
 * binding happens in its handleMessage. The +/- buttons change the count once per tap, or
 * repeatedly while held, through a gesture detector, a background loop and a second handler.
 */
package jeez.pms.mobilesys;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.Zxing.CaptureActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.residemenu.main.lib.Utils;
import com.smartshell.bluetooth.SmartshellBt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jeez.pms.asynctask.DownloadWhCheckAsync;
import jeez.pms.asynctask.DownloadWhCheckSchemaAsync;
import jeez.pms.asynctask.UpdateWhCheckAsync;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.SelfInfo;
import jeez.pms.bean.WHCheck;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.WHCheckDb;
import jeez.pms.view.DropdownList;
import jeez.pms.view.MyScrollView;
import jeez.pms.view.TextBox;
import jeez.pms.wheelview.NumberBoardView;
import jeez.pms.wheelview.WheelKeyBoardView;

public class WhCheckActivity extends BaseActivity {
	/**
	 * Receives async task results as messages: 0 carries the scheme array, 1 a successful submit,
	 * 2 the count rows and 10 an error string. Every message first hides both loading indicators
	 * before its case runs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLoading.setVisibility(View.GONE);
			hideLoadingBar();
			if (msg.what == 0) {
				if (msg.obj == null) {
					return;
				}
				JsonElement json = (JsonElement) msg.obj;
				if (json != null) {
					bindData(json);
				}
			} else if (msg.what == 1) {
				alert("提交成功");
				next();
			} else if (msg.what == 2) {
				if (msg.obj != null) {
					try {
						// getAsJsonArray throws if the payload is not an array, and ParseWHCheck
						// throws on a missing field or an unparsable number. ParseWHCheck may
						// already have added rows before it fails, which is why the catch clears
						// list.
						JsonArray json = ((JsonElement) msg.obj).getAsJsonArray();
						ParseWHCheck(json);
						bindList();
					} catch (Exception e) {
						// 数据格式不符时清空列表并提示
						list.clear();
						bindList();
						alert("盘点数据格式不正确");
					}
				}
			} else if (msg.what == 10) {
				String error = (String) msg.obj;
				if (error != null) {
					alert(error);
				}
				hideLoadingBar();
			}
		}
	};
	private Spinner mSchemaSpinner, mHouseSpinner;
	private ListView mListView;
	private WhCheckAdapter _WhCheckAdapter;
	/**
	 * Row currently shown in the form. submitToServer does nothing while it is null, and bindList
	 * sets it to null when a download is empty.
	 */
	private WHCheck mWhCheck;
	/**
	 * Shared within this screen: ParseWHCheck clears and refills this same instance, so the adapter
	 * built on it sees new rows after notifyDataSetChanged.
	 */
	private List<WHCheck> list;
	/**
	 * Position of mWhCheck within list. Row taps, barcode matches and next() each update it, and
	 * bindList resets it to 0.
	 */
	private int mIndex;
	private EditText mType, mAddress, mBatchNo, mZhangcunCount, mAcutalCount;
	private ImageView mAdd, mReduce;
	private NumberBoardView numberBoardView;
	/**
	 * Button the touch listener saw last: 0 for add and 1 for reduce. The long-press loop reads it
	 * on each 100 ms step to choose add() or reduce().
	 */
	private int add = 0;
	/**
	 * Keeps the long-press repeat loop running. onDown sets it; a single tap, ACTION_UP or
	 * ACTION_CANCEL clears it, which ends the loop.
	 */
	private boolean isAdd = true;
	private GestureDetector mGesture;
	private TextView mLoading;
	private Button mBarCode, mList, mSubmit;
	private static final int REQUEST = 1; // 扫码请求码
	private Context mContext;
	/**
	 * Scheme ID taken from the starting Intent under "SchemaID". Above zero, it locks the scheme
	 * spinner and bindData preselects that scheme.
	 */
	private int mShemaID;
	private int houseIndex;
	private int schemaIndex;
	/**
	 * Holds whichever adapter bindSpinner built last. After the warehouse spinner is rebound it
	 * holds warehouse entries, so bindData reads it right after binding the schemes.
	 */
	private SpinnerAdapter mSpinnerAdapter;
	private WheelKeyBoardView wheelKeyBoardView;
	private TextView tv_cancel, tv_change, tv_confirm;
	/**
	 * Full scheme download. Each element is read for a scheme ID and name and for a warehouse ID
	 * and name, and the scheme listener filters it to build the warehouse spinner.
	 */
	private JsonArray mWHCheckSchemeArray;
	private LinearLayout ll_bt;
	private MyScrollView scrollView;
	private SharedPreferences sp;
	private Button btcancel, btdelete, btconfirm;
	private Dialog dialog;
	private TextView dialog_textview;
	/** Smartshell条码数据广播 **/
	private final static String ACTION_SMARTSHELL_DEVICE_DATA = "action.broadcast.smartshell.data";
	/** 设备Ack广播,带上意图 **/
	/*
	 * 0X03E8: Shoot SMA # 尝试去shoot SMA; 0X03E9: Link Error # 连接有问题，联系管理员; 0X03EA:
	 * Set Scan Mode: Trigger Mode # 设置扫描模式为trigger模式; 0X03EB: Set Scan Mode: Continue Mode
	 * # 设置扫描模式为一直处于扫描状态，即喇叭的模式 ;
	 */
	private final static String ACTION_SMARTSHELL_DEVICE_ACK = "com.smartshell.device.ack";
	/**
	 * Created on the first Bluetooth scan press and reused on later presses; onDestroy ends its
	 * job if it exists.
	 */
	private SmartshellBt smartshellbtobj;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView adds content to the
		// window.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_whcheck);
		CommonHelper.initSystemBar(this);
		mContext = this;
		AppManager.getAppManager().addActivity(this);
		CrashHandler.getInstance().init(this);
		// Created before initView and before any download, so handler callbacks and the adapter
		// always find an instance.
		list = new ArrayList<WHCheck>();
		initView();

		// Registered here and unregistered in onDestroy; myReceiver takes scanner data and device
		// acks.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SMARTSHELL_DEVICE_DATA);
		filter.addAction(ACTION_SMARTSHELL_DEVICE_ACK);
		registerReceiver(myReceiver, filter);

		// Starts the chain: the result binds the scheme spinner, a scheme choice binds the
		// warehouses, and a warehouse choice downloads the rows.
		downloadWhCheckSchema();
		// mShemaID is set here before bindData can read it, because the download result is handled
		// on this thread only after onCreate returns.
		initData();
	}

	private void initData() {
		// The default 0 means no scheme was given, so the spinner stays selectable.
		mShemaID = getIntent().getIntExtra("SchemaID", 0);
		if (mShemaID > 0) {
			mSchemaSpinner.setEnabled(false);
		}
	}

	private void downloadWhCheckSchema() {
		loading(mContext);
		DownloadWhCheckSchemaAsync task = new DownloadWhCheckSchemaAsync(
				mContext);
		task.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object e) {
				// Results are posted to handler so the binding runs in handleMessage on the thread
				// that created handler.
				Message msg = handler.obtainMessage();
				msg.obj = e;
				msg.what = 0;
				handler.sendMessage(msg);
			}

		});
		task.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object e) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = e;
				handler.sendMessage(msg);
			}
		});
		task.execute();
	}

	private void downloadData() {
		// getSelectedView returns the row view built by SpinnerAdapter.getView, whose tag is the
		// ContentValue. Before a row has been laid out it is null and nothing is downloaded.
		View scheme = mSchemaSpinner.getSelectedView(); // 得到选择的SPINNER ITEM
		View warehouse = mHouseSpinner.getSelectedView();
		if (scheme != null && warehouse != null) {
			Object schemeTag = scheme.getTag();
			Object warehouseTag = warehouse.getTag();
			if (schemeTag == null || warehouseTag == null)
				return;

			// The ContentValue tag is the ID text taken from the JSON with quotes stripped, so
			// "12" gives 12.
			int schemeID = Integer.parseInt(((ContentValue) schemeTag).getTag()
					.toString());
			int warehouseID = Integer.parseInt(((ContentValue) warehouseTag)
					.getTag().toString());
			mLoading.setVisibility(View.VISIBLE);
			DownloadWhCheckAsync task = new DownloadWhCheckAsync(this,
					schemeID, warehouseID, 1, Integer.MAX_VALUE);
			task.OkListenerSource.addListener(new MyEventListener() {

				@Override
				public void doEvent(Object sender, Object e) {
					Message msg = handler.obtainMessage();
					msg.obj = e;
					msg.what = 2;
					handler.sendMessage(msg);
				}

			});
			task.FailedListenerSource.addListener(new MyEventListener() {
				@Override
				public void doEvent(Object sender, Object e) {
					Message msg = handler.obtainMessage();
					msg.obj = e;
					msg.what = 10;
					handler.sendMessage(msg);
				}
			});
			task.execute();
		}
	}

	/**
	 * Refills list in place rather than assigning a new list, because WhCheckAdapter holds this
	 * same instance.
	 */
	public void ParseWHCheck(JsonArray json) {
		list.clear();
		for (int i = 0; i < json.size(); i++) {
			JsonObject _JsonObject = (JsonObject) json.get(i);
			WHCheck _WHCheck = new WHCheck();
			// toString on a JsonElement gives its JSON text, so a string "5" arrives as "\"5\""
			// and loses its quotes before parsing, while a number 5 arrives as 5. A JSON null
			// gives "null", which parseInt rejects.
			int id = Integer.parseInt(_JsonObject.get("ID").toString()
					.replace("\"", ""));
			_WHCheck.setID(id);
			String checkSchemeName = _JsonObject.get("CheckSchemeName")
					.toString().replace("\"", "");
			_WHCheck.setCheckSchemeName(checkSchemeName);
			int warehouseID = Integer.parseInt(_JsonObject.get("WarehouseID")
					.toString().replace("\"", ""));
			_WHCheck.setWarehouseID(warehouseID);
			String materialNumber = _JsonObject.get("MaterialNumber")
					.toString().replace("\"", "");
			_WHCheck.setMaterialNumber(materialNumber);
			String model = _JsonObject.get("Model").toString()
					.replace("\"", "");
			_WHCheck.setModel(model);
			String pArea = _JsonObject.get("PArea").toString().replace("\"", "");
			_WHCheck.setPArea(pArea);
			String batchNO = _JsonObject.get("BatchNO").toString()
					.replace("\"", "");
			_WHCheck.setBatchNO(batchNO);
			// Quantities parse as float, so both "12.5" and 12.5 become 12.5f.
			float accountQty = Float.parseFloat(_JsonObject.get("AccountQty")
					.toString().replace("\"", ""));
			_WHCheck.setAccountQty(accountQty);
			float actualQty = Float.parseFloat(_JsonObject.get("ActualQty")
					.toString().replace("\"", ""));
			_WHCheck.setActualQty(actualQty);
			String WareName = _JsonObject.get("WareName").toString()
					.replace("\"", "");
			_WHCheck.setWareName(WareName);
			String barCode = _JsonObject.get("BarCode").toString()
					.replace("\"", "");
			_WHCheck.setBarCode(barCode);
			list.add(_WHCheck);
		}
	}

	private void initView() {
		// touchListener feeds this detector every touch on the +/- buttons, which drives the
		// long-press repeat.
		mGesture = new GestureDetector(new MyGesture());
		mSchemaSpinner = $(DropdownList.class, R.id.sp_schema).getSp();
		mHouseSpinner = $(DropdownList.class, R.id.sp_house).getSp();
		// 指定事件监听器
		mSchemaSpinner.setOnItemSelectedListener(mySchemeOnItemSelectedListener);
		mHouseSpinner.setOnItemSelectedListener(myOnItemSelectedListener);
		mListView = $(ListView.class, R.id.lv_whcheck);
		mBarCode = $(Button.class, R.id.bt_codebar);
		// 设置ListView Item被选中时间监听器
		mListView.setOnItemClickListener(myOnItemClickListener);
		mType = $(TextBox.class, R.id.et_tpe).getEditText();
		mAddress = $(TextBox.class, R.id.et_address).getEditText();
		mBatchNo = $(TextBox.class, R.id.et_BatchNo).getEditText();
		mLoading = $(TextView.class, R.id.tv_loading);
		mZhangcunCount = $(TextBox.class, R.id.et_zhangcun_count).getEditText();
		mAcutalCount = $(EditText.class, R.id.et_actual_count);
		mAdd = $(ImageView.class, R.id.btn_add);
		mReduce = $(ImageView.class, R.id.btn_reduce);
		mAdd.setOnTouchListener(touchListener);
		mReduce.setOnTouchListener(touchListener);

		mBarCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-null address selects the Bluetooth scanner path. Null falls back to the
				// camera CaptureActivity, whose result arrives in onActivityResult.
				String address = Utils.checkBlueToothFor();
				if (address != null) {
					showCustomDialog();
					// The first press connects the device with DoJob. Later presses reuse that
					// connection and only show the shoot prompt in the freshly built dialog.
					if (smartshellbtobj == null) {
						smartshellbtobj = new SmartshellBt(
								WhCheckActivity.this);
						smartshellbtobj.SetSmartlink(true);
						smartshellbtobj.DoJob(address);
					} else {
						dialog_textview
								.setText(getString(R.string.shoot_ma));
					}
				} else {
					Intent i = new Intent();
					i.setClass(mContext, CaptureActivity.class);
					startActivityForResult(i, REQUEST);
				}
			}
		});
		mAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				add();
			}
		});

		mReduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reduce();
			}
		});
		// 标题
		TextView tsView = $(TextView.class, R.id.titlestring);
		tsView.setText("盘点");// 设置名字
		ImageButton back = (ImageButton) findViewById(R.id.bt_back);
		mSubmit = $(Button.class, R.id.btn_save);
		mList = $(Button.class, R.id.bt_tlist);
		mList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, WhCheckListActivity.class);
				startActivity(i);
			}
		});
		mSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitToServer();
			}
		});
		back.setImageResource(R.drawable.imageback);
		back.setBackgroundResource(R.drawable.btn_back_bg);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class MyGesture implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// A new press re-arms the repeat loop.
			isAdd = true;
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// This background loop cannot touch views, so it posts to addhandler, which runs add()
			// or reduce() on the main thread. Holding + for one second after the long press adds
			// about 10.
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (isAdd) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							Log.e("jeez", e.toString());
						}
						if (add == 0) {
							addhandler.sendEmptyMessage(0);
						}
						if (add == 1) {
							addhandler.sendEmptyMessage(1);
						}
					}
				}
			}).start();
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap ends any repeat loop that is still running.
			isAdd = false;
			return false;
		}
	}

	/**
	 * Created on the main thread, so messages from the repeat thread can safely change the
	 * EditText there.
	 */
	private android.os.Handler addhandler = new android.os.Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				add();
			}
			if (msg.what == 1) {
				reduce();
			}
		};
	};

	/**
	 * 加
	 */
	private void add() {
		// Only the whole part counts: "3.7500" becomes 3 and add writes "4", dropping the
		// decimals. Empty text counts as 0 and gives "1".
		String old = mAcutalCount.getText().toString();
		if (TextUtils.isEmpty(old)) {
			old = "0";
		}
		int newValue = 0;
		if (old.indexOf(".") > -1) {
			old = old.substring(0, old.indexOf("."));
			newValue = Integer.parseInt(old);
		} else {
			newValue = Integer.parseInt(old);
		}
		mAcutalCount.setText(String.valueOf(newValue + 1));
	}

	/**
	 * 减
	 */
	private void reduce() {
		// Truncates like add(): "2.5000" gives "1". At 0 or below the text is left as it is, so
		// this button never takes the count under zero.
		String old = mAcutalCount.getText().toString();
		if (TextUtils.isEmpty(old)) {
			old = "0";
		}
		int newValue = 0;
		if (old.indexOf(".") > -1) {
			old = old.substring(0, old.indexOf("."));
			newValue = Integer.parseInt(old);
			if (newValue <= 0) {
				return;
			}
		} else {
			newValue = Integer.parseInt(old);
			if (newValue <= 0) {
				return;
			}
		}
		mAcutalCount.setText(String.valueOf(newValue - 1));
	}

	/**
	 * Sends the count text as typed, not as a parsed number. A success message (what 1) leads to
	 * next().
	 */
	protected void submitToServer() {
		if (mWhCheck == null) {
			return;
		}
		loading(mContext);
		String qty = mAcutalCount.getText().toString();
		UpdateWhCheckAsync task = new UpdateWhCheckAsync(mContext,
				mWhCheck.getID(), qty);
		task.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object sender, Object e) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = e;
				handler.sendMessage(msg);
			}

		});
		task.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object e) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = e;
				handler.sendMessage(msg);
			}
		});
		task.execute();
	}

	/**
	 * updateNowData saves the entered count on the current row before the index moves. On the last
	 * row the index stays where it is and the same row is reselected.
	 */
	protected void next() {
		updateNowData();
		// With 3 rows and mIndex 1 this moves to 2; at 2 it stays at 2.
		if (mIndex < _WhCheckAdapter.list.size() - 1) {
			mIndex = mIndex + 1;
		}
		// 高亮显示选中行
		_WhCheckAdapter.setSelectedIndex(mIndex);
		_WhCheckAdapter.notifyDataSetChanged();
		// 向当前位置滚动
		mListView.setSelection(mIndex);
		mWhCheck = _WhCheckAdapter.list.get(mIndex);
		setSelectedItemValue(mWhCheck);
	}

	/**
	 * Empty text stores 0. The value goes on the in-memory row, which the list and form read, and
	 * into WHCheckDb under the row's ID.
	 */
	private void updateNowData() {
		WHCheck c = _WhCheckAdapter.list.get(mIndex);
		String value = mAcutalCount.getText().toString();
		float actualQty = 0;
		if (!TextUtils.isEmpty(value)) {
			actualQty = Float.parseFloat(value);
		}
		c.setActualQty(actualQty);
		WHCheckDb db = new WHCheckDb();
		db.update(c.getID(), actualQty);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * ListView被选中事件
	 */
	private AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// 更新索引值
			mIndex = position;
			// 高亮显示选中行
			_WhCheckAdapter.setSelectedIndex(mIndex);
			_WhCheckAdapter.notifyDataSetChanged();
			// 向当前位置滚动
			mListView.setSelection(mIndex);
			// WhCheckAdapter.getView tags each row view with its WHCheck, so this is the row at
			// position.
			mWhCheck = (WHCheck) view.getTag();
			setSelectedItemValue(mWhCheck);
		}
	};

	/**
	 * Runs after each rows download. It reuses the adapter once one exists, because the adapter
	 * shares list, and a non-empty download always reselects the first row.
	 */
	private void bindList() {
		// An empty download empties the list view and the form.
		if (list.size() == 0) {
			// The adapter is null until the first non-empty download has created it.
			if (_WhCheckAdapter != null) {
				_WhCheckAdapter.notifyDataSetChanged();
			}
			mWhCheck = null;
			clear();
			return;
		}
		if (_WhCheckAdapter == null) {
			_WhCheckAdapter = new WhCheckAdapter(list);
			mListView.setAdapter(_WhCheckAdapter);
		}
		mIndex = 0;
		_WhCheckAdapter.setSelectedIndex(0);
		_WhCheckAdapter.notifyDataSetChanged();
		mListView.setSelection(0);
		mWhCheck = list.get(0);
		setSelectedItemValue(mWhCheck);
	}

	private void clear() {
		mType.setText("");
		mAddress.setText("");
		mBatchNo.setText("");
		mZhangcunCount.setText("");
		mAcutalCount.setText("");
	}

	private void setSelectedItemValue(WHCheck c) {
		if (c != null) {
			mType.setText(c.getModel());
			mAddress.setText(c.getPArea());
			mBatchNo.setText(c.getBatchNO());
			// The book quantity uses the float's default text, for example 12.0.
			mZhangcunCount.setText(c.getAccountQty() + "");
			// Shows four decimals with Locale.US so the separator is a dot, e.g. 3.5 shows
			// "3.5000"; add, reduce and Float.parseFloat depend on that dot.
			mAcutalCount.setText(String.format(Locale.US, "%.4f", c.getActualQty()));
		}
	}

	/**
	 * WhCheckListView 的Adapter
	 */
	public class WhCheckAdapter extends BaseAdapter {
		/**
		 * Same List instance as the activity's list field when bindList creates the adapter.
		 */
		public List<WHCheck> list;
		/**
		 * Row drawn in the highlight colour. It is set before notifyDataSetChanged so that the
		 * redraw uses it.
		 */
		private int _selectedIndex;

		public WhCheckAdapter(List<WHCheck> list) {
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.spinner_item, null);
			}
			TextView tv = (TextView) convertView;
			tv.setPadding(10, 5, 0, 5); // 设置内边距
			if (list != null && list.size() > 0) {
				WHCheck c = list.get(position);
				tv.setText(c.getMaterialNumber());
				tv.setTextColor(getResources().getColor(R.color.edgray));
				tv.setTextSize(14);
				// The tag lets the item click listener get the WHCheck back from the clicked view.
				convertView.setTag(c);
				if (_selectedIndex == position) {
					convertView.setBackgroundColor(Color.parseColor("#C6EBF7"));
				} else {
					convertView.setBackgroundColor(Color.WHITE);
				}
			}
			return convertView;
		}

		public void setSelectedIndex(int index) {
			_selectedIndex = index;
		}

		public int getSelectedIndex() {
			return _selectedIndex;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

	/**
	 * Spinner adapter whose entries are ContentValue pairs: the tag is the ID text and the text is
	 * the display name.
	 */
	public static class SpinnerAdapter extends ArrayAdapter<String> {
		public List<ContentValue> list = null;
		Context cxt = null;
		int rid = 0;

		public SpinnerAdapter(Context context, int resource,
				List<ContentValue> list) {
			// ArrayAdapter takes its count from this list, while getView and getItem read the
			// ContentValue entries directly instead of treating them as strings.
			super(context, resource, (List) list);
			this.cxt = context;
			this.list = list;
			this.rid = resource;
		}

		/**
		 * Drop-down rows come from ArrayAdapter with the resource set in bindSpinner and show
		 * getItem's text. Only the closed spinner row is built here.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(cxt).inflate(
						R.layout.spinner_item, null);
			}
			TextView tv = (TextView) convertView;
			if (list != null && list.size() > 0) {
				ContentValue item = list.get(position);
				if (item != null) {
					tv.setText(item.getText());
					// tv and convertView are the same view, so the next setTag replaces this one
					// and the view ends up tagged with the ContentValue, as downloadData and the
					// scheme listener expect.
					tv.setTag(item.getTag());
					convertView.setTag(item);
				}
			}
			return convertView;
		}

		@Override
		public String getItem(int position) {
			return list.get(position).getText();
		}
	}

	private AdapterView.OnItemSelectedListener mySchemeOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {

			SelfInfo.schemaIndex = position;
			Log.i("whcheck:schemaIndex", SelfInfo.schemaIndex + "");
			// Keeps the scheme elements whose WHCheckSchemeID equals the chosen tag, e.g. tag "3"
			// keeps every element of scheme 3. bindSpinner then drops repeated warehouse IDs.
			ContentValue cv = (ContentValue) v.getTag();
			if (mWHCheckSchemeArray != null && mWHCheckSchemeArray.size() > 0) {

				JsonArray ar = new JsonArray();
				for (int i = 0; i < mWHCheckSchemeArray.size(); i++) {
					JsonObject obj = (JsonObject) mWHCheckSchemeArray.get(i);
					int ID = Integer.parseInt(obj.get("WHCheckSchemeID")
							.toString().replace("\"", ""));
					if (ID == Integer.parseInt(cv.getTag()))
						ar.add(obj);
				}
				// When nothing matches, the warehouse spinner keeps its previous adapter.
				if (ar.size() > 0)
					bindSpinner(ar, mHouseSpinner, "WarehouseID",
							"WarehouseName");

			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Spinner被选中时间监听器
	 */
	private AdapterView.OnItemSelectedListener myOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {

			SelfInfo.houseIndex = position;
			Log.i("whcheck:houseid", SelfInfo.houseIndex + "");
			// Each warehouse choice starts a fresh rows download for the chosen scheme and
			// warehouse.
			downloadData();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ExitJob is called only if a Bluetooth scan was started.
		if (smartshellbtobj != null) {
			smartshellbtobj.ExitJob();
		}
		unregisterReceiver(myReceiver);
	}

	private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_SMARTSHELL_DEVICE_DATA.equals(action)) {
				// Only kind 1 is used, as barcode data. The other kinds read the data but do
				// nothing with it.
				int kind = intent.getIntExtra("kind", 0);
				String smartshell_data = "";
				if (kind == 1) {
					if (dialog != null) {
						dialog.dismiss();
					}
					smartshell_data = intent.getStringExtra("smartshell_data");
					// "barcode:6901234" becomes "6901234", which is then matched against the rows'
					// barcodes.
					String barCode = smartshell_data.replace("barcode:", "");
					setPosition(barCode);
				} else if (kind == 2) {
					smartshell_data = intent.getStringExtra("smartshell_data");
				} else if (kind == 3) {
					smartshell_data = intent.getStringExtra("smartshell_data");
				} else {
					smartshell_data = intent.getStringExtra("smartshell_data");
				}

			}

			if (ACTION_SMARTSHELL_DEVICE_ACK.equals(action)) {
				int ack = intent.getIntExtra("ack", 0);
				// 1000 and 1001 match 0X03E8 and 0X03E9 in the comment above the ack action; any
				// other ack shows the generic error.
				if (ack == 1000) {
					dialog_textview.setText(getString(R.string.shoot_ma));
				} else if (ack == 1001) {
					dialog_textview.setText(getString(R.string.link_err));
					Toast.makeText(mContext, getString(R.string.link_err),
							Toast.LENGTH_LONG).show();
				} else {
					dialog_textview.setText(getString(R.string.err));
					Toast.makeText(mContext, getString(R.string.err),
							Toast.LENGTH_LONG).show();
				}

			}
		}
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			// Records which button is pressed on every touch event, so the repeat loop knows which
			// way to count.
			if (v.getId() == R.id.btn_add) {
				add = 0;
			}
			if (v.getId() == R.id.btn_reduce) {
				add = 1;
			}
			// Release or cancel stops the loop even when the detector reports no tap.
			if (e.getAction() == MotionEvent.ACTION_UP
					|| e.getAction() == MotionEvent.ACTION_CANCEL) {
				isAdd = false;
			}
			return mGesture.onTouchEvent(e);
		}
	};

	/**
	 * Binds the scheme spinner first, so mSpinnerAdapter holds the scheme entries when the given
	 * SchemaID is looked up. If no entry matches, the spinner keeps its default selection.
	 */
	protected void bindData(JsonElement json) {
		mWHCheckSchemeArray = json.getAsJsonArray();
		bindSpinner(mWHCheckSchemeArray, mSchemaSpinner, "WHCheckSchemeID",
				"WHCheckSchemeName");
		if (mShemaID > 0 && mSpinnerAdapter != null) {
			List<ContentValue> list = mSpinnerAdapter.list;
			// With SchemaID 7 and entries tagged "2" and "7", position 1 is selected.
			for (int i = 0; i < list.size(); i++) {
				if (Integer.parseInt(list.get(i).getTag()) == mShemaID) {
					mSchemaSpinner.setSelection(i);
					break;
				}
			}
		}
	}

	/**
	 * Each call builds a new dialog and rebinds dialog_textview, which the ack branch of
	 * myReceiver writes to; barcode data of kind 1 dismisses it.
	 */
	private void showCustomDialog() {
		dialog = new Dialog(this, R.style.load_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.activity_blueconnection);
		dialog_textview = (TextView) dialog.findViewById(R.id.tv);
		ImageView iv = (ImageView) dialog.findViewById(R.id.img);
		// The cast requires the image's background to be an AnimationDrawable.
		final AnimationDrawable anim = (AnimationDrawable) iv.getBackground();
		anim.start();
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialog.show();
	}

	/**
	 * Builds one ContentValue per distinct value of tagName and keeps the first text seen for it,
	 * so rows with IDs 1, 1 and 2 give two entries. It also replaces mSpinnerAdapter.
	 */
	private void bindSpinner(JsonArray jsonArr, Spinner sp, String tagName,
			String text) {
		List<ContentValue> list = new ArrayList<ContentValue>();
		for (int i = 0; i < jsonArr.size(); i++) {
			JsonObject json = (JsonObject) jsonArr.get(i);
			String tag = json.get(tagName).toString().replace("\"", "");
			if (!isHas(list, tag)) {
				ContentValue cv = new ContentValue();
				cv.setTag(tag);
				cv.setText(json.get(text).toString().replace("\"", ""));
				list.add(cv);
			}
		}
		// Resource 0 is passed because SpinnerAdapter.getView inflates spinner_item itself; the
		// drop-down layout is set on the next line.
		mSpinnerAdapter = new SpinnerAdapter(mContext, 0, list);
		mSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(mSpinnerAdapter);
	}

	/**
	 * Compares tags as strings, so "01" and "1" count as different entries.
	 */
	private boolean isHas(List<ContentValue> list, String tag) {
		boolean have = false;
		for (ContentValue cv : list) {
			if (cv.getTag().equals(tag)) {
				have = true;
				break;
			}
		}
		return have;
	}

	// 返回扫描结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST) { // 处理扫描结果（在界面上显示）
			if (resultCode == RESULT_CANCELED) {
				if (data != null) {
					// 获取扫描到的条码的字符串
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// The code under the "bar_code" extra goes to setPosition, as Bluetooth
						// scanner data does.
						String code = bundle.getString("bar_code");
						setPosition(code);
					}
				}
			}
		}
	}

	/**
	 * Selects the first row whose non-empty barcode equals code exactly, just as a row tap would.
	 * Rows with empty barcodes never match.
	 */
	private void setPosition(String code) {
		boolean isHas = false;
		int position = 0;
		for (int i = 0; i < list.size(); i++) {
			WHCheck wit = list.get(i);
			String barcode = wit.getBarCode();
			if (!TextUtils.isEmpty(barcode)) {
				if (code.equals(barcode)) {
					isHas = true;
					position = i;
					break;
				}
			}
		}
		if (isHas) {
			// 更新索引值
			mIndex = position;
			// 高亮显示选中行
			_WhCheckAdapter.setSelectedIndex(mIndex);
			_WhCheckAdapter.notifyDataSetChanged();
			// 向当前位置滚动
			mListView.setSelection(mIndex);
			// getItem reads the same list that the loop searched, so position refers to the
			// matched row.
			mWhCheck = (WHCheck) _WhCheckAdapter.getItem(position);
			setSelectedItemValue(mWhCheck);
			alert("扫描完成，已成功为您定位到该物料");
		} else {
			alert("扫描完成，本盘点方案没有找到该物料");
		}
	}
}
