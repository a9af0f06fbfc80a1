/*
 * Form for creating or editing one journal item, which it hands back to the calling activity
 * rather than saving it itself. An item passed in the "journalItem" extra prefills the fields. The
 * person in charge is typed with autocomplete or picked in WorkerSelectActivity; either way the
 * field text ends with the name in parentheses. Tapping the "完成" text validates four fields,
 * builds a new JournalItem that keeps the incoming DID, resolves the text inside the last
 * parentheses to an employee id through EmployeeDb, and returns the item with result code
 * resultcode before finishing. The save button is hidden, but its listener builds the same result.
 */
package jeez.pms.mobilesys.journal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import jeez.pms.adapter.AutoCompleteEmployeeAdapter;
import jeez.pms.bean.Employee;
import jeez.pms.bean.JournalItem;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.TextBox;

public class AddItemActiviy extends BaseActivity {

	private Button bt_save;
	private Button bt_back;
	private EditText et_item;
	private EditText et_description;
	private EditText et_result;
	private ImageView imgbt_employee;
	private AutoCompleteTextView auto_employee;

	private ImageButton btn_back;// 返回按钮
	private TextView title;
	private TextView tv_edit;

	private Employee mEmployee;

	private Context cxt;
	/**
	 * Result code passed to setResult along with the built item; the caller compares against this
	 * value.
	 */
	public final static int resultcode = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_additem);
		CommonHelper.initSystemBar(this);
		cxt = this;
		AppManager.getAppManager().addActivity(this);// 添加Activity到堆栈
		CrashHandler.getInstance().init(this);// 全局异常检测

		// initview has to run first, because filldata and setlistener use the views it looks up.
		initview();
		filldata();
		setlistener();
	}

	private JournalItem journalItem;

	private void filldata() {
		Intent intent = getIntent();
		if (intent != null) {
			// With no extra the fields stay empty and the built result gets no DID.
			journalItem = (JournalItem) intent.getSerializableExtra("journalItem");
			if (journalItem != null) {
				Log.i("DID", String.valueOf(journalItem.getDID()));
				et_item.setText(journalItem.getItem());
				et_description.setText(journalItem.getDescription());
				EmployeeDb employeeDb = new EmployeeDb();
				// Each EmployeeDb lookup here is followed by closeDatabase on the shared
				// DatabaseManager; keep them paired.
				String emp = employeeDb.getNameById(journalItem.getEmployeeId());
				DatabaseManager.getInstance().closeDatabase();
				// Only the name is wrapped in parentheses so the save handlers can extract it
				// again; when the lookup returns null, null is set.
				auto_employee.setText(emp == null ? emp : "(" + emp + ")");
				et_result.setText(journalItem.getResult());
			}
		}
	}

	private void initview() {
		title = (TextView) findViewById(R.id.titlestring);
		title.setText("添加事项");
		et_item = ((TextBox) findViewById(R.id.et_item)).getEditText();
		et_description = ((TextBox) findViewById(R.id.et_description)).getEditText();
		et_result = ((TextBox) findViewById(R.id.et_result)).getEditText();
		bt_save = (Button) findViewById(R.id.btn_Save);
		// Hidden, so tv_edit is the only visible way to return an item.
		bt_save.setVisibility(View.GONE);
		bt_back = (Button) findViewById(R.id.btn_back);
		imgbt_employee = (ImageView) findViewById(R.id.imgbt_employee);
		auto_employee = ((AutoCompleteTextBox) findViewById(R.id.auto_employee)).getAuto();
		auto_employee.setTextColor(Color.BLACK);
		auto_employee.setThreshold(1);

		btn_back = (ImageButton) findViewById(R.id.bt_back);
		// 设置按钮图标
		btn_back.setImageResource(R.drawable.imageback);
		// 设置按钮背景 默认选中效果
		btn_back.setBackgroundResource(R.drawable.btn_back_bg);
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setText("完成");
		tv_edit.setVisibility(View.VISIBLE);
	}

	private void setlistener() {
		auto_employee.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Assumes the adapter's rows are TextViews; the row's text replaces the field's
				// text.
				String str = ((TextView) view).getText().toString();

				auto_employee.setText(str);// 设置
			}
		});
		auto_employee.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {

					// A fresh adapter is attached each time the field gains focus, and threshold 1
					// shows suggestions after one typed character.
					AutoCompleteEmployeeAdapter mAdapter = new AutoCompleteEmployeeAdapter(cxt, 0, null, "Number", 0);
					auto_employee.setAdapter(mAdapter);// 设置适配器
					auto_employee.setThreshold(1);// 设置输入阈值
					auto_employee.setTextColor(Color.BLACK);// 输入值颜色

				}
			}
		});

		auto_employee.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				auto_employee.setFocusable(true);
				auto_employee.setFocusableInTouchMode(true);
				auto_employee.requestFocus();
			}
		});

		imgbt_employee.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(cxt, WorkerSelectActivity.class);
				intent.putExtra("param", "single");
				// Request code 2 is the value onActivityResult matches.
				startActivityForResult(intent, 2);
			}
		});

		bt_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		bt_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!validate()) {
					return;
				}

				JournalItem journaItem = new JournalItem();

				// A new object is built rather than editing the incoming one; only the DID is
				// carried over.
				if (journalItem != null) {
					journaItem.setDID(journalItem.getDID());
					Log.i("DID1", String.valueOf(journalItem.getDID()));
				}
				journaItem.setItem(et_item.getText().toString());
				journaItem.setDescription(et_description.getText().toString());
				String employee = auto_employee.getText().toString();
				// Text between the last "(" and the final character is taken out, so "N01(Name)"
				// gives "Name", which is stored with setEmployee and used to look up the id;
				// without a "(", neither the employee nor the employee id is set.
				if (employee.lastIndexOf("(") > -1) {
					String number = employee.substring(employee.lastIndexOf("(") + 1, employee.length() - 1);
					journaItem.setEmployee(number);
					EmployeeDb employeeDb = new EmployeeDb();
					int employeeId = employeeDb.getIdByname(number);
					DatabaseManager.getInstance().closeDatabase();
					journaItem.setEmployeeId(employeeId);
				}
				journaItem.setResult(et_result.getText().toString());
				Intent intent = new Intent(cxt, SendJournalActivity.class);// 要返回的数据
				intent.putExtra("journalItem", journaItem);
				Log.i("item", (journaItem.getItem()));
				setResult(resultcode, intent);// 设置返回码和返回携带的数据
				finish();
			}
		});


		tv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same steps as the bt_save listener; a change here must be made in both.
				if (!validate()) {
					return;
				}

				JournalItem journaItem = new JournalItem();

				if (journalItem != null) {
					journaItem.setDID(journalItem.getDID());
					Log.i("DID1", String.valueOf(journalItem.getDID()));
				}
				journaItem.setItem(et_item.getText().toString());
				journaItem.setDescription(et_description.getText().toString());
				String employee = auto_employee.getText().toString();
				if (employee.lastIndexOf("(") > -1) {
					String number = employee.substring(employee.lastIndexOf("(") + 1, employee.length() - 1);
					journaItem.setEmployee(number);
					EmployeeDb employeeDb = new EmployeeDb();
					int employeeId = employeeDb.getIdByname(number);
					DatabaseManager.getInstance().closeDatabase();
					journaItem.setEmployeeId(employeeId);
				}
				journaItem.setResult(et_result.getText().toString());
				Intent intent = new Intent(cxt, SendJournalActivity.class);// 要返回的数据
				intent.putExtra("journalItem", journaItem);
				Log.i("item", (journaItem.getItem()));
				setResult(resultcode, intent);// 设置返回码和返回携带的数据
				finish();
			}
		});
	}

	private boolean validate() {
		// Fields are checked in the order item, person, description, result; the first empty one
		// gets an alert and focus, and the save stops.
		if (TextUtils.isEmpty(et_item.getText().toString())) {
			alert("事项不能为空");
			et_item.requestFocus();
			et_item.setCursorVisible(true);
			et_item.setFocusable(true);
			return false;
		} else if (TextUtils.isEmpty(auto_employee.getText().toString())) {
			alert("请选择负责人");
			auto_employee.requestFocus();
			return false;
		} else if (TextUtils.isEmpty(et_description.getText().toString())) {
			alert("请录入处理描述");
			et_description.requestFocus();
			return false;
		} else if (TextUtils.isEmpty(et_result.getText().toString())) {
			alert("请录入处理结果");
			et_result.requestFocus();
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a picker reply with result code 1 is used; a null number or name becomes an empty
		// string, giving for example "N01()", which the save handlers read as an empty name.
		if (requestCode == 2 && resultCode == 1) {
			mEmployee = (Employee) data.getSerializableExtra("employee");
			auto_employee.setText((mEmployee.getNumber() == null ? "" : mEmployee.getNumber()) + "(" + (mEmployee.getName() == null ? "" : mEmployee.getName()) + ")");
			auto_employee.performCompletion();
		}
	}

}
