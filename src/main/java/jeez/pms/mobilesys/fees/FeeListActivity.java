/*
 * Shows a customer's unpaid property fee bills grouped by month, lets the user tick bills, totals
 * the ticked bills and starts one of two payment flows. On start it asks whether scan payment is
 * allowed, loads the houses (and the bill types when the app name matches a fixed value) and loads
 * the bill list; picking a house reloads the list. A row tap goes through changeCheckState and
 * then calculateTotalMoney, which rebuild BillNOs and amountTotal; both payment paths read these
 * two fields. Showing a payment code (PayType 1) fetches a code string and shows it in a popup,
 * while scanning (PayType 2) opens the camera and submits the scanned code. In both flows an
 * endTimeCount timer polls the server until a final status arrives, the popup closes or 120
 * seconds pass.
 */
package jeez.pms.mobilesys.fees;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.Zxing.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.FeeChooseAdapter;
import jeez.pms.asynctask.GetFeeCodeAsync;
import jeez.pms.asynctask.GetFeeCodePayStatuAsync;
import jeez.pms.asynctask.GetFeeCodeUrlAsync;
import jeez.pms.asynctask.GetFeeListAsync;
import jeez.pms.asynctask.GetFeePutCodePayStatuAsync;
import jeez.pms.asynctask.GetHouseListAsync;
import jeez.pms.asynctask.QueryTollFeeCanPayAsync;
import jeez.pms.bean.ArrearageBean;
import jeez.pms.bean.FeeCodeBean;
import jeez.pms.bean.FeeList;
import jeez.pms.bean.FeeListBean;
import jeez.pms.bean.HouseBean;
import jeez.pms.bean.HouseListsBean;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.SelfInfo;
import jeez.pms.bean.TypeListsBean;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.view.CommonDialog;
import jeez.pms.view.MyListView;

import org.ksoap2.serialization.SoapObject;

public class FeeListActivity extends BaseActivity {
	/**
	 * Request code passed to startActivityForResult when opening the scanner; onActivityResult
	 * switches on the result code, not on this value.
	 */
	private static final int INSPECTION_REQUEST = 2;
	private ListView gridview;
	private TextView txt_discount; // 优惠

	private ArrearageFeeAdapter feeAdapter;
	private TextView txt_totalmoney; // 总计
	private TextView txtmoney, txtmoney1, txtmoney2, txtmoney3; // 金额
	private LinearLayout ly_House, ly_Type; // 下拉框整体
	private LinearLayout ll_detail; // 帐单显示部分
	private ImageView imagebutton; // 隐藏帐单显示部分
	private RelativeLayout rl_tmount;
	private TextView txtleft; // 代缴
	/**
	 * True while the detail section is hidden, so the next tap on imagebutton shows it.
	 */
	private boolean isPull = true;
	private ScrollView scrollView;

	private ImageButton bt_back;
	private ImageView iv_putEr, iv_getEr;
	private TextView title;
	private TextView txt_House, txt_Type;
	private Context cxt;

	private Dialog mAlertDialog; // 下拉列表
	/**
	 * The single polling timer; each path that builds a new one cancels the old one first, and
	 * onDestroy cancels it.
	 */
	private endTimeCount endtime;
	/**
	 * Set true just before a code request or a code popup; the first pending (status 2) response
	 * clears it and starts polling, so later pending responses from the poll itself do not restart
	 * the timer.
	 */
	private boolean isBeginTime = false;

	private int CustomerID = 0;
	/**
	 * 0 until fillHouseData picks the first entry; 0 is also the ID given to the synthetic
	 * all-rooms entry.
	 */
	private int HouseID = 0;
	private int PayType = 0; // 支付类型：1 出示付款码，2 扫码
	/**
	 * Both payment buttons act only when this is above 0.
	 */
	private double amountTotal = 0;// 总计金额

	private String BillNOs = ""; // 选中的欠费单号，逗号分隔
	/**
	 * Replaced by every code or status response and sent by getCodePayStatuData for the next poll.
	 */
	private String OrderNo = "";
	/**
	 * Empty or "0" blocks the show-code flow with an alert.
	 */
	private String ClientCode = "";
	private String FeeCanPayError = "客户所在组织机构没有设置收款账号，不能进行扫码收款操作";
	/**
	 * Starts as "0", so the scan button shows FeeCanPayError until getQueryTollFeeCanPay stores
	 * another value.
	 */
	private String FeeCanPayInt = "0";

	String Code = ""; // 扫描得到的条码
	String PutCode = "12365478963258554"; // 服务器返回的付款码内容

	/**
	 * Holds month header rows (ItemType 1) and bill rows in display order; each index matches the
	 * key in feeAdapter.boolArray.
	 */
	private List<ArrearageBean> arrearageList = new ArrayList<ArrearageBean>(); // 欠费集合
	private List<HouseBean> houselist = new ArrayList<HouseBean>();
	private List<HouseBean> typelist = new ArrayList<HouseBean>();// 欠费类型列表
	/**
	 * -1 until fillTypeData picks the first type; sent with the scanned code in getCodeData.
	 */
	private int TypeID = -1; // 欠费账单类型
	/**
	 * Tells showHousesDialog which list to show: 1 for houses, 2 for bill types.
	 */
	private int DialogType = 0;
	private boolean isHYJ = false;

	// 付款码弹窗
	FeePutCodePopuWindow popuWindow;

	/**
	 * Runs on the main thread; the worker thread and failure callbacks post here so views are only
	 * touched there. Every message hides the loading bar; what 0 shows a toast, what 1 shows the
	 * result dialog with status 3 (its OK button does not reload the list), what 6 parses the bill
	 * types.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideLoadingBar();
			switch (msg.what) {
			case 0:
				Toast.makeText(cxt, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				PayStatusdialog(3, msg.obj.toString());
				break;
			case 6:
				fillTypeData(msg.obj.toString());
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feelist);
		CommonHelper.initSystemBar(this);
		cxt = this;
		if (getString(R.string.app_name).equals("汇益家物管")) {
			isHYJ = true;
		}
		// Shown before the requests start; their callbacks hide it.
		loading(cxt, "请稍候...");

		initView();

		Intent intent = getIntent();
		CustomerID = intent.getIntExtra("CustomerID", 0);
		ClientCode = intent.getStringExtra("ClientCode");
		// When offline no request is sent, so the lists stay empty and both pickers stay inert.
		if (!CommonHelper.isConnectNet(cxt)) {
			alert("没有连接到网络,请检查网络设置");
		} else {
			// getTypeData runs on its own thread and reads HouseID, which is still 0 here because
			// getHouseData fills it asynchronously.
			getQueryTollFeeCanPay();
			if (isHYJ) {
				getTypeData();
			}
			getHouseData();
			getServerData();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops polling so no status request fires after the activity is gone.
		if (endtime != null) {
			endtime.cancel();
			endtime = null;
		}
	}

	private void initView() {

		title = $(TextView.class, R.id.titlestring);
		title.setText("欠费信息");
		bt_back = (ImageButton) this.findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		scrollView = $(ScrollView.class, R.id.scrollView);
		gridview = $(MyListView.class, R.id.gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the row and its month group first, then recomputes the totals from the
				// new tick state.
				changeCheckState(position);
				calculateTotalMoney();
			}
		});

		txt_House = (TextView) findViewById(R.id.txt_House); // 房间
		txt_House.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens only after fillHouseData has put at least one entry in the
				// list.
				if (houselist != null && houselist.size() != 0) {
					DialogType = 1;
					showHousesDialog();
				}
			}
		});

		if (isHYJ) {
			findViewById(R.id.ly_Type).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ly_Type).setVisibility(View.GONE);
		}
		txt_Type = (TextView) findViewById(R.id.txt_Type); // 欠费账单类型
		txt_Type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (typelist != null && typelist.size() != 0) {
					DialogType = 2;
					showHousesDialog();
				}
			}
		});

		txt_totalmoney = (TextView) findViewById(R.id.txt_totalmoney); // 总计

		txtmoney = (TextView) findViewById(R.id.txt_money); // 欠费账单总金额
		txtmoney1 = (TextView) findViewById(R.id.txt_money1); // 滞纳金总金额
		txtmoney2 = (TextView) findViewById(R.id.txt_money2); // 欠费账单总未减免金额

		txtmoney3 = (TextView) findViewById(R.id.txt_money3); // 代缴

		ly_House = (LinearLayout) findViewById(R.id.ly_House);
		ll_detail = (LinearLayout) findViewById(R.id.ll_detail);
		rl_tmount = (RelativeLayout) findViewById(R.id.rl_tmount);
		ly_Type = (LinearLayout) findViewById(R.id.ly_Type);

		iv_getEr = (ImageView) findViewById(R.id.iv_getEr1);
		iv_getEr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: payment order, a positive total, the can-pay flag, the
				// network; only then is the camera opened, and the loading bar is hidden in
				// onActivityResult.
				if (!checkOrder()) {
					return;
				}
				if (amountTotal > 0) {
					if (FeeCanPayInt.equals("0")) {
						PayStatusdialog(3, FeeCanPayError);
						return;
					}
					if (!CommonHelper.isConnectNet(cxt)) {
						alert("没有连接到网络,请检查网络设置");
					} else {
						loading(cxt, "正在打开相机");
						Intent intent = new Intent();
						intent.setClass(cxt, CaptureActivity.class);
						startActivityForResult(intent, INSPECTION_REQUEST);
					}
				} else {
					Toast.makeText(cxt, "欠费金额大于 0 才需缴费", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		iv_putEr = (ImageView) findViewById(R.id.iv_putEr1);
		iv_putEr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkOrder()) {
					return;
				}
				if (amountTotal > 0) {
					if (!CommonHelper.isConnectNet(cxt)) {
						alert("没有连接到网络,请检查网络设置");
					} else {
						// Stops any running poll before a new code is requested, so two timers
						// never poll at once.
						if (endtime != null) {
							endtime.cancel();
						}
						if (TextUtils.isEmpty(ClientCode)
								|| ClientCode.equals("0")) {
							alert("未开通社区缴费，暂无法使用本功能");
						} else {
							PayType = 1;
							getPutCodeData();
						}
					}

				} else {
					Toast.makeText(cxt, "欠费金额大于 0 才需缴费", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		imagebutton = (ImageView) findViewById(R.id.imagebutton); // 显示隐藏账单按钮
		imagebutton.setOnClickListener(new View.OnClickListener() {// 处理显示隐藏账单事件
					@Override
					public void onClick(View arg0) {
						// Flips between showing and hiding the bill details, with the arrow icon
						// matching the state.
						if (isPull) { // 显示账单
							ll_detail.setVisibility(View.VISIBLE);

							imagebutton.setImageResource(R.drawable.shang);
							isPull = false;
						} else if (!isPull) { // 隐藏账单
							ll_detail.setVisibility(View.GONE);
							imagebutton.setImageResource(R.drawable.xia);
							isPull = true;
						}
					}
				});
	}

	// 检查是否是按序缴费， 0表示顺序 1表示逆序
	private boolean checkOrder() {
		// With LateFeeSubmitMode off no order is enforced. Otherwise c holds the ShouldDate of the
		// boundary ticked row, and a header row blocks payment when it is unticked and its month
		// text is not contained in c; a bill's full date contains its own header's month, so that
		// header never blocks.
		if (!CommonUtils.LateFeeSubmitMode)
			return true;
		// In mode 1 every header before the last ticked row must be ticked, so the selection has
		// to run from the top of the list. Example: rows H0,b,H1,b,H2,b with only H1's bill
		// ticked: changeCheckState also ticks H1, s stops at 3, c is that bill's date, and
		// unticked H0 at 0 triggers the toast.
		if (SelfInfo.LateFeeSummaryMode == 1) {
			int s = 0;
			String c = null;
			for (s = arrearageList.size() - 1; s >= 0; s--) {
				if (feeAdapter.boolArray.get(s)) {
					c = arrearageList.get(s).getShouldDate();
					break;
				}
			}
			for (int i = s - 1; i >= 0; i--) {
				if (arrearageList.get(i).getItemType() == 1) {
					if (!c.contains(arrearageList.get(i).getShouldDate())
							&& !feeAdapter.boolArray.get(i)) {
						ToastUtil
								.toastShort(getApplicationContext(),
										"对不起，请您按照缴费顺序缴纳物业费，谢谢！");
						return false;
					}
				}
			}
			return true;
		} else {
			// In mode 0 every header after the first ticked row must be ticked. With the same rows
			// and only H1's bill ticked, s stops at 2, c is H1's month, and unticked H2 at 4
			// triggers the toast.
			int s = 0;
			String c = null;
			// 未选中任何项时 s 停在末尾，不做顺序检查
			for (s = 0; s < arrearageList.size(); s++) {
				if (feeAdapter.boolArray.get(s)) {
					c = arrearageList.get(s).getShouldDate();
					break;
				}
			}
			for (int i = s + 1; i < arrearageList.size(); i++) {
				if (arrearageList.get(i).getItemType() == 1) {
					if (!c.contains(arrearageList.get(i).getShouldDate())
							&& !feeAdapter.boolArray.get(i)) {
						ToastUtil
								.toastShort(getApplicationContext(),
										"对不起，请您按照缴费顺序缴纳物业费，谢谢！");
						return false;
					}
				}
			}
			return true;
		}
	}

	/**
	 * A header tap sets every row of its group (same TeamNum) to the opposite of the header's old
	 * state. A bill tap flips only that bill, then walks the group from the end; since the header
	 * has the lowest index in its group, every bill is checked before it, and the header ends
	 * ticked only when all its bills are ticked.
	 */
	protected void changeCheckState(int position) {
		ArrearageBean bean = arrearageList.get(position);
		boolean flag = feeAdapter.boolArray.get(position);
		if (bean.getItemType() == 1) {
			for (int i = 0; i < arrearageList.size(); i++) {
				if (arrearageList.get(i).getTeamNum() == bean.getTeamNum()) {
					feeAdapter.boolArray.put(i, !flag);
				}
			}
		} else {
			feeAdapter.boolArray.put(position, !flag);
			boolean heading = true;
			for (int i = arrearageList.size() - 1; i >= 0; i--) {
				if (bean.getTeamNum() == arrearageList.get(i).getTeamNum()) {
					if (arrearageList.get(i).getItemType() == 1) {
						feeAdapter.boolArray.put(i, heading);
					} else {
						if (!feeAdapter.boolArray.get(i))
							heading = false;
					}
				}
			}
		}
		feeAdapter.notifyDataSetChanged();
	}

	/**
	 * Sums BaseAmount and LateFee over ticked bill rows, skipping headers, and rebuilds BillNOs.
	 * Example: ticked bills B1 (100.00, 2.50) and B2 (50.00, 0.00) give amount 150, lateFee 2.5,
	 * total formatted from 152.5, BillNOs "B1,B2".
	 */
	protected void calculateTotalMoney() {
		BillNOs = "";
		double amount = 0;
		double lateFee = 0;
		for (int i = 0; i < arrearageList.size(); i++) {
			if (feeAdapter.boolArray.get(i) && arrearageList.get(i).getItemType() != 1) {
				amount += Double.parseDouble(arrearageList.get(i)
						.getBaseAmount());
				lateFee += Double.parseDouble(arrearageList.get(i).getLateFee());
				BillNOs += arrearageList.get(i).getBillNo() + ",";
			}
		}
		// Drops the trailing comma; with nothing ticked BillNOs stays empty.
		if (!TextUtils.isEmpty(BillNOs)) {
			BillNOs = BillNOs.substring(0, BillNOs.length() - 1);
		}
		String total = CommonUtils.getRemainAmount(amount + lateFee);
		amountTotal = Double.parseDouble(total);
		// A zero total is shown as "0" instead of the formatted value.
		if (amountTotal == 0) {
			total = "0";
		}
		if (total.indexOf(".") > -1) {
			total.substring(0, total.indexOf("."));
			total.substring(total.indexOf("."), total.length());
		}
		txt_totalmoney.setText(total);
		if (amount == 0) {
			txtmoney.setText("0");
		} else {
			txtmoney.setText(CommonUtils.getRemainAmount(Double.valueOf(amount)));
		}
		if (lateFee == 0) {
			txtmoney1.setText("0");
		} else {
			txtmoney1.setText(CommonUtils.getRemainAmount(Double.valueOf(lateFee)));
		}
	}

	/**
	 * Returns the text before the first space, dropping the time part; the date must contain a
	 * space, because indexOf returning -1 makes substring throw.
	 */
	public static String getDateToMonth(String date) {
		if (TextUtils.isEmpty(date))
			return "";

		new SimpleDateFormat("yyyy年MM月");
		String day = date.substring(0, date.indexOf(" "));
		// A date starting with a space gives an empty day, so the whole input is returned.
		if (TextUtils.isEmpty(day)) {
			return date;
		} else {
			return day;
		}
	}

	/**
	 * Measures every row with unspecified specs and sets the list height to their sum plus the
	 * dividers, so the list inside the ScrollView shows every row. Example: 3 rows of 40 px with 1
	 * px dividers give 122 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * Clears and refills houselist, then selects its first entry; the fee list is not reloaded
	 * here, since onCreate already requested it with HouseID 0.
	 */
	private void fillHouseData(String str) {
		try {
			houselist.clear();
			HouseListsBean ciblack = XmlHelper
					.deEquipmentHouselistsSerialize(str);
			if (ciblack == null || ciblack.getHouseLists() == null
					|| ciblack.getHouseLists().getHouseList() == null
					|| ciblack.getHouseLists().getHouseList().size() == 0) {
				// An empty result leaves houselist empty, so the house picker never opens.
				return;
			}
			// The synthetic ID 0 entry is added only when there are at least two houses, and it
			// becomes the current selection.
			if (ciblack.getHouseLists().getHouseList().size() > 1) {
				HouseBean bean1 = new HouseBean();
				bean1.setID(0);
				bean1.setName("全部房间");
				houselist.add(bean1);
			}
			houselist.addAll(ciblack.getHouseLists().getHouseList());

			HouseID = houselist.get(0).getID();
			txt_House.setText(houselist.get(0).getName());
			ly_House.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs from handler message 6; the list is cleared before parsing, so a parse failure leaves
	 * it empty and TypeID unchanged.
	 */
	private void fillTypeData(String str) {
		typelist.clear();
		try {
			TypeListsBean ciblack = XmlHelper
					.deEquipmentTypelistsSerialize(str);
			typelist.addAll(ciblack.getHouseLists().getHouseList());
			TypeID = typelist.get(0).getID();
			txt_Type.setText(typelist.get(0).getName());
			ly_Type.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the server bills into rows, amounts formatted by getRemainAmount, then inserts a
	 * header row (ItemType 1) before each run of bills sharing a month key; headers and bills
	 * share TeamNum, the index of the key in months.
	 */
	private void fillFeeListData(String str) {
		try {
			FeeListBean ciblack = XmlHelper.deEquipmentFeeListSerialize(str);
			if (ciblack == null) {
				return;
			}
			List<ArrearageBean> beans = new ArrayList<ArrearageBean>();
			for (FeeList b : ciblack.getFeeLists().getFeeList()) {
				ArrearageBean bean = new ArrearageBean();
				bean.setBillNo(b.getBillNo());
				bean.setHouseNumber(b.getHouse());
				bean.setTollItem(b.getTollItem());
				bean.setNumgber(String.valueOf(b.getTollItemNo()));
				bean.setShouldDate(b.getShouldDate());
				bean.setCalcDate(b.getCalcDate());
				bean.setCalcEndDate(b.getCalcEndDate());
				bean.setAmount(CommonUtils.getRemainAmount(Double.parseDouble(b
						.getAmount())));
				bean.setLateFee(CommonUtils.getRemainAmount(Double
						.parseDouble(b.getLatefee())));
				bean.setBaseAmount(CommonUtils.getRemainAmount(Double
						.parseDouble(b.getBaseAmount())));
				beans.add(bean);
			}
			arrearageList.clear();
			List<String> months = new ArrayList<String>();
			BillNOs = "";
			// In mode 1 the bills are reversed before grouping, which is the order checkOrder
			// relies on.
			if (SelfInfo.LateFeeSummaryMode == 1) {
				Collections.reverse(beans);
			}
			int num = 0;
			for (ArrearageBean arrearageBean : beans) {
				String date = getDateToMonth(arrearageBean.getShouldDate());

				// The key is the text before the first "/" in mode 1 and before the last "/"
				// otherwise; for "2023/05/01" that gives "2023" and "2023/05". A date without "/"
				// makes substring throw and ends in the catch below.
				if (SelfInfo.LateFeeSummaryMode == 1)
					date = date.substring(0, date.indexOf("/"));
				else
					date = date.substring(0, date.lastIndexOf("/"));
				if (months.size() == 0) {
					num = months.size();
					months.add(date);
					ArrearageBean bean = new ArrearageBean();
					bean.setShouldDate(date);
					bean.setItemType(1);
					bean.setTeamNum(num);
					arrearageList.add(bean);
				} else {
					// Only the previous key is compared, so equal keys that are not adjacent form
					// separate groups with different TeamNum values.
					if (!months.get(months.size() - 1).equals(date)) {
						num = months.size();
						months.add(date);
						ArrearageBean bean = new ArrearageBean();
						bean.setShouldDate(date);
						bean.setItemType(1);
						bean.setTeamNum(num);
						arrearageList.add(bean);
					}
				}
				// Until the first row tap, BillNOs lists every bill and amountTotal is the server
				// total, and the payment requests use these values.
				BillNOs += arrearageBean.getBillNo() + ",";
				arrearageBean.setTeamNum(num);
				arrearageList.add(arrearageBean);

			}
			if (!TextUtils.isEmpty(BillNOs)) {
				BillNOs = BillNOs.substring(0, BillNOs.length() - 1);
			}
			// A new adapter replaces the old one, so the tick state from a previous load is not
			// kept.
			feeAdapter = new ArrearageFeeAdapter(this, arrearageList);
			gridview.setAdapter(feeAdapter);
			gridview.setDividerHeight(CommonUtils.dip2px(this, 1));
			// Runs after the adapter and divider are set, because the height computation reads
			// both.
			setListViewHeightBasedOnChildren(gridview);
			gridview.setVisibility(View.VISIBLE);

			amountTotal = Double.parseDouble(ciblack.getTotalAmount());
			txt_totalmoney.setText(CommonUtils.getRemainAmount(Double.valueOf(Double
					.parseDouble(ciblack.getTotalAmount()))));

			if (Double.parseDouble(ciblack.getTotalBaseAmount()) == 0) {
				txtmoney.setText("0");
			} else {
				txtmoney.setText(CommonUtils
						.getRemainAmount(Double.valueOf(Double.parseDouble(ciblack
								.getTotalBaseAmount()))));
			}
			if (Double.parseDouble(ciblack.getTotalLateFee()) == 0) {
				txtmoney1.setText("0");
			} else {
				txtmoney1.setText(CommonUtils.getRemainAmount(Double.valueOf(Double
						.parseDouble(ciblack.getTotalLateFee()))));
			}
			rl_tmount.setVisibility(View.VISIBLE);
			// Scrolls to the top now and again after the next layout pass, when the new list
			// height has been applied.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			});

			scrollView.fullScroll(ScrollView.FOCUS_UP);

		} catch (Exception e) {
			e.printStackTrace();
			arrearageList.clear();
			BillNOs = "";
			amountTotal = 0;
			txt_totalmoney.setText("0");
			txtmoney.setText("0");
			txtmoney1.setText("0");
			gridview.setVisibility(View.GONE);
			if (feeAdapter != null) {
				feeAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Status 2 means pending: the timer starts only once per request (isBeginTime), polling every
	 * QueryTime seconds for 120 s, e.g. QueryTime 3 gives a poll every 3000 ms. Any other status
	 * shows the result dialog, with FailureDesc for status 3, and hides the loading bar, which
	 * stays up while pending.
	 */
	private void fillGetCodeData(String str) {
		try {
			FeeCodeBean ciblack = XmlHelper.deEquipmentFeeCodeSerialize(str);
			if (ciblack != null) {
				OrderNo = ciblack.getOrderNo();
				if (ciblack.getPayStatus() == 2) {
					if (isBeginTime) {
						this.isBeginTime = false;
						if (endtime != null) {
							endtime.cancel();
						}
						endtime = new endTimeCount(120000,
								ciblack.getQueryTime() * 1000);
						endtime.start();
					}
				} else {
					if (ciblack.getPayStatus() == 3) {
						PayStatusdialog(ciblack.getPayStatus(),
								ciblack.getFailureDesc());
					} else {
						PayStatusdialog(ciblack.getPayStatus(),
								ciblack.getPayStatusDesc());
					}
					hideLoadingBar();
				}
			}
		} catch (Exception e) {
			hideLoadingBar();
			e.printStackTrace();
		}
	}

	/**
	 * Shared by both polling requests; same status handling as fillGetCodeData, but a final status
	 * also closes the code popup and cancels the timer before the dialog opens.
	 */
	protected void fillCodePayStatuData(String str) {
		try {
			FeeCodeBean bean = XmlHelper.deEquipmentFeeCodeSerialize(str);
			if (bean != null) {
				OrderNo = bean.getOrderNo();
				if (bean.getPayStatus() == 2) {
					if (isBeginTime) {
						this.isBeginTime = false;
						if (endtime != null) {
							endtime.cancel();
						}
						endtime = new endTimeCount(120000,
								bean.getQueryTime() * 1000);
						endtime.start();
					}
				} else {
					if (popuWindow != null) {
						popuWindow.dismiss();
					}
					if (endtime != null) {
						endtime.cancel();
					}
					if (bean.getPayStatus() == 3) {
						PayStatusdialog(bean.getPayStatus(),
								bean.getFailureDesc());
					} else {
						PayStatusdialog(bean.getPayStatus(),
								bean.getPayStatusDesc());
					}
					hideLoadingBar();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下拉列表选择
	 */
	private void showHousesDialog() {

		// Builds a dialog 90% of the screen width, marks the entry whose ID equals the current
		// HouseID or TypeID, and caps the list at 306 dp when it has more than six entries.
		mAlertDialog = new Dialog(cxt, R.style.transparentFrameWindowStyle);
		View view = LayoutInflater.from(cxt).inflate(
				R.layout.fee_select_dialog, null);
		mAlertDialog.setContentView(view, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));

		Window window = mAlertDialog.getWindow();
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = (int) (d.getWidth() * 0.90);
		window.setAttributes(p);
		window.setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mAlertDialog.onWindowAttributesChanged(p);

		mAlertDialog.setCanceledOnTouchOutside(false);
		// The dialog is shown only when the list for the current dialog type has entries.
		if ((DialogType == 1 && (houselist == null || houselist.size() == 0))
				|| (DialogType == 2 && (typelist == null || typelist.size() == 0)))
			return;
		mAlertDialog.show();
		final ListView listview = (ListView) view.findViewById(R.id.lv_prohouse);
		TextView txt = (TextView) view.findViewById(R.id.tv_puxiao);

		List<Boolean> booleans = new ArrayList<Boolean>();
		if (DialogType == 1) {
			for (int i = 0; i < houselist.size(); i++) {
				booleans.add(false);
				if (houselist.get(i).getID() == HouseID) {
					booleans.set(i, true);
				} else {
					booleans.set(i, false);
				}
			}
			final FeeChooseAdapter proAdapter = new FeeChooseAdapter(cxt,
					houselist, booleans);
			listview.setAdapter(proAdapter);
			if (houselist.size() > 6) {
				ViewGroup.LayoutParams params = listview.getLayoutParams();
				params.height = CommonUtils.dip2px(cxt, 306);
				listview.setLayoutParams(params);
			}
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A house pick reloads the fee list for that house; a type pick below only
					// stores TypeID for the next scan payment.
					proAdapter.initData(position);
					mAlertDialog.dismiss();
					HouseID = houselist.get(position).getID();
					txt_House.setText(houselist.get(position).getName());
					getServerData();
				}
			});
		} else if (DialogType == 2) {
			for (int i = 0; i < typelist.size(); i++) {
				booleans.add(false);
				if (typelist.get(i).getID() == TypeID) {
					booleans.set(i, true);
				} else {
					booleans.set(i, false);
				}
			}
			final FeeChooseAdapter proAdapter = new FeeChooseAdapter(cxt,
					typelist, booleans);
			listview.setAdapter(proAdapter);
			if (typelist.size() > 6) {
				ViewGroup.LayoutParams params = listview.getLayoutParams();
				params.height = CommonUtils.dip2px(cxt, 306);
				listview.setLayoutParams(params);
			}
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					proAdapter.initData(position);
					mAlertDialog.dismiss();
					TypeID = typelist.get(position).getID();
					txt_Type.setText(typelist.get(position).getName());
				}
			});
		}

		txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
	}

	/**
	 * 显示支付结果对话框
	 */
	protected void PayStatusdialog(final int status, String msg) {
		// Cancels polling so no further status dialog appears; only status 1 reloads the fee list
		// when OK is pressed.
		if (endtime != null) {
			endtime.cancel();
		}
		CommonDialog dialog = new CommonDialog(cxt, msg, "", "确定") {

			@Override
			public void onBtnRightClick() {
				if (status == 1) {
					getServerData(); // 获取欠费列表
				}
				dismiss();
			}

			@Override
			public void onBtnLeftClick() {
				dismiss();
			}
		};
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/***********************************************
	 * 服务器端数据调用
	 ***********************************************/
	private void getQueryTollFeeCanPay() {

		QueryTollFeeCanPayAsync async = new QueryTollFeeCanPayAsync(cxt,
				CustomerID);
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object data) {
				if (data == null) {
					return;
				}
				String str = data.toString();
				Log.i("getQueryTollFeeCanPay()", str);
				try {
					ResponseResult result = XmlHelper
							.deResponseResultSerialize(str);
					// The stored error text is what the scan button shows when FeeCanPayInt is
					// "0"; a parse failure keeps the previous values.
					FeeCanPayError = result.getErrorMessage() + " ";
					FeeCanPayInt = result.toString();
				} catch (Exception e) {
					Log.i("getQueryTollFeeCanPay()", e.getMessage());
				}
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object data) {
				// A failed query forces "0", so scanning stays refused for this screen.
				FeeCanPayError = data.toString();
				FeeCanPayInt = "0";
				Log.i("getQueryTollFeeCanPay()", data.toString());
			}
		});
		async.execute();
	}

	private void getTypeData() {
		// Runs the SOAP call off the main thread and hands results to the handler; a null reply or
		// empty string posts nothing, so the handler does not hide the loading bar for this
		// request.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> properties = new HashMap<String, Object>();
				properties.put("DbName",
						CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
				properties.put(
						"UserID",
						CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
				properties.put("CustomerId", CustomerID);
				properties.put("HouseId", HouseID);
				try {
					SoapObject object = ServiceHelper.Invoke("GetTollRecTypes",
							properties, FeeListActivity.this);
					if (object != null) {
						String str = object.getProperty(0).toString();
						if (!TextUtils.isEmpty(str)) {
							ResponseResult result = XmlHelper
									.deResponseResultSerialize(str);
							if (result.isSuccess()) {
								Message msg = handler.obtainMessage();
								msg.obj = result.toString();
								msg.what = 6;
								handler.sendMessage(msg);
							} else {
								Message msg = handler.obtainMessage();
								msg.obj = "" + result.getErrorMessage();
								msg.what = 0;
								handler.sendMessage(msg);
							}

						}
					}
				} catch (Exception e) {
					Message msg = handler.obtainMessage();
					msg.obj = e.toString();
					msg.what = 0;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	private void getHouseData() {

		// A failure is posted as what 1, so it appears as a status 3 dialog.
		GetHouseListAsync async = new GetHouseListAsync(cxt, CustomerID);
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object data) {
				if (data == null) {
					hideLoadingBar();
					return;
				}
				String str = data.toString();
				Log.i("getHouseData()", str);
				if (!TextUtils.isEmpty(str)) {
					try {
						fillHouseData(str); // 房间数据表
					} catch (Exception e) {
						e.printStackTrace();
						hideLoadingBar();
						Log.i("getHouseData()", e.toString());
					}
				}
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object data) {
				hideLoadingBar();
				Message msg = handler.obtainMessage();
				msg.obj = data.toString();
				msg.what = 1;
				handler.sendMessage(msg);
				Log.i("getHouseData()", data.toString());
			}
		});
		async.execute();
	}

	private void getServerData() {
		// Shown on every reload, including the ones started by a house pick or a status 1 dialog.
		loading(cxt, "请稍候...");
		GetFeeListAsync async = new GetFeeListAsync(cxt, CustomerID, HouseID);
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object data) {
				// A null or empty reply hides the list and zeroes the totals, which also disables
				// both payment buttons.
				if (data == null) {
					Toast.makeText(cxt, "没有欠费信息", Toast.LENGTH_SHORT).show();
					gridview.setVisibility(View.GONE);
					amountTotal = 0;
					txt_totalmoney.setText("0");
					txtmoney.setText(String.valueOf(0));
					txtmoney1.setText(String.valueOf(0));
					hideLoadingBar();
					return;
				}
				String str = data.toString();
				Log.i("getServerData()", str);
				if (!TextUtils.isEmpty(str)) {
					try {
						fillFeeListData(str); // 列表数据填充
						hideLoadingBar();
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("getServerData()", e.toString());
						hideLoadingBar();
					}
				} else {
					Toast.makeText(cxt, "没有欠费信息", Toast.LENGTH_SHORT).show();
					gridview.setVisibility(View.GONE);
					amountTotal = 0;
					txt_totalmoney.setText("0");
					txtmoney.setText(String.valueOf(0));
					txtmoney1.setText(String.valueOf(0));
					hideLoadingBar();
				}
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object data) {
				hideLoadingBar();
				Message msg = handler.obtainMessage();
				msg.obj = data.toString();
				msg.what = 1;
				handler.sendMessage(msg);
				Log.i("getServerData()", data.toString());
			}
		});
		async.execute();
	}

	private void getCodeData() {
		loading(cxt, "请稍候...");
		// Sends the scanned Code with TypeID, the ticked bill numbers and the formatted total.
		GetFeeCodeAsync async = new GetFeeCodeAsync(cxt, CustomerID, TypeID,
				BillNOs, CommonUtils.getRemainAmount(amountTotal), Code);
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object data) {
				if (data == null) {
					hideLoadingBar();
					return;
				}
				String str = data.toString();
				Log.i("getCodeData()", str);
				if (endtime != null) {
					endtime.cancel();
				}
				// Set before parsing so the first pending response starts polling.
				isBeginTime = true;
				if (!TextUtils.isEmpty(str)) {

					try {
						fillGetCodeData(str); // 处理返回的订单号和支付状态
					} catch (Exception e) {
						e.printStackTrace();
						hideLoadingBar();
						Log.i("getCodeData()", e.toString());
					}

				}
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object data) {
				hideLoadingBar();
				Message msg = handler.obtainMessage();
				msg.obj = data.toString();
				msg.what = 1;
				handler.sendMessage(msg);
				Log.i("getCodeData()", data.toString());
			}
		});
		async.execute();
	}

	private void getPutCodeData() {
		loading(cxt, "请稍候...");
		// Commas are swapped for "^", e.g. "B1,B2" becomes "B1^B2".
		GetFeeCodeUrlAsync async = new GetFeeCodeUrlAsync(cxt, ClientCode,
				BillNOs.replace(",", "^"), HouseID);
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object data) {
				if (data == null) {
					hideLoadingBar();
					return;
				}
				String str = data.toString();
				Log.i("getPutCodeData()", str);
				if (!TextUtils.isEmpty(str)) {
					PutCode = str;
					try {
						if (endtime != null) {
							endtime.cancel();
						}
						// Polls every 3 s for 120 s, independent of any QueryTime; the popup's
						// dismiss listener below cancels it.
						endtime = new endTimeCount(120000, 3000);
						endtime.start();

						if (popuWindow != null) {
							popuWindow.dismiss();
						}
						isBeginTime = true;
						popuWindow = new FeePutCodePopuWindow(
								FeeListActivity.this,
								(LinearLayout) findViewById(R.id.ly_feelist),
								PutCode, CommonUtils.getRemainAmount(amountTotal)); // 欠费二维码
						popuWindow
								.setOnDismissListener(new PopupWindow.OnDismissListener() { // 关闭后停止计时器
									@Override
									public void onDismiss() {
										if (endtime != null) {
											endtime.cancel();
										}
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
						hideLoadingBar();
						Log.i("getPutCodeData()", e.toString());
					}
				}

				hideLoadingBar();
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object data) {
				hideLoadingBar();
				Message msg = handler.obtainMessage();
				msg.obj = data.toString();
				msg.what = 0;
				handler.sendMessage(msg);
				Log.i("getPutCodeData()", data.toString());
			}
		});
		async.execute();
	}

	private void getCodePayStatuData() {
		// Polls by the OrderNo stored from the previous response; a failure cancels the timer and
		// shows a status 3 dialog.
		GetFeeCodePayStatuAsync async = new GetFeeCodePayStatuAsync(cxt,
				CustomerID, OrderNo);
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object data) {
				if (data == null) {
					hideLoadingBar();
					return;
				}
				String str = data.toString();
				Log.i("getCodePayStatuData()", str);
				if (!TextUtils.isEmpty(str)) {
					try {
						fillCodePayStatuData(str);
					} catch (Exception e) {
						e.printStackTrace();
						hideLoadingBar();
						Log.i("getCodePayStatuData()", e.toString());
					}
				}

			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object data) {
				hideLoadingBar();
				if (endtime != null) {
					endtime.cancel();
				}
				Message msg = handler.obtainMessage();
				msg.obj = data.toString();
				msg.what = 1;
				handler.sendMessage(msg);
				Log.i("getCodePayStatuData()", data.toString());
			}
		});
		async.execute();
	}

	private void getPutCodePayStatuData() {
		// Sends only the text after the last comma: "B1,B2" gives "B2", and a single "B1" gives
		// "B1" because lastIndexOf returns -1.
		GetFeePutCodePayStatuAsync async = new GetFeePutCodePayStatuAsync(cxt,
				BillNOs.substring(BillNOs.lastIndexOf(",") + 1, BillNOs.length()));
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object data) {
				if (data == null) {
					hideLoadingBar();
					return;
				}
				String str = data.toString();
				Log.i("getPutCodePayStatuData()", str);
				if (!TextUtils.isEmpty(str)) {
					try {
						fillCodePayStatuData(str);
					} catch (Exception e) {
						e.printStackTrace();
						hideLoadingBar();
						Log.i("getPutCodePayStatuData()", e.toString());
					}
				}

			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object data) {
				hideLoadingBar();
				if (endtime != null) {
					endtime.cancel();
				}
				Message msg = handler.obtainMessage();
				msg.obj = data.toString();
				msg.what = 1;
				handler.sendMessage(msg);
				Log.i("getPutCodePayStatuData()", data.toString());
			}
		});
		async.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Acts only when resultCode is 0 and the extras carry a non-empty bar_code; otherwise just
		// the loading bar is hidden.
		switch (resultCode) {
		case 0:
			hideLoadingBar();
			// 扫描二维码的返回值
			if (intent != null) {
				Bundle bunde = intent.getExtras();
				if (bunde != null) {
					Code = bunde.getString("bar_code");
					if (!TextUtils.isEmpty(Code)) {
						if (endtime != null) {
							endtime.cancel();
						}
						if (!CommonHelper.isConnectNet(cxt)) {
							alert("没有连接到网络,请检查网络设置");
						} else {
							// PayType 2 makes the timer's ticks poll by order number instead of by
							// bill number.
							PayType = 2;
							getCodeData(); // 最终条码
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 轮询获取支付结果 收银道口，扫码枪
	 */
	class endTimeCount extends CountDownTimer {
		/**
		 * full is the total run time and interval the time between polls, both in milliseconds.
		 */
		public endTimeCount(long full, long interval) {
			super(full, interval);
		}

		@Override
		public void onTick(long arg0) {
			// PayType picks the polling request: 1 polls by the last bill number, 2 by OrderNo.
			if (PayType == 1) {
				getPutCodePayStatuData();
			} else if (PayType == 2) {
				getCodePayStatuData();
			}
		}

		@Override
		public void onFinish() {
			// Only the scan flow reports a timeout; for the show-code flow the popup stays open
			// after polling ends.
			hideLoadingBar();
			if (PayType == 2) {
				PayStatusdialog(3, "支付结果查询超时");
			}
		}
	}
}
