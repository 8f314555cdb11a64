/*
 * Exercises AutoUpdate.StartUpdate against a loopback HTTP server. The server streams a
 * 200000-byte body in two halves and holds the second half until the secondHalf latch is released.
 * startAndPressBack waits for DownloadingDialog to reach exactly 50%, presses Back, and returns
 * the ConfirmDialog that appears. One test answers NO and checks the resumed download, the full
 * cached file and the install intent. The other answers with the neutral button under an exit
 * status and traps System.exit with a SecurityManager. Each test gets its own latch, server and
 * activity, and tearDown releases the latch before stopping the server.
 */
package com.solsatra.android2d.AutoUpdate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import app.update.ui.ConfirmDialog;
import app.update.ui.DownloadingDialog;
import com.solsatra.android.GloftDPMF.MainActivity;
import com.solsatra.android.GloftDPMF.R;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The update APK downloads behind DownloadingDialog; Back asks, NO resumes, YES cancels. */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {
    /**
     * Both the declared Content-Length and the body size; the first write is 100000 bytes, so
     * 100000 / 200000 gives the 50% that startAndPressBack waits for.
     */
    static final int SIZE = 200000;
    /**
     * Counted down by a test or by tearDown; further countDown calls once it is at zero do
     * nothing, so both may run.
     */
    final CountDownLatch secondHalf = new CountDownLatch(1);
    HttpServer server;
    String url;
    MainActivity activity;
    DownloadingDialog dialog;

    @Before
    public void setUp() throws Exception {
        // A loopback server that sends half the APK, then the rest once the test lets it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler runs on the server's own thread, so the download keeps going while the test
        // thread waits on the main looper.
        server.createContext("/update.apk", ex -> {
            ex.sendResponseHeaders(200, SIZE);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(new byte[SIZE / 2]);
                // Pushes the first half to the client before blocking, otherwise the progress
                // could never reach 50 while the handler waits.
                out.flush();
                // The boolean result is ignored: after 10 s the rest is sent even if the latch was
                // never released.
                secondHalf.await(10, TimeUnit.SECONDS);
                out.write(new byte[SIZE - SIZE / 2]);
            } catch (InterruptedException e) {
                // HttpHandler.handle may only throw IOException, so the interruption is wrapped
                // unchecked.
                throw new RuntimeException(e);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.apk";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Releasing first lets a handler still blocked on the latch finish its write rather than
        // sit out its 10 s wait.
        secondHalf.countDown();
        server.stop(0);
    }

    /**
     * Polls up to 500 times at 10 ms (about 5 s), idling the main looper each round so UI updates
     * posted from the download thread run; returns the last check so the caller can assert it.
     */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** Starts the update as the engine does and presses Back once half the APK is in. */
    ConfirmDialog startAndPressBack(int status, boolean branding) throws Exception {
        AutoUpdate.StartUpdate(url, status, branding, null);
        dialog = (DownloadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(AutoUpdate.isDialogShown);
        // Progress is posted from a background thread, so it must be polled rather than asserted
        // at once.
        assertTrue(waitFor(() -> dialog.progressBar.getProgress() == 50));
        assertEquals("50%", dialog.progressText.getText().toString());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The pause flag must be set synchronously by the key event, before any looper idling.
        assertTrue(ApkInstaller.isPaused);
        return (ConfirmDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void downloadShowsProgressPausesOnBackResumesOnNoAndInstalls() throws Exception {
        // Status 1 with branding on: the dialog shows the app name in bold, the icon and the
        // splash image.
        ConfirmDialog confirm = startAndPressBack(1, true);
        Spanned title = (Spanned) dialog.titleView.getText();
        assertEquals(activity.getString(R.string.app_name), title.toString());
        assertEquals(Typeface.BOLD, title.getSpans(0, title.length(), StyleSpan.class)[0].getStyle());
        assertEquals(R.drawable.icon_g, shadowOf(dialog.iconView.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.backgound_update, shadowOf(dialog.splashView.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.string_autoupdate_confirmation_cancel), shadowOf(confirm).getTitle());

        // With the download paused, the rest of the body is released; after 300 ms and an idle the
        // bar must still be under 60.
        secondHalf.countDown();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.progressBar.getProgress() < 60); // paused: at most the read under way ends

        // The negative button is NO, which resumes the download.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ApkInstaller.isPaused);
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A length of exactly SIZE shows both halves reached cache/update.apk.
        assertEquals(SIZE, new File(activity.getCacheDir(), "update.apk").length());
        assertEquals(100, dialog.progressBar.getProgress());
        assertFalse(AutoUpdate.isDialogShown);
    }

    @Test
    @SuppressWarnings("removal") // the only way to see System.exit without ending the test run
    public void yesCancelsAndEndsTheAppForAnExitStatus() throws Exception {
        // Status 5 with branding off: no icon, empty title, and the exit wording on the
        // confirmation.
        ConfirmDialog confirm = startAndPressBack(5, false);
        assertNull(dialog.iconView.getDrawable());
        assertEquals("", dialog.titleView.getText().toString());
        assertEquals(activity.getString(R.string.string_autoupdate_confirmation_exit), shadowOf(confirm).getTitle());

        String exit = null;
        // checkPermission is emptied so installing the manager and other checks pass; only
        // checkExit throws, turning System.exit(n) into a SecurityException with the message "exit
        // n".
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            // The exception may arrive wrapped by the click or looper code, so the loop walks the
            // cause chain and ends with the innermost message.
            for (Throwable t = e; t != null; t = t.getCause())
                exit = t.getMessage();
        } finally {
            // Removing the manager in finally keeps the trap from outliving this test even when
            // the click fails.
            System.setSecurityManager(null);
        }
        assertEquals("exit 0", exit);
        assertTrue(ApkInstaller.isCancelled);
        assertFalse(AutoUpdate.isDialogShown);
        // Lets the download thread finish its blocked read and notice the cancellation, after
        // which the partial file must be deleted and no install started.
        secondHalf.countDown();
        assertTrue(waitFor(() -> !new File(activity.getCacheDir(), "update.apk").exists()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
