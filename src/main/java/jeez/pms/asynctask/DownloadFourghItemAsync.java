/*
 * Replaces the contents of the vacation-item table with the list returned by the GetForloughItem
 * web service, working on a background thread. download() guards against overlapping runs with the
 * static SelfInfo.isdownfurloghitem flag, reporting failure with null when a run is already
 * marked. run() deletes all rows, sends DbName and UserID, deserializes the XML reply and passes
 * the whole list to VacationItemDb.addfl. The finally block resets the flag on each outcome, after
 * OkListenerSource or FailedListenerSource has been notified.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.ForloughItems;
import jeez.pms.bean.ForlounghItem;
import jeez.pms.bean.SelfInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.VacationItemDb;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

public class DownloadFourghItemAsync implements Runnable {
    public ListenerSource OkListenerSource = new ListenerSource();
    public ListenerSource FailedListenerSource = new ListenerSource();
    private Context mContext;

    public DownloadFourghItemAsync(Context context) {
        mContext = context;
    }

    public void download() {
        if (SelfInfo.isdownfurloghitem) {
            if (FailedListenerSource != null) {
                FailedListenerSource.notifyEvent(null);
            }
        } else {
            SelfInfo.isdownfurloghitem = true;
            new Thread(this).start();
        }
    }

    @Override
    public void run() {
        try {
            // 删除表中所有数据
            new VacationItemDb().deleteAll();
            DatabaseManager.getInstance().closeDatabase();

            HashMap<String, Object> values = new HashMap<String, Object>();
            String dbname = CommonHelper.getConfigSingleStringKey(mContext, "DbNumber");
            values.put("DbName", dbname);
            // UserID is read on each run here, not once in the constructor.
            int userid = CommonHelper.getConfigSingleIntKey(mContext, "UserID");
            values.put("UserID", userid);

            SoapObject result = ServiceHelper.Invoke("GetForloughItem", values, mContext);
            if (result != null) {
                String str = result.getProperty(0).toString();
                // A null or empty reply string skips parsing and ends in a failure event with
                // null.
                if (!TextUtils.isEmpty(str)) {
                    Log.i("cyx", str);

                    try {
                        ForloughItems forloughItems = XmlHelper.deForlounghItemSerialize(str);

                        // A null parse result skips storing but still fires success, leaving the
                        // table empty after the earlier deleteAll.
                        if (forloughItems != null) {
                            List<ForlounghItem> list_fl = forloughItems.getList();
                            new VacationItemDb().addfl(list_fl);
                            DatabaseManager.getInstance().closeDatabase();
                        }

                        if (OkListenerSource != null)
                            OkListenerSource.notifyEvent(true);
                    } catch (Exception e) {
                        // Parse and storage errors are reported with the exception message, not
                        // null.
                        Log.e("wj", e.toString());
                        if (FailedListenerSource != null)
                            FailedListenerSource.notifyEvent(e.getMessage());
                    }
                } else if (FailedListenerSource != null) {
                    FailedListenerSource.notifyEvent(null);
                }
            } else if (FailedListenerSource != null) {
                FailedListenerSource.notifyEvent(null);
            }
        } catch (Exception e) {
            Log.e("wj", e.toString());
            if (FailedListenerSource != null)
                FailedListenerSource.notifyEvent(e.getMessage());
        } finally {
            // The flag is reset only after the listeners have run, so a listener that calls
            // download() again from inside its callback still sees the flag set and gets a failure
            // event with null.
            SelfInfo.isdownfurloghitem = false;
        }
    }
}
