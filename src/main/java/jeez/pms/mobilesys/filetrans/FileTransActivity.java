/*
 * Drives a file-circulation form. Started without a bill id, it lets the user fill in file name,
 * date, sender, importance, content, recipients and attachments, then submit them. Started with a
 * positive "KID", it loads that record with its opinions and attachments and shows approve,
 * disagree, reply or tv_cehui controls according to the Type, IsCommunicate and ReadOnly extras.
 * Submission and approval both end in IsAfterSelectedUser. That method reads the server's JSON,
 * may open WorkerSelectActivity to pick the next users, and then uploads new attachments in Base64
 * chunks on a worker thread. The steps share mBillID, mUserList, htReturn, mIsAddNew and
 * AccessoriesID and report back through the handler and onActivityResult request codes.
 */
package jeez.pms.mobilesys.filetrans;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.AutoCompleteEmployeeAdapter;
import jeez.pms.asynctask.AsyhncApprove;
import jeez.pms.asynctask.GetNowDealerAsync;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.ReplyAsyhnc;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.Employee;
import jeez.pms.bean.FileTrans;
import jeez.pms.bean.FileTranss;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.bean.ResponseResult;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.SelectBussinessUnitActivity;
import jeez.pms.mobilesys.SelectCustomerActivity;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;

import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class FileTransActivity extends BaseActivity {
	private ImageButton bt_back;
	private Button bt_List, bt_Send, bt_File, bt_addFile, btnCommunicate;
	private TextBox et_filename, et_description, et_content, et_haveread, et_nothaveread;
	private EditText et_sug;
	private EditText et_date;
	private ImageView imgbt_date, imgbt_sender, imgbt_employee;
	private RadioButton text1, text2, text3;
	private Context cxt;
	private String sender;
	private int senderId;
	/**
	 * Recipient ids as returned by the multi-select WorkerSelectActivity, or as loaded from an
	 * existing record; validate rejects the form while this is empty.
	 */
	private String empids = "";
	private String employees;
	/**
	 * Starts as "高" to match text1, which initview checks by default; the radio listeners and the
	 * loaded record keep this field and the checked button in step.
	 */
	private String importance = "高";
	/**
	 * Set only by send(). From then on, NOTSELECTUSER and SELECTEMPLOYEE route to submitToServer
	 * instead of Approval, and success alerts read "提交成功" instead of "处理成功".
	 */
	private boolean mIsAddNew = false;
	private FrameLayout frame_work_dealer;
	private TextBox tv_work_dealer;
	private OpinionsView ov_filetrans;
	private AccessoryView av_filetrans;

	private int mMsgID;
	/**
	 * Comes from the "KID" extra, then is overwritten by the "id" field of each JSON reply read in
	 * IsAfterSelectedUser; later workflow calls, chunk uploads and the viewer-read call all use
	 * whatever value it holds.
	 */
	private int mBillID;
	/**
	 * The "Return" value of the server's JSON reply, handed on unchanged to the after-selection
	 * tasks.
	 */
	private String htReturn;
	private boolean mIsAgree;
	/**
	 * Comma-separated ids of users picked in the selector; a pick of "3;5;9" is stored as "3,5,9".
	 */
	private String mUserList = "";
	private String mSourceID;
	private Button btn_agree, btn_disagree;
	private TextView tv_cehui, titlestring;
	private LinearLayout bt_opinion;
	private int num = 0;
	private AutoCompleteTextView auto_sender, auto_employee;
	private LinearLayout ll_bt;

	/**
	 * Request codes for startActivityForResult; the sender picker and the recipient picker use the
	 * literals 1 and 2, and SELECTFILE is 3, so these must not reuse those values.
	 */
	private static final int SELECTEMPLOYEE = 6;
	private static final int AFTERSELECTEMPLOYEE = 7;
	private static final int SELECTED_COMMUNICATE = 8;
	/**
	 * Attachment group id sent with every chunk; it starts from the loaded record and is replaced
	 * by the reply to each file's closing "ok" call.
	 */
	private int AccessoriesID = 0;
	/**
	 * One list shared by av_filetrans, GetNowDealer and the upload thread; it is cleared and
	 * refilled rather than replaced, so the view and the uploader keep seeing the same list.
	 */
	private List<Accessory> accessories = new ArrayList<Accessory>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.filetrans);
		CommonHelper.initSystemBar(this);
		cxt = this;
		AppManager.getAppManager().addActivity(FileTransActivity.this);
		CrashHandler.getInstance().init(this);
		// Fills fileTypeList, which getFiletype dereferences during uploads.
		initTypeList();

		// initview must run first because getonefiletrans and setlistener both dereference the
		// views it looks up.
		initview();
		Sync(cxt, this, 2);
		getonefiletrans();
		setlistener();
		// ReadOnly is only read from the intent inside getonefiletrans, so this check has to come
		// after that call.
		if (ReadOnly == 1) {
			av_filetrans.setAddBtnVisible(false);
			imgbt_date.setVisibility(View.GONE);
			imgbt_sender.setVisibility(View.GONE);
			imgbt_employee.setVisibility(View.GONE);
			tv_work_dealer.getEditText().setEnabled(false);
			et_filename.getEditText().setEnabled(false);
			et_date.setEnabled(false);
			imgbt_date.setEnabled(false);
			auto_sender.setEnabled(false);
			imgbt_sender.setEnabled(false);
			text1.setEnabled(false);
			text2.setEnabled(false);
			text3.setEnabled(false);
			et_content.getEditText().setEnabled(false);
			et_description.getEditText().setEnabled(false);
			et_haveread.getEditText().setEnabled(false);
			et_nothaveread.getEditText().setEnabled(false);
			auto_employee.setEnabled(false);
			imgbt_employee.setEnabled(false);
			bt_addFile.setEnabled(false);
		}
	}

	private void initTypeList() {
		// Arrays.asList gives a fixed-size view backed by fileTypes; it is only used for contains
		// checks.
		fileTypeList = Arrays.asList(fileTypes);
	}

	private void getonefiletrans() {
		// Missing int extras default to 0, so a plain launch with no extras leaves mBillID at 0
		// and the form in new-record mode.
		Intent intent = getIntent();
		mBillID = intent.getIntExtra("KID", 0);
		mMsgID = intent.getIntExtra("MsgID", 0);
		mSourceID = intent.getStringExtra("SourceID");
		type = intent.getIntExtra("Type", 0);
		IsCommunicate = intent.getIntExtra("IsCommunicate", 0);
		ReadOnly = intent.getIntExtra("ReadOnly", 0);
		// Reply mode hides both approval buttons and repurposes btnCommunicate, whose click
		// handler set in initview calls reply only when IsCommunicate is 1.
		if (IsCommunicate == 1) {
			btn_agree.setVisibility(View.GONE);
			btn_disagree.setVisibility(View.GONE);
			$(EditText.class, R.id.et_sug).setHint("请输入回复内容");
			btnCommunicate.setText("回复");
			btnCommunicate.setVisibility(View.VISIBLE);
		}
		// An existing record: the send bar, recipient picker and list button are hidden, and the
		// contents are fetched by GetNowDealer.
		if (mBillID > 0) {
			et_haveread.setVisibility(View.VISIBLE);
			et_nothaveread.setVisibility(View.VISIBLE);
			// Types 2 and 3 hide layoutll and the attachment add button; tv_cehui is shown only
			// when a message id is also present. Type 1 shows the opinion area and allows adding
			// attachments.
			if (type == 2 || type == 3) {
				$(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
				av_filetrans.setAddBtnVisible(false);
				if (mMsgID > 0) {
					tv_cehui.setVisibility(View.VISIBLE);
				}
			} else if (type == 1) {
				$(LinearLayout.class, R.id.layoutll).setVisibility(View.VISIBLE);
				bt_opinion.setVisibility(View.VISIBLE);
				av_filetrans.setAddBtnVisible(true);
			}
			ll_bt.setVisibility(View.GONE);
			imgbt_employee.setVisibility(View.GONE);
			auto_employee.setEnabled(false);
			bt_List.setVisibility(View.GONE);
			GetNowDealer();
			enableAllView(this, type);
		}
	}

	private void GetNowDealer() {
		loading(cxt, "正在拉取数据...");
		// Passes the same entity number that the list button sends as "EntityID", together with
		// the source id and bill id from the intent.
		GetNowDealerAsync async = new GetNowDealerAsync(cxt, mSourceID, 2271904, mBillID);
		async.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object result) {
				hideLoadingBar();
				GetOneNewsAndOpinions GetOneInfoObject = (GetOneNewsAndOpinions) result;
				String dealer = GetOneInfoObject.getDealer();
				// The dealer frame stays hidden unless the server returned a non-empty dealer
				// name.
				if (!TextUtils.isEmpty(dealer)) {
					frame_work_dealer.setVisibility(View.VISIBLE);
					tv_work_dealer.setVisibility(View.VISIBLE);
					tv_work_dealer.setText(dealer);
				}
				Opinions opinions = GetOneInfoObject.getOpinions();
				Accessories accessorys = GetOneInfoObject.getAccessories();// 附件
				String oneinfoobject = GetOneInfoObject.ConvertDealData();
				Log.i("oneinfoobject", oneinfoobject);
				if (accessorys != null) {
					try {
						List<Accessory> list = accessorys.getAccessoryList();
						// Clearing before addAll keeps a repeated load from doubling the list the
						// view and uploader share.
						accessories.clear();
						if (list != null && list.size() > 0) {
							accessories.addAll(list);
						}
						if (accessories != null && accessories.size() > 0) {
							av_filetrans.bind(accessories);
						}
					} catch (Exception e) {
					}

				}
				if (opinions != null) {
					List<Opinion> opinionlist = opinions.getOpinions();
					if (opinionlist != null && opinionlist.size() > 0) {
						ov_filetrans.setVisibility(View.VISIBLE);
						// The opinions view reads these fields when bind runs, so they are
						// assigned before the call.
						ov_filetrans.mDataSouce = opinionlist;
						ov_filetrans.Type = type;
						ov_filetrans.MsgID = mMsgID;
						ov_filetrans.IsCommunicate = IsCommunicate;
						try {
							ov_filetrans.bind();
						} catch (Exception e) {
							Log.e("wj", e.toString());
						}
					}
				}
				if (!TextUtils.isEmpty(oneinfoobject)) {
					try {
						// The record arrives as XML inside the reply; only the first FileTrans in
						// the parsed list fills the form.
						FileTranss filetrans = XmlHelper.deFileTranssSerialize(oneinfoobject);
						if (filetrans != null) {
							List<FileTrans> list = filetrans.getList();
							if (list != null && list.size() > 0) {
								FileTrans mFileTrans = list.get(0);
								et_filename.setText(mFileTrans.getFilename());
								et_date.setText(mFileTrans.getDate());

								sender = mFileTrans.getSender();
								senderId = mFileTrans.getSendId();
								auto_sender.setText(sender);
								// This local shadows the field, so the field is set with the
								// qualified name; a value other than the three known strings
								// leaves the field and radio buttons unchanged.
								String importance = mFileTrans.getImpotance();
								if (importance.equals("高")) {
									FileTransActivity.this.importance = "高";
									selecthigh();
								} else if (importance.equals("中")) {
									FileTransActivity.this.importance = "中";
									selectcommon();
								} else if (importance.equals("低")) {
									FileTransActivity.this.importance = "低";
									selectlow();
								}
								et_content.setText(mFileTrans.getContent());
								empids = mFileTrans.getIds();
								String haveread = mFileTrans.getHaveread();
								String nothaveread = mFileTrans.getNothaveread();
								et_haveread.setText(haveread);
								et_nothaveread.setText(nothaveread);
								if (!TextUtils.isEmpty(haveread) || !TextUtils.isEmpty(nothaveread)) {
									// Joins the two read lists for display: "A" and "B" give
									// "A;B", "A" alone gives "A;", and "B" alone gives "B".
									auto_employee.setText(
											(TextUtils.isEmpty(haveread) ? "" : (haveread + ";")) + (TextUtils.isEmpty(nothaveread) ? "" : nothaveread));
								}
								et_description.setText(mFileTrans.getDescription());
								// Kept so attachments uploaded from this screen go into the
								// record's existing group.
								AccessoriesID = mFileTrans.getAccessoryID();
								// Started only after the record parsed, so mBillID already names
								// the record being viewed.
								new SetFileViewerReadAsync().execute();
							}
						}
					} catch (Exception e) {
					}
				}
			}

		});
		async.execute();
	}

	/**
	 * Builds the form XML, then sends the opinion text, the XML, mUserList and the agree flag
	 * through AsyhncApprove. A successful reply goes on to IsAfterSelectedUser; a failure is
	 * forwarded to the handler as SERVER_EXCEPTION.
	 */
	protected void Approval(int IsReply) {
		EditText et_sug = $(EditText.class, R.id.et_sug);
		String suggestion = et_sug.getText().toString();
		FileTrans mFileTrans = getvalue();
		String oneinfoobject = CommonHelper.CreateFileTransXml(mFileTrans);
		Log.i("xml", oneinfoobject);
		loading(cxt, "正在处理...");
		// Runs after the XML was built, so read-only users always send an empty form and IsReply
		// 3, whatever the caller passed.
		if (ReadOnly == 1) {
			oneinfoobject = "";
			IsReply = 3;
		}
		AsyhncApprove asyncApprove = new AsyhncApprove(cxt, mMsgID, suggestion, oneinfoobject, mUserList, 3, IsReply);
		asyncApprove.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object result) {
				IsAfterSelectedUser(result.toString());
			}
		});
		asyncApprove.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object result) {
				Message message = handler.obtainMessage();
				// The handler shows result as the error text.
				message.what = SERVER_EXCEPTION;
				message.obj = result;
				handler.sendMessage(message);
			}
		});
		asyncApprove.execute(mIsAgree);
	}

	// 处理器消息
	private static final int SELECTUSER = 0x00002;
	private static final int NOTSELECTUSER = 0x00003;
	private static final int SUBMITSUCCESS = 0x00004;
	private static final int SERVER_EXCEPTION = 10;
	// 选择文件的请求码
	private static final int SELECTFILE = 3;

	/**
	 * Serializes the current form and starts FileTransAsync; its onPostExecute continues the same
	 * chain through IsAfterSelectedUser.
	 */
	protected void submitToServer() {
		mUserList = "";
		FileTrans mFileTrans = getvalue();
		String oneinfoobject = CommonHelper.CreateFileTransXml(mFileTrans);
		Log.i("xml", oneinfoobject);
		new FileTransAsync().execute(oneinfoobject);
	}

	/**
	 * Sender name and id come from the fields, not from auto_sender's text. Typing a name without
	 * choosing a suggestion or using the picker keeps the previous sender.
	 */
	private FileTrans getvalue() {
		FileTrans filetrans = new FileTrans();
		filetrans.setFilename(et_filename.getText().toString());
		filetrans.setDate(et_date.getText().toString());
		filetrans.setSender(sender);
		filetrans.setSendId(senderId);
		filetrans.setImpotance(importance);
		filetrans.setContent(et_content.getText().toString());
		filetrans.setIds(empids);
		filetrans.setDescription(et_description.getText().toString());
		filetrans.setUserList(mUserList);
		return filetrans;
	}

	private void setlistener() {
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FileTransActivity.this.finish();
			}
		});
		imgbt_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectDateDialog(et_date, cxt);
			}

		});
		bt_List.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the list screen with the same entity number passed to the workflow tasks.
				Intent intent = new Intent(cxt, MyApplicationActivity.class);
				intent.putExtra("EntityID", 2271904);
				intent.putExtra("Title", "传阅列表");
				startActivity(intent);
			}
		});
		imgbt_sender.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "single");
				// Single-select picker; onActivityResult accepts its reply only when both request
				// code and result code are 1.
				startActivityForResult(intent, 1);
			}
		});

		auto_sender.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String value = ((TextView) arg1).getText().toString();
				// Keeps what lies between the first "(" and the last character. "AB12(Tester)"
				// gives "Tester"; with no "(" the index is -1, so the text minus its last
				// character is kept.
				sender = value.substring(value.indexOf("(") + 1, value.length() - 1);
				senderId = getIDbyName(sender);
				auto_sender.setText(sender);
			}
		});
		auto_sender.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					// A new adapter is attached on every focus gain; threshold 1 starts
					// suggestions after the first typed character.
					AutoCompleteEmployeeAdapter adapter = new AutoCompleteEmployeeAdapter(cxt, 0, null, "Number", 0);
					auto_sender.setAdapter(adapter);
					auto_sender.setThreshold(1);
					auto_sender.setTextColor(Color.BLACK);
				}
			}
		});
		auto_sender.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				auto_sender.setFocusable(true);
				auto_sender.setFocusableInTouchMode(true);
				auto_sender.requestFocus();
			}
		});
		text1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each radio handler unchecks the other two itself, then records the matching
				// importance string.
				selecthigh();
				importance = "高";
			}
		});
		text2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectcommon();
				importance = "中";
			}
		});
		text3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectlow();
				importance = "低";
			}
		});
		imgbt_employee.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The three selectors keep their picks in static lists, so they are emptied before
				// opening a fresh multi-select.
				WorkerSelectActivity.selectstr.clear();
				SelectCustomerActivity.selectstr.clear();
				SelectBussinessUnitActivity.selectstr.clear();
				Intent intent = new Intent(FileTransActivity.this, WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				startActivityForResult(intent, 2);
			}
		});
		bt_addFile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any MIME type is offered. If no app handles the chooser,
				// ActivityNotFoundException is caught and a toast replaces the crash.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				try {
					startActivityForResult(Intent.createChooser(intent, "请选择一个要上传的文件"), SELECTFILE);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(FileTransActivity.this, "请安装文件管理器", Toast.LENGTH_LONG).show();
				}
			}
		});
		bt_Send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});
		btn_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The agree path asks the server, through IsSelectedUser, whether next users must
				// be chosen before approving.
				mIsAgree = true;
				if (!validate()) {
					return;
				}
				loading(FileTransActivity.this, "正在处理...");
				IsSelectedUser();
			}
		});
		btn_disagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Disagree skips user selection and always requires opinion text before calling
				// Approval(1) directly.
				mIsAgree = false;
				if (!validate()) {
					return;
				}
				if (TextUtils.isEmpty(et_sug.getText().toString())) {
					alert("请填写审批意见");
					return;
				}
				loading(FileTransActivity.this, "正在处理...");
				Approval(1);
			}
		});
		tv_cehui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Cehui(cxt, mMsgID, type);
			}
		});
	}

	/**
	 * The empty-opinion check applies only when mIsAgree is false; coming from the agree button it
	 * never blocks.
	 */
	private void IsSelectedUser() {
		EditText et_sug = $(EditText.class, R.id.et_sug);
		if (TextUtils.isEmpty(et_sug.getText().toString()) && !mIsAgree) {
			alert("请填写审批意见");
			et_sug.requestFocus();
			return;
		}
		WorkFlowBeforeSelectedUser(SELECTEMPLOYEE);
	}

	/**
	 * mIsAddNew is set before validation, so it stays true even when validation fails.
	 */
	private void send() {
		mIsAddNew = true;
		if (!validate()) {
			return;
		} else {
			submitToServer();
		}
	}

	/**
	 * Expects JSON with "IsSelected". When true, its "UserList" is sent in a SELECTUSER message;
	 * when false, NOTSELECTUSER lets the handler continue without a picker. A null or empty reply,
	 * or unparsable JSON, posts nothing.
	 */
	private void WorkFlowBeforeSelectedUser(final int IsReply) {
		WorkFlowSelectedUserAsync async = new WorkFlowSelectedUserAsync(cxt, mMsgID, 2271904);
		async.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object result) {
				if (result != null) {
					String content = result.toString();
					Log.i("wj", content);
					if (!TextUtils.isEmpty(content)) {
						try {
							JSONObject json = new JSONObject(content);
							boolean Issected = json.getBoolean("IsSelected");
							if (Issected) {
								Message message = handler.obtainMessage();
								message.what = SELECTUSER;
								message.arg1 = IsReply;
								message.obj = json.getString("UserList");
								handler.sendMessage(message);
							} else {
								handler.sendEmptyMessage(NOTSELECTUSER);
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
			public void doEvent(Object source, Object result) {
				Message message = handler.obtainMessage();
				message.what = SERVER_EXCEPTION;
				message.obj = result;
				handler.sendMessage(message);
			}
		});
		async.execute();
	}

	private boolean validate() {
		// Read-only screens skip every field check.
		if (ReadOnly == 1) {
			return true;
		}
		// Checks run in the order file name, date, content, sender text, recipients; the first
		// empty one raises its alert and stops.
		if (TextUtils.isEmpty(et_filename.getText().toString())) {
			alert("请先录入文件名");
			return false;
		}
		if (TextUtils.isEmpty(et_date.getText().toString())) {
			alert("请先录入发布日期");
			return false;
		}
		if (TextUtils.isEmpty(et_content.getText().toString())) {
			alert("请先录入主要内容");
			return false;
		}
		if (TextUtils.isEmpty(auto_sender.getText().toString())) {
			alert("请先录入发布人");
			return false;
		}
		if (TextUtils.isEmpty(empids)) {
			alert("请先录入传阅范围");
			return false;
		}
		return true;
	}

	private void selecthigh() {
		text1.setChecked(true);
		text2.setChecked(false);
		text3.setChecked(false);
	}

	private void selectcommon() {
		text2.setChecked(true);
		text1.setChecked(false);
		text3.setChecked(false);
	}

	private void selectlow() {
		text3.setChecked(true);
		text1.setChecked(false);
		text2.setChecked(false);
	}

	@Override
	protected void onActivityResult(int resultIDs, int resultID, Intent data) {
		String key = "";
		if (resultIDs == 1 && resultID == 1 && data != null) {
			Employee employee = (Employee) data.getSerializableExtra("employee");
			// A null name leaves the box empty while sender itself becomes null.
			key = employee.getName() != null ? employee.getName() : "";
			auto_sender.setText(key);
			auto_sender.performCompletion();
			sender = employee.getName();
			senderId = getIDbyName(sender);
		} else if (resultIDs == SELECTED_COMMUNICATE) {
			String bundlekey = "";
			if (data != null) {
				bundlekey = data.getStringExtra("Activity");
			}
			// Request code 8 closes this screen with result 2 only when the returned "Activity"
			// extra equals "finish".
			if (bundlekey.equals("finish")) {
				setResult(2);
				FileTransActivity.this.finish();
			}
		} else if (resultIDs == 2 && data != null) {
			// Recipients replace any earlier selection; the static picks are cleared afterwards so
			// the next picker starts empty.
			empids = data.getStringExtra("id");
			employees = data.getStringExtra("name");
			auto_employee.setText(employees);
			WorkerSelectActivity.selectstr.clear();
			SelectCustomerActivity.selectstr.clear();
			SelectBussinessUnitActivity.selectstr.clear();
		}
		// 选择文件
		if (resultIDs == SELECTFILE) {
			// A cancelled picker returns something other than RESULT_OK and is ignored; a resolved
			// empty path only shows a toast.
			if (resultID == RESULT_OK) {
				Log.i("cyx", "方法被调用");
				try {
					String returnPath = getUriString(FileTransActivity.this, data);
					if (!TextUtils.isEmpty(returnPath)) {
						av_filetrans.updateAccessoryView(returnPath);
					} else {
						Toast.makeText(cxt, "没有得到文件", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (resultIDs == SELECTEMPLOYEE) {
			// No data means the selector was left without a pick, so the pending submit or
			// approval is abandoned.
			if (data == null) {
				alert("没有选择用户");
				hideLoadingBar();
				return;
			}
			String userList = data.getStringExtra("id");
			if (!TextUtils.isEmpty(userList)) {
				mUserList = userList.replace(';', ',');
			}
			WorkerSelectActivity.selectstr.clear();
			SelectCustomerActivity.selectstr.clear();
			SelectBussinessUnitActivity.selectstr.clear();
			// After users are picked, a new record is submitted and an existing one is approved
			// with IsReply 1.
			if (mIsAddNew) {
				loading(cxt, "正在提交...");
				submitToServer();
			} else {
				loading(cxt, "正在处理...");
				Approval(1);
			}
		} else if (resultIDs == AFTERSELECTEMPLOYEE) {
			// Data is optional here: with no new pick, the earlier mUserList is sent on to
			// dealSelectedUser.
			if (data != null) {
				String userList = data.getStringExtra("id");
				if (!TextUtils.isEmpty(userList)) {
					mUserList = userList.replace(';', ',');
				}
			}
			WorkerSelectActivity.selectstr.clear();
			SelectCustomerActivity.selectstr.clear();
			SelectBussinessUnitActivity.selectstr.clear();
			dealSelectedUser(mBillID);
		}
		super.onActivityResult(resultIDs, resultID, data);
	}

	/**
	 * Reads the MediaStore DATA column for the uri. A null cursor falls back to the uri's own
	 * path, while an empty cursor gives null. The cursor is closed on both non-null paths.
	 */
	private String getPath(Context context, Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return uri.getPath();
		}
		String path = null;
		if (cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			path = cursor.getString(column_index);
		}
		cursor.close();
		return path;
	}

	/**
	 * A missing or file scheme returns the uri path; a content scheme returns the DATA column when
	 * it exists. Any other scheme, or a content uri with no row, returns null.
	 */
	public static String getRealFilePath(final Context context, final Uri uri) {
		if (null == uri) {
			return null;
		}
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = context.getContentResolver()
					.query(uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * Reads the whole file into one array sized by its length and Base64-encodes it with the
	 * kobjects encoder.
	 */
	private static String encodeBase64File(String path) throws Exception {
		File file = new File(path);
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		String base64 = Base64.encode(buffer);
		return base64;
	}

	/**
	 * Reports the chosen users and htReturn for the record just created or approved. On success it
	 * uploads attachments or finishes, but only when mUserList is non-empty; with an empty list
	 * the screen stays open.
	 */
	private void dealSelectedUser(final int FileTransID) {
		WorkFlowAfterSelectedUserAsync async = new WorkFlowAfterSelectedUserAsync(cxt, mMsgID, 2271904, FileTransID,
				mUserList, htReturn);
		async.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object result) {
				if (!TextUtils.isEmpty(mUserList)) {
					if (accessories != null && accessories.size() > 0) {
						uploadfiles();
					} else {
						if (mIsAddNew) {
							alert("提交成功");
						} else {
							alert("处理成功");
						}
						setResult(2);
						finish();

					}
				}
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object result) {
				Message message = handler.obtainMessage();
				message.what = SERVER_EXCEPTION;
				message.obj = result;
				handler.sendMessage(message);
			}
		});
		async.execute();
	}

	/**
	 * Each lookup closes the shared database through DatabaseManager once the id is read.
	 */
	private int getIDbyName(String name) {
		EmployeeDb db = new EmployeeDb();
		int ID = db.getIdByname(name);
		DatabaseManager.getInstance().closeDatabase();
		return ID;
	}

	/**
	 * Sends the opinion box text as a reply; only a non-null success result reaches getreply,
	 * which closes the screen with result 2.
	 */
	private void reply() {
		String content = $(EditText.class, R.id.et_sug).getText().toString();
		if (TextUtils.isEmpty(content)) {
			alert("请输入回复内容！");
			return;
		}
		loading(cxt, "正在发送...");
		ReplyAsyhnc replyAsyhnc = new ReplyAsyhnc(cxt, mMsgID, content);
		replyAsyhnc.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object result) {
				if (result != null) {
					getreply(result);
				}
			}
		});
		replyAsyhnc.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object result) {
				Message message = handler.obtainMessage();
				message.what = SERVER_EXCEPTION;
				message.obj = result;
				handler.sendMessage(message);
			}
		});
		replyAsyhnc.execute(mIsAgree);
	}

	/**
	 * The handler is created as a field initializer, so it is bound to the main looper. The upload
	 * thread and the async callbacks post here to reach the UI.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The server needs no user pick, so the flow continues straight to submit or approval.
			case NOTSELECTUSER:
				if (mIsAddNew) {
					submitToServer();
				} else {
					Approval(1);
				}
				break;
			// The multi-select picker is preloaded with the server's user list as "key"; its reply
			// arrives under SELECTEMPLOYEE.
			case SELECTUSER:
				hideLoadingBar();
				String userList = "";
				if (msg.obj != null) {
					userList = msg.obj.toString();
				}
				WorkerSelectActivity.selectstr.clear();
				SelectCustomerActivity.selectstr.clear();
				SelectBussinessUnitActivity.selectstr.clear();
				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				if (!TextUtils.isEmpty(userList)) {
					intent.putExtra("key", userList);
				}
				intent.putExtra("title", "选择职员");
				startActivityForResult(intent, SELECTEMPLOYEE);
				break;
			case SERVER_EXCEPTION:
				// The payload is cast to String, so senders must put a String, or null, in obj.
				String errorMsg = (String) msg.obj;
				if (errorMsg != null) {
					alert(errorMsg);
				}
				hideLoadingBar();
				break;
			case SUBMITSUCCESS:
				hideLoadingBar();
				if (mIsAddNew) {
					alert("提交成功");
				} else {
					alert("处理成功");
				}
				// Result code 2 is set by every success path in this screen before finishing.
				setResult(2);
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void getreply(Object result) {
		hideLoadingBar();
		alert("回复成功");
		setResult(2);
		finish();
	}

	private void initview() {
		av_filetrans = (AccessoryView) findViewById(R.id.av_filetrans);
		// The view gets the activity and this handler before its first bind with the still-empty
		// list.
		av_filetrans.bindActivityAndHandler(FileTransActivity.this, handler);
		try {
			av_filetrans.bind(accessories);
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnCommunicate = (Button) findViewById(R.id.btnCommunicate);
		btnCommunicate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (IsCommunicate == 1) {
					reply();
				}
			}
		});
		frame_work_dealer = (FrameLayout) findViewById(R.id.frame_work_dealer);
		tv_work_dealer = (TextBox) findViewById(R.id.tv_work_dealer);
		ov_filetrans = (OpinionsView) findViewById(R.id.ov_filetrans);
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		titlestring = (TextView) findViewById(R.id.titlestring);
		titlestring.setText("文件传阅");
		bt_opinion = (LinearLayout) findViewById(R.id.bt_opinion);
		btn_disagree = (Button) findViewById(R.id.btn_disagree);
		btn_agree = (Button) findViewById(R.id.btn_agree);
		et_sug = (EditText) findViewById(R.id.et_sug);

		ll_bt = (LinearLayout) findViewById(R.id.ll_bt);
		bt_Send = (Button) findViewById(R.id.bt_Send);
		bt_List = (Button) findViewById(R.id.bt_tlist);
		bt_File = (Button) findViewById(R.id.bt_File);

		et_filename = (TextBox) findViewById(R.id.et_filename);

		et_date = ((TextBox) findViewById(R.id.et_date)).getEditText();
		et_date.setText(getNowDate());
		imgbt_date = (ImageView) findViewById(R.id.imgbt_date);

		auto_sender = ((AutoCompleteTextBox) findViewById(R.id.auto_sender)).getAuto();
		// A new form defaults the sender to the configured contact name and employee id.
		sender = CommonHelper.getConfigSingleStringKey(cxt, "Contact");
		senderId = CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID);
		if (!TextUtils.isEmpty(sender)) {
			auto_sender.setText(sender);
		}
		imgbt_sender = (ImageView) findViewById(R.id.imgbt_sender);

		text1 = (RadioButton) findViewById(R.id.text1);
		text1.setChecked(true);
		text2 = (RadioButton) findViewById(R.id.text2);
		text3 = (RadioButton) findViewById(R.id.text3);

		et_content = (TextBox) findViewById(R.id.et_content);

		auto_employee = ((AutoCompleteTextBox) findViewById(R.id.auto_employee)).getAuto();
		imgbt_employee = (ImageView) findViewById(R.id.imgbt_employee);

		bt_addFile = (Button) findViewById(R.id.bt_addFile);
		et_description = (TextBox) findViewById(R.id.et_description);
		et_haveread = (TextBox) findViewById(R.id.et_haveread);
		et_nothaveread = (TextBox) findViewById(R.id.et_nothaveread);
		tv_cehui = (TextView) findViewById(R.id.tv_cehui);
	}

	/**
	 * Expects JSON with "IsSelected", "id" and "Return". The id becomes mBillID, which every later
	 * workflow, upload and viewer-read call uses. When selection is needed the user picker opens;
	 * otherwise attachments are uploaded or the screen closes.
	 */
	private void IsAfterSelectedUser(Object result) {
		if (result == null) {
			return;
		} else {
			try {
				String str = result.toString();
				JSONObject json = new JSONObject(str);
				boolean Issected = json.getBoolean("IsSelected");
				mBillID = Integer.parseInt(json.getString("id"));
				htReturn = json.getString("Return");
				if (Issected) {
					AfterSelectedUser();
				} else {
					if (accessories != null && accessories.size() > 0) {
						uploadfiles();
					} else {
						if (mIsAddNew) {
							alert("提交成功");
						} else {
							alert("处理成功");
						}
						hideLoadingBar();
						setResult(2);
						FileTransActivity.this.finish();
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	private void uploadfiles() {
		loading(cxt, "正在上传附件");
		// Runs on a worker thread because uploadToServer calls the web service synchronously; UI
		// updates go back through the handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < accessories.size(); i++) {
					int len = 0;
					final Accessory item = accessories.get(i);
					// Only accessories added on this screen are sent; ones loaded from the server
					// are skipped.
					if (item.getIsNew()) {// 只对新添加的文件进行上传
						final String fileName = item.getFileName();
						final String filePath = item.getFilePath();
						String fileType = item.getFileType();
						if (TextUtils.isEmpty(fileType)) {
							// With no stored type, the type is taken from the path's extension
							// through getFiletype.
							fileType = getFiletype(filePath);
						}
						try {
							// A 1,200,000-byte file is sent at positions 0 (512000 bytes), 512000
							// (512000) and 1024000 (176000, trimmed). The next read returns -1,
							// and a closing "ok" call is made at position 1200000.
							RandomAccessFile accessFile = new RandomAccessFile(filePath, "r");
							long fileSize = accessFile.length();
							long position = 0;
							// 分块读取并上传，每块最多 512000 字节
							while (len >= 0) {
								Log.i("len", String.valueOf(len));
								Log.i("filePath", String.valueOf(filePath));
								// A new buffer is made each pass, because copyOf may have swapped
								// b for a shorter array.
								byte[] b = new byte[512 * 1000];
								accessFile.seek(position);
								len = accessFile.read(b);
								if (len < 0) {
									break;
								}
								if (len < b.length) {
									b = Arrays.copyOf(b, len);
								}
								String b64 = CommonHelper.getBase64(b);
								uploadToServer(cxt, mBillID, fileName, fileType, b64, fileSize, position);
								position += len;
							}
							// uploadOk is set only when the last list entry is a new file, so only
							// that file's "ok" reply posts SUBMITSUCCESS.
							if (i == accessories.size() - 1) {
								uploadOk = true;
							}
							String ok = "ok";
							uploadToServer(cxt, mBillID, fileName, fileType, ok, fileSize, position);
							accessFile.close();

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// When the last entry is not new, completion is posted here instead, since
						// no "ok" reply will follow for it.
						if (i == accessories.size() - 1) {
							handler.sendEmptyMessage(SUBMITSUCCESS);
						}
					}
				}
			}
		}).start();
	}

	private int IsCommunicate = 0;// 是否是传阅列表(默认不是)
	private int ReadOnly = 0;// 是否是只读的(默认不是)

	/**
	 * Makes one synchronous "UploadFileTrans" call with the chunk, its offset, the whole file size
	 * and the current group id. A successful reply to an "ok" marker sets AccessoriesID from the
	 * reply text. Failures and exceptions reach the handler as SERVER_EXCEPTION with the server's
	 * or the exception's message.
	 */
	private void uploadToServer(Context context, int id, String fileName, String fileType, String b64, long fileSize, long position) {
		HashMap<String, Object> conditions = new HashMap<String, Object>();
		conditions.put("DbName", CommonHelper.getConfigSingleStringKey(context, "DbNumber"));
		conditions.put("UserID", CommonHelper.getConfigSingleIntKey(context, "UserID"));
		conditions.put("ID", id);
		conditions.put(Config.FILENAME, fileName);
		conditions.put(Config.FILETYPE, fileType);
		conditions.put(Config.BASE64STR, b64);
		conditions.put(Config.FILESIZE, fileSize);
		conditions.put("Position", position);
		conditions.put("AccessoriesID", AccessoriesID);
		Log.i("id", String.valueOf(id));
		Log.i("position", String.valueOf(position));
		Log.i("wj", String.valueOf(fileSize));
		Log.i("position", String.valueOf(position));
		SoapObject result;
		try {
			result = ServiceHelper.Invoke("UploadFileTrans", conditions, context);
			String s = result.getProperty(0).toString();
			Log.i("upload", s);
			boolean success = false;
			ResponseResult deResponseResultSerialize = XmlHelper.deResponseResultSerialize(s);
			if (deResponseResultSerialize != null) {
				success = deResponseResultSerialize.isSuccess();
			}
			if (success) {
				if (b64.equals("ok")) {
					// Later files in the same run are sent with this id, so they join the group
					// the server just returned.
					AccessoriesID = Integer.valueOf(deResponseResultSerialize.toString());
					Log.i("upload", deResponseResultSerialize.toString());
					if (uploadOk) {
						Log.i("upload", deResponseResultSerialize.toString() + "enen");
						handler.sendEmptyMessage(SUBMITSUCCESS);
					}
				}
			} else {
				if (deResponseResultSerialize != null) {
					Message message = handler.obtainMessage();
					message.what = SERVER_EXCEPTION;
					message.obj = deResponseResultSerialize.getErrorMessage();
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message message = handler.obtainMessage();
			message.what = SERVER_EXCEPTION;
			message.obj = e.getMessage() != null ? e.getMessage() : "无法登陆服务器，服务器异常";
			handler.sendMessage(message);
		}

	}

	private boolean uploadOk;
	/**
	 * Extensions accepted as-is from the file name; the match is case-sensitive, so "PDF" falls
	 * through to the fallback.
	 */
	private String[] fileTypes = { "jpg", "png", "gif", "tif", "bmp", "dwg", "psd", "rtf", "xml", "html", "eml", "doc", "xls", "xlsx", "mdb", "ps", "pdf", "docx",
			"rar", "wav", "avi", "rm", "mpg", "mov", "asf", "mid", "gz" };
	private List<String> fileTypeList;

	/**
	 * "/sdcard/a.pdf" gives "pdf". A name with no dot, or with an extension not in the list such
	 * as "x.7z", is resolved by CommonUtils.getFileType.
	 */
	private String getFiletype(String file_url) {
		String filename = "";
		if (file_url.contains(".")) {
			filename = file_url.substring(file_url.lastIndexOf(".") + 1);
		}
		if (!fileTypeList.contains(filename)) {
			filename = CommonUtils.getFileType(file_url);
		}
		return filename;
	}

	private void AfterSelectedUser() {
		getSelectedUserList();
	}

	private void getSelectedUserList() {
		// Fetches the suggested users for htReturn. Semicolons become commas, and "aftersubmit" is
		// set only when a list came back. The pick returns under AFTERSELECTEMPLOYEE.
		GetWorkFlowAfterSelectedUserListAsync async = new GetWorkFlowAfterSelectedUserListAsync(cxt, htReturn);
		async.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object result) {
				String userList = "";
				if (result != null) {
					userList = result.toString().replace(';', ',');
				}
				hideLoadingBar();
				WorkerSelectActivity.selectstr.clear();
				SelectCustomerActivity.selectstr.clear();
				SelectBussinessUnitActivity.selectstr.clear();
				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				if (!TextUtils.isEmpty(userList)) {
					intent.putExtra("key", userList);
					intent.putExtra("aftersubmit", true);
				}
				intent.putExtra("title", "选择职员");
				startActivityForResult(intent, AFTERSELECTEMPLOYEE);
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object result) {
				Message message = handler.obtainMessage();
				message.what = SERVER_EXCEPTION;
				message.obj = result;
				handler.sendMessage(message);
			}
		});
		async.execute();
	}

	@Override
	protected void onDestroy() {
		// The loading bar is dismissed before super.onDestroy so it does not outlive the activity.
		hideLoadingBar();
		super.onDestroy();
	}

	/**
	 * Sends the form XML to "CreateFileTransView". A success reply's toString is passed to
	 * IsAfterSelectedUser as the JSON text; a failure shows the server's error in a toast.
	 */
	private class FileTransAsync extends AsyncTask<String, Void, SoapObject> {
		private String msg;

		@Override
		protected void onPreExecute() {
			loading(FileTransActivity.this, "正在提交...");
		}

		@Override
		protected SoapObject doInBackground(String... arg0) {
			SoapObject result = null;
			HashMap<String, Object> conditions = new HashMap<String, Object>();
			conditions.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
			conditions.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			conditions.put("Value", arg0[0]);
			try {
				result = ServiceHelper.Invoke("CreateFileTransView", conditions, cxt);
			} catch (XmlPullParserException e) {
				hideLoadingBar();
				sendErrorMsg("无法登陆服务器，服务器异常");
			} catch (Exception e) {
				msg = e.getMessage();
			}
			// A null result covers both caught exception branches and a null reply; msg holds the
			// exception text only from the general branch.
			if (result == null) {
				hideLoadingBar();
				sendErrorMsg(msg);
			}
			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			if (result != null) {
				String xml = result.getProperty(0).toString();
				if (!TextUtils.isEmpty(xml)) {
					ResponseResult deResponseResultSerialize;
					try {
						Log.i("filetrans", xml);
						deResponseResultSerialize = XmlHelper.deResponseResultSerialize(xml);
						boolean success = false;
						success = deResponseResultSerialize.isSuccess();
						if (success) {
							Log.i("filetrans", deResponseResultSerialize.toString());
							IsAfterSelectedUser(deResponseResultSerialize.toString());
						} else {
							Toast.makeText(cxt, deResponseResultSerialize.getErrorMessage(), Toast.LENGTH_LONG).show();
							hideLoadingBar();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Reports to "SetFileViewerRead" that the configured employee has viewed record mBillID. The
	 * reply is parsed, but only a failed call surfaces an error.
	 */
	private class SetFileViewerReadAsync extends AsyncTask<String, Void, SoapObject> {
		private String msg;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected SoapObject doInBackground(String... arg0) {
			SoapObject result = null;
			HashMap<String, Object> conditions = new HashMap<String, Object>();
			conditions.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
			conditions.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			conditions.put("FileTransId", mBillID);
			conditions.put("EmployeeId", CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID));
			Log.i("dbname", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
			Log.i("userid", String.valueOf(CommonHelper.getConfigSingleIntKey(cxt, "UserID")));
			Log.i("FileTransId", String.valueOf(mBillID));
			Log.i("EmployeeId", String.valueOf(CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID)));
			try {
				result = ServiceHelper.Invoke("SetFileViewerRead", conditions, cxt);
			} catch (XmlPullParserException e) {
				hideLoadingBar();
				sendErrorMsg("无法登陆服务器，服务器异常");
			} catch (Exception e) {
				msg = e.getMessage();
			}
			if (result == null) {
				hideLoadingBar();
				sendErrorMsg(msg);
			}
			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			if (result != null) {
				String xml = result.getProperty(0).toString();
				if (!TextUtils.isEmpty(xml)) {
					ResponseResult deResponseResultSerialize = null;
					try {
						deResponseResultSerialize = XmlHelper.deResponseResultSerialize(xml);
						deResponseResultSerialize.isSuccess();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Set from the "Type" extra. Values 1, 2 and 3 choose the layout in getonefiletrans, and the
	 * value is also passed to the opinions view, enableAllView and Cehui.
	 */
	private int type;
}
