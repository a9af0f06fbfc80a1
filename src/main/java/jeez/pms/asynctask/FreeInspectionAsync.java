/*
 * Submits the result of a free inspection through CreateFreeInspection. The worker thread first
 * converts the content list passed to execute() into XML with CommonHelper.createInspectionXml,
 * and only then calls the service. A failure in that conversion skips the network call and reports
 * a fixed resubmit message. The UI-thread callback sends null to the OK source on success, or a
 * String to the failed source.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.FreeInspectionContentModel;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * Submits the result of a free (ad-hoc) inspection of a point; the content list goes as the
 * inspection XML of CommonHelper.createInspectionXml. OK gets null.
 */
public class FreeInspectionAsync extends AsyncTask<List<FreeInspectionContentModel>, Void, SoapObject> {

    private Context mContext;
    private String mError;
    public ListenerSource oklistenerSource;
    public ListenerSource failedListenerSource;

    public FreeInspectionAsync(Context context) {
        mContext = context;
        oklistenerSource = new ListenerSource();
        failedListenerSource = new ListenerSource();
    }

    @Override
    protected SoapObject doInBackground(List<FreeInspectionContentModel>... params) {
        String value;
        try {
            // The XML is built on the worker thread, before any request parameters are gathered.
            value = CommonHelper.createInspectionXml(params[0], mContext);
        } catch (Exception e) {
            // The cause of the conversion failure is not kept; the user sees only a fixed prompt
            // to resubmit. Returning null here sends the flow through the null-result branch of
            // onPostExecute, where this non-empty mError is shown.
            mError = "提交失败，请尝试重新提交";
            return null;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
        map.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
        map.put("Value", value);
        SoapObject result = null;
        try {
            result = ServiceHelper.Invoke("CreateFreeInspection", map, mContext);
        } catch (Exception e) {
            mError = e.getMessage();
        }
        return result;
    }

    @Override
    protected void onPostExecute(SoapObject result) {
        if (result == null) {
            failedListenerSource.notifyEvent(TextUtils.isEmpty(mError) ? "网络异常，请稍后重试" : mError);
            return;
        }
        String xml = result.getPropertyCount() > 0 ? result.getProperty(0).toString() : "";
        if (TextUtils.isEmpty(xml)) {
            failedListenerSource.notifyEvent("服务器没有返回数据");
            return;
        }
        try {
            ResponseResult response = XmlHelper.deResponseResultSerialize(xml);
            // Success carries no data, so OK listeners receive null and must not dereference the
            // argument.
            if (response.isSuccess()) {
                oklistenerSource.notifyEvent(null);
            } else {
                failedListenerSource.notifyEvent(response.getErrorMessage());
            }
        } catch (Exception e) {
            failedListenerSource.notifyEvent(e.toString());
        }
    }
}
