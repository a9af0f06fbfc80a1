/*
 * Persists CallParam settings in the private "call_param" shared-preferences file, one key per
 * field. loadCallParam reads every key with its own fallback and builds a fresh CallParam, and
 * saveCallParam writes every field back. invite loads one for each outgoing call, so saved
 * settings take effect from the next call. Load and save must use the same key names, or saved
 * values are silently replaced by fallbacks.
 */
package com.obbefen.iot.access.call;

import android.content.Context;
import android.content.SharedPreferences;

public class CallParamStore {

    /**
     * Any Context works for getSharedPreferences; invite passes the application context.
     */
    private Context context;

    public CallParamStore(Context context) {
        this.context = context;
    }

    /**
     * Returns a new object each time and caches nothing, so settings saved after a load reach only
     * later loads. A fallback applies to each key that has never been saved, so a fresh install
     * gets, for example, qosPreference 2 and localPreviewEnabled false, which differ from
     * CallParam's own initial values.
     */
    public CallParam loadCallParam() {
        SharedPreferences preferences = context.getSharedPreferences("call_param", Context.MODE_PRIVATE);

        // Each read expects the type that saveCallParam writes; getInt on a key stored as a
        // boolean throws ClassCastException rather than using the fallback.
        int videoResolution = preferences.getInt("video_resolution", 108);
        int fps = preferences.getInt("video_fps", 15);
        int bitrate = preferences.getInt("video_bitrate", 600);
        int videoResolutionMode = preferences.getInt("video_resolution_mode", 0);
        boolean encSmallVideoStreamEnabled = preferences.getBoolean("enc_small_video_stream_enabled", false);
        int priorRemoteVideoStreamType = preferences.getInt("prior_remote_video_stream_type", 0);
        int qosPreference = preferences.getInt("qos_preference", 2);
        int qosControlMode = preferences.getInt("qos_control_mode", 1);
        int appScene = preferences.getInt("app_scene", 0);

        boolean cameraFront = preferences.getBoolean("camera_front", true);
        boolean audioCaptureEnabled = preferences.getBoolean("audio_capture_enabled", true);
        int audioRoute = preferences.getInt("audio_route", 0);
        boolean localPreviewEnabled = preferences.getBoolean("local_preview_enabled", false);
        int localVideoMirror = preferences.getInt("local_video_mirror", 0);
        // The key is "video_enc_mirror", not the field name; renaming it on only one side breaks
        // the pairing with saveCallParam.
        boolean videoEncoderMirror = preferences.getBoolean("video_enc_mirror", false);
        boolean gsensorModeEnabled = preferences.getBoolean("gsensor_mode_enabled", true);
        boolean audioVolumeEvaluationEnabled = preferences.getBoolean("audio_volume_evaluation_enabled", true);
        boolean cloudMixtureEnabled = preferences.getBoolean("cloud_mixture_enabled", true);

        int localViewRotation = preferences.getInt("local_view_rotation", 0);
        // The local fill-mode fallback is 0, while the remote one below is 1.
        int localViewFillMode = preferences.getInt("local_view_fill_mode", 0);
        int remoteViewRotation = preferences.getInt("remote_view_rotation", 0);
        int remoteViewFillMode = preferences.getInt("remote_view_fill_mode", 1);

        CallParam callParam = new CallParam();
        callParam.setVideoResolution(videoResolution);
        callParam.setFps(fps);
        callParam.setBitrate(bitrate);
        callParam.setVideoResolutionMode(videoResolutionMode);

        callParam.setQosPreference(qosPreference);
        callParam.setQosControlMode(qosControlMode);

        callParam.setEncSmallVideoStreamEnabled(encSmallVideoStreamEnabled);
        callParam.setPriorRemoteVideoStreamType(priorRemoteVideoStreamType);
        callParam.setAppScene(appScene);

        callParam.setCameraFront(cameraFront);
        callParam.setAudioCaptureEnabled(audioCaptureEnabled);
        callParam.setAudioRoute(audioRoute);
        callParam.setLocalPreviewEnabled(localPreviewEnabled);
        callParam.setLocalVideoMirror(localVideoMirror);
        callParam.setVideoEncoderMirror(videoEncoderMirror);
        callParam.setGsensorModeEnabled(gsensorModeEnabled);
        callParam.setAudioVolumeEvaluationEnabled(audioVolumeEvaluationEnabled);
        callParam.setCloudMixtureEnabled(cloudMixtureEnabled);

        callParam.setLocalViewRotation(localViewRotation);
        callParam.setRemoteViewRotation(remoteViewRotation);
        callParam.setLocalViewFillMode(localViewFillMode);
        callParam.setRemoteViewFillMode(remoteViewFillMode);
        return callParam;
    }

    /**
     * Writes all fields through one editor. apply updates the in-memory values at once and writes
     * to disk in the background, so a load right after sees the new values, but a process kill
     * before the write may lose them.
     */
    public void saveCallParam(CallParam callParam) {
        SharedPreferences preferences = context.getSharedPreferences("call_param",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("video_resolution", callParam.getVideoResolution());
        editor.putInt("video_fps", callParam.getFps());
        editor.putInt("video_bitrate", callParam.getBitrate());
        editor.putInt("video_resolution_mode", callParam.getVideoResolutionMode());

        editor.putInt("qos_preference", callParam.getQosPreference());
        editor.putInt("qos_control_mode", callParam.getQosControlMode());

        editor.putInt("app_scene", callParam.getAppScene());
        editor.putBoolean("enc_small_video_stream_enabled", callParam.isEncSmallVideoStreamEnabled());
        editor.putInt("prior_remote_video_stream_type", callParam.getPriorRemoteVideoStreamType());

        editor.putBoolean("camera_front", callParam.isCameraFront());
        editor.putBoolean("audio_capture_enabled", callParam.isAudioCaptureEnabled());
        editor.putInt("audio_route", callParam.getAudioRoute());
        editor.putBoolean("local_preview_enabled", callParam.isLocalPreviewEnabled());
        editor.putInt("local_video_mirror", callParam.getLocalVideoMirror());
        editor.putBoolean("video_enc_mirror", callParam.isVideoEncoderMirror());
        editor.putBoolean("gsensor_mode_enabled", callParam.isGsensorModeEnabled());
        editor.putBoolean("audio_volume_evaluation_enabled", callParam.isAudioVolumeEvaluationEnabled());
        editor.putBoolean("cloud_mixture_enabled", callParam.isCloudMixtureEnabled());

        editor.putInt("local_view_rotation", callParam.getLocalViewRotation());
        editor.putInt("local_view_fill_mode", callParam.getLocalViewFillMode());
        editor.putInt("remote_view_rotation", callParam.getRemoteViewRotation());
        editor.putInt("remote_view_fill_mode", callParam.getRemoteViewFillMode());

        editor.apply();
    }
}
