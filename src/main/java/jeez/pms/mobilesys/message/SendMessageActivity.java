/*
 * Composes, shows and sends one SMS, or saves it as a draft. filldata reads the launching Intent
 * to show an existing message read-only, a draft, or a message to reply to, and fills the phone
 * field. The send button runs validate and getvalue, then passes the message to SendMessageAsync,
 * whose success and failure listeners post to a Handler that updates the UI. Leaving with unsent
 * text offers to save a draft through MessageDb. The contact picker adds names and numbers through
 * onActivityResult. Each exit path that calls finish first sets result code 2.
 */
package jeez.pms.mobilesys.message;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.asynctask.SendMessageAsync;
import jeez.pms.bean.Message;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.MessageDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.SelectBussinessUnitActivity;
import jeez.pms.mobilesys.SelectCustomerActivity;
import jeez.pms.mobilesys.SelectExternalRecipientActivity;
import jeez.pms.mobilesys.WorkerSelectActivity;

public class SendMessageActivity extends BaseActivity {
	private Button bt_list;
	private Button bt_back;
	private Button bt_send;
	private   Button bt_delete;
	private TextView title;
	private Button bt_recipient;
	private EditText et_recipient;
	private EditText et_content;
	private ImageView mUsers;
	private String phone = "";
	private Context cxt;
	private Message mMessage;
	private Message messagedraft;
	private Button bt_draft;
	private ImageButton btn_back;
	private LinearLayout ll_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sendmessage);
		CommonHelper.initSystemBar(this);
		cxt = this;
		//添加Activity到堆栈中
		AppManager.getAppManager().addActivity(this);
		//全局异常捕获
		CrashHandler.getInstance().init(this);
		 initview();
		 filldata();
		setlisteners();
	}

	private void filldata() {
		Intent intent = getIntent();

		if (intent !=null) {

			 String name=intent.getStringExtra("name");
			 phone=intent.getStringExtra("phone");

			if (!TextUtils.isEmpty(name)) {
				et_recipient.append(name);
			}
			// Three extras pick the mode: "messagelist" is a message already sent, "messagedraft"
			// is a saved draft and "msg" is a message to reply to.
			mMessage = (Message) intent.getSerializableExtra("messagelist");
			messagedraft=(Message) intent.getSerializableExtra("messagedraft");
			 Message message= (Message) intent.getSerializableExtra("msg");

			if (mMessage != null) {

				et_recipient.setText(mMessage.getRecipient());
				et_recipient.setEnabled(false);
				et_content.setEnabled(false);

				et_content.setText(mMessage.getContent());
				TextView tv_time= (TextView) findViewById(R.id.tv_sendtime);
				tv_time.setVisibility(View.VISIBLE);
				tv_time.setText(mMessage.getSendtime());
				// Takes the number from inside the last pair of parentheses of the recipient text,
				// e.g. "Li(13800)" gives lastIndexOf 2, so the substring from 3 to length-1 is
				// "13800"; the code expects a trailing ")".
				phone=mMessage.getRecipient().substring(mMessage.getRecipient().lastIndexOf("(")+1,
						mMessage.getRecipient().length()-1);
				mUsers.setVisibility(View.GONE);
				ll_layout.setVisibility(View.GONE);
				// The delete button is made visible here only, when a sent message is being
				// viewed, so dialogOkListener can read mMessage.
				bt_delete.setVisibility(View.VISIBLE);
			} else if(messagedraft!=null){
				et_recipient.setText(messagedraft.getRecpientName());
				Log.i("name",messagedraft.getRecpientName());
				et_content.setText(messagedraft.getContent());
				phone=messagedraft.getRecipient();
			}			if (message!=null) {
				// The sender is shown as the recipient, so the reply goes back to them.
				et_recipient.setText(message.getSender());

				et_content.setText(message.getContent());
				phone=message.getRecipient();


			}
		}
	}

	/**
	 * @Description:初始化组建
	 */
	private void initview() {
		ll_layout=(LinearLayout)findViewById(R.id.layoutll);
		title = (TextView)findViewById(R.id.titlestring);
		title.setText("发送短信");
		bt_send = (Button)findViewById(R.id.btn_send);
		bt_list = (Button)findViewById(R.id.btn_list);
		bt_back = (Button)findViewById(R.id.btn_back);
		bt_recipient = (Button)findViewById(R.id.bt_recipient);
		mUsers = (ImageView) findViewById(R.id.imgbtn_users);
		et_recipient = (EditText) findViewById(R.id.et_recipient);
		et_content = (EditText) findViewById(R.id.et_content);
		bt_draft = (Button) findViewById(R.id.btn_draft);
        bt_delete=$(Button.class,R.id.btn_msg_delete);
		btn_back = (ImageButton) findViewById(R.id.bt_back);
		btn_back.setImageResource(R.drawable.imageback);
		btn_back.setBackgroundResource(R.drawable.btn_back_bg);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A sent message opened read-only has nothing to save, so it closes at once;
				// otherwise the draft prompt appears unless both fields are empty.
				if(mMessage != null){
					setResult(2);
					finish();
				} else {
					if ((et_content.getText().toString().equals("")
							&& (et_recipient.getText().toString().equals("")))){
						setResult(2);
						finish();
					}else{
						showdialog();
					}
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same exit logic as the title-bar back button; the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mMessage != null) {
				setResult(2);
				finish();
			} else{
				if ((et_content.getText().toString().equals("") && (et_recipient.getText().toString().equals("")))){
					setResult(2);
					finish();
				}else{
					showdialog();
				}
			}
		}
		return false;
	}

	/**dialog对话框*/
	private void showdialog() {
		new AlertDialog.Builder(cxt)
				.setTitle("是否将短信内容保存到草稿箱")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A draft that was opened is updated in place by its id; otherwise a
						// one-element list is added under the "draft" type. The shared database is
						// closed after either write.
						if (messagedraft != null) {
							MessageDb messageDb=new MessageDb();
							Message message=new Message();
							message.setContent(et_content.getText().toString());
							message.setRecpientName(et_recipient.getText().toString());
							message.setRecipient(phone);
							messageDb.modify(messagedraft.get_id(), message, "draft");
							DatabaseManager.getInstance().closeDatabase();
						} else {
							List<Message> messages = new ArrayList<Message>();
							Message message = new Message();
							message.setContent(et_content.getText().toString());
							message.setRecpientName(et_recipient.getText().toString());
							message.setRecipient(phone);
							MessageDb md = new MessageDb();
							messages.add(message);
							md.add(messages, "draft");
							DatabaseManager.getInstance().closeDatabase();
						}
						//发送草稿箱更新广播
						Intent intent = new Intent();
						// Broadcast with action "messagedraft" so listeners can reload the draft
						// list.
						intent.setAction("messagedraft");
						sendBroadcast(intent);
						setResult(2);
						finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Declining the save discards the text and still closes with result 2.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setResult(2);
						finish();
					}
				})
				.show();
	}

	/**
	 * @Description:设置监听
	 */
	private void setlisteners() {
		bt_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it_list = new Intent(cxt, MessageListActivity.class);
				startActivity(it_list);
			}
		});

		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(2);
				finish();
			}
		});
		bt_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		// Its click handler is empty; recipients come from the mUsers icon instead.
		bt_recipient.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		mUsers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the static selectstr collections of three selector activities before the
				// picker opens.
				WorkerSelectActivity.selectstr.clear();
				SelectCustomerActivity.selectstr.clear();
				SelectBussinessUnitActivity.selectstr.clear();
				Intent it_recptcomp = new Intent(cxt, SelectExternalRecipientActivity.class);
				it_recptcomp.putExtra("param", "短信外部收件人");
				// Request code 2 is the one onActivityResult checks.
				startActivityForResult(it_recptcomp, 2);
			}
		});
		bt_draft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent draftActivity =new Intent(cxt,MessageDraftActivity.class);
				startActivity(draftActivity);

			}
		});
		bt_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog alertDialog = new AlertDialog.Builder(cxt).create();
				alertDialog.setTitle("提示");
				alertDialog.setMessage("确定要删除吗?");
				// The negative slot carries the confirm label and runs the delete; the positive
				// slot carries cancel and does nothing.
				alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", dialogOkListener);
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", dialogCancelListener);
				alertDialog.show();

			}
		});
	}

    /**删除对话框，确定响应*/
	private DialogInterface.OnClickListener dialogOkListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// Deletes the viewed sent message by its database id.
			delete(mMessage.get_id());
		}

	};
    /*删除短信*/
	private void delete(int id) {
		MessageDb messageDb = new MessageDb();
		// The database is closed whether or not the delete succeeded; on success the list screen
		// is opened and this screen closes.
		boolean delete = messageDb.delete(id);
		DatabaseManager.getInstance().closeDatabase();
		if (delete) {
			alert("删除成功");
			Intent messagedelete = new Intent(cxt, MessageListActivity.class);
			startActivity(messagedelete);
			finish();
		} else {
			alert("删除失败");
		}
	}

	/**删除对话框，取消响应*/
	private DialogInterface.OnClickListener dialogCancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
		}
	};

	/**短信发送成功后监听事件*/
	private MyEventListener myEventListener = new MyEventListener() {
		@Override
		public void doEvent(Object obj, Object e) {
			// The success event is only forwarded when its payload is non-null; a null payload
			// shows nothing and leaves the loading bar up.
			if (e != null) {
				android.os.Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = e;
				handler.sendMessage(msg);
			}
		}
	};
	/**
	 * what 1 is success from myEventListener; what 2 is failure from the listener registered in
	 * save, with the error object in obj.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					// Clears the fields and phone, then finishes with result 2 before hiding the
					// loading bar.
					alert("发送成功");
					et_recipient.setText("");
					et_content.setText("");
					phone="";
					setResult(2);
					finish();
					hideLoadingBar();
					break;
				case 2:
					if (msg.obj != null) {
						// The failure payload's toString is shown to the user; a null payload only
						// hides the loading bar.
						alert(msg.obj.toString());
					}
					hideLoadingBar();
					break;
			}

		};

	};
	/*短信发送*/
	protected  void save(){
		// Nothing is sent and no loading bar appears if a required field is empty.
		if(!validate()){
			return;
		}
		Message message = getvalue();
		loading(cxt, "正在发送...");
		SendMessageAsync  mSendMessageAsync = new SendMessageAsync(cxt);
		// Listeners must be registered before execute so the result events reach the handler.
		mSendMessageAsync.listnerSource.addListener(myEventListener);
		mSendMessageAsync.failListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object obj, Object e) {
				android.os.Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = e;
				handler.sendMessage(msg);
			}
		});
		mSendMessageAsync.execute(message);
	}
	/**
	 * 组装待发送的短信，未选择号码时以收件人输入内容作为号码
	 */
	private Message getvalue() {
		Message message = new Message();
		// When no number was picked or loaded, the typed recipient text is used as the number and
		// kept in phone for later sends.
		if(TextUtils.isEmpty(phone)){
			phone=et_recipient.getText().toString();
		}
		Log.i("phone1",phone);
		message.setRecipient(phone);
		// The date and time strings are joined with no separator.
		message.setSendtime(getNowDate() + getNowTime());
		message.setContent(et_content.getText().toString());
		message.setRecpientName(et_recipient.getText().toString());

		return message;
	}

	/**
	 * @Description:校验收件人和短信内容是否已填写
	 * @return
	 */
	private boolean validate() {

		// Recipient is checked before content, so only the first missing field is reported and
		// focused.
		if(TextUtils.isEmpty(et_recipient.getText().toString())){
			alert("请选择收件人");
			et_recipient.requestFocus();
			return false;
		}

		if(TextUtils.isEmpty(et_content.getText().toString())){
			alert("请输入短信内容");
			et_content.requestFocus();
			et_content.setCursorVisible(true);
			et_content.setFocusable(true);
			return false;
		}

		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result of 2 from the picker started with request code 2 is handled; other results
		// are ignored.
		if (requestCode==2&&resultCode==2){
			if (data != null) {
				String name=data.getStringExtra("name");
				String phone_value=data.getStringExtra("phone");
				// Each pick is appended to the numbers already held with no separator, e.g. "139"
				// then "186" gives "139186", and the name is appended to the recipient field the
				// same way.
				phone+=phone_value;
				// phone 为 null 时拼接结果以 "null" 开头，需去掉
				if (this.phone.startsWith("null")) {
					// Dropping the first 4 characters removes exactly the "null" text.
					this.phone = this.phone.substring(4, this.phone.length());
				}
				Log.i("phone2", phone);
				et_recipient.append(name);

			}
		}
	}
}
