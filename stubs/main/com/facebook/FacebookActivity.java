package com.facebook;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's FacebookActivity, which the log-in and the share and game
 * request dialogs start for result. The sign-in service can't be reached from here, so it ends
 * at once with RESULT_CANCELED. What it was asked travels in the extras named below; a result
 * given to the host (as a test does) carries the extras named in DeviceLoginManager, ShareDialog
 * and GameRequestDialog.
 */
public class FacebookActivity extends Activity {
    /** "login", "reauthorize", "share" or "game_request". */
    public static final String EXTRA_ACTION = "action";
    /** Log-in: the read permissions asked (ArrayList of String) and the LoginBehavior's name. */
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_LOGIN_BEHAVIOR = "login_behavior";
    /** Share: the link and the ShareDialog.Mode's name. */
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_MODE = "mode";
    /** Game request: message, title, recipients (ArrayList of String) and the filter's name. */
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TO = "to";
    public static final String EXTRA_FILTERS = "filters";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
