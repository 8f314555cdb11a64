package com.solsatra.android.GloftDPMF.PackageUtils;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solsatra.android.GloftDPMF.R;

import app.ui.LoadingOverlayCreateTask;
import app.ui.LoadingOverlayHideTask;
import app.ui.LogoAddTask;
import app.ui.LogoRemoveTask;

import wrapper.core.android.app.plugin.events.PluginEventReceiver;

/**
 * Shows the logo over the main layout from the start until the engine removes it, and the
 * "unpacking data" overlay while the engine asks for it. The engine's calls are the static ones.
 */
public class LogoViewPlugin implements PluginEventReceiver {
    public static LogoViewPlugin instance;

    public Activity activity;
    public ViewGroup layout;
    public ImageView logoView;

    @Override
    public void onPluginStart(Activity activity, ViewGroup layout) {
        instance = this;
        this.activity = activity;
        this.layout = layout;
        logoView = new ImageView(activity);
        logoView.setImageResource(R.drawable.solsatra_logo);
        logoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        activity.runOnUiThread(new LogoAddTask(this));
    }

    public static void RemoveLogo() {
        instance.activity.runOnUiThread(new LogoRemoveTask(instance));
    }

    public static void ShowLoadingOverlay() {
        instance.activity.runOnUiThread(new LoadingOverlayCreateTask(instance));
    }

    public static void HideLoadingOverlay() {
        instance.activity.runOnUiThread(new LoadingOverlayHideTask(instance));
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
