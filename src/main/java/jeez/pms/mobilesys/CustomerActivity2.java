/*
 * Shows a paged, searchable customer list fetched from the GetCustomers_V2 SOAP service.
 * filldatafenye runs each request on a worker thread, sending MaxTempID as a paging cursor and a
 * JSON filter of org, community, building and search text. It reports back to the main-thread
 * handler by message code: 7 for no data, 8 for a short page, 10 for failure and 12 for a page of
 * rows. Code 12 appends rows to SourceDateList, advances TempID and rebuilds the adapter, dropping
 * replies whose sequence number is no longer loadSeq. The first unfiltered page is kept in
 * firstList so that leaving search can restore it without a reload, and the "param" extra decides
 * whether loading starts at once, starts in search mode or waits for a broadcast.
 */
package jeez.pms.mobilesys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.CustomerAdapter2;
import jeez.pms.bean.CustomerHouse;
import jeez.pms.bean.CustomerInfo;
import jeez.pms.bean.Houses;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.RoomOrgCommunityBuilding;
import jeez.pms.bean.SortModel;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.xlistview.XListView;
import jeez.pms.view.ClearEditText;

import org.ksoap2.serialization.SoapObject;

public class CustomerActivity2  extends BaseActivity implements XListView.IXListViewListener {
	private ImageButton bt_back;
	public static List<String> selectstr = new ArrayList<String>();
	private MyBroadCast MyBroadCast;
	private MyBroadCast1 MyBroadCast1;
	// 相关id
	private int id_2;
	// 相关type
	private int type;
	private boolean value;
	/**
	 * Rows currently shown. Each page is appended here, and the list is cleared on refresh or on a
	 * new search.
	 */
	private List<SortModel> SourceDateList = new ArrayList<SortModel>();
	private int IntPage = 0;
	private XListView sortListView;
	private CustomerAdapter2 adapter;
	private String SearchStr = "";
	private int listShowId = 0;//点击查询,返回初始的列表的时候,记录返回的初始位置
	private int localtotal;
	private List<String> Values = new ArrayList<String>();
	private List<CustomerInfo> customerInfos;
	private List<String> empids = new ArrayList<String>();
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private TextView tv_confirm;
	private TextView tv_cancel;
	private LinearLayout ll_bottom;
	private TextView titlestring;
	private TextView textview_confirm;
	/**
	 * 显示字母的TextView
	 */
	private TextView dialog;

	/**
	 * 搜索框
	 */
	private ClearEditText mClearEditText;
	private String param;
	/**
	 * 记录最大的tempID
	 */
	private int TempID = 0;

	private int orgId = 0;
	private int communityId = 0;
	private int buildingId = 0;

	private boolean isSearch = false;
	private Button search_button;
	private LinearLayout ll_edittext;
	private LinearLayout ll_search1;
	private TextView search_text;
	private RelativeLayout rl_title;
	private boolean havedata;
	private Context cxt;
	private int pagesize = 0;
	private int index = 0;

	private int UserID;
	private boolean haveloadingtext = false;// 是否已显示加载提示
	private boolean isasync = false;
	/**
	 * Runs on the main thread and applies worker results by message code. After every code,
	 * including 9, it also hides the loading bar and stops the list's refresh and load-more
	 * indicators.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 3:
				hideLoadingText();
				break;
			case 6:
				filldatafenye("");// 加载数据
				break;
			case 7:
				// Code 7 tells an empty list, which gets a "no data" text, apart from the end of
				// paging, which gets a toast. Both cases turn off load more.
				if (SourceDateList == null || SourceDateList.size() == 0) {
					hideLoadingText();
					loadingText(cxt, "没有数据");
					sortListView.setPullLoadEnable(false);
				} else {
					Toast.makeText(cxt,"没有更多数据", Toast.LENGTH_LONG ).show();
					sortListView.setPullLoadEnable(false);
				}
				break;
			case 8:// 不够一页时禁用加载更多
				sortListView.setPullLoadEnable(false);
				break;
			case 9:
				// Code 9 gives the search box focus and opens the soft keyboard for it.
				mClearEditText.setFocusable(true);
				mClearEditText.setFocusableInTouchMode(true);
				mClearEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) mClearEditText.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mClearEditText, 0);
				break;
			case 10:
				// Code 10 carries an error text in obj, here the load-failure message from the
				// worker.
				String errorInfo = (String) msg.obj;
				if (errorInfo != null) {
					alert(errorInfo);
				}
				sortListView.stopRefresh();
				sortListView.stopLoadMore();
				break;
			case 11:

				if (msg.obj != null) {
					// Code 11 replaces the adapter with the given list and scrolls to (IntPage -
					// 1) * 100, so IntPage 3 selects row 200.
					adapter = new CustomerAdapter2(cxt, (List<SortModel>) msg.obj, param, empids);
					sortListView.setAdapter(adapter);
					hideLoadingText();

					sortListView.setSelection(IntPage * 100 - 100);
				}

				break;
			case 12:

				sortListView.stopRefresh();
				sortListView.stopLoadMore();
				// Each request stamps arg1 with its loadSeq value. A reply from a request that a
				// refresh or new search has since superseded no longer matches and is dropped, so
				// stale pages are not appended to a reset list.
				if (msg.obj != null && msg.arg1 == loadSeq) {
					TempID = msg.arg2;
					// The first visible row is read before the adapter is replaced, so the
					// selection below puts the user back at the same place.
					listShowId = sortListView.getFirstVisiblePosition();// 获取当前能见到的第一个位置
					SourceDateList.addAll((List<SortModel>) msg.obj);
					// Only the first page after isFirst was set becomes the snapshot that the
					// cancel-search button restores, together with its cursor.
					if (isFirst) {
						isFirst = false;
						firstList.clear();
						firstList.addAll(SourceDateList);
						firstTempID = TempID;
					}
					Log.i("TempID", TempID + "");
					// A fresh adapter is built over the whole accumulated list for every page,
					// instead of notifying the old one.
					adapter = new CustomerAdapter2(cxt, SourceDateList, param, empids);
					sortListView.setAdapter(adapter);
					sortListView.setSelection(listShowId);
					hideLoadingText();
				}

				break;

			}

			hideLoadingBar();
			sortListView.stopRefresh();
			sortListView.stopLoadMore();
		};

	};

	/**
	 * 同步完成后禁用加载更多
	 */
	private MyEventListener SyncOkListener = new MyEventListener() {

		// Posts code 8 so that the list stops offering load more.
		@Override
		public void doEvent(Object eventLevel, Object eventDescription) {
			handler.sendEmptyMessage(8);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 1.无title
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);// 自定义标题 去除默认标题
		setContentView(R.layout.workerselect);

		CommonHelper.initSystemBar(this);

		cxt = this;
		isUnderLine = CommonHelper.getConfigSingleboolKey(CustomerActivity2.this, "isUnderLine");
		UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
		// initViews must run before the param checks below because it reads param from the intent.
		// A missing "param" extra makes those equals calls throw.
		initViews();
		setlistener();
		// "single" loads at once. "search" also opens the search box with the keyboard and loads
		// the unfiltered list. Any other value waits for a "scustomer" broadcast before loading.
		if (param.equals("single")) {
			filldatafenye("");
		} else if (param.equals("search")) {
			isSearch = true;
			handler.sendEmptyMessage(9);
			filldatafenye("");
		} else {
			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction("scustomer");
			// 注册广播
			this.registerReceiver(MyBroadCast = new MyBroadCast(), intentfilter);
		}

		// The "finishcustomer" receiver is registered whatever param is.
		IntentFilter intentfilter1 = new IntentFilter();
		intentfilter1.addAction("finishcustomer");
		// 注册广播
		this.registerReceiver(MyBroadCast1 = new MyBroadCast1(), intentfilter1);

	}

	/**
	 * Starts one page request for the given search text. loadSeq is bumped on the main thread
	 * before the worker starts, so the captured seq identifies this request when its code 12 reply
	 * arrives.
	 */
	private void filldatafenye(String Search) {
		loading(cxt, "正在加载数据...");
		final int seq = ++loadSeq;
		new Thread(new Runnable() {
			public void run() {
				// 同步获取客户数据
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));

				params.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
				// TempID is read when the worker runs. A value of 0 asks for the first page;
				// otherwise it is the last TempID received.
				params.put("MaxTempID", TempID);
				RoomOrgCommunityBuilding model = new RoomOrgCommunityBuilding();
				model.setOrgId(orgId);
				model.setCommunityId(communityId);
				model.setBuildingId(buildingId);
				model.setOtherParam(Search);
				String filterString = new Gson().toJson(model);
				params.put("filter", filterString);
				SoapObject request = null;
				try {
					// Any exception from the call leaves request null, which is reported as a load failure.
					request = ServiceHelper.Invoke("GetCustomers_V2", params, cxt);
				} catch (Exception e) {
				}
				if (request != null) {
					String Result = request.getProperty(0).toString();
					if (!TextUtils.isEmpty(Result)) {
						// An empty SOAP value, rendered as anyType{}, is handled like an empty
						// result, with code 7.
						if (Result.equals("anyType{}")) {
							Message msg = handler.obtainMessage();
							// The handler does not read obj for codes 7 and 8, so the Runnable
							// stored here carries no data.
							msg.obj = this;
							msg.what = 7;
							handler.sendMessage(msg);
						} else {
							try {
								ResponseResult responseResult = XmlHelper.deResponseResultSerialize(Result);
								Log.i("room", responseResult.toString());
								if (responseResult.isSuccess()) {
									List<CustomerInfo> customers = XmlHelper.deCustomersSerialize(responseResult.toString())
											.getCustomer();

									if (customers != null && customers.size() != 0) {
										// The last customer's TempID becomes the cursor sent as
										// MaxTempID on the next call, so paging relies on the
										// server returning customers ordered by TempID; a reset to
										// 0 starts again from the first page. It is applied on the
										// main thread when code 12 arrives.
										List<SortModel> sm = new ArrayList<SortModel>();
										sm = filledData1(customers);
										// A page shorter than Config.itemNumber is taken as the
										// last one. Code 8 disables load more, and code 12 still
										// follows to show the rows.
										if (sm.size() < Config.itemNumber) {
											Message msg = handler.obtainMessage();
											msg.obj = this;
											msg.what = 8;
											handler.sendMessage(msg);
										}
										Message msg = handler.obtainMessage();
										msg.obj = sm;
										msg.what = 12;
										msg.arg1 = seq;
										msg.arg2 = customers.get(customers.size() - 1).getTempID();
										handler.sendMessage(msg);

									} else {
										Message msg = handler.obtainMessage();
										msg.obj = this;
										msg.what = 7;
										handler.sendMessage(msg);
									}
								} else {
									// A failed response, a parse exception (below) and an empty
									// result string all end as code 7. Only a null SOAP response
									// becomes code 10 with an error text.
									Message msg = handler.obtainMessage();
									msg.obj = this;
									msg.what = 7;
									handler.sendMessage(msg);

								}
							} catch (Exception e) {
								Log.i("room", "");
								Message msg = handler.obtainMessage();
								msg.obj = this;
								msg.what = 7;
								handler.sendMessage(msg);
							}
						}
					} else {
						Message msg = handler.obtainMessage();
						msg.obj = this;
						msg.what = 7;
						handler.sendMessage(msg);
					}
				} else {
					Message msg = handler.obtainMessage();
					msg.obj = "加载数据失败";
					msg.what = 10;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * On "finishcustomer", reloads through filldata whether or not data is already shown.
	 */
	private class MyBroadCast1 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			filldata();
		}
	}

	/**
	 * On "scustomer", loads only while havedata is false.
	 */
	private class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {

			if (!havedata) {
				filldata();
			}

		}
	}

	/**
	 * Shows a loading text at most once, guarded by haveloadingtext. It then uses a worker thread
	 * that only posts code 6, so the actual load, filldatafenye with no search text, starts from
	 * the handler on the main thread.
	 */
	private void filldata() {

		if (!havedata && !haveloadingtext) {
			hideLoadingText();
			haveloadingtext = true;
			loadingText(cxt);
		}

		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(0);
					handler.sendEmptyMessage(6);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
		}).start();
	}

	private void setlistener() {

		// Leaves search mode by clearing the query and hiding the keyboard. It puts back the
		// firstList snapshot and its firstTempID, so load more continues after the unfiltered
		// first page, and rereads the org, community and building filters from the intent.
		search_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideLoadingText();
				isSearch = false;
				SearchStr = "";
				rl_title.setVisibility(View.VISIBLE);
				mClearEditText.setText("");
				mClearEditText.clearFocus();
				mClearEditText.setFocusable(false);

				ll_search1.setVisibility(View.VISIBLE);
				ll_edittext.setVisibility(View.GONE);

				InputMethodManager imm = (InputMethodManager) mClearEditText.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);

				SourceDateList.clear();
				SourceDateList.addAll(firstList);// 添加原始数据;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				TempID = firstTempID;
				orgId = getIntent().getIntExtra("orgId", 0);
				communityId = getIntent().getIntExtra("communityId", 0);
				buildingId = getIntent().getIntExtra("buildingId", 0);
				listShowId = 0;
				sortListView.setSelection(listShowId);// 添加回原数据的位置

				sortListView.setPullLoadEnable(true);

			}
		});
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CustomerActivity2.this, CustomerInfoActivity2.class);
				// The clicked position is shifted down by one before the adapter lookup, so list
				// row 1 opens adapter item 0.
				intent.putExtra("sortmodel", (SortModel) adapter.getItem(position - 1));
				startActivity(intent);
			}

		});

		mClearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					hideInputSoft(mClearEditText);
					// The query runs only in search mode. It restarts paging at TempID 0 and sends
					// the org, community and building filters as 0.
					if (isSearch) {
						SearchStr = mClearEditText.getText().toString();
						isSearch = true;
						SourceDateList.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						TempID = 0;
						listShowId = 0;
						orgId = 0;
						communityId = 0;
						buildingId = 0;
						filldatafenye(SearchStr);
					}
					return true;

				}
				return false;
			}
		});

		ll_search1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Enters search mode without loading anything. The query runs when the keyboard's
				// search action fires.
				isSearch = true;
				rl_title.setVisibility(View.GONE);
				ll_search1.setVisibility(View.GONE);
				ll_edittext.setVisibility(View.VISIBLE);

				handler.sendEmptyMessage(9);// 软键盘

			}
		});

	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param date
	 * @return
	 */
	private List<SortModel> filledData1(List<CustomerInfo> date) {
		// Maps each CustomerInfo to a SortModel in the same order. Houses are joined as "building,
		// number" lines separated by \r\n, so A/101 and B/202 give "A, 101\r\nB, 202". A Houses
		// object with no entries yields an empty string.
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setNumber(date.get(i).getCode());
			//add the house
			Houses houses = date.get(i).getHouses();
			if(houses!=null){
				String house = "";
				List<CustomerHouse> customerHouses = houses.getList();
				if(customerHouses!=null&&customerHouses.size()>0){
					for (int j = 0; j < customerHouses.size(); j++) {
						if(j==customerHouses.size()-1){
							house += customerHouses.get(j).getBuildName() + ", " + customerHouses.get(j).getHouseNum();
						}else{
							house += customerHouses.get(j).getBuildName() + ", " + customerHouses.get(j).getHouseNum()+"\r\n";
						}
					}
				}
				sortModel.setHouse(house);
			}
			
			
			sortModel.setName(date.get(i).getName());
			// Department and org are both filled from getOrg.
			sortModel.setDepartment(date.get(i).getOrg());// 部门
			sortModel.setPost(date.get(i).getCustomertype());// 类型
			sortModel.setEmail(date.get(i).getEmail());
			sortModel.setPhone(date.get(i).getPhone());
			sortModel.setMobilephone(date.get(i).getMobilephone());
			sortModel.setId(date.get(i).getID());
			sortModel.setOrg(date.get(i).getOrg());
			sortModel.setOrgId(date.get(i).getOrgID());
			sortModel.setAccessoriesid(date.get(i).getPhotoID());
			sortModel.setSex(date.get(i).getSexID());
			sortModel.setClientCode(date.get(i).getClientCode());
			// 汉字转换成拼音
			String pinyin = "";
			if (date.get(i).getName() != null) {
				pinyin = characterParser.getSelling(date.get(i).getName());
				sortModel.setPinyin(pinyin);
			}

			// The index letter is the upper-cased first pinyin character when it is A–Z, and "#"
			// otherwise. A null name leaves pinyin empty and so files the customer under "#".
			String sortString = "";

			if (pinyin.length() > 0) {
				sortString = pinyin.substring(0, 1).toUpperCase();
			}
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;

	}

	private void initViews() {

		ll_edittext = (LinearLayout) findViewById(R.id.ll_edittext);
		ll_edittext.setVisibility(View.GONE);
		ll_search1 = (LinearLayout) findViewById(R.id.ll_search1);
		ll_search1.setVisibility(View.VISIBLE);
		search_text = (TextView) findViewById(R.id.search_text);
		search_text.setText("客户名称/房间");

		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_title.setVisibility(View.GONE);
		search_button = (Button) findViewById(R.id.search_button);
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		titlestring = (TextView) findViewById(R.id.titlestring);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_cancel = (TextView) findViewById(R.id.tv_cancle);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		textview_confirm = (TextView) findViewById(R.id.tv_edit);

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		dialog = (TextView) this.findViewById(R.id.dialog);
		sortListView = (XListView) findViewById(R.id.country_lvcountry);
		sortListView.setPullLoadEnable(true);
		sortListView.setXListViewListener(this);

		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);

		Intent intent = getIntent();
		if (intent != null) {
			orgId = intent.getIntExtra("orgId", 0);
			communityId = intent.getIntExtra("communityId", 0);
			buildingId = intent.getIntExtra("buildingId", 0);
			param = intent.getStringExtra("param");
		}

		// Only "single" and "search" change the layout. Other values keep the title hidden and the
		// collapsed search bar showing.
		if (param.equals("single")) {
			rl_title.setVisibility(View.VISIBLE);
			textview_confirm.setVisibility(View.GONE);

		} else if (param.equals("search")) {
			rl_title.setVisibility(View.GONE);
			ll_search1.setVisibility(View.GONE);
			ll_edittext.setVisibility(View.VISIBLE);

		}

		// title
		if (intent != null) {
			// The "tital" extra must be present. An empty value falls back to the default title,
			// and a missing one makes equals throw.
			if (intent.getStringExtra("tital").equals("")) {
				titlestring.setText("客户");
			} else {
				titlestring.setText(intent.getStringExtra("tital"));
			}

		}

	}

	@Override
	protected void onPause() {

		super.onPause();
		CustmerOrgActivity.halt = true;

	}

	@Override
	protected void onDestroy() {
		if (customerInfos != null) {
			customerInfos.clear();
		}
		if (SourceDateList != null) {
			SourceDateList.clear();
		}

		if (param.equals("短信外部收件人") || param.equals("邮件外部收件人")) {
			this.unregisterReceiver(MyBroadCast);
		}

		// MyBroadCast1 is unregistered here in every case, as onCreate registers it in every case.
		this.unregisterReceiver(MyBroadCast1);
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads from TempID 0. With a query it reruns the search and keeps the
		// firstList snapshot. Without one it sets isFirst, so the new first page replaces the
		// snapshot.
		if (!TextUtils.isEmpty(SearchStr)) {
			isSearch = true;
			SourceDateList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			TempID = 0;
			listShowId = 0;
			filldatafenye(SearchStr);
		} else {
			isSearch = false;
			isFirst = true;
			SourceDateList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			TempID = 0;
			listShowId = 0;
			filldatafenye("");
		}

	}

	@Override
	public void onLoadMore() {

		// Load more keeps the current TempID cursor and the active query, if there is one.
		if (!isSearch) {
			filldatafenye("");
		} else {
			filldatafenye(SearchStr);
		}
	
	}

	/**
	 * Snapshot of the first unfiltered page. The cancel-search button restores it together with
	 * firstTempID.
	 */
	private List<SortModel> firstList = new ArrayList<SortModel>();
	private boolean isFirst = true;
	private int firstTempID = 0;
	/**
	 * Bumped by each filldatafenye call. Code 12 applies a reply only while its stamped value
	 * still equals this.
	 */
	private int loadSeq = 0;

}
