/*
 * Keeps one static MediaPlayer for the app: it is made on first play, reused through reset and
 * dropped by release. isPause records a pause, so resume restarts playback only after pause.
 */
package jeez.pms.chat.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/** Plays one voice message at a time. */
public class MediaManager {

	private static MediaPlayer mMediaPlayer;
	private static boolean isPause;

	/** Plays the file, stopping any voice still playing; onCompletion is told when it ends. */
	public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletion) {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		} else {
			// reset stops any voice still playing and returns the player to idle, so setDataSource
			// can be called again.
			mMediaPlayer.reset();
		}
		try {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnCompletionListener(onCompletion);
			mMediaPlayer.setDataSource(filePath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			isPause = false;
		} catch (IOException e) {
			// On failure the player is reset so the next playSound starts from idle.
			mMediaPlayer.reset();
		} catch (IllegalStateException e) {
			mMediaPlayer.reset();
		}
	}

	public static void pause() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			isPause = true;
		}
	}

	public static void resume() {
		if (mMediaPlayer != null && isPause) {
			mMediaPlayer.start();
			isPause = false;
		}
	}

	public static void stop() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
		}
		isPause = false;
	}

	public static void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			// Set to null so the next playSound builds a new player.
			mMediaPlayer = null;
		}
	}
}
