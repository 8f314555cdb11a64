/*
 * Connects native game code to the Facebook Android SDK through static entry points that log in,
 * check permissions, share, send game requests and run Graph API calls. Every outcome goes back
 * through the four native callbacks, either as a JSON or status string, a completion or cancel
 * signal, or an error text. The constructor must run first, because `s_instance` supplies the
 * activity that most calls use. `Init` must run before any login, share or request dialog, because
 * it creates the `CallbackManager` those dialogs register with. The host activity must also
 * forward its results to `onActivityResult`. Graph API calls all pass through
 * `StartGraphApiRequest` and then `HandleGraphApiResponse`, while dialogs and login are posted to
 * the UI thread.
 */
package com.solsatra.GLSocialLib.facebook;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.DeviceLoginManager;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.solsatra.GLSocialLib.ConsoleAndroidGLSocialLib;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the last constructed instance statically so that the static methods can reach the activity
 * without being passed one.
 */
public class FacebookAndroidGLSocialLib {
	/**
	 * Activity that dialogs, login and the UI-thread posts are bound to; it is read through
	 * `s_instance`, so only the latest instance's activity is used.
	 */
	public Activity m_activity = null;
	public RelativeLayout m_frameLayout = null;
	public static FacebookAndroidGLSocialLib s_instance = null;
	/**
	 * Static, so each constructor call overwrites the context used to look up the UI mode service
	 * during login.
	 */
	public static Context m_context = null;
	public static final int LOGIN_REQUEST_CODE = 64206;
	public static final int SHARE_REQUEST_CODE = 64207;
	public static final int LIKE_REQUEST_CODE = 64209;
	public static final int REQUEST_REQUEST_CODE = 64210;
	/**
	 * These four methods are declared native, so their bodies come from a native library loaded
	 * through JNI; they are the only way results leave this class.
	 */
	native public static void nativeOnFBDialogDidNotComplete();
	native public static void nativeOnFBFailWithError(String error);
	native public static void nativeOnFBDialogDidComplete();
	native public static void nativeOnFBDataLoad(String data);
	
	/**
	 * Graph API field names and path pieces that are joined into `fields` lists and request paths
	 * by the request methods below.
	 */
	public static final String K_GAPI_APPLICATION_FIELD = "application";
	public static final String K_GAPI_CAPTION_FIELD = "caption";
	public static final String K_GAPI_CONTENT_TYPE_FIELD = "contentType";
	public static final String K_GAPI_CREATED_TIME_FIELD = "created_time";
	public static final String K_GAPI_CAN_POST_FIELD = "can_post";
	public static final String K_GAPI_DESCRIPTION_FIELD = "description";
	public static final String K_GAPI_FIELDS = "fields";
	public static final String K_GAPI_FIRST_NAME_FIELD = "first_name";
	public static final String K_GAPI_LAST_NAME_FIELD = "last_name";
	public static final String K_GAPI_LINK_FIELD = "link";
	public static final String K_GAPI_MESSAGE_FIELD = "message";
	public static final String K_GAPI_NAME_FIELD = "name";
	public static final String K_GAPI_TITLE_FIELD = "title";
	public static final String K_GAPI_PRIVACY_FIELD = "privacy";
	
	public static final String K_GAPI_COVER_FIELD = "cover";
	public static final String K_GAPI_LIKES_FIELD = "likes";
	public static final String K_GAPI_COMMENTS_FIELD = "comments";
	public static final String K_GAPI_TALKING_ABOUT_COUNT_FIELD = "talking_about_count";
	public static final String K_GAPI_WEBSITE_FIELD = "website";
	public static final String K_GAPI_CATEGORY_FIELD = "category";
	public static final String K_GAPI_PHOTOS_PATH = "/photos";
	public static final String K_GAPI_VIDEOS_PATH = "/videos";
	public static final String K_GAPI_FEED_PATH = "/feed";
	public static final String K_GAPI_PUBLISH_TIME_FIELD = "publish_time";
	public static final String K_GAPI_FROM_FIELD = "from";
	public static final String K_GAPI_PICTURE_FIELD = "picture";
	public static final String K_GAPI_LIKES_PATH = "/likes";
	public static final String K_GAPI_LIMIT_FIELD = "limit";
	public static final String K_GAPI_OFFSET_FIELD = "offset";
	public static final String K_GAPI_DATA_FIELD = "data";
	public static final String K_GAPI_ID_FIELD = "id";
	public static final String K_GAPI_FRIENDS_PATH = "/friends";
	/**
	 * Used as a path prefix, so a request path becomes, for example, "?ids=1,2", which queries
	 * several objects in one call.
	 */
	public static final String K_GAPI_IDS_PATH = "?ids=";
	public static final String K_GAPI_ME_PATH = "me";
	
	public static final String K_USER_FRIENDS_PERMISSION = "user_friends";
	
	/**
	 * Chooses which `GraphRequest` factory `StartGraphApiRequest` uses, and through it the HTTP
	 * method.
	 */
	public enum GAPI_OPERATION
	{
		GET,
		POST,
		DELETE
	}
	
	
	/**
	 * Each callback is created lazily on first use and then reused, so every dialog or request of
	 * one kind reports through the same object.
	 */
	public static CallbackManager s_callbackManager = null;
	public static GraphRequest.Callback s_requestCallback = null;
	public static FacebookCallback<LoginResult> s_loginCallback = null;
	public static FacebookCallback<Sharer.Result> s_shareCallback = null;
	public static FacebookCallback<GameRequestDialog.Result> s_gameRequestCallback = null;

	// Conditions to fulfill
	// Only For Android
	// A callback (callbackManager.onActivityResult(...);) to your Activity for LoginManager and/or ShareDialog.
	
	public FacebookAndroidGLSocialLib(Activity activity, Context context, ViewGroup viewGroup) {
		// Sets `s_instance` last, after its fields are filled, so static callers that read it see
		// a complete object.
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: In constructor");
		this.m_activity = activity;
		m_context = context;
		m_frameLayout = (RelativeLayout) viewGroup;
		s_instance = this;
	}


	/**
	 * Needs `s_instance` to exist, since the dialog is built on its activity; it asks only whether
	 * native-mode sharing is available, not automatic mode.
	 */
	public static boolean CanPresentShareDialog() {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: CanPresentShareDialog");
		// Build an empty content object and check canShow on it.
		ShareLinkContent content = new ShareLinkContent.Builder().build();
		ShareDialog dialog = new ShareDialog(s_instance.m_activity);
		return dialog.canShow(content, ShareDialog.Mode.NATIVE);
	}

	/**
	 * Runs on the UI thread and only logs whether deferred link data arrived; nothing is reported
	 * to the native side.
	 */
	public static void FetchDeferredAppLinkData() {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: FetchDeferredAppLinkData");
		s_instance.m_activity.runOnUiThread(new Runnable() {
			public void run() {
				AppLinkData.fetchDeferredAppLinkData(s_instance.m_activity,
						new AppLinkData.CompletionHandler() {
							@Override
							public void onDeferredAppLinkDataFetched(
									AppLinkData appLinkData) {
								if (appLinkData != null) {
									ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: onDeferredAppLinkDataFetched has appLinkData");
									Uri myUri = appLinkData.getTargetUri();
									String stringUri = myUri.toString();
								} else {
									ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: onDeferredAppLinkDataFetched no appLinkData");
								}
							}
						});
			}
		});
	}

	/**
	 * Returns an empty string rather than null when no token is cached, so the caller can test for
	 * emptiness.
	 */
	public static String GetAccessToken()
	{
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: GetAccessToken");
		String str = "";

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			str = accessToken.getToken();
		}

		return str;
	}

	/**
	 * Same pattern as `GetAccessToken`: an empty string means there is no current token.
	 */
	public static String GetUid() {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: GetUid");
		String str = "";

		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			str = accessToken.getUserId();
		}

		return str;
	}

	/**
	 * Calls exactly one native callback per response: `nativeOnFBDataLoad` with the JSON text on
	 * success, or `nativeOnFBFailWithError` for a null response, a request error or a missing JSON
	 * body.
	 */
	public static void HandleGraphApiResponse(GraphResponse response) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: HandleGraphApiResponse");

		String failData = "";

		boolean errorFound = false;
		if (response == null) {
			failData = "FacebookAndroidGLSocialLib: GraphApi response is null";
			errorFound = true;
		} else {
			FacebookRequestError error = response.getError();
			if (error != null) {
				// Prefers the developer-facing error message and falls back to the user-facing one
				// only when the first is null.
				if (error.getErrorMessage() != null) {
					failData = "FacebookAndroidGLSocialLib: "
							+ error.getErrorMessage();
				} else {
					failData = "FacebookAndroidGLSocialLib: "
							+ error.getErrorUserMessage();
				}

				errorFound = true;
			} else {
				JSONObject graphObject = response.getJSONObject();
				if (graphObject == null) {
					failData = "FacebookAndroidGLSocialLib: GraphApi JSON object is null";
					errorFound = true;
				} else {
					nativeOnFBDataLoad(graphObject.toString());
				}
			}
		}

		if (errorFound) {
			nativeOnFBFailWithError(failData);
		}
	}

	/**
	 * Scans the declined set of the current token and dereferences that token directly, so a token
	 * must exist; `HasPermissionInternal` checks for one before calling.
	 */
	public static boolean HasDeclinedPermission(String permission) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: HasDeclinedPermission");
		for (String perm : AccessToken.getCurrentAccessToken()
				.getDeclinedPermissions()) {
			if (permission.equals(perm)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Linear scan of the granted permissions; the match is exact and case-sensitive because it
	 * uses `String.equals`.
	 */
	public static boolean HasGrantedPermission(String permission) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: HasGrantedPermission");
		for (String perm : AccessToken.getCurrentAccessToken().getPermissions()) {
			if (permission.equals(perm)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Reports a status string through `nativeOnFBDataLoad` instead of returning it, so the native
	 * side receives the answer asynchronously to its own call.
	 */
	public static void HasPermission(String permission) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: HasPermission");
		AccessToken currentToken = AccessToken.getCurrentAccessToken();
		if (currentToken == null) {
			nativeOnFBFailWithError("Active session null");
			return;
		}

		boolean isGranted = HasGrantedPermission(permission);
		// Granted and data access still valid gives "approved"; granted but data access expired
		// gives "expired"; not granted but declined gives "declined"; otherwise "not asked".
		String status = isGranted && !currentToken.isDataAccessExpired() ? "approved"
				: isGranted ? "expired"
						: HasDeclinedPermission(permission) ? "declined"
								: "not asked";
		nativeOnFBDataLoad(status);

	}

	/**
	 * Synchronous counterpart of `HasPermission`: -1 for no token, 1 for granted, 0 for declined,
	 * 2 for neither, and it ignores data-access expiry.
	 */
	public static int HasPermissionInternal(String permission) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: HasPermissionInternal");
		AccessToken currentToken = AccessToken.getCurrentAccessToken();
		if (currentToken == null) {
			return -1;
		}

		int result;
		if (HasGrantedPermission(permission)) {
			result = 1;
		} else {
			if (HasDeclinedPermission(permission)) {
				result = 0;
			} else {
				result = 2;
			}
		}
		return result;
	}

	/**
	 * Order matters: deferred link fetching needs `s_instance`, and the callback manager must
	 * exist before any `Register*` method or `onActivityResult` runs.
	 */
	public static void Init() {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: Init");
		FacebookSdk.setAutoInitEnabled(true);

		// Initialize fetch deferred app flow
		FetchDeferredAppLinkData();

		// Initialize callback manager
		s_callbackManager = CallbackManager.Factory.create();

		FacebookSdk.setAutoLogAppEventsEnabled(true);
		// `fullyInitialize` runs after the auto-init and event-logging flags are set, so the SDK
		// starts with those flags in place.
		FacebookSdk.fullyInitialize();

		AccessToken token = AccessToken.getCurrentAccessToken();
		// A cached token means the SDK already holds a session, so the native side can skip an
		// interactive login.
		String result = token != null ? "Init Finished - Can do silent login"
				: "Init Finished - Can't do silent login";
		nativeOnFBDataLoad(result);
	}

	public static boolean IsLoggedIn() {
		return AccessToken.getCurrentAccessToken() != null;
	}

	/**
	 * Splits on commas without trimming, so "email,user_friends" gives two permissions but "email,
	 * user_friends" yields " user_friends" with a leading space; an empty string gives one empty
	 * entry.
	 */
	public static void Login(String permissions) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: Login");
		LoginInternal(Arrays.asList(permissions.split(",")));
	}

	/**
	 * Registers the login callback before starting login, so that the result delivered through
	 * `onActivityResult` reaches the native callbacks.
	 */
	public static void LoginInternal(final List<String> permissions) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: LoginInternal");
		s_instance.m_activity.runOnUiThread(new Runnable() {
			public void run() {
				RegisterLoginResponse();
				UiModeManager uiModeManager = (UiModeManager) m_context
						.getSystemService(Context.UI_MODE_SERVICE);
				// On a TV device, login switches to device authorization; the behavior stays set
				// on the shared manager because nothing here resets it.
				if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
					DeviceLoginManager.getInstance().setLoginBehavior(
							LoginBehavior.DEVICE_AUTH);
				}
				DeviceLoginManager.getInstance().logInWithReadPermissions(
						s_instance.m_activity, permissions);
			}
		});
	}

	/**
	 * Reports success right after `logOut`, with no check of the outcome.
	 */
	public static void Logout() {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: Logout");
		s_instance.m_activity.runOnUiThread(new Runnable() {
			public void run() {
				DeviceLoginManager.getInstance().logOut();
				nativeOnFBDataLoad("Logged out successfully");
			}
		});
	}

	/**
	 * For example, namespace "mygame" and type "defeat" give the path "me/mygame:defeat", with a
	 * single parameter named by `objectName` whose value is the URL.
	 */
	public static void PostOpenGraphAction(String applicationNamespace, String type,
			String objectName, String objectUrl) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: PostOpenGraphAction");
		String ressourcePath = "me/" + applicationNamespace + ":" + type;
		Bundle params = new Bundle();
		params.putString(objectName, objectUrl);
		StartGraphApiRequest(ressourcePath,
				params,
				GAPI_OPERATION.POST);
	}

	/**
	 * Decodes the raw bytes into a bitmap, sends it under "picture" with the message, and posts to
	 * "me/photos".
	 */
	public static void PostPhotoToWallWithoutDialog(byte[] pictureData,
			String message) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: PostPhotoToWallWithoutDialog");
		Bitmap bitmap = BitmapFactory.decodeByteArray(pictureData, 0,
				pictureData.length);

		if (bitmap == null)
		{
			ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: Bitmap is nil");
		}

		Bundle params = new Bundle();
		params.putParcelable(K_GAPI_PICTURE_FIELD, bitmap);
		params.putString(K_GAPI_MESSAGE_FIELD, message);

		StartGraphApiRequest(K_GAPI_ME_PATH + K_GAPI_PHOTOS_PATH, params,
				GAPI_OPERATION.POST);
	}

	/**
	 * `isNative` true forces the native share dialog; false lets the SDK pick the mode
	 * automatically.
	 */
	public static void PostToWall(String link, boolean isNative) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: PostToWall");
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: link: " + link);

		ShareLinkContent content = new ShareLinkContent.Builder()
				.setContentUrl(Uri.parse(link)).build();
		ShareInternal(content, isNative ? ShareDialog.Mode.NATIVE
				: ShareDialog.Mode.AUTOMATIC);
	}

	/**
	 * Re-registers the login callback so that the reauthorization result comes back through the
	 * same native callbacks as a login.
	 */
	public static void ReauthorizePermissions() {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: ReauthorizePermissions");

		s_instance.m_activity.runOnUiThread(new Runnable() {
			public void run() {
				RegisterLoginResponse();
				DeviceLoginManager.getInstance().reauthorizeDataAccess(
						s_instance.m_activity);
			}
		});
	}

	/**
	 * The callback is built once, but it is registered on every new dialog, because each
	 * `GameRequestDialog` is a fresh object.
	 */
	public static void RegisterGameRequestResponse(GameRequestDialog dialog) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RegisterGameRequestResponse");
		if (s_gameRequestCallback == null) {
			s_gameRequestCallback = new FacebookCallback<GameRequestDialog.Result>() {
				@Override
				public void onCancel() {
					nativeOnFBDialogDidNotComplete();
				}

				@Override
				public void onError(FacebookException error) {
					nativeOnFBFailWithError("FacebookAndroidGLSocialLib: RegisterGameRequestResponse with error:"
							+ error.toString());
				}

				@Override
				public void onSuccess(GameRequestDialog.Result result) {
					// Recipients "1" and "2" produce {"to":["1","2"]}, which is passed to
					// `nativeOnFBDataLoad`.
					try {
						JSONArray toObjectArray = new JSONArray();
						for (String to : result.getRequestRecipients()) {
							toObjectArray.put(to);
						}

						JSONObject object = new JSONObject();
						object.put("to", toObjectArray);
						nativeOnFBDataLoad(object.toString());
					} catch (JSONException e) {
						nativeOnFBFailWithError("FacebookAndroidGLSocialLib: RegisterGameRequestResponse with error:"
								+ e.toString());
					}
				}
			};
		}

		dialog.registerCallback(s_callbackManager, s_gameRequestCallback);
	}

	/**
	 * Success reports only completion; the native side must then read the token or user id through
	 * `GetAccessToken` or `GetUid`.
	 */
	public static void RegisterLoginResponse() {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RegisterLoginResponse");
		if (s_loginCallback == null) {
			s_loginCallback = new FacebookCallback<LoginResult>() {
				@Override
				public void onCancel() {
					nativeOnFBDialogDidNotComplete();
				}

				@Override
				public void onError(FacebookException error) {
					nativeOnFBFailWithError("FacebookAndroidGLSocialLib: RegisterLoginResponse with error:"
							+ error.toString());
				}

				@Override
				public void onSuccess(LoginResult result) {
					nativeOnFBDialogDidComplete();
				}
			};
		}

		// Called before each login or reauthorization; it requires that `Init` has created
		// `s_callbackManager`.
		DeviceLoginManager.getInstance().registerCallback(s_callbackManager,
				s_loginCallback);
	}

	/**
	 * The shared callback is attached to each new share dialog; a success carries no post id to
	 * the native side, only a completion signal.
	 */
	public static void RegisterShareResponse(ShareDialog dialog) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RegisterShareResponse");
		if (s_shareCallback == null) {
			s_shareCallback = new FacebookCallback<Sharer.Result>() {
				@Override
				public void onCancel() {
					nativeOnFBDialogDidNotComplete();
				}

				@Override
				public void onError(FacebookException error) {
					nativeOnFBFailWithError("FacebookAndroidGLSocialLib: RegisterShareResponse with error:"
							+ error.toString());
				}

				@Override
				public void onSuccess(final Sharer.Result result) {
					nativeOnFBDialogDidComplete();
				}
			};
		}
		dialog.registerCallback(s_callbackManager, s_shareCallback);
	}

	/**
	 * Uses the application id of the current token as the Graph path, so the response describes
	 * the app itself.
	 */
	public static void RequestAppDetails() {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RequestAppDetails");

		if (!IsLoggedIn()) {
			nativeOnFBFailWithError("FacebookAndroidGLSocialLib: Access token invalid");
		} else {
			StartGraphApiRequest(
					AccessToken.getCurrentAccessToken().getApplicationId(),
					null, GAPI_OPERATION.GET);
		}
	}

	/**
	 * Answers at once from the cached token, with no network request.
	 */
	public static void RequestAppId() {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RequestAppId");

		if (!IsLoggedIn()) {
			nativeOnFBFailWithError("FacebookAndroidGLSocialLib: Access token invalid");
		} else {
			nativeOnFBDataLoad(AccessToken.getCurrentAccessToken()
					.getApplicationId());
		}
	}

	/**
	 * Requests "me" with fields=cover, so only the cover field comes back.
	 */
	public static void RequestCoverImage() {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RequestCoverImage");

		Bundle params = new Bundle();
		params.putString(K_GAPI_FIELDS, K_GAPI_COVER_FIELD);

		StartGraphApiRequest(K_GAPI_ME_PATH, params, GAPI_OPERATION.GET);
	}

	/**
	 * For example, user id "123" gives the path "123/likes", with the page fields listed below.
	 */
	public static void RequestFriendLikes(String userId) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RequestFriendLikes");

		Bundle params = new Bundle();
		params.putString(K_GAPI_FIELDS,
				K_GAPI_CAN_POST_FIELD + "," +
						K_GAPI_CREATED_TIME_FIELD + "," +
						K_GAPI_COVER_FIELD + "," +
						K_GAPI_DESCRIPTION_FIELD + "," +
						K_GAPI_ID_FIELD + "," +
						K_GAPI_LINK_FIELD + "," +
						K_GAPI_NAME_FIELD + "," +
						K_GAPI_TALKING_ABOUT_COUNT_FIELD + "," +
						K_GAPI_WEBSITE_FIELD + "," +
						K_GAPI_CATEGORY_FIELD);
		StartGraphApiRequest(userId + K_GAPI_LIKES_PATH,
				params,
				GAPI_OPERATION.GET);
	}

	/**
	 * Paged friend list: offset `startIndex` and `limit` select the window. For example,
	 * `avatarSize` 50 yields the field "picture.type(square).height(50).width(50)".
	 */
	public static void RequestFriendsData(int startIndex, int limit, int avatarSize) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RequestFriendsData(III)");
		Bundle params = new Bundle();
		params.putString(
				K_GAPI_FIELDS,
				K_GAPI_ID_FIELD
						+ ","
						+ K_GAPI_NAME_FIELD
						+ ","
						+ K_GAPI_FIRST_NAME_FIELD
						+ ","
						+ K_GAPI_LAST_NAME_FIELD
						+ ","
						+ K_GAPI_PICTURE_FIELD
						+ ".type(square).height("
						+ Integer.toString(avatarSize)
						+ ").width("
						+ Integer.toString(avatarSize) + ")");

		params.putString(K_GAPI_OFFSET_FIELD, Integer.toString(startIndex));
		params.putString(K_GAPI_LIMIT_FIELD, Integer.toString(limit));

		StartGraphApiRequest(K_GAPI_ME_PATH + K_GAPI_FRIENDS_PATH, params,
				GAPI_OPERATION.GET);
	}

	/**
	 * Looks up specific users by comma-separated ids instead of paging "me/friends", with the same
	 * field list as the paged version.
	 */
	public static void RequestFriendsData(String ids, int avatarSize) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RequestFriendsData(SI)");
		Bundle params = new Bundle();
		params.putString(K_GAPI_FIELDS, K_GAPI_ID_FIELD + ","
				+ K_GAPI_NAME_FIELD + "," + K_GAPI_FIRST_NAME_FIELD
				+ "," + K_GAPI_LAST_NAME_FIELD + ","
				+ K_GAPI_PICTURE_FIELD + ".type(square).height("
				+ Integer.toString(avatarSize) + ").width("
				+ Integer.toString(avatarSize) + ")");
		StartGraphApiRequest(
				K_GAPI_IDS_PATH + ids,
				params,
				GAPI_OPERATION.GET);
	}

	/**
	 * Asks only for ids, up to `limit` entries, from "me/friends".
	 */
	public static void RequestFriendsIDs(int limit) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RequestFriendsIDs");
		Bundle params = new Bundle();
		params.putString(K_GAPI_FIELDS, K_GAPI_ID_FIELD);
		params.putString(K_GAPI_LIMIT_FIELD, Integer.toString(limit));

		StartGraphApiRequest(K_GAPI_ME_PATH + K_GAPI_FRIENDS_PATH, params,
				GAPI_OPERATION.GET);
	}

	/**
	 * Same ids-path lookup as `RequestFriendsData(String, int)`, but it returns only id and name.
	 */
	public static void RequestFriendsName(String ids) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RequestFriendsName");
		Bundle params = new Bundle();
		params.putString(K_GAPI_FIELDS, K_GAPI_ID_FIELD + "," + K_GAPI_NAME_FIELD);
		StartGraphApiRequest(K_GAPI_IDS_PATH + ids, params,
				GAPI_OPERATION.GET);
	}

	public static void RequestName() {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RequestName");
		Bundle params = new Bundle();
		params.putString(K_GAPI_FIELDS, K_GAPI_NAME_FIELD + ","
				+ K_GAPI_FIRST_NAME_FIELD + "," + K_GAPI_LAST_NAME_FIELD);
		StartGraphApiRequest(K_GAPI_ME_PATH, params, GAPI_OPERATION.GET);
	}

	/**
	 * Runs a normal login with the extra permissions, so the result arrives through the login
	 * callback.
	 */
	public static void RequestPermissions(String permissions) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RequestPermissions");
		LoginInternal(Arrays.asList(permissions.split(",")));
	}

	/**
	 * The label is inserted unchanged; for example, "large" becomes "picture.type(large)".
	 */
	public static void RequestPicture(String sizeLabel) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: RequestPicture");
		Bundle params = new Bundle();
		params.putString(K_GAPI_FIELDS, K_GAPI_PICTURE_FIELD + ".type("
				+ sizeLabel + ")");
		StartGraphApiRequest(K_GAPI_ME_PATH, params, GAPI_OPERATION.GET);
	}

	public static void SendGameRequest(String recipientsIdsStr, String message,
			String title) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: SendGameRequest");
		GameRequestContent.Builder builder = new GameRequestContent.Builder()
				.setMessage(message).setTitle(title);

		// An empty recipient string sends the request to people who do not use the app yet;
		// otherwise the comma-split ids become explicit recipients.
		if (!recipientsIdsStr.isEmpty()) {
			builder.setRecipients(Arrays.asList(recipientsIdsStr.split(",")));
		} else {
			builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
		}

		SendGameRequestInternal(builder.build());
	}

	/**
	 * Builds a new dialog on each call and registers the callback before `show`, so the result
	 * cannot arrive before a listener exists.
	 */
	public static void SendGameRequestInternal(final GameRequestContent requestContent) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: SendGameRequestInternal");
		s_instance.m_activity.runOnUiThread(new Runnable() {
			public void run() {
				GameRequestDialog dialog = new GameRequestDialog(
						s_instance.m_activity);
				RegisterGameRequestResponse(dialog);
				dialog.show(requestContent);
			}
		});
	}

	/**
	 * Same register-then-show order as game requests; the mode comes from the caller, such as
	 * `PostToWall`.
	 */
	public static void ShareInternal(final ShareContent content,
			final ShareDialog.Mode mode) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: ShareInternal");
		s_instance.m_activity.runOnUiThread(new Runnable() {
			public void run() {
				ShareDialog dialog = new ShareDialog(s_instance.m_activity);
				RegisterShareResponse(dialog);
				dialog.show(content, mode);
			}
		});
	}

	/**
	 * Uses the token current at call time. Results carry no request tag, so overlapping requests
	 * report through the same native callback in completion order.
	 */
	public static void StartGraphApiRequest(String path, Bundle params,
			GAPI_OPERATION operation) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: StartGraphApiRequest");

		if (s_requestCallback == null) {
			s_requestCallback = new GraphRequest.Callback() {
				@Override
				public void onCompleted(GraphResponse response) {
					ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: StartGraphApiRequest - onCompleted");
					HandleGraphApiResponse(response);
				}
			};
		}

		GraphRequest request = null;

		switch (operation) {
		case GET:
			request = GraphRequest.newGraphPathRequest(
					AccessToken.getCurrentAccessToken(), path,
					s_requestCallback);
			break;
		// The POST request is built with null parameters; the caller's bundle is attached below
		// through `setParameters`.
		case POST:
			request = new GraphRequest(AccessToken.getCurrentAccessToken(),
					path, null, HttpMethod.POST, s_requestCallback);
			break;
		case DELETE:
			request = GraphRequest.newDeleteObjectRequest(
					AccessToken.getCurrentAccessToken(), path, s_requestCallback);
			break;
		default:
			request = GraphRequest.newGraphPathRequest(
					AccessToken.getCurrentAccessToken(), path,
					s_requestCallback);
			break;
		}

		// A null bundle keeps the defaults chosen by the factory, as with `RequestAppDetails`.
		if (params != null) {
			request.setParameters(params);
		}

		// Runs asynchronously; `HandleGraphApiResponse` runs later from the shared callback, not
		// before this method returns.
		request.executeAsync();
	}

	/**
	 * Checks the input before any upload: a missing file or an empty title each produce one error
	 * callback and stop the upload.
	 */
	public static void UploadVideo(String path, String title, String description,
			String contentType, String privacy) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: UploadVideo");
		File videoFile = new File(path);
		if (!videoFile.exists()) {
			nativeOnFBFailWithError("File does not exist!");
			return;
		}

		if (title.isEmpty()) {
			nativeOnFBFailWithError("Title must be defined!");
			return;
		}

		ParcelFileDescriptor videoFileDescriptor;
		try {
			videoFileDescriptor = ParcelFileDescriptor.open(videoFile,
					ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (FileNotFoundException e) {
			nativeOnFBFailWithError("File not found!");
			return;
		}

		Bundle params = new Bundle();
		// The file descriptor is stored under the file's own name; for example, "/sdcard/clip.mp4"
		// is stored under the key "clip.mp4".
		params.putParcelable(videoFile.getName(), videoFileDescriptor);
		params.putString(K_GAPI_TITLE_FIELD, title);
		// The description is sent even when it is empty, while empty privacy and content type are
		// left out of the request.
		params.putString(K_GAPI_DESCRIPTION_FIELD, description);

		if (!privacy.isEmpty()) {
			params.putString(K_GAPI_PRIVACY_FIELD, privacy);
		}

		if (!contentType.isEmpty()) {
			params.putString(K_GAPI_CONTENT_TYPE_FIELD, contentType);
		}

		StartGraphApiRequest(K_GAPI_ME_PATH + K_GAPI_VIDEOS_PATH, params,
				GAPI_OPERATION.POST);
	}

	/**
	 * The host activity must forward its results here. Without `Init`, there is no manager, and
	 * the result is dropped after a fatal-level log.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ConsoleAndroidGLSocialLib.Log_Debug("FacebookAndroidGLSocialLib: onActivityResult");

		if (s_callbackManager != null) {
			s_callbackManager.onActivityResult(requestCode, resultCode, data);
		} else {
			ConsoleAndroidGLSocialLib.Log_Fatal_Error("FacebookAndroidGLSocialLib: CallbackManager is invalid and onActivityResult can't be handled");
		}
	}
}
