/*
 * Subclasses call onCreate first, which inflates the shared layout and looks up its parts, then
 * add rows with addRow and buttons with addButton; the back button finishes the screen.
 */
package jeez.pms.mobilesys;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A screen of "label: value" rows under a title bar, with optional buttons at the bottom. */
public abstract class DetailRowsActivity extends BaseActivity {
    protected Context cxt;
    protected TextView titlestring;
    protected TextView tv_confirm;
    protected LinearLayout ll_rows;
    protected LinearLayout ll_buttons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_detail_rows_jz);
        // cxt is this activity and is used to build the added views.
        cxt = this;
        titlestring = (TextView) findViewById(R.id.titlestring);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        ll_rows = (LinearLayout) findViewById(R.id.ll_rows);
        ll_buttons = (LinearLayout) findViewById(R.id.ll_buttons);
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Rows are appended in call order, and the returned view lets callers style it further.
     */
    protected TextView addRow(String label, Object value) {
        TextView row = new TextView(cxt);
        row.setPadding(0, 8, 0, 8);
        row.setTextSize(16);
        // A null value shows as empty text after the full-width colon, e.g. "电话：".
        row.setText(label + "：" + (value == null ? "" : value));
        ll_rows.addView(row);
        return row;
    }

    protected Button addButton(String text, View.OnClickListener listener) {
        Button button = new Button(cxt);
        button.setText(text);
        button.setOnClickListener(listener);
        // Zero width with weight 1 makes all buttons share the bottom row equally.
        ll_buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }
}
