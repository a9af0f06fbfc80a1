/*
 * Static wrapper over android.util.Log that filters messages by a global minimum level and can
 * force one tag onto every message. The public helpers each fix a level and call log. log checks
 * that the threshold is in range, applies the global tag, drops messages below the threshold or
 * with an empty tag or message, and picks the matching Log call with or without the throwable.
 */
package com.obbefen.iot.access.common;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    private static final String TAG;
    private static int logLevel;
    private static String globalTag;

    static {
        TAG = "";
        // Defaults to WARN, so debug and info calls print nothing until setLogLevel lowers the
        // threshold, while error calls still print.
        logLevel = Log.WARN;
        globalTag = "";
    }

    public Logger() {
    }


    public static void setLogLevel(int logLevel) {
        Log.i(TAG, "The logLevel changed from " + Logger.logLevel + "" + logLevel);
        Logger.logLevel = logLevel;
    }

    public static void setGlobalTag(String globalTag) {
        Logger.globalTag = globalTag;
    }

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void infoWithThrowable(String tag, String msg, Throwable tr) {
        log(Log.INFO, tag, msg, tr);
    }

    private static void log(int level, String tag, String msg, Throwable tr) {
        // A threshold outside VERBOSE to ASSERT (2 to 7) turns off all output. For example,
        // setLogLevel(8) silences everything.
        if (logLevel >= Log.VERBOSE && logLevel <= Log.ASSERT) {
            if (!TextUtils.isEmpty(globalTag)) {
                // A non-empty global tag replaces the tag passed by every caller.
                tag = globalTag;
            }

            // For example, with logLevel INFO (4), debug (3) is dropped while info (4) and error
            // (6) are printed.
            if (level >= logLevel) {
                // An empty tag or message is dropped without being passed to Log.
                if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)) {
                    switch (level) {
                        case Log.VERBOSE:
                            if (tr == null) {
                                Log.v(tag, msg);
                            } else {
                                Log.v(tag, msg, tr);
                            }
                            break;
                        case Log.DEBUG:
                            if (tr == null) {
                                Log.d(tag, msg);
                            } else {
                                Log.d(tag, msg, tr);
                            }
                            break;
                        case Log.INFO:
                            if (tr == null) {
                                Log.i(tag, msg);
                            } else {
                                Log.i(tag, msg, tr);
                            }
                            break;
                        case Log.WARN:
                            if (tr == null) {
                                Log.w(tag, msg);
                            } else {
                                Log.w(tag, msg, tr);
                            }
                            break;
                        case Log.ERROR:
                            if (tr == null) {
                                Log.e(tag, msg);
                            } else {
                                Log.e(tag, msg, tr);
                            }
                            break;
                        case Log.ASSERT:
                            if (tr == null) {
                                Log.wtf(tag, msg);
                            } else {
                                Log.wtf(tag, msg, tr);
                            }
                    }

                }
            }
        }
    }
}
