// Stand-in for the old WeChat SDK's WXMediaMessage (only the renamed opensdk is served).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public IMediaObject mediaObject;
    public byte[] thumbData;

    boolean checkArgs() {
        // WeChat's limits: thumbnail up to 32 KB, and an object that checks out.
        return (thumbData == null || thumbData.length <= 32 * 1024)
                && mediaObject != null && mediaObject.checkArgs();
    }

    public interface IMediaObject {
        boolean checkArgs();
    }
}
