package igp.freemium;

import android.app.Dialog;

import com.solsatra.android2d.igp.IGPScreenshot;

/**
 * Listener de teclas del diálogo de ajustes: el mismo que DialogKeyListener, la tecla atrás lo cierra.
 */
public class SettingsDialogKeyListener extends DialogKeyListener {
    public SettingsDialogKeyListener(IGPScreenshot screenshot, Dialog dialog) {
        super(screenshot, dialog);
    }
}
