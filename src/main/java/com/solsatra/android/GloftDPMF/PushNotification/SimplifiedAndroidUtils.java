package com.solsatra.android.GloftDPMF.PushNotification;

/**
 * The push settings the builders and RemoteImageManager read.
 */
public class SimplifiedAndroidUtils
{
	// Text colour of the channel notification, a Color.parseColor string such as "#RRGGBB".
	public static boolean useCustomColor = false;
	public static String customColor = null;
	// Shows the remote asset as a big picture (builders before API 26).
	public static boolean useBigPicture = false;
	public static String bigPicture = null;
	// Name of a raw resource played in place of the default sound (builders before API 26).
	public static boolean useCustomSound = false;
	public static String customSound = null;
	// Name of the background asset: in the asset store, in storage, and as a raw resource.
	public static String backgroundAssetName = "pn_background";
}
