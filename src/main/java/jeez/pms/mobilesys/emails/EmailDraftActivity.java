/*
 * Lists the mail drafts kept in the local EmailDb and manages them. load queries the "draft" rows,
 * and label shows the subject above the inner recipients. A tap reopens the draft in the send
 * screen, and a long press deletes it after confirmation. reload runs after a delete and in
 * onRestart, so the list follows the database.
 */
package jeez.pms.mobilesys.emails;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import jeez.pms.bean.Email;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.EmailDb;
import jeez.pms.mobilesys.ListPickerActivity;

/** Mail drafts kept in EmailDb ("draft"): a tap reopens one in SendEmailActivity, a long press deletes it. */
public class EmailDraftActivity extends ListPickerActivity<Email> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Email email = shown.get(position);
                new AlertDialog.Builder(cxt).setMessage("删除该草稿？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new EmailDb().delete(email.get_id());
                                // Each database use is followed by closeDatabase, here and in
                                // load.
                                DatabaseManager.getInstance().closeDatabase();
                                reload();
                            }
                        }).setNegativeButton("取消", null).show();
                // Returning true consumes the long press, so it doesn't also count as the tap that
                // opens the draft.
                return true;
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Drafts are read again whenever the screen comes back into view, so changes made
        // elsewhere show up.
        reload();
    }

    @Override
    protected String title() {
        return "草稿箱";
    }

    @Override
    protected List<Email> load() {
        List<Email> list = new EmailDb().query("draft");
        DatabaseManager.getInstance().closeDatabase();
        return list;
    }

    @Override
    protected String label(Email item) {
        // A null or empty subject shows as "(无主题)".
        String subject = item.getSubject() == null || item.getSubject().length() == 0 ? "(无主题)" : item.getSubject();
        return subject + "\n" + (item.getInnerNames() == null ? "" : item.getInnerNames());
    }

    @Override
    protected void onPicked(Email item) {
        Intent intent = new Intent(cxt, SendEmailActivity.class);
        intent.putExtra("emaildraft", item);
        startActivity(intent);
        // The draft screen replaces this list rather than returning to it.
        finish();
    }
}
