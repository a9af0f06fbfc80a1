/*
 * Lets the user fill in or edit one BaoXiaoDanItem and hands it back to the caller as the "item"
 * extra with result code 2. onCreate builds the views with the logged-in employee and today's date
 * as defaults. filldata then overwrites these from an incoming "item" extra. The bill type and
 * bank name spinners are filled from the shared CommonUtils caches, or, when a cache is null, from
 * GetBaseInfo web calls whose replies arrive through the handler. Once bank names load, the
 * account fields come from the cached default bank info for the logged-in employee, or from a
 * GetEmployeeBankInfo call for anyone else.
 */
package jeez.pms.mobilesys.baoxiaodan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.BankInfoBean;
import jeez.pms.bean.BankNameBean;
import jeez.pms.bean.BaoXiaoDanItem;
import jeez.pms.bean.BillTypeBean;
import jeez.pms.bean.Employee;
import jeez.pms.bean.SelfInfo;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.IdNameBean;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.view.AutoCompleteTextBox;
import jeez.pms.view.DropdownList;
import jeez.pms.view.TextBox;

public class AddBaoXiaoDanItemActivity extends BaseActivity {
    /**
     * Values of msg.what: each request passes its code to AsynTaskWebService, and the handler
     * switches on it to choose how to parse the reply.
     */
    private static final int Msg_Get_Base_Info_BillType = 100; //获取基础资料
    private static final int Msg_Get_Base_Info_BankName = 101; //获取基础资料
    private static final int Msg_Get_Employee_Bank_Info = 102; //获取员工银行信息
    /**
     * Result code given to setResult when the item is returned, so the caller sees 2 rather than
     * RESULT_OK.
     */
    public static final int resultcode = 2;
    private static final String tag = AddBaoXiaoDanItemActivity.class.getSimpleName();
    private AutoCompleteTextView auto_employee;
    private ImageButton btn_back;
    private Context cxt;
    private EditText et_time;
    private TextView tv_edit;
    private ImageView imgbt_time;
    private TextView title;
    /**
     * Only used to launch the employee picker.
     */
    private Intent intent;

    private Spinner spBillType;
    private Spinner spBankName;

    /**
     * Ids of the chosen bill type and bank. They are set from an incoming item, then from the tag
     * of whichever spinner row gets selected, and are copied into the returned item.
     */
    private int billTypeId;
    private int bankId;


    private EditText etBillNum;
    private EditText etCheckMoneyNum;
    private EditText etMoneyNum;
    private EditText etFeeDescribe;
    private EditText etAccountName;
    private EditText etBankNo;
    private EditText etRemark;

    /**
     * The employee the item belongs to. It starts as the logged-in user in initview and is
     * replaced by an incoming item or a picker result. Comparing mEmployeeID with the configured
     * EMPLOYEEID decides whether the shared default bank info applies.
     */
    private int mEmployeeID;
    private String mEmployeeName;
    private int mOrganizationID;

    /**
     * The item passed in for editing, or null when adding. Its presence decides whether spinners
     * select its values or bank info is looked up.
     */
    private BaoXiaoDanItem item;
    private ImageView ivSelectEmployee;
    /**
     * Bank info fetched for an employee other than the logged-in one; the logged-in employee's
     * goes to CommonUtils.defBankInfo instead.
     */
    private BankInfoBean bankInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.jz_add_feiyong_item);
        CommonHelper.initSystemBar(this);
        cxt = this;
        AppManager.getAppManager().addActivity(this);
        // initview must run first: it looks up every view that the listeners and filldata use, and
        // sets the default employee that filldata may replace.
        initview();
        setlistener();
        filldata();
        // Only a null cache triggers a request; an empty list counts as loaded. When the bill type
        // cache is null, its reply requests bank names again regardless of the else branch below.
        if (CommonUtils.billTypeList == null) {
            getBaseInfoBillType();
        } else {
            setBaseDataBillType();
        }
        if (CommonUtils.bankNameList == null) {
            getBaseInfoBankName();
        } else {
            setBaseDataBankName();
        }
    }

    /**
     * Picks the source by employee: the logged-in one uses CommonUtils.defBankInfo, anyone else
     * the bankInfo field set by parseBankInfo.
     */
    private void setBankInfo() {
        if (mEmployeeID == CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID)) {
            fillBankInfo(CommonUtils.defBankInfo);
        } else {
            fillBankInfo(bankInfo);
        }
    }

    private void fillBankInfo(BankInfoBean info) {
        // A null info, as after a failed parse, leaves the bank spinner and fields as they are.
        if (info != null) {
            CommonUtils.setSpinnerItemSelectedByValue(spBankName, info.getBankName());
            etAccountName.setText(info.getAccountName());
            etBankNo.setText(info.getBankAccount());
        }
    }

    /**
     * The logged-in employee's result goes into the shared cache so that later screens can skip
     * the request. On a parse exception the cached value is kept and another employee's is cleared.
     */
    private void parseBankInfo(String strResult) {
        if (mEmployeeID == CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID)) {
            try {
                CommonUtils.defBankInfo = XmlHelper.deSerializeBankInfo(strResult);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                bankInfo = XmlHelper.deSerializeBankInfo(strResult);
            } catch (Exception e) {
                bankInfo = null;
                e.printStackTrace();
            }
        }
    }

    private void getBaseInfoBillType() {
        HashMap<String, Object> param = CommonUtils.getParamCommonHashMap(cxt);
        // entityID selects which base data list GetBaseInfo returns; this value is the one whose
        // reply is parsed as bill types.
        param.put("entityID", 2271878);
        Log.e(tag, "param=" + param.toString());
        AsynTaskWebService api = new AsynTaskWebService(this, "GetBaseInfo", param, handler, Msg_Get_Base_Info_BillType);
        api.execute();
    }
    private void getBaseInfoBankName() {
        HashMap<String, Object> param = CommonUtils.getParamCommonHashMap(cxt);
        // Same call as above, but with the entityID whose reply is parsed as bank names.
        param.put("entityID", 703);
        Log.e(tag, "param=" + param.toString());
        AsynTaskWebService api = new AsynTaskWebService(this, "GetBaseInfo", param, handler, Msg_Get_Base_Info_BankName);
        api.execute();
    }
    private void getBankInfoByEmployeeID() {
        HashMap<String, Object> param = CommonUtils.getParamCommonHashMap(cxt);
        // Sends mEmployeeID as it is now. parseBankInfo compares against its value when the reply
        // arrives.
        param.put("Value", mEmployeeID);
        Log.e(tag, "param=" + param.toString());
        AsynTaskWebService api = new AsynTaskWebService(this, "GetEmployeeBankInfo", param, handler, Msg_Get_Employee_Bank_Info);
        api.execute();
    }
    /**
     * Created in a field initializer while the activity is built on the main thread, so it uses
     * the main looper and can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Msg_Get_Base_Info_BillType:
                    // Parses only if the cache is still empty. A parse exception leaves it null,
                    // and setBaseDataBillType then does nothing.
                    if (CommonUtils.billTypeList == null) {
                        try {
                            CommonUtils.billTypeList = XmlHelper.deSerializeBillTypeList(msg.obj.toString()).getBillTypeList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    setBaseDataBillType();
                    // Bank names are requested after every bill type reply, even if that cache is
                    // already set; the bank name branch then skips parsing.
                    getBaseInfoBankName();
                    break;
                case Msg_Get_Base_Info_BankName:
                    if (CommonUtils.bankNameList == null) {
                        try {
                            CommonUtils.bankNameList = XmlHelper.deSerializeBankNameList(msg.obj.toString()).getBankNameList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    setBaseDataBankName();
                    break;
                case Msg_Get_Employee_Bank_Info:
                    parseBankInfo(msg.obj.toString());
                    setBankInfo();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Does nothing until bank names are cached. After the adapter is set, it selects an edited
     * item's bank, or else fills the bank details from the cache or requests them for the current employee.
     */
    private void setBaseDataBankName() {
        if (CommonUtils.bankNameList != null) {
            List<IdNameBean> list = new ArrayList<IdNameBean>();
            for (BankNameBean bt : CommonUtils.bankNameList) {
                IdNameBean idName = new IdNameBean();
                idName.setId(bt.getValue());
                idName.setName(bt.getName());
                list.add(idName);
            }
            // An empty row with id 0 goes last, letting the user pick no bank; validate does not
            // require one.
            IdNameBean idName = new IdNameBean();
            idName.setId(0);
            idName.setName("");
            list.add(idName);
            SpinnerTextViewAdapter adapter = new SpinnerTextViewAdapter(cxt, R.layout.jz_item_textview_left, list);
            spBankName.setAdapter(adapter);
            // filldata tried this selection before any adapter existed, so it is repeated now that
            // the rows are present.
            if (item != null) {
                CommonUtils.setSpinnerItemSelectedByValue(spBankName, item.getBankName());
            } else if (CommonUtils.defBankInfo != null && mEmployeeID == CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID)) {
                setBankInfo();
            } else {
                getBankInfoByEmployeeID();
            }
        }
    }
    /**
     * No empty row is added here, so once loaded, the spinner shows the first bill type unless an
     * edited item names another.
     */
    private void setBaseDataBillType() {
        if (CommonUtils.billTypeList != null) {
            List<IdNameBean> list = new ArrayList<IdNameBean>();
            for (BillTypeBean bt : CommonUtils.billTypeList) {
                IdNameBean idName = new IdNameBean();
                idName.setId(bt.getValue());
                idName.setName(bt.getName());
                list.add(idName);
            }
            SpinnerTextViewAdapter adapter = new SpinnerTextViewAdapter(cxt, R.layout.jz_item_textview_left, list);
            spBillType.setAdapter(adapter);
            if (item != null) {
                CommonUtils.setSpinnerItemSelectedByValue(spBillType, item.getBillTypeName());
            }
        }
    }

    /**
     * Without an "item" extra, the initview defaults stay. These spinner selections run before any
     * adapter is set, which is why both setBaseData methods select again.
     */
    private void filldata() {
        Intent intent = getIntent();
        if (intent != null) {
            item = (BaoXiaoDanItem) intent.getSerializableExtra("item");
            if (item != null) {
                auto_employee.setText(item.getEmployeeName());

                et_time.setText(item.getCurrDate());
                CommonUtils.setSpinnerItemSelectedByValue(spBillType, item.getBillTypeName());
                CommonUtils.setSpinnerItemSelectedByValue(spBankName, item.getBankName());
                etBillNum.setText("" + item.getBillCount());
                etCheckMoneyNum.setText(CommonUtils.getFormatMoneyForDecimal(item.getCheckAmount()));
                etMoneyNum.setText(CommonUtils.getFormatMoneyForDecimal(item.getAmount()));
                etFeeDescribe.setText(item.getFeeDesc());
                etAccountName.setText(item.getAccountName());
                etBankNo.setText(item.getBankAccount());
                etRemark.setText(item.getDescription());

                //设置变量赋值
                mEmployeeID = item.getEmployeeID();
                mEmployeeName = item.getEmployeeName();
                mOrganizationID = item.getOrganizationID();
                et_time.setText(item.getCurrDate());
                billTypeId = item.getBillTypeID();
                bankId = item.getBankID();
                etBillNum.setText("" + item.getBillCount());
                etCheckMoneyNum.setText("" + item.getCheckAmount());
                etMoneyNum.setText("" + item.getAmount());
                etFeeDescribe.setText(item.getFeeDesc());
                etBankNo.setText(item.getBankAccount());
                etRemark.setText(item.getDescription());
                etAccountName.setText(item.getAccountName());


            }
        }
    }

    private void setlistener() {
        btn_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivSelectEmployee.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 1 with "single" as the "param" extra; onActivityResult handles only
                // requestCode 1 with resultCode 1.
                intent = new Intent(cxt, WorkerSelectActivity.class);
                intent.putExtra("param", "single");
                startActivityForResult(intent, 1);
            }
        });
        imgbt_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDateDialog(et_time, cxt);
            }
        });
        spBillType.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // view can be null when no row view exists yet; the previous id is then kept. The
                // tag is cast to Integer, so adapter rows need an Integer tag or this throws.
                if (view != null) {
                    billTypeId = (Integer) (view.getTag());
                }
                Log.e(tag, "billTypeId=" + billTypeId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spBankName.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                if (view != null) {
                    bankId = (Integer) (view.getTag());
                }
                Log.e(tag, "bankId=" + bankId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        tv_edit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // On failure, validate has already shown its alert, so returning here keeps the
                // screen open.
                if (!validate()) {
                    return;
                }
                // The incoming item is left unmodified; a new one is built from the current fields
                // and returned.
                BaoXiaoDanItem item = new BaoXiaoDanItem();
                item.setEmployeeID(mEmployeeID);
                item.setEmployeeName(mEmployeeName);
                item.setOrganizationID(mOrganizationID);
                item.setCurrDate(et_time.getText().toString());
                item.setBillTypeID(billTypeId);
                // validate ensured a non-null, non-empty bill type selection, so toString is safe
                // to call here.
                item.setBillTypeName(spBillType.getSelectedItem().toString());
                item.setBankID(bankId);
                // Bank is optional, so with no selection the bank name stays unset.
                if (spBankName.getSelectedItem() != null) {
                    item.setBankName(spBankName.getSelectedItem().toString());
                }
                // Empty fields are skipped and keep whatever the new item holds by default.
                if (!TextUtils.isEmpty(etBillNum.getText().toString().trim())) {
                    item.setBillCount(Integer.parseInt(etBillNum.getText().toString().trim()));
                }
                // A malformed amount such as "1.2.3" shows an alert and returns without setting a
                // result, so the user can correct it.
                try {
                    if (!TextUtils.isEmpty(etCheckMoneyNum.getText().toString().trim())) {
                        item.setCheckAmount(Double.parseDouble(etCheckMoneyNum.getText().toString().trim()));
                    }
                    if (!TextUtils.isEmpty(etMoneyNum.getText().toString().trim())) {
                        item.setAmount(Double.parseDouble(etMoneyNum.getText().toString().trim()));
                    }
                } catch (NumberFormatException e) {
                    alert("金额格式不正确");
                    return;
                }
                item.setFeeDesc(etFeeDescribe.getText().toString());
                item.setAccountName(etAccountName.getText().toString());
                item.setBankAccount(etBankNo.getText().toString());
                item.setDescription(etRemark.getText().toString());

                // The item goes back as the "item" extra under resultcode, and finish closes the
                // screen.
                Intent intent = new Intent();
                intent.putExtra("item", item);
                setResult(resultcode, intent);
                finish();
            }
        });

    }

    /**
     * Checks only the employee text, the date text and a non-empty bill type selection, stopping
     * with an alert at the first that fails. Bank, amounts and the other fields are not required.
     */
    private boolean validate() {
        Log.e(tag, "billType=" + spBillType.getSelectedItem());
        if (TextUtils.isEmpty(auto_employee.getText().toString())) {
            alert("请录入员工");
            return false;
        }
        if (TextUtils.isEmpty(et_time.getText().toString())) {
            alert("请录入时间");
            return false;
        }
        // getSelectedItem is null while the bill type list has not loaded, so an empty spinner
        // fails here.
        if (spBillType.getSelectedItem() == null || TextUtils.isEmpty(spBillType.getSelectedItem().toString())) {
            alert("请录入报销单类型");
            return false;
        }
        return true;
    }

    private void initview() {
        title = (TextView) findViewById(R.id.titlestring);
        title.setText("报销单明细");
        btn_back = (ImageButton) findViewById(R.id.bt_back);
        btn_back.setImageResource(R.drawable.imageback);
        btn_back.setBackgroundResource(R.drawable.btn_back_bg);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_edit.setText("完成");
        tv_edit.setVisibility(View.VISIBLE);
        // The date defaults to today; filldata replaces it for an edited item.
        et_time = ((TextBox) findViewById(R.id.et_time)).getEditText();
        et_time.setText(getNowDate());
        imgbt_time = (ImageView) findViewById(R.id.imgbt_time);
        auto_employee = ((AutoCompleteTextBox) findViewById(R.id.auto_employee)).getAuto();
        // The default employee is the logged-in user from config, with the organization from
        // SelfInfo. The name box is filled only when a name is stored.
        mEmployeeName = CommonHelper.getConfigSingleStringKey(cxt, "Contact");
        mEmployeeID = CommonHelper.getConfigSingleIntKey(cxt, Config.EMPLOYEEID);
        mOrganizationID = SelfInfo.OrganizationID;
        if(!TextUtils.isEmpty(mEmployeeName)){
            auto_employee.setText(mEmployeeName);
        }
        auto_employee.setTextColor(Color.BLACK);
        // Suggestions appear after one typed character.
        auto_employee.setThreshold(1);
        ivSelectEmployee = (ImageView) findViewById(R.id.imgbt_employee);

        spBillType = ((DropdownList) findViewById(R.id.spBillType)).getSp();
        spBankName = ((DropdownList) findViewById(R.id.spBankName)).getSp();

        etBillNum = ((TextBox) findViewById(R.id.etBillNum)).getEditText();
        // The number keyboard allows digits only. The two amount fields below also allow a decimal
        // point.
        etBillNum.setInputType(InputType.TYPE_CLASS_NUMBER);
        etCheckMoneyNum = ((TextBox) findViewById(R.id.etCheckMoneyNum)).getEditText();
        etCheckMoneyNum.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etMoneyNum = ((TextBox) findViewById(R.id.etMoneyNum)).getEditText();
        etMoneyNum.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etFeeDescribe = ((TextBox) findViewById(R.id.etFeeDescribe)).getEditText();
        etAccountName = ((TextBox) findViewById(R.id.etAccountName)).getEditText();
        etBankNo = ((TextBox) findViewById(R.id.etBankNo)).getEditText();
        etBankNo.setInputType(InputType.TYPE_CLASS_NUMBER);
        etRemark = ((TextBox) findViewById(R.id.etRemark)).getEditText();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's resultCode 1 is handled; a cancelled or other result leaves the
        // employee unchanged.
        if ((requestCode == 1) && (resultCode == 1)) {
            Employee employee = (Employee) data.getSerializableExtra("employee");
            auto_employee.setText(employee.getName());
            //设置变量赋值
            mEmployeeID = employee.getEmployeeID();
            mEmployeeName = employee.getName();
            mOrganizationID = employee.getOrgID();
            auto_employee.performCompletion();
            // Bank info is fetched for the new employee, even the logged-in one, and the reply
            // overwrites the account fields.
            getBankInfoByEmployeeID();
        }
    }
}
