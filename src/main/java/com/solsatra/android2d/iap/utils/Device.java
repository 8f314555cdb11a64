package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/** The phone's identity and network, as the IAP requests send them ("" where unknown). */
public class Device {
    public TelephonyManager telephony;

    public Device() {
        telephony = getTelephony();
    }

    public static TelephonyManager getTelephony() {
        return (TelephonyManager) SUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String text(String s) {
        return s == null ? "" : s;
    }

    /** The operator code (MCC+MNC) of the SIM in the first slot. */
    public static String getSimOperator1() {
        return text(getTelephony().getSimOperator());
    }

    public static boolean hasConnectivity() {
        NetworkInfo info = ((ConnectivityManager) SUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public String getUserAgent() {
        return "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")";
    }

    /** The phone number; "" when the app may not read it. */
    public String getLineNumber() {
        try {
            return text(telephony.getLine1Number());
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The IMEI; "" when the app may not read it (every app from Android 10). */
    public String getImei() {
        try {
            return text(telephony.getImei());
        } catch (SecurityException e) {
            return "";
        }
    }

    /** The device id for this vendor (ANDROID_ID). */
    public String getHdidfv() {
        return text(Settings.Secure.getString(SUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public String getSimOperator() {
        return text(telephony.getSimOperator());
    }

    public String getSimOperatorName() {
        return text(telephony.getSimOperatorName());
    }

    public String getSimCountryIso() {
        return text(telephony.getSimCountryIso());
    }

    public String getNetworkOperator() {
        return text(telephony.getNetworkOperator());
    }

    public String getNetworkOperatorName() {
        return text(telephony.getNetworkOperatorName());
    }

    public String getNetworkCountryIso() {
        return text(telephony.getNetworkCountryIso());
    }

    public boolean getNetworkRoaming() {
        return telephony.isNetworkRoaming();
    }
}
