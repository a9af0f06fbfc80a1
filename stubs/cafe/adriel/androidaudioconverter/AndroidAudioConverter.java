// Stand-in for cafe.adriel.androidaudioconverter.AndroidAudioConverter (not served; the library
// wraps FFmpeg binaries, which this host has none of). As in the library, load() must have run
// first, and the converted file is written beside the input with the format's extension; with no
// encoder here, the audio data is written unchanged. The callback runs on the main thread.
package cafe.adriel.androidaudioconverter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

public class AndroidAudioConverter {
    private static boolean loaded;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private File audioFile;
    private AudioFormat format;
    private IConvertCallback callback;

    private AndroidAudioConverter(Context context) {
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * In this stub the context is ignored and load always succeeds at once. The library loads the
     * FFmpeg binary and can report failure through onFailure.
     */
    public static void load(Context context, ILoadCallback callback) {
        loaded = true;
        callback.onSuccess();
    }

    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter(context);
    }

    public AndroidAudioConverter setFile(File file) {
        audioFile = file;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    public void convert() {
        if (!isLoaded()) {
            callback.onFailure(new Exception("FFmpeg not loaded"));
            return;
        }
        if (audioFile == null || !audioFile.exists()) {
            callback.onFailure(new IOException("File not exists"));
            return;
        }
        if (!audioFile.canRead()) {
            callback.onFailure(new IOException("Can't read the file. Missing permission?"));
            return;
        }
        final File converted = getConvertedFile(audioFile, format);
        final IConvertCallback cb = callback;
        final File input = audioFile;
        if (converted.getAbsolutePath().equals(input.getAbsolutePath())) {
            handler.post(() -> cb.onSuccess(converted));
            return;
        }
        new Thread(() -> {
            try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(converted)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                handler.post(() -> cb.onSuccess(converted));
            } catch (IOException e) {
                handler.post(() -> cb.onFailure(e));
            }
        }).start();
    }

    private static File getConvertedFile(File original, AudioFormat format) {
        String path = original.getPath();
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf(File.separatorChar);
        String base = dot > slash ? path.substring(0, dot) : path;
        return new File(base + "." + format.getFormat());
    }
}
