package com.solsatra.android2d.iap.offlinefeed;

import org.json.JSONObject;

/** The store's state for the current CRM feed: whether it is offline and the feed read from stored store info. */
public class CRMStoreConfig {
    private static CRMStoreConfig instance;

    public boolean offline = false;
    public boolean federationOffline = false;
    public JSONObject feed = null;

    public static synchronized CRMStoreConfig getInstance() {
        if (instance == null)
            instance = new CRMStoreConfig();
        return instance;
    }

    /** Reads a feed from its JSON text; the feed is null when the text is missing or not JSON. */
    public void load(String feedString) {
        try {
            feed = new JSONObject(feedString);
        } catch (Exception e) {
            feed = null;
        }
    }
}
