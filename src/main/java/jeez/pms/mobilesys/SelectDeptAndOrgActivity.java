/*
 * Lets the user pick one department or one organization from a server list and returns the choice
 * to the calling screen. The intent extra "param" decides which list is loaded and which title is
 * shown. getdata starts one of two AsyncTasks; each calls a SOAP method, parses the XML reply into
 * Dept items and turns them into SortModel rows. Those rows are sorted by pinyin and shown in an
 * XListView. The side letter bar, the search box and the item tap all work on that shared source
 * list and adapter, and a tap ends the activity with the chosen row packed into a ContentValue.
 */
package jeez.pms.mobilesys;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.SelectDeptAdapter;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.Dept;
import jeez.pms.bean.Depts;
import jeez.pms.bean.SortModel;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.xlistview.XListView;
import jeez.pms.view.ClearEditText;
import jeez.pms.view.SideBar;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class SelectDeptAndOrgActivity  extends BaseActivity implements XListView.IXListViewListener{


	private SideBar sideBar;
	private TextView dialog;
	private XListView sortListView;
	private SelectDeptAdapter adapter;
	private ClearEditText mClearEditText;
	private LinearLayout ll_bottom;
	 private TextView textview_confirm;
	private TextView titlestring;
	private ImageButton bt_back;
	private RelativeLayout rl_title;
	private Button search_button;
	 private LinearLayout ll_edittext, ll_search1;
	/*工具类*/
	private CharacterParser characterParser;
	/**
	 * Full sorted row list from the last successful load; filtering always starts from it, and it
	 * stays null until a load succeeds.
	 */
	private List<SortModel> SourceDateList;
	 private int UserID ;

	private PinyinComparator pinyinComparator;
	private Context cxt;
	 private String param;
	 /**
	  * Set by pull-to-refresh so the tasks skip the loading overlay; the post-execute steps reset
	  * it after a non-null reply.
	  */
	 private boolean isrefresh=false;
	 		 
	 private List<Dept> depts;
	 
	
	 /**
	  * Runs on the main thread. Whatever the message code, hideLoadingBar runs after the switch,
	  * so code 3 only repeats that step.
	  */
	 private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {			
				   case 1:
					   getdata();
					   break;
				   case 3:
						hideLoadingBar();
						break;
				   case 4:
						// Code 4 is sent when the search box is opened; it makes the edit box
						// focusable again and raises the soft keyboard.
						mClearEditText.setFocusable(true);
						mClearEditText.setFocusableInTouchMode(true);
						mClearEditText.requestFocus();
						InputMethodManager inputManager =
						               (InputMethodManager)mClearEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(mClearEditText, 0);
					    break;
				 default:
						break;
					}
				hideLoadingBar();
			}
		
		};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置布局
		setContentView(R.layout.workerselect);
		CommonHelper.initSystemBar(this);
		
		cxt=this;
		AppManager.getAppManager().addActivity(this);
		isUnderLine = CommonHelper.getConfigSingleboolKey(SelectDeptAndOrgActivity.this, "isUnderLine");
		UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
		// initViews must run before getdata, because it reads param, which getdata compares.
		initViews();
		getdata();//获取数据
		setlistener();//设置监听

	}

	private void setlistener() {
		 
	 
	  	// Closes search mode and shows the title bar again. Clearing the text already fires the
	  	// TextWatcher with an empty string; the explicit filterData("") call then restores the
	  	// full list as well.
	  	search_button.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					rl_title.setVisibility(View.VISIBLE);
					mClearEditText.setText("");
					mClearEditText.clearFocus();
					mClearEditText.setFocusable(false);
					ll_search1.setVisibility(View.VISIBLE);
					ll_edittext.setVisibility(View.GONE);
				    InputMethodManager inputManager =
				               (InputMethodManager)mClearEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				       inputManager.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
					filterData("");
				}} );
	  	
	  	
		sideBar.setOnTouchingLetterChangedListener(
				new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						if (adapter == null) return;
						int position = adapter.getPositionForSection(s.charAt(0));
						// -1 means no row has this sort letter, so the list is not scrolled.
						if (position != -1) {
							sortListView.setSelection(position);
						}

					}
				});
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				InputMethodManager inputManager =
				               (InputMethodManager)mClearEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				       inputManager.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
		       // 这里要利用adapter.getItem(position)来获取当前position所对应的对象
				SortModel model = (SortModel) adapter.getItem(position - 1);
				ContentValue cv = new ContentValue();
				cv.setText(model.getName());
				cv.setTag(model.getNumber());
				cv.setValue(model.getId());
				cv.setOrgID(model.getOrgId());
				cv.setOrgName(model.getOrg());
				Intent intent = new Intent();
				intent.putExtra("SelectValue", cv);
				// The result code is 0 and the chosen value is under the extra "SelectValue".
				setResult(0, intent);
				finish();
			}
		});

		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});


		// Opens search mode. Focus and the keyboard are requested through handler message 4, which
		// runs after this click handler returns.
		ll_search1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				rl_title.setVisibility(View.GONE);
				ll_search1.setVisibility(View.GONE);
				ll_edittext.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(4);
			}} );
	}

	/**
	 * Any param other than the two known titles starts no load.
	 */
	private void getdata() {
	// 数据
		if(param.equals("选择部门"))
		{
		new getdeptAsync().execute();}
		else
		{
			if(param.equals("选择组织机构"))
			{
				new getOrgAsync().execute();
			}
			
		
		}
}
	 private void initViews() {
		 // param drives both the title text here and the choice of task in getdata.
		 param=getIntent().getStringExtra("param");
		// 实例化汉字转拼音类
		 characterParser = CharacterParser.getInstance();

		 pinyinComparator = new PinyinComparator();
		 
		
		 rl_title=(RelativeLayout)findViewById(R.id.rl_title);
		 ll_search1=(LinearLayout)findViewById(R.id.ll_search1);
		ll_search1.setVisibility(View.VISIBLE);
		 ll_edittext=(LinearLayout)findViewById(R.id.ll_edittext);
		 
		ll_edittext.setVisibility(View.GONE);
		 search_button=(Button)findViewById(R.id.search_button);
		 
		 search_button.setVisibility(View.VISIBLE);
		 
		
		sideBar = (SideBar)findViewById(R.id.sidrbar);
		// Converts 12 dp to pixels for the letter bar; on a screen with density 2.0 this gives 24
		// px.
		int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
	    sideBar.setTextSize(textSize);
	    
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sortListView = (XListView)findViewById(R.id.country_lvcountry);
		// Only pull-to-refresh is enabled, so onLoadMore is never needed.
		sortListView.setPullLoadEnable(false);//不允许加载更多
		sortListView.setXListViewListener(this); 	
		mClearEditText = (ClearEditText)findViewById(R.id.filter_edit);
		ll_bottom=(LinearLayout)findViewById(R.id.ll_bottom);
		ll_bottom.setVisibility(View.GONE);
		titlestring = (TextView) findViewById(R.id.titlestring);
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				finish();
			}
		});
		
		if(param.equals("选择部门"))
		{
		
		titlestring.setText("选择部门");
		
		}
		else if(param.equals("选择组织机构"))
		{
			titlestring.setText("选择组织机构");
		}
		textview_confirm = (TextView) findViewById(R.id.tv_edit);
		
		textview_confirm.setVisibility(View.GONE);
		

	}
	 
	//数据
	private List<SortModel> filledData(String [] data){
		List<SortModel> mSortList = new ArrayList<SortModel>();
		
		for(int i=0; i<data.length; i++){
			SortModel sortModel = new SortModel();
			sortModel.setName(data[i]);
			String pinyin = characterParser.getSelling(data[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if(sortString.matches("[A-Z]")){
				sortModel.setSortLetters(sortString.toUpperCase());
			}else{
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
		
	}
	//数据
	private List<SortModel> filledData1(List<Dept> data){
		List<SortModel> mSortList = new ArrayList<SortModel>();
		
		for(int i=0; i<data.size(); i++){
			SortModel sortModel = new SortModel();
			sortModel.setName(data.get(i).getName());
			sortModel.setId(data.get(i).getDeptID());
			sortModel.setType(data.get(i).getType());
			sortModel.setNumber(data.get(i).getNumber());
			sortModel.setOrg(data.get(i).getOrgName());
			sortModel.setOrgId(data.get(i).getOrgID());
			
			String pinyin  ="";
			if(data.get(i).getName() != null){
				pinyin =characterParser.getSelling(data.get(i).getName());
				sortModel.setPinyin(pinyin);
			}
			String sortString="";
			if(pinyin.length()>0)
			{
				sortString = pinyin.substring(0, 1).toUpperCase();
			}
			
			
			if(sortString.matches("[A-Z]")){
				sortModel.setSortLetters(sortString.toUpperCase());
			}else{
				sortModel.setSortLetters("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
		
	}
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		if (SourceDateList == null || adapter == null) return;
		
		if(TextUtils.isEmpty(filterStr)){
			filterDateList = SourceDateList;
		}else{
			filterDateList.clear();
			for(SortModel sortModel : SourceDateList){
				String name = sortModel.getName();
				if(name != null && (name.indexOf(filterStr.toString()) != -1 || name.toLowerCase().indexOf(filterStr.toString().toLowerCase()) != -1)){
					filterDateList.add(sortModel);
				}
			}
		}
		
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
	/**
	 * Loads the department list through "GetDepartmentList2" using the configured database number
	 * and user id.
	 */
	private class getdeptAsync extends AsyncTask<Void, Void, SoapObject> {
		/**
		 * Holds the exception message so the null-result branch can report it.
		 */
		private String msg;

		@Override
		protected void onPreExecute() {
			 
			if(!isrefresh)
				loadingText(cxt);

		}

		@Override
		protected SoapObject doInBackground(Void... params) {
 
			SoapObject result = null;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("DbName", CommonHelper.getConfigSingleStringKey(cxt,
					"DbNumber"));
			map.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			try { 
				result = ServiceHelper.Invoke("GetDepartmentList2", map,
						cxt); // 数据
				 

			} catch (XmlPullParserException e) {
				hideLoadingText();
 				alert( "无法登陆服务器，服务器异常");
			} catch (Exception e) {
				msg = e.getMessage();
 				alert( msg);
			}
			
			// A null result means the call failed or returned nothing; the loading text is hidden
			// here as well as in onPostExecute.
			if(result==null)
			{
				hideLoadingText();
	 			alert( msg);			   
			}

			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			hideLoadingText();
			// Ends the pull-to-refresh indicator on every outcome, including a null result.
			sortListView.stopRefresh();  //结束下拉刷新进度条 ，必须。
			sideBar.setVisibility(View.VISIBLE);

			if (result != null) {
		       // The reply's first property carries the XML text; an empty string stops here
		       // without changing the list.
		       String         strresult = result.getProperty(0).toString();

				if (TextUtils.isEmpty(strresult)) {
					return;
				}
				Log.i("department", strresult);
				Depts depts = null;
				try {
					depts = XmlHelper.deDeptSerialize(strresult);

				} catch (Exception e) {
					alert(e.getMessage());
					return;
				}
				if (null != depts) {
					List<Dept> dps = depts.getList();
					List<Dept> ds = new ArrayList<Dept>();
					if(dps!=null)
					{
	
						// Rows with type 0 are dropped from the department list, so only the other
						// types can be picked.
						for(Dept d : dps){
							if(d.getType()==0){
								ds.add(d);
							}
						}
						if(ds.size()>0)
							dps.removeAll(ds);
					}

					if (dps != null && dps.size() > 0) {
						SourceDateList = filledData1(dps);

						// 根据a-z进行排序源数据
						Collections.sort(SourceDateList, pinyinComparator);
						// A new adapter is built for every load, which replaces whatever list the
						// filter was showing.
						adapter = new jeez.pms.adapter.SelectDeptAdapter(cxt, SourceDateList);
						sortListView.setAdapter(adapter);
					} else {

						// An empty list after filtering shows a no-data message instead of rows.
						loadingText(cxt,"没有数据");

					}

				}
				isrefresh=false;
			}
		}

	}


	@Override
	public void onLoadMore() { 

	}


	@Override
	public void onRefresh() { 
		// The flag makes the tasks skip the loading overlay during a pull-down reload.
		isrefresh=true;
		getdata();
	}

	/**
	 * Loads the organization list through "GetOrgList" with the same parameters. Unlike the
	 * department task, it keeps every row type.
	 */
	private class getOrgAsync extends AsyncTask<Void, Void, SoapObject> {
		private String msg;

		@Override
		protected void onPreExecute() { 
			if(!isrefresh)
			loadingText(cxt);
		}

		@Override
		protected SoapObject doInBackground(Void... params) {
 
			SoapObject result = null;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("DbName", CommonHelper.getConfigSingleStringKey(cxt,
					"DbNumber"));
			map.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			try { 
				result = ServiceHelper.Invoke("GetOrgList",
						map, cxt); // 数据
 

			} catch (XmlPullParserException e) {
				hideLoadingText();
				// Errors here go through sendErrorMsg. A general exception only stores its
				// message, which is then reported by the null-result branch below.
				sendErrorMsg("无法登陆服务器，服务器异常");
			} catch (Exception e) {
				msg = e.getMessage();
			}
			if(result==null)
			{
				hideLoadingText();
	 			sendErrorMsg(msg);			   
			}
			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			hideLoadingText();
			sortListView.stopRefresh();  //结束下拉刷新进度条 ，必须。
			sideBar.setVisibility(View.VISIBLE);
			
			if (result != null) {
			
			
				String strresult = result.getProperty(0).toString();

				if (TextUtils.isEmpty(strresult)) {
					return;
				}
				Log.i("org", strresult);
				Depts depts = null;
				try {
					depts = XmlHelper.deDeptSerialize(strresult);

				} catch (Exception e) {
					alert(e.getMessage());
					return;
				}
				if (null != depts) {
					List<Dept> dps = depts.getList();
					 

					// Rows are built, sorted and shown in the same way as in the department task.
					if (dps != null && dps.size() > 0) {
						SourceDateList = filledData1(dps);

						// 根据a-z进行排序源数据
						Collections.sort(SourceDateList, pinyinComparator);
						adapter = new jeez.pms.adapter.SelectDeptAdapter(cxt, SourceDateList);
						sortListView.setAdapter(adapter);
					} else {

						loadingText(cxt,"没有数据");

					}

				}
				isrefresh=false;
			}
		}

	}
	 
	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Hides the soft keyboard if it is still open when the screen is destroyed.
		InputMethodManager inputManager =
	               (InputMethodManager)mClearEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	       inputManager.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
	}
}
