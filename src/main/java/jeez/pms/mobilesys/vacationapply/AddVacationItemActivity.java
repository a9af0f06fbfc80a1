/*
 * Lets the user enter one leave detail (leave type, start and end dates, number of days and
 * reason) and returns it to the calling screen as a VacationItem result. Leave types are read from
 * a local table. When that table is empty and the isUnderLine flag is off, the types are fetched
 * from a SOAP service, stored, and the spinner is reloaded. In new-entry mode, choosing a type
 * asks the service for last-year, available and used days; these fill read-only fields and cap the
 * days typed in. When an existing item is passed in, its values are shown and the spinner is
 * reduced to that one type.
 */
package jeez.pms.mobilesys.vacationapply;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.SpinnerAdapter;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.ForloughItems;
import jeez.pms.bean.ForlounghItem;
import jeez.pms.bean.VacationItem;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.VacationItemDb;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.view.DropdownList;
import jeez.pms.view.TextBox;

import org.ksoap2.serialization.SoapObject;

public class AddVacationItemActivity extends BaseActivity {
    private EditText et_leavelastyear;
    private EditText et_canleavedays;
    private EditText et_haveleavedays;
    private EditText et_starttime;
    private EditText et_endtime;
    private EditText et_leavedays;
    private EditText et_reason;
    private Spinner sp_leaveitem;
    private ImageView imgbt_starttime;
    private ImageView imgbt_endtime;
    private Button bt_save;
    private Button bt_back;
    private Context cxt;
    private VacationItem vacationItem;
    private int itemid;
    /**
     * Employee whose leave entitlement is requested. It comes from the "empId" extra and is 0 when
     * that extra is absent.
     */
    private int EmpID;
    private String itemname;
    /**
     * The application date and the year are sent with each days request. Both are fixed once, when
     * the screen is created.
     */
    private String SQDate;
    private int ReqYear;
    private TextView title;
    private Button btn_back;
    /**
     * Set before the first download starts. If the local table is still empty after a download,
     * the reload then does not start another one, so this screen makes at most one download
     * attempt.
     */
    private boolean furloughItemDownloaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除TITLE
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_addvacationitem);
        cxt = this;
        isUnderLine = CommonHelper.getConfigSingleboolKey(cxt, "isUnderLine");
        EmpID = this.getIntent().getIntExtra("empId", 0);
        SQDate = getNowDate();
        // Field 1 of Calendar is YEAR, so this is the current calendar year.
        ReqYear = Calendar.getInstance().get(1);
        // Views must be bound before listeners and adapters are attached. getfurloughitem runs
        // before filldata, so in edit mode the single-entry adapter set by filldata replaces the
        // full list.
        initview();
        setlisterner();
        getfurloughitem();
        filldata();
    }

    private void filldata() {
        Intent intent = getIntent();
        if (intent != null) {
            vacationItem = (VacationItem) intent
                    .getSerializableExtra("vacationItem");
            if (vacationItem != null) {
                itemid = vacationItem.getLeaveitemid();
                // Looks up the display name for the stored id in the local table. The database is
                // closed right afterwards, as after every VacationItemDb use on this screen.
                itemname = new VacationItemDb().getNameById(itemid);
                DatabaseManager.getInstance().closeDatabase();
                // The spinner gets an adapter that holds only the edited item's name, so the leave
                // type cannot be changed while editing.
                String[] deps = {itemname};
                ArrayAdapter<String> aspinner = new ArrayAdapter<String>(cxt, android.R.layout.simple_spinner_item, deps);
                sp_leaveitem.setAdapter(aspinner);
                et_reason.setText(vacationItem.getLeavereason());
                et_leavedays.setText(vacationItem.getLeavedays());
                et_endtime.setText(vacationItem.getEndtime());
                et_starttime.setText(vacationItem.getStarttime());
                et_haveleavedays.setText(vacationItem.getHaveleavedays());
                et_canleavedays.setText(vacationItem.getCanleavedays());
                et_leavelastyear.setText(vacationItem.getLeavelastyear());
            }
        }
    }

    // 获取休假项目(本地）
    private void getfurloughitem() {
        List<ContentValue> vcItems;
        VacationItemDb vitemdb = new VacationItemDb();
        vcItems = vitemdb.queryfl();
        DatabaseManager.getInstance().closeDatabase();
        if (vcItems != null && vcItems.size() > 0) {
            SpinnerAdapter depAdapter = new SpinnerAdapter(cxt, 0, vcItems);
            sp_leaveitem.setAdapter(depAdapter);
        } else {
            // A download starts only when the local list is empty, the isUnderLine config flag is
            // false, and this screen has not started a download yet.
            if (!isUnderLine && !furloughItemDownloaded)
                downloadfurloughitem();
        }
    }

    // 下载休假项目
    private void downloadfurloughitem() {
        // The flag is set before execute, so a second call is blocked even while the first request
        // is still running.
        furloughItemDownloaded = true;
        new GetFurloughItemAsync().execute();
    }

    private void setlisterner() {
        imgbt_starttime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showdatedialog(et_starttime, cxt);
            }
        });
        imgbt_endtime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showdatedialog(et_endtime, cxt);
            }
        });
        bt_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bt_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (validate() == false)
                    return;
                // Builds a fresh item from the current field texts plus itemid and itemname, which
                // either filldata or the spinner listener has set. It is sent back under the key
                // "vacationitem" with result code 1. Only the extras and the result code reach the
                // caller, whatever class the intent names.
                VacationItem item = new VacationItem();
                item.setLeaveitemid(itemid);
                item.setLeaveitem(itemname);
                item.setLeavelastyear(et_leavelastyear.getText().toString());
                item.setCanleavedays(et_canleavedays.getText().toString());
                item.setHaveleavedays(et_haveleavedays.getText().toString());
                item.setStarttime(et_starttime.getText().toString());
                item.setEndtime(et_endtime.getText().toString());
                item.setLeavedays(et_leavedays.getText().toString());
                item.setLeavereason(et_reason.getText().toString());
                Intent intent = new Intent(cxt, VacationApplyActivity.class);
                intent.putExtra("vacationitem", item);
                AddVacationItemActivity.this.setResult(1, intent);
                finish();
            }
        });
        sp_leaveitem
                .setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        // In edit mode the id stays that of the edited item and no days request is
                        // made. Otherwise the name comes from the selected row's text and the id
                        // from its tag, parsed as an integer, and each selection starts a fresh
                        // days request.
                        TextView tv = (TextView) arg1;
                        if (vacationItem != null) {
                            itemid = vacationItem.getLeaveitemid();
                        } else {
                            if (tv != null) {
                                itemname = tv.getText().toString();
                                Object obj = tv.getTag();
                                itemid = Integer.valueOf(obj.toString());
                                new GetFurloughDaysAsync().execute();
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }

                });
        et_leavedays.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                // Runs after every edit of the days field. Empty text is ignored, which also
                // covers the second call caused by clear() below. An empty available-days field
                // counts as 0, so any positive entry is then rejected. For example, with available
                // days "3.5", typing "4" gives 4 > 3.5, so the field is cleared and the alert
                // shown; "3" is kept.
                if (!TextUtils.isEmpty(arg0.toString())) {
                    String s = et_canleavedays.getText().toString();

                    double canleavedays = 0;
                    if (!TextUtils.isEmpty(s)) {
                        canleavedays = Double.valueOf(s);
                    }
                    double leavedays;
                    try {
                        leavedays = Double.valueOf(arg0.toString());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    if (leavedays > canleavedays) {
                        arg0.clear();
                        alert("请假天数不能超过可休天数");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }
        });
    }

    /**
     * Checks the required inputs in screen order and stops at the first gap, showing an alert and
     * focusing that field. The leave type has no text field to focus. Dates and day counts are
     * checked only for presence, not for format or order.
     */
    protected boolean validate() {
        if (TextUtils.isEmpty(itemname)) {
            alert("请选择休假项目");
            return false;
        } else if (TextUtils.isEmpty(et_starttime.getText().toString())) {
            alert("请选择开始时间");
            et_starttime.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(et_endtime.getText().toString())) {
            alert("请选择结束时间");
            et_endtime.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(et_leavedays.getText().toString())) {
            alert("请输入休假天数");
            et_leavedays.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(et_reason.getText().toString())) {
            alert("请输入休假原因");
            et_reason.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * The spinner and the edit texts are the inner widgets of the custom DropdownList and TextBox
     * views. Both back buttons just finish without setting a result.
     */
    private void initview() {
        title = (TextView) findViewById(R.id.titlestring);
        title.setText("添加明细");
        title.setTextColor(Color.WHITE);
        bt_save = (Button) findViewById(R.id.bt_save);
        bt_back = (Button) findViewById(R.id.btn_back);
        sp_leaveitem = ((DropdownList) findViewById(R.id.sp_leaveitem)).getSp();
        imgbt_starttime = (ImageView) findViewById(R.id.imgbt_starttime);
        imgbt_endtime = (ImageView) findViewById(R.id.imgbt_endtime);
        et_leavelastyear = ((TextBox) findViewById(R.id.et_leavelastyear)).getEditText();
        et_canleavedays = ((TextBox) findViewById(R.id.et_canleavedays)).getEditText();
        et_haveleavedays = ((TextBox) findViewById(R.id.et_haveleavedays)).getEditText();
        et_starttime = ((TextBox) findViewById(R.id.et_starttime)).getEditText();
        et_endtime = ((TextBox) findViewById(R.id.et_endtime)).getEditText();

        et_leavedays = ((TextBox) findViewById(R.id.et_leavedays)).getEditText();
        et_reason = ((TextBox) findViewById(R.id.et_reason)).getEditText();
        btn_back = (Button) findViewById(R.id.bt_back);
        btn_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 连接服务器下载休假项目
    public class GetFurloughItemAsync extends
            AsyncTask<Void, Void, SoapObject> {
        @Override
        protected void onPreExecute() {
            loading(cxt, "正在下载休假项目");
        }

        /**
         * Runs off the UI thread and sends the configured database number and user id to the
         * GetForloughItem operation.
         */
        @Override
        protected SoapObject doInBackground(Void... arg0) {
            SoapObject response = null;
            // 获取DB配置编号
            String DbNumber = CommonHelper.getConfigSingleStringKey(cxt,
                    "DbNumber");
            int UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");

            HashMap<String, Object> propertys = new HashMap<String, Object>();
            propertys.put("DbName", DbNumber);
            propertys.put("UserID", UserID);
            // Any failure of the call leaves the response null, and onPostExecute then reports it
            // and hides the loading bar.
            try {
                response = ServiceHelper.Invoke("GetForloughItem", propertys,
                        cxt);
            } catch (Exception e) {
            }
            return response;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            // The first property of the response holds the XML list. An empty string or a parse
            // error ends with no alert, and the spinner keeps its current contents; only a null
            // response is reported as a failure.
            if (result != null) {
                String forloughItemXml = result.getProperty(0).toString();
                if (!TextUtils.isEmpty(forloughItemXml)) {
                    try {
                        ForloughItems forloughItems = XmlHelper
                                .deForlounghItemSerialize(forloughItemXml);
                        // When parsing gives a list, it is saved and the database closed. The
                        // spinner is then reloaded from the local table. Because
                        // furloughItemDownloaded is already set, a table that is still empty does
                        // not start another download.
                        if (forloughItems != null) {
                            List<ForlounghItem> vitems = forloughItems.getList();
                            VacationItemDb vacationItemDb = new VacationItemDb();
                            // 添加到数据库
                            vacationItemDb.addfl(vitems);
                            DatabaseManager.getInstance().closeDatabase();
                        }
                        // 再加载一次
                        getfurloughitem();
                    } catch (Exception e) {
                    }
                }
            } else {
                alert("下载休假项目失败");
            }
            // Reached on the success, empty and null-response paths alike, so the indicator shown
            // in onPreExecute is dismissed in each of them.
            hideLoadingBar();
            super.onPostExecute(result);
        }
    }

    // 根据员工ID，请假项目ID，休假起始日期，请求数据年份。从服务器获取可休天数
    public class GetFurloughDaysAsync extends
            AsyncTask<Void, Void, SoapObject> {
        @Override
        protected void onPreExecute() {
            loading(cxt, "正在计算休假天数");
        }

        /**
         * Besides the database number and user id, this sends the employee, the selected leave
         * type id, the application date and the year, all read from the activity's fields when the
         * task runs.
         */
        @Override
        protected SoapObject doInBackground(Void... arg0) {
            SoapObject response = null;
            // 获取DB配置编号
            String DbNumber = CommonHelper.getConfigSingleStringKey(cxt,
                    "DbNumber");
            int UserID = CommonHelper.getConfigSingleIntKey(cxt, "UserID");

            HashMap<String, Object> propertys = new HashMap<String, Object>();
            propertys.put("DbName", DbNumber);
            propertys.put("UserID", UserID);
            propertys.put("EmpID", EmpID);
            propertys.put("FurloughID", itemid);
            propertys.put("SqDate", SQDate);
            propertys.put("ReqYear", ReqYear);
            Log.i("empid", String.valueOf(EmpID));
            Log.i("itemid", String.valueOf(SQDate));
            try {
                response = ServiceHelper.Invoke("GetFurloughDays", propertys,
                        cxt);
            } catch (Exception e) {
            }
            return response;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            if (result != null) {
                // The reply is a semicolon-separated string of last-year days, available days and
                // used days, in that order. For "2;10;3" the three fields get 2, 10 and 3. A
                // shorter reply such as "2;10" fills the first two fields; the index error on the
                // third part is caught, and that field stays as it was.
                String daysXml = result.getProperty(0).toString();
                if (!TextUtils.isEmpty(daysXml)) {
                    try {
                        String[] s = daysXml.split("\\;");
                        et_leavelastyear.setText(s[0]);
                        et_canleavedays.setText(s[1]);
                        et_haveleavedays.setText(s[2]);
                    } catch (Exception e) {

                    }
                }
            } else {
                // A null response means the service call threw or returned nothing. The
                // available-days field keeps its earlier value, so the days cap keeps using it.
                alert("获取可休天数失败");
            }
            // Dismisses the "正在计算休假天数" indicator once the reply has been applied or the failure
            // reported.
            hideLoadingBar();
            super.onPostExecute(result);
        }
    }

}
