/*
 * Runs the download screen for a freemium game: it asks a store server for a download link, shows
 * progress, lets Back pause or cancel, and hands the finished APK to the system installer.
 * onCreate clears the temp download folder, reads the game from intent extras, builds the request
 * query in downloadParams and then starts a DownloadChecker on a new thread. getDownloadLinkResult
 * sends that query and fills downloadUrl, and updateProgressBar posts view changes through
 * mainHandler. Most state is static and is shared with the igp.freemium helper classes.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.solsatra.android.GloftDPMF.GLUtils.Device;
import com.solsatra.android.GloftDPMF.GLUtils.LowProfileListener;
import com.solsatra.android.GloftDPMF.R;
import com.solsatra.android.GloftDPMF.UtilsWrapper;

import igp.freemium.CancelDialogClickListener;
import igp.freemium.CancelDownloadClickListener;
import igp.freemium.DownloadChecker;
import igp.freemium.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class IGPDownloadFreemium extends Activity implements DownloadTask.DownloadListener {
	/**
	 * Set in onCreate; the Back confirmation dialog uses it as its context.
	 */
	public static Activity currentActivity;

	/**
	 * Bytes left after the last requested size, written by checkSDSpaceAvailable; zero or negative
	 * means the file would not fit.
	 */
	public static long freeSpaceDelta;

	/**
	 * checkSDSpaceAvailable builds a StatFs from this path, so it must already hold a valid path
	 * when that method is called.
	 */
	public static String storagePath;
	public static ProgressBar progressBar;
	public static ProgressBar progressSpinner;
	public static TextView progressText;
	public static int gameIndex;

	public static int gameListIndex;
	/**
	 * updateProgressBar posts through this handler, so view changes run on its looper's thread and
	 * not on the caller's.
	 */
	public static Handler mainHandler = new Handler();
	/**
	 * Null until a download task exists; onKeyUp uses that to decide between pausing, cancelling
	 * and simply closing.
	 */
	public static DownloadTask downloadTask = null;

	public static String downloadUrl = "";
	public static String downloadParams = "";
	public Thread downloadThread = null;

	public static String downloadLinkResponse = "";
	/**
	 * Stays at -1 when no HTTP status was obtained.
	 */
	public static int lastResponseCode = -1;
	public static boolean isDownloading = false;
	public static String gameCode = "";
	public static String productId = "";
	public static String statusMessage = "";
	public boolean cancelled = false;
	public long apkSize = 0;
	public static String apkFileName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		currentActivity = this;

		setContentView(IGP.isPortrait ? R.layout.wdigp_downloading_new_portrait
				: R.layout.wdigp_downloading_new);

		// The orientation is not locked on API 26 and 27 (O and O_MR1), and any exception from the
		// request is ignored.
		try {
			if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O
					&& Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
				setRequestedOrientation(IGP.isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
						: ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
			}
		} catch (Exception e) {
		}

		String state = Environment.getExternalStorageState();
		boolean isExternalStorageAvailable = false;
		// The temp folder is only cleaned when storage is mounted read-write; in read-only or any
		// other state this is skipped.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			isExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			isExternalStorageAvailable = false;
		}

		if (isExternalStorageAvailable) {

			File tempDownloadFolder = new File(IGPUtils
					.GetStorePathDownloadingFreemium()
					+ "/" + IGP.downloadFolderPrefix + "_Tempdownload");

			// Deletes each entry directly inside the folder and keeps the folder itself.
			if (tempDownloadFolder.exists() && tempDownloadFolder.isDirectory()) {

				File[] contents = tempDownloadFolder.listFiles();
				for (File f : contents) {
					f.delete();
				}
			}
		}

		// These are reset on every launch because the static and instance state could otherwise
		// carry over from an earlier download.
		downloadTask = null;
		cancelled = false;

		int pageCode = 0;
		apkSize = 0;
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("GAME_INDEX")) {
			gameIndex = intent.getExtras().getInt("GAME_INDEX");
		}
		String pageCodeString = "";

		if (intent != null && intent.hasExtra("PAGE_CODE")
				&& !intent.getExtras().getString("PAGE_CODE").equals(null))
			pageCodeString = intent.getExtras().getString("PAGE_CODE");

		if (intent != null && intent.hasExtra("GAME_PRODUCTID"))
			productId = intent.getExtras().getString("GAME_PRODUCTID");

		if (intent != null && intent.hasExtra("GAME_CODE"))
			gameCode = intent.getExtras().getString("GAME_CODE");

		if (intent != null && intent.hasExtra("GAME_LIST"))
			gameListIndex = intent.getExtras().getInt("GAME_LIST");

		// Without a page code the method returns here, after the extras are read, and no link
		// request thread is started.
		if (pageCodeString == null || pageCodeString.equals(""))
			return;

		// PAGE_CODE is 1-based: "3" becomes index 2 into IGP.productIds. A non-numeric value makes
		// parseInt throw.
		pageCode = Integer.parseInt(pageCodeString);
		pageCode--;

		String productCode;
		// An explicit GAME_PRODUCTID wins. Otherwise the page index picks the product, and an
		// out-of-range index gives an empty product code and leaves gameIndex unchanged.
		if (productId.equals("")) {
			if (pageCode < 0 || pageCode >= IGP.productIds.length) {
				productCode = "";
			} else {
				gameIndex = pageCode;

				productCode = IGP.productIds[gameIndex];

			}
		} else {
			productCode = productId;
		}

		// Pipe-separated fields follow the command: product, phone model ("0" when none is set)
		// and security code, then the ampersand query parameters.
		downloadParams = "b=getfreedownloadlinkdigp|" + productCode;
		String phoneModel = IGP.getAppProperty("PHONE-MODEL");
		if (phoneModel == null || phoneModel.equals("")) {
			phoneModel = "0";
		}
		downloadParams += "|" + phoneModel;

		downloadParams += "|" + IGPUtils.getIGPDownloadSecurityCode()
				+ "&digp_origin=";
		String igpCode = IGP.getAppProperty("GAME-IGP-CODE").trim();
		downloadParams += igpCode;

		downloadParams += "&digp_download=" + IGPUtils.getIGPDownloadCode()
				+ "&digp_screen=" + pageCodeString + "&digp_version=" + IGP.igpVersion
				+ "&igp_type=" + IGP.igpType;

		// Started last, so downloadParams is complete before the checker thread can read it.
		downloadThread = new Thread(new DownloadChecker(this));
		downloadThread.start();
	}

	// display a modal dialog
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back has three outcomes: if a task has progress, it pauses and shows a confirmation
		// while the screen stays open; if a task has no progress, it cancels the task and
		// finishes; if there is no task, it marks the screen cancelled and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (downloadTask != null) {
				if (DownloadTask.hasProgress) {
					DownloadTask.paused = true;

					final Dialog dialog = new Dialog(currentActivity);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.wdigp_time_out_popup);

					TextView textView = (TextView) dialog
							.findViewById(R.id.txt_time_out);

					TextView tv = (TextView) dialog
							.findViewById(R.id.txt_title_time_out);
					tv.setVisibility(View.GONE);

					// For Arabic, the font from IGP.getArabicFont is applied only when
					// IGP.IsSupportAR reports no native support.
					if (IGP.IsLanguage("AR")) {
						if (!IGP.IsSupportAR()) {
							Typeface tf = IGP.getArabicFont();
							if (tf != null) {
								textView.setTypeface(tf);
							}
						}
						textView.setGravity(Gravity.RIGHT);
					}
					textView.setText(Html.fromHtml(IGP.getIGPString(IGP.cancelDownloadMessageId)));
					textView.setGravity(Gravity.CENTER);
					textView.setPadding(10, 10, 10, 10);

					Button dialogButton = (Button) dialog
							.findViewById(R.id.dialogButtonOK);
					Button dialogButtonSettings = (Button) dialog
							.findViewById(R.id.dialogButtonSettings);

					dialogButtonSettings
							.setOnClickListener(new CancelDownloadClickListener(
									this));
					dialogButton.setOnClickListener(new CancelDialogClickListener(
							this, dialog));

					// Not cancelable, so only its two buttons close the dialog and Back does not
					// dismiss it.
					dialog.setCancelable(false);
					dialogButtonSettings.setText(Html.fromHtml(IGP
							.getIGPString(IGP.cancelStringId)));
					dialogButton.setText(Html.fromHtml(IGP
							.getIGPString(IGP.TEXT_OK)));

					dialog.show();
					return true;
				} else {

					downloadTask.cancel(true);
				}
			} else {
				cancelled = true;
			}
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public static boolean checkSDSpaceAvailable(long size) {
		StatFs stat = new StatFs(storagePath);
		// Both factors are cast to long before multiplying. Example: 4096-byte blocks × 1000 free
		// = 4,096,000; a size of 4,000,000 leaves 96,000, giving true, while an equal size leaves
		// 0, giving false.
		freeSpaceDelta = ((long) stat.getBlockSize())
				* ((long) stat.getAvailableBlocks()) - size;

		if (freeSpaceDelta <= 0) {
			return false;
		}
		return true;
	}

	public static boolean getDownloadLinkResult() {
		try {

			// Reset first, so a failed call leaves -1 and an empty response behind.
			lastResponseCode = -1;
			downloadLinkResponse = "";
			URL url = new URL("https://iap.store.example/freemium/game/?"
					+ downloadParams);

			int firstIDX = -1;
			int secondIDX = -1;
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) url.openConnection();

			} catch (IOException ex) {
				return false;
			}

			connection.setRequestProperty("Connection", "Keep-Alive");
			// Only a connect timeout of 3 s is set; reading the response has no timeout here.
			connection.setConnectTimeout(3000);
			try {
				connection.setRequestMethod("GET");
			} catch (ProtocolException e2) {
				e2.printStackTrace();
			}
			connection.setDoOutput(false);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			connection.setRequestProperty("x-up-gl-hdidfv",
					Device.getHDIDFV());
			// obtain the phone model unique identifier

			String phoneModel = IGP.getAppProperty("PHONE-MODEL");
			if (phoneModel == null || phoneModel.equals("")) {
				phoneModel = "0";
			}

			// The user-agent header is sent only when the phone model falls back to "0".
			if (phoneModel.equals("0")) {
				connection.setRequestProperty("user-agent", IGP.userAgent);
			}

			connection
					.setRequestProperty("x-up-gl-project", "javafreemiumdigp");
			if (IGP.getAnonymousCredential() != null) {
				connection.setRequestProperty("x-anon-credentials",
						IGP.getAnonymousCredential());
			}
			connection
					.setRequestProperty("Accept",
							"application/com.example.ecomm.gamedownload-v1.1+plain");

			try {
				connection.connect();
			} catch (IOException ex) {
				ex.printStackTrace();
				return false;
			}

			try {
				lastResponseCode = connection.getResponseCode();
			} catch (IOException ex) {
				connection.disconnect();
				return false;
			}
			if (lastResponseCode == HttpURLConnection.HTTP_OK) {

				try {
					downloadLinkResponse = IGPUtils
							.convertStreamToString(connection.getInputStream());
					firstIDX = downloadLinkResponse.indexOf("|");
					if (firstIDX > 0) {
						secondIDX = downloadLinkResponse.indexOf("|",
								firstIDX + 1);
					}

					String resultCode = "";
					// If there is no second '|', the code runs to the end of the text; with no '|'
					// at all, firstIDX is -1 and the whole response becomes the code.
					if (secondIDX > firstIDX) {
						resultCode = downloadLinkResponse.substring(
								firstIDX + 1, secondIDX);
					} else {
						resultCode = downloadLinkResponse
								.substring(firstIDX + 1);
					}

					// Only "10003" followed by a link leads to true; every other code, listed or
					// not, returns false.
					if (resultCode.compareTo("10003") == 0) {
						int downloadlinkIDX = downloadLinkResponse.indexOf("|",
								secondIDX + 1);
						if (downloadlinkIDX > 0) {
							downloadUrl = downloadLinkResponse
									.substring(downloadlinkIDX + 1);
						} else {
							return false;
						}

					} else {
						if (resultCode.compareTo("00001") == 0
								|| resultCode.compareTo("00003") == 0
								|| resultCode.compareTo("00004") == 0
								|| resultCode.compareTo("00006") == 0
								|| resultCode.compareTo("00007") == 0
								|| resultCode.compareTo("00010") == 0
								|| resultCode.compareTo("00011") == 0
								|| resultCode.compareTo("00012") == 0
								|| resultCode.compareTo("00400") == 0) {
							return false;
						} else if (resultCode.compareTo("00401") == 0) {
							return false;

						}

						return false;
					}

				} catch (IOException e) {
					return false;

				} finally {
					connection.disconnect();
				}
			} else {
				connection.disconnect();
				return false;
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static void updateProgressBar(final int p, final String statusMessage) {

		// The spinner is hidden on every post, so it must already be set; the bar and text are
		// shown only when progressBar is set.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				progressSpinner.setVisibility(View.GONE);
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
					progressText.setVisibility(View.VISIBLE);
					progressBar.setProgress(p);
				}
				try {
					if (progressText != null)
						progressText.setText(statusMessage);
				} catch (Exception e) {
				}

			}
		});
	}

	/**
	 * Makes the base folder, then the same temp folder that onCreate empties, and returns its
	 * absolute path.
	 */
	public String getTempDownloadPath() {

		IGPUtils.createdSDPathDownloadingFreemium();
		File file = new File(IGPUtils.GetStorePathDownloadingFreemium() + "/"
				+ IGP.downloadFolderPrefix + "_Tempdownload");

		file.mkdirs();

		return file.getAbsolutePath();

	}

	public final void installApk(File apkFile) {
		installApk(this, apkFile);
	}

	/** Hands the APK to the installer from the given screen. */
	public static void installApk(Activity activity, File apkFile) {

		Intent intent = new Intent(
				Intent.ACTION_INSTALL_PACKAGE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		Uri apkUri = Uri.fromFile(apkFile);
		// From Android N the APK is shared as a FileProvider URI under the authority
		// "<package>.provider" with read permission granted; older versions get a file URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			apkUri = FileProvider.getUriForFile(activity,
					activity.getApplicationContext().getPackageName() + ".provider",
					apkFile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(apkUri,
				"application/vnd.android.package-archive");

		intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
		intent.putExtra(Intent.EXTRA_ALLOW_REPLACE, true);
		intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME,
				activity.getApplicationInfo().packageName);
		activity.startActivity(intent);
	}

	@Override
	public void finish() {

		super.finish();
		// Only the reference to the checker thread is dropped; the thread is not interrupted.
		cancelled = true;
		downloadThread = null;
	}

	@Override
	public void onResume() {
		if (!IGP.isPortrait) {
			// With auto-rotate off, outside API 26 and 27, a device orientation of ROTATION_270
			// picks reverse landscape and any other orientation plain landscape; with auto-rotate
			// on, user landscape is requested.
			if (Settings.System.getInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0) == 0
					&& Build.VERSION.SDK_INT != Build.VERSION_CODES.O
					&& Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
				getWindowManager().getDefaultDisplay().getRotation();
				if (UtilsWrapper.GetOrientation() == Surface.ROTATION_270) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			} else {
				if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O
						&& Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
				}
			}
		}

		ImageView imageView = (ImageView) findViewById(R.id.wigp_img_screenshot);
		if (IGP.screenshotBitmaps != null && imageView != null) {

			int screenshotIndex = gameIndex;

			// Example with offset 2 and end 5: gameIndex 4 maps to screenshot 4, and gameIndex 7
			// maps to 5. The first bitmap of that entry is shown.
			if (IGP.screenshotOffset != 0 && IGP.screenshotOffsetEnd != -1) {
				if (gameIndex <= IGP.screenshotOffsetEnd) {
					screenshotIndex = gameIndex - IGP.screenshotOffset + IGP.screenshotOffset;
				} else {
					screenshotIndex = gameIndex - IGP.screenshotOffset;
				}
			} else {
				screenshotIndex = gameIndex - IGP.screenshotOffset;

			}
			if (screenshotIndex < IGP.screenshotBitmaps.size())
				imageView.setImageBitmap(IGP.screenshotBitmaps.get(screenshotIndex).get(0));

		}

		super.onResume();
		// Immersive mode is switched on after super.onResume.
		LowProfileListener.ActivateImmersiveMode(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// Runs on every focus change, whether focus is gained or lost: the button gets the "get
		// game" string in blue, and the screenshot buy layout is hidden.
		String buy_text = IGP.getIGPString(IGP.TEXT_BUY_GAME);

		SpannableString ssBuyButton = null;
		buy_text = IGP.getIGPString(IGP.TEXT_GET_GAME);
		ssBuyButton = new SpannableString("<font color=\"#0E69FF\">" + buy_text
				+ "</font>");

		Button buyButton = (Button) findViewById(R.id.buy_item);
		if (buyButton != null) {
			buyButton.setText(Html.fromHtml(ssBuyButton.toString()));
		}
		LinearLayout buyLayout = (LinearLayout) findViewById(R.id.wigp_view_screenshot_buy);
		if (buyLayout != null && buyButton != null) {
			buyLayout.setVisibility(View.GONE);
			buyButton.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onPause() {
		super.onPause();

	}

}
