/*
 * Prepares an IocGateway on the video test data for LivePreviewTest and supplies two helpers for
 * reading results. start loads the data file and points both REST layers and the holder API at the
 * gateway's one base URL. It signs in as member M1 and clears state a previous test may have left:
 * the saved project, the playing camera and the cached repository singletons. count reads the
 * gateway's request log, and hasText searches a view tree.
 */
package hik.ebg.livepreview;


import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;

import cn.aldevia.restful.XLinkApiConfig;
import cn.aldevia.restful.XLinkDataRepo;
import cn.aldevia.xlholder.XLHolderApi;

import hik.ebg.livepreview.repository.PreviewRepository;
import hik.ebg.livepreview.repository.remote.PreviewRemoteDataSource;
import hik.ebg.livepreview.videopreview.video.VideoPlayingInfoInstance;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import standin.ioc.IocGateway;

/** The IOC gateway stand-in on the video test data, signed in as member M1. */
final class VideoIoc {
    /**
     * Route under which PreviewActivity is registered and opened.
     */
    static final String VIDEO_ENTRY = "/video_manager/video-entry";
    static final String IMAGE_PATROL = "/patrol/picture-entry";

    private VideoIoc() {
    }

    static IocGateway start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IocGateway gw = new IocGateway().start(new File(VideoIoc.class.getResource("/hik/ebg/livepreview/ioc-video.json").toURI()));
        String url = gw.baseUrl();
        XLinkDataRepo.init(app, url, null);
        XLinkApiConfig.getInstance().setServerUrl(url);
        XLHolderApi host = XLHolderApi.getInstance(app);
        // Every host role gets the same gateway URL.
        host.registerHost(url, url, url, () -> { });
        Map<String, Object> account = new HashMap<>();
        account.put("access_token", "video-token");
        account.put("member_id", "M1");
        host.syncXLinkAuthInfo(account);
        SPUtils.getInstance().remove("sp_key_project_id");
        // Clearing the playing camera keeps one test's last camera from appearing in the next.
        VideoPlayingInfoInstance.getInstance().setPlayingCameraInfo(null);
        // the remote source binds its region API once per process: a new gateway needs a new one
        for (Class<?> c : new Class<?>[]{PreviewRepository.class, PreviewRemoteDataSource.class}) {
            // Nulling each static "instance" field makes the next getInstance build a fresh object
            // bound to the new gateway.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        return gw;
    }

    /** Requests the gateway received on {@code path}. */
    static long count(IocGateway gw, String path) {
        // Matches the path exactly; requests to any other path are not counted.
        return gw.received().stream().filter(r -> r.path.equals(path)).count();
    }

    /** Whether a TextView under {@code v} shows exactly {@code text}. */
    static boolean hasText(View v, String text) {
        // contentEquals compares characters, so styled or spannable text matches as well as plain
        // strings.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            // Depth-first search over all children, stopping at the first match.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
