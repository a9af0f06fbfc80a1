/*
 * Holds one process-wide logger; volatile makes a logger set on one thread visible to others, and
 * callers must handle null.
 */
package cn.aldevia.restful;

/**
 * 全局日志输出，未设置时为null
 */
public class Logger {
    private static volatile ILogger sLogger;

    public static ILogger getLogger() {
        return sLogger;
    }

    public static void setLogger(ILogger logger) {
        sLogger = logger;
    }

    public interface ILogger {
        void d(String tag, String msg);
    }
}
