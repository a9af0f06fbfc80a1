/*
 * Fetches the buildings of a community, filtered by organization and search text, through
 * GetBuildingsSearch, and delivers them as a list of Building. The worker thread sends the
 * community ID, organization ID and search string with the stored DbNumber and UserID. On the UI
 * thread the reply passes the null, empty and success checks. It is then parsed into a Buildings
 * wrapper, and its list is taken out. Unlike some sibling tasks, the OK source never receives null
 * here: a missing result becomes an empty list.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jeez.pms.bean.Building;
import jeez.pms.bean.Buildings;
import jeez.pms.bean.ResponseResult;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * Reads the buildings of a community; OK gets List<Building>.
 */
public class GetBuildingsSearchAsync extends AsyncTask<Void, Void, SoapObject> {

    private Context mContext;
    private int mCommunityID;
    private int mOrgID;
    /**
     * Sent unchanged as Search; a null or empty value is not replaced, so how it filters is up to
     * the service.
     */
    private String mSearch;
    private String mError;
    public ListenerSource OkListenerSource;
    public ListenerSource FailedListenerSource;

    public GetBuildingsSearchAsync(Context context, int communityID, int orgID, String search) {
        mContext = context;
        mCommunityID = communityID;
        mOrgID = orgID;
        mSearch = search;
        OkListenerSource = new ListenerSource();
        FailedListenerSource = new ListenerSource();
    }

    @Override
    protected SoapObject doInBackground(Void... params) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
        map.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
        map.put("CommunityID", mCommunityID);
        map.put("OrganizationID", mOrgID);
        map.put("Search", mSearch);
        SoapObject result = null;
        try {
            result = ServiceHelper.Invoke("GetBuildingsSearch", map, mContext);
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
        try {
            ResponseResult response = XmlHelper.deResponseResultSerialize(xml);
            // A server-side rejection is reported with its message, and no building list is
            // produced.
            if (!response.isSuccess()) {
                FailedListenerSource.notifyEvent(response.getErrorMessage());
                return;
            }
            // The Buildings wrapper is parsed with deRoomCustmerCommunitySerialize; that parser is
            // what fills this type.
            Buildings data = XmlHelper.deRoomCustmerCommunitySerialize(response.toString());
            List<Building> list = data == null ? null : data.getList();
            // Both a null wrapper and a null inner list become a new empty ArrayList. For example,
            // a reply with no buildings gives an empty list, so listeners can iterate without a
            // null check.
            OkListenerSource.notifyEvent(list == null ? new ArrayList<Building>() : list);
        } catch (Exception e) {
            FailedListenerSource.notifyEvent(e.toString());
        }
    }
}
