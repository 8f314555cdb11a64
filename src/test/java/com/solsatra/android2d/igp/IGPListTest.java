/*
 * Covers the way into the game catalogue. IGPDemo cycles its language label and starts IGPLoading
 * with the chosen index. IGPLoading loads the catalogue and starts IGPNew, whose RecyclerView rows
 * show each game in that language, expand and collapse, and open IGPScreenshot. enter chains
 * IGPDemo, IGPLoading and IGPNew and is reused by IGPScreenshotTest and IGPDownloadTest. The
 * catalogue test then checks the loaded static tables in IGP for every language.
 */
package com.solsatra.android2d.igp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solsatra.android.GloftDPMF.R;

import billing.Billing;

import igp.freemium.DescriptionHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** IGPDemo's language label and "enter", IGPLoading's catalogue, IGPNew's rows. */
@RunWith(RobolectricTestRunner.class)
public class IGPListTest {

    /** IGPDemo picks a language and enters; IGPLoading loads the catalogue and opens IGPNew. */
    static IGPNew enter(int taps) {
        // Resets Billing first, so a payment set by another test cannot change the labels of the
        // loaded games.
        Billing.reset();
        IGPDemo demo = Robolectric.buildActivity(IGPDemo.class).setup().get();
        // Each tap steps one language from EN: 1 tap gives AR, 2 gives BR, 3 gives DE.
        for (int i = 0; i < taps; i++) {
            demo.languageView.performClick();
        }
        demo.enterView.performClick();
        Intent loading = shadowOf(demo).getNextStartedActivity();
        IGPLoading loader = Robolectric.buildActivity(IGPLoading.class, loading).setup().get();
        // Runs the loader's posted work, which loads the catalogue and starts IGPNew.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loader.isFinishing());
        Intent list = shadowOf(loader).getNextStartedActivity();
        assertEquals(IGPNew.class.getName(), list.getComponent().getClassName());
        return Robolectric.buildActivity(IGPNew.class, list).setup().get();
    }

    @Test
    public void languageLabelCyclesAndEnterStartsLoading() {
        IGPDemo demo = Robolectric.buildActivity(IGPDemo.class).setup().get();
        assertEquals("Language:  EN", demo.languageView.getText().toString());
        demo.languageView.performClick();
        assertEquals("Language:  AR", demo.languageView.getText().toString());
        // One tap plus LANGUAGES.length − 1 more makes a full cycle, back to EN.
        for (int i = 1; i < IGPDemo.LANGUAGES.length; i++) {
            demo.languageView.performClick();
        }
        assertEquals("Language:  EN", demo.languageView.getText().toString());
        demo.languageView.performClick();
        demo.languageView.performClick();
        demo.enterView.performClick();
        Intent intent = shadowOf(demo).getNextStartedActivity();
        assertEquals(IGPLoading.class.getName(), intent.getComponent().getClassName());
        // Two taps from EN give index 2 (BR), passed as the language extra.
        assertEquals(2, intent.getIntExtra("language", -1));
        // IGPDemo always asks for landscape with a welcome page.
        assertFalse(intent.getBooleanExtra("isPortrait", true));
        assertTrue(intent.getBooleanExtra("hasWelcomePage", false));
        assertEquals("Language:  BR", demo.languageView.getText().toString());
    }

    @Test
    public void listShowsGamesInLanguageExpandsAndOpensScreenshot() {
        IGPNew list = enter(3); // DE
        assertEquals(4, IGP.gameList.size());
        assertEquals("KAUFEN", IGP.getIGPString(IGP.TEXT_BUY_GAME));
        RecyclerView view = list.gameListView;
        // RecyclerView creates no row holders until measured and laid out; a fixed 480 × 2000 area
        // gives room for the rows looked up below.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
        DescriptionHolder row = (DescriptionHolder) view.findViewHolderForAdapterPosition(0);
        assertEquals("Pixel Dungeon Heroes", row.name.getText().toString());
        assertEquals("LADEN", row.getButton.getText().toString());
        assertTrue(row.shortDescription.getText().toString().startsWith("Erkunde tiefe Verliese"));
        // Game 2 is the type 1 game, so its row shows the buy text TEXT_BUY_GAME instead of the
        // get label.
        assertEquals("KAUFEN", ((DescriptionHolder) view.findViewHolderForAdapterPosition(2))
                .getButton.getText().toString());

        // Expanding shows the full text, hides the short text and the panel, and flips the arrow
        // up; tapping the full text undoes all three.
        row.expandArrow.performClick();
        assertEquals(View.VISIBLE, row.fullDescription.getVisibility());
        assertEquals(View.GONE, row.shortDescription.getVisibility());
        assertEquals(View.GONE, row.hideablePanel.getVisibility());
        assertEquals(R.drawable.wigp_arrow_up,
                shadowOf(row.expandArrow.getBackground()).getCreatedFromResId());
        row.fullDescription.performClick();
        assertEquals(View.GONE, row.fullDescription.getVisibility());
        assertEquals(View.VISIBLE, row.hideablePanel.getVisibility());
        assertEquals(R.drawable.wigp_arrow_down,
                shadowOf(row.expandArrow.getBackground()).getCreatedFromResId());

        ((DescriptionHolder) view.findViewHolderForAdapterPosition(2)).screenshot.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(IGPScreenshot.class.getName(), open.getComponent().getClassName());
        // The index and type of the row's game; type 1 matches gameList.get(2).type.
        assertEquals(2, open.getIntExtra("GAME_INDEX", -1));
        assertEquals(1, open.getIntExtra("GAME_TYPE", -1));
    }

    /** Every language of IGPDemo has every string, game name and description, and the codes. */
    @Test
    public void catalogueHasEveryLanguageAndGame() {
        enter(0);
        for (int l = 0; l < IGPDemo.LANGUAGES.length; l++) {
            IGP.languageIndex = l;
            // Ids from 0 up to gameNameStringBase plus the game count cover the string table and
            // each game's name, so none may be empty in any language.
            for (int id = 0; id < IGP.gameNameStringBase + IGP.gameList.size(); id++) {
                assertFalse(IGPDemo.LANGUAGES[l] + " " + id, IGP.getIGPString(id).isEmpty());
            }
            // Every language's price format must wrap the price in parentheses.
            assertEquals("(1,99 eur)", String.format(IGP.priceTextFormats[l], "1,99 eur"));
        }
        assertEquals("GloftHA90", IGP.productIds[1]);
        assertEquals(1, IGP.gameList.get(2).type);
        assertEquals(2, IGP.gameList.get(2).position);
        assertEquals("DPMF", IGP.getAppProperty("GAME-IGP-CODE"));
        // One screenshot list per game, four in all.
        assertEquals(4, IGP.screenshotBitmaps.size());
        assertEquals(64, IGP.playButtonBitmap.getWidth());
    }
}
