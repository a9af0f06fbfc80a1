/*
 * Shows one decoration-inspection bill and moves it through a server workflow. A new bill is
 * filled from a chosen room; an existing bill is loaded by the ID in the launching intent. Both
 * load paths run async tasks that end in parseData, which fills the form, decorateInfo and the
 * item adapter. Sending or approving first asks the server whether employees must be picked; the
 * handler then opens WorkerSelectActivity or goes straight on, and the server's answer may ask for
 * a second pick before the screen closes with result 2. Fields such as mIsAddNew, mUserList,
 * htReturn and mBillID carry state between these asynchronous steps.
 */
package jeez.pms.mobilesys.decorateinspect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.AutoCompleteRoomAdapter;
import jeez.pms.adapter.DecorateItemAdapter;
import jeez.pms.asynctask.AsyhncApprove;
import jeez.pms.asynctask.GetNowDealerAsync;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.ReplyAsyhnc;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.DecorateInfo;
import jeez.pms.bean.DecorateItem;
import jeez.pms.bean.DecorateItems;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.Room;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.SelectRoomActivity;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.MyListView;
import jeez.pms.view.MyTextView;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("HandlerLeak") 
public class DecorateInspectActivity extends BaseActivity {

	/**
	 * The activity itself, kept for dialogs, intents and the async tasks created inside listeners.
	 */
	private Context cxt;
	
	private ImageButton bt_back;
	private TextView titlestring;
	private LinearLayout bt_opinion;
	private LinearLayout ll_bt;
	private Button btn_disagree; 
	private Button btn_agree;
	private Button bt_Send;
	private Button bt_List;
	private FrameLayout frame_work_dealer;
	private TextBox tv_work_dealer;
	
	private MyTextView et_decorateapply;
	private MyTextView et_customer;
	private MyTextView et_customerphone;
	private MyTextView et_relateproperty;
	private MyTextView et_decoratecompany;
	private MyTextView et_person;
	private MyTextView et_phone;
	private TextBox et_decorateproject;
	private AutoCompleteTextView auto_room;
	private ImageView imgbt_room;
	private TextBox et_instruction;
	private MyListView lv_decorateitem;
	private RadioButton rbutton1;
	private RadioButton rbutton2;
	private Button bt_Photo;
	private Button mPhoto;
	private Button btnCommunicate;
	private TextView tv_cehui;
	private int HouseID;
	private String housecode;
	private String description;
	
	
	/**
	 * Values copied out of decorateInfo by parseData; the form views show the same values.
	 */
	private int fitmentrequestId;
	private String decorateapply;
	private int customerId;
	private String customername;
	private String customerphone;
	private int ownercustomernaturId;
	private String ownercustomernatureName;
	private int fitmentfirmid;
	private String fitmentcompanyname;
	private String fitmentproject;
	private String respondperson;
	private String linkphone;
	private int fitmenttype;
	private DecorateItemAdapter adapter;
	private List<DecorateItem> list;
	private DecorateInfo decorateInfo;
	/**
	 * True only after parseData has found at least one inspection item for the current room; the
	 * Send button refuses to submit while it is false.
	 */
	private boolean HaveItem = false;
	private OpinionsView ov_decorateinspect;
	/**
	 * Request codes for the first employee pick (before submit or approval) and the second pick
	 * (after the server's reply).
	 */
	private static final int SELECTEMPLOYEE = 4;
	private static final int AFTERSELECTEMPLOYEE = 5;
	private static final int Select_PHOTO = 10;
	/**
	 * Chooses between the new-bill submit path and the approval path when a step finishes; only
	 * send() sets it to true.
	 */
	private boolean mIsAddNew;
	/**
	 * Set by the agree or disagree button and passed to AsyhncApprove and ReplyAsyhnc as their
	 * execute argument.
	 */
	private boolean mIsAgree;
	private int mBillID;
	private int mMsgID,type;
	private String mSourceID; 
	/**
	 * Comma-separated employee IDs from WorkerSelectActivity; the picker returns them separated by
	 * semicolons.
	 */
	private String mUserList = "";
	/**
	 * The Return value from the server's JSON reply, passed on to the later employee-list and
	 * after-selection tasks.
	 */
	private String htReturn;
	private EditText et_sug;
	private AccessoryView av_checkwork;
	private List<Accessory> accessories = new ArrayList<Accessory>();

	
	/**
	 * Photo path posted to the handler as message 8000 and handed to ImageTuyaActivity when
	 * request 30 returns.
	 */
	private String theLarge="";
	private static final int SELECTED_COMMUNICATE = 8;
	
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only stores the path; the request-30 result in onActivityResult reads it later.
			case 8000:
		    	theLarge = (String) msg.obj;
				break;
			// Employee selection is required: the server's list of candidate users is preset as
			// "key" and the picker result comes back as SELECTEMPLOYEE.
			case 2:
				hideLoadingBar();
				String userList = "";
				if (msg.obj != null) {
					userList = msg.obj.toString();
				}

				Intent i = new Intent(cxt, WorkerSelectActivity.class);
				i.putExtra("param", "more");

				if (!TextUtils.isEmpty(userList)) {
					i.putExtra("key", userList);
				}
				i.putExtra("title", "选择职员");
				startActivityForResult(i, SELECTEMPLOYEE);
				break;
			// No selection is needed, so the flow goes straight to submitting a new bill or
			// sending the approval.
			case 3:
				if (mIsAddNew) {
					submitToServer();
				} else {
					Approval(1);
				}
				break;
			// Shared failure path for the async tasks: shows the error text when present and
			// always hides the loading bar.
			case 10:
				String error = (String) msg.obj;
				if (error != null) {
					alert(error);
				}
				hideLoadingBar();
				break;
			default:
				break;
			}
		}
	};
	private Button bt_tlist;
	/**
	 * Launch flags from the intent: IsCommunicate 1 switches the bottom bar to reply mode,
	 * ReadOnly 1 locks the form, and ifChange 1 is set for type 2 or 3 messages with a message ID.
	 */
	private int IsCommunicate = 0;
	private int ReadOnly = 0;
    private int ifChange = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.decorateinspect);
		CommonHelper.initSystemBar(this);
		cxt = this;
		AppManager.getAppManager().addActivity(this);
		CrashHandler.getInstance().init(this);
		initViews();
		setlistener();
		// Must run before the ReadOnly check below, because it is what reads ReadOnly from the
		// intent.
		GetOneFitmentRequest();
		// The item list is shown but takes no touches on this screen.
		lv_decorateitem.setEnabled(false);
		if(ReadOnly == 1){
			av_checkwork.setAddBtnVisible(false);
			mPhoto.setVisibility(View.GONE);
			imgbt_room.setVisibility(View.GONE);
			tv_work_dealer.getEditText().setEnabled(false);
			et_decorateapply.setEnabled(false);
			et_customer.setEnabled(false);
			et_customerphone.setEnabled(false);
			et_relateproperty.setEnabled(false);
			et_decoratecompany.setEnabled(false);
			et_person.setEnabled(false);
			et_phone.setEnabled(false);
			et_decorateproject.setEnabled(false);
			auto_room.setEnabled(false);
			imgbt_room.setEnabled(false);
			et_instruction.getEditText().setEnabled(false);
			rbutton1.setEnabled(false);
			rbutton2.setEnabled(false);
			mPhoto.setEnabled(false);
		}
	}
	
	
	

	/**
	 * Reads the bill ID, message ID, source ID, type and mode flags from the intent and sets
	 * visibility for them. A bill ID above zero means an existing bill: the room can no longer be
	 * changed, the send and list buttons are hidden, and its data is fetched through GetNowDealer.
	 * With ID 0 the screen waits for a room to be chosen.
	 */
	private void GetOneFitmentRequest(){
		Intent intent = getIntent();
		mBillID = intent.getIntExtra("KID", 0);
		mMsgID = intent.getIntExtra("MsgID", 0);
		mSourceID = intent.getStringExtra("SourceID");
		type = intent.getIntExtra("Type", 0);
		Log.i("mBillID", String.valueOf(mBillID));
		Log.i("mMsgID", String.valueOf(mMsgID));
		Log.i("mSourceID", String.valueOf(mSourceID));
		Log.i("type", String.valueOf(type));
		IsCommunicate = intent.getIntExtra("IsCommunicate", 0);
		ReadOnly = intent.getIntExtra("ReadOnly", 0);
		if (IsCommunicate==1){
			btn_agree.setVisibility(View.GONE);
			btn_disagree.setVisibility(View.GONE);
			$(EditText.class, R.id.et_sug).setHint("请输入回复内容");
			btnCommunicate.setText("回复");
			btnCommunicate.setVisibility(View.VISIBLE);
		}
		if (mBillID > 0) {
			// Types 2 and 3 hide the opinion layout; with a message ID they also show the tv_cehui
			// button and switch the item adapter into its ifChange mode.
			if((type == 2)||(type == 3)){
				$(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
				if (mMsgID>0){
					tv_cehui.setVisibility(View.VISIBLE);
					ifChange = 1;
				}
			}else if (type == 1){
				$(LinearLayout.class, R.id.layoutll).setVisibility(View.VISIBLE);
				bt_opinion.setVisibility(View.VISIBLE);
				if (ReadOnly == 0){
					mPhoto.setVisibility(View.VISIBLE);
				}
			}
			ll_bt.setVisibility(View.GONE);
			bt_List.setVisibility(View.GONE);
			av_checkwork.setAddBtnVisible(false);
			GetNowDealer();
			imgbt_room.setEnabled(false);
			auto_room.setEnabled(false);     
			enableAllView(this,type); 
			
			// The add-attachment button is hidden above for all existing bills and turned back on
			// here only for type 1 bills that are not read-only.
			if ((type == 1)&&(ReadOnly == 0)) {
				av_checkwork.setAddBtnVisible(true);
			}
		}
	}
	/**
	 * Loads the current handler, the approval opinions, the attachments and the bill body in one
	 * call. The bill body comes as a string from ConvertDealData and goes through parseData, which
	 * fills the form and decorateInfo.
	 */
	private void GetNowDealer() {
		loading(cxt, "正在拉取数据...");

		GetNowDealerAsync mGetNowDealerAsync = new GetNowDealerAsync(cxt, mSourceID, 2273125,
			mBillID);
		mGetNowDealerAsync.OkListenerSource.addListener(new MyEventListener() {
			public void doEvent(Object arg0, Object arg1) {// 当获取完毕
				hideLoadingBar();
				GetOneNewsAndOpinions InfoObj = (GetOneNewsAndOpinions) arg1;

				String nowdealer = InfoObj.getDealer();
				if (!TextUtils.isEmpty(nowdealer)) {
					frame_work_dealer.setVisibility(View.VISIBLE);
					tv_work_dealer.setVisibility(View.VISIBLE);
					tv_work_dealer.setText(nowdealer);
				}
				Opinions opinions = InfoObj.getOpinions();
				Accessories accs = InfoObj.getAccessories();
				String oneinfoobject = InfoObj.ConvertDealData();
				Log.i("oneinfoobject", oneinfoobject);
				// 附件
				if (accs != null) {
					try {
						List<Accessory> acclist = accs.getAccessoryList();
						// The list is cleared and refilled in place because Approval and
						// submitToServer send this same list with the bill.
						accessories.clear();
						if (acclist != null && acclist.size() > 0) {
							accessories.addAll(acclist);
						}
						if (accessories != null && accessories.size() > 0) {
							av_checkwork.bind(accessories);
						}

					} catch (Exception e) {

					}
				}
				// 审批意见
				if (opinions != null) {
					List<Opinion> opinionList = opinions.getOpinions();
					if (opinionList != null && opinionList.size() > 0) {
						ov_decorateinspect.setVisibility(View.VISIBLE);
						// The view gets the opinions plus the message type, message ID and reply
						// flag before bind() draws them.
						ov_decorateinspect.mDataSouce = opinionList;
						ov_decorateinspect.Type = type;
						ov_decorateinspect.MsgID = mMsgID;
						ov_decorateinspect.IsCommunicate = IsCommunicate;
						try {
							ov_decorateinspect.bind();
						}catch (Exception e) {
							Log.e("wj", e.toString());
						}
						}
					}
				

				if (!TextUtils.isEmpty(oneinfoobject)) {
					try {
						parseData(oneinfoobject);
					} catch (Exception e) {

					}
				}
			}
		});
		mGetNowDealerAsync.execute();

	
	}
	
	/**
	 * Requires HouseID to be set first; both callers set it from the chosen room.
	 */
	private void getfitmentinfobyhouse() {
		new GetFitmentByHouseIDAsync().execute();
	}

	private void setlistener() {
		tv_cehui.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Cehui(cxt, mMsgID, type);
			}
		});
		bt_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		imgbt_room.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clearing the flag blocks Send until the room's inspection items have been loaded
				// again.
				HaveItem = false;
				Intent intent = new Intent(cxt, SelectRoomActivity.class);
				intent.putExtra("param", "single");
				intent.putExtra("title", "选择房间");
				intent.putExtra("isDecorateRoom", true);
				startActivityForResult(intent, 1);

			}
		});
		auto_room.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				// A new suggestion adapter is attached each time focus changes.
				AutoCompleteRoomAdapter adapter = new AutoCompleteRoomAdapter(
						cxt, 0, null, "Number", 0);
				auto_room.setAdapter(adapter);

			}

		});
		auto_room.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each suggestion row is a TextView whose text is the room code and whose tag
				// holds the numeric house ID.
				TextView textview = (TextView) view;
				housecode = textview.getText().toString();
				HouseID = Integer.parseInt(textview.getTag().toString());
				auto_room.setText(housecode);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				auto_room.setFocusableInTouchMode(true);
				// Removing focusability ends suggestion editing after a pick; the click listener
				// below restores it when the field is tapped again.
				auto_room.setFocusable(false);
				getfitmentinfobyhouse();
			}
		});
		auto_room.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				auto_room.setTextColor(Color.BLACK);

				auto_room.setFocusable(true);
				auto_room.setFocusableInTouchMode(true);
				auto_room.requestFocus();
			}
		});
		bt_Send.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (HaveItem) {
					send();
				} else {
					Toast.makeText(cxt, "您选择的房间没有装修巡查明细，请重新选择",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		bt_List.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(cxt, MyApplicationActivity.class);
				intent.putExtra("EntityID", 2273125);
				intent.putExtra("Title", "申请列表");
				startActivity(intent);
			}
		});
		// Agree first checks whether the workflow needs employees picked; disagree skips that
		// check and sends the approval directly.
		btn_agree.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mIsAgree = true;
				if (!validate())
					return;
				loading(cxt, "正在处理...");
				IsSelectedUser();
			}
		});
		btn_disagree.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mIsAgree = false;
				if (!validate())
					return;
				loading(cxt, "正在处理...");
				Approval(1);
			}
		});
		mPhoto.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				av_checkwork.showTabMoreDialog(handler);
			}
		});
		bt_Photo.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				av_checkwork.showdialogAddAcc(handler);
			}
		});

	}
	/**
	 * A blank opinion is refused only when disagreeing; otherwise the employee-selection check
	 * starts, reusing the SELECTEMPLOYEE code.
	 */
	private void IsSelectedUser(){
		EditText et_sug = $(EditText.class, R.id.et_sug);
		if (TextUtils.isEmpty(et_sug.getText().toString())&&(!mIsAgree)) {
			alert("请填写审批意见");
			et_sug.requestFocus();
			return;
		} else {
			WorkFlowBeforeSelectedUser(SELECTEMPLOYEE);
		}
	}
	/**
	 * Marks the new-bill path so the handler and the result callbacks call submitToServer rather
	 * than Approval.
	 */
	protected void send() {
		if (!validate())
			return;
		mIsAddNew = true;
		loading(cxt, "正在提交...");
		WorkFlowBeforeSelectedUser(SELECTEMPLOYEE);
	}
	/**
	 * Asks the server whether the next step needs employees chosen. A JSON reply with IsSelected
	 * true posts message 2 with its UserList; false posts message 3. An empty reply or bad JSON
	 * ends the flow in this listener, and failures post message 10.
	 */
	private void WorkFlowBeforeSelectedUser(final int msgType) {
		WorkFlowSelectedUserAsync wfAsync = new WorkFlowSelectedUserAsync(
				cxt, mMsgID, 2273125);
		wfAsync.OkListenerSource.addListener(new MyEventListener() {
			public void doEvent(Object arg0, Object arg1) {// 当获取完毕
				if (arg1 != null) {
					String selectedUserResult = arg1.toString();
					Log.i("wj", selectedUserResult);
					if (!TextUtils.isEmpty(selectedUserResult)) {
						try {
							JSONObject job = new JSONObject(selectedUserResult);
							boolean isSelected = job.getBoolean("IsSelected");
							if (isSelected) {
								Message msg = handler.obtainMessage();
								msg.what = 2;
								msg.arg1 = msgType;
								msg.obj = job.getString("UserList");
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(3);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

			}
		});
		wfAsync.FailedListenerSource.addListener(new MyEventListener() {
			public void doEvent(Object arg0, Object arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = arg1;
				handler.sendMessage(msg);
			}
		});
		wfAsync.execute();
	}

	/**
	 * Read-only bills pass at once; otherwise the room field must not be empty.
	 */
	private boolean validate() {
		if (ReadOnly == 1){
			return true;
		}
		boolean rn = true;
		if (TextUtils.isEmpty(auto_room.getText().toString())) {
			alert("请先选择房间");
			rn = false;
		}
		return rn;
	}

	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests 30 and 31 each open ImageTuyaActivity on a photo: 30 uses the stored path
		// theLarge, 31 a path taken from the returned intent.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 30:
				Intent intent2 = new Intent(cxt,
						ImageTuyaActivity.class);
				intent2.putExtra("path",
						theLarge);
				intent2.putExtra(
						"position", 0);
				startActivityForResult(
						intent2, 6789);
				break;
			case 31:				
				Intent intent = new Intent(cxt,
						ImageTuyaActivity.class);
				intent.putExtra("path",
						getUriString(DecorateInspectActivity.this, data));
				intent.putExtra(
						"position", 0);
				startActivityForResult(
						intent, 6789);				
				break;
			}
		} else if (requestCode == 6789) {
			if (data == null) {
				return;
			}
		  	String url = data.getStringExtra("url");
			if (url != null && !url.equals("")) {
				av_checkwork.updateAccessoryView(url);
			}
		}
		
		// The checks below look only at the request code, whatever the result code was.
		if (requestCode == 1) {
			if (data != null) {
				Room room = (Room) data.getSerializableExtra("room");

				if (room != null) {
					auto_room.setText(room.getNumber());
					housecode = room.getNumber();
					HouseID = room.getID();
					getfitmentinfobyhouse();
				}

			}
		} else if (requestCode == SELECTED_COMMUNICATE) {
			// A missing intent counts as an empty string, so only an explicit "finish" closes the
			// screen with result 2.
			String activity = data != null?data.getStringExtra("Activity") : "";
			if (activity.equals("finish")) {
				setResult(2);
				finish();
			}
		}else if (requestCode == SELECTEMPLOYEE) {
			if (data == null) {
				hideLoadingBar();
				alert("没有选择用户");
				return;
			}

			String id = data.getStringExtra("id");
			if (!TextUtils.isEmpty(id)) {
				// For example "12;15" becomes "12,15". An empty ID leaves the previous mUserList
				// as it was.
				mUserList = id.replace(';', ',');
			}

			if (mIsAddNew) {
				loading(cxt, "正在提交...");
				submitToServer();
			} else {
				loading(cxt, "正在处理...");
				Approval(1);
			}
		} else if (requestCode == AFTERSELECTEMPLOYEE) {
			mUserList = "";
			if (data != null) {
				String id = data.getStringExtra("id");
				if (!TextUtils.isEmpty(id)) {
					mUserList = id.replace(';', ',');
				}
			}
			// Runs even when data is null, then with an empty mUserList.
			dealSelectedUser(mBillID);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * On success the screen closes; success is reported only when mUserList is non-empty.
	 */
	private void dealSelectedUser(int id) {
		// mBillID and htReturn were both set from the server's reply in IsAfterSelectedUser before
		// this step runs.
		WorkFlowAfterSelectedUserAsync laborAsync = new WorkFlowAfterSelectedUserAsync(
				cxt, mMsgID, 2273125, id, mUserList, htReturn);
		laborAsync.OkListenerSource.addListener(new MyEventListener() {
			public void doEvent(Object arg0, Object arg1) {// 当获取完毕
				if (!TextUtils.isEmpty(mUserList)) {
					if (mIsAddNew) {
						alert("提交成功");
					} else {
						alert("处理成功");
					}
				}
				setResult(2);
				finish();
			}
		});
		laborAsync.FailedListenerSource.addListener(new MyEventListener() {
			public void doEvent(Object arg0, Object arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = arg1;
				handler.sendMessage(msg);
			}
		});
		laborAsync.execute();
	}

	/**
	 * Builds the bill XML from decorateInfo, the current item list, the opinion text, mUserList
	 * and the attachments, then sends the approval with the agree flag. It needs decorateInfo,
	 * which only parseData sets. If there is no adapter, an empty item list is sent. A read-only
	 * bill sends an empty value and message type 3 instead of the XML and msgType. The reply goes
	 * to IsAfterSelectedUser.
	 */
	private void Approval(final int msgType) {
		EditText et_sug = $(EditText.class, R.id.et_sug);
		final String sug = et_sug.getText().toString();
		decorateInfo.setDate(getNowDate());
		decorateInfo.setDescription(et_instruction.getText().toString());
		decorateInfo.setUserList(mUserList);
		decorateInfo.setImages(accessories);
		String houseobj = CommonHelper.CreateFitmentRequestXml(
				decorateInfo, adapter != null ? adapter.list : new ArrayList<DecorateItem>());
		Log.i("decorate", houseobj);
		loading(cxt, "正在处理...");
		String Value = houseobj;
		int _msgType = msgType;
		if (ReadOnly == 1){
			Value = "";
			_msgType = 3;
		}
		AsyhncApprove fhAsync = new AsyhncApprove(cxt, mMsgID, sug, Value, mUserList,
				3, _msgType);
		fhAsync.OkListenerSource.addListener(new MyEventListener() {
			public void doEvent(Object arg0, Object arg1) {// 当获取完毕
				IsAfterSelectedUser(arg1.toString());
			}
		});
		fhAsync.FailedListenerSource.addListener(new MyEventListener() {
			public void doEvent(Object arg0, Object arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = arg1;
				handler.sendMessage(msg);
			}
		});
		fhAsync.execute(mIsAgree);
	}

	
	/**
	 * Uses adapter.list directly; send() only reaches here when HaveItem is true, and parseData
	 * sets HaveItem together with the adapter.
	 */
	protected void submitToServer() {// 提交
		decorateInfo.setDate(getNowDate());
		decorateInfo.setDescription(et_instruction.getText().toString());
		decorateInfo.setUserList(mUserList);
		decorateInfo.setImages(accessories);
		String houseobj = CommonHelper.CreateFitmentRequestXml(
				decorateInfo, adapter.list);
		Log.i("decorate", houseobj);
		new FitmentRequestAsync().execute(houseobj);
	}
	/**
	 * Reply mode needs non-empty text; a successful reply closes the screen with result 2 through
	 * getreply.
	 */
	private void reply() {
		EditText et_sug = $(EditText.class, R.id.et_sug);
		String sug = et_sug.getText().toString();
		if (TextUtils.isEmpty(sug)) {
			alert("请输入回复内容！");
			return;
		} else {
			loading(cxt, "正在发送...");
			ReplyAsyhnc fhAsync = new ReplyAsyhnc(cxt, mMsgID, sug);
			fhAsync.OkListenerSource.addListener(new MyEventListener() {
				public void doEvent(Object arg0, Object arg1) {// 当获取完毕
					if (arg1 != null) {
						getreply(arg1);
					}
				}
			});
			fhAsync.FailedListenerSource.addListener(new MyEventListener() {
				public void doEvent(Object arg0, Object arg1) {
					Message msg = handler.obtainMessage();
					msg.what = 10;
					msg.obj = arg1;
					handler.sendMessage(msg);
				}
			});
			fhAsync.execute(mIsAgree);
		}
	}
	private void getreply(Object result) {
		hideLoadingBar();
		alert("回复成功");
		setResult(2);
		finish();
	}

	private void initViews() {
		av_checkwork = $(AccessoryView.class, R.id.av_decorateinspect);
		// The attachment view gets the handler so the dialogs opened by the photo buttons can
		// report back through it.
		av_checkwork.bindActivityAndHandler(this, handler);
		try {
			av_checkwork.bind(accessories);
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnCommunicate = (Button)findViewById(R.id.btnCommunicate);
		btnCommunicate.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				if (IsCommunicate==1){
					reply();
				}
			}
		});
		frame_work_dealer = (FrameLayout) findViewById(R.id.frame_work_dealer);

		tv_work_dealer = (TextBox) findViewById(R.id.tv_work_dealer);
		ov_decorateinspect = (OpinionsView) findViewById(R.id.ov_decorateinspect);
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		titlestring = (TextView) findViewById(R.id.titlestring);
		titlestring.setText("装修巡查");
		bt_opinion = (LinearLayout) findViewById(R.id.bt_opinion);
		btn_disagree = (Button) findViewById(R.id.btn_disagree);
		btn_agree = (Button) findViewById(R.id.btn_agree);
		et_sug = (EditText) findViewById(R.id.et_sug);
		ll_bt = (LinearLayout) findViewById(R.id.ll_bt);
		bt_Send = (Button) findViewById(R.id.bt_Send);
		bt_List = (Button) findViewById(R.id.bt_tlist);
		et_decorateapply = (MyTextView) findViewById(R.id.et_decorateapply);
		et_customer = (MyTextView) findViewById(R.id.et_customer);
		et_customerphone = (MyTextView) findViewById(R.id.et_customerphone);
		et_relateproperty = (MyTextView) findViewById(R.id.et_relateproperty);
		et_decoratecompany = (MyTextView) findViewById(R.id.et_decoratecompany);
		et_person = (MyTextView) findViewById(R.id.et_person);
		et_phone = (MyTextView) findViewById(R.id.et_phone);
		et_decorateproject = (TextBox) findViewById(R.id.et_decorateproject);
		// The real text field sits inside the AutoCompleteTextBox wrapper; threshold 1 lets
		// suggestions start after one typed character.
		auto_room = ((AutoCompleteTextBox) findViewById(R.id.auto_room))
				.getAuto();
		auto_room.setTextColor(Color.BLACK);
		auto_room.setThreshold(1);
		imgbt_room = (ImageView) findViewById(R.id.imgbt_room);
		et_instruction = (TextBox) findViewById(R.id.et_instruction);
		lv_decorateitem = (MyListView) findViewById(R.id.lv_decorateitem);
		rbutton1= (RadioButton) findViewById(R.id.rbutton1);
		rbutton2= (RadioButton) findViewById(R.id.rbutton2);
		bt_Photo = (Button) findViewById(R.id.bt_Photo);
		mPhoto = (Button) findViewById(R.id.btnPhoto);
		tv_cehui = (TextView) findViewById(R.id.tv_cehui);
	}
	/**
	 * Reads IsSelected, id and Return from the JSON reply and stores the bill ID and the Return
	 * value. When selection is needed, the post-submit employee list is fetched. Otherwise it
	 * shows the success message for the current path and closes with result 2. A JSON error is
	 * only printed, so the flow stops here.
	 */
	private void IsAfterSelectedUser(Object result){
		if (result == null) {
			return;
		}

		try {
			JSONObject job = new JSONObject(result.toString());
			boolean isSelected = job.getBoolean("IsSelected");
			mBillID = Integer.parseInt(job.getString("id"));
			htReturn = job.getString("Return");
			if (isSelected) {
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
		}
	
	}
	/**
	 * Deserializes the bill XML into decorateInfo and copies its fields into the form. Room code
	 * and description are overwritten only for an existing bill, so a room picked for a new bill
	 * keeps its text. HaveItem and the adapter are set only when the item list is non-empty; every
	 * other outcome clears HaveItem and shows the no-items toast. Any exception is printed and
	 * leaves the fields already filled.
	 */
	public void parseData(String oneinfoobject) {
		try {
		decorateInfo = XmlHelper
				.deDecorateInfoSerialize(oneinfoobject);
		if (decorateInfo != null) {
			fitmentrequestId = decorateInfo.getFitmentRequestID();
			decorateapply = decorateInfo.getBillNo();
			et_decorateapply.setText(decorateapply);
			customerId = decorateInfo.getCustomerID();
			customername = decorateInfo.getCustomerName();
			et_customer.setText(customername);
			customerphone = decorateInfo.getCustomerPhone();
			et_customerphone.setText(customerphone);
			linkphone = decorateInfo.getLinkPhone();
			et_phone.setText(linkphone);
			ownercustomernaturId = decorateInfo.getOwnerCustomerNatureID();
			ownercustomernatureName = decorateInfo
					.getOwnercustomernatureName();
			et_relateproperty.setText(ownercustomernatureName);
			fitmenttype = decorateInfo.getFitmentType();
			// The type picks a radio button: 0 checks rbutton1, any other value, such as 2, checks
			// rbutton2.
			if (fitmenttype == 0) {
				rbutton1.setChecked(true);
				rbutton2.setChecked(false);
			} else {
				rbutton1.setChecked(false);
				rbutton2.setChecked(true);
			}
			fitmentfirmid = decorateInfo.getFitmentFirmid();
			fitmentcompanyname = decorateInfo.getFitmentCompanyName();
			et_decoratecompany.setText(fitmentcompanyname);
			respondperson = decorateInfo.getRespondPerson();
			et_person.setText(respondperson);
			fitmentproject = decorateInfo.getFitmentProject();
			et_decorateproject.setText(fitmentproject);
			if (mBillID > 0) {
				housecode = decorateInfo.getHouseCode();
				HouseID = decorateInfo.getHouseID();
				auto_room.setText(housecode);
				description = decorateInfo.getDescription();
				et_instruction.setText(description);
			}
			DecorateItems decorateitems = decorateInfo
					.getDecorateItems();
			if (decorateitems != null) {
				list = decorateitems.getList();
				Log.i("size", String.valueOf(list.size()));
				if (list != null && list.size() > 0) {
					lv_decorateitem.setVisibility(View.VISIBLE);
					HaveItem = true;
					// ReadOnly takes priority over ifChange when picking the adapter constructor;
					// with neither flag set the two-argument one is used.
					if (ReadOnly ==1){
						adapter = new DecorateItemAdapter(list, cxt, ReadOnly);
					}
					else if (ifChange ==1){
						adapter = new DecorateItemAdapter(list, cxt, ifChange);
					}
					else{
						adapter = new DecorateItemAdapter(list, cxt);
					}
					lv_decorateitem.setAdapter(adapter);
				} else {
					HaveItem = false;
					Toast.makeText(cxt, "您选择的房间没有装修巡查明细，请重新选择",
							Toast.LENGTH_LONG).show();
				}
			} else {
				HaveItem = false;
				Toast.makeText(cxt, "您选择的房间没有装修巡查明细，请重新选择",
						Toast.LENGTH_LONG).show();
				lv_decorateitem.setVisibility(View.GONE);
			}
		} else {
			HaveItem = false;
			Toast.makeText(cxt, "您选择的房间没有装修巡查明细，请重新选择",
					Toast.LENGTH_LONG).show();
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void AfterSelectedUser() {
		getSelectedUserList();
	}

	/**
	 * Fetches the users allowed after submit, using the stored Return value. The list is converted
	 * to comma form and preset in the picker, whose result comes back as AFTERSELECTEMPLOYEE and
	 * leads to dealSelectedUser.
	 */
	private void getSelectedUserList() {
		GetWorkFlowAfterSelectedUserListAsync wflAsync = new GetWorkFlowAfterSelectedUserListAsync(
				cxt, htReturn);
		wflAsync.OkListenerSource.addListener(new MyEventListener() {
			public void doEvent(Object arg0, Object arg1) {// 当获取完毕
				String userObj = "";
				if (arg1 != null) {
					userObj = arg1.toString().replace(';', ',');
				}
				hideLoadingBar();
				Intent i = new Intent(cxt, WorkerSelectActivity.class);
				i.putExtra("param", "more");
				if (!TextUtils.isEmpty(userObj)) {
					i.putExtra("key", userObj);
					i.putExtra("aftersubmit", true);
				}
				i.putExtra("title", "选择职员");
				startActivityForResult(i, AFTERSELECTEMPLOYEE);
			}
		});
		wflAsync.FailedListenerSource.addListener(new MyEventListener() {
			public void doEvent(Object arg0, Object arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = arg1;
				handler.sendMessage(msg);
			}
		});
		wflAsync.execute();
	}

	/**
	 * Sends the new bill XML to the AddFitmentRequest service with the configured database number
	 * and user ID. A successful ResponseResult's text is handed to IsAfterSelectedUser as JSON; a
	 * failure shows its error message and hides the loading bar.
	 */
	private class FitmentRequestAsync extends
			AsyncTask<String, Void, SoapObject> {
		private String msg;

		protected SoapObject doInBackground(String... param) {
			String requestString = param[0];
			String dbName = CommonHelper.getConfigSingleStringKey(cxt,
					"DbNumber");
			int uid = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
			HashMap<String, Object> dict = new HashMap<String, Object>();
			dict.put("DbName", dbName);
			dict.put("UserID", uid);
			dict.put("Value", requestString);
			SoapObject room = null;
			try {
				// A parser error is reported with a fixed server-error text; any other exception
				// keeps its message for the null-result report below.
				room = ServiceHelper.Invoke("AddFitmentRequest", dict, cxt);
			} catch (XmlPullParserException e) {
				hideLoadingBar();
				sendErrorMsg("无法登陆服务器，服务器异常");
			} catch (Exception e) {
				msg = e.getMessage();
			}

			if (room == null) {
				hideLoadingBar();
				sendErrorMsg(msg);
			}
			return room;
		}

		protected void onPreExecute() {
		}

		protected void onPostExecute(SoapObject soapObject) {
			if (soapObject != null) {
				// Only the first property of the SOAP reply is read; it holds the serialized
				// ResponseResult.
				String result = soapObject.getProperty(0).toString();
				if (!TextUtils.isEmpty(result)) {
					try {
						Log.i("fitmentrequest", result.toString());
						ResponseResult temper = XmlHelper
								.deResponseResultSerialize(result);
						if (temper.isSuccess()) {
							Log.i("fitmentmeetroom", temper.toString());
							IsAfterSelectedUser(temper.toString());
						} else {
							Toast.makeText(cxt, temper.getErrorMessage(),
									Toast.LENGTH_LONG).show();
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
	 * Fetches the decoration request linked to HouseID from GetFitmentInfoByHouseID2 and, on
	 * success, passes the returned text to parseData. Errors follow the same reporting as
	 * FitmentRequestAsync.
	 */
	private class GetFitmentByHouseIDAsync extends
			AsyncTask<String, Void, SoapObject> {
		private String msg;

		protected SoapObject doInBackground(String... param) {
			String dbName = CommonHelper.getConfigSingleStringKey(cxt,
					"DbNumber");
			int uid = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
			HashMap<String, Object> dict = new HashMap<String, Object>();
			dict.put("DbName", dbName);
			dict.put("UserID", uid);
			dict.put("Value", HouseID);
			SoapObject room = null;
			try {
				room = ServiceHelper.Invoke("GetFitmentInfoByHouseID2", dict, cxt);
			} catch (XmlPullParserException e) {
				hideLoadingBar();
				sendErrorMsg("无法登陆服务器，服务器异常");
			} catch (Exception e) {
				msg = e.getMessage();
			}

			if (room == null) {
				hideLoadingBar();
				sendErrorMsg(msg);
			}
			return room;
		}

		protected void onPreExecute() {
			// The loading bar shown here is hidden by either branch of onPostExecute or by the
			// error path in doInBackground.
			loading(DecorateInspectActivity.this, "正在获取数据...");
		}

		protected void onPostExecute(SoapObject soapObject) {
			if (soapObject != null) {
				String result = soapObject.getProperty(0).toString();
				if (!TextUtils.isEmpty(result)) {
					try {
						Log.i("getfitmentinfo", result.toString());
						ResponseResult temper = XmlHelper
								.deResponseResultSerialize(result);
						if (temper.isSuccess()) {
							Log.i("getfitmentinfo",
									temper.toString());
							parseData(temper.toString());
							hideLoadingBar();
						} else {
							Toast.makeText(cxt,temper.getErrorMessage(),
									Toast.LENGTH_LONG).show();
							hideLoadingBar();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
	

				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
