/*
 * Shows a pageable, searchable list of rooms for picking one room or several, and returns the
 * choice to the calling activity with result code 1. Worker threads call a SOAP service with the
 * database, the user, a JSON filter of org, community, building and search text, and a MaxID
 * cursor. They parse the XML reply into Room objects, flatten them into SortModel rows with
 * filledData1, and post the rows to the main-thread handler under an integer message code. The
 * handler appends the rows to SourceDateList, rebuilds the adapter and restores the scroll
 * position, or shows "no data" and turns off pull-up loading. Search, refresh and load-more each
 * reset or advance the shared MaxID cursor and SourceDateList before asking for the next page.
 */
package jeez.pms.mobilesys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.SourceDataSelectAdapter;
import jeez.pms.asynctask.DownloadRoomAsync;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.Room;
import jeez.pms.bean.RoomCustomer;
import jeez.pms.bean.RoomCustomers;
import jeez.pms.bean.RoomOrgCommunityBuilding;
import jeez.pms.bean.SortModel;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.NeedDataSync;
import jeez.pms.common.RoomDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.xlistview.XListView;
import jeez.pms.view.ClearEditText;

import org.ksoap2.serialization.SoapObject;

/**
 * The XListView callbacks drive paging: onRefresh restarts the download from MaxID 0, and
 * onLoadMore continues it from the current MaxID.
 */
public class SelectRoomActivity extends BaseActivity implements XListView.IXListViewListener {
	private ImageButton bt_back;
	private XListView sortListView;
	private TextView titlestring;
	private RelativeLayout rl_title;
	private Context cxt;
	/**
	 * Holds the "search" extra; when it equals "search", initViews opens the screen straight in
	 * search-input mode.
	 */
	private String search;
	private ClearEditText mClearEditText;
	private Button search_button;
	private TextView textview_confirm;
	/**
	 * Selection mode from the intent: "single" returns one Room as soon as a row is tapped, and
	 * "more" toggles checkboxes and returns the selects list on confirm; initViews calls equals on
	 * it, so the extra must be present.
	 */
	private String param;
	/**
	 * Text of the last submitted search; an empty value means the list is unfiltered, and
	 * onRefresh uses this to decide which query to repeat.
	 */
	private String SearchStr="";
	/**
	 * When 1, the first load uses getdatafenye, which also stops pull-up after a short page; any
	 * other value uses getdata.
	 */
	private int isdownload = 0;
	/**
	 * Read only by message 7 to compute the scroll target after the adapter is replaced.
	 */
	private int IntPage = 0;
	
	/**
	 * Paging cursor holding the ID of the last Room in the latest page, with 0 meaning start from
	 * the beginning; worker threads write it and main-thread listeners reset it.
	 */
	private int MaxID=0;
	/**
	 * First visible position saved in message 9 before the adapter is swapped, so the list does
	 * not jump back to the top.
	 */
	private int listShowId=0;
	/**
	 * Tells onLoadMore whether to continue the search query or the unfiltered one.
	 */
	private boolean isSearch=false;
	private TextView dialog;
	private LinearLayout ll_edittext;
	private LinearLayout ll_search1;
	
	/**
	 * Scope sent inside the JSON filter; each defaults to 0 when the intent lacks it, and a
	 * keyboard search sets all three back to 0.
	 */
	private int orgId = 0;
	private int communityId = 0;
	private int buildingId = 0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, so this line has
		// to stay above the next one.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workerselect);
		CommonHelper.initSystemBar(this);
		cxt=SelectRoomActivity.this;
		AppManager.getAppManager().addActivity(this);
	
		
		// Extras are read before initViews because that method uses param, title and search.
		Intent intent = getIntent();
		if(intent != null){
			param = intent.getStringExtra("param");
			title = intent.getStringExtra("title");
			search = intent.getStringExtra("search");
			isdownload = intent.getIntExtra("isdownload", 0);
			isDecorateRoom = intent.getBooleanExtra("isDecorateRoom", false);
			orgId = intent.getIntExtra("orgId", 0);
			communityId = intent.getIntExtra("communityId", 0);
			buildingId = intent.getIntExtra("buildingId", 0);
		}
		initViews();
		setlistener();
		// The loading text stays up until the first page arrives; filldata posts message 3, which
		// starts that download.
		loadingText(cxt);
		filldata();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the rooms and rows held by this screen when it is destroyed.
		if (list != null) {
			list.clear();
		}

		if (SourceDateList != null) {
			SourceDateList.clear();
		}
	}

	// 分页下载房间返回
	private void getdatafenye(final String Search) {
		// Shows a loading dialog, then fetches one page on a worker thread and reports through the
		// handler: 9 with rows, 10 if the page is short, 8 on empty, failed or unparsable replies.
		loading(cxt,"正在加载数据...");
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Request parameters: database number and user ID from config, plus the MaxID
				// cursor so the server returns the rooms that follow the last one received.
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
				map.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
				map.put("MaxId", MaxID);
				
				// The search text travels as OtherParam beside the org, community and building
				// scope, serialized to JSON with Gson.
				RoomOrgCommunityBuilding roomOrgCommunityBuilding = new RoomOrgCommunityBuilding();
				roomOrgCommunityBuilding.setOrgId(orgId);
				roomOrgCommunityBuilding.setCommunityId(communityId);
				roomOrgCommunityBuilding.setBuildingId(buildingId);
				roomOrgCommunityBuilding.setOtherParam(Search);
				String json = new Gson().toJson(roomOrgCommunityBuilding);	
				map.put("filter", json);
				
				Log.i("devlog", map.toString()); 
				
				SoapObject result = null;
				try {
					// isDecorateRoom picks the equipment-room service; it also makes filledData1
					// build one row per room instead of one per customer.
					if(isDecorateRoom){
						result = ServiceHelper.Invoke("GetHousesForEquip_V2", map, cxt); // 装置房间信息
					}else{
						result = ServiceHelper.Invoke("GetHouses_V2", map, cxt); // 房间信息
					}

				} catch (Exception e) {
					handler.sendEmptyMessage(8);
				}

				if (result != null) {
					// The service returns its payload as the first property of the SOAP reply.
					String RoomStr = result.getProperty(0).toString();
					if (TextUtils.isEmpty(RoomStr)) {
						handler.sendEmptyMessage(8);
						return;
					}
					// ksoap2 renders an empty element as "anyType{}", so it is handled the same as
					// no data.
					if (RoomStr.equals("anyType{}")) {
						Message msg = handler.obtainMessage();
						msg.obj = this;
						msg.what = 8;
						handler.sendMessage(msg);
					} else {
						try {
							// Parsing takes two steps: the response envelope first, then the room
							// list from the envelope's string form.
							ResponseResult temp = XmlHelper
									.deResponseResultSerialize(RoomStr);
							Log.i("room", temp.toString());
							if(!temp.isSuccess()){
								Message msg = handler.obtainMessage();
								msg.obj = this;
								msg.what = 8;
								handler.sendMessage(msg);
							}else{
								List<Room> list = XmlHelper.deRoomsSerialize(temp.toString()).getList();
								
								if (list == null || list.size() == 0) {
									Message msg = handler.obtainMessage();
									msg.obj = this;
									msg.what = 8;
									handler.sendMessage(msg);
								} else{
									// Rows are counted here, not rooms; in customer mode one room
									// with three customers gives three rows.
									List<SortModel> sourceDateList = filledData1(list);	
									
									// A page with fewer rows than Config.itemNumber is the last
									// one; for example, with 20 per page, 12 rows send message 10
									// to disable pull-up, and message 9 below still appends those
									// 12.
									if (sourceDateList.size()<Config.itemNumber) {
										Message msg = handler.obtainMessage();
										msg.obj = this;
										msg.what = 10;
										handler.sendMessage(msg);
									}									
									// The cursor moves to the ID of the last room in the page; if
									// the page ends with ID 120, the next request sends 120.
									MaxID=list.get(list.size()-1).getID();
									Message msg = handler.obtainMessage();
									// The worker hands its rows to the main thread, which owns
									// SourceDateList and the adapter.
									msg.obj = sourceDateList;
									msg.what = 9;
									handler.sendMessage(msg);
								}
							}
						} catch (Exception e) {
							Message msg = handler.obtainMessage();
							msg.obj = this;
							msg.what = 8;
							handler.sendMessage(msg);
						}
					}
				}
			}
		}).start();
	}

	// 获取房间数据
	private void getdata(final String Search) {
		// Same request and parsing as getdatafenye, but with no short-page check, so pull-up stays
		// enabled until a page comes back empty and message 8 turns it off.
		loading(cxt,"正在加载数据...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
				map.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
				map.put("MaxID", MaxID);
				
				RoomOrgCommunityBuilding roomOrgCommunityBuilding = new RoomOrgCommunityBuilding();
				roomOrgCommunityBuilding.setOrgId(orgId);
				roomOrgCommunityBuilding.setCommunityId(communityId);
				roomOrgCommunityBuilding.setBuildingId(buildingId);
				roomOrgCommunityBuilding.setOtherParam(Search);
				String json = new Gson().toJson(roomOrgCommunityBuilding);	
				map.put("filter", json);
				
				Log.i("devlog", map.toString()); 
				
				SoapObject result = null;
				try {
					if(isDecorateRoom){
						result = ServiceHelper.Invoke("GetHousesForEquip_V2", map, cxt); // 装置房间信息
					}else{
						result = ServiceHelper.Invoke("GetHouses_V2", map, cxt); // 房间信息
					}

				} catch (Exception e) {
					handler.sendEmptyMessage(8);
				}
				
				if (result != null) {
					String RoomStr = result.getProperty(0).toString();
					if (TextUtils.isEmpty(RoomStr)) {
						handler.sendEmptyMessage(8);
						return;
					}
					if (RoomStr.equals("anyType{}")) {
						Message msg = handler.obtainMessage();
						msg.obj = this;
						msg.what = 8;
						handler.sendMessage(msg);
					} else {
					try {
						ResponseResult temp = XmlHelper
								.deResponseResultSerialize(RoomStr);
						Log.i("room", temp.toString());
						if(!temp.isSuccess()){
							Message msg = handler.obtainMessage();
							msg.obj = this;
							msg.what = 8;
							handler.sendMessage(msg);
						}else{
							List<Room> list = XmlHelper.deRoomsSerialize(temp.toString()).getList();
							
							if (list == null || list.size() == 0) {
								Message msg = handler.obtainMessage();
								msg.obj = this;
								msg.what = 8;
								handler.sendMessage(msg);
							} else{
								List<SortModel> sourceDateList = filledData1(list);
								
								// Advances the cursor exactly as getdatafenye does, before the
								// rows are posted.
								MaxID=list.get(list.size()-1).getID();
								Message msg = handler.obtainMessage();
								msg.obj = sourceDateList;
								msg.what = 9;
								handler.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						Message msg = handler.obtainMessage();
						msg.obj = this;
						msg.what = 8;
						handler.sendMessage(msg);
					}
				}
			}
		}
		}).start();
	}

	/**
	 * 开始下载获取房间信息
	 */
	private void start() {
		// Fetches every page of equipment rooms into the list field on the calling thread, passing
		// the ID of the last room collected so far as Value. It keeps looping while pages are
		// non-empty and successful, and any other reply ends the loop with message 6, which builds
		// the list view.
		try {
			int lastid = 0;
			int i = 0;
			SoapObject result = null;
			while (true) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
				map.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
				map.put("Value", lastid);
				Log.i("room", "第" + i + "次获取==>" + lastid);
				i++;
				try {
					result = ServiceHelper.Invoke("GetHousesForEquip", map, cxt);
				} catch (Exception e) {
				}
				if (result != null) {
					String RoomStr = result.getProperty(0).toString();
					Log.i("room", RoomStr);
					if (!TextUtils.isEmpty(RoomStr)) {
						if (RoomStr.equals("anyType{}")) {
							handler.sendEmptyMessage(6);
						} else {
							try {
								ResponseResult temp = XmlHelper
										.deResponseResultSerialize(RoomStr);
								Log.i("room", temp.toString());
								if(temp.isSuccess()){
									List<Room> list = XmlHelper.deRoomsSerialize(temp.toString()).getList();
									if (list != null && list.size() != 0) {
										if (list != null && list.size() > 0) {
											// Pages accumulate in the field, which is why the next
											// cursor is read from the field rather than from the
											// page.
											this.list.addAll(list);
										}
										if (this.list != null && this.list.size() > 0) {
			
											// For example, after pages ending at IDs 50 and 100,
											// the next request sends Value 100.
											lastid = this.list.get(this.list.size() - 1).getID();
										}
										// 还有数据，继续获取下一批
										continue;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// Empty, unsuccessful or unparsable replies all end the download here, and
					// message 6 shows whatever was collected.
					handler.sendEmptyMessage(6);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaced by a new instance whenever rows are reloaded; the item click listener reads rows
	 * and checkbox state through the current instance.
	 */
	private SourceDataSelectAdapter adapter;

	/**
	 * 放获取到的房间信息
	 */
	private List<Room> list = new ArrayList<Room>();
	// 是否是已选择的房间
	private List<String> ids = new ArrayList<String>();

	/**
	 * Rebuilds rows from the whole list field, sorts them by pinyin and attaches a new adapter; an
	 * empty list shows the "no data" text instead.
	 */
	private void filllistview() {
		if (list != null && list.size() > 0) {
			SourceDateList = filledData1(list);
			// 根据a-z进行排序
			Collections.sort(SourceDateList, pinyinComparator);
			adapter = new SourceDataSelectAdapter(SourceDateList, cxt, param,ids);
			sortListView.setAdapter(adapter);
			hideLoadingText();
		} else {
			hideLoadingText();
			loadingText(cxt,"没有数据");
		}

	}

	/**
	 * Set from the intent; it chooses both the service and the row layout.
	 */
	private boolean isDecorateRoom;
	/**
	 * 把房间进行编号的赋值，A-Z，#
	 * 
	 * @param list
	 * @return
	 */
	private List<SortModel> filledData1(List<Room> list) {
		// Turns rooms into display rows: one per room in equipment mode, otherwise one per
		// customer, or one per room when it has no customers. Each row's index letter is the
		// uppercase first pinyin letter, or "#" when that is not A to Z.
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < list.size(); i++) {
			// Equipment mode: exactly one row per room, whatever the number of customers.
			if(isDecorateRoom){
				SortModel sortModel = new SortModel();
				String contactperson="";
				String residentName="";
				String o="";
				String l="";
				
				sortModel.setName(list.get(i).getNumber());
				sortModel.setAddress("(" + list.get(i).getBuildName()
						+ ")");
				sortModel.setId(list.get(i).getID());
				
				// Customer type 1, 2 and 3 fill the resident, lessee and owner names; when a type
				// repeats, the last customer of that type wins.
				if (list.get(i).getCustomers() != null
						&& list.get(i).getCustomers().getList() != null
						&& list.get(i).getCustomers().getList().size() != 0) {
					for (int j = 0; j < list.get(i).getCustomers().getList()
							.size(); j++) {
						switch (list.get(i).getCustomers().getList()
								.get(j).getType()) {
						case 1:
							residentName = list.get(i).getCustomers()
									.getList().get(j).getName();
							break;
						case 2:
							l = list.get(i).getCustomers().getList()
									.get(j).getName();
							break;
						case 3:
							o = list.get(i).getCustomers().getList()
									.get(j).getName();
							break;
						}
					}
				}
				
				//联系人依次取住户、租客、业主
				if (!TextUtils.isEmpty(residentName)) {
					contactperson = residentName;
				}else if (!TextUtils.isEmpty(l)) {
					contactperson =  l;
				}else if (!TextUtils.isEmpty(o)) {
					contactperson =  o;
				} else {
					contactperson = "";
				}
				
				sortModel.setContactperson(contactperson);
				
				String pinyin = "";
				// A null room number leaves pinyin empty, so the row is indexed under "#".
				if (list.get(i).getNumber() != null) {
					pinyin = characterParser.getSelling(list.get(i).getNumber());
					sortModel.setPinyin(pinyin);
				}
				// 获得拼音，索引去拼音的首字母	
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
			}else{
			//判断这个房间是单人还是多人
			if (list.get(i).getCustomers() != null
					&& list.get(i).getCustomers().getList() != null
					&& list.get(i).getCustomers().getList().size() != 0) {
				// Customer mode: each customer becomes its own row carrying the room's ID, so a
				// room with an owner and a lessee shows twice with the same ID.
				for (int j = 0; j < list.get(i).getCustomers().getList()
						.size(); j++) {
					SortModel sortModel = new SortModel();
					sortModel.setName(list.get(i).getNumber());
					sortModel.setBuildID(list.get(i).getBuildID());
					sortModel.setBuildDate(list.get(i).getBuildDate());
					sortModel.setAddress("(" + list.get(i).getBuildName()
							+ ")");
					sortModel.setId(list.get(i).getID());
					sortModel.setType(list.get(i).getCustomers().getList().get(j).getType());

					// 拼接联系人的名字【*】
					sortModel.setContactperson(list.get(i).getCustomers().getList().get(j).getName());
					sortModel.setPhone(list.get(i).getCustomers().getList().get(j).getPhone());
					
					// Only the ID field matching the customer's type is filled; the single-select
					// click later uses whichever of them is positive.
					switch (list.get(i).getCustomers().getList().get(j).getType()) {
					case 1:
						sortModel.setResidentID(list.get(i).getCustomers().getList().get(j).getId());
						break;
					case 2:
						sortModel.setLesseeID(list.get(i).getCustomers().getList().get(j).getId());
						break;
					case 3:
						sortModel.setOwnerID(list.get(i).getCustomers().getList().get(j).getId());
						break;
					}
					
								

					String pinyin = "";
					if (list.get(i).getNumber() != null) {
						pinyin = characterParser.getSelling(list.get(i).getNumber());
						sortModel.setPinyin(pinyin);
					}
					// 获得拼音，索引去拼音的首字母	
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
			} 

			else {
				// A room with no customer list gives one row, whose contact falls back through the
				// room's resident, lessee and owner names.
				SortModel sortModel = new SortModel();
				sortModel.setName(list.get(i).getNumber());
				sortModel.setAddress("(" + list.get(i).getBuildName()
						+ ")");
				sortModel.setId(list.get(i).getID());

				// 拼接联系人的名字【*】
				if (!TextUtils.isEmpty(list.get(i).getResidentName())) {
					sortModel.setContactperson(list.get(i).getResidentName());
				} else if (!TextUtils.isEmpty(list.get(i).getLesseeName())) {
					sortModel.setContactperson(list.get(i).getLesseeName());
				} else if (!TextUtils.isEmpty(list.get(i).getOwnerName())) {
					sortModel.setContactperson(list.get(i).getOwnerName());
				} else {
					sortModel.setContactperson("");
				}

				String pinyin = "";
				if (list.get(i).getNumber() != null) {
					pinyin = characterParser.getSelling(list.get(i).getNumber());
					sortModel.setPinyin(pinyin);
				}
				// 获得拼音，索引去拼音的首字母	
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
			}
		}

		return mSortList;

	}

	/**
	 * 无异常完成同步后，查询数据库时用到
	 * @param activity
	 */
	protected void sync(Activity activity) {
		// Runs NeedDataSync: a success event whose argument reads "true", in any letter case,
		// posts message 2 to reload rooms from the local database, and a failure posts message 1
		// with the event argument as the alert text.
		NeedDataSync async = new NeedDataSync(cxt);
		async.PrepareListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object eventArgs) {
			}
		});// 增加监听准备
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object eventArgs) {
				if (eventArgs != null) {
					boolean isOk = Boolean.parseBoolean(eventArgs
							.toString());
					if (isOk) {
						handler.sendEmptyMessage(2);
					}
				}
			}
		});// 增加监听成功
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object eventArgs) {
				Message msg = handler.obtainMessage();
				msg.obj = eventArgs;
				msg.what = 1;
				handler.sendMessage(msg);
			}

		});
		async.Sync(activity);
	}

	// 房间列表
	private  List<SortModel> SourceDateList = new ArrayList<SortModel>();
	// 查询过后的房间列表
	private  List<SortModel> SearchSourceDateList = new ArrayList<SortModel>();

	/**
	 * Waits 200 ms on a worker thread, then posts message 3 so the first download starts from the
	 * main thread.
	 */
	private void filldata() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
					handler.sendEmptyMessage(3);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}).start();
	}

	private void initViews() {
		ll_edittext =(LinearLayout)findViewById(R.id.ll_edittext);
		// The search input starts hidden; the search bar row is what the user taps to open it.
		ll_edittext.setVisibility(View.GONE);
		
		ll_search1 = (LinearLayout)findViewById(R.id.ll_search1);
		ll_search1.setVisibility(View.VISIBLE);
		rl_title=(RelativeLayout)findViewById(R.id.rl_title);
		titlestring = (TextView) findViewById(R.id.titlestring);
		search_button = (Button) findViewById(R.id.search_button);
		search_button.setVisibility(View.VISIBLE);
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		textview_confirm = (TextView) findViewById(R.id.tv_edit);
		textview_confirm.setText("完成");
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		dialog = (TextView) findViewById(R.id.dialog);
		sortListView = (XListView) findViewById(R.id.country_lvcountry);
		// Pull-up loading starts enabled; messages 8 and 10 turn it off once the data runs out.
		sortListView.setPullLoadEnable(true);
		sortListView.setXListViewListener(this);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		titlestring.setText(title);

		// Only "more" shows the confirm button; "single" hides it because a tap returns
		// immediately.
		if (param.equals("more")) {
			textview_confirm.setVisibility(View.VISIBLE);
		} else if (param.equals("single")) {
			textview_confirm.setVisibility(View.GONE);
		}
		// In search mode the title bar and search row are hidden and the input row is shown.
		if(search!=null)
		if("search".equals(search)){
			rl_title.setVisibility(View.GONE);
			ll_search1.setVisibility(View.GONE);
			ll_edittext.setVisibility(View.VISIBLE);
		}

	}
	private void setlistener(){
		search_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// Leaving search mode restarts the unfiltered list from MaxID 0; the org, community
			// and building scope keeps its current values, which a previous search has set to 0.
			sortListView.setPullLoadEnable(true);
			rl_title.setVisibility(View.VISIBLE);
			mClearEditText.setText("");
			mClearEditText.clearFocus();
			mClearEditText.setFocusable(false);
			ll_search1.setVisibility(View.VISIBLE);
			ll_edittext.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) mClearEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
			isSearch=false;
			SearchStr="";
			// The list is cleared first so the adapter shows nothing during the request and
			// message 9 appends to an empty list.
			SourceDateList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			MaxID=0;
			listShowId=0;
			getdatafenye("");
			}
			});
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
	  
	    mClearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {    
	           @Override   
	           public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {                  
	               // Only the keyboard's search action runs a query; returning true consumes it,
	               // and other actions fall through to the default handling.
	               if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		               hideInputSoft(mClearEditText);
		               sortListView.setPullLoadEnable(true);
					   SearchStr=mClearEditText.getText().toString();
		               isSearch=true;
					   SourceDateList.clear();
	                   if (adapter != null) {
	                       adapter.notifyDataSetChanged();
	                   }
	                   MaxID=0;
	                   listShowId=0;
	                   // A search covers all orgs, communities and buildings, so the scope passed
	                   // in by the caller is dropped for the rest of this screen.
	                   orgId = 0;
	                   communityId = 0;
	                   buildingId = 0;
	 	               getdatafenye(SearchStr);
	                return true;
	               }  
	            return false;                  
	            }  
	      });  
	    // Opens the search input; message 11 focuses it and shows the keyboard from the handler
	    // after the visibility change.
	    ll_search1.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		rl_title.setVisibility(View.GONE);
	    		ll_search1.setVisibility(View.GONE);
	    		ll_edittext.setVisibility(View.VISIBLE);
	    		handler.sendEmptyMessage(11);
	    	}
	    });
		sortListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

						if (param.equals("single")) {
							SortModel model = (SortModel) adapter
									.getItem(position - 1);
							Room room = new Room();
							room.setID(model.getId());
							room.setNumber(model.getName());
							room.setBuildID(model.getBuildID());
							room.setBuildDate(model.getBuildDate());
							List<RoomCustomer> list = new ArrayList<RoomCustomer>();
							// Each positive customer ID adds one RoomCustomer, and later checks
							// overwrite userType, so a row with both a lessee and an owner ID
							// would end with type 3.
							if (model.getResidentID()>0) {
								room.setUserType(1);
								RoomCustomer c = new RoomCustomer();
								c.setId(model.getResidentID());
								c.setType(1);
								c.setName(model.getContactperson());
								c.setPhone(model.getPhone());
								list.add(c);
							}
							if (model.getLesseeID()>0) {
								room.setUserType(2);
								RoomCustomer c = new RoomCustomer();
								c.setId(model.getLesseeID());
								c.setName(model.getContactperson());
								c.setPhone(model.getPhone());
								c.setType(2);
								list.add(c);
							}
							if (model.getOwnerID()>0) {
								room.setUserType(3);
								RoomCustomer c = new RoomCustomer();
								c.setId(model.getOwnerID());
								c.setName(model.getContactperson());
								c.setPhone(model.getPhone());
								c.setType(3);
								list.add(c);
							}
							RoomCustomers roomCustomers = new RoomCustomers();
							roomCustomers.setList(list);
							room.setCustomers(roomCustomers);
							Intent i = new Intent();
							i.putExtra("room", room);
							// Result code 1 with the Room under "room" is what the caller receives
							// in single mode.
							setResult(1, i);
							finish();
						} else if (param.equals("more")) {
							// 处理这个房间的点击状态,已选中状态//////////////////
							CheckBox c = (CheckBox) view.findViewById(R.id.checkbox);
							// The toggled state is stored by adapter index so that rebuilt views
							// can restore their checkboxes.
							c.toggle();
							adapter.map.put(position - 1, c.isChecked());
							// Rebuilds selects and ids from the entire map, adding checked rows
							// and removing unchecked ones; it expects the map to hold a value for
							// every index from 0 to its size minus one.
							for (int j = 0; j < adapter.map.size(); j++) {

								SortModel sm = adapter.list.get(j);
								if (adapter.map.get(j)) {
									if (selects != null
											&& !selects.contains(sm)) {
										selects.add(sm);
									}
									if (ids != null
											&& !ids.contains(String
													.valueOf(adapter.list
															.get(j).getId()))) {
										// IDs are kept as strings and passed to every new adapter,
										// so selections survive page loads that replace the
										// adapter.
										ids.add(String.valueOf(adapter.list
												.get(j).getId()));
									}

								} else {
									if (selects != null
											&& selects.contains(sm)) {
										selects.remove(sm);
									}
									if (ids != null
											&& ids.contains(String
													.valueOf(adapter.list
															.get(j).getId()))) {
										ids.remove(String.valueOf(adapter.list
												.get(j).getId()));
									}
								}
							}
						}

					}
				});
		textview_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// With selections in "more" mode the whole selects list is returned; with
					// none, the screen closes without setting a result.
					if (selects != null && selects.size() > 0) {
						if (param.equals("more")) {
							Intent i = new Intent();
							i.putExtra("room", (Serializable) selects);
							setResult(1, i);
							finish();
						}
					} else {
						finish();
					}

			}
		});
	}

	private void getroom() {
		// Starts a room download: success posts message 4, failure posts message 5.
		DownloadRoomAsync async = new DownloadRoomAsync(cxt);
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object eventArgs) {
				handler.sendEmptyMessage(4);
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object source, Object eventArgs) {
				handler.sendEmptyMessage(5);
			}
		});
		async.download();
	}

	/**
	 * All UI changes run here on the main thread. Codes: 1 error alert, 2 and 4 reload from the
	 * database, 3 first load, 5 stop refreshing, 6 show collected rooms, 7 show rows and scroll, 8
	 * no data, 9 append page, 10 last page, 11 open keyboard.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					alert(msg.obj.toString(), true);
				}
				hideLoadingText();
				break;
			case 2:
				// Reads rooms from the local database and closes the shared connection before
				// building rows.
				RoomDb db = new RoomDb();
				list = db.query();
				DatabaseManager.getInstance().closeDatabase();
				if (list != null && list.size() > 0) {
					SourceDateList = filledData1(list);
					Collections.sort(SourceDateList, pinyinComparator);
					adapter = new SourceDataSelectAdapter(SourceDateList, cxt,
							param,ids);
				}
				hideLoadingText();
				break;
			case 3:
				if (isdownload == 1) {
					getdatafenye("");
				} else {
					getdata("");
				}
				break;
			case 4://刷新结果
				// Same database reload as message 2, used after a room download reports success.
				RoomDb db1 = new RoomDb();
				list = db1.query();
				DatabaseManager.getInstance().closeDatabase();
				if (list != null && list.size() > 0) {
					SourceDateList = filledData1(list);
					Collections.sort(SourceDateList, pinyinComparator);
					adapter = new SourceDataSelectAdapter(SourceDateList, cxt,
							param,ids);
				}
					sortListView.stopRefresh();
					sortListView.stopLoadMore();
			case 5:
					sortListView.stopRefresh();
					sortListView.stopLoadMore();
				break;
			case 6:
				filllistview();
				break;
			case 7:
				if (msg.obj != null) {
					adapter = new SourceDataSelectAdapter((List<SortModel>)msg.obj, cxt, param, ids);
					sortListView.setAdapter(adapter);
					// For example, IntPage 3 scrolls to position 200, and IntPage 0 gives -100.
					int height=IntPage*100-100;
					
					sortListView.setSelection(height);
					hideLoadingText();
				}

				break;
			case 8:
				// An empty list means even the first page failed, so the "no data" text is shown;
				// otherwise the user is told there is nothing more, and pull-up is disabled in
				// both cases.
				if (SourceDateList == null || SourceDateList.size() == 0) {
					hideLoadingText();
					loadingText(cxt, "没有数据");
					sortListView.setPullLoadEnable(false);
				} else {
					Toast.makeText(cxt, "没有更多数据", Toast.LENGTH_LONG).show();
					sortListView.setPullLoadEnable(false);
				}
				break;
			case 9://上拉加载
				sortListView.stopRefresh();
				sortListView.stopLoadMore();
				if (msg.obj != null) {
					// The position is saved before the adapter is replaced, because a new adapter
					// resets the scroll.
					listShowId=sortListView.getFirstVisiblePosition();
					SourceDateList.addAll((List<SortModel>)msg.obj);
					adapter = new SourceDataSelectAdapter(SourceDateList, cxt, param, ids);
					sortListView.setAdapter(adapter);
					sortListView.setSelection(listShowId);
					hideLoadingText();
				}

				break;
			case 10:
				sortListView.setPullLoadEnable(false);
				break;

			case 11:
				// Makes the input focusable again, since leaving search mode turned that off, and
				// then shows the keyboard.
				mClearEditText.setFocusable(true);
				mClearEditText.setFocusableInTouchMode(true);
				mClearEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) mClearEditText
						.getContext().getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(mClearEditText, 0);
				break;
			}
			// Runs after every code, so the loading bar and the refresh and load-more indicators
			// are always reset.
			hideLoadingBar();
			sortListView.stopRefresh();
			sortListView.stopLoadMore();
		}
	};

	private List<SortModel> selects = new ArrayList<SortModel>();
	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private boolean haveloadingtext=false;

    
    private String title;


	@Override
	public void onRefresh() {
	           // Refresh repeats the current search if one was submitted, otherwise the unfiltered
	           // list, always starting again from MaxID 0 with an empty list.
	           if (!TextUtils.isEmpty(SearchStr)) {
	                 isSearch=true;      
					SourceDateList.clear();
	                if (adapter != null) {
	                    adapter.notifyDataSetChanged();
	                }

	                MaxID=0;
	                listShowId=0;
	    			getdatafenye(SearchStr);
	                
	            } else 
	            	{          
	    				isSearch=false;
	    				SourceDateList.clear();
	    				if (adapter != null) {
	    					adapter.notifyDataSetChanged();
	    				}
	    				listShowId=0;
	                	MaxID=0;        
	                	getdatafenye("");
	            	}
	}

	@Override
	public void onLoadMore() {
	           // Load-more keeps the current MaxID, so the request returns the rooms after the
	           // last one already shown.
	           if (!isSearch)
	                        {
	       	                  loading(cxt,"正在加载数据...");
	        	                 getdatafenye("");
	                        }
	           else
						{
	        	   loading(cxt,"正在加载数据...");
	                         getdatafenye(SearchStr);
	                        }

	}

}
