/*
 * Lists the selectable items for the field described by the incoming FlowInfoContentValue and
 * returns the one the user taps. onCreate reads ViewId, ViewType and the content value, sets up
 * the list and the loading text, then posts message 3, whose handling starts the fetch. All UI
 * changes go through the handler. The task's success listener parses the XML reply into
 * CommonItems and posts 2, and its failure listener posts 1 with the error. A tap writes the
 * chosen item into the content value and returns it with result code 1.
 */
package jeez.pms.mobilesys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import jeez.pms.adapter.TypeAdapter;
import jeez.pms.asynctask.GetTypeByEntityAsync;
import jeez.pms.bean.CommonItem;
import jeez.pms.bean.CommonItems;
import jeez.pms.bean.FlowInfoContentValue;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.xlistview.XListView;

public class GetTypeActivity extends BaseActivity implements XListView.IXListViewListener {
	private Context cxt;

	private TextView titlestring;
	private TypeAdapter adapter;
	private XListView listView;

	private List<CommonItem> list;
	private FlowInfoContentValue contentValue;
	private TextView tv_confirm;//确认按钮
	private int UserID, viewType, viewId;
	private ImageButton bt_back;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					alert(msg.obj.toString(), true);
				}
				hideLoadingText();
				break;
			case 2:
				// With an empty or null list, the loading text is swapped for the "没有数据" notice
				// instead of being cleared.
				if (list != null && list.size() > 0) {
					adapter = new TypeAdapter(cxt, list);
					listView.setAdapter(adapter);
					hideLoadingText();
				} else {
					hideLoadingText();
					loadingText(cxt, "没有数据");
				}
				break;
			case 3:
				getdata();
				break;

			case 4:
				if (list != null && list.size() > 0) {
					adapter = new TypeAdapter(cxt, list);
					listView.setAdapter(adapter);
				}
				listView.stopRefresh();
				break;
			case 5:
				listView.stopRefresh();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gettype);
		CommonHelper.initSystemBar(this);

		cxt = this;
		AppManager.getAppManager().addActivity(this);
		CrashHandler.getInstance().init(this);
		UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");

		Intent intent = this.getIntent();
		viewId = intent.getIntExtra("ViewId", 0);
		viewType = intent.getIntExtra("ViewType", 0);
		// contentValue must be present, since both initViews and getdata read from it straight
		// away.
		contentValue = (FlowInfoContentValue) intent.getSerializableExtra("FlowInfoContentValue");

		initViews();
		setlistener();
		// The loading text stays up until message 1 or 2 clears or replaces it.
		loadingText(cxt);
		filldata();
	}

	/**
	 * Pull refresh and load-more do nothing here; pull loading is also switched off in initViews.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	protected void getdata() {
		// The first character of the data type is dropped and the rest parsed as the entity
		// number, so "T25" yields 25. A remainder that is not an integer throws before the task
		// starts.
		String dataType=contentValue.getDataType().substring(1);
		GetTypeByEntityAsync async=new GetTypeByEntityAsync(cxt,Integer.parseInt(dataType));
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object o, Object obj) {
				// A parsed list, empty or not, sends message 2. An unparsable reply sends
				// message 1.
				if (obj != null) {
					try
					{
						Log.i("GetTypeByEntityAsync",obj.toString());
						CommonItems items = XmlHelper.deCommonItemsSerialize(obj.toString());
						// A null parse result sends no message, and neither does a null obj, so in
						// those cases the loading text stays up.
						if (items != null) {
							list = items.getItems();
							handler.sendEmptyMessage(2);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(1, e.getMessage()));
					}
				}
			}
		});
		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object o, Object obj) {
				// The failure value becomes the alert text. Case 1 skips the alert when it is null
				// but still hides the loading text.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = obj;
				handler.sendMessage(msg);
			}
		});
		async.execute();
	}

	private void setlistener() {
		bt_back.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// The click position is shifted down by one before indexing the adapter's
						// list, so row position 1 picks list entry 0.
						CommonItem item = adapter.list.get(position - 1);
						contentValue.setCommonItem(item);
						// The display text joins number and name, so number "01" and name "Cash"
						// give "01 - Cash".
						contentValue.setInfoText(item.getNumber() + " - "+ item.getName());

						Intent intent = new Intent();
						intent.putExtra("ViewId", viewId);
						intent.putExtra("FlowInfoContentValue",contentValue);
						intent.putExtra("ViewType", viewType);
						// ViewId and ViewType are echoed from the launching intent so the caller
						// can route the chosen value back to its field.
						setResult(1, intent);
						finish();
					}
				});
	}

	private void filldata() {
		// Posting message 3 defers the fetch until the handler processes it, after onCreate has
		// returned.
		handler.sendEmptyMessage(3);
	}

	private void initViews() {
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		titlestring = (TextView) findViewById(R.id.titlestring);
		titlestring.setText(contentValue.getTital());
		listView = (XListView) findViewById(R.id.country_lvcountry);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

	}
}
