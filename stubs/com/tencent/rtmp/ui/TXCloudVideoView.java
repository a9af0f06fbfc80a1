// Stand-in for Tencent TRTC's video view (com.tencent.rtmp.ui.TXCloudVideoView): a plain view the
// engine stand-in renders nothing into; it only remembers which user's stream was attached.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {

    private String userId;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The user whose stream the engine stand-in attached here, or null. */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
