/*
 * Shows recorded video for the camera currently selected, with a time ruler marking the recorded
 * segments of one day and a control bar for play, pause, collect, snapshot and fullscreen.
 * Playback follows one chain: startPlayback asks the presenter for the day's record list when
 * shouldUpdateRecordList is set, showVideoRecordList fills the ruler and asks for a playback URL,
 * showPlayBackVideoUrl hands that URL to the VodPlayer, and onPrepared starts it. The camera is
 * read from the VideoPlayingInfoInstance singleton each time it is needed. playStartTime is the
 * time the user chose, and requestStartTime is the time sent to the server, which each rendered
 * frame moves forward. currentState is an integer status that the lifecycle, control and error
 * handlers all read and write, and the public update methods need the views found in initView and
 * the player made in init.
 */
package hik.ebg.livepreview.videopreview.video.playback;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.player.VodPlayer;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.norbelia.rx_base.mvp.IMVPFragment;
import com.norbelia.rx_base.widget.calendar.data.CalendarDay;

import hik.ebg.livepreview.R;
import hik.ebg.livepreview.entry.bean.CameraInfoBean;
import hik.ebg.livepreview.entry.bean.TimeBean;
import hik.ebg.livepreview.entry.request.PlayBackUrlRequestDTO;
import hik.ebg.livepreview.entry.response.PlayBackUrlResponseDTO;
import hik.ebg.livepreview.utils.TimeUtils;
import hik.ebg.livepreview.videopreview.preivew.PreviewActivity;
import hik.ebg.livepreview.videopreview.scrawl.ScrawCache;
import hik.ebg.livepreview.videopreview.scrawl.ScrawlActivity;
import hik.ebg.livepreview.videopreview.video.VideoCommon;
import hik.ebg.livepreview.videopreview.video.VideoPlayingInfoInstance;
import hik.ebg.livepreview.videopreview.video.bean.CollectVideoList;
import hik.ebg.livepreview.videopreview.video.bean.CollectVideoListRequest;
import hik.ebg.livepreview.videopreview.video.callback.ISMSPlayerCallback;
import hik.ebg.livepreview.videopreview.video.callback.OnFragmentReadyListener;
import hik.ebg.livepreview.videopreview.video.play.PlayControlBar;
import hik.ebg.livepreview.videopreview.video.playback.surface.SimpleGLSurfaceView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Works as the view half of the playback MVP pair. The presenter's answers come back through
 * showPlayBackVideoUrl, showVideoRecordList, the two collect callbacks and the two error methods,
 * and each of these updates currentState, the empty view or the control bar.
 */
public class PlaybackFragment extends IMVPFragment<PlaybackContract.IView, PlaybackPresenter>
        implements PlaybackContract.IView {

    private static final String TAG = "PlaybackFragment";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
     */
    private static final long PROGRESS_UPDATE_LIMIT = 24 * 60 * 60 * 1000; // 24h
    /**
     * 15 × 1000 = 15,000 milliseconds.
     */
    private static final long PROGRESS_UPDATE_PERIOD = 15 * 1000;          // 15s
    private static final long TIMEER_TIME = 1000;

    /*是否需要重新请求录像文件列表*/
    private boolean shouldUpdateRecordList = true;
    /*播放状态*/
    private int currentState = -1;
    /**
     * Message code that the video-area touch listener sends and that mHandler checks before it
     * toggles the title and control bars.
     */
    private static final int CONTROLLER_MESSAGE = 584;
    /**
     * 正在播放时间数据
     */
    private Date playingTime = new Date();
    /**
     * Used only to format the chosen time for the log in onChooseTime; request times are built
     * through TimeUtils instead.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /*播放标题*/
    private TextView tvTitle;
    /*常用设置*/
    private PlaybackSettings mSettings = new PlaybackSettings();
    /*视频控制条*/
    private PlayControlBar controlbar;
    /*视频容器*/
    private SimpleGLSurfaceView surfaceView;
    /*不同状态提示*/
    private QMUIEmptyView qmuiEmptyView;
    /*mainView*/
    private View mContentView;
    /**
     *默认的播放时间
     */
    private Calendar playStartTime = Calendar.getInstance();
    /*请求的开始时间*/
    private Calendar requestStartTime = Calendar.getInstance();
    /*标题区域*/
    private RelativeLayout titleLayout;
    /*视频区域*/
    private ConstraintLayout clVideoArea;
    /*返回按钮*/
    private ImageView ivBack;
    /*标记底部控制栏和标题栏标志*/
    private boolean controlViewShow = false;
    /*切换到预览按钮*/
    private ImageView btnPlayPreview;

    /*屏幕是否变化回调*/
    private OnConfigurationChangedListener onConfigurationChangedListener;
    /**
     * Set by the host. The preview button in init calls it to switch to live preview, and the tap
     * does nothing while it is null.
     */
    private OnPreviewViewListener onPreviewViewListener;
    /**
     * Set by the host; timeSelectAction passes the control bar's date button to it when it is not
     * null.
     */
    private OnDateSelectListener onDateSelectListener;
    /*时间轴View*/
    private TimeRulerView timeRulerView;
    /*是否更新时间轴*/
    private boolean shouldUpdateTimeRuler = true;
    /*碎片准备就绪回调*/
    private OnFragmentReadyListener onFragmentReadyCallback;
    /**
     * Bound to the looper of the thread that creates the fragment. It reacts only to
     * CONTROLLER_MESSAGE and ignores any other code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CONTROLLER_MESSAGE) {
                showOrHiddenControllerView();
            }
        }
    };

    /**
     * With controlViewShow false, a tap moves the title up by its own height and the control bar
     * down by its own height, each over 300 ms. The flag then flips, so the next tap moves both
     * back by the same amounts.
     */
    private void showOrHiddenControllerView() {
        ViewCompat.animate(titleLayout)
                .translationYBy(controlViewShow ? titleLayout.getHeight() : -titleLayout.getHeight())
                .setDuration(300)
                .start();
        ViewCompat.animate(controlbar)
                .translationYBy(controlViewShow ? -controlbar.getHeight() : controlbar.getHeight())
                .setDuration(300)
                .start();

        // The flag is flipped after both animations start, so the direction comes from the old
        // value.
        controlViewShow = !controlViewShow;
    }

    public static PlaybackFragment newInstance() {
        return new PlaybackFragment();
    }

    /**
     * Becoming visible reloads the current camera, with both times reset to midnight and a fresh
     * record list. Becoming hidden stops the player.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            updateCameraInfo(true, true);
        } else {
            stopRealPlay();
        }
    }

    /**
     * Builds the URL request from requestStartTime through TimeUtils.formatStartTime and
     * formatEndTime. The presenter answers through showPlayBackVideoUrl or
     * requestPlaybackUrlError, and nothing is sent when no camera is selected.
     */
    private void startRequestUrl() {
        CameraInfoBean cameraInfoBean = obtainPlayingCamera();
        if (cameraInfoBean == null) {
            return;
        }
        PlayBackUrlRequestDTO requestDTO = new PlayBackUrlRequestDTO();
        requestDTO.setDeviceName(cameraInfoBean.getDeviceName());
        requestDTO.setBeginTime(TimeUtils.formatStartTime(requestStartTime));
        requestDTO.setEndTime(TimeUtils.formatEndTime(requestStartTime));
        requestDTO.setProductKey(cameraInfoBean.getProductKey());
        mPresenter.requestVideoPlaybackUrl(requestDTO);
    }

    /**
     * Asks for the record segments with the begin time taken from TimeUtils.formatStartTimeOfDay
     * of requestStartTime. The answer arrives in showVideoRecordList or
     * requestVideoRecordListError, and a non-empty answer goes on to startRequestUrl.
     */
    private void startRequestRecordList() {
        CameraInfoBean cameraInfoBean = obtainPlayingCamera();
        if (cameraInfoBean == null) {
            return;
        }
        PlayBackUrlRequestDTO requestDTO = new PlayBackUrlRequestDTO();
        requestDTO.setDeviceName(cameraInfoBean.getDeviceName());
        requestDTO.setBeginTime(TimeUtils.formatStartTimeOfDay(requestStartTime));
        requestDTO.setEndTime(TimeUtils.formatEndTime(requestStartTime));
        requestDTO.setProductKey(cameraInfoBean.getProductKey());
        mPresenter.requestVideoRecordList(requestDTO);
    }

    /**
     * The GL surface is paused in every case. The player is paused only when it is playing (state
     * 2), which sets state 3 so that onResume can restart it.
     */
    @Override
    public void onPause() {
        super.onPause();
        surfaceView.onPause();
        if (getUserVisibleHint() && mMediaPlayer != null) {
            Log.i(TAG, "onPause: " + currentState);
            if (currentState == 2) {
                pauseRealPlay();
            }
        }
    }

    /**
     * Restarts only from the paused state 3 and only while visible to the user. A stopped, failed
     * or loading player is left alone here.
     */
    @Override
    public void onResume() {
        super.onResume();
        surfaceView.onResume();
        if (getUserVisibleHint() && mMediaPlayer != null) {
            Log.i(TAG, "onResume: " + currentState);
            if (currentState == 3) {
                reStartPlayback();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public int createView() {
        return R.layout.rx_video_playback_fragment;
    }

    /**
     * Every view field used later is filled here, so all of them stay null until this runs.
     */
    @Override
    public void initView(View mContentView) {
        this.mContentView = mContentView;
        ivBack = $(R.id.iv_play_title_left);
        clVideoArea = $(R.id.cl_video_area);
        tvTitle = $(R.id.tv_play_title);
        controlbar = $(R.id.ctrl_bar_realplay);
        surfaceView = $(R.id.sv_realplay);
        qmuiEmptyView = $(R.id.qev_realplay);
        btnPlayPreview = $(R.id.btn_play_back);
        timeRulerView = $(R.id.time_ruler_view);
        titleLayout = $(R.id.title_layout);
    }

    /**
     * Moves playStartTime to 00:00:00.000 of the day it already holds and points the ruler there.
     * At first the field holds the creation time, so this gives today's midnight.
     */
    private void initPlayingTime() {
        playStartTime.set(Calendar.HOUR_OF_DAY, 0);
        playStartTime.set(Calendar.MINUTE, 0);
        playStartTime.set(Calendar.SECOND, 0);
        playStartTime.set(Calendar.MILLISECOND, 0);
        timeRulerView.setTime(playStartTime);
    }

    /**
     * Applies the same truncation to requestStartTime without touching the ruler.
     */
    private void initRequestTime() {
        requestStartTime.set(Calendar.HOUR_OF_DAY, 0);
        requestStartTime.set(Calendar.MINUTE, 0);
        requestStartTime.set(Calendar.SECOND, 0);
        requestStartTime.set(Calendar.MILLISECOND, 0);
    }

    /**
     * The player is created before the control bar and the touch listener are wired, and both
     * times are set to midnight before the ruler is shown. The ready callback runs last, after all
     * listeners are in place.
     */
    @Override
    public void init() {
        super.init();
        initMediaPlayer();
        initRequestTime();
        initPlayingTime();
        // Quality switching is hidden for playback.
        controlbar.hide(PlayControlBar.VIEW_ID_QUALITY);
        controlbar.setPlayAction(playAction)
                .setVoiceEnable(false)
                .setPatrolEnable(true)
                .setTimeTipEnable(true)
                .setCollectEnable(true)
                .setCollectAction(new PlayControlBar.CollectAction() {
                    @Override
                    public void collect(boolean isCollect) {
                        // The request carries one entry for the current camera, with oprate "1" to
                        // collect and "0" to cancel. The result comes back through
                        // requestVideoCollectSuccess or requestVideoCollectError.
                        CameraInfoBean playingCameraInfo = VideoPlayingInfoInstance.getInstance().getPlayingCameraInfo();
                        if (playingCameraInfo == null) {
                            Toast.makeText(mActivity, "请先选择资源点", Toast.LENGTH_SHORT).show();
                        } else {
                            CollectVideoListRequest request = new CollectVideoListRequest();
                            CollectVideoList collectVideoList = new CollectVideoList();
                            collectVideoList.setDeviceName(playingCameraInfo.getDeviceName());
                            collectVideoList.setProductKey(playingCameraInfo.getProductKey());
                            collectVideoList.setOprate(isCollect ? "1" : "0");
                            request.setList(Collections.singletonList(collectVideoList));
                            mPresenter.setCollectVideo(request);
                        }

                    }
                })
                .setPatrolAction(new PlayControlBar.PatrolAction() {
                    @Override
                    public void startPatrol() {
                        // A snapshot needs a rendered frame, so only the playing state 2 is
                        // accepted.
                        if (currentState != 2) {
                            ToastUtils.showShort("请先播放视频");
                            return;
                        }
                        Bitmap bitmap = mMediaPlayer.snapShot();
                        if (bitmap == null) {
                            ToastUtils.showShort("截屏失败, 请稍后重试");
                            return;
                        }
                        // The bitmap reaches the scrawl screen only through ScrawCache, because
                        // startActivity receives just the project id.
                        ScrawCache.put(bitmap);
                        CameraInfoBean playingCameraInfo = VideoPlayingInfoInstance.getInstance().getPlayingCameraInfo();
                        // Falls back to the host activity's project id, which needs the host to be
                        // a PreviewActivity for the cast to succeed. A selected camera's own
                        // project id takes precedence.
                        String projectId = ((PreviewActivity) mActivity).getProjectId();
                        if (playingCameraInfo != null) {
                            projectId = playingCameraInfo.getProjectId();
                        }
                        /*切换屏幕方向*/
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // The scrawl screen is opened in portrait, so landscape is switched
                            // back first.
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        }
                        ScrawlActivity.startActivity(mActivity, projectId);
                    }
                })
                .setTimeTip(obtainVideoTimeTip(TimeUtils.obtainCurrentTime(Calendar.getInstance())))
                .setFullscreenAction(fullScreenAction)
                .setTimeSelectAction(timeSelectAction);

        // Sets the title for a camera that is already selected; updateCameraInfo and startPlayback
        // refresh it on later changes.
        CameraInfoBean cameraInfoBean = VideoPlayingInfoInstance.getInstance().getPlayingCameraInfo();
        if (cameraInfoBean != null) {
            tvTitle.setText(cameraInfoBean.getName());
        }


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In landscape, back first returns to portrait; only in portrait does it close the
                // activity.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    mActivity.finish();
                }
            }
        });

        /*时间轴选择时间监听*/
        timeRulerView.setOnChooseTimeListener(onChooseTimeListener);

        btnPlayPreview.setBackgroundResource(R.mipmap.rx_video_preview_check_preview);
        btnPlayPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onPreviewViewListener != null) {
                    onPreviewViewListener.showPreviewView();
                }
            }
        });
        if (mSettings != null) {
            updateSettings();
        }

        // Signals the host only after the listeners and title are set, so calls made from this
        // callback find the views and the player ready.
        if (onFragmentReadyCallback != null) {
            onFragmentReadyCallback.onReady();
        }
    }

    /**
     * Sets up a VodPlayer for external rendering. The surface pulls YUV frames from the player
     * through the provider, and each frame callback asks the surface to redraw and moves the
     * ruler.
     */
    private void initMediaPlayer() {
        mMediaPlayer = new VodPlayer();
        mMediaPlayer.setVideoScalingMode(1);
        mMediaPlayer.setOnPlayerStateChangedListener(stateChangedListener);
        mMediaPlayer.setOnErrorListener(onErrorListener);
        mMediaPlayer.setUseExternalRender(true);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        /*渲染录像时间*/
        mMediaPlayer.setOnExternalRenderListener((what, extra, texId) -> {
            // A redraw is requested on every frame, even while the ruler is frozen during a drag.
            surfaceView.requestRender();
            if (!shouldUpdateTimeRuler) {
                return;
            }
            /*开始时间变化后，记录此时的播放位置作为基准*/
            if (currentSelectTime != playStartTime.getTimeInMillis()) {
                currentSelectTime = playStartTime.getTimeInMillis();
                /*记录已经播放的时间*/
                alreadyPlayTime = mMediaPlayer.getCurrentPosition();
            }
            long startTime = playStartTime.getTimeInMillis() + mMediaPlayer.getCurrentPosition() - alreadyPlayTime;
            playingTime.setTime(startTime);
            // requestStartTime follows the time shown on the ruler, so a retry through
            // refreshListener resumes near the last rendered moment rather than at the original
            // choice.
            requestStartTime.setTime(playingTime);
            timeRulerView.setTime(requestStartTime);
            timeRulerView.invalidate();
        });

        // The first rendered frame switches the UI to playing in the same way as player state 3
        // does; whichever comes first sets state 2.
        mMediaPlayer.setOnRenderedFirstFrameListener(() -> {
            surfaceView.setVisibility(View.VISIBLE);
            surfaceView.onResume();
            qmuiEmptyView.setVisibility(View.GONE);
            controlbar.setState(ISMSPlayerCallback.Status.SUCCESS);
            currentState = 2;
        });
        surfaceView.setKeepScreenOn(true);
        surfaceView.setFocusableInTouchMode(true);
        // The surface reads frames from whichever player mMediaPlayer holds at draw time.
        surfaceView.setYuvFrameProvider(() -> mMediaPlayer.getYuvFrame());

        // Returning true makes the area consume every touch. Only ACTION_UP posts the toggle
        // message, so one tap toggles the bars once.
        clVideoArea.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mHandler.sendEmptyMessage(CONTROLLER_MESSAGE);
            }
            return true;
        });
        // onPrepared starts playback, so each prepare call in showPlayBackVideoUrl leads straight
        // to start.
        mMediaPlayer.setOnPreparedListener(onPreparedListener);
    }


    private CameraInfoBean obtainPlayingCamera() {
        return VideoPlayingInfoInstance.getInstance().getPlayingCameraInfo();
    }

    public void setOnConfigurationChangedListener(OnConfigurationChangedListener onConfigurationChangedListener) {
        this.onConfigurationChangedListener = onConfigurationChangedListener;
    }

    /**
     * Appends the suffix to the given date text to make the control bar tip.
     */
    private String obtainVideoTimeTip(String time) {
        return time + "录像";
    }


    public void setOnPreviewViewListener(OnPreviewViewListener onPreviewViewListener) {
        this.onPreviewViewListener = onPreviewViewListener;
    }

    public void setOnDateSelectListener(OnDateSelectListener onDateSelectListener) {
        this.onDateSelectListener = onDateSelectListener;
    }

    /**
     * Clears the ruler first, so a null or empty list leaves it with no segments. Each TimeBean's
     * begin and end are read as epoch milliseconds into a pair of Calendars for the ruler.
     */
    private void resetTimeRuilerView(List<TimeBean> timeBeanList) {
        timeRulerView.setTimeInfos(null);
        timeRulerView.invalidate();
        if (timeBeanList != null && timeBeanList.size() > 0) {
            List<TimeRulerView.TimeInfo> timeInfoList = new ArrayList<>();
            for (TimeBean timeBean : timeBeanList) {
                Calendar from = Calendar.getInstance();
                Calendar to = Calendar.getInstance();
                Date fromDate = new Date();
                fromDate.setTime(timeBean.getBeginTime());
                from.setTime(fromDate);
                Date toDate = new Date();
                toDate.setTime(timeBean.getEndTime());
                to.setTime(toDate);
                Log.i(TAG, "from=" + timeBean.getBeginTime() + ",to=" + timeBean.getEndTime());
                timeInfoList.add(new TimeRulerView.TimeInfo(from, to));
            }
            timeRulerView.setTimeInfos(timeInfoList);
            timeRulerView.invalidate();
        }
    }

    /**
     * 播放器回调事件
     */
    private OnPlayerStateChangedListener stateChangedListener = new OnPlayerStateChangedListener() {

        @Override
        public void onPlayerStateChange(int playerState) {
            // The player's state codes are not the same as currentState. Player 1 maps to 4,
            // player 2 to 1 and player 3 to 2, and player 4 also maps to 4.
            switch (playerState) {
                // Player state 1 is handled exactly like state 4: the surface is hidden and
                // paused, and the bar shows finished.
                case 1:
                    surfaceView.setVisibility(View.GONE);
                    surfaceView.onPause();
                    currentState = 4;
                    controlbar.setState(ISMSPlayerCallback.Status.FINISH);
                    break;
                // Buffering shows the loading view with clicks disabled, while the bar keeps its
                // playing look.
                case 2:
                    Log.i(TAG, "onPlayerStateChange: buffing");
                    currentState = 1;
                    VideoCommon.showQmui(qmuiEmptyView,
                            "视频加载中…",
                            R.mipmap.livepreview_loading_icon);
                    qmuiEmptyView.setOnClickListener(null);
                    controlbar.setState(ISMSPlayerCallback.Status.SUCCESS);
                    break;
                case 3:
                    Log.i(TAG, "onPlayerStateChange: 正在播放。。");
                    surfaceView.setVisibility(View.VISIBLE);
                    surfaceView.onResume();
                    qmuiEmptyView.setVisibility(View.GONE);
                    controlbar.setState(ISMSPlayerCallback.Status.SUCCESS);
                    currentState = 2;
                    break;
                case 4:
                    Log.i(TAG, "onPlayerStateChange: 播放结束了。。");
                    surfaceView.setVisibility(View.GONE);
                    surfaceView.onPause();
                    currentState = 4;
                    controlbar.setState(ISMSPlayerCallback.Status.FINISH);
                    break;

                default:
                    break;
            }
        }
    };

    /*播放错误回调*/
    private OnErrorListener onErrorListener = new OnErrorListener() {

        // Any player error sets state 5, hides the surface and shows a retry view wired to
        // refreshListener. playOrStop also treats state 5 as a cue to restart.
        @Override
        public void onError(PlayerException e) {
            Log.i(TAG, "onError: " + e.getMessage());
            currentState = 5;
            surfaceView.setVisibility(View.GONE);
            surfaceView.onPause();
            VideoCommon.showQmui(qmuiEmptyView, "加载失败，请重试…",
                    R.mipmap.rx_video_center_refresh,
                    0, 0,
                    SizeUtils.dp2px(42),
                    SizeUtils.dp2px(42));
            qmuiEmptyView.setOnClickListener(refreshListener);
            controlbar.setState(ISMSPlayerCallback.Status.FAILED);
        }
    };
    private VodPlayer mMediaPlayer;
    /**
     * Starts playback as soon as prepare finishes. From then on, progress is reported through the
     * state and render listeners.
     */
    private OnPreparedListener onPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared() {
            mMediaPlayer.start();
        }
    };

    /**
     * 点击刷新播放
     */
    private View.OnClickListener refreshListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The retry starts from requestStartTime, so the ruler is rebased on that time.
            playStartTime.setTimeInMillis(requestStartTime.getTimeInMillis());
            // Zeroing the baseline makes the render listener take a new alreadyPlayTime on the
            // next frame, even when the start time equals the previous one.
            currentSelectTime = 0;
            startPlayback();
        }
    };
    /*上次记录的开始时间*/
    long currentSelectTime = 0;
    /*已经播放的时间*/
    long alreadyPlayTime = 0;

    /**
     * 控制栏中播放或暂停按钮点击事件
     */
    private PlayControlBar.Action playAction = new PlayControlBar.Action() {

        @Override
        public void onClick(View view, boolean isPlay) {
            // The bar's isPlay flag is not used; the action is chosen from currentState.
            playOrStop();
        }
    };

    /**
     * 全屏按钮
     */
    private PlayControlBar.CheckAction fullScreenAction = new PlayControlBar.CheckAction() {

        @Override
        public void onCheckedChanged(View view, boolean isChecked, boolean isAuto) {
            // isAuto true selects portrait and false selects landscape; isChecked is not read.
            mActivity.setRequestedOrientation(isAuto ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    };

    /**
     * 时间选择按钮
     */
    private PlayControlBar.TimeSelectAction timeSelectAction = new PlayControlBar.TimeSelectAction() {
        @Override
        public void showCalenderView() {
            if (onDateSelectListener != null) {
                onDateSelectListener.showCalenderView();
            }
        }
    };

    /**
     * 时间轴View 选择时间
     */
    private TimeRulerView.OnChooseTimeListener onChooseTimeListener = new TimeRulerView.OnChooseTimeListener() {
        @Override
        public void onChooseTime(Calendar calendar) {
            // The drop point becomes both the anchor and the request time. Passing the current
            // shouldUpdateRecordList keeps a record list that is already loaded, so startPlayback
            // checks the new time against the segments and asks only for a new URL. Ruler updates
            // resume once the render listener takes the new baseline.
            Log.i(TAG, "onChooseTime: 推动开始时间" + TimeUtils.formatStartTime(calendar));
            playStartTime.setTimeInMillis(calendar.getTimeInMillis());
            requestStartTime.setTimeInMillis(calendar.getTimeInMillis());
            updateCameraInfo(shouldUpdateRecordList, false);
            shouldUpdateTimeRuler = true;
            Log.i(TAG, "onChooseTime: " + mFormat.format(calendar.getTime()));
        }

        @Override
        public void onMoveTime(Calendar calendar) {
            // Freezes the ruler during a drag, so frame callbacks do not pull it back to the
            // playing time.
            shouldUpdateTimeRuler = false;
        }
    };

    @Override
    public void initEvent() {
    }

    /**
     * Looks up views in the layout passed to initView; the return type is inferred from the field
     * being assigned.
     */
    private <T extends View> T $(int id) {
        return mContentView.findViewById(id);
    }

    /**
     * 碎片准备就绪回调
     */
    public void setOnFragmentReadyCallback(OnFragmentReadyListener onFragmentReadyCallback) {
        this.onFragmentReadyCallback = onFragmentReadyCallback;
    }

    /**
     * The back button follows the title flag, so the two are shown or hidden together.
     */
    private void updateSettings() {
        if (null == mSettings) {
            return;
        }

        if (null != tvTitle) {
            tvTitle.setVisibility(mSettings.showVideoTitle ? View.VISIBLE : View.GONE);
        }
        if (ivBack != null) {
            ivBack.setVisibility(!mSettings.showVideoTitle ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 更新正在播放摄像头信息
     */
    public void updateCameraInfo(boolean shouldUpdateRecordList, boolean initPlayTime) {
        // Stores the flag for startPlayback. True fetches a fresh record list before the URL;
        // false checks the time against the loaded segments and asks for the URL directly.
        this.shouldUpdateRecordList = shouldUpdateRecordList;
        if (shouldUpdateRecordList) {
            // With initPlayTime, both times go back to midnight of their current day; otherwise
            // the chosen time stays, and the ruler is only cleared and re-centred on it.
            if (initPlayTime) {
                initPlayingTime();
                initRequestTime();
            }
            timeRulerView.setTimeInfos(null);
            timeRulerView.setTime(playStartTime);
            timeRulerView.changeCalendar(playStartTime);
            timeRulerView.invalidate();
        }
        Log.d(TAG, "播放时间:" + playStartTime.getTime().getMonth() + "-" + playStartTime.getTime().getDay() + "-" + playStartTime.getTime().getHours() + "-" + playStartTime.getTime().getMinutes() + "-" + playStartTime.getTime().getSeconds());
        // Every call stops the player and starts the request chain again, whatever the flag.
        controlbar.setState(ISMSPlayerCallback.Status.FINISH);
        qmuiEmptyView.setVisibility(View.GONE);
        stopRealPlay();
        /*重新加载视频*/
        startPlayback();
        CameraInfoBean playingCameraInfo = VideoPlayingInfoInstance.getInstance().getPlayingCameraInfo();
        if (playingCameraInfo != null && tvTitle != null) {
            tvTitle.setText(playingCameraInfo.getName());
        }
    }

    /**
     * Pausing keeps the surface visible and sets state 3, which onResume and playOrStop use to
     * resume.
     */
    private void pauseRealPlay() {
        if (qmuiEmptyView == null || surfaceView == null || mMediaPlayer == null || controlbar == null) {
            return;
        }
        Log.i(TAG, "stopRealPlay: 停止");
        qmuiEmptyView.setVisibility(View.GONE);
        surfaceView.onPause();
        mMediaPlayer.pause();
        currentState = 3;
        controlbar.setState(ISMSPlayerCallback.Status.FINISH);
    }

    /**
     * Resumes the stream already prepared with start, without a new URL. The state passes through
     * 1 and ends at 2 within the same call.
     */
    private void reStartPlayback() {
        CameraInfoBean playingCameraInfo = VideoPlayingInfoInstance.getInstance().getPlayingCameraInfo();
        if (qmuiEmptyView == null || surfaceView == null || playingCameraInfo == null) {
            return;
        }
        currentState = 1;
        controlbar.setState(ISMSPlayerCallback.Status.SUCCESS);
        surfaceView.onResume();
        mMediaPlayer.start();
        currentState = 2;
    }

    /**
     * Stopping hides the surface and sets state 4, so the next play tap goes through
     * refreshListener and a new request.
     */
    private void stopRealPlay() {
        if (qmuiEmptyView == null || surfaceView == null || mMediaPlayer == null || controlbar == null) {
            return;
        }
        qmuiEmptyView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.GONE);
        mMediaPlayer.stop();
        currentState = 4;
        controlbar.setState(ISMSPlayerCallback.Status.FINISH);
    }

    /**
     * 播放或暂停
     */
    private void playOrStop() {
        /*播放信息实例不存在时不处理*/
        if (VideoPlayingInfoInstance.getInstance() == null) {
            return;
        }
        // States used across the fragment: -1 before any playback, 1 loading, 2 playing, 3 paused,
        // 4 stopped or finished, 5 error. A tap while loading (1) does nothing, while -1, 4 and 5
        // restart from requestStartTime.
        switch (currentState) {
            case -1:
            case 4:
            case 5:
                refreshListener.onClick(null);
                break;
            case 2:
                pauseRealPlay();
                break;
            case 3:
                reStartPlayback();
                break;
        }
    }

    /**
     * There are three outcomes. Nothing happens when a view or the camera is missing. When the
     * record list is loaded and playStartTime lies outside every segment, a retry view for no
     * segment is shown. Otherwise the loading view appears and a request goes out: for the record
     * list if shouldUpdateRecordList is set, and for the URL if not.
     */
    private void startPlayback() {
        CameraInfoBean cameraInfoBean = VideoPlayingInfoInstance.getInstance().getPlayingCameraInfo();

        if (qmuiEmptyView == null || surfaceView == null || cameraInfoBean == null) {
            return;
        }
        /*录像片段已请求，但当前时间不在录像片段内*/
        if (!shouldUpdateRecordList && !timeRulerView.currentTimeIsInRecordRegion(playStartTime)) {
            stopRealPlay();
            VideoCommon.showQmui(qmuiEmptyView, "暂无录像片段",
                    R.mipmap.rx_video_center_refresh,
                    0, 0,
                    SizeUtils.dp2px(42),
                    SizeUtils.dp2px(42));
            qmuiEmptyView.setOnClickListener(refreshListener);
            controlbar.setState(ISMSPlayerCallback.Status.FAILED);
        } else {
            VideoCommon.showQmui(qmuiEmptyView, "视频加载中...",
                    R.mipmap.livepreview_loading_icon);
            qmuiEmptyView.setOnClickListener(null);
            // The collect toggle follows the camera's isCollect field, where "1" means collected.
            controlbar.setCollectState("1".equals(cameraInfoBean.getIsCollect()));
            currentState = 1;
            tvTitle.setText(VideoPlayingInfoInstance.getInstance().getPlayingCameraInfo().getName());
            controlbar.setState(ISMSPlayerCallback.Status.SUCCESS);
            //重新播放请求录像文件列表
            if (shouldUpdateRecordList) {
                startRequestRecordList();
            } else {
                startRequestUrl();
            }
        }

    }

    /**
     * 日期选择回调
     */
    public interface OnDateSelectListener {
        void showCalenderView();
    }

    /**
     * Receives the height the host should give the fragment after an orientation change.
     */
    public interface OnConfigurationChangedListener {
        void conConfigChange(int height);
    }

    /**
     * 切换到预览回调
     */
    public interface OnPreviewViewListener {
        void showPreviewView();
    }

    /**
     * Both times take the chosen day, and updateCameraInfo(true, true) then truncates them to that
     * day's midnight. A newly picked day therefore plays from 00:00 with a fresh record list.
     */
    public void updatePlayBackTime(CalendarDay calendarDay) {
        Calendar calendar = calendarDay.getCalendar();
        playStartTime.setTimeInMillis(calendar.getTimeInMillis());
        requestStartTime.setTimeInMillis(calendar.getTimeInMillis());
        Log.i(TAG, "updatePlayBackTime: 选择的时间" + TimeUtils.formatStartTime(playStartTime));
        String timeTip = TimeUtils.obtainCurrentTime(playStartTime);
        controlbar.setTimeTip(obtainVideoTimeTip(timeTip));
        /*重新拉取数据播放*/
        updateCameraInfo(true, true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isLandScape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        controlbar.setLandscape(isLandScape);
        /*自适应高度*/
        ViewGroup.LayoutParams layoutParams = clVideoArea.getLayoutParams();
        // Landscape uses the full display height, and portrait uses the window dimension plus the
        // ruler height. Subtracting the ruler below leaves the video area exactly at the dimension
        // in portrait. Example: with a 1080 px display and a 120 px ruler, landscape gives 1080 to
        // the host and 960 to the video area.
        int height = isLandScape ? getResources().getDisplayMetrics().heightPixels : (int) getResources().getDimension(R.dimen.rx_video_window_height) + timeRulerView.getHeight();
        if (onConfigurationChangedListener != null) {
            onConfigurationChangedListener.conConfigChange(height);
        }
        // The window flags follow the orientation, so landscape hides the status bar and portrait
        // shows it again.
        if (isLandScape) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        /*时间轴别遮挡了*/
        layoutParams.height = height - timeRulerView.getHeight();
        clVideoArea.setLayoutParams(layoutParams);
        /*重新布局*/
        surfaceView.requestLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player created in init.
        mMediaPlayer.release();
    }

    @Override
    public void showPlayBackVideoUrl(PlayBackUrlResponseDTO playBackUrlDTO) {

        // A null response leaves the loading view on screen.
        if (playBackUrlDTO == null) {
            return;
        }
        Log.i(TAG, "requestVideoUrlSuccess: 获取url结果：" + playBackUrlDTO.getUrl());
        // reset clears any earlier source so the same player can take a new URL. prepare then
        // leads to onPrepared, which starts playback.
        mMediaPlayer.reset();
        /*解密密钥与向量，需替换为实际值*/
        mMediaPlayer.setDataSource(playBackUrlDTO.getUrl(),
                false,
                new byte[16],
                new byte[16]);
        mMediaPlayer.prepare();
    }

    @Override
    public void requestPlaybackUrlError(String msg) {
        // A URL failure shows the server's message with a retry that restarts from
        // requestStartTime.
        stopRealPlay();
        VideoCommon.showQmui(qmuiEmptyView, msg,
                R.mipmap.rx_video_center_refresh,
                0, 0,
                SizeUtils.dp2px(42),
                SizeUtils.dp2px(42));
        qmuiEmptyView.setOnClickListener(refreshListener);
        controlbar.setState(ISMSPlayerCallback.Status.FAILED);
    }

    @Override
    public void showVideoRecordList(List<TimeBean> timeBeans) {

        // Marks the list as loaded before asking for the URL, so later time choices check the
        // ruler segments instead of fetching the list again.
        if (timeBeans != null && timeBeans.size() > 0) {
            shouldUpdateRecordList = false;
            resetTimeRuilerView(timeBeans);
            startRequestUrl();
        } else {
            // A null or empty list clears the ruler and shows a retry. shouldUpdateRecordList
            // stays true, so the retry fetches the list again.
            stopRealPlay();
            timeRulerView.setTimeInfos(null);
            timeRulerView.invalidate();
            VideoCommon.showQmui(qmuiEmptyView, "暂无录像文件",
                    R.mipmap.rx_video_center_refresh,
                    0, 0,
                    SizeUtils.dp2px(42),
                    SizeUtils.dp2px(42));
            qmuiEmptyView.setOnClickListener(refreshListener);
            controlbar.setState(ISMSPlayerCallback.Status.FAILED);
        }
    }

    @Override
    public void requestVideoRecordListError(String msg) {
        // This error follows a list request that startPlayback sent with shouldUpdateRecordList
        // true, and the flag is left unchanged, so a retry asks for the list again.
        stopRealPlay();
        timeRulerView.setTimeInfos(null);
        timeRulerView.invalidate();
        VideoCommon.showQmui(qmuiEmptyView, msg,
                R.mipmap.rx_video_center_refresh,
                0, 0,
                SizeUtils.dp2px(42),
                SizeUtils.dp2px(42));
        qmuiEmptyView.setOnClickListener(refreshListener);
        controlbar.setState(ISMSPlayerCallback.Status.FAILED);
    }

    @Override
    public void requestVideoCollectSuccess(List<CollectVideoList> collectVideoLists) {
        // The matching entry is found by product key, and its oprate sets the icon and the
        // message: "1" means collected, anything else means cancelled. The loop ends at the first
        // match or at the first null entry.
        CameraInfoBean playingCameraInfo = VideoPlayingInfoInstance.getInstance().getPlayingCameraInfo();
        if (playingCameraInfo == null || collectVideoLists == null) {
            return;
        }
        for (int i = 0; i < collectVideoLists.size(); i++) {
            CollectVideoList collectVideoList = collectVideoLists.get(i);
            if (collectVideoList == null) {
                return;
            }
            if (playingCameraInfo.getProductKey().equals(collectVideoList.getProductKey())) {
                /*获取当前是收藏还是取消收藏*/
                boolean isCollect = "1".equals(collectVideoList.getOprate());
                controlbar.setCollectState(isCollect);
                Toast.makeText(mActivity, getString(isCollect ? com.norbelia.rx_base.R.string.rx_base_collect_success : com.norbelia.rx_base.R.string.rx_base_cancel_collect_success), Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    @Override
    public void requestVideoCollectError(List<CollectVideoList> collectVideoLists, String msg) {
        // On failure, the icon is set to the opposite of the requested operation, so it shows the
        // state from before the request.
        CameraInfoBean playingCameraInfo = VideoPlayingInfoInstance.getInstance().getPlayingCameraInfo();
        if (playingCameraInfo == null || collectVideoLists == null) {
            return;
        }
        for (int i = 0; i < collectVideoLists.size(); i++) {
            if (playingCameraInfo.getProductKey().equals(collectVideoLists.get(i).getProductKey())) {
                /*获取当前是收藏还是取消收藏*/
                boolean isCollect = "1".equals(collectVideoLists.get(i).getOprate());
                controlbar.setCollectState(!isCollect);
                Toast.makeText(mActivity, getString(isCollect ? com.norbelia.rx_base.R.string.rx_base_collect_failed : com.norbelia.rx_base.R.string.rx_base_cancel_collect_failed), Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

}
