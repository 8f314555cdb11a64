package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's DeviceLoginManager. Log-in and reauthorize start
 * FacebookActivity for result with request code 64206. A RESULT_OK result makes the current
 * token from the result's extras (access_token, user_id, application_id, permissions and
 * declined_permissions as ArrayLists of String, data_access_expiration_time in ms, 90 days
 * when absent) and calls onSuccess; with an error_message extra, or no access_token, onError;
 * any other result onCancel. logOut clears the current token.
 */
public class DeviceLoginManager {
    private static final long DATA_ACCESS_DAYS_MS = 90L * 24 * 60 * 60 * 1000;
    private static DeviceLoginManager instance;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static synchronized DeviceLoginManager getInstance() {
        if (instance == null) {
            instance = new DeviceLoginManager();
        }
        return instance;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        CallbackManagerImpl.of(callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    public boolean onActivityResult(int resultCode, Intent data) {
                        finishLogIn(resultCode, data, callback);
                        return true;
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        start(activity, "login", new ArrayList<String>(permissions));
    }

    public void reauthorizeDataAccess(Activity activity) {
        start(activity, "reauthorize", new ArrayList<String>());
    }

    public void logOut() {
        // Clears only the token, while the SDK's logOut also clears the current profile.
        AccessToken.setCurrentAccessToken(null);
    }

    private void start(Activity activity, String action, ArrayList<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_ACTION, action)
                .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, permissions)
                .putExtra(FacebookActivity.EXTRA_LOGIN_BEHAVIOR, loginBehavior.name());
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    private static void finishLogIn(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return;
        }
        String error = data == null ? "Unexpected call to LoginManager.onActivityResult"
                : data.getStringExtra("error_message") != null ? data.getStringExtra("error_message")
                : data.getStringExtra("access_token") == null ? "No access token in the log-in result" : null;
        if (error != null) {
            callback.onError(new FacebookException(error));
            return;
        }
        AccessToken token = new AccessToken(data.getStringExtra("access_token"),
                data.getStringExtra("application_id"), data.getStringExtra("user_id"),
                listOf(data.getStringArrayListExtra("permissions")),
                listOf(data.getStringArrayListExtra("declined_permissions")),
                new Date(data.getLongExtra("data_access_expiration_time",
                        System.currentTimeMillis() + DATA_ACCESS_DAYS_MS)));
        AccessToken.setCurrentAccessToken(token);
        // Calls onSuccess whenever a token is made, even with no granted permissions, where the
        // SDK reports such a log-in to onCancel instead.
        callback.onSuccess(new LoginResult(token));
    }

    private static List<String> listOf(List<String> list) {
        return list != null ? list : Collections.<String>emptyList();
    }
}
