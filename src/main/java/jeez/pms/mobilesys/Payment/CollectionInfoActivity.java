/*
 * Shows one collection record passed as the serializable extra "item". The record is turned into
 * XML, and each leaf element becomes a row. Four known field names are swapped for their Chinese
 * labels.
 */
package jeez.pms.mobilesys.Payment;

import android.os.Bundle;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jeez.pms.common.CommonHelper;
import jeez.pms.mobilesys.DetailRowsActivity;

/** One collection record (extra "item", a TradeRecordBean): each of its values on a row. */
public class CollectionInfoActivity extends DetailRowsActivity {
    /**
     * Matches an element with no nested tags, and the backreference makes the closing name equal
     * the opening one: <Amount>12.5</Amount> gives group 1 "Amount" and group 2 "12.5".
     */
    private static final Pattern FIELD = Pattern.compile("<([A-Za-z_][A-Za-z0-9_]*)>([^<]*)</\\1>");
    private static final String[][] LABELS = {{"OrderNo", "订单号"}, {"CustomerName", "客户"}, {"Amount", "金额"}, {"MerchantNo", "商户号"}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titlestring.setText("收款详情");
        Serializable item = getIntent().getSerializableExtra("item");
        if (item == null) {
            alert("没有收款记录");
            return;
        }
        Matcher m = FIELD.matcher(CommonHelper.toXml(item));
        while (m.find()) {
            String label = m.group(1);
            for (String[] l : LABELS) {
                // A field name not in the table keeps its raw tag as the label.
                if (l[0].equals(label)) label = l[1];
            }
            addRow(label, m.group(2));
        }
    }
}
