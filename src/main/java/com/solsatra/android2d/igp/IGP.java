package com.solsatra.android2d.igp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;

import igp.freemium.GameItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The IGP's state: the language and the strings by id in each language, the game list with its
 * screenshots, the play button, scale and screen size, flags, the app properties and tracking.
 * IGPLoading fills it from the catalogue.
 */
public class IGP {

	// String ids: the index of a string in each language's table (IGPLoading reads them from the
	// catalogue by the key of the same index in STRING_KEYS). The game names follow from
	// gameNameStringBase, one a game.
	public static final int TEXT_OK = 0;
	public static final int TEXT_SETTINGS = 1;
	public static final int TEXT_HINT = 2;
	public static final int TEXT_BUY_HINT = 3;
	public static final int TEXT_GET_GAME = 4;
	public static final int TEXT_BUY_GAME = 5;
	public static final int TEXT_GAME_INSTALLED = 6;
	public static final int TEXT_NO_CONNECTION_TITLE = 7;
	public static final int TEXT_NO_CONNECTION_MESSAGE = 8;
	public static final int TEXT_NO_SIM_CARD = 9;
	public static final int TEXT_DOWNLOAD_FAILED = 10;
	public static final int TEXT_DOWNLOAD_FAILED_DETAIL = 11;
	public static final int cancelStringId = 12;
	public static final int cancelDownloadMessageId = 13;
	public static final int contentSizeStringId = 14;
	public static final int priceLabelStringId = 15;
	public static final int priceValueStringId = 16;
	public static final int mobileDataNoticeStringId = 17;
	public static final int mobileDataNoticeDetailStringId = 18;
	public static final int downloadNowStringId = 19;
	public static final int gameNameStringBase = 20;
	public static final String[] STRING_KEYS = new String[] { "ok", "settings",
			"hint", "buy_hint", "get_game", "buy_game", "game_installed",
			"no_connection_title", "no_connection_message", "no_sim_card",
			"download_failed", "download_failed_detail", "cancel",
			"cancel_download_message", "content_size", "price_label",
			"price_value", "mobile_data_notice", "mobile_data_notice_detail",
			"download_now" };

	public static String gameLanguage = "EN";
	public static int languageIndex = 0;
	/** strings[language][id] */
	public static String[][] strings = null;
	/** The price text's format in each language, e.g. "(%s)". */
	public static String[] priceTextFormats = null;

	public static ArrayList<GameItem> gameList = null;
	/** Product ids by page code (page code 1 is index 0). */
	public static String[] productIds = new String[0];
	public static ArrayList<ArrayList<Bitmap>> screenshotBitmaps = null;
	public static int screenshotOffset = 0;
	public static int screenshotOffsetEnd = -1;
	public static Bitmap playButtonBitmap = null;
	public static Bitmap playButtonPressedBitmap = null;
	public static Typeface arabicFont = null;

	public static float scale = 1.0f;
	public static float screenDensity = 1.0f;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static boolean isLargeScreen = false;
	public static boolean isPortrait = false;
	public static boolean isExiting = false;
	public static boolean isAlternateStore = false;
	public static boolean showPrices = true;

	public static Context appContext = null;
	public static HashMap<String, String> appProperties = new HashMap<String, String>();
	public static String userAgent = "";
	public static String downloadFolderPrefix = "IGP";
	public static String igpVersion = "";
	public static String igpType = "";
	public static String billingContext = "IGP";
	public static String trackingPage = "";
	public static ArrayList<String> trackedEvents = new ArrayList<String>();

	public static void setGameLanguage(String language) {
		gameLanguage = language;
		languageIndex = 0;
		for (int i = 0; i < IGPDemo.LANGUAGES.length; i++) {
			if (IGPDemo.LANGUAGES[i].equals(language)) {
				languageIndex = i;
			}
		}
	}

	public static boolean IsLanguage(String language) {
		return gameLanguage.equals(language);
	}

	/** Whether the device has an Arabic locale, so its own fonts draw Arabic. */
	public static boolean IsSupportAR() {
		for (Locale locale : Locale.getAvailableLocales()) {
			if ("ar".equals(locale.getLanguage())) {
				return true;
			}
		}
		return false;
	}

	/** The bundled Arabic font, or null when the app ships none. */
	public static Typeface getArabicFont() {
		return arabicFont;
	}

	/** The string of this id in the current language, or "" when the catalogue has none. */
	public static String getIGPString(int id) {
		if (strings == null || strings[languageIndex] == null
				|| id >= strings[languageIndex].length
				|| strings[languageIndex][id] == null) {
			return "";
		}
		return strings[languageIndex][id];
	}

	public static String getAppProperty(String name) {
		return appProperties.get(name);
	}

	public static String getAnonymousCredential() {
		return getAppProperty("ANONYMOUS-CREDENTIAL");
	}

	/** The store page of the game at this index of the list. */
	public static String getFullPageURL(int gameIndex) {
		return getAppProperty("IGP-PAGE-URL") + gameList.get(gameIndex).pageCode
				+ "&lang=" + gameLanguage;
	}

	/** Whether the screen point (rawX, rawY) falls on the view. */
	public static boolean isInConTrol(float rawX, float rawY, View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return rawX >= location[0] && rawX < location[0] + view.getWidth()
				&& rawY >= location[1] && rawY < location[1] + view.getHeight();
	}

	public static void trackEvent(int eventId, int storeCode, String page,
			String gameCode, int listCode, int position, int fromCode, int toCode) {
		String event = eventId + "|" + storeCode + "|" + page + "|" + gameCode
				+ "|" + listCode + "|" + position + "|" + fromCode + "|" + toCode;
		trackedEvents.add(event);
		Log.i("IGP", "track " + event);
	}
}
