/*
 * Shows the members passed in through the intent extras as a sorted, searchable, checkable list,
 * and either removes the ticked members on the server or hands back the ones left. onCreate reads
 * the extras according to fromPage, initView binds the views, and initData wires the side bar, row
 * clicks and search box. Each click moves a member between keepList and deleList and updates the
 * adapter's map of ticked positions. That map decides isShow, which gates the confirm button. With
 * fromPage 1, confirm runs DeleMemberAsync, which sends the group id and the ticked employee ids
 * and returns deleList as the result. Otherwise confirm broadcasts keepList and closes.
 */
package jeez.pms.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.WorkerSelectAdapter;
import jeez.pms.bean.SortModel;
import jeez.pms.chat.service.ChatBiz;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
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

/** 批量删除成员 */
public class DeleteMemberActivity extends BaseActivity implements
		View.OnClickListener
{
	/**
	 * Source of every row; filterData always filters from this full list, so it must keep all
	 * members.
	 */
	private List<SortModel> isSelectedList;// 已选的list
	private List<SortModel> deleList;// 待删除的list
	private List<SortModel> filterDateList;// 过滤后的list

	private SideBar sideBar;
	private TextView dialog;
	private WorkerSelectAdapter adapter;
	private ClearEditText mClearEditText;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private ListView sortListView;
	private ImageButton vtc_bt_back;
	private TextView vtc_tv;
	/**
	 * Gates the confirm button; it starts true only for fromPage 1, then follows whether any row
	 * is ticked.
	 */
	private boolean isShow;
	private boolean isFilter = false;
	private TextView vtc_confirm;
	private Context cxt;
	private int[] delememberids;
	private int groupID;// 点入查看群成员之前选择的群的id
	private int[] memberids;
	private int fromPage;// 来自哪个页面传过来的

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_deletemember);
		CommonHelper.initSystemBar(this);
		cxt = this;
		AppManager.getAppManager().addActivity(this);
		CrashHandler.getInstance().init(this);
		Bundle bundle = getIntent().getExtras();
		// fromPage 1 is the group member edit screen and reads different extra keys
		// ("isSelectedMember" against "isSelecteddeleMember"); the other path gets no group id.
		fromPage = bundle.getInt("fromPage");
		if (fromPage == 1) {
			memberids = bundle.getIntArray("MemberIds");
			groupID = bundle.getInt("groupID");
			isSelectedList = (List<SortModel>) bundle
					.getSerializable("isSelectedMember");
			isShow = true;
		} else {
			memberids = new int[] {};
			isSelectedList = (List<SortModel>) bundle
					.getSerializable("isSelecteddeleMember");
		}
		initView();
		initData();
	}

	private void initView() {
		vtc_bt_back = (ImageButton) findViewById(R.id.vtc_bt_back);
		vtc_bt_back.setOnClickListener(this);
		vtc_bt_back.setImageDrawable(getResources().getDrawable(
				R.drawable.imageback));
		vtc_tv = (TextView) findViewById(R.id.vtc_tv);
		vtc_tv.setText("删除成员");
		vtc_confirm = (TextView) findViewById(R.id.vtc_confirm);
		vtc_confirm.setOnClickListener(this);

		int textSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 12, getResources()
						.getDisplayMetrics());
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setTextSize(textSize);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView.setClickable(true);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
	}

	/**
	 * Members not ticked for deletion; it starts as a copy of every passed member, and entries
	 * move between it and deleList on each click.
	 */
	private List<SortModel> keepList;

	private void initData() {

		// Turns a missing list into an empty one so the copy loop, the sort and filterData have a
		// list to work on.
		if (isSelectedList == null || isSelectedList.size() == 0) {
			isSelectedList = new ArrayList<SortModel>();
		}
		if (keepList == null || keepList.size() == 0) {
			keepList = new ArrayList<SortModel>();
		}
		// Copies element by element, so keepList is a separate list sharing the same SortModel
		// objects.
		for (int i = 0; i < isSelectedList.size(); i++) {
			keepList.add(isSelectedList.get(i));
		}
		deleList = new ArrayList<SortModel>();
		// 触摸右侧字母栏时跳转到对应位置
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter exists once setAdapter has run; a position of -1 means no row starts
				// with that letter, so the list stays where it is.
				if (isSelectedList != null && isSelectedList.size() > 0) {
					// 该字母首次出现的位置
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}
			}
		});
		sortListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CheckBox checkBox = (CheckBox) view
								.findViewById(R.id.checkbox);
						// Takes the adapter from the list view so the map being toggled is the one
						// behind the rows on screen.
						adapter = (WorkerSelectAdapter) parent.getAdapter();
						// position is the index in the rows currently shown, which may be
						// filtered, so the map keys are filtered positions. Ticked turns to
						// unticked and moves the member back to keepList; unticked turns to ticked
						// and moves it to deleList.
						if (checkBox.isChecked()) {
							checkBox.setChecked(false);
							adapter.map.put(position, false);
							keepList.add((SortModel) parent
									.getItemAtPosition(position));
							if (deleList != null || deleList.size() > 0) {
								deleList.remove((SortModel) parent
										.getItemAtPosition(position));
							}
						} else {
							checkBox.setChecked(true);
							adapter.map.put(position, true);
							if (keepList != null || keepList.size() > 0) {
								keepList.remove((SortModel) parent
										.getItemAtPosition(position));
							}
							deleList.add((SortModel) parent
									.getItemAtPosition(position));
						}
						// Counts true flags over keys 0 to size-1; for example, flags false, true,
						// true give 2, which turns confirm white and sets isShow.
						int truecount = 0;
						for (int i = 0; i < adapter.map.size(); i++) {
							if (adapter.map.get(i)) {
								truecount++;
							}
						}
						if (truecount != 0) {
							vtc_confirm.setTextColor(getResources().getColor(
									R.color.white));
							isShow = true;
						} else {
							vtc_confirm.setTextColor(getResources().getColor(
									R.color.transparentwhite));
							isShow = false;
						}
					}
				});
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Refilters on every change to the text, including clearing it.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The first adapter shows the full list, sorted.
		setAdapter(isSelectedList);
	}

	/** 列表适配器设置 */
	private void setAdapter(List<SortModel> sourceDateList) {
		// Sorts in place, so the caller's list itself ends up in pinyin order.
		Collections.sort(sourceDateList, pinyinComparator);
		adapter = new WorkerSelectAdapter(cxt, sourceDateList, "more", "",
				null);
		sortListView.setAdapter(adapter);
		sideBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vtc_bt_back:
			finish();
			break;
		case R.id.vtc_confirm:
			// While isShow is false the button is dimmed and a tap does nothing.
			if (isShow) {
				if (fromPage == 1)// 群成员编辑界面过来批量删除的
				{
					new DeleMemberAsync().execute("");
				} else {
					Intent intent = new Intent();// 面对面新建群组界面选择成员界面过来的
					// The new-group path makes no server call; it sends back only the members
					// left, under action "deleMember".
					intent.putExtra("value", (Serializable) keepList);
					intent.setAction("deleMember");
					sendBroadcast(intent);
					finish();
				}
			}
			break;
		}
	}

	/** 根据输入框中的值来过滤数据并更新ListView */
	private void filterData(String filterStr) {
		filterDateList = new ArrayList<SortModel>();
		// Empty text restores every member.
		if (TextUtils.isEmpty(filterStr)) {
			for (int i = 0; i < isSelectedList.size(); i++) {
				filterDateList.add(isSelectedList.get(i));// 重新添加进去
			}
		} else {
			filterDateList.clear();
			isFilter = true;
			for (SortModel sortModel : isSelectedList) {
				String name = sortModel.getName();
				// Matches when the name contains the text as typed or ignoring case; for example,
				// "ab" matches "ZAbc" through the lowercase check.
				if (name.indexOf(filterStr.toString()) != -1
						|| name.toLowerCase().indexOf(
								filterStr.toString().toLowerCase()) != -1) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// Flags are rebuilt by employee id because filtering shifts positions; a member ticked at
		// row 5 may sit at row 0 now. The inner loop writes false for each non-match until a match
		// writes true and breaks, so a row ends true if any deleList entry shares its id.
		HashMap<Integer, Boolean> checkmap = new HashMap<Integer, Boolean>();
		if (deleList != null && deleList.size() > 0) {
			for (int i = 0; i < filterDateList.size(); i++) {
				for (int j = 0; j < deleList.size(); j++) {
					if (filterDateList.get(i).getEmployeeid() == deleList.get(j)
							.getEmployeeid()) {
						checkmap.put(i, true);
						break;
					} else {
						checkmap.put(i, false);
					}
				}
			}
		} else {
			for (int i = 0; i < filterDateList.size(); i++) {
				checkmap.put(i, false);
			}
		}
		// Hands the filtered rows and their fresh flags to the adapter, replacing what the click
		// handler counted on.
		adapter.updateListView2(filterDateList, checkmap);
		// Same count as in the click handler, rerun because the flags were replaced.
		int truecount = 0;
		for (int i = 0; i < adapter.map.size(); i++) {
			if (adapter.map.get(i)) {
				truecount++;
			}
		}
		if (truecount > 0) {
			vtc_confirm.setTextColor(getResources().getColor(R.color.white));
			isShow = true;
		} else {
			vtc_confirm.setTextColor(getResources().getColor(
					R.color.transparentwhite));
			isShow = false;
		}
	}

	/**
	 * Shows a loading bar, sends the deletion in the background, then hides the bar and reports or
	 * returns the result.
	 */
	public class DeleMemberAsync extends AsyncTask<String, Void, SoapObject> {

		@Override
		protected void onPreExecute() {
			loading(cxt, "正在提交数据.....");
		}

		@Override
		protected SoapObject doInBackground(String... params) {
			SoapObject result = null;
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Request fields are DbName from the DbNumber config key, UserID, GroupID and the ids
			// to remove.
			map.put("DbName",
					CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
			map.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			map.put("GroupID", groupID);
			// Built from deleList as it stands when the task runs, in tick order.
			delememberids = new int[deleList.size()];
			for (int i = 0; i < deleList.size(); i++) {
				delememberids[i] = deleList.get(i).getEmployeeid();
			}
			map.put("MemberList", delememberids);
			try {
				// Any exception is swallowed and leaves result null, which onPostExecute reports
				// as a network error.
				result = ChatBiz.Invoke("DeleteMembers", map, cxt);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(SoapObject result) {
			hideLoadingBar();
			if (result == null) {
				ToastUtil.toastShort(cxt, "网络通信错误");
			} else {
				// The first response property is parsed as JSON; getResult returns null only when
				// IsSuccess is true.
				String resultstr = getResult(result.getProperty(0).toString());
				if (resultstr == null) {
					Intent intent = new Intent();
					// On success the caller receives the removed members under "DeleteList" with
					// RESULT_OK.
					intent.putExtra("DeleteList", (Serializable) deleList);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					ToastUtil.toastShort(cxt, resultstr);
				}
			}
			super.onPostExecute(result);
		}

	}

	/** 解析接口返回结果，成功返回null，失败返回错误信息 */
	private String getResult(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// getBoolean throws if IsSuccess is absent. The catch below then ends in an error
			// message return.
			Boolean isSuccess = jsonObject.getBoolean("IsSuccess");
			if (!isSuccess) {
				// 取得错误信息
				String error = jsonObject.optString("ErrorMessage");
				return error;
			} else {
				// 成功
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException, such as a body that is not JSON or an IsSuccess that
		// is missing or not boolean; the fixed message is shown as a failure.
		return "网络通信错误";
	}

}
