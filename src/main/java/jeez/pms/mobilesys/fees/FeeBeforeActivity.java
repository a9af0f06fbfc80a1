package jeez.pms.mobilesys.fees;

import android.os.Bundle;
import android.widget.TextView;

import jeez.pms.asynctask.GetFeeAmountAsync;
import jeez.pms.bean.FeeBeforeBean;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.DetailRowsActivity;

/** Prepayment of a customer (extras "CustomerID", "ClientCode"): GetFeeAmount's PreAmount and ForeAmount. */
public class FeeBeforeActivity extends DetailRowsActivity {
    private TextView tv_pre, tv_fore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titlestring.setText("预收款");
        addRow("客户编号", getIntent().getStringExtra("ClientCode"));
        tv_pre = addRow("预收款", "");
        tv_fore = addRow("预存款", "");
        loading(cxt, "正在加载...");
        GetFeeAmountAsync task = new GetFeeAmountAsync(cxt, getIntent().getIntExtra("CustomerID", 0));
        task.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object e) {
                hideLoadingBar();
                try {
                    FeeBeforeBean bean = XmlHelper.deEquipmentFeeBeforeAmountSerialize(e.toString());
                    tv_pre.setText("预收款：" + amount(bean.getPreAmount()));
                    tv_fore.setText("预存款：" + amount(bean.getForeAmount()));
                } catch (Exception ex) {
                    alert("数据解析失败");
                }
            }
        });
        task.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object e) {
                hideLoadingBar();
                alert(String.valueOf(e));
            }
        });
        task.execute();
    }

    private static String amount(String value) {
        return (value == null || value.length() == 0 ? "0" : value) + "元";
    }
}
