/*
 * Posts form-encoded requests to the chat server's endpoints and hands each response to a
 * ResponseCallback wrapping the caller's Callback2. ChatManager2 then checks the code in the
 * response body.
 */
package app.chat;

import com.obbefen.iot.access.api.HttpHelper;
import com.zhy.http.okhttp.OkHttpUtils;

class HttpApi extends HttpHelper {

    public static void bindPushInfo(long userId, PushInfo pushInfo, Callback2 callback) {
        OkHttpUtils.post()
                .url("https://server.example/connect/signal/bindInfo")
                .addParams("userId", "" + userId)
                .addParams("packageName", pushInfo.getPackageName())
                .addParams("brandCode", "" + pushInfo.getBrandCode())
                .addParams("pushRegId", pushInfo.getPushRegId())
                .build()
                .execute(new ResponseCallback(callback));
    }

    /**
     * status is sent as "1" for online and "2" for offline, and userId goes as its decimal text.
     */
    public static void updateOnlineStatus(long userId, String packageName, boolean online, Callback2 callback) {
        OkHttpUtils.post()
                .url("https://server.example/connect/signal/updateAppOnline")
                .addParams("userId", "" + userId)
                .addParams("packageName", packageName)
                .addParams("status", online ? "1" : "2")
                .build()
                .execute(new ResponseCallback(callback));
    }

}
