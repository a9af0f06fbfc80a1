/*
 * Installs itself once as the process-wide handler for uncaught exceptions and keeps the handler
 * it replaces; on a crash it writes the thread name and stack trace to a timestamped file, then
 * passes the same exception on.
 */
package jeez.pms.mobilesys;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception to {files}/crash/crash-{time}.log, then hands it on to the handler
 * that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler previous;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context ctx) {
        // The application context is kept so that a crashed activity is not held.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Calling init again must not record this handler as its own predecessor, which would make
        // uncaughtException call itself.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File dir = new File(context.getFilesDir(), "crash");
            dir.mkdirs();
            String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
            PrintWriter out = new PrintWriter(new FileWriter(new File(dir, name)));
            out.println("thread: " + thread.getName());
            ex.printStackTrace(out);
            out.close();
        } catch (Exception e) {
            // A failed write, including a null context when init was never called, is only logged,
            // so the hand-over below still runs.
            Log.e(TAG, "cannot write the crash log", e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
