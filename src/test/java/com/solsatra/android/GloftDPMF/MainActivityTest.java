/*
 * Robolectric tests of MainActivity: its layout and plugins, the forwarding of life-cycle events
 * and activity results to plugins, the logo and loading overlay, audio focus, the virtual
 * keyboard, the finish broadcast and the out-of-memory restart, alerts raised from another thread,
 * and the memory and user-agent helpers. Static fields outlive each test, so start clears them
 * before building the activity, and it resets Engine after setup so that Engine.lines() holds only
 * the calls each test causes.
 */
package com.solsatra.android.GloftDPMF;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.solsatra.GLSocialLib.SocialPlugin;
import com.solsatra.GLSocialLib.facebook.FacebookAndroidGLSocialLib;
import com.solsatra.android.GloftDPMF.GLUtils.VirtualKeyboard;
import com.solsatra.android.GloftDPMF.PackageUtils.LogoViewPlugin;
import com.solsatra.olplatform.OLPJNIUtils;
import com.solsatra.popupslib.PopUpsManager;
import engine.Engine;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import wrapper.core.android.app.plugin.events.PluginEventReceiver;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void start() {
        // The keyboard, dialog and user agent are static, so values left by an earlier test are
        // cleared before the activity is created.
        VirtualKeyboard.keyboard = null;
        AndroidLayerUtils.dialog = null;
        OLPJNIUtils.userAgent = "";
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Reset after setup, so calls made while the activity was created are not counted.
        Engine.reset();
    }

    /**
     * Runs the tasks queued on the main thread, so posted work and broadcasts take effect before
     * the next assertion.
     */
    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    // The screen shows mainLayout with the logo; plugins started and told of the life cycle.
    @Test
    public void startShowsLogoAndForwardsToPlugins() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.mainLayout, content.getChildAt(0));
        // Plugins are checked by position: index 2 is the logo plugin, whose view is mainLayout's
        // first child, and index 0 is the social plugin.
        assertSame(((LogoViewPlugin) activity.plugins.get(2)).logoView, activity.mainLayout.getChildAt(0));
        assertNotNull(((SocialPlugin) activity.plugins.get(0)).facebook);
        assertSame(activity.mainLayout, PopUpsManager.GetInstance().layout);
        assertSame(activity.mainLayout, VirtualKeyboard.parentLayout);

        final List<String> seen = new ArrayList<String>();
        // This plugin is added after start, so it never gets onPluginStart; it records only pause,
        // resume and results.
        activity.plugins.add(new PluginEventReceiver() {
            public void onPluginStart(Activity a, ViewGroup g) {}
            public void onPause() { seen.add("pause"); }
            public void onResume() { seen.add("resume"); }
            public void onStop() {}
            public void onDestroy() {}
            public boolean onActivityResult(int code, int result, Intent data) { seen.add("result " + code); return false; }
        });
        controller.pause().resume();
        FacebookAndroidGLSocialLib.Init();
        FacebookAndroidGLSocialLib.Login("email");
        idle();
        // The login starts an activity for result once the main looper has run, and the test takes
        // that intent to answer it.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(64206, login.requestCode);
        // receiveResult passes the login's request code back into the activity as a cancelled
        // result.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        // 64206 stops at SocialPlugin, which hands it to the login callback; 1 goes past it.
        assertEquals(Arrays.asList("pause", "resume", "result 1"), seen);
        // Exactly one did-not-complete call reaches Engine from the cancelled login.
        assertEquals(1, Engine.lines().stream().filter(l -> l.equals("nativeOnFBDialogDidNotComplete()")).count());
    }

    // Logo removed; overlay shown once, hidden, then built anew.
    @Test
    public void logoRemovedAndOverlayShownHiddenShownAgain() {
        LogoViewPlugin.RemoveLogo();
        assertNull(LogoViewPlugin.instance.logoView);
        // Removing the logo leaves mainLayout with no children.
        assertEquals(0, activity.mainLayout.getChildCount());
        LogoViewPlugin.ShowLoadingOverlay();
        View overlay = activity.loadingOverlay;
        // A second Show while the overlay is up adds nothing: there is still one child, and it is
        // the same view.
        LogoViewPlugin.ShowLoadingOverlay();
        assertEquals(1, activity.mainLayout.getChildCount());
        assertSame(overlay, activity.mainLayout.getChildAt(0));
        assertEquals(activity.getString(R.string.request_unpacking_data),
                ((TextView) activity.loadingOverlay.getChildAt(1)).getText().toString());
        LogoViewPlugin.HideLoadingOverlay();
        assertNull(activity.loadingOverlay);
        // Hiding sets the overlay to GONE, removes it from mainLayout and clears the field.
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(0, activity.mainLayout.getChildCount());
        // A Hide with no overlay does nothing, and the following Show builds a fresh overlay.
        LogoViewPlugin.HideLoadingOverlay();
        LogoViewPlugin.ShowLoadingOverlay();
        assertNotSame(overlay, activity.loadingOverlay);
        assertSame(activity.loadingOverlay, activity.mainLayout.getChildAt(0));
    }

    // Loss and transient loss send false, gain true, ducking nothing.
    @Test
    public void audioFocusChangesReachEngine() {
        AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(am).getLastAudioFocusRequest().listener;
        assertSame(activity.audioFocusListener, listener);
        // -1 is loss, -2 transient loss, -3 transient loss that may duck, and 1 is gain, so four
        // changes give three lines and -3 adds none.
        for (int change : new int[] {-1, -2, -3, 1}) {
            listener.onAudioFocusChange(change);
        }
        assertEquals(Arrays.asList("NativeAudioFocusChanged(false)", "NativeAudioFocusChanged(false)",
                "NativeAudioFocusChanged(true)"), Engine.lines());
    }

    // Keyboard shown over mainLayout, hidden by KeyboardHideTask, focus back on focusView.
    @Test
    public void keyboardHiddenGivesFocusBack() {
        // A Hide before any Show leaves mainLayout with its one child.
        VirtualKeyboard.HideKeyboard();
        assertEquals(1, activity.mainLayout.getChildCount());
        VirtualKeyboard.ShowKeyboard();
        assertTrue(VirtualKeyboard.isKeyboardVisible());
        assertSame(activity.mainLayout, VirtualKeyboard.focusView);
        assertTrue(VirtualKeyboard.keyboard.isFocused());
        VirtualKeyboard.HideKeyboard();
        assertFalse(VirtualKeyboard.isKeyboardVisible());
        // After hiding, mainLayout has one child again and takes back the focus.
        assertEquals(1, activity.mainLayout.getChildCount());
        assertTrue(activity.mainLayout.isFocused());
    }

    // The finish broadcast closes the activity; a restore restarts through MainActivity.
    @Test
    public void finishBroadcastAndRestoreAfterOutOfMemory() {
        // The action ends with the package name, so only this app's activities react to it.
        activity.sendBroadcast(new Intent("com.solsatra.android.wrapper.FISH_ALL_ACTIVITIES_RUNNING.com.solsatra.android.GloftDPMF"));
        idle();
        assertTrue(activity.isFinishing());
        // A non-null saved Bundle stands for a restart after the process was killed: the activity
        // finishes at once without building mainLayout and starts MainActivity again with
        // StartFromOutMem set to "Yes".
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).create(new Bundle()).get();
        assertTrue(restored.isFinishing());
        assertNull(restored.mainLayout);
        Intent restart = shadowOf(restored).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("Yes", restart.getStringExtra("StartFromOutMem"));
    }

    // A modal alert from the engine's thread; visible until OK; the device's region.
    @Test
    public void alertFromEngineThreadStaysUntilOk() throws Exception {
        // The alert is raised off the main thread, so the loop runs the main looper in 10 ms
        // steps, about 5 s at most, until that thread ends; the thread ends before OK is pressed,
        // so ShowAlert returns once the alert is shown.
        Thread engine = new Thread(() -> AndroidLayerUtils.ShowAlert("T", "M", "OK"));
        engine.start();
        for (int i = 0; i < 500 && engine.isAlive(); i++) {
            idle();
            engine.join(10);
        }
        assertFalse(engine.isAlive());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("M", shadowOf(dialog).getMessage().toString());
        // The dialog cannot be cancelled, so only OK closes it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(AndroidLayerUtils.IsAlertVisible());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(AndroidLayerUtils.IsAlertVisible());
        assertFalse(dialog.isShowing());
        // "US" is the region of the test's default locale.
        assertEquals("US", AndroidLayerUtils.GetDeviceRegion());
    }

    // Used memory is total less available; the user agent comes once the UI thread ran.
    @Test
    public void usedMemoryAndWebViewUserAgent() throws Exception {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4000L;
        info.availMem = 1500L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // Used memory is total less available: 4000 - 1500 = 2500.
        assertEquals(2500f, OLPJNIUtils.GetApplicationUsedMemory(), 0f);
        final String[] agent = new String[1];
        // Called off the UI thread before the main looper runs, so the call returns "" instead of
        // waiting.
        Thread engine = new Thread(() -> agent[0] = OLPJNIUtils.GetWebViewUserAgent());
        engine.start();
        engine.join(5000);
        assertEquals("", agent[0]);
        // Running the main looper fills in the user agent, so later calls return it.
        idle();
        assertFalse(OLPJNIUtils.GetWebViewUserAgent().isEmpty());
        OLPJNIUtils.SetActivity(null);
        // With no activity set, used memory is reported as 0.
        assertEquals(0f, OLPJNIUtils.GetApplicationUsedMemory(), 0f);
    }
}
