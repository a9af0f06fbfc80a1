/*
 * Backs a list of employees assigned to a service, with one inflated row per entry where a
 * percentage weight is edited and, when the acceptance flag is 1, start, finish and pause times
 * plus notes. Every edit goes through a TextWatcher that writes straight back into the
 * ServiceEmployee held in mEmployees, so the shared list itself carries the result. The weight is
 * turned into a share of mAmount. The time fields feed caiculateTime, which fills the pause length
 * or the work length in minutes, and a pause-length change in turn recomputes the work length.
 * Rows are removed through a confirmation dialog that shrinks the list and notifies the Handler.
 */
package jeez.pms.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jeez.pms.bean.ServiceEmployee;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.chat.utils.ToastUtil;
import jeez.pms.mobilesys.R;
import jeez.pms.view.CommonDialog;
import jeez.pms.view.TextBox4;

/**
 * 描述 : 服务添加员工的适配器
 */
public class ServiceEmployeeAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, show toasts and open the time pickers and the delete dialog.
     */
    private Context mContext;

    /**
     * The caller's list, stored by reference, so the watchers and the delete dialog change the
     * caller's data directly.
     */
    public List<ServiceEmployee> mEmployees;

    /**
     * Read when a row is built to enable the weight field and the acceptance section, and again at
     * long-click time to decide whether deletion is allowed.
     */
    private boolean mIsCanEdit;

    /**
     * Only set through setIsUpdate and false until then; for types 1 to 3 it chooses between
     * keeping each stored amount and recomputing it from mAmount.
     */
    private boolean mIsUpdate;

    /**
     * Types 1, 2 and 3 share one loading path, and 2 and 3 always lock the weight; 0 and any other
     * value always recompute amounts; deletion is allowed for 0, and for 1 only when editable.
     */
    private int mType;

    /**
     * Each row's amount is this total times its weight divided by 100, read at the moment a
     * watcher fires.
     */
    private double mAmount; // 分摊的金额

    /**
     * Receives message 1 after a deletion; when null, long-press deletion is turned off.
     */
    private Handler mHandler;

    /**
     * Only the value 1 shows the acceptance fields.
     */
    private int yanShou = 0; // 是不是 验收传来的服务


    /**
     * mIsUpdate is not set here, so it stays false until setIsUpdate is called.
     */
    public ServiceEmployeeAdapter(Context context, List<ServiceEmployee> lists, int type, double amount, Handler handler, boolean iscanEdit, int YanShou) {
        mContext = context;
        mEmployees = lists;
        mType = type;
        mAmount = amount;

        mHandler = handler;
        mIsCanEdit = iscanEdit;
        yanShou = YanShou;
    }

    @Override
    public int getCount() {
        return mEmployees.size();
    }

    @Override
    public Object getItem(int i) {
        return mEmployees.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so ids shift after an entry is deleted.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        // A new row is inflated on every call and convertView is ignored, so each row gets its own
        // watchers bound to this emp and position; reusing convertView would add a second set of
        // watchers on top of an earlier row's.
        View item = LayoutInflater.from(mContext).inflate(R.layout.item_service_employee, null);
        final ServiceEmployee emp = mEmployees.get(position);

        // A null entry yields an empty inflated row whose tag is null.
        if (emp != null) {

            LinearLayout llServiceEmp = (LinearLayout) item.findViewById(R.id.ll_service_emp);
            TextView tvEmpName = (TextView) item.findViewById(R.id.tv_emp_name); // 工程师名字
            final EditText etEmpWeight = (EditText) item.findViewById(R.id.et_emp_weight); // 输入工程师百分比
            final TextView tvEmpAmount = (TextView) item.findViewById(R.id.tv_emp_amount); // 算出的金额字段

            final LinearLayout llyanshou = (LinearLayout) item.findViewById(R.id.ll_yanshou); // 验收布局
            TextBox4 tvBeginTime = (TextBox4) item.findViewById(R.id.tb_begin_time);
            final EditText editBeginTime = tvBeginTime.getEditText();
            ImageView ivBeginTime = (ImageView) item.findViewById(R.id.iv_begin_time);
            TextBox4 tvEndTime = (TextBox4) item.findViewById(R.id.tb_end_time);
            final EditText editEndTime = tvEndTime.getEditText();
            ImageView ivEndTime = (ImageView) item.findViewById(R.id.iv_end_time);
            final EditText etWorkLong = (EditText) item.findViewById(R.id.et_wordlong);
            TextBox4 tvHoldTime = (TextBox4) item.findViewById(R.id.tb_hold_time);
            final EditText editHoldStartTime = tvHoldTime.getEditText();
            ImageView ivHoldTime = (ImageView) item.findViewById(R.id.iv_hold_time);
            TextBox4 tvUnHoldTime = (TextBox4) item.findViewById(R.id.tb_unhold_time);
            final EditText editHoldEndTime = tvUnHoldTime.getEditText();
            ImageView ivUnHold = (ImageView) item.findViewById(R.id.iv_unhold_time);

            final EditText etHoldLong = (EditText) item.findViewById(R.id.et_holdlong);
            final EditText etContent = (EditText) item.findViewById(R.id.et_content);
            final EditText etResult = (EditText) item.findViewById(R.id.et_result);


            // Watchers are attached before the fields are filled further down, so those initial
            // setText calls also run them and write back into emp.
            etEmpWeight.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String weight = editable.toString();
                    if (!TextUtils.isEmpty(weight)) {
                        // Example: "12.345" has its dot at 2 and length 6, and 6 - 2 = 4 > 3, so
                        // it becomes "12.34"; setText re-enters this watcher with the short text,
                        // which computes and stores, and then the outer call goes on with the same
                        // string.
                        if (weight.contains(".") && weight.length() - weight.indexOf(".") > 3)  { // 最多保留两位小数
                            weight = weight.substring(0, weight.indexOf(".") + 3);
                            etEmpWeight.setText(weight);
                            etEmpWeight.setSelection(weight.length());
                        }

                        double sumProduct;
                        try {
                            // Text such as a lone "." does not parse, and emp is left as it was.
                            sumProduct = mAmount * Double.parseDouble(weight);
                        } catch (NumberFormatException e) {
                            return;
                        }
                        // Example: mAmount 200 and weight "25" give 5000, and 50 is passed to the
                        // helper; its string is parsed back, so the stored amount and the shown
                        // text match.
                        String result = CommonUtils.getRemainTwoDecimal2(sumProduct / 100);
                        emp.setWeight(weight);
                        emp.setAmount(Double.parseDouble(result));
                        tvEmpAmount.setText(result);
                        // Writes the same object back into its own slot.
                        mEmployees.set(position, emp);
                    } else {
                        // A cleared field counts as weight "0" with amount 0.
                        emp.setWeight("0");
                        emp.setAmount(0.00);
                        tvEmpAmount.setText("0.00");
                        mEmployees.set(position, emp);
                    }

                }
            });

            ivBeginTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker writes into editBeginTime, which fires the watcher below.
                    CommonUtils.selectTimeDialog(editBeginTime, mContext);
                }
            });
            editBeginTime.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    String endTime = editEndTime.getText().toString();
                    if (!TextUtils.isEmpty(endTime)) {
                        String startTime = editable.toString();
                        if (!TextUtils.isEmpty(startTime)) {
                            // When compareDate returns true, the toast treats the start as later
                            // than the finish; clearing the field re-enters this watcher with
                            // empty text, which skips the check.
                            if (CommonUtils.compareDate(startTime, endTime)) {
                                ToastUtil.toastShort(mContext, "开工时间不能大于完工时间");
                                editBeginTime.setText("");
                            } else {
                                // Work length becomes this span minus whatever pause length is
                                // currently typed.
                                caiculateTime(startTime, endTime, etWorkLong, etHoldLong);
                            }
                        }
                    }
                    // Read back from the field after any clearing, so a rejected start is stored
                    // as empty.
                    emp.setBeginDate(editBeginTime.getText().toString());
                }
            });

            ivEndTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtils.selectTimeDialog(editEndTime, mContext);
                }
            });
            editEndTime.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String startTime = editBeginTime.getText().toString();
                    if (!TextUtils.isEmpty(startTime)) {
                        String endTime = editable.toString();
                        if (!TextUtils.isEmpty(endTime)) {
                            // Same pair check from the finish side; only the finish field is
                            // cleared.
                            if (CommonUtils.compareDate(startTime, endTime)) {
                                ToastUtil.toastShort(mContext, "完工时间不能小于开工时间");
                                editEndTime.setText("");
                            } else {
                                caiculateTime(startTime, endTime, etWorkLong, etHoldLong);
                            }
                        }
                    }
                    // Stored after any clearing, as with the start time.
                    emp.setEndDate(editEndTime.getText().toString());
                }
            });

            etWorkLong.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String workLong = editable.toString();
                    // An empty field keeps the previously stored work length; text that fails to
                    // parse is logged and ignored.
                    if (!TextUtils.isEmpty(workLong)) {
                        try {
                            emp.setWorkLong(Double.parseDouble(workLong));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            ivHoldTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtils.selectTimeDialog(editHoldStartTime, mContext);
                }
            });

            editHoldStartTime.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    String holdEndTime = editHoldEndTime.getText().toString();
                    if (!TextUtils.isEmpty(holdEndTime)) {
                        String holdStartTime = editable.toString();
                        if (!TextUtils.isEmpty(holdStartTime)) {
                            if (CommonUtils.compareDate(holdStartTime, holdEndTime)) {
                                ToastUtil.toastShort(mContext, "暂停时间不能大于取消暂停时间");
                                editHoldStartTime.setText("");
                            } else {
                                // Passing null for the work field makes caiculateTime write the
                                // span into etHoldLong, whose watcher then recomputes the work
                                // length.
                                caiculateTime(holdStartTime, holdEndTime, null, etHoldLong);
                            }
                        }
                    }
                    // Stored from the field, empty if the pair was rejected.
                    emp.setHoldTime(editHoldStartTime.getText().toString());
                }
            });

            ivUnHold.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtils.selectTimeDialog(editHoldEndTime, mContext);
                }
            });
            editHoldEndTime.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String holdStartTime = editHoldStartTime.getText().toString();
                    if (!TextUtils.isEmpty(holdStartTime)) {
                        String holdEndTime = editable.toString();
                        if (!TextUtils.isEmpty(holdEndTime)) {
                            if (CommonUtils.compareDate(holdStartTime, holdEndTime)) {
                                ToastUtil.toastShort(mContext, "取消暂停时间不能小于暂停时间");
                                editHoldEndTime.setText("");
                            } else {
                                caiculateTime(holdStartTime, holdEndTime, null, etHoldLong);
                            }
                        }
                    }
                    // Stored from the field, empty if the pair was rejected.
                    emp.setUnHoldTime(editHoldEndTime.getText().toString());
                }
            });

            etHoldLong.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String holdLong = editable.toString();
                    // An empty pause length stores nothing, so emp keeps its previous value.
                    if (!TextUtils.isEmpty(holdLong)) {
                        String beginTime = editBeginTime.getText().toString();
                        String endTime = editEndTime.getText().toString();
                        if (!TextUtils.isEmpty(beginTime) && !TextUtils.isEmpty(endTime)) {
                            // Recomputes work length as the start-to-finish span minus this new
                            // pause, e.g. a span of 150 and a pause of 30 give 120.0.
                            caiculateTime(beginTime, endTime, etWorkLong, etHoldLong);
                        }
                        try {
                            emp.setHoldLong(Double.parseDouble(holdLong));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            etContent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String content = editable.toString();
                    // Skips the write only when both the new text and the stored value are empty,
                    // so a null stored value is not turned into an empty string.
                    if (!TextUtils.isEmpty(content) || !TextUtils.isEmpty(emp.getContent())) {
                        emp.setContent(content);
                    }
                }
            });
            etResult.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String result = editable.toString();
                    // Same rule as for content: both empty means no write.
                    if (!TextUtils.isEmpty(result) || !TextUtils.isEmpty(emp.getResult())) {
                        emp.setResult(result);
                    }
                }
            });

            llServiceEmp.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press even when deletion is not allowed.
                    if (mHandler != null &&
                            ((mType == 1 && mIsCanEdit) || (mType == 0))) {
                        deletedialog(position, mContext);
                    }
                    return true;
                }
            });

            tvEmpName.setText(emp.getName());

            // Types 1 to 3 keep stored amounts unless in update mode; every other type always
            // recomputes.
            if (mType == 1 || mType == 2 || mType == 3) {
                if (!mIsUpdate) {
                    // A missing weight, or one that parses to zero, shows an empty field and 0.00.
                    if (emp.getWeight() == null || TextUtils.isEmpty(emp.getWeight())) {
                        etEmpWeight.setText("");
                        tvEmpAmount.setText("0.00");
                    } else {
                        // "0", "0.0" and "0.00" all compare equal to zero here.
                        if (Double.parseDouble(emp.getWeight()) == 0.00f) {
                            etEmpWeight.setText("");
                            tvEmpAmount.setText("0.00");
                        } else {
                            double amount = emp.getAmount();
                            etEmpWeight.setText(emp.getWeight());
                            // Setting the weight above has already run the watcher, which stored an
                            // amount recomputed from mAmount, so the stored amount is put back.
                            emp.setAmount(amount);
                            tvEmpAmount.setText(String.valueOf(emp.getAmount()));
                        }
                    }
                } else {
                    // In update mode the weight is shown unless zero, and the amount is then
                    // recomputed from the current mAmount, so a changed total refreshes every row.
                    String empWeight = "";
                    getEmpWeight:
                    {
                        if (emp.getWeight() == null || TextUtils.isEmpty(emp.getWeight())) {
                        } else {
                            empWeight = emp.getWeight();
                            if (Double.parseDouble(empWeight) == 0.00f) {
                                etEmpWeight.setText("");
                            } else {
                                etEmpWeight.setText(empWeight);
                            }
                        }
                    }

                    getEmpAmount:
                    {
                        // Only a missing weight skips this; a weight of "0" still gets amount 0.
                        // Example: mAmount 300 and weight "10" give 3000 / 100 = 30.
                        if (TextUtils.isEmpty(empWeight)) {
                            break getEmpAmount;
                        }
                        double result = mAmount * Double.parseDouble(empWeight);
                        String amount = CommonUtils.getRemainTwoDecimal2(result / 100);
                        emp.setWeight(empWeight);
                        emp.setAmount(Double.parseDouble(amount));
                        tvEmpAmount.setText(amount);
                        mEmployees.set(position, emp);
                    }
                }
            } else {
                // Same steps as the update path, run for every type other than 1 to 3 whatever
                // mIsUpdate holds.
                String empWeight = "";
                if (emp.getWeight() == null || TextUtils.isEmpty(emp.getWeight())) {
                } else {
                    empWeight = emp.getWeight();
                    if (Double.parseDouble(empWeight) == 0.00f) {
                        etEmpWeight.setText("");
                    } else {
                        etEmpWeight.setText(empWeight);
                    }
                }

                if (TextUtils.isEmpty(empWeight)) {
                } else {
                    double result = mAmount * Double.parseDouble(empWeight);
                    String amount = CommonUtils.getRemainTwoDecimal2(result / 100);
                    emp.setWeight(empWeight);
                    emp.setAmount(Double.parseDouble(amount));
                    tvEmpAmount.setText(amount);
                    mEmployees.set(position, emp);
                }
            }

            // The weight is locked for types 2 and 3, and for type 1 when editing is off.
            if (mType == 2 || mType == 3 || (mType == 1 && !mIsCanEdit)) {
                etEmpWeight.setEnabled(false);
            } else {
                etEmpWeight.setEnabled(true);
            }


            if (yanShou == 1) { // 只有验收的时候 才显示 验收的输入字段
                llyanshou.setVisibility(View.VISIBLE);
                if (!mIsCanEdit) { // 禁用这个 项
                    // The whole row goes through CommonUtils.enableListView with false.
                    CommonUtils.enableListView(item, false);
                }
                // Slashes become dashes to fit the "yyyy-MM-dd HH:mm" pattern that caiculateTime
                // parses. Each setText here fires its watcher, so the order counts: setting the
                // finish time computes the work length from the span.
                editBeginTime.setText(emp.getBeginDate().replaceAll("/", "-"));
                editEndTime.setText(emp.getEndDate().replaceAll("/", "-"));
                // A zero work length leaves the field empty rather than showing "0.0".
                if (emp.getWorkLong() != 0) {
                    etWorkLong.setText(String.valueOf(emp.getWorkLong()));
                }
                // Filling both pause times writes the pause span into etHoldLong, which recomputes
                // the work length shown above.
                editHoldStartTime.setText(emp.getHoldTime().replaceAll("/", "-"));
                editHoldEndTime.setText(emp.getUnHoldTime().replaceAll("/", "-"));
                // Setting the pause length fires its watcher, which recomputes the work length as
                // span minus this value and replaces the stored work length set above.
                if (emp.getHoldLong() != 0) {
                    etHoldLong.setText(String.valueOf(emp.getHoldLong()));
                }
                etContent.setText(emp.getContent());
                etResult.setText(emp.getResult());
            } else {
                llyanshou.setVisibility(View.GONE);
            }
        }

        // The tag is the row's entry, or null when the entry is null.
        item.setTag(emp);
        return item;
    }

    /**
     * Triggers no refresh; rows built afterwards and any later long-press check see the new value.
     */
    public void setIsCanEdit(boolean isCanEdit) {
        mIsCanEdit = isCanEdit;
    }

    /**
     * Call before rows are rebuilt to choose between keeping stored amounts and recomputing them
     * for types 1 to 3.
     */
    public void setIsUpdate(boolean isUpdate) {
        mIsUpdate = isUpdate;
    }

    /**
     * Watchers already attached read the new total on their next edit; shown amounts only change
     * when a weight is edited or rows are rebuilt.
     */
    public void setAmount(double amount) {
        mAmount = amount;
    }

    /**
     * The position is the one captured when the row was built; on confirm that index is removed
     * and empty message 1 is sent, and the adapter does not call notifyDataSetChanged itself.
     */
    private void deletedialog(final int position, Context context) {
        CommonDialog commonDialog = new CommonDialog(context, "您确定要删除吗？", "取消", "确定") {
            @Override
            public void onBtnRightClick() {
                mEmployees.remove(position);
                mHandler.sendEmptyMessage(1);
                dismiss();
            }

            @Override
            public void onBtnLeftClick() {
                dismiss();
            }
        };
        commonDialog.show();
    }

    /**
     * 计算 开始时间和 结束时间 的 分钟数 差值
     *
     * @param beginTime 开工时间
     * @param endTime   完工时间
     * @param etWorkLong 工作时间的输入框 ，如果不为null 也会 = 总时间 - 暂停时间
     * @param etHoldLong 暂停时间的输入框
     */
    private void caiculateTime(String beginTime, String endTime, EditText etWorkLong, EditText etHoldLong) {
        // Only null is rejected here; an empty string reaches the parser and ends in the
        // ParseException handler below.
        if (beginTime == null || endTime == null) {
            return;
        }

            // The pattern needs a dash-separated date and a 24-hour time.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date begin = null;
            try {
                begin = df.parse(beginTime);
                Date end = df.parse(endTime);


                long between = (end.getTime() - begin.getTime());//得到两者的毫秒数
                // Long division drops partial minutes before the result widens to double: 08:00 to
                // 10:30 is 9,000,000 ms, giving 150 and the text "150.0".
                double min = between / 1000 / 60; // 得到 分钟数

                if (etWorkLong == null) { // 没有工作时间输入框时 只计算暂停时长
                    // With no work field the whole span is the pause length, and etHoldLong's own
                    // watcher then updates the work length.
                    etHoldLong.setText(String.valueOf(min));
                } else {
                    String holdTime = etHoldLong.getText().toString();
                    if (!TextUtils.isEmpty(holdTime)) { // 暂停时间不 空
                        // Example: a span of 150 and a typed pause of "30" give 120.0.
                        min = min - Double.parseDouble(holdTime);
                    }
                    etWorkLong.setText(String.valueOf(min));
                }

            } catch (ParseException e) {
                // On a parse failure neither field is changed.
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }


    }

}
