/*
 * Shows toasts from any thread by posting the work to the main looper. A shared static field lets
 * each new toast replace the one shown before it.
 */
package com.obbefen.iot.access.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 显示toast的一个工具类
 */
public class ToastUtils2 {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside runnables posted to the main thread, so every access runs on
     * that one thread.
     */
    private static Toast currentToast;

    /**
     * 显示Toast
     * @param msg 需要显示的字符串
     */
    public static void showToast(final Context context, final String msg) {
       showToastWithDuration(context, msg, false);
    }

    /**
     * 显示一个toast消息
     * @param context 上下文
     * @param message 需要显示的字符串
     * @param longToast true 显示的时间较长
     */
    private static void showToastWithDuration(final Context context, final String message, final boolean longToast) {
        // 在主线程中显示Toast
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 如果已经有Toast在显示，立即取消
                if (currentToast != null) {
                    // Cancelling first makes a new message replace the old one at once instead of
                    // waiting behind it.
                    currentToast.cancel();
                    currentToast = null;
                }

                // 创建新的Toast
                currentToast = Toast.makeText(context.getApplicationContext(),
                        message,
                        longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);

                // 获取Toast的View并设置文本居中
                View toastView = currentToast.getView();
                // getView can return null, as it does for text toasts on newer Android versions.
                // In that case the default text alignment is kept.
                if (toastView != null) {
                    TextView textView = toastView.findViewById(android.R.id.message);
                    if (textView != null) {
                        textView.setGravity(Gravity.CENTER);
                    }
                }

                // 显示Toast
                currentToast.show();
            }
        });
    }
}
