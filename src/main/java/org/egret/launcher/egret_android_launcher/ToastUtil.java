/*
 * Holds a context and container set through init; show returns silently until a context has been
 * set.
 */
package org.egret.launcher.egret_android_launcher;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.Toast;

/**
 * Short toasts, callable from any thread; they show on the UI thread.
 */
public class ToastUtil {
    private static Context context = null;
    private static FrameLayout container = null;

    public static void init(Context context, FrameLayout container) {
        ToastUtil.context = context;
        ToastUtil.container = container;
    }

    public static void show(final String message) {
        if (context == null) {
            return;
        }
        // On the main looper the toast shows at once; from any other thread it is posted through
        // the container's UI queue, so init must also have supplied the container.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            container.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
