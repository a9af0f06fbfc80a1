/*
 * Shows a meeting-room request form that either files a new request or approves, views or replies
 * to an existing one, depending on the launch extras. onCreate binds the widgets, reads the extras
 * and, for an existing bill (KID > 0), loads the dealer, opinions, attachments and request fields
 * in one GetNowDealerAsync call. Submitting and approving share one chain. First it asks the
 * workflow whether next handlers must be picked, optionally opening WorkerSelectActivity. It then
 * sends the XML built by getvalue and parses the JSON reply, possibly picking the next step's
 * handlers before closing with result 2. A worker thread checks the chosen room's bookings and
 * posts codes to the shared handler, which shows or hides a warning row. Fields such as mIsAddNew,
 * mUserList, mBillID and htReturn carry state across these asynchronous steps.
 */
package jeez.pms.mobilesys;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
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
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.DecorateInfo;
import jeez.pms.bean.Employee;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.bean.MeetRoomRequest;
import jeez.pms.bean.MeetRoomRequests;
import jeez.pms.bean.MeettingRoom;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.Opinions;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.RoomInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.undertakecheck.UndertakeCheckUtil;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.OpinionsView;
import jeez.pms.view.TextBox;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 会议室申请
 */
public class MeetingRoomActivity extends BaseActivity {
	/**
	 * Request codes used with startActivityForResult: 1 employee picker, 2 room picker, 3
	 * department picker, 4 and 5 next-handler pickers before and after saving, 8 reply target.
	 * Photo codes 30 and 31 and the image editor's 6789 are written as literals in
	 * onActivityResult.
	 */
	private final static int SELECTED_COMMUNICATE = 8;// 回复接收人
	private static final int SELECTEMPLOYEE = 4;// 选择流程下个环节的职员返回的请求码
	private static final int AFTERSELECTEMPLOYEE = 5;// 选择流程下个环节的职员返回的请求码(审批后或者回复后)
	private static final int Select_PHOTO = 10;// 选择图片返回代码

	private OpinionsView ov_meettingroom;// 意见视图
	private Button btnCommunicate;// 回复
	private Button bt_List;// 申请列表
	private ImageView imgbt_employee;// 选择申请人
	private ImageView imgbt_mtroom;// 选择会议室
	private ImageView imgbt_applytime;// 申请时间
	private ImageView img_dept;// 选择部门
	private ImageView imgbt_starttime;// 开始时间
	private ImageView imgbt_endtime;// 结束时间
	private AutoCompleteTextView auto_mtroom, auto_employee, auto_dept;// 会议室,申请人，部门
	private List<Accessory> accessories = new ArrayList<Accessory>();// 附件列表
	private Button bt_Send;// 发送
	private LinearLayout bt_opinion;// 审批控件
	private Button btn_agree, btn_disagree;// 同意 不同意
	private EditText et_sug;// 审批意见
	private TextBox et_mtname, et_mtbrief, et_mtnumber, et_mtperson, et_remark, tv_work_dealer;// 会议名称
	private EditText et_applytime;// 申请时间
	private EditText et_starttime, et_endtime;// 开始时间 结束时间
	private Context cxt;// 上下文
	private ImageButton bt_back;// 返回
	/**
	 * Set by handler message 8000 and passed to ImageTuyaActivity when request 30 comes back with
	 * RESULT_OK.
	 */
	private String theLarge = "";// 原图路径
	private Button bt_Photo;// 添加附件按钮
	/**
	 * Stays 0 on a blank form. It is passed to every workflow task and to Cehui, and tv_cehui only
	 * appears for view types when it is positive.
	 */
	private int mMsgID;// 消息ID
	/**
	 * Values other than 1, 2 or 3 match no branch of the switch in GetOneMeettingRoomRequest, so
	 * layoutll keeps its layout visibility.
	 */
	private int mType;// 类型 1 审批 2、3 查看
	private TextView titlestring;// 标题
	private int mEmployeeID;// 申请人ID
	private String mEmployeeName;// 申请人姓名
	private String mSourceID;// 源ID
	/**
	 * Comma-separated ids from the last worker selection, with ';' swapped for ','. It is sent
	 * inside the XML, to AsyhncApprove and to WorkFlowAfterSelectedUserAsync. Whether it is empty
	 * decides if dealSelectedUser closes the screen.
	 */
	private String mUserList = "";// 选择的人员
	/**
	 * Starts as the KID extra. It is replaced by the id in the JSON reply after a submit or
	 * approval, so dealSelectedUser targets the saved record.
	 */
	private int mBillID;// 当前记录ID
	private AccessoryView av_checkwork;// 附件视图
	/**
	 * The "Return" value of that JSON reply, forwarded unchanged to the next-handler list task and
	 * to WorkFlowAfterSelectedUserAsync.
	 */
	private String htReturn;// 审批后返回值
	/**
	 * Set true only by send(). While false, handler message 3 and the SELECTEMPLOYEE result route
	 * to Approval instead of submitToServer, and success messages read 处理成功.
	 */
	private boolean mIsAddNew;// 新建还是修改
	private LinearLayout ll_bt;// 底部提交工具条
	private Button mPhoto;// 添加按钮
	/**
	 * Set by the agree and disagree buttons before validation. It is the argument of both
	 * AsyhncApprove and ReplyAsyhnc execute.
	 */
	private boolean mIsAgree;// 审批意见是否同意
	private Button bt_tlist; // tab栏列表按钮
	private FrameLayout frame_work_dealer;// 办理人面板
	private int IsCommunicate = 0;// 是否为回复 1 回复 0 正常
	/**
	 * Read from the intent only inside GetOneMeettingRoomRequest, so it is 0 until that call runs.
	 */
	private int ReadOnly = 0;// 0可编辑 1 只读
	private TextView tv_cehui;// 撤回
	/**
	 * Warning row shown together with tv_jingshi_bg when the booking check posts code 4. Tapping
	 * it opens MeetingRoomResourcesActivity.
	 */
	private RelativeLayout rl_mtr_resource;
	private TextView tv_jingshi_bg;
	private DecorateInfo decorateInfo;

	/**
	 * Snapshot of the form. It is filled from the loaded record and overwritten from the widgets
	 * by validate(), and getvalue() reads it to build the submitted object. meetroomid and
	 * meetroomname change only through the loaded record or the room picker, never through typing.
	 */
	private int meetroomid;
	private String meetroomname;
	private String meettingname;
	private String aplytime;
	private int deptid;
	private String deptname;
	private String meettingbrief;
	private String meetnum;
	private String meetperson;
	private String starttime;
	private String endtime;
	private String remark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. initViews must bind the widgets before GetOneMeettingRoomRequest
		// touches them, and the read-only block below only sees the ReadOnly extra after that
		// call.
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.meettingroom);
		CommonHelper.initSystemBar(this);
		cxt = this;
		AppManager.getAppManager().addActivity(this);
		CrashHandler.getInstance().init(this);
		initViews();
		super.Sync(cxt, this, 2);
		GetOneMeettingRoomRequest();
		setlistener();

		// Locks every input and hides every picker button, so the loaded values stay as shown in a
		// read-only view.
		if (ReadOnly == 1) {
			av_checkwork.setAddBtnVisible(false);
			imgbt_mtroom.setVisibility(View.GONE);
			imgbt_employee.setVisibility(View.GONE);
			imgbt_applytime.setVisibility(View.GONE);
			img_dept.setVisibility(View.GONE);
			imgbt_starttime.setVisibility(View.GONE);
			imgbt_endtime.setVisibility(View.GONE);
			mPhoto.setVisibility(View.GONE);
			mPhoto.setEnabled(false);

			tv_work_dealer.setEnabled(false);
			auto_mtroom.setEnabled(false);
			imgbt_mtroom.setEnabled(false);
			et_mtname.setEnabled(false);
			et_mtname.getEditText().setEnabled(false);
			auto_employee.setEnabled(false);
			imgbt_employee.setEnabled(false);
			et_applytime.setEnabled(false);
			imgbt_applytime.setEnabled(false);
			auto_dept.setEnabled(false);
			img_dept.setEnabled(false);
			et_mtbrief.setEnabled(false);
			et_mtbrief.getEditText().setEnabled(false);
			et_mtnumber.setEnabled(false);
			et_mtnumber.getEditText().setEnabled(false);
			et_mtperson.setEnabled(false);
			et_mtperson.getEditText().setEnabled(false);
			et_starttime.setEnabled(false);
			imgbt_starttime.setEnabled(false);
			et_endtime.setEnabled(false);
			imgbt_endtime.setEnabled(false);
			et_remark.setEnabled(false);
			et_remark.getEditText().setEnabled(false);
		}
	}

	/**
	 * Records parsed from the dealer reply; only the first one fills the form.
	 */
	private List<MeetRoomRequest> mRequest;

	private void GetOneMeettingRoomRequest() {

		// A missing KID leaves mBillID at 0, which keeps the blank new-request form and skips
		// loading entirely.
		Intent intent = this.getIntent();
		mBillID = intent.getIntExtra("KID", 0);
		mMsgID = intent.getIntExtra("MsgID", 0);
		mSourceID = intent.getStringExtra("SourceID");
		mType = intent.getIntExtra("Type", 0);
		IsCommunicate = intent.getIntExtra("IsCommunicate", 0);
		ReadOnly = intent.getIntExtra("ReadOnly", 0);
		// Reply mode reuses the opinion box for the reply text and swaps agree/disagree for the
		// reply button. That button's click calls reply() only while IsCommunicate is 1.
		if (this.IsCommunicate == 1) {
			btn_agree.setVisibility(View.GONE);
			btn_disagree.setVisibility(View.GONE);
			EditText et_sug = $(EditText.class, R.id.et_sug);
			et_sug.setHint("请输入回复内容");
			btnCommunicate.setText("回复");
			btnCommunicate.setVisibility(View.VISIBLE);
		}
		Log.i("mBillID", String.valueOf(mBillID));
		Log.i("mMsgID", String.valueOf(mMsgID));
		Log.i("mSourceID", String.valueOf(mSourceID));
		Log.i("type", String.valueOf(mType));
		// Existing bill: hide the new-request toolbar, list button and add-attachment button,
		// disable the form according to type, then fetch the stored data.
		if (mBillID > 0) {
			switch (mType) {
			// 审批
			case 1:
				$(LinearLayout.class, R.id.layoutll).setVisibility(View.VISIBLE);
				bt_opinion.setVisibility(View.VISIBLE);
				if (ReadOnly == 0) {
					mPhoto.setVisibility(View.VISIBLE);
				}
				break;
			// 查看
			case 2:
			case 3:
				$(LinearLayout.class, R.id.layoutll).setVisibility(View.GONE);
				if (this.mMsgID > 0) {
					tv_cehui.setVisibility(View.VISIBLE);
				}
				break;
			}
			ll_bt.setVisibility(View.GONE);
			av_checkwork.setAddBtnVisible(false);
			bt_List.setVisibility(View.GONE);
			GetNowDealer();// 获取办理人
			enableAllView(this, mType);
			// Adding attachments comes back only for an editable approval; every other type keeps
			// the setAddBtnVisible(false) above.
			if(mType==1&&ReadOnly==0)
			{
				av_checkwork.setAddBtnVisible(true);// 查看不能增加附件
			}
		}
	}

	/**
	 * 获取办理人
	 */
	private void GetNowDealer() {
		// Loads the stored bill in one call keyed by mSourceID, entity number 874 and mBillID. The
		// listener fills the dealer, attachments, opinions and form fields in that order.
		loading(cxt, "正在拉取数据...");
		GetNowDealerAsync oneAsync = new GetNowDealerAsync(cxt, mSourceID, 874, mBillID);
		oneAsync.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object arg) {
				hideLoadingBar();
				GetOneNewsAndOpinions onegao = (GetOneNewsAndOpinions) arg;
				String dealer = onegao.getDealer();
				// The dealer panel stays hidden when the reply carries no dealer name.
				if (!TextUtils.isEmpty(dealer)) {
					frame_work_dealer.setVisibility(View.VISIBLE);
					tv_work_dealer.setVisibility(View.VISIBLE);
					tv_work_dealer.setText(dealer);
				}
				Opinions opinions = onegao.getOpinions();
				Accessories accessories = onegao.getAccessories();
				String oneinfoobject = onegao.ConvertDealData();
				Log.i("oneinfoobject", oneinfoobject);
				if (accessories != null) {
					try {
						List<Accessory> accessoryList = accessories.getAccessoryList();
						// Clears and refills the shared list, so getvalue later sends the stored
						// attachments. The view is rebound only when at least one attachment came
						// back.
						MeetingRoomActivity.this.accessories.clear();
						if (accessoryList != null && accessoryList.size() > 0) {
							MeetingRoomActivity.this.accessories.addAll(accessoryList);
						}
						if (MeetingRoomActivity.this.accessories != null && MeetingRoomActivity.this.accessories.size() > 0) {
							MeetingRoomActivity.this.av_checkwork.bind(MeetingRoomActivity.this.accessories);
						}
					} catch (Exception e) {
					}
				}

				if (opinions != null) // 处理意见视图
				{
					List<Opinion> opinionList = opinions.getOpinions();
					if (opinionList != null && opinionList.size() > 0) {
						ov_meettingroom.setVisibility(View.VISIBLE);
						// These fields are set before bind(), so it runs with the current type,
						// message id and reply mode.
						ov_meettingroom.mDataSouce = opinionList;
						ov_meettingroom.Type = mType;
						ov_meettingroom.MsgID = mMsgID;
						ov_meettingroom.IsCommunicate = IsCommunicate;
						try {
							ov_meettingroom.bind();
						} catch (Exception e) {
							Log.e("wj", e.toString());
						}
					}
				}

				if (!TextUtils.isEmpty(oneinfoobject)) {
					try {
						// The ConvertDealData string is parsed as a MeetRoomRequests list. Any
						// parse or field error falls to the catch below.
						MeetRoomRequests mrrs = UndertakeCheckUtil.deMeetRoomRequestsSerialize(oneinfoobject);
						if (mrrs != null) {
							mRequest = mrrs.getList();
							if (mRequest != null && mRequest.size() > 0) {
								MeetRoomRequest mr = mRequest.get(0);
								// 对界面的每个控件赋值
								meetroomid = mr.getMettingRoomID();
								meetroomname = mr.getMettingRoomName();
								auto_mtroom.setText(meetroomname);
								meettingname = mr.getName();
								et_mtname.setText(meettingname);
								mEmployeeName = mr.getEmployeeName();
								mEmployeeID = mr.getEmployeeID();
								auto_employee.setText(mEmployeeName);
								if (!TextUtils.isEmpty(mr.getRequestTime())) {
									// Slashes become dashes, so text such as yyyy/MM/dd HH:mm is
									// stored and shown as yyyy-MM-dd HH:mm.
									aplytime = mr.getRequestTime().replaceAll("/", "-");
									et_applytime.setText(aplytime);
								}
								deptname = mr.getDeptName();
								deptid = mr.getDepartmentID();
								auto_dept.setText(deptname);

								meettingbrief = mr.getMeetingDescription();
								et_mtbrief.setText(meettingbrief);

								// The attendee count arrives as an int and is turned into text.
								// validate reads it back from the widget, and getvalue parses it
								// with Integer.valueOf.
								meetnum = String.valueOf(mr.getAttendMemberCount());
								et_mtnumber.setText(meetnum);

								meetperson = mr.getMettingJoinedPerson();
								et_mtperson.setText(meetperson);

								if (!TextUtils.isEmpty(mr.getBeginTime())) {
									starttime = mr.getBeginTime().replaceAll("/", "-");
									et_starttime.setText(starttime);
								}

								if (!TextUtils.isEmpty(mr.getEndTime())) {
									endtime = mr.getEndTime().replaceAll("/", "-");
									et_endtime.setText(endtime);
								}

								remark = mr.getDescription();
								et_remark.setText(remark);

								/** 会议室资源 **/
								if (mType == 1) {
									// Only approvers get the booking check. It runs for the day of
									// the loaded start time, in yyyy-MM-dd form.
									@SuppressLint("SimpleDateFormat")
									String date = CommonHelper.getDateFormat("yyyy-MM-dd", et_starttime.getText().toString().trim());
									getMeetingRoomInfo(date);
								}
							}
						}
					} catch (Exception e) {
						// A parse failure can leave the form half filled, so approving is blocked
						// while the form is editable.
						Log.e("MeetingRoomActivity", e.toString());
						alert("获取会议室申请数据失败");
						if (ReadOnly == 0) {
							btn_agree.setEnabled(false);
							btn_disagree.setEnabled(false);
						}
					}
				}
			}
		});
		oneAsync.execute(new Void[] {});
	}

	/**
	 * 获取会议室资源
	 */
	private void getMeetingRoomInfo(final String date) {
		loading(cxt, "正在获取会议室资源");
		new Thread(new Runnable() {
			@Override
			public void run() {
				SoapObject SO = null;
				// 访问WebService
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
				map.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
				map.put("Date", date);
				Log.i("MeetingRoomActivity", "date = "+date);
				try {
					SO = ServiceHelper.Invoke(Config.GETMEETINGROOMUSINGINFO, map, cxt);
				} catch (Exception e) {
					// After an exception SO stays null, so the else branch below posts 5 after
					// this 6. Code 6 shows the alert, then 5 hides the panels again.
					handler.sendEmptyMessage(6);
					e.printStackTrace();
				}
				if (SO != null) {
					String soString = SO.getProperty(0).toString();
					try {
						ResponseResult responseResult = XmlHelper.deResponseResultSerialize(soString);
						// Without success or a tag the loop is skipped, and the room counts as
						// free.
						if (responseResult.isSuccess() && responseResult.getTag() != null) {
							for (RoomInfo roomInfo : XmlHelper.deRoomInfoSerialize(responseResult.toString()).getRoomInfoes())
							{
								// Bookings are matched to the form by the displayed room name, not
								// by meetroomid.
								if (auto_mtroom.getText().toString().equals(roomInfo.getRoomName())) {
									
									// Empty start or end fields, and empty booking times, count as
									// 0 in the comparisons below.
									long beginTime = TextUtils.isEmpty(et_starttime.getText()) ? 0 : CommonHelper
											.getDateFormat(et_starttime.getText().toString().trim());

									long endTime = TextUtils.isEmpty(et_endtime.getText()) ? 0 : CommonHelper.getDateFormat(et_endtime.getText().toString()
											.trim());

									long usingBeginTime = TextUtils.isEmpty(roomInfo.getBeginTime()) ? 0 : CommonHelper
											.getDateFormat(roomInfo.getBeginTime());
									long usingEndTime = TextUtils.isEmpty(roomInfo.getEndTime()) ? 0 : CommonHelper
											.getDateFormat(roomInfo.getEndTime());

									// 开始时间落在占用时段内
									if (((beginTime > usingBeginTime) && (beginTime < usingEndTime))
									// 结束时间落在占用时段内
											|| ((endTime > usingBeginTime) && (endTime < usingEndTime))

											// 预订时段覆盖占用时段
											|| ((beginTime <= usingBeginTime) && (endTime >= usingEndTime))) 
									{
										// Reached when any of the three tests holds. With a
										// booking from 9:00 to 10:00, a request from 9:30 to 11:00
										// hits the first test and one from 8:00 to 10:30 hits the
										// third. A request from 10:00 to 11:00 passes all three
										// tests, because the comparisons are strict at the shared
										// edge. The first conflict ends the thread without posting
										// 5.
										handler.sendEmptyMessage(4);
										return;
									}
								}
							}
						}
						// Reached when no listed booking for this room overlaps.
						handler.sendEmptyMessage(5);
					} catch (Exception e) {
						handler.sendEmptyMessage(6);
						e.printStackTrace();
					}
				} else {
					handler.sendEmptyMessage(5);
				}

			}
		}).start();
	}

	/**
	 * Shared UI-thread handler. Async listeners and the booking thread post here, and the
	 * attachment view and date pickers are handed it. Codes 2 and 3 are the two outcomes of
	 * WorkFlowBeforeSelectedUser, 10 carries an error text and 8000 a photo path.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 10:
				String txt = (String) msg.obj;
				if (txt != null) {
					alert(txt);
				}
				hideLoadingBar();
				break;
			// 会议室资源被占用
			case 4:
				hideLoadingBar();
				Log.i("MeetingRoomActivity", "获取会议室资源被占用");

				rl_mtr_resource.setVisibility(View.VISIBLE);
				tv_jingshi_bg.setVisibility(View.VISIBLE);
				break;

			case 5:
				rl_mtr_resource.setVisibility(View.GONE);
				tv_jingshi_bg.setVisibility(View.GONE);
				hideLoadingBar();
				break;

			case 6:
				alert("获取会议室资源失败");
				rl_mtr_resource.setVisibility(View.GONE);
				tv_jingshi_bg.setVisibility(View.GONE);
				hideLoadingBar();
				break;
			case MSG_DATE_PICKED:
				// Rechecks bookings once room, start and end are all filled and the end is later
				// than the start. If any is missing the warning is hidden instead. Date parse
				// errors are only logged.
				if (!TextUtils.isEmpty(auto_mtroom.getText().toString().trim()) && !TextUtils.isEmpty(et_starttime.getText().toString().trim())
						&& !TextUtils.isEmpty(et_endtime.getText().toString().trim())) {
					try {
						if (CommonHelper.getDateFormat(et_starttime.getText().toString().trim()) >= CommonHelper.getDateFormat(et_endtime.getText().toString()
								.trim())) {
							alert("结束时间必须大于开始时间");
						} else {
							@SuppressLint("SimpleDateFormat")
							String date = CommonHelper.getDateFormat("yyyy-MM-dd", et_starttime.getText().toString().trim());
							getMeetingRoomInfo(date);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					rl_mtr_resource.setVisibility(View.GONE);
					tv_jingshi_bg.setVisibility(View.GONE);
				}
				break;
			// The workflow needs no manual handler choice, so go straight to submit (new request)
			// or approval.
			case 3:
				if (mIsAddNew) {
					submitToServer();
				} else {
					Approval(1);
				}
				break;

			case 2:
				hideLoadingBar();
				String User = "";
				if (msg.obj != null) {
					User = msg.obj.toString();
				}

				// Opens the multi-select worker picker preset with the suggested users. The result
				// always comes back under SELECTEMPLOYEE, whatever requestcode was put in arg1.
				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				if (!TextUtils.isEmpty(User)) {
					intent.putExtra("key", User);
				}
				intent.putExtra("title", "选择职员");
				startActivityForResult(intent, SELECTEMPLOYEE);
				break;
			case 8000:
				theLarge = (String) msg.obj;
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 审批
	 */
	private void Approval(int IsSelectedUser) {
		// Sends the opinion text, the form as XML and mUserList; both callers in this class pass
		// 1. The OK reply goes to IsAfterSelectedUser, and failures are posted as code 10.
		EditText et_sug = $(EditText.class, R.id.et_sug);
		String editxt = et_sug.getText().toString();
		MeettingRoom mr = getvalue();
		String mr_string = CommonHelper.CreateMeetRoomXml(mr);
		Log.i("sendmtroom", mr_string);
		loading(cxt, "正在处理...");
		// A read-only approval sends no form XML and uses flag 3 instead. getvalue still runs
		// above.
		if (this.ReadOnly == 1) {
			mr_string = "";
			IsSelectedUser = 3;
		}
		AsyhncApprove approveAsyhnc = new AsyhncApprove(cxt, mMsgID, editxt, mr_string, mUserList, 3, IsSelectedUser);
		approveAsyhnc.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object arg) {
				IsAfterSelectedUser(arg.toString());
			}
		});
		approveAsyhnc.FailedListenerSource.addListener(new MyEventListener() { // 异常事件监听
			@Override
			public void doEvent(Object source, Object arg) {
				Message m = handler.obtainMessage();
				m.what = 10;
				m.obj = arg;
				handler.sendMessage(m);
			}
		});
		approveAsyhnc.execute(mIsAgree);
	}

	/**
	 * New-request path: serializes the form and hands it to RequestMeetRoomAsync. Its success also
	 * ends in IsAfterSelectedUser.
	 */
	protected void submitToServer() {
		MeettingRoom mr = getvalue();
		String mr_string = CommonHelper.CreateMeetRoomXml(mr);
		Log.i("sendmeetroom", mr_string);
		new RequestMeetRoomAsync().execute(mr_string);
	}

	/**
	 * Builds the object from the snapshot fields, not the widgets, so validate or the load must
	 * have filled them first. meetnum must hold an integer, because Integer.valueOf throws
	 * otherwise.
	 */
	private MeettingRoom getvalue() {
		String eve_employee = auto_employee.getText().toString();
		// Employee text has the form number(name). The name is everything between the last '(' and
		// the final character, so A001(Name) gives Name, and the id is looked up by that name.
		// Text without '(' keeps the current mEmployeeID.
		if (eve_employee.lastIndexOf("(") > -1) {
			mEmployeeName = eve_employee.substring(eve_employee.lastIndexOf("(") + 1, eve_employee.length() - 1);
			mEmployeeID = new EmployeeDb().getIdByname(mEmployeeName);
			DatabaseManager.getInstance().closeDatabase();
		}

		MeettingRoom mRoom = new MeettingRoom();
		mRoom.setID(meetroomid);
		mRoom.setName(meetroomname);
		mRoom.setMeetName(meettingname);
		mRoom.setEmployeeID(mEmployeeID);
		mRoom.setRequestTime(aplytime);
		mRoom.setDepartMentID(deptid);
		mRoom.setMeetingDescription(meettingbrief);
		mRoom.setDescription(remark);
		mRoom.setAttendMenberCount(Integer.valueOf(meetnum));
		mRoom.setMettingJoinedPerson(meetperson);
		mRoom.setBeginTime(starttime);
		mRoom.setEndTime(endtime);
		mRoom.setUserList(mUserList);
		mRoom.setImages(accessories);
		return mRoom;
	}

	private void setlistener() {
		bt_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MeetingRoomActivity.this.finish();
			}
		});

		bt_List.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt, MyApplicationActivity.class);
				// The same entity number 874 is passed to the workflow tasks in this class.
				intent.putExtra("EntityID", 874);
				intent.putExtra("Title", "申请列表");
				startActivity(intent);
			}
		});

		imgbt_employee.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "single");
				startActivityForResult(intent, 1);
			}
		});
		// Picking a suggestion also fills the department from the local employee table by name.
		// Here the name starts after the first '(' rather than the last.
		auto_employee.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tv = (TextView) view;
				String temp = tv.getText().toString();
				auto_employee.setText(temp);
				mEmployeeName = temp.substring(temp.indexOf("(") + 1, temp.length() - 1);
				EmployeeDb empdb = new EmployeeDb();
				deptname = empdb.getDeptName(mEmployeeName);
				deptid = empdb.getDeptID(mEmployeeName);
				DatabaseManager.getInstance().closeDatabase();
				auto_dept.setText(deptname);
			}
		});
		auto_employee.setOnFocusChangeListener(new OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							// A fresh adapter is set on every focus gain, and suggestions start
							// after one typed character.
							AutoCompleteEmployeeAdapter adapter = new AutoCompleteEmployeeAdapter(MeetingRoomActivity.this.cxt, 0, null, "Number", 0);
							auto_employee.setAdapter(adapter);
							auto_employee.setThreshold(1);
							auto_employee.setTextColor(Color.BLACK);
						}
					}
				});
		auto_employee.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Making the field focusable and requesting focus fires the focus listener above,
				// which installs the adapter.
				auto_employee.setFocusable(true);
				auto_employee.setFocusableInTouchMode(true);
				auto_employee.requestFocus();
			}
		});

		imgbt_mtroom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt, MeetRoomSelectActivity.class);
				startActivityForResult(intent, 2);
			}
		});

		img_dept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt, SelectDeptAndOrgActivity.class);
				intent.putExtra("param", "选择部门");
				startActivityForResult(intent, 3);
			}
		});

		imgbt_applytime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showdatedialog(et_applytime, cxt);
			}
		});

		imgbt_starttime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the start and end pickers receive the handler; the apply-time picker does
				// not.
				showdatedialog(et_starttime, cxt, handler);
			}
		});

		imgbt_endtime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showdatedialog(et_endtime, cxt, handler);
			}
		});

		// 发送
		bt_Send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		
		// 同意
		btn_agree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Agreeing goes through IsSelectedUser, which may ask for next handlers before
				// Approval runs.
				mIsAgree = true;
				if (!validate())
					return;
				loading(cxt, "正在处理...");
				IsSelectedUser();
			}
		});

		// 不同意
		btn_disagree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disagreeing requires an opinion and calls Approval(1) directly, skipping the
				// next-handler check.
				mIsAgree = false;
				if (!validate())
					return;

				EditText et_sug = $(EditText.class, R.id.et_sug);
				String editxt = et_sug.getText().toString();
				if (TextUtils.isEmpty(editxt)) {
					alert("请填写审批意见");
					et_sug.requestFocus();
				} else {
					loading(cxt, "正在处理...");
					Approval(1);
				}

			}
		});

		// 面板添加图片
		mPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				av_checkwork.showTabMoreDialog(handler);
			}
		});
		// 添加图片
		bt_Photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				av_checkwork.showdialogAddAcc(handler);
			}
		});
		
		// 撤回
		tv_cehui.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Cehui(cxt, mMsgID, mType);
			}
		});
		
		// 会议室资源
		rl_mtr_resource.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the room name and the start day in yyyy-MM-dd form.
				Intent intent = new Intent(cxt, MeetingRoomResourcesActivity.class);
				intent.putExtra("meetingroom", auto_mtroom.getText().toString());
				intent.putExtra("applytime", 
						CommonHelper.getDateFormat("yyyy-MM-dd", et_starttime.getText().toString().trim()));
				startActivity(intent);
			}
		});
	}

	/**
	 * 审批之前选择下个人员
	 */
	private void IsSelectedUser() {
		// Only btn_agree calls this, after setting mIsAgree, then the pre-approval handler check
		// runs with code 4.
		EditText et_sug = $(EditText.class, R.id.et_sug);
		String editxt = et_sug.getText().toString();
		if (TextUtils.isEmpty(editxt) && !mIsAgree) {
			alert("请填写审批意见");
			et_sug.requestFocus();
			return;
		}
		WorkFlowBeforeSelectedUser(4);
	}

	/**
	 * 提交
	 */
	private void send() {
		if (!validate())
			return;
		// Marks the flow as a new request before the handler check, so code 3 and the
		// SELECTEMPLOYEE result take the submit branch.
		mIsAddNew = true;
		loading(cxt, "正在提交...");
		WorkFlowBeforeSelectedUser(4);
	}

	/**
	 * 验证
	 */
	private boolean validate() {
		// Read-only views return before copying widget text, so the loaded snapshot is what gets
		// sent.
		if (ReadOnly == 1)
			return true;

		// Copies widget text into the snapshot, then checks the required values in screen order
		// and focuses the first missing one. Department, brief, attendees and remark may be empty.
		meettingname = et_mtname.getText().toString();
		aplytime = et_applytime.getText().toString();
		meettingbrief = et_mtbrief.getText().toString();
		meetnum = et_mtnumber.getText().toString();
		meetperson = et_mtperson.getText().toString();
		starttime = et_starttime.getText().toString();
		endtime = et_endtime.getText().toString();
		remark = et_remark.getText().toString();

		// The room is checked through meetroomname, which only the room picker or loaded data
		// sets; typed room text does not count.
		if (TextUtils.isEmpty(meetroomname)) {
			alert("请先选择会议室");
			return false;
		}
		if (TextUtils.isEmpty(meettingname)) {
			alert("请先录入会议名称");
			et_mtname.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(auto_employee.getText().toString())) {
			alert("请先录入申请人");
			auto_employee.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(aplytime)) {
			alert("请先录入申请时间");
			et_applytime.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(meetnum)) {
			alert("请先录入会议出席人数");
			et_mtnumber.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(starttime)) {
			alert("请先录入会议开始时间");
			et_starttime.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(endtime)) {
			alert("请先录入会议结束时间");
			et_endtime.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * 审批,提交之前选择人员
	 */
	private void WorkFlowBeforeSelectedUser(final int requestcode) {
		// Asks the workflow for mMsgID and entity 874 whether next handlers must be picked. A JSON
		// reply with IsSelected true posts code 2 with its UserList, and false posts 3. A null or
		// empty reply posts nothing.
		WorkFlowSelectedUserAsync userAsync = new WorkFlowSelectedUserAsync(cxt, mMsgID, 874);
		userAsync.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object arg) {
				if (arg != null) {
					String StrReturn = arg.toString();
					Log.i("wj", StrReturn);
					if (!TextUtils.isEmpty(StrReturn)) {
						try {
							JSONObject oReturnInfo = new JSONObject(StrReturn);
							boolean IsSelected = oReturnInfo.getBoolean("IsSelected");
							if (IsSelected) {
								Message m = handler.obtainMessage();
								m.what = 2;
								m.arg1 = requestcode;
								String UserList = oReturnInfo.getString("UserList");
								m.obj = UserList;
								handler.sendMessage(m);
							} else {
								handler.sendEmptyMessage(3);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(10, "获取流程人员失败"));
						}
					}

				}
			}
		});
		userAsync.FailedListenerSource.addListener(new MyEventListener() { // 异常事件监听
					@Override
					public void doEvent(Object source, Object arg) {
						Message m = handler.obtainMessage();
						m.what = 10;
						m.obj = arg;
						handler.sendMessage(m);
					}
				});
		userAsync.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Two passes. First comes the photo flow: 30 edits the path held in theLarge, 31 edits the
		// path taken from the returned data, and the editor's 6789 result is read in the non-OK
		// branch. Then comes a chain by request code, where most pickers signal success with
		// resultCode 1, which differs from RESULT_OK (-1).
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 30:
				Intent intent3 = new Intent(cxt, ImageTuyaActivity.class);
				intent3.putExtra("path", theLarge);
				intent3.putExtra("position", 0);
				startActivityForResult(intent3, 6789);
				break;
			case 31:
				Intent intent = new Intent(cxt, ImageTuyaActivity.class);
				String filePath = getUriString(this, data);
				intent.putExtra("path", filePath);
				intent.putExtra("position", 0);
				startActivityForResult(intent, 6789);
				break;
			}
		} else {
			// The image editor's result is read whenever its code is not RESULT_OK; a null or
			// empty url is ignored.
			if (requestCode == 6789) {
				if (data == null) {
					return;
				}
				String url = data.getStringExtra("url");
				if (url != null && !url.equals("")) {
					av_checkwork.updateAccessoryView(url);
				}
			}
		}

		if (requestCode == 1) {
			if (resultCode == 1) {
				if (data != null) {
					Employee em = (Employee) data.getSerializableExtra("employee");
					String str_id = em.getNumber() == null ? "" : em.getNumber();
					String str_name = em.getName() == null ? "" : em.getName();
					// Writes number(name), the same form getvalue parses, and takes the department
					// from the local table by name.
					auto_employee.setText(str_id + "(" + str_name + ")");

					auto_employee.performCompletion();
					EmployeeDb empdb = new EmployeeDb();
					deptname = empdb.getDeptName(em.getName());
					deptid = empdb.getDeptID(em.getName());
					DatabaseManager.getInstance().closeDatabase();
					auto_dept.setText(deptname);
				}
			}
		} else if (requestCode == SELECTED_COMMUNICATE) {
			boolean finish = false;
			if (data != null) {
				String activity = data.getStringExtra("Activity");
				finish = activity.equals("finish");
			}
			if (finish) {
				// Closing with result 2 only when the reply target screen sends back Activity
				// "finish".
				setResult(2);
				this.finish();
			}
		} else if (requestCode == 2) {
			if (resultCode == 1) {
				if (data != null) {
					meetroomname = data.getStringExtra("meetroomname");
					meetroomid = data.getIntExtra("meetroomid", 0);
					auto_mtroom.setText(meetroomname);
					// A newly chosen room triggers the booking recheck.
					handler.sendEmptyMessage(MSG_DATE_PICKED);
				}
			}
		} else if (requestCode == 3) {
			if (data != null) {
				ContentValue cv = (ContentValue) data.getSerializableExtra("SelectValue");
				deptname = cv.getText();
				deptid = cv.getValue();
				auto_dept.setText(deptname);
				auto_dept.setTag(deptid);
			}
		} else if (requestCode == SELECTEMPLOYEE) {
			// A cancelled picker aborts the pending submit or approval.
			if(data==null)
			{
				alert("没有选择用户");
				hideLoadingBar();
				return;
			}
			String StrUId = data.getStringExtra("id");
			if (!TextUtils.isEmpty(StrUId)) {
				// For example 12;15 becomes 12,15. An empty id keeps the earlier list.
				mUserList = StrUId.replace(';', ',');
			}
			if (mIsAddNew) // 新建提交
			{
				submitToServer();
			} else // 审批提交
			{
				Approval(1);
			}

		} else if (requestCode == AFTERSELECTEMPLOYEE) {
			if (data != null) {
				String StrUId = data.getStringExtra("id");
				if (!TextUtils.isEmpty(StrUId)) {
					mUserList = StrUId.replace(';', ',');
				}
			}
			// Runs even without returned data. dealSelectedUser only closes the screen when
			// mUserList is non-empty.
			dealSelectedUser(mBillID);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 审批运行程序
	 */
	private void dealSelectedUser(int billID) {
		// Final workflow step: sends the chosen next handlers and htReturn for the saved bill. On
		// success, and only with users chosen, it reports and closes with result 2.
		WorkFlowAfterSelectedUserAsync sendMRA = new WorkFlowAfterSelectedUserAsync(cxt, mMsgID, 874, billID, mUserList, htReturn);
		sendMRA.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object arg) {
				if (!TextUtils.isEmpty(mUserList)) {
					if (mIsAddNew) {
						alert("提交成功");
					} else {
						alert("处理成功");
					}
					setResult(2);
					MeetingRoomActivity.this.finish();
				}

			}
		});
		sendMRA.FailedListenerSource.addListener(new MyEventListener() { // 异常事件监听
					@Override
					public void doEvent(Object source, Object arg) {
						Message m = handler.obtainMessage();
						m.what = 10;
						m.obj = arg;
						handler.sendMessage(m);
					}
				});
		sendMRA.execute();
	}

	/**
	 * 回复
	 */
	private void reply() {

		// Sends the opinion box text as a reply to mMsgID. Success closes the screen with result 2
		// through getreply.
		String editxt = $(EditText.class, R.id.et_sug).getText().toString();
		if (TextUtils.isEmpty(editxt)) {
			alert("请输入回复内容！");
			return;
		}
		loading(cxt, "正在发送...");
		ReplyAsyhnc replyAsyhnc = new ReplyAsyhnc(cxt, mMsgID, editxt);
		replyAsyhnc.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object arg) {
				if (arg != null) {
					getreply(arg);
				}
			}
		});
		replyAsyhnc.FailedListenerSource.addListener(new MyEventListener() { // 异常事件监听
					@Override
					public void doEvent(Object source, Object arg) {
						Message m = handler.obtainMessage();
						m.what = 10;
						m.obj = arg;
						handler.sendMessage(m);
					}
				});
		replyAsyhnc.execute(mIsAgree);
	}

	private void getreply(Object arg) {
		hideLoadingBar();
		alert("回复成功");
		setResult(2);
		this.finish();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// Binds widgets and fills defaults for a new request: apply and start time are set to now,
		// and applicant and department come from locally stored self info. The attachment view
		// gets this activity and the handler before its first bind. Each local database use is
		// followed by closeDatabase.
		av_checkwork = $(AccessoryView.class, R.id.av_meettingroom);
		av_checkwork.bindActivityAndHandler(this, handler);
		try {
			av_checkwork.bind(accessories);
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnCommunicate = (Button) findViewById(R.id.btnCommunicate);
		btnCommunicate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (IsCommunicate == 1) {
					reply();
				}
			}
		});

		// 办理人面板
		frame_work_dealer = (FrameLayout) findViewById(R.id.frame_work_dealer);
		tv_work_dealer = (TextBox) findViewById(R.id.tv_work_dealer);

		ov_meettingroom = (OpinionsView) findViewById(R.id.ov_meettingroom);

		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		titlestring = (TextView) findViewById(R.id.titlestring);
		titlestring.setText("会议室申请");
		bt_opinion = (LinearLayout) findViewById(R.id.bt_opinion);
		btn_agree = (Button) findViewById(R.id.btn_agree);
		btn_disagree = (Button) findViewById(R.id.btn_disagree);
		et_sug = (EditText) findViewById(R.id.et_sug);
		ll_bt = (LinearLayout) findViewById(R.id.ll_bt);
		bt_Send = (Button) findViewById(R.id.bt_Send);
		// bt_List and bt_tlist are both looked up from R.id.bt_tlist, so they hold the same
		// button.
		bt_List = (Button) findViewById(R.id.bt_tlist);
		AutoCompleteTextBox atb = (AutoCompleteTextBox) findViewById(R.id.auto_mtroom);
		auto_mtroom = atb.getAuto();
		imgbt_mtroom = (ImageView) findViewById(R.id.imgbt_mtroom);
		et_mtname = (TextBox) findViewById(R.id.et_mtname);
		atb = (AutoCompleteTextBox) findViewById(R.id.auto_employee);
		auto_employee = atb.getAuto();
		imgbt_employee = (ImageView) findViewById(R.id.imgbt_employee);
		TextBox tb = $(TextBox.class, R.id.et_applytime);
		et_applytime = tb.getEditText();
		et_applytime.setText(getNowDate() + getNowTime());
		imgbt_applytime = (ImageView) findViewById(R.id.imgbt_applytime);
		atb = (AutoCompleteTextBox) findViewById(R.id.auto_dept);
		auto_dept = atb.getAuto();
		img_dept = (ImageView) findViewById(R.id.img_dept);
		et_mtbrief = (TextBox) findViewById(R.id.et_mtbrief);
		et_mtnumber = (TextBox) findViewById(R.id.et_mtnumber);
		et_mtperson = (TextBox) findViewById(R.id.et_mtperson);
		tb = $(TextBox.class, R.id.et_starttime);
		et_starttime = tb.getEditText();
		et_starttime.setText(getNowDate() + getNowTime());
		imgbt_starttime = (ImageView) findViewById(R.id.imgbt_starttime);
		tb = $(TextBox.class, R.id.et_endtime);
		et_endtime = tb.getEditText();
		imgbt_endtime = (ImageView) findViewById(R.id.imgbt_endtime);
		et_remark = (TextBox) findViewById(R.id.et_remark);

		mEmployeeName = CommonHelper.getConfigSingleStringKey(cxt, "Contact");
		mEmployeeID = CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID);
		String number = "";
		String empNumber = "";
		if (!TextUtils.isEmpty(mEmployeeName)) {
			EmployeeDb empdb = new EmployeeDb();
			number = empdb.getnumberByname(mEmployeeName);
			DatabaseManager.getInstance().closeDatabase();
			SelfInfoDb sfDB = new SelfInfoDb();
			empNumber = sfDB.getEmpNumber();
			DatabaseManager.getInstance().closeDatabase();
			// Shown as number(name). The number falls back to the self-info number when the
			// employee table returns null.
			auto_employee.setText(((number == null) ? empNumber : number) + (mEmployeeName == null ? "" : "(" + mEmployeeName + ")"));
		}

		SelfInfoDb sfDb = new SelfInfoDb();
		deptname = sfDb.getDeptName();
		deptid = sfDb.getDeptID();
		DatabaseManager.getInstance().closeDatabase();
		auto_dept.setText(deptname == null ? "" : deptname);

		bt_Photo = (Button) findViewById(R.id.bt_Photo);
		mPhoto = (Button) findViewById(R.id.btnPhoto);
		bt_tlist = (Button) findViewById(R.id.bt_tlist);
		tv_cehui = (TextView) findViewById(R.id.tv_cehui);
		rl_mtr_resource = (RelativeLayout) findViewById(R.id.rl_mtr_resource);
		tv_jingshi_bg = (TextView) findViewById(R.id.tv_jingshi_bg);
		
		// Stays hidden until a booking check posts code 4.
		rl_mtr_resource.setVisibility(View.GONE);
		tv_jingshi_bg.setVisibility(View.GONE);
	}

	/**
	 * 审批或提交之后，按返回结果选择下一个环节的人员
	 */
	private void IsAfterSelectedUser(Object arg) {
		// The JSON must hold "IsSelected", "id" as a numeric string, and "Return". Any missing key
		// ends here with an error message.
		if (arg == null)
			return;
		JSONObject oReturnInfo;
		try {
			oReturnInfo = new JSONObject(arg.toString());
			boolean IsSelected = oReturnInfo.getBoolean("IsSelected");
			// The saved bill id replaces mBillID for the later dealSelectedUser call.
			mBillID = Integer.parseInt(oReturnInfo.getString("id"));
			htReturn = oReturnInfo.getString("Return");
			// IsSelected true means the next step needs handlers picked. Otherwise the flow is
			// complete and the screen closes with result 2.
			if (IsSelected) {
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
			handler.sendMessage(handler.obtainMessage(10, "处理结果解析失败"));
		}
	}

	private void AfterSelectedUser() {
		getSelectedUserList();
	}

	/**
	 * 获取下一环节的人员
	 */
	private void getSelectedUserList() {
		// Fetches the suggested next handlers for htReturn and opens the multi-select picker under
		// AFTERSELECTEMPLOYEE. The aftersubmit flag is set only when suggestions exist.
		GetWorkFlowAfterSelectedUserListAsync userAsync = new GetWorkFlowAfterSelectedUserListAsync(cxt, htReturn);
		userAsync.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object arg) {
				String User = "";
				if (arg != null) {
					User = arg.toString().replace(';', ',');
				}
				hideLoadingBar();
				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				if (!TextUtils.isEmpty(User)) {
					intent.putExtra("key", User);
					intent.putExtra("aftersubmit", true);
				}
				intent.putExtra("title", "选择职员");
				startActivityForResult(intent, AFTERSELECTEMPLOYEE);
			}
		});
		userAsync.FailedListenerSource.addListener(new MyEventListener() { // 异常事件监听
					@Override
					public void doEvent(Object source, Object arg) {
						Message m = handler.obtainMessage();
						m.what = 10;
						m.obj = arg;
						handler.sendMessage(m);
					}
				});
		userAsync.execute();
	}

	/**
	 * Posts the request XML to the AddMettingRoomRequest web method, with the configured database
	 * number and user id.
	 */
	private class RequestMeetRoomAsync extends AsyncTask<String, Void, SoapObject> {
		private String msg;

		@Override
		protected void onPreExecute() {
			loading(cxt, "正在提交...");
		}

		@Override
		protected SoapObject doInBackground(String... params) {
			String mr_string = params[0];
			String methodName = "AddMettingRoomRequest";
			SoapObject SO = null;
			// 访问WebService
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
			map.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			map.put("Value", mr_string);
			try {
				SO = ServiceHelper.Invoke(methodName, map, cxt);
			} catch (XmlPullParserException ex) {
				sendErrorMsg("无法登陆服务器，服务器异常");
			} catch (Exception e) {
				msg = e.getMessage();
			}
			// Any failure leaves SO null, and the error is reported through sendErrorMsg.
			if (SO == null) {
				sendErrorMsg(msg);
			}
			return SO;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			// A null result was already reported in doInBackground. An empty first property also
			// ends here without a message.
			if (result == null)
				return;

			String soString = result.getProperty(0).toString();
			if (TextUtils.isEmpty(soString))
				return;
			try {
				Log.i("requestmeetroom", soString);
				ResponseResult rr = XmlHelper.deResponseResultSerialize(soString);
				// On success the result's string form is handed on as the JSON that
				// IsAfterSelectedUser parses. Otherwise the server's error text is shown and the
				// loading bar hidden.
				if (rr.isSuccess()) {
					String objstr = rr.toString();
					Log.i("requestmeetroom", objstr);
					IsAfterSelectedUser(objstr);
				} else {
					Toast.makeText(cxt, rr.getErrorMessage(), Toast.LENGTH_LONG).show();
					hideLoadingBar();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				handler.sendMessage(handler.obtainMessage(10, "提交结果解析失败"));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
