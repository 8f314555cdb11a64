package igp.freemium;

import android.app.Dialog;

import com.solsatra.android2d.igp.IGPScreenshot;

/**
 * Listener del botón OK del diálogo de compra: el mismo que DialogOkListener, cierra el diálogo.
 */
public class BuyDialogOkListener extends DialogOkListener {
    public BuyDialogOkListener(IGPScreenshot screenshot, Dialog dialog) {
        super(screenshot, dialog);
    }
}
