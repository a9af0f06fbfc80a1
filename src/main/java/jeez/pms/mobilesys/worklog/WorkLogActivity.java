/*
 * Runs the work-log screen. A user fills in an employee, a date, the content, detail items and
 * attachments, and the log is sent as XML to the AddNewLogs SOAP action. When the screen is opened
 * on an existing bill, it loads that log with its dealers, opinions and attachments for approval,
 * read-only viewing or a communication reply. Submitting and approving both first ask the workflow
 * whether handlers must be picked. The handler field turns those async answers into the picker
 * (message 10) or a direct send (message 11), and failure listeners post message 12. After the
 * server accepts, IsAfterSelectedUser may open the picker again, and dealSelectedUser sends the
 * chosen users before the screen finishes with result 2.
 */
package jeez.pms.mobilesys.worklog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.WorkLog;
import jeez.pms.bean.WorkLogItem;
import jeez.pms.bean.WorkLogs;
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
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.CommonDialog;
import jeez.pms.view.MyListView;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class WorkLogActivity extends BaseActivity {
	/**
	 * Set to this activity in onCreate before any other setup, because initview and every async
	 * task take it.
	 */
	private Context cxt;
	private Button bt_save, bt_additem, bt_list, bt_photo, mPhoto;
	private ImageView imgbt_employee, imgbt_time, iv_detailZ;
	private LinearLayout ly_detail, ly_detailZ, bt_opinion;
	/**
	 * mEmployeeID starts from the configured employee in initview. It is replaced by the picker,
	 * the autocomplete lookup or the loaded log. mMsgID and type come from the launching intent in
	 * getonelog.
	 */
	private int mEmployeeID, mMsgID, UserID, type;// 职员ID及成员变量
	/**
	 * mUserList holds the chosen handler IDs joined by commas and stays "" until a picker returns.
	 * It goes into the XML from getvalues and to the approve and after-selection tasks. htReturn
	 * keeps the server's "Return" value for the two after-submit workflow calls.
	 */
	private String mSourceID, mEmployeeName, mUserList = "", htReturn;
	private AutoCompleteTextView auto_employee;
	private EditText et_time, et_sug;
	private TextBox et_content, tv_work_dealer;
	private MyListView lv_additem;
	/**
	 * Detail items of the log. The same list object is handed to AddItemAdapter, so changes show
	 * once the adapter is notified or rebuilt.
	 */
	private List<WorkLogItem> list = new ArrayList<WorkLogItem>();
	/**
	 * Attachments shown by av_checkwork and sent with the log; GetNowDealer clears and refills it.
	 */
	private List<Accessory> accessories = new ArrayList<Accessory>();
	private AddItemAdapter adapter;
	/**
	 * isdetailZ is true while the detail list is expanded and picks the arrow icon. isaddtuya
	 * turns false for types 2 and 3; a loaded log with no items then hides the whole detail
	 * section.
	 */
	private boolean isdetailZ = true, isaddtuya = true;
	private TextView tv_detailZ, tv_detailZAdd, tv_cehui, title;
	private ImageButton btn_back;
	private FrameLayout frame_work_dealer;
	private static final int SELECTEMPLOYEE = 4; // 标示一次性选择用户的请求代码
	private static final int AFTERSELECTEMPLOYEE = 5;// 标示提交后选择流转用户的请求代码
	private static final int SELECTED_COMMUNICATE = 8;// 标示信息沟通
	private static final int Select_PHOTO = 10;
	/**
	 * Bill key from the intent's KID extra; a value above 0 means an existing log is opened.
	 * IsAfterSelectedUser overwrites it with the id the server returns, and dealSelectedUser then
	 * sends that id.
	 */
	private int BillID;
	/**
	 * Path of a captured photo, stored by handler message 8000 and handed to ImageTuyaActivity for
	 * request 30.
	 */
	private String theLarge = "";
	/**
	 * mIsAddNew is set only by the save button. It decides, in message 11, in the SELECTEMPLOYEE
	 * result and in the success alerts, whether the flow submits a new log or approves one.
	 * mIsAgree records which approval button was pressed.
	 */
	private boolean mIsAddNew, mIsAgree;
	private OpinionsView ov_journal;
	/**
	 * selectedItem and position are recorded by onContextItemSelected and read back when the edit
	 * screen returns under request code 2.
	 */
	private WorkLogItem selectedItem;
	private int position;
	private Button btn_agree, btn_disagree, btnCommunicate;
	private LinearLayout ll_bt;
	/**
	 * IsCommunicate and ReadOnly come from the intent; only the value 1 turns on reply mode or the
	 * locked form.
	 */
	private int IsCommunicate = 0;// 显示信息沟通
	private int ReadOnly = 0;
	private AccessoryView av_checkwork;
	/**
	 * Runs on the main thread and turns results posted by async listeners into UI steps: 10 opens
	 * the multi-select picker, 11 goes straight on to submit or approve, 8000 stores a photo path,
	 * and 12 shows an error.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				hideLoadingBar();
				String key = "";
				if (msg.obj != null) {
					key = msg.obj.toString();
				}
				// In case 10, msg.obj carries the UserList from WorkFlowBeforeSelectedUser; a
				// non-empty value is passed as key so the picker starts with those users.
				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "more");// 以批量模式进入选择用户界面

				if (!TextUtils.isEmpty(key)) {
					intent.putExtra("key", key);// 将上次执行提交或自由流转保存经办人ID传递给选择用户界面
				}
				intent.putExtra("title", "选择职员");
				// The answer returns to onActivityResult under SELECTEMPLOYEE, which sets
				// mUserList and resumes the same submit or approve step that case 11 runs.
				startActivityForResult(intent, SELECTEMPLOYEE);
				break;
			case 11:
				// 提交或自由流转获取批量处理经办人，如果为空或未返回处理成功，则提交或自由流转
				if (mIsAddNew) {
					submittoserver();
				} else {
					Approval(1);
				}
				break;
			case 8000:
				theLarge = (String) msg.obj;
				break;
			case 12:
				// 失败拦截器显示失败对象，用户处理
				String errorString = (String) msg.obj;
				if (errorString != null) {
					alert(errorString);
				}
				// The loading bar is hidden even when no message text arrives.
				hideLoadingBar();
				break;
			default:
				break;
			}
		}

	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sendworklog);
		CommonHelper.initSystemBar(this);

		cxt = this;
		AppManager.getAppManager().addActivity(this);

		CrashHandler.getInstance().init(this);
		UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");

		// initview must run first because getonelog and setlistener use the views it looks up.
		// getonelog must run before setlistener because the context menu depends on type and
		// ReadOnly, which are read from the intent there.
		initview();
		Sync(cxt, this, 2);
		getonelog();
		setlistener();

		// This check comes after getonelog, which is where ReadOnly is set; the editing controls
		// are then hidden and disabled one by one.
		if (ReadOnly == 1) {
			av_checkwork.setAddBtnVisible(false);
			tv_detailZAdd.setVisibility(View.GONE);
			mPhoto.setVisibility(View.GONE);
			imgbt_employee.setVisibility(View.GONE);
			imgbt_time.setVisibility(View.GONE);

			tv_detailZAdd.setEnabled(false);
			tv_work_dealer.getEditText().setEnabled(false);
			mPhoto.setEnabled(false);
			bt_additem.setEnabled(false);
			auto_employee.setEnabled(false);
			imgbt_employee.setEnabled(false);
			imgbt_time.setEnabled(false);
			et_time.setEnabled(false);
			et_content.getEditText().setEnabled(false);
		}
	}

	/**
	 * Reads the launch extras and shapes the screen: a reply layout when IsCommunicate is 1, and,
	 * for BillID above 0, a view of an existing log whose data GetNowDealer loads.
	 */
	private void getonelog() {
		Intent intent = getIntent();
		BillID = intent.getIntExtra("KID", 0);
		mMsgID = intent.getIntExtra("MsgID", 0);
		mSourceID = intent.getStringExtra("SourceID");
		type = intent.getIntExtra("Type", 0);
		IsCommunicate = intent.getIntExtra("IsCommunicate", 0);
		ReadOnly = intent.getIntExtra("ReadOnly", 0);
		if (IsCommunicate == 1) {
			btn_agree.setVisibility(View.GONE);
			btn_disagree.setVisibility(View.GONE);
			$(EditText.class, R.id.et_sug).setHint("请输入回复内容");
			btnCommunicate.setText("回复");
			btnCommunicate.setVisibility(View.VISIBLE);
		}

		// Without a KID extra, BillID is 0 and the screen stays a blank new-log form.
		if (BillID > 0) {
			// Types 2 and 3 hide layoutll and block adding detail items. tv_cehui is offered only
			// when a message ID came with the intent.
			if (type == 2 || type == 3) {
				$(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
				if (mMsgID > 0) {
					tv_cehui.setVisibility(View.VISIBLE);
				}
				isaddtuya = false;
				tv_detailZAdd.setVisibility(View.GONE);
			} else if (type == 1) {
				$(LinearLayout.class, R.id.layoutll).setVisibility(
						LinearLayout.VISIBLE);
				bt_opinion.setVisibility(View.VISIBLE);
				if (ReadOnly == 0) mPhoto.setVisibility(View.VISIBLE);
			}
			// For any existing bill, ll_bt and the list button are hidden, and the attachment add
			// button stays off until the type-1 check below.
			ll_bt.setVisibility(View.GONE);
			bt_list.setVisibility(View.GONE);
			av_checkwork.setAddBtnVisible(false);
			GetNowDealer();

			enableAllView(this, type);
			// Runs after enableAllView, so the add button ends up visible for an editable type-1
			// bill.
			if (type == 1&& ReadOnly == 0) {
				av_checkwork.setAddBtnVisible(true);
			}
		}
	}

	/**
	 * 拉取相关数据：经办人、意见、附件
	 */
	private void GetNowDealer() {
		loading(cxt, "正在拉取数据...");
		
		// Requests the dealer, opinions, attachments and log XML of bill BillID under the constant
		// 2270950, the same value the list button passes as EntityID.
		GetNowDealerAsync getnowdealer = new GetNowDealerAsync(cxt, mSourceID,
				2270950, BillID);
		getnowdealer.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object data) {
				hideLoadingBar();
				GetOneNewsAndOpinions result = (GetOneNewsAndOpinions) data;
				String dealers = result.getDealer();

				// The dealer row is shown only when the server names a dealer.
				if (!TextUtils.isEmpty(dealers)) {
					frame_work_dealer.setVisibility(TextView.VISIBLE);
					tv_work_dealer.setVisibility(TextView.VISIBLE);
					tv_work_dealer.setText(dealers);
				}

				Opinions opinions = result.getOpinions();
				Accessories accessorylist = result.getAccessories();
				String oneinfoobject = result.ConvertDealData();
				Log.i("oneinfoobject", oneinfoobject);
				if (accessorylist != null) {
					try {
						List<Accessory> list = accessorylist.getAccessoryList();
						// The list is cleared before refilling, so a repeated load replaces the
						// attachments rather than appending to them. av_checkwork is rebound only
						// when attachments exist.
						accessories.clear();
						if (list != null && list.size() > 0) {
							accessories.addAll(list);
						}
						if (accessories != null && accessories.size() > 0) {
							av_checkwork.bind(accessories);
						}
					} catch (Exception e) {
					}
				}
				if (opinions != null) {
					List<Opinion> opinionlist = opinions.getOpinions();
					if (opinionlist != null && opinionlist.size() > 0) {
						// Opinions are shown only when at least one exists; type, message ID and
						// communication flag are handed to the view before bind.
						ov_journal.setVisibility(TextView.VISIBLE);
						ov_journal.mDataSouce = opinionlist;
						ov_journal.Type = type;
						ov_journal.MsgID = mMsgID;
						ov_journal.IsCommunicate = IsCommunicate;
						try {
							ov_journal.bind();
						} catch (Exception err) {
							Log.e("wj", err.toString());
						}
					}
				}
				if (!TextUtils.isEmpty(oneinfoobject)) {
					try {
						// The XML holds a list of WorkLog entries, and only the first one fills
						// the form.
						WorkLogs worklog = XmlHelper
								.deWorkLogSerialize(oneinfoobject);
						if (worklog != null) {
							List<WorkLog> worklogs = worklog.getWorkLogs();
							if (worklogs != null && worklogs.size() > 0) {
								WorkLog mdata = worklogs.get(0);
								mEmployeeID = mdata.getEmployeeID();
								mEmployeeName = mdata.getEmployeeName();
								auto_employee.setText(mEmployeeName);
								et_time.setText(mdata.getTime());
								et_content.setText(mdata.getContent());
								List<WorkLogItem> item_list = mdata
										.getWorkLogItems().getList();
								if (item_list != null && item_list.size() > 0) {
									for (WorkLogItem item : item_list) {
										list.add(item);
									}
									bindlistview(list);
									isdetailZ = false;
									lv_additem
											.setVisibility(View.GONE);
									iv_detailZ
											.setImageResource(R.drawable.ic_shixin_jiantou_you);
								} else {
									// With no items and adding blocked (types 2 and 3), the detail
									// section is hidden.
									if (!isaddtuya) {
										ly_detail.setVisibility(View.GONE);
									}
								}
								// This runs whether or not items came back. It undoes the
								// expansion done by bindlistview, so a loaded log always opens
								// with its details folded.
								isdetailZ = false;
								lv_additem.setVisibility(View.GONE);
								iv_detailZ
										.setImageResource(R.drawable.ic_shixin_jiantou_you);
							}
						}
					} catch (Exception err) {
					}
				}
			}
		});
		getnowdealer.execute();
	}
	private void setlistener() {
		// 增加工作事项明细
		tv_detailZAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Request code 1 with result 2 brings back a new item. The single employee picker
				// also uses request 1 but answers with result 1, and onActivityResult tells the
				// two apart by result code.
				Intent intent = new Intent(cxt, AddWorkLogItemActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		// 展开或收起工作事项明细
		ly_detailZ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isdetailZ) {
					isdetailZ = false;
					lv_additem.setVisibility(View.GONE);
					iv_detailZ
							.setImageResource(R.drawable.ic_shixin_jiantou_you);
				} else {
					isdetailZ = true;
					lv_additem.setVisibility(View.VISIBLE);
					iv_detailZ
							.setImageResource(R.drawable.ic_shixin_jiantou_xia);
				}
			}
		});
		tv_cehui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Cehui(cxt, mMsgID, type);
			}
		});
		// 添加图片
		mPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				av_checkwork.showTabMoreDialog(handler);
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		bt_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				av_checkwork.showdialogAddAcc(handler);
			}
		});
		bt_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt, MyApplicationActivity.class);
				intent.putExtra("EntityID", 2270950);
				intent.putExtra("Title", "日志列表");
				startActivity(intent);
			}
		});
		auto_employee
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long rowid) {
						// The suggestion text is expected as the job, one character, then the name
						// in parentheses. For "Clerk (Wang)", lastIndexOf("(") is 6, so jobName is
						// substring(0,5) = "Clerk" and the name is substring(7,11) = "Wang". Text
						// without "(" makes substring throw.
						TextView tv = (TextView) v;
						String texttmp = tv.getText().toString();
						String jobName = texttmp.substring(0,
								texttmp.lastIndexOf("(") - 1);
						mEmployeeName = texttmp.substring(
								texttmp.lastIndexOf("(") + 1,
								texttmp.length() - 1);

						// The ID is looked up by name and job together, and the database is closed
						// right after.
						EmployeeDb employeeDb = new EmployeeDb();
						mEmployeeID = employeeDb.getId(mEmployeeName, jobName);
						DatabaseManager.getInstance()
								.closeDatabase();
						auto_employee.setText(mEmployeeName);
					}
				});
		auto_employee.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// A new adapter is set each time the field gains focus; a threshold of 1 starts
				// suggestions from the first typed character.
				if (hasFocus) {
					AutoCompleteEmployeeAdapter adapter = new AutoCompleteEmployeeAdapter(
							cxt, 0,
							null, "Number", 0);
					auto_employee.setAdapter(adapter);
					auto_employee.setThreshold(1);
					auto_employee.setTextColor(Color.BLACK);
				}
			}
		});
		auto_employee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				auto_employee.setFocusable(true);
				auto_employee.setFocusableInTouchMode(true);
				auto_employee.requestFocus();
			}
		});
		imgbt_employee.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent selectEmployeeIntent = new Intent(cxt,
						WorkerSelectActivity.class);
				selectEmployeeIntent.putExtra("param", "single");
				startActivityForResult(selectEmployeeIntent, 1);
			}
		});
		imgbt_time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selectDateDialog(et_time, cxt);
			}
		});
		bt_additem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(cxt, AddWorkLogItemActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		// The delete and modify menu is attached only for type 0 or 1 when the form is not
		// read-only.
		if (type == 0 || type == 1) {
			if (ReadOnly != 1) {
				lv_additem
						.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
							public void onCreateContextMenu(ContextMenu menu,
									View v, ContextMenu.ContextMenuInfo menuInfo) {
								// 长按调出上下文菜单：删除、修改
								menu.setHeaderTitle("操作");
								// Item IDs 1 and 2 are matched in onContextItemSelected.
								menu.add(0, 1, 0, "删除");
								menu.add(0, 2, 0, "修改");
							}

						});
			}
		}
		bt_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Marks the flow as a new submission before validation, so message 11 and the
				// SELECTEMPLOYEE result call submittoserver.
				mIsAddNew = true;
				if (!validate()) {
					return;
				}
				loading(cxt, "正在提交...");
				WorkFlowBeforeSelectedUser(SELECTEMPLOYEE);
			}
		});
		btn_agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Agree passes through the pre-selection check in IsSelectedUser, while disagree
				// below calls Approval directly and never offers the picker.
				mIsAgree = true;
				if (!validate()) {
					return;
				}
				loading(cxt, "正在处理...");
				IsSelectedUser();
			}
		});
		btn_disagree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mIsAgree = false;
				if (!validate()) {
					return;
				}
				loading(cxt, "正在处理...");
				Approval(1);

			}
		});
	}

	/**
	 * Sends the opinion text and the current form as XML. The task's success string goes to
	 * IsAfterSelectedUser, and its failure goes to message 12.
	 */
	protected void Approval(int a) {
		EditText et_sug = $(EditText.class, R.id.et_sug);
		String sug = et_sug.getText().toString();
		String value = CommonHelper.createWorkLogXml(getvalues());
		Log.i("xml", value);
		loading(cxt, "正在处理...");
		// In read-only mode the form is not sent, and the mode argument becomes 3 whatever was
		// passed in.
		if (ReadOnly ==1) {
			value = "";
			a=3;
		}
		AsyhncApprove asyhnc = new AsyhncApprove(cxt, mMsgID, sug, value,
				mUserList, 3, a);
		asyhnc.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object data) {
				IsAfterSelectedUser(data.toString());
			}
		});
		asyhnc.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object data) {
				Message msg = handler.obtainMessage();
				msg.what = 12;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		});
		asyhnc.execute(new Boolean[] { mIsAgree });
	}

	/**
	 * Requires an opinion when mIsAgree is false, then asks the workflow whether handlers must be
	 * picked.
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
	 * 流转至下一经办人之前，是否设置流转用户
	 * 
	 * @param flag
	 *            ：由谁执行的设置用户操作标志
	 */
	private void WorkFlowBeforeSelectedUser(final int flag) {
		WorkFlowSelectedUserAsync wfuAsync = new WorkFlowSelectedUserAsync(cxt,
				mMsgID, 2270950);
		wfuAsync.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object data) {
				// The reply is expected to be JSON with "IsSelected" and, when true, "UserList".
				// Null or empty data posts no message.
				if (data != null) {
					String result = data.toString();
					Log.i("wj", result);
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject joResult = new JSONObject(result);
							boolean isSet = joResult.getBoolean("IsSelected");
							if (isSet) {
								Message msg = handler.obtainMessage();
								msg.what = 10;// 提交或流转前选择经办人
								msg.arg1 = flag;// 标示提交或流转的执行方
								msg.obj = joResult.getString("UserList");
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(11);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that is not valid JSON, or lacks a required key, ends as an
							// error alert through message 12.
							handler.sendMessage(handler.obtainMessage(12, e.getMessage()));
						}
					}
				}
			}
		});
		wfuAsync.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object data) {
				Message msg = handler.obtainMessage();
				msg.what = 12;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		});
		wfuAsync.execute();
	}

	/**
	 * In read-only mode nothing can be edited, so the checks are skipped. Otherwise employee, time
	 * and content are checked in that order, and the first empty one stops with an alert.
	 */
	private boolean validate() {
		if (ReadOnly == 1) return true;
		
		if (TextUtils.isEmpty(auto_employee.getText().toString())) {
			alert("请选择职员");
			auto_employee.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(et_time.getText().toString())) {
			alert("请录入时间");
			return false;
		}
		if (TextUtils.isEmpty(et_content.getText().toString())) {
			alert("请录入日志内容");
			et_content.requestFocus();
			return false;
		}
		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Position and item are kept in fields because the edit result arrives later in
		// onActivityResult.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		position = menuInfo.position;
		selectedItem = (WorkLogItem) lv_additem.getItemAtPosition(position);
		switch (item.getItemId()) {
		case 1: {
			deletedialog(selectedItem);
			break;
		}
		case 2: {
			modify(selectedItem);
			break;
		}
		}
		return false;
	}

	/**
	 * Opens the item editor with the chosen item; the edited copy returns under request code 2
	 * with result 2.
	 */
	private void modify(WorkLogItem item) {
		Intent intent = new Intent(cxt, AddWorkLogItemActivity.class);
		intent.putExtra("worklogItem", selectedItem);
		startActivityForResult(intent, 2);
	}

	private void deletedialog(final WorkLogItem worklogitem) {
		new CommonDialog(cxt, "您确定要删除吗？", "取消", "确定") {

			@Override
			public void onBtnLeftClick() {
				dismiss();
			}

			@Override
			public void onBtnRightClick() {
				// bindlistview builds a new adapter only for a non-empty list. After the last item
				// is removed, the old adapter, which shares this list, is refreshed by
				// notifyDataSetChanged and shows no rows.
				list.remove(worklogitem);
				bindlistview(list);
				adapter.notifyDataSetChanged();
				dismiss();
			}
		}.show();
	}

	/**
	 * 绑定工作事项明细
	 * 
	 * @param list
	 */
	private void bindlistview(List<WorkLogItem> list) {
		// An empty list keeps the current adapter, but the title count still updates (for three
		// items it reads "事项明细（3）") and the list is always expanded.
		if (list != null && list.size() > 0) {
			adapter = new AddItemAdapter(list, cxt);
			lv_additem.setAdapter(adapter);
		}
		tv_detailZ.setText("事项明细（" + list.size() + "）");
		isdetailZ = true;
		lv_additem.setVisibility(View.VISIBLE);
		iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_xia);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		WorkLogItem workItem = null;
		if (requestCode == 1) {
			if (resultCode == 1) {
				// 更新查询到的职员
				Employee employee = (Employee) data
						.getSerializableExtra("employee");
				auto_employee.setText((employee.getName()));
				mEmployeeID = employee.getEmployeeID();
				mEmployeeName = employee.getName();
				auto_employee.performCompletion();
			} else if (resultCode == 2) {
				workItem = (WorkLogItem) data
						.getSerializableExtra("worklogItem");
				list.add(workItem);
				bindlistview(list);
			}
		} else if (requestCode == SELECTED_COMMUNICATE) {
			// A missing result intent counts as an empty Activity value, so the screen stays open.
			String activity = data != null ? data.getStringExtra("Activity")
					: "";
			if (activity.equals("finish")) {
				setResult(2);
				finish();
			}
		} else if (requestCode == 2) {
			// The edited item is inserted at the old position, and the original, now one place
			// later, is removed by equality. For [A, B, C], editing B at position 1 gives [A, B',
			// B, C] and then [A, B', C].
			if (resultCode == 2) {
				workItem = (WorkLogItem) data
						.getSerializableExtra("worklogItem");
				list.add(position, workItem);
				list.remove(selectedItem);
				bindlistview(list);
			}
		} else if (requestCode == SELECTEMPLOYEE) {
			// Leaving the picker without a result cancels the step with an alert.
			if (data == null) {
				hideLoadingBar();
				alert("没有选择用户");
				return;
			}
			String key = data.getStringExtra("id");
			if (!TextUtils.isEmpty(key)) {
				// Picker IDs come separated by ';' and are stored comma-separated, so "12;15"
				// becomes "12,15".
				mUserList = key.replace(';', ',');
			}
			if (mIsAddNew) {
				loading(cxt, "正在提交...");
				submittoserver();
			} else {
				loading(cxt, "正在处理...");
				Approval(1);
			}
		} else if (requestCode == AFTERSELECTEMPLOYEE) {
			// A missing result still goes on to dealSelectedUser, using the previous mUserList.
			if (data != null) {
				String key = data.getStringExtra("id");
				if (!TextUtils.isEmpty(key)) {
					mUserList = key.replace(';', ',');
				}
			}
			dealSelectedUser(BillID);
		} else if (requestCode == 6789) {
			if (data == null) {
				return;
			}
			String path = data.getStringExtra("url");
			if (path != null && !path.equals("")) {
				// 保存图片文件，并显示
				av_checkwork.updateAccessoryView(path);
			}
		}

		// Runs after the request-code branches above for every result; -1 is RESULT_OK. Request 31
		// takes the image path from the returned data and request 30 uses theLarge. Both open
		// ImageTuyaActivity, whose answer comes back as 6789.
		switch (resultCode) {
		case -1:
			switch (requestCode) {
			case 31:
				Intent intent = new Intent(cxt, ImageTuyaActivity.class);
				String path = getUriString(this, data);
				intent.putExtra("path", path);
				intent.putExtra("position", 0);
				startActivityForResult(intent, 6789);
				break;
			case 30:
				Intent intent2 = new Intent(cxt, ImageTuyaActivity.class);
				intent2.putExtra("path", theLarge);
				intent2.putExtra("position", 0);
				startActivityForResult(intent2, 6789);
				break;
			}
		}

	}

	/**
	 * 提交选定的流转用户
	 * 
	 * @param billID
	 */
	private void dealSelectedUser(int billID) {
		// Sends the users chosen after submission together with BillID and htReturn. On success
		// the screen finishes with result 2 only when mUserList is not empty; otherwise it stays
		// open.
		WorkFlowAfterSelectedUserAsync async = new WorkFlowAfterSelectedUserAsync(
				cxt, mMsgID, 2270950, billID, mUserList,
				htReturn);
		async.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object data) {
				if (!TextUtils.isEmpty(mUserList)) {
					if (mIsAddNew) {
						alert("提交成功");
					} else {
						alert("处理成功");
					}
					setResult(2);
					finish();
				}

			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object data) {
				Message msg = handler.obtainMessage();
				msg.what = 12;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		});
		async.execute();

	}

	protected void submittoserver() {
		String str = CommonHelper.createWorkLogXml(getvalues());
		Log.i("xml", str);
		new SendJournalAsync().execute(str);
	}

	/**
	 * 向服务器提交数据
	 */
	private class SendJournalAsync extends AsyncTask<String, Void, SoapObject> {
		/**
		 * Holds an exception message from doInBackground so the null-result branch can report it.
		 */
		private String msg;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected SoapObject doInBackground(String... args) {
			String tmpXml = args[0];
			String actionName = "AddNewLogs";
			SoapObject retObj = null;

			Map<String, Object> parametersMap = new HashMap<String, Object>();
			parametersMap.put("DbName",
					CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
			parametersMap.put("UserID",
					CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			parametersMap.put("Value", tmpXml);
			try {
				retObj = ServiceHelper.Invoke(actionName, parametersMap, cxt);

			} catch (XmlPullParserException e) {
				hideLoadingBar();
				sendErrorMsg("无法登陆服务器，服务器异常");
			} catch (Exception e) {
				msg = e.getMessage();
			}

			// On failure null is returned, and onPostExecute then does nothing.
			if (retObj == null) {
				hideLoadingBar();
				sendErrorMsg(msg);
			}

			return retObj;
		}

		@Override
		protected void onPostExecute(SoapObject ret) {
			if (ret == null) {
				return;
			}
			// Property 0 holds the ResponseResult XML; an empty value leaves the screen as it is.
			String theError = ret.getProperty(0).toString();
			if (!TextUtils.isEmpty(theError)) {
				try {
					Log.i("sendworklog", theError);
					ResponseResult result = XmlHelper
							.deResponseResultSerialize(theError);
					if (result.isSuccess()) {
						Log.i("sendworklog", result.toString());
						// IsAfterSelectedUser parses this string as JSON, so the result's toString
						// must yield the IsSelected, id and Return fields.
						IsAfterSelectedUser(result.toString());
					} else {
						// A rejected log shows the server's message and leaves the form open for
						// another try.
						Toast.makeText(cxt, result.getErrorMessage(),
								Toast.LENGTH_LONG).show();
						hideLoadingBar();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(12, e.getMessage()));
				}
			}
		}
	}

	/**
	 * 根据界面内容生成日志对象
	 * 
	 * @return
	 */
	private WorkLog getvalues() {
		// Item list, attachments and mUserList are passed as they stand, so the XML reflects every
		// edit and picker result made so far.
		WorkLog worklog = new WorkLog();
		worklog.setEmployeeID(mEmployeeID);
		worklog.setTime(et_time.getText().toString());
		worklog.setContent(et_content.getText().toString());
		worklog.setList(list);
		worklog.setImages(accessories);
		worklog.setUserList(mUserList);
		return worklog;
	}

	/**
	 * 回复信息沟通
	 */
	private void reply() {
		// The reply text must not be empty. A success carrying non-null data reaches getreply,
		// which closes the screen with result 2.
		String sug = $(EditText.class, R.id.et_sug).getText().toString();
		if (TextUtils.isEmpty(sug)) {

			alert("请输入回复内容！");
			return;
		}

		loading(cxt, "正在发送...");
		ReplyAsyhnc asyhnc = new ReplyAsyhnc(cxt, mMsgID, sug);
		asyhnc.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object data) {
				if (data == null)
					return;
				getreply(data);
			}
		});
		asyhnc.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object data) {
				Message msg = handler.obtainMessage();
				msg.what = 12;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		});
		asyhnc.execute(new Boolean[] { mIsAgree });
	}

	/**
	 * 获得回复反馈
	 * 
	 * @param data
	 */
	private void getreply(Object data) {
		hideLoadingBar();
		alert("回复成功");
		setResult(2);
		finish();
	}

	/**
	 * Looks up every view and sets defaults: today's date, plus the employee name and ID from
	 * stored config, which stand until another employee is chosen.
	 */
	private void initview() {
		ly_detail = $(LinearLayout.class, R.id.ly_detail);
		ly_detailZ = $(LinearLayout.class, R.id.ly_detailZ);
		iv_detailZ = $(ImageView.class, R.id.iv_detailZ);
		tv_detailZ = $(TextView.class, R.id.tv_detailZ);
		tv_detailZAdd = $(TextView.class, R.id.tv_detailZAdd);

		av_checkwork = $(AccessoryView.class, R.id.av_journal);
		// av_checkwork gets this activity and its handler before its first bind, which uses the
		// still-empty attachment list.
		av_checkwork.bindActivityAndHandler(this, handler);

		try {
			av_checkwork.bind(accessories);
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnCommunicate = (Button) this.findViewById(R.id.btnCommunicate);
		btnCommunicate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reply button does nothing unless the intent set IsCommunicate to 1.
				if (IsCommunicate == 1) {
					reply();
				}
			}
		});

		title = (TextView) this.findViewById(R.id.titlestring);
		title.setText("工作日志");

		frame_work_dealer = (FrameLayout) this
				.findViewById(R.id.frame_work_dealer);
		tv_work_dealer = $(TextBox.class, R.id.tv_work_dealer);
		ov_journal = (OpinionsView) this.findViewById(R.id.ov_journal);
		ll_bt = (LinearLayout) this.findViewById(R.id.ll_bt);
		bt_opinion = (LinearLayout) this.findViewById(R.id.bt_opinion);
		btn_disagree = (Button) this.findViewById(R.id.btn_disagree);
		btn_agree = (Button) this.findViewById(R.id.btn_agree);
		et_sug = (EditText) this.findViewById(R.id.et_sug);
		tv_cehui = (TextView) this.findViewById(R.id.tv_cehui);

		mPhoto = (Button) this.findViewById(R.id.btnPhoto);
		bt_photo = (Button) this.findViewById(R.id.bt_Photo);
		bt_save = (Button) this.findViewById(R.id.btn_Save);
		bt_additem = (Button) this.findViewById(R.id.bt_additem);
		btn_back = (ImageButton) this.findViewById(R.id.bt_back);
		btn_back.setImageResource(R.drawable.imageback);
		btn_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_list = (Button) this.findViewById(R.id.bt_tlist);

		auto_employee = $(AutoCompleteTextBox.class, R.id.auto_employee)
				.getAuto();
		imgbt_employee = (ImageView) this.findViewById(R.id.imgbt_employee);
		imgbt_time = (ImageView) this.findViewById(R.id.imgbt_time);
		et_time = $(TextBox.class, R.id.et_time).getEditText();
		et_time.setText(BaseActivity.getNowDate());
		et_content = (TextBox) this.findViewById(R.id.et_content);
		lv_additem = (MyListView) this.findViewById(R.id.lv_additem);

		auto_employee.setTextColor(Color.BLACK);
		auto_employee.setThreshold(1);
		mEmployeeName = CommonHelper.getConfigSingleStringKey(cxt, "Contact");
		mEmployeeID = CommonHelper.getConfigSingleIntKey(cxt,
				Config.EMPLOYEEID);
		if (!TextUtils.isEmpty(mEmployeeName)) {
			auto_employee.setText(mEmployeeName);
		}

	}

	/**
	 * List adapter for the detail items; it reads from the list it was built with, which is the
	 * activity's own list.
	 */
	public class AddItemAdapter extends BaseAdapter {
		private List<WorkLogItem> list = null;
		private Context context = null;

		public AddItemAdapter(List<WorkLogItem> list, Context context) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused through convertView, but each call looks up all six text views again
			// and tags the row with its item.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.addworklogitemlist, null);
			}
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			TextView tv_event = (TextView) convertView.findViewById(R.id.tv_event);
			TextView tv_followevent = (TextView) convertView
					.findViewById(R.id.tv_followevent);
			TextView tv_result = (TextView) convertView.findViewById(R.id.tv_result);
			TextView tv_location = (TextView) convertView
					.findViewById(R.id.tv_location);
			TextView tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);

			WorkLogItem item = list.get(position);
			if (item != null) {
				tv_time.setText(item.getTime());
				tv_event.setText(item.getEvent());
				tv_followevent.setText(item.getFollowevent());
				tv_result.setText(item.getResult());
				tv_location.setText(item.getLocation());
				tv_remark.setText(item.getRemark());
				convertView.setTag(item);
			}
			return convertView;
		}
	}

	/**
	 * Handles the server's answer after a submit or an approval; the JSON must carry IsSelected,
	 * id and Return. id replaces BillID and Return is kept in htReturn. With IsSelected true the
	 * after-submit picker opens; otherwise the screen finishes with result 2 and a success alert.
	 */
	private void IsAfterSelectedUser(Object data) {
		if (data == null)
			return;

		try {
			JSONObject joResult = new JSONObject(data.toString());
			boolean isSet = joResult.getBoolean("IsSelected");
			BillID = Integer.parseInt(joResult.getString("id"));
			htReturn = joResult.getString("Return");

			if (isSet) {
				AfterSelectedUser();
			} else {
				hideLoadingBar();
				if (mIsAddNew) {
					alert("提交成功");
				} else {
					alert("处理成功");
				}
				setResult(2);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// JSON errors reach the user as an alert through message 12.
			handler.sendMessage(handler.obtainMessage(12, e.getMessage()));
		}

	}

	/**
	 * 说明： 处理完后显示用户选择界面
	 */
	private void AfterSelectedUser() {
		getSelectedUserList();
	}

	/**
	 * 如果设置了流转用户，获取已经设定的用户列表
	 */
	private void getSelectedUserList() {
		// Fetches the users already set for the htReturn step and opens the multi-select picker
		// with them preselected; the choice returns as AFTERSELECTEMPLOYEE.
		GetWorkFlowAfterSelectedUserListAsync async = new GetWorkFlowAfterSelectedUserListAsync(
				cxt, htReturn);
		async.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object data) {
				String key = "";
				if (data != null) {
					key = data.toString().replace(';', ',');
				}

				hideLoadingBar();
				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "more");

				if (!TextUtils.isEmpty(key)) {
					intent.putExtra("key", key);
					// The aftersubmit flag is sent only together with a non-empty key.
					intent.putExtra("aftersubmit", true);// 标示是否为提交后选择流转用户
				}
				intent.putExtra("title", "选择职员");
				startActivityForResult(intent, AFTERSELECTEMPLOYEE);
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object source, Object data) {
				Message msg = handler.obtainMessage();
				msg.what = 12;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		});
		async.execute();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
