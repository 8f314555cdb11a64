package app.ui;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsatra.android.GloftDPMF.MainActivity;
import com.solsatra.android.GloftDPMF.PackageUtils.LogoViewPlugin;
import com.solsatra.android.GloftDPMF.R;

public class LoadingOverlayCreateTask implements Runnable {
    public final LogoViewPlugin plugin;

    public LoadingOverlayCreateTask(LogoViewPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        MainActivity activity = (MainActivity) plugin.activity;
        // Builds the overlay only once; later runs do nothing until LoadingOverlayHideTask clears
        // the field.
        if (activity.loadingOverlay == null) {
            activity.loadingOverlay = new RelativeLayout(activity);
            // -1 is MATCH_PARENT, so the overlay covers the main layout; background -1 is opaque
            // white.
            android.widget.RelativeLayout.LayoutParams lsrl = new android.widget.RelativeLayout.LayoutParams(-1, -1);
            activity.loadingOverlay.setLayoutParams(lsrl);
            activity.loadingOverlay.setBackgroundColor(-1);
            ImageView logoView = new ImageView(activity);
            TextView textView = new TextView(activity);
            new WebView(activity);
            logoView.setImageResource(R.drawable.solsatra_logo);
            logoView.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(-1, -1));
            textView.setText(activity.getString(R.string.request_unpacking_data));
            // Full width (-1), height WRAP_CONTENT (-2).
            android.widget.RelativeLayout.LayoutParams tplp = new android.widget.RelativeLayout.LayoutParams(-1, -2);
            // align to parent bottom and right
            tplp.addRule(12);
            tplp.addRule(11);
            // 24 dp in pixels, for example 72 px at density 3.0.
            tplp.bottomMargin = (int) (((float) 24) * activity.getResources().getDisplayMetrics().density);
            textView.setLayoutParams(tplp);
            // -16777216 is opaque black; size unit 1 is dp and gravity 17 is centre.
            textView.setTextColor(-16777216);
            textView.setTextSize(1, (float) 14);
            textView.setGravity(17);
            // The logo goes in first so the text draws above it.
            activity.loadingOverlay.addView(logoView);
            activity.loadingOverlay.addView(textView);
            activity.mainLayout.addView(activity.loadingOverlay);
        }
    }
}
