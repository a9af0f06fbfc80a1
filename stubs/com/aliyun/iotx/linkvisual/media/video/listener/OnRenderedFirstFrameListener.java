// Stand-in for Aliyun LinkVisual's OnRenderedFirstFrameListener (video player SDK, not served).
package com.aliyun.iotx.linkvisual.media.video.listener;

public interface OnRenderedFirstFrameListener {
    void onRenderedFirstFrame();
}
