/*
 * Opens IGPScreenshot for a catalogue game and checks its texts, its buttons and the dialogs they
 * lead to. Each screen is reached through IGPListTest.enter in English. tap, network, shownDialog
 * and text are shared helpers that IGPDownloadTest also imports. tap advances the looper clock
 * before each touch so consecutive taps are not too close together. Covered here are the trailer
 * player, closing back to IGPNew, an already-installed game, a missing connection, and an SMS-paid
 * game that needs a SIM.
 */
package com.solsatra.android2d.igp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;


import billing.Billing;

import com.solsatra.android.GloftDPMF.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

/** IGPScreenshot's texts, close, trailer, installed game, no connection, SMS purchase. */
@RunWith(RobolectricTestRunner.class)
public class IGPScreenshotTest {

    @Before
    public void setUp() {
        // Reset so the first tap of a test is not timed against one from an earlier test.
        IGPScreenshot.lastClickTime = 0;
    }

    /** IGPDemo to IGPNew, then a row opens IGPScreenshot for the game at index. */
    static IGPScreenshot open(int index) {
        IGPNew list = IGPListTest.enter(0);
        // Opens the game through the adapter directly, so no row needs laying out.
        list.adapter.openGame(index);
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(IGPScreenshot.class, intent).setup().get();
    }

    /** A finger's press and release on the view, a second after the last one. */
    static void tap(View view) {
        // Advancing the paused looper by 2 s moves SystemClock too, which puts this tap well over
        // a second after the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The view's centre in screen coordinates.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handling posted on ACTION_UP.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Connected gives an active CONNECTED network of the given type; disconnected removes the
     * active network entirely (null).
     */
    static void network(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Buttons are TextViews too, so this reads button labels as well.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void showsGameClosesAndPlaysTrailer() {
        network(ConnectivityManager.TYPE_WIFI, true);
        IGPScreenshot screen = open(0);
        assertEquals(IGP.screenshotBitmaps.get(0).get(0),
                ((android.graphics.drawable.BitmapDrawable) screen.screenshotImage.getDrawable()).getBitmap());
        assertEquals("Tap Get to download the game for free.", screen.hintText.getText().toString());
        assertEquals("GET", screen.buyButton.getText().toString());
        assertEquals(View.VISIBLE, screen.playButton.getVisibility());
        // The purchase condition is hidden for a free game and shown for the SMS game at index 2.
        assertEquals(View.GONE, screen.conditionText.getVisibility());

        tap(screen.playButton);
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(IGPVideo.class.getName(), video.getComponent().getClassName());
        IGPVideo player = Robolectric.buildActivity(IGPVideo.class, video).setup().get();
        ShadowVideoView shadowVideo = shadowOf(player.videoView);
        assertEquals("https://assets.example/igp/trailer_1717.mp4", shadowVideo.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
        // Finishing playback closes the player; a second player built from the same intent closes
        // on an error and stops the video.
        shadowVideo.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
        player = Robolectric.buildActivity(IGPVideo.class, video).setup().get();
        shadowOf(player.videoView).getOnErrorListener().onError(null, 1, 0);
        assertTrue(player.isFinishing());
        assertEquals(ShadowVideoView.STOP, shadowOf(player.videoView).getCurrentVideoState());

        // Close finishes the screen and goes back to IGPNew.
        tap(screen.closeButton);
        assertTrue(screen.isFinishing());
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(IGPNew.class.getName(), back.getComponent().getClassName());
        // a game index past the list closes the screen
        assertTrue(Robolectric.buildActivity(IGPScreenshot.class, new Intent(screen.getIntent()).putExtra("GAME_INDEX", 99)).setup().get().isFinishing());
    }

    @Test
    public void installedGameAndNoConnectionDialogs() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed = new PackageInfo();
        // Marks game 1's package as installed, so its buy button shows the already-installed
        // dialog with no Settings button.
        installed.packageName = "com.solsatra.android.GAND.GloftHA90";
        shadowOf(app.getPackageManager()).installPackage(installed);
        IGPScreenshot screen = open(1);
        tap(screen.buyButton);
        Dialog dialog = shownDialog();
        assertEquals("This game is already installed on your device.", text(dialog, R.id.txt_time_out));
        assertEquals(View.GONE, dialog.findViewById(R.id.dialogButtonSettings).getVisibility());
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        assertTrue(!dialog.isShowing());

        // No active network, so Skip on game 3 shows the "No connection" dialog.
        network(ConnectivityManager.TYPE_MOBILE, false);
        screen = open(3);
        tap(screen.skipButton);
        dialog = shownDialog();
        assertEquals("No connection", text(dialog, R.id.txt_title_time_out));
        assertEquals("OK", text(dialog, R.id.dialogButtonOK));
        Button settings = (Button) dialog.findViewById(R.id.dialogButtonSettings);
        assertEquals("Settings", settings.getText().toString());
        settings.performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertTrue(!dialog.isShowing());
        // The Settings click started exactly one activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void smsGameNeedsSimAndStaysUnpaid() {
        IGPScreenshot screen = open(2);
        // For the SMS game, both the button and the hint carry the price.
        assertEquals("BUY\n(1,99 EUR)", screen.buyButton.getText().toString());
        assertEquals("1,99 eur\n(1,99 EUR)", screen.hintText.getText().toString());
        assertEquals("Price 1,99 eur incl. VAT, charged by one SMS.\nThe phone bill's payer must agree to the purchase.",
                screen.conditionText.getText().toString());
        TelephonyManager telephony = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a SIM the purchase stops at a toast and no billing request is made.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        tap(screen.buyButton);
        assertEquals("Insert a SIM card to buy this game.", ShadowToast.getTextOfLatestToast());
        assertTrue(Billing.requests.isEmpty());

        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        tap(screen.buyButton);
        // One request, product id and price.
        assertEquals("[1557|1,99 eur]", Billing.requests.toString());
        // Regaining focus refreshes the label: it stays BUY while unpaid and turns to GET once
        // Billing reports the product as paid.
        screen.onWindowFocusChanged(true);
        assertEquals("BUY\n(1,99 EUR)", screen.buyButton.getText().toString());
        Billing.setPaid("1557", true);
        screen.onWindowFocusChanged(true);
        assertEquals("GET", screen.buyButton.getText().toString());
    }
}
