/*
 * Downloads inspection bills from GetEquipScanInfoForAndroid as a fixed number of sequential
 * requests on one background thread. start() clears the inspection table, then issues Count
 * requests, each carrying DbName, UserID, version "2", the Days value, alreadyInspectEquipID 0 and
 * the current ScanBillID. parseResult stores each batch through InspectionDb.insertInspectionBill
 * and keeps the returned ID in ScanBillID, so each request depends on the result of the one before
 * it. completeListenerSource fires once per stored batch. failedListenerSource fires on an
 * "anyType{}" reply or on the first exception, which ends the loop.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.EquipmentBill;
import jeez.pms.bean.EquipmentBills;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.DatabaseManager;
import jeez.pms.common.DebugUtil;
import jeez.pms.common.InspectionDb;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * 下载巡检单异步线程
 */
public class DownloadInspectionBillAsync {
    private static final String tag = DownloadInspectionBillAsync.class.getSimpleName();
    public ListenerSource failedListenerSource;
    public ListenerSource completeListenerSource;
    private Context mContext;
    /**
     * Sent unchanged as the Days parameter on every request.
     */
    private int Days;
    /**
     * Number of requests to make; with zero or less, the table is cleared, no request is sent and
     * no listener fires.
     */
    private final int Count;
    /**
     * Starts at 0 for the first request and afterwards holds the ID returned by the last
     * insertInspectionBill call.
     */
    private int ScanBillID;

    public DownloadInspectionBillAsync(Context context, int days, int count) {
        Days = days;
        Count = count;
        mContext = context;
        completeListenerSource = new ListenerSource();
        failedListenerSource = new ListenerSource();
    }

    public void start() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 删除表中所有数据
                new InspectionDb().deleteAll();
                // Clearing happens outside the try below, so an error here ends the thread without
                // notifying either listener.
                DatabaseManager.getInstance().closeDatabase();

                SoapObject result;

                try {

                    // With Count 3, the first request sends BillID 0, the second sends the ID
                    // stored from the first reply, and the third sends the ID from the second, or
                    // the same value again if a reply stored nothing.
                    for (int i = 0; i < Count; i++) {
                        Log.e("DownloadInspectionBillAsync", "请求服务器");
                        HashMap<String, Object> values = new HashMap<String, Object>();
                        String dbname = CommonHelper.getConfigSingleStringKey(mContext,
                                "DbNumber");
                        values.put("DbName", dbname);
                        int userid = CommonHelper.getConfigSingleIntKey(mContext,
                                "UserID");
                        values.put("UserID", userid);
                        // Carries forward the ID set by parseResult in the previous iteration.
                        values.put("BillID", ScanBillID);
                        values.put("version", "2");
                        values.put("Days", Days);
                        values.put("alreadyInspectEquipID", 0);
                        result = ServiceHelper.Invoke(
                                "GetEquipScanInfoForAndroid", values, mContext);
                        parseResult(result);
                    }
                } catch (Exception e) {
                    // Any exception from a request or a parse stops the remaining iterations.
                    failedListenerSource.notifyEvent(e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private void parseResult(SoapObject result) throws Exception {
        DebugUtil.show(tag, "@@" + result.getProperty(0).toString());
        if (result != null) {
            String str = result.getProperty(0).toString();
            DebugUtil.show(tag, str);
            if (!TextUtils.isEmpty(str)) {
                // An "anyType{}" reply reports a failure but does not stop the loop, and
                // ScanBillID keeps its previous value.
                if (str.equals("anyType{}")) {// 没有巡检单
                    failedListenerSource.notifyEvent("没有巡检单");
                } else {// 有巡检单
                    EquipmentBills equipmentBills = XmlHelper.deEquipmentBillSerialize(str);
                    // A null parse result fires neither listener for this request.
                    if (equipmentBills != null) {
                        List<EquipmentBill> list_bill = equipmentBills.getBill();
                        // Overwrites ScanBillID, which becomes the BillID of the next request.
                        ScanBillID = new InspectionDb().insertInspectionBill(list_bill);
                        DatabaseManager.getInstance().closeDatabase();

                        completeListenerSource.notifyEvent(null);

                    }
                }
            }
        }
    }

    /**
     * Has an empty body, so calling it returns immediately.
     */
    protected void sleep(int time) {

    }
}
