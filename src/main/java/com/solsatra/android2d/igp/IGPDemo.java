/*
 * A demo launcher screen that lets the user step through a fixed list of language codes and then
 * opens the IGP loading screen in the chosen language. Both text views share one click listener,
 * and the static clickLocked flag makes it ignore a click that arrives while another is being
 * handled.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsatra.android.GloftDPMF.R;
import com.solsatra.android.GloftDPMF.UtilsWrapper;

import igp.freemium.LanguageLabelUpdater;

public class IGPDemo extends Activity {

	/**
	 * Static, so it outlives this instance; onCreate clears it so that a new screen always starts
	 * out accepting clicks.
	 */
	public static boolean clickLocked = false;
	/**
	 * The position in this array is what travels as the "language" extra, and index 0 ("EN") is
	 * the default.
	 */
	public static final String[] LANGUAGES = new String[] { "EN", "AR", "BR", "DE",
			"FR", "IT", "JP", "KR", "PL", "PT", "RU", "SP", "TH", "TR", "VI",
			"ZH-SC", "ZH-TW" };

	public TextView languageView = null;

	public TextView enterView = null;

	public int languageIndex = 0;
	public int languageCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		clickLocked = false;
		setContentView(R.layout.wdigp_main);
		// The demo hosts the IGP screens, which ask UtilsWrapper for the host activity.
		UtilsWrapper.setActivity(this);

		languageView = (TextView) findViewById(R.id.wigp_tv_language);
		languageView.setText("Language:  " + LANGUAGES[languageIndex]);
		languageView.setOnClickListener(clickListener);

		enterView = (TextView) findViewById(R.id.wigp_tv_enter_igp);
		enterView.setOnClickListener(clickListener);
		// The listener wraps languageIndex against this count, so it must be set before the first
		// click can arrive.
		languageCount = LANGUAGES.length;
	}

	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignore clicks while a previous one is still being handled
			if (clickLocked) {
				return;
			}
			clickLocked = true;

			int clickedId = v.getId();
			if (clickedId == R.id.wigp_tv_language) {
				languageIndex++;
				// Wraps around the list: with 17 codes, index 16 ("ZH-TW") goes to 17 and is reset
				// to 0 ("EN").
				if (languageIndex >= languageCount) {
					languageIndex = 0;
				}

				runOnUiThread(new LanguageLabelUpdater(
						IGPDemo.this, clickedId));
			} else if (clickedId == R.id.wigp_tv_enter_igp) {

				runOnUiThread(new LanguageLabelUpdater(
						IGPDemo.this, clickedId));

				// The index goes into the intent, while IGP.setGameLanguage receives the code
				// string itself, for example "FR" for index 4.
				Intent intent = new Intent(IGPDemo.this, IGPLoading.class);
				intent.putExtra("language", languageIndex);
				intent.putExtra("isPortrait", IGP.isPortrait);
				IGP.setGameLanguage(IGPDemo.LANGUAGES[languageIndex]);
				intent.putExtra("hasWelcomePage", true);
				startActivity(intent);
			}
			// Cleared on every path, including clicks on any other view id, which fall through
			// both branches.
			clickLocked = false;
		}

	};

}
