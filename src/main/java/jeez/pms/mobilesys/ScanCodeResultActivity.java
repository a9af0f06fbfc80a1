/*
 * Adds a large coloured status line and, on failure, the server's message to the rows container of
 * DetailRowsActivity. A button below them closes the screen.
 */
package jeez.pms.mobilesys;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** Result of opening a door by scanning its code: success, or failure with the server's message. */
public class ScanCodeResultActivity extends DetailRowsActivity {
    /** 1 the door opened, 0 it did not */
    public static final String INTENT_KEY_RESULT_CODE = "result_code";
    /** the server's error text when it failed */
    public static final String INTENT_KEY_RESULT_MSG = "result_msg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titlestring.setText("扫码结果");
        // A missing extra, or any value other than 1, counts as failure.
        boolean ok = getIntent().getIntExtra(INTENT_KEY_RESULT_CODE, 0) == 1;
        TextView result = new TextView(cxt);
        result.setGravity(Gravity.CENTER);
        result.setTextSize(22);
        result.setPadding(0, 48, 0, 24);
        // Green for success, red for failure.
        result.setTextColor(ok ? Color.rgb(0x22, 0xAA, 0x55) : Color.rgb(0xDD, 0x33, 0x33));
        result.setText(ok ? "开门成功" : "开门失败");
        ll_rows.addView(result);
        String msg = getIntent().getStringExtra(INTENT_KEY_RESULT_MSG);
        // Shown only on failure and only when the text is non-empty, so a success never carries
        // stray text.
        if (!ok && !TextUtils.isEmpty(msg)) {
            TextView detail = new TextView(cxt);
            detail.setGravity(Gravity.CENTER);
            detail.setText(msg);
            ll_rows.addView(detail);
        }
        addButton("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
