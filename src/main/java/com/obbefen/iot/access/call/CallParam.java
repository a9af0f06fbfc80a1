/*
 * Holds one set of audio and video call settings as plain fields with getters and setters and no
 * checks, so any value is stored as given. CallParamStore fills one from saved preferences and
 * writes it back. CallJsonCodec sends four of its fields with a call: videoResolutionMode,
 * remoteViewRotation, remoteViewFillMode and videoEncoderMirror.
 */
package com.obbefen.iot.access.call;

public class CallParam {

    /**
     * These initial values matter for an object built with new and not loaded, as in
     * CallJsonCodec.fromJson, which sets only the four signalled fields. loadCallParam overwrites
     * every field, and several of its fallbacks differ from these: qosPreference is 2 there and 1
     * here, and localPreviewEnabled, gsensorModeEnabled, audioVolumeEvaluationEnabled,
     * cloudMixtureEnabled and localViewFillMode differ too.
     */
    private int fps = 15;//帧率
    private int bitrate = 600;//码率
    private int videoResolution = 108;//分辨率
    /**
     * Sent as an int in the call signal; a missing value in received JSON becomes 0, the same as
     * this default.
     */
    private int videoResolutionMode = 0;//是否横竖屏切换

    private int qosPreference = 1;//质量偏好
    private int qosControlMode = 1;//控制模式
    private int appScene = 0;//应用场景
    private boolean encSmallVideoStreamEnabled = false;//默认不开启
    private int priorRemoteVideoStreamType = 0;//观看大画面还是小画面

    private boolean cameraFront = true;//默认前置
    private boolean audioCaptureEnabled = true;//默认开启

    /**
     * audioRoute falls back to 0 both here and in CallParamStore, so both paths agree.
     */
    private int audioRoute = 0;

    private boolean gsensorModeEnabled = false;//默认不自动旋转
    private boolean audioVolumeEvaluationEnabled = false;//默认否
    private boolean cloudMixtureEnabled = false;//默认否
    /**
     * Kept as a boolean here but encoded as 1 or 0 in the call JSON.
     */
    private boolean videoEncoderMirror = false;

    /**
     * Unlike videoEncoderMirror, this mirror setting is an int, and no range is checked.
     */
    private int localVideoMirror = 0;
    private boolean localPreviewEnabled = true;
    private int localViewRotation = 0;//默认顺时针0度
    private int localViewFillMode = 1;
    /**
     * Both remote view settings travel with the call, so the receiver gets the caller's values. A
     * value missing from received JSON becomes 0 through optInt, not the fill-mode default of 1
     * set here.
     */
    private int remoteViewRotation = 0;
    private int remoteViewFillMode = 1;

    public int getVideoResolution() {
        return videoResolution;
    }

    public void setVideoResolution(int videoResolution) {
        this.videoResolution = videoResolution;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getQosPreference() {
        return qosPreference;
    }

    public void setQosPreference(int qosPreference) {
        this.qosPreference = qosPreference;
    }

    public int getVideoResolutionMode() {
        return videoResolutionMode;
    }

    public void setVideoResolutionMode(int videoResolutionMode) {
        this.videoResolutionMode = videoResolutionMode;
    }

    public int getQosControlMode() {
        return qosControlMode;
    }

    public void setQosControlMode(int qosControlMode) {
        this.qosControlMode = qosControlMode;
    }

    public int getAppScene() {
        return appScene;
    }

    public void setAppScene(int appScene) {
        this.appScene = appScene;
    }

    public boolean isEncSmallVideoStreamEnabled() {
        return encSmallVideoStreamEnabled;
    }

    public void setEncSmallVideoStreamEnabled(boolean encSmallVideoStreamEnabled) {
        this.encSmallVideoStreamEnabled = encSmallVideoStreamEnabled;
    }

    public int getPriorRemoteVideoStreamType() {
        return priorRemoteVideoStreamType;
    }

    public void setPriorRemoteVideoStreamType(int priorRemoteVideoStreamType) {
        this.priorRemoteVideoStreamType = priorRemoteVideoStreamType;
    }

    public boolean isCameraFront() {
        return cameraFront;
    }

    public void setCameraFront(boolean cameraFront) {
        this.cameraFront = cameraFront;
    }

    public boolean isAudioCaptureEnabled() {
        return audioCaptureEnabled;
    }

    public void setAudioCaptureEnabled(boolean audioCaptureEnabled) {
        this.audioCaptureEnabled = audioCaptureEnabled;
    }

    public int getAudioRoute() {
        return audioRoute;
    }

    public void setAudioRoute(int audioRoute) {
        this.audioRoute = audioRoute;
    }

    public boolean isGsensorModeEnabled() {
        return gsensorModeEnabled;
    }

    public void setGsensorModeEnabled(boolean gsensorModeEnabled) {
        this.gsensorModeEnabled = gsensorModeEnabled;
    }

    public boolean isAudioVolumeEvaluationEnabled() {
        return audioVolumeEvaluationEnabled;
    }

    public void setAudioVolumeEvaluationEnabled(boolean audioVolumeEvaluationEnabled) {
        this.audioVolumeEvaluationEnabled = audioVolumeEvaluationEnabled;
    }

    public boolean isCloudMixtureEnabled() {
        return cloudMixtureEnabled;
    }

    public void setCloudMixtureEnabled(boolean cloudMixtureEnabled) {
        this.cloudMixtureEnabled = cloudMixtureEnabled;
    }

    public boolean isVideoEncoderMirror() {
        return videoEncoderMirror;
    }

    public void setVideoEncoderMirror(boolean videoEncoderMirror) {
        this.videoEncoderMirror = videoEncoderMirror;
    }

    public int getLocalVideoMirror() {
        return localVideoMirror;
    }

    public void setLocalVideoMirror(int localVideoMirror) {
        this.localVideoMirror = localVideoMirror;
    }

    public boolean isLocalPreviewEnabled() {
        return localPreviewEnabled;
    }

    public void setLocalPreviewEnabled(boolean localPreviewEnabled) {
        this.localPreviewEnabled = localPreviewEnabled;
    }

    public int getLocalViewRotation() {
        return localViewRotation;
    }

    public void setLocalViewRotation(int localViewRotation) {
        this.localViewRotation = localViewRotation;
    }

    public int getLocalViewFillMode() {
        return localViewFillMode;
    }

    public void setLocalViewFillMode(int localViewFillMode) {
        this.localViewFillMode = localViewFillMode;
    }

    public int getRemoteViewRotation() {
        return remoteViewRotation;
    }

    public void setRemoteViewRotation(int remoteViewRotation) {
        this.remoteViewRotation = remoteViewRotation;
    }

    public int getRemoteViewFillMode() {
        return remoteViewFillMode;
    }

    public void setRemoteViewFillMode(int remoteViewFillMode) {
        this.remoteViewFillMode = remoteViewFillMode;
    }
}
