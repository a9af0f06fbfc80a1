// Stand-in for the old WeChat SDK's SendMessageToWX (only the renamed opensdk is served).
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public WXMediaMessage message;
        public int scene;

        @Override
        public boolean checkArgs() {
            return message != null && message.checkArgs();
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("_wxapi_sendmessagetowx_req_scene", scene);
            bundle.putByteArray("_wxobject_thumbdata", message.thumbData);
            if (message.mediaObject instanceof WXImageObject) {
                bundle.putByteArray("_wximageobject_imageData", ((WXImageObject) message.mediaObject).imageData);
            }
        }
    }
}
