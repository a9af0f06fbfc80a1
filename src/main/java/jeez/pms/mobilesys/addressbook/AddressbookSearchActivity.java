/*
 * Searches colleagues, business units and customers by one search string and shows the results in
 * a single pull-to-refresh list. Colleagues and business units come from local database queries
 * that run on the main thread. Customers are fetched in pages from the GetCustomers_V2 SOAP
 * service on a worker thread. All rows are turned into SortModel and appended to SourceDateList,
 * and the handler's message codes bring each result back to the UI. A new search or a refresh
 * clears the list and resets the TempID paging cursor before loading again, while load-more only
 * fetches the next customer page.
 */
package jeez.pms.mobilesys.addressbook;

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

import jeez.pms.adapter.SearchDataAdapter;
import jeez.pms.bean.BussinessUnit;
import jeez.pms.bean.CustomerHouse;
import jeez.pms.bean.CustomerInfo;
import jeez.pms.bean.Employee;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.RoomOrgCommunityBuilding;
import jeez.pms.bean.SelfInfo;
import jeez.pms.bean.SortModel;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.BussinessUnitDb;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.BusUnitInfoActivity;
import jeez.pms.mobilesys.CharacterParser;
import jeez.pms.mobilesys.CustomerInfoActivity2;
import jeez.pms.mobilesys.PinyinComparator;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkerInfoActivity;
import jeez.pms.mobilesys.xlistview.XListView;
import jeez.pms.view.ClearEditText;

import org.ksoap2.serialization.SoapObject;

/**
 * 通讯录搜索
 */

public class AddressbookSearchActivity extends BaseActivity implements XListView.IXListViewListener {
	/**搜索返回按钮**/
    private ImageButton bt_back;
    /**
     * Tapping it hides the loading text and closes the screen.
     */
    private Button search_button;
    /**搜索提示**/
    private TextView search_text;
    /**
     * Text of the last submitted search; onLoadMore reuses it so later customer pages match the
     * same query.
     */
    private String SearchStr ="";
    private LinearLayout ll_search1,ll_edittext;
    private XListView sortListView;
    private SearchDataAdapter adapter;
    private ClearEditText mClearEditText;
    private RelativeLayout rl_title;
    private Context cxt;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private int UserID;
    /**待加载的数据**/
    private List<SortModel> SourceDateList = new ArrayList<>();
    
    private TextView titlestring;
	/**确定按钮**/
	private TextView tv_confirm;
	private TextView tv_cancel;
	private LinearLayout ll_bottom;
	/**编辑按钮**/
	private TextView textview_confirm;
    /**
     * Sends message 9 at the end so the search box gets focus and the soft keyboard opens as soon
     * as the screen appears.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The no-title feature has to be requested before setContentView, or the window would
    	// already be built with a title bar.
    	super.requestWindowFeature(Window.FEATURE_NO_TITLE); //无标题
    	setContentView(R.layout.activity_addressbook_search);
    	CommonHelper.initSystemBar(this);//设置状态栏颜色
    	cxt = this;
    	UserID = CommonHelper.getConfigSingleIntKey(this, "UserID");
    	initViews();
    	setlistener();
    	handler.sendEmptyMessage(9);
    }
    
    
    /**
     * Set to the first visible row just before a page is appended; message 12 scrolls back to it
     * after the adapter is rebuilt, so loading more does not jump to the top.
     */
    private int listShowId = 0;//当前显示的是Listview的第几个
    //所有加载数据以TempID为基准,由搜索条件返回的最大TempID
    private int TempID=0;
    /**
     * Requests one customer page after TempID on a worker thread, then reports back through the
     * handler: 7 for an error or no rows, 8 when the page is short, 12 once rows are appended.
     * Without SelfInfo.Havecustomer, getSearchData never calls it, so customers are skipped.
     */
    private void filldatafenye(final String Search) {
        loading(cxt,"正在加载数据...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> values = new HashMap<String,Object>();
                values.put("DbName",CommonHelper.getConfigSingleStringKey(cxt,"DbNumber"));
                values.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
                //所有加载数据以TempID为基准
                values.put("MaxTempID",TempID);
                // Zero organisation, community and building ids leave those filters open, so only
                // the search text in OtherParam narrows the result.
                RoomOrgCommunityBuilding filter = new RoomOrgCommunityBuilding();
                filter.setOrgId(0);
                filter.setCommunityId(0);
                filter.setBuildingId(0);
                filter.setOtherParam(Search);
                Gson gson = new Gson();
                values.put("filter",gson.toJson(filter));
                SoapObject server = null;
                try {
                    // An exception here leaves server null and is reported as a failed load with
                    // message 7.
                    server = ServiceHelper.Invoke("GetCustomers_V2", values, cxt);
                } catch (Exception e) {
                    Log.i("room", "GetCustomers_V2 failed", e);
                    handler.sendEmptyMessage(7);
                }
                // When the call threw, server stays null and nothing more is sent, because message
                // 7 was already queued in the catch.
                if (server != null) {
                    String res = server.getProperty(0).toString();
                    if(!TextUtils.isEmpty(res)){
                        // An empty SOAP result, which ksoap2 prints as anyType{}, counts as no
                        // data, just like a failed call.
                        if(res.equals("anyType{}")){
                            Message msg = handler.obtainMessage();
                            msg.obj = this;
                            msg.what = 7;
                            handler.sendMessage(msg);
                        }
                        else{
                            try{
                                ResponseResult responseResult = XmlHelper.deResponseResultSerialize(res);
                                Log.i("room", responseResult.toString());
                                if (!(responseResult.isSuccess())) {
                                    Message msg = handler.obtainMessage();
                                    msg.obj = this;
                                    msg.what = 7;
                                    handler.sendMessage(msg);
                                } else {
                                    // The customer list is parsed from the result's string form; a
                                    // parse error goes to the catch below and becomes message 7.
                                    List<CustomerInfo> list = XmlHelper.deCustomersSerialize(responseResult.toString()).getCustomer();
                                    if (list == null || list.size() == 0) {
                                        Message msg = handler.obtainMessage();
                                        msg.obj = this;
                                        msg.what = 7;
                                        handler.sendMessage(msg);
                                    } else {
                                    	//最后页的开始Tempid
                                        TempID = list.get(list.size()-1).getTempID();
                                        // TempID is already set to the last row's value, so the
                                        // next load-more asks for rows after this page.
                                        final List<SortModel> data = filledData(list);
                                        // A page shorter than Config.itemNumber is the last one;
                                        // for example, if the page size were 20 and 12 rows came
                                        // back, message 8 turns off pull-to-load-more.
                                        if(data.size()<Config.itemNumber){
                                            Message msg = handler.obtainMessage();
                                            msg.obj = this;
                                            msg.what = 8;
                                            handler.sendMessage(msg);
                                        }
                                        Log.i("TempID", (TempID+""));
                                        // Message 8 is queued before this runnable, so
                                        // pull-to-load-more is turned off before the list is
                                        // redrawn; appending inside the runnable keeps every
                                        // change to SourceDateList on the main thread.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                listShowId = sortListView.getFirstVisiblePosition();
                                                SourceDateList.addAll(data);
                                                Message msg = handler.obtainMessage();
                                                msg.obj = SourceDateList;
                                                msg.what = 12;
                                                handler.sendMessage(msg);
                                            }
                                        });
                                    }
                                }
                            }catch(Exception e){
                                // Any failure while parsing or converting the response is reported
                                // as message 7, the same as an empty result.
                                Log.i("room", "");
                                Message msg = handler.obtainMessage();
                                msg.obj = this;
                                msg.what = 7;
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }

            }
        }).start();
    }

    /**
     * Wires the buttons, row clicks, the keyboard search action and the tap on the search
     * placeholder.
     */
    private void setlistener() {
    	search_button.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
        	 hideLoadingText();
        	 finish();
         }
     });
    	// The back button closes the screen without touching the loading text.
    	bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
           	 finish();
            }
        });
    	
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
            	// The list position is one ahead of the adapter index, so position 1 opens adapter
            	// item 0.
            	SortModel item = (SortModel) adapter.getItem(position-1);
            	Intent intent = null;
            	// Type 1 rows come from filledEmployeeData and type 2 rows from filledData; every
            	// other type, including 3 for business units, opens the business unit screen.
            	if(item.getModelType() == 1){
            		intent = new Intent(AddressbookSearchActivity.this, WorkerInfoActivity.class);
                	
            	}else if(item.getModelType() == 2){
            		intent = new Intent(AddressbookSearchActivity.this, CustomerInfoActivity2.class);
                	
            	}else{
            		
            		intent = new Intent(AddressbookSearchActivity.this, BusUnitInfoActivity.class);
            	}
            	intent.putExtra("sortmodel", item);
            	startActivity(intent);
            }
        });
     
        
    	 
        // Only the keyboard's search action starts a query; returning false for other actions
        // leaves them to the default handling.
        mClearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int actionId,
					KeyEvent arg2) {
				boolean returnValue = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideInputSoft(mClearEditText);
					SearchStr  =  mClearEditText.getText().toString();
					
					// Clears the old rows and the paging state first, so the new result is not
					// mixed with the previous one and the customer cursor starts from the
					// beginning again.
					SourceDateList.clear();
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
					TempID=0;
					listShowId=0;
					getSearchData();
					returnValue = true;
				}
				return returnValue;
			}
        });
        
        // Hides the title and the placeholder, shows the edit box and sends message 9 to focus it
        // and open the keyboard.
        ll_search1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                rl_title.setVisibility(View.GONE);
                ll_search1.setVisibility(View.GONE);
                ll_edittext.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(9);
            }
        });
       
    }
    /**
     * Fills SourceDateList in order: colleagues, then business units if SelfInfo.Havebusunit, then
     * customers if SelfInfo.Havecustomer. Only the customer part is asynchronous, and its handler
     * message also displays the locally found rows.
     */
    private void getSearchData(){
    	getEmployeeData();
    	if(SelfInfo.Havebusunit){
    		getBussnissUnitData();
    	}
    	
    	if(SelfInfo.Havecustomer){
    		getCustomerData();
    	}else{
    		// With no customer search, nothing else will send a message, so the local result is
    		// shown here: "没有数据" when empty, otherwise message 12 with the list.
    		if(SourceDateList==null||SourceDateList.size()==0){
    			loadingText(cxt, "没有数据");
    	    	sortListView.setPullLoadEnable(false);
    	    	sortListView.stopRefresh();
    	    	
    		}else{
    			Message msg = handler.obtainMessage();
                msg.obj = SourceDateList;
                msg.what = 12;
                handler.sendMessage(msg);
    			
    		}
    		
    	}
    }
    private void getCustomerData() {
    	filldatafenye(SearchStr);
	}


	/**
	 * Matches business units against SearchStr in the local database and appends them as type 3
	 * rows.
	 */
	private void getBussnissUnitData() {
		BussinessUnitDb db = new BussinessUnitDb();
		List<BussinessUnit> list = db.queryBySearchData(SearchStr);
		// The shared database is closed right after the query, so each lookup opens and closes it
		// again.
		DatabaseManager.getInstance().closeDatabase();
		if(list!=null&&list.size()>0){
			SourceDateList.addAll(filledBussinessUnitData(list));
		}
	}


	/**
	 * Matches colleagues against SearchStr in the local database and appends them as type 1 rows.
	 */
	private void getEmployeeData() {
		EmployeeDb db = new EmployeeDb();
		List<Employee> list = db.queryBySearchData(SearchStr);
		DatabaseManager.getInstance().closeDatabase();
		if(list!=null&&list.size()>0){
			SourceDateList.addAll(filledEmployeeData(list));
		}
	}
    
	
	/**
	 * Finds the views and sets hints and titles; the last visibility calls leave the edit box
	 * shown and both the title bar and the search placeholder hidden.
	 */
	private void initViews() {
		ll_edittext=(LinearLayout)findViewById(R.id.ll_edittext);//编辑框
    	ll_edittext.setVisibility(View.GONE);
    	ll_search1 = (LinearLayout) findViewById(R.id.ll_search1);
    	ll_search1.setVisibility(View.VISIBLE);
        search_text = (TextView) findViewById(R.id.search_text);
        search_text.setText("同事/客户/往来单位，支持拼音首字母");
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
        sortListView = (XListView) findViewById(R.id.country_lvcountry);
        // The activity itself receives the list's refresh and load-more callbacks.
        sortListView.setPullLoadEnable(true);
        sortListView.setXListViewListener(this);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        mClearEditText.setHint("同事/客户/往来单位，支持拼音首字母");
        rl_title.setVisibility(View.GONE);
        ll_search1.setVisibility(View.GONE);
        ll_edittext.setVisibility(View.VISIBLE);
        
        titlestring.setText("通讯录");
     }
    
    /**
     * Converts business units to type 3 rows; the pinyin and the index letter come from the bean's
     * own getPinyin.
     */
    private List<SortModel> filledBussinessUnitData(List<BussinessUnit> list) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < list.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setModelType(3);
            sortModel.setName(list.get(i).getName());
            sortModel.setDepartment(list.get(i).getDepartment());
            // The post field joins the two role flags: customer and supplier gives "客户|供应商", only
            // one gives that single word, and neither leaves the post unset.
            if(list.get(i).isIscustomer()&&list.get(i).isIssupplier()){
            	sortModel.setPost("客户|供应商");
            }else if(list.get(i).isIscustomer()&&!list.get(i).isIssupplier()){
            	sortModel.setPost("客户");
            }else if(!list.get(i).isIscustomer()&&list.get(i).isIssupplier()){
            	sortModel.setPost("供应商");
            }
            sortModel.setContactperson(list.get(i).getContactperson());
            sortModel.setEmail(list.get(i).getEmail());
            sortModel.setPhone(list.get(i).getPhone());
            sortModel.setMobilephone(list.get(i).getMobilephone());
            sortModel.setAddress(list.get(i).getAddress());
            sortModel.setRepresentative(list.get(i).getRepresentative());
            sortModel.setNamePY(list.get(i).getNamePY());
            
            if(list.get(i).getName()!=null){
                String pinyin = list.get(i).getPinyin();
            	sortModel.setPinyin(pinyin);
            	
            }
            // Index letter from the first pinyin letter: "zhangsan" gives "Z", a pinyin starting
            // with a digit gives "#", and a null name leaves pinyin empty, which also gives "#".
            String pinyin = "";
	        String sortString = "";
	        if(list.get(i).getName()!=null){
	            pinyin = list.get(i).getPinyin();
	        }
            if(pinyin.length()>0){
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


	/**
	 * Converts colleagues to type 1 rows, with the same index-letter rule as the business-unit
	 * rows.
	 */
	private List<SortModel> filledEmployeeData(List<Employee> list) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		for (int i = 0; i < list.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setModelType(1);
            sortModel.setName(list.get(i).getName());
            sortModel.setDepartment(list.get(i).getDeptName());
            sortModel.setPost(list.get(i).getGangwei());
            sortModel.setPhone(list.get(i).getPhone());
            sortModel.setMobilephone(list.get(i).getMobile());
            sortModel.setEmployeeid(list.get(i).getEmployeeID());
            // The employee id fills both the employee id and the general id of the row.
            sortModel.setId(list.get(i).getEmployeeID());
            sortModel.setAccessoriesid(list.get(i).getAccessoryid());
            sortModel.setUserid(list.get(i).getUserid());
            sortModel.setUpdatetime(list.get(i).getUpdateTime());
            sortModel.setSex(list.get(i).getSex());
            sortModel.setNamePY(list.get(i).getNamePY());
            
            if(list.get(i).getName()!=null){
                String pinyin = list.get(i).getPinyin();
            	sortModel.setPinyin(pinyin);
            	
            }
            String pinyin = "";
	        
	        String sortString = "";
	        if(list.get(i).getName()!=null){
	            pinyin = list.get(i).getPinyin();
	        }
            if(pinyin.length()>0){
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


	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(List<CustomerInfo> list) {
		// Converts one customer page to type 2 rows; unlike the local rows, the pinyin is built
		// here from the name with CharacterParser.
		List<SortModel> mSortList = new ArrayList<SortModel>();
		
		for (int i = 0; i < list.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setModelType(2);
            sortModel.setNumber(list.get(i).getCode());
            // Houses are joined as "building, number" lines separated by CRLF with no trailing
            // break; two houses A/101 and B/202 give "A, 101\r\nB, 202". An empty house list gives
            // "".
            if(list.get(i).getHouses() != null){
                String house = "";
                List<CustomerHouse> h = list.get(i).getHouses().getList();
                if(h!=null&&h.size()>0){
                    for(int j = 0;j<h.size();j++){
                        if(j==h.size()-1){
                            house = house+h.get(j).getBuildName()+", "+h.get(j).getHouseNum();
                        }else{
                            house = house+h.get(j).getBuildName()+", "+h.get(j).getHouseNum()+"\r\n";
                        }
                    }
                }
                sortModel.setHouse(house);
            }
            sortModel.setName(list.get(i).getName());
            sortModel.setDepartment(list.get(i).getOrg());
            sortModel.setPost(list.get(i).getCustomertype());
            sortModel.setEmail(list.get(i).getEmail());
            sortModel.setPhone(list.get(i).getPhone());
            sortModel.setMobilephone(list.get(i).getMobilephone());
            sortModel.setId(list.get(i).getID());
            sortModel.setOrg(list.get(i).getOrg());
            sortModel.setOrgId(list.get(i).getOrgID());
            sortModel.setAccessoriesid(list.get(i).getPhotoID());
            sortModel.setSex(list.get(i).getSexID());
            sortModel.setClientCode(list.get(i).getClientCode());

            if(list.get(i).getName()!=null){
                // The pinyin is computed twice: once for the row's pinyin field and again below
                // for the index letter.
                String pinyin = characterParser.getSelling(list.get(i).getName());
                sortModel.setPinyin(pinyin);
            }

            // 汉字转换成拼音
            String pinyin = "";
            if(list.get(i).getName()!=null){
                pinyin = characterParser.getSelling(list.get(i).getName());
            }
            String sortString = "";
            if(pinyin.length()>0){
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


	/**
	 * Clears the shared result list before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		if(SourceDateList != null)
			SourceDateList.clear();
		super.onDestroy();

	}
	
	/**
	 * Set only by onLoadMore and cleared by messages 7, 8 and 12; in message 7 it decides whether
	 * an empty page means "no more data" or the first display of the list.
	 */
	private boolean isLoadMore = false;

	/**
	 * Pull-to-refresh does the same full reset and reload as a new keyboard search.
	 */
	@Override
	public void onRefresh() {
		SourceDateList.clear();
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
		
		TempID=0;
		listShowId=0;
		getSearchData();
		
	}

	/**
	 * Fetches only the next customer page after TempID; colleagues and business units are loaded
	 * once per search and are not paged.
	 */
	@Override
	public void onLoadMore() {
		isLoadMore = true;
    	filldatafenye(SearchStr);
	}

		/**
		 * Runs on the main thread; worker-thread results reach the views only through the message
		 * codes handled here.
		 */
		private Handler handler = new Handler() {
        @Override
        public void handleMessage(final android.os.Message msg) {
		            switch(msg.what){
		            case 6:
		            	filldatafenye("");
		            break;
		            // Message 7 means no customer rows. An empty list shows "没有数据". During
		            // load-more it shows a toast; otherwise it shows the local rows found earlier.
		            // Pull-to-load-more is turned off in every case.
		            case 7:{
		                    if(SourceDateList==null||SourceDateList.size()==0){
		                        hideLoadingText();
		                        loadingText(cxt, "没有数据");
		                        sortListView.setPullLoadEnable(false);
		                        
		                    }else{
		                    	if(isLoadMore){
		                			 isLoadMore = false;
		                			 Toast.makeText(cxt, "没有更多数据", Toast.LENGTH_LONG).show();
		                		}else{
		                			// The first search with no customer page builds the adapter
		                			// here, so colleagues and business units are still shown.
		                			adapter = new SearchDataAdapter(cxt, SourceDateList);
		                            sortListView.setAdapter(adapter);
		                		}
		                		sortListView.setPullLoadEnable(false);
		                    }
		                }
		            break;
		            case 3:
		                hideLoadingText();
		            break;
		            // Message 10 carries a String in obj and shows it in an alert when it is not
		            // null.
		            case 10:
		            	String obj = (String) msg.obj;
		                if(obj!=null){
		                	alert(obj);
		                }
		            break;
		            // Message 9 makes the search box focusable, focuses it and opens the soft
		            // keyboard.
		            case 9:
		            {
		            	mClearEditText.setFocusable(true);
	                	mClearEditText.setFocusableInTouchMode(true);
	                	mClearEditText.requestFocus();
		                CommonUtils.openInputSoft(mClearEditText);
		            }
		            break;
		            // Message 8 comes before message 12 for a short last page; it only turns off
		            // pull-to-load-more, and the rows are drawn by the following 12.
		            case 8:
		            	if(isLoadMore){
	               			 isLoadMore = false;
	               		}
	               		sortListView.setPullLoadEnable(false);
		            break;
		            // Message 12 rebuilds the adapter over the whole list and scrolls back to
		            // listShowId, so earlier rows stay in place after a new page.
		            case 12:
		            	if(isLoadMore){
		                	isLoadMore = false;
		            	}

                        if(msg.obj!=null){
                            adapter = new SearchDataAdapter(cxt, (List<SortModel>)msg.obj);
                            sortListView.setAdapter(adapter);
                            sortListView.setSelection(listShowId);
                            hideLoadingText();
                        }

                    	break;
		            }
		            
		            // Runs after every message, whatever its code, so the loading bar and both
		            // pull animations stop once any result arrives.
		            hideLoadingBar();
		            sortListView.stopRefresh();
		    		sortListView.stopLoadMore();
		        }
		    };

			}
