/*
 * Shows a post reminder picked by the MsgID intent extra and submits the user's yes/no answer. On
 * create, getData fetches the bill XML through GetBillData on a worker thread and passes it
 * through replacexml. The handler then gets it as what 1, and fillData copies the bill number,
 * question text, reminder time and any stored answer into the views. Save sends billNO, MsgID and
 * the yes-radio state through SubmitAnswerOfPostRemind. On success it returns result code 2 and
 * finishes, so billNO must have been filled by fillData first. Type 1 shows the answer area with
 * its radios enabled; Type 2 lets a stored answer check a radio.
 */
package jeez.pms.mobilesys.PostRemind;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

import jeez.pms.bean.FlowInfoBean;
import jeez.pms.bean.FlowInfoContentValue;
import jeez.pms.bean.FlowInfoDetails;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.view.TextBox;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PostRemindActivity extends BaseActivity {


	private TextView mTitle;
	private ImageButton bt_back;
	private EditText et_post_time, et_post_position;
	private Button btn_post_Save;
	private RadioButton rbt_yes, rbt_no;
	private LinearLayout layoutll;
	/**
	 * Both come from intent extras in initView and default to 0 when absent.
	 */
	int MsgID = 0, Type = 0;
	private Context mContext;
	/**
	 * Set by fillData from the 单据号 element and sent by Save. It stays empty if Save runs before
	 * the data arrives or the XML has no such element.
	 */
	String billNO = "";
	/**
	 * Runs on the main thread. Each message hides the loading bar. what 0 shows msg.obj as a
	 * toast, what 1 parses msg.obj as the bill XML, and what 2 returns result code 2 and closes.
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
				case 1:
					fillData(msg.obj.toString());
					break;
				case 2:
					setResult(2);
					PostRemindActivity.this.finish();
					break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postremind);

		CommonHelper.initSystemBar(this);
		mContext = this;
		initView();
		getData();
	}

	private void initView() {
		MsgID = getIntent().getIntExtra("MsgID", 0);
		Type = getIntent().getIntExtra("Type", 0);

		mTitle = $(TextView.class, R.id.titlestring);
		mTitle.setText("岗位提醒");
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PostRemindActivity.this.finish();
			}
		});
		et_post_time = $(TextBox.class, R.id.et_post_time).getEditText();

		et_post_position = $(TextBox.class, R.id.et_post_position).getEditText();
		rbt_yes = (RadioButton) findViewById(R.id.rbt_yes);
		rbt_no = (RadioButton) findViewById(R.id.rbt_no);
		layoutll = (LinearLayout) findViewById(R.id.layoutll);
		// Only Type 1 changes these views; any other value leaves the layout's own visibility and
		// enabled state.
		if (Type == 1) {
			layoutll.setVisibility(View.VISIBLE);
			rbt_yes.setEnabled(true);
			rbt_no.setEnabled(true);
		}
		btn_post_Save = (Button) findViewById(R.id.btn_post_Save);
		btn_post_Save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Save();
			}
		});
	}

	/**
	 * Walks the XML once with a pull parser and acts only on start tags. It skips the root, and
	 * hr, IsPhoto and AccessoryID tags. It reads each remaining tag's first attribute: tags with
	 * "c" or with no attribute are read, and any other value is skipped. A matched field name
	 * advances the parser one event and takes that event's text. Parse and IO errors are logged,
	 * and fields filled before the error keep their values.
	 */
	private void fillData(String xmlStr) {

		XmlPullParserFactory pullfactory = null;
		XmlPullParser pullparser = null;
		try {
			Log.i("flowinfo", xmlStr);
			ByteArrayInputStream tInputStringStream = null;

			tInputStringStream = new ByteArrayInputStream(xmlStr.getBytes());
			pullfactory = XmlPullParserFactory.newInstance();
			pullparser = pullfactory.newPullParser();
			pullparser.setInput(tInputStringStream, "UTF-8");
			int eventCode = pullparser.getEventType();

			FlowInfoBean mFlowInfoBean = new FlowInfoBean();
			FlowInfoDetails mFlowInfoDetails = new FlowInfoDetails();
			FlowInfoContentValue mFlowInfoContentValue = new FlowInfoContentValue();

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				// Depth 1 is the root element, which carries no field.
				int intEventType = pullparser.getDepth();
				String k = "";
				switch (eventCode) {
					case XmlPullParser.START_TAG:
						k = pullparser.getName();
						if (k.equals("hr") || k.equals("IsPhoto") || k.equals("AccessoryID")) {
							break;
						}
						if (intEventType == 1) {
							break;
						}
						String Attribute = "";
						// getAttributeValue(0) throws when the tag has no attributes; the empty
						// catch leaves Attribute as "", and the second branch then handles the
						// tag.
						try {
							Attribute = pullparser.getAttributeValue(0);
						} catch (Exception e) {

						}
						try {
							if (Attribute.equals("-1")) {
								break;
							}
							if (Attribute.equals("c")) {
								if (k.equals("单据号")) {
									// next() steps onto the element's text event. The loop's own
									// next() at the bottom then moves past it, so the text is
									// never seen again as a separate event.
									eventCode = pullparser.next();
									billNO = pullparser.getText();
									break;
								}
								if (k.equals("审批时间")) {
									eventCode = pullparser.next();
									// The approval time is read only to advance the parser;
									// nothing uses the value.
									String content = pullparser.getText();
									break;
								}
								if (k.equals("题目内容")) {
									eventCode = pullparser.next();
									String content = pullparser.getText();
									et_post_position.setText(content);

									break;
								}
								if (k.equals("提醒时间")) {
									eventCode = pullparser.next();
									String content = pullparser.getText();
									et_post_time.setText(content);
									break;
								}
								if (k.equals("提交的答案")) {
									eventCode = pullparser.next();
									String str = pullparser.getText();
									// Only Type 2 shows a stored answer. Text containing 是, such
									// as "是", checks yes, and any other text checks no.
									if (Type == 2) {
										if (str.contains("是")) {
											rbt_yes.setChecked(true);
										} else {
											rbt_no.setChecked(true);
										}
									}
									break;
								}
								break;
							} else if (Attribute.equals("")) {
								if (k.equals("单据号")) {
									eventCode = pullparser.next();
									billNO = pullparser.getText();
									break;
								}
								if (k.equals("审批时间")) {
									eventCode = pullparser.next();
									String content = pullparser.getText();
									break;
								}
								if (k.equals("题目内容")) {
									eventCode = pullparser.next();
									String content = pullparser.getText();
									et_post_position.setText(content);

									break;
								}
								if (k.equals("提醒时间")) {
									eventCode = pullparser.next();
									String content = pullparser.getText();
									et_post_time.setText(content);
									break;
								}
								if (k.equals("提交的答案")) {
									eventCode = pullparser.next();
									String str = pullparser.getText();

									if (Type == 2) {
										if (str.contains("是")) {
											rbt_yes.setChecked(true);
										} else {
											// As in the "c" branch, an answer without "是" checks no.
											rbt_no.setChecked(true);
										}
									}

									break;

								}
								break;
							} else {
								break;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

						break;
				}
				// Advances to the next event. The loop stops at END_DOCUMENT.
				eventCode = pullparser.next();
			}
		} catch (XmlPullParserException e) {
			Log.e("jeez", e.getMessage());
		} catch (IOException e) {
			Log.e("jeez", e.getMessage());
		}
	}

	/**
	 * Replaces each of %, *, #, &, ¥, @, ( and ) with its own fixed word, for example "a&b"
	 * becomes "a" plus the & word plus "b". A null input is returned as null. getData applies it
	 * to the raw reply before parsing, so fillData and the views see these characters only as
	 * their replacement words.
	 */
	public String replacexml(String str) {
		if (str != null) {
			str = str.replace("%", "极致百分号")
					.replace("*", "极致乘号")
					.replace("#", "极致井号")
					.replace("&", "极致与号")
					.replace("¥", "极致币别符")
					.replace("@", "极致艾特号")
					.replace("(", "极致左括号")
					.replace(")", "极致右括号");
		}
		return str;

	}

	/**
	 * Shows the loading bar and fetches the bill off the UI thread. A reply that is empty or reads
	 * "anyType{}" becomes the 未获取到数据 toast instead of reaching fillData.
	 */
	private void getData() {
		loading(mContext, "正在拉取数据...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> useProps = new HashMap<String, Object>();
				useProps.put("DbName", CommonHelper.getConfigSingleStringKey(
						mContext, "DbNumber"));
				useProps.put("UserID", CommonHelper.getConfigSingleIntKey(
						mContext, "UserID"));
				useProps.put("MsgID", MsgID);
				try {
					SoapObject structInfo = ServiceHelper.Invoke("GetBillData", useProps, PostRemindActivity.this);
					if (structInfo != null) {
						String json = structInfo.getProperty(0).toString();

						json = replacexml(json);
						// ksoap2 renders an empty SOAP value as "anyType{}". In that case an error
						// is sent to handler.
						if (!TextUtils.isEmpty(json) && !json.equals("anyType{}")) {
							Message msg = handler.obtainMessage();
							msg.obj = json;
							msg.what = 1;
							handler.sendMessage(msg);
							return;
						}
					}
					Message msg = handler.obtainMessage();
					msg.obj = "未获取到数据";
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

	private void Save() {
		loading(mContext, "正在发送...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> useProps = new HashMap<String, Object>();
				useProps.put("DbName", CommonHelper.getConfigSingleStringKey(
						mContext, "DbNumber"));
				useProps.put("UserID", CommonHelper.getConfigSingleIntKey(
						mContext, "UserID"));
				useProps.put("billNO", billNO);
				// Sent as a boolean, so an answer with neither radio checked submits false, the
				// same as no.
				useProps.put("YesOrNo", rbt_yes.isChecked());
				useProps.put("MsgID", MsgID);
				try {
					SoapObject structInfo = ServiceHelper.Invoke("SubmitAnswerOfPostRemind", useProps, PostRemindActivity.this);
					if (structInfo != null) {
						String json = structInfo.getProperty(0).toString();
						if (!TextUtils.isEmpty(json)) {
							ResponseResult rs = XmlHelper.deResponseResultSerialize(json);
							// A ResponseResult that reports failure falls through to the generic
							// 提交失败 toast, and its own error message is not shown.
							if (rs.isSuccess()) {
								handler.sendEmptyMessage(2);
								return;
							}
						}
					}
					Message msg = handler.obtainMessage();
					msg.obj = "提交失败";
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
}
