package jeez.pms.chat.activity;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.chat.utils.CommonUtils;
import jeez.pms.mobilesys.ListPickerActivity;

/**
 * The chat conversations with their unread counts (sortdatas, read by ChatActivity to total the
 * unread messages of the other conversations); a tap opens the conversation.
 */
public class MessageQueueActivity extends ListPickerActivity<MessageQueueActivity.MessageQueue> {
    public static List<MessageQueue> sortdatas = new ArrayList<MessageQueue>();

    /** one conversation: group, its type and name, and how many messages are unread */
    public static class MessageQueue {
        private int GroupID;
        private int GroupType;
        private String GroupName;
        private int NotReadCount;

        public MessageQueue(int groupID, int groupType, String groupName, int notReadCount) {
            GroupID = groupID;
            GroupType = groupType;
            GroupName = groupName;
            NotReadCount = notReadCount;
        }

        public int getGroupID() {
            return GroupID;
        }

        public int getGroupType() {
            return GroupType;
        }

        public String getGroupName() {
            return GroupName;
        }

        public int getNotReadCount() {
            return NotReadCount;
        }
    }

    @Override
    protected String title() {
        return "消息";
    }

    @Override
    protected List<MessageQueue> load() {
        return new ArrayList<MessageQueue>(sortdatas);
    }

    @Override
    protected String label(MessageQueue item) {
        return item.getGroupName() + (item.getNotReadCount() > 0 ? "  (" + item.getNotReadCount() + ")" : "");
    }

    @Override
    protected void onPicked(MessageQueue item) {
        CommonUtils.Current_GroupType = item.getGroupType();
        Intent intent = new Intent(cxt, ChatActivity.class);
        intent.putExtra("GroupID", item.getGroupID());
        intent.putExtra("GroupName", item.getGroupName());
        startActivity(intent);
    }
}
