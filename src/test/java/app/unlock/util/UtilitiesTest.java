/*
 * Robolectric tests of small helpers, each standing alone: AES sealing of text and the reading of
 * it back, a key cut from a SHA-256 digest, base32 encoding with padding, a proxy selector that
 * sends plain HTTP and socket URIs direct, a fixed-size image view, the custom alert dialog's
 * buttons, and the debug unlock broadcast in a non-debug build. No state is shared between the
 * tests.
 */
package app.unlock.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import app.ui.ScaledImageView;
import app.ui.WrappingProxySelector;
import com.solsatra.android.GloftDPMF.AESEncrypter;
import com.solsatra.android.GloftDPMF.R;
import com.solsatra.android.wrapper.DefReader;
import com.solsatra.android2d.demounlocker.CustomAlertDialog;
import com.solsatra.android2d.demounlocker.SMSUtils;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Small utilities and the debug-unlock broadcast. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    @Test
    public void aesRoundTripPadsTo16AndReadsBase64OverLines() {
        String sealed = AESEncrypter.crypt("hello");
        assertFalse(sealed.contains("hello"));
        // The decrypted text is padded with spaces to 16 characters: "hello" is 5 characters, so
        // 11 spaces follow it.
        assertEquals("hello           ", AESEncrypter.decrypt(sealed));
        // A line break is inserted after character 20 to show that decrypt skips line breaks
        // inside the base64 text.
        String wrapped = sealed.substring(0, 20) + "\n" + sealed.substring(20);
        // Exactly 16 characters come back unchanged, so text already at the block size gets no
        // extra padding.
        assertEquals("sixteen chars ok", AESEncrypter.decrypt(AESEncrypter.crypt("sixteen chars ok")));
        assertEquals("hello           ", AESEncrypter.decrypt(wrapped));
    }

    @Test
    public void sha256KeyIsTheFirst16HexDigits() {
        // The key is the first 16 hex digits of the digest, returned as characters.
        assertEquals("30c952fab122c3f9", new String(DefReader.getInstance().sha256Key("pw")));
        assertEquals("3e23e8160039594a", new String(DefReader.getInstance().sha256Key("b"))); // a 00 byte
    }

    @Test
    public void base32EncodesEachLengthWithPadding() {
        // Seven bytes are encoded as prefixes of length 1 to 7; each group of up to 5 bytes
        // becomes 8 characters, padded with '=', so 1 byte gives 2 characters and 6 '=', 5 bytes
        // give 8 characters with no padding, and 6 bytes start a second group.
        byte[] in = {(byte) 0xF0, 0x0F, 0x55, (byte) 0xAA, 0x01, (byte) 0x80, 0x7F};
        String[] want = {"Y0======", "Y07G====", "Y07NA===", "Y07NBAG=", "Y07NBAG1",
                "Y07NBAG1G0======", "Y07NBAG1G1ZG===="};
        for (int n = 1; n <= 7; n++)
            assertEquals(want[n - 1], new String(new Base32Encoder().encode(Arrays.copyOf(in, n))));
    }

    @Test
    public void proxySelectorSendsHttpAndSocketDirect() {
        // The delegate always returns this one list object, so assertSame can tell a delegated
        // answer from a list the wrapper builds itself.
        List<Proxy> delegated = Collections.singletonList(Proxy.NO_PROXY);
        ProxySelector selector = new WrappingProxySelector(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return delegated;
            }

            @Override
            public void connectFailed(URI uri, java.net.SocketAddress sa, java.io.IOException e) {
            }
        });
        // The scheme is matched without regard to case, so "HTTP" goes direct like "http";
        // assertEquals is used because the wrapper returns its own NO_PROXY list.
        for (String direct : new String[] {"http://a.example/", "HTTP://a.example/", "socket://a.example:80"})
            assertEquals(Collections.singletonList(Proxy.NO_PROXY), selector.select(URI.create(direct)));
        // https and ftp go to the delegate, whose list comes back unchanged.
        assertSame(delegated, selector.select(URI.create("https://a.example/")));
        assertSame(delegated, selector.select(URI.create("ftp://a.example/")));
    }

    @Test
    public void scaledImageViewHoldsItsSizeAndCentreCrop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScaledImageView view = new ScaledImageView(activity, R.drawable.icon, 40, 30);
        assertEquals(ImageView.ScaleType.CENTER_CROP, view.getScaleType());
        // The minimum and maximum are both set to 40 by 30, so the view can neither grow nor
        // shrink from that size.
        assertEquals(Arrays.asList(40, 30, 40, 30), Arrays.asList(view.getMinimumWidth(),
                view.getMinimumHeight(), view.getMaxWidth(), view.getMaxHeight()));
        assertEquals(R.drawable.icon, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void customAlertDialogButtonsCallTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> calls = new ArrayList<>();
        // Each click appends its dialog and button code, so the list checks both which listener
        // ran and in what order.
        DialogInterface.OnClickListener record = (dialog, which) -> calls.addAll(Arrays.asList(dialog, which));
        CustomAlertDialog dialog = new CustomAlertDialog.Builder(activity).setTitle("T").setMessage("M")
                .setPositiveButton("Yes", record).setNegativeButton("No", record).create();
        dialog.show();
        // button1 and button2 are the platform ids of the positive and negative buttons.
        dialog.findViewById(android.R.id.button1).performClick();
        dialog.findViewById(android.R.id.button2).performClick();
        assertEquals(Arrays.asList(dialog, DialogInterface.BUTTON_POSITIVE, dialog, DialogInterface.BUTTON_NEGATIVE),
                calls);
    }

    @Test
    public void debugUnlockBroadcastLeavesTheShippedGameLocked() {
        Application app = RuntimeEnvironment.getApplication();
        Intent unlock = new Intent("com.solsatra.android.GloftDPMF.DEMO_UNLOCK");
        // The receiver is registered even in this build, so the test proves the broadcast is
        // ignored rather than never delivered.
        assertTrue(shadowOf(app).hasReceiverForIntent(unlock));
        assertEquals(0, app.getResources().getInteger(R.integer.is_debug_mode));
        app.sendBroadcast(unlock);
        // The broadcast is delivered on the main looper, which must run before the flag is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SMSUtils.debugUnlocked);
    }
}
