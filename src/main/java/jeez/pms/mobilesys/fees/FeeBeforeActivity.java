/*
 * Shows a customer's advance-receipt and prepaid balances. onCreate first adds the rows with empty
 * values. An AsyncTask then calls GetPreAndForePayAmount in the background and returns either a
 * FeeBeforeBean or an error string. onPostExecute tells the two apart by type and either fills the
 * two rows through amount or alerts the message.
 */
package jeez.pms.mobilesys.fees;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.HashMap;

import jeez.pms.bean.FeeBeforeBean;
import jeez.pms.bean.ResponseResult;
import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.DetailRowsActivity;

import org.ksoap2.serialization.SoapObject;

/**
 * Prepayment of a customer (extras "CustomerID", "ClientCode", from CustomerInfoActivity2's
 * prepayment row): the PreAmount (预收款) and ForeAmount (预存款) of GetPreAndForePayAmount, the
 * call that row's own amount comes from.
 */
public class FeeBeforeActivity extends DetailRowsActivity {
    /**
     * Kept so the background result can fill rows that were created empty.
     */
    private TextView tv_pre, tv_fore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titlestring.setText("预收款");
        addRow("客户编号", getIntent().getStringExtra("ClientCode"));
        tv_pre = addRow("预收款", "");
        tv_fore = addRow("预存款", "");
        loading(cxt, "正在加载...");
        // Final so the anonymous task can read it; it carries the database, the user and the
        // CustomerID extra, which is 0 if missing.
        final HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DbName", CommonHelper.getConfigSingleStringKey(cxt, "DbNumber"));
        map.put("UserID", CommonHelper.getConfigSingleIntKey(cxt, "UserID"));
        map.put("CustomerId", getIntent().getIntExtra("CustomerID", 0));
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                try {
                    SoapObject result = ServiceHelper.Invoke("GetPreAndForePayAmount", map, cxt);
                    // A null result, or one with no properties, is treated as an empty reply.
                    String xml = result == null || result.getPropertyCount() == 0 ? "" : result.getProperty(0).toString();
                    if (TextUtils.isEmpty(xml)) {
                        return "服务器没有返回数据";
                    }
                    ResponseResult response = XmlHelper.deResponseResultSerialize(xml);
                    if (!response.isSuccess()) {
                        return response.getErrorMessage();
                    }
                    // The ResponseResult's text is then parsed as the amount bean.
                    return XmlHelper.deEquipmentFeeBeforeAmountSerialize(response.toString());
                } catch (Exception e) {
                    // Any exception, from the network or from parsing, becomes the same generic
                    // message.
                    return "网络异常，请稍后重试";
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                hideLoadingBar();
                // The result is either the bean or a message string, and instanceof picks the
                // path.
                if (result instanceof FeeBeforeBean) {
                    tv_pre.setText("预收款：" + amount(((FeeBeforeBean) result).getPreAmount()));
                    tv_fore.setText("预存款：" + amount(((FeeBeforeBean) result).getForeAmount()));
                } else {
                    alert(String.valueOf(result));
                }
            }
        }.execute();
    }

    /** as the prepayment row shows it: rounded, with 元 */
    private static String amount(String value) {
        try {
            // An empty value reads as 0; "1234.5" is parsed to 1234.5 before getRemainAmount and
            // gets 元 appended, while text that isn't a number shows "0元".
            return CommonUtils.getRemainAmount(Double.parseDouble(TextUtils.isEmpty(value) ? "0" : value)) + "元";
        } catch (NumberFormatException e) {
            return "0元";
        }
    }
}
