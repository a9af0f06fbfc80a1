package hik.ebg.livepreview.videopreview.video.callback;

/**
 * Told once a player fragment has its views and player set up.
 */
public interface OnFragmentReadyListener {
    void onReady();
}
