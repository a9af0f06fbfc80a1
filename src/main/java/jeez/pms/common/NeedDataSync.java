package jeez.pms.common;

import android.content.Context;

import jeez.pms.asynctask.DownloadBussinessUnitByPageAync;
import jeez.pms.asynctask.DownloadCustomersByPageAsync;
import jeez.pms.asynctask.DownloadDepartmentByPageAsync;
import jeez.pms.asynctask.DownloadEmployeesByPageAsync;

/**
 * Refreshes the local master data used offline and by the pickers: employees, departments,
 * customers and business units, one download after the other. OkListenerSource gets true when at
 * least one table was downloaded, FailedListenerSource the last error when none was.
 */
public class NeedDataSync {

    private final Context mContext;
    public ListenerSource PrepareListenerSource = new ListenerSource();
    public ListenerSource OkListenerSource = new ListenerSource();
    public ListenerSource FailedListenerSource = new ListenerSource();

    private int step;
    private boolean anyOk;
    private Object lastError;

    public NeedDataSync(Context context) {
        mContext = context;
    }

    public void Sync(Context context) {
        PrepareListenerSource.notifyEvent(null);
        if (!CommonHelper.isConnectNet(mContext)) {
            FailedListenerSource.notifyEvent("没有网络,请检查网络设置");
            return;
        }
        step = 0;
        anyOk = false;
        lastError = null;
        next();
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
            default:
                if (anyOk) {
                    OkListenerSource.notifyEvent(true);
                } else {
                    FailedListenerSource.notifyEvent(lastError);
                }
                return;
        }
        ok.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object e) {
                anyOk = true;
                next();
            }
        });
        failed.addListener(new MyEventListener() {
            public void doEvent(Object sender, Object e) {
                if (e != null) {
                    lastError = e;
                }
                next();
            }
        });
        start.run();
    }
}
