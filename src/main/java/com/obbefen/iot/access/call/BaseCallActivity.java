/*
 * Runs an active audio or video call over the TRTC SDK for the call that CallManager2 currently
 * holds. onCreate builds room parameters from the SDK config and the call's room id, then lets a
 * subclass bind its views through setupViews and arms a hang-up timeout. After that it creates the
 * shared TRTCCloud, applies media settings from the stored CallParam and enters the room. SDK
 * events reach a listener that holds the activity weakly, and that listener starts or stops remote
 * rendering through the layout manager a subclass supplies. onDestroy releases the SDK, the
 * manager listener and the timeout.
 */
package com.obbefen.iot.access.call;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.obbefen.iot.access.IOTManager;
import com.obbefen.iot.access.R;
import com.obbefen.iot.access.common.Logger;
import com.obbefen.iot.access.common.ToastUtils2;
import com.obbefen.iot.access.callback.Callback;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BaseCallActivity extends AppCompatActivity {
    /**
     * Bound to the main looper, so the timeout task runs on the UI thread.
     */
    private final Handler       handler   = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a timeout is pending; scheduleTimeout checks it to avoid posting twice.
     */
    private       Runnable      timeoutTask = null;
    private       TRTCCloud     trtcCloud;
    private       TRTCCloudDef.TRTCParams trtcParams;
    protected     CallParam     callConfig;
    protected     CallRecord    session;
    /**
     * Set by a subclass through setLayoutManager; startLocalPreview, showRemoteVideo and
     * updateRemoteView read it.
     */
    private       TRTCVideoLayoutManager layoutManager;
    private final CallStateListener listener    = new CallStateListener() {
        @Override
        public void onStateChanged(int state) {
            super.onStateChanged(state);
            // State 0 closes the screen; every other state is ignored here.
            switch (state) {
                case 0:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        CallManager2 manager = CallManager2.getInstance(this);
        manager.addCallListener(listener);

        callConfig = new CallParamStore(this).loadCallParam();
        session  = manager.getCurrentCall();
        SdkConfig cfg = CallManager2.getInstance(this).getConfig();
        int appId =  cfg.getAppId();
        String userId = cfg.getUserId();
        String userSig = cfg.getUserSig();
        // The room id comes from the current call, so getCurrentCall must return a call by the
        // time this screen is created.
        int roomId = session.getRoomId();
        trtcParams = new TRTCCloudDef.TRTCParams(appId, userId, userSig, roomId, "", "");
        trtcParams.role = 20;
        setupStatusBar();
        // Order matters here. trtcParams is built first so that setLayoutManager, called from
        // setupViews, can read its userId. setupViews also runs before configureCall, because
        // starting the local preview allocates a view from the layout manager.
        setupViews();
        scheduleTimeout();
        initTrtcCloud();
        configureCall();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        CallManager2.getInstance(this).removeCallListener(listener);
        destroyTrtcCloud();
        // Cancelling the timeout keeps hangUp from running after the screen is gone.
        cancelTimeout();
    }

    private void setupStatusBar() {
        // On API 21 and up, the app draws a transparent status bar with the layout extending
        // beneath it and the light-status-bar flag set. API 19 and 20 fall back to a translucent
        // status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void initTrtcCloud()
    {
        TrtcEventListener listener = new TrtcEventListener(this);
        // TRTCCloud is a shared instance, released again in destroyTrtcCloud.
        trtcCloud = TRTCCloud.sharedInstance(BaseCallActivity.this);
        trtcCloud.setListener(listener);
        trtcCloud.setLogLevel(6);
        trtcCloud.setConsoleEnabled(false);
    }

    /**
     * Receives TRTC SDK callbacks. Holding the activity through a WeakReference means the SDK-held
     * listener does not keep a finished activity in memory, so each callback fetches it again and
     * may get null.
     */
    private static class TrtcEventListener extends TRTCCloudListener {
        private final WeakReference<BaseCallActivity> context;
        public TrtcEventListener(BaseCallActivity activity)
        {
            context = new WeakReference<>(activity);
        }
        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            Logger.info("BaseCallActivity","onError: errCode = " + errCode
                    + " errMsg = " + errMsg);
            BaseCallActivity activity = context.get();
            // Only error -3301 ends the call and closes the screen; other errors are just logged.
            if (errCode == -3301) {
                activity.stopCall();
                activity.finish();
            }
        }

        @Override
        public void onEnterRoom(long result) {
            Logger.info("BaseCallActivity","onEnterRoom: elapsed = " +  result);
            BaseCallActivity activity = context.get();
            if (activity!= null) {
                // A negative result means entering the room failed, so media is stopped. A
                // non-negative value, logged as elapsed time, needs no action.
                if (result < 0) {
                    activity.stopCall();
                    return;
                }
            }
        }

        @Override
        public void onExitRoom(int reason) {
            super.onExitRoom(reason);
            Logger.info("BaseCallActivity","onExitRoom: reason = " +  reason);
        }

        @Override
        public void onRemoteUserEnterRoom(String userId) {
            super.onRemoteUserEnterRoom(userId);
            Logger.info("BaseCallActivity", "onRemoteUserEnter: userId = " + userId);
            BaseCallActivity activity = context.get();
            if (activity != null) {
                // Applies to video calls (media type 2) only. Layout work is posted to the UI
                // thread because it touches views.
                if (activity.session.getMediaType() == 2)
                {
                    activity.runOnUiThread(()->{
                        showRemoteVideo(activity, userId);
                    });
                }
            }
        }

        /**
         * Reuses the user's existing layout or allocates one; if allocation returns null, the user
         * gets no view and nothing else happens.
         */
        private static void showRemoteVideo(BaseCallActivity activity, String userId)
        {
            TRTCVideoLayout layout = activity.layoutManager.findLayout(userId);
            if (null == layout) {
                // 如果当前用户尚未创建view，就尝试分配一个view
                layout = activity.layoutManager.allocLayout(userId);
                if (null == layout) {
                    // 如果没办法分配，就直接退出
                    return;
                }
            }

            layout.setVideoAvailable(true);
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            super.onRemoteUserLeaveRoom(userId, reason);
            Logger.info("BaseCallActivity", "onRemoteUserLeave: userId = " + userId +" reason = " + reason);

            BaseCallActivity activity = context.get();
            if (activity != null) {
                activity.runOnUiThread(()->{
                });
            }
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            Logger.info("BaseCallActivity", "onUserVideoAvailable: userId = " + userId + " available = " + available);
            BaseCallActivity activity = context.get();
            if (activity != null) {
                // Starts or stops drawing this user's stream through updateRemoteView.
                activity.updateRemoteView(userId, available);
            }
        }
        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            Logger.info("BaseCallActivity","onUserAudioAvailable: userId = "+userId+" available = "+available);
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            for (int idx = 0; idx < userVolumes.size(); ++idx)
            {
            }
        }
    }

    private void destroyTrtcCloud()
    {
        // Detaching the listener before destroying the shared instance stops further callbacks
        // into this activity.
        trtcCloud.setListener(null);
        TRTCCloud.destroySharedInstance();
    }
    private void configureCall()
    {
        int mediaType = session.getMediaType();
        // Video setup runs only for media type 2, while the audio settings below apply to every
        // call.
        if (mediaType == 2) {
            trtcCloud.enableCustomVideoCapture(0, false);
            // 美颜
            TXBeautyManager beautyManager = trtcCloud.getBeautyManager();
            beautyManager.setBeautyStyle(1);
            beautyManager.setBeautyLevel(6);
            // 视频编码
            TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
            encParam.videoResolution = callConfig.getVideoResolution();
            encParam.videoFps = callConfig.getFps();
            encParam.videoBitrate = callConfig.getBitrate();
            encParam.videoResolutionMode = callConfig.getVideoResolutionMode();
            // enableAdjustRes lets the SDK change the encoding resolution during the call,
            // starting from the configured resolution, fps and bitrate.
            encParam.enableAdjustRes = true;
            trtcCloud.setVideoEncoderParam(encParam);
            // Qos
            TRTCCloudDef.TRTCNetworkQosParam qosParam = new TRTCCloudDef.TRTCNetworkQosParam();
            qosParam.controlMode = callConfig.getQosControlMode();
            qosParam.preference = callConfig.getQosPreference();
            trtcCloud.setNetworkQosParam(qosParam);
            // 本地预览
            startLocalPreview();
            // 本地视频画面渲染参数
            TRTCCloudDef.TRTCRenderParams renderParams = new TRTCCloudDef.TRTCRenderParams();
            renderParams.rotation = callConfig.getLocalViewRotation();
            renderParams.fillMode = callConfig.getLocalViewFillMode();
            renderParams.mirrorType = callConfig.getLocalVideoMirror();
            trtcCloud.setLocalRenderParams(renderParams);
            // 视频编码时镜像
            trtcCloud.setVideoEncoderMirror(callConfig.isVideoEncoderMirror());
            //  Gsensor适应
            boolean gsensor = callConfig.isGsensorModeEnabled();
            // The config flag maps to G-sensor mode 2 when enabled and 0 when disabled.
            trtcCloud.setGSensorMode((gsensor ? 2 : 0));
        }
        // 开启声音能量提示,间隔300ms
        trtcCloud.enableAudioVolumeEvaluation(callConfig.isAudioVolumeEvaluationEnabled() ? 300 : 0);
        // The microphone starts only when the stored config allows capture; otherwise the call
        // joins without local audio.
        if (callConfig.isAudioCaptureEnabled()) {
            trtcCloud.startLocalAudio(2);
        }

        trtcCloud.setAudioRoute(callConfig.getAudioRoute());
        // Entering the room comes last, so every encoder, preview and audio setting is already
        // applied. The outcome arrives in onEnterRoom.
        trtcCloud.enterRoom(trtcParams, callConfig.getAppScene());
    }


    private void stopCall()
    {
        // Stops local media and leaves the room without finishing the activity or notifying
        // CallManager2; hangUp and the -3301 error path add those steps.
        int mediaType = session.getMediaType();
        if (mediaType == 2) {
            if (callConfig.isLocalPreviewEnabled()) {
                stopLocalPreview();
            }
        }
        trtcCloud.stopLocalAudio();
        // 结束通话
        trtcCloud.exitRoom();
    }

    /**
     * Empty hook that subclasses override to bind views and, for video, to call setLayoutManager.
     * It runs in onCreate before the SDK is created, so the content view must already be set.
     */
    protected void setupViews()
    {
    }

    protected void hangUp()
    {
        // Also the timeout task's action: tells CallManager2 to hang up, stops media, then closes
        // the screen.
        CallManager2 manager = CallManager2.getInstance(this);
        manager.hangUp();
        stopCall();
        finish();
    }

    protected void setLayoutManager(TRTCVideoLayoutManager layoutManager)
    {
        this.layoutManager = layoutManager;
        // A null manager is stored as is. The non-null path needs trtcParams, which onCreate
        // builds before setupViews can call this.
        if (null != layoutManager)
        {
            layoutManager.setMySelfUserId(trtcParams.userId);
        }
    }
    private void startLocalPreview()
    {
        // The local user's view comes from the layout manager; if none can be allocated, the
        // camera preview is not started.
        TRTCVideoLayout layout = layoutManager.allocLayout(trtcParams.userId);
        if (null != layout)
        {
            trtcCloud.startLocalPreview(callConfig.isCameraFront(), layout.getVideoView());
        }
    }

    private void stopLocalPreview()
    {
        // Exceptions from stopping the preview or recycling its layout are caught and ignored, so
        // stopCall goes on to stop audio and exit the room.
        try {
            trtcCloud.stopLocalPreview();
            layoutManager.recycleLayout(trtcParams.userId);
        } catch (Exception e) {
        }
    }

    private void updateRemoteView(String userId, boolean isAvailable)
    {
        if (isAvailable) {
            // With no layout manager or no layout for this user, the stream is not started.
            // Layouts for remote users are allocated in onRemoteUserEnterRoom.
            TRTCVideoLayout layout = layoutManager == null ? null : layoutManager.findLayout(userId);
            if (layout != null) {
                // Defaults are rotation 0 and fit mode, replaced by the call's own CallParam
                // values when the session carries one.
                int rotation = TRTCCloudDef.TRTC_VIDEO_ROTATION_0;
                int fillMode = TRTCCloudDef.TRTC_VIDEO_RENDER_MODE_FIT;
                CallParam param = session.getSession();
                if (param != null)
                {
                    rotation = param.getRemoteViewRotation();
                    fillMode = param.getRemoteViewFillMode();
                }
                TRTCCloudDef.TRTCRenderParams renderParams = new TRTCCloudDef.TRTCRenderParams();
                renderParams.rotation = rotation;
                renderParams.fillMode = fillMode;
                trtcCloud.setRemoteRenderParams(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, renderParams);
                trtcCloud.startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, layout.getVideoView());
            }
        } else {
            // Stopping needs no layout, so it runs whether or not one exists.
            trtcCloud.stopRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        }
    }

    // schedule call timeout: 1 or 3 minutes, depending on the local and remote user types
    private void scheduleTimeout()
    {
        // Keeps a second task from being posted while one is pending.
        if (timeoutTask != null)
        {
            return;
        }
        timeoutTask = ()->{
            hangUp();
        };
        int localType = session.getLocalUser().getType();
        int remoteType = session.getRemoteUser().getType();
        long timeout = 0;
        // Example: local type 1 with remote type 2 gives 1 * 60 * 1000 = 60000 ms, and local 2
        // with remote 3 gives 180000 ms. Local 3 gives 180000 ms for any remote type. Any other
        // combination leaves timeout at 0, so hangUp is posted to run at once.
        if (localType == 2 || localType == 1) {
            if (remoteType == 2 || remoteType == 1) {
                timeout = 1 * 60 * 1000;
            } else if (remoteType == 3) {
                timeout = 3 * 60 * 1000;
            }
        } else if (localType == 3) {
            timeout = 3 * 60 * 1000;
        }

        handler.postDelayed(timeoutTask, timeout);
    }

    private void cancelTimeout()
    {
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            // Clearing the field lets scheduleTimeout post again later.
            timeoutTask = null;
        }
    }

    protected void unlockDoor()
    {
        String remote = session.getRemoteUser().getUserId();
        // The remote user id must be numeric, because Long.parseLong throws NumberFormatException
        // otherwise, before any unlock request is made.
        long userId = Long.parseLong(remote);
        IOTManager.getInstance().unlock(userId, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean ret) {
                // Either result only shows a toast; the call itself is not affected.
                showToast(getString(R.string.unlock_success));
            }

            @Override
            public void onError(int code, String msg) {
                showToast(getString(R.string.unlock_failed));
            }
        });
    }

    private void showToast(String msg){
        ToastUtils2.showToast(this, msg);
    }

}
