/*
 * Cancel listener for the mobile-data dialog. When the dialog is cancelled, including by the back
 * key, it calls cancel on it and finishes the download activity.
 */
package igp.freemium;

import android.content.DialogInterface;

import com.solsatra.android2d.igp.IGPDownloadFreemium;

/**
 * Listener para finalizar la actividad al cancelar el diálogo.
 */
public class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    public final IGPDownloadFreemium freemium;

    public FinishOnCancelListener(IGPDownloadFreemium freemium) {
        this.freemium = freemium;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        dialogInterface.cancel();
        freemium.finish();
    }
}
