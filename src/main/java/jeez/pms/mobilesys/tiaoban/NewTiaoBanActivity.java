/*
 * Fills the hooks of WorkflowBillActivity for a shift-swap bill. initForm wires the fields,
 * fillBill loads a stored bill's XML into them, billXml validates and serializes them, and
 * saveToServer posts that XML. The swap lines live in items: they are edited in
 * AddTiaoBanItemActivity and come back through onActivityResult, which adds or replaces a line and
 * redraws the list with showItems. editable() gates every change, so lines of a bill that cannot
 * be edited still open, but only for viewing.
 */
package jeez.pms.mobilesys.tiaoban;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.Employee;
import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.TiaoBanItem;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.R;
import jeez.pms.mobilesys.WorkerSelectActivity;
import jeez.pms.mobilesys.WorkflowBillActivity;

import org.ksoap2.serialization.SoapObject;

/**
 * Shift-swap request (调班, module 2272484): applicant, date, reason and the swap lines made with
 * AddTiaoBanItemActivity; new ones are submitted with AddTiaoBan, open ones go through the
 * workflow.
 */
public class NewTiaoBanActivity extends WorkflowBillActivity {
    private static final int ENTITY = 2272484;
    /**
     * Request codes. Adding and editing both receive AddTiaoBanItemActivity results and are told
     * apart only by these codes.
     */
    private static final int PICK_EMPLOYEE = 1, ADD_ITEM = 11, EDIT_ITEM = 12;
    private EditText et_employee, et_date, et_reason;
    private LinearLayout ll_items;
    /**
     * Applicant id sent with the bill. It starts as the logged-in employee and changes through the
     * picker or a loaded bill.
     */
    private int mEmployeeID;
    private final List<TiaoBanItem> items = new ArrayList<TiaoBanItem>();
    /**
     * Index of the line opened from its row, or -1 before any row has been opened.
     */
    private int editing = -1;

    /** the bill as the server keeps it */
    static class TiaoBan {
        /**
         * These fields are written only by billXml and read only by fillBill, through
         * CommonHelper.toXml and XmlHelper.read.
         */
        private int MsgID;
        private int BillID;
        private int EmployeeID;
        private String EmployeeName;
        private String ApplyDate;
        private String Reason;
        private List<TiaoBanItem> TiaoBanItems;
    }

    @Override
    protected int entityID() {
        return ENTITY;
    }

    @Override
    protected String billTitle() {
        return "调班申请";
    }

    @Override
    protected int formLayout() {
        return R.layout.activity_new_tiaoban;
    }

    @Override
    protected void initForm(View form) {
        et_employee = (EditText) form.findViewById(R.id.et_tiaoban_employee);
        et_date = (EditText) form.findViewById(R.id.et_tiaoban_date);
        et_reason = (EditText) form.findViewById(R.id.et_tiaoban_reason);
        ll_items = (LinearLayout) form.findViewById(R.id.ll_items);
        mEmployeeID = CommonHelper.getConfigSingleIntKey(this, Config.EMPLOYEEID);
        et_employee.setText(CommonHelper.getConfigSingleStringKey(this, "Contact"));
        et_date.setText(getNowDate().trim()); // getNowDate() ends with the space before a time
        // Not focusable, so a tap runs the click handler below (picker or date dialog) instead of
        // opening a keyboard.
        et_employee.setFocusable(false);
        et_date.setFocusable(false);
        et_employee.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!editable()) return;
                Intent in = new Intent(cxt, WorkerSelectActivity.class);
                in.putExtra("param", "single");
                startActivityForResult(in, PICK_EMPLOYEE);
            }
        });
        et_date.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editable()) selectDateDialog(et_date, cxt);
            }
        });
        form.findViewById(R.id.tv_additem).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editable()) startActivityForResult(new Intent(cxt, AddTiaoBanItemActivity.class), ADD_ITEM);
            }
        });
    }

    private boolean editable() {
        // Editing is allowed unless ReadOnly is 1, and only for a new bill (mBillID 0) or when
        // type is 1.
        return ReadOnly != 1 && (mBillID == 0 || type == 1);
    }

    private void showItems() {
        // The rows are rebuilt from scratch, so each row's captured index matches its place in
        // items again after a removal.
        ll_items.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TiaoBanItem item = items.get(i);
            TextView row = new TextView(cxt);
            row.setPadding(0, 8, 0, 8);
            row.setText(item.getEmployeeName() + "  " + item.getBeforeDate() + " " + nz(item.getBefore()) + " → "
                    + item.getAfterDate() + " " + nz(item.getAfter()));
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    editing = index;
                    Intent in = new Intent(cxt, AddTiaoBanItemActivity.class);
                    in.putExtra("tiaobanItem", items.get(index));
                    // A line of a bill that cannot be edited still opens, flagged with type 1.
                    if (!editable()) in.putExtra("type", 1);
                    startActivityForResult(in, EDIT_ITEM);
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    if (!editable()) return false;
                    new AlertDialog.Builder(cxt).setMessage("删除该明细？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes by the captured index and then rebuilds, so the
                                    // other rows get fresh indexes.
                                    items.remove(index);
                                    showItems();
                                }
                            }).setNegativeButton("取消", null).show();
                    return true;
                }
            });
            ll_items.addView(row);
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    @Override
    protected String billXml() {
        // Returns null after an alert when no applicant is set or there are no lines; otherwise it
        // returns the serialized bill.
        if (TextUtils.isEmpty(et_employee.getText().toString())) {
            alert("请选择申请人");
            return null;
        }
        if (items.isEmpty()) {
            alert("请添加调班明细");
            return null;
        }
        TiaoBan bill = new TiaoBan();
        bill.MsgID = mMsgID;
        bill.BillID = mBillID;
        bill.EmployeeID = mEmployeeID;
        bill.EmployeeName = et_employee.getText().toString();
        bill.ApplyDate = et_date.getText().toString();
        bill.Reason = et_reason.getText().toString().trim();
        // The list itself is handed to the bill, not a copy.
        bill.TiaoBanItems = items;
        return CommonHelper.toXml(bill);
    }

    @Override
    protected void fillBill(String xml) throws Exception {
        // Replaces items wholesale; a bill without a line list shows no lines.
        TiaoBan bill = XmlHelper.read(xml, TiaoBan.class);
        mEmployeeID = bill.EmployeeID;
        et_employee.setText(bill.EmployeeName);
        et_date.setText(bill.ApplyDate);
        et_reason.setText(bill.Reason);
        items.clear();
        if (bill.TiaoBanItems != null) items.addAll(bill.TiaoBanItems);
        showItems();
    }

    @Override
    protected void saveToServer(final String xml) {
        // The SOAP call runs on a worker thread, and both outcomes are delivered on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
                map.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
                map.put("Value", xml);
                String reply = null;
                String error = null;
                try {
                    SoapObject result = ServiceHelper.Invoke("AddTiaoBan", map, cxt);
                    ResponseResult response = XmlHelper.deResponseResultSerialize(result.getProperty(0).toString());
                    // On success the reply passed on is response.toString(). Any exception,
                    // including a missing result property, becomes the fixed network message.
                    if (response.isSuccess()) reply = response.toString();
                    else error = response.getErrorMessage();
                } catch (Exception e) {
                    error = "网络异常，请稍后重试";
                }
                final String ok = reply, fail = error;
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (fail != null) failed.doEvent(this, fail);
                        else onSubmitted(ok);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_EMPLOYEE) {
            // The employee picker answers with result code 1.
            if (resultCode == 1 && data != null) {
                Employee employee = (Employee) data.getSerializableExtra("employee");
                if (employee != null) {
                    mEmployeeID = employee.getEmployeeID();
                    et_employee.setText(employee.getName());
                }
            }
            return;
        }
        if (requestCode == ADD_ITEM || requestCode == EDIT_ITEM) {
            if (resultCode == AddTiaoBanItemActivity.resultcode && data != null) {
                TiaoBanItem item = (TiaoBanItem) data.getSerializableExtra("tiaobanItem");
                // An edit with a still-valid index replaces that line. Otherwise the returned line
                // is appended, so an edit whose index is gone becomes a new line.
                if (requestCode == EDIT_ITEM && editing >= 0 && editing < items.size()) items.set(editing, item);
                else items.add(item);
                showItems();
            }
            return;
        }
        // Other request codes are left to WorkflowBillActivity.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
