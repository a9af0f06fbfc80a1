/*
 * Shows the locally stored business units as a pinyin-sorted, letter-indexed, searchable checklist
 * and records which ones the user ticks as SMS or e-mail recipients. A broadcast makes filldata
 * post message 6, so getdata reads the database on the main thread, builds SortModel rows, sorts
 * them and binds a new adapter, then starts a data sync. A successful sync posts message 8 to
 * reload the list, and pull-to-refresh downloads units and posts 9 or 10. Every UI change from
 * background threads or listeners passes through the single handler, which always ends by hiding
 * the loading bar.
 */
package jeez.pms.mobilesys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jeez.pms.adapter.SelectBussinessUnitAdapter;
import jeez.pms.asynctask.DownloadBussinessUnitByPageAync;
import jeez.pms.bean.BussinessUnit;
import jeez.pms.bean.Employee;
import jeez.pms.bean.SortModel;
import jeez.pms.common.BussinessUnitDb;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.NeedDataSync;
import jeez.pms.mobilesys.xlistview.XListView;
import jeez.pms.view.ClearEditText;
import jeez.pms.view.SideBar;

public class SelectBussinessUnitActivity extends BaseActivity  implements XListView.IXListViewListener{
	
	private XListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SelectBussinessUnitAdapter adapter;
	private ClearEditText mClearEditText;
	
	/**
	 * Full, sorted row list; searches filter from it, and it is replaced on every reload.
	 */
	private List<SortModel> SourceDateList;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	
	private Context cxt;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	/**
	 * Intent extra that picks the mode: SMS external recipients, e-mail external recipients, or
	 * any other value, which only tracks names.
	 */
	private String param; 
	private TextView tv_confirm;
	private TextView tv_cancel;
	private LinearLayout ll_bottom;
	private RelativeLayout rl_title;
	private TextView titlestring;
	private int id_2;
	private List<Employee> list;
    private int UserID;
    /**
     * Becomes true once a load has run; while false, an "sbusuinit" broadcast triggers filldata.
     */
    private boolean havedata;
    /**
     * Whether a loading or empty-data message is on screen, so filldata and the sync's prepare
     * listener don't stack a second one.
     */
    private boolean haveloadingtext = false;
    private MyBroadCast MyBroadCast;
    private MyBroadCast1 MyBroadCast1;
    private boolean issync = false;
    private Button bt_back;
	private LinearLayout ll_edittext;
	private LinearLayout ll_search1;
	private Button search_button;
	private List<String> Values = new ArrayList<String>();
	/**
	 * Static, so the "name(phone)" or "name(email)" entries survive this activity instance and are
	 * shared by every instance.
	 */
	public static List<String> selectstr = new ArrayList<String>();  
	/**
	 * Names of the ticked units, passed to each new adapter and to updateListView.
	 */
	private List<String> empids = new ArrayList<String>();      //保存选中的联系人名字
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workerselect);
		// The activity runs inside a parent activity, and the parent is the context used for
		// config reads, adapters, toasts and loading text.
		cxt=this.getParent();
		isUnderLine = CommonHelper.getConfigSingleboolKey(this,"isUnderLine");
		UserID=CommonHelper.getConfigSingleIntKey(cxt, "UserID");
		initViews();
		setlistener();
		// "sbusuinit" loads only while no data has been loaded, but "finishbusunit" always
		// reloads; both receivers are unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
	    filter.addAction("sbusuinit");
	    MyBroadCast = new MyBroadCast();
	    registerReceiver(MyBroadCast, filter);
	    
	    IntentFilter filter1 = new IntentFilter();
	    filter1.addAction("finishbusunit");
	    MyBroadCast1 = new MyBroadCast1();
	    registerReceiver(MyBroadCast1, filter1);
	}	
	
	 /**
	  * Runs for message 8 after a sync reports true: it re-reads the database and rebuilds the
	  * sorted list and adapter. Unlike getdata, an empty result here shows "没有数据" and sets
	  * havedata without syncing again. A non-empty result calls sync with 0.
	  */
	 protected void displaydata() 
	 {
		   try 
		   {
		   List<BussinessUnit> dbList = new BussinessUnitDb().query(UserID);
		   DatabaseManager.getInstance().closeDatabase();
		   if (dbList != null && dbList.size() > 0) {
			       havedata =true;//有数据
			       Log.i("cyx", "获取客户历史数据");
			    	SourceDateList = filledData1(dbList);
		   		// 根据a-z进行排序源数据
			   Collections.sort(SourceDateList, pinyinComparator);
			   adapter = new SelectBussinessUnitAdapter(cxt, SourceDateList,param,empids);
				sortListView.setAdapter(adapter);
		   sideBar.setVisibility(View.VISIBLE);
		   hideLoadingText();
		   // Mode 0: the list is already visible, so the prepare listener leaves the sidebar and
		   // loading text alone.
		   sync(this, 0);
		   }else
		  {
			  hideLoadingText();
			  loadingText(cxt,"没有数据");
			  haveloadingtext = true;
			  havedata =true;//没有数据
		  }
		  	} catch (Exception e) {
		  		e.printStackTrace();
		  		alert("获取数据失败");
		  		}
	   }

	
	/**
	 * 显示加载提示后异步加载数据
	 */
		private void filldata() {
			// The loading text is shown only on the first load, and only if no message is showing
			// yet.
			if (!havedata && !haveloadingtext)
			{
				hideLoadingText();
				haveloadingtext = true;
				loadingText(cxt);
			}
			// The background thread only posts message 6, so getdata and its view updates run on
			// the handler's thread.
			new Thread(new Runnable() {
				@Override
				public void run() 
				{
					try {
						Thread.sleep(1);
						handler.sendEmptyMessage(6);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		/**
		 * The first load path. With local rows it binds the list and syncs in mode 0. With none it
		 * shows "本地没有数据", clears haveloadingtext so the prepare listener may show loading text,
		 * and syncs in mode 1.
		 */
		private void getdata()
	    {
			   try 
			   {
			   List<BussinessUnit> dbList = new BussinessUnitDb().query(UserID);
			   DatabaseManager.getInstance().closeDatabase();
			   if (dbList != null && dbList.size() > 0) {
				       havedata =true;//有数据
				       Log.i("cyx", "获取客户历史数据");
				    //得到SortModel封装的人员列表
				   	SourceDateList = filledData1(dbList);
				   		// 根据a-z进行排序源数据
				    Collections.sort(SourceDateList, pinyinComparator);
				    adapter = new SelectBussinessUnitAdapter(cxt, SourceDateList,param,empids);
					sortListView.setAdapter(adapter);
					sideBar.setVisibility(View.VISIBLE);
			   hideLoadingText();
			   sync(this, 0);
			   }else
			  {
				  hideLoadingText();
				  loadingText(cxt,"本地没有数据");
				  haveloadingtext = false;
				  sync(this, 1);
				 
			  }
			  	} catch (Exception e) {
			  		e.printStackTrace();
			  	}
	    }
		
		/**
		 * Registers three listeners on a new NeedDataSync before Sync starts. Prepare marks issync
		 * and, in mode 1, hides the sidebar and shows loading text. OK clears issync and posts 8
		 * only when its argument parses as the string "true". Failure posts 3 with the error as
		 * msg.obj.
		 */
		private void sync(final Activity cxt,final int param) {
	  		// this.cxt is the parent context; the cxt parameter is this activity, and it is what
	  		// Sync receives.
	  		NeedDataSync Sync = new NeedDataSync(this.cxt);
	  		Sync.PrepareListenerSource.addListener(new MyEventListener() {
	  			public void doEvent(Object s, Object e) {
	  				issync = true;
	  				if (param == 1) {
	  					sideBar.setVisibility(View.GONE);
	  					hideLoadingText();
	  					if (!haveloadingtext) {
	  						loadingText(SelectBussinessUnitActivity.this.cxt);
	  						}
	  				}
	  			}
	  		});
	  		Sync.OkListenerSource.addListener(new MyEventListener() {
	  			public void doEvent(Object s, Object e) {
	  				issync = false;
	  				if (e != null && Boolean.parseBoolean(e.toString())) {
	  					handler.sendEmptyMessage(8);
	  				}
	  			}
	  		});
	  		Sync.FailedListenerSource.addListener(new MyEventListener() {
	  			public void doEvent(Object s, Object e) 
	  			{
	  				issync = false;
	  				// 如果调用过程同步数据发生异常
	  				Message msg = handler.obtainMessage();
	  				msg.obj = e;
	  				msg.what = 3;
	  				handler.sendMessage(msg);
	  			}
	  		});
	  		
	  		Sync.Sync(cxt);
	  	}
		
	  	/**
	  	 * Message codes: 3 sync failed, 6 first load, 7 hide text, 8 reload after sync, 9 reload
	  	 * after download, 10 download failed, 11 focus search and show the keyboard.
	  	 */
	  	private Handler handler = new Handler() 
	  	{
	  		public void handleMessage(Message msg) 
	  		{
	  			switch (msg.what) 
	  			{
	  			case 7:
	  				hideLoadingText();
	  				break;
	  			case 6:
	  				getdata();
	  				break;
	  			case 8:
	  				displaydata();
	  				break;
	  			case 3:// 同步失败。
	  				hideLoadingText();
	  				break;
	  			case 9:
	  				try {
				  		// Same rebuild as getdata, but with no sync or sidebar change. An empty
				  		// result keeps the old adapter.
				  		List<BussinessUnit> dbList = new BussinessUnitDb().query(UserID);
				  		DatabaseManager.getInstance().closeDatabase();
				  		if (dbList != null && dbList.size() > 0) 
				  		{
						    havedata =true;
						    Log.i("cyx", "获取客户历史数据");
						    //得到SortModel封装的人员列表
				  			SourceDateList = filledData1(dbList);
				  			// 根据a-z进行排序源数据
				  			Collections.sort(SourceDateList, pinyinComparator);
				  			adapter = new SelectBussinessUnitAdapter(cxt, SourceDateList,param,empids);
				  			sortListView.setAdapter(adapter);
				  		}
					  	} catch (Exception e) {
					  		e.printStackTrace();
					  		alert("获取数据失败");
					  	}			
					// Runs whether or not the reload succeeded, so the pull-to-refresh header
					// always closes.
					sortListView.stopRefresh();
					break;
	  			case 10:
	  				sortListView.stopRefresh();
	  				break;
	  			case 11:
	  				mClearEditText.setFocusable(true);
	  				mClearEditText.setFocusableInTouchMode(true);
	  				mClearEditText.requestFocus();
	  				InputMethodManager inputManager = (InputMethodManager) mClearEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	  				inputManager.showSoftInput(mClearEditText, 0);
	  				break;
	  			}
	  			// Runs after every message code, including ones with no case.
	  			hideLoadingBar();
	  		}
	  	};	
	  	/**
	  	 * Posts message 6 to reload from the database when its event fires.
	  	 */
	  	private MyEventListener SyncOkListener = new MyEventListener() 
	  	{
	  		public void doEvent(Object source, Object arg1) {
	  			handler.sendEmptyMessage(6);
	  		}
	  	};

	private void setlistener() 
	{
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
				cb.toggle();
				// List positions are one ahead of adapter.list indexes, so position 3 is list
				// index 2.
				adapter.map.put(position - 1, cb.isChecked());
				if(param.equals("短信外部收件人"))
				{
					if(TextUtils.isEmpty(adapter.list.get(position - 1).getMobilephone()))
					{
						Toast.makeText(cxt, "没有该往来单位的移动电话", Toast.LENGTH_SHORT).show();
					}
				}
				else if(param.equals("邮件外部收件人"))
				{
					if(TextUtils.isEmpty(adapter.list.get(position - 1).getEmail()))
					{
						Toast.makeText(cxt, "没有该往来单位的邮箱地址", Toast.LENGTH_SHORT).show();
					}
				}
				// Rebuilds both selection lists from the whole checked map, not just the tapped
				// row. A ticked unit "A" with no mobile number adds "A()" in SMS mode. An unticked
				// row has its entry and its name removed.
				for (int i = 0; i < adapter.map.size(); i++) 
				{
					String phone = adapter.list.get(i).getName() + "("+ (TextUtils.isEmpty(adapter.list.get(i).getMobilephone())?"":adapter.list.get(i).getMobilephone()) 
							+ ")";
					String email = adapter.list.get(i).getName() + "("+ (TextUtils.isEmpty(adapter.list.get(i).getEmail())?"":adapter.list.get(i).getEmail()) 
							+ ")";
					if (adapter.map.get(i)) 
					{
						if(param.equals("短信外部收件人"))
						{
							if (selectstr != null && !selectstr.contains(phone)) 
							{
								selectstr.add(phone);
							}
						}
						else if(param.equals("邮件外部收件人"))
						{
							if (selectstr != null && !selectstr.contains(email)) 
							{
								selectstr.add(email);
							}
						}
						// Names are tracked in every mode, so two units with the same name share
						// one entry.
						if (empids != null && !empids.contains(String.valueOf(adapter.list.get(i).getName())))
						{
							empids.add(String.valueOf(adapter.list.get(i).getName()));
						}
					} 
					else 
					{
						if(param.equals("短信外部收件人"))
						{
							if (selectstr != null && selectstr.contains(phone)) 
							{
								selectstr.remove(phone);
							}
						}
						else if(param.equals("邮件外部收件人"))
						{
							if (selectstr != null && selectstr.contains(email)) 
							{
								selectstr.remove(email);
							}
						}
						if (empids != null && empids.contains(String.valueOf(adapter.list.get(i).getName()))) 
						{
							empids.remove(String.valueOf(adapter.list.get(i).getName()));
						}
					}
				}
			}
		});
		mClearEditText.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) 
			{
				// Filters on every keystroke; setText("") in the search button handler also lands
				// here and restores the full list.
				filterData(s.toString());// 根据输入框输入值的改变来过滤搜索
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) 
			{
			}
			@Override
			public void afterTextChanged(Editable s) 
			{
			}
		});
		ll_search1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rl_title.setVisibility(View.GONE);
				ll_search1.setVisibility(View.GONE);
				ll_edittext.setVisibility(View.VISIBLE);
				// Keyboard display goes through message 11 so it runs after the edit box has been
				// made visible.
				handler.sendEmptyMessage(11);
			}
		});
		search_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text first restores the unfiltered list before the search box is
				// hidden.
				mClearEditText.setText("");
				mClearEditText.clearFocus();
				mClearEditText.setFocusable(false);
				ll_search1.setVisibility(View.VISIBLE);
				ll_edittext.setVisibility(View.GONE);
				InputMethodManager inputManager = (InputMethodManager) mClearEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(mClearEditText.getWindowToken(),0);
			}
		});
	}
	
	/**
	 * Called on a worker thread from onRefresh. The OK listener posts 9 to reload the list, and
	 * the failure listener posts 10 to close the refresh header.
	 */
	private void getbusunit()
	{
		DownloadBussinessUnitByPageAync Download = new DownloadBussinessUnitByPageAync(cxt);
		Download.download();
		Download.OkListenerSource.addListener(new MyEventListener() 
		{
			public void doEvent(Object s, Object e) 
			{
				handler.sendEmptyMessage(9);
			}
		});
		Download.FailedListenerSource.addListener(new MyEventListener() 
		{
			public void doEvent(Object s, Object e) 
			{
				handler.sendEmptyMessage(10);
			}
		});
	}
	
	
	private void initViews()
	{
		ll_edittext = (LinearLayout) findViewById(R.id.ll_edittext);
		ll_edittext.setVisibility(View.GONE);
		ll_search1 = (LinearLayout) findViewById(R.id.ll_search1);
		ll_search1.setVisibility(View.VISIBLE);
		search_button = (Button) findViewById(R.id.search_button);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_title.setVisibility(View.GONE);
		titlestring = (TextView) findViewById(R.id.titlestring);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_cancel = (TextView) findViewById(R.id.tv_cancle);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		ll_bottom.setVisibility(View.GONE);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		// Converts 12 dp to pixels for this screen; the cast truncates, so 31.5 px becomes 31.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,getResources().getDisplayMetrics());
		int textSize = (int) px;
		sideBar.setTextSize(textSize);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sortListView = (XListView) findViewById(R.id.country_lvcountry);
		//下拉刷新控件设置
		sortListView.setPullLoadEnable(false);
		sortListView.setXListViewListener(this);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		// param must be present in the Intent: equals is called on it here and in every row click.
		param = getIntent().getStringExtra("param");
		if(param.equals("短信外部收件人"))
		{
			titlestring.setText("选择短信收件人");
		}
		else if(param.equals("邮件外部收件人"))
		{
			titlestring.setText("选择邮件外部收件人");
		}
	}
	
	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(String[] date) {
		// Converts raw names through CharacterParser; the first pinyin letter, uppercased, is the
		// section, and a non A-Z first letter gives "#".
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();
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
	 * Copies each BussinessUnit into a SortModel and sets post from the customer and supplier
	 * flags. A unit that is neither keeps no post.
	 */
	private List<SortModel> filledData1(List<BussinessUnit> datewz) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < datewz.size(); i++) 
		{
			SortModel sortModel = new SortModel();
			sortModel.setName(datewz.get(i).getName());
			sortModel.setDepartment(datewz.get(i).getDepartment());
			if(datewz.get(i).isIscustomer() && datewz.get(i).isIssupplier())
			{
				sortModel.setPost("客户|供应商");
			}
			else if(datewz.get(i).isIscustomer() && !datewz.get(i).isIssupplier())
			{
				sortModel.setPost("客户");
			}
			else if(!datewz.get(i).isIscustomer() && datewz.get(i).isIssupplier())
			{
				sortModel.setPost("供应商");
			}
			sortModel.setContactperson(datewz.get(i).getContactperson());
			sortModel.setEmail(datewz.get(i).getEmail());
			sortModel.setPhone(datewz.get(i).getPhone());
			sortModel.setMobilephone(datewz.get(i).getMobilephone());
			sortModel.setAddress(datewz.get(i).getAddress());
			sortModel.setRepresentative(datewz.get(i).getRepresentative());
			// Stays empty, and so maps to "#", when the name is null or the stored pinyin is
			// empty.
			String sortString ="";
			if (datewz.get(i).getName()!= null) 
			{
				String pinyin = datewz.get(i).getPinyin();
				sortModel.setPinyin(pinyin);
				if (pinyin.length() > 0) {
					sortString = pinyin.substring(0, 1).toUpperCase();
				}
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
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		// Typing before the first load completes does nothing.
		if (SourceDateList == null || adapter == null) {
			return;
		}
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter reuses SourceDateList itself, so the sort below reorders the source
			// list in place.
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// The first test matches exact case and the second ignores case, so "ab" matches
				// "XAbc".
				if (name.indexOf(filterStr.toString()) != -1
						|| name.toLowerCase().indexOf(filterStr.toString().toLowerCase())!= -1) {
					filterDateList.add(sortModel);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList,empids);
	}
	@Override
	protected void onDestroy() 
	{
		unregisterReceiver(MyBroadCast);
		unregisterReceiver(MyBroadCast1);
		super.onDestroy();
	}
	
	@Override
	public void onRefresh() 
	{
		new Thread(new Runnable()
		{
			@Override
			public void run() {
				// getbusunit runs on this new thread, and its listeners report back only through
				// the handler.
				getbusunit();
			}
		}).start();
	}

	@Override
	public void onLoadMore() 
	{
	}
	private class MyBroadCast extends BroadcastReceiver 
    {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(!havedata)
				filldata();
		}
    	
    }
	
	private class MyBroadCast1 extends BroadcastReceiver 
    {
	
		@Override
		public void onReceive(Context context, Intent intent) {
			filldata();
		}
    }
}
