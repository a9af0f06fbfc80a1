// Stand-in for Aliyun LinkVisual's OnExternalRenderListener (video player SDK, not served).
package com.aliyun.iotx.linkvisual.media.video.listener;

public interface OnExternalRenderListener {
    void onExternalRender(int what, int extra, int texId);
}
