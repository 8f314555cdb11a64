/*
 * Static helpers for the in-game promotion screens: checks on the active network, the download
 * folder under the app's external files directory, install and purchase checks for catalogue
 * games, and reads of the download codes from app properties. IsGameInstalled only reads
 * installedGameCodes, so GetGLGameInstalled must run first for its answers to be current.
 * forceStop is shared static state that IsForceStop returns.
 */
package com.solsatra.android2d.igp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solsatra.android2d.demounlocker.SMS;

import igp.freemium.GameItem;
import igp.freemium.PackageConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class IGPUtils {

	public static boolean forceStop = false;
	/** Codes of the games found installed by the last GetGLGameInstalled. */
	public static ArrayList<String> installedGameCodes = new ArrayList<String>();

	/** Where the freemium downloads go: the app's external files folder. */
	public static String GetStorePathDownloadingFreemium() {
		return IGP.appContext.getExternalFilesDir(null).getAbsolutePath();
	}

	public static void createdSDPathDownloadingFreemium() {
		// mkdirs also creates any missing parent folders, and it does nothing when the folder
		// already exists.
		new File(GetStorePathDownloadingFreemium()).mkdirs();
	}

	public static boolean HasConnectivity() {
		NetworkInfo info = ((ConnectivityManager) IGP.appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so the null check makes
		// that case false.
		return info != null && info.isConnected();
	}

	public static boolean IsWifiAlive(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Only a connected Wi-Fi network counts, so an active mobile-data connection gives false
		// here even when HasConnectivity is true.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Looks up each game of PackageConfig in the package manager. */
	public static void GetGLGameInstalled(Context context) {
		// The list is rebuilt from scratch, so games uninstalled since the last call drop out.
		installedGameCodes.clear();
		PackageManager packageManager = context.getPackageManager();
		// gameIds and packageNames are paired by index, and the loop stops at the shorter array,
		// so an id without a matching package name is never checked.
		for (int i = 0; i < PackageConfig.gameIds.length
				&& i < PackageConfig.packageNames.length; i++) {
			try {
				// getPackageInfo throws NameNotFoundException for a package that is not installed,
				// and the empty catch then leaves that game's code out of the list.
				packageManager.getPackageInfo(PackageConfig.packageNames[i], 0);
				installedGameCodes.add(PackageConfig.gameIds[i]);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
	}

	public static boolean IsGameInstalled(GameItem game) {
		return game != null && installedGameCodes.contains(game.gameCode);
	}

	/** A game is available once it has been bought. */
	public static boolean IsGameAvailable(GameItem game) {
		return game != null && SMS.isBoughtIGP(game.gameCode);
	}

	public static boolean IsForceStop() {
		return forceStop;
	}

	public static String getIGPDownloadCode() {
		return IGP.getAppProperty("IGP-DOWNLOAD-CODE");
	}

	public static String getIGPDownloadSecurityCode() {
		return IGP.getAppProperty("IGP-SECURITY-CODE");
	}

	public static String convertStreamToString(InputStream input) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		// read blocks until it gets data and returns -1 at the end of the stream, which ends the
		// loop.
		while ((count = input.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		// The caller's stream is closed here, so it cannot be read again afterwards.
		input.close();
		// The whole buffer is decoded as UTF-8 in one step, so a multi-byte character split across
		// two 4096-byte reads still decodes correctly.
		return out.toString("UTF-8");
	}
}
