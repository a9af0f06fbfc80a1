/*
 * Ties a Camera to a SurfaceView by registering itself as the view's SurfaceHolder callback and
 * driving the camera from the surface lifecycle. When the surface appears or changes, it starts
 * the preview and, if the device lists auto focus, switches to it and triggers one focus pass
 * whose result is only logged. surfaceChanged attaches the holder as preview display before
 * starting. surfaceDestroyed hands the camera to CommonHelper.releaseCamera and drops the
 * reference, after which the other callbacks return early.
 */
package jeez.pms.common;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview implements SurfaceHolder.Callback {

	/**
	 * Null once released or after a failed start; both preview callbacks check it before use.
	 */
	private Camera mCamera;
	private SurfaceHolder holder;

	public CameraPreview(Camera mCamera, SurfaceView surfaceView) {
		this.mCamera = mCamera;
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		// setType is deprecated and ignored on newer Android versions, where the surface type is
		// set automatically.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (mCamera == null) {
				return;
			}

			mCamera.startPreview();
			Camera.Parameters parameters = mCamera.getParameters();
			// Auto focus is set only when listed as supported, since setting an unsupported mode
			// makes setParameters fail.
			if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				mCamera.setParameters(parameters);
				mCamera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						Log.i("wj", "聚焦是否成功：" + success);
					}
				});
			}
		} catch (Exception e) {
			// Any failure while starting releases the camera and clears the field, so later
			// surfaceChanged calls skip it.
			if (mCamera != null) {
				mCamera.release();
			}
			mCamera = null;
			Log.e("jeez", e.getMessage());
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (holder.getSurface() == null) // 预览surface不存在
			return;
		if (mCamera == null)
			return;
		try {
			// The holder must be attached before startPreview for frames to reach this surface.
			// Only IOException is caught here, so runtime errors from the camera calls propagate
			// to the caller.
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			Camera.Parameters parameters = mCamera.getParameters();
			if (parameters.getSupportedFocusModes().contains(
					Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				mCamera.setParameters(parameters);
				mCamera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera camera) {
						Log.i("wj", "聚焦是否成功：" + success);
					}
				});
			}
		} catch (IOException e) {
			Log.e("jeez", e.getMessage());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the field afterwards keeps the other callbacks from touching a released camera.
		CommonHelper.releaseCamera(mCamera);
		mCamera = null;
	}

	/**
	 * Opens the first back-facing camera; Camera.open() returns null when the device has none.
	 */
	public static Camera getInstance() {
		return Camera.open();
	}

}
