// Stand-in for the old WeChat SDK's BaseReq (only the renamed opensdk is served).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public void toBundle(Bundle bundle) {
        bundle.putString("_wxapi_basereq_transaction", transaction);
    }

    public abstract boolean checkArgs();
}
