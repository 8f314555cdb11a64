/*
 * Relays a click on a view to the builder's positiveListener, passing the stored dialog and
 * DialogInterface.BUTTON_POSITIVE so the handler sees an ordinary dialog button press.
 */
package app.unlock.util;

import android.content.DialogInterface;
import android.view.View;

import com.solsatra.android2d.demounlocker.CustomAlertDialog;

public class PositiveButtonListener implements View.OnClickListener{
	public final CustomAlertDialog.Builder builder;
	public final CustomAlertDialog dialog;
	
	public PositiveButtonListener(CustomAlertDialog.Builder builder, CustomAlertDialog dialog)
	{
		this.builder = builder;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view)
	{
		builder.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	}
}
