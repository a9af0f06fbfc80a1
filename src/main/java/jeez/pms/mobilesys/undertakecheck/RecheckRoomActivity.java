/*
 * Lets the user tick rooms in a multi-choice list, with the ticks kept in houseMap by room ID. The
 * rooms come from GetHousesV2Async in reload, not from load. Every toggle and the start of the
 * screen store the whole map again as the activity result, so whatever ends the screen, the caller
 * gets the current ticks. Only the confirm button swaps that result code to 2.
 */
package jeez.pms.mobilesys.undertakecheck;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;

import jeez.pms.asynctask.GetHousesV2Async;
import jeez.pms.bean.Room;
import jeez.pms.bean.SortModel;
import jeez.pms.common.MyEventListener;
import jeez.pms.mobilesys.ListPickerActivity;

/**
 * Rooms of a building ("buildingId") or organisation ("orgId"), or found by the search box
 * ("search"), several may be ticked ("houseMap" = ticked so far, by room ID). "完成" answers result
 * 2 with "houseMap"; leaving otherwise answers 4 with the ticks kept.
 */
public class RecheckRoomActivity extends ListPickerActivity<Room> {
    /**
     * Holds one SortModel per ticked room. It is also what isChecked reads, so it alone decides
     * which rows show a check.
     */
    private HashMap<Integer, SortModel> houseMap = new HashMap<Integer, SortModel>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Object given = getIntent().getSerializableExtra("houseMap");
        // Read before super.onCreate, so the caller's ticks are in place before the base class can
        // query isChecked. The map is copied into a new HashMap. An absent extra, or one that is
        // not a HashMap, leaves the map empty.
        if (given instanceof HashMap) houseMap = new HashMap<Integer, SortModel>((HashMap<Integer, SortModel>) given);
        super.onCreate(savedInstanceState);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        tv_confirm.setText("完成");
        tv_confirm.setVisibility(View.VISIBLE);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(2);
                finish();
            }
        });
        // Stores result 4 at once, so backing out without touching anything still hands the caller
        // its original ticks.
        answer(4);
    }

    /**
     * Always puts the full map, never a change, so the latest call fully replaces any earlier
     * stored result.
     */
    private void answer(int code) {
        Intent data = new Intent();
        data.putExtra("houseMap", houseMap);
        setResult(code, data);
    }

    @Override
    protected String title() {
        return "选择房间";
    }

    @Override
    protected List<Room> load() {
        // Rooms are fetched asynchronously in reload instead.
        return null;
    }

    @Override
    protected void reload() {
        loading(cxt, "正在加载...");
        // The building and organisation IDs fall back to 0 when the extras are absent.
        GetHousesV2Async task = new GetHousesV2Async(cxt, 0, getIntent().getIntExtra("buildingId", 0), 0,
                getIntent().getIntExtra("orgId", 0), "");
        task.OkListenerSource.addListener(new MyEventListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void doEvent(Object sender, Object e) {
                setItems((List<Room>) e);
            }
        });
        task.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object e) {
                alert(String.valueOf(e));
                // After the error message the list is set with null.
                setItems(null);
            }
        });
        task.execute();
    }

    @Override
    protected int itemLayout() {
        return android.R.layout.simple_list_item_multiple_choice;
    }

    @Override
    protected boolean isChecked(Room item) {
        return houseMap.containsKey(item.getID());
    }

    @Override
    protected String label(Room item) {
        // A building name "A" with number "101" gives "A 101". An empty building name gives just
        // "101".
        return TextUtils.isEmpty(item.getBuildName()) ? item.getNumber() : item.getBuildName() + " " + item.getNumber();
    }

    @Override
    protected void onPicked(Room item) {
        // remove serves as the toggle. A non-null return means the room was ticked and is now
        // unticked. Null means it was not ticked, so a SortModel is built from the room, with both
        // name and number set to the room number.
        if (houseMap.remove(item.getID()) == null) {
            SortModel model = new SortModel();
            model.setId(item.getID());
            model.setName(item.getNumber());
            model.setNumber(item.getNumber());
            model.setBuildID(item.getBuildID());
            model.setOrgId(item.getOrgID());
            houseMap.put(item.getID(), model);
        }
        answer(4);
    }
}
