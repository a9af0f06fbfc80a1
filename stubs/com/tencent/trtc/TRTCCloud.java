// Stand-in for Tencent TRTC's video-call engine (com.tencent.trtc.TRTCCloud, native only). It
// carries no media: it keeps what it was asked (room, local preview and audio, remote views,
// settings) and answers with the engine's events on the main thread. enterRoom reports the
// elapsed time, or -1 with error -3301 when the app id, user, signature or room is missing.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {

    private static TRTCCloud instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams room;
    private TRTCCloudDef.TRTCVideoEncParam encParam;
    private TXCloudVideoView localView;
    private boolean localAudio;
    private int audioRoute;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void setLogLevel(int level) {
    }

    public void setConsoleEnabled(boolean enabled) {
    }

    public void enableCustomVideoCapture(int streamType, boolean enable) {
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        encParam = param;
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam param) {
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
    }

    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
    }

    public void setVideoEncoderMirror(boolean mirror) {
    }

    public void setGSensorMode(int mode) {
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
    }

    public void setAudioRoute(int route) {
        audioRoute = route;
    }

    public void startLocalAudio(int quality) {
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        localView = view;
        if (view != null && room != null) {
            view.setUserId(room.userId);
        }
    }

    public void stopLocalPreview() {
        localView = null;
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        remoteViews.put(userId, view);
        view.setUserId(userId);
    }

    public void stopRemoteView(String userId, int streamType) {
        remoteViews.remove(userId);
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        long start = SystemClock.elapsedRealtime();
        boolean valid = params != null && params.sdkAppId > 0 && !TextUtils.isEmpty(params.userId)
                && !TextUtils.isEmpty(params.userSig) && params.roomId > 0;
        room = valid ? params : null;
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (valid) {
                listener.onEnterRoom(SystemClock.elapsedRealtime() - start);
            } else {
                listener.onError(-3301, "enter room failed: invalid parameters", null);
                listener.onEnterRoom(-1);
            }
        });
    }

    public void exitRoom() {
        boolean wasIn = room != null;
        room = null;
        remoteViews.clear();
        main.post(() -> {
            if (listener != null && wasIn) {
                listener.onExitRoom(0);
            }
        });
    }

    /** The room entered, or null when not in a room. */
    public TRTCCloudDef.TRTCParams getRoom() {
        return room;
    }

    public TXCloudVideoView getLocalView() {
        return localView;
    }

    public boolean isLocalAudioStarted() {
        return localAudio;
    }
}
