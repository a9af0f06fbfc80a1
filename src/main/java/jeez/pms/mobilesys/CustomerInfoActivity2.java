/*
 * Shows one customer's detail screen: header fields and phone rows from a SortModel or ScanEntity
 * passed in the Intent, plus a pinned, sectioned list of six groups: fees, prepaid fees, houses,
 * family members, service bills and protest bills. filldata starts four background loads (fees,
 * houses, family members, bill counts) and an avatar fetch. Each load posts results to the
 * handler, sets its done flag and sends message 2. cancelLoadingBar builds or refreshes the
 * adapter only once all four flags are set. Sections 2 to 5 expand and collapse on click, bill
 * sections page through the server by a TempID cursor, and a "loadmore" broadcast pulls the next
 * page.
 */
package jeez.pms.mobilesys;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.CustomerInfoAdapter;
import jeez.pms.adapter.PhoneNumAdapter;
import jeez.pms.asynctask.GetCustomerServiceBillAsync;
import jeez.pms.asynctask.GetFamilyMembersAsync;
import jeez.pms.asynctask.GetFeeAmountAsync;
import jeez.pms.asynctask.GetHouseListAsync;
import jeez.pms.asynctask.GetProtestAndServiceCountAsync;
import jeez.pms.asynctask.GetProtestBillAsync;
import jeez.pms.bean.CustomerProtestBill;
import jeez.pms.bean.CustomerServiceBill;
import jeez.pms.bean.FamilyMembers;
import jeez.pms.bean.FeeBeforeBean;
import jeez.pms.bean.Head;
import jeez.pms.bean.HouseBean;
import jeez.pms.bean.HouseListsBean;
import jeez.pms.bean.Member;
import jeez.pms.bean.ProtestBill;
import jeez.pms.bean.ProtestServiceCount;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.ScanEntity;
import jeez.pms.bean.ServiceBill;
import jeez.pms.bean.SortModel;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.addressbook.ProtestBillDetailActivity;
import jeez.pms.mobilesys.addressbook.ServiceBillDetailActivity;
import jeez.pms.mobilesys.emails.SendEmailActivity;
import jeez.pms.mobilesys.fees.FeeBeforeActivity;
import jeez.pms.mobilesys.fees.FeeListActivity;
import jeez.pms.mobilesys.pinnedheaderlistview.PinnedHeaderListView;
import jeez.pms.view.MyListView;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 *   客户通讯录条目详细信息页面
 */
public class CustomerInfoActivity2 extends BaseActivity {

	private MyListView mlv_mobile;
	private MyListView mlv_telephone;
	private TextView tv_name;
	private TextView tv_email;
	private ImageButton bt_back;
	private TextView title;
	private ImageView im_head;
	private LinearLayout ll_cus_num;

	private TextView tv_post;

	private TextView tv_house;

	private ProgressBar pb2;

	private ProgressBar pb1;

	private LinearLayout customer_info_head;

	private PinnedHeaderListView pinnedListView;

	private CustomerInfoAdapter sectionedAdapter;

	private ProgressBar groupPb;

	private int houseCount;

	private int familyCount;

	private int serviceCount;

	private int protestCount;

	private int accessoriesId = 0;
	private int customerId = 0;
	private TextView tv_customer_num;
	private String ClientCode = "";

	private int protestMaxID;
	private int serviceMaxID;

	private ScanEntity scanEntity;

	private SortModel sortModel;

	private Context cxt;

	/**
	 * Main-thread dispatcher for every background result, keyed by msg.what: 1 fee total, 2 try to
	 * finish loading, 3 house count, 4 refresh list and unlock it, 5 family count, 7 and 9 bill
	 * pages, 10 prepaid amounts. Any other code, including the 0 sent on errors, reaches default
	 * and is dropped.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(msg.obj!=null){
					// Formats the raw fee total through getRemainAmount and appends the yuan unit;
					// countList slot 0 only picks it up on the next message 2.
					feeCount=CommonUtils.getRemainAmount(Double.parseDouble(msg.obj.toString()))+"元";
				}
				break;

			case 2:
				cancelLoadingBar();
				break;

			case 3:  //房屋
				// Sent by fillHouseData before the same callback sends message 2, so houseCount is
				// already updated when cancelLoadingBar copies it into countList.
				houseCount = houselist.size();
				break;

			// Used as the shared "finish a group request" step: refresh rows, hide the header's
			// spinner and re-enable the list that was disabled when the section was expanded.
			// Every error path of a bill fetch lands here so the list never stays disabled.
			case 4:
				if(sectionedAdapter != null){
					sectionedAdapter.notifyDataSetChanged();
				}
				if(groupPb != null){
					groupPb.setVisibility(View.GONE);
				}
				pinnedListView.setEnabled(true);
				break;

			case 5:
				// Also sent by getProtestAndServiceCount, which only recomputes familyCount from
				// whatever members currently holds.
				familyCount = members.size();
				break;

			case 7:  //报修单数据
				if(sectionedAdapter != null){
					// Puts the same serviceBillList instance into section 4 each time, so pages
					// added by getCustomerServiceBill all show up in that one section.
					sectionedAdapter.datas.put(4, serviceBillList);
					sectionedAdapter.notifyDataSetChanged();
				}

				if(groupPb != null){
					groupPb.setVisibility(View.GONE);
				}
				pinnedListView.setEnabled(true);

				break;

			case 9:   //投诉单数据
				if(sectionedAdapter != null){
					sectionedAdapter.datas.put(5, protestBillList);
					sectionedAdapter.notifyDataSetChanged();
				}

				if(groupPb != null){
					groupPb.setVisibility(View.GONE);
				}
				pinnedListView.setEnabled(true);

				break;
			case 10:
				// msg.obj is the text of the ResponseResult sent by getFeeBeAmount; a parse
				// failure is printed and leaves the earlier amounts unchanged.
				FeeBeforeBean feeBeforeBean;
				try{
					feeBeforeBean=XmlHelper.deEquipmentFeeBeforeAmountSerialize(msg.obj.toString());
					if(!TextUtils.isEmpty(feeBeforeBean.getPreAmount())){
						feeBeCount=CommonUtils.getRemainAmount(Double.parseDouble(feeBeforeBean.getPreAmount()))+"元";
						// Static, so the raw prepaid amount is shared by every instance of this
						// class, not just this screen.
						FeeBeforCount=Double.parseDouble(feeBeforeBean.getPreAmount());
					}
					if( !TextUtils.isEmpty(feeBeforeBean.getForeAmount())){
						feeEnCount=CommonUtils.getRemainAmount(Double.parseDouble(feeBeforeBean.getForeAmount()))+"元";
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Data lists for the expandable sections 2 to 5; sections 2 and 3 are filled once at startup,
	 * sections 4 and 5 grow page by page.
	 */
	private List<Member> members = new ArrayList<Member>();
	private List<ServiceBill> serviceBillList = new ArrayList<ServiceBill>();
	private List<ProtestBill> protestBillList = new ArrayList<ProtestBill>();
	private List<HouseBean> houselist = new ArrayList<HouseBean>();
	/**
	 * Six values indexed by section number (0 fee, 1 prepaid, 2 houses, 3 family, 4 service, 5
	 * protest) that are handed to CustomerInfoAdapter as header counts.
	 */
	private List countList = new ArrayList();
	private String feeCount="";
	private String feeBeCount="0元";
	private String feeEnCount="0元";
	public static double FeeBeforCount=0;

	/**
	 * Each flag means that request has finished, whether it succeeded or failed; cancelLoadingBar
	 * waits for all four.
	 */
	private boolean feeNumOk;
	private boolean familyOk;
	private boolean repairCountOk;
	private boolean roomOk;

	private MyBroadCast MyBroadCast;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initview must run before filldata, because filldata writes into the views it finds; the
		// loading bar is shown first and is hidden by cancelLoadingBar or by the missing-customer
		// path.
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customerinfo2);
		CommonHelper.initSystemBar(this);
		cxt = this;
		loading(this, "正在加载数据...");
		initview();
		filldata();
		setlistener();

		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		// The receiver calls getChildData with the "section" extra so another screen can request
		// the next page of a bill section.
		intentFilter.addAction("loadmore");
		registerReceiver(MyBroadCast = new MyBroadCast(), intentFilter);
	}

	String FeeAmountxml = "";
	// 设置监听事件
	private void setlistener() {
		// 通讯录信息条目的基本资料监听
		customer_info_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Sections 0 and 1 open fee screens; sections 2 to 5 toggle open or closed. The adapter's
		// status map says which sections are open, and a missing entry counts as closed.
		pinnedListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

			@Override
			public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
				// Keeps this header's spinner so the message-4, 7 or 9 handlers and getChildData
				// can hide it when loading ends.
				groupPb = (ProgressBar)view.findViewById(R.id.pb);

				if (section==0) {
					Intent intent=new Intent(CustomerInfoActivity2.this,FeeListActivity.class);
					intent.putExtra("CustomerID", customerId);
					intent.putExtra("ClientCode", ClientCode);
					startActivity(intent);
				}else if (section==1) {
					Intent intent=new Intent(CustomerInfoActivity2.this,FeeBeforeActivity.class);
					intent.putExtra("CustomerID", customerId);
					intent.putExtra("ClientCode", ClientCode);
					startActivity(intent);
				}else{
					Boolean b = sectionedAdapter.status.get(section);
					if(b != null){
						if(b){
							Log.i("CustomerInfoActivity2", "section = " + section + ", 闭合");
							// Collapse: drops the section's rows, then clearListData resets its
							// source. For bills it empties the list and sets the cursor to 0, so
							// opening again refetches from the first page.
							sectionedAdapter.datas.remove(Integer.valueOf(section));
							clearListData(section);	
							sectionedAdapter.status.put(section, !b);
							sectionedAdapter.notifyDataSetChanged();
						}else{
							Log.i("CustomerInfoActivity2", "section = " + section + ", 展开");
							// Expand: shows the spinner and disables the list until the load
							// finishes; sections 2 and 3 finish at once, and 4 and 5 wait for a
							// network reply.
							groupPb.setVisibility(View.VISIBLE);
							pinnedListView.setEnabled(false);
							sectionedAdapter.status.put(section, !b);
							getChildData(section);
						}
					}else{
						Log.i("CustomerInfoActivity2", "section = " + section + ", 展开");
						groupPb.setVisibility(View.VISIBLE);
						pinnedListView.setEnabled(false);
						sectionedAdapter.status.put(section, true);
						getChildData(section);
					}
				}
			}

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
				// position indexes straight into the bill list, which holds the same instance the
				// adapter shows for that section, so row order and list order match.
				if (section == 4) {

					ServiceBill serviceType = serviceBillList.get(position);
					int billId = serviceType.getBillID();
					int statusId = serviceType.getStatusID();
					String status=serviceType.getStatus();
					Intent intent = new Intent(cxt, ServiceBillDetailActivity.class);
					intent.putExtra("BillID", billId);
					intent.putExtra("StatusID", statusId);
					intent.putExtra("Status", status);
					startActivity(intent);
				} else if (section == 5) {

					ProtestBill veryHead = protestBillList.get(position);
					int vId = veryHead.getBillID();
					int vStatusId = veryHead.getStatusID();
					Intent intent = new Intent(cxt, ProtestBillDetailActivity.class);
					intent.putExtra("BillID", vId);
					intent.putExtra("StatusID", vStatusId);
					startActivity(intent);
				}
			}
		});

		pinnedListView.setOnHeaderClickListener(new PinnedHeaderListView.OnHeaderClickListener() {

			@Override
			public void headerViewClick(int section, int position, int index) {
				// Reacts only to index 0 on the pinned header. Unlike a section click, it neither
				// shows a spinner nor disables the list, and after collapsing it scrolls back to
				// the header's position.
				if(index == 0){
					if (section==0) {
						Intent intent=new Intent(CustomerInfoActivity2.this,FeeListActivity.class);
						intent.putExtra("CustomerID", customerId);
						intent.putExtra("ClientCode", ClientCode);
						startActivity(intent);
					}else if (section==1) {
						Intent intent=new Intent(CustomerInfoActivity2.this,FeeBeforeActivity.class);
						intent.putExtra("CustomerID", customerId);
						intent.putExtra("ClientCode", ClientCode);
						startActivity(intent);
					}else{
						Boolean b = sectionedAdapter.status.get(section);
						if(b != null){
							if(b){
								Log.i("CustomerInfoActivity2", "HeaderClick-section = " + section + ", 闭合");
								sectionedAdapter.status.put(section, !b);
								sectionedAdapter.datas.remove(Integer.valueOf(section));
								clearListData(section);
								sectionedAdapter.notifyDataSetChanged();
								pinnedListView.setSelection(position);
							}else{
								Log.i("CustomerInfoActivity2", "HeaderClick-section = " + section + ", 展开");
								sectionedAdapter.status.put(section, !b);
								getChildData(section);
							}
						}else{
							Log.i("CustomerInfoActivity2", "HeaderClick-section = " + section + ", 展开");
							sectionedAdapter.status.put(section, true);
							getChildData(section);
						}
					}
				}
			}
		});

		/**
		 * 手机
		 */
		mlv_mobile.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row view's tag holds the TextView with the number, as set up by
				// PhoneNumAdapter.
				String phome = ((TextView)view.getTag()).getText().toString().trim();
				showDialog(phome);
			}
		});

		/**
		 * 电话
		 */
		mlv_telephone.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String phome = ((TextView)view.getTag()).getText().toString().trim();
				showDialog(phome);
			}
		});

		/**
		 * 邮箱
		 */
		tv_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerInfoActivity2.this,SendEmailActivity.class);
				intent.putExtra("external", tv_email.getText().toString());
				startActivity(intent);
			}
		});

		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Resets a section's backing data after collapse. Sections 2 and 3 get a fresh empty list in
	 * the adapter, which leaves houselist and members intact for the next expand. Sections 4 and 5
	 * clear their own list and reset the paging cursor.
	 */
	protected void clearListData(int section) {
		switch (section) {
		case 2: //房屋
			if(sectionedAdapter != null){
				sectionedAdapter.datas.put(2, new ArrayList());
				sectionedAdapter.notifyDataSetChanged();
			}
			if(groupPb != null){
				groupPb.setVisibility(View.GONE);
			}
			pinnedListView.setEnabled(true);
			break;
		case 3: //群组
			if(sectionedAdapter != null){
				sectionedAdapter.datas.put(3, new ArrayList());
				sectionedAdapter.notifyDataSetChanged();
			}
			if(groupPb != null){
				groupPb.setVisibility(View.GONE);
			}
			pinnedListView.setEnabled(true);
			break;
		case 4: //报修单
			serviceBillList.clear();
			serviceMaxID = 0;
			break;
		case 5: //投诉单
			protestBillList.clear();
			protestMaxID = 0;
			break;
		}
	}

	/**
	 * Fills an expanded section. Sections 2 and 3 reuse data loaded at startup; sections 4 and 5
	 * fetch the page after the stored cursor, so calling this again on an open bill section
	 * appends the next page. Any other section, such as the -1 default from the broadcast, does
	 * nothing.
	 */
	private void getChildData(int section) {
		switch (section) {
		case 2: //房屋
			if(sectionedAdapter != null){
				sectionedAdapter.datas.put(2, houselist);
				sectionedAdapter.notifyDataSetChanged();
			}
			if(groupPb != null){
				groupPb.setVisibility(View.GONE);
			}
			pinnedListView.setEnabled(true);
			break;
		case 3: //群组
			if(sectionedAdapter != null){
				sectionedAdapter.datas.put(3, members);
				sectionedAdapter.notifyDataSetChanged();
			}
			if(groupPb != null){
				groupPb.setVisibility(View.GONE);
			}
			pinnedListView.setEnabled(true);
			break;
		case 4: //服务单
			getCustomerServiceBill(serviceMaxID);

			break;
		case 5: //投诉单
			getProtestBill(protestMaxID);
			break;
		}
	}

	/**
	 * Returns at once until fees, houses, family members and bill counts have all finished. The
	 * first complete call builds countList and the adapter. Later calls, for example after
	 * onResume refetches fees, overwrite the six slots of that same list in place and refresh.
	 */
	private void cancelLoadingBar(){
		if(feeNumOk && familyOk && roomOk && repairCountOk){
			hideLoadingBar();

			if(sectionedAdapter != null){
				countList.set(0, feeCount);
				countList.set(1, feeBeCount);
				countList.set(2, houseCount);
				countList.set(3, familyCount);
				countList.set(4, serviceCount);
				countList.set(5, protestCount);
				sectionedAdapter.notifyDataSetChanged();
			}else{
				// Clears first so the six add calls leave exactly six entries, matching the
				// set(0..5) calls used on later passes.
				countList.clear();
				countList.add(feeCount);
				countList.add(feeBeCount);
				countList.add(houseCount);
				countList.add(familyCount);
				countList.add(serviceCount);
				countList.add(protestCount);
				sectionedAdapter = new CustomerInfoAdapter(cxt ,countList);

				pinnedListView.setAdapter(sectionedAdapter);
			}
		}
	}

	/**
	 * 显示dialog 打电话时调用
	 * @param phone  需要调用的电话号
	 */
	private void showDialog(final String phone) {
		// Builds a bottom sheet with call, SMS and cancel buttons for one number; the shared
		// photo_choose_dialog layout is reused, its third button hidden and the others relabelled.
		View view = LayoutInflater.from(CustomerInfoActivity2.this).inflate(
				R.layout.photo_choose_dialog, null);
		final Dialog dialog = new Dialog(CustomerInfoActivity2.this,
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the display height, with full width, places the dialog at the bottom edge
		// of the screen.
		wl.y = window.getWindowManager().getDefaultDisplay().getHeight();
		// 以下这两句是为了保证按钮可以水平满屏
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		Button btn_mobilephone = (Button) view
				.findViewById(R.id.btn_mobilephone);
		TextView text2=(TextView)view.findViewById(R.id.text2);
		Button btn_phone = (Button) view.findViewById(R.id.btn_phone);
		Button btn_message = (Button) view.findViewById(R.id.btn_message);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_mobilephone.setText("打电话");
		btn_message.setText("发短信");
		btn_mobilephone.setVisibility(View.VISIBLE);
		text2.setVisibility(View.VISIBLE);
		btn_message.setVisibility(View.VISIBLE);
		btn_phone.setVisibility(View.GONE);

		// 设置监听
		btn_mobilephone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// ACTION_CALL places the call directly instead of opening the dialer with the
				// number filled in.
				Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
				startActivity(intent);
			}
		});

		// 发短信
		btn_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Uri uri= Uri.parse("smsto:"+phone);
				Intent intent=new Intent(Intent.ACTION_SENDTO,uri);
				// Opens the messaging app addressed to the number with an empty body.
				intent.putExtra("sms_body","");
				startActivity(intent);
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 对拿过来的页面数据源进行填充
	 */
	private void filldata() {
		// Takes customer data from a ScanEntity if one was passed, copying its fields into a new
		// SortModel; otherwise it uses the SortModel extra. All code below reads only sortModel.
		Intent intent = getIntent();
		scanEntity = (ScanEntity)intent.getSerializableExtra("ScanEntity");
		if(scanEntity != null){
			sortModel=new SortModel();
			sortModel.setAccessoriesid(scanEntity.getCustomerPhotoID());
			sortModel.setId(scanEntity.getCustomerID());
			sortModel.setClientCode(scanEntity.getClientCode());
			sortModel.setDepartment(scanEntity.getCustomerOrg());
			sortModel.setPost(scanEntity.getCustomertype());
			sortModel.setName(scanEntity.getCustomerName());
			sortModel.setEmail(scanEntity.getCustomerEmail());
			sortModel.setMobilephone(scanEntity.getCustomerPhone());
			sortModel.setPhone(scanEntity.getCustomerMobile());
			sortModel.setSex(scanEntity.getSexID());
		}else {
			sortModel = (SortModel)intent.getSerializableExtra("sortmodel");
		}
		customerId = sortModel.getId();
		// Id 0 means no customer: the screen alerts, hides the loading bar and returns before any
		// request starts, so the adapter is never created.
		if(customerId == 0){
			alert("未找到相关客户信息");
			hideLoadingBar();
			return;
		}
		accessoriesId = sortModel.getAccessoriesid();
		
		 ClientCode = sortModel.getClientCode();
		if(!TextUtils.isEmpty(ClientCode)){
			ll_cus_num.setVisibility(View.VISIBLE);
			tv_customer_num.setText(ClientCode+" (客户号)");
			String s = tv_customer_num.getText().toString();
			Spannable spannable = new SpannableString(s);
			// The span covers the last five characters, the bracketed label after the space. For
			// code "A12" the text is 9 characters long, so characters 4 to 9 are drawn at 13sp and
			// the code keeps the default size.
			spannable.setSpan(new AbsoluteSizeSpan(CommonUtils.sp2px(cxt,13.0F)), s.length()-5,
					s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_customer_num.setText(spannable);
		}else {
			ll_cus_num.setVisibility(View.GONE);
		}
		
		if(sortModel.getPost()!=null){
			tv_post.setText( sortModel.getDepartment()+" - "+sortModel.getPost());	
		}else {
			tv_post.setText( sortModel.getDepartment());
		}
		
		tv_name.setText(sortModel.getName());

		if(TextUtils.isEmpty(sortModel.getEmail())){
			tv_email.setVisibility(View.GONE);
		}else{
			tv_email.setVisibility(View.VISIBLE);
			tv_email.setText(sortModel.getEmail());
		}

		// Numbers separated by "/" become separate rows: "138/139" turns into "138,139", which
		// bind splits into two entries.
		if(sortModel.getMobilephone() != null){
			String string = sortModel.getMobilephone();
			bind(string.replaceAll("/", ","), mlv_mobile);
		}

		if(sortModel.getPhone() != null){
			String string = sortModel.getPhone();
			bind(string.replaceAll("/", ","), mlv_telephone);
		}
		// Shows the avatar cached by an earlier getnewheadAsync run, if any; the cache file name
		// is DbNumber, the letter c and the customer id.
		String DbNumber = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
		String picurl = "/sdcard/Jeez-cache/"+ DbNumber+"c"+String.valueOf(customerId) + ".jpg";
		File file = new File(picurl);
		if(file.exists()){
			Bitmap bitmap = BitmapFactory.decodeFile(picurl);
			if(bitmap != null){
				bitmap = CommonHelper.getRoundedCornerBitmap(CommonHelper.zoomBitmap(bitmap, 60, 60),100.0F);
				im_head.setImageBitmap(bitmap);
			}
		}else{
			// No cached photo: posts starting with the shown prefix get the customer icon, sex id
			// 2 gets the female icon, everything else the male icon.
			if(sortModel.getPost() != null && sortModel.getPost().startsWith("单位")){
				im_head.setImageResource(R.drawable.head_customer);
			}else{
				if(sortModel.getSex() ==2){
					im_head.setImageResource(R.drawable.head_female);
				}else{
					im_head.setImageResource(R.drawable.head_male);
				}
			}
		}

		// All five requests start together and finish in any order; the done flags and message 2
		// gather them before the list is built.
		getnewhead();  //获取头像

		getFeeAmount();

		getHouseData();

		getFamilyMembers();

		getProtestAndServiceCount();
	}

	@Override
	protected void onResume() {
		// Fees are fetched again on every resume so totals are current after returning from the
		// fee screens; on first launch this runs a second fee request alongside the one from
		// filldata.
		super.onResume();
		getFeeAmount();
		getFeeBeAmount();
	}
	/**
	 * Asks the GetPreAndForePayAmount SOAP method for the prepaid and forward amounts on a plain
	 * thread, then hands the result to the handler as message 10 and calls for a refresh with
	 * message 2.
	 */
	private void getFeeBeAmount() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
				map.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
				map.put("CustomerId", customerId);
				try {
					SoapObject result = ServiceHelper.Invoke("GetPreAndForePayAmount", map, CustomerInfoActivity2.this);
					if (result != null) {
						String xml = result.getProperty(0).toString();
						if (!TextUtils.isEmpty(xml)) {
							ResponseResult responseResult = XmlHelper.deResponseResultSerialize(xml);
							// On an unsuccessful response or an exception, what 0 is sent, which
							// the handler ignores, so the prepaid slot keeps "0元" or its previous
							// value.
							if (responseResult.isSuccess()) {
								Message m=handler.obtainMessage();
								m.obj=responseResult.toString();
								m.what=10;
								handler.sendMessage(m);
								handler.sendEmptyMessage(2);
							} else {
								Message m=handler.obtainMessage();
								m.obj=responseResult.getErrorMessage();
								m.what=0;
								handler.sendMessage(m);
							}
						}
					}

				} catch (Exception ex) {
					Message m=handler.obtainMessage();
					m.obj=ex.toString();
					m.what=0;
					handler.sendMessage(m);
				}
			}
		}).start();
	}
	/**
	 * Fetches the customer's houses. Both the success and failure callbacks set roomOk and send
	 * message 2, so one failed call does not hold up the loading bar.
	 */
	private void getHouseData() {
		GetHouseListAsync getHouseListAsync = new GetHouseListAsync(cxt, customerId);

		getHouseListAsync.OkListenerSource.addListener(new MyEventListener(){

			@Override
			public void doEvent(Object obj1, Object obj2) {
				if(obj2 != null){
					String houseXmlStr = obj2.toString();
					Log.i("GetHousesByCustomerID", houseXmlStr);
					if(!TextUtils.isEmpty(houseXmlStr)){
						try {
							fillHouseData(houseXmlStr);
						} catch (Exception e) {
							e.printStackTrace();
							hideLoadingBar();
						}
					}
				}

				roomOk = true;
				handler.sendEmptyMessage(2);
			}
		});

		getHouseListAsync.FailedListenerSource.addListener(new MyEventListener(){
			@Override
			public void doEvent(Object obj1, Object obj2) {
				roomOk = true;
				handler.sendEmptyMessage(2);
			}
		});

		getHouseListAsync.execute();
	}

	/**
	 * Empties houselist first so a repeated call replaces the data instead of appending to it; a
	 * null or empty parse leaves the list empty, and message 3 then sets houseCount to 0.
	 */
	private void fillHouseData(String houseXmlStr) {
		try {
			houselist.clear();
			HouseListsBean houseListsBean = XmlHelper.deEquipmentHouselistsSerialize(houseXmlStr);
			if(houseListsBean != null && houseListsBean.getHouseLists() != null && houseListsBean.getHouseLists().getHouseList() != null){
				if(houseListsBean.getHouseLists().getHouseList().size() != 0){
					houselist.addAll(houseListsBean.getHouseLists().getHouseList());
				}
			}

			handler.sendEmptyMessage(3);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Gets the customer's total fee; a non-empty reply becomes message 1 and is formatted there.
	 * Success and failure both set feeNumOk and send message 2.
	 */
	private void getFeeAmount() {
		GetFeeAmountAsync getFeeAmountAsync = new GetFeeAmountAsync(cxt, customerId);

		getFeeAmountAsync.OkListenerSource.addListener(new MyEventListener(){

			@Override
			public void doEvent(Object obj1, Object obj2) {

				FeeAmountxml=obj2.toString();
				Log.i("CustomerInfoActivity2", FeeAmountxml);
				if (!TextUtils.isEmpty(FeeAmountxml)) {
					Message m=handler.obtainMessage();
					m.what=1;
					m.obj=FeeAmountxml;

					handler.sendMessage(m);
				}

				feeNumOk = true;
				handler.sendEmptyMessage(2);
			}
		});

		getFeeAmountAsync.FailedListenerSource.addListener(new MyEventListener(){
			@Override
			public void doEvent(Object obj1, Object obj2) {
				feeNumOk = true;
				handler.sendEmptyMessage(2);
			}
		});

		getFeeAmountAsync.execute();

	}

	/** 获取头像 */
	private void getnewhead() {
		new getnewheadAsync().execute();
	}

	/**
	 * Splits a comma-separated string into one row per number and binds it to the given list; an
	 * empty or null string gives an adapter with no rows.
	 */
	private void bind(String movePhone, MyListView myListView) {
		List<String> phoneList = new ArrayList<String>();
		if(!TextUtils.isEmpty(movePhone)){
			if(movePhone.indexOf(",") > -1){
				String[] phone = movePhone.split(",");
				if(phone != null){
					for(int i=0; i<phone.length; i++){
						phoneList.add(phone[i]);
					}
				}
			}else{
				phoneList.add(movePhone);
			}

		}
		PhoneNumAdapter phoneAdapter = new PhoneNumAdapter(CustomerInfoActivity2.this, 0, phoneList);

		myListView.setAdapter(phoneAdapter);
	}

	/**
	 * Reads service and protest counts for the headers of sections 4 and 5. Parse errors are
	 * printed and leave both counts at 0, but repairCountOk is still set.
	 */
	private void getProtestAndServiceCount() {
		GetProtestAndServiceCountAsync getProtestAndServiceCountAsync = new GetProtestAndServiceCountAsync(cxt,customerId);
		getProtestAndServiceCountAsync.OkListenerSource.addListener(new MyEventListener(){
			@Override
			public void doEvent(Object obj1, Object obj2) {
				if(obj2 != null){
					String xmlStr = obj2.toString();
					Log.i("CustomerInfoActivity2", xmlStr);
					if(!TextUtils.isEmpty(xmlStr)){
						try {
							ProtestServiceCount protestServiceCount = XmlHelper.deProtestServiceCountSerialize(xmlStr);
							serviceCount = protestServiceCount.getServiceCount();
							protestCount = protestServiceCount.getProtestCount();

							handler.sendEmptyMessage(5);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				repairCountOk = true;
				handler.sendEmptyMessage(2);
			}
		});

		getProtestAndServiceCountAsync.FailedListenerSource.addListener(new MyEventListener(){
			@Override
			public void doEvent(Object obj1, Object obj2) {
				// Message 4 refreshes the adapter if it exists and re-enables the list before the
				// flag is set.
				handler.sendEmptyMessage(4);
				repairCountOk = true;
				handler.sendEmptyMessage(2);
			}
		});

		getProtestAndServiceCountAsync.execute();
	}

	// 获取群组成员
	private void getFamilyMembers() {
		// Loads family members; members is replaced only when the count is positive, so an empty
		// reply leaves the earlier list and message 5 counts that.
		GetFamilyMembersAsync getFamilyMembersAsync = new GetFamilyMembersAsync(cxt, customerId);
		getFamilyMembersAsync.OkListenerSource.addListener(new MyEventListener(){

			@Override
			public void doEvent(Object obj1, Object obj2) {
				if(obj2 != null){
					String xmlStr = obj2.toString();
					Log.i("CustomerInfoActivity2", xmlStr);
					if(!TextUtils.isEmpty(xmlStr)){
						try {
							FamilyMembers family = XmlHelper.deFamilyMembersSerialize(xmlStr);
							if(family.getCount() > 0){
								members = family.getMembers().getList();
							}
							handler.sendEmptyMessage(5);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				familyOk = true;
				handler.sendEmptyMessage(2);
			}
		});

		getFamilyMembersAsync.FailedListenerSource.addListener(new MyEventListener(){
			@Override
			public void doEvent(Object obj1, Object obj2) {
				handler.sendEmptyMessage(4);
				familyOk = true;
				handler.sendEmptyMessage(2);
			}
		});

		getFamilyMembersAsync.execute();
	}

	// 获取报修单数据
	private void getCustomerServiceBill(int tempID) {
		// tempID is the paging cursor, 0 for the first page; the server reply is parsed on a new
		// thread to keep XML work off the UI thread.
		GetCustomerServiceBillAsync getAsync = new GetCustomerServiceBillAsync(cxt, customerId ,tempID);

		getAsync.OkListenerSource.addListener(new MyEventListener(){

			@Override
			public void doEvent(Object obj1, final Object params) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(params != null){
							String xmlStr = params.toString();
							Log.i("CustomerInfoActivity2", xmlStr);
							if(!TextUtils.isEmpty(xmlStr)){
								try {
									CustomerServiceBill bill = XmlHelper.deCustomerServiceBillSerialize(xmlStr);
									bill.getIsDownloaded();

									final List<ServiceBill> list = bill.getServiceBills().getList();

									// The last bill's TempID becomes the cursor for the next page.
									// An empty page makes get(-1) throw, which lands in the catch
									// and sends message 4, leaving list and cursor unchanged.
									final int maxID = list.get(list.size()-1).getTempID();
									// The list and the cursor are changed only on the main thread,
									// through the handler, where the adapter reads them.
									handler.post(new Runnable() {
										@Override
										public void run() {
											serviceMaxID = maxID;
											serviceBillList.addAll(list);
											handler.sendEmptyMessage(7);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(4);
								}
							}else{
								handler.sendEmptyMessage(4);
							}
						}else{
							handler.sendEmptyMessage(4);
						}
					}
				}).start();
			}
		});

		getAsync.FailedListenerSource.addListener(new MyEventListener(){
			@Override
			public void doEvent(Object obj1, Object obj2) {
				handler.sendEmptyMessage(4);
			}
		});

		getAsync.execute();
	}

	// 获取投诉单数据
	private void getProtestBill(int tempID) {
		// Same paging flow as getCustomerServiceBill, for protest bills in section 5 with
		// protestMaxID as the cursor and message 9 to show the page.
		GetProtestBillAsync getAsync = new GetProtestBillAsync(cxt, customerId, tempID);

		getAsync.OkListenerSource.addListener(new MyEventListener(){

			@Override
			public void doEvent(Object obj1, final Object params) {

				new Thread(new Runnable() {
					@Override
					public void run() {
						if(params != null){
							String xmlStr = params.toString();
							Log.i("CustomerInfoActivity2", xmlStr);
							if(!TextUtils.isEmpty(xmlStr)){
								try {
									CustomerProtestBill bill = XmlHelper.deCustomerProtestBillSerialize(xmlStr);
									Log.i("", "isDownloaded = "+ bill.getIsDownloaded());
									final List<ProtestBill> list = bill.getProtestBills().getList();

									// An empty page throws here and falls through to message 4, so
									// protestMaxID stays at the last bill seen.
									final int maxID = list.get(list.size()-1).getTempID();
									handler.post(new Runnable() {
										@Override
										public void run() {
											protestMaxID = maxID;
											protestBillList.addAll(list);
											handler.sendEmptyMessage(9);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(4);
								}
							}else{
								handler.sendEmptyMessage(4);
							}
						}else{
							handler.sendEmptyMessage(4);
						}
					}
				}).start();
			}
		});

		getAsync.FailedListenerSource.addListener(new MyEventListener(){
			@Override
			public void doEvent(Object obj1, Object obj2) {
				handler.sendEmptyMessage(4);
			}
		});

		getAsync.execute();
	}

	/**
	 * 初始化页面
	 */
	private void initview() {
		// The customer summary layout is inflated and added as the list's header, so it scrolls
		// with the sections.
		pinnedListView = (PinnedHeaderListView)findViewById(R.id.pinnedListView);
		customer_info_head=(LinearLayout)((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.base_self_info, null);
		pinnedListView.addHeaderView(customer_info_head);
		// Matches the single addHeaderView call above.
		pinnedListView.setHeadsCount(1);

		title = $(TextView.class, R.id.titlestring);
		title.setText("客户资料");
		im_head = $(ImageView.class, R.id.iv_head);
		tv_name = $(TextView.class, R.id.tv_name);
		tv_post = $(TextView.class, R.id.tv_department);
		bt_back=(ImageButton)findViewById(R.id.bt_back);
		bt_back.setImageResource(R.drawable.imageback);
		bt_back.setBackgroundResource(R.drawable.btn_back_bg);
		ll_cus_num = $(LinearLayout.class, R.id.ll_cus_num);
		tv_customer_num = $(TextView.class, R.id.tv_customer_num);
		// 手机
		mlv_mobile = $(MyListView.class, R.id.mlv_mobile);
		// 电话
		mlv_telephone = $(MyListView.class, R.id.mlv_telephone);

		tv_email = $(TextView.class, R.id.tv_email);
	}

	/**
	 * Fetches the avatar with GetNewHead2 using accessoriesId. It shows the image scaled to 60x60
	 * and rounded, then writes the decoded bytes to the same cache path filldata reads, so the
	 * next visit shows it right away.
	 */
	private class getnewheadAsync extends AsyncTask<Void, Void, SoapObject>{
		private String msg;
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected SoapObject doInBackground(Void... arg0) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
			map.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
			// Fixed UpdateTime value sent with every request; it does not depend on the cached
			// file.
			map.put("UpdateTime", "1799/1/2 00:00:00");
			map.put("AccessoriesID", String.valueOf(accessoriesId));

			SoapObject result = null;

			try {
				result = ServiceHelper.Invoke("GetNewHead2", map,cxt);
			} catch (XmlPullParserException e) {
				sendErrorMsg("无法登陆服务器，服务器异常");
			} catch (Exception e) {
				msg = e.getMessage();
			}

			// A null result, from an exception or an empty call, hides the loading bar and reports
			// msg; onPostExecute then does nothing.
			if(result == null){
				hideLoadingBar();
				sendErrorMsg(msg);
			}

			return result;
		}
		@Override
		protected void onPostExecute(SoapObject result) {
			if(result != null){
				String xml = result.getProperty(0).toString();
				if(!TextUtils.isEmpty(xml)){
					Log.i("newhead", xml);
					try {
						Head head = XmlHelper.deHeadSerialize(xml);
						head.getUpdatetime();

						String base64 = head.getPicdata();
						if(!TextUtils.isEmpty(base64)){   //头像不为空
							// The cache gets the raw decoded bytes, not the scaled and rounded
							// bitmap.
							byte[] b = Base64.decode(base64, Base64.DEFAULT);
							Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
							bmp = CommonHelper.zoomBitmap(bmp, 60, 60);  //圆形大小
							bmp = CommonHelper.getRoundedCornerBitmap(bmp, 100.0F);  //圆角度
							im_head.setImageBitmap(bmp);
							String DbNumber = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
							String picurl = "/sdcard/Jeez-cache/"+ DbNumber+"c"+ customerId + ".jpg";
							String picname  = DbNumber+"c"+ customerId + ".jpg";   //头像的名字
							File file =new File(picurl);
							// Both branches write the same bytes; an existing file is deleted
							// first, so the cache always holds the latest server image.
							if (!file.exists()) {    //判断文件存不存在，不存在把截取的文件保存下来
								FileOutputStream out = new FileOutputStream("/sdcard/Jeez-cache/"+picname);
								out.write(b);
								out.close();
							} else {
								file.delete();       //否则，删除原来的文件   再将新文件写入
								FileOutputStream out = new FileOutputStream("/sdcard/Jeez-cache/"+picname);
								out.write(b);
								out.close();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Unregisters the receiver registered in onCreate, before the base class tears down.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(MyBroadCast);
		super.onDestroy();
	}

	private class MyBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if("loadmore".equals(intent.getAction())){
				// A missing extra gives -1, which getChildData ignores; sections 2 and 3 just
				// reload their existing data.
				int position = intent.getIntExtra("section", -1);
				getChildData(position);
			}
		}
	}
}
