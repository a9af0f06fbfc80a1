// Stand-in for Aliyun LinkVisual's OnErrorListener (video player SDK, not served).
package com.aliyun.iotx.linkvisual.media.video.listener;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;

public interface OnErrorListener {
    void onError(PlayerException e);
}
