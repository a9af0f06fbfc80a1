/*
 * Read-only detail screen for a customer feedback bill. onCreate shows a loading bar, binds views,
 * reads BillID and StatusID from the launching intent, then starts GetProtestBillDetailAsync. The
 * success listener parses the XML reply into a ProtestBillDetail, which fillData copies into the
 * form: header fields, the first complaint item's handling data, the handled checkbox and the
 * attachments. Failures are posted to the handler as message 1, which hides the loading bar and
 * shows the error. Tapping the attachment header toggles the attachment list open and shut.
 */
package jeez.pms.mobilesys.addressbook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jeez.pms.asynctask.GetProtestBillDetailAsync;
import jeez.pms.bean.Accessories;
import jeez.pms.bean.ComplainItem;
import jeez.pms.bean.ComplainItems;
import jeez.pms.bean.ProtestBillDetail;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.view.AccessoriesView;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.TextBox;

public class ProtestBillDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton bt_back;
	private TextView title;
	private AutoCompleteTextView autoCustomer;
	private TextBox spKind;
	private TextBox tb_property;
	private TextBox tb_importance;
	private TextBox etDate;
	private TextBox etContent;
	private TextBox etHouse;
	private TextBox etPhone;
	private TextBox dtDealDate;
	private TextBox etOpinion;
	private TextBox etProcess;
	private CheckBox cboxDealed;
	private TextBox etRemark;
	private LinearLayout ll_deal_info;
	private LinearLayout ll_dealed;
	private LinearLayout ll_accessory;
	private Context cxt;
	private int billID;
	private int statusID;

	/**
	 * Starts false, so the first tap on the attachment header expands the list and swaps the arrow
	 * to point down.
	 */
	private boolean isAccExp = false;
	private AccessoriesView av_complain;
	private TextBox tv_complain_dealer;
	private ImageView iv_accessory;
	private TextView tv_accessory;

	/* handler */
	private Handler handler = new Handler() {
		// Message 1 comes from the failure listener with the error text in obj; it hides the
		// loading bar and alerts only if that text is non-null. Any other code is ignored. The
		// handler is also given to the attachment view in fillData.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				hideLoadingBar();
				String errmsg = (String) msg.obj;
				if (errmsg != null) {
					alert(errmsg);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_protest_bill_detail);
		CommonHelper.initSystemBar(this);
		cxt = this;
		// The loading bar shown here is hidden by fillData, by an empty reply, by a parse error,
		// or by failure message 1.
		loading(this, "请稍候...");
		initView();
		Intent intent = this.getIntent();
		// Both ids default to 0 when the extra is missing; only billID is sent to the server
		// request.
		billID = intent.getIntExtra("BillID", 0);
		statusID = intent.getIntExtra("StatusID", 0);
		getServerData();
	}

	private void initView() {

		title = $(TextView.class, R.id.titlestring);
		title.setText("客户反馈");
		bt_back = (ImageButton) findViewById(R.id.bt_back);
		bt_back.setVisibility(View.VISIBLE);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		bt_back.setOnClickListener(this);

		tv_complain_dealer = $(TextBox.class, R.id.tv_complain_dealer);
		// The wrapper's inner AutoCompleteTextView is kept so the customer name can be set as
		// plain text.
		autoCustomer = $(AutoCompleteTextBox.class, R.id.auto_complain).getAuto();
		spKind = $(TextBox.class, R.id.sp_complainType);
		tb_property = $(TextBox.class, R.id.tb_property);
		tb_importance = $(TextBox.class, R.id.tb_importance);
		etDate = $(TextBox.class, R.id.et_complainDate);
		etContent = $(TextBox.class, R.id.et_comContent);
		etHouse = $(TextBox.class, R.id.et_comHouse);
		etPhone = $(TextBox.class, R.id.et_comPhone);
		ll_deal_info = (LinearLayout) findViewById(R.id.ll_deal_info);
		dtDealDate = $(TextBox.class, R.id.et_comDealDate);
		// The deal date is display-only on this screen.
		dtDealDate.setEnabled(false);
		etOpinion = $(TextBox.class, R.id.et_comOpinion);
		etProcess = $(TextBox.class, R.id.et_comProcess);
		ll_dealed = (LinearLayout) findViewById(R.id.ll_dealed);
		cboxDealed = $(CheckBox.class, R.id.cbox_dealed);
		etRemark = $(TextBox.class, R.id.et_comRemark);
		av_complain = $(AccessoriesView.class, R.id.av_complain);
		ll_accessory = $(LinearLayout.class, R.id.ll_accessory);
		iv_accessory = $(ImageView.class, R.id.iv_accessory);
		tv_accessory = $(TextView.class, R.id.tv_accessory);

		ll_accessory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips isAccExp and sets the arrow icon and the list's visibility to
				// match.
				if (isAccExp) {
					isAccExp = false;
					iv_accessory.setImageResource(R.drawable.ic_shixin_jiantou_you);
					av_complain.setVisibility(View.GONE);
				} else {
					isAccExp = true;
					iv_accessory.setImageResource(R.drawable.ic_shixin_jiantou_xia);
					av_complain.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	private void fillData(ProtestBillDetail protestBillDetail) {

		autoCustomer.setText(protestBillDetail.getCustomerName());
		spKind.setText(protestBillDetail.getProtestType());
		tb_property.setText(protestBillDetail.getPropertyName());
		tb_importance.setText(protestBillDetail.getImportanceName());
		etDate.setText(protestBillDetail.getReqTime());
		etContent.setText(protestBillDetail.getContent());
		etHouse.setText(protestBillDetail.getHouseNumber());
		etPhone.setText(protestBillDetail.getContactPhone());

		// Only the first complaint item is shown; later items are ignored, and a null or empty
		// list leaves these fields blank.
		ComplainItems complainItems = protestBillDetail.getComplainItems();
		if (complainItems != null) {
			List<ComplainItem> complains = complainItems.getComplains();
			if (complains != null && complains.size() > 0) {
				ComplainItem item = complains.get(0);
				dtDealDate.setText(item.getResolveTime());
				etOpinion.setText(item.getImprove());
				etProcess.setText(item.getResolveDescription());
			}
		}

		// Only IsHandle equal to 1 ticks the box; any other value leaves the checkbox in its
		// layout state.
		if (protestBillDetail.getIsHandle() == 1) {
			cboxDealed.setChecked(true);
		}

		etRemark.setText(protestBillDetail.getDesc());

		Accessories accessories = protestBillDetail.getAccessories();
		if (accessories != null) {
			List list = accessories.getAccessoryList();

			if (list != null && list.size() > 0) {
				// A bind failure is only logged, and the count label is still set, e.g. three
				// attachments show "附件(3)".
				try {
					av_complain.bind(list, handler);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				tv_accessory.setText("附件(" + list.size() + ")");
			} else {
				tv_accessory.setText("附件(0)");
			}
		} else {
			tv_accessory.setText("附件(0)");
		}
		// Reached only after a successful parse, ending the loading state begun in onCreate.
		hideLoadingBar();
	}

	private void getServerData() {
		GetProtestBillDetailAsync async = new GetProtestBillDetailAsync(cxt, billID);
		async.OkListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object data) {
				// A null or empty reply just ends loading, with no alert and no fields filled.
				if (data == null || TextUtils.isEmpty(data.toString())) {
					hideLoadingBar();
				}
				if (data != null) {
					String result = data.toString();
					Log.i("ProtestBillDetailActivity", result);
					if (!TextUtils.isEmpty(result)) {
						try {
							// A parse or fill exception ends loading and shows the exception text
							// to the user.
							ProtestBillDetail protestBillDetail = XmlHelper.deProtestBillDetailSerialize(result);
							fillData(protestBillDetail);
						} catch (Exception ex) {
							ex.printStackTrace();
							hideLoadingBar();
							alert(ex.toString());
						}
					}
				}
			}
		});

		async.FailedListenerSource.addListener(new MyEventListener() {
			@Override
			public void doEvent(Object sender, Object data) {
				// The failure data is posted through the handler, so hideLoadingBar and alert run
				// on the thread that created it, the activity's thread.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		});
		// The listeners are attached before execute so no result can arrive unheard.
		async.execute();
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, and it simply closes the screen.
		switch (v.getId()) {
		case R.id.bt_back:
			finish();
			break;
		}
	}
}
