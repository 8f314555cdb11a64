package app.update.ui;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The question asked when Back is pressed during the update download; DownloadingDialog sets its
 * wording and its YES and NO buttons.
 */
public class ConfirmDialog extends AlertDialog {
	public ConfirmDialog(Context context) {
		super(context);
	}
}
