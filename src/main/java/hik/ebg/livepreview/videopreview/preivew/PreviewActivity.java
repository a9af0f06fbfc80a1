package hik.ebg.livepreview.videopreview.preivew;

import androidx.fragment.app.Fragment;

import com.norbelia.rx_base.PathConstant;
import com.norbelia.rx_base.widget.dialog.CalendarVerBottomSheetFragment;

import hik.ebg.livepreview.videopreview.video.videocontent.RealPlayContentFragment;

/**
 * Screen behind route /video_manager/video-entry: live play on top, the project / region / camera
 * list below; the playback page picks its day from a calendar. Extras: "project_id" and the
 * optional camera search JSON "payload".
 */
public class PreviewActivity extends AbstractEBGVideoActivity {
    private String projectId;
    private String payload;
    private RealPlayContentFragment contentFragment;

    @Override
    protected void onCreateStart() {
        projectId = getIntent().getStringExtra(PathConstant.INTENT_PROJECT_ID);
        payload = getIntent().getStringExtra(PathConstant.INTENT_TRANSMISSION_JSON);
    }

    @Override
    protected int defaultIndex() {
        return 0;
    }

    @Override
    protected Fragment createPlaybackContentFragment() {
        return CalendarVerBottomSheetFragment.newInstance((start, end) -> {
            if (start != null && playbackFragment != null) {
                playbackFragment.updatePlayBackTime(start);
            }
        }, null, null);
    }

    @Override
    protected Fragment createRealplayContentFragment() {
        if (contentFragment == null) {
            contentFragment = RealPlayContentFragment.newInstance(payload, projectId);
        }
        return contentFragment;
    }

    /**
     * The project the camera list is showing, or the one the screen was opened with.
     */
    public String getProjectId() {
        if (contentFragment != null && contentFragment.getProjectId() != null) {
            return contentFragment.getProjectId();
        }
        return projectId;
    }
}
