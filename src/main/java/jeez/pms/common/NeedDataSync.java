package jeez.pms.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import jeez.pms.asynctask.DownloadBussinessUnitByPageAync;
import jeez.pms.asynctask.DownloadCustomersByPageAsync;
import jeez.pms.asynctask.DownloadDepartmentByPageAsync;
import jeez.pms.asynctask.DownloadEmployeesByPageAsync;
import jeez.pms.asynctask.GetTableRefreshTimeFuncByIDAsync;
import jeez.pms.bean.Sync;

/**
 * Refreshes the local master data used offline and by the pickers: employees, departments,
 * customers and business units, one download after the other, when the server's refresh times of
 * those tables differ from the ones stored after the last sync. OkListenerSource gets true when at
 * least one table was downloaded, FailedListenerSource null when nothing changed or the last error.
 */
public class NeedDataSync {

    private final Context mContext;
    public ListenerSource PrepareListenerSource = new ListenerSource();
    public ListenerSource OkListenerSource = new ListenerSource();
    public ListenerSource FailedListenerSource = new ListenerSource();

    private int step;
    private boolean anyOk;
    private Object lastError;
    private List<Sync> serverTimes;
    /** the refresh times asked for: Employee, Customer, Dept, BussinessUnit (CommonHelper.getSyncName) */
    static final String ENTITIES = "1,2,3,4";

    public NeedDataSync(Context context) {
        mContext = context;
    }

    public void Sync(Context context) {
        PrepareListenerSource.notifyEvent(null);
        if (!CommonHelper.isConnectNet(mContext)) {
            FailedListenerSource.notifyEvent("没有网络,请检查网络设置");
            return;
        }
        final boolean[] changed = {false};
        GetTableRefreshTimeFuncByIDAsync check = new GetTableRefreshTimeFuncByIDAsync(mContext, ENTITIES);
        check.OkListenerSource.addListener(new MyEventListener() {
            @SuppressWarnings("unchecked")
            public void doEvent(Object sender, Object e) {
                if (!changed[0]) {
                    changed[0] = true;
                    serverTimes = (List<Sync>) e;
                    step = 0;
                    anyOk = false;
                    lastError = null;
                    next();
                }
            }
        });
        check.FailedListenerSource.addListener(new MyEventListener() {
            public void doEvent(Object sender, final Object e) {
                // one event per unchanged table may come before the one that says "changed"
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (!changed[0]) {
                            changed[0] = true;
                            FailedListenerSource.notifyEvent(e);
                        }
                    }
                });
            }
        });
        check.execute();
    }

    private void next() {
        ListenerSource ok;
        ListenerSource failed;
        Runnable start;
        switch (step++) {
            case 0: {
                final DownloadEmployeesByPageAsync t = new DownloadEmployeesByPageAsync(mContext);
                ok = t.OkListenerSource; failed = t.FailedListenerSource;
                start = new Runnable() { public void run() { t.download(); } };
                break;
            }
            case 1: {
                final DownloadDepartmentByPageAsync t = new DownloadDepartmentByPageAsync(mContext);
                ok = t.OkListenerSource; failed = t.FailedListenerSource;
                start = new Runnable() { public void run() { t.download(); } };
                break;
            }
            case 2: {
                final DownloadCustomersByPageAsync t = new DownloadCustomersByPageAsync(mContext);
                ok = t.OkListenerSource; failed = t.FailedListenerSource;
                start = new Runnable() { public void run() { t.download(); } };
                break;
            }
            case 3: {
                final DownloadBussinessUnitByPageAync t = new DownloadBussinessUnitByPageAync(mContext);
                ok = t.OkListenerSource; failed = t.FailedListenerSource;
                start = new Runnable() { public void run() { t.download(); } };
                break;
            }
            case 4: { // meter boxes and meters, for users with the meter-reading module (621)
                boolean meters = new UserRightDb(String.valueOf(CommonHelper.getConfigSingleIntKey(mContext, "UserID"))).query().contains(621);
                DatabaseManager.getInstance().closeDatabase();
                if (!meters) {
                    next();
                    return;
                }
                final jeez.pms.asynctask.DownloadMetersByPageAsync t = new jeez.pms.asynctask.DownloadMetersByPageAsync(mContext);
                ok = t.OkListenerSource; failed = t.FailedListenerSource;
                start = new Runnable() { public void run() { t.download(); } };
                break;
            }
            default:
                if (anyOk) {
                    SyncDb db = new SyncDb(String.valueOf(CommonHelper.getConfigSingleIntKey(mContext, "UserID")));
                    db.deleteAll();
                    db.insert(serverTimes);
                    DatabaseManager.getInstance().closeDatabase();
                    OkListenerSource.notifyEvent(true);
                } else {
                    FailedListenerSource.notifyEvent(lastError);
                }
                return;
        }
        final int at = step; // a download may report twice; only its first report moves on
        ok.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object e) {
                anyOk = true;
                if (step == at) next();
            }
        });
        failed.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object e) {
                if (e != null) {
                    lastError = e;
                }
                if (step == at) next();
            }
        });
        start.run();
    }
}
