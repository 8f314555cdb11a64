/*
 * Relays a click on a view to the builder's negativeListener, passing the stored dialog and
 * DialogInterface.BUTTON_NEGATIVE so the handler sees an ordinary dialog button press.
 */
package app.unlock.util;

import android.content.DialogInterface;
import android.view.View;

import com.solsatra.android2d.demounlocker.CustomAlertDialog;

public class NegativeButtonListener implements View.OnClickListener {
	public final CustomAlertDialog.Builder builder;
	public final CustomAlertDialog dialog;

	public NegativeButtonListener(CustomAlertDialog.Builder builder, CustomAlertDialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		builder.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
}
