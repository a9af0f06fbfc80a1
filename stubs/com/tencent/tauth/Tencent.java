// Stand-in for QQ connect's com.tencent.tauth.Tencent (sign-in/share service, not served). A share
// needs a real app id (a YOUR_... placeholder is refused), QQ installed (package com.tencent.mobileqq)
// and the local image; it is then handed to QQ by an intent and reported complete.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.File;

public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, "qq");
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, "qzone");
    }

    private void share(Activity activity, Bundle params, IUiListener listener, String target) {
        if (appId == null || appId.isEmpty() || appId.startsWith("YOUR_")) {
            listener.onError(new UiError(-5, "appid invalid", appId));
            return;
        }
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError(-6, "QQ not installed", null));
            return;
        }
        String image = params.getString("imageLocalUrl");
        if (image == null || !new File(image).isFile()) {
            listener.onError(new UiError(-6, "image not found", image));
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE)
                .putExtras(params).putExtra("appid", appId).putExtra("share_target", target));
        try {
            listener.onComplete(new JSONObject().put("ret", 0));
        } catch (Exception e) {
            listener.onError(new UiError(-4, e.toString(), null));
        }
    }
}
