/*
 * Shows the devices read from the local device archive, lets the user narrow them with a search
 * box, and returns the chosen device to the caller. A device can be chosen by tapping a row or by
 * a barcode, read either by the camera scan activity or by a Bluetooth scanner that reports
 * through broadcasts. Both scan paths end in setscanresult, which matches the code against each
 * device's scan code. A match is handed back through signleSelected with result code 1, and the
 * screen then closes. The broadcast receiver is registered in onCreate and unregistered in
 * onDestroy, where the Bluetooth job and the progress dialog are also shut down.
 */
package jeez.pms.mobilesys;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.Zxing.CaptureActivity;
import com.residemenu.main.lib.Utils;
import com.smartshell.bluetooth.SmartshellBt;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.SelectedDataSourceAdapter;
import jeez.pms.bean.SelectedValue;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.DeviceArchiveDb;
import jeez.pms.view.ClearEditText;
import jeez.pms.view.SideBar;

public class SelectedDataSourceActivity<T> extends Activity {
	/**
	 * Result code sent back with the chosen device. Its value of 1 is the same as
	 * Activity.RESULT_FIRST_USER.
	 */
	public static final int RESULT_SIGNLE_CODE = 1;

	private ImageButton bt_back;
	private Button bt_list;
	private ClearEditText mClearEditText;
	private LinearLayout ll_bottom;;
	private ListView mListView;
	private SideBar sideBar;
	private TextView textview_confirm;
	private SelectedDataSourceAdapter mSelectedDataSourceAdapter;
	/**
	 * List searched by setscanresult. It is the same list object as mGlobalDataSource, and
	 * filtering never replaces it.
	 */
	private List<SelectedValue> mDataSource;
	private String mTitle;
	private boolean mIsSignleSelected;
	/**
	 * Unfiltered device list. Each search filters this list, so clearing the search text brings
	 * every device back.
	 */
	private List<SelectedValue> mGlobalDataSource;
	private Context mContext;
	private TextView titlestring;
	/**
	 * Created on the first scan-icon tap and reused after that. Its job is ended in onDestroy.
	 */
	private SmartshellBt smartshellbtobj;
	private Dialog myDialog;
	private ImageView iv_scancode;
	private TextView dialog_textview2;
	/**
	 * Request code that ties the camera scan result back to onActivityResult.
	 */
	private final int SCANCODE = 2;
	private static final String ACTION_SMARTSHELL_DEVICE_DATA = "action.broadcast.smartshell.data";
	private static final String ACTION_SMARTSHELL_DEVICE_ACK = "com.smartshell.device.ack";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.selected_data);
		CommonHelper.initSystemBar(this);
		mContext = this;
		AppManager.getAppManager().addActivity(this); // 加入activity管理
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);
		// initDataSource has to run before initView, because initView writes mTitle into the title
		// bar.
		initDataSource();
		initView();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SMARTSHELL_DEVICE_DATA);
		filter.addAction(ACTION_SMARTSHELL_DEVICE_ACK);
		registerReceiver(myReceiver, filter);

		// Binding waits until initView has looked up mListView.
		bindList();

	}

	private void bindList() {
		mSelectedDataSourceAdapter = new SelectedDataSourceAdapter(mContext,
				mDataSource);
		mListView.setAdapter(mSelectedDataSourceAdapter);
	}

	/**
	 * Reads the title and the selection mode from the launching intent. Single selection is the
	 * default when "IsSignleSelected" is absent. The devices are queried once, and the shared
	 * database is closed right after, so later lookups work only on this in-memory list.
	 */
	private void initDataSource() {
		Intent intent = this.getIntent();
		if (intent != null) {
			mTitle = intent.getStringExtra("title");
			mIsSignleSelected = intent.getBooleanExtra("IsSignleSelected",
					true);
			DeviceArchiveDb dad = new DeviceArchiveDb();
			List<SelectedValue> list = dad.queryDevice();
			DatabaseManager.getInstance().closeDatabase();
			mDataSource = list;
			mGlobalDataSource = list;
		}
	}

	private void initView() {
		iv_scancode = (ImageView) findViewById(R.id.iv_scancode);
		titlestring = (TextView) findViewById(R.id.titlestring);
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		textview_confirm = (TextView) findViewById(R.id.tv_edit);

		mListView = (ListView) findViewById(R.id.lv_data);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		bt_back.setOnClickListener(clickListener);
		mListView.setOnItemClickListener(itemClickListener);
		titlestring.setText(mTitle);

		this.bt_list = (Button) findViewById(R.id.bt_tlist);
		this.bt_list.setVisibility(View.GONE);
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Builds a new list on every edit from the devices whose text or position contains the
			// typed string. The match is case-sensitive, and empty text keeps every row because
			// contains("") is true. Typing "3F", for example, keeps a device whose position is
			// "B3F-12". Only the adapter's list is swapped, so mDataSource still holds every
			// device.
			@Override
			public void afterTextChanged(Editable s) {
				if (mGlobalDataSource.size() > 0) {
					List<SelectedValue> list = new ArrayList<SelectedValue>();
					for (SelectedValue sv : mGlobalDataSource) {
						if (sv.getText().contains(s.toString())
								|| sv.getPosition().contains(s.toString())) {
							list.add(sv);
						}
					}
					mSelectedDataSourceAdapter.list = list;
					mSelectedDataSourceAdapter.notifyDataSetChanged();
				} else {
					mSelectedDataSourceAdapter.list = mGlobalDataSource;
					mSelectedDataSourceAdapter.notifyDataSetChanged();
				}
			}
		});

		this.iv_scancode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// A non-null value selects the Bluetooth path and is passed to DoJob. A null value
				// falls back to the camera scanner.
				String blueadd = Utils.checkBlueToothFor();
				if (blueadd != null) {
					// A new progress dialog is built on every tap, and dialog_textview2 is pointed
					// at its label before any acknowledgement can update it.
					showCustomDialog();

					if (smartshellbtobj == null) {
						smartshellbtobj = new SmartshellBt(
								SelectedDataSourceActivity.this);
						smartshellbtobj.SetSmartlink(true);

						smartshellbtobj.DoJob(blueadd);
					} else {
						dialog_textview2.setText(getString(R.string.shoot_ma));
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(SelectedDataSourceActivity.this,
							CaptureActivity.class);
					startActivityForResult(intent, SCANCODE);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Accepts only the scan request, result code 0, and a non-null intent. The code is read
		// from the "bar_code" extra.
		if (requestCode == SCANCODE && resultCode == 0 && null != data) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String barcode = bundle.getString("bar_code");
				setscanresult(barcode);
			}
		}
	}

	/**
	 * Takes the first device whose scan code exactly equals the barcode. On a match the device is
	 * returned and the screen closes. Otherwise a toast says that no device matches, and the
	 * screen stays open.
	 */
	private void setscanresult(String barcode) {
		boolean flag = false;
		SelectedValue sv1 = null;
		for (SelectedValue sv : mDataSource) {
			if (sv.getScanCode().equals(barcode)) {
				flag = true;
				sv1 = sv;
				break;
			}
		}
		if (flag) {
			signleSelected(sv1);
			finish();
		} else {
			Toast.makeText(this, "未找到与条码相对应的设备", Toast.LENGTH_LONG).show();
		}
	}

	private final BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			// Only kind 1 carries a barcode. Its "barcode:" prefix is removed before lookup, and
			// the progress dialog is closed first. The other kinds read the payload but act on
			// nothing.
			if (ACTION_SMARTSHELL_DEVICE_DATA.equals(action)) {
				int kind = intent.getIntExtra("kind", 0);
				String smartshell_data = "";
				if (kind == 1) {
					smartshell_data = intent.getStringExtra("smartshell_data");
					if (myDialog != null) {
						myDialog.dismiss();
					}

					smartshell_data = smartshell_data.replace("barcode:", "");
					setscanresult(smartshell_data);
				} else if (kind == 2) {
					smartshell_data = intent.getStringExtra("smartshell_data");
				} else if (kind == 3) {
					smartshell_data = intent.getStringExtra("smartshell_data");
				} else {
					smartshell_data = intent.getStringExtra("smartshell_data");
				}

			}
			// Each acknowledgement updates the dialog label: 1000 shows the scan prompt, 1001
			// shows the link error, and any other value shows the generic error.
			if (ACTION_SMARTSHELL_DEVICE_ACK.equals(action)) {

				int ack = intent.getIntExtra("ack", 0);

				if (ack == 1000) {
					dialog_textview2.setText(getString(R.string.shoot_ma));
				} else if (ack == 1001) {
					dialog_textview2.setText(getString(R.string.link_err));
				} else {
					dialog_textview2.setText(getString(R.string.err));
				}
			}
		}
	};

	/**
	 * The dialog's layout must contain an ImageView whose background is an AnimationDrawable, or
	 * the cast fails.
	 */
	private void showCustomDialog() {
		myDialog = new Dialog(this, R.style.load_dialog);

		myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		myDialog.setContentView(R.layout.activity_blueconnection);
		dialog_textview2 = (TextView) myDialog.findViewById(R.id.tv);
		// first find the imageview object
		ImageView img = (ImageView) myDialog.findViewById(R.id.img);
		// set up animation
		AnimationDrawable drawable = (AnimationDrawable) img.getBackground();
		drawable.start();
		myDialog.getWindow().setGravity(Gravity.CENTER);
		myDialog.show();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.bt_back) {
				finish();
			} else if (v.getId() == R.id.tv_edit) {

			}
		}

	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The row view's tag is expected to hold that row's SelectedValue, so the tapped item
			// is taken from the view and not from the position.
			final SelectedValue selectedValue = (SelectedValue) arg1.getTag();
			if (mIsSignleSelected) {
				signleSelected(selectedValue);
				finish();
			} else {
				manySelected();
			}
		}
	};

	protected void signleSelected(SelectedValue selectedValue) {
		Intent intent = new Intent();
		// putExtra with a custom object compiles only if SelectedValue is Serializable or
		// Parcelable.
		intent.putExtra("value", selectedValue);
		setResult(RESULT_SIGNLE_CODE, intent);
	}

	protected void manySelected() {

	}

	@Override
	protected void onDestroy() {
		// The Bluetooth job, the dialog and the receiver are released before super.onDestroy.
		// Dismissing a showing dialog here keeps its window from outliving the activity.
		if (smartshellbtobj != null) {
			smartshellbtobj.ExitJob();
		}

		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}

		unregisterReceiver(myReceiver);
		super.onDestroy();
	}
}
