// Stand-in for the FMC partner SDK's FMSdk (partner facility SDK, not served). Status codes as the
// callers read them: 200 success, 401 not signed in, 400 bad input. call() signs in with the given
// non-empty login map; gotoMainAct needs a token and a sign-in; push needs a sign-in. Each request
// is logged; the callback runs on the main thread.
package sdk.webview.fmc.com.fmcsdk.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public class FMSdk {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Map<?, ?> login;

    public static void call(Map<?, ?> args, StatusCallback callback) {
        boolean ok = args != null && !args.isEmpty();
        if (ok) {
            login = args;
        }
        reply("call " + (args == null ? null : args.keySet()), ok ? 200 : 400, callback);
    }

    public static void gotoMainAct(String token, StatusCallback callback) {
        reply("gotoMainAct", TextUtils.isEmpty(token) || login == null ? 401 : 200, callback);
    }

    public static void push(String message, StatusCallback callback) {
        reply("push " + message, login == null ? 401 : 200, callback);
    }

    private static void reply(String what, final int status, final StatusCallback callback) {
        Log.i("FMSdk", what + " -> " + status);
        HANDLER.post(() -> callback.onStatus(status));
    }

    public interface StatusCallback {
        void onStatus(int status);
    }
}
