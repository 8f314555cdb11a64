package igp.freemium;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.solsatra.android2d.igp.IGPScreenshot;

/**
 * Listener del botón de ajustes: cierra el diálogo y abre los ajustes de red del dispositivo.
 */
public class BuyDialogSettingsListener implements View.OnClickListener {
    public final IGPScreenshot screenshot;
    public final Dialog dialog;

    public BuyDialogSettingsListener(IGPScreenshot screenshot, Dialog dialog) {
        this.screenshot = screenshot;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        screenshot.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
