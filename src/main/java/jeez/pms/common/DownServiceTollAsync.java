/*
 * Fetches attachment types from the web service on a background thread and stores them locally.
 * run first prunes local types with AffixDb.deleteType, reads the highest type IDs still stored
 * and sends them along with the database number and user ID taken from app config. A successful
 * response is deserialized into BaseItems and inserted, and OkListenerSource is notified with
 * true. Server errors and exceptions go to FailedListenerSource as text. Both notifications are
 * made from the worker thread.
 */
package jeez.pms.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.BaseItem;
import jeez.pms.bean.BaseItems;
import jeez.pms.bean.ContentValue;
import jeez.pms.bean.ResponseResult;

import org.ksoap2.serialization.SoapObject;

public class DownServiceTollAsync implements Runnable {

    /**
     * Callers attach success handlers here; notifyEvent is called with true from the worker
     * thread.
     */
    public ListenerSource OkListenerSource = new ListenerSource();
    /**
     * Receives either the server's error message or the text of an exception.
     */
    public ListenerSource FailedListenerSource = new ListenerSource();
    private Context mContext;

    public DownServiceTollAsync(Context context) {
        this.mContext = context;
    }

    /**
     * 开始启动线程执行下载
     */
    public void download() {
        // Each call starts a new thread, so calling twice sends two requests.
        new Thread(this).start();
    }

    @Override
    public void run() {
        try {
            // The local reads happen first and the connection is released by closeDatabase before
            // the network call, so it is not held open during the request.
            AffixDb db_Affix = new AffixDb();
            db_Affix.deleteType();
            ContentValue maxType = db_Affix.getMaxType();
            DatabaseManager.getInstance().closeDatabase();
            int myAffixTypeID = 0;
            int affixDetailTypeID = 0;
            // With no stored type both IDs stay 0. For example, a tag of "12" and a value of 5
            // send 12 and 5. A non-numeric tag makes parseInt throw, which ends in the outer
            // catch.
            if (maxType != null) {
                myAffixTypeID = Integer.parseInt(maxType.getTag());
                affixDetailTypeID = maxType.getValue();
            }
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("DbName",
                    CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
            map.put("UserID",
                    CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
            map.put(Config.MYAFFIXTYPEID, myAffixTypeID);
            map.put(Config.AFFIXDETAILTYPEID, affixDetailTypeID);
            SoapObject so = ServiceHelper.Invoke(Config.GETMYAFFIXTYPE, map,
                    mContext);
            // A null reply or an empty first property ends run with neither listener notified.
            if (so != null) {
                String xml = so.getProperty(0).toString();
                if (!TextUtils.isEmpty(xml)) {
                    Log.i("affixtype", xml);
                    ResponseResult rr = null;
                    try {
                        rr = XmlHelper.deResponseResultSerialize(xml);
                        if (rr.isSuccess()) {
                            // 对获取到xml转换成数据库的操作
                            String str = rr.toString();
                            // An empty payload skips the insert but still reports success below.
                            if (!TextUtils.isEmpty(str)) {
                                BaseItems items = XmlHelper
                                        .deBaseItemsSerialize(str);
                                if (items != null) {
                                    List<BaseItem> itemlist = items
                                            .getBaseItems();
                                    if (itemlist != null && itemlist.size() > 0) {
                                        AffixDb db = new AffixDb();
                                        db.insertType(itemlist);
                                        // The connection is closed after the insert, as it was
                                        // after the earlier reads.
                                        DatabaseManager.getInstance()
                                                .closeDatabase();
                                    }
                                }
                            }
                            // 成功回调
                            if (OkListenerSource != null) {
                                OkListenerSource.notifyEvent(true);
                            }
                        } else {
                            // A reply that parses but is marked unsuccessful passes the server's
                            // error message.
                            FailedListenerSource.notifyEvent(rr
                                    .getErrorMessage());
                        }
                    } catch (Exception e) {
                        // Parse and insert errors report e.toString(), which includes the
                        // exception class, while the outer catch passes only getMessage(), which
                        // may be null.
                        FailedListenerSource.notifyEvent(e.toString());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("wj", e.toString());
            if (FailedListenerSource != null) {
                FailedListenerSource.notifyEvent(e.getMessage());
            }
        }
    }
}
