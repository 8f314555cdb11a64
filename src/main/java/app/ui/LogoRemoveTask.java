/*
 * Hides and detaches the plugin's logo view, drops its image and nulls the field, so a new logo
 * view is needed before another add.
 */
package app.ui;

import android.view.View;

import com.solsatra.android.GloftDPMF.PackageUtils.LogoViewPlugin;

public class LogoRemoveTask implements Runnable {
    public final LogoViewPlugin plugin;

    public LogoRemoveTask(LogoViewPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        plugin.logoView.setVisibility(View.GONE);
        plugin.layout.removeViewInLayout(plugin.logoView);
        plugin.logoView.setImageResource(0);
        plugin.logoView = null;
    }
}
