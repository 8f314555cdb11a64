/*
 * Consumes both the down and the up event of the back key but dismisses only on the up event, so
 * one press dismisses the dialog once. Any other key returns false and gets the dialog's normal
 * handling.
 */
package igp.freemium;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.solsatra.android2d.igp.IGPScreenshot;

/**
 * Listener de teclas del diálogo: la tecla atrás lo cierra.
 */
public class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final IGPScreenshot screenshot;
    public final Dialog dialog;

    public DialogKeyListener(IGPScreenshot screenshot, Dialog dialog) {
        this.screenshot = screenshot;
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            dialog.dismiss();
        }
        return true;
    }
}
