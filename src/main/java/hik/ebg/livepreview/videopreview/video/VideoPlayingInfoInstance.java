package hik.ebg.livepreview.videopreview.video;

import hik.ebg.livepreview.entry.bean.CameraInfoBean;

/**
 * Holds the camera being played, shared by the list, the players and the work-order screens.
 */
public class VideoPlayingInfoInstance {
    private static final VideoPlayingInfoInstance INSTANCE = new VideoPlayingInfoInstance();

    private CameraInfoBean playingCameraInfo;

    public static VideoPlayingInfoInstance getInstance() {
        return INSTANCE;
    }

    public CameraInfoBean getPlayingCameraInfo() {
        return playingCameraInfo;
    }

    public void setPlayingCameraInfo(CameraInfoBean playingCameraInfo) {
        this.playingCameraInfo = playingCameraInfo;
    }
}
