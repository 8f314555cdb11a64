package com.solsatra.android.GloftDPMF.GLUtils;

import android.app.Activity;
import android.view.View;

/** Keeps an activity full screen: hides the system bars, and hides them again when they come back. */
public class LowProfileListener implements View.OnSystemUiVisibilityChangeListener {
    public static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public final Activity activity;

    public LowProfileListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            ActivateImmersiveMode(activity);
        }
    }

    public static void ActivateImmersiveMode(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(IMMERSIVE_FLAGS);
        decorView.setOnSystemUiVisibilityChangeListener(new LowProfileListener(activity));
    }
}
