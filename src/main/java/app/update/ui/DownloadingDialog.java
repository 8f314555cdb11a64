/*
 * Shows an untitled download-progress dialog for the auto-updater and drives the shared
 * ApkInstaller pause and cancel flags from key presses and window focus. The constructor stores
 * the activity and branding flag, onCreate binds the views, and show, dismiss and cancel keep
 * AutoUpdate.isDialogShown in step. The back key opens a single confirmation dialog whose buttons
 * either resume the download or cancel it, exiting the process when AutoUpdate.GetStatus() is 2, 3
 * or 5. The exit-dialog fields are static, so every instance shares their state.
 */
package app.update.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.GloftDPMF.R;
import com.solsatra.android2d.AutoUpdate.ApkInstaller;
import com.solsatra.android2d.AutoUpdate.AutoUpdate;

public class DownloadingDialog extends Dialog{
	/**
	 * Static, so each constructor call overwrites it for every instance; onCreate reads it when
	 * the view is built.
	 */
	public static boolean brandingEnabled;
	public static boolean exitDialogShown = false;
	/**
	 * Set by each back press on this dialog; the confirmation's key listener uses it to swallow
	 * its first back key event after the delay.
	 */
	public static boolean exitRequested = false;
	public static long exitDialogTime = 0;
	/**
	 * Milliseconds after the confirmation opens during which back key events in it are ignored.
	 */
	public static long exitKeyDelay = 1000;
	public Activity activity;
	public ImageView iconView = null;
	public ImageView splashView = null;
	public ProgressBar progressBar = null;
	public TextView titleView = null;
	public TextView progressText = null;
	public int progressValue = 0;
	public DownloadingDialog instance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);

		setContentView(R.layout.layout_downloading_dialog);

		if (brandingEnabled) {
			iconView = (ImageView) findViewById(R.id.imgview_dowloading_icon);
			iconView.setImageResource(R.drawable.icon);
		} else {
			iconView = (ImageView) findViewById(R.id.imgview_dowloading_icon);
		}

		if (brandingEnabled) {
			splashView = (ImageView) findViewById(R.id.imgview_dowloading_dialog_splash);
			splashView.setImageResource(R.drawable.backgound_update);
		} else {
			splashView = (ImageView) findViewById(R.id.imgview_dowloading_dialog_splash);
		}

		titleView = (TextView) findViewById(R.id.tv_downloading_title);
		titleView.setSelected(true);

		progressBar = (ProgressBar) findViewById(R.id.probar_downloading_dialog_progressbar);

		progressText = (TextView) findViewById(R.id.tv_downloading_dialog_progresstext);

		// Branded mode swaps in a bold app-name title, the icon_g drawable and the splash image,
		// overriding the icon set above; a titleTextSize of 0 keeps the layout's size.
		if (brandingEnabled) {
			final String appName = "<b>" + activity.getResources().getString(R.string.app_name) + "</b>";
			if (DialogStyle.titleTextSize != 0.0F)
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DialogStyle.titleTextSize);
			titleView.setText(Html.fromHtml(appName));
			iconView.setImageResource(R.drawable.icon_g);
			splashView.setImageResource(R.drawable.backgound_update);
		}
	}

	public DownloadingDialog(Activity parent_activity, boolean isBrandingEnabled) {
		super(parent_activity);
		activity = parent_activity;
		brandingEnabled = isBrandingEnabled;
	}

	@Override
	public void cancel() {
		super.cancel();
		AutoUpdate.isDialogShown = false;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		AutoUpdate.isDialogShown = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			ApkInstaller.isPaused = true;
			return false;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// This toggle only matters when a confirmation is already open; otherwise the branch
			// below forces the pause on.
			ApkInstaller.isPaused = !ApkInstaller.isPaused;
			exitRequested = true;
			if (!exitDialogShown) {
				exitDialogTime = System.currentTimeMillis();
				ApkInstaller.isPaused = true;
				exitDialogShown = true;
				ConfirmDialog confirmDlg = new ConfirmDialog(activity);
				// Statuses 2, 3 and 5 get the exit wording and all others the cancel wording; the
				// same three statuses make Yes end the process.
				int dialog_text_string_id = AutoUpdate.GetStatus() == 2
						|| AutoUpdate.GetStatus() == 5
						|| AutoUpdate.GetStatus() == 3?R.string.string_autoupdate_confirmation_exit:
							R.string.string_autoupdate_confirmation_cancel;
				confirmDlg.setTitle(activity.getResources().getString(
						dialog_text_string_id));
				confirmDlg.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							// Example: a back event 400 ms after opening is ignored, because 400 <
							// 1000.
							long delay = System.currentTimeMillis() - exitDialogTime;
							if (delay < exitKeyDelay)
								return false;
							// The first back event after the delay finds exitRequested still true
							// from onKeyDown and only clears it, so a later back event is needed
							// to resume and close.
							if (!exitRequested) {
								ApkInstaller.isPaused = !ApkInstaller.isPaused; //resume download
								exitDialogShown = false;
								dialog.cancel();
							} else { //exit dialog was already shown and is visible
								exitRequested = false; //don't process and exit yet
							}
						}
						return false;
					}
				});

				confirmDlg.setCancelable(false);
				confirmDlg.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						exitDialogShown = false;
					}
				});
				confirmDlg.setButton3(
						activity.getResources().getString(R.string.string_autoupdate_COMMAND_YES),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// Marks the download cancelled and unpaused, then closes the
								// download dialog through the instance field.
								ApkInstaller.isCancelled = true;
								ApkInstaller.isPaused = false;
								instance.dismiss();
								instance = null;
								exitDialogShown = false;
								if (AutoUpdate.GetStatus() == 2
										|| AutoUpdate.GetStatus() == 5
										|| AutoUpdate.GetStatus() == 3) {
									dialog.cancel();
									System.exit(0);
								}
							}
						}
				);

				confirmDlg.setButton2(activity.getResources().getString(R.string.string_autoupdate_COMMAND_NO),
										new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// isPaused was set true when the confirmation opened, so this toggle
							// resumes the download.
							ApkInstaller.isPaused = !ApkInstaller.isPaused; //resume download
							exitDialogShown = false;
							dialog.cancel();
						}
				});

				confirmDlg.show();
			}

			return false;
		}
		// Any key other than home and back is reported as handled.
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Losing focus, for instance to the confirmation dialog, pauses the installer; regaining
		// focus unpauses it.
		ApkInstaller.isPaused = !hasFocus;
		super.onWindowFocusChanged(hasFocus);
		ApkInstaller.setLanguageAutoUpdate();
	}

	@Override
	public void show() {
		super.show();
		AutoUpdate.isDialogShown = true;
	}
}
