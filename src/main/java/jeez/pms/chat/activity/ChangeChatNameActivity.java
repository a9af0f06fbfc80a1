/*
 * Screen for editing a chat group's name. The intent extras choose one of two modes. With frompage
 * 0, confirming only broadcasts the typed name under the action "namebygroup" and closes. In any
 * other mode, a changed name is sent to the server through the ModifyGroup call in
 * ModifyGroupAsyn. On success it broadcasts "changename" with the group id and new name and
 * closes. The confirm button looks disabled until the field holds text.
 */
package jeez.pms.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import jeez.pms.chat.service.ChatBiz;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class ChangeChatNameActivity extends BaseActivity implements
		OnClickListener{
	private TextView title, confirmbutton;
	private ImageButton backbutton;
	private EditText et;
	/**
	 * Set true on the first non-empty text change and never set back to false.
	 */
	private boolean isConfirm = false;
	private int frompage, groupId;
	private String groupName;
	private Context cxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changechatname);
		CommonHelper.initSystemBar(this);
		AppManager.getAppManager().addActivity(this);
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		cxt = ChangeChatNameActivity.this;
		
		// Both int extras default to 0 when absent, and groupName is null when absent.
		frompage = getIntent().getIntExtra("frompage", 0);
		groupId = getIntent().getIntExtra("groupId", 0);
		groupName = getIntent().getStringExtra("groupName");
		initView();
		initData();
		CommonUtils.showOrHideSoftKeyboard(ChangeChatNameActivity.this);
	}
	private void initView() {
		backbutton = (ImageButton) findViewById(R.id.vtc_bt_back);
		title = (TextView) findViewById(R.id.vtc_tv);
		confirmbutton = (TextView) findViewById(R.id.vtc_confirm);
		et = (EditText) findViewById(R.id.et_acc);
		
	}
	private void initData() {
		title.setText("群组名称");
		backbutton.setOnClickListener(this);
		backbutton.setImageDrawable(getResources().getDrawable(
				R.drawable.imageback));
		confirmbutton.setTextColor(getResources().getColor(R.color.transparentwhite));
		confirmbutton.setOnClickListener(this);
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The colour change only shows whether the field is empty; confirm presses are
				// still checked in onClick.
				if(!TextUtils.isEmpty(s)){
					isConfirm = true;
					confirmbutton.setTextColor(getResources().getColor(R.color.white));
				}else{
					confirmbutton.setTextColor(getResources().getColor(R.color.transparentwhite));
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// setText fires onTextChanged, so a non-empty preset name already sets isConfirm before
		// the user types.
		if(!TextUtils.isEmpty(groupName)){
			et.setText(groupName);
			et.setSelection(groupName.length());
		}
		
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.vtc_bt_back) {
			if (frompage == 0) {
				finish();
			} else {
				finish();
			}
		} else if (id == R.id.vtc_confirm) {
			// Rejects a name that is blank after trimming, with a toast.
			if(TextUtils.isEmpty(et.getText().toString().trim())){
				ToastUtil.toastShort(ChangeChatNameActivity.this, "群组名称不能为空");
				return;
			}
			// If the helper reports the text as unacceptable, the press is ignored here.
			if (CommonUtils.containSpecialCharByBaiduPush(cxt, et.getText().toString().trim())) {
				return;
			}
			if(isConfirm){
				// This mode sends the untrimmed text and makes no network call.
				if (frompage == 0) {
					String name = et.getText().toString();
					Intent intent = new Intent();
					intent.setAction("namebygroup");
					intent.putExtra("name", name);
					sendBroadcast(intent);
					finish();
				}else{
					boolean changed = false;
					// Compares the trimmed text with the original name. If groupName is null,
					// equals returns false, so the rename is sent.
					changed = !et.getText().toString().trim().equals(groupName);
					if (changed) {
						new ModifyGroupAsyn().execute("");//重命名群组
					} else {
						finish();
					}
				}
			}
		}
	}
	/**
	 * Sends the rename to the server off the main thread and reports the outcome on the main
	 * thread.
	 */
	public class ModifyGroupAsyn extends AsyncTask<String, Void, SoapObject> {
		// 执行异步操作前
		@Override
		protected void onPreExecute() {
			// The loading dialog is skipped if the activity is already closing.
			if (!isFinishing()) {
				loading(cxt, "正在加载数据.....");
			}
			super.onPreExecute();
		}

		@Override
		protected SoapObject doInBackground(String... arg0) {
			Map<String, Object> map = new HashMap<String, Object>();
			SoapObject rpc = null;

			map.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
			map.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			// groupName takes the trimmed text when it is non-empty and otherwise keeps its
			// earlier value.
			if(!TextUtils.isEmpty(et.getText().toString().trim()))
				groupName = et.getText().toString().trim();
			map.put("Name", groupName);
			map.put("GroupID", groupId);
			map.put("GroupType", CommonUtils.Current_GroupType);
			map.put("PicFiles", "");
			// Any exception leaves rpc null, and onPostExecute then shows the network error toast.
			try {
				// 网络请求API
				rpc = ChatBiz.Invoke("ModifyGroup", map, cxt);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rpc;
		}

		// 执行异步操作后
		@Override
		protected void onPostExecute(SoapObject result) {
			hideLoadingBar();
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网络出问题了", Toast.LENGTH_SHORT).show();
			} else {
				// The first property holds a JSON string. If IsSuccess is false, nothing further
				// happens and the screen stays open; a parse error is only printed.
				String strResult = result.getProperty(0).toString();
				try {
					JSONObject jsonObject = new JSONObject(strResult);
					if (jsonObject.getBoolean("IsSuccess")) {
						// The "changename" broadcast carries the group id and the trimmed new
						// name.
						Intent intent = new Intent("changename");
						groupName = et.getText().toString().trim();
						intent.putExtra("Id", groupId);
						intent.putExtra("Name", groupName);
						sendBroadcast(intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}
}
