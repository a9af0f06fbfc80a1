/*
 * Shows the buildings of one community so the user can pick them and drill down to rooms. Data
 * comes from the GetBuildings SOAP call on a background thread, or from the local recheck database
 * when isOffLine is set. Both paths report to handler: what 1 shows a "no data" toast, and what 2
 * installs a BuildingAdapter. The building and house selection maps arrive as serializable extras,
 * go to RecheckRoomActivity when an item is tapped, and return to the caller through setResult.
 * The caller receives 3 when the selection is confirmed and 5 on back. A "clearSelectedData"
 * broadcast, received from onCreate until onDestroy, empties both maps.
 */
package jeez.pms.mobilesys.undertakecheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import jeez.pms.adapter.BuildingAdapter;
import jeez.pms.bean.Building;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.SortModel;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.RecheckDB;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CharacterParser;
import jeez.pms.mobilesys.PinyinComparator;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.xlistview.XListView;

import org.ksoap2.serialization.SoapObject;

/*
* 楼宇
* */
public class BuildingActivity extends BaseActivity implements XListView.IXListViewListener{
	/**
	 * Stays null until the first what-2 message, which is why the receiver checks it before
	 * notifying.
	 */
	private BuildingAdapter adapter;

	private Context cxt;
	private TextView tv_all_title;
	private RelativeLayout rl_all,rl_search;
	private TextView search_text;
	private ImageButton bt_back;
	private TextView titlestring,textview_confirm;
	private XListView sortListView;
	/*
	 * 排序
	 */
	private CharacterParser characterParser;
	/**
	 * Holds the sorted server result; onRefresh clears it before reloading.
	 */
	private List<SortModel> SourceDateListlinxin;
	private PinyinComparator pinyinComparator;
	private int communityId=0;//小区ID
	/**
	 * Replaced in onCreate by the caller's extra, so it becomes null if the caller sent none; the
	 * receiver guards against that.
	 */
	private HashMap<Integer, SortModel> buildingMap= new HashMap<Integer, SortModel> ();//存储Map
	private HashMap<Integer, SortModel> houseMap= new HashMap<Integer, SortModel> ();//存储Map
	private int UserID=0;
	private boolean isOffLine=false;//是否是离线
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_room_org);
		//状态栏颜色
		CommonHelper.initSystemBar(this);
		AppManager.getAppManager().addActivity(this);
		// 获取intent对象
		Intent intent = getIntent();
		if(intent!=null){
			communityId=intent.getIntExtra("communityId", 0);
			buildingMap=(HashMap<Integer, SortModel>) intent.getSerializableExtra("buildingMap");
			houseMap=(HashMap<Integer, SortModel>) intent.getSerializableExtra("houseMap");
			isOffLine=intent.getBooleanExtra("isOffLine", false);
		}
		cxt=this;
		// Read from stored config and used only as a key for the offline database query.
		UserID=CommonHelper.getConfigSingleIntKey(BuildingActivity.this, "UserID");
		IntentFilter intentFilter= new IntentFilter();
		//当前类所有关于事件处理
		intentFilter.addAction("clearSelectedData");
		//注册一个消息监听
		registerReceiver(receiver, intentFilter);
		initViews();
		if(isOffLine){
			getLocalData();
		}else{
			getdata();
		}
	}
	/**
	 * Created on the main thread as a field, so the loader thread's messages run here and can
	 * touch views. Every message stops the pull refresh and hides the loading bar, whatever its
	 * code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 结束加载条
			hideLoadingBar();
			sortListView.stopRefresh();
			switch (msg.what) {
			case 1:
				Toast.makeText(cxt, "没有数据", Toast.LENGTH_LONG).show();
				break;
			case 2:
				if (msg.obj != null) {
					List<SortModel> lstOrgData = (List<SortModel>) msg.obj;
					// buildingMap is passed so the adapter can reflect the current selection.
					adapter = new BuildingAdapter(lstOrgData,cxt,buildingMap);
					sortListView.setVisibility(View.VISIBLE);
					sortListView.setAdapter(adapter);
				}
				break;
			}
			hideLoadingBar();
		}
	};
	/**
	 * Runs synchronously on the main thread. It queries by user and community id as strings, then
	 * closes the shared database; the queued message is handled after this returns.
	 */
	private void getLocalData(){
		  
		List<SortModel> lstOrgData=new RecheckDB().queryBuild(String.valueOf(UserID),String.valueOf(communityId));
		if (lstOrgData != null&&lstOrgData.size()>0) {
			Message msg = handler.obtainMessage();
			msg.obj = lstOrgData;
			msg.what = 2;
			handler.sendMessage(msg);
		} else {
			// 发出消息，不要关闭当前页面
			handler.sendEmptyMessage(1);
		}
		DatabaseManager.getInstance().closeDatabase(); 
	}
	/*
	 * 当前视图初始化
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		tv_all_title=(TextView)findViewById(R.id.title);
		tv_all_title.setText("全部");
		titlestring=(TextView)findViewById(R.id.titlestring);
		bt_back=(ImageButton)findViewById(R.id.bt_back);//返回
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		textview_confirm=(TextView)findViewById(R.id.tv_edit);//完成
		textview_confirm.setText("完成");
		textview_confirm.setVisibility(View.GONE);
		LinearLayout ll_btn=(LinearLayout)findViewById(R.id.ll_btn);
		ll_btn.setVisibility(View.VISIBLE);
		Button bt_clear=(Button)findViewById(R.id.bt_clear);//清空
		Button bt_complete=(Button)findViewById(R.id.bt_complete);//完成
		rl_all=(RelativeLayout)findViewById(R.id.rl_all);//全部---
		rl_all.setVisibility(View.GONE);
		rl_search=(RelativeLayout)findViewById(R.id.rl_search);//搜索---
		rl_search.setVisibility(View.GONE);
		search_text=(TextView)findViewById(R.id.search_text);
		search_text.setText("搜索");
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sortListView = (XListView) findViewById(R.id.country_lvcountry);
		// Paging is off, so onLoadMore only stops the footer.
		sortListView.setPullLoadEnable(false);
		sortListView.setXListViewListener(this);
		if(isOffLine){
			// Refresh is disabled offline because onRefresh always reloads from the server.
			sortListView.setPullRefreshEnable(false);
		}
		titlestring.setText("选择楼宇");
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mintent = new Intent(cxt, RecheckRoomActivity.class);
				// The list position is shifted down by one before indexing the adapter, so a tap
				// at position 1 opens item 0.
				mintent.putExtra("buildingId", ((SortModel)adapter.getItem(position-1)).getId());
				mintent.putExtra("houseMap", houseMap);//房间信息
				mintent.putExtra("isOffLine", isOffLine);
				// Request code 1 is the only one onActivityResult acts on.
				startActivityForResult(mintent, 1);
			}
		});
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mintent = new Intent();
				mintent.putExtra("houseMap", houseMap);//房间信息
				mintent.putExtra("buildingMap", buildingMap);//楼栋
				// Code 5 returns the maps without marking the selection as confirmed, the same as
				// onBackPressed.
				setResult(5, mintent);
				finish();
			}
		});
		textview_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mintent = new Intent();
				mintent.putExtra("houseMap", houseMap);//房间信息
				mintent.putExtra("buildingMap", buildingMap);//楼栋
				setResult(3, mintent);//3代表将选中的数据返回
				finish();
			}
		});

		bt_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				// This activity's own receiver handles the broadcast, as does any other receiver
				// registered for the same action.
				Intent intent= new Intent("clearSelectedData");
				sendBroadcast(intent);
			}
		});
		bt_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mintent = new Intent();
				mintent.putExtra("houseMap", houseMap);//房间信息
				mintent.putExtra("buildingMap", buildingMap);//楼栋
				setResult(3, mintent);
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		Intent mintent = new Intent();
		mintent.putExtra("houseMap", houseMap);//房间信息
		mintent.putExtra("buildingMap", buildingMap);//楼栋
		setResult(5, mintent);
		finish();
	}
	/**
	 * 从服务器加载楼宇数据
	 */
	private void getdata() {
		// The loading bar shown here is hidden by handler when the thread reports back.
		loading(cxt, "正在加载数据...");
		Thread loadingThread = new Thread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				SoapObject soapObj = null;
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("DbName",CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
				map.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
				map.put("Value", communityId);
				try {
					// A failed call is swallowed and leaves soapObj null, which is reported as "no
					// data".
					soapObj = ServiceHelper.Invoke("GetBuildings", map, cxt);
				} catch (Exception ex) {
				}
				if (soapObj == null) {
					handler.sendEmptyMessage(1);
					return;
				}
				String resultXML = soapObj.getProperty(0).toString();
				if (TextUtils.isEmpty(resultXML)) {
					handler.sendEmptyMessage(1);
					return;
				}
				if (!TextUtils.isEmpty(resultXML)) {
					// ksoap2 renders an empty SOAP value as "anyType{}", so it is treated as no
					// data.
					if (resultXML.equals("anyType{}")) {
						// 发出消息，关闭加载条
						Message msg = handler.obtainMessage();
						msg.obj = this;
						msg.what = 1;
						handler.sendMessage(msg);
						return;
					}
					else {
						try {
							ResponseResult oResponseResult= XmlHelper.deResponseResultSerialize(resultXML);
							// A failed ResponseResult is shown with the same toast as an empty
							// result.
							if (!oResponseResult.isSuccess() ) {
								// 发出消息，关闭加载条
								Message msg = handler.obtainMessage();
								msg.obj = this;
								msg.what = 1;
								handler.sendMessage(msg);
							} else {
								String xml = oResponseResult.toString();
								List<Building> alllist = XmlHelper.deRoomCustmerCommunitySerialize(xml).getList();
								if (alllist != null && alllist.size() != 0) {
									SourceDateListlinxin = filledData(alllist);
									// 根据a-z进行排序源数据
									Collections.sort(SourceDateListlinxin, pinyinComparator);
									Message msg = handler.obtainMessage();
									msg.obj = SourceDateListlinxin;
									msg.what = 2;
									handler.sendMessage(msg);
								} else {//List为空
									// 发出消息，不要关闭当前页面
									Message msg = handler.obtainMessage();
									msg.obj = this;
									msg.what = 1;
									handler.sendMessage(msg);
								}
							} 
						} catch (Exception e) {
							handler.sendEmptyMessage(1);

						}
					}
				}
			}
		});
		loadingThread.start();
	}
	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(List<Building> model) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < model.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(model.get(i).getName());
			sortModel.setId(model.get(i).getID());
			String pinyin ="";
			if(model.get(i).getName() != null){
				pinyin = characterParser.getSelling(model.get(i).getName());
				sortModel.setPinyin(pinyin);
			}
			String sortString = "";
			// An empty pinyin leaves sortString empty, which fails the pattern and falls to "#".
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
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//1是为启动是的code  2为成功返回标识
		if(requestCode==1){
			if (data != null) {
				if (resultCode == 2) {
					houseMap=(HashMap<Integer, SortModel>)data.getSerializableExtra("houseMap");
					Intent mintent = new Intent();
					mintent.putExtra("houseMap", houseMap);//房间信息
					mintent.putExtra("buildingMap", buildingMap);//楼栋信息
					setResult(3, mintent);//3代表将选中的数据返回
					finish();
					
				}
				else if(resultCode==4){
					houseMap=(HashMap<Integer, SortModel>)data.getSerializableExtra("houseMap");
				}
			}
		}

	}
	private BroadcastReceiver receiver = new BroadcastReceiver() {   
		@Override   
		public void onReceive(Context context, Intent intent) {       
			  	String action = intent.getAction();
			  	//清空选中数据
			  	 if ("clearSelectedData".equals(action)) {
			  		// Both maps can be null when the caller sent no extras.
			  		if(buildingMap!=null){
			  			buildingMap.clear();
			  		}
			  		if(houseMap!=null){
			  			houseMap.clear();
			  		}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
			  	 }
			   }
	};
	@Override
	public void onRefresh() {
		if (SourceDateListlinxin != null) {
			// The list is cleared before getdata so a failed reload does not leave stale entries
			// in it.
			SourceDateListlinxin.clear();
		}
		getdata();
	}
	@Override
	public void onLoadMore() {
		sortListView.stopLoadMore();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(receiver);
	};

}
