/*
 * Holds whichever activity AxmolActivity last passed to init.
 */
package dev.axmol.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Axmol engine's Java side (the host, not rebuilt here). There is no GL thread
 * without the engine, so runOnGLThread queues the task on the main thread instead.
 */
public class AxmolEngine {
    private static Activity sActivity;

    static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void runOnGLThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
