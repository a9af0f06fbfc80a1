/*
 * Shows the signed-in user's profile from a local database: name, department and post, email,
 * phone and mobile lists, birthday, native place, address and avatar. onCreate binds the views,
 * then initData loads one PersonalData record, closes the database, fills the views and sets the
 * avatar from a file named after the "DbNumber" config value and the employee ID. The edit button
 * opens EditSelfInfoActivity with request code 1 unless editing is blocked, and a result code of 1
 * reruns initData to refresh the screen. Tapping the avatar passes the same image file to
 * CommonHelper.openDownload.
 */
package jeez.pms.mobilesys.selfinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.PersonalData;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.EditSelfInfoActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.view.MyListView;

/**个人资料****************************************/
public class SelfInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;
	private ImageButton ib_edit, bt_back;
	private Button bt_tlist;
	// 头像，姓名，部门-岗位
	private ImageView iv_head;
	private TextView tv_name, tv_department;

	// 手机号码，电话号码
	private MyListView mlv_mobile, mlv_telephone;
	// 邮箱，生日，籍贯，地址
	private TextView tv_email, tv_birthday, tv_native_place, tv_address;

	/**
	 * Set in initData and read by setHead and showBigHead to build the avatar file name, so it
	 * must be filled before either runs.
	 */
	private String EmployeeID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before the content view is set, so this call stays
		// ahead of setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selfinfo);
		CommonHelper.initSystemBar(this);
		// initView must run first, because initData writes straight into the views it looks up.
		initView();
		initData();
	}
	
	private void initView(){
		title = $(TextView.class, R.id.titlestring);
		title.setText("个人资料");
		
		ib_edit = $(ImageButton.class, R.id.ib_edit);
		ib_edit.setVisibility(View.VISIBLE);
		bt_tlist = $(Button.class, R.id.bt_tlist);
		bt_tlist.setVisibility(View.GONE);
		bt_back = $(ImageButton.class, R.id.bt_back);
		bt_back.setVisibility(View.VISIBLE);
		bt_back.setImageResource(R.drawable.imageback);
		
		iv_head = $(ImageView.class, R.id.iv_head);
		tv_name = $(TextView.class, R.id.tv_name);
		tv_department = $(TextView.class, R.id.tv_department);
		
		mlv_mobile = $(MyListView.class, R.id.mlv_mobile);
		mlv_telephone = $(MyListView.class, R.id.mlv_telephone);
		mlv_mobile.setEnabled(false);//设置ListView不可点击
		mlv_telephone.setEnabled(false);
		
		tv_email = $(TextView.class, R.id.tv_email);
		tv_email.setTextColor(this.getResources().getColor(R.color.gray_font));
		tv_birthday = $(TextView.class, R.id.tv_birthday);
		tv_native_place = $(TextView.class,R.id.tv_native_place);
		tv_address = $(TextView.class, R.id.tv_address);
		
		ib_edit.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		iv_head.setOnClickListener(this);
	}
	
	
	private void initData(){
		PersonalData data = new SelfInfoDb().getPersonalData();
		DatabaseManager.getInstance().closeDatabase();//取完数据库后记得关闭
		String name = "", deptName = "", gangWei = "";// 姓名，部门，岗位
		String email = "";// 电子邮箱
		String officePhone = "";// 办公电话
		String mobile = "";// 手机号码
		String birthday = "";// 生日
		String birthaddress = "";// 籍贯
		String address = "";// 地址
		
		EmployeeID = "";
		
		name = data.getName();
		deptName = data.getDeptName();
		gangWei = data.getGangWei();
		email = data.getEmail();
		officePhone = data.getPhone();
		mobile = data.getMobile();
		birthday = data.getBirthday();
		birthaddress = data.getBirthaddress();
		address = data.getAddress();
		EmployeeID = String.valueOf(data.getEmployeeID());
		
		tv_name.setText(TextUtils.isEmpty(name) ? "" : name);
		// With "Sales" and "Manager" this shows "Sales - Manager"; with only "Sales" it shows
		// "Sales"; with only "Manager" it shows " - Manager", keeping the separator.
		tv_department.setText((TextUtils.isEmpty(deptName) ? "":deptName) + (TextUtils.isEmpty(gangWei)?"":" - " + gangWei));
		tv_email.setText(TextUtils.isEmpty(email) ? "" : email);
		// Turning "/" into "," lets bind split on either separator, so "123/456" shows as two
		// rows. An empty number binds an empty list, so no old rows stay on screen.
		if(!TextUtils.isEmpty(officePhone))
			bind(officePhone.replaceAll("/", ","), mlv_telephone);
		else
			bind("", mlv_telephone);
		if(!TextUtils.isEmpty(mobile))
			bind(mobile.replaceAll("/", ","), mlv_mobile);
		else
			bind("", mlv_mobile);
		tv_birthday.setText(TextUtils.isEmpty(birthday)?"":birthday);
		tv_native_place.setText(TextUtils.isEmpty(birthaddress)?"":birthaddress);
		tv_address.setText(TextUtils.isEmpty(address)?"":address);
		setHead();
	}
	
	
	/**设置头像**/
	private void setHead(){
		String dbNumber = CommonHelper.getConfigSingleStringKey(this,
				"DbNumber");
		// With DbNumber "A" and EmployeeID 42, the file is savePath followed by "A42.jpg".
		String filePath = CommonUtils.savePath + dbNumber + EmployeeID + ".jpg";
		CommonUtils.setUserHeadImg(this, iv_head, filePath);
	}
	
	//================Begin: 各个控件的监听事件===================================

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ib_edit) {
			// A value of exactly 1 blocks editing with a toast; any other value opens the editor.
			if(CommonUtils.IsEditPersonalInfo == 1)
			{
				ToastUtil.toastLong(getApplicationContext(), "抱歉，您没有编辑个人资料的权限");
				return;
			}
			final Intent intent = new Intent(this, EditSelfInfoActivity.class);
			intent.putExtra("param", 1);//修改个人资料
			// Request code 1 is the one onActivityResult checks before reloading.
			this.startActivityForResult(intent, 1);
		} else if (id == R.id.bt_back) {
			finish();
		} else if (id == R.id.iv_head) {
			showBigHead();
		}
	}

	/**响应完编辑事件后要更新界面**/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1 with result 1 reloads the data; any other pair leaves the shown values
		// unchanged.
		if (requestCode == 1 && resultCode == 1) {
			initData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**显示大头像**/
	private void showBigHead(){
		String dbNumber = CommonHelper.getConfigSingleStringKey(this,
				"DbNumber");
		String filePath = CommonUtils.savePath + dbNumber + EmployeeID + ".jpg";
		// If no avatar file exists, the tap does nothing.
		if (new File(filePath).exists()) {
			String suffix = ".jpg";
			// 截取后缀名
			if (filePath.indexOf(".") > -1) {
				// Takes everything from the first dot in the whole path to the end, so
				// "/img/A42.jpg" yields ".jpg".
				suffix = filePath.substring(filePath.indexOf("."),
						filePath.length());
			}
			CommonHelper.openDownload(filePath, this, suffix);
		}
	}
	//================End: 各个控件的监听事件===================================
	
	//================Begin：电话、手机号码平台方法=============================
	/**
	 * 绑定listview
	 */
	private void bind(String s, MyListView mlv) {
		// A null or empty string leaves this list empty, so the new adapter clears any earlier
		// rows.
		List<String> list = new ArrayList<String>();
		if(!TextUtils.isEmpty(s)){
			if(s.indexOf(",") > - 1){
				//拆分
				String[] arr = s.split(",");
				if(arr != null){
					for (int i = 0; i < arr.length; i++) {
						list.add(arr[i]);
					}
				}
			}else{
				//不用拆分
				list.add(s);
			}
		}
		// Resource 0 is never used, because the overridden getView inflates its own row layout.
		MyAdapter adapter = new MyAdapter(this, 0, list);
		mlv.setAdapter(adapter);
	}

	/**
	 * An inner, non-static class so getView can reach the activity's resources for the text
	 * colour.
	 */
	class MyAdapter extends ArrayAdapter<String> {

		private Context context;
		private List<String> list;

		public MyAdapter(Context context, int resource, List<String> list) {
			super(context, resource, list);
			this.context = context;
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused as it is; item_phone_num is inflated only when there is no
			// row to recycle.
			if (v == null) {
				// 找到布局文件
				v = LayoutInflater.from(context).inflate(R.layout.item_phone_num, null);
			}

			// 找到布局文件上的控件
			TextView tv_phone_num = (TextView) v.findViewById(R.id.tv_phone_num);
			// Reads the same list handed to the ArrayAdapter constructor, so positions match the
			// adapter's count.
			String str = list.get(position);
			// 给控件赋值
			tv_phone_num.setText(str);
			tv_phone_num.setTextColor(SelfInfoActivity.this.getResources()
					.getColor(R.color.gray_font));

			// 返回数据
			return v;
		}

	}
}
