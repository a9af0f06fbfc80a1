/*
 * Loads a tree of recheck items through GetCJReCheckItemsAsync and flattens it depth-first into
 * list rows. Each item's depth is recorded so label can indent it. Ticks live in map, keyed by ID
 * and holding the items themselves. Toggling a row applies the same new state to the row and its
 * whole subtree. The confirm button returns the map with code 2.
 */
package jeez.pms.mobilesys.undertakecheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.asynctask.GetCJReCheckItemsAsync;
import jeez.pms.bean.ReCheckItem;
import jeez.pms.bean.ReCheckItems;
import jeez.pms.common.MyEventListener;
import jeez.pms.mobilesys.ListPickerActivity;

/**
 * Recheck conditions as a tree (extra "typeID": 1 check items, 2 device areas; "Map" = ticked so
 * far, by ID). Ticking an item ticks everything under it. "确定" returns result 2 with "Map".
 */
public class SelectRecheckItemActivity extends ListPickerActivity<ReCheckItem> {
    /**
     * Read by isChecked and returned by the confirm button, so it is the only record of what is
     * ticked.
     */
    private HashMap<Integer, ReCheckItem> map = new HashMap<Integer, ReCheckItem>();
    /**
     * Maps each item's ID to its tree level. flatten fills it and label reads it. If an ID appears
     * twice, the later level wins.
     */
    private final HashMap<Integer, Integer> depth = new HashMap<Integer, Integer>();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Object given = getIntent().getSerializableExtra("Map");
        // Copied before super.onCreate so the caller's ticks are in place. A missing extra, or one
        // that is not a HashMap, starts the map empty.
        if (given instanceof HashMap) map = new HashMap<Integer, ReCheckItem>((HashMap<Integer, ReCheckItem>) given);
        super.onCreate(savedInstanceState);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        tv_confirm.setText("确定");
        tv_confirm.setVisibility(View.VISIBLE);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("Map", map);
                setResult(2, data);
                finish();
            }
        });
    }

    @Override
    protected String title() {
        return getIntent().getIntExtra("typeID", 1) == 2 ? "选择设备区域" : "选择复验项目";
    }

    @Override
    protected List<ReCheckItem> load() {
        return null;
    }

    @Override
    protected void reload() {
        loading(cxt, "正在加载...");
        GetCJReCheckItemsAsync task = new GetCJReCheckItemsAsync(cxt, getIntent().getIntExtra("typeID", 1));
        task.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object e) {
                List<ReCheckItem> flat = new ArrayList<ReCheckItem>();
                // Cleared first so levels from an earlier load do not linger.
                depth.clear();
                flatten(((ReCheckItems) e).getList(), 0, flat);
                setItems(flat);
            }
        });
        task.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object e) {
                alert(String.valueOf(e));
                setItems(null);
            }
        });
        task.execute();
    }

    /**
     * Parents come before their children. A root A with children B and C gives A at level 0, then
     * B and C at level 1. A null list adds nothing.
     */
    private void flatten(List<ReCheckItem> list, int level, List<ReCheckItem> out) {
        if (list == null) return;
        for (ReCheckItem item : list) {
            out.add(item);
            depth.put(item.getID(), level);
            flatten(children(item), level + 1, out);
        }
    }

    /**
     * Uses the nested ReCheckItems' list when present, otherwise the item's own list. The result
     * can be null, and both callers check for that.
     */
    private static List<ReCheckItem> children(ReCheckItem item) {
        if (item.getReCheckItems() != null && item.getReCheckItems().getList() != null) {
            return item.getReCheckItems().getList();
        }
        return item.getList();
    }

    @Override
    protected int itemLayout() {
        return android.R.layout.simple_list_item_multiple_choice;
    }

    @Override
    protected boolean isChecked(ReCheckItem item) {
        return map.containsKey(item.getID());
    }

    @Override
    protected String label(ReCheckItem item) {
        Integer level = depth.get(item.getID());
        StringBuilder sb = new StringBuilder();
        // Four spaces per level, so an item at level 2 gets 8 spaces. An item with no recorded
        // depth gets none.
        for (int i = 0; level != null && i < level; i++) sb.append("    ");
        return sb.append(item.getName()).toString();
    }

    @Override
    protected void onPicked(ReCheckItem item) {
        // The new state is the opposite of the tapped item's own state. Tapping an unticked parent
        // whose children are partly ticked ticks them all.
        setTicked(item, !map.containsKey(item.getID()));
        show();
    }

    /**
     * Changes only the item and its descendants, never its ancestors. So unticking a child leaves
     * its parent ticked.
     */
    private void setTicked(ReCheckItem item, boolean ticked) {
        if (ticked) {
            map.put(item.getID(), item);
        } else {
            map.remove(item.getID());
        }
        List<ReCheckItem> kids = children(item);
        if (kids != null) {
            for (ReCheckItem kid : kids) setTicked(kid, ticked);
        }
    }
}
