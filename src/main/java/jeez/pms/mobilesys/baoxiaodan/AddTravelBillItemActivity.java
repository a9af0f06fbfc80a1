/*
 * Shows a form for one daily travel expense line. The form is pre-filled from an "item" extra when
 * one is passed; otherwise the start time defaults to now. onCreate builds the views first, then
 * wires the listeners and fills the data, because both later steps read the view fields. Tapping
 * the done text checks that a start time is present, parses the count and amount fields, and
 * returns a newly built ChaiLvFeiBillItem under the same "item" key with result code 2. The back
 * button closes the form without setting a result.
 */
package jeez.pms.mobilesys.baoxiaodan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import jeez.pms.bean.ChaiLvFeiBillItem;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.mobilesys.AppManager;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;
import jeez.pms.view.TextBox;

/**
 * 添加日常差旅明细
 * 
 */
public class AddTravelBillItemActivity extends BaseActivity {

    /**
     * Result code passed to setResult when the form is saved; the launching screen compares
     * against it to tell that an item came back.
     */
    public static final int resultcode = 2;
    private static final String tag = "AddTravelBillItemActivity";
    private Context cxt;
    private TextView title;
    private ImageButton btn_back;
    private TextView tv_edit;
    private int mOrganizationID;
    private EditText et_time;
    private ImageView imgbt_time;

    private EditText etBeginLocation;
    private EditText etEndTime;
    private ImageView ivEndTime;
    private EditText etEndLocation;
    private EditText etTransTool;
    private EditText etTransFee;
    private EditText etTransPersonNum;
    private EditText etStayDays;
    private EditText etStayFee;
    private EditText etOtherFeeType;
    private EditText etOtherFee;
    private EditText etBillNum;
    private EditText etRemark;
    private Intent intent;
    /**
     * The item received for editing, used only to fill the form; saving builds a separate object.
     */
    private ChaiLvFeiBillItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设定为無标题功能
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.jz_add_travel_bill_item);

        CommonHelper.initSystemBar(this);

        cxt = this;
        AppManager.getAppManager().addActivity(this);
        // initview must run first, since setlistener and filldata both use the view references it
        // assigns.
        initview();
        setlistener();
        filldata();
    }

    private void filldata() {
        Intent intent = getIntent();
        if (null != intent) {
            // When the screen is opened for a new entry this extra is absent and the cast yields
            // null, so the form keeps the defaults from initview, including the current time.
            item = (ChaiLvFeiBillItem) intent.getSerializableExtra("item");
            if (null != item) {
                et_time.setText(item.getBeginDate());
                etBeginLocation.setText(item.getBeginLocation());
                etEndTime.setText(item.getEndDate());
                etEndLocation.setText(item.getEndLocation());
                etTransTool.setText(item.getTransTool());
                // Counts are shown through string concatenation, so a stored 0 appears as "0"
                // rather than as an empty field; amounts instead go through the CommonUtils money
                // formatter.
                etTransPersonNum.setText(item.getTravelNum() + "");
                etTransFee.setText(CommonUtils.getFormatMoneyForDecimal(item
                        .getTravelAmount()));
                etStayDays.setText(item.getDormNum() + "");
                etStayFee.setText(CommonUtils.getFormatMoneyForDecimal(item
                        .getDormAmount()));
                etOtherFeeType.setText(item.getOtherFeeType());
                etOtherFee.setText(CommonUtils.getFormatMoneyForDecimal(item
                        .getOtherAmount()));
                etBillNum.setText(item.getBillCount() + "");
                etRemark.setText(item.getDescription());
            }
        }
        
    }

    private void setlistener() {
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both picker icons open the same date-time dialog, each aimed at its own field, start or
        // end.
        imgbt_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDateTimeSecondDialog(et_time, cxt);
            }
        });
        ivEndTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDateTimeSecondDialog(etEndTime, cxt);
            }
        });
        tv_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the start time is required; every other field may be left empty and becomes
                // 0 or an empty string below.
                if (!validate()) {
                    return;
                }

                // A fresh object rather than the one being edited, so every field in the result
                // comes from what is on screen now.
                ChaiLvFeiBillItem item = new ChaiLvFeiBillItem();
                item.setBeginDate(et_time.getText().toString());
                item.setBeginLocation(etBeginLocation.getText().toString());
                item.setEndDate(etEndTime.getText().toString());
                item.setEndLocation(etEndLocation.getText().toString());
                item.setTransTool(etTransTool.getText().toString());
                // An empty field means zero people, and "3" gives 3. Text that is not an integer
                // shows an alert and returns before setResult, so the user stays on the form with
                // the input intact.
                if (TextUtils.isEmpty(etTransPersonNum.getText().toString())) {
                    item.setTravelNum(0);
                } else {
                    try {
                        item.setTravelNum(Integer.parseInt(etTransPersonNum
                                .getText().toString()));
                    } catch (NumberFormatException e) {
                        alert("人数格式不正确");
                        return;
                    }
                }

                // parseDouble accepts decimal text, so "12.50" becomes 12.5. A format error alerts
                // and stops the save in the same way as the count above.
                if (TextUtils.isEmpty(etTransFee.getText().toString())) {
                    item.setTravelAmount(0.0);
                } else {
                    try {
                        item.setTravelAmount(Double.parseDouble(etTransFee
                                .getText().toString()));
                    } catch (NumberFormatException e) {
                        alert("交通费格式不正确");
                        return;
                    }
                }

                // Empty stay days become 0; otherwise the text is read as an integer.
                if (TextUtils.isEmpty(etStayDays.getText().toString())) {
                    item.setDormNum(0);
                } else {
                    item.setDormNum(Integer.parseInt(etStayDays.getText()
                            .toString()));
                }

                if (TextUtils.isEmpty(etStayFee.getText().toString())) {
                    item.setDormAmount(0.0);
                } else {
                    try {
                        item.setDormAmount(Double.parseDouble(etStayFee.getText()
                                .toString()));
                    } catch (NumberFormatException e) {
                        alert("住宿费格式不正确");
                        return;
                    }
                }

                item.setOtherFeeType(etOtherFeeType.getText().toString());
                if (TextUtils.isEmpty(etOtherFee.getText().toString())) {
                    item.setOtherAmount(0.0);
                } else {
                    try {
                        item.setOtherAmount(Double.parseDouble(etOtherFee.getText()
                                .toString()));
                    } catch (NumberFormatException e) {
                        alert("其他费用格式不正确");
                        return;
                    }
                }

                if (TextUtils.isEmpty(etBillNum.getText().toString())) {
                    item.setBillCount(0);
                } else {
                    item.setBillCount(Integer.parseInt(etBillNum.getText()
                            .toString()));
                }
                item.setDescription(etRemark.getText().toString());

                // Uses the same "item" key that filldata reads, so a returned item can be passed
                // back in to edit it again.
                Intent intent = new Intent();
                intent.putExtra("item", item);
                setResult(resultcode, intent);
                AddTravelBillItemActivity.this.finish();
            }
        });
    }

    /**
     * Alerts and returns false when the start time is blank; no other field is checked here.
     */
    private boolean validate() {
        if (TextUtils.isEmpty(et_time.getText().toString())) {
            alert("请录入时间");
            return false;
        }

        return true;
    }

    @SuppressWarnings("deprecation")
    private void initview() {

        title = (TextView) findViewById(R.id.titlestring);
        title.setText("日常差旅费明细");
        btn_back = (ImageButton) findViewById(R.id.bt_back);

        btn_back.setImageResource(R.drawable.imageback);
        btn_back.setBackgroundResource(R.drawable.btn_back_bg);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_edit.setText("完成");
        tv_edit.setVisibility(View.VISIBLE);
        // Each TextBox wraps an EditText, and the inner field is kept so its text and input type
        // can be set directly.
        et_time = ((TextBox) findViewById(R.id.et_time)).getEditText();
        // The default start time is today's date followed by the current time, both taken from
        // BaseActivity; filldata replaces it when an item is being edited.
        et_time.setText(getNowDate() + getNowTime());
        imgbt_time = ((ImageView) findViewById(R.id.imgbt_time));

        etBeginLocation = ((TextBox) findViewById(R.id.etBeginLocation))
                .getEditText();
        etEndTime = ((TextBox) findViewById(R.id.etEndTime)).getEditText();
        ivEndTime = (ImageView) findViewById(R.id.ivEndTime);
        etEndLocation = ((TextBox) findViewById(R.id.etEndLocation))
                .getEditText();
        etTransTool = ((TextBox) findViewById(R.id.etTransTool)).getEditText();
        etTransFee = ((TextBox) findViewById(R.id.etTransFee)).getEditText();
        // Money fields accept digits with a decimal point, while the person, day and bill counts
        // below use plain integer input, matching how the done handler parses each one.
        etTransFee.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etTransPersonNum = ((TextBox) findViewById(R.id.etTransPersonNum))
                .getEditText();
        etTransPersonNum.setInputType(InputType.TYPE_CLASS_NUMBER);
        etStayDays = ((TextBox) findViewById(R.id.etStayDays)).getEditText();
        etStayDays.setInputType(InputType.TYPE_CLASS_NUMBER);
        etStayFee = ((TextBox) findViewById(R.id.etStayFee)).getEditText();
        etStayFee.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etOtherFeeType = ((TextBox) findViewById(R.id.etOtherFeeType))
                .getEditText();
        etOtherFee = ((TextBox) findViewById(R.id.etOtherFee)).getEditText();
        etOtherFee.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etBillNum = ((TextBox) findViewById(R.id.etBillNum)).getEditText();
        etBillNum.setInputType(InputType.TYPE_CLASS_NUMBER);
        etRemark = ((TextBox) findViewById(R.id.etRemark)).getEditText();
    }

}
