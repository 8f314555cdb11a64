/*
 * Hands a game request to FacebookActivity and turns that activity's result into FacebookCallback
 * calls. registerCallback and show share GAME_REQUEST_REQUEST_CODE, which ties the started
 * activity's result to the registered callback.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's GameRequestDialog. show starts FacebookActivity for result
 * with request code 64210 (message, title, recipients and filter in the extras); a RESULT_OK
 * result calls onSuccess with the request and to (ArrayList of String) extras, or onError with
 * an error_message extra; any other result onCancel.
 */
public class GameRequestDialog {
    public static final class Result {
        private final String requestId;
        private final List<String> to;

        public Result(String requestId, List<String> to) {
            this.requestId = requestId;
            this.to = to;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return to;
        }
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        CallbackManagerImpl.of(callbackManager).registerCallback(CallbackManagerImpl.GAME_REQUEST_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    public boolean onActivityResult(int resultCode, Intent data) {
                        String error = data == null ? null : data.getStringExtra("error_message");
                        if (resultCode != Activity.RESULT_OK) {
                            callback.onCancel();
                        } else if (error != null) {
                            callback.onError(new FacebookException(error));
                        } else {
                            List<String> to = data == null ? null : data.getStringArrayListExtra("to");
                            callback.onSuccess(new Result(data == null ? null : data.getStringExtra("request"),
                                    to != null ? to : Collections.<String>emptyList()));
                        }
                        return true;
                    }
                });
    }

    public void show(GameRequestContent content) {
        List<String> recipients = content.getRecipients();
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putExtra(FacebookActivity.EXTRA_ACTION, "game_request")
                .putExtra(FacebookActivity.EXTRA_MESSAGE, content.getMessage())
                .putExtra(FacebookActivity.EXTRA_TITLE, content.getTitle())
                .putStringArrayListExtra(FacebookActivity.EXTRA_TO,
                        recipients != null ? new ArrayList<String>(recipients) : null)
                .putExtra(FacebookActivity.EXTRA_FILTERS,
                        content.getFilters() != null ? content.getFilters().name() : null);
        activity.startActivityForResult(intent, CallbackManagerImpl.GAME_REQUEST_REQUEST_CODE);
    }
}
