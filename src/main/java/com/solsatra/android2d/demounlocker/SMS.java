package com.solsatra.android2d.demounlocker;

import android.util.Log;

import billing.Billing;

import java.util.HashMap;

/**
 * SMS purchase of type-1 IGP games: each game's price and legal text (added from the IGP
 * catalogue), and the purchase through the carrier billing.
 */
public class SMS {

	public static boolean wapProfile = false;
	public static boolean notBuyGameWithoutSimCard = true;
	/** Price and legal text of each game, by "pageCode|gameCode". */
	public static HashMap<String, String[]> gamePrices = new HashMap<String, String[]>();

	public static void addGameIGP(String pageCode, String gameCode, String price,
			String legalText) {
		gamePrices.put(pageCode + "|" + gameCode, new String[] { price, legalText });
	}

	public static String getPriceIGP(String pageCode, String gameCode) {
		String[] game = gamePrices.get(pageCode + "|" + gameCode);
		return game == null ? "" : game[0];
	}

	/** The price in the language's format, e.g. "(%s)" gives "(1,99 eur)"; "" without a price. */
	public static String getPriceTextIGP(String pageCode, String gameCode, String format) {
		String price = getPriceIGP(pageCode, gameCode);
		return price.equals("") ? "" : String.format(format, price);
	}

	/** The legal text, its lines split by "|". */
	public static String getLegalTouchIGP(String pageCode, String gameCode) {
		String[] game = gamePrices.get(pageCode + "|" + gameCode);
		return game == null ? null : game[1];
	}

	/** The legal text of a game by its code, asked for by the named activity. */
	public static String getLegalIGP(String activityName, String gameCode) {
		for (String key : gamePrices.keySet()) {
			if (key.endsWith("|" + gameCode)) {
				Log.i("SMS", activityName + " legal text " + gameCode);
				return gamePrices.get(key)[1];
			}
		}
		return null;
	}

	public static boolean isWapProfile() {
		return wapProfile;
	}

	public static boolean useNotBuyGameWithoutSimCard() {
		return notBuyGameWithoutSimCard;
	}

	public static boolean isBoughtIGP(String gameCode) {
		return Billing.isPaid(gameCode);
	}

	/**
	 * Buys the game through the carrier billing, from the named activity; answers whether it
	 * is paid.
	 */
	public static boolean stateBuyIGP(String pageCode, String gameCode, String pageUrl,
			String phoneModel, String activityName, String billingContext,
			boolean fromIGP, int storeCode, int listCode, int position) {
		Log.i("SMS", activityName + " buys " + gameCode + " (page " + pageCode + ", "
				+ pageUrl + ", model " + phoneModel + ", " + billingContext + ")");
		return Billing.purchase(gameCode, getPriceIGP(pageCode, gameCode));
	}
}
