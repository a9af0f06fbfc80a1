/*
 * Downloads inspection results with one SOAP call on a background thread and stores them in the
 * local inspection table. download claims the shared SelfInfo.isdowninspectionresult flag on the
 * calling thread, refusing with a null failure event if it is already set, then runs this object
 * on a new thread. run deletes the stored results first, then parses the reply into
 * InspectionResultDatas and inserts its result list. Every path in run clears the flag before
 * firing its one event.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.InspectionResultDatas;
import jeez.pms.bean.InspectionResultRI;
import jeez.pms.bean.InspectionResultRIS;
import jeez.pms.bean.SelfInfo;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.InspectionDb;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * 下载巡检结果 异步类
 */
public class DownloadEquipmentBillResultAsync implements Runnable {

    public ListenerSource OkListenerSource;
    public ListenerSource FailedListenerSource;


    private Context mContext;

    public DownloadEquipmentBillResultAsync(Context context) {
        this.mContext = context;
        OkListenerSource = new ListenerSource();
        FailedListenerSource = new ListenerSource();
    }

    public void download() {
        // The flag is tested and set on the caller's thread before the worker starts, so a second
        // call made before this run ends is refused.
        if (SelfInfo.isdowninspectionresult) {
            if (FailedListenerSource != null) {
                FailedListenerSource.notifyEvent(null);
            }
            return;
        } else {
            SelfInfo.isdowninspectionresult = true;
        }
        new Thread(this).start();

    }


    @Override
    public void run() {
        //清空数据

        SoapObject response = null;

        try {
            InspectionDb inspectionDb = new InspectionDb();
            // Stored results are removed before the request, so a failed request leaves none
            // behind.
            inspectionDb.deleteInspectionResult();

            DatabaseManager.getInstance().closeDatabase();

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
            map.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
            // The method name comes from Config.GETEQUIPMENTTYPE. The deletion and the call share
            // one catch, whose message goes to the failure listener.
            response = ServiceHelper.Invoke(Config.GETEQUIPMENTTYPE, map, mContext);
        } catch (Exception e) {
            SelfInfo.isdowninspectionresult = false;
            FailedListenerSource.notifyEvent(e.getMessage());
            return;
        }

        if (response != null) {
            try {
                String responseStr = response.getProperty(0).toString();
                // An empty reply, null parsed objects or an empty list store nothing but still end
                // as a success.
                if (!TextUtils.isEmpty(responseStr)) {
                    Log.d("inspection", responseStr);
                    InspectionResultDatas inspectionResultDatas = XmlHelper.deInspectionResultDatasUsersSerialize(responseStr);
                    if (inspectionResultDatas != null) {
                        InspectionResultRIS inspectionResultRIS = inspectionResultDatas.getInspectionResult();
                        if (inspectionResultRIS != null) {
                            List<InspectionResultRI> list = inspectionResultRIS.getInspectionResultRI();
                            if (list != null && list.size() > 0) {
                                new InspectionDb().insertInspectionResult(list);
                                DatabaseManager.getInstance().closeDatabase();
                            }
                        }
                    }
                }

                SelfInfo.isdowninspectionresult = false;
                if (OkListenerSource != null) {
                    OkListenerSource.notifyEvent(true);
                }
            } catch (Exception e) {
                SelfInfo.isdowninspectionresult = false;
                if (FailedListenerSource != null) {
                    FailedListenerSource.notifyEvent(e.getMessage());
                }
            }
        } else {
            // A null response is a failure with null as the payload, the same payload a refused
            // start sends.
            SelfInfo.isdowninspectionresult = false;
            if (FailedListenerSource != null) {
                FailedListenerSource.notifyEvent(null);
            }
        }
    }


}
