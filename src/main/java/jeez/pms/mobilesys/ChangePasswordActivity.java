/*
 * Password change screen: save() checks that the new password and its confirmation are filled in
 * and match, then runs ChangePasswordAsync with the old and new passwords. The task's success and
 * failure listeners post messages to a Handler, which hides the loading bar. On success the
 * handler alerts the user and opens LoginActivity with ChangeOK set to 1; on failure it shows the
 * error message carried in the message.
 */
package jeez.pms.mobilesys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import jeez.pms.asynctask.ChangePasswordAsync;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.view.TextBox;

/**
 * 修改密码Activity
 */
public class ChangePasswordActivity extends BaseActivity {

	private EditText mOldPassword;
	private EditText mNewPassword;
	private EditText mRePassword;
	private Button mSave;
	private TextView mTitle;
	private ImageButton mBack;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 去除标题
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		// 沉浸式状态栏
		CommonHelper.initSystemBar(this);
		// isUnderLine is inherited from BaseActivity and is loaded from config here.
		isUnderLine = CommonHelper.getConfigSingleboolKey(this,"isUnderLine");
		mContext = this;
		initView();

	}

	/**
	 * 初始化所有控件资源
	 */
	private void initView() {

		// The EditText inside each TextBox is kept, so save() reads the text directly.
		mOldPassword = $(TextBox.class, R.id.et_old_password).getEditText();
		mNewPassword = $(TextBox.class, R.id.et_new_password).getEditText();
		mRePassword = $(TextBox.class, R.id.et_ok_password).getEditText();
		mSave = $(Button.class, R.id.btn_password_Save);
		mBack = $(ImageButton.class, R.id.bt_back);
		mBack.setImageResource(R.drawable.imageback);
		mBack.setBackgroundResource(R.drawable.btn_back_bg);
		mTitle = $(TextView.class, R.id.titlestring);
		mSave.setOnClickListener(clickListener);
		mBack.setOnClickListener(clickListener);
		mTitle.setText("密码修改");
	}

	/**
	 * Shared by both buttons: the Save id runs save(), and any other id, which here can only be
	 * the back button, closes the screen.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_password_Save) {
				save();
			} else {
				finish();
			}
		}
	};
	/**
	 * Hides the loading bar for every message. what 0 means success; any other value shows msg.obj
	 * as an alert, and a null obj only hides the bar.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideLoadingBar();
			if (msg.what == 0) {
				alert("密码修改成功,请重新登陆", true);
				// 跳转到登陆页面
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("ChangeOK", 1);
				startActivity(intent);
			}else {
				
				if (msg.obj != null) {
					alert(msg.obj.toString(), true);
					return;
				}
			}
		}
	};
	private MyEventListener okListener = new MyEventListener() {

		@Override
		public void doEvent(Object sender, Object args) {
			Message message = handler.obtainMessage();
			message.what = 0;
			handler.sendMessage(message);
		}
	};

	private MyEventListener failedListener = new MyEventListener() {

		@Override
		public void doEvent(Object sender, Object args) {
			Message message = handler.obtainMessage();
			message.what = 1;
			// args from the task becomes the text of the alert the handler shows.
			message.obj = args;
			handler.sendMessage(message);
		}
	};
	/**
	 * 修改密码操作
	 */
	protected void save() {
		String oldpwd = mOldPassword.getText().toString();
		// 原密码允许为空
		TextUtils.isEmpty(oldpwd);
		String newpwd = mNewPassword.getText().toString();
		if (TextUtils.isEmpty(newpwd)) {
			alert("请输入新密码");
			mNewPassword.requestFocus();
			return;
		}
		String recpwd = mRePassword.getText().toString();
		if (TextUtils.isEmpty(recpwd)) {
			alert("请输入确认密码");
			mRePassword.requestFocus();
			return;
		}
		
		// Checks run in order (new password empty, confirmation empty, mismatch), and each one
		// moves focus to the field at fault.
		if (!newpwd.equals(recpwd)) {
			alert("新密码与确认密码不一致");
			mRePassword.requestFocus();
			return;
		}
		loading(mContext, "正在修改...");
		ChangePasswordAsync async = new ChangePasswordAsync(mContext,oldpwd,newpwd);
		// Both listeners are attached before execute so the task's callbacks have somewhere to go.
		async.OkListenerSource.addListener(okListener);
		async.FailedListenerSource.addListener(failedListener);
		async.execute();

	}
}
