/*
 * Click handler that only dismisses the dialog it was given. BuyDialogOkListener and
 * OkClickListener extend it without changing anything, so those OK buttons behave the same way.
 */
package igp.freemium;

import android.app.Dialog;
import android.view.View;

import com.solsatra.android2d.igp.IGPScreenshot;

/**
 * Listener del botón OK: cierra el diálogo.
 */
public class DialogOkListener implements View.OnClickListener {
    public final IGPScreenshot screenshot;
    public final Dialog dialog;

    public DialogOkListener(IGPScreenshot screenshot, Dialog dialog) {
        this.screenshot = screenshot;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
