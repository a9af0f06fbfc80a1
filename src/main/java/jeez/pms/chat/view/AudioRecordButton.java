/*
 * A press-and-hold button drives its nested Recorder. ACTION_DOWN starts an ADTS AAC file in the
 * cache directory, named by the current milliseconds, and notes the start time. ACTION_UP stops
 * the recording, measures the elapsed seconds, and either deletes the file or passes seconds and
 * path to the listener. ACTION_CANCEL stops and deletes. The recording flag links these events, so
 * an up or cancel after a failed start touches nothing.
 */
package jeez.pms.chat.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;

/**
 * "Hold to talk" button: pressing starts an AAC recording in the app's cache, releasing ends it
 * and tells the listener its length in seconds and file; sliding up off the button cancels.
 * Recordings under one second are dropped.
 */
public class AudioRecordButton extends Button {

	private static final float MIN_SECONDS = 1f;

	private final Recorder recorder = new Recorder();
	private AudioFinishRecorderListener listener;
	private long startTime;
	private boolean recording;

	public AudioRecordButton(Context context) {
		this(context, null);
	}

	public AudioRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("按住 说话");
	}

	public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
		this.listener = listener;
	}

	public Recorder getAudioManager() {
		return recorder;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			recording = recorder.start(getContext().getCacheDir());
			// elapsedRealtime keeps counting regardless of wall-clock changes, so the measured
			// length is not skewed.
			startTime = SystemClock.elapsedRealtime();
			setText(recording ? "松开 结束" : "按住 说话");
			break;
		case MotionEvent.ACTION_UP:
			if (recording) {
				recording = false;
				float seconds = (SystemClock.elapsedRealtime() - startTime) / 1000f;
				String path = recorder.stop();
				// A negative Y means the finger was released above the button's top edge. That, or
				// a recording under one second such as 0.8 s, deletes the file instead of
				// reporting it.
				if (event.getY() < 0 || seconds < MIN_SECONDS) {
					new File(path).delete();
				} else if (listener != null) {
					listener.onFinished(seconds, path);
				}
			}
			setText("按住 说话");
			break;
		case MotionEvent.ACTION_CANCEL:
			if (recording) {
				recording = false;
				new File(recorder.stop()).delete();
			}
			setText("按住 说话");
			break;
		default:
			break;
		}
		// Returning true consumes every touch event, so the button receives the up and cancel
		// events that follow a down.
		return true;
	}

	public interface AudioFinishRecorderListener {
		void onFinished(float seconds, String filePath);
	}

	/** The recorder behind the button. */
	public static class Recorder {
		private MediaRecorder mediaRecorder;
		private String path;

		boolean start(File dir) {
			path = new File(dir, System.currentTimeMillis() + ".aac").getAbsolutePath();
			try {
				mediaRecorder = new MediaRecorder();
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				mediaRecorder.setOutputFile(path);
				mediaRecorder.prepare();
				mediaRecorder.start();
				return true;
			} catch (Exception e) {
				// A failed prepare or start releases the half-built recorder. path is still set,
				// so a later stop returns it.
				release();
				return false;
			}
		}

		String stop() {
			if (mediaRecorder != null) {
				try {
					// MediaRecorder.stop throws when no valid audio was captured; release still
					// runs afterwards.
					mediaRecorder.stop();
				} catch (RuntimeException ignored) {
					// nothing was recorded
				}
			}
			release();
			return path;
		}

		public void release() {
			if (mediaRecorder != null) {
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}
	}
}
