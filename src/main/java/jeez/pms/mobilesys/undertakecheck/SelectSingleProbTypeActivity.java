/*
 * Shows a list of problem types read from the local base-data database, lets the user pick exactly
 * one, and returns that pick to the caller. If the caller passes a "quests" string, the list is
 * filtered by it; otherwise it is loaded for the configured user ID. After the first local load
 * the screen runs a data sync, and pulling down downloads the types again. Both reload the list
 * from the database. Worker threads and listener callbacks hand every result to the handler, which
 * alone replaces list and adapter and touches the views.
 */
package jeez.pms.mobilesys.undertakecheck;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jeez.pms.adapter.SelectProblemTypeAdapter;
import jeez.pms.asynctask.DownloadProbTypeAsyn;
import jeez.pms.bean.ProblemType;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.NeedDataSync;
import jeez.pms.common.UndertakeBaseDataDb;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.xlistview.XListView;

/**
 * 
 * @描述：选择问题分类
 */
public class SelectSingleProbTypeActivity extends BaseActivity implements XListView.IXListViewListener {

	private Context cxt;
	private XListView sortListView;
	private TextView titlestring;
	private ImageButton bt_back;
	private List<ProblemType> list;
	private SelectProblemTypeAdapter adapter;
	private TextView tv_confirm;
	private int ids;
	private String names;
	private String selectnames;
	private int UserID;
	private String quests;
	/**
	 * Message codes: 1 means the sync failed, so the event text is alerted; 2 means the sync
	 * succeeded, so the list is reloaded; 3 is the delayed first load; 4 means the refresh
	 * download succeeded, so the list is reloaded and the spinner stopped; 5 means it failed, so
	 * only the spinner is stopped. In 2 and 4 an empty reload keeps the previous adapter on
	 * screen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					SelectSingleProbTypeActivity.this.alert(msg.obj.toString(), true);
				}
				hideLoadingText();
				break;
			case 2:
				getdatabykey();
				if (list != null && list.size() > 0) {
					adapter = new SelectProblemTypeAdapter(cxt, list, selectnames);
					sortListView.setAdapter(adapter);
				}
				hideLoadingText();
				break;
			case 3:
				getdata();
				break;
			case 4:
				getdatabykey();
				if (list != null && list.size() > 0) {
					adapter = new SelectProblemTypeAdapter(cxt, list, selectnames);
					sortListView.setAdapter(adapter);
				}
				sortListView.stopRefresh();
				break;
			case 5:
				sortListView.stopRefresh();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectprobtype);
		CommonHelper.initSystemBar(this);
		cxt = this;
		AppManager.getAppManager().addActivity(this);
		CrashHandler.getInstance().init(this);
		// Used by getdatabykey only when no "quests" filter was passed in.
		UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
		Intent intent = getIntent();
		if (intent != null) {
			// selectnames goes to every adapter built here, so the previously chosen type shows as
			// checked; quests picks which database query getdatabykey runs.
			selectnames = intent.getStringExtra("selectnames");
			quests = intent.getStringExtra("quests");
		}
		// initview must come first, because setlistener attaches to the views it looks up;
		// filldata then starts the first load.
		initview();
		setlistener();
		filldata();
	}

	/**
	 * Replaces list on every call rather than appending. A non-empty quests string queries by
	 * those IDs, and null or empty falls back to the user's types. The database is closed after
	 * either query, and each caller shown runs this from the handler.
	 */
	protected void getdatabykey() {
		if(!TextUtils.isEmpty(quests)){
			list=new UndertakeBaseDataDb().GetprobtypebyID(quests);
			DatabaseManager.getInstance().closeDatabase();
		}else{
			list = new UndertakeBaseDataDb().queryProType(UserID);
			DatabaseManager.getInstance().closeDatabase();
		}
	}

	private void filldata() {
		loadingText(cxt);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// This waits 500 ms off the UI thread, then message 3 runs getdata, and so the
					// database read, on the UI thread.
					Thread.sleep(500);
					handler.sendEmptyMessage(3);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * When the local list is empty, the loading text is left up for the sync result (message 1 or
	 * 2) to hide. Sync runs in both branches, so the local data is refreshed either way.
	 */
	private void getdata() {
		getdatabykey();
		if (list != null && list.size() > 0) {
			adapter = new SelectProblemTypeAdapter(cxt, list, selectnames);
			sortListView.setAdapter(adapter);
			hideLoadingText();
			sync(SelectSingleProbTypeActivity.this);
		} else {
			sync(SelectSingleProbTypeActivity.this);
		}
	}

	/**
	 * The success listener reloads only when the event's text parses as true; any other value
	 * leaves the list as it is. The failure listener passes its event on as the alert text of
	 * message 1.
	 */
	protected void sync(final Activity activity) {
		NeedDataSync nd = new NeedDataSync(cxt);
		nd.PrepareListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object event) {
			}
		});
		nd.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object event) {
				if (event != null && Boolean.parseBoolean(event.toString())) {
					handler.sendEmptyMessage(2);
				}
			}
		});

		nd.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object event) {
				Message msg = handler.obtainMessage();
				msg.obj = event;
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
		nd.Sync(activity);
	}

	private void initview() {
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		titlestring = (TextView) findViewById(R.id.titlestring);
		titlestring.setText("问题分类");
		tv_confirm = (TextView) findViewById(R.id.tv_edit);
		tv_confirm.setText("完成");
		tv_confirm.setVisibility(View.GONE);
		sortListView = (XListView) findViewById(R.id.country_lvcountry);

		// Only pull-down refresh is used; loading more is turned off, which is why onLoadMore is
		// empty.
		sortListView.setPullLoadEnable(false);
		sortListView.setXListViewListener(this);
	}

	@SuppressWarnings("static-access")
	private void setlistener() {
		bt_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectSingleProbTypeActivity.this.finish();
			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every entry in the adapter's selection map is cleared before the tapped one is
				// set, so at most one type is marked.
				CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
				cb.setChecked(true);
				for (int i = 0; i < adapter.list.size(); i++) {
					adapter.map.put(i, false);
				}
				// the list view has a header row, so item positions are shifted by one
				adapter.map.put(position - 1, cb.isChecked());
				// position minus one is the index into the adapter's list, so tapping the second
				// visible row (position 2) picks list item 1.
				ids = adapter.list.get(position - 1).getID();
				names = adapter.list.get(position - 1).getName();
				adapter.selectnames = names;
				adapter.notifyDataSetChanged();
				Intent data = new Intent();
				data.putExtra("names", names);
				data.putExtra("ids", ids);
				// Result code 1 carries "names" and "ids", and the screen closes at once on a tap.
				SelectSingleProbTypeActivity.this.setResult(1, data);
				SelectSingleProbTypeActivity.this.finish();
			}
		});
		tv_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// tv_confirm is set to GONE in initview. When pressed, it returns the same result
				// as a tap if a name has been picked, and otherwise closes without setting a
				// result.
				if (!TextUtils.isEmpty(names)) {
					Log.i("id", String.valueOf(ids));
					Log.i("name", names);
					Intent data = new Intent();
					data.putExtra("names", names);
					data.putExtra("ids", ids);
					SelectSingleProbTypeActivity.this.setResult(1, data);
					SelectSingleProbTypeActivity.this.finish();
				} else {
					SelectSingleProbTypeActivity.this.finish();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// The download runs on a plain thread, and its outcome comes back only through messages 4
		// and 5.
		new Thread(new Runnable() {
            @Override
            public void run() {
                getprobtype();
            }
        }).start();
	}

	private void getprobtype() {
		// Each refresh makes a new downloader with fresh listeners: success sends 4, which reloads
		// from the database, and failure sends 5.
		DownloadProbTypeAsyn asy = new DownloadProbTypeAsyn(cxt);
		asy.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object event) {
				handler.sendEmptyMessage(4);
			}
		});
		asy.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object event) {
				handler.sendEmptyMessage(5);
			}
		});
		asy.download();
	}

	@Override
	public void onLoadMore() {

	}

}
