/*
 * Shows problem types with several tickable, the ticks kept as ID strings in pickedIds. load tries
 * the local database first. When that gives nothing, it asks the GetProblemTypes service and keeps
 * only the IDs listed in "quests". The confirm button then walks the loaded items in list order
 * and joins the ticked ones' IDs and names.
 */
package jeez.pms.mobilesys.undertakecheck;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jeez.pms.bean.ProblemType;
import jeez.pms.bean.ProblemTypes;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.UndertakeBaseDataDb;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.ListPickerActivity;

/**
 * Problem classes of one check item, several may be ticked (extras "quests" = the item's allowed
 * type ids, "IssueTypeIds" = those ticked now, positions). "确定" returns result 1 with "names" and
 * "ids" (comma-joined) and the positions.
 */
public class SelectProbTypeActivity extends ListPickerActivity<ProblemType> {
    /**
     * Kept as strings because every lookup compares against String.valueOf(item.getID()).
     */
    private final List<String> pickedIds = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String selected = getIntent().getStringExtra("IssueTypeIds");
        if (!TextUtils.isEmpty(selected)) {
            // Blank parts are dropped, so "3, ,5" seeds "3" and "5".
            for (String id : selected.split(",")) {
                if (id.trim().length() > 0) pickedIds.add(id.trim());
            }
        }
        super.onCreate(savedInstanceState);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        tv_confirm.setText("确定");
        tv_confirm.setVisibility(View.VISIBLE);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    @Override
    protected String title() {
        return "问题分类";
    }

    @Override
    protected List<ProblemType> load() throws Exception {
        String quests = getIntent().getStringExtra("quests");
        UndertakeBaseDataDb db = new UndertakeBaseDataDb();
        // With no "quests", every stored type for the current user is returned. Otherwise only the
        // types with those IDs are returned.
        List<ProblemType> list = TextUtils.isEmpty(quests) ? db.queryProType(CommonHelper.getConfigSingleIntKey(cxt, "UserID"))
                : db.GetprobtypebyID(quests);
        // The database is closed before any network call is made.
        DatabaseManager.getInstance().closeDatabase();
        if (list != null && !list.isEmpty()) return list;
        String xml = invoke("GetProblemTypes", userParams());
        // An empty reply means no types, and an empty list comes back.
        ProblemTypes types = xml.length() == 0 ? null : XmlHelper.deProbTypesSerialize(xml);
        List<ProblemType> result = new ArrayList<ProblemType>();
        if (types == null || types.getProblemTypes() == null) return result;
        // Spaces are stripped before splitting, so "1, 2" allows "1" and "2". Without "quests",
        // every type in the reply is kept.
        List<String> allowed = TextUtils.isEmpty(quests) ? null : Arrays.asList(quests.replace(" ", "").split(","));
        for (ProblemType type : types.getProblemTypes()) {
            if (allowed == null || allowed.contains(String.valueOf(type.getID()))) result.add(type);
        }
        return result;
    }

    @Override
    protected int itemLayout() {
        return android.R.layout.simple_list_item_multiple_choice;
    }

    @Override
    protected boolean isChecked(ProblemType item) {
        return pickedIds.contains(String.valueOf(item.getID()));
    }

    @Override
    protected String label(ProblemType item) {
        return item.getName();
    }

    @Override
    protected void onPicked(ProblemType item) {
        String id = String.valueOf(item.getID());
        // remove returns false when the ID was absent, and then it is added. So each pick flips
        // the tick.
        if (!pickedIds.remove(id)) pickedIds.add(id);
    }

    private void confirm() {
        StringBuilder names = new StringBuilder();
        StringBuilder ids = new StringBuilder();
        // The output follows list order, not tick order, and only loaded items count. With items
        // 4, 7 and 9 and ticks on 9 and 4, ids is "4,9". A ticked ID that is not in the list is
        // left out.
        for (ProblemType type : items) {
            if (!isChecked(type)) continue;
            if (ids.length() > 0) {
                ids.append(',');
                names.append(',');
            }
            ids.append(type.getID());
            names.append(type.getName());
        }
        Intent data = new Intent();
        data.putExtra("names", names.toString());
        data.putExtra("ids", ids.toString());
        // The row positions are echoed unchanged, so the caller can tell which row the answer
        // belongs to.
        data.putExtra("groupPosition", getIntent().getIntExtra("groupPosition", 0));
        data.putExtra("childPosition", getIntent().getIntExtra("childPosition", 0));
        setResult(1, data);
        finish();
    }
}
