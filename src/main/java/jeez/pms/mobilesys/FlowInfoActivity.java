/*
 * Displays one workflow message fetched with the GetBillData service, lets the user edit fields
 * the server marks editable, attach files, and approve, reject or reply. initView wires widgets,
 * getExtraData reads the message ID, mode flags and record type from the intent, and AsyncFlowInfo
 * downloads the form XML, masks special characters, parses it into shared lists with parseXml or
 * parseXml1 by ApiVersion, and builds views from them. View listeners write edits back into those
 * lists, which CreateFlowInfoXml or CreateFlowInfoXml1 serialize for HandleUnDealAndSaveData. User
 * picks before and after submission go through WorkerSelectActivity and onActivityResult, and a
 * Handler moves background results to the UI thread.
 */
package jeez.pms.mobilesys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jeez.pms.asynctask.GetTypeByEntityAsync;
import jeez.pms.asynctask.GetWorkFlowAfterSelectedUserListAsync;
import jeez.pms.asynctask.ReplyAsyhnc;
import jeez.pms.asynctask.WorkFlowAfterSelectedUserAsync;
import jeez.pms.asynctask.WorkFlowSelectedUserAsync;
import jeez.pms.bean.Accessory;
import jeez.pms.bean.CommonItem;
import jeez.pms.bean.CommonItems;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.FlowInfoBean;
import jeez.pms.bean.FlowInfoContentValue;
import jeez.pms.bean.FlowInfoDetails;
import jeez.pms.bean.Opinion;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.view.AccessoryView;
import jeez.pms.view.DropdownListView;
import jeez.pms.view.FlowInfoBox;
import jeez.pms.view.FlowInfoCheckBox;
import jeez.pms.view.FlowInfoDetailsView;
import jeez.pms.view.FlowInfoDetailsView1;
import jeez.pms.view.FlowInfoSelectBox;
import jeez.pms.view.FlowInfoView;
import jeez.pms.view.OpinionsView;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Extends BaseActivity, whose helpers loading, hideLoadingBar, alert, hideInputSoft, the $ view
 * finder and the date and time dialogs are used throughout. All view state and parsed form data
 * live in instance fields, so one instance handles the single message read in getExtraData.
 */
public class FlowInfoActivity extends BaseActivity {

	/**
	 * Holds the private Config preferences; only ApiVersion is read from it, once in onCreate, and
	 * that value decides which parser and XML builder run.
	 */
	private SharedPreferences sp;
	private static final String tag = "FlowInfoActivity";
	private Context cxt;
	private OpinionsView ov;

	private LinearLayout ll_opinion;
	private LinearLayout ll_idea;
	private RelativeLayout rl_content;
	/**
	 * True while the collapsible detail text block is expanded; each tap on ly_detailZ flips it
	 * and swaps the arrow icon to match.
	 */
	private boolean isdetailZ = false;
	private LinearLayout ly_detail0, ly_detail, ly_detailZ, ll_detailtext;
	private ImageView iv_detailZ;
	private TextView tv_detailZ, tv_hint;
	private RelativeLayout title_layout2;
	private Button btn_agree, btn_disagree, btnPhoto;
	/** 选择附件Button */
	private AccessoryView av_checkwork;
	private EditText et_sug;
	private ImageButton bt_back;
	private Button bt_list;
	private Button btnCommunicate;
	private LinearLayout ll_text;
	private TextView title;
	private TextView textView;
	private WebView wv;
	/**
	 * Server API level from preferences, default 0. At or above 40500 the activity uses parseXml1,
	 * CreateFlowInfoXml1, the FlowInfoDetailsView1 detail views, the selector boxes and the weight
	 * check; below it the older parser and the flat XML builder are used.
	 */
	private int ApiVersion;
	/**
	 * Screen width in pixels, measured in onCreate before initView runs, because initView sizes
	 * the opinion box from it.
	 */
	private int width;
	/** 当前单据ID **/
	private int msgId = -1;
	/** 对应关闭页面按钮的返回码 */
	public static final int RESULT_CODE = 2;
	/** 附件 */
	private int accessoryId = 0;
	private TextView tv_cehui;
	private String fileName;
	private String fileType;
	/*** 当前记录类型 1：待办事宜;2：已办事宜;3：我的申请*/
	private int type;
	/**
	 * Text of the handling-result column as shown when the form loaded, taken after the first
	 * hyphen by createDropdownListView. The dropdown preselects it, and below API 40500 invalate
	 * compares the newly picked item against it.
	 */
	private String retifyStatus;
	private static final int Select_PHOTO = 10;
	/**
	 * Request code for CommunicateByEmailActivity; its result closes this screen only when the
	 * returned Activity extra equals finish.
	 */
	private static final int SELECTED_COMMUNICATE = 8;


	/**
	 * Starts as the KID extra and is overwritten by the id field of the submission response;
	 * dealSelectedUser sends it along with the post-submission user list.
	 */
	private int mBillID;
	/** 是否同意 */
	private boolean mIsAgree;

	/**
	 * Running sum of responsibility weights across plan-task detail rows. CreateFlowInfoXml1
	 * resets it to 0 at the start of every call, so the validation call in the click handler and
	 * the later call in AsyhncApprove each compute the same total instead of accumulating.
	 */
	private int Weight = 100;
	/**
	 * Raw attachment descriptors collected from AccessoryID elements. Each parser replaces it with
	 * a new list, and onPostExecute splits every entry on commas into Accessory objects.
	 */
	private List<String> accessoryIdList = null;

	/**
	 * Only element 0 of these arrays is used, as scratch space while reading one approval field;
	 * the collected values go into the list fields below.
	 */
	private String person[] = new String[100], time[] = new String[100], opinon[] = new String[100];
	/**
	 * Parallel lists of approval-history fields, one entry per occurrence in the XML.
	 * onPostExecute walks person1 and reads the other lists at the same index, so the i-th
	 * approver is paired with the i-th time, opinion, result, activity and IDs; the server must
	 * emit each record's fields together for them to line up.
	 */
	private List<String> person1 = new ArrayList<String>();
	private List<String> time1 = new ArrayList<String>();
	private List<String> opinon1 = new ArrayList<String>();
	private List<String> result1 = new ArrayList<String>();
	private List<String> empids = new ArrayList<String>();
	private List<String> UserIDs = new ArrayList<String>();
	private List<String> MsgIDs = new ArrayList<String>();
	private List<String> MyApplicationIDs = new ArrayList<String>();
	private List<String> qualifies = new ArrayList<String>();
	private List<String> ltext = new ArrayList<String>();
	private List<String> lname = new ArrayList<String>();


	/** 调用相机拍照照相完的地址 */
	private String theLarge;

	Map<String, String> hashMap = new HashMap<String, String>(500);
	/** 新版加载表单 **/
	private List<FlowInfoContentValue> list = new ArrayList<FlowInfoContentValue>();
	/** 添加动态View */
	private List<ContentValue> detaillist = new ArrayList<ContentValue>();
	/**
	 * Names of detail sections in the older format, in order of appearance; position i matches the
	 * detail fields whose tag is d followed by i.
	 */
	private List<String> detailname = new ArrayList<String>();

	/**
	 * 添加新版动态View
	 */
	private List<FlowInfoBean> flowInfoList = new ArrayList<FlowInfoBean>();

	/**
	 * Request code for picking users after the server has accepted a submission; its result leads
	 * to dealSelectedUser.
	 */
	private static final int AFTERSELECTEMPLOYEE = 6;
	/**
	 * Request code for picking users before an approval is submitted; its result sets mUserList
	 * and calls approve.
	 */
	private static final int SELECTEMPLOYEE = 3;
	/**
	 * flag extra; the photo controls can appear only when it is 0 and the form's IsPhoto element
	 * carries 1.
	 */
	private int flag;
	/**
	 * Attachments shown in av_checkwork and sent in the PicFiles block on submit. Existing ones
	 * are built from the server XML; invalate looks at the entries flagged new to decide whether a
	 * photo was added.
	 */
	private List<Accessory> accessories = new ArrayList<Accessory>();
	/**
	 * Comma-separated user IDs picked in WorkerSelectActivity, with the picker's semicolons turned
	 * into commas. It is sent as UserList on approval and to dealSelectedUser, and when it is
	 * empty after post-submission selection the screen stays open.
	 */
	private String mUserList = "";
	/**
	 * entityId extra, written into the EntityID element of the outgoing XML and passed to
	 * dealSelectedUser.
	 */
	private int EntityID;
	/**
	 * Return string from the submission response JSON, passed to the post-submission user lookup
	 * and then to dealSelectedUser.
	 */
	private String htReturn = "";
	private String SourceID;

	/**
	 * The order of steps matters: initView must run before getExtraData, which changes the
	 * visibility and text of the views it finds, and the download starts only after the mode flags
	 * are read, because parsing and view building consult type, flag and ReadOnly.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_flow_info1);
		// 沉浸式状态栏
		CommonHelper.initSystemBar(this);
		cxt = this;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		sp = getSharedPreferences("Config",
				android.content.Context.MODE_PRIVATE);
		ApiVersion = sp.getInt("ApiVersion", 0);

		initView();
		getExtraData();
		loading(cxt, "正在拉取数据...");
		getServerData();
		// hide the softInput when in the first.
		hideInputSoft(et_sug);
		// Read-only access hides and disables the photo button and the add button of the
		// attachment view; during parsing, IsPhoto can reveal them again only when ReadOnly is 0.
		if (ReadOnly == 1) {
			av_checkwork.setAddBtnVisible(false);
			btnPhoto.setVisibility(View.GONE);
			btnPhoto.setEnabled(false);
		}
	}

	/**
	 * Looks up the views and attaches listeners. ly_detailZ, btn_agree, btn_disagree and
	 * btnCommunicate share clickListener, which dispatches on view ID. The attachment view is
	 * bound here to the same accessories list that onPostExecute later fills and rebinds.
	 */
	private void initView() {
		btnCommunicate = (Button) findViewById(R.id.btnCommunicate);
		btnCommunicate.setOnClickListener(clickListener);

		ly_detail0 = $(LinearLayout.class, R.id.ly_detail0);
		ly_detail = $(LinearLayout.class, R.id.ly_detail);

		ly_detailZ = $(LinearLayout.class, R.id.ly_detailZ);
		ly_detailZ.setOnClickListener(clickListener);
		iv_detailZ = $(ImageView.class, R.id.iv_detailZ);
		tv_detailZ = $(TextView.class, R.id.tv_detailZ);
		av_checkwork = (AccessoryView) findViewById(R.id.lv_download);
		// The attachment view receives this activity and the shared handler; message 8000 on that
		// handler stores a file path in theLarge, which the camera result with request code 30
		// later reads.
		av_checkwork.bindActivityAndHandler(this, handler);
		try {
			av_checkwork.bind(accessories);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		rl_content = $(RelativeLayout.class, R.id.rl_content);
		btn_agree = $(Button.class, R.id.btn_agree);
		btn_disagree = $(Button.class, R.id.btn_disagree);
		et_sug = $(EditText.class, R.id.et_sug);
		et_sug.setBackgroundColor(Color.WHITE);
		// Leaves 120 pixels of the measured width beside the opinion box; on a 1080-pixel-wide
		// screen the box gets 960.
		et_sug.setWidth(width - 120);
		title_layout2 = (RelativeLayout) findViewById(R.id.title_layout2);
		title = (TextView) findViewById(R.id.titlestring);
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);

		btn_agree.setOnClickListener(clickListener);
		btn_disagree.setOnClickListener(clickListener);

		bt_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 强制关闭键盘
				hideInputSoft(et_sug);
				finish();
			}
		});
		textView = (TextView) findViewById(R.id.textview);
		ll_text = (LinearLayout) findViewById(R.id.ll_text);
		ll_detailtext = (LinearLayout) findViewById(R.id.ll_detailtext);
		ll_opinion = (LinearLayout) findViewById(R.id.ll_opinion);

		// The opinion history stays hidden until parsing finds at least one approver.
		ll_opinion.setVisibility(View.GONE);
		btnPhoto = (Button) findViewById(R.id.btnPhoto);
		btnPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				av_checkwork.showTabMoreDialog(handler);
			}
		});
		bt_list = (Button) findViewById(R.id.bt_tlist);
		bt_list.setVisibility(View.GONE);

		tv_cehui = (TextView) findViewById(R.id.tv_cehui);
		// Withdraw link, made visible in getExtraData only for records of type 2 or 3 with a
		// positive msgId; Cehui receives the message ID and the record type.
		tv_cehui.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 撤回
				Cehui(cxt, msgId, type);
			}
		});
		title_layout2.setVisibility(View.GONE);
	}

	/**
	 * 组装修改后的数据。
	 * 
	 * @return xml document
	 */
	public String CreateFlowInfoXml(List<Accessory> accessories) {
		// Builds the older payload. Only main-form columns whose CanEdit is 1 are written, plus
		// the handling-result column 2306089 when it is not editable but the form is writable and
		// an item was picked. Booleans (type 105) become true only when the text is exactly 是,
		// anything else false; other values are restored with replacexml1 and wrapped in CDATA.
		// Example: a boolean column holding 否 produces <ColValue>false</ColValue>.
		StringBuilder sb = new StringBuilder(256);
		sb.append("<?xml version='1.0' encoding='utf-8'?>");
		sb.append("<Data>");
		sb.append("<Entity>");
		// EntityID is an int; turning it into a string first stops MessageFormat from applying
		// locale number grouping, so 12345 is written as 12345 rather than 12,345.
		sb.append(MessageFormat.format("<EntityID>{0}</EntityID>",
				String.valueOf(EntityID)));
		sb.append("<Cols>");
		for (int i = 0; i < list.size(); i++) {

			if (list.get(i).getCanEdit().equals("1")) {
				sb.append("<Col>");
				sb.append(MessageFormat.format("<ColID>{0}</ColID>", list
						.get(i).getColID()));
				if (list.get(i).getDataType().equals("105")) {
					if ("是".equals(list.get(i).getInfoText())) {
						sb.append(MessageFormat.format("<ColValue>{0}</ColValue>",
								true));
					} else {
						sb.append(MessageFormat.format("<ColValue>{0}</ColValue>",
								false));
					}
				} else {
					sb.append(MessageFormat.format(
							"<ColValue><![CDATA[{0}]]></ColValue>", replacexml1(list
									.get(i).getInfoText())));
				}

				sb.append("</Col>");
			} else if (ReadOnly == 0 && list.get(i).getColID().equals("2306089") && list.get(i).getCommonItem() != null) {//当前处理结果
                sb.append("<Col>");
                sb.append(MessageFormat.format("<ColID>{0}</ColID>", list
                        .get(i).getColID()));
                sb.append(MessageFormat.format("<ColValue>{0}</ColValue>", list.get(i).getCommonItem().getID()));
                sb.append("</Col>");
            }
		}
		sb.append("</Cols>");
		sb.append("</Entity>");
		sb.append("<PicFiles>");
		// The PicFiles element is always present; it stays empty when there are no attachments and
		// CommonHelper.appendAccessoryData fills it otherwise.
		if ((accessories != null) && (!accessories.isEmpty())) {
			CommonHelper.appendAccessoryData(sb, accessories);
		}
		sb.append("</PicFiles>");
		sb.append("</Data>");
		return sb.toString();
	}

	/**
	 * 组装修改后的数据（含明细），计划任务的责任权重之和不为100时返回空串。
	 *
	 * @return xml document
	 */
	public String CreateFlowInfoXml1(List<Accessory> accessories) {
		// Builds the newer payload. Main columns follow the same boolean and CDATA rules, while
		// selector types whose code starts with a minus sign send the picked item's ID or, if
		// nothing was picked, the idValue read during parsing. A SubEntitys block then lists every
		// detail row with its ID and EntityID. When the title contains 我的计划 and plan-task weights
		// do not total exactly 100, it returns an empty string instead of XML, and callers treat
		// that as a validation failure.
		Weight = 0;
		StringBuilder sb = new StringBuilder(256);
		sb.append("<?xml version='1.0' encoding='utf-8'?>");
		sb.append("<Data>");
		sb.append("<Entity>");
		sb.append(MessageFormat.format("<EntityID>{0}</EntityID>",
				String.valueOf(EntityID)));
		sb.append("<Cols>");
		for (int i = 0; i < list.size(); i++) {
			FlowInfoContentValue value = list.get(i);
			if (value.getCanEdit().equals("1")) {
				if (value.getDataType().equals("105")) {
					sb.append("<Col>");
					sb.append(MessageFormat.format(
							"<ColID>{0}</ColID>", value.getColID()));
					if ("是".equals(value.getInfoText())) {
						sb.append(MessageFormat.format(
								"<ColValue>{0}</ColValue>", true));
					} else {
						sb.append(MessageFormat.format("<ColValue>{0}</ColValue>",
								false));
					}
					sb.append("</Col>");
				} else if (value.getDataType().startsWith("-")) {
					CommonItem commonItem = value.getCommonItem();
					if (commonItem != null) {
						sb.append("<Col>");
						sb.append(MessageFormat.format(
								"<ColID>{0}</ColID>", value.getColID()));
						// Passing a string means MessageFormat writes the ID exactly as is; a bare
						// number would be formatted with locale grouping, such as 12,345.
						sb.append(MessageFormat.format(
								"<ColValue>{0}</ColValue>", String.valueOf(commonItem.getID())));
						sb.append("</Col>");
					} else {
						sb.append("<Col>");
						sb.append(MessageFormat.format(
								"<ColID>{0}</ColID>", value.getColID()));
						sb.append(MessageFormat.format(
								"<ColValue>{0}</ColValue>", value.getIdValue()));
						sb.append("</Col>");
					}
				} else {
					sb.append("<Col>");
					sb.append(MessageFormat.format(
							"<ColID>{0}</ColID>", value.getColID()));
					// 还原被替换的字符（%*#&¥@()）
					sb.append(MessageFormat.format(
							"<ColValue><![CDATA[{0}]]></ColValue>",
							replacexml1(list.get(i).getInfoText())));
					sb.append("</Col>");
				}
			}
		}
		sb.append("</Cols>");
		sb.append("</Entity>");
		// flowInfoList is filled only by parseXml1, so the SubEntitys block appears only for the
		// newer format. Sections with no rows are skipped, and each row becomes its own Entity
		// element using the same per-column rules as the main form.
		if (flowInfoList != null && flowInfoList.size() > 0) {
			sb.append("<SubEntitys>");
			for (int i = 0; i < flowInfoList.size(); i++) {
				FlowInfoBean bean = flowInfoList.get(i);
				List<FlowInfoDetails> detailsList = bean.getDetailsList();
				if (detailsList == null || detailsList.size() <= 0)
					continue;
				for (int j = 0; j < detailsList.size(); j++) {
					sb.append("<Entity>");
					FlowInfoDetails details = detailsList.get(j);
					String entityID = details.getEntityID();
					String id = details.getID();
					List<FlowInfoContentValue> detailList = details
							.getDetailList();
					sb.append(MessageFormat.format("<ID>{0}</ID>", id));
					sb.append(MessageFormat.format(
							"<EntityID>{0}</EntityID>", entityID));
					sb.append("<Cols>");
					for (int k = 0; k < detailList.size(); k++) {
						FlowInfoContentValue value = detailList.get(k);
						if (value.getCanEdit().equals("1")) {
							if (value.getDataType().equals("105")) {
								sb.append("<Col>");
								sb.append(MessageFormat.format(
										"<ColID>{0}</ColID>", value.getColID()));
								if ("是".equals(value.getInfoText())) {
									sb.append(MessageFormat.format(
											"<ColValue>{0}</ColValue>", true));
								} else {
									sb.append(MessageFormat.format(
											"<ColValue>{0}</ColValue>", false));
								}
								sb.append("</Col>");
							} else if (value.getDataType().startsWith("-")) {
								CommonItem commonItem = value.getCommonItem();
								if (commonItem != null) {
									sb.append("<Col>");
									sb.append(MessageFormat.format(
											"<ColID>{0}</ColID>", value.getColID()));
									sb.append(MessageFormat.format(
											"<ColValue>{0}</ColValue>", String.valueOf(commonItem.getID())));
									sb.append("</Col>");
								} else {
									sb.append("<Col>");
									sb.append(MessageFormat.format(
											"<ColID>{0}</ColID>", value.getColID()));
									sb.append(MessageFormat.format(
											"<ColValue>{0}</ColValue>", value.getIdValue()));
									sb.append("</Col>");
								}
							} else {
								sb.append("<Col>");
								sb.append(MessageFormat.format(
										"<ColID>{0}</ColID>", value.getColID()));
								// 还原被替换的字符（%*#&¥@()）
								sb.append(MessageFormat.format(
										"<ColValue><![CDATA[{0}]]></ColValue>",
										replacexml1(detailList.get(k)
												.getInfoText())));
								sb.append("</Col>");
							}
						}
						// 计划任务添加判断责任权重是否为100;
						if (bean.getInfoName().contains("计划任务")) {
							if (value.getTital().contains("责任权重")) {
								int weight = 0;
								try {
									weight = Integer.parseInt(value.getInfoText());
								} catch (Exception e) {
									weight = 0;
								}
								Weight = Weight + weight;
							}

						}
					}
					sb.append("</Cols>");
					sb.append("</Entity>");
				}
			}
			sb.append("</SubEntitys>");
		}
		// The check applies only when the title text contains 我的计划; a form with that title and no
		// weight rows also yields an empty string, because Weight stays 0. An exception while
		// reading the title skips the check.
		try {
			if (title.getText().toString().contains("我的计划")) {
				if (Weight != 100)
					return "";
			}
		} catch (Exception e) {
		}

		sb.append("<PicFiles>");
		if ((accessories != null) && (!accessories.isEmpty())) {
			CommonHelper.appendAccessoryData(sb, accessories);
		}
		sb.append("</PicFiles>");
		sb.append("</Data>");
		return sb.toString();
	}

	/**
	 * Reply mode (IsCommunicate 1): requires non-empty text in the opinion box, then sends it with
	 * ReplyAsyhnc. Success with a non-null result closes the screen through getreply; failure goes
	 * to handler message 4, which hides the loading bar and shows the error. mIsAgree is passed as
	 * the task argument and stays false unless an approval was started earlier.
	 */
	private void reply() {
		String reply = $(EditText.class, R.id.et_sug).getText().toString();
		if (TextUtils.isEmpty(reply)) {
			alert("请输入回复内容！");
			return;
		}
		loading(cxt, "正在发送...");
		ReplyAsyhnc async = new ReplyAsyhnc(cxt, msgId, reply);
		// 成功监听
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object Sender, Object Args) {
				if (Args != null)
					getreply(Args);
			}
		});
		// 失败监听
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object Sender, Object Args) {
				Message message = handler.obtainMessage();
				message.what = 4;
				message.obj = Args;
				handler.sendMessage(message);
			}
		});
		async.execute(mIsAgree);

	}

	/**
	 * 判断是否添加过最新图片
	 */
	protected boolean invalate() {
		// 表示是否处理（选择了已整改）
		boolean result = false;
		// Returns true unless a photo is required. A photo is required when the handling-result
		// column (2306089) has a picked item whose name lacks 未整改; below API 40500 the name must
		// also differ from retifyStatus, the value shown on load. The scan stops at the first
		// matching column. With no such column or no picked item, the result is true.
		for (FlowInfoContentValue value : list) {
			if (value.getColID().equals("2306089")) {
				CommonItem commonItem = value.getCommonItem();
				if (ApiVersion >= 40500) {
					result = commonItem != null && !commonItem.getName().contains("未整改");
				}else {
					result = commonItem != null && !commonItem.getName().contains("未整改") && !retifyStatus.equals(commonItem.getName());
				}
                break;
            }
        }
        //表示是否选择添加图片，默认选择了添加为通过
        boolean isPass = true;
        if (result){
            isPass = false;
            // One new attachment whose file type ends in jpg or png is enough; attachments that
            // came from the server do not count. Example: changing the handling result and adding
            // only a new pdf returns false.
            for (Accessory accessory : accessories) {
                if (accessory.getIsNew()) {
                    if (accessory.getFileType().endsWith("jpg") || accessory.getFileType().endsWith("png")) {
                        isPass = true;
                    }
                }
            }
        }
        return isPass;
	}

	/**
	 * Success path for replies: closes the loading bar and keyboard, returns RESULT_CODE to the
	 * caller and finishes; the server result object itself is not inspected.
	 */
	private void getreply(Object obj) {
		hideLoadingBar();
		alert("回复成功");
		hideInputSoft(et_sug);
		setResult(RESULT_CODE);
		finish();
	}


	/**
	 * Single listener for the collapse header and the reject, approve and communicate buttons,
	 * dispatching on the clicked view's ID.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.ly_detailZ) {
				if (isdetailZ) {
					isdetailZ = false;
					ll_detailtext.setVisibility(View.GONE);
					iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_you);
				} else {
					isdetailZ = true;
					ll_detailtext.setVisibility(View.VISIBLE);
					iv_detailZ.setImageResource(R.drawable.ic_shixin_jiantou_xia);
				}
			} else if (id == R.id.btn_disagree) {//不同意
				EditText text = $(EditText.class, R.id.et_sug);
				if (TextUtils.isEmpty(text.getText().toString())) {
					alert("请填写审批意见");
					text.requestFocus();
					return;
				} else if (!invalate()) {
					alert("请添加图片后再提交");
					return;
				}

				// The weight check runs only on newer servers for writable to-do items (type 1);
				// CreateFlowInfoXml1 is called here just to validate, and AsyhncApprove builds the
				// XML again on submit with the same result because Weight is reset on each call.
				if (ApiVersion >= 40500 && ReadOnly != 1 && type == 1) {
					if (TextUtils.isEmpty(CreateFlowInfoXml1(accessories))) {
						alert("所有任务的责任权重相加必须等于100!");
						return;
					}
				}
				mIsAgree = false;
				loading(cxt, "正在处理...");
				approve();

			} else if (id == R.id.btn_agree) {//同意
				if (!invalate()) {
					alert("请添加图片后再提交");
					return;
				}
				if (ApiVersion >= 40500 && ReadOnly != 1 && type == 1) {
					if (TextUtils.isEmpty(CreateFlowInfoXml1(accessories))) {
						alert("所有任务的责任权重相加必须等于100!");
						return;
					}
				}
				mIsAgree = true;
				loading(cxt, "正在处理...");
				IsSelectedUser();

			} else if (id == R.id.btnCommunicate) {
				if (IsCommunicate == 1) {
                    reply();
                } else {
                    if (ov == null) {
                        alert("无处理对象");
                        return;
                    }
                    Intent intent = new Intent(cxt, CommunicateByEmailActivity.class);
                    intent.putExtra("opinionList", (Serializable) ov.mDataSouce);
                    intent.putExtra("MsgID", ov.MsgID);
                    startActivityForResult(intent, SELECTED_COMMUNICATE);
                }
            }
        }
    };

	/**
	 * Intent extras read in getExtraData. IsCommunicate 1 switches the screen to reply mode;
	 * ReadOnly 1 locks editing, hides photo controls and makes submission send actType 3 with no
	 * bill data.
	 */
	private int IsCommunicate = 0;
	private int ReadOnly = 0;

	/**
	 * 获取传递过来的参数。
	 */
	private void getExtraData() {
		// Must run after initView because it changes views found there. Missing int extras read as
		// 0, so a missing type hides attachment adding and the photo button, and a missing msgId
		// becomes 0 and keeps the withdraw link hidden.
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				msgId = bundle.getInt("msgId");
				flag = bundle.getInt("flag");
				EntityID = bundle.getInt("entityId");
				Log.i("flowdebug", "EntityID = " + EntityID);
				mBillID = bundle.getInt("KID");
				SourceID = bundle.getString("SourceID");
				type = bundle.getInt("type");
				IsCommunicate = intent.getIntExtra("IsCommunicate", 0);
				ReadOnly = intent.getIntExtra("ReadOnly", 0);
				// Reply mode hides both decision buttons, changes the opinion hint and turns the
				// communicate button into the reply button.
				if (IsCommunicate == 1) {
					btn_agree.setVisibility(View.GONE);
					btn_disagree.setVisibility(View.GONE);
					EditText et_sug = $(EditText.class, R.id.et_sug);
					et_sug.setHint("请输入回复内容");
					btnCommunicate.setText("回复");
					btnCommunicate.setVisibility(View.VISIBLE);
				}

				// Done items (type 2) and own requests (type 3) can be withdrawn when they have a
				// positive message ID, but attachments cannot be added to them.
				if (type == 2 || type == 3) {
					if (msgId > 0)
						tv_cehui.setVisibility(View.VISIBLE);
					av_checkwork.setAddBtnVisible(false);
				} else if (type == 0) {
					av_checkwork.setAddBtnVisible(false);
					btnPhoto.setVisibility(View.GONE);
				}

				if (type == 1) {
					title.setText("待办事宜");
				} else if (type == 2) {
					title.setText("已办事宜");
				} else if (type == 3) {
					title.setText("我的申请");
				}

			}
		}
	}

	/**
	 * Starts the single download of form data; everything below the header is built in its
	 * onPostExecute.
	 */
	private void getServerData() {
		AsyncFlowInfo asf = new AsyncFlowInfo();
		asf.execute();
	}

	/**
	 * Runs on the main thread and receives results from the timer and async listeners: 1 shows the
	 * controls for the record type after loading, 2 opens user selection with the server's
	 * candidate list, 3 submits directly, 4 hides the loading bar and shows an error text, 8000
	 * stores a photo file path in theLarge.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// For to-do items the decision buttons, opinion box and action bar appear and the
				// box takes focus, while reply mode keeps the decision buttons hidden; done and
				// own-request items hide all of them.
				case 1:
					if (type == 2 || type == 3) {
						btn_agree.setVisibility(View.GONE);
						btn_disagree.setVisibility(View.GONE);
						et_sug.setVisibility(View.GONE);
						title_layout2.setVisibility(View.GONE);
					} else if (type == 1) {
						btn_agree.setVisibility(View.VISIBLE);
						btn_disagree.setVisibility(View.VISIBLE);
						et_sug.setVisibility(View.VISIBLE);
						title_layout2.setVisibility(View.VISIBLE);
						if (IsCommunicate == 1) {
                            btn_agree.setVisibility(View.GONE);
                            btn_disagree.setVisibility(View.GONE);
                        }
                        et_sug.setFocusable(true);
                        et_sug.setFocusableInTouchMode(true);
                        et_sug.requestFocus();
                    }
                    break;
                // Pre-submission check said users must be chosen: the candidate list, when
                // non-empty, is passed as key, and the picker's answer comes back under
                // SELECTEMPLOYEE.
                case 2:
                    hideLoadingBar();
                    String userList="";
                    
                    if(msg.obj!=null){
                    	userList=msg.obj.toString();
                    }
                    Intent intent = new Intent(cxt, WorkerSelectActivity.class);
                    intent.putExtra("param", "more");
                    if (!TextUtils.isEmpty(userList))
                        intent.putExtra("key", userList);
                    intent.putExtra("title", "选择职员");
                    startActivityForResult(intent, SELECTEMPLOYEE);
                    break;
                case 3:
                    approve();
                    break;
                case 4:
                    hideLoadingBar();
                    if (msg.obj != null) {
                        String info = msg.obj.toString();
                        alert(info);
                    }
                    break;
                case 8000:
                    theLarge = (String) msg.obj;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Downloads the form with GetBillData using the stored DbNumber and UserID plus msgId, then in
     * onPostExecute parses it and builds every dynamic view. A null SOAP result is reported
     * through sendErrorMsg with the exception message, and nothing is built.
     */
    private class AsyncFlowInfo extends AsyncTask<Void, Void, SoapObject> {
        String msg = null;


        @Override
        protected void onPreExecute() {
            loading(cxt);
        }

        @Override
        protected SoapObject doInBackground(Void... para) {
            // 获取公共参数
            String dbName = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
            int userId = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
            HashMap<String, Object> args = new HashMap<String, Object>();
            args.put("DbName", dbName);
            args.put("UserID", userId);
            args.put("MsgID", msgId);
            SoapObject retunJSON = null;
            try {
                retunJSON = ServiceHelper.Invoke("GetBillData", args, cxt);
            } catch (Exception ex) {
                msg = ex.getMessage();
            }
            // 通讯异常
            if (retunJSON == null) {
                hideLoadingBar();
                sendErrorMsg(msg);
            }
            return retunJSON;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            hideLoadingBar();
            if (result != null) {
                // The first property holds the form XML; it is masked with replacexml before
                // parsing, and every string later shown or sent passes through replacexml1. The
                // literal anyType{} is treated like an empty response.
                String str_flowInfo = result.getProperty(0).toString();
				str_flowInfo = replacexml(str_flowInfo);

                if (!TextUtils.isEmpty(str_flowInfo)
                        && !str_flowInfo.equals("anyType{}")) {
                    // 解析Xml
                    if (ApiVersion >= 40500) {
                        parseXml1(str_flowInfo);
                    } else {
                        parseXml(str_flowInfo);
                    }

                    // Builds one Opinion per approver, reading the other history lists at the same
                    // index. Numeric fields that fail to parse are logged and left unset rather
                    // than dropping the whole record.
                    if (person1.size() > 0) {
                        ll_opinion.setVisibility(View.VISIBLE);
                        List<Opinion> opinionList = new ArrayList<Opinion>();
                        for (int i = 0; i < person1.size(); i++) {
							Opinion opinion = new Opinion();
							opinion.setPerson(replacexml1(person1.get(i)));
							opinion.setOpinion(replacexml1(opinon1.get(i)));
							opinion.setTime(replacexml1(time1.get(i)));
							opinion.setResult(replacexml1(result1.get(i)));

							opinion.setQualifiedID(replacexml1(qualifies.get(i)));
							try {
								opinion.setEmployeeID(Integer.valueOf(empids.get(i)));
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								opinion.setUserID(Integer.valueOf(UserIDs.get(i)));
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								opinion.setMsgId(Integer.valueOf(MsgIDs.get(i)));
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								opinion.setMyApplicatianID(Integer.valueOf(MyApplicationIDs.get(i)));
							} catch (Exception e) {
								e.printStackTrace();
							}
							opinionList.add(opinion);
						}
                        // The opinions view keeps the message ID, record type and reply flag, and
                        // its data list is what the communicate button forwards to the email
                        // screen.
                        if (opinionList.size() > 0) {
                            ov = $(OpinionsView.class, R.id.ov_flow);
                            ov.setVisibility(View.VISIBLE);
                            ov.mDataSouce = opinionList;
                            ov.Type = type;
							ov.MsgID=msgId;
							ov.IsCommunicate=IsCommunicate;
                            try {
                                ov.bind();
                            } catch (Exception e) {
                                Log.e(tag, e.toString());
                            }
                        }
                    }

                    /** 新版加载表单start **/
                    if (ApiVersion >= 40500) {
                        if (flowInfoList != null && flowInfoList.size() > 0) {
                            for (int i = 0; i < flowInfoList.size(); i++) {
                                FlowInfoBean bean = flowInfoList.get(i);
                                FlowInfoDetailsView1 fv = new FlowInfoDetailsView1(
                                        cxt, bean, ReadOnly, type);
                                fv.setId(View.generateViewId());
                                ly_detail0.addView(fv);
                            }
                        }
                    } else {
                        // Older format: detail fields are grouped by tag, so section i collects
                        // the ContentValue entries tagged d plus i. Example: the second section
                        // name gathers every entry tagged d1.
                        if (detailname != null && detailname.size() > 0) {
                            for (int i = 0; i < detailname.size(); i++) {
                                FlowInfoBean bean = new FlowInfoBean();
                                List<ContentValue> infolist = new ArrayList<ContentValue>();
                                bean.setInfoName(replacexml1(detailname.get(i)));
                                for (int j = 0; j < detaillist.size(); j++) {
                                    if (detaillist.get(j).getTag()
                                            .equals("d" + i)) {
                                        infolist.add(detaillist.get(j));
                                    }
                                }
                                bean.setInfolist(infolist);
                                FlowInfoView fv = new FlowInfoView(
                                        FlowInfoActivity.this);
                                ly_detail0.addView(fv);
                                try {
                                    fv.bind(bean, cxt);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                    }
                    /** 新版加载表单end **/

                    /** 添加动态view */
                    if (list != null && list.size() > 0) {
                        ll_text.setVisibility(View.VISIBLE);
                        int width = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
                                        .getDisplayMetrics());

                        int seperate = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 45, getResources()
                                        .getDisplayMetrics());

                        int height = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                                        .getDisplayMetrics());

                        // One row per main-form column in parse order. Types 101 to 104, 106 and
                        // 107 use an edit box, 105 a check box, selector types starting with a
                        // minus sign a FlowInfoSelectBox on writable newer to-do forms, type 999
                        // in the handling-result column a dropdown on writable to-do forms, and
                        // everything else a plain box.
                        for (int i = 0; i < list.size(); i++) {
                            final FlowInfoContentValue value = list.get(i);
                            if (value.getDataType().equals("101")
                                    || value.getDataType().equals("102")
                                    || value.getDataType().equals("103")
                                    || value.getDataType().equals("104")
                                    || value.getDataType().equals("106")
                                    || value.getDataType().equals("107")) {
                                FlowInfoBox tb = new FlowInfoBox(
                                        FlowInfoActivity.this);
                                if (value.getTital() != null) {
                                    tb.setmTitle(replacexml1(value
                                            .getTital()));
                                }
                                if (value.getInfoText() != null) {
                                    tb.setText(replacexml1(value
                                            .getInfoText()));
                                }
                                tb.setwidth(90);
                                if (value.getDataType().equals("101")) {
                                    tb.settype(1);
                                } else if (value.getDataType().equals("102")) {
                                    tb.settype(2);
                                } else if (value.getDataType().equals("103")) {
                                    tb.settype(0);
                                } else {
                                    tb.settype(0);
                                }
                                if (value.isIscanEdit()) {
                                    tb.setEnable((Boolean) true);
                                }
                                // Date, date-time and time types cannot be typed into; they show a
                                // picker icon only when editable, and read-only or done records
                                // remove the icon and lock the box again.
                                if (value.getDataType().equals("104")
                                        || value.getDataType().equals("106")
                                        || value.getDataType().equals("107")) {
                                    tb.setEnable((Boolean) false);
                                }
                                if (((value.getDataType().equals("104") || value
                                        .getDataType().equals("106")) || value.getDataType().equals("107"))
                                        && value.isIscanEdit()) {
                                    tb.setRightIcon(true);
                                }
                                // 最后一项需要时 设置尾部线条
                                if (i == list.size() - 1) {
                                    tb.setLinetype(1);
                                } else {
                                    tb.setLinetype(0);
                                }

                                if (ReadOnly == 1) {
                                    tb.setRightIcon(false);
                                    tb.setEnable(false);
                                }
                                if (type == 2 || type == 3) {
                                    tb.setRightIcon(false);
                                    tb.setEnable(false);
                                }

                                // 添加时间点击监听事件
                                tb.getmtimeIm().setOnClickListener(
                                        new OnClickListener() {
                                            // The icon reads the row index from the edit text's
                                            // tag to look up the column's type, then opens a date
                                            // picker for 104, a date-time picker for 106 or a time
                                            // picker for 107.
                                            @Override
                                            public void onClick(View v) {
                                                if (list.get(  // 日期
                                                        (Integer) tb
                                                                .getEditText()
                                                                .getTag())
                                                        .getDataType()
                                                        .equals("104")) {
                                                    selectDateDialog(
                                                            tb.getEditText(),
                                                            cxt);
                                                } else if (list.get( // 日期时间
                                                        (Integer) tb
                                                                .getEditText()
                                                                .getTag())
                                                        .getDataType()
                                                        .equals("106")) {

                                                    showDateTimeSecondDialog(
                                                            tb.getEditText(),
                                                            cxt);
                                                } else if (list.get( // 时间
                                                        (Integer) tb
                                                                .getEditText()
                                                                .getTag())
                                                        .getDataType()
                                                        .equals("107")) {
                                                    selectTimeDialog(
                                                            tb.getEditText(),
                                                            cxt);
                                                }

                                            }
                                        });
                                // The tag stores the list index so the listeners can find the
                                // backing FlowInfoContentValue; it is set here before the user can
                                // trigger any of them.
                                tb.getEditText().setTag(i);
                                tb.getEditText().addTextChangedListener(
                                        new TextWatcher() {
                                            // 输入文字中的状态，count是输入字符数
                                            @Override
                                            public void onTextChanged(
                                                    CharSequence s, int start,
                                                    int before, int count) {
                                                Log.i("", "输入文字中的状态，count是输入字符数");
                                            }

                                            // 输入文本之前的状态
                                            @Override
                                            public void beforeTextChanged(
                                                    CharSequence s, int start,
                                                    int count, int after) {
                                                Log.i("", "输入文本之前的状态");
                                            }

                                            // 输入文字后的状态
                                            @Override
                                            public void afterTextChanged(
                                                    Editable s) {
                                                Log.i("", "输入文字后的状态");
                                                // Writes every edit back into list, which the XML
                                                // builders read on submit. Clearing a type 101 or
                                                // 102 box stores 0 instead of an empty string; other
                                                // types store the text as typed, empty included.
                                                if (!TextUtils.isEmpty(s.toString())) {
                                                    list.get(
                                                            (Integer) tb
                                                                    .getEditText()
                                                                    .getTag())
                                                            .setInfoText(
                                                                    s.toString());
                                                } else if (value.getDataType()
                                                        .equals("101")
                                                        || value.getDataType()
                                                        .equals("102")) {
                                                    list.get(
                                                            (Integer) tb
                                                                    .getEditText()
                                                                    .getTag())
                                                            .setInfoText("0");
                                                } else {
                                                    list.get(
                                                            (Integer) tb
                                                                    .getEditText()
                                                                    .getTag())
                                                            .setInfoText(
                                                                    s.toString());
                                                }
                                            }
                                        });
                                ll_text.addView(tb);
                            } else if (value.getDataType().equals("105")) { // boolean类型
                                // The check box starts checked only when the stored text is
                                // exactly 是, and toggling writes 是 or 否 back, the values the XML
                                // builders test for.
                                final FlowInfoCheckBox tb3 = new FlowInfoCheckBox(
                                        FlowInfoActivity.this);
                                tb3.setmTitle(value.getTital());
                                tb3.setwidth(90);
                                if ("是".equals(value.getInfoText())) {
                                    tb3.setCheck(true);
                                } else {
                                    tb3.setCheck(false);
                                }
                                if (value.isIscanEdit()) {
                                    tb3.setCanCheck(true);
                                }
                                if (ReadOnly == 1) {
                                    tb3.setCanCheck(false);
                                }
                                if (type == 2 || type == 3) {
                                    tb3.setCanCheck(false);
                                }
                                // 最后一项需要时 设置尾部线条
                                if (i == list.size() - 1) {
                                    tb3.setLinetype(1);
                                } else {
                                    tb3.setLinetype(0);
                                }
                                // As with the edit boxes, the tag carries the row index so the
                                // listener updates the right list entry.
                                tb3.getmCheckBox().setTag(i);
                                tb3.getmCheckBox()
                                        .setOnCheckedChangeListener(
                                                new OnCheckedChangeListener() {
                                                    @Override
                                                    public void onCheckedChanged(
                                                            CompoundButton buttonView,
                                                            boolean isChecked) {
                                                        if (isChecked) {
                                                            list.get(
                                                                    (Integer) tb3
                                                                            .getmCheckBox()
                                                                            .getTag())
                                                                    .setInfoText(
                                                                            "是");
                                                        } else {
                                                            list.get(
                                                                    (Integer) tb3
                                                                            .getmCheckBox()
                                                                            .getTag())
                                                                    .setInfoText(
                                                                            "否");
                                                        }
                                                    }
                                                });

                                ll_text.addView(tb3);
                            } else if (ApiVersion >= 40500 && value.getDataType().startsWith("-") && ReadOnly == 0 && type == 1 && value.getCanEdit().equals("1")) {
                                FlowInfoSelectBox selectBox = new FlowInfoSelectBox(cxt, value, 1);
                                // A generated ID lets updataView find this box when request code
                                // 11 returns with ViewType 1.
                                selectBox.setId(View.generateViewId());
                                ll_text.addView(selectBox);
                            } else if (value.getDataType().equals("999") && ReadOnly == 0 && value.getColID().equals("2306089") && type == 1) {//当前处理结果
                                createDropdownListView(value, "2273208");
                            } else {
                                FlowInfoBox tb = new FlowInfoBox(
                                        FlowInfoActivity.this);
                                if (value.getTital() != null) {
                                    tb.setmTitle(replacexml1(value
                                            .getTital()));
                                }
                                if (value.getInfoText() != null) {
                                    tb.setText(replacexml1(value
                                            .getInfoText()));
                                }
                                tb.setwidth(90);
                                tb.settype(0);
                                // Plain boxes are enabled only when the column allows editing and
                                // the form is not read-only; the record type is not consulted
                                // here.
                                if (value.isIscanEdit()) {
                                    if (ReadOnly == 1) {
                                        tb.setEnable((Boolean) false);
                                    } else {
                                        tb.setEnable((Boolean) true);
                                    }
                                } else {
                                    tb.setEnable((Boolean) false);
                                }
                                if (i == list.size() - 1) {
                                    tb.setLinetype(1);
                                } else {
                                    tb.setLinetype(0);
                                }
                                ll_text.addView(tb);
                            }
                        }

                        //获取附件信息
                        if (accessoryIdList != null && !accessoryIdList.isEmpty()) {
                            // Each descriptor reads id,name,type with an optional fourth size
                            // field; for example 12,plan.jpg,jpg,2048 gives ID 12, type jpg and
                            // size 2048, and without the fourth field the size is 0. The
                            // attachment view is rebound after each one. Attachments are read only
                            // inside this block, so they appear only when the form has at least
                            // one main column.
                            for (String accessoryId1 : accessoryIdList) {
                                if (!TextUtils.isEmpty(accessoryId1)) {
                                    String[] split = accessoryId1.split(",");
                                    if (split != null && split.length > 0) {
                                        accessoryId = Integer.parseInt(split[0]);
                                        fileName = split[1];
                                        fileType = split[2];
                                        int fileSize = 0;
                                        if (split.length >= 4) {
                                            fileSize = Integer.valueOf(String.valueOf(split[3]));
                                        }
                                        Accessory accessory = new Accessory();
                                        accessory.setAccessoriesID(accessoryId);
                                        accessory.setFileName(replacexml1(fileName));
                                        accessory.setFileType(fileType);
                                        accessory.setFileSize(fileSize);
										accessories.add(accessory);
										try {
											av_checkwork.bind(accessories);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							}
                        }
                    }
                    // After 500 ms a one-shot timer posts message 1, so the controls for the
                    // record type appear on the main thread; the timer cancels itself after
                    // posting.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            handler.sendMessage(message);
                            timer.cancel();
                        }
                    }, 500);
                }
            }
        }
    }


	/**
	 * Submits the decision with HandleUnDealAndSaveData. The task parameter is the agree flag; the
	 * request also carries the bill XML chosen by ApiVersion, the opinion text, mUserList and
	 * version 3. A successful ResponseResult is handed to IsAfterSelectedUser as text, and a
	 * failed one shows its error message.
	 */
	private class AsyhncApprove extends AsyncTask<Boolean, Void, SoapObject> {
		String msg = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected SoapObject doInBackground(Boolean... para) {
            // 组建参数
            String strBillData = "";
            if (ApiVersion >= 40500) {
                strBillData = CreateFlowInfoXml1(accessories);
            } else {
                strBillData = CreateFlowInfoXml(accessories);
            }
            HashMap<String, Object> args = new HashMap<String, Object>();
            // 只读时不提交单据数据
            if (ReadOnly == 1) {
                // Read-only submissions set actType 3 and blank the bill data, so only the
                // decision, opinion and user list are sent.
                args.put("actType", 3);
                strBillData = "";
            }
            args.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
            args.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
            args.put("MsgID", msgId);
            args.put("bApprove", para[0]);
            args.put("BillData", strBillData);
            args.put("AproveOpinion", et_sug.getText().toString());
            args.put("UserList", mUserList);
            args.put("version", 3);
            Log.i("flowdebug", "请求参数: " + args.toString());
            SoapObject retunContent = null;
            try {
                retunContent = ServiceHelper.Invoke("HandleUnDealAndSaveData", args, cxt);
            } catch (Exception ex) {
                msg = ex.getMessage();
            }
            // 通讯异常
            if (retunContent == null) {
                sendErrorMsg(msg);
            }
            return retunContent;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            hideLoadingBar();
            if (result == null)
                return;
            // The response is deserialized into a ResponseResult; on success its text form is what
            // IsAfterSelectedUser parses as JSON.
            String ham_remindContent = result.getProperty(0).toString();
            Log.i("xml", ham_remindContent);
            if (!TextUtils.isEmpty(ham_remindContent)) {
                try {
                    ResponseResult responseResult = XmlHelper.deResponseResultSerialize(ham_remindContent);
                    if ((OkListenerSource != null) && (responseResult != null)
                            && (responseResult.isSuccess())) {
                        ham_remindContent = responseResult.toString();
                        IsAfterSelectedUser(ham_remindContent);
                    } else
                        alert(responseResult.getErrorMessage());
                } catch (Exception e) {
                    alert(e.getMessage());
                }
            }
        }
    }

	/**
	 * Repeats the empty-opinion check for rejections, hiding the loading bar when it stops there,
	 * then asks the server whether users must be chosen.
	 */
	private void IsSelectedUser() {
		EditText text = $(EditText.class, R.id.et_sug);
		if (TextUtils.isEmpty(text.getText().toString()) && !mIsAgree) {
			alert("请填写审批意见");
			text.requestFocus();
			hideLoadingBar();
			return;
		}
		selectedUserAsync();
	}

    /**
     * Asks the server, with msgId and -2, whether this step needs chosen users. IsSelected true
     * sends message 2 carrying UserList to open the picker; false sends message 3 to submit at
     * once. A JSON parse failure is only logged.
     */
    private void selectedUserAsync() {
        WorkFlowSelectedUserAsync asyn = new WorkFlowSelectedUserAsync(cxt, msgId, -2);
        asyn.OkListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object Sender, Object Args) {
                if (Args != null) {
                    String jsonStr = Args.toString();
                    Log.i(tag, jsonStr);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        // 解析
                        try {
                            JSONObject json = new JSONObject(jsonStr);
                            if ("true".equals(String.valueOf(json
                                    .getBoolean("IsSelected")))) {
                                Message message = handler.obtainMessage();
                                message.what = 2;
                                message.obj = json.getString("UserList");
                                handler.sendMessage(message);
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
        asyn.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object Sender, Object Args) {
                Message message = handler.obtainMessage();
                message.what = 4;
                message.obj = Args;
                handler.sendMessage(message);
            }
        });
        asyn.execute();
    }

	/**
	 * Shows the loading bar and runs AsyhncApprove with the current agree flag; the rejection
	 * path, handler message 3 and the SELECTEMPLOYEE result all end here.
	 */
	private void approve() {
		loading(cxt, "正在处理...");
		AsyhncApprove aa = new AsyhncApprove();
		aa.execute(mIsAgree);
	}

	/**
	 * Parses the submission result JSON: id replaces mBillID and Return is kept in htReturn for
	 * the follow-up calls. IsSelected true means users must be chosen after submission; otherwise
	 * the screen reports success, puts success true into its intent and returns RESULT_CODE.
	 */
	private void IsAfterSelectedUser(Object obj) {
        if (obj == null)
            return;
        try {
            JSONObject json = new JSONObject(obj.toString());
            boolean isSelected = json.getBoolean("IsSelected");
            mBillID = Integer.parseInt(json.getString("id"));
            htReturn = json.getString("Return");
            if (isSelected) {
                AfterSelectedUser();
            } else {
                hideLoadingBar();
                alert("处理成功");
                // 强制关闭键盘
                hideInputSoft(et_sug);
                Intent intent = getIntent();
                intent.putExtra("success", true);
                setResult(RESULT_CODE, intent);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	private void AfterSelectedUser() {
		getSelectedUserList();
	}

	/**
	 * Fetches candidate users with htReturn, turns semicolons into commas, and opens the picker,
	 * adding the list and the aftersubmit flag only when candidates exist; the answer returns
	 * under AFTERSELECTEMPLOYEE.
	 */
	private void getSelectedUserList() {
		GetWorkFlowAfterSelectedUserListAsync asyn = new GetWorkFlowAfterSelectedUserListAsync(
				cxt, htReturn);
		asyn.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object Sender, Object Args) {
				String str = "";
				if (Args != null) {
					str = Args.toString().replace(';', ',');
				}
				Log.i(tag, "str = " + str);
				hideLoadingBar();
				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "more");
				if (!TextUtils.isEmpty(str)) {
					intent.putExtra("key", str);
					intent.putExtra("aftersubmit", true);
				}
				intent.putExtra("title", "选择用户");
				startActivityForResult(intent, AFTERSELECTEMPLOYEE);
			}
		});
		asyn.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object Sender, Object Args) {
				Message message = handler.obtainMessage();
				message.what = 4;
				message.obj = Args;
				handler.sendMessage(message);
			}
		});
		asyn.execute();
	}

	/**
	 * Older-format parser. It walks start tags below the root and classifies each by its first
	 * attribute value: -1 sets the title, detail names a section, any other value containing d is
	 * a detail field, c is a main column, and no attribute means an approval-history field.
	 * IsPhoto and AccessoryID are matched by name before that. Errors inside one element are
	 * logged and parsing continues.
	 */
	private void parseXml(String str_flowInfo) {
		try {
			Log.i("flowinfo", str_flowInfo);
			accessoryIdList = new ArrayList<String>();
			InputStream input = new ByteArrayInputStream(
					str_flowInfo.getBytes());
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(input, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			StringBuilder sb = new StringBuilder();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				try {
					int nextDepth = xmlPullParser.getDepth();
					String nodeName = "";
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							nodeName = xmlPullParser.getName();
							if (nodeName.equals("hr")) {
								sb.append("<div style='border-bottom:1px dashed gray;width:100%'></div>");
							} else if (nodeName.equals("IsPhoto")) {
								// With flag 0 and attribute 1 the photo controls show only for
								// writable to-do items and are left as they were otherwise; any
								// other combination hides them.
								String nodeid = xmlPullParser.getAttributeValue(0);
								if ((flag == 0) && (nodeid.equals("1"))) {
									if (ReadOnly == 0 && type == 1) {
										btnPhoto.setVisibility(View.VISIBLE);
										av_checkwork.setAddBtnVisible(true);
									}
								} else {
									btnPhoto.setVisibility(View.GONE);
									av_checkwork.setAddBtnVisible(false);
								}
							} else if (nodeName.equals("AccessoryID")) {
								String accessoryId1 = xmlPullParser.getAttributeValue(0);
								accessoryIdList.add(accessoryId1);
							}  else if (nextDepth != 1) {
								String ty = "";
								// An element with no attributes makes getAttributeValue(0) throw;
								// the catch turns that into an empty type, which selects the
								// approval-history branch.
								try {
								ty = xmlPullParser.getAttributeValue(0);
								}catch(Exception ex){
									ty = "";
								}
								try {
									// detail is tested before the contains-d branch because the
									// word detail itself contains a d.
									if (ty.equals("-1")) {
										title.setText(replacexml1(nodeName));
									} else if (ty.equals("detail")) {
										detailname.add(nodeName);
									} else if (ty.contains("d")) {// 明细字段，tag为d0,d1,d2,..dn
										// next() moves onto the element's text, and the loop's own
										// next() then steps past it, so the text is not handled
										// twice.
										eventType = xmlPullParser.next();
										String content = xmlPullParser.getText();
										ContentValue values = new ContentValue();
										values.setTag(replacexml1(ty));
										values.setText(replacexml1(content));
										detaillist.add(values);
									} else if (ty.equals("c")) {
										lname.add(nodeName);
										int count = xmlPullParser.getAttributeCount();
										String colID = "";
										String isEdit = "";
										String typeID = "";
										// Column attributes are read only when exactly five are
										// present: index 1 is the column ID, index 2 goes into
										// DataType and index 3 into CanEdit. Any other count
										// leaves all three empty, so the column renders as a plain
										// box and is never sent.
										if (count == 5) {
											colID = xmlPullParser
													.getAttributeValue(1);
											isEdit = xmlPullParser
													.getAttributeValue(2);
											typeID = xmlPullParser
													.getAttributeValue(3);
										}

										eventType = xmlPullParser.next();
										String bookmark = xmlPullParser.getText();
										FlowInfoContentValue values = new FlowInfoContentValue();
										values.setTital(replacexml1(nodeName));
										values.setInfoText(replacexml1(bookmark));
										values.setColID(colID);
										values.setDataType(isEdit);
										values.setCanEdit(typeID);
										list.add(values);
									} else if (ty.equals("")) {
										// Each history field adds one entry per occurrence, which
										// keeps the lists index-aligned when every record carries
										// every field; 审批结果 also removes matching entries from
										// lname and ltext.
										if (nodeName.equals("审批人")) {
											eventType = xmlPullParser.next();
											person[0] = xmlPullParser.getText();
											person1.add(replacexml1(person[0]));
										} else if (nodeName.equals("审批时间")) {
											eventType = xmlPullParser.next();
											time[0] = xmlPullParser.getText();
											time1.add(time[0]);
										} else if (nodeName.equals("意见")) {
											eventType = xmlPullParser.next();
											opinon[0] = xmlPullParser.getText();
											opinon1.add(opinon[0]);
										} else if (nodeName.equals("工作流活动")) {
											eventType = xmlPullParser.next();
											String ss = xmlPullParser.getText();
											qualifies.add(ss);
										} else if (nodeName.equals("审批结果")) {
											eventType = xmlPullParser.next();
											result1.add(replacexml1(xmlPullParser
													.getText()));
											lname.remove(nodeName);
											ltext.remove(xmlPullParser.getText());
										} else if (nodeName.equals("审批意见")) {

										} else if (nodeName.equals("职员")) {
											eventType = xmlPullParser.next();
											empids.add(xmlPullParser.getText());
										} else if (nodeName.equals("UserID")) {
											eventType = xmlPullParser.next();
											UserIDs.add(xmlPullParser.getText());
										} else if (nodeName.equals("MsgID")) {
											eventType = xmlPullParser.next();
											MsgIDs.add(xmlPullParser.getText());
										} else if (nodeName.equals("MyApplicationID")) {
											eventType = xmlPullParser.next();
											MyApplicationIDs.add(xmlPullParser.getText());
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
							break;
						case XmlPullParser.END_TAG:
							break;
						default:
							break;
					}
					eventType = xmlPullParser.next();
				} catch (IOException e) {
					Log.e("FlowParse", e.getMessage());
				}
			}
		} catch (XmlPullParserException e) {
			Log.e("FlowParse", e.getMessage());
		}
	}

	/**
	 * Newer-format parser with the same rules for photos, attachments and history, plus a section
	 * state that routes columns: after the -1 element they go to the main list, after a detail
	 * element into the current row of the current section. A subdetail element starts a new row,
	 * taking ID and EntityID from attributes 1 and 2 when exactly three are present.
	 */
	private void parseXml1(String str_flowInfo) {
		try {
			Log.i("flowinfo", str_flowInfo);
			accessoryIdList = new ArrayList<String>();
			InputStream input = new ByteArrayInputStream(
					str_flowInfo.getBytes());
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(input, "UTF-8");
			int eventType = xmlPullParser.getEventType();
			StringBuilder sb = new StringBuilder();
			// 0：尚未进入表单，1：主表字段，2：明细字段
			int section = 0;
			// These start as detached objects so a row or column appearing before its parent still
			// has a target; such entries are not in flowInfoList and are never shown or sent.
			FlowInfoBean bean = new FlowInfoBean();
			FlowInfoDetails details = new FlowInfoDetails();
			FlowInfoContentValue values = new FlowInfoContentValue();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				try {
					int nextDepth = xmlPullParser.getDepth();
					String nodeName = "";
					switch (eventType) {
						case XmlPullParser.START_DOCUMENT:
							break;
						case XmlPullParser.START_TAG:
							nodeName = xmlPullParser.getName();
							if (nodeName.equals("hr")) {
								sb.append("<div style='border-bottom:1px dashed gray;width:100%'></div>");
							} else if (nodeName.equals("IsPhoto")) {
								String nodeid = xmlPullParser.getAttributeValue(0);
								if ((flag == 0) && (nodeid.equals("1"))) {
									if (ReadOnly == 0 && type == 1) {
										btnPhoto.setVisibility(View.VISIBLE);
										av_checkwork.setAddBtnVisible(true);
									}
								} else {
									btnPhoto.setVisibility(View.GONE);
									av_checkwork.setAddBtnVisible(false);
								}
							} else if (nodeName.equals("AccessoryID")) {
								String accessoryId1 = xmlPullParser.getAttributeValue(0);
								accessoryIdList.add(accessoryId1);
							} else if (nextDepth != 1) {
								String ty = "";
								try {
									ty = xmlPullParser.getAttributeValue(0);
								} catch (Exception e) {
									ty = "";
								}
								try {
									if (ty.equals("-1")) {
										section = 1;
										title.setText(replacexml1(nodeName));
									} else if (ty.equals("detail")) {
										section = 2;
										bean = new FlowInfoBean();
										bean.setInfoName(nodeName);
										flowInfoList.add(bean);
									} else if (ty.equals("subdetail")) {
										details = new FlowInfoDetails();
										String entityID = "";
										String id = "";
										if (xmlPullParser.getAttributeCount() == 3) {
											id = xmlPullParser.getAttributeValue(1);
											entityID = xmlPullParser.getAttributeValue(2);
										}
										details.setType(ty);
										details.setID(id);
										details.setEntityID(entityID);
										bean.getDetailsList().add(details);
									} else if (ty.equals("c")) {
										int count = xmlPullParser.getAttributeCount();
										String colID = "";
										String isEdit = "";
										String typeID = "";
										String idValue = "";
										// Six attributes add idValue from index 4, the fallback ID
										// for selector columns; five give the same three fields
										// without it; other counts leave all of them empty.
										if (count == 6) {
											colID = xmlPullParser.getAttributeValue(1);
											isEdit = xmlPullParser.getAttributeValue(2);
											typeID = xmlPullParser.getAttributeValue(3);
											idValue = xmlPullParser.getAttributeValue(4);
										} else if (count == 5) {
											colID = xmlPullParser.getAttributeValue(1);
											isEdit = xmlPullParser.getAttributeValue(2);
											typeID = xmlPullParser.getAttributeValue(3);
										}
										eventType = xmlPullParser.next();
										String bookmark = xmlPullParser.getText();
										values = new FlowInfoContentValue();
										values.setTital(replacexml1(nodeName));
										values.setInfoText(replacexml1(bookmark));
										values.setColID(colID);
										values.setDataType(isEdit);
										values.setCanEdit(typeID);
										values.setIdValue(idValue);
										// Columns met while section is still 0, before the -1
										// element, are dropped.
										if (section == 1) {
											list.add(values);
										} else if (section == 2) {
											details.getDetailList().add(values);
										}
									} else if (ty.equals("")) {
										if (nodeName.equals("审批人")) {
											eventType = xmlPullParser.next();
											person[0] = xmlPullParser.getText();
											person1.add(replacexml1(person[0]));
										} else if (nodeName.equals("审批时间")) {
											eventType = xmlPullParser.next();
											time[0] = xmlPullParser.getText();
											time1.add(time[0]);
										} else if (nodeName.equals("意见")) {
											eventType = xmlPullParser.next();
											opinon[0] = xmlPullParser.getText();
											opinon1.add(opinon[0]);
										} else if (nodeName.equals("工作流活动")) {
											eventType = xmlPullParser.next();
											String ss = xmlPullParser.getText();
											qualifies.add(ss);
										} else if (nodeName.equals("审批结果")) {
											eventType = xmlPullParser.next();
											result1.add(replacexml1(xmlPullParser
													.getText()));
											lname.remove(nodeName);
											ltext.remove(xmlPullParser.getText());
										} else if (nodeName.equals("审批意见")) {

										} else if (nodeName.equals("职员")) {
											eventType = xmlPullParser.next();
											empids.add(xmlPullParser.getText());
										} else if (nodeName.equals("UserID")) {
											eventType = xmlPullParser.next();
											UserIDs.add(xmlPullParser.getText());
										} else if (nodeName.equals("MsgID")) {
											eventType = xmlPullParser.next();
											MsgIDs.add(xmlPullParser.getText());
										} else if (nodeName.equals("MyApplicationID")) {
											eventType = xmlPullParser.next();
											MyApplicationIDs.add(xmlPullParser.getText());
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
							break;
						case XmlPullParser.END_TAG:
							break;
						default:
							break;
					}
					eventType = xmlPullParser.next();
				} catch (IOException e) {
					Log.e("FlowParse", e.getMessage());
				}
			}
		} catch (XmlPullParserException e) {
			Log.e("FlowParse", e.getMessage());
		}
	}

	// 动态调整LISTVIEW高度,使用的时候直接调用这个方法就可以了;
	public void setListViewHeight(ListView listView) {
		// Sizes a list view to show every row without scrolling by summing each row's measured
		// height plus the dividers between rows. Example: three 40-pixel rows with a 2-pixel
		// divider give 120 + 2 × 2 = 124.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 读取标签文本，并移动到结束标签
	 */
	private String safeNextText(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// Returns the element's text and leaves the parser on its end tag, calling nextTag only if
		// nextText stopped on some other event.
		String result = parser.nextText();

		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.nextTag();
		}
		return result;
	}

	/**
	 * Picker and editor results are handled first, whatever the result code; camera and gallery
	 * returns are acted on only with RESULT_OK. Request codes 11 and 12 carry edited values back
	 * to views found by their generated IDs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			// Cancelling the pre-submission picker stops the approval with a message. A non-empty
			// pick replaces mUserList after turning semicolons into commas; an empty pick keeps
			// the previous value and still submits.
			case SELECTEMPLOYEE:
				if (data == null) {
					alert("没有选择用户");
					hideLoadingBar();
					return;
				}
				String ids = data.getStringExtra("id");
				if (!TextUtils.isEmpty(ids)) {
					mUserList = ids.replace(';', ',');
				}
				approve();
				break;

			// Unlike the pre-submission case, a cancelled post-submission pick still calls
			// dealSelectedUser; with mUserList empty its success callback only hides the loading
			// bar and the screen stays open.
			case AFTERSELECTEMPLOYEE:
				if (data == null) {
					alert("没有选择用户");
				}
				String str = "";
				if (data != null)
					str = data.getStringExtra("id");
				if (!TextUtils.isEmpty(str)) {
					mUserList = str.replace(';', ',');
				}
				dealSelectedUser(mBillID);
				break;

			// The screen closes only when CommunicateByEmailActivity returns Activity equal to
			// finish; without data, activity stays empty and nothing happens.
			case SELECTED_COMMUNICATE:
				String activity = "";
				if (data != null)
					activity = data.getStringExtra("Activity");
				if (activity.equals("finish")) {
					hideInputSoft(et_sug);
					setResult(RESULT_CODE);
					finish();
				}
				break;

			// 图片编辑返回
			case 6789:
				// 获取选择图片或者拍照完图片地址。
				if (data == null) {
					return;
				}
				// The image editor's url extra updates the attachment view; a missing or empty URL
				// is ignored.
				String uri = data.getStringExtra("url");
				if (uri == null || uri.equals("")) {
				} else {
					av_checkwork.updateAccessoryView(uri);
				}
				break;
			case 11:
				if (data == null) {
					return;
				}
				int viewId = data.getIntExtra("ViewId", 0);
				int viewType = data.getIntExtra("ViewType", 0);
				FlowInfoContentValue value = (FlowInfoContentValue) data.getSerializableExtra("FlowInfoContentValue");
				updataView(viewId, value, viewType);
				break;
			// Edited rows for a detail section go to the FlowInfoDetailsView1 whose generated ID
			// matches ViewId.
			case 12:
				if (data == null) {
					return;
				}
				int detailViewId = data.getIntExtra("ViewId", 0);
				ArrayList list = (ArrayList) data.getSerializableExtra("DetailsList");
				int childCount = ly_detail0.getChildCount();
				for (int i = 0; i < childCount; i++) {
					FlowInfoDetailsView1 detailsView1 = (FlowInfoDetailsView1) ly_detail0.getChildAt(i);
					if (detailViewId == detailsView1.getId()) {
						detailsView1.updateView(list);
					}
				}
				break;
            default:
                break;
        }
        //相机
		if (resultCode!=RESULT_OK)
			return;
		// Both photo sources open ImageTuyaActivity for editing under request code 6789, whose
		// result updates the attachment view: 31 resolves the path from the returned data, 30 uses
		// theLarge stored earlier by handler message 8000.
		switch (requestCode) {
			case 31:
				Intent intent3 = new Intent(cxt, ImageTuyaActivity.class);
				String temPath = getUriString(FlowInfoActivity.this, data);
				intent3.putExtra("path",temPath );
				intent3.putExtra("position", 0);
				startActivityForResult(intent3, 6789);
				break;
            case 30:
                Intent intent2 = new Intent(cxt, ImageTuyaActivity.class);
                intent2.putExtra("path", theLarge);
                intent2.putExtra("position", 0);
                startActivityForResult(intent2, 6789);
                break;
            default:
                break;
		}
	}

	/**
	 * ViewType 1 updates the main-form FlowInfoSelectBox whose ID matches; ViewType 2 hands the ID
	 * and value to every detail view, each doing its own matching.
	 */
	private void updataView(int viewId, FlowInfoContentValue value, int viewType) {
		int childCount = 0;
		if (viewType == 1) {
			childCount = ll_text.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = ll_text.getChildAt(i);
				if (viewId == child.getId()) {
					((FlowInfoSelectBox) child).updateView(value);
				}
			}
		} else if (viewType == 2) {
			childCount = ly_detail0.getChildCount();
			for (int i = 0; i < childCount; i++) {
				FlowInfoDetailsView detailsView = (FlowInfoDetailsView) ly_detail0.getChildAt(i);
				detailsView.updateView(viewId, value);
			}
		}
	}


	/**
	 * Sends the post-submission choice with msgId, EntityID, the bill ID from the submission
	 * response, mUserList and htReturn. Success finishes with success true only when users were
	 * chosen; failure shows the error through handler message 4.
	 */
	private void dealSelectedUser(int id) {
		loading(cxt, "正在处理...");
		WorkFlowAfterSelectedUserAsync asyn = new WorkFlowAfterSelectedUserAsync(cxt, msgId, EntityID, id, mUserList, htReturn);
		asyn.OkListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object Sender, Object Args) {
				if (!TextUtils.isEmpty(mUserList)) {
					hideLoadingBar();
					alert("处理成功");
					// 强制关闭键盘
					hideInputSoft(et_sug);
					Intent intent = getIntent();
					intent.putExtra("success", true);
					setResult(RESULT_CODE, intent);
					finish();
				} else {
					hideLoadingBar();
				}
			}
		});
		asyn.FailedListenerSource.addListener(new MyEventListener() {

			@Override
			public void doEvent(Object Sender, Object Args) {
				Message message = handler.obtainMessage();
				message.what = 4;
				message.obj = Args;
				handler.sendMessage(message);
			}
		});
		asyn.execute();
	}

	/**
	 * 工作流中动态创建下拉列表(新流程)
	 *
	 * @param value
	 */
	private void createDropdownListView(final FlowInfoContentValue value,String entityId) {
		// Adds a dropdown for the handling-result column and fills it with the items
		// GetTypeByEntityAsync returns for the given entity ID. retifyStatus becomes the stored
		// text after its first hyphen, trimmed; for example 3 - Done gives Done, and text with no
		// hyphen is kept whole because indexOf returns -1 and the substring starts at 0. The
		// dropdown then preselects that text.
		String colID = value.getColID();
		String currentValue = value.getInfoText() == null ? "" : value.getInfoText();
		String title = value.getTital();
		retifyStatus = currentValue.substring(currentValue.indexOf("-") + 1).trim();
		final DropdownListView dropdownListView = new DropdownListView(cxt,value);

		if (title != null) {
			dropdownListView.setTitle(title);
		}
		dropdownListView.setTitleWidthDip(90);
		ll_text.addView(dropdownListView);
		Log.i("colID = ", colID);

        // The entity ID string must parse as an integer. Items load asynchronously, so the
        // dropdown is empty until the success callback binds them; failures go to handler message
        // 4.
        GetTypeByEntityAsync asyn = new GetTypeByEntityAsync(cxt, Integer.parseInt(entityId));
        asyn.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object Sender, Object Args) {
                if (Args != null) {
                    try {
                        Log.i("GetTypeByEntityAsync", Args.toString());
                        CommonItems items = XmlHelper
                                .deCommonItemsSerialize(Args.toString());
                        if (items != null) {
                            List<CommonItem> commonItems = items.getItems();
                            if (commonItems != null && commonItems.size() > 0) {
                                dropdownListView.bindData(commonItems);
                                Log.i("GetTypeByEntityAsync", "substring = " + retifyStatus);
                                // 默认显示表单返回的内容
                                dropdownListView.setSpinnerItemSelectedByValue(retifyStatus);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        asyn.FailedListenerSource.addListener(new MyEventListener() {

            @Override
            public void doEvent(Object Sender, Object Args) {
                Message message = handler.obtainMessage();
                message.what = 4;
                message.obj = Args;
                handler.sendMessage(message);
            }
        });
        asyn.execute();
    }

    /**
     * Masks %, *, #, &, ¥, @ and parentheses with placeholder words before the XML reaches the
     * pull parser, so a bare & in server text does not break parsing. replacexml1 reverses it; for
     * example A&B(1) is masked for parsing and restored to A&B(1) before display or upload.
     */
    public String replacexml(String str_flowInfo) {
        if (str_flowInfo != null) {
            str_flowInfo = str_flowInfo.replace("%", "极致百分号")
                    .replace("*", "极致乘号").replace("#", "极致井号")
                    .replace("&", "极致与号").replace("¥", "极致币别符")
                    .replace("@", "极致艾特号").replace("(", "极致左括号")
                    .replace(")", "极致右括号");
        }
        return str_flowInfo;
    }

    /**
     * Undoes replacexml word by word in the same order; null input returns null.
     */
    public String replacexml1(String str_flowInfo) {
        if (str_flowInfo != null) {
            str_flowInfo = str_flowInfo.replace("极致百分号", "%")
                    .replace("极致乘号", "*").replace("极致井号", "#")
                    .replace("极致与号", "&").replace("极致币别符", "¥")
                    .replace("极致艾特号", "@").replace("极致左括号", "(")
                    .replace("极致右括号", ")");
        }
        return str_flowInfo;
    }
}
