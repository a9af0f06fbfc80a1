/*
 * Fetches the user's sign-report attachments through the SOAP method GetAffixs, sending only the
 * configured DbName and UserID. The background step returns the raw SoapObject or null. The
 * UI-thread step parses the reply into an Affixs object and passes its list to OkListenerSource.
 * Every failure, including an unsuccessful response, sends null to FailedListenerSource.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.Affix;
import jeez.pms.bean.Affixs;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * Reads the sign reports of the user; OK gets List<Affix>, a failure null.
 */
public class DownloadAffixAsync extends AsyncTask<Void, Void, SoapObject> {

    private Context mContext;
    private String mError;
    public ListenerSource OkListenerSource;
    public ListenerSource FailedListenerSource;

    public DownloadAffixAsync(Context context) {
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
            result = ServiceHelper.Invoke("GetAffixs", map, mContext);
        } catch (Exception e) {
            mError = e.getMessage();
        }
        return result;
    }

    @Override
    protected void onPostExecute(SoapObject result) {
        if (result == null) {
            // Every failure path in this class passes null rather than a message, so the listener
            // learns that the call failed but not why.
            FailedListenerSource.notifyEvent(null);
            return;
        }
        String xml = result.getPropertyCount() > 0 ? result.getProperty(0).toString() : "";
        if (TextUtils.isEmpty(xml)) {
            FailedListenerSource.notifyEvent(null);
            return;
        }
        try {
            ResponseResult response = XmlHelper.deResponseResultSerialize(xml);
            if (!response.isSuccess()) {
                // The server's error message is not forwarded; this case looks the same to the
                // listener as a network failure.
                FailedListenerSource.notifyEvent(null);
                return;
            }
            Affixs data = XmlHelper.deAffixsSerialize(response.toString());
            // The list can be missing in two ways: the Affixs object itself, or its list.
            List<Affix> list = data == null ? null : data.getAffixs();
            // Both missing cases become an empty ArrayList, so OK always gets a non-null list. For
            // example, a successful reply with no entries yields size 0.
            OkListenerSource.notifyEvent(list == null ? new ArrayList<Affix>() : list);
        } catch (Exception e) {
            FailedListenerSource.notifyEvent(null);
        }
    }
}
