/*
 * Shows one entry at a time from a list of detail records passed in the launching intent, lets the
 * user step backward and forward through them, and hands the list back to the caller when done.
 * onCreate binds the views, reads the extras, then draws the current entry. Both of those must
 * come before initData, which writes into the views and reads position and detailsList. The index
 * in position is shared by initData and the click listener, and each step rebuilds the shown item
 * view from detailsList.get(position).
 */
package jeez.pms.mobilesys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jeez.pms.bean.FlowInfoContentValue;
import jeez.pms.bean.FlowInfoDetails;
import jeez.pms.common.CommonHelper;
import jeez.pms.view.FlowInfoDetailItemView;

public class FlowInfoDetailActivity extends BaseActivity
{
	/**
	 * Result code sent with the complete button's reply, so a caller tells this screen's result
	 * apart by comparing resultCode against 2.
	 */
	public static final int RESULT_CODE = 2;
	private static final String tag = "FlowInfoActivity";

	private Context cxt;

	private int ApiVersion;
	private int position;
	private int viewId;
	private String titleName;
	private int EntityID;
	private int type;

	private LinearLayout ll_text;
	private FlowInfoDetailItemView itemView;
	private TextView title;
	private ImageButton bt_back;
	private Button bt_list;
	private Button btnPre;
	private Button btnNext;
	private Button btnComplete;

	private SharedPreferences sp;

	private ArrayList<FlowInfoContentValue> list = new ArrayList<FlowInfoContentValue>();
	private ArrayList<FlowInfoDetails> detailsList=new ArrayList<FlowInfoDetails>();

	/**
	 * Only message 4 is acted on: it hides the loading bar and shows obj as an alert when obj is
	 * present. Any other code is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 4:
					hideLoadingBar();
					if (msg.obj != null)
					{
						String error = msg.obj.toString();
						alert(error);
					}
					break;

				default:
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_flow_info_detail);
		CommonHelper.initSystemBar(this);
		cxt = this;

		sp = getSharedPreferences("Config", Activity.MODE_PRIVATE);
		ApiVersion = sp.getInt("ApiVersion", 0);

		initView();
		getExtraData();
		initData();
	}

	/**
	 * When no title extra arrived, the default "明细" is used. The heading adds a 1-based number, so
	 * position 0 with that default reads "明细1". A null or empty list draws nothing. position is
	 * not range-checked here, so callers keep it within the list.
	 */
	private void initData()
	{
		if(TextUtils.isEmpty(titleName))
			titleName="明细";
		if (detailsList != null && detailsList.size() > 0)
		{
			list = detailsList.get(position).getDetailList();
			itemView = new FlowInfoDetailItemView(cxt, list, 0, 1, 1);
			// Clearing first keeps exactly one item view in the container after each step.
			ll_text.removeAllViews();
			ll_text.addView(itemView);
			title.setText(titleName+(position+1));
		}
	}

	private void initView()
	{
		ll_text = (LinearLayout) findViewById(R.id.ll_text);
		title = (TextView) findViewById(R.id.titlestring);
		btnPre = (Button) findViewById(R.id.btnPre);
		btnNext = (Button) findViewById(R.id.btnNext);
		btnComplete = (Button) findViewById(R.id.btnComplete);
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_list = (Button) findViewById(R.id.bt_tlist);
		bt_list.setVisibility(View.GONE);

		bt_back.setOnClickListener(clickListener);
		btnPre.setOnClickListener(clickListener);
		btnNext.setOnClickListener(clickListener);
		btnComplete.setOnClickListener(clickListener);
	}

	/**
	 * Without extras, position stays 0 and detailsList keeps its empty list. A bundle lacking
	 * "DetailsList" sets it to null, which initData treats as no entries.
	 */
	private void getExtraData()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			Bundle b = intent.getExtras();
			if (b != null)
			{
				position=b.getInt("Position");
				viewId = b.getInt("ViewId");
				titleName = b.getString("TitleName");
				detailsList = (ArrayList<FlowInfoDetails>) b.getSerializable("DetailsList");
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if (id == R.id.bt_back) {
				CommonHelper.hideInputSoft(cxt);
				finish();
			} else if (id == R.id.btnPre) {
				// Stepping back stops at the first entry with an alert instead of going negative.
				if (position == 0) {
					alert("当前是第一条明细");
					return;
				}
				position--;
				initData();
			} else if (id == R.id.btnNext) {
				// Stepping forward stops at the last index, so with three entries position never
				// passes 2.
				if (position == detailsList.size() - 1) {
					alert("已经到底了");
					return;
				}
				position++;
				initData();
			} else if (id == R.id.btnComplete) {
				CommonHelper.hideInputSoft(cxt);
				Intent intent = new Intent();
				// The viewId received at launch is echoed so the caller can match the returned
				// list to the field that opened this screen.
				intent.putExtra("ViewId", viewId);
				intent.putExtra("DetailsList", detailsList);
				setResult(FlowInfoDetailActivity.RESULT_CODE, intent);
				finish();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 11 replies carry a field id and a new value, which are passed to the
		// current item view. The local viewId hides the field of the same name, so the stored id
		// is untouched. A null reply is ignored.
		if (requestCode == 11)
		{
			if (data == null)
			{
				return;
			}
			int viewId = data.getIntExtra("ViewId", 0);
			int fieldType = data.getIntExtra("ViewType", 0);// fieldtype
			FlowInfoContentValue value = (FlowInfoContentValue) data.getSerializableExtra("FlowInfoContentValue");
			itemView.updateView(viewId, value);
		}
	}
}
