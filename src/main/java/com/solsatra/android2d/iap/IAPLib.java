package com.solsatra.android2d.iap;

import com.solsatra.android2d.iap.utils.SUtils;

import iap.feed.ShopProfile;

import java.util.Locale;

/**
 * The in-app purchase library's settings and state: the shop profile that the CRM feed fills,
 * the request settings that HttpTask sends, and the flags of the feed loader.
 */
public class IAPLib {
    public static ShopProfile shopProfile = new ShopProfile();

    // feed loader flags
    public static boolean useWPIAP = false;
    public static boolean crmPromoActive = false;
    public static boolean promoEnabled = false;
    public static int storeInfoFallback = 0;
    public static boolean imageItemsEnabled = false;

    // request settings
    public static String customUserAgent = "";
    public static String acceptHeader = "application/json";
    public static String contentType = "application/x-www-form-urlencoded";
    public static String etag = "";
    public static boolean appTag = false;
    /** 0 sends the IMEI only, 1 the IMEI and the HDIDFV, 2 the HDIDFV only. */
    public static int hdidfvUpdate = 2;

    public static boolean IsUseWPIAP() {
        return useWPIAP;
    }

    public static boolean promoIsEnabled() {
        return promoEnabled;
    }

    public static ShopProfile getShopProfile() {
        return shopProfile;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static int Get_HDIDFV_Update() {
        return hdidfvUpdate;
    }

    /** The game's code, the end of its package name after "Gloft" (com.example.GloftABCD gives ABCD). */
    public static String getDemoCode() {
        String name = SUtils.getContext().getPackageName();
        return name.substring(name.lastIndexOf("Gloft") + 5);
    }

    public static String getVersionNumber() {
        try {
            return SUtils.getContext().getPackageManager().getPackageInfo(SUtils.getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
