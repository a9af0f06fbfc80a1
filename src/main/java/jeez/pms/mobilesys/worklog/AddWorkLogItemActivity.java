/*
 * Edits one work-log entry, filled from the passed item or starting with the current date and
 * time. The time field is set only through the date dialog. Saving requires an event, then builds
 * XML from the six fields and parses it back through XmlHelper into a WorkLogItem, which is
 * returned. If that parse throws, the message is shown and the screen stays open.
 */
package jeez.pms.mobilesys.worklog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import jeez.pms.bean.WorkLogItem;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.BaseActivity;
import jeez.pms.mobilesys.R;

/**
 * One work-log entry: new (no extra) or edited ("worklogItem"). Returns result 2 with the entry
 * under "worklogItem".
 */
public class AddWorkLogItemActivity extends BaseActivity {
    /**
     * Set to this activity, for the date dialog.
     */
    private Context cxt;
    private EditText et_time, et_event, et_followevent, et_result, et_location, et_remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_worklog_item);
        cxt = this;
        ((TextView) findViewById(R.id.titlestring)).setText("工作事项");
        et_time = (EditText) findViewById(R.id.et_time);
        et_event = (EditText) findViewById(R.id.et_event);
        et_followevent = (EditText) findViewById(R.id.et_followevent);
        et_result = (EditText) findViewById(R.id.et_result);
        et_location = (EditText) findViewById(R.id.et_location);
        et_remark = (EditText) findViewById(R.id.et_remark);
        WorkLogItem item = (WorkLogItem) getIntent().getSerializableExtra("worklogItem");
        if (item != null) {
            et_time.setText(item.getTime());
            et_event.setText(item.getEvent());
            et_followevent.setText(item.getFollowevent());
            et_result.setText(item.getResult());
            et_location.setText(item.getLocation());
            et_remark.setText(item.getRemark());
        } else {
            // getNowDate and getNowTime come from BaseActivity.
            et_time.setText(getNowDate() + " " + getNowTime());
        }
        // Not focusable, so no keyboard opens. A tap shows the date dialog instead.
        et_time.setFocusable(false);
        et_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showdatedialog(et_time, cxt);
            }
        });
        findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bt_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Only the event is required, and text of only spaces counts as empty.
        if (TextUtils.isEmpty(et_event.getText().toString().trim())) {
            alert("请填写工作事项");
            return;
        }
        String xml = "<WorkLogItem>" + tag("Time", et_time) + tag("Event", et_event) + tag("Followevent", et_followevent)
                + tag("Result", et_result) + tag("Location", et_location) + tag("Remark", et_remark) + "</WorkLogItem>";
        try {
            Intent intent = new Intent();
            // Building the entry from XML means any parse error lands in the catch, where it is
            // shown, and the screen stays open.
            intent.putExtra("worklogItem", XmlHelper.read(xml, WorkLogItem.class));
            setResult(2, intent);
            finish();
        } catch (Exception e) {
            alert(e.getMessage());
        }
    }

    /**
     * The text is trimmed and escaped, so characters such as < or & typed by the user do not break
     * the XML parsed in save.
     */
    private static String tag(String name, EditText field) {
        return "<" + name + ">" + CommonHelper.escapeXml(field.getText().toString().trim()) + "</" + name + ">";
    }
}
