/*
 * Lets the user pick employees from the local employee database, either for a new group or as new
 * members of an existing group, in a list sorted by pinyin initial with a letter sidebar and a
 * name search. onCreate reads the extras and starts a worker thread that runs initData, which
 * wires the listeners and calls getdata. The handler then shows the list (message 100), or reports
 * that nothing was found and starts one data sync whose success (message 0) reruns getdata. Row
 * clicks, select-all and the search filter all keep isSelectedList, adapter.map and isShow in
 * step, and isShow decides whether confirm does anything. On confirm, a new group hands the chosen
 * rows to CreateGroupActivity1, while an invite sends only the newly added ids to the AddMembers
 * service and broadcasts the selection.
 */
package jeez.pms.chat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.WorkerSelectAdapter;
import jeez.pms.bean.Employee;
import jeez.pms.bean.SortModel;
import jeez.pms.chat.service.ChatBiz;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.NeedDataSync;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CharacterParser;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.PinyinComparator;
import jeez.pms.mobilesys.R;
import jeez.pms.view.ClearEditText;
import jeez.pms.view.SideBar;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class  CreateGroupActivity3 extends BaseActivity implements View.OnClickListener {

	private ImageButton imageButton;
	private TextView button;
	private TextView textView;
	private Button btnisAll;
	private boolean isAll = true;// 是否加载全部员工
	private boolean isSelectedAll = false;// 当前列表是否已全选
	/**
	 * Read only when isAll is false; type 1 makes getdata query this id as a department and type 0
	 * as an organization.
	 */
	private int deptOrOrgId = 0;
	private int type = 0;
	private int fromPage;//0,新建群组，1，邀请成员
	/**
	 * Filled on confirm in invite mode with the selected ids that are not in datas, then sent as
	 * MemberList.
	 */
	private int[] addmemberids;//需要邀请成员的id
	private SideBar sideBar;
	private TextView dialog;
	private ListView sortListView;
	private ClearEditText mClearEditText;
	/**
	 * Gates the confirm button: onClick ignores the confirm press while this is false.
	 */
	private boolean isShow = false;
	private View laySearch;
	private Context cxt;

	/*
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Employees returned by the scoped query, converted and sorted; the source for the visible
	 * list, the filter and select-all.
	 */
	private List<SortModel> SourceDateList;

	/*
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private List<SortModel> filterDateList;// 这是过滤的数据
	/* 标记输入框中是否有过输入字符，有过则是true */
	private boolean isFilter = false;

	/**
	 * Its map is keyed by row position in whatever list the adapter currently holds, full or
	 * filtered.
	 */
	private WorkerSelectAdapter adapter;

	private List<Employee> list;// 从数据库查询到的数据
	@SuppressWarnings("unused")
	private int[] memberids;
	
	private List<Employee> allSourceDatalist;// 从数据库查询到的数据
	/**
	 * Every employee converted and sorted, used to turn ids back into row objects whatever the
	 * current scope.
	 */
	private List<SortModel> allSouceData;

	/**
	 * Ids of members already in the group, from the "MemberIds" extra; their rows cannot be ticked
	 * or unticked by hand.
	 */
	private  int[] datas;
	private boolean synced;// 是否已同步过，同步后仍无数据则不再同步

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_creategroup3);
		CommonHelper.initSystemBar(this);
		AppManager.getAppManager().addActivity(this); // 添加Activity到堆栈
		CrashHandler.getInstance().init(this);
		
		Bundle bundle = getIntent().getExtras();
		fromPage = (Integer) bundle.get("fromPage");
		datas = bundle.getIntArray("MemberIds");//当前有哪些选中了
		// Used only as GroupID in the AddMembers request.
		groupId = Integer.valueOf(bundle.getInt("groupID"));//群组ID
		isAll = (Boolean) bundle.get("all");
		remaindata = (List<SortModel>) bundle.getSerializable("Reserved");//保留之前的数据
		if (!isAll) {
			deptOrOrgId = (Integer) bundle.get("id");
			type = (Integer) bundle.get("type");
		}
		cxt = this;
		initView();
		// The search bar and confirm stay hidden until message 100 shows the list.
		hideTopView();
		
		
		loadingText(cxt);
		// The database query runs off the main thread; getdata reports back through handler
		// messages 100 and 101, so views are only touched on the main thread.
		new Thread(new Runnable() {
		
			@Override
			public void run() {
				initData();
				
			}
		}).start();

	}

	private void hideTopView() {
		laySearch=findViewById(R.id.laySearch);
		laySearch.setVisibility(View.GONE);
		button.setVisibility(View.GONE);
		
	}

	private void showTopView() {
		laySearch.setVisibility(View.VISIBLE);
		button.setVisibility(View.VISIBLE);
		
	}

	private void initView() {

		imageButton = (ImageButton) findViewById(R.id.vtc_bt_back);
		imageButton.setOnClickListener(this);
		imageButton.setImageResource(R.drawable.imageback);
		imageButton.setBackgroundResource(R.drawable.btn_back_bg);
		button = (TextView) findViewById(R.id.vtc_confirm);
		// In invite mode confirm starts enabled, so it can be pressed before any row is touched.
		if(fromPage==1){
			button.setTextColor(getResources().getColor(R.color.white));
			isShow = true;
		}
		button.setOnClickListener(this);
		textView = (TextView) findViewById(R.id.vtc_tv);
		if(fromPage==0){
			textView.setText("新建群组");
			
		}else {
			textView.setText("邀请成员");
		}
		btnisAll = (Button) findViewById(R.id.btn_vgs);
		
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		// Converts 12 dip to pixels; on a screen with density 2.0 this gives 24.
		int size = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 12, getResources()
						.getDisplayMetrics());
		sideBar.setTextSize(size);
		
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setClickable(true);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		/* 初始化汉字转拼音工具类 */
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		// Created here, before the worker thread starts, so initData can seed it with the original
		// members.
		isSelectedList = new ArrayList<SortModel>();

	}
	/* 已经选定的集合 */
	private List<SortModel> isSelectedList;
	private int groupId;
	private List<SortModel> remaindata = new ArrayList<SortModel>();
	/**
	 * String ids of rows ticked by hand; an untick removes the matching id.
	 */
	private ArrayList<String> newdatas= new ArrayList <String>();
	

	/**
	 * Runs on the worker thread started in onCreate, so getdata and the seeding below finish
	 * before it returns.
	 */
	private void initData() {
	
		
		/* 设置右侧触摸监听 **/
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (list != null && list.size() > 0) {
					// The adapter gives the first row whose sort letter matches the touched
					// letter, or -1 when there is none.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}
			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				boolean isSelected = true;
				CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);
				adapter = (WorkerSelectAdapter) parent.getAdapter();
				SortModel sortModel = (SortModel) adapter.getItem(position);
					
					// 原有成员不能被取消或重复选中
					for (int j = 0; j < datas.length; j++) {
						if (datas[j] == sortModel.getEmployeeid()) {
							isSelected = false;
						}
					}
			
				if (isSelected) {
					
				
				if (checkbox.isChecked()) {
					checkbox.setChecked(false);
					// Position refers to the list currently shown, so after filtering it indexes
					// filterDateList, not SourceDateList.
					adapter.map.put(position, false);
					if (isSelectedList != null && isSelectedList.size()!=0) {
						isSelectedList.remove(((SortModel) parent.getItemAtPosition(position)));
						if (newdatas.size()!=0) {
							
							newdatas.remove(String.valueOf(sortModel.getEmployeeid()));
						}
					}else {
						// With an empty selection there is nothing to remove, so only a fresh list
						// is set.
						isSelectedList = new ArrayList<SortModel>();
					}
					
				} else {
					checkbox.setChecked(true);
					adapter.map.put(position, true);
					if (isSelectedList != null && isSelectedList.size()!=0) {
						isSelectedList.add((SortModel) parent.getItemAtPosition(position));
					}else {
						isSelectedList = new ArrayList<SortModel>();
						isSelectedList.add((SortModel) parent.getItemAtPosition(position));
					}
				 
					newdatas.add(String.valueOf(sortModel.getEmployeeid()));
				}
				
			}
				
				// Counts true entries in the map; for example {0:false, 1:true, 2:false} gives 1,
				// which turns confirm white and sets isShow.
				int i = 0;
				for (int k = 0; k < adapter.map.size(); k++) {
					boolean b = adapter.map.get(k);
					if (b == true) {
						i++;
					}
				}
				if (i != 0) {
					button.setTextColor(getResources().getColor(R.color.white));
					isShow = true;
				} else {
					button.setTextColor(getResources().getColor(
							R.color.transparentwhite));
					isShow = false;
				}
			}
		});
		btnisAll.setOnClickListener(this);
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Typing does nothing until the data has loaded.
				if (SourceDateList == null
						|| SourceDateList.size() == 0) {
					return;
				}
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
				// A new filter shows different rows, so the select-all toggle starts over.
				btnisAll.setText("全选");
				isSelectedAll = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s,
					int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		 // Runs synchronously on this worker thread; if this first query finds nothing,
		 // allSouceData stays null and the seeding below is skipped.
		 getdata();


		// Seeds the original members by id so the filter shows them checked and the invite
		// difference can subtract them.
		if (allSouceData!=null && datas!=null && datas.length>0) {
				for (int i = 0; i < datas.length; i++) {
					for (int k = 0; k < allSouceData.size(); k++) {
						if (datas[i] == allSouceData.get(k).getEmployeeid()) {
							isSelectedList.add(allSouceData.get(k));
						}
					}
				}

				// Confirm is enabled only when more than one original member exists; with exactly
				// one it stays as initView left it.
				if (datas.length > 1) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							button.setTextColor(getResources().getColor(R.color.white));
							isShow = true;
						}
					});
				}

			}
	}

	private void hasNoPersonSituation() {
		if (SourceDateList != null && SourceDateList.size() == 0) {
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.vtc_bt_back:
			finish();
			break;

		case R.id.vtc_confirm:
			if (isShow) {
				if (fromPage==1) {
					//邀请成员
					AddMemberAsnyc task = new AddMemberAsnyc();
					if (isSelectedList ==null || isSelectedList.size()==0) {
						Toast.makeText(cxt, "请邀请成员", Toast.LENGTH_SHORT).show();
					}else{
						// Sized as selected minus original; for example 5 selected and 2 original
						// give 3 slots.
						addmemberids = new int[isSelectedList.size()-datas.length];
						//获取新增的数据
						@SuppressWarnings("rawtypes")
						List allids = new ArrayList();
						for (int h = 0; h < isSelectedList.size(); h++){
							allids.add(isSelectedList.get(h).getEmployeeid());
						}
						List orgids =new  ArrayList();
						for (int g = 0; g < datas.length; g++){
							orgids.add(datas[g]);
						}
						//然后取差值
						allids.removeAll(orgids);
					    for (int i = 0; i < allids.size(); i++) {
					    	addmemberids[i]=(Integer) allids.get(i);
						}
					   // The string argument is not read by doInBackground.
					   task.execute("");
					}
					
				} else {
					
					if (isSelectedList!=null && isSelectedList.size()>0) {
						Intent intent = new Intent();
						List<SortModel> selectworker = new ArrayList<SortModel>();
						// Maps each selected row back to its allSouceData object by id, keeping
						// the order of isSelectedList.
						selectworker =addPinYinByList(isSelectedList);
						Bundle bundle = new Bundle();
						bundle.putSerializable("value", (Serializable) selectworker);
						nextActivity(CreateGroupActivity1.class, bundle);
						finish();
					}
					
				}
			}
			break;
		case R.id.btn_vgs:
			// 实现全选功能
			if (SourceDateList == null || SourceDateList.size() == 0) {
				return;
			}
			if (!isSelectedAll) {
				// Ticks every row of the adapter's current list, which is the filtered one while a
				// filter is active.
				for (int i = 0; i < adapter.list.size(); i++) {
					adapter.map.put(i, true);
				}
				adapter.notifyDataSetChanged();
				isSelectedAll = true;
				btnisAll.setText("全不选");
				button.setTextColor(getResources().getColor(R.color.white));
				List<SortModel> allremainingData = new ArrayList<SortModel>();
				// 原有选中的数据
				List<SortModel> selectedList = new ArrayList<SortModel>();
				
				// Only rows visible under the current filter are added, and original members are
				// skipped by id because they were already seeded into isSelectedList from other
				// SortModel instances; rows already ticked by hand are skipped too.
				if (isFilter) {
					for (int m = 0; m < filterDateList.size(); m++) {
							allremainingData.add(filterDateList.get(m));
					}
					
					for (int i = 0; i < datas.length; i++) {
						for (int j = 0; j < filterDateList.size(); j++) {
							if (datas[i] == filterDateList.get(j)
									.getEmployeeid()) {
								selectedList.add(filterDateList.get(j));
							}
						}
					}
					
					// For example, if the filter shows rows A, B and C, where A is an original
					// member and B is already selected, only C is appended.
					allremainingData.removeAll(selectedList) ;
					allremainingData.removeAll(isSelectedList);
					for (int k = 0; k < allremainingData.size(); k++) {
						isSelectedList.add(allremainingData.get(k));
					}
					

				} else {

					for (int m = 0; m < SourceDateList.size(); m++) {
							allremainingData.add(SourceDateList.get(m));
					}

					

					for (int i = 0; i < datas.length; i++) {
						for (int j = 0; j < SourceDateList.size(); j++) {
							if (datas[i] == SourceDateList.get(j)
									.getEmployeeid()) {
								selectedList.add(SourceDateList.get(j));
							}
						}
					}
					allremainingData.removeAll(selectedList ) ;
					allremainingData.removeAll(isSelectedList);
					for (int k = 0; k < allremainingData.size(); k++) {
						isSelectedList.add(allremainingData.get(k));
					}
				}
				isShow = true;

			} else {
				// Unselect-all clears the whole selection, including rows ticked outside the
				// current filter, and rebuilds it from the original members only.
				for (int i = 0; i < adapter.list.size(); i++) {
					adapter.map.put(i, false);
				}
				adapter.notifyDataSetChanged();
				isSelectedAll = false;
				btnisAll.setText("全选");
				button.setTextColor(getResources().getColor(
						R.color.transparentwhite));

				SortModel sortModel = new SortModel();
				isSelectedList.clear();
				List<SortModel> isselect = new ArrayList<SortModel>();
				for (int i = 0; i < datas.length; i++) {
					for (int j = 0; j < allSouceData.size(); j++) {
						if (datas[i] == allSouceData.get(j)
								.getEmployeeid()) {
							isSelectedList.add(allSouceData.get(j));

						}

					}
					
				}
				isShow = false;
			}
			break;
		default:
			break;

		}
	}

	
	
	
	/**
	 * Nested id lookup; duplicate ids in the input give duplicate rows, and ids missing from
	 * allSouceData are dropped.
	 */
	private List<SortModel> addPinYinByList(List<SortModel> list2
) {
		List<SortModel> list = new ArrayList<SortModel>();
		for (int i = 0; i < list2.size(); i++) {
			for (int j = 0; j < allSouceData.size(); j++) {
				if (list2.get(i).getEmployeeid() == allSouceData.get(j)
						.getEmployeeid()) {
					list.add(allSouceData.get(j));
				}
			}
		}
		return list;
	}

	/* 获取员工列表 */
	private void getdata() {
		EmployeeDb employeeDbTemp = new EmployeeDb();
		if (!isAll) {
			if (type == 1) {
				// Any type other than 1 or 0 leaves list untouched, so a first run with such a
				// type reports no data.
				list = employeeDbTemp.GetempbydeptID(deptOrOrgId);
			} else if (type == 0) {
				list = employeeDbTemp.GetempbyorgID(deptOrOrgId);
			}

		} else {
			list = employeeDbTemp.query();// 得到所有员工的名字列表
			
		}
		// All employees are queried in every scope because confirm and select-all look rows up by
		// id across the whole staff.
		allSourceDatalist = employeeDbTemp.query();
		// Closes the database only after both queries have run.
		DatabaseManager.getInstance().closeDatabase();
		if (list != null && list.size() > 0) {
			SourceDateList = filledData(list);
			allSouceData = filledData(allSourceDatalist);
			// 对数据进行拼音首字母进行排序
			Collections.sort(allSouceData, pinyinComparator);
			// 对数据进行拼音首字母进行排序
			Collections.sort(SourceDateList, pinyinComparator);
			handler.sendEmptyMessage(100);
			
		} else {
			// 101 means nothing local matched; the handler then starts a sync, which posts 0 to
			// rerun this query. After that sync a rerun that still finds nothing starts no other.
			handler.sendEmptyMessage(101);
		}
	}

	/* 显示数据列表 */
	private void showWorkerList() {

		if (datas == null || datas.length == 0) {
			adapter = new WorkerSelectAdapter(this, SourceDateList, "more", "",
					null);
		} else {
			List<String> listIds = new ArrayList<String>();
			for (int i = 0; i < datas.length; i++) {
				listIds.add("" + datas[i]);
			}
			adapter = new WorkerSelectAdapter(this, SourceDateList, "more", "",
					listIds);
			// Hides select-all when every row is already an original member; an empty list also
			// counts as all selected.
			if (isAllSelected(SourceDateList, listIds)) {
				btnisAll.setVisibility(View.GONE);
			}
		}

		sortListView.setAdapter(adapter);
		sideBar.setVisibility(View.VISIBLE);
	}

	/* 判断当前数据是否已全选 */
	private boolean isAllSelected(List<SortModel> list1, List<String> listIds) {
		String id = "";
		for (SortModel model : list1) {
			id = "" + model.getEmployeeid();
			if (!listIds.contains(id)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param getEmployee
	 * @return
	 */
	private List<SortModel> filledData(List<Employee> getEmployee) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < getEmployee.size(); i++) {
			SortModel sortModel = new SortModel();
			String s = getEmployee.get(i).getName();
			sortModel.setName(getEmployee.get(i).getName());
			sortModel.setDepartment(getEmployee.get(i).getDeptName());
			sortModel.setPost(getEmployee.get(i).getGangwei());
			sortModel.setEmail(getEmployee.get(i).getEmail());
			sortModel.setPhone(getEmployee.get(i).getPhone());
			sortModel.setMobilephone(getEmployee.get(i).getMobile());
			sortModel.setCulturedegree(getEmployee.get(i).getCulturedegree());
			sortModel.setBirthday(getEmployee.get(i).getBirthday());
			sortModel.setBirthaddress(getEmployee.get(i).getBirthaddress());
			sortModel.setAddress(getEmployee.get(i).getAddress());
			sortModel.setEmployeeid(getEmployee.get(i).getEmployeeID());
			sortModel.setAccessoriesid(getEmployee.get(i).getAccessoryid());
			sortModel.setUserid(getEmployee.get(i).getUserid());
			sortModel.setUpdatetime(getEmployee.get(i).getUpdateTime());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(s);
			String sortString = null;
			if (pinyin.length() > 0) {
				sortString = pinyin.substring(0, 1).toUpperCase();
			} else {
				sortString = "";
			}

			if (sortString.matches("[A-Z]")) {

				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);

		}
		return mSortList;

	}

	/** 按输入框中输入的内容过滤数据 */
	private void filterData(String filterStr) {

		filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			for (int i = 0; i < SourceDateList.size(); i++) {
				filterDateList.add(SourceDateList.get(i));
			}

			isFilter = false;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				if (name.indexOf(filterStr.toString()) != -1
						|| name.toLowerCase().indexOf(
								filterStr.toString().toLowerCase()) != -1) {
					filterDateList.add(sortModel);
				}
			}
			isFilter = true;
		}

		Collections.sort(filterDateList, pinyinComparator);
		// Rebuilds the checked map for the new positions by looking up each row's id in
		// isSelectedList, so selections survive filtering.
		HashMap<Integer, Boolean> hashMap = new HashMap<Integer, Boolean>();
		for (int i = 0; i < filterDateList.size(); i++) {
			// Defaults to false, which covers an empty selection where the inner loop does not
			// run.
			hashMap.put(i, false);
			for (int j = 0; j < isSelectedList.size(); j++) {
				if (filterDateList.get(i).getEmployeeid() ==isSelectedList.get(j).getEmployeeid()) {
					hashMap.put(i, true);
					break;
				} else {
					hashMap.put(i, false);
				}
			}

		}

		// Replaces the adapter's list and map together, so positions and checked flags match
		// again.
		adapter.updateListView2(filterDateList, hashMap);

		int i = 0;
		for (int j = 0; j < adapter.map.size(); j++) {
			boolean b = adapter.map.get(j);
			if (b == true) {
				i++;
			}
		}

		if (i > 0) {
			button.setTextColor(getResources().getColor(R.color.white));
			isShow = true;
		} else {
			button.setTextColor(getResources().getColor(
					R.color.transparentwhite));
			isShow = false;
		}

	}
	//解析返回结果
	private boolean parseXML(String result) {

		boolean retData = false;
		JSONObject person;
		try {
			person = new JSONObject(result);
			retData = person.getBoolean("IsSuccess");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return retData;
	}
	//获取失败原因
	private String getFailReason(String result) {

		String reason = null;
		JSONObject person;
		try {
			person = new JSONObject(result);
			reason = person.optString("ErrorMessage");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return reason;
	}
    /**
     * 重新同步数据
     *
     */
   
    private void sync(Activity activity) {
		synchronized (this.cxt) {
		final NeedDataSync needDataSync = new NeedDataSync(this.cxt);
		needDataSync.OkListenerSource.addListener(new MyEventListener(){
			@Override
			public void doEvent(Object sender, Object e) {
				if (e != null && Boolean.parseBoolean(e.toString())){
					handler.sendEmptyMessage(0);//发送0
				}
				}
			});
			// 传递activity 主要作为显示使用
			needDataSync.Sync(activity);
		}

	}
    /**
     * Created on the main thread, so the messages from the worker thread are handled there.
     */
    private Handler handler  = new Handler(){
    	 @Override  
         public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            
            switch (msg.what) {
			case 0:
				// Set before rerunning, so a rerun that still finds nothing shows the no-data text
				// without syncing again.
				synced = true;
				getdata();
				break;
			case 100:
				hideLoadingText();
				
				showTopView();
				showWorkerList();
				break;
			case 101:
				hideLoadingText();
				// Replaces the loading indicator with a "no data" notice.
				loadingText(cxt, "没有数据");
				//及时同步请求，如果本地数据库为空或没有数据返回
				if (!synced) {
					sync(CreateGroupActivity3.this);
				}
				break;
			default:
				break;
			}
            
            
            
         }  
    };
	/*
	 * 添加成员的异步线程
	 */
	public class AddMemberAsnyc extends AsyncTask<String, Void, SoapObject> {
		@Override
		protected void onPreExecute() {
			loading(cxt, "正在提交数据.....");
		}

		@Override
		protected SoapObject doInBackground(String... params) {
			// Database number and user id come from stored config; GroupID and MemberList come
			// from this activity.
			HashMap<String, Object> rpc = new HashMap<String, Object>();
			rpc.put("DbName",
					CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
			rpc.put("UserID",
					CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			rpc.put("GroupID", groupId);// 当前的群组的id号
			rpc.put("MemberList", addmemberids);
			SoapObject soapObject = null;
			try {
				// Any exception leaves the result null, which onPostExecute shows as a network
				// problem.
				soapObject = ChatBiz.Invoke("AddMembers", rpc, cxt);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return soapObject;
		}

		@Override
		protected void onPostExecute(SoapObject result) {

			// On a null result the activity stays open, so the user can press confirm again.
			if (result == null) {
				Toast.makeText(getApplicationContext(), "网络出问题了",
						Toast.LENGTH_SHORT).show();
				hideLoadingBar();
			} else {

				// The first property holds the JSON reply text.
				String xmldate = result.getProperty(0).toString();
				boolean isSucess = parseXML(xmldate);
				if (isSucess) {
				    // The broadcast carries the whole selection, original members included, not
				    // only the new ids.
				    Intent intent = new Intent("receiver_add_group_member");
				    intent.putExtra("SelectList", (Serializable) isSelectedList);
				    sendBroadcast(intent);
				   //请求失败的情况
				}else{
					// Sets a shared static flag before showing the server's reason, or a default
					// message when none is given.
					CommonUtils.addMemberFail=true;
					String reason = getFailReason(xmldate);
					if(TextUtils.isEmpty(reason))
						Toast.makeText(cxt,"新增成员失败",Toast.LENGTH_SHORT).show();
					else
						ToastUtil.toastShort(cxt, reason);
					
				}
				hideLoadingBar();
				// Once a reply has arrived, the activity closes on success and on failure alike.
				finish();
			}
			super.onPostExecute(result);

		}

	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}




}
