/*
 * Loads the meeting rooms from GetMettingRoom and shows each by name. Each room is converted to a
 * SourceData before display. The tapped room's name and id go back to the caller with result code
 * 1, and the screen closes.
 */
package jeez.pms.mobilesys;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.bean.MeettingRoom;
import jeez.pms.bean.MeettingRooms;
import jeez.pms.bean.SourceData;
import jeez.pms.common.XmlHelper;

/** Meeting-room picker: GetMettingRoom; returns result 1 with "meetroomname" and "meetroomid". */
public class MeetRoomSelectActivity extends ListPickerActivity<SourceData> {

    @Override
    protected String title() {
        return "选择会议室";
    }

    @Override
    protected List<SourceData> load() throws Exception {
        List<SourceData> list = new ArrayList<SourceData>();
        String xml = invoke("GetMettingRoom", userParams());
        MeettingRooms rooms = xml.length() == 0 ? null : XmlHelper.deMeetRoomSerialize(xml);
        if (rooms != null && rooms.getList() != null) {
            // copy round-trips each room through XML into a SourceData. Only the values whose
            // names match carry over, which gives getName and getId here.
            for (MeettingRoom room : rooms.getList()) list.add(copy(room, SourceData.class));
        }
        return list;
    }

    @Override
    protected String label(SourceData item) {
        return item.getName();
    }

    @Override
    protected void onPicked(SourceData item) {
        Intent intent = new Intent();
        intent.putExtra("meetroomname", item.getName());
        intent.putExtra("meetroomid", item.getId());
        // Any room that is tapped ends the picker at once.
        setResult(1, intent);
        finish();
    }
}
