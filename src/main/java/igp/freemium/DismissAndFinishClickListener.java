/*
 * Click handler for the mobile-data dialog's cancel button. It cancels the dialog, then finishes
 * the download activity without setting a result.
 */
package igp.freemium;

import android.app.AlertDialog;
import android.view.View;

import com.solsatra.android2d.igp.IGPDownloadFreemium;

/**
 * Listener para cerrar un diálogo y finalizar la actividad.
 */
public class DismissAndFinishClickListener implements View.OnClickListener {
    public final IGPDownloadFreemium freemium;
    public final AlertDialog dialog;

    public DismissAndFinishClickListener(IGPDownloadFreemium freemium, AlertDialog dialog) {
        this.freemium = freemium;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Unlike dismiss, cancel also runs any cancel listener set on the dialog.
        dialog.cancel();
        freemium.finish();
    }
}
