/*
 * Callback with a single no-argument notification for a successful capture.
 */
package hik.ebg.livepreview.videopreview.video.play;

/**
 * 拍照成功通知
 *
 */

public interface CaptureSuccessListener {

    void captureSuccess();
}
