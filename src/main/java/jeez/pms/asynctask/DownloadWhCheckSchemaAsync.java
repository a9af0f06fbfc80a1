/*
 * Fetches the stock-count schemes with their warehouses through GetWHCheckScheme and delivers the
 * parsed JSON. The request needs only the stored DbNumber and UserID. The UI-thread callback
 * follows the same order as the other tasks: null result, then empty reply, then an unsuccessful
 * response. Only after those does it parse JSON. The OK value is a JsonElement, either the List
 * member or the whole document.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * Reads the stock-count schemes with their warehouses; OK gets the JSON.
 */
public class DownloadWhCheckSchemaAsync extends AsyncTask<Void, Void, SoapObject> {

    private Context mContext;
    /**
     * Set on the worker thread only when Invoke throws; a null message leaves it null and leads to
     * the fallback text.
     */
    private String mError;
    public ListenerSource OkListenerSource;
    public ListenerSource FailedListenerSource;

    public DownloadWhCheckSchemaAsync(Context context) {
        mContext = context;
        OkListenerSource = new ListenerSource();
        FailedListenerSource = new ListenerSource();
    }

    @Override
    protected SoapObject doInBackground(Void... params) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
        map.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
        SoapObject result = null;
        try {
            result = ServiceHelper.Invoke("GetWHCheckScheme", map, mContext);
        } catch (Exception e) {
            mError = e.getMessage();
        }
        return result;
    }

    @Override
    protected void onPostExecute(SoapObject result) {
        if (result == null) {
            FailedListenerSource.notifyEvent(TextUtils.isEmpty(mError) ? "网络异常，请稍后重试" : mError);
            return;
        }
        String xml = result.getPropertyCount() > 0 ? result.getProperty(0).toString() : "";
        // Zero properties or an empty first property both count as no data and end here.
        if (TextUtils.isEmpty(xml)) {
            FailedListenerSource.notifyEvent("服务器没有返回数据");
            return;
        }
        try {
            ResponseResult response = XmlHelper.deResponseResultSerialize(xml);
            if (!response.isSuccess()) {
                FailedListenerSource.notifyEvent(response.getErrorMessage());
                return;
            }
            // For example, a payload {"List":[...]} delivers the inner array. A bare array, or an
            // object without List, is delivered unchanged, so listeners may see either shape.
            JsonElement json = new JsonParser().parse(response.toString());
            // the rows come under "List"; the screens take the array
            OkListenerSource.notifyEvent(json.isJsonObject() && json.getAsJsonObject().has("List")
                    ? json.getAsJsonObject().get("List") : json);
        } catch (Exception e) {
            // Any JSON syntax error lands here, reported with its exception class name.
            FailedListenerSource.notifyEvent(e.toString());
        }
    }
}
