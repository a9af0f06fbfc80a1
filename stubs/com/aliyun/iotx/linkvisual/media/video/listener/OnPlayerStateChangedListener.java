// Stand-in for Aliyun LinkVisual's OnPlayerStateChangedListener (video player SDK, not served).
package com.aliyun.iotx.linkvisual.media.video.listener;

public interface OnPlayerStateChangedListener {
    void onPlayerStateChange(int playerState);
}
