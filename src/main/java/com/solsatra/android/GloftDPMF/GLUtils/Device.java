package com.solsatra.android.GloftDPMF.GLUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsatra.android.GloftDPMF.FrameworkApplication;

import java.util.Locale;
import java.util.UUID;

public class Device {
    /** The region (country code) of the device's locale, for example "US". */
    public static String retrieveDeviceRegion() {
        return Locale.getDefault().getCountry();
    }

    /** The hardware id for this vendor: made once per install and kept in the preferences. */
    public static String getHDIDFV() {
        SharedPreferences prefs = FrameworkApplication.getContext().getSharedPreferences("Device", Context.MODE_PRIVATE);
        String hdidfv = prefs.getString("hdidfv", null);
        if (hdidfv == null) {
            hdidfv = UUID.randomUUID().toString();
            prefs.edit().putString("hdidfv", hdidfv).commit();
        }
        return hdidfv;
    }
}
