package com.solsatra.android2d.AutoUpdate;

import android.app.Activity;

import com.solsatra.android.GloftDPMF.GLUtils.SUtils;

/**
 * The engine's entry to the auto-update. It gives the update APK's URL and the update status;
 * the APK then downloads behind DownloadingDialog. For statuses 2, 3 and 5 the game can't go on
 * without the update, so cancelling the download ends the app.
 */
public class AutoUpdate {
	public static boolean isDialogShown = false;
	public static int status = 0;

	public static int GetStatus() {
		return status;
	}

	/**
	 * Called by the engine from its own thread. The dialog shows the branding (app name, icon and
	 * splash) when isBrandingEnabled is set; language is the game's language tag (null keeps the
	 * device's).
	 */
	public static void StartUpdate(final String url, int updateStatus, final boolean isBrandingEnabled, String language) {
		status = updateStatus;
		ApkInstaller.language = language;
		final Activity activity = SUtils.getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new ApkInstaller(activity, url).start(isBrandingEnabled);
			}
		});
	}
}
