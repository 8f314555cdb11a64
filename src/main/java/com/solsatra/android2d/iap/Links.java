package com.solsatra.android2d.iap;

import org.json.JSONObject;

/** What the engine hands to the IAP code: the CRM feed, the federation state, credentials, client id and datacenter. */
public class Links {
    public static native JSONObject IAP_GetCRMFeed();

    public static native boolean IAP_IsFederationOffline();

    public static native String IAP_GetUserCredential();

    public static native String IAP_GetAnonymousCredential();

    public static native String IAP_GetClientId();

    public static native String IAP_GetDatacenter();
}
