package jeez.pms.mobilesys.Payment;

import android.os.Bundle;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jeez.pms.common.CommonHelper;
import jeez.pms.mobilesys.DetailRowsActivity;

/** One collection record (extra "item", a TradeRecordBean): each of its values on a row. */
public class CollectionInfoActivity extends DetailRowsActivity {
    private static final Pattern FIELD = Pattern.compile("<([A-Za-z_][A-Za-z0-9_]*)>([^<]*)</\\1>");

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
            addRow(m.group(1), m.group(2));
        }
    }
}
