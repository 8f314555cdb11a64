package igp.freemium;

import android.app.Dialog;

import com.solsatra.android2d.igp.IGPScreenshot;

/**
 * Listener del botón de ajustes del diálogo de compra: el mismo que SettingsClickListener.
 */
public class BuyDialogSettingsListener extends SettingsClickListener {
    public BuyDialogSettingsListener(IGPScreenshot screenshot, Dialog dialog) {
        super(screenshot, dialog);
    }
}
