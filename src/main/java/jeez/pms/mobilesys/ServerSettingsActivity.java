/*
 * Lets the user enter the server address and database code, then connects and moves on to login.
 * initValues fills the fields from config, preferring ServerName over Url. Saving reads the
 * fields, validates them, writes them to config, shows a loading bar and hands the address to
 * DynamicDomainNameParse. Its callback stores the result as the Url and opens LoginActivity. The
 * back button instead returns RESULT_CODE with isSave set to false and closes.
 */
package jeez.pms.mobilesys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.net.UnknownHostException;

import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DynamicDomainNameParse;
import jeez.pms.common.ServiceHelper;
import jeez.pms.view.EditDownList;

import org.ksoap2.serialization.SoapObject;

/*
 * 服务器设置界面
 */
public class ServerSettingsActivity extends BaseActivity {
	/**
	 * Only the save button has its own branch; every other view using this listener, which here is
	 * the back button, cancels.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_saveUrl){
				save();
			}
			else {
				Intent intent = getIntent();
				intent.putExtra("isSave", false);
				setResult(RESULT_CODE, intent);
				finish();
			}
		}
	};

	private EditText etserver_url;
	private EditDownList etdbNumber;
	private String serverUrl;
	private String dbNumber;
	private Context cxt;
	private Button btnSave;
	private Button btnExit;
	/**
	 * Value 0 matches Activity.RESULT_CANCELED, so the caller sees the result as cancelled.
	 */
	public static final int RESULT_CODE = 0;
	
	private TextView title;
	private TextView titletv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView to take effect.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.server_setttings);
		title = (TextView) findViewById(R.id.titlestring);
		title.setText("服务器设置");
		title.setTextColor(Color.WHITE);
		cxt = this;
		initView();
		initValues();
	}

	/**
	 * 初始化所有值
	 */
	private void initValues() {
		String servername = CommonHelper
				.getConfigSingleStringKey(cxt, "ServerName");
		String url = "";
		// An empty or null ServerName falls back to the stored Url, so the field shows whichever
		// was saved.
		if (TextUtils.isEmpty(servername)) {
			url = CommonHelper.getConfigSingleStringKey(cxt, "Url");
		} else {
			url = servername;
		}
		etserver_url.setText(url);
		etdbNumber.etEditText.setText(CommonHelper.getConfigSingleStringKey(cxt,
				"DbNumber"));
	}

	/** 进入登录界面 */
	private void gotoLogin() {
		String url = CommonHelper.getConfigSingleStringKey(cxt, "Url");
		String dbName = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(dbName)) {
			Intent intent = new Intent(cxt, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/** 初始化控件 */
	private void initView() {
		etserver_url = $(EditText.class, R.id.et_serverUrl);
		etdbNumber = $(EditDownList.class, R.id.ed_dbnumber);
		btnSave = $(Button.class, R.id.btn_saveUrl);
		btnExit = $(Button.class, R.id.bt_back);
		btnSave.setOnClickListener(clickListener);
		btnExit.setOnClickListener(clickListener);
	}

	private void getValues() {
		serverUrl = etserver_url.getText().toString();
		dbNumber = etdbNumber.etEditText.getText().toString();
	}

	/** 保存 */
	private void save() {
		// getValues must run first because validate checks the fields it fills.
		getValues();
		if (validate()) {
			Config config = new Config();
			config.setUrl(serverUrl);
			config.setDbNumber(dbNumber);
			// The typed address and code are saved before connecting; the callback then overwrites
			// Url with the address DynamicDomainNameParse returns.
			CommonHelper.updateConfig(cxt, config);
			loading(cxt, "正在连接服务器...");
			DynamicDomainNameParse dynamicDomainNameParse = new DynamicDomainNameParse(cxt, serverUrl, null, null);
			dynamicDomainNameParse.connection(new DynamicDomainNameParse.loginCallback() {
				@Override
				public void callBack(String result, String username,
						String password) {
					hideLoadingBar();
					Config config = new Config();
					config.setUrl(result);
					CommonHelper.updateConfig(cxt, config);
					Intent intent = new Intent(cxt, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}
	}

	/**
	 * Checks run in order and stop at the first empty value, so with both fields empty only the
	 * address prompt appears.
	 */
	private boolean validate() {
		if (TextUtils.isEmpty(serverUrl)) {
			alert("请输入服务器地址");
			return false;
		} else if (TextUtils.isEmpty(dbNumber)) {
			alert("请输入数据库代码");
			return false;
		}
		return true;
	}

	private class ServerStateAsync extends AsyncTask<Void, Void, SoapObject> {

		@Override
		protected void onPreExecute() {
			loading(cxt, "正在连接服务器...");
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			hideLoadingBar();
			if (result != null && result.getPropertyCount() > 0) {
				String rs = result.getProperty(0).toString();
				gotoLogin();
			}
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
			SoapObject result = null;
			String error = "无法连接服务器，请检查服务器地址是否正确!";
			try {
				result = ServiceHelper.Invoke("GetStatus", null, cxt);
				error = null;
			} catch (UnknownHostException ex) {
				error = "域名不正确！";
			} catch (Exception e) {
			}
			if (result == null) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("error",error);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
			return result;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if(bundle != null){
				String error = bundle.getString("error");
				alert("服务器异常：" + error);
			}

		}
	};
}
