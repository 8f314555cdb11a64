/*
 * Attaches the plugin's logo view to its layout and gives it focus; logoView must be set, because
 * the remove task nulls it.
 */
package app.ui;

import com.solsatra.android.GloftDPMF.PackageUtils.LogoViewPlugin;

public class LogoAddTask implements Runnable {
    public final LogoViewPlugin plugin;

    public LogoAddTask(LogoViewPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        plugin.layout.addView(plugin.logoView);
        plugin.logoView.requestFocus();
    }
}
