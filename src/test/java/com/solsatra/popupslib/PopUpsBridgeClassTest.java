/*
 * Drives the pop-up bridge's static calls against a real MainActivity under Robolectric in
 * landscape. It checks what ends up in the view tree, in the WebView shadow and in the engine
 * calls recorded by Engine. Each test starts from a cleared PopUpsManager singleton, a fresh
 * activity, a local HTML page in the cache directory and an emptied Engine log, so no test depends
 * on another. show() runs init, size and show in that order and then drains the main looper.
 * finish() then plays the WebViewClient's page callbacks, since nothing else would report the page
 * as loaded.
 */
package com.solsatra.popupslib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.solsatra.android.GloftDPMF.MainActivity;
import engine.Engine;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PopUpsBridgeClassTest {
    MainActivity activity;
    String url;

    @Before
    public void start() throws Exception {
        // Clearing the singleton means no manager, view component or view state from an earlier
        // test carries over into this one.
        PopUpsManager.instance = null;
        // setup() takes the activity through create, start and resume, so its mainLayout exists
        // before any pop-up is attached to it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File page = new File(activity.getCacheDir(), "popup.html");
        // The page holds one link, and the followed-link case later hands that same address to
        // shouldOverrideUrlLoading.
        Files.write(page.toPath(), "<html><body><a href='https://assets.example/offer'>offer</a></body></html>".getBytes());
        url = "file://" + page.getAbsolutePath();
        // The log is reset after the activity is built, so Engine.last and Engine.lines see only
        // what the test's own calls record.
        Engine.reset();
    }

    /**
     * Runs every task queued on the main looper, so changes the bridge posts there are in place
     * before the views are read.
     */
    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Places the pop-up at offset (100, 50) with size 640x360; ShowPopUpsView returns 0 when it
     * accepts the request. The returned WebView stays GONE until finish() reports the page as
     * loaded.
     */
    WebView show() {
        assertTrue(PopUpsBridgeClass.InitPopUps());
        PopUpsBridgeClass.SetPopUpsViewSize(100, 50, 640, 360);
        assertEquals(0, PopUpsBridgeClass.ShowPopUpsView(url));
        idle();
        return PopUpsManager.GetInstance().viewComponent.webView;
    }

    /**
     * Shows again on the already set-up manager without draining the looper, so the visibility
     * read right after is what ShowPopUpsView itself set.
     */
    WebView reshow() {
        assertEquals(0, PopUpsBridgeClass.ShowPopUpsView(url));
        return PopUpsManager.GetInstance().viewComponent.webView;
    }

    /**
     * Sends down then up through dispatchKeyEvent, the path a hardware key takes through the
     * activity.
     */
    void press(int key) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    // What the WebView does once the page has loaded (Robolectric's WebView loads nothing).
    void finish(WebView web) {
        // Start is reported before finish, the order a loading WebView uses.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    // E: the page over mainLayout at its size and offset, visible once finished; resizes.
    @Test
    public void showLoadsPageOverMainLayout() {
        WebView web = show();
        PopUpsViewComponent component = PopUpsManager.GetInstance().viewComponent;
        assertSame(component.container, web.getParent());
        // The container must be mainLayout's last child, so it draws above everything else in the
        // layout.
        assertSame(component.container, activity.mainLayout.getChildAt(activity.mainLayout.getChildCount() - 1));
        // The offset is applied as the container's padding, while the size goes onto the WebView's
        // layout params.
        assertEquals(100, component.container.getPaddingLeft());
        assertEquals(50, component.container.getPaddingTop());
        assertEquals(640, web.getLayoutParams().width);
        assertEquals(360, web.getLayoutParams().height);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The page is loaded but kept hidden until the client reports it finished.
        assertEquals(View.GONE, web.getVisibility());
        finish(web);
        // Finishing reports view state 2 to the engine, and PopUpsViewState returns the same
        // value.
        assertEquals(Arrays.asList(2), Engine.last("nativeOnViewState"));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(2, PopUpsBridgeClass.PopUpsViewState());
        assertTrue(PopUpsManager.IsPopupShow());
        // Landscape: a portrait shape is skipped, a square one applies.
        PopUpsBridgeClass.SetPopUpsViewSize(0, 0, 300, 500);
        idle();
        assertEquals(640, web.getLayoutParams().width);
        PopUpsBridgeClass.SetPopUpsViewSize(0, 0, 400, 400);
        idle();
        assertEquals(400, web.getLayoutParams().height);
    }

    @Test
    public void showBeforeInitAndInitWithoutActivityReportErrors() {
        // Showing before any init returns 6 and also reports 6 to the engine as an error message.
        assertEquals(6, PopUpsBridgeClass.ShowPopUpsView(url));
        assertEquals(Arrays.asList(6), Engine.last("nativeOnErrorMessage"));
        // An init without an activity or layout reports -1, yet the manager still holds the test's
        // activity.
        PopUpsBridgeClass.InitBridgeLibrary(null, null);
        assertEquals(Arrays.asList(-1), Engine.last("nativeOnErrorMessage"));
        assertSame(activity, PopUpsManager.GetInstance().activity);
    }

    // E: hiding, a load error and a followed link each hide the view and tell the engine.
    @Test
    public void hideLoadErrorAndFollowedLinkHideTheView() {
        WebView web = show();
        finish(web);
        // Hiding reports view state 2 replaced by 1, and IsPopupShow turns false.
        PopUpsBridgeClass.HidePopUpsView();
        idle();
        assertEquals(Arrays.asList(1), Engine.last("nativeOnViewState"));
        assertEquals(1, PopUpsBridgeClass.PopUpsViewState());
        assertFalse(PopUpsManager.IsPopupShow());

        // The same component shows at once once a page has finished; after an error it waits again.
        web = reshow();
        assertEquals(View.VISIBLE, web.getVisibility());
        Engine.reset();
        // Error code -2 must produce an error of -1 and then state 1, in that order; nativeLog
        // lines are filtered out so the check covers only the engine callbacks.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "failed", url);
        assertEquals(Arrays.asList("nativeOnErrorMessage(-1)", "nativeOnViewState(1)"),
                Engine.lines().stream().filter(l -> !l.startsWith("nativeLog")).collect(Collectors.toList()));
        assertEquals(View.GONE, PopUpsManager.GetInstance().viewComponent.webView.getVisibility());
        assertEquals(1, PopUpsBridgeClass.PopUpsViewState());

        // After the error the reshown view stays GONE again until finish() runs.
        web = reshow();
        assertEquals(View.GONE, web.getVisibility());
        finish(web);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A followed link returns true and is reported as asset tracking; the WebView's last
        // loaded URL stays the page, and the state stays hidden (1).
        assertTrue(client.shouldOverrideUrlLoading(web, "https://assets.example/offer"));
        assertEquals(Arrays.asList("https://assets.example/offer"), Engine.last("nativeOnAssetTracking"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(1, PopUpsBridgeClass.PopUpsViewState());
    }

    // E: scripts, controller events, the back key only while shown, colour, browser.
    @Test
    public void scriptsBackKeyColourAndBrowser() {
        WebView web = show();
        // Scripts go to the WebView as javascript: URLs; the controller value is formatted with
        // six decimals, so 0.5 becomes 0.500000.
        PopUpsBridgeClass.CallJavascript("a()");
        assertEquals("javascript:a()", shadowOf(web).getLastLoadedUrl());
        PopUpsBridgeClass.OnControllerEvent(3, 0.5);
        assertEquals("javascript:onControllerEvent(3, 0.500000)", shadowOf(web).getLastLoadedUrl());
        // Back, as a key or through onBackPressed, goes to the shown page; other keys send nothing.
        press(KeyEvent.KEYCODE_SPACE);
        assertEquals("javascript:onControllerEvent(3, 0.500000)", shadowOf(web).getLastLoadedUrl());
        press(KeyEvent.KEYCODE_BACK);
        assertEquals("javascript:redir('exit:');", shadowOf(web).getLastLoadedUrl());
        // Loading c() first makes the next check meaningful: finding redir('exit:') again
        // afterwards proves that onBackPressed sent it anew while the activity kept running.
        PopUpsBridgeClass.CallJavascript("c()");
        activity.onBackPressed();
        assertEquals("javascript:redir('exit:');", shadowOf(web).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
        // Evaluation is posted to the main looper. The value from the callback and the id 42 then
        // reach nativeOnJavaScriptEvaluation together.
        PopUpsBridgeClass.EvaluateJavascript("b()", 42L);
        idle();
        assertEquals("javascript:b()", shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"ok\"");
        assertEquals(Arrays.asList("\"ok\"", 42L), Engine.last("nativeOnJavaScriptEvaluation"));
        // The four values 255, 0, 0, 255 must come out as Color.BLUE, not red, which pins the
        // order in which the bridge reads its channels.
        PopUpsBridgeClass.SetBackgroundColor(255, 0, 0, 255);
        idle();
        assertEquals(Color.BLUE, shadowOf(web).getBackgroundColor());

        PopUpsBridgeClass.HidePopUpsView();
        idle();
        // The WebView is read again after hiding, so the later Back check looks at the component's
        // current view.
        web = PopUpsManager.GetInstance().viewComponent.webView;

        // An empty URL starts no activity, while a real one starts an ACTION_VIEW intent carrying
        // that URL.
        PopUpsBridgeClass.OpenBrowser("");
        assertNull(shadowOf(activity).getNextStartedActivity());
        PopUpsBridgeClass.OpenBrowser("https://assets.example/store");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://assets.example/store", browser.getDataString());

        // With the pop-up hidden, Back closes the game.
        press(KeyEvent.KEYCODE_BACK);
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertTrue(activity.isFinishing());
    }

    // E: destroy removes the view and clears the manager; a new init and show work again.
    @Test
    public void destroyThenInitAndShowAgain() {
        WebView web = show();
        ViewGroup container = PopUpsManager.GetInstance().viewComponent.container;
        // After destroy and a drained looper, the container is detached, the WebView destroyed,
        // the manager's component and activity cleared, and the state reads -1.
        PopUpsBridgeClass.DestroyPopUps();
        idle();
        assertNull(container.getParent());
        assertTrue(shadowOf(web).wasDestroyCalled());
        PopUpsManager manager = PopUpsManager.GetInstance();
        assertNull(manager.viewComponent);
        assertNull(manager.activity);
        assertEquals(-1, PopUpsBridgeClass.PopUpsViewState());
        // calls after destroy do nothing
        PopUpsBridgeClass.HidePopUpsView();
        PopUpsBridgeClass.SetBackgroundColor(255, 0, 0, 255);
        PopUpsBridgeClass.OnControllerEvent(3, 0.5);
        idle();
        // A fresh init with the activity and its mainLayout makes show() work again, with the
        // WebView nested in a container inside mainLayout.
        PopUpsBridgeClass.InitBridgeLibrary(activity, activity.mainLayout);
        web = show();
        assertSame(activity.mainLayout, web.getParent().getParent());
    }
}
