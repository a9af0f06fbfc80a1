/*
 * Shows one text in full and, when the caller allows it, lets it be edited and returned. In
 * read-only mode the field becomes plain display and no save button appears. In editable mode a
 * positive TextMaxLength adds a length limit and an n/max counter, and 保存 sends the trimmed text
 * back together with the group and child positions it received.
 */
package jeez.pms.mobilesys.undertakecheck;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;

/**
 * One text of a check item, shown in full (extras "title", "text", "editable", "TextMaxLength",
 * "groupPosition", "childPosition"). When editable, "保存" returns result 1 with "notqualdes" and
 * the positions.
 */
public class DetailTextActivity extends BaseActivity {
    private EditText et_text;
    private TextView tv_count;
    /**
     * A value of 0 or less (0 when the extra is missing) means no limit and no counter.
     */
    private int maxLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_detail_text);
        final Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        ((TextView) findViewById(R.id.titlestring)).setText(title == null ? "" : title);
        et_text = (EditText) findViewById(R.id.et_text);
        tv_count = (TextView) findViewById(R.id.tv_count);
        CharSequence text = intent.getCharSequenceExtra("text");
        et_text.setText(text == null ? "" : text);
        boolean editable = intent.getBooleanExtra("editable", false);
        maxLength = intent.getIntExtra("TextMaxLength", 0);
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (!editable) {
            // With no key listener the text cannot be typed over but stays displayed.
            et_text.setKeyListener(null);
            et_text.setFocusable(false);
            tv_count.setVisibility(View.GONE);
            // Returns before the confirm button is set up, so a read-only screen can only be
            // closed.
            return;
        }
        if (maxLength > 0) {
            // LengthFilter rejects input past maxLength, so the counter never exceeds its limit.
            et_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            et_text.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    count();
                }
            });
            // Shows the count for the preset text before any edit.
            count();
        } else {
            tv_count.setVisibility(View.GONE);
        }
        TextView tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_confirm.setText("保存");
        tv_confirm.setVisibility(View.VISIBLE);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Trimmed text. The counter showed the untrimmed length, so the returned text can
                // be shorter than that count.
                data.putExtra("notqualdes", et_text.getText().toString().trim());
                // Positions are echoed back unchanged, or as 0 if the caller sent none.
                data.putExtra("groupPosition", intent.getIntExtra("groupPosition", 0));
                data.putExtra("childPosition", intent.getIntExtra("childPosition", 0));
                setResult(1, data);
                finish();
            }
        });
    }

    private void count() {
        tv_count.setText(et_text.length() + "/" + maxLength);
    }
}
