/*
 * Turns a failed Retrofit response into the code and msg pair that callbacks receive.
 */
package cn.aldevia.restful;

import com.google.gson.Gson;

import retrofit2.Response;

/**
 * 服务器返回的错误：{"error":{"code":..,"msg":..}}
 */
public class XLinkRestfulError {

    /**
     * 从非2xx的响应中读出错误，读不出时使用http状态码和message
     */
    public static ErrorWrapper.Error from(Response<?> response) {
        ErrorWrapper wrapper = null;
        try {
            // Reading errorBody consumes it, so it can be read only once; a null body, unreadable
            // stream or malformed JSON is swallowed and leads to the fallback. Example: a 500
            // reply with an HTML body yields code 500 and the status message.
            wrapper = new Gson().fromJson(response.errorBody().string(), ErrorWrapper.class);
        } catch (Exception ignored) {
        }
        if (wrapper != null && wrapper.error != null) {
            return wrapper.error;
        }
        ErrorWrapper.Error error = new ErrorWrapper.Error();
        error.code = response.code();
        error.msg = response.message();
        return error;
    }

    public static class ErrorWrapper {
        public Error error;

        public static class Error {
            public int code;
            public String msg;
        }
    }
}
