/*
 * Runs IGPDownloadFreemium end to end against StubServer, starting from IGPScreenshot's buy
 * button. The flow covers getting the link on a checker thread, downloading with progress, and
 * handing the APK to IGPScreenshot for installing. It also covers the mobile-data prompt, pause
 * and cancel on Back, and failure result 102. download, awaitChecker, awaitFinish and started are
 * used in that order by each test. Several of these helpers are reused from IGPScreenshotTest.
 * Static fields on IGPScreenshot and IGPDownloadFreemium and FileProvider's root cache outlive a
 * test, so setUp resets the ones these assertions depend on.
 */
package com.solsatra.android2d.igp;

import static com.solsatra.android2d.igp.IGPScreenshotTest.network;
import static com.solsatra.android2d.igp.IGPScreenshotTest.open;
import static com.solsatra.android2d.igp.IGPScreenshotTest.shownDialog;
import static com.solsatra.android2d.igp.IGPScreenshotTest.tap;
import static com.solsatra.android2d.igp.IGPScreenshotTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.solsatra.android.GloftDPMF.R;

import igp.freemium.DownloadTask;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import server.StubServer;

/** IGPDownloadFreemium gets the link, downloads the APK and hands it over, or fails. */
@RunWith(RobolectricTestRunner.class)
public class IGPDownloadTest {

    @Before
    public void setUp() throws Exception {
        // Clears click timing and any install left pending by an earlier test before each run.
        IGPScreenshot.lastClickTime = 0;
        IGPScreenshot.needInstallGame = false;
        // Every test starts with install permission refused; tests that need the direct install
        // turn it on themselves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        // FileProvider keeps the roots of the first test's (temporary) folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A fresh stub server per test, stopped in tearDown.
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** From IGPScreenshot's buy label to IGPDownloadFreemium, for the game at index. */
    static IGPDownloadFreemium download(IGPScreenshot screen) {
        // Registers 1000 total, free and available blocks for the download folder so a free-space
        // check finds room.
        ShadowStatFs.registerStats(IGPUtils.GetStorePathDownloadingFreemium(), 1000, 1000, 1000);
        tap(screen.buyButton);
        // The screen starts the download for a result, which is how code 102 comes back to it in
        // the failure test.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(IGPDownloadFreemium.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(IGPDownloadFreemium.class, intent).setup().get();
    }

    /** Waits for the link checker, cutting short its 4 s waits between tries. */
    static void awaitChecker(IGPDownloadFreemium freemium) throws InterruptedException {
        Thread checker = freemium.downloadThread;
        // Up to 1000 rounds of 20 ms (about 20 s). Scanning from the innermost frame, a sleep
        // frame met before any DownloadChecker frame means the thread is waiting between tries, so
        // it is interrupted; meeting DownloadChecker first ends the scan without interrupting.
        for (int i = 0; i < 1000 && checker.isAlive(); i++) {
            for (StackTraceElement frame : checker.getStackTrace()) {
                if (frame.getClassName().equals("igp.freemium.DownloadChecker")) {
                    break;
                }
                if (frame.getMethodName().equals("sleep")) {
                    checker.interrupt();
                }
            }
            Thread.sleep(20);
        }
        assertFalse(checker.isAlive());
    }

    /** The activities started since the last call, in order (Robolectric hands the latest first). */
    static List<String> started(IGPDownloadFreemium freemium) {
        List<String> started = new ArrayList<String>();
        // Drains the queue, so the next call sees only activities started after this one.
        for (Intent i; (i = shadowOf(freemium).getNextStartedActivity()) != null; ) {
            // Implicit intents print as action plus data, for example
            // "android.settings.MANAGE_UNKNOWN_APP_SOURCES package:…"; explicit ones print the
            // class name without the package.
            started.add(0, i.getAction() != null ? i.getAction() + " " + i.getData()
                    : i.getComponent().getClassName().replace("com.solsatra.android2d.igp.", ""));
        }
        return started;
    }

    /** Runs the main looper until the download screen finishes. */
    static void awaitFinish(IGPDownloadFreemium freemium) throws InterruptedException {
        // Up to 500 rounds of 20 ms, idling the main looper so progress and finish calls posted by
        // the download run.
        for (int i = 0; i < 500 && !freemium.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(freemium.isFinishing());
    }

    @Test
    public void wifiDownloadShowsProgressAndKeepsInstallPendingWithoutPermission() throws Exception {
        // Wi-Fi skips the mobile-data prompt, so the download starts right after the link check.
        network(ConnectivityManager.TYPE_WIFI, true);
        IGPScreenshot screen = open(0);
        // a partial file left by an earlier try is replaced
        File old = new File(IGPUtils.GetStorePathDownloadingFreemium(), IGP.downloadFolderPrefix + "_Tempdownload/GloftPDHM.apk");
        old.getParentFile().mkdirs();
        // A 100-byte stale file at the path the APK will use.
        java.nio.file.Files.write(old.toPath(), new byte[100]);
        IGPDownloadFreemium freemium = download(screen);
        // The parameters themselves are the failure message, so a mismatch shows what was sent.
        assertTrue(IGPDownloadFreemium.downloadParams,
                IGPDownloadFreemium.downloadParams.startsWith("b=getfreedownloadlinkdigp|GloftPDHM|0|7f3a91c2&digp_origin=DPMF"));
        awaitChecker(freemium);
        assertEquals("https://iap.store.example/freemium/apk/GloftPDHM.apk", IGPDownloadFreemium.downloadUrl);
        awaitFinish(freemium);
        // 327998 bytes / 1048576 ≈ 0.3128, shown as 0.31MB on both sides once complete.
        assertEquals("0.31MB / 0.31MB", IGPDownloadFreemium.progressText.getText().toString());
        assertEquals(100, IGPDownloadFreemium.progressBar.getProgress());
        File apk = new File(IGPDownloadFreemium.storagePath, "GloftPDHM.apk");
        // Equal to the served size, so the stale 100 bytes were replaced, not appended to.
        assertEquals(327998, apk.length());
        // With install permission refused, the last start is the unknown-sources settings page for
        // this package instead of an install.
        assertEquals("[IGPDownloadFreemium, IGPScreenshot, "
                + "android.settings.MANAGE_UNKNOWN_APP_SOURCES package:com.solsatra.android.GloftDPMF]",
                started(freemium).toString());
        // These three fields leave the install pending for IGPScreenshot to act on when it
        // resumes.
        assertTrue(IGPScreenshot.needInstallGame);
        assertEquals(IGPDownloadFreemium.storagePath, IGPScreenshot.newApkPath);
        assertEquals("GloftPDHM.apk", IGPScreenshot.apkName);

        // IGPScreenshot to the background and back: pending while refused, then installed once
        ActivityController<IGPScreenshot> shown = Robolectric.buildActivity(IGPScreenshot.class,
                new Intent(freemium, IGPScreenshot.class).putExtra("GAME_INDEX", 0)).setup();
        // A background-and-back cycle while permission is still refused must start nothing.
        shown.pause().stop().saveInstanceState(new Bundle()).restart().resume();
        assertNull(shadowOf(freemium).getNextStartedActivity());
        // Once allowed, the next resume installs through a FileProvider content URI under the
        // external_files root.
        shadowOf(freemium.getPackageManager()).setCanRequestPackageInstalls(true);
        shown.pause().stop().saveInstanceState(new Bundle()).restart().resume();
        assertEquals("[" + Intent.ACTION_INSTALL_PACKAGE + " content://com.solsatra.android.GloftDPMF.provider/"
                + "external_files/IGP_Tempdownload/GloftPDHM.apk]", started(freemium).toString());
        // A further cycle starts nothing, so the install is handed over only once.
        shown.pause().stop().saveInstanceState(new Bundle()).restart().resume();
        assertNull(shadowOf(freemium).getNextStartedActivity());
        assertEquals("51909|234549||1717|234551|1|216527|238557",
                IGP.trackedEvents.get(IGP.trackedEvents.size() - 1));
    }

    @Test
    public void mobileDataAsksFirstThenInstalls() throws Exception {
        // Mobile data makes the screen ask before downloading, showing the game name and the size
        // (0.16 MB).
        network(ConnectivityManager.TYPE_MOBILE, true);
        IGPScreenshot screen = open(1);
        IGPDownloadFreemium freemium = download(screen);
        awaitChecker(freemium);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Harbor Assault", text(dialog, R.id.text_view_dialog3G_game_name));
        assertEquals("Size: 0.16 MB", text(dialog, R.id.text_view_dialog3G_content_size));
        // Cancel in the prompt finishes the download screen without downloading.
        dialog.findViewById(R.id.btn_dialog3G_cancel).performClick();
        assertTrue(freemium.isFinishing());

        // Second try with install permission, this time accepting the prompt.
        shadowOf(freemium.getPackageManager()).setCanRequestPackageInstalls(true);
        freemium = download(screen);
        awaitChecker(freemium);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download now", text(dialog, R.id.btn_dialog3G_DownloadNow));
        dialog.findViewById(R.id.btn_dialog3G_DownloadNow).performClick();
        assertFalse(dialog.isShowing());
        // Discards the starts made before the download so the later list ends with the finishing
        // ones.
        started(freemium);
        awaitFinish(freemium);
        List<String> started = started(freemium);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE + " content://com.solsatra.android.GloftDPMF.provider/"
                + "external_files/IGP_Tempdownload/GloftHA90.apk", started.get(started.size() - 1));
    }

    @Test
    public void backPausesAndOffersCancel() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, true);
        IGPDownloadFreemium freemium = download(open(0));
        awaitChecker(freemium);
        // Waits up to about 5 s for the first progress so Back pauses a running transfer;
        // hasProgress is static, so no looper idling is needed.
        for (int i = 0; i < 500 && !DownloadTask.hasProgress; i++) {
            Thread.sleep(10);
        }
        // Back is delivered through onKeyUp directly rather than dispatched.
        freemium.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(DownloadTask.paused);
        Dialog dialog = shownDialog();
        assertEquals("The download is paused. Tap OK to continue or Cancel to stop it.",
                text(dialog, R.id.txt_time_out));
        // OK resumes the paused transfer.
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        assertFalse(DownloadTask.paused);
        freemium.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        dialog = shownDialog();
        // On the second Back, the dialog's Settings button reads "Cancel", and it stops the
        // download.
        assertEquals("Cancel", text(dialog, R.id.dialogButtonSettings));
        dialog.findViewById(R.id.dialogButtonSettings).performClick();
        assertTrue(freemium.isFinishing());
        assertTrue(IGPDownloadFreemium.downloadTask.isCancelled());
        // Gives the cancelled task time to post anything; only the download screen itself may have
        // been started, with no install or settings page.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[IGPDownloadFreemium]", started(freemium).toString());
    }

    @Test
    public void unknownProductFailsWith102AndDialog() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, true);
        // Game index 3 gets no link from the stub, so the checker ends the screen with result 102.
        IGPScreenshot screen = open(3);
        IGPDownloadFreemium freemium = download(screen);
        awaitChecker(freemium);
        assertTrue(freemium.isFinishing());
        assertEquals(102, shadowOf(freemium).getResultCode());
        // a request the service refuses (400) gives no link
        IGPDownloadFreemium.downloadParams = "b=%";
        assertFalse(IGPDownloadFreemium.getDownloadLinkResult());
        assertEquals(400, IGPDownloadFreemium.lastResponseCode);
        // Feeding result 102 back to IGPScreenshot makes it show the failure dialog.
        shadowOf(screen).receiveResult(freemium.getIntent(), 102, null);
        Dialog dialog = shownDialog();
        assertEquals("The download failed.\nCheck your connection and try again later.",
                text(dialog, R.id.txt_time_out));
        assertEquals("OK", text(dialog, R.id.dialogButtonOK));
        assertEquals("Settings", text(dialog, R.id.dialogButtonSettings));
        dialog.findViewById(R.id.dialogButtonSettings).performClick();
        // Settings in the failure dialog opens the wireless settings.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
