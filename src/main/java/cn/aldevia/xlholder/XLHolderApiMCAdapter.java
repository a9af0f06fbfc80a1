/*
 * Builds requests for the application and gateway APIs, enqueues them through Retrofit and posts
 * one outcome per call to the main looper: onSuccess with the body mapped by a Result, onApiError
 * for a non-2xx reply or null body, onHttpError for a transport failure.
 */
package cn.aldevia.xlholder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.aldevia.restful.XLinkCallback;
import cn.aldevia.restful.XLinkRestful;
import cn.aldevia.restful.XLinkRestfulError;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 主应用(MC)登录信息与XLink之间的适配，回调在主线程
 */
public class XLHolderApiMCAdapter {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public enum UserType {
        USER
    }

    /**
     * 用主应用的登录信息同步XLink用户，成功后鉴权信息交给XLHolderApi
     */
    public static void syncXLinkUserWithLoginInfo(final Context context, String userName, String loginInfo, UserType userType,
                                                  final XLinkCallback<Map<String, Object>> callback) {
        Map<String, Object> request = new HashMap<>();
        request.put("user_name", userName);
        request.put("login_info", loginInfo);
        // The enum constant's name is sent, so USER goes out as the string USER.
        request.put("user_type", userType.name());
        enqueue(XLinkRestful.getApplicationApi().syncUserWithLoginInfo(request), new Result<Map<String, Object>>() {
            @Override
            public Map<String, Object> apply(Map<String, Object> data) {
                // apply runs inside the posted task, so the auth sync and container updates happen
                // on the main thread before onSuccess.
                XLHolderApi.getInstance(context).syncXLinkAuthInfo(data);
                return data;
            }
        }, callback);
    }

    /**
     * 查询项目对应的空间id
     */
    public static void querySpaceId(String projectId, XLinkCallback<String> callback) {
        enqueue(XLinkRestful.getGatewayApi().querySpaceId(projectId), new Result<String>() {
            @Override
            public String apply(Map<String, Object> data) {
                // Null when the reply has no space_id.
                return (String) data.get("space_id");
            }
        }, callback);
    }

    private interface Result<T> {
        T apply(Map<String, Object> data);
    }

    /**
     * The Result maps the body only after success; error paths bypass it.
     */
    private static <T> void enqueue(Call<Map<String, Object>> call, final Result<T> result, final XLinkCallback<T> callback) {
        call.enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Call<Map<String, Object>> call, final Response<Map<String, Object>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    MAIN.post(() -> callback.onSuccess(result.apply(response.body())));
                } else {
                    // Built before posting because it reads and consumes the error body on the
                    // callback thread.
                    final XLinkRestfulError.ErrorWrapper.Error error = XLinkRestfulError.from(response);
                    MAIN.post(() -> callback.onApiError(error));
                }
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, final Throwable t) {
                MAIN.post(() -> callback.onHttpError(t));
            }
        });
    }
}
