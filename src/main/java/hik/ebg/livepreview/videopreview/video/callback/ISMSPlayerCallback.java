package hik.ebg.livepreview.videopreview.video.callback;

/**
 * Player states shown by the control bar.
 */
public interface ISMSPlayerCallback {
    enum Status {
        SUCCESS,
        FAILED,
        FINISH
    }
}
