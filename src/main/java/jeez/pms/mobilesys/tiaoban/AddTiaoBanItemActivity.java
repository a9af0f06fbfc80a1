/*
 * Android screen that builds or edits one shift-swap entry for an employee and returns it to the
 * calling screen as a TiaoBanItem in the result intent. onCreate first wires the views and
 * defaults the employee to the signed-in user from the local profile. It then overlays any item
 * passed in the intent and starts two SOAP lookups: GetPreWorkClass fetches the employee's shift
 * on the "before" date, and GetLastWorkClass fetches the shifts offered in the "after" spinner.
 * The employee, organisation, dates and chosen shifts live in activity fields that the listeners,
 * background tasks and the completion button all read and write. The before-shift lookup runs
 * again whenever an employee is picked or the before date text changes.
 */
package jeez.pms.mobilesys.tiaoban;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.adapter.AutoCompleteEmployeeAdapter;
import jeez.pms.bean.AfterTiaoBanItem;
import jeez.pms.bean.AfterTiaoBanItems;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.Employee;
import jeez.pms.bean.PersonalData;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.TiaoBanItem;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmployeeDb;
import jeez.pms.common.OrganizeDb;
import jeez.pms.common.SelfInfoDb;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.CrashHandler;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.worklog.WorkLogActivity;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.DropdownList;
import jeez.pms.view.TextBox;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Result code 2 marks a completed entry. Request code 1 is used for the employee picker.
 */
public class AddTiaoBanItemActivity extends BaseActivity {//添加调班事项

    /**
     * Same object as this, kept so anonymous listeners and inner tasks can pass it as a Context.
     */
    private Context cxt;
    private AutoCompleteTextView auto_employee;
    private ImageView imgbt_employee;//选择人员的button

    private Spinner sp_after;

    private EditText et_beforetime;
    private EditText et_aftertime;

    private TextBox et_before;
    private TextBox et_remark;

    private ImageView imgbt_beforetime;
    private ImageView imgbt_aftertime;

    private TextView tv_edit;
    private TextView title;

    private ImageButton btn_back;
    /**
     * Selected employee and organisation. They start as the signed-in user, may be replaced by the
     * intent item, and change on each pick from autocomplete or the picker screen.
     */
    private String mEmployeeName;
    private int mEmployeeID;
    private int OrgID;
    private String OrgName;
    private TiaoBanItem tiaoBanItem;
    /**
     * Only tested for being above zero, which hides the employee picker button.
     */
    private int type;//判断从哪个页面进入的
    /**
     * Before-shift ID and name, filled by GetPreWorkClassAsync or from the intent item.
     */
    private int BeforeID;
    private String BeforeName;
    /**
     * After-shift ID and name, set by the spinner selection or the intent item. AfterName is also
     * used to preselect the matching row once the shift list arrives.
     */
    private int AfterID;
    private String AfterName;
    /**
     * Passed both to setResult and to Sync.
     */
    public static final int resultcode = 2;
    //选择调班前日期后重新加载调班前班次
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // Message 1 is the only one handled; the delayed thread in the before-date button
            // listener sends it.
            if(msg.what==1)
            {
                new GetPreWorkClassAsync().execute();
            }
        }
    };

    /**
     * The order matters. setlistener runs before filldata, so filldata's setText on the before
     * date already fires the text watcher and starts one lookup before the explicit one below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.addtiaobanitem);
        CommonHelper.initSystemBar(AddTiaoBanItemActivity.this);
        cxt = this;
        AppManager.getAppManager().addActivity(AddTiaoBanItemActivity.this);
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        initview();
        setlistener();
        filldata();
        //加载调班前班次编号
        new GetPreWorkClassAsync().execute();
        //加载调班后的班次编号
        GetAfterTiaoBanItemAsync();
        Sync(cxt, AddTiaoBanItemActivity.this, resultcode);
    }
    //获取调班后班次编号
    private void GetAfterTiaoBanItemAsync() {
        new GetAfterTiaoBanItemAsync().execute();
    }
    private void initview() {
        title = (TextView) findViewById(R.id.titlestring);
        title.setText("添加事项");
        btn_back = (ImageButton) findViewById(R.id.bt_back);
        btn_back.setImageResource(R.drawable.imageback);
        btn_back.setBackgroundResource(R.drawable.btn_back_bg);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_edit.setText("完成");
        tv_edit.setVisibility(View.VISIBLE);

        auto_employee = ((AutoCompleteTextBox) findViewById(R.id.auto_employee)).getAuto();
        imgbt_employee = (ImageView) findViewById(R.id.imgbt_employee);

        imgbt_beforetime = (ImageView) findViewById(R.id.imgbt_beforetime);

        imgbt_aftertime = (ImageView) findViewById(R.id.imgbt_aftertime);
        et_beforetime = ((TextBox)findViewById(R.id.et_beforetime)).getEditText();
        et_beforetime.setText(BaseActivity.getNowDate());
        et_aftertime = ((TextBox) findViewById(R.id.et_aftertime)).getEditText();
        et_before = (TextBox) findViewById(R.id.et_before);
        et_remark  = (TextBox) findViewById(R.id.et_remark);
        sp_after = ((DropdownList) findViewById(R.id.sp_after)).getSp();
        auto_employee.setTextColor(0xff000000);
        auto_employee.setThreshold(1);
        //默认自己
        PersonalData personalData = new SelfInfoDb().getPersonalData();
        DatabaseManager.getInstance().closeDatabase();
        mEmployeeName = personalData.getName();
        mEmployeeID = personalData.getEmployeeID();
        OrgID = personalData.getOrgID();
        OrgName = personalData.getOrgName();
        // An empty profile name leaves the box blank, but the ID and organisation fields are still
        // taken from the profile.
        if(!TextUtils.isEmpty(mEmployeeName)){
            auto_employee.setText(mEmployeeName);
        }

    }
    private void setlistener() {
        auto_employee.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Dropdown rows are TextViews, so their text can be read directly.
                String employeeitem = ((TextView)view).getText().toString();
                // Items read "Number(Name)" and carry the EmployeeID as their tag. The name is what
                // lies between the last "(" and the final character. For example, "1003(Li)" gives
                // name "Li".
                mEmployeeName = employeeitem.substring(employeeitem.lastIndexOf("(")+1, employeeitem.length()-1);//获取名字
                EmployeeDb employeeDb = new EmployeeDb();
                // Integer.parseInt throws if the tag is not a plain number.
                mEmployeeID = Integer.parseInt(view.getTag().toString());
                // The organisation ID comes from the local employee table. Its display name then
                // comes from the organisation table, with the database closed after each query.
                OrgID = employeeDb.getWorkmateInfoByEmployeeId(String.valueOf(mEmployeeID)).getOrgID();
                DatabaseManager.getInstance().closeDatabase();
                OrgName = new OrganizeDb().queryname(OrgID);
                DatabaseManager.getInstance().closeDatabase();
                // Replaces the "Number(Name)" text with just the name, so the box shows the same
                // form as the default and the picker result.
                auto_employee.setText(mEmployeeName);
                //加载调班前班次编号
                new GetPreWorkClassAsync().execute();
            }
        });
        auto_employee.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfocus) {
                // A new adapter is attached each time the box gains focus. With threshold 1,
                // suggestions appear after the first typed character.
                if(hasfocus){
                    //指定是autocomplete匹配成功后在autocomplete控件上显示的样式
                    AutoCompleteEmployeeAdapter adapter = new AutoCompleteEmployeeAdapter(cxt, 0, null, "Number", 0);
                    auto_employee.setAdapter(adapter);
                    auto_employee.setThreshold(1);
                    auto_employee.setTextColor(0xff000000);
                }
            }
        });
        auto_employee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Makes the box focusable on click so the focus listener runs and attaches the
                // suggestion adapter.
                auto_employee.setFocusable(true);
                auto_employee.setFocusableInTouchMode(true);
                auto_employee.requestFocus();
            }
        });
        imgbt_employee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "single" is passed as the picker's mode. The answer returns through
                // onActivityResult with request code 1.
                Intent intent = new Intent(cxt, WorkerSelectActivity.class);
                String param = "single";
                intent.putExtra("param",param);
                startActivityForResult(intent, 1);
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imgbt_beforetime.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                selectDateDialog(et_beforetime, cxt);
                // The shift lookup runs on a separate thread after a fixed 3 second wait. It reads
                // whatever date is in et_beforetime at that moment; a date picked later than
                // that starts its own lookup through the text watcher below.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Thread.sleep(3000);
                            handler.sendEmptyMessage(1);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        et_beforetime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change to the before date, including setText from the date dialog
                // and from filldata. Each change starts its own lookup that overwrites BeforeID
                // and BeforeName when it finishes.
                new GetPreWorkClassAsync().execute();
            }
        });
        imgbt_aftertime.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Changing the after date starts no lookup. The after-shift list does not depend
                // on date or employee.
                selectDateDialog(et_aftertime, cxt);
            }
        });
        sp_after.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected view can be null, so the name and ID are only updated when a row
                // view exists.
                TextView t = (TextView) view;
                if (t != null){
                    AfterName = t.getText().toString();
                    Object tag = t.getTag();
                    // The row tag is parsed as the shift ID. Integer.valueOf throws if the tag is
                    // null or not numeric.
                    AfterID = Integer.valueOf(tag.toString());
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()){
                    TiaoBanItem tiaobaninfo = new TiaoBanItem();
                    // When editing, the detail ID of the incoming item is carried over, so the
                    // returned item keeps the same DetailID. A new entry leaves it unset.
                    if (tiaoBanItem !=null){
                        tiaobaninfo.setDetailID(tiaoBanItem.getDetailID());
                    }
                    tiaobaninfo.setEmployeeID(mEmployeeID);
                    tiaobaninfo.setEmployeeName(mEmployeeName);
                    tiaobaninfo.setBeforeDate(et_beforetime.getText().toString());
                    // Before shift values come from the last finished lookup or the intent item,
                    // not from the read-only before text box.
                    tiaobaninfo.setBefore(BeforeName);
                    tiaobaninfo.setBeforeID(BeforeID);
                    tiaobaninfo.setAfterDate(et_aftertime.getText().toString());
                    tiaobaninfo.setAfterID(AfterID);
                    tiaobaninfo.setAfter(AfterName);
                    tiaobaninfo.setRemark(et_remark.getText().toString());
                    tiaobaninfo.setOrgID(OrgID);
                    tiaobaninfo.setOrgName(OrgName);
                    Intent intent = new Intent(cxt, WorkLogActivity.class);
                    // Uses the same "tiaobanItem" extra key that filldata reads, so a returned
                    // item can be passed straight back in for editing.
                    intent.putExtra("tiaobanItem", tiaobaninfo);
                    setResult(resultcode, intent);
                    finish();
                }
            }
        });
    }
    /**
     * 数据验证
     */
    private boolean validate(){
        // Checks run in order and stop at the first empty field, which gets focus. Shift
        // selections are not checked.
        if (TextUtils.isEmpty(auto_employee.getText().toString())) {
            alert("请录入职员");
            auto_employee.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(et_beforetime.getText().toString())) {
            alert("请录入调班前日期");
            et_beforetime.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(et_aftertime.getText().toString())){
            alert("请录入调班后日期");
            et_aftertime.requestFocus();
            return false;
        }

        return true;
    }
    private void filldata() {
        Intent intent = getIntent();
        if(intent != null){
            // With no "tiaobanItem" extra this stays null and the screen acts as an add form with
            // the profile defaults from initview.
            tiaoBanItem = (TiaoBanItem) intent.getSerializableExtra("tiaobanItem");
            type = intent.getIntExtra("type", 0);
            // A missing "type" extra defaults to 0, which keeps the picker button visible.
            if(type>0){
                imgbt_employee.setVisibility(View.GONE);
            }
            if(tiaoBanItem!= null){
                mEmployeeID = tiaoBanItem.getEmployeeID();
                mEmployeeName = tiaoBanItem.getEmployeeName();
                OrgID = tiaoBanItem.getOrgID();
                OrgName = tiaoBanItem.getOrgName();
                auto_employee.setText(mEmployeeName);
                et_beforetime.setText(tiaoBanItem.getBeforeDate());
                BeforeID = tiaoBanItem.getBeforeID();
                BeforeName = tiaoBanItem.getBefore();
                // Only the name is shown in the box. The ID is kept in BeforeID for the returned
                // item.
                et_before.setText(BeforeName);
                et_aftertime.setText(tiaoBanItem.getAfterDate());
                AfterID = tiaoBanItem.getAfterID();
                // Stored before the after-shift list loads. GetAfterTiaoBanItemAsync uses it to
                // select the matching spinner row.
                AfterName = tiaoBanItem.getAfter();
                Log.i("aftername",String.valueOf(AfterName));
                et_remark.setText(tiaoBanItem.getRemark());
            }
        }
    }
    //设置spinner选项
    private void setSpinnerItemSelectedByValue(Spinner spinner,String value){
        // Compares value with each item's toString() and selects the first match. Nothing changes
        // when there is no adapter or no match. value must be non-null, since equals is called on
        // it.
        SpinnerAdapter apsAdapter= spinner.getAdapter();
        if(apsAdapter!=null)
        {
            int k= apsAdapter.getCount();
            for(int i=0;i<k;i++){
                if(value.equals(apsAdapter.getItem(i).toString())){
                    spinner.setSelection(i,true);
                    break;
                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Result code 1 means an employee was chosen. The data intent is then expected to hold
            // an "employee" extra.
            if (resultCode == 1) {
                Employee employee = (Employee) data.getSerializableExtra("employee");
                auto_employee.setText(employee.getName());
                mEmployeeID = employee.getEmployeeID();
                mEmployeeName = employee.getName();
                OrgID  = employee.getOrgID();
                // The picker returns only the organisation ID, so the name is looked up locally.
                OrgName = new OrganizeDb().queryname(OrgID);
                DatabaseManager.getInstance().closeDatabase();
                auto_employee.performCompletion();
                // The employee changed, so the before shift for the current before date is fetched
                // again.
                new GetPreWorkClassAsync().execute();
            }
        }
    }
    //获取调班前班次编号
    public class GetPreWorkClassAsync extends AsyncTask<Void, Void, SoapObject> {
        @Override
        protected SoapObject doInBackground(Void... voids) {
            SoapObject result = null;
            String dbname = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
            int userid = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("DbName", dbname);
            params.put("UserID", userid);
            params.put("EmployeeID",mEmployeeID);
            // The date is read from the field when the task starts in the background, not when the
            // lookup was requested.
            params.put("WorkDate",et_beforetime.getText().toString());
            try {
                // Any exception is swallowed and leaves result null, so onPostExecute does nothing
                // and the previous shift stays.
                result = ServiceHelper.Invoke("GetPreWorkClass", params,cxt);
            } catch (Exception ex) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            if (result != null) {
                // Property 0 of the SOAP reply holds the serialized ResponseResult XML.
                String strResult = result.getProperty(0).toString();
                if (!TextUtils.isEmpty(strResult)) {
                    Log.i("before",strResult);
                    //反序列化
                    ResponseResult responseResult;
                    try {
                        // 获取ResponseResult类，反序列化
                        responseResult = XmlHelper.deResponseResultSerialize(strResult);
                        if (responseResult.isSuccess()) {
                            Log.i("before",responseResult.toString());
                            // On success the body is a JSON object. optInt and optString give 0
                            // and "" when "ID" or "Name" is missing, which clears the shown shift.
                            JSONObject jsonObject = new JSONObject(responseResult.toString());
                            BeforeID = jsonObject.optInt("ID");
                            BeforeName = jsonObject.optString("Name");
                            et_before.setText(BeforeName);
                        } else {
                            // The server's error text is shown and the current before-shift values
                            // are kept.
                            Toast.makeText(cxt,responseResult.getErrorMessage(),Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                    }
                }
            }
            super.onPostExecute(result);
        }


        @Override
        protected void onPreExecute()
        {

        }

    }
    //加载调班后班次编号
    public class GetAfterTiaoBanItemAsync extends AsyncTask<Void, Void, SoapObject> {
        @Override
        protected SoapObject doInBackground(Void... voids) {
            SoapObject result = null;
            String dbname = CommonHelper.getConfigSingleStringKey(cxt, "DbNumber");
            int userid = CommonHelper.getConfigSingleIntKey(cxt, "UserID");
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("DbName", dbname);
            params.put("UserID", userid);
            try {
                // Failures are swallowed here too; a null result leaves the spinner empty.
                result = ServiceHelper.Invoke("GetLastWorkClass", params,cxt);
            } catch (Exception ex) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            if (result != null) {
                String strResult = result.getProperty(0).toString();
                if (!TextUtils.isEmpty(strResult)) {
                    Log.i("after",strResult);
                    //反序列化
                    ResponseResult responseResult;
                    try {
                        // 获取ResponseResult类，反序列化
                        responseResult = XmlHelper.deResponseResultSerialize(strResult);
                        if (responseResult.isSuccess()) {
                            Log.i("after",responseResult.toString());
                            // The success body is a second XML document listing the available
                            // shifts.
                            AfterTiaoBanItems afterTiaoBanItems = XmlHelper.deAfterTiaoBanItemsSerialize(responseResult.toString());
                            if(afterTiaoBanItems != null){
                                List<AfterTiaoBanItem> afterTiaoBanItemlist =  afterTiaoBanItems.getItems();
                                ContentValue contentValue;
                                List<ContentValue> contentValues = new ArrayList<ContentValue>();
                                // Each shift becomes a ContentValue with its ID as tag and its
                                // name as text. The spinner listener reads these as AfterID and
                                // AfterName.
                                for (AfterTiaoBanItem aftertiaobanitem : afterTiaoBanItemlist){
                                    contentValue = new ContentValue();
                                    contentValue.setTag(String.valueOf(aftertiaobanitem.getID()));
                                    contentValue.setText(String.valueOf(aftertiaobanitem.getName()));
                                    contentValues.add(contentValue);
                                }
                                // An empty list leaves the spinner's existing adapter untouched.
                                if(contentValues.size()>0){
                                    jeez.pms.adapter.SpinnerAdapter adapter = new jeez.pms.adapter.SpinnerAdapter(cxt, 0, contentValues);
                                    sp_after.setAdapter(adapter);
                                    // AfterName here is normally the value from the intent item.
                                    // Selecting its row restores the saved after shift; a new
                                    // entry keeps the spinner's default row.
                                    if(!TextUtils.isEmpty(AfterName)){
                                        setSpinnerItemSelectedByValue(sp_after,AfterName);
                                    }
                                }
                            }
                        } else {
                            // Shows the server's error text. The spinner is not changed.
                            Toast.makeText(cxt,responseResult.getErrorMessage(),Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                    }
                }
            }
            super.onPostExecute(result);
        }


        @Override
        protected void onPreExecute()
        {

        }

    }

}
