/*
 * Shows the periods in which one meeting room is booked on a given date. The date from "applytime"
 * is sent to Config.GETMEETINGROOMUSINGINFO. The rows in the reply are then kept only for the room
 * named in "meetingroom", or all rows are kept when that extra is empty. The list is view-only.
 */
package jeez.pms.mobilesys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.RoomInfo;
import jeez.pms.bean.RoomInfoes;
import jeez.pms.common.Config;
import jeez.pms.common.XmlHelper;

/**
 * When a meeting room is taken on a day (extras "meetingroom" = room name, "applytime" = date):
 * the periods GetMeetingRoomUsingInfo reports for that room.
 */
public class MeetingRoomResourcesActivity extends ListPickerActivity<RoomInfo> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each row shows a room name and a time span, so the search box is hidden.
        et_search.setVisibility(View.GONE);
    }

    @Override
    protected String title() {
        String room = getIntent().getStringExtra("meetingroom");
        return TextUtils.isEmpty(room) ? "会议室资源" : room;
    }

    @Override
    protected List<RoomInfo> load() throws Exception {
        HashMap<String, Object> params = userParams();
        params.put("Date", getIntent().getStringExtra("applytime"));
        String xml = invoke(Config.GETMEETINGROOMUSINGINFO, params);
        List<RoomInfo> list = new ArrayList<RoomInfo>();
        RoomInfoes infoes = xml.length() == 0 ? null : XmlHelper.deRoomInfoSerialize(xml);
        String room = getIntent().getStringExtra("meetingroom");
        if (infoes != null && infoes.getRoomInfoes() != null) {
            for (RoomInfo info : infoes.getRoomInfoes()) {
                // The reply can list several rooms, so rows are matched on the exact room name. A
                // missing or empty room extra keeps every row.
                if (TextUtils.isEmpty(room) || room.equals(info.getRoomName())) list.add(info);
            }
        }
        return list;
    }

    @Override
    protected String label(RoomInfo item) {
        // Example: a room name with 09:00 and 10:30 reads as the name, two spaces, then 09:00 ~
        // 10:30.
        return item.getRoomName() + "  " + item.getBeginTime() + " ~ " + item.getEndTime();
    }

    /**
     * Left empty, so tapping a period does nothing and the screen stays open.
     */
    @Override
    protected void onPicked(RoomInfo item) {
    }
}
