package jeez.pms.chat.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import jeez.pms.chat.entity.ChatMsgEntity;

/** Dialogs of the chat screen. */
public class DialogUtils {

    /** message that makes the chat screen close */
    public static final int MSG_EXIT = 11;

    /**
     * The group was dissolved: says so and, on OK, marks the group as left and asks the chat
     * screen to close; the unsent message (may be null) is dropped.
     */
    public static void showExitGroupDialog(Context context, final Handler handler, int groupID, ChatMsgEntity unsent) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage("该群组已解散")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.Flag_Eixt_Or_Dissolve_Group = 1;
                        handler.sendEmptyMessage(MSG_EXIT);
                    }
                }).show();
    }
}
