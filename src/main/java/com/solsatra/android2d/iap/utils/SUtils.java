package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.solsatra.android.GloftDPMF.FrameworkApplication;
import com.solsatra.android2d.iap.IAPLib;

import iap.feed.ShopItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Hashtable;

import org.json.JSONObject;

public class SUtils {
    /** The item images that LoadImageData read, by item id. */
    public static Hashtable<String, Bitmap> imageItems = new Hashtable<>();

    public static Context getContext() {
        return FrameworkApplication.getContext();
    }

    public static String getStringRS(int id) {
        return getContext().getString(id);
    }

    /** The number in the text, or -1 when the text is not a number. */
    public static int parseIntNumber(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return -1;
        }
    }

    public static NetworkInfo getActiveNetwork() {
        return ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isUsing3G() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isUsingWIFI() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The device's serial number, or null when the system does not give it. */
    public static String GetSerialKey() {
        return Build.UNKNOWN.equals(Build.SERIAL) ? null : Build.SERIAL;
    }

    /** A property of the game's descriptor: the application's meta-data of that name, or null. */
    public static String getJADProperty(String name) {
        try {
            ApplicationInfo info = getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || info.metaData.get(name) == null)
                return null;
            return String.valueOf(info.metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The stream's text, or null when there is no stream. */
    public static String convertInputStreamToString(InputStream in) {
        if (in == null)
            return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int n;
            while ((n = in.read(buff)) != -1)
                out.write(buff, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static File getImageFile(ShopItem item) {
        return new File(getContext().getFilesDir(), "iap_item_" + item.id);
    }

    /** Downloads the image ("image" URL of its feed entry) of every shop item that names one; false when one fails. */
    public static boolean downloadImageItems() {
        for (ShopItem item : IAPLib.getShopProfile().items) {
            try {
                String url = new JSONObject(item.toJson()).optString("image", "");
                if (url.length() == 0)
                    continue;
                InputStream in = new URL(url).openStream();
                OutputStream out = new FileOutputStream(getImageFile(item));
                byte[] buff = new byte[4096];
                int n;
                while ((n = in.read(buff)) != -1)
                    out.write(buff, 0, n);
                out.close();
                in.close();
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /** Reads the downloaded item images into imageItems; false when one can't be read. */
    public static boolean LoadImageData() {
        for (ShopItem item : IAPLib.getShopProfile().items) {
            File f = getImageFile(item);
            if (!f.isFile())
                continue;
            Bitmap image = BitmapFactory.decodeFile(f.getPath());
            if (image == null)
                return false;
            imageItems.put(item.id, image);
        }
        return true;
    }
}
