package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The IAP record store: numbered slots of text, kept across runs in the app's preferences. */
public class RMS {
    public static final String STORE = "iap_rms";

    public static SharedPreferences store() {
        return SUtils.getContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** The text saved in that slot, or null when nothing was saved there. */
    public static String rms_LoadInfo(int slot) {
        return store().getString("slot_" + slot, null);
    }

    public static void rms_SaveInfo(String info, int slot) {
        store().edit().putString("slot_" + slot, info).commit();
    }

    /** The id of the last purchase made through the WAP billing, or "" when none was made. */
    public static String getWAPPurchaseID() {
        return store().getString("wap_purchase_id", "");
    }

    /** The store account's user id, or "" when none is known. */
    public static String getUserID() {
        return store().getString("user_id", "");
    }
}
