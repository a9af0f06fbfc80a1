/*
 * Wraps one TXCloudVideoView that fills the tile and tags it with the id of the user whose video
 * it shows. setVideoAvailable only hides or shows the inner view, so the tile itself stays in its
 * parent layout.
 */
package com.obbefen.iot.access.call;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.obbefen.iot.access.R;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * One user's video tile: a TRTC video view, shown only while that user's video is available.
 */
public class TRTCVideoLayout extends FrameLayout {

    private final TXCloudVideoView videoView;
    private String userId;

    public TRTCVideoLayout(Context context) {
        super(context);
        videoView = new TXCloudVideoView(context);
        videoView.setId(R.id.trtc_tc_cloud_view);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TXCloudVideoView getVideoView() {
        return videoView;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Package-private; TRTCVideoLayoutManager.allocLayout sets it once, when the tile is created.
     */
    void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVideoAvailable(boolean available) {
        // GONE rather than INVISIBLE, so the hidden video view takes up no space inside the tile.
        videoView.setVisibility(available ? View.VISIBLE : View.GONE);
    }
}
