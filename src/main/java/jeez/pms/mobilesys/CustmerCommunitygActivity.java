/*
 * Loads the buildings of one community from the GetBuildings SOAP call on a worker thread. Each
 * building becomes a SortModel with a pinyin initial, the list is sorted with PinyinComparator,
 * and the handler binds it to a pull-to-refresh list that has an A–Z side bar for jumping. Handler
 * message 1 shows "no data", and message 2 binds the sorted list. Tapping a building, the
 * whole-community row or the search row opens CustomerActivity2 with request code 7. A customer
 * sent back from there is passed on as this screen's result, and the screen closes.
 */
package jeez.pms.mobilesys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.RoomCustmerCommunityAdapter;
import jeez.pms.bean.Building;
import jeez.pms.bean.CustomerInfo;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.SortModel;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.xlistview.XListView;
import jeez.pms.view.ClearEditText;
import jeez.pms.view.SideBar;

import org.ksoap2.serialization.SoapObject;

public class CustmerCommunitygActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private Context cxt;
	private RelativeLayout  rl_all,rl_title,rl_search;
	private TextView search_text, titlestring,textview_confirm;
	private Button search_button;
	private LinearLayout ll_edittext;
	private ImageButton bt_back;
	private String SearchStr = "";
	private CharacterParser characterParser;
	private RoomCustmerCommunityAdapter adapter;
	private ClearEditText mClearEditText;
	private int communityId = 0;
	private TextView dialog;
	private SideBar sideBar;
	private XListView sortListView;

	/**
	 * This is the list currently bound to the adapter. It stays null until the first successful
	 * load, and the side bar and onRefresh check it before use.
	 */
	List<SortModel> SourceDateListlinxin;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	/**
	 * This list is always empty here. It is only passed to the adapter's constructor.
	 */
	private List<String> ids  = new ArrayList<String>();

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws when the
		// feature is requested.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.roomcustmertissue);
		CommonHelper.initSystemBar(this);
		AppManager.getAppManager().addActivity(this);
		Intent intentbund = this.getIntent();
		if (intentbund != null) {
			communityId = intentbund.getIntExtra("communityId", 0);
		}
		cxt = this;
		initViews();
		getdata();

	}

	private void initViews() {
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		titlestring = (TextView) findViewById(R.id.titlestring);
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		search_text = (TextView) findViewById(R.id.search_text);
		search_text.setText("客户名称/房间");
		bt_back = (ImageButton) findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.imageback);
        bt_back.setBackgroundResource(R.drawable.btn_back_bg);
    	textview_confirm = (TextView) findViewById(R.id.tv_edit);
    	textview_confirm.setText("完成");

		rl_all = (RelativeLayout) findViewById(R.id.rl_all);

		rl_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search row opens the customer picker with no communityId, so it searches
				// across all customers.
				Intent intent = new Intent(cxt, CustomerActivity2.class);
				intent.putExtra("param", "single");
				intent.putExtra("tital", "全部客户");
				startActivityForResult(intent, 7);
			}
		});
		rl_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The whole-community row limits the picker to this communityId and reuses the
				// current title.
				Intent intent = new Intent(cxt, CustomerActivity2.class);
				intent.putExtra("param", "single");
				intent.putExtra("communityId", communityId);
				intent.putExtra("tital", titlestring.getText());
				startActivityForResult(intent, 7);
			}
		});

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		// Converts 12dp to pixels for the current screen. For example, at density 2.0 this gives
		// 24px.
		int size = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		sideBar.setTextSize(size);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (SourceDateListlinxin == null)
					return;
				if(SourceDateListlinxin.size() > 0){

				// getPositionForSection gives the first data position whose sort letter matches,
				// or -1 if there is none. One is added because the list header takes position 0.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position + 1);
				}}
			}
		});
		sortListView = (XListView) findViewById(R.id.country_lvcountry);
		sortListView.setPullLoadEnable(false);
		sortListView.setXListViewListener(this);
		Intent intentbund = this.getIntent();
		if (intentbund != null) {
        	// When the intent's title is an empty string, the generic "客户" title is shown instead.
        	if(intentbund.getStringExtra("tital").equals("")){
        		titlestring.setText("客户");
        	}else{
        		titlestring.setText(intentbund.getStringExtra("tital"));
        	}
        }
		textview_confirm.setVisibility(View.GONE);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				// 列表头占一个位置，数据下标需减一
				Intent intent = new Intent(cxt, CustomerActivity2.class);
				intent.putExtra("param", "single");
				// Subtracting one turns the list position, which counts the header, into the
				// adapter's data index.
				intent.putExtra("tital", ((SortModel)adapter.getItem(position-1)).getName());
				intent.putExtra("buildingId", ((SortModel)adapter.getItem(position-1)).getId());

				startActivityForResult(intent, 7);
			}
		});

		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void getdata() {
		loading(cxt, "正在加载数据...");
		// The community ID is read again into a final local so the worker thread can capture it.
		// It holds the same value as the communityId field.
		final int Value = this.getIntent().getIntExtra("communityId", 0);
		new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("DbName",
						CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
				parameters.put("UserID",
						CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
				parameters.put("Value", Value);

				SoapObject soapObject = null;

				try {
					// If the call throws, soapObject stays null. Message 1 is sent, and the null
					// check below skips all parsing.
					soapObject = ServiceHelper.Invoke("GetBuildings",
							parameters, cxt);
				} catch (Exception e) {
					handler.sendEmptyMessage(1);
				}
				if (soapObject != null) {
					String strResponse = soapObject.getProperty(0).toString();
					if (!TextUtils.isEmpty(strResponse)) {
						// "anyType{}" is how ksoap2 renders an empty SOAP value, so it is treated
						// as no data.
						if (strResponse.equals("anyType{}")) {
							Message msg = handler.obtainMessage();
							msg.obj = this;
							msg.what = 1;
							handler.sendMessage(msg);
						} else {

							try {
								ResponseResult response = XmlHelper
										.deResponseResultSerialize(strResponse);
								if (!response.isSuccess()) {
									Message msg = handler.obtainMessage();
									msg.obj = this;
									msg.what = 1;
									handler.sendMessage(msg);

								} else {
									List<Building> buildings = XmlHelper
											.deRoomCustmerCommunitySerialize(response.toString())
											.getList();
									if (buildings != null
											&& buildings.size() != 0) {
										// Conversion and sorting run on the worker thread, so the
										// handler only has to bind the ready list.
										List<SortModel> sorted = filledData1(buildings);
										Collections.sort(
												sorted,
												pinyinComparator);
										Message msg = handler.obtainMessage();
										msg.obj = sorted;
										msg.what = 2;
										handler.sendMessage(msg);
									} else {
										Message msg = handler.obtainMessage();
										msg.obj = this;
										msg.what = 1;
										handler.sendMessage(msg);
									}

								}
							} catch (Exception ex) {
								handler.sendEmptyMessage(1);
							}
						}
					}
				}

			}
		}).start();
	}

	// 为ListView填充数据
	private List<SortModel> filledData1(List<Building> list) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < list.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(list.get(i).getName());
			sortModel.setId(list.get(i).getID());
			// 汉字转换成拼音
			String pinyin = "";
			if (list.get(i).getName() != null) {
				pinyin = characterParser.getSelling(list.get(i).getName());
				sortModel.setPinyin(pinyin);
			}

			String sortString = "";
			// Takes the first pinyin character in upper case. A pinyin starting with "b" gives
			// "B", and one starting with a digit gives a character that fails the [A-Z] test.
			if (pinyin.length() > 0)
				sortString = pinyin.substring(0, 1).toUpperCase();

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

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply ends both the loading bar and the pull-to-refresh indicator, whether or
			// not data arrived.
			hideLoadingBar();
			sortListView.stopRefresh();

			switch (msg.what) {
			case 1:
				Toast.makeText(cxt, "没有数据", Toast.LENGTH_LONG).show();
				break;
			case 2:
				List<SortModel> list = (List<SortModel>) msg.obj;
				if (list != null) {
					// A new adapter is built for every load, in "single" mode, with the empty ids
					// list and false as its last flag.
					adapter = new RoomCustmerCommunityAdapter(list, cxt,
							"single", ids, false);
					SourceDateListlinxin = list;
					sortListView.setVisibility(View.VISIBLE);
					sortListView.setAdapter(adapter);
				}
				break;

			}
			hideLoadingBar();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		CustmerOrgActivity.halt=true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code is accepted, as long as the picker returned data. The customer is passed
		// on with result code 1.
		if(requestCode == 7 && data != null){
			CustomerInfo customerInfo =(CustomerInfo) data.getSerializableExtra("customer");
			Intent intent = new Intent();
			intent.putExtra("customer", customerInfo);
		    setResult(1, intent);
		    finish();
		}
	}

	@Override
	public void onRefresh() {
		if (SourceDateListlinxin != null) {
			// The list is cleared in place, and it is the same list handed to the adapter. The old
			// rows vanish at once while the reload runs.
			SourceDateListlinxin.clear();
			adapter.notifyDataSetChanged();
		}
		getdata();
	}

	@Override
	public void onLoadMore() {
		// Load-more is turned off in initViews, so this only resets the footer if it is ever
		// triggered.
		sortListView.stopLoadMore();
	}

}
