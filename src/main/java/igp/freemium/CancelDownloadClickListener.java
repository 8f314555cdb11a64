/*
 * Click handler that stops the current download, if there is one, and finishes the download
 * activity.
 */
package igp.freemium;

import android.view.View;

import com.solsatra.android2d.igp.IGPDownloadFreemium;

/**
 * Listener para cancelar la descarga.
 */
public class CancelDownloadClickListener implements View.OnClickListener {
    public final IGPDownloadFreemium freemium;

    public CancelDownloadClickListener(IGPDownloadFreemium freemium) {
        this.freemium = freemium;
    }

    @Override
    public void onClick(View v) {
        // downloadTask is static and may be null when no download was started. cancel(true) also
        // interrupts the worker thread.
        if (IGPDownloadFreemium.downloadTask != null) {
            IGPDownloadFreemium.downloadTask.cancel(true);
        }
        freemium.finish();
    }
}
