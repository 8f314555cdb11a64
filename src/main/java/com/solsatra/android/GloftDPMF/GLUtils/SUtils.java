package com.solsatra.android.GloftDPMF.GLUtils;

import android.app.Activity;

/** Holds the host activity for code that runs outside it, such as the engine's calls. */
public class SUtils {
    public static Activity activity;

    public static void setActivity(Activity newActivity) {
        activity = newActivity;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void runOnUiThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }
}
