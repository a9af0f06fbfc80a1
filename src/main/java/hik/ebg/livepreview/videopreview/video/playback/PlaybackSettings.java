package hik.ebg.livepreview.videopreview.video.playback;

/**
 * Display options of the playback page.
 */
public class PlaybackSettings {
    public boolean showVideoTitle = true;
}
