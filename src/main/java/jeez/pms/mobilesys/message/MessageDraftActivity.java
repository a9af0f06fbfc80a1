/*
 * Lists SMS drafts and lets the user reopen or delete one. load queries MessageDb for "draft" rows
 * and closes the shared database right after. A delete, or coming back to this screen through
 * onRestart, calls reload so the list matches the table again. A tap passes the draft to
 * SendMessageActivity as "messagedraft" and closes this list.
 */
package jeez.pms.mobilesys.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import jeez.pms.bean.Message;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.MessageDb;
import jeez.pms.mobilesys.ListPickerActivity;

/** SMS drafts kept in MessageDb ("draft"): a tap reopens one in SendMessageActivity, a long press deletes it. */
public class MessageDraftActivity extends ListPickerActivity<Message> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The draft at the pressed position, held final so the dialog's listener can
                // delete it later.
                final Message message = shown.get(position);
                new AlertDialog.Builder(cxt).setMessage("删除该草稿？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new MessageDb().delete(message.get_id());
                                // The database is closed after each use, as in load.
                                DatabaseManager.getInstance().closeDatabase();
                                reload();
                            }
                        }).setNegativeButton("取消", null).show();
                // Returning true consumes the long press, so no ordinary tap follows it.
                return true;
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        reload();
    }

    @Override
    protected String title() {
        return "草稿箱";
    }

    @Override
    protected List<Message> load() {
        List<Message> list = new MessageDb().query("draft");
        DatabaseManager.getInstance().closeDatabase();
        return list;
    }

    @Override
    protected String label(Message item) {
        // A null recipient or content shows as empty text instead of "null".
        return (item.getRecpientName() == null ? "" : item.getRecpientName()) + "\n"
                + (item.getContent() == null ? "" : item.getContent());
    }

    @Override
    protected void onPicked(Message item) {
        Intent intent = new Intent(cxt, SendMessageActivity.class);
        intent.putExtra("messagedraft", item);
        startActivity(intent);
        finish();
    }
}
