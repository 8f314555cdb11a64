package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest. The Graph service can't be reached, so
 * executeAsync answers on the main thread from what the request was given: an error response
 * when there is no access token, else a response whose JSON holds the path, the method and the
 * parameters (a text as it is, any other value by its class's simple name, null as null).
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public static GraphRequest newDeleteObjectRequest(AccessToken accessToken, String id, Callback callback) {
        return new GraphRequest(accessToken, id, null, HttpMethod.DELETE, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                GraphResponse response = respond();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse respond() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookRequestError(
                    "An active access token must be used to query information about the current user.", null));
        }
        try {
            JSONObject params = new JSONObject();
            for (String key : parameters.keySet()) {
                Object value = parameters.get(key);
                params.put(key, value == null ? JSONObject.NULL
                        : value instanceof String ? value : value.getClass().getSimpleName());
            }
            JSONObject body = new JSONObject();
            body.put("path", graphPath);
            body.put("method", httpMethod.name());
            body.put("parameters", params);
            return new GraphResponse(body, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.toString(), null));
        }
    }
}
