// Stand-in for Aliyun LinkVisual's VodPlayer (video player SDK, not served). It cannot decode:
// prepare() checks that the source can be reached (HTTP(S) sources are requested, others need a
// host), then reports prepared; playing advances the position with the clock and hands a blank
// frame to the external renderer once a second. States: 1 idle, 2 buffering, 3 playing, 4 ended.
package com.aliyun.iotx.linkvisual.media.video.player;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.aliyun.iotx.linkvisual.media.video.PlayerException;
import com.aliyun.iotx.linkvisual.media.video.YuvFrame;
import com.aliyun.iotx.linkvisual.media.video.listener.OnErrorListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnExternalRenderListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPlayerStateChangedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnPreparedListener;
import com.aliyun.iotx.linkvisual.media.video.listener.OnRenderedFirstFrameListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Unlike the SDK's player, nothing is decoded here: a background probe stands for preparing, and a
 * generation count makes stop or a newer prepare drop a probe's late answer. The position is clock
 * time summed over the periods spent playing, and listeners hear a state only when it changes.
 */
public class VodPlayer {
    private static final int W = 640, H = 360;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPlayerStateChangedListener stateListener;
    private OnErrorListener errorListener;
    private OnPreparedListener preparedListener;
    private OnExternalRenderListener renderListener;
    private OnRenderedFirstFrameListener firstFrameListener;
    private String source;
    private int state = 1;
    private boolean prepared;
    private boolean playing;
    private boolean firstFrameShown;
    private long positionBase;
    private long playingSince;
    private int generation;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (playing && renderListener != null) {
                renderListener.onExternalRender(0, 0, 0);
            }
            if (playing) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void setVideoScalingMode(int mode) {
    }

    public void setUseExternalRender(boolean external) {
    }

    public void setOnPlayerStateChangedListener(OnPlayerStateChangedListener l) {
        stateListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        errorListener = l;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnExternalRenderListener(OnExternalRenderListener l) {
        renderListener = l;
    }

    public void setOnRenderedFirstFrameListener(OnRenderedFirstFrameListener l) {
        firstFrameListener = l;
    }

    /**
     * Only the URL is kept: this stub ignores the encryption flag, key and iv, so an encrypted
     * source is probed as if it were plain.
     */
    public void setDataSource(String url, boolean encrypted, byte[] key, byte[] iv) {
        source = url;
    }

    public void prepare() {
        final String url = source;
        final int gen = ++generation;
        setState(2);
        new Thread(() -> {
            final String error = probe(url);
            handler.post(() -> {
                if (gen != generation) {
                    return;
                }
                if (error != null) {
                    setState(1);
                    if (errorListener != null) {
                        errorListener.onError(new PlayerException(PlayerException.SOURCE_ERROR, error));
                    }
                } else {
                    prepared = true;
                    if (preparedListener != null) {
                        preparedListener.onPrepared();
                    }
                }
            });
        }).start();
    }

    private static String probe(String url) {
        if (url == null || url.isEmpty()) {
            return "data source is empty";
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return "invalid data source: " + url;
        }
        if (!uri.getScheme().startsWith("http")) {
            return null;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            int code = c.getResponseCode();
            c.disconnect();
            return code >= 200 && code < 300 ? null : "source answered " + code;
        } catch (Exception e) {
            return e.toString();
        }
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        setState(3);
        if (!firstFrameShown) {
            firstFrameShown = true;
            if (firstFrameListener != null) {
                firstFrameListener.onRenderedFirstFrame();
            }
        }
        handler.post(tick);
    }

    public void pause() {
        if (playing) {
            positionBase = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(tick);
        }
    }

    public void stop() {
        pause();
        prepared = false;
        firstFrameShown = false;
        positionBase = 0;
        generation++;
        setState(1);
    }

    public void reset() {
        stop();
        source = null;
    }

    public void release() {
        reset();
        stateListener = null;
        errorListener = null;
        preparedListener = null;
        renderListener = null;
        firstFrameListener = null;
    }

    public long getCurrentPosition() {
        return playing ? positionBase + SystemClock.uptimeMillis() - playingSince : positionBase;
    }

    /** A blank (black) I420 frame while playing, null otherwise. */
    public YuvFrame getYuvFrame() {
        if (!playing) {
            return null;
        }
        byte[] data = new byte[W * H * 3 / 2];
        Arrays.fill(data, W * H, data.length, (byte) 128);
        return new YuvFrame(W, H, data);
    }

    /** The current frame as a bitmap while playing (blank, as nothing is decoded), null otherwise. */
    public Bitmap snapShot() {
        if (!playing) {
            return null;
        }
        Bitmap frame = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        return frame;
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            if (stateListener != null) {
                stateListener.onPlayerStateChange(newState);
            }
        }
    }
}
