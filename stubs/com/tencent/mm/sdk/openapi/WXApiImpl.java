// Stand-in for the old WeChat SDK's API object: WeChat counts as installed when the package
// com.tencent.mm is; a request is handed to WeChat by an intent, as the SDK does.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

class WXApiImpl implements IWXAPI {
    private static final String WX_PACKAGE = "com.tencent.mm";
    private final Context context;
    private final String appId;
    private boolean registered;

    WXApiImpl(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        registered = appId != null && appId.equals(this.appId);
        return registered;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!registered || !isWXAppInstalled() || req == null || !req.checkArgs()) {
            Log.w("WXApi", "sendReq refused");
            return false;
        }
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        Intent intent = new Intent().setClassName(WX_PACKAGE, "com.tencent.mm.plugin.base.stub.WXEntryActivity")
                .putExtras(bundle).putExtra("_mmessage_appPackage", context.getPackageName())
                .putExtra("_wxapi_appid", appId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
