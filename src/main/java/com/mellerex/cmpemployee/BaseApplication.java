/*
 * Starts the host app: the base application's own start first, then the IoT access SDK, the
 * ARouter route table for the native module pages, the container host, and the audio converter.
 * The static liveness settings are shared fields that the face capture code can read. Eye and
 * mouth are the two default actions, and isLivenessRandom starts out false.
 */
package com.mellerex.cmpemployee;

import android.util.Log;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;

import cn.aldevia.xlholder.XLHolderApi;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.calnonia.face.activity.FaceEntryActivity;
import com.norbelia.register.check.CheckListActivity;
import com.norbelia.register.register.RegisterActivity;
import com.norbelia.rx_base.PathConstant;
import com.norbelia.zx_info.auth.AuthActivity;
import com.norbelia.zx_info.auth.AuthNewActivity;
import com.norbelia.zx_info.detail.UserDetailActivity;
import com.obbefen.iot.access.IOTConfig;
import com.obbefen.iot.access.IOTManager;
import com.obbefen.iot.access.push.OfflinePushParam;

import hik.ebg.livepreview.imagepratrol.activity.report.ImagePatrolRecordActivity;
import hik.ebg.livepreview.videopreview.preivew.PreviewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jeez.pms.mobilesys.JeezApplication;

/**
 * The host's application: jeez.pms's own start (database, push), the IoT access SDK, the route
 * table of the native modules and their container host, and the face-capture settings.
 */
public class BaseApplication extends JeezApplication {

    /** liveness actions asked during attendance face capture */
    public static List<LivenessTypeEnum> livenessList =
            new ArrayList<>(Arrays.asList(LivenessTypeEnum.Eye, LivenessTypeEnum.Mouth));
    public static boolean isLivenessRandom = false;

    @Override
    public void onCreate() {
        // Runs first, so the base application's start is complete before any SDK below is set up.
        super.onCreate();
        // Initialised with default config and push parameter objects.
        IOTManager.getInstance().init(this, new IOTConfig(), new OfflinePushParam());

        // ARouter is initialised before any register call; each line then binds a PathConstant
        // route to the page class opened for it.
        ARouter.init(this);
        ARouter.register(PathConstant.VISITOR_ZX, RegisterActivity.class);
        ARouter.register(PathConstant.VISITOR_CHECK_GX, CheckListActivity.class);
        ARouter.register(PathConstant.PERSON_AUTH, AuthActivity.class);
        ARouter.register(PathConstant.AUTH_NODE_SELECT, AuthNewActivity.class);
        ARouter.register(PathConstant.AUTH_USER_INFO, UserDetailActivity.class);
        ARouter.register(PathConstant.VIDEO_ENTRY, PreviewActivity.class);
        ARouter.register(PathConstant.IMAGE_PATROL, ImagePatrolRecordActivity.class);
        ARouter.register(PathConstant.FACE_ENTRY, FaceEntryActivity.class);
        // the containers are built by the host when their route is first opened
        XLHolderApi.getInstance(this);

        // Loads the converter asynchronously. A failure is only logged, so app start is not
        // blocked or aborted.
        AndroidAudioConverter.load(this, new ILoadCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(Exception error) {
                Log.e("BaseApplication", "audio converter not loaded", error);
            }
        });
    }
}
