/*
 * Click handler that cancels the given dialog and then clears the static DownloadTask.paused flag,
 * so a download spinning in its pause loop carries on.
 */
package igp.freemium;

import android.app.Dialog;
import android.view.View;

import com.solsatra.android2d.igp.IGPDownloadFreemium;

/**
 * Listener para cancelar un diálogo.
 */
public class CancelDialogClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public CancelDialogClickListener(IGPDownloadFreemium freemium, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
        DownloadTask.paused = false;
    }
}
