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
 * customers, business units, system users and the modules' base data, one download after the
 * other, when the server's refresh times of those tables differ from the ones stored after the
 * last sync. OkListenerSource gets true when at
 * least one table was downloaded, FailedListenerSource null when nothing changed or the last error.
 * One sync runs at a time in the application: one asked for meanwhile gets that sync's outcome.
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
    /** the refresh times asked for: Employee, Customer, Dept, BussinessUnit, MeterBox, MeterList (CommonHelper.getSyncName) */
    static final String ENTITIES = "1,2,3,4,5,6";
    /** the step (counted from 1) whose download brings each entity of ENTITIES down, by entity id */
    private static final int[] ENTITY_STEP = {0, 1, 3, 2, 4, 5, 5};
    /** the sync that runs now (two at once would download the same tables over each other) */
    private static NeedDataSync running;

    public NeedDataSync(Context context) {
        mContext = context;
    }

    /** whether a sync of this application runs now (one asked for would get its outcome) */
    public static boolean isRunning(Context context) {
        synchronized (NeedDataSync.class) {
            return running != null && running.mContext.getApplicationContext() == context.getApplicationContext();
        }
    }

    public void Sync(Context context) {
        PrepareListenerSource.notifyEvent(null);
        if (!CommonHelper.isConnectNet(mContext)) {
            FailedListenerSource.notifyEvent("没有网络,请检查网络设置");
            return;
        }
        synchronized (NeedDataSync.class) {
            if (running != null && running.mContext.getApplicationContext() == mContext.getApplicationContext()) {
                running.OkListenerSource.addListener(new MyEventListener() {
                    public void doEvent(Object sender, Object e) { OkListenerSource.notifyEvent(e); }
                });
                running.FailedListenerSource.addListener(new MyEventListener() {
                    public void doEvent(Object sender, Object e) { FailedListenerSource.notifyEvent(e); }
                });
                return;
            }
            running = this;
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
                            done();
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
            case 5: { // the business and bill types of sign reports, for users with that module (2271156)
                boolean affix = new UserRightDb(String.valueOf(CommonHelper.getConfigSingleIntKey(mContext, "UserID"))).query().contains(2271156);
                DatabaseManager.getInstance().closeDatabase();
                if (!affix) {
                    next();
                    return;
                }
                final jeez.pms.asynctask.DlAffixTypeAsync t = new jeez.pms.asynctask.DlAffixTypeAsync(mContext);
                ok = t.OkListenerSource; failed = t.FailedListenerSource;
                start = new Runnable() { public void run() { t.download(); } };
                break;
            }
            case 6: { // the failure types a device repair picks from, for users with that module (2270395)
                boolean repair = new UserRightDb(String.valueOf(CommonHelper.getConfigSingleIntKey(mContext, "UserID"))).query().contains(2270395);
                DatabaseManager.getInstance().closeDatabase();
                if (!repair) {
                    next();
                    return;
                }
                final jeez.pms.asynctask.DownloadFailureTypeAsync t = new jeez.pms.asynctask.DownloadFailureTypeAsync(mContext);
                ok = t.OkListenerSource; failed = t.FailedListenerSource;
                start = new Runnable() { public void run() { t.download(); } };
                break;
            }
            case 7: { // the organizations, for users of the modules whose screens pick one: work check (2270077), sign report (2271156), shift swap (2272484)
                List<Integer> rights = new UserRightDb(String.valueOf(CommonHelper.getConfigSingleIntKey(mContext, "UserID"))).query();
                DatabaseManager.getInstance().closeDatabase();
                if (!rights.contains(2270077) && !rights.contains(2271156) && !rights.contains(2272484)) {
                    next();
                    return;
                }
                // DownloadOrgAsync reports before its finally lets the database go once more, so the
                // next download starts only when its run is over (its download() in a thread of ours)
                final jeez.pms.asynctask.DownloadOrgAsync t = new jeez.pms.asynctask.DownloadOrgAsync(mContext);
                final ListenerSource okAfter = new ListenerSource(), failedAfter = new ListenerSource();
                final Object[] outcome = new Object[2];
                t.OkListenerSource.addListener(new MyEventListener() {
                    public void doEvent(Object sender, Object e) { outcome[0] = true; }
                });
                t.FailedListenerSource.addListener(new MyEventListener() {
                    public void doEvent(Object sender, Object e) { outcome[1] = e; }
                });
                ok = okAfter; failed = failedAfter;
                start = new Runnable() {
                    public void run() {
                        if (jeez.pms.bean.SelfInfo.isdownorg) {
                            failedAfter.notifyEvent(null);
                            return;
                        }
                        jeez.pms.bean.SelfInfo.isdownorg = true;
                        new Thread(new Runnable() {
                            public void run() {
                                t.run();
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        if (outcome[0] != null) okAfter.notifyEvent(true); else failedAfter.notifyEvent(outcome[1]);
                                    }
                                });
                            }
                        }).start();
                    }
                };
                break;
            }
            case 8: { // the check cases a work check picks from, for users with that module (2270077)
                boolean check = new UserRightDb(String.valueOf(CommonHelper.getConfigSingleIntKey(mContext, "UserID"))).query().contains(2270077);
                DatabaseManager.getInstance().closeDatabase();
                if (!check) {
                    next();
                    return;
                }
                final jeez.pms.asynctask.DownloadWorkCaseAsync t = new jeez.pms.asynctask.DownloadWorkCaseAsync(mContext);
                ok = t.OkListenerSource; failed = t.FailedListenerSource;
                start = new Runnable() { public void run() { t.download(); } };
                break;
            }
            case 9: // the problem types and severity levels of the undertake check, kept to check offline (2273018)
            case 10: {
                boolean undertake = new UserRightDb(String.valueOf(CommonHelper.getConfigSingleIntKey(mContext, "UserID"))).query().contains(2273018);
                DatabaseManager.getInstance().closeDatabase();
                if (!undertake) {
                    next();
                    return;
                }
                if (step == 10) { // case 9 (step has moved on)
                    final jeez.pms.asynctask.DownloadProbTypeAsyn t = new jeez.pms.asynctask.DownloadProbTypeAsyn(mContext);
                    ok = t.OkListenerSource; failed = t.FailedListenerSource;
                    start = new Runnable() { public void run() { t.download(); } };
                } else {
                    final jeez.pms.asynctask.GetSeverityLevelAsync t = new jeez.pms.asynctask.GetSeverityLevelAsync(mContext);
                    ok = t.OkListenerSource; failed = t.FailedListenerSource;
                    start = new Runnable() { public void run() { t.execute(); } };
                }
                break;
            }
            case 11: // the warehouses and materials a material request picks from, for users with that module (648)
            case 12: {
                boolean material = new UserRightDb(String.valueOf(CommonHelper.getConfigSingleIntKey(mContext, "UserID"))).query().contains(648);
                DatabaseManager.getInstance().closeDatabase();
                if (!material) {
                    next();
                    return;
                }
                if (step == 12) { // case 11 (step has moved on)
                    final jeez.pms.asynctask.DownloadWareHouseAsync t = new jeez.pms.asynctask.DownloadWareHouseAsync(mContext);
                    ok = t.OkListenerSource; failed = t.FailedListenerSource;
                    start = new Runnable() { public void run() { t.download(); } };
                } else {
                    final jeez.pms.asynctask.DownloadMetrialByPageAsync t = new jeez.pms.asynctask.DownloadMetrialByPageAsync(mContext);
                    ok = t.OkListenerSource; failed = t.FailedListenerSource;
                    start = new Runnable() { public void run() { t.download(); } };
                }
                break;
            }
            case 13: { // the service types a dispatch picks from (DispatchTypeActivity), for users with the dispatch module (506)
                boolean dispatch = new UserRightDb(String.valueOf(CommonHelper.getConfigSingleIntKey(mContext, "UserID"))).query().contains(506);
                DatabaseManager.getInstance().closeDatabase();
                if (!dispatch) {
                    next();
                    return;
                }
                final jeez.pms.asynctask.DownloadServiceTypeAsync t = new jeez.pms.asynctask.DownloadServiceTypeAsync(mContext);
                ok = t.OkListenerSource; failed = t.FailedListenerSource;
                start = new Runnable() { public void run() { t.download(); } };
                break;
            }
            case 14: { // the system users the next-handler picker lists (WorkerSelectActivity's 选择用户)
                final jeez.pms.asynctask.DownloadUserAsync t = new jeez.pms.asynctask.DownloadUserAsync(mContext);
                ok = t.OkListenerSource; failed = t.FailedListenerSource;
                start = new Runnable() { public void run() { t.download(); } };
                break;
            }
            case 15: { // the device archive the device picker lists, for users with the device repair module (2270395)
                boolean repair = new UserRightDb(String.valueOf(CommonHelper.getConfigSingleIntKey(mContext, "UserID"))).query().contains(2270395);
                DatabaseManager.getInstance().closeDatabase();
                if (!repair) {
                    next();
                    return;
                }
                final jeez.pms.asynctask.DownloadDeviceArchivesAsync t = new jeez.pms.asynctask.DownloadDeviceArchivesAsync(mContext);
                ok = t.OkListenerSource; failed = t.FailedListenerSource;
                start = new Runnable() { public void run() { t.download(); } };
                break;
            }
            case 16: { // the complaint types a complaint picks from, for users with the complaint module (510)
                boolean complain = new UserRightDb(String.valueOf(CommonHelper.getConfigSingleIntKey(mContext, "UserID"))).query().contains(510);
                DatabaseManager.getInstance().closeDatabase();
                if (!complain) {
                    next();
                    return;
                }
                final jeez.pms.asynctask.DownloadComplainTypeAsync t = new jeez.pms.asynctask.DownloadComplainTypeAsync(mContext);
                ok = t.OkListenerSource; failed = t.FailedListenerSource;
                start = new Runnable() { public void run() { t.download(); } };
                break;
            }
            case 17: { // the natures, contents and not-passed descriptions an assessment check picks from, for users with that module (2271976)
                boolean examine = new UserRightDb(String.valueOf(CommonHelper.getConfigSingleIntKey(mContext, "UserID"))).query().contains(2271976);
                DatabaseManager.getInstance().closeDatabase();
                if (!examine) {
                    next();
                    return;
                }
                final jeez.pms.asynctask.DownloadCheckExamineBaseInfoAsync t = new jeez.pms.asynctask.DownloadCheckExamineBaseInfoAsync(mContext);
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
                    done();
                    OkListenerSource.notifyEvent(true);
                } else {
                    done();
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
                if (step == at) {
                    for (Sync s : serverTimes) { // on an error (a busy or empty table reports null) its tables are stored as never refreshed, so the next check downloads them again
                        if (e != null && s.getEntityID() < ENTITY_STEP.length && ENTITY_STEP[s.getEntityID()] == at) s.setUpdateTime(-1);
                    }
                    next();
                }
            }
        });
        start.run();
    }

    private void done() {
        synchronized (NeedDataSync.class) {
            if (running == this) {
                running = null;
            }
        }
    }
}
