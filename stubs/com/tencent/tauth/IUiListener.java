// Stand-in for QQ connect's com.tencent.tauth.IUiListener (sign-in/share service, not served).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
