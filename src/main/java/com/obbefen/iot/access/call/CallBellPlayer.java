/*
 * Plays a looping ringtone for incoming calls, picked from the "profile_calling" preferences:
 * nothing in mute mode, a stored local file path if one is set, or else a bundled raw resource.
 * Public calls only record state and post work to a background thread that is started on first
 * use, where the single MediaPlayer is reset, loaded, prepared and started, or stopped. The
 * volatile currentResId and currentUrl fields are shared by the caller's thread and that thread,
 * and they let a repeat request for the same sound be skipped until stop clears them.
 */
package com.obbefen.iot.access.call;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.obbefen.iot.access.R;
import com.obbefen.iot.access.common.PreferenceStore;

import java.io.File;

public class CallBellPlayer {

    private final Context context;

    private final MediaPlayer player;

    private Handler handler;
    /**
     * Last requested resource or path, used to drop duplicate play requests; stopPlayback resets
     * them to -1 and empty.
     */
    private volatile int currentResId;
    private volatile String currentUrl;

    public CallBellPlayer(Context context) {
        this.context = context.getApplicationContext();
        this.player = new MediaPlayer();
    }

    public void playCallBell() {
        boolean mute_mode = PreferenceStore.getInstance(context, "profile_calling").getBoolean("mute_mode", false);
        if (mute_mode) {
            return;
        }
        // An empty path selects the bundled ringtone; otherwise the path is passed with resId -1,
        // meaning "no resource".
        String path = PreferenceStore.getInstance(context, "profile_calling").getString("call_bell", "");
        if (TextUtils.isEmpty(path)) {
            play("", R.raw.obbefen_phone_ring_tone);
        } else {
            play(path, -1);
        }
    }

    public void stop() {
        stopPlayback();
    }


    private void play(final String url, final int resId) {
        ensureHandlerThread();
        if (TextUtils.isEmpty(url) && -1 == resId) {
            return;
        }
        // The same sound is already requested, so the call returns and the ringtone is not
        // restarted from the start.
        if ((-1 != resId && currentResId == resId) || (!TextUtils.isEmpty(url) && TextUtils.equals(currentUrl, url))) {
            return;
        }
        // Remote bells are not played
        if (!TextUtils.isEmpty(url)) {
            if (isRemoteUrl(url)) {
                return;
            }
        }

        final AssetFileDescriptor fd;
        // An existing local file is read by path on the worker, so no descriptor is opened; with
        // neither a file nor a resource, fd stays null and the worker only plays if currentUrl is
        // non-empty.
        if (!TextUtils.isEmpty(url) && new File(url).exists()) {
            fd = null;
            currentUrl = url;
        } else if (-1 != resId) {
            currentResId = resId;
            // The descriptor is opened on the calling thread and closed in the worker's finally
            // block once the data source has been set.
            fd = context.getResources().openRawResourceFd(resId);
        } else {
            fd = null;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Stopping and resetting returns the shared player to its idle state so a new data
                // source can be set; prepare runs synchronously, but on the background thread.
                if (player.isPlaying()) {
                    player.stop();
                }
                player.reset();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    if (null != fd) {
                        player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    } else {
                        if (!TextUtils.isEmpty(currentUrl)) {
                            player.setDataSource(currentUrl);
                        } else {
                            return;
                        }
                    }
                    // Looping keeps the bell ringing until stop is called.
                    player.setLooping(true);
                    player.prepare();
                    player.start();
                } catch (Exception e) {
                } finally {
                    if (null != fd) {
                        try {
                            fd.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

    private boolean isRemoteUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /**
     * The handler is created once, on the first play; until then stopPlayback returns without
     * doing anything.
     */
    private void ensureHandlerThread() {
        if (null != handler) {
            return;
        }
        HandlerThread handlerThread = new HandlerThread("CallingBell");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    private void stopPlayback() {
        if (null == handler) {
            return;
        }
        // Clearing the markers lets the next play request for the same sound go through.
        currentResId = -1;
        currentUrl = "";
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    player.stop();
                } catch (Exception e) {
                }
            }
        });
    }
}
