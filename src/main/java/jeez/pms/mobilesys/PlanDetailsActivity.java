/*
 * Shows a pull-to-refresh list of maintenance plans and returns the tapped plan to the calling
 * activity as a result. Plans arrive either preloaded in the launching intent when it is flagged
 * as coming from a scan, or from DownloadDevicePlanAsync, whose success and failure callbacks post
 * messages to the main-thread handler. That handler is where the list, the adapter and the refresh
 * flags change: message 0 applies downloaded data, 1 reports an error, 2 starts a refresh, and 3
 * shows preloaded plans. MaxID is the paging cursor passed to each download.
 */
package jeez.pms.mobilesys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.asynctask.DownloadDevicePlanAsync;
import jeez.pms.bean.MaintainPlan;
import jeez.pms.bean.MaintainPlanData;
import jeez.pms.bean.MaintainPlansData;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DeviceMaintainDb;
import jeez.pms.common.MyEventListener;
import jeez.pms.view.PullToRefreshView;

/*
 * 计划明细表
 */
public class PlanDetailsActivity extends BaseActivity  {

	/**
	 * Result code set together with the chosen plan's extras before finishing, distinct from the
	 * cancelled code a back press yields.
	 */
	public final static int RESULT_CODE=1;
	private PullToRefreshView pullToRefreshView;
	private ListView listview;
	private ImageButton bt_back;
	private TextView title;
	/**
	 * Backing list shared by reference with MaintainPlanAdapter, so clearing or appending here
	 * changes what the list view shows once the adapter is notified or replaced.
	 */
	private List<MaintainPlan> lists = new ArrayList<MaintainPlan>();
	/**
	 * isup is set by a footer pull (load more) and isdown by a header pull (reload); the handler
	 * clears each when a download finishes or fails.
	 */
	private boolean isup=false;
	private boolean isdown=false;
	/**
	 * Number of plans the latest load-more returned; zero means nothing new arrived.
	 */
	private int upfreshsize=0;
	/**
	 * Cursor sent with each download: 0 for a full reload, otherwise the MsgID of the last plan
	 * currently in the list.
	 */
	private int MaxID=0;

	private int UseNewEquipmentType;
	private boolean fromScan;
	
	private MaintainPlan maintainPlan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_plan_details);
		CommonHelper.initSystemBar(this);
		
		AppManager.getAppManager().addActivity(this);

		Intent intent=this.getIntent();
		// Both extras fall back to defaults when absent, so a plain launch downloads with
		// UseNewEquipmentType 0.
		this.UseNewEquipmentType=intent.getIntExtra("UseNewEquipmentType", 0);
		this.fromScan=intent.getBooleanExtra("FromScan", false);
		
		initview();
		setlisteners();
		// Scanned launches never call the server here; a missing or empty plan list leaves the
		// list view without an adapter.
		if(this.fromScan){
			ArrayList<MaintainPlan> maintainPlans= (ArrayList<MaintainPlan>) intent.getSerializableExtra("MaintainPlans");
			if(maintainPlans!=null&&maintainPlans.size()>0){
				lists.addAll(maintainPlans);
				// The adapter is set through the handler's message 3, the same thread the download
				// results use.
				handler.sendEmptyMessage(3);
			}
		}else{
			getServerData();
		}
	}
	
	
	private void getServerData() {
		// The blocking loading dialog is shown only for the first load; pull refreshes rely on the
		// pull view's own indicator.
		if (!isdown && !isup) {
			loading(PlanDetailsActivity.this, "正在加载...");
		}

		// 异步获取服务端数据
		DownloadDevicePlanAsync asyncad = new DownloadDevicePlanAsync(this, UseNewEquipmentType, "", MaxID);
		asyncad.OkListenerSource.addListener(downloadOKCallback);
		asyncad.FailedListenerSource.addListener(downloadFailedCallback);
		asyncad.execute();
	}

	/**
	 * Relays the downloaded MaintainPlanData to the handler as message 0 so list changes happen on
	 * the main thread.
	 */
	private MyEventListener downloadOKCallback = new MyEventListener() {
		@Override
		public void doEvent(Object source, Object obj) {
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Relays the failure payload as message 1; the handler reads it as a String.
	 */
	private MyEventListener downloadFailedCallback = new MyEventListener() {
		@Override
		public void doEvent(Object source, Object obj) {
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	};

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Reset so a load-more that returns no plans leaves it at 0, which selects the
				// no-more-data branch below.
				upfreshsize=0;
				MaintainPlanData maintianPlanData = null;
				maintianPlanData = (MaintainPlanData) msg.obj;
				if (maintianPlanData != null) {
					MaintainPlansData maintianPlansData = maintianPlanData.getMaintianPlansData();
					if (maintianPlansData != null) {
						List<MaintainPlan> maintianPlans = maintianPlansData.getMaintianPlans();
						if (maintianPlans != null && maintianPlans.size() > 0) {
							if (isup) {
								upfreshsize=maintianPlans.size();
							}
						}
						// Appends in every mode; after a reload the list was already cleared by
						// message 2, so it then holds only the fresh page.
						lists.addAll(maintianPlans);
					
						if (lists != null && lists.size() > 0) {
							MaintainPlanAdapter adapter = new MaintainPlanAdapter(lists,
									PlanDetailsActivity.this);
							listview.setAdapter(adapter);
						} else {
							Toast.makeText(PlanDetailsActivity.this, "没有信息", Toast.LENGTH_LONG).show();
						}
					}else {
						// A missing plan section during load-more is silent; on the first load or
						// a reload it is reported.
						if (!isup) {
							alert("没有数据");
						}
					}
				}
				if (isdown) {
					isdown = false;
					pullToRefreshView.onHeaderRefreshComplete();
					// A reload scrolls back to the top of the fresh list.
					listview.setSelection(0);
				}
				if (isup) {
					isup = false;
					pullToRefreshView.onFooterRefreshComplete();
					// Example: with 20 plans shown and 10 arriving, size becomes 30 and the
					// selection goes to 30-1-10 = 19, the last plan seen before loading; with none
					// arriving the view stays on the final row and the user is told there is
					// nothing more.
					if (upfreshsize==0) {
						listview.setSelection(lists.size()-1);
						alert("没有更多数据");
					}else {
						listview.setSelection(lists.size() - 1-upfreshsize);
					}
				}
				hideLoadingBar();
				break;
			case 1:
				// A null payload just skips the alert; the refresh indicators and loading bar are
				// still closed.
				String error = (String) msg.obj;
				if (error != null) {
					alert(error);
				}
				if (isdown) {
					isdown = false;
					pullToRefreshView.onHeaderRefreshComplete();
				}
				if (isup) {
					isup = false;
					pullToRefreshView.onFooterRefreshComplete();
				}
				hideLoadingBar();
				break;
			// Refresh request from a pull gesture; the flag set by the gesture decides between a
			// reload and a load-more.
			case 2:
				if (!fromScan) {
					if (isdown) {// 刷新
						// Reload: reset the cursor, empty the shared list and notify the current
						// adapter so stale rows vanish before the download returns.
						MaxID=0;
						lists.clear();
						if (listview.getAdapter() instanceof BaseAdapter) {
							((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
						}
					}else if (isup) {
						// Load-more: the cursor becomes the last plan's MsgID, or 0 when the list
						// is empty.
						MaxID=lists.isEmpty() ? 0 : lists.get(lists.size()-1).getMsgID();
					}
					getServerData();
				}else{
					if (isdown) {// 刷新
						isdown = false;
						pullToRefreshView.onHeaderRefreshComplete();
					}else if (isup) {
						isup = false;
						pullToRefreshView.onFooterRefreshComplete();
					}
				}
				break;
			case 3:
				MaintainPlanAdapter adapter = new MaintainPlanAdapter(lists,
						PlanDetailsActivity.this);
				listview.setAdapter(adapter);
				break;
			}
		}
	};
	

	/**
	 * Reads plans from the local DeviceMaintainDb into a new adapter; the database is closed
	 * before the result is checked.
	 */
	private void getLocalData() {
		DeviceMaintainDb deviceMaintainDb=new DeviceMaintainDb(this);
		List<MaintainPlan> maintainplans = deviceMaintainDb.getMaintainPlanList();
		deviceMaintainDb.close();
		if (maintainplans != null && maintainplans.size() > 0) {
			MaintainPlanAdapter adapter = new MaintainPlanAdapter(maintainplans,
					this);
			listview.setAdapter(adapter);
		} else {
			Toast.makeText(this, "没有信息", Toast.LENGTH_LONG).show();
		}
	}

	private void setlisteners() {

		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// The thread only sets the flag and posts message 2; the refresh work itself runs
				// in the handler.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							isdown = true;
							handler.sendEmptyMessage(2);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});

		pullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							isup =true;
							handler.sendEmptyMessage(2);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		
		// The row view's tag is the MaintainPlan that getView bound to it.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				if (view != null) {
					 maintainPlan=(MaintainPlan) view.getTag();
					 // The plan goes back both as separate fields and as the whole serializable
					 // object, and the activity finishes with RESULT_CODE.
					 Intent intent = new Intent();
					 intent.putExtra("planId", maintainPlan.getPlanId());
					 intent.putExtra("plannum", maintainPlan.getBillNo());
					 intent.putExtra("maintainname", maintainPlan.getMaintianName());
					 intent.putExtra("maintaintype", maintainPlan.getMaintianType());
					 intent.putExtra("maintaintypeId", maintainPlan.getMaintianTypeID());
					 intent.putExtra("devicetype", maintainPlan.getEquipmentType());
					 intent.putExtra("maintaincontent", maintainPlan.getContent());
					 intent.putExtra("msgId", maintainPlan.getMsgID());
					 intent.putExtra("epuipMentPlanDateID", maintainPlan.getEpuipMentPlanDateID());
					 intent.putExtra("maintainPlan", maintainPlan);
					 setResult(RESULT_CODE,intent);
					 finish();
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

	private void initview() {

		this.title = (TextView) findViewById(R.id.titlestring);
		this.title.setText("计划明细");
		pullToRefreshView=(PullToRefreshView) findViewById(R.id.pulltoreferesh);
		listview = (ListView) findViewById(R.id.country_lvcountry);
		bt_back = (ImageButton) findViewById(R.id.bt_back);

		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
	}

	/**
	 * Adapter over the caller's list without copying it; each row view carries its plan as the tag
	 * read by the item-click listener.
	 */
	public class MaintainPlanAdapter extends BaseAdapter {
		private List<MaintainPlan> list = null;
		private Context context = null;

		public MaintainPlanAdapter(List<MaintainPlan> list,
				Context context) {
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and only inflated when none is offered; the child views are
			// looked up again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context)
						.inflate(R.layout.activity_plan_details_list, null);
			}

			TextView plannum;
			TextView maintainname;
			TextView maintaintype;
			TextView devicetype;
			TextView maintaincontent;
			plannum = (TextView) convertView.findViewById(R.id.tv_plannum);
			maintaintype = (TextView) convertView.findViewById(R.id.tv_maintaintype);
			devicetype = (TextView) convertView.findViewById(R.id.tv_devicetype);
			maintaincontent = (TextView) convertView.findViewById(R.id.tv_maintaincontent);
			maintainname = (TextView) convertView.findViewById(R.id.tv_maintainname);
			MaintainPlan maintainPlan = list.get(position);
			if (maintainPlan != null) {
				plannum.setText(String.valueOf(maintainPlan.getBillNo()));
				maintainname.setText(maintainPlan.getMaintianName());
				maintaintype.setText(maintainPlan.getMaintianType());
				devicetype.setText(maintainPlan.getEquipmentType());
				maintaincontent.setText(maintainPlan.getContent());
				// The tag is set only for a non-null plan.
				convertView.setTag(maintainPlan);
			}
			return convertView;
		}
	}
}
