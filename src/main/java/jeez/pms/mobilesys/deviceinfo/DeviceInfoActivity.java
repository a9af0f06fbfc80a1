/*
 * Shows a scanned device or inspection point in a header, with collapsible sections below that
 * list related records fetched from the server page by page. onCreate either sends a scan code to
 * the server and parses the reply into a ScanEntity, or takes a ScanEntity from the intent; both
 * paths reach getDataType, which sets codeType and requests the per-section record counts. The
 * count reply goes through handler cases 1 or 2, then filldata fills the header and message 15
 * builds the sectioned adapter. Expanding a section calls getChildData, which requests a page
 * using that section's max-TempID cursor; the reply is appended to the section's list and a
 * handler message puts the list into the adapter. A "loadmore" broadcast requests the next page,
 * and message 4 ends the waiting state on any failure.
 */
package jeez.pms.mobilesys.deviceinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jeez.pms.adapter.CheckRecordAdapter;
import jeez.pms.adapter.DeviceInfoSectionedAdapter;
import jeez.pms.adapter.MaintainPlanAdapter;
import jeez.pms.adapter.MaintainRecordAdapter;
import jeez.pms.adapter.RepairRecordAdapter;
import jeez.pms.adapter.ScanRecordAdapter;
import jeez.pms.asynctask.GetEquipCheckRecordAsync;
import jeez.pms.asynctask.GetEquipRelatedCountInfoAsync;
import jeez.pms.asynctask.GetMaintainPlanAsync;
import jeez.pms.asynctask.GetMaintainRecordAsync;
import jeez.pms.asynctask.GetPointRelatedCountInfoAsync;
import jeez.pms.asynctask.GetRepairRecordAsync;
import jeez.pms.asynctask.GetScanInfoAsync;
import jeez.pms.asynctask.GetScanRecordAsync;
import jeez.pms.bean.EquipCheckRecord;
import jeez.pms.bean.EquipCheckRecordBill;
import jeez.pms.bean.MaintainPlanBill;
import jeez.pms.bean.MaintainRecord;
import jeez.pms.bean.MaintainRecordBill;
import jeez.pms.bean.Maintain_Plan;
import jeez.pms.bean.PointRelatedCount;
import jeez.pms.bean.RelatedCountInfo;
import jeez.pms.bean.RepairRecord;
import jeez.pms.bean.RepairRecordBill;
import jeez.pms.bean.ScanEntity;
import jeez.pms.bean.ScanRecord;
import jeez.pms.bean.ScanRecordBill;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.DeviceActivity;
import jeez.pms.mobilesys.DeviceMaintainActivity;
import jeez.pms.mobilesys.FlowInfoActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.inspection.FreeInspectionActivity;
import jeez.pms.mobilesys.pinnedheaderlistview.PinnedHeaderListView;

/**
 * 设备信息-数据显示
 */
public class DeviceInfoActivity extends BaseActivity implements
		OnClickListener {

	// 自订义变量
	private Context cxt;
	/**
	 * Set from the "ScanCode" extra; when present, the entity is fetched from the server instead
	 * of being read from the intent.
	 */
	private String scanCode;

	/**
	 * Source of all header text; set either from the intent extra or from the parsed server reply,
	 * read by filldata, and passed on to the detail screen.
	 */
	private ScanEntity scanEntity;
	private int businessType; // 业务类型
	/**
	 * 1 means a device code and 2 means an inspection point code; it decides which sections exist
	 * and which list section 0 maps to.
	 */
	private int codeType; // 二维码类型
	/**
	 * Used for the device requests of sections 1 to 4, and for section 0 when codeType is 1.
	 */
	private int deviceID;
	/**
	 * Used only for the point's scan record request behind section 0 when codeType is 2.
	 */
	private int pointID;

	/**
	 * Holds one ListView header (device_info_head) plus the pinned section headers that the
	 * adapter supplies.
	 */
	private PinnedHeaderListView pinnedListView;

	/**
	 * Progress bar of the section last clicked through onSectionClick; it stays null until such a
	 * click, so the handler checks it before hiding it.
	 */
	private ProgressBar groupPb;

	/**
	 * Null until message 15 arrives, so every handler case that touches it checks for null first;
	 * its status map records whether a section is expanded and its datas map holds each section's
	 * rows.
	 */
	private DeviceInfoSectionedAdapter sectionedAdapter;

	// 保养计划数据
	private MaintainPlanAdapter maintainPlanAdapter;
	/**
	 * Grows by one page per successful reply; the same list object is put into the adapter, so a
	 * refresh shows every page loaded so far.
	 */
	private List<MaintainPlanBill> maintainPlanList = new ArrayList<MaintainPlanBill>();
	/**
	 * Paging cursor: the TempID of the last bill of the last page, sent with the next request; 0
	 * asks for the first page. If a page ended at TempID 37, the next request sends 37. Reset to 0
	 * on collapse.
	 */
	private int maintainPlanMaxID;
	// 保养记录数据
	private MaintainRecordAdapter maintainRecordAdapter;
	private List<MaintainRecordBill> maintainRecordList = new ArrayList<MaintainRecordBill>();
	/**
	 * Same cursor scheme as maintainPlanMaxID, for the maintenance record section.
	 */
	private int maintainRecordMaxID;
	// 点检记录数据
	private CheckRecordAdapter checkRecordAdapter;
	private List<EquipCheckRecordBill> checkRecordList = new ArrayList<EquipCheckRecordBill>();
	/**
	 * Same cursor scheme as maintainPlanMaxID, for the check record section.
	 */
	private int checkRecordMaxID;
	// 维修记录数据
	private RepairRecordAdapter repairRecordAdapter;
	private List<RepairRecordBill> repairRecordList = new ArrayList<RepairRecordBill>();
	/**
	 * Same cursor scheme as maintainPlanMaxID, for the repair record section.
	 */
	private int repairRecordMaxID;
	// 巡检记录数据
	private ScanRecordAdapter scanRecordAdapter;
	private List<ScanRecordBill> scanRecordList = new ArrayList<ScanRecordBill>();
	/**
	 * Same cursor scheme, shared by the point's section 0 and the device's section 4, since both
	 * load scan records into scanRecordList.
	 */
	private int scanRecordMaxID;

	/**
	 * Section counts in section order, handed to the adapter on message 15. The device path
	 * appends five values: plan, check, maintenance record, repair and scan. The point path
	 * appends only the scan count.
	 */
	private List countList = new ArrayList();
	/**
	 * Created on the main thread during field setup, so it runs there; worker threads hand it
	 * results by message number.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// 1 and 2 carry counts, 4 ends a wait after failure, 5, 7, 9, 11 and 13 show a
			// section's rows, and 15 builds the adapter.
			switch (msg.what) {
			case 1: // 获取扫码关联相关表(设备)
				// The order of these five adds must match the section indices 0 to 4 used by
				// getChildData and the datas.put calls below.
				RelatedCountInfo entity = (RelatedCountInfo) msg.obj;
				countList.add(entity.getMaintainPlanCount());
				countList.add(entity.getCheckRecordCount());
				countList.add(entity.getMaintainRecordCount());
				countList.add(entity.getRepairRecordCount());
				countList.add(entity.getScanRecordCount());
				filldata();
				break;

			case 2: // 获取扫码关联相关表(节点)
				// For a point only one section exists, so a single count is stored and section 0
				// shows scan records.
				PointRelatedCount entity2 = (PointRelatedCount) msg.obj;
				countList.add(entity2.getScanRecordCount());
				filldata();
				break;

			case 4:
				// Sent on every failed or empty fetch; it clears the spinner and re-enables the
				// list, which was disabled when the section began expanding.
				if (groupPb != null && groupPb.getVisibility() == View.VISIBLE) {
					groupPb.setVisibility(View.GONE);
				}

				if (sectionedAdapter != null) {
					// 修改listadapter值
					sectionedAdapter.notifyDataSetChanged();
				}
				pinnedListView.setEnabled(true);
				break;

			case 5: // 获取保养计划数据
				// Index 0 is the device's maintenance plan section; for a point, section 0 is
				// filled by case 13 instead.
				if (sectionedAdapter != null) {
					// 修改listadapter值
					sectionedAdapter.datas.put(0, maintainPlanList);
					sectionedAdapter.notifyDataSetChanged();
				}
				if (groupPb != null) {
					groupPb.setVisibility(View.GONE);
				}
				pinnedListView.setEnabled(true);
				break;

			case 7: // 获取点检记录数据
				if (sectionedAdapter != null) {
					// 修改listadapter值
					sectionedAdapter.datas.put(1, checkRecordList);
					sectionedAdapter.notifyDataSetChanged();
				}
				if (groupPb != null) {
					groupPb.setVisibility(View.GONE);
				}
				pinnedListView.setEnabled(true);
				break;

			case 9: // 获取保养记录数据
				if (sectionedAdapter != null) {
					// 修改listadapter值
					sectionedAdapter.datas.put(2, maintainRecordList);
					sectionedAdapter.notifyDataSetChanged();
				}
				if (groupPb != null) {
					groupPb.setVisibility(View.GONE);
				}
				pinnedListView.setEnabled(true);
				break;

			case 11: // 获取维修记录数据
				if (sectionedAdapter != null) {
					// 修改listadapter值
					sectionedAdapter.datas.put(3, repairRecordList);
					sectionedAdapter.notifyDataSetChanged();
				}
				if (groupPb != null) {
					groupPb.setVisibility(View.GONE);
				}
				pinnedListView.setEnabled(true);
				break;

			case 13: // 获取巡检记录数据
				// Scan records go to section 4 for a device and to section 0 for a point, matching
				// the request made in getChildData.
				if (codeType == 1) { // 扫描设备二维码
					if (sectionedAdapter != null) {
						// 修改listadapter值
						sectionedAdapter.datas.put(4, scanRecordList);
						sectionedAdapter.notifyDataSetChanged();
					}
				} else if (codeType == 2) { // 扫描节点二维码
					if (sectionedAdapter != null) {
						// 修改listadapter值
						sectionedAdapter.datas.put(0, scanRecordList);
						sectionedAdapter.notifyDataSetChanged();
					}
				}
				if (groupPb != null) {
					groupPb.setVisibility(View.GONE);
				}
				pinnedListView.setEnabled(true);
				break;

			// 最后填充listview
			case 15:
				// 设备相关数量数据
				sectionedAdapter = new DeviceInfoSectionedAdapter(cxt, countList,
						codeType);
				// The adapter is built only after the counts arrive, so the section headers are
				// created with their counts already known.
				pinnedListView.setAdapter(sectionedAdapter);
				break;
			}

			// Runs after every message, including 15, which filldata sends after already hiding
			// the loading bar once.
			hideLoadingBar();// 隐藏Loading
		}
	};

	// 自订义控件
	private TextView tv_device_detail, tv_device_code, tv_responsible,
			tv_device_type, tv_device_name, tv_address_key, tv_address_value,
			tv_inspection_date, tv_device_code_key, title, tv_run_status;
	private ImageButton bt_back;

	private LinearLayout device_info_head;// 整个头部
	private LinearLayout ll_address, ll_responsible, ll_device_code,
			ll_inspection_date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature has to be requested before setContentView, or Android throws an
		// exception.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_device_info);
		CommonHelper.initSystemBar(this);
		// cxt must be set before initview, which uses it for the dp-to-pixel conversions of the
		// header button.
		cxt = DeviceInfoActivity.this;

		// Hidden again by filldata or by the handler once the first reply comes in.
		loading(this, "请稍候...");// 显示Loading
		// 初始化控件
		initview();
		// 设定监听
		setlistener();

		// The extras carry either a "ScanCode" string or a serialized "ScanEntity"; the scan code
		// is checked first.
		Bundle onResultForData = getIntent().getExtras();
		if (onResultForData != null) {
			if (!onResultForData.isEmpty()) {

				scanCode = onResultForData.getString("ScanCode");
				if (scanCode != null) {
					getScanData(scanCode);
				} else {// 从其他activity跳转来
					scanEntity = (ScanEntity) onResultForData
							.getSerializable("ScanEntity");
					// No server lookup is needed here, since the entity arrives already filled.
					getDataType(scanEntity);
				}
			}
		}

		// 注册广播接收者
		// 创建一个意图过滤器
		IntentFilter filter = new IntentFilter();
		// 设置一个能接收的key
		filter.addAction("loadmore");
		// Lets other screens ask for the next page of a section; it is unregistered in onDestroy.
		MyBroadCast = new MyBroadCast();
		// 注册广播接收者
		registerReceiver(MyBroadCast, filter);

	}

	// 初始化
	private void initview() {
		pinnedListView = (PinnedHeaderListView) findViewById(R.id.pinnedListView);
		device_info_head = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.device_info_head, null);
		// On older Android versions addHeaderView has to be called before setAdapter, and here the
		// adapter is set only later, on message 15.
		pinnedListView.addHeaderView(device_info_head);

		// 设置序数 = ListView-header数+1
		pinnedListView.setHeadsCount(1);
		// 设置HeadRightButton(间距值可调)
		pinnedListView.setHeadRightButtonParams(
				CommonUtils.dip2px(cxt, 60), CommonUtils.dip2px(cxt, 30),
				CommonUtils.dip2px(cxt, 10), CommonUtils.dip2px(cxt, 10));

		title = $(TextView.class, R.id.titlestring);
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);

		tv_device_name = $(TextView.class, R.id.tv_device_name);
		tv_device_type = $(TextView.class, R.id.tv_device_type);
		tv_run_status = $(TextView.class, R.id.tv_run_status);
		ll_device_code = $(LinearLayout.class, R.id.ll_device_code);
		ll_responsible = $(LinearLayout.class, R.id.ll_responsible);
		ll_inspection_date = $(LinearLayout.class, R.id.ll_inspection_date);
		ll_address = $(LinearLayout.class, R.id.ll_address);
		tv_device_code_key = $(TextView.class, R.id.tv_device_code_key);
		tv_device_code = $(TextView.class, R.id.tv_device_code_value);
		tv_responsible = $(TextView.class, R.id.tv_responsible_value);
		tv_inspection_date = $(TextView.class, R.id.tv_inspection_date_value);
		tv_address_key = $(TextView.class, R.id.tv_address_key);
		tv_address_value = $(TextView.class, R.id.tv_address_value);
		tv_device_detail = $(TextView.class, R.id.tv_device_detail);

		// 拦截头部点击
		device_info_head.setOnClickListener(new OnClickListener() {
			// Left empty on purpose: having a click listener makes the header absorb taps, so they
			// are not passed on as list clicks.
			@Override
			public void onClick(View arg0) {

			}
		});

		// 为section添加点击监听器
		pinnedListView
				.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
					@Override
					public void onSectionClick(AdapterView<?> parent,
							View section, int sectionPosition, long id) {
						// This view is what handler cases 4 to 13 later hide when the request
						// ends.
						groupPb = (ProgressBar) section.findViewById(R.id.pb);

						// A status of true means expanded, false means collapsed, and null means
						// the section has never been opened.
						Boolean isExpand = sectionedAdapter.status
								.get(sectionPosition);
						if (isExpand != null) {
							if (isExpand) {
								Log.i("DeviceInfoActivity", "section = "
										+ sectionPosition + ", 闭合");
								// Collapsing drops the rows and resets that section's list and
								// cursor, so the next expand starts again from the first page.
								sectionedAdapter.datas.remove(sectionPosition);
								// 清除list数据
								clearListData(sectionPosition);
								sectionedAdapter.status.put(sectionPosition, !isExpand);
								// 修改listadapter值
								sectionedAdapter.notifyDataSetChanged();
							} else {
								Log.i("DeviceInfoActivity", "section = "
										+ sectionPosition + ", 展开");
								// The list stays disabled until a data message or message 4
								// re-enables it, which blocks double taps while a request is
								// pending.
								groupPb.setVisibility(View.VISIBLE);
								pinnedListView.setEnabled(false);
								sectionedAdapter.status.put(sectionPosition,
										!isExpand);
								// 获取数据
								getChildData(sectionPosition);
							}
						} else {// 初始map size=0
							Log.i("DeviceInfoActivity", "section = "
									+ sectionPosition + ", 展开");
							// The first expansion of a section takes the same path as re-expanding
							// a collapsed one.
							groupPb.setVisibility(View.VISIBLE);
							pinnedListView.setEnabled(false);
							sectionedAdapter.status.put(sectionPosition, true);
							// 获取数据
							getChildData(sectionPosition);
						}
					}

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int section, int position, long id) {

						// Each position indexes that section's accumulated list, so the row order
						// must match the order in which the pages were appended.
						switch (section) {
						case 0: // 维护计划
							// For a point, section 0 holds scan records, so the tap opens the
							// inspection detail instead of a plan flow.
							if (codeType == 2) {// 节点
								Intent intent3 = new Intent(cxt,
										InspectionInfo.class);
								intent3.putExtra("scanRecord", (Serializable) scanRecordList.get(position));
								startActivity(intent3);
							} else {// 设备
								int mId = maintainPlanList.get(position)
										.getMsgId();
								// A msgId of 0 means the bill has no linked flow, so the user is
								// alerted and nothing opens.
								if (mId == 0) {
									alert("该单据没有相关数据");
									return;
								}
								Intent intent = new Intent(cxt,
										FlowInfoActivity.class);
								intent.putExtra("msgId", mId);
								Log.d("DeviceInfoActivity", "msgId = " + mId);
								startActivity(intent);
							}
							break;
						case 1: // 点检记录
							int msgId = checkRecordList.get(position)
									.getMsgId();
							if (msgId == 0) {
								alert("该单据没有相关数据");
								return;
							}
							Intent intent = new Intent(cxt, FlowInfoActivity.class);
							intent.putExtra("msgId", msgId);
							Log.d("DeviceInfoActivity", "msgId = " + msgId);
							startActivity(intent);
							break;
						case 2: // 保养记录
							Intent intent2 = new Intent(cxt,
									MaintainRecordDetailInfo.class);
							// The detail screen gets the bill ID and the plan content of the
							// tapped record.
							intent2.putExtra("BillID", maintainRecordList.get(position).getBillID());
							intent2.putExtra("NowPlanCon", maintainRecordList.get(position).getContent());
							startActivity(intent2);
							break;
						case 3: // 维修记录
							Intent intent4 = new Intent(cxt, EquipmentDetailInfo.class);
							intent4.putExtra("BillID", repairRecordList.get(position).getBillID());
							// The device code is read from the header text, which filldata set
							// from scanEntity.
							intent4.putExtra("DeviceCode", tv_device_code.getText().toString());
							startActivity(intent4);
							break;
						case 4: // 巡检记录
							Intent intent3 = new Intent(cxt, InspectionInfo.class);
							intent3.putExtra("scanRecord", (Serializable) scanRecordList.get(position));
							startActivity(intent3);
							break;
						}
					}
				});

		// 为section右侧按钮设置点击监听
		pinnedListView
				.setOnHeaderClickListener(new PinnedHeaderListView.OnHeaderClickListener() {
					@Override
					public void headerViewClick(int sectionPosition,
							int position, int id) {
						// id 0 is a tap on the header body and toggles the section, while id 1 is
						// its right-hand plus button. This path does not set groupPb or disable
						// the list.
						if (id == 0) { // headerView 部位
							Boolean isExpand = sectionedAdapter.status
									.get(sectionPosition);
							if (isExpand != null) {
								if (isExpand) {
									Log.i("DeviceInfoActivity",
											"HeaderClick-section = "
													+ sectionPosition + ", 闭合");
									sectionedAdapter.status.put(sectionPosition,
											!isExpand);
									sectionedAdapter.datas
											.remove(sectionPosition);
									// 清除list数据
									clearListData(sectionPosition);
									// 修改listadapter值
									sectionedAdapter.notifyDataSetChanged();
									// After collapsing, the list scrolls back to the header that
									// was tapped.
									pinnedListView.setSelection(position);
								} else {
									Log.i("DeviceInfoActivity",
											"HeaderClick-section = "
													+ sectionPosition + ", 展开");
									sectionedAdapter.status.put(sectionPosition,
											!isExpand);
									// 获取数据
									getChildData(sectionPosition);
								}
							} else {// 初始map size=0
								Log.i("DeviceInfoActivity",
										"HeaderClick-section = "
												+ sectionPosition + ", 展开");
								sectionedAdapter.status.put(sectionPosition,
										true);
								// 获取数据
								getChildData(sectionPosition);
							}

						} else if (id == 1) { // headerView 右侧+按钮

							// The plus button opens a screen for creating a new record. Section 1
							// has no action, and section 0 acts only for a point.
							switch (sectionPosition) {
							case 0: // 维护计划
								if (codeType == 2) {// 节点
									Intent intent3 = new Intent(cxt, FreeInspectionActivity.class);
									cxt.startActivity(intent3);
								}
								break;

							case 2: // 保养记录
								Intent intent2 = new Intent(cxt, DeviceMaintainActivity.class);
								cxt.startActivity(intent2);
								break;

							case 3: // 维修记录
								Intent intent4 = new Intent(cxt, DeviceActivity.class);
								cxt.startActivity(intent4);
								break;

							case 4: // 巡检记录
								Intent intent = new Intent(cxt, FreeInspectionActivity.class);
								cxt.startActivity(intent);
								break;
							}
						}
					}
				});
	}

	// 清除listview加载的数据
	protected void clearListData(int sectionPosition) {
		// Section 0 clears the plan list for a device or the scan list for a point, matching what
		// getChildData loads there.
		switch (sectionPosition) {
		case 0: // 保养计划
			if (codeType == 1) { // 设备
				maintainPlanList.clear();
				// TempID值相关重置0
				maintainPlanMaxID = 0;
			} else if (codeType == 2) { // 节点
				scanRecordList.clear();
				// TempID值相关重置0
				scanRecordMaxID = 0;
			}
			break;

		case 1: // 点检记录
			checkRecordList.clear();
			// TempID值相关重置0
			checkRecordMaxID = 0;
			break;

		case 2: // 保养记录
			maintainRecordList.clear();
			// TempID值相关重置0
			maintainRecordMaxID = 0;
			break;

		case 3: // 维修记录
			repairRecordList.clear();
			// TempID值相关重置0
			repairRecordMaxID = 0;
			break;

		case 4: // 巡检记录
			scanRecordList.clear();
			// TempID值相关重置0
			scanRecordMaxID = 0;
			break;
		}
	}

	/**
	 * 按组(section)获取相关数据
	 */
	private void getChildData(int sectionPosition) {
		// Each request sends the section's current cursor, so a first expansion (cursor 0) gets
		// page one and a "loadmore" call gets the next page.
		switch (sectionPosition) {
		case 0: // 维护计划
			if (codeType == 1) { // 设备
				getMaintainPlan(deviceID, maintainPlanMaxID);
			} else if (codeType == 2) { // 节点
				// The point request passes 1 as its second argument and the device request for
				// section 4 passes 0; both fill scanRecordList.
				getScanRecord(pointID, 1, scanRecordMaxID);
			}
			break;

		case 1: // 点检记录
			getEquipCheckRecord(deviceID, checkRecordMaxID);
			break;

		case 2: // 保养记录
			getMaintainRecord(deviceID, maintainRecordMaxID);
			break;

		case 3: // 维修记录
			getRepairRecord(deviceID, repairRecordMaxID);
			break;

		case 4: // 巡检记录
			getScanRecord(deviceID, 0, scanRecordMaxID);
			break;
		}
	}

	/**
	 * 因为2维码的不同, 有相应的调用方法
	 */
	private void getDataType(ScanEntity entity) {
		// Any codeType other than 1 or 2 sends no count request, so the screen is never filled.
		codeType = entity.getCodeType();
		Log.i("DeviceInfoActivity", "codeType = " + codeType);

		if (codeType == 1) { // 设备
			deviceID = entity.getDeviceID();
			getEquipRelatedCount(deviceID);
		} else if (codeType == 2) { // 节点
			pointID = entity.getPointID();
			getPointRelatedCount(pointID);
		}
	}

	private void filldata() {
		// 填充部分公共内容
		if (codeType == 1) { // 设备
			// The device layout shows type with organization, run status, the responsible person,
			// the last check date, and the detail link.
			tv_device_name.setText(scanEntity.getDeviceName());
			tv_device_type.setText(scanEntity.getDeviceType() + "  "
					+ scanEntity.getOrganization());
			tv_device_code.setText(scanEntity.getNumber());
			tv_run_status.setText(scanEntity.getRunStatus());

			tv_responsible.setText(scanEntity.getEmployee());
			tv_inspection_date.setText(scanEntity.getLastCheckDate());
			tv_address_value.setText(scanEntity.getAddress());

			title.setText("设备信息");
			tv_device_detail.setVisibility(View.VISIBLE);
		} else if (codeType == 2) { // 节点
			// The point layout reuses the device fields, hides the responsible and inspection date
			// rows, and relabels the code and address keys.
			tv_device_name.setText(scanEntity.getPointName());
			tv_device_type.setText(scanEntity.getOrganization());
			tv_device_code.setText(scanEntity.getNumber());
			tv_address_key.setText("地址:");
			tv_address_value.setText(scanEntity.getAddress());

			ll_responsible.setVisibility(View.GONE);
			ll_inspection_date.setVisibility(View.GONE);

			title.setText("巡检节点");
			tv_device_code_key.setText("节点代码:");

			tv_device_detail.setVisibility(View.GONE);
		}

		// Message 15 is sent only after the header is filled, so the adapter is built after the
		// counts are stored.
		hideLoadingBar();// 隐藏Loading

		// 填充listview
		handler.sendEmptyMessage(15);
	}

	// 设定监听
	private void setlistener() {
		// Both views are handled in onClick through a switch on their view IDs.
		bt_back.setOnClickListener(this);
		tv_device_detail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		case R.id.tv_device_detail: // 设备详情
			// The detail screen receives the whole ScanEntity through the bundle, so it needs no
			// new server request.
			Bundle bundle = new Bundle();
			bundle.putSerializable("ScanEntity", scanEntity);
			Intent intent = new Intent(cxt, DeviceInfoDetailActivity.class);
			intent.putExtras(bundle);
			cxt.startActivity(intent);
			break;
		}
	}

	/**
	 * 向服务器端获取设备信息
	 */
	private void getScanData(String scancode) {
		// The reply is XML that XmlHelper turns into a ScanEntity.
		GetScanInfoAsync async = new GetScanInfoAsync(cxt, scancode, 1);
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object s, Object event) {
				if (event != null) {
					String str = event.toString();

					Log.i("DeviceInfoActivity", str);

					if (!TextUtils.isEmpty(str)) {
						try {
							// A parse error falls to the catch block, which sends message 4; on
							// success getDataType goes on to the count request.
							scanEntity = XmlHelper.deScanEntitySerialize(str);
							handler.obtainMessage().obj = scanEntity;
							Log.i("DeviceInfoActivity", "businessType = "
									+ scanEntity.getBusinessType());
							getDataType(scanEntity);
						} catch (Exception e) {
							handler.sendEmptyMessage(4);
							e.printStackTrace();
						}
					}
				}
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object s, Object event) {
				handler.sendEmptyMessage(4);
				// The failure event is logged with its message text.
				Log.e("DeviceInfoActivity", event.toString());
			}
		});
		async.execute();
	}

	/**
	 * 获取扫码关联相关表
	 */
	private void getEquipRelatedCount(int deviceID) { // 设备
		// The reply is parsed on the listener's thread and handed to the main thread as message 1.
		GetEquipRelatedCountInfoAsync async = new GetEquipRelatedCountInfoAsync(
				cxt, deviceID);
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object s, Object event) {
				if (event != null) {
					String str = event.toString();

					Log.i("DeviceInfoActivity", str);

					if (!TextUtils.isEmpty(str)) {
						try {
							RelatedCountInfo entity = XmlHelper
									.deRelatedCountInfoSerialize(str);
							Message msg = handler.obtainMessage();
							msg.obj = entity;
							msg.what = 1;
							// This reply fills case 1. If parsing fails here, the stack trace is
							// printed and message 4 closes the waiting state.
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(4);
						}
					}
				}
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object s, Object event) {
				handler.sendEmptyMessage(4);
			}
		});
		async.execute();
	}

	/**
	 * 获取扫码关联相关表
	 */
	private void getPointRelatedCount(int pointID) { // 节点
		// Same flow as getEquipRelatedCount, but the parsed PointRelatedCount goes to handler case
		// 2.
		GetPointRelatedCountInfoAsync async = new GetPointRelatedCountInfoAsync(
				cxt, pointID);
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object s, Object event) {
				if (event != null) {
					String str = event.toString();

					Log.i("DeviceInfoActivity", str);

					if (!TextUtils.isEmpty(str)) {
						try {
							PointRelatedCount entity = XmlHelper
									.dePointRelatedCountSerialize(str);
							// The parsed entity travels in msg.obj, and case 2 reads it back with
							// a cast.
							Message msg = handler.obtainMessage();
							msg.obj = entity;
							msg.what = 2;
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(4);
						}
					}
				}
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object s, Object event) {
				handler.sendEmptyMessage(4);
			}
		});
		async.execute();
	}

	/**
	 * 获取保养计划数据
	 */
	private void getMaintainPlan(int deviceID, int TempID) {
		// TempID is the cursor: 0 for the first page, otherwise the last TempID already loaded.
		GetMaintainPlanAsync async = new GetMaintainPlanAsync(cxt, deviceID,
				TempID);
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object s, final Object event) {
				// Parsing runs on a fresh worker thread; the shared fields are changed only inside
				// handler.post, on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (event != null) {
							String str = event.toString();

							Log.i("DeviceInfoActivity", str);

							if (!TextUtils.isEmpty(str)) {
								try {
									Maintain_Plan mp = XmlHelper
											.deMaintain_PlanSerialize(str);
									mp.getIsDownloaded();
									final List<MaintainPlanBill> mpbList = mp
											.getBills().getList();
									// 最大maxTempID导出赋值
									final int maxID = mpbList
											.get(mpbList.size() - 1)
											.getTempID();
									handler.post(new Runnable() {
										@Override
										public void run() {
											// Boolean.TRUE.equals also treats a null status as
											// collapsed. A reply that arrives after section 0 was
											// closed is dropped rather than added to the cleared
											// list.
											if (sectionedAdapter == null || !Boolean.TRUE.equals(sectionedAdapter.status.get(0))) {
												handler.sendEmptyMessage(4);
												return;
											}
											// The cursor and the list are updated together, so the
											// next request continues after the rows just added.
											maintainPlanMaxID = maxID;
											// 将每页拉取的数据加入到集合中
											maintainPlanList.addAll(mpbList);

											// Case 5 puts the grown list into section 0 and
											// refreshes.
											handler.sendEmptyMessage(5);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();

									handler.sendEmptyMessage(4);
								}
							} else {
								handler.sendEmptyMessage(4);
							}
						} else {
							// A null or empty result counts as a failure.
							handler.sendEmptyMessage(4);
						}
					}
				}).start();
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object s, Object event) {
				handler.sendEmptyMessage(4);
			}
		});
		async.execute();
	}

	/**
	 * 获取点检记录
	 */
	private void getEquipCheckRecord(int deviceID, int TempID) {
		GetEquipCheckRecordAsync async = new GetEquipCheckRecordAsync(cxt,
				deviceID, TempID);
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object s, final Object event) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (event != null) {
							String str = event.toString();

							Log.i("DeviceInfoActivity", str);

							if (!TextUtils.isEmpty(str)) {
								try {
									EquipCheckRecord ecr = XmlHelper
											.deEquipCheckRecordSerialize(str);
									ecr.getIsDownloaded();
									// Here the list and cursor are updated on this worker thread
									// itself, then message 7 has the main thread show section 1.
									List<EquipCheckRecordBill> mpbList = ecr
											.getBills().getList();

									// 最大maxTempID导出赋值
									checkRecordMaxID = mpbList
											.get(mpbList.size() - 1)
											.getTempID();
									// 将每页拉取的数据加入到集合中
									checkRecordList.addAll(mpbList);

									handler.sendEmptyMessage(7);
								} catch (Exception e) {
									e.printStackTrace();

									handler.sendEmptyMessage(4);
								}
							} else {
								handler.sendEmptyMessage(4);
							}
						} else {
							handler.sendEmptyMessage(4);
						}
					}
				}).start();
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object s, Object event) {
				handler.sendEmptyMessage(4);
			}
		});
		async.execute();
	}

	/**
	 * 获取保养记录数据
	 */
	private void getMaintainRecord(int deviceID, int TempID) {
		GetMaintainRecordAsync async = new GetMaintainRecordAsync(cxt,
				deviceID, TempID);
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object s, final Object event) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (event != null) {
							String str = event.toString();

							Log.i("DeviceInfoActivity", str);

							if (!TextUtils.isEmpty(str)) {
								try {
									MaintainRecord mr = XmlHelper
											.deMaintainRecordSerialize(str);
									mr.getIsDownloaded();
									// Same steps as the check records; the result is shown in
									// section 2 through message 9.
									List<MaintainRecordBill> mrbList = mr
											.getBills().getList();
									// 最大maxTempID导出赋值
									maintainRecordMaxID = mrbList.get(
											mrbList.size() - 1).getTempID();
									// 将每页拉取的数据加入到集合中
									maintainRecordList.addAll(mrbList);

									handler.sendEmptyMessage(9);
								} catch (Exception e) {
									e.printStackTrace();

									handler.sendEmptyMessage(4);
								}
							} else {
								handler.sendEmptyMessage(4);
							}
						} else {
							handler.sendEmptyMessage(4);
						}
					}
				}).start();
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object s, Object event) {
				handler.sendEmptyMessage(4);
			}
		});
		async.execute();
	}

	/**
	 * 获取维修记录数据
	 */
	private void getRepairRecord(int deviceID, int TempID) {
		GetRepairRecordAsync async = new GetRepairRecordAsync(cxt, deviceID,
				TempID);
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object s, final Object event) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (event != null) {
							String str = event.toString();

							Log.i("DeviceInfoActivity", str);

							if (!TextUtils.isEmpty(str)) {
								try {
									RepairRecord rr = XmlHelper
											.deRepairRecordSerialize(str);
									rr.getIsDownloaded();
									// Same steps again; message 11 shows the result in section 3.
									List<RepairRecordBill> rrbList = rr
											.getBills().getList();
									// 最大maxTempID导出赋值
									repairRecordMaxID = rrbList.get(
											rrbList.size() - 1).getTempID();
									// 将每页拉取的数据加入到集合中
									repairRecordList.addAll(rrbList);

									handler.sendEmptyMessage(11);
								} catch (Exception e) {
									e.printStackTrace();

									handler.sendEmptyMessage(4);
								}
							} else {
								handler.sendEmptyMessage(4);
							}
						} else {
							handler.sendEmptyMessage(4);
						}
					}
				}).start();
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object s, Object event) {
				handler.sendEmptyMessage(4);
			}
		});
		async.execute();
	}

	/**
	 * 获取巡检记录数据
	 */
	private void getScanRecord(int ID, int IDorType, int TempID) {
		// Shared by the point's section 0 and the device's section 4; both read and write
		// scanRecordList and scanRecordMaxID.
		GetScanRecordAsync async = new GetScanRecordAsync(cxt, ID, IDorType,
				TempID);
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object s, final Object event) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (event != null) {
							String str = event.toString();

							Log.i("DeviceInfoActivity", str);

							if (!TextUtils.isEmpty(str)) {
								try {
									ScanRecord sr = XmlHelper
											.deScanRecordSerialize(str);
									sr.getIsDownloaded();
									List<ScanRecordBill> srbList = sr
											.getBills().getList();
									// 最大maxTempID导出赋值
									scanRecordMaxID = srbList.get(
											srbList.size() - 1).getTempID();
									// 将每页拉取的数据加入到集合中
									scanRecordList.addAll(srbList);

									// Case 13 chooses section 0 or 4 from codeType.
									handler.sendEmptyMessage(13);
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(4);
								}
							} else {
								handler.sendEmptyMessage(4);
							}
						} else {
							handler.sendEmptyMessage(4);
						}
					}
				}).start();
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object s, Object event) {
				handler.sendEmptyMessage(4);
			}
		});
		async.execute();
	}

	@Override
	protected void onDestroy() {
		// 不要忘记销毁广播接收者
		unregisterReceiver(MyBroadCast);

		// The receiver is unregistered before the base class is destroyed, matching the
		// registration in onCreate.
		super.onDestroy();
	}

	/**
	 * The field has the same name as its class; Java tells them apart by context.
	 */
	private MyBroadCast MyBroadCast;

	// 自定义广播接收者
	private class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// 获取是哪个action传递过来
			String action = intent.getAction();
			// A missing "section" extra gives -1, which matches no case in getChildData, so
			// nothing is loaded.
			if ("loadmore".equals(action)) {
				// 获取是哪个section被点击
				int sectionPosition = intent.getIntExtra("section", -1);
				// 加载子数据
				getChildData(sectionPosition);
			}
		}
	}
}
