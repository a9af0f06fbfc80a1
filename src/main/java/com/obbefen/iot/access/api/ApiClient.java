/*
 * Sends each access-control request to the server as a form-encoded POST through OkHttpUtils and
 * hands the raw response body to a Callback2 via HttpHelper.ResultCallback2. A private UrlBuilder
 * builds each endpoint address by joining a base URL, chosen in the constructor, with a fixed path
 * for that operation. Nothing here parses responses; callers pass the returned string to
 * ResponseParser. Requests run on the shared OkHttpUtils client, whose timeouts and TLS settings
 * HttpHelper.init installs.
 */
package com.obbefen.iot.access.api;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;

@SuppressWarnings("WeakerAccess")
public class ApiClient extends HttpHelper {

    /**
     * setBaseUrl replaces this field. Each request method reads it when called, so a new base URL
     * applies to later requests, not to ones already sent.
     */
    private UrlBuilder urls;

    /**
     * When uat is false the client uses the /cmiot path, and when true the /cmiotUat path, on the
     * same host. Both go through setBaseUrl, so urls is never null after construction.
     */
    public ApiClient(boolean uat) {
        String baseUrl = "";
        if (!uat) {
            baseUrl = "https://iot-server.example/cmiot";
        } else {
            baseUrl = "https://iot-server.example/cmiotUat";
        }
        setBaseUrl(baseUrl);
    }

    public void setBaseUrl(String baseUrl) {
        urls = new UrlBuilder(baseUrl);
    }

    public void loginByThird(String phone, String secret, Callback2<String> callback) {
        String url = urls.loginByThirdUrl();
        OkHttpUtils
                .post()
                .url(url)
                .addParams("mobile", phone)
                .addParams("secret", secret)
                .build()
                .execute(new ResultCallback2(callback));
    }

    /**
     * Numeric ids are sent as decimal text through string concatenation, so areaId 42 becomes
     * "42". projectId is passed unchanged.
     */
    public void fetchDoorpadInfo(String token, long areaId, String projectId, Callback2<String> callback) {
        String url = urls.findDoorpadInfoUrl();
        OkHttpUtils
                .post()
                .url(url)
                .addParams("token", token)
                .addParams("areaId", areaId + "")
                .addParams("projectId", projectId)
                .build()
                .execute(new ResultCallback2(callback));
    }

    public void openDoor(String token, long doorpadId, Callback2<String> callback) {
        String url = urls.openDoorUrl();
        OkHttpUtils
                .post()
                .url(url)
                .addParams("token", token)
                .addParams("doorpadId", doorpadId + "")
                .build()
                .execute(new ResultCallback2(callback));
    }

    public void fetchAreaInfo(String token, Callback2<String> callback) {
        String url = urls.findAreaInfoUrl();
        OkHttpUtils
                .post()
                .url(url)
                .addParams("token", token)
                .build()
                .execute(new ResultCallback2(callback));
    }

    public void fetchHomeInfo(String token, Callback2<String> callback) {
        String url = urls.findHomeInfoUrl();
        OkHttpUtils
                .post()
                .url(url)
                .addParams("token", token)
                .build()
                .execute(new ResultCallback2(callback));
    }

    public void fetchBaseInfo(String token, Callback2<String> callback) {
        String url = urls.findBaseInfoUrl();
        OkHttpUtils
                .post()
                .url(url)
                .addParams("token", token)
                .build()
                .execute(new ResultCallback2(callback));
    }

    public void fetchRelationMembers(String token, long areaId, String projectId, Callback2<String> callback) {
        String url = urls.findRelationMemberUrl();
        OkHttpUtils
                .post()
                .url(url)
                .addParams("token", token)
                .addParams("areaId", areaId + "")
                .addParams("projectId", projectId)
                .build()
                .execute(new ResultCallback2(callback));
    }

    /**
     * isAdd picks the save endpoint for a new face and the update endpoint otherwise. Both send
     * the same multipart body: personId as customerId, and the file under upFile with its own file
     * name. avatar must not be null, because avatar.getName() is called while the request is
     * built.
     */
    public void uploadFace(String token, long personId, File avatar, boolean isAdd, Callback2<String> callback) {
        String url = "";
        if (isAdd) {
            url = urls.saveFaceInfoUrl();
        } else {
            url = urls.updateFaceInfoUrl();
        }
        OkHttpUtils
                .post()
                .url(url)
                .addParams("token", token)
                .addParams("customerId", personId + "")
                .addFile("upFile", avatar.getName(), avatar)
                .build()
                .execute(new ResultCallback2(callback));
    }

    /**
     * The face is identified only by customerId, the same key uploadFace uses for personId.
     */
    public void deleteFace(String token, long personId, Callback2<String> callback) {
        String url = urls.deleteFaceInfoUrl();
        OkHttpUtils
                .post()
                .url(url)
                .addParams("token", token)
                .addParams("customerId", personId + "")
                .build()
                .execute(new ResultCallback2(callback));
    }

    public void fetchCenterList(String token, long areaId, String projectId, Callback2<String> callback) {
        String url = urls.findCenterListUrl();
        OkHttpUtils
                .post()
                .url(url)
                .addParams("token", token)
                .addParams("areaId", areaId + "")
                .addParams("projectId", projectId)
                .build()
                .execute(new ResultCallback2(callback));
    }

    /**
     * Returns the bare host without the /cmiot or /cmiotUat path. It ignores both the constructor
     * flag and any base URL set later.
     */
    public static String getHost() {
        return "https://iot-server.example";
    }

    /**
     * Holds one base URL and appends a fixed path for each endpoint, so every endpoint switches
     * together when ApiClient replaces the builder.
     */
    private static class UrlBuilder {
        private final String baseUrl;
        public UrlBuilder(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public String loginByThirdUrl() {
            return baseUrl + "/web/login/loginByThird";
        }

        public String findDoorpadInfoUrl() {
            return baseUrl + "/web/third/findDoorpadInfo";
        }

        public String openDoorUrl() {
            return baseUrl + "/web/doorpad/open";
        }

        public String findAreaInfoUrl() {
            return baseUrl + "/web/third/findAreaInfo";
        }

        public String findHomeInfoUrl() {
            return baseUrl + "/web/third/findHomeInfo";
        }

        public String findBaseInfoUrl() {
            return baseUrl + "/web/third/findBaseInfo";
        }

        public String findRelationMemberUrl() {
            return baseUrl + "/web/third/findRelationMember";
        }

        public String saveFaceInfoUrl() {
            return baseUrl + "/web/third/saveFaceInfo";
        }

        public String updateFaceInfoUrl() {
            return baseUrl + "/web/third/updateFaceInfo";
        }

        public String deleteFaceInfoUrl() {
            return baseUrl + "/web/third/deleteFaceInfo";
        }

        public String findCenterListUrl() {
            return baseUrl + "/web/third/findCenterListThird";
        }

    }

}
