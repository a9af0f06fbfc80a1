// Stand-in for Aliyun LinkVisual's OnPreparedListener (video player SDK, not served).
package com.aliyun.iotx.linkvisual.media.video.listener;

public interface OnPreparedListener {
    void onPrepared();
}
