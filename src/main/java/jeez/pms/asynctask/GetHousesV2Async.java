/*
 * Requests a page of rooms from GetHouses_V2 and delivers them as a list. doInBackground packs the
 * building, community, organisation and search values into a RoomOrgCommunityBuilding and
 * serialises it with Gson. It sends that JSON string under "filter" next to MaxId. onPostExecute
 * parses the response envelope, then parses its body a second time with
 * XmlHelper.deRoomsSerialize. Errors at any stage reach FailedListenerSource as a single string,
 * while OK always receives a non-null list.
 */
package jeez.pms.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.gson.Gson;

import jeez.pms.bean.ResponseResult;
import jeez.pms.bean.Room;
import jeez.pms.bean.RoomOrgCommunityBuilding;
import jeez.pms.bean.Rooms;
import jeez.pms.common.CommonHelper;
import jeez.pms.common.ListenerSource;
import jeez.pms.common.ServiceHelper;
import jeez.pms.common.XmlHelper;

import org.ksoap2.serialization.SoapObject;

/**
 * Reads a page of rooms after maxID, filtered by building, community, organisation and search
 * text (the filter JSON of GetHouses_V2); OK gets List<Room>.
 */
public class GetHousesV2Async extends AsyncTask<Void, Void, SoapObject> {

    private Context mContext;
    /**
     * Sent unchanged as MaxId; the caller supplies the value for each request.
     */
    private int mMaxID;
    private int mBuildingID;
    private int mCommunityID;
    private int mOrgID;
    /**
     * Copied into the filter's other-param field. A null here is left to Gson, which by default
     * omits null fields from the JSON it writes.
     */
    private String mSearch;
    private String mError;
    public ListenerSource OkListenerSource;
    public ListenerSource FailedListenerSource;

    public GetHousesV2Async(Context context, int maxID, int buildingID, int communityID, int orgID, String search) {
        mContext = context;
        mMaxID = maxID;
        mBuildingID = buildingID;
        mCommunityID = communityID;
        mOrgID = orgID;
        mSearch = search;
        OkListenerSource = new ListenerSource();
        // An AsyncTask can be executed only once, so each page request needs a new instance with
        // its own listeners.
        FailedListenerSource = new ListenerSource();
    }

    @Override
    protected SoapObject doInBackground(Void... params) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DbName", CommonHelper.getConfigSingleStringKey(mContext, "DbNumber"));
        map.put("UserID", CommonHelper.getConfigSingleIntKey(mContext, "UserID"));
        RoomOrgCommunityBuilding filter = new RoomOrgCommunityBuilding();
        filter.setOrgId(mOrgID);
        filter.setCommunityId(mCommunityID);
        filter.setBuildingId(mBuildingID);
        filter.setOtherParam(mSearch);
        map.put("MaxId", mMaxID);
        // The filter travels as one JSON string inside the SOAP map, unlike MaxId, which is a
        // plain integer entry.
        map.put("filter", new Gson().toJson(filter));
        SoapObject result = null;
        try {
            result = ServiceHelper.Invoke("GetHouses_V2", map, mContext);
        } catch (Exception e) {
            mError = e.getMessage();
        }
        return result;
    }

    @Override
    protected void onPostExecute(SoapObject result) {
        if (result == null) {
            // Either Invoke threw, so mError holds its message, or Invoke returned null; in the
            // second case the fixed retry text is sent.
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
            if (!response.isSuccess()) {
                FailedListenerSource.notifyEvent(response.getErrorMessage());
                return;
            }
            // This is the second parse, turning the envelope's body text into Rooms. An exception
            // from either parse lands in the catch below.
            Rooms data = XmlHelper.deRoomsSerialize(response.toString());
            List<Room> list = data == null ? null : data.getList();
            // A null Rooms or a null inner list becomes a new empty ArrayList. For example, a body
            // that parses to null still reaches OK as an empty list, so listeners can iterate it
            // without a null check.
            OkListenerSource.notifyEvent(list == null ? new ArrayList<Room>() : list);
        } catch (Exception e) {
            FailedListenerSource.notifyEvent(e.toString());
        }
    }
}
