/*
 * Gathers every page of work items into loaded before showing any of them. Each page's last row
 * gives the LastID sent with the next request, and the chain stops at the end, on a repeat ID, on
 * a failure or at 1000 rows. Picking a row first tries the dedicated bill screen through
 * MyApplicationActivity1.GotoNewBill. If that does not open one, the row falls back to a read-only
 * FlowInfoActivity.
 */
package jeez.pms.mobilesys.work;

import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jeez.pms.asynctask.GetWorkDataListAsync;
import jeez.pms.bean.Undeal;
import jeez.pms.bean.WorkItemInfo;
import jeez.pms.common.MyEventListener;
import jeez.pms.mobilesys.FlowInfoActivity;
import jeez.pms.mobilesys.ListPickerActivity;

/**
 * Items I have approved (我的审批): Config.GETWORKDATALIST with Type 1, all pages; a row opens the
 * bill read-only as a done item (type 2): in its own screen, as 我的申请 opens it, else in
 * FlowInfoActivity.
 */
public class MyApprovalActivity extends ListPickerActivity<WorkItemInfo> {
    /**
     * Collects the rows of all pages and is cleared on every reload.
     */
    private final List<WorkItemInfo> loaded = new ArrayList<WorkItemInfo>();

    @Override
    protected String title() {
        return "我的审批";
    }

    @Override
    protected List<WorkItemInfo> load() {
        return null;
    }

    @Override
    protected void reload() {
        loading(cxt, "正在加载...");
        loaded.clear();
        fetch(0);
    }

    private void fetch(final int lastID) {
        GetWorkDataListAsync task = new GetWorkDataListAsync(cxt, lastID, 1, 0);
        task.OklistenerSource.addListener(new MyEventListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void doEvent(Object sender, Object e) {
                List<WorkItemInfo> page = (List<WorkItemInfo>) e;
                // Takes the LastID of the page's final row. A null or empty page gives 0.
                int last = page == null || page.isEmpty() ? 0 : page.get(page.size() - 1).getLastID();
                // Stops when there is no further ID, or when the server echoes the ID it was asked
                // for, which would otherwise repeat forever. A final page with LastID 0 or less is
                // kept. A page whose last ID equals the requested one is dropped as a repeat.
                if (last <= 0 || last == lastID) {
                    if (last <= 0 && page != null) loaded.addAll(page);
                    setItems(loaded);
                    return;
                }
                loaded.addAll(page);
                // The cap is checked after adding, so the list can pass 1000. For example, 980
                // rows plus a 50-row page gives 1030.
                if (loaded.size() >= 1000) {
                    setItems(loaded);
                } else {
                    fetch(last);
                }
            }
        });
        task.failListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object e) {
                if (e instanceof String) alert((String) e);
                // On failure, the rows gathered so far are still shown.
                setItems(loaded);
            }
        });
        task.execute();
    }

    @Override
    protected String label(WorkItemInfo item) {
        String subject = TextUtils.isEmpty(item.getSubject()) ? item.getContent() : item.getSubject();
        // Subject "S", sender "X" and time "T" give "S", then a line break, then "X  T". A missing
        // sender or time just leaves that part out.
        return subject + "\n" + (item.getSender() == null ? "" : item.getSender() + "  ")
                + (item.getSendTime() == null ? "" : item.getSendTime());
    }

    @Override
    protected void onPicked(WorkItemInfo item) {
        Intent intent = new Intent(cxt, FlowInfoActivity.class);
        intent.putExtra("msgId", item.getMsgID());
        intent.putExtra("entityId", item.getEntityID());
        Object entity = item.getEntity();
        if (entity instanceof Undeal) {
            Undeal undeal = (Undeal) entity;
            String[] bill = TextUtils.isEmpty(undeal.getExtendData()) ? null : undeal.getExtendData().split(",");
            // The first two comma-separated parts of ExtendData are parsed as ints. If GotoNewBill
            // returns true, it has opened the bill itself and nothing more happens here.
            if (bill != null && MyApplicationActivity1.GotoNewBill(this, item.getMsgID(), Integer.parseInt(bill[0]),
                    Integer.parseInt(bill[1]), undeal.getSourceID(), 2, item.getContent(), item.getSuspended())) return;
            // Reached when there is no ExtendData or GotoNewBill returned false. FlowInfoActivity
            // then gets the bill's KID and SourceID.
            intent.putExtra("KID", undeal.getKID());
            intent.putExtra("SourceID", undeal.getSourceID());
        }
        intent.putExtra("type", 2);
        intent.putExtra("flag", 1);
        intent.putExtra("ReadOnly", 1);
        startActivity(intent);
    }
}
