/*
 * Removes any loading overlay from the main layout and clears the activity's field, so a later
 * create task builds a fresh one.
 */
package app.ui;

import android.view.View;

import com.solsatra.android.GloftDPMF.MainActivity;
import com.solsatra.android.GloftDPMF.PackageUtils.LogoViewPlugin;

public class LoadingOverlayHideTask implements Runnable {
    public final LogoViewPlugin plugin;

    public LoadingOverlayHideTask(LogoViewPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        MainActivity activity = (MainActivity) plugin.activity;
        if (activity.loadingOverlay != null) {
            activity.loadingOverlay.setVisibility(View.GONE);
            // removeViewInLayout skips the layout request that removeView would make.
            activity.mainLayout.removeViewInLayout(activity.loadingOverlay);
            activity.loadingOverlay = null;
        }
    }
}
