/*
 * Calls FacebookAndroidGLSocialLib and PlatformAndroid the way the engine does after MainActivity
 * has started, and checks the intents they start and the callbacks they send to Engine. No dialog
 * appears: started() takes the next activity-for-result from the shadow and checks its request
 * code, that it targets FacebookActivity, and its action. answer() then feeds a result back
 * through the activity. setUp clears the current access token and the static callback manager
 * before building the activity, so one test's log-in state and callbacks never reach the next.
 * Graph requests need the main looper drained before their answer shows up in Engine.
 */
package social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;
import com.solsatra.GLSocialLib.PlatformAndroid;
import com.solsatra.GLSocialLib.facebook.FacebookAndroidGLSocialLib;
import com.solsatra.android.GloftDPMF.MainActivity;
import com.sun.net.httpserver.HttpServer;

import engine.Engine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/** The engine's calls to FacebookAndroidGLSocialLib and PlatformAndroid after MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class FacebookSocialTest {
    /**
     * Prefix the library puts in front of its log and error messages.
     */
    private static final String FL = "FacebookAndroidGLSocialLib: ";
    private MainActivity activity;

    @Before
    public void startGame() {
        AccessToken.setCurrentAccessToken(null);
        FacebookAndroidGLSocialLib.s_callbackManager = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Resetting after the activity is built leaves only the test's own calls in the log.
        Engine.reset();
    }

    private IntentForResult started(int requestCode, String action) {
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(action, started.intent.getStringExtra(FacebookActivity.EXTRA_ACTION));
        return started;
    }

    private void answer(IntentForResult started, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    /**
     * Returns the first argument of the latest call with that name, the name itself when the call
     * had no arguments, or null when there was none. A no-argument callback can therefore be
     * compared with its own name.
     */
    private Object last(String name) {
        List<Object> args = Engine.last(name);
        return args == null ? null : args.isEmpty() ? name : args.get(0);
    }

    /**
     * A log-in result for user 42 of app app1 with email granted and user_friends declined. A past
     * data-access expiry makes the granted permission read as expired.
     */
    private static Intent token(long dataAccessExpiry) {
        return new Intent().putExtra("access_token", "tok").putExtra("user_id", "42")
                .putExtra("application_id", "app1").putExtra("data_access_expiration_time", dataAccessExpiry)
                .putStringArrayListExtra("permissions", new ArrayList<String>(Arrays.asList("email")))
                .putStringArrayListExtra("declined_permissions", new ArrayList<String>(Arrays.asList("user_friends")));
    }

    /**
     * Init must come first, because before it no callback manager exists to receive the answer.
     */
    private void logIn(long dataAccessExpiry) {
        FacebookAndroidGLSocialLib.Init();
        FacebookAndroidGLSocialLib.Login("email,user_friends");
        answer(started(64206, "login"), Activity.RESULT_OK, token(dataAccessExpiry));
    }

    /**
     * Latest message logged under the GLSocialLib tag; the list must not be empty.
     */
    private static ShadowLog.LogItem lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GLSocialLib");
        return logs.get(logs.size() - 1);
    }

    @Test
    public void c1_loginLogoutReauthorize() {
        // A result arriving before Init has no callback manager, so it is only logged at ASSERT
        // level and nothing reaches the engine.
        activity.onActivityResult(64206, Activity.RESULT_OK, token(Long.MAX_VALUE));
        assertEquals(Log.ASSERT, lastLog().type);
        assertEquals(FL + "CallbackManager is invalid and onActivityResult can't be handled", lastLog().msg);
        assertTrue(Engine.calls.isEmpty());

        FacebookAndroidGLSocialLib.Init();
        // Init reports whether a silent log-in is possible, which depends on the presence of an
        // access token.
        assertEquals("Init Finished - Can't do silent login", last("nativeOnFBDataLoad"));
        assertFalse(FacebookAndroidGLSocialLib.IsLoggedIn());
        assertEquals("", FacebookAndroidGLSocialLib.GetAccessToken());

        FacebookAndroidGLSocialLib.Login("email,user_friends");
        IntentForResult login = started(64206, "login");
        // The comma-separated permission string is split into the intent's permissions list.
        assertEquals(Arrays.asList("email", "user_friends"), login.intent.getStringArrayListExtra("permissions"));
        answer(login, Activity.RESULT_OK, token(Long.MAX_VALUE));
        assertEquals("nativeOnFBDialogDidComplete", last("nativeOnFBDialogDidComplete"));
        assertTrue(FacebookAndroidGLSocialLib.IsLoggedIn());
        assertEquals("tok", FacebookAndroidGLSocialLib.GetAccessToken());
        assertEquals("42", FacebookAndroidGLSocialLib.GetUid());
        FacebookAndroidGLSocialLib.Init();
        assertEquals("Init Finished - Can do silent login", last("nativeOnFBDataLoad"));

        FacebookAndroidGLSocialLib.Logout();
        assertEquals("Logged out successfully", last("nativeOnFBDataLoad"));
        assertFalse(FacebookAndroidGLSocialLib.IsLoggedIn());
        assertEquals("", FacebookAndroidGLSocialLib.GetUid());

        // Reauthorizing uses its own action, and a cancel reports DidNotComplete.
        FacebookAndroidGLSocialLib.ReauthorizePermissions();
        answer(started(64206, "reauthorize"), Activity.RESULT_CANCELED, null);
        assertEquals("nativeOnFBDialogDidNotComplete", last("nativeOnFBDialogDidNotComplete"));

        // Requesting permissions reuses the login action with only the new permission. A result
        // carrying error_message turns into a FacebookException text on nativeOnFBFailWithError
        // and leaves the user logged out.
        FacebookAndroidGLSocialLib.RequestPermissions("user_photos");
        IntentForResult more = started(64206, "login");
        assertEquals(Arrays.asList("user_photos"), more.intent.getStringArrayListExtra("permissions"));
        answer(more, Activity.RESULT_OK, new Intent().putExtra("error_message", "denied"));
        assertEquals(FL + "RegisterLoginResponse with error:com.facebook.FacebookException: denied",
                last("nativeOnFBFailWithError"));
        assertFalse(FacebookAndroidGLSocialLib.IsLoggedIn());

        // On a television the log-in switches to device authorization, and stays so.
        UiModeManager uiMode = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        FacebookAndroidGLSocialLib.Login("email");
        assertEquals("DEVICE_AUTH", started(64206, "login").intent.getStringExtra("login_behavior"));
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_NORMAL);
        FacebookAndroidGLSocialLib.Login("email");
        assertEquals("DEVICE_AUTH", started(64206, "login").intent.getStringExtra("login_behavior"));
    }

    @Test
    public void c2_permissions() {
        // Without a session, HasPermission reports "Active session null" and the internal form
        // returns -1.
        FacebookAndroidGLSocialLib.HasPermission("email");
        assertEquals("Active session null", last("nativeOnFBFailWithError"));
        assertEquals(-1, FacebookAndroidGLSocialLib.HasPermissionInternal("email"));

        logIn(Long.MAX_VALUE);
        String[] perms = { "email", "user_friends", "user_photos" };
        String[] status = new String[3];
        int[] internal = new int[3];
        // Each permission is checked both ways: email is approved (1), user_friends declined (0)
        // and user_photos not asked (2).
        for (int i = 0; i < 3; i++) {
            FacebookAndroidGLSocialLib.HasPermission(perms[i]);
            status[i] = (String) last("nativeOnFBDataLoad");
            internal[i] = FacebookAndroidGLSocialLib.HasPermissionInternal(perms[i]);
        }
        assertArrayEquals(new String[] { "approved", "declined", "not asked" }, status);
        assertArrayEquals(new int[] { 1, 0, 2 }, internal);

        // With data access that ended a second ago, a granted permission reads expired and a
        // declined one stays declined. The internal form still returns 1 for it.
        logIn(System.currentTimeMillis() - 1000);
        FacebookAndroidGLSocialLib.HasPermission("email");
        assertEquals("expired", last("nativeOnFBDataLoad"));
        FacebookAndroidGLSocialLib.HasPermission("user_friends");
        assertEquals("declined", last("nativeOnFBDataLoad"));
        assertEquals(1, FacebookAndroidGLSocialLib.HasPermissionInternal("email"));
    }

    /** Runs the call, lets the Graph answer arrive and checks the path, method and parameters sent. */
    private void graph(Runnable call, String path, String method, String... params) throws Exception {
        Engine.reset();
        call.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Engine.calls.size());
        JSONObject sent = new JSONObject((String) last("nativeOnFBDataLoad"));
        assertEquals(path, sent.getString("path"));
        assertEquals(method, sent.getString("method"));
        JSONObject got = sent.getJSONObject("parameters");
        assertEquals(got.toString(), params.length / 2, got.length());
        for (int i = 0; i < params.length; i += 2) {
            assertEquals(params[i + 1], got.getString(params[i]));
        }
    }

    @Test
    public void c3_graphReads() throws Exception {
        logIn(Long.MAX_VALUE);
        // Friend picture size comes from the last argument, used for both height and width.
        String friend = "id,name,first_name,last_name,picture.type(square).height(";
        graph(() -> FacebookAndroidGLSocialLib.RequestName(), "me", "GET", "fields", "name,first_name,last_name");
        graph(() -> FacebookAndroidGLSocialLib.RequestPicture("large"), "me", "GET", "fields", "picture.type(large)");
        // RequestFriendsData(50, 25, 100) becomes offset 50, limit 25 and a 100x100 picture.
        graph(() -> FacebookAndroidGLSocialLib.RequestFriendsData(50, 25, 100), "me/friends", "GET",
                "fields", friend + "100).width(100)", "offset", "50", "limit", "25");
        // Listing friend ids queries ?ids= with no offset or limit.
        graph(() -> FacebookAndroidGLSocialLib.RequestFriendsData("12,34", 64), "?ids=12,34", "GET",
                "fields", friend + "64).width(64)");
        graph(() -> FacebookAndroidGLSocialLib.RequestFriendsIDs(10), "me/friends", "GET", "fields", "id", "limit", "10");
        graph(() -> FacebookAndroidGLSocialLib.RequestFriendsName("12"), "?ids=12", "GET", "fields", "id,name");
        graph(() -> FacebookAndroidGLSocialLib.RequestFriendLikes("me"), "me/likes", "GET", "fields",
                "can_post,created_time,cover,description,id,link,name,talking_about_count,website,category");
        graph(() -> FacebookAndroidGLSocialLib.RequestCoverImage(), "me", "GET", "fields", "cover");
        // App details are read at the app id from the token, with no parameters; RequestAppId
        // answers that id directly with no Graph request.
        graph(() -> FacebookAndroidGLSocialLib.RequestAppDetails(), "app1", "GET");
        FacebookAndroidGLSocialLib.RequestAppId();
        assertEquals("app1", last("nativeOnFBDataLoad"));

        // After log-out, the name request's failure is the only engine call, and RequestAppId
        // reports an invalid token.
        FacebookAndroidGLSocialLib.Logout();
        Engine.reset();
        FacebookAndroidGLSocialLib.RequestName();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("nativeOnFBFailWithError(" + FL
                + "An active access token must be used to query information about the current user.)"), Engine.lines());
        FacebookAndroidGLSocialLib.RequestAppId();
        assertEquals(FL + "Access token invalid", last("nativeOnFBFailWithError"));

        // A null response, one without a JSON object, and one with an error each map to their own
        // message.
        FacebookAndroidGLSocialLib.HandleGraphApiResponse(null);
        assertEquals(FL + "GraphApi response is null", last("nativeOnFBFailWithError"));
        FacebookAndroidGLSocialLib.HandleGraphApiResponse(new GraphResponse(null, null));
        assertEquals(FL + "GraphApi JSON object is null", last("nativeOnFBFailWithError"));
        FacebookAndroidGLSocialLib.HandleGraphApiResponse(new GraphResponse(null, new FacebookRequestError(null, "Try later")));
        assertEquals(FL + "Try later", last("nativeOnFBFailWithError"));
    }

    @Test
    public void c4_shareAndPost() throws Exception {
        logIn(Long.MAX_VALUE);
        assertFalse(FacebookAndroidGLSocialLib.CanPresentShareDialog());
        // A share uses request code 64207 and carries the link; true gives NATIVE mode and false
        // AUTOMATIC. A successful result reports DidComplete with no arguments.
        FacebookAndroidGLSocialLib.PostToWall("https://game.example/a", true);
        IntentForResult share = started(64207, "share");
        assertEquals("https://game.example/a", share.intent.getStringExtra("link"));
        assertEquals("NATIVE", share.intent.getStringExtra("mode"));
        Engine.reset();
        answer(share, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));
        assertEquals(Arrays.asList("nativeOnFBDialogDidComplete()"), Engine.lines());
        FacebookAndroidGLSocialLib.PostToWall("https://game.example/b", false);
        share = started(64207, "share");
        assertEquals("AUTOMATIC", share.intent.getStringExtra("mode"));
        answer(share, Activity.RESULT_CANCELED, null);
        assertEquals("nativeOnFBDialogDidNotComplete", last("nativeOnFBDialogDidNotComplete"));

        // A 4x4 PNG supplies real image bytes, and the recorded parameters show the picture as
        // "Bitmap".
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        graph(() -> FacebookAndroidGLSocialLib.PostPhotoToWallWithoutDialog(png.toByteArray(), "Top score"),
                "me/photos", "POST", "picture", "Bitmap", "message", "Top score");

        // A missing file is reported before the title is checked, and an empty title is refused.
        FacebookAndroidGLSocialLib.UploadVideo("/no/such.mp4", "t", "", "", "");
        assertEquals("File does not exist!", last("nativeOnFBFailWithError"));
        File video = File.createTempFile("clip", ".mp4");
        video.deleteOnExit();
        FacebookAndroidGLSocialLib.UploadVideo(video.getPath(), "", "", "", "");
        assertEquals("Title must be defined!", last("nativeOnFBFailWithError"));
        // The video parameter is keyed by the file's name, and the description is sent even when
        // empty. Content type and privacy appear only when given.
        graph(() -> FacebookAndroidGLSocialLib.UploadVideo(video.getPath(), "Run", "", "", ""), "me/videos", "POST",
                video.getName(), "ParcelFileDescriptor", "title", "Run", "description", "");
        graph(() -> FacebookAndroidGLSocialLib.UploadVideo(video.getPath(), "Run", "d", "video/mp4", "SELF"),
                "me/videos", "POST", video.getName(), "ParcelFileDescriptor", "title", "Run", "description", "d",
                "contentType", "video/mp4", "privacy", "SELF");

        // The path joins namespace and action, and the object type becomes the parameter name for
        // its URL.
        graph(() -> FacebookAndroidGLSocialLib.PostOpenGraphAction("game", "kill", "monster", "https://game.example/m"),
                "me/game:kill", "POST", "monster", "https://game.example/m");
    }

    @Test
    public void c5_gameRequest() {
        FacebookAndroidGLSocialLib.Init();
        // Game requests use request code 64210, and the recipient string is split into the to list
        // with no filter. The result's recipients come back as JSON on nativeOnFBDataLoad.
        FacebookAndroidGLSocialLib.SendGameRequest("12,34", "m", "t");
        IntentForResult request = started(64210, "game_request");
        assertEquals(Arrays.asList("12", "34"), request.intent.getStringArrayListExtra("to"));
        assertEquals("m", request.intent.getStringExtra("message"));
        assertEquals("t", request.intent.getStringExtra("title"));
        assertNull(request.intent.getStringExtra("filters"));
        answer(request, Activity.RESULT_OK, new Intent().putExtra("request", "r1")
                .putStringArrayListExtra("to", new ArrayList<String>(Arrays.asList("12", "34"))));
        assertEquals("{\"to\":[\"12\",\"34\"]}", last("nativeOnFBDataLoad"));

        // Without recipients there is no to list, and the APP_NON_USERS filter is set instead.
        FacebookAndroidGLSocialLib.SendGameRequest("", "m", "t");
        request = started(64210, "game_request");
        assertNull(request.intent.getStringArrayListExtra("to"));
        assertEquals("APP_NON_USERS", request.intent.getStringExtra("filters"));
        answer(request, Activity.RESULT_CANCELED, null);
        assertEquals("nativeOnFBDialogDidNotComplete", last("nativeOnFBDialogDidNotComplete"));
    }

    @Test
    public void c6_deferredAppLink() throws Exception {
        // The fetch runs off the main thread as the engine would call it. Its answer arrives
        // through the main looper, which logs that no app-link data came.
        Thread engine = new Thread(FacebookAndroidGLSocialLib::FetchDeferredAppLinkData);
        engine.start();
        engine.join(5000);
        assertEquals(FL + "FetchDeferredAppLinkData", lastLog().msg);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FL + "onDeferredAppLinkDataFetched no appLinkData", lastLog().msg);
    }

    @Test
    public void c7_getDataFromUrl() throws Exception {
        // 10,000 bytes filled with i * 7, so bytes in the wrong place or a truncated read fail the
        // comparison.
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean found = !path.equals("/missing");
            // For HttpServer a length of 0 means a chunked body and -1 means no body. /sized sends
            // Content-Length, other paths are chunked, and /missing answers 404 with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, path.equals("/sized") ? data.length : found ? 0 : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(data);
                }
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // Both the sized and the chunked body must be read in full, while a 404 gives null.
            assertArrayEquals(data, PlatformAndroid.GetDataFromURL(base + "/sized"));
            assertArrayEquals(data, PlatformAndroid.GetDataFromURL(base + "/chunked"));
            assertNull(PlatformAndroid.GetDataFromURL(base + "/missing"));
        } finally {
            server.stop(0);
        }
        // Once the server has stopped, the failed connection gives null as well.
        assertNull(PlatformAndroid.GetDataFromURL(base + "/sized"));
    }
}
