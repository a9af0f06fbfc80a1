/*
 * Sends caller-built XML to the SubmitExpressInfo service on a worker thread and turns the reply
 * into an OK or Failed notification on the main thread. doInBackground adds the database name and
 * user id from config, stores any exception message in mError and returns null on failure.
 * onPostExecute checks three cases in order: no reply, an empty first property, then the
 * ResponseResult parsed from that property. OK receives Boolean true and no other data.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;

import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * Registers a parcel received (快递登记).
 */
public class SubmitExpressInfoAsync extends AsyncTask<Void, Void, SoapObject> {

    private Context mContext;
    private String mXml;
    /**
     * Null when Invoke returned null without throwing, or when the exception had no message. Both
     * cases fall back to the fixed network-error text in onPostExecute.
     */
    private String mError;
    public ListenerSource OkListenerSource;
    public ListenerSource FailedListenerSource;

    public SubmitExpressInfoAsync(Context context, String xml) {
        mContext = context;
        mXml = xml;
        OkListenerSource = new ListenerSource();
        FailedListenerSource = new ListenerSource();
    }

    @Override
    protected SoapObject doInBackground(Void... params) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
        map.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
        map.put("Value", mXml);
        SoapObject result = null;
        try {
            result = ServiceHelper.Invoke("SubmitExpressInfo", map, mContext);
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
        if (TextUtils.isEmpty(xml)) {
            FailedListenerSource.notifyEvent("服务器没有返回数据");
            return;
        }
        // Any exception in this block, including one thrown by an OK listener, is reported to
        // Failed as e.toString().
        try {
            ResponseResult response = XmlHelper.deResponseResultSerialize(xml);
            if (!response.isSuccess()) {
                FailedListenerSource.notifyEvent(response.getErrorMessage());
                return;
            }
            OkListenerSource.notifyEvent(true);
        } catch (Exception e) {
            FailedListenerSource.notifyEvent(e.toString());
        }
    }
}
