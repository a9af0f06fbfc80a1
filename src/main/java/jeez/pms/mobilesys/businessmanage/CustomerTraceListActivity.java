/*
 * Shows the tracking records of one bill and lets the user open the bill from any of them. reload
 * fetches the records off the UI thread with GetNowDealerAsync. Its success listener parses the
 * reply and passes the list, or null, to setItems, and its failure listener alerts and clears the
 * list. label builds two-line rows. A picked record starts BusinessManageActivity with this
 * screen's own extras, and onActivityResult forwards result 1 or 2 to the caller and closes.
 */
package jeez.pms.mobilesys.businessmanage;

import android.content.Intent;
import android.text.TextUtils;

import java.util.List;

import jeez.pms.asynctask.GetNowDealerAsync;
import jeez.pms.bean.BussinessManage;
import jeez.pms.bean.BussinessManages;
import jeez.pms.bean.GetOneNewsAndOpinions;
import jeez.pms.common.MyEventListener;
import jeez.pms.common.XmlHelper;
import jeez.pms.mobilesys.ListPickerActivity;

/**
 * Customer tracking (module 2270362) opened from a bill list (extras MsgID, KID, SourceID, Type,
 * content): the tracking records of the bill; a record opens the bill in BusinessManageActivity,
 * whose result is passed back so the list refreshes.
 */
public class CustomerTraceListActivity extends ListPickerActivity<BussinessManage> {
    /**
     * Request code that links onActivityResult back to the bill screen started in onPicked.
     */
    private static final int REQUEST_BILL = 1;

    @Override
    protected String title() {
        return "客户跟踪";
    }

    @Override
    protected List<BussinessManage> load() {
        // The records arrive through the asynchronous reload below, so nothing is loaded here.
        return null;
    }

    @Override
    protected void reload() {
        loading(cxt, "正在拉取数据...");
        // The task gets the SourceID extra, the module id 2270362 and the KID extra, which is 0
        // when absent.
        GetNowDealerAsync task = new GetNowDealerAsync(cxt, getIntent().getStringExtra("SourceID"), 2270362,
                getIntent().getIntExtra("KID", 0));
        task.OkListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object e) {
                List<BussinessManage> list = null;
                String data = ((GetOneNewsAndOpinions) e).ConvertDealData();
                try {
                    if (!TextUtils.isEmpty(data)) {
                        BussinessManages manages = XmlHelper.deBussinessManagesSerialize(data);
                        if (manages != null) list = manages.getList();
                    }
                } catch (Exception ex) {
                    // A parse failure is reported, and setItems still runs with a null list.
                    alert("数据解析失败");
                }
                // Runs whether the reply was empty, parsed or failed to parse, with null whenever
                // no list came out.
                setItems(list);
            }
        });
        task.FailedListenerSource.addListener(new MyEventListener() {
            @Override
            public void doEvent(Object sender, Object e) {
                alert(String.valueOf(e));
                // On failure the error text is shown and the list is cleared with null.
                setItems(null);
            }
        });
        task.execute();
    }

    @Override
    protected String label(BussinessManage item) {
        StringBuilder sb = new StringBuilder();
        sb.append(item.getCustomername() == null ? "" : item.getCustomername());
        if (!TextUtils.isEmpty(item.getCustomerVistType())) sb.append("  ").append(item.getCustomerVistType());
        // The first line holds the customer name and visit type, the second the date, employee and
        // description; empty parts are left out, e.g. name "A" with everything else empty gives
        // "A\n".
        sb.append('\n');
        if (!TextUtils.isEmpty(item.getDate())) sb.append(item.getDate()).append("  ");
        if (!TextUtils.isEmpty(item.getEmployeename())) sb.append(item.getEmployeename()).append("  ");
        if (!TextUtils.isEmpty(item.getDescription())) sb.append(item.getDescription());
        return sb.toString();
    }

    @Override
    protected void onPicked(BussinessManage item) {
        Intent intent = new Intent(cxt, BusinessManageActivity.class);
        // The picked record itself isn't passed on; the bill screen gets the same extras this
        // screen was opened with.
        intent.putExtras(getIntent());
        startActivityForResult(intent, REQUEST_BILL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results 1 and 2 are forwarded; any other result, such as a cancel (0), leaves this
        // list open.
        if (requestCode == REQUEST_BILL && (resultCode == 1 || resultCode == 2)) {
            setResult(resultCode, data);
            finish();
        }
    }
}
