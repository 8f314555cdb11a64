/*
 * Reads the UTF-8 catalogue line by line into local lists, then publishes strings, product ids,
 * screenshots, metrics and the game list into IGP's static fields and opens IGPNew. The load runs
 * as a later main-thread message posted from onCreate, so the intent's language and orientation
 * are already set when it starts. Type 1 games are also registered with SMS, and installed games
 * are checked last.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.solsatra.android.GloftDPMF.R;
import com.solsatra.android2d.demounlocker.SMS;

import igp.freemium.GameItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the IGP catalogue (res/raw/igp_catalogue) into IGP, then opens IGPNew. With a welcome
 * page, the loading screen shows meanwhile.
 */
public class IGPLoading extends Activity {

	public boolean hasWelcomePage = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The language index from the intent picks the IGP language; an index outside
		// IGPDemo.LANGUAGES throws.
		IGP.setGameLanguage(IGPDemo.LANGUAGES[intent.getIntExtra("language", 0)]);
		IGP.isPortrait = intent.getBooleanExtra("isPortrait", IGP.isPortrait);
		hasWelcomePage = intent.getBooleanExtra("hasWelcomePage", false);
		try {
			setRequestedOrientation(IGP.isPortrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
		} catch (Exception e) {
		}
		if (hasWelcomePage) {
			setContentView(R.layout.wdigp_loading);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					loadCatalogue();
				} catch (IOException e) {
					// A missing or unreadable catalogue crashes the app instead of opening an
					// empty list.
					throw new IllegalStateException("IGP catalogue", e);
				}
				startActivity(new Intent(IGPLoading.this, IGPNew.class));
				// Finishing keeps back in IGPNew from returning to this loading screen.
				finish();
			}
		});
	}

	public Bitmap loadBitmap(String name) {
		return BitmapFactory.decodeResource(getResources(), getResources()
				.getIdentifier(name, "drawable", getPackageName()));
	}

	/**
	 * Reads the catalogue: "prop|NAME|value", "play|image|pressed image", "game|code|product|page
	 * code|type|list|trailer URL|icon|screenshots (comma-separated)|price|download message|legal
	 * text (the rest of the line)", then "lang|CODE" sections of "key=value" strings.
	 */
	public void loadCatalogue() throws IOException {
		IGP.appContext = getApplicationContext();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		IGP.scale = metrics.density;
		IGP.screenDensity = metrics.density;
		IGP.screenWidth = metrics.widthPixels;
		IGP.screenHeight = metrics.heightPixels;
		IGP.isLargeScreen = (getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		IGP.userAgent = System.getProperty("http.agent", "");

		int languageCount = IGPDemo.LANGUAGES.length;
		ArrayList<GameItem> games = new ArrayList<GameItem>();
		ArrayList<ArrayList<Bitmap>> screenshots = new ArrayList<ArrayList<Bitmap>>();
		ArrayList<String[]> prices = new ArrayList<String[]>();
		// texts[i] is the key=value section for IGPDemo.LANGUAGES[i]; it stays null for a language
		// with no section.
		HashMap<String, String>[] texts = new HashMap[languageCount];
		HashMap<String, String> section = null;
		int maxPageCode = 0;

		BufferedReader reader = new BufferedReader(new InputStreamReader(getResources()
				.openRawResource(R.raw.igp_catalogue), "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			// Game lines split into at most 12 fields, so pipes in the legal text stay in the last
			// field; other lines use -1 so trailing empty fields remain, e.g. "prop|NAME|" gives
			// fields[2] = "".
			String[] fields = line.split("\\|", line.startsWith("game|") ? 12 : -1);
			if (fields[0].equals("prop")) {
				IGP.appProperties.put(fields[1], fields[2]);
			} else if (fields[0].equals("play")) {
				IGP.playButtonBitmap = loadBitmap(fields[1]);
				IGP.playButtonPressedBitmap = loadBitmap(fields[2]);
			} else if (fields[0].equals("game")) {
				GameItem game = new GameItem();
				game.gameCode = fields[1];
				game.productId = fields[2];
				game.pageCode = fields[3];
				game.type = Integer.parseInt(fields[4]);
				game.listType = Integer.parseInt(fields[5]);
				game.trailerUrl = fields[6];
				game.icon = loadBitmap(fields[7]);
				ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
				for (String name : fields[8].split(",")) {
					bitmaps.add(loadBitmap(name));
				}
				game.downloadMessage = fields[10];
				game.position = games.size();
				games.add(game);
				screenshots.add(bitmaps);
				prices.add(new String[] { fields[9], fields[11] });
				// The largest page code sizes productIds below; a non-numeric page code throws
				// here.
				maxPageCode = Math.max(maxPageCode, Integer.parseInt(game.pageCode));
			} else if (fields[0].equals("lang")) {
				// Each lang line starts a new section; an unknown code leaves the section filled
				// but unstored, and a repeated code replaces the earlier one.
				section = new HashMap<String, String>();
				for (int i = 0; i < languageCount; i++) {
					if (IGPDemo.LANGUAGES[i].equals(fields[1])) {
						texts[i] = section;
					}
				}
			} else if (section != null && line.indexOf('=') > 0) {
				section.put(line.substring(0, line.indexOf('=')).trim(),
						line.substring(line.indexOf('=') + 1).trim());
			}
		}
		reader.close();

		IGP.strings = new String[languageCount][];
		IGP.priceTextFormats = new String[languageCount];
		for (int i = 0; i < languageCount; i++) {
			// Every language gets the 20 fixed ids plus one name per game, so getIGPString finds
			// null, and returns "", for anything a section lacks.
			IGP.strings[i] = new String[IGP.gameNameStringBase + games.size()];
			if (texts[i] == null) {
				continue;
			}
			for (int id = 0; id < IGP.STRING_KEYS.length; id++) {
				IGP.strings[i][id] = texts[i].get(IGP.STRING_KEYS[id]);
			}
			for (int g = 0; g < games.size(); g++) {
				IGP.strings[i][IGP.gameNameStringBase + g] = texts[i].get("name." + g);
			}
			IGP.priceTextFormats[i] = texts[i].get("price_format");
		}
		// Page codes must run from 1 to the largest: page code 3 stores its product id at index 2,
		// and page code 0 throws.
		IGP.productIds = new String[maxPageCode];
		for (int g = 0; g < games.size(); g++) {
			GameItem game = games.get(g);
			// Names and descriptions are fixed in the language chosen at load time; the
			// per-language table keeps the others.
			game.name = IGP.getIGPString(IGP.gameNameStringBase + g);
			if (texts[IGP.languageIndex] != null) {
				game.description = texts[IGP.languageIndex].get("description." + g);
			}
			IGP.productIds[Integer.parseInt(game.pageCode) - 1] = game.productId;
			if (game.type == 1) {
				// Type 1 games are passed to SMS with the price and legal text from their game
				// line.
				SMS.addGameIGP(game.pageCode, game.gameCode, prices.get(g)[0], prices.get(g)[1]);
			}
		}
		IGP.screenshotBitmaps = screenshots;
		IGP.screenshotOffset = 0;
		IGP.screenshotOffsetEnd = -1;
		IGP.igpVersion = IGP.getAppProperty("IGP-VERSION");
		IGP.igpType = IGP.getAppProperty("IGP-TYPE");
		IGP.gameList = games;
		IGPUtils.GetGLGameInstalled(this);
	}
}
