package jeez.pms.chat.service;

import android.content.Context;

import org.ksoap2.serialization.SoapObject;

import java.util.HashMap;
import java.util.List;

import jeez.pms.common.CommonHelper;
import jeez.pms.common.Config;

/**
 * Creates a chat group of the user with the members given. The reply is JSON
 * {IsSuccess, GroupID, CreatedTime, ErrorMessage}.
 */
public class CreateGroupBiz {

    public SoapObject createGroup(Context context, String groupName, List<Integer> memberIDs) throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DbName", CommonHelper.getConfigSingleStringKey(context, "DbNumber"));
        map.put("UserID", CommonHelper.getConfigSingleIntKey(context, "UserID"));
        map.put(Config.EMPLOYEEID, CommonHelper.getConfigSingleIntKey(context, Config.EMPLOYEEID));
        map.put("Name", groupName);
        map.put("MemberList", memberIDs);
        return ChatBiz.Invoke("CreateGroup", map, context);
    }
}
