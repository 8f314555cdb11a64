package igp.freemium;

import android.app.Dialog;

import com.solsatra.android2d.igp.IGPScreenshot;

/**
 * Listener del botón OK: el mismo que DialogOkListener, cierra el diálogo.
 */
public class OkClickListener extends DialogOkListener {
    public OkClickListener(IGPScreenshot screenshot, Dialog dialog) {
        super(screenshot, dialog);
    }
}
