package com.solsatra.android2d.iap.offlinefeed;

/** The store info kept from an earlier CRM feed (its JSON text), the fallback when the engine's feed is unusable. */
public class CRMStoreInfo {
    private static CRMStoreInfo instance;

    public String storeInfo = null;

    public static synchronized CRMStoreInfo getInstance() {
        if (instance == null)
            instance = new CRMStoreInfo();
        return instance;
    }
}
