/*
 * Container subclass whose onCreate does nothing; its only work is passing account updates on to
 * UserInfoManager after the superclass has handled them.
 */
package hik.ebg.livepreview;

import android.app.Application;

import cn.aldevia.container.BANativeContainer;

import com.norbelia.rx_base.UserInfoManager;

import java.util.Map;

/**
 * Container of route root "video_manager" (PreviewActivity at /video_manager/video-entry).
 */
public class VideoManagerContainer extends BANativeContainer {

    @Override
    public void onCreate(Application context) {

    }

    @Override
    public void onAccountInfoUpdate(Map<String, Object> accountInfo) {
        super.onAccountInfoUpdate(accountInfo);
        // A null map still reaches the superclass but is kept from
        // UserInfoManager.updateAccountId.
        if (accountInfo != null) {
            UserInfoManager.getInstance().updateAccountId(accountInfo);
        }
    }
}
