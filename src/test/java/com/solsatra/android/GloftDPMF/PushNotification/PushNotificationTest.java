/*
 * Robolectric tests of push notifications: broadcasts to the receiver that posts through the
 * "push_messages" channel, the builder used before API 26 with its sound, big-picture and
 * quiet-time rules, and a remote background image fetched from StubServer, cached by ETag and
 * falling back to stored and bundled images. setUp resets the static switches of
 * SimplifiedAndroidUtils and the caches of RemoteImageManager, which every test shares. tearDown
 * stops the server and points it back at its data folder, which one test swaps for a temporary
 * copy.
 */
package com.solsatra.android.GloftDPMF.PushNotification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.push.ChannelPushBuilder;
import app.push.StandardPushBuilder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        SimplifiedAndroidUtils.useCustomColor = false;
        SimplifiedAndroidUtils.useCustomSound = false;
        SimplifiedAndroidUtils.useBigPicture = false;
        SimplifiedAndroidUtils.backgroundAssetName = "pn_background";
        RemoteImageManager.assetBitmap = null;
        RemoteImageManager.environmentCache = null;
    }

    @After
    public void tearDown() {
        StubServer.stop();
        StubServer.root = new File(StubServer.BASE, "data");
    }

    private void push(String title, String[] lines, int count) {
        // The text is always the title plus " text"; the progress of 40 is added only when lines
        // are given, and running the main looper delivers the broadcast.
        Intent push = new Intent("com.solsatra.android.GloftDPMF.PUSH").setPackage(app.getPackageName())
                .putExtra("title", title).putExtra("text", title + " text").putExtra("lines", lines).putExtra("count", count);
        app.sendBroadcast(lines == null ? push : push.putExtra("progress", 40));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The receiver posts each message through its channel, built by ChannelPushBuilder
    @Test
    public void pushMessagesArePostedThroughTheChannel() {
        push("Daily reward", null, 1);
        SimplifiedAndroidUtils.useCustomColor = true;
        SimplifiedAndroidUtils.customColor = "#00FF00";
        // Custom colour is switched on only for the second push, so the two notifications differ
        // in colour.
        push("3 new messages", new String[] {"one", "two", "three"}, 3);

        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(2, posted.size());
        assertNotNull(nm.getNotificationChannel("push_messages"));
        Notification first = find(posted, "Daily reward");
        Notification second = find(posted, "3 new messages");
        assertEquals("push_messages", second.getChannelId());
        // The default colour argb(255, 82, 57, 64) is ff523940 in hex, the value later checks
        // compare against.
        assertEquals(Color.argb(255, 82, 57, 64), first.color);
        assertEquals(Color.GREEN, second.color);
        assertEquals(3, second.number);
        // A count of 3 is shown as number 3, while a count of 1 leaves number at 0.
        assertEquals(0, first.number);
        assertEquals(40, second.extras.getInt(Notification.EXTRA_PROGRESS));
        assertFalse(first.extras.containsKey(Notification.EXTRA_PROGRESS));
        CharSequence[] shown = second.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        // The lines are sent as one, two, three and shown in reverse order.
        assertEquals("three,two,one", String.join(",", shown));
        assertNotNull(second.contentIntent);

        SimplifiedAndroidUtils.customColor = "greenish";
        ChannelPushBuilder bad = new ChannelPushBuilder(app);
        bad.channelId = "push_messages";
        // A colour string that cannot be parsed makes buildNotification throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, bad::buildNotification);
    }

    // The colour of the pushed notification and of its custom view's title.
    private String pushColours(String title) {
        push(title, null, 1);
        Notification n = find(shadowOf(nm).getAllNotifications(), title);
        // The custom view is inflated into a throwaway FrameLayout so the title's text colour can
        // be read.
        TextView t = n.contentView.apply(app, new FrameLayout(app)).findViewById(android.R.id.title);
        // Returns "<notification colour> <title colour>" in hex, e.g. "ffffd040 ffffd040".
        return Integer.toHexString(n.color) + " " + Integer.toHexString(t.getCurrentTextColor());
    }

    private static Notification find(List<Notification> all, String title) {
        for (Notification n : all) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        // Fails the test with the missing title instead of returning null.
        throw new AssertionError("not posted: " + title);
    }

    private Notification standard() {
        StandardPushBuilder b = new StandardPushBuilder(app);
        b.title = "Event";
        b.text = "Starts now";
        return b.buildNotification();
    }

    // The builder before API 26: custom sound, its fallback, big picture and quiet time
    @Test
    public void standardBuilderSoundPictureAndQuietTime() {
        Notification plain = standard();
        // Without a custom sound, all defaults apply, and the text also serves as the big text.
        assertEquals(Notification.DEFAULT_ALL, plain.defaults);
        assertEquals("Starts now", plain.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        SimplifiedAndroidUtils.useCustomSound = true;
        SimplifiedAndroidUtils.customSound = "pn_sound";
        Notification custom = standard();
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/raw/pn_sound"), custom.sound);
        // A custom sound becomes a raw-resource URI, and the defaults then keep only vibration and
        // lights.
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, custom.defaults);
        StandardPushBuilder silent = new StandardPushBuilder(app);
        silent.silent = true;
        Notification hushed = silent.buildNotification();
        // Silent drops both the defaults and the sound.
        assertEquals(0, hushed.defaults);
        assertNull(hushed.sound);
        SimplifiedAndroidUtils.customSound = "no_such_sound";
        Notification missing = standard();
        assertNull(missing.sound);
        // A sound name with no raw resource gives no sound URI and falls back to all defaults.
        assertEquals(Notification.DEFAULT_ALL, missing.defaults);

        SimplifiedAndroidUtils.useBigPicture = true;
        SimplifiedAndroidUtils.bigPicture = "pn_background";
        assertTrue(RemoteImageManager.GetLocalAsset(app));
        // Once the bundled image is loaded, the next notification carries it as the big picture.
        assertNotNull(standard().extras.get(Notification.EXTRA_PICTURE));

        SimplifiedAndroidUtils.customSound = "pn_sound";
        // With only priority interruptions allowed, even a set custom sound gives no sound and no
        // defaults.
        nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        Notification quiet = standard();
        assertEquals(0, quiet.defaults);
        assertNull(quiet.sound);
    }

    // Setting and background from the asset store, cached by ETag; stored image without service
    @Test
    public void remoteBackgroundIsFetchedCachedAndFallsBack() throws Exception {
        // Binding is retried once a second, up to 31 tries, so a port still held by an earlier run
        // does not fail the test at once; the last failure is rethrown.
        for (int i = 0; ; i++) {
            try {
                StubServer.start();
                break;
            } catch (java.net.BindException e) {
                if (i == 30) throw e;
                Thread.sleep(1000);
            }
        }
        // The setting names the background and the text colour; both are stored in prefs, the name
        // becomes backgroundAssetName, and the downloaded image is 320 pixels wide.
        assertTrue(RemoteImageManager.GetBackgroundSettingAsset(app));
        assertEquals("pn_event_background", Prefs.get(app).getString("custom_pn_background", null));
        assertEquals("#FFD040", Prefs.get(app).getString("custom_pn_text_color", null));
        assertEquals("pn_event_background", SimplifiedAndroidUtils.backgroundAssetName);
        assertEquals(320, RemoteImageManager.GetAsset().getWidth());
        // the setting's colour reaches the next push; a new setting replaces it, one without a colour keeps the default
        assertEquals("ffffd040 ffffd040", pushColours("Event"));
        // The server data is copied to a temporary folder so the setting file can be rewritten
        // without changing the test data; Files.walk lists each folder before its files, so
        // folders exist before files are copied into them.
        Path from = new File(StubServer.BASE, "data").toPath(), to = Files.createTempDirectory("data");
        try (Stream<Path> all = Files.walk(from)) {
            for (Path f : (Iterable<Path>) all::iterator) {
                Files.copy(f, to.resolve(from.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        StubServer.root = to.toFile();
        Path setting = to.resolve("assets/YOUR_CLIENT_ID/custom_pn_setting");
        // The setting file has the background name on its first line and the colour on its second.
        Files.write(setting, "pn_event_background\n#00AA44\n".getBytes());
        assertTrue(RemoteImageManager.GetBackgroundSettingAsset(app));
        assertEquals("ff00aa44 ff00aa44", pushColours("Sale"));
        // With no colour line, the default ff523940 comes back.
        Files.write(setting, "pn_event_background\n".getBytes());
        assertTrue(RemoteImageManager.GetBackgroundSettingAsset(app));
        assertEquals("ff523940 ff523940", pushColours("News"));

        // same ETag: the stored file is read, not the download
        PNImageHelper.SaveBitmapImageToExternalStorage(app, Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888), "pn_event_background");
        assertTrue(RemoteImageManager.GetRemoteAsset(app));
        // The ETag is unchanged, so the stored 16-pixel image is used instead of the 320-pixel
        // download.
        assertEquals(16, RemoteImageManager.GetAsset().getWidth());

        StubServer.stop();
        // With the server stopped, the stored image is still found and served.
        assertTrue(RemoteImageManager.GetRemoteAsset(app));
        assertEquals(16, RemoteImageManager.GetAsset().getWidth());

        // pn_event_background is not a bundled asset, so the local lookup fails until the name is
        // set back to pn_background, whose image is 320 wide.
        assertFalse(RemoteImageManager.GetLocalAsset(app));
        SimplifiedAndroidUtils.backgroundAssetName = "pn_background";
        assertTrue(RemoteImageManager.GetLocalAsset(app));
        assertEquals(320, RemoteImageManager.GetAsset().getWidth());
    }
}
