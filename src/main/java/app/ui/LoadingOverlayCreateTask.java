/*
 * Builds a full-screen loading overlay, with a logo filling it and an unpacking message near the
 * bottom, and adds it over the activity's main layout. The overlay is kept in the activity's
 * loadingOverlay field, which the hide task clears, so the two tasks share that state.
 */
package app.ui;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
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
        // The null check makes a repeat run do nothing while an overlay already exists.
        if (activity.loadingOverlay == null) {
            activity.loadingOverlay = new RelativeLayout(activity);
            // The overlay covers the main layout, on opaque white.
            activity.loadingOverlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            activity.loadingOverlay.setBackgroundColor(Color.WHITE);
            ImageView logoView = new ImageView(activity);
            TextView textView = new TextView(activity);
            new WebView(activity);
            logoView.setImageResource(R.drawable.solsatra_logo);
            logoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            textView.setText(activity.getString(R.string.request_unpacking_data));
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // 24 dp converted to pixels; a density of 2.0 gives 48 px.
            textParams.bottomMargin = (int) (24 * activity.getResources().getDisplayMetrics().density);
            textView.setLayoutParams(textParams);
            textView.setTextColor(Color.BLACK);
            // The size is in dp, so it follows screen density and not the user's font scale.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setGravity(Gravity.CENTER);
            // The logo is added first so the text draws on top of it.
            activity.loadingOverlay.addView(logoView);
            activity.loadingOverlay.addView(textView);
            // Since this changes views, it must run on the UI thread.
            activity.mainLayout.addView(activity.loadingOverlay);
        }
    }
}
