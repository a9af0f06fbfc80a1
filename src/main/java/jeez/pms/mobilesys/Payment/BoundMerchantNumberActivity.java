/*
 * Binds a merchant number to the current user. The typed number, the configured database number
 * and the user ID go to the BindKFTMerchant SOAP call on a worker thread, and the outcome comes
 * back through a main-thread Handler. On success the screen sets result code 2 and closes. On
 * failure it shows the server's error text, a generic failure text or the exception text. When the
 * screen was started with intent extra Type 1, leaving it by the back button or the back key also
 * finishes CollectionListActivity.
 */
package jeez.pms.mobilesys.Payment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.view.TextBox;

import org.ksoap2.serialization.SoapObject;

public class BoundMerchantNumberActivity extends BaseActivity {

	private TextView mTitle;
	private ImageButton bt_back;
	private EditText et_Number;
	private Button btn_post_Save;
	private Context mContext;
	/**
	 * Read from the "Type" intent extra in initView. Value 1 makes every exit also finish
	 * CollectionListActivity; any other value, including the default 0, closes only this screen.
	 */
	private int type = 0;
	/**
	 * Created on the main thread, so messages sent by the Save worker run on the UI thread. Every
	 * message first hides the loading bar. Then what 0 shows msg.obj as a toast, and what 2
	 * returns result code 2 and finishes; other values only hide the bar.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoadingBar();
			switch (msg.what) {
				case 0:
					Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(mContext, "绑定成功", Toast.LENGTH_SHORT).show();
					setResult(2);
					BoundMerchantNumberActivity.this.finish();
					break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boundmerchantnumber);
		AppManager.getAppManager().addActivity(this);
		CommonHelper.initSystemBar(this);
		mContext = this;
		initView();
	}

	private void initView() {
		type = getIntent().getIntExtra("Type", 0);

		mTitle = $(TextView.class, R.id.titlestring);
		mTitle.setText("绑定商户号");
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 1) {
					AppManager.getAppManager().finishActivity(CollectionListActivity.class);
				}
				BoundMerchantNumberActivity.this.finish();
			}
		});

		// The layout holds a TextBox view, and its inner EditText is the field that Save reads.
		et_Number = $(TextBox.class, R.id.et_number).getEditText();
		SpannableString ss = new SpannableString("请输入快付通商户号");// 定义hint的值
		et_Number.setHint(ss);
		InputFilter[] numberContentFilters = new InputFilter[1];
		// Caps input at 50 characters; setFilters replaces any filters already on the field.
		numberContentFilters[0] = new InputFilter.LengthFilter(50);
		et_Number.setFilters(numberContentFilters);
		btn_post_Save = (Button) findViewById(R.id.btn_Save);
		btn_post_Save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty treats null and zero length as empty, so any typed character,
				// a space included, starts the save.
				if (!TextUtils.isEmpty(et_Number.getText())) {
					Save();
					hideInputSoft(BoundMerchantNumberActivity.this);
				} else {
					alert("请输入快付通商户号");
				}
			}
		});
	}

	/**
	 * Shows the loading bar, then calls the service off the UI thread. Each path, success,
	 * rejected, empty reply or exception, sends exactly one message to handler, and that message
	 * is what hides the bar again.
	 */
	private void Save() {
		loading(mContext, "正在绑定...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> useProps = new HashMap<String, Object>();
				useProps.put("DbName", CommonHelper.getConfigSingleStringKey(
						mContext, "DbNumber"));
				useProps.put("UserID", CommonHelper.getConfigSingleIntKey(
						mContext, "UserID"));
				useProps.put("MerchantNo",et_Number.getText().toString());
				try {
					// Property 0 of the SOAP reply carries the serialized ResponseResult text.
					SoapObject structInfo = ServiceHelper.Invoke("BindKFTMerchant", useProps, mContext);
					if (structInfo != null) {
						String json = structInfo.getProperty(0).toString();
						if (!TextUtils.isEmpty(json)) {
							ResponseResult rs = XmlHelper.deResponseResultSerialize(json);
							if (rs.isSuccess()) {
								handler.sendEmptyMessage(2);
							} else {
								Message msg = handler.obtainMessage();
								msg.obj = rs.getErrorMessage();
								msg.what = 0;
								handler.sendMessage(msg);
							}
							// Returning here stops the generic failure message below from
							// following a parsed response.
							return;
						}
					}
					Message msg = handler.obtainMessage();
					msg.obj = "绑定失败";
					msg.what = 0;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = handler.obtainMessage();
					msg.obj = e.toString();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Treats the back key like the back button, including closing CollectionListActivity for
		// type 1, and consumes the event; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (type == 1) {
				AppManager.getAppManager().finishActivity(CollectionListActivity.class);
			}
			BoundMerchantNumberActivity.this.finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
