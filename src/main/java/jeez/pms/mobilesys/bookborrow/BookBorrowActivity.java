/*
 * Drives a book borrow bill on a phone screen, either creating a new bill or showing an existing
 * one for approval, replying or saving. onCreate binds the views, reads the launch extras and, for
 * a positive bill ID, loads the bill, its handler, opinions and attachments from the server into
 * the form. Sending, agreeing and disagreeing all follow the same chain: validate the form, ask
 * the server whether handlers must be picked, maybe open the picker, then submit a new bill or
 * approve an existing one. The server's reply then decides whether a second handler pick is needed
 * before dealSelectedUser ends the flow. The steps pass state to each other through fields such as
 * mIsAddNew, mIsAgree, mIsSave, mUserList, mBillID and htReturn.
 */
package jeez.pms.mobilesys.bookborrow;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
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
import jeez.pms.bean.BookBorrow;
import jeez.pms.bean.BookBorrows;
import jeez.pms.bean.Employee;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.SourceData;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CommunicateByEmailActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoriesView;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each workflow call in this class passes the same code 875, as does the list screen opened from
 * bt_List.
 */
public class BookBorrowActivity extends BaseActivity {

	/**
	 * Request code for the handler picker opened before submitting or approving; send() passes the
	 * same value as the literal 6.
	 */
	final static private int SELECTEMPLOYEE = 6;

	/**
	 * Request code for the second handler picker, opened after the server reports that the next
	 * workflow step needs chosen users.
	 */
	final static private int AFTERSELECTEMPLOYEE = 7;
	/**
	 * Request code for the communicate screen; it only finishes this screen when it returns
	 * Activity = "finish".
	 */
	final static private int SELECTED_COMMUNICATE = 8;

	private EditText et_date, et_returndate, et_sug;
	/**
	 * Goods name and ID come from BookSelectActivity or from the loaded bill, and borrower from
	 * the picker, the suggestion list or the config; getvalue sends these fields, not the goods
	 * text box.
	 */
	private String goodsname, borrower;
	private int goodId, borrowerId;
	private FrameLayout frame_work_dealer;
	private LinearLayout ll_bt, bt_opinion;
	private AutoCompleteTextView auto_goodsname, auto_borrower;
	private Button bt_Send, bt_List, btn_agree, btn_disagree, btnList;
	private ImageButton bt_back;
	private TextView titlestring;
	private ImageView imgbt_date, imgbt_returndate, imgbt_goodsname, imgbt_borrower;
	private TextBox tv_work_dealer, et_goodsnumber;
	private OpinionsView ov_bookborrow;
	private Context cxt;
	private AccessoriesView av_bookborrow;
	/**
	 * Launch mode read from the "Type" extra: 2 hides layoutll and 1 shows it along with the
	 * opinion buttons; it is also handed to the opinions view.
	 */
	int type;

	/**
	 * htReturn is the "Return" value the server sent after submitting or approving; it is passed
	 * back to the server for the second handler list and the final workflow step.
	 */
	private String mSourceID, htReturn;
	private int mMsgID;
	private boolean mIsAddNew = false, mIsAgree;
	/**
	 * Comma-separated user IDs from the handler picker, sent with the bill XML and with each
	 * workflow call.
	 */
	private String mUserList = "";
	private int mBillID;
	private Button btnCommunicate;
	private int IsCommunicate = 0;// 是否是协同工作(为获取单据页面隐藏审批界面)
	private int ReadOnly = 0;// 是否只读
	private boolean mIsSave = false;// 是否点击的保存
	/**
	 * Built with the default constructor while the activity is created, so it posts to the main
	 * thread; the workflow callbacks use it to get picker launches and errors onto the UI.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Handlers must be chosen; the server's UserList JSON is handed to the picker as "key"
			// to limit its choices, and its result arrives in onActivityResult under
			// SELECTEMPLOYEE.
			case 2:
				hideLoadingBar();
				String json = "";
				if (msg.obj != null) {
					json = msg.obj.toString();
				}
				Intent selectEmployeeIntent = new Intent(cxt, WorkerSelectActivity.class);
				selectEmployeeIntent.putExtra("param", "more");
				if (!TextUtils.isEmpty(json))
					selectEmployeeIntent.putExtra("key", json);
				selectEmployeeIntent.putExtra("title", "选择职员");
				startActivityForResult(selectEmployeeIntent, SELECTEMPLOYEE);
				break;
			// No pick needed, so mUserList keeps its current value and the flow goes straight to
			// creating the bill or approving with aftersign 1.
			case 3:
				hideLoadingBar();
				if (mIsAddNew) {
					submitToServer();
				} else
					Approval(1);
				break;
			// Error path; msg.obj holds the message text, such as a JSON parse error or a failed
			// reply.
			case 10:
				hideLoadingBar();
				if (msg.obj != null) {
					alert(msg.obj.toString());
				}
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookborrow);
		CommonHelper.initSystemBar(this);
		cxt = this;
		initview();
		if (isUnderLine) {
			alert("本功能只能在线使用");
			finish();
		} else
			super.Sync(cxt, this, 2);
		// Must run after initview, which binds the buttons it hides, and before the ReadOnly block
		// below, because this call reads the ReadOnly extra.
		getonebookborrow();
		setlistener();
		// Read-only mode keeps the form visible but locks every input and hides the picker icons;
		// validate also skips its checks in this mode.
		if (ReadOnly == 1) {
			imgbt_goodsname.setVisibility(View.GONE);
			imgbt_borrower.setVisibility(View.GONE);
			imgbt_date.setVisibility(View.GONE);
			imgbt_returndate.setVisibility(View.GONE);

			tv_work_dealer.setEnabled(false);
			auto_goodsname.setEnabled(false);
			imgbt_goodsname.setEnabled(false);
			auto_borrower.setEnabled(false);
			imgbt_borrower.setEnabled(false);
			et_goodsnumber.getEditText().setEnabled(false);
			et_date.setEnabled(false);
			imgbt_date.setEnabled(false);
			et_returndate.setEnabled(false);
			imgbt_returndate.setEnabled(false);
		}
	}

	private void getonebookborrow() {
		Intent intent = getIntent();
		// KID is the bill ID; 0 (the default) means a new bill, so the existing-bill branch below
		// is skipped and the send button stays.
		mBillID = intent.getIntExtra("KID", 0);
		mMsgID = intent.getIntExtra("MsgID", 0);
		mSourceID = intent.getStringExtra("SourceID");
		type = intent.getIntExtra("Type", 0);
		IsCommunicate = intent.getIntExtra("IsCommunicate", 0);
		ReadOnly = intent.getIntExtra("ReadOnly", 0);
		// Communicate mode swaps agree and disagree for one reply button; the btnCommunicate click
		// listener then calls reply() instead of showdialog().
		if (IsCommunicate == 1) {
			btn_agree.setVisibility(View.GONE);
			btn_disagree.setVisibility(View.GONE);
			$(EditText.class, R.id.et_sug).setHint("请输入回复内容");
			btnCommunicate.setText("回复");
			btnCommunicate.setVisibility(View.VISIBLE);
		}
		if (mBillID > 0) {
			if (type == 2) {
				$(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
			} else if (type == 1) {
				$(LinearLayout.class, R.id.layoutll).setVisibility(View.VISIBLE);
				bt_opinion.setVisibility(View.VISIBLE);
			}
			// An existing bill hides the new-bill buttons (send and list), so only the approval or
			// reply controls remain.
			ll_bt.setVisibility(View.GONE);
			GetNowDealer();
			enableAllView(this, type);
		}

	}

	/**
	 * 
	 * 获得流程信息
	 * 
	 */
	private void GetNowDealer() {
		// The loading bar is hidden in the success listener; nothing here hides it when the call
		// fails.
		loading(cxt, "正在拉取数据...");
		GetNowDealerAsync getdealer = new GetNowDealerAsync(BookBorrowActivity.this, mSourceID, 875, mBillID);
		getdealer.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object s, Object e) {
				hideLoadingBar();
				// One response carries the current dealer, opinions, attachments and the bill
				// itself as XML from ConvertDealData.
				GetOneNewsAndOpinions getinfo = (GetOneNewsAndOpinions) e;
				String dealer = getinfo.getDealer();
				if (!TextUtils.isEmpty(dealer)) {
					frame_work_dealer.setVisibility(View.VISIBLE);
					tv_work_dealer.setVisibility(View.VISIBLE);
					tv_work_dealer.setText("" + dealer);
				}
				Opinions opinions = (Opinions) getinfo.getOpinions();
				Accessories accessories = getinfo.getAccessories();
				String oneinfoobject = getinfo.ConvertDealData();
				Log.i("oneinfoobject", oneinfoobject);
				if (accessories != null) {
					List<Accessory> acc = accessories.getAccessoryList();
					if (acc != null) {
						try {
							// Attachments and opinions are shown only when their lists are
							// non-empty; a bind error is swallowed so the rest of the form still
							// fills.
							if (acc.size() > 0) {
								av_bookborrow.setVisibility(View.VISIBLE);
								av_bookborrow.bind(acc);
							}
						} catch (Exception e2) {
						}
					}

				}
				if (opinions != null) {
					List<Opinion> osugs = opinions.getOpinions();
					if (osugs != null && osugs.size() > 0) {
						ov_bookborrow.setVisibility(View.VISIBLE);
						// The opinions view gets this screen's message ID, type and mode, which
						// showdialog later reads back to open the communicate screen.
						ov_bookborrow.mDataSouce = osugs;
						ov_bookborrow.Type = type;
						ov_bookborrow.MsgID = mMsgID;
						ov_bookborrow.IsCommunicate = IsCommunicate;
						try {
							ov_bookborrow.bind();
						} catch (Exception e2) {
							Log.e("wj", e2.toString());
						}
					}
				}
				if (!TextUtils.isEmpty(oneinfoobject)) {
					try {
						// 反序列化借用单
						BookBorrows onebookborrow = XmlHelper.deBookBorrowSerialize(oneinfoobject);
						if (onebookborrow != null) {
							List<BookBorrow> bookborrowlist = onebookborrow.getList();
							if (bookborrowlist != null && bookborrowlist.size() > 0) {
								// Only the first bill in the list is used; it fills the member
								// fields as well as the views, so goodId and borrowerId are ready
								// for getvalue when the bill is approved.
								BookBorrow bookborrow = bookborrowlist.get(0);
								goodsname = bookborrow.getGoodsname();
								goodId = bookborrow.getGoodsId();
								auto_goodsname.setText(goodsname);
								borrower = bookborrow.getBorrower();
								borrowerId = bookborrow.getBorrowerId();
								auto_borrower.setText(borrower);
								int num = bookborrow.getGoodsnumber();
								et_goodsnumber.setText(String.valueOf(num));
								et_date.setText(bookborrow.getDate());
								et_returndate.setText(bookborrow.getReturndate());
							}
						}
					} catch (Exception e2) {
					}

				}
			}
		});
		getdealer.execute();
	}

	/**
	 * aftersign is 1 for a normal approval and 2 for a save from the dialog; read-only mode sends
	 * an empty bill XML and aftersign 3 so the bill is approved without changes.
	 */
	protected void Approval(int aftersign) {
		String sug = et_sug.getText().toString();
		// The XML is built from the current form before the read-only check, then replaced by an
		// empty string in that mode.
		BookBorrow licensechecked = getvalue();
		String approvalxml = CommonHelper.CreateBookBorrowXml(licensechecked);
		Log.i("xml", approvalxml);
		loading(cxt, "正在处理...");
		if (ReadOnly == 1) {
			approvalxml = "";
			aftersign = 3;
		}
		AsyhncApprove asyhnc_approve = new AsyhncApprove(cxt, mMsgID, sug, approvalxml, mUserList, 1, aftersign);
		asyhnc_approve.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object s, Object e) {
				// In save mode the listener result is a Boolean success flag; otherwise it is the
				// server's JSON, which IsAfterSelectedUser parses to decide whether another
				// handler pick is needed.
				if (mIsSave) {
					boolean sign = (Boolean) e;
					if (sign) {
						hideLoadingBar();
						alert("保存成功");
						setResult(2);
						finish();
					} else {
						hideLoadingBar();
						alert("保存失败");
					}
				} else
					IsAfterSelectedUser(e.toString());
			}
		});
		// The failure listener repeats the save handling because a save result can arrive here
		// too; outside save mode its value is shown as the error text.
		asyhnc_approve.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object s, Object e) {
				hideLoadingBar();
				if (e != null) {
					if (mIsSave) {
						boolean sign = (Boolean) e;
						if (sign) {
							hideLoadingBar();
							alert("保存成功");
							setResult(2);
							finish();
						} else {
							hideLoadingBar();
							alert("保存失败");
						}
					} else {
						alert(e.toString());
					}
				}
			}
		});
		// The agree flag is the task argument, so disagreeing sends false with the same XML.
		asyhnc_approve.execute(mIsAgree);
	}

	/**
	 * Used for new bills only; BookBorrowAsync shows its own loading bar and passes the server
	 * reply on to IsAfterSelectedUser.
	 */
	protected void submitToServer() {
		BookBorrow bookborrow = getvalue();
		String xml = CommonHelper.CreateBookBorrowXml(bookborrow);
		Log.i("xml", xml);
		BookBorrowAsync borrowAsync = new BookBorrowAsync();
		borrowAsync.execute(xml);

	}

	/**
	 * Goods and borrower names and IDs come from the member fields, while count and dates are read
	 * from the text boxes; the count box is parsed as an integer.
	 */
	private BookBorrow getvalue() {
		BookBorrow bookborrow = new BookBorrow();
		bookborrow.setGoodsname(goodsname);
		bookborrow.setGoodsId(goodId);
		bookborrow.setBillID(mBillID);
		bookborrow.setBorrower(borrower);
		bookborrow.setBorrowerId(borrowerId);
		bookborrow.setGoodsnumber(Integer.valueOf(et_goodsnumber.getText().toString()));
		bookborrow.setDate(et_date.getText().toString());
		bookborrow.setReturndate(et_returndate.getText().toString());
		bookborrow.setUserList(mUserList);
		return bookborrow;
	}

	private void setlistener() {
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		imgbt_borrower.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent selectEmployeeIntent = new Intent(cxt, WorkerSelectActivity.class);
				selectEmployeeIntent.putExtra("param", "single");
				startActivityForResult(selectEmployeeIntent, 1);
			}
		});
		auto_borrower.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String str = ((TextView) view).getText().toString();
				// Suggestion rows look like "001(abc)", so the text between the first "(" and the
				// last character, here "abc", becomes the borrower name.
				borrower = str.substring(str.indexOf("(") + 1, str.length() - 1);
				// The ID is looked up by name in the local employee database.
				borrowerId = getIDbyName(borrower);
				auto_borrower.setText(borrower);
			}
		});
		auto_borrower.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// A fresh employee adapter is installed each time the box gains focus; with
					// threshold 1 suggestions appear after the first character.
					AutoCompleteEmployeeAdapter acAdapter = new AutoCompleteEmployeeAdapter(cxt, 0, null, "Number", 0);
					auto_borrower.setAdapter(acAdapter);
					auto_borrower.setThreshold(1);
					auto_borrower.setTextColor(Color.BLACK);
				}
			}
		});
		auto_borrower.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Focus is requested on click so the focus listener above installs the adapter.
				auto_borrower.setFocusable(true);
				auto_borrower.setFocusableInTouchMode(true);
				auto_borrower.requestFocus();
			}
		});

		bt_List.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt, MyApplicationActivity.class);
				intent.putExtra("EntityID", 875);
				intent.putExtra("Title", "借用列表");
				startActivity(intent);
			}
		});
		imgbt_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectDateDialog(et_date, cxt);
			}
		});
		imgbt_returndate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				selectDateDialog(et_returndate, cxt);
			}
		});
		imgbt_goodsname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt, BookSelectActivity.class);
				// Request code 2 brings back a SourceData with the goods name and ID.
				startActivityForResult(intent, 2);
			}
		});
		bt_Send.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				send();
			}
		});
		btn_agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is set before validating, so IsSelectedUser and Approval see the chosen
				// decision.
				mIsAgree = true;
				if (!validate())
					return;
				IsSelectedUser();
			}
		});

		btn_disagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disagreeing needs an opinion text; agreeing does not.
				if (TextUtils.isEmpty(et_sug.getText().toString())) {
					alert("请输入审批意见");
					return;
				}
				mIsAgree = false;
				if (!validate())
					return;
				IsSelectedUser();
			}
		});
	}

	private void IsSelectedUser() {
		// Repeats the opinion check for a disagreement before asking the server about handler
		// selection.
		if (TextUtils.isEmpty(et_sug.getText().toString()) && !mIsAgree) {
			alert("请填写审批意见");
			et_sug.requestFocus();
			return;
		}
		WorkFlowBeforeSelectedUser(SELECTEMPLOYEE);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the single borrower pick; only result code 1 with data is used.
		if (requestCode == 1) { // 选人
			if (resultCode == 1 && data != null) {
				Employee employee = (Employee) data.getSerializableExtra("employee");
				auto_borrower.setText(employee.getName() != null ? employee.getName() : "");
				auto_borrower.performCompletion();
				borrower = employee.getName();
				borrowerId = getIDbyName(borrower);
			}
		} else if (requestCode == SELECTED_COMMUNICATE) {
			String activity = "";
			if (data != null)
				activity = data.getStringExtra("Activity");
			if (activity.equals("finish")) {
				setResult(2);
				finish();
			}
		} else if (requestCode == 2) {// 获取物品
			// Goods selection is applied for any non-null result data, regardless of the result
			// code.
			if (data != null) {
				SourceData sourceData = (SourceData) data.getSerializableExtra("sourcedata");
				goodsname = sourceData.getName();
				goodId = sourceData.getId();
				auto_goodsname.setText(goodsname);
			}
		} else if (requestCode == SELECTEMPLOYEE) {
			if (data == null) {
				alert("没有选择用户");
				return;
			}
			String selectjson = data.getStringExtra("id");
			if (!TextUtils.isEmpty(selectjson)) {
				// The picker returns IDs separated by ";", which are sent with ","; "12;15"
				// becomes "12,15". An empty result leaves the previous list in place.
				mUserList = selectjson.replace(';', ',');
			}
			// After the pick the flow continues as in handler case 3: create a new bill or approve
			// with aftersign 1.
			if (mIsAddNew) {
				submitToServer();
			} else {
				Approval(1);
			}

		} else if (requestCode == AFTERSELECTEMPLOYEE) {// 工作流
			// Cleared first so a list from the first pick is never sent to the second workflow
			// step.
			mUserList = "";
			if (data != null) {
				String selectjson = data.getStringExtra("id");
				if (!TextUtils.isEmpty(selectjson)) {
					mUserList = selectjson.replace(';', ',');
				}
			}
			// This runs even when the picker returned no data, and then with an empty mUserList.
			dealSelectedUser(mBillID);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 工作流处理人后面流程(新建或者审批)
	 * 
	 * @param billid
	 */
	private void dealSelectedUser(int billid) {
		// Sends the bill ID the server returned in IsAfterSelectedUser, with the second pick and
		// htReturn, to move the bill to the next step.
		WorkFlowAfterSelectedUserAsync afterselecteduser = new WorkFlowAfterSelectedUserAsync(cxt, mMsgID, 875, billid,
				mUserList, htReturn);
		afterselecteduser.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object s, Object e) {
				// Success closes the screen with result 2, the same code the other finished paths
				// return.
				if (mIsAddNew) {
					alert("提交成功");
				} else {
					alert("处理成功");
				}
				setResult(2);
				finish();
			}
		});
		afterselecteduser.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object s, Object e) {
				hideLoadingBar();
				if (e != null) {
					alert(e.toString());
				}
			}
		});
		afterselecteduser.execute();

	}

	/**
	 * Marks the flow as a new bill, so the handler and picker paths call submitToServer rather
	 * than Approval.
	 */
	private void send() {
		mIsAddNew = true;
		if (!validate())
			return;
		WorkFlowBeforeSelectedUser(6);
	}

	/**
	 * Asks the server for the current message whether handlers must be picked; a reply of
	 * {"IsSelected":true,"UserList":"..."} leads to the picker, false goes straight on.
	 */
	private void WorkFlowBeforeSelectedUser(final int actionId) {

		loading(cxt, "请稍后...");
		WorkFlowSelectedUserAsync selectedUser = new WorkFlowSelectedUserAsync(cxt, mMsgID, 875);
		selectedUser.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object s, Object e) {
				if (e != null) {
					String result = e.toString();
					Log.i("wj", result);
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Both branches go through the main-thread handler, which hides the
							// loading bar before acting.
							if (jsonObject.getBoolean("IsSelected")) {
								Message message = handler.obtainMessage();
								message.what = 2;
								message.arg1 = actionId;
								message.obj = jsonObject.getString("UserList");
								handler.sendMessage(message);
							} else {
								handler.sendEmptyMessage(3);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							handler.obtainMessage(10, e1.toString()).sendToTarget();
						}
					}
				}
			}
		});
		selectedUser.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object s, Object e) {
				hideLoadingBar();
				if (e != null) {
					alert(e.toString());
				}
			}
		});
		selectedUser.execute();
	}

	/**
	 * Read-only mode returns true at once; otherwise goods text, borrower name and count text must
	 * be non-empty, and the first missing one is reported.
	 */
	private boolean validate() {
		if (ReadOnly == 1) {
			return true;
		}
		if (TextUtils.isEmpty(auto_goodsname.getText().toString())) {
			alert("请先选择物品");
			return false;
		}
		// Checks the borrower field rather than the box text, so a typed name that was never
		// picked or loaded does not count.
		if (TextUtils.isEmpty(borrower)) {
			alert("请先录入借用人");
			return false;
		}
		if (TextUtils.isEmpty(et_goodsnumber.getText().toString())) {
			alert("请先录入物品数量");
			return false;
		}
		return true;
	}

	/**
	 * Returns the ID the local employee database holds for this name and closes the shared
	 * database after the lookup.
	 */
	private int getIDbyName(String name) {

		EmployeeDb emdb = new EmployeeDb();
		int id = emdb.getIdByname(name);
		DatabaseManager.getInstance().closeDatabase();
		return id;
	}

	/**
	 * 功能：回复协同工作
	 * 
	 */
	private void reply() {
		// Reply uses the same opinion box as approval; an empty reply is refused before anything
		// is sent.
		String sug = $(EditText.class, R.id.et_sug).getText().toString();
		if (TextUtils.isEmpty(sug)) {
			alert("请输入回复内容！");
			return;
		}
		loading(cxt, "正在发送...");
		ReplyAsyhnc asyhnc_reply = new ReplyAsyhnc(cxt, mMsgID, sug);
		asyhnc_reply.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object s, Object e) {
				if (e != null) {
					getreply(e);
				}
			}
		});
		asyhnc_reply.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object s, Object e) {
				// Failures go through handler case 10, which hides the loading bar and shows the
				// text.
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = e;
				handler.sendMessage(msg);
			}
		});
		asyhnc_reply.execute(mIsAgree);

	}

	private void getreply(Object e) {
		hideLoadingBar();
		alert("回复成功");
		setResult(2);
		finish();
	}

	/**
	 * Reuses the photo choice dialog as a bottom sheet: the phone button is hidden, the mobile
	 * button becomes the communicate action and the message button becomes a save action that is
	 * hidden.
	 */
	protected void showdialog() {

		View contentView = LayoutInflater.from(cxt).inflate(R.layout.photo_choose_dialog, null);
		final Dialog dialog = new Dialog(cxt, R.style.transparentFrameWindowStyle);
		dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the display height with full width places the dialog at the bottom of the
		// screen.
		wl.y = window.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		Button bt_phone = (Button) contentView.findViewById(R.id.btn_phone);// 电话
		bt_phone.setVisibility(View.GONE);
		TextView text1 = (TextView) contentView.findViewById(R.id.text1);
		Button bt_mobilephone = (Button) contentView.findViewById(R.id.btn_mobilephone);// 手机
		bt_mobilephone.setText("沟通");
		bt_mobilephone.setVisibility(View.VISIBLE);
		TextView text2 = (TextView) contentView.findViewById(R.id.text2);
		Button bt_message = (Button) contentView.findViewById(R.id.btn_message);// 短信
		bt_message.setText("保存");
		bt_message.setVisibility(View.GONE);
		text2.setVisibility(View.GONE);
		bt_mobilephone.setVisibility(View.VISIBLE);

		Button bt_cancel = (Button) contentView.findViewById(R.id.btn_cancel);

		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		bt_mobilephone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (ov_bookborrow == null) {
					alert("无处理对象");
				}
				Intent intent = new Intent(cxt, CommunicateByEmailActivity.class);
				// The opinions and message ID held by the opinions view are passed on, so the
				// communicate screen sees the same list bound in GetNowDealer.
				intent.putExtra("opinionList", (Serializable) ov_bookborrow.mDataSouce);
				intent.putExtra("MsgID", ov_bookborrow.MsgID);
				startActivityForResult(intent, SELECTED_COMMUNICATE);
			}
		});

		bt_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				if (!validate())
					return;
				// 保存
				mIsSave = true;
				// Save sets mIsSave first so the Approval listeners treat the result as a Boolean
				// and finish on success instead of starting the handler flow.
				Approval(2);
			}
		});
	}

	/**
	 * Binds the views and sets defaults: both dates start at today and the borrower comes from the
	 * saved contact name and employee ID.
	 */
	private void initview() {
		btnCommunicate = (Button) findViewById(R.id.btnCommunicate);
		btnCommunicate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In communicate mode the button sends a reply; otherwise it opens the action
				// dialog.
				if (IsCommunicate == 1)
					reply();
				else
					showdialog();
			}
		});
		frame_work_dealer = (FrameLayout) findViewById(R.id.frame_work_dealer);
		tv_work_dealer = (TextBox) findViewById(R.id.tv_work_dealer);
		av_bookborrow = (AccessoriesView) findViewById(R.id.av_bookborrow);
		ov_bookborrow = (OpinionsView) findViewById(R.id.ov_bookborrow);
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		btnList = $(Button.class, R.id.bt_tlist);
		btnList.setVisibility(View.GONE);
		titlestring = (TextView) findViewById(R.id.titlestring);
		titlestring.setText("图书借用归还");

		bt_opinion = (LinearLayout) findViewById(R.id.bt_opinion);
		btn_disagree = (Button) findViewById(R.id.btn_disagree);
		btn_agree = (Button) findViewById(R.id.btn_agree);
		et_sug = (EditText) findViewById(R.id.et_sug);
		ll_bt = (LinearLayout) findViewById(R.id.ll_bt);
		bt_Send = (Button) findViewById(R.id.bt_Send);
		bt_List = (Button) findViewById(R.id.bt_List);
		auto_goodsname = ((AutoCompleteTextBox) findViewById(R.id.auto_goodsname)).getAuto();
		imgbt_goodsname = (ImageView) findViewById(R.id.imgbt_goodsname);
		auto_borrower = ((AutoCompleteTextBox) findViewById(R.id.auto_borrower)).getAuto();
		imgbt_borrower = (ImageView) findViewById(R.id.imgbt_borrower);
		et_goodsnumber = (TextBox) findViewById(R.id.et_goodsnumber);
		et_date = ((TextBox) findViewById(R.id.et_date)).getEditText();
		et_date.setText(getNowDate());
		imgbt_date = (ImageView) findViewById(R.id.imgbt_date);
		et_returndate = ((TextBox) findViewById(R.id.et_returndate)).getEditText();
		et_returndate.setText(getNowDate());
		imgbt_returndate = (ImageView) findViewById(R.id.imgbt_returndate);
		borrower = CommonHelper.getConfigSingleStringKey(cxt, "Contact");
		borrowerId = CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID);
		if (!TextUtils.isEmpty(borrower)) {
			auto_borrower.setText(borrower);
		}
	}

	/**
	 * Parses {"IsSelected":..., "id":..., "Return":...} from a create or approve reply. The bill
	 * ID is overwritten with the server's value so a new bill's ID reaches dealSelectedUser. A
	 * parse error is only printed and the loading bar stays.
	 */
	private void IsAfterSelectedUser(Object result) {
		if (result == null) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result.toString());
			boolean sign = jsonObject.getBoolean("IsSelected");
			mBillID = Integer.parseInt(jsonObject.getString("id"));
			// Kept for getSelectedUserList and dealSelectedUser, which both send it back to the
			// server.
			htReturn = jsonObject.getString("Return");
			// true means the next step needs handlers, so the second picker opens; false means the
			// flow is done and the screen closes with result 2.
			if (sign) {
				AfterSelectedUser();
			} else {
				hideLoadingBar();
				if (mIsAddNew) {
					alert("提交成功");
				} else
					alert("处理成功");
				setResult(2);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得下一级处理人员列表
	 */
	private void AfterSelectedUser() {
		getSelectedUserList();
	}

	/**
	 * 获得下一级处理人员列表
	 */
	private void getSelectedUserList() {

		// Asks the server, with htReturn, for the users allowed at the next step and opens a
		// multi-select picker limited to them; its result returns as AFTERSELECTEMPLOYEE.
		GetWorkFlowAfterSelectedUserListAsync afterselectedlist = new GetWorkFlowAfterSelectedUserListAsync(cxt, htReturn);
		afterselectedlist.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object s, Object e) {
				String json = "";
				if (e != null) {
					json = e.toString();
					// Separators are switched from ";" to "," before the list is handed to the
					// picker as "key".
					json = json.replace(';', ',');
				}
				Intent selectEmployeeIntent = new Intent(cxt, WorkerSelectActivity.class);
				selectEmployeeIntent.putExtra("param", "more");
				if (!TextUtils.isEmpty(json))
					selectEmployeeIntent.putExtra("key", json);
				selectEmployeeIntent.putExtra("title", "选择职员");
				startActivityForResult(selectEmployeeIntent, AFTERSELECTEMPLOYEE);
			}
		});
		afterselectedlist.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object s, Object e) {
				hideLoadingBar();
				if (e != null) {
					alert(e.toString());
				}
			}
		});
		afterselectedlist.execute();
	}

	/**
	 * Creates a new bill on the server with the SOAP method CreateBookBorrow; the bill XML is the
	 * only task argument.
	 */
	private class BookBorrowAsync extends AsyncTask<String, Void, SoapObject> {

		/**
		 * Error text set in the background and passed to sendErrorMsg when no SOAP reply came
		 * back.
		 */
		private String msg;

		@Override
		protected void onPreExecute() {
			loading(cxt, "正在提交...");
		}

		@Override
		protected SoapObject doInBackground(String... params) {
			// The request also carries the database number and user ID from the saved config.
			String value = params[0];
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
			map.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			map.put("Value", value);
			SoapObject soap = null;
			try {
				soap = ServiceHelper.Invoke("CreateBookBorrow", map, cxt);
			} catch (XmlPullParserException e) {
				hideLoadingBar();
				msg = "无法登陆服务器，服务器异常";
			} catch (Exception e) {
				msg = e.getMessage();
			}

			// A null reply means the call failed, so the error goes through sendErrorMsg and
			// onPostExecute does nothing.
			if (soap == null) {
				hideLoadingBar();
				sendErrorMsg(msg);
			}
			return soap;
		}

		@Override
		protected void onPostExecute(SoapObject result) {

			// The first SOAP property holds the reply XML, which is turned into a ResponseResult.
			if (result != null) {
				String responseStr = result.getProperty(0).toString();
				if (!TextUtils.isEmpty(responseStr)) {
					try {
						Log.i("bookborrow", responseStr);
						ResponseResult resposeResult = XmlHelper.deResponseResultSerialize(responseStr);
						// On failure the server's error message is shown as a toast and the flow
						// stops.
						if (resposeResult.isSuccess()) {
							Log.i("licenseborrow", resposeResult.toString());
							// On success the result's toString() is parsed as the JSON that
							// IsAfterSelectedUser reads, which may start the second handler pick.
							IsAfterSelectedUser(resposeResult.toString());
						} else {
							Toast.makeText(cxt, resposeResult.getErrorMessage(), Toast.LENGTH_LONG).show();
							hideLoadingBar();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}

	}
}
