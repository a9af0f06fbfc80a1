/*
 * Sends a phone clock-in (time machine ID, card number, longitude, latitude) to the SOAP method
 * AddMobileKaoQin and reports the result through two listener sources. doInBackground runs off the
 * UI thread. It builds the parameter map and returns the raw SoapObject, or null after saving the
 * exception message. onPostExecute then runs on the UI thread, reads the first reply property as
 * response XML and fires exactly one of the two sources. mError is the only state handed from the
 * first step to the second.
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
 * Clocks in on a time machine from the phone, with the position it was done at.
 */
public class AddMobileKaoQinAsync extends AsyncTask<Void, Void, SoapObject> {

    private Context mContext;
    private int mTimeMachineID;
    private String mCardNumber;
    private double mLongitude;
    private double mLatitude;
    /**
     * Set only when Invoke throws. If it stays null, or the exception had no message,
     * onPostExecute falls back to the fixed network-error text, because TextUtils.isEmpty treats
     * null as empty.
     */
    private String mError;
    public ListenerSource OkListenerSource;
    public ListenerSource FailedListenerSource;

    public AddMobileKaoQinAsync(Context context, int timeMachineID, String cardNumber, double longitude, double latitude) {
        mContext = context;
        mTimeMachineID = timeMachineID;
        mCardNumber = cardNumber;
        mLongitude = longitude;
        mLatitude = latitude;
        OkListenerSource = new ListenerSource();
        FailedListenerSource = new ListenerSource();
    }

    @Override
    protected SoapObject doInBackground(Void... params) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Database and user are read from the saved configuration when the task runs, not when it
        // is constructed, so the request goes out for whoever is configured at execute() time.
        map.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
        map.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
        map.put("TimeMachineID", mTimeMachineID);
        map.put("CardNumber", mCardNumber);
        map.put("Longitude", mLongitude);
        map.put("Latitude", mLatitude);
        SoapObject result = null;
        try {
            result = ServiceHelper.Invoke("AddMobileKaoQin", map, mContext);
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
        // Only property 0 is read. A reply with no properties is treated like an empty string and
        // reported as the fixed no-data failure.
        String xml = result.getPropertyCount() > 0 ? result.getProperty(0).toString() : "";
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
            // OK carries only Boolean true; nothing from the parsed response body is passed on.
            OkListenerSource.notifyEvent(true);
        } catch (Exception e) {
            FailedListenerSource.notifyEvent(e.toString());
        }
    }
}
