/*
 * Runs the live preview of one camera. It builds a VodPlayer that renders into a GL surface and
 * wires the control bar to play, pause, snapshot, collect and fullscreen, with currentState
 * steering each press. Playing starts in updateCameraInfo, which reads the shared camera, shows a
 * loading overlay and asks the presenter for a URL. The presenter answers through
 * requestVideoUrlSuccess or requestVideoUrlError, and player callbacks then move the state on. The
 * view setters may be called before or after the views exist, because init reapplies the stored
 * values.
 */
package hik.ebg.livepreview.videopreview.video.play;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iotx.linkvisual.media.video.player.VodPlayer;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.norbelia.rx_base.mvp.IMVPFragment;
import com.qmuiteam.qmui.widget.QMUIEmptyView;

import hik.ebg.livepreview.R;
import hik.ebg.livepreview.entry.bean.CameraInfoBean;
import hik.ebg.livepreview.entry.request.VideoUrlRequestDTO;
import hik.ebg.livepreview.videopreview.scrawl.ScrawCache;
import hik.ebg.livepreview.videopreview.scrawl.ScrawlActivity;
import hik.ebg.livepreview.videopreview.video.VideoCommon;
import hik.ebg.livepreview.videopreview.video.VideoPlayingInfoInstance;
import hik.ebg.livepreview.videopreview.video.bean.CollectVideoList;
import hik.ebg.livepreview.videopreview.video.bean.CollectVideoListRequest;
import hik.ebg.livepreview.videopreview.video.callback.ISMSPlayerCallback;
import hik.ebg.livepreview.videopreview.video.callback.OnFragmentReadyListener;
import hik.ebg.livepreview.videopreview.video.playback.surface.SimpleGLSurfaceView;

import java.util.Collections;
import java.util.List;

/**
 * Live view of the camera in VideoPlayingInfoInstance: asks the gateway for its preview URL and
 * plays it. State: -1 idle, 1 loading, 2 playing, 3 paused, 4 stopped, 5 failed.
 */
public class RealPlayFragment extends IMVPFragment<RealPlayContract.IView, RealPlayPresenter>
        implements RealPlayContract.IView {
    private static final String TAG = "RealPlayFragment";

    /**
     * Changed only inside this class. playOrStop branches on it, and snapshot requires it to be 2.
     */
    private int currentState = -1;
    private View mContentView;
    private View titleLayout;
    private ImageView ivBack;
    private TextView tvTitle;
    private View clVideoArea;
    private SimpleGLSurfaceView surfaceView;
    private QMUIEmptyView qmuiEmptyView;
    private ImageView btnPlayBack;
    private PlayControlBar controlbar;
    private VodPlayer mMediaPlayer;

    /**
     * These are defaults that init applies. The setters below also push changes to views that
     * already exist.
     */
    private boolean captureEnable = true;
    private boolean collectEnable = true;
    private int titleVisible = View.VISIBLE;
    private int videoBackVisible = View.VISIBLE;

    /**
     * All of these are optional and each is null-checked before use. A null onPlayBackListener
     * also hides the play-back button.
     */
    private OnFragmentReadyListener onReadyListener;
    private OnPlayBackListener onPlayBackListener;
    private OnConfigChangeListener onConfigChangeListener;
    private OnCaptureClickListener captureClickListener;
    private OnCollectClickListener onCollectClickListener;

    public static RealPlayFragment newInstance() {
        return new RealPlayFragment();
    }

    @Override
    public int createView() {
        return R.layout.rx_video_realplay_fragment;
    }

    @Override
    public void initView(View view) {
        mContentView = view;
        titleLayout = view.findViewById(R.id.title_layout);
        ivBack = view.findViewById(R.id.iv_play_title_left);
        tvTitle = view.findViewById(R.id.tv_play_title);
        clVideoArea = view.findViewById(R.id.cl_video_area);
        surfaceView = view.findViewById(R.id.sv_realplay);
        qmuiEmptyView = view.findViewById(R.id.qev_realplay);
        btnPlayBack = view.findViewById(R.id.btn_play_back);
        controlbar = view.findViewById(R.id.ctrl_bar_realplay);
    }

    @Override
    public void init() {
        super.init();
        // The player is built first, because setUserVisibleHint and updateCameraInfo do nothing
        // while it is null.
        initMediaPlayer();
        titleLayout.setVisibility(titleVisible);
        ivBack.setVisibility(videoBackVisible);
        // Only this line decides whether play-back shows, so setOnPlayBackListener must be called
        // before init.
        btnPlayBack.setVisibility(onPlayBackListener == null ? View.GONE : View.VISIBLE);
        controlbar.hide(PlayControlBar.VIEW_ID_QUALITY);
        // The fullscreen toggle only requests the other orientation. Resizing happens in
        // onConfigurationChanged when the rotation arrives.
        controlbar.setPlayAction((v, isLandscape) -> playOrStop())
                .setVoiceEnable(false)
                .setTimeTipEnable(false)
                .setPatrolEnable(captureEnable)
                .setCollectEnable(collectEnable)
                .setCollectAction(this::collect)
                .setPatrolAction(() -> {
                    // An outside capture handler replaces the built-in snapshot-and-annotate flow.
                    if (captureClickListener != null) {
                        captureClickListener.startCapture();
                    } else {
                        captureToScrawl();
                    }
                })
                .setFullscreenAction((v, isChecked, isLandscape) -> mActivity.setRequestedOrientation(isLandscape
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
        // The bar starts with the stopped look until a URL is played.
        controlbar.setState(ISMSPlayerCallback.Status.FINISH);
        ivBack.setOnClickListener(v -> {
            // In landscape, the back arrow first returns to portrait. Only in portrait does it
            // close the activity.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                mActivity.finish();
            }
        });
        btnPlayBack.setOnClickListener(v -> {
            if (onPlayBackListener != null) {
                onPlayBackListener.showPlayBackView();
            }
        });
        // Called last, so the listener can rely on the player and the control bar being set up.
        if (onReadyListener != null) {
            onReadyListener.onReady();
        }
    }

    private void initMediaPlayer() {
        mMediaPlayer = new VodPlayer();
        mMediaPlayer.setUseExternalRender(true);
        // With external rendering, the player only signals new frames. The surface pulls each YUV
        // frame through the provider set at the end of this method.
        mMediaPlayer.setOnExternalRenderListener((what, extra, texId) -> surfaceView.requestRender());
        mMediaPlayer.setOnRenderedFirstFrameListener(this::showPlaying);
        // Player state 3 is handled like the first rendered frame, and 1 and 4 give the stopped
        // look. Other states are ignored.
        mMediaPlayer.setOnPlayerStateChangedListener(state -> {
            if (state == 3) {
                showPlaying();
            } else if (state == 1 || state == 4) {
                currentState = 4;
                controlbar.setState(ISMSPlayerCallback.Status.FINISH);
            }
        });
        mMediaPlayer.setOnErrorListener(e -> {
            Log.i(TAG, "onError: " + e.getMessage());
            showFailed("加载失败，请重试…");
        });
        // Playback begins as soon as prepare completes, so requestVideoUrlSuccess needs no start
        // call.
        mMediaPlayer.setOnPreparedListener(() -> mMediaPlayer.start());
        surfaceView.setYuvFrameProvider(() -> mMediaPlayer.getYuvFrame());
    }

    /**
     * Reached from the first-frame callback, from player state 3 and from resuming a pause. It
     * sets the surface, the overlay and the control bar together.
     */
    private void showPlaying() {
        currentState = 2;
        surfaceView.setVisibility(View.VISIBLE);
        surfaceView.onResume();
        qmuiEmptyView.setVisibility(View.GONE);
        controlbar.setState(ISMSPlayerCallback.Status.SUCCESS);
    }

    private void showFailed(String msg) {
        currentState = 5;
        surfaceView.setVisibility(View.GONE);
        // Shows the refresh icon at 42 dp. A tap on the overlay then retries through
        // updateCameraInfo.
        VideoCommon.showQmui(qmuiEmptyView, msg, R.mipmap.rx_video_center_refresh, 0, 0,
                SizeUtils.dp2px(42), SizeUtils.dp2px(42));
        qmuiEmptyView.setOnClickListener(v -> updateCameraInfo());
        controlbar.setState(ISMSPlayerCallback.Status.FAILED);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager may report visibility before init has built the player. Such calls are
        // ignored.
        if (mMediaPlayer == null) {
            return;
        }
        // Becoming visible reloads with a fresh URL, and leaving stops the stream.
        if (isVisibleToUser) {
            updateCameraInfo();
        } else {
            stopPlay();
        }
    }

    /**
     * Plays the camera now held by VideoPlayingInfoInstance from a fresh preview URL.
     */
    public void updateCameraInfo() {
        if (mMediaPlayer == null) {
            return;
        }
        // Stopping first means an old stream is not playing while the new URL is being fetched.
        stopPlay();
        CameraInfoBean camera = VideoPlayingInfoInstance.getInstance().getPlayingCameraInfo();
        // With no camera chosen, only a hint is shown and no request is sent. The state stays 4
        // from stopPlay.
        if (camera == null) {
            VideoCommon.showQmui(qmuiEmptyView, "请先选择资源点", R.mipmap.rx_video_center_refresh);
            return;
        }
        tvTitle.setText(camera.getName());
        // The collect button follows the camera's flag, where the string "1" means collected.
        controlbar.setCollectState("1".equals(camera.getIsCollect()));
        VideoCommon.showQmui(qmuiEmptyView, "视频加载中...", R.mipmap.livepreview_loading_icon);
        // Clears the retry click set by showFailed, so a tap on the loading overlay cannot start a
        // second request.
        qmuiEmptyView.setOnClickListener(null);
        // State 1 makes playOrStop ignore presses until the URL answer arrives.
        currentState = 1;
        VideoUrlRequestDTO request = new VideoUrlRequestDTO();
        request.setProductKey(camera.getProductKey());
        request.setDeviceName(camera.getDeviceName());
        // The answer comes back through requestVideoUrlSuccess or requestVideoUrlError.
        mPresenter.requestVideoUrl(request);
    }

    private void playOrStop() {
        // Example: while playing (2), a press pauses and sets 3, and the next press resumes. In
        // state -1, 4 or 5, a press fetches a new URL.
        switch (currentState) {
            case 2:
                mMediaPlayer.pause();
                currentState = 3;
                controlbar.setState(ISMSPlayerCallback.Status.FINISH);
                break;
            case 3:
                mMediaPlayer.start();
                showPlaying();
                break;
            case 1:
                break;
            default:
                updateCameraInfo();
                break;
        }
    }

    /**
     * Hides both the video and the overlay, so a stopped player shows neither a picture nor a
     * message.
     */
    private void stopPlay() {
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.stop();
        currentState = 4;
        surfaceView.setVisibility(View.GONE);
        qmuiEmptyView.setVisibility(View.GONE);
        controlbar.setState(ISMSPlayerCallback.Status.FINISH);
    }

    /**
     * Stops playing and forgets the camera, e.g. when the camera list is empty.
     */
    public void release() {
        stopPlay();
        // Clearing the shared camera affects every screen that reads VideoPlayingInfoInstance. A
        // later updateCameraInfo shows the choose-camera hint.
        VideoPlayingInfoInstance.getInstance().setPlayingCameraInfo(null);
        // release may run before initView, when the title view does not exist yet.
        if (tvTitle != null) {
            tvTitle.setText("");
        }
    }

    public boolean isPlaying() {
        return currentState == 2;
    }

    /**
     * Takes a snapshot of the playing video into ScrawCache and tells the listener.
     */
    public void capture(int type, CaptureSuccessListener listener) {
        // snapshot already shows a toast on failure. The cache is replaced only by a non-null
        // snapshot, and the listener is told only then.
        Bitmap bitmap = snapshot();
        if (bitmap == null) {
            return;
        }
        ScrawCache.put(bitmap);
        if (listener != null) {
            listener.captureSuccess();
        }
    }

    private Bitmap snapshot() {
        // Only a playing stream is captured. Paused, loading, stopped and failed states are
        // refused with a toast.
        if (currentState != 2) {
            ToastUtils.showShort("请先播放视频");
            return null;
        }
        Bitmap bitmap = mMediaPlayer.snapShot();
        if (bitmap == null) {
            ToastUtils.showShort("截屏失败, 请稍后重试");
        }
        return bitmap;
    }

    private void captureToScrawl() {
        Bitmap bitmap = snapshot();
        if (bitmap == null) {
            return;
        }
        ScrawCache.put(bitmap);
        CameraInfoBean camera = VideoPlayingInfoInstance.getInstance().getPlayingCameraInfo();
        // A landscape player is turned back to portrait before the annotate screen opens.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A missing camera passes a null project id on to the annotate screen.
        ScrawlActivity.startActivity(mActivity, camera == null ? null : camera.getProjectId());
    }

    private void collect(boolean isCollect) {
        CameraInfoBean camera = VideoPlayingInfoInstance.getInstance().getPlayingCameraInfo();
        if (camera == null) {
            Toast.makeText(mActivity, "请先选择资源点", Toast.LENGTH_SHORT).show();
            return;
        }
        // The request holds one item, "1" to collect or "0" to uncollect. The camera's flag
        // changes only when the success answer arrives.
        CollectVideoList item = new CollectVideoList();
        item.setDeviceName(camera.getDeviceName());
        item.setProductKey(camera.getProductKey());
        item.setOprate(isCollect ? "1" : "0");
        CollectVideoListRequest request = new CollectVideoListRequest();
        request.setList(Collections.singletonList(item));
        mPresenter.setCollectVideo(request);
    }

    @Override
    public void requestVideoUrlSuccess(String url) {
        // reset clears the previous source so that the same player can take the new URL.
        mMediaPlayer.reset();
        mMediaPlayer.setDataSource(url, false, new byte[16], new byte[16]);
        mMediaPlayer.prepare();
    }

    @Override
    public void requestVideoUrlError(String msg) {
        showFailed(msg);
    }

    @Override
    public void requestVideoCollectSuccess(List<CollectVideoList> collectVideoLists) {
        CameraInfoBean camera = VideoPlayingInfoInstance.getInstance().getPlayingCameraInfo();
        if (camera == null) {
            return;
        }
        // Items are matched by product key only. The first match sets the camera's flag, updates
        // the button, shows a toast and notifies the listener, then the loop stops.
        for (CollectVideoList item : collectVideoLists) {
            if (item != null && camera.getProductKey().equals(item.getProductKey())) {
                boolean isCollect = "1".equals(item.getOprate());
                camera.setIsCollect(isCollect ? "1" : "0");
                controlbar.setCollectState(isCollect);
                Toast.makeText(mActivity, getString(isCollect ? com.norbelia.rx_base.R.string.rx_base_collect_success
                        : com.norbelia.rx_base.R.string.rx_base_cancel_collect_success), Toast.LENGTH_SHORT).show();
                if (onCollectClickListener != null) {
                    onCollectClickListener.collect(camera);
                }
                return;
            }
        }
    }

    @Override
    public void requestVideoCollectError(List<CollectVideoList> collectVideoLists, String msg) {
        CameraInfoBean camera = VideoPlayingInfoInstance.getInstance().getPlayingCameraInfo();
        if (camera == null || collectVideoLists == null) {
            return;
        }
        for (CollectVideoList item : collectVideoLists) {
            if (item != null && camera.getProductKey().equals(item.getProductKey())) {
                // The button goes back to its state before the failed request. For example, a
                // failed collect ("1") leaves it shown as uncollected.
                boolean isCollect = "1".equals(item.getOprate());
                controlbar.setCollectState(!isCollect);
                Toast.makeText(mActivity, getString(isCollect ? com.norbelia.rx_base.R.string.rx_base_collect_failed
                        : com.norbelia.rx_base.R.string.rx_base_cancel_collect_failed), Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        controlbar.setLandscape(isLandscape);
        // Landscape gives the video area the full display height, and portrait returns it to the
        // fixed window-height dimension.
        int height = isLandscape ? getResources().getDisplayMetrics().heightPixels
                : (int) getResources().getDimension(R.dimen.rx_video_window_height);
        if (isLandscape) {
            // The fullscreen flag is set only in landscape and cleared again in portrait.
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ViewGroup.LayoutParams params = clVideoArea.getLayoutParams();
        params.height = height;
        clVideoArea.setLayoutParams(params);
        // The listener gets the new video area height in pixels.
        if (onConfigChangeListener != null) {
            onConfigChangeListener.onConningChanged(height);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mMediaPlayer is null if the fragment is destroyed before init ran.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    /**
     * May be called before init; the value is stored and init applies it. After init the control
     * bar is updated at once.
     */
    public void setCaptureEnable(boolean enable) {
        captureEnable = enable;
        if (controlbar != null) {
            controlbar.setPatrolEnable(enable);
        }
    }

    public void setCollectEnable(boolean enable) {
        collectEnable = enable;
        if (controlbar != null) {
            controlbar.setCollectEnable(enable);
        }
    }

    /**
     * Takes a View visibility constant.
     */
    public void setTitleVisible(int visibility) {
        titleVisible = visibility;
        if (titleLayout != null) {
            titleLayout.setVisibility(visibility);
        }
    }

    public void setVideoBackVisible(int visibility) {
        videoBackVisible = visibility;
        if (ivBack != null) {
            ivBack.setVisibility(visibility);
        }
    }

    /**
     * init is the only caller, so this must be set before init to have any effect.
     */
    public void setOnReadyListener(OnFragmentReadyListener onReadyListener) {
        this.onReadyListener = onReadyListener;
    }

    public void setOnPlayBackListener(OnPlayBackListener onPlayBackListener) {
        this.onPlayBackListener = onPlayBackListener;
    }

    public void setOnConfigChangeListener(OnConfigChangeListener onConfigChangeListener) {
        this.onConfigChangeListener = onConfigChangeListener;
    }

    public void setCaptureClickListener(OnCaptureClickListener captureClickListener) {
        this.captureClickListener = captureClickListener;
    }

    public void setOnCollectClickListener(OnCollectClickListener onCollectClickListener) {
        this.onCollectClickListener = onCollectClickListener;
    }

    /**
     * Called when the play-back button is tapped. Setting this listener before init also makes
     * that button visible.
     */
    public interface OnPlayBackListener {
        void showPlayBackView();
    }

    /**
     * Receives the video area height in pixels after each configuration change.
     */
    public interface OnConfigChangeListener {
        void onConningChanged(int height);
    }

    /**
     * Takes over the capture button. Without it, the fragment takes the snapshot and opens the
     * annotate screen itself.
     */
    public interface OnCaptureClickListener {
        void startCapture();
    }

    /**
     * Receives the camera after a successful collect or uncollect, with its flag already updated.
     */
    public interface OnCollectClickListener {
        void collect(CameraInfoBean cameraInfoBean);
    }
}
