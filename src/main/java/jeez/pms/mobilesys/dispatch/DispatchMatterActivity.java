/*
 * Collects the appointment time, the required work text and image attachments for a dispatch. It
 * reads them from and writes them back to the shared DispatchHelper.dispatchEntity, then opens
 * DispatchActivity. Gallery (31) and camera (30) results are first sent to ImageTuyaActivity
 * (6789), and the edited image path it returns is added to the attachment grid. The grid reports
 * the camera photo path through handler message 8000 before the camera result arrives. The screen
 * closes when the "DispatchSubmitComplete" broadcast is received.
 */
package jeez.pms.mobilesys.dispatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.Accessory;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.jztuya.ImageTuyaActivity;
import jeez.pms.mobilesys.work.MyApplicationActivity;
import jeez.pms.view.AccessoryGridView;
import jeez.pms.view.TextBox;

/*
 * 派工流程（事项）
 */
public class DispatchMatterActivity extends BaseActivity {

	private Context cxt;
	private TextBox tb_appointmenttime;
	private EditText et_matter;
	private ImageView iv_appointmenttime;
	private AccessoryGridView agv_accessory;
	/**
	 * The same list object is bound to the attachment grid and stored in the dispatch entity on
	 * Next, so grid changes show up in the entity.
	 */
	private List<Accessory> accList = new ArrayList<Accessory>();

	private Button bt_pre, bt_next,btn_dishistory;// 返回
	private ImageButton bt_back;

	/**
	 * Set by handler message 8000 before the camera opens, and read when request 30 returns, since
	 * that result carries no path.
	 */
	private String theLarge = "";
	private TextView titlestring;
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dispatch_matter);
		CommonHelper.initSystemBar(this);
		AppManager.getAppManager().addActivity(this);
		cxt = this;

		initViews();
		setListener();

		IntentFilter filter = new IntentFilter("DispatchSubmitComplete");
		receiver = new MyBroadcastReceiver();
		registerReceiver(receiver, filter);

		// Must run after initViews because it writes into the views; it refills them when the user
		// comes back to this step.
		getdata();
	}
	/**
	 * Copies each field that is non-null from the shared entity. Images are cleared first so that
	 * refilling does not duplicate them, then the grid is rebound.
	 */
	private void getdata() {
		if (DispatchHelper.dispatchEntity != null) {
			if(DispatchHelper.dispatchEntity.getAppointmenttime()!=null){
				tb_appointmenttime.getEditText().setText(DispatchHelper.dispatchEntity.getAppointmenttime());
			}
			if(DispatchHelper.dispatchEntity.get_DealCase()!=null){
				et_matter.setText(DispatchHelper.dispatchEntity.get_DealCase());
			}
			if(DispatchHelper.dispatchEntity.get_Image()!=null){
				accList.clear();
				accList.addAll(DispatchHelper.dispatchEntity.get_Image());
				try {
					agv_accessory.bind(accList, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initViews() {
		
		//标题栏标题
		titlestring = $(TextView.class, R.id.titlestring);
		titlestring.setText("派工事项");
		//返回
		bt_back = $(ImageButton.class, R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageedit);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);

		// 预约时间
		tb_appointmenttime = $(TextBox.class, R.id.tb_appointmenttime);
		iv_appointmenttime = $(ImageView.class, R.id.iv_appointmenttime);
		// 事项

		et_matter = $(EditText.class, R.id.et_matter);

		// 附件
		agv_accessory = $(AccessoryGridView.class, R.id.agv_accessory);
		// Gives the grid this activity and handler so it can start pickers whose results come back
		// to onActivityResult, and can post the photo path as message 8000.
		agv_accessory.bindActivityAndHandler(this, handler);
		try {
			agv_accessory.bind(accList, true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		bt_pre = $(Button.class, R.id.bt_pre);
		bt_next = $(Button.class, R.id.bt_next);
		btn_dishistory = $(Button.class, R.id.bt_tlist);
		btn_dishistory.setVisibility(View.VISIBLE);
	}

	private void setListener() {
		btn_dishistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cxt,
						MyApplicationActivity.class);
				intent.putExtra("EntityID", 506);
				intent.putExtra("Title", "派工列表");
				startActivity(intent);
			}
		});
		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.showDialogToDispatchEdit(cxt);
			}
		});
		iv_appointmenttime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showdatedialogDM(tb_appointmenttime.getEditText(),cxt);
			}
		});
		
		bt_pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideInputSoft(et_matter);
				if (DispatchHelper.dispatchEntity != null) {
					// Checks run in order, and the first failure alerts and stops: the time must
					// be set, then the work text, which is trimmed so that whitespace alone is
					// rejected.
					if(TextUtils.isEmpty(tb_appointmenttime.getText())){
						alert("请选择预约时间");
						return;
					}
					if(TextUtils.isEmpty(et_matter.getText().toString().trim())){
						alert("请填写要求事项");
						return;
					}
					DispatchHelper.dispatchEntity.setAppointmenttime(tb_appointmenttime.getText().toString());
					DispatchHelper.dispatchEntity.set_DealCase(et_matter.getText().toString().trim());
					DispatchHelper.dispatchEntity.set_Image(accList);
					Intent intent = new Intent(DispatchMatterActivity.this,
							DispatchActivity.class);
					startActivity(intent);
				} else {
					alert("出错了,请返回上一步");
					return;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case 31:// 本地选取照片的结果
				Intent intent = new Intent(cxt, ImageTuyaActivity.class);
				String path = getUriString(this, data);
				intent.putExtra("path", path);
				intent.putExtra("position", 0);
				startActivityForResult(intent, 6789);
				break;

			case 30:// 拍照选择结果
				Intent intent1 = new Intent(cxt, ImageTuyaActivity.class);
				intent1.putExtra("path", theLarge);
				intent1.putExtra("position", 0);
				startActivityForResult(intent1, 6789);
				break;

			}
		} else if (resultCode == 1 && requestCode == 32) {// 涂鸦重新编辑返回的图片
			if (data != null) {
				String tuyaurl = data.getStringExtra("tuyaurl");
				if (!TextUtils.isEmpty(tuyaurl)) {
					agv_accessory.updateAccessoryView(tuyaurl);
				}
			}
		} else if (requestCode == 6789) {// 图片涂鸦返回结果(附件控件中的图片涂鸦)
			if (data == null)
				return;
			String url = data.getStringExtra("url");
			if (url != null && !url.equals("")) {
				agv_accessory.updateAccessoryView(url);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Object accs = msg.obj;
				break;

			case 8000:
				theLarge = (String) msg.obj;
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Closes this step when the dispatch submission broadcast arrives; it is registered in
	 * onCreate and unregistered in onDestroy.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String closeStr = intent.getAction();
				if (closeStr.equals("DispatchSubmitComplete")) {
					finish();
				}
			}
		}
	}
}
