package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog. There is no native app on this device, so canShow
 * answers false. show starts FacebookActivity for result with request code 64207 (link and
 * mode in the extras); a RESULT_OK result calls onSuccess with the post_id extra, or onError with
 * an error_message extra; any other result onCancel.
 */
public class ShareDialog {
    public enum Mode {
        AUTOMATIC,
        NATIVE
    }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public boolean canShow(ShareContent content, Mode mode) {
        return false;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        CallbackManagerImpl.of(callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    public boolean onActivityResult(int resultCode, Intent data) {
                        String error = data == null ? null : data.getStringExtra("error_message");
                        if (resultCode != Activity.RESULT_OK) {
                            callback.onCancel();
                        } else if (error != null) {
                            callback.onError(new FacebookException(error));
                        } else {
                            callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("post_id")));
                        }
                        return true;
                    }
                });
    }

    public void show(ShareContent content, Mode mode) {
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_ACTION, "share")
                .putExtra(FacebookActivity.EXTRA_LINK, String.valueOf(content.getContentUrl()))
                .putExtra(FacebookActivity.EXTRA_MODE, mode.name());
        activity.startActivityForResult(intent, CallbackManagerImpl.SHARE_REQUEST_CODE);
    }
}
