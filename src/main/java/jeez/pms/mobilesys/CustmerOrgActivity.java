/*
 * Shows a list of organizations, each followed by its communities, and returns the customer the
 * user picks to the screen that opened it. getdata fetches the list from the
 * "GetOrgListAndCommunityList" SOAP service on a worker thread and reports to handler as message 1
 * (no data), 2 (list ready) or 3 (error). filledData builds sorted organization rows and collects
 * index letters for the SideBar. filledData1 then inserts community rows under each organization.
 * A row tap opens a customer or community screen; the chosen customer comes back through
 * onActivityResult and is passed on. A "customer" broadcast or a pull-to-refresh reloads the data.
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
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.RoomCustmerOrgAdapter;
import jeez.pms.bean.Community;
import jeez.pms.bean.CustomerInfo;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.RoomCustmerOrg;
import jeez.pms.bean.RoomCustmerOrgs;
import jeez.pms.bean.SortModel;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.xlistview.XListView;
import jeez.pms.view.SideBar;

import org.ksoap2.serialization.SoapObject;

/**
 * 房间客户组织
 */
public class CustmerOrgActivity extends BaseActivity implements XListView.IXListViewListener{

	private RoomCustmerOrgAdapter adapter;
	private TextView titlestring;
	private ImageButton bt_back;
	private SideBar sideBar;
	private XListView sortListView;
	private TextView dialog;
	private RelativeLayout rl_all;
	private RelativeLayout rl_search;
	private FrameLayout fl_content;
	private TextView search_text;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private Context cxt;
	private TextView textview_confirm;
	private RelativeLayout rl_title;
	/**
	 * Raw organizations from the last successful load. It is written on the worker thread and
	 * cleared by onRefresh.
	 */
	List<RoomCustmerOrg> list;
	private static final int SELECTED_CODE = 7;
	private static final int SELECTED_ROOM_CODE = 8;
	private TextView tv_bar;
	private  String SearchStr = "";
	private RelativeLayout rl_allview;
	private MyBroadCast MyBroadCast;
	/**
	 * Static flag that is true once a list is shown. While it is true, the "customer" broadcast
	 * does not trigger a reload; message 1, onCreate and onDestroy reset it to false.
	 */
	static boolean halt;
	
	/**
	 * Distinct first letters, or "#", of the organization names, filled by filledData. They feed
	 * the letter rows given to the adapter.
	 */
	private List<String> sortletters = new ArrayList<String>();
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every outcome ends the pull-to-refresh animation, so the header never stays spinning
			// after a load.
			sortListView.stopRefresh();
			switch (msg.what) {
			// Empty result: hides both content areas and clears halt, so a later "customer"
			// broadcast can retry the load.
			case 1:
				halt = false;
				hideLoadingBar();
				Toast.makeText(cxt, "没有数据", Toast.LENGTH_LONG).show();
				rl_all.setVisibility(View.GONE);
				fl_content.setVisibility(View.GONE);
				break;
			case 2:
				// Each collected letter becomes a bare SortModel. These are sorted with the same
				// comparator as the rows and passed as the adapter's second list.
				List<SortModel> list1 = new ArrayList<SortModel>();
				if (sortletters != null) {
					for(int i=0;i<sortletters.size();i++){
						SortModel model = new SortModel();
						model.setSortLetters(sortletters.get(i));
						list1.add(model);
					}
				}
				Collections.sort(list1, pinyinComparator);
				hideLoadingBar();
				rl_all.setVisibility(View.VISIBLE);
				fl_content.setVisibility(View.VISIBLE);
				// msg.obj is SourceDateListlinxin1, the merged organization-plus-community list
				// built in getdata.
				List<SortModel> list = (List<SortModel>) msg.obj;

				if (list != null) {
					adapter = new RoomCustmerOrgAdapter(CustmerOrgActivity.this,
							list,list1);
					sortListView.setVisibility(View.VISIBLE);
					sortListView.setAdapter(adapter);
					halt = true;
				}
				
				break;
			// Error: only the loading bar is hidden. halt and the visibility of earlier content
			// are left as they were.
			case 3:
				hideLoadingBar();
				if (msg.obj != null) {
					alert(msg.obj.toString());
				}
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, so this call has
		// to stay ahead of the next line.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.roomcustmertissue);
		CommonHelper.initSystemBar(this);
		AppManager.getAppManager().addActivity(this);
		cxt = this;
		halt = false;
		initViews();
		// Listens for the "customer" action. The receiver must be unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("customer");
		MyBroadCast = new MyBroadCast();
        registerReceiver(MyBroadCast, intentFilter);
		getdata();
	}

	

	/**
	 * 初始化视图
	 */
	private void initViews() {

		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		titlestring = (TextView) findViewById(R.id.titlestring);
		titlestring.setText("客户");
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		rl_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(cxt, CustomerActivity2.class);
				intent.putExtra("param", "search");
				intent.putExtra("tital", "全部客户");
				startActivity(intent);
			}
		});
		search_text = (TextView) findViewById(R.id.search_text);
		search_text.setText("客户名称/房间");
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		rl_all = (RelativeLayout) findViewById(R.id.rl_all);
		rl_all.setVisibility(View.GONE);
		rl_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The "all customers" row opens CustomerActivity2 with no orgId. Its result comes
				// back under SELECTED_CODE like a row tap.
				Intent intent = new Intent(cxt, CustomerActivity2.class);
				intent.putExtra("param", "single");
				intent.putExtra("tital", "全部客户");
				startActivityForResult(intent, SELECTED_CODE);
			}
		});
		
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);
		// The letter size is 12 given in dp and converted to pixels. For example, a density of 2.0
		// gives 24 px.
		int sizespText = 12;
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				sizespText, getResources().getDisplayMetrics());
		sideBar.setTextSize(px);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if(SourceDateListlinxin!=null&&SourceDateListlinxin.size()>0){
					// The adapter gives the first row whose section matches the touched letter.
					// The +1 skips the list header row.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position+1);
					}
				}


			}
		});
		fl_content = (FrameLayout) findViewById(R.id.fl_content);
		fl_content.setVisibility(View.GONE);
	 	dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		sortListView = (XListView) findViewById(R.id.country_lvcountry);
		// Only pull-to-refresh is used; loading more pages is switched off.
		sortListView.setPullLoadEnable(false);
		sortListView.setXListViewListener(this);
		// 设置item的点击事件，列表头占一个位置
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Type 0 rows are organizations and open their customers filtered by orgId. Type 1
				// rows are communities and open the community screen with communityId.
				if(((SortModel) adapter.getItem(arg2-1)).getType()==0){
					Intent intent = new Intent(cxt, CustomerActivity2.class);
					intent.putExtra("param", "single");
					intent.putExtra("tital", ((SortModel) adapter.getItem(arg2-1)).getName());
					intent.putExtra("orgId", ((SortModel) adapter.getItem(arg2-1))
							.getId());
					startActivityForResult(intent, SELECTED_CODE);
					}else{
						Intent intent = new Intent(cxt, CustmerCommunitygActivity.class);
						intent.putExtra("tital", ((SortModel) adapter.getItem(arg2-1)).getName());
						intent.putExtra("communityId", ((SortModel) adapter.getItem(arg2-1))
								.getId());
						startActivityForResult(intent, SELECTED_CODE);
						}
				

			}
		});

		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(MyBroadCast);
		super.onDestroy();
		CustmerOrgActivity.halt = false;
	}
	/**
	 * Organization rows sorted by pinyin. The sidebar listener checks this list before jumping.
	 */
	List<SortModel> SourceDateListlinxin = new ArrayList<SortModel>();
	/**
	 * Organizations in sorted order, each followed by its community rows. This list is what the
	 * adapter displays.
	 */
	List<SortModel> SourceDateListlinxin1 = new ArrayList<SortModel>();

	/**
	 * 获得组织机构
	 */
	private void getdata() {
		loading(cxt, "正在加载数据...");
		fl_content.setVisibility(View.GONE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, Object> parameter = new HashMap<String, Object>();
				parameter.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
				parameter.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
				SoapObject result = null;
				// Any exception from the call is swallowed here, so it reaches the null check
				// below and is reported as message 3 with the fixed text.
				try {
					result = ServiceHelper.Invoke("GetOrgListAndCommunityList", parameter,
							cxt);
				} catch (Exception ex) {
				}
				if (result == null || TextUtils.isEmpty(result.getProperty(0).toString())) {
					Message msg = handler.obtainMessage();
					msg.what = 3;
					msg.obj = "获取组织机构出错了";
					handler.sendMessage(msg);
					return;
				}
				if (result != null) {
					// 解析SoapObject对象为字符串
					String resultXml = result.getProperty(0).toString();
					if (!TextUtils.isEmpty(resultXml)) {
						// The string "anyType{}" is what ksoap2 gives for an empty element, so it
						// is treated as "no data" rather than an error.
						if (resultXml.equals("anyType{}")) {
							Message msg = handler.obtainMessage();
							msg.obj = this;
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							try {
								ResponseResult response = XmlHelper
										.deResponseResultSerialize(resultXml);

								if (!response.isSuccess()) {
									Message msg = handler.obtainMessage();
									msg.obj = this;
									msg.what = 1;
									handler.sendMessage(msg);
								} else {
									if (response.toString() != null) {
										RoomCustmerOrgs orgs = XmlHelper
												.deRoomCustmerOrgSerialize(response
														.toString());
										list = orgs.getList();
										if (list != null && list.size() != 0) {
											// Sorting must happen before filledData1, because
											// filledData1 walks SourceDateListlinxin in its
											// current order to lay out the merged list.
											SourceDateListlinxin = filledData(list);
											// 根据a-z进行排序源数据
											Collections.sort(
													SourceDateListlinxin,
													pinyinComparator);

											SourceDateListlinxin1 = filledData1(list);

											Message msg = handler
													.obtainMessage();
											msg.obj = SourceDateListlinxin1;
											msg.what = 2;
											handler.sendMessage(msg);

										} else {
											Message msg = handler
													.obtainMessage();
											msg.obj = this;
											msg.what = 1;
											handler.sendMessage(msg);
										}

									} else {
										Message msg = handler.obtainMessage();
										msg.obj = this;
										msg.what = 1;
										handler.sendMessage(msg);
									}
								}
							} catch (Exception ex) {
								// Parse failures send message 3 with the exception text, so the
								// user sees the cause in the alert.
								Message msg = handler.obtainMessage();
								msg.what = 3;
								if (ex != null) {
									msg.obj = ex.toString();
								} else {
									msg.obj = "获取组织机构出错了";
								}

								handler.sendMessage(msg);
							}
						}
					}
				}

			}
		}).start();

	}

	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(List<RoomCustmerOrg> orgs2) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < orgs2.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(orgs2.get(i).getName());
			sortModel.setId(orgs2.get(i).getID());
			sortModel.setType(0);
			// 汉字转换成拼音
			String pinyin = "";
			// A null name leaves pinyin empty. sortString then stays "" and fails the [A-Z] test,
			// so the row is filed under "#".
			if (orgs2.get(i).getName() != null) {
				pinyin = characterParser.getSelling(orgs2.get(i).getName());
				sortModel.setPinyin(pinyin);
			}

			String sortString = "";
			// Only the first pinyin letter decides the section. For example, a name whose pinyin
			// starts "zhang" gets "Z".
			if (pinyin.length() > 0) {
				sortString = pinyin.substring(0, 1).toUpperCase();
			}

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
				if (!sortletters.contains(sortString.toUpperCase())) {
					sortletters.add(sortString.toUpperCase());
				}
			} else {
				sortModel.setSortLetters("#");
				if (!sortletters.contains("#")) {
					sortletters.add("#");
				}
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 为ListView填充数据，每个组织后跟其下的小区
	 */
	private List<SortModel> filledData1(List<RoomCustmerOrg> orgs2) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		// Reads the sorted SourceDateListlinxin, so filledData must run first.
		for (int i = 0; i < SourceDateListlinxin.size(); i++) {
			mSortList.add(SourceDateListlinxin.get(i));
			// Every raw organization is compared by id with the current row. If two organizations
			// share an id, each of their rows receives the communities of both.
			for (RoomCustmerOrg org : orgs2) {

				if (SourceDateListlinxin.get(i).getId() == org.getID()) {
					if (org.getComunities() != null && org.getComunities().getList() != null && org.getComunities().getList().size() > 0) {

						for (Community community : org.getComunities().getList()) {
							SortModel sortModel = new SortModel();
							sortModel.setName(community.getName());
							sortModel.setId(community.getID());
							sortModel.setOrg(org.getName());
							sortModel.setType(1);
							// Community rows copy their organization's pinyin and sort letter.
							// This keeps them in the same letter section, directly under the
							// organization.
							sortModel.setPinyin(SourceDateListlinxin.get(i)
									.getPinyin());
							sortModel.setSortLetters(SourceDateListlinxin.get(i).getSortLetters());

							mSortList.add(sortModel);
						}

					}

				}
			}

		}
		return mSortList;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == SELECTED_CODE) {
			// data is null when the child closes without a selection; the screen then stays open.
			// resultCode is not checked.
			if (data != null) {
				CustomerInfo customerInfo = (CustomerInfo) data
						.getSerializableExtra("customer");
				Intent intent = new Intent();
				intent.putExtra("customer", customerInfo);
				// The selected customer is forwarded to this screen's caller with result code 1,
				// closing the selection chain.
				setResult(1, intent);
				finish();
			}
		}

	}
	private class MyBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads only while no list is displayed, as tracked by halt.
			if(! CustmerOrgActivity.halt ){
                getdata();
            }
		}

	}

	@Override
	public void onRefresh() {
		// The lists and letters are cleared before reloading, so letters from the previous load do
		// not linger in the index.
		SourceDateListlinxin.clear();
		SourceDateListlinxin1.clear();
		if (list != null) {
			list.clear();
		}
		sortletters.clear();
		getdata();
	}

	@Override
	public void onLoadMore() {
		// Called only to reset the footer, since loading more is disabled.
		sortListView.stopLoadMore();
	}
}
