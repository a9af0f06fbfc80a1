/*
 * Loads buildings from the "GetBuildingsSearch" SOAP call, sorts them by the pinyin of their
 * names, and shows them in a pull-to-refresh list with a letter side bar for jumping. The picked
 * building, room or customer goes back to the caller through setResult(1, ...). onCreate reads
 * communityId, orgId, CheckExamine and search from the Intent and then calls initViews. getdata
 * runs the request on a worker thread and posts what 1 (no data) or what 2 (sorted list) to the
 * handler, which builds the adapter on the UI thread. When CheckExamine is not 1, the static
 * DispatchInfoActivity.RoomOrCustomer picks SelectRoomActivity (0) or SelectCustomerActivity (1),
 * and onActivityResult passes that screen's pick back up.
 */
package jeez.pms.mobilesys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import java.util.Map;

import jeez.pms.adapter.RoomCustmerCommunityAdapter;
import jeez.pms.bean.Building;
import jeez.pms.bean.CustomerInfo;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.Room;
import jeez.pms.bean.SortModel;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.xlistview.XListView;
import jeez.pms.mobilesys.xlistview.XListView.IXListViewListener;
import jeez.pms.view.ClearEditText;
import jeez.pms.view.SideBar;
import jeez.pms.view.SideBar.OnTouchingLetterChangedListener;

import org.ksoap2.serialization.SoapObject;

/**
 * 楼宇选择页面
 * 
 */
@SuppressLint("HandlerLeak") public class RoomCustmerCommunitygActivity extends BaseActivity implements IXListViewListener{
	private XListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private RoomCustmerCommunityAdapter adapter;
	private ClearEditText mClearEditText;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Sorted list from the latest successful load. It is written on the worker thread in getdata
	 * and set to null in onRefresh, and the side bar checks it before asking the adapter for a
	 * position.
	 */
	List<SortModel> SourceDateListlinxin;
	private Button search_button;
	 
	private PinyinComparator pinyinComparator;
	private LinearLayout ll_search1,ll_edittext;
	private ImageButton bt_back;
	private Context cxt;
	private  TextView textview_confirm;
	private RelativeLayout rl_all,rl_title;
	private TextView  tv_all_title,titlestring,search_text;
	private String search;
	/**
	 * Sent as the "Search" property on every request. It stays empty until the keyboard search
	 * action fills it, and closing the search box does not clear it, so later refreshes keep the
	 * same filter.
	 */
	private String SearchStr = "";
	private int communityId = 0;
	private int orgId = 0;
	/**
	 * Both request codes are only matched in onActivityResult, which forwards the returned extra
	 * under the same key.
	 */
	private  static final int SELECTED_CODE = 7;//请求选择码
	private  static final int SELECTED_ROOM_CODE = 8;//请求选择房间码
	/**
	 * Passed into each adapter the handler builds, so it must be set before getdata runs.
	 */
	public boolean IsSearch = false;
	
	private List<String> ids = new ArrayList<String>();
	/**
	 * 1 means the tapped building itself is the result. In that case the "all" row is hidden, the
	 * search row opens an inline box instead of another picker, and the title becomes the building
	 * prompt.
	 */
	int CheckExamine = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.roomcustmertissue);// 设置主映射的布局文件
		CommonHelper.initSystemBar(this);// 初始化系统顶部状态栏颜色
		AppManager.getAppManager().addActivity(RoomCustmerCommunitygActivity.this);// 把本Activit添加到任务栈
		Intent intent  = this.getIntent();
		if(intent !=null)
		{
			communityId = intent.getIntExtra("communityId", 0);
			orgId = intent.getIntExtra("orgId", 0);
			CheckExamine = intent.getIntExtra("CheckExamine", 0);
			search = intent.getStringExtra("search");
		}
		
		cxt = this;
		// initViews must run before getdata, because the handler that receives the results calls
		// sortListView.stopRefresh().
		initViews();
			// In search mode no request is sent at start; the list stays empty until a query is
			// submitted from the search box that initViews has already opened.
			if(search==null||!"search".equals(search)){
				getdata();
		}
	}
	private void initViews() {
//		全选
		rl_title=(RelativeLayout)this.findViewById(R.id.rl_title);
		tv_all_title=(TextView)this.findViewById(R.id.title);
		tv_all_title.setText("全部");
//		楼宇名称
		titlestring=(TextView)this.findViewById(R.id.titlestring);
//		返回
		bt_back=(ImageButton)this.findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		textview_confirm=(TextView)this.findViewById(R.id.tv_edit);
		textview_confirm.setText("完成");
		rl_all=(RelativeLayout) this.findViewById(R.id.rl_all);
		if(CheckExamine==1)
		{
			//隐藏选择全部
			rl_all.setVisibility(View.GONE);
		}
		/**
		 * 搜索框
		 */
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		search_button=(Button) findViewById(R.id.search_button);
		search_button.setVisibility(View.VISIBLE);
		ll_edittext=(LinearLayout)this.findViewById(R.id.ll_edittext);
		ll_search1=(LinearLayout) this.findViewById(R.id.ll_search1);
		// Search mode hides the title and search row and shows the edit box with the keyboard, the
		// same steps the search row performs when CheckExamine is 1.
		if(search!=null&&"search".equals(search)){
			rl_title.setVisibility(View.GONE);
			ll_search1.setVisibility(View.GONE);
			ll_edittext.setVisibility(View.VISIBLE);
			mClearEditText.setFocusable(true);
			mClearEditText.setFocusableInTouchMode(true);
	        mClearEditText.requestFocus();
	       	InputMethodManager inputManager = (InputMethodManager) mClearEditText.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
	        inputManager.showSoftInput(mClearEditText,0);
		}
		// With CheckExamine 1 searching happens here. Otherwise it is handed to the room or
		// customer picker in its own search mode, and its pick returns through onActivityResult. A
		// RoomOrCustomer value other than 0 or 1 makes the tap do nothing.
		ll_search1.setOnClickListener(new OnClickListener () {

			@Override
			public void onClick(View v) {
				if(CheckExamine==1)
				{
					rl_title.setVisibility(View.GONE);
					ll_search1.setVisibility(View.GONE);
					ll_edittext.setVisibility(View.VISIBLE);
					mClearEditText.setFocusable(true);
					mClearEditText.setFocusableInTouchMode(true);
			        mClearEditText.requestFocus();
			       	InputMethodManager inputManager = (InputMethodManager) mClearEditText.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
			        inputManager.showSoftInput(mClearEditText,0);
				}else{
					
					if(DispatchInfoActivity.RoomOrCustomer == 0)
					{
						Intent intent = new Intent(cxt, SelectRoomActivity.class);
						intent.putExtra("param", "single");
						intent.putExtra("title", "选择房间");
						intent.putExtra("search", "search");
						intent.putExtra("isdownload", 1);
						startActivityForResult(intent,SELECTED_ROOM_CODE);
					}else if(DispatchInfoActivity.RoomOrCustomer == 1)
					{
						Intent intent = new Intent(cxt, SelectCustomerActivity.class);
						intent.putExtra("param", "single");
						intent.putExtra("search", "search");
						startActivityForResult(intent,SELECTED_CODE);
					}
				}
				
				
				
			}
		});
		search_text = (TextView)this.findViewById(R.id.search_text);
		
		if(CheckExamine == 1)
		{
			search_text.setText("搜索");
		}else{
			if(DispatchInfoActivity.RoomOrCustomer == 1)
			{
				search_text.setText("客户名称/房间");
			}else{
				search_text.setText("搜索");
			}
		}
		// The "all" row opens the picker scoped only by communityId, with no buildingId, so the
		// picker is not limited to one building.
		rl_all.setOnClickListener(new OnClickListener () {

			@Override
			public void onClick(View v) {
				if(DispatchInfoActivity.RoomOrCustomer == 0)
				{
					Intent intent = new Intent(cxt, SelectRoomActivity.class);
					intent.putExtra("param", "single");
					intent.putExtra("communityId", communityId);
					intent.putExtra("title", "选择房间");
					intent.putExtra("isdownload", 1);
					startActivityForResult(intent,SELECTED_ROOM_CODE);
				}else if(DispatchInfoActivity.RoomOrCustomer == 1)
				{
					Intent intent = new Intent(cxt, SelectCustomerActivity.class);
					intent.putExtra("param", "single");
					intent.putExtra("communityId", communityId);
					startActivityForResult(intent,SELECTED_CODE);
				}
				
			}
		});
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.sidrbar);

		// 改变字体的大小

		  int size = 12;

		  // Converts 12 dp into pixels for this display; for example, a density of 2.0 gives 24
		  // px.
		  float scaleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,size,getResources().getDisplayMetrics());

		  // 将字体的大小传过去

		  sideBar.setTextSize((int)scaleSize);

		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听

		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter only exists after a what 2 message, so touches before the first
				// load, or during a refresh, are ignored.
				if(SourceDateListlinxin!=null&&SourceDateListlinxin.size()>0){
					// 该字母首次出现的位置

					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						// XListView keeps a header row at position 0, so adapter position p is
						// list position p+1. The same offset is why the item clicks read
						// adapter.getItem(position - 1).
						sortListView.setSelection(position+1);

					}
				}

			}

		});

		sortListView = (XListView) findViewById(R.id.country_lvcountry);
		sortListView.setPullLoadEnable(false);
		sortListView.setXListViewListener(this);
		if(CheckExamine==1)
		{
			titlestring.setText("选择楼宇");
		}else{
			if(DispatchInfoActivity.RoomOrCustomer == 0)
			{
				titlestring.setText("选择房间");
			}else if(DispatchInfoActivity.RoomOrCustomer == 1)
			{
				titlestring.setText("选择客户");
			}
		}
			textview_confirm.setVisibility(View.GONE);

		sortListView.setOnItemClickListener(new OnItemClickListener() {

		
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(CheckExamine==1)
				{
					// The building's SortModel fields are copied into a CustomerInfo, because the
					// caller reads the "customer" extra in this mode.
					CustomerInfo customer = new CustomerInfo();
					SortModel model =  new SortModel();
					model = (SortModel)adapter.getItem(position - 1);
					customer.setName(model.getName());
					customer.setCode(model.getNumber());
					customer.setID(model.getId());
					customer.setOrgID(model.getOrgId());
					customer.setOrg(model.getOrg());
					customer.setOrgNumber(model.getOrgNumber());
					Intent intent = new Intent();
					intent.putExtra("customer",customer);
					// Result code 1 matches what onActivityResult uses when it forwards a room or
					// customer, so the caller sees one code for every kind of pick.
					setResult(1,intent);
					RoomCustmerCommunitygActivity.this.finish();
					
					
				}else{
				if(DispatchInfoActivity.RoomOrCustomer == 0)
				{
					Intent intent = new Intent(cxt, SelectRoomActivity.class);
					intent.putExtra("param", "single");
					// The picker is scoped by the building's id from the tapped row; communityId
					// is not sent on this path.
					intent.putExtra("buildingId",((SortModel)adapter.getItem(position - 1)).getId());
					intent.putExtra("title", "选择房间");
					intent.putExtra("isdownload", 1);
					startActivityForResult(intent,SELECTED_ROOM_CODE);
				}else if(DispatchInfoActivity.RoomOrCustomer == 1)
				{
					Intent intent = new Intent(cxt, SelectCustomerActivity.class);
					intent.putExtra("param", "single");
					intent.putExtra("buildingId",((SortModel)adapter.getItem(position - 1)).getId());
					startActivityForResult(intent,SELECTED_CODE);
				}
				}

			}


		});
		search_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing the box restores the browse layout and hides the keyboard. It does not
				// reset SearchStr or reload, so the list still shows the last search results.
				sortListView.setPullLoadEnable(true);
				rl_title.setVisibility(View.VISIBLE);
				 mClearEditText.setText("");
					mClearEditText.clearFocus();
					mClearEditText.setFocusable(false);
					ll_search1.setVisibility(View.VISIBLE);
					ll_edittext.setVisibility(View.GONE);
					InputMethodManager inputManager = 
				              (InputMethodManager) mClearEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				               inputManager.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
				
			}
		});
		/**
		 * 根据输入框的点击事件，来进行搜索
		 */
		mClearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {//对键盘上的按钮进行监听
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action triggers a load; any other action returns
				// false so the default handling still runs.
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					// IsSearch is set before getdata so the adapter built from this response is
					// created with true.
					IsSearch = true;
					SearchStr = mClearEditText.getText().toString();
					getdata();
					hideInputSoft(mClearEditText);
					return true;
				}
	            return false;
			}
		});
		//返回
			bt_back.setOnClickListener(new OnClickListener() {//返回键

	            @Override
	            public void onClick(View arg0) {//点击时所作出的操作
	            	RoomCustmerCommunitygActivity.this.finish();
	            }

	        }); 
	}
	// 获取楼宇数据

		private void getdata() {
			// The loading dialog is hidden again in handleMessage on both result paths.
			loading(this.cxt, "正在加载数据...");
			getIntent().getIntExtra("communityId", 0);
			Thread t = new Thread(new Runnable() {
				public void run() {
					Map<String, Object> properties = new HashMap<String, Object>();
					// The database number and user id come from saved configuration; communityId
					// and orgId come from the starting Intent, with 0 when absent.
					properties.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
					properties.put("UserID", CommonHelper.getConfigSingleIntKey(cxt,"UserID"));
					properties.put("CommunityID", communityId);
					properties.put("OrganizationID", orgId);
					properties.put("Search", SearchStr);
					SoapObject result = null;
					try {
						// If the call throws, what 1 is sent and result stays null, so no second
						// message follows.
						result = ServiceHelper.Invoke("GetBuildingsSearch", properties, cxt);
					} catch (Exception e) {
						handler.sendEmptyMessage(1);
					} // 调用相应的WebService方法
					if (result != null) {
						String res = result.getProperty(0).toString();
						if (!TextUtils.isEmpty(res)) {
							// "anyType{}" is how ksoap2 prints an empty SOAP element; it is shown
							// as no data, the same as an empty or failed response.
							if (res.equals("anyType{}")) {
								Message msg = handler.obtainMessage();
								msg.obj = this;
								msg.what = 1;
								handler.sendMessage(msg);
							} else {
								try {
									ResponseResult responseResult = XmlHelper.deResponseResultSerialize(res);
									if (responseResult.isSuccess()) {
										// The text of the ResponseResult is parsed a second time
										// as the building list.
										String buildingInfo = responseResult.toString();
										List<Building> data=XmlHelper.deRoomCustmerCommunitySerialize(buildingInfo).getList();
										if (data != null && data.size() != 0) {
											SourceDateListlinxin = filledData1(data);
											// 根据a-z进行排序源数据
											Collections.sort(SourceDateListlinxin, pinyinComparator);
											Message msg = handler.obtainMessage();
											msg.obj = SourceDateListlinxin;
											msg.what = 2;
											handler.sendMessage(msg);
										} else {
											Message msg = handler.obtainMessage();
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
								} catch (Exception e) {
									handler.sendEmptyMessage(1);
								}
							}
						}
					}
				}
			});
			t.start();
		}
	                                                  
	
	/**                                                
	 * 为ListView填充数据                                
	 * @param list                                    
	 */
	@SuppressLint("DefaultLocale") private List<SortModel> filledData1(List<Building> list) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < list.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(list.get(i).getName());
			sortModel.setNumber(list.get(i).getNumber());
			sortModel.setId(list.get(i).getID());
			sortModel.setOrgId(list.get(i).getOrgID());
			sortModel.setOrg(list.get(i).getOrgName());
			sortModel.setOrgNumber(list.get(i).getOrgNumber());
			// 汉字转换成拼音
			String pinyin = "";
			
			if(list.get(i).getName()!=null)
			{
				pinyin = characterParser.getSelling(list.get(i).getName());
				sortModel.setPinyin(pinyin);
			}
				
			// sortString starts empty, so a null name or empty pinyin fails the [A-Z] test and
			// falls to "#".
			String sortString = pinyin.substring(0, 0);
			if(pinyin.length() > 0)
			{
				sortString = pinyin.substring(0, 1).toUpperCase();
			}
			

			// 正则表达式，判断首字母是否是英文字母  
			if (sortString.toUpperCase().matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}
	// 获取点回的信息(增加方法)
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {

			// A null Intent means the user backed out of the picker without a pick, so this screen
			// stays open. Otherwise the pick is passed on unchanged and this screen finishes, so
			// the item goes straight to whoever started it.
			if (requestCode == SELECTED_ROOM_CODE && data != null) {
				Room room = (Room) data.getSerializableExtra("room");
				Intent intent = new Intent();
				intent.putExtra("room", room);
				setResult(1, intent);
				this.finish();
			}
			if (requestCode == SELECTED_CODE && data != null) {
				CustomerInfo customer = (CustomerInfo) data.getSerializableExtra("customer");
				Intent intent = new Intent();
				intent.putExtra("customer", customer);
				setResult(1, intent);
				this.finish();
			}
			

		}
	// 当前handler处理控件的数据

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideLoadingBar();// 隐藏加载框
			// Ends the pull-to-refresh indicator on both the no-data and the data paths.
			sortListView.stopRefresh();
			switch (msg.what) {
			case 1:
				Toast.makeText(cxt, "没有数据", Toast.LENGTH_LONG).show();
				break;
			case 2:
				List<SortModel> SourceDateListlinxin = (List<SortModel>) msg.obj;
				if (SourceDateListlinxin != null) { // 数据载入表格中
					// A new adapter is built for each load, taking the current IsSearch and the
					// ids list; the side bar's position lookups then read from it.
					adapter = new RoomCustmerCommunityAdapter(
							SourceDateListlinxin, cxt, "single",ids,IsSearch);
					sortListView.setVisibility(View.VISIBLE);
					sortListView.setAdapter(adapter);// 填充数据适配器
				}
				break;

			}
			hideLoadingBar();// 隐藏加载框
		}

	};
	@Override
	public void onRefresh() {
		// Clearing the list makes the side bar ignore touches while the reload runs. getdata then
		// sends the current SearchStr again.
		if (SourceDateListlinxin != null) {
			SourceDateListlinxin = null;
		}
		getdata();
	}
	@Override
	public void onLoadMore() {
		// The whole list arrives in one request, so load-more only stops its indicator.
		sortListView.stopLoadMore();
	}
}
