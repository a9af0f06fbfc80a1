/*
 * Refreshes the stored failure types from the GetFailureType web service on a background thread.
 * download() uses the static SelfInfo.isdownfailuretype flag as a busy marker. A call made while
 * that flag is set notifies FailedListenerSource with null instead of starting another thread.
 * run() clears the item-type table, sends the configured DbNumber and the user ID, and adds each
 * returned type whose name is not already stored. Each exit path of run() resets the flag, then
 * notifies OkListenerSource with true or FailedListenerSource with null or an exception message,
 * from the worker thread.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.SelfInfo;
import jeez.pms.bean.Type;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ItemTypeDb;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class DownloadFailureTypeAsync implements Runnable {
    public ListenerSource OkListenerSource = new ListenerSource();
    public ListenerSource FailedListenerSource = new ListenerSource();
    /**
     * Read once in the constructor, so a later change to the UserID setting is not seen by this
     * instance.
     */
    private int mUserID;
    private Context mContext;

    public DownloadFailureTypeAsync(Context context) {
        mContext = context;
        mUserID = CommonHelper.getConfigSingleIntKey(mContext, "UserID");
    }

    public void download() {
        // When a download is already marked in progress, the caller gets an immediate failure
        // event with null rather than a second thread.
        if (SelfInfo.isdownfailuretype) {
            if (FailedListenerSource != null) {
                FailedListenerSource.notifyEvent(null);
            }
        } else {
            // Set before the thread starts, so a call made right after this one takes the
            // in-progress branch above.
            SelfInfo.isdownfailuretype = true;
            new Thread(this).start();
        }
    }

    @Override
    public void run() {
        try {
            // 删除表中所有数据
            new ItemTypeDb().deleteAll();
            // The connection is closed after each table operation, the same step taken after the
            // inserts below.
            DatabaseManager.getInstance().closeDatabase();
            HashMap<String, Object> values = new HashMap<String, Object>();
            String dbname = CommonHelper.getConfigSingleStringKey(mContext, "DbNumber");
            values.put("DbName", dbname);
            values.put("UserID", mUserID);
            // Invoke can return null, which is handled by the outer else branch as a failure with
            // null.
            SoapObject result = ServiceHelper.Invoke("GetFailureType", values, mContext);
            if (result != null) {
                String str = result.getProperty(0).toString();
                Log.i("wj", str);

                // An empty response string is reported to FailedListenerSource with null.
                if (!TextUtils.isEmpty(str)) {
                    try {
                        // A deserialization error lands in the inner catch, which reports
                        // e.getMessage() to FailedListenerSource.
                        List<Type> list = XmlHelper.deServiceItemSerialize(str).getType();
                        if (list != null && !list.isEmpty()) {
                            ItemTypeDb itemTypeDb = new ItemTypeDb();
                            for (Type type : list) {
                                // A type is added only when no stored row has its name, so names
                                // already in the table are not inserted twice.
                                if (!itemTypeDb.exists(type.getName()))
                                    itemTypeDb.add(type, 2);
                            }

                            DatabaseManager.getInstance().closeDatabase();
                        }

                        // A null or empty list still counts as success, and because the table was
                        // cleared first it stays empty.
                        SelfInfo.isdownfailuretype = false;
                        if (OkListenerSource != null)
                            OkListenerSource.notifyEvent(true);
                    } catch (Exception e) {
                        SelfInfo.isdownfailuretype = false;
                        Log.e("wj", e.toString());
                        if (FailedListenerSource != null)
                            FailedListenerSource.notifyEvent(e.getMessage());
                    }
                } else {
                    SelfInfo.isdownfailuretype = false;
                    if (FailedListenerSource != null)
                        FailedListenerSource.notifyEvent(null);
                }
            } else {
                SelfInfo.isdownfailuretype = false;
                if (FailedListenerSource != null)
                    FailedListenerSource.notifyEvent(null);
            }
        } catch (Exception e) {
            // Catches failures from deleteAll, the configuration reads and Invoke, which happen
            // before any response is parsed.
            SelfInfo.isdownfailuretype = false;
            Log.e("wj", e.toString());
            if (FailedListenerSource != null)
                FailedListenerSource.notifyEvent(e.getMessage());
        }
    }
}
